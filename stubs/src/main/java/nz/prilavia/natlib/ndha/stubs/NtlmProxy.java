package nz.prilavia.natlib.ndha.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web proxy that SruServiceImpl sends requests that are not internal through,
 * which can't be had here: a forwarding HTTP proxy on localhost that asks for NTLM proxy
 * authentication.
 * <p>
 * A request without Proxy-Authorization gets 407 with Proxy-Authenticate: NTLM, an NTLM Type 1
 * message gets 407 with a Type 2 challenge, and a Type 3 message is read for its domain and user,
 * printed as DOMAIN\\user, before the request is forwarded to its absolute URI and the answer
 * relayed with its status. It checks no password: there is no directory to check one against.
 * </p>
 */
public class NtlmProxy {

    private static final int UNICODE_AND_NTLM_FLAGS = 0x00000201;
    private static final int TYPE3_DOMAIN_OFFSET = 28;
    private static final int TYPE3_USER_OFFSET = 36;

    /**
     * Argument: the port.
     */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("NTLM proxy stand-in at localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the proxy on localhost; port 0 takes a free one.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", NtlmProxy::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
        byte[] message = authorization != null && authorization.startsWith("NTLM ")
                ? Base64.getDecoder().decode(authorization.substring(5).trim()) : new byte[0];
        int type = message.length > 8 ? message[8] : 0;
        if (type == 3) {
            System.out.println(readString(message, TYPE3_DOMAIN_OFFSET) + "\\" + readString(message, TYPE3_USER_OFFSET));
            forward(exchange);
        } else if (type == 1) {
            askForAuthentication(exchange, "NTLM " + Base64.getEncoder().encodeToString(challenge()));
        } else {
            askForAuthentication(exchange, "NTLM");
        }
    }

    private static void askForAuthentication(HttpExchange exchange, String proxyAuthenticate) throws IOException {
        exchange.getResponseHeaders().set("Proxy-Authenticate", proxyAuthenticate);
        exchange.sendResponseHeaders(407, -1);
        exchange.close();
    }

    /**
     * A Type 2 message: signature, type, an empty target name, the flags and an 8-byte challenge.
     */
    private static byte[] challenge() {
        byte[] nonce = new byte[8];
        new SecureRandom().nextBytes(nonce);
        return ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN)
                .put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII)).putInt(2)
                .putShort((short) 0).putShort((short) 0).putInt(32)
                .putInt(UNICODE_AND_NTLM_FLAGS).put(nonce).array();
    }

    /**
     * Reads the UTF-16LE text of the security buffer at the given offset of a Type 3 message.
     */
    private static String readString(byte[] message, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        return new String(message, buffer.getInt(offset + 4), buffer.getShort(offset), StandardCharsets.UTF_16LE);
    }

    private static void forward(HttpExchange exchange) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod(exchange.getRequestMethod());
        int status = connection.getResponseCode();
        InputStream answer = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        byte[] body = answer == null ? new byte[0] : answer.readAllBytes();
        if (connection.getContentType() != null) {
            exchange.getResponseHeaders().set("Content-Type", connection.getContentType());
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
