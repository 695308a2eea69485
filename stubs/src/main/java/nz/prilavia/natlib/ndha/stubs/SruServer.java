package nz.prilavia.natlib.ndha.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the SRU server that SruServiceImpl queries, which can't be had here: an SRU 1.2
 * server on localhost over a file of Dublin Core records, serving the path /sru.
 * <p>
 * searchRetrieve evaluates the query as the CQL that this code writes: clauses index=value and
 * index = "value", joined by and, or, not, read left to right. A clause matches a record with an
 * element whose local name is the index, or the index's part after its last dot, and whose text
 * contains the value, ignoring case. A request with no operation gets an explain response that
 * lists the indexes the records hold; a query it can't parse gets 400.
 * </p>
 */
public class SruServer {

    private static final String SRW_NS = "http://www.loc.gov/zing/srw/";
    private static final String EXPLAIN_NS = "http://explain.z3950.org/dtd/2.0/";
    private static final Pattern CLAUSE = Pattern.compile(
            "\\s*([\\w.]+)\\s*=\\s*(?:\"([^\"]*)\"|(\\S.*?))\\s*(?:$|\\s(and|or|not)\\s+(?=[\\w.]+\\s*=))",
            Pattern.CASE_INSENSITIVE);

    private final List<Element> records = new ArrayList<>();

    private SruServer(Path recordsFile) throws Exception {
        NodeList children = newBuilderFactory().newDocumentBuilder().parse(recordsFile.toFile())
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i) instanceof Element) {
                records.add((Element) children.item(i));
            }
        }
    }

    /**
     * Arguments: the port, and the records file (e.g. stubs/records.xml).
     */
    public static void main(String[] args) throws Exception {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("SRU stand-in at http://localhost:" + server.getAddress().getPort() + "/sru?");
    }

    /**
     * Starts the server on localhost; port 0 takes a free one.
     */
    public static HttpServer start(int port, Path recordsFile) throws Exception {
        SruServer sru = new SruServer(recordsFile);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sru", sru::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = parameter.split("=", 2);
            parameters.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        String operation = parameters.get("operation");
        try {
            Document answer;
            if (operation == null || operation.equals("explain")) {
                answer = explain();
            } else if (operation.equals("searchRetrieve")) {
                answer = searchRetrieve(parameters);
            } else {
                throw new IllegalArgumentException("Unsupported operation " + operation);
            }
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer), new StreamResult(xml));
            send(exchange, 200, "text/xml; charset=UTF-8", xml.toByteArray());
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e);
        }
    }

    private Document searchRetrieve(Map<String, String> parameters) throws ParserConfigurationException {
        String query = parameters.get("query");
        if (query == null) {
            throw new IllegalArgumentException("No query");
        }
        List<String[]> clauses = parse(query);
        int startRecord = Integer.parseInt(parameters.getOrDefault("startRecord", "1"));
        int maximumRecords = Integer.parseInt(parameters.getOrDefault("maximumRecords", "10"));
        if (startRecord < 1) {
            throw new IllegalArgumentException("startRecord must be 1 or more");
        }
        List<Element> matches = new ArrayList<>();
        for (Element record : records) {
            if (matches(clauses, record)) {
                matches.add(record);
            }
        }

        Document document = newBuilderFactory().newDocumentBuilder().newDocument();
        Element response = (Element) document.appendChild(document.createElementNS(SRW_NS, "searchRetrieveResponse"));
        append(response, "version", "1.2");
        append(response, "numberOfRecords", String.valueOf(matches.size()));
        Element recordsElement = append(response, "records", null);
        for (int position = startRecord; position <= matches.size() && position < startRecord + maximumRecords; position++) {
            Element record = append(recordsElement, "record", null);
            append(record, "recordPacking", "xml");
            append(record, "recordData", null).appendChild(document.importNode(matches.get(position - 1), true));
            append(record, "recordPosition", String.valueOf(position));
        }
        return document;
    }

    private Document explain() throws ParserConfigurationException {
        Set<String> indexes = new TreeSet<>();
        for (Element record : records) {
            NodeList elements = record.getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++) {
                indexes.add(elements.item(i).getLocalName());
            }
        }
        Document document = newBuilderFactory().newDocumentBuilder().newDocument();
        Element response = (Element) document.appendChild(document.createElementNS(SRW_NS, "explainResponse"));
        append(response, "version", "1.2");
        Element recordData = append(append(response, "record", null), "recordData", null);
        Element explain = (Element) recordData.appendChild(document.createElementNS(EXPLAIN_NS, "explain"));
        Element indexInfo = append(explain, "indexInfo", null);
        for (String index : indexes) {
            Element name = append(append(append(indexInfo, "index", null), "map", null), "name", index);
            name.setAttribute("set", "dc");
        }
        return document;
    }

    /**
     * Splits the CQL into its clauses, each {boolean that joins it to those before, index, value}.
     */
    private static List<String[]> parse(String cql) {
        List<String[]> clauses = new ArrayList<>();
        Matcher matcher = CLAUSE.matcher(cql);
        String joiner = "and";
        int at = 0;
        while (joiner != null) {
            matcher.region(at, cql.length());
            if (!matcher.lookingAt()) {
                throw new IllegalArgumentException("Cannot parse the query: " + cql);
            }
            String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
            clauses.add(new String[] {joiner.toLowerCase(), matcher.group(1), value});
            joiner = matcher.group(4);
            at = matcher.end();
        }
        return clauses;
    }

    private static boolean matches(List<String[]> clauses, Element record) {
        boolean result = true;
        for (String[] clause : clauses) {
            boolean match = contains(record, clause[1], clause[2]);
            if (clause[0].equals("or")) {
                result = result || match;
            } else if (clause[0].equals("not")) {
                result = result && !match;
            } else {
                result = result && match;
            }
        }
        return result;
    }

    private static boolean contains(Element record, String index, String value) {
        String lastPart = index.substring(index.lastIndexOf('.') + 1);
        NodeList elements = record.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Node element = elements.item(i);
            String name = element.getLocalName();
            if ((name.equals(index) || name.equals(lastPart))
                    && element.getTextContent().toLowerCase().contains(value.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a child in the parent's namespace, with the given text unless it is null.
     */
    private static Element append(Element parent, String name, String text) {
        Element child = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name);
        if (text != null) {
            child.setTextContent(text);
        }
        return (Element) parent.appendChild(child);
    }

    private static DocumentBuilderFactory newBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
