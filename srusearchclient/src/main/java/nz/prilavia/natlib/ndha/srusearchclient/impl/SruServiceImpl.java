package nz.prilavia.natlib.ndha.srusearchclient.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Properties;

import com.google.inject.Singleton;

import nz.prilavia.natlib.ndha.srusearchclient.SruRequest;
import nz.prilavia.natlib.ndha.srusearchclient.SruService;
import nz.prilavia.natlib.ndha.srusearchclient.SruServiceException;
import nz.prilavia.natlib.ndha.srusearchclient.SruTimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents a SRU search service implementation.
 * <p>
 * This implementation uses the Apache http components to perform the SRU search request.
 * </p>
 *
 */
@Singleton
public class SruServiceImpl implements SruService {

    private final Logger LOG = LogManager.getLogger(getClass());

    private static final String ACCEPT = "Accept";
    private static final String TEXT_XML_MIME_TYPE = "text/xml";

    /**
     * Placeholders only: each call keeps the request's user and password in locals of the same
     * names, so calls from several threads on this singleton never share them.
     */
    String userName = "<your DIA login name>";
    String userPwd = "<your DIA password>";

    // The DIA proxy host name
    String diaProxyHost = null;

    // The DIA proxy port number
    int diaProxyPort = 0;

    /**
     * Unused: each call keeps its proxy config in a local of the same name, set only in the proxy
     * branch, so on this singleton no call sees the proxy of another, earlier or at once.
     */
    RequestConfig proxyConfig = null;


    @Override
    public byte[] executeReturnAsByteArray(final SruRequest sruRequest)
            throws SruServiceException {
        return executeReturnAsByteArray(sruRequest, 0);
    }


    @Override
    public String execute(final SruRequest sruRequest)
            throws SruServiceException {
        return execute(sruRequest, 0);
    }

    /**
     * Execute the SRU query with a custom timeout.
     *
     * @param sruRequest          The request to be executed.
     * @param timeoutMilliseconds The timeout for the execution.
     * @return The response to the search request.
     * @throws SruServiceException
     */
    @Override
    public byte[] executeReturnAsByteArray(final SruRequest sruRequest, final int timeoutMilliseconds)
            throws SruServiceException {
        if (LOG.isDebugEnabled()) {
            // buildQueryString throws while url or query is unset. With debug on, that fails here,
            // before any HTTP work.
            LOG.debug("Executing SRU request " + sruRequest.buildQueryString());
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing SRU request at URL: " + sruRequest.getUrl());
        }

        // get DIA proxy host and port number from Application.properties
        this.loadServerProperties();

        // create HTTP client
        CloseableHttpClient httpClient = HttpClients.createDefault();

        // The proxy and its NTLM credentials apply only to non-internal requests, and only when
        // the properties gave a host and a positive port.
        RequestConfig proxyConfig = null;
        if (sruRequest.isInternal() == false && diaProxyHost != null && diaProxyPort > 0) {
            /* Set proxy configuration */
            HttpHost proxy = new HttpHost(diaProxyHost, diaProxyPort, "http");
            proxyConfig = RequestConfig.custom().setProxy(proxy).build();

            /* Set credentials */
            String userName = sruRequest.getUser();
            String userPwd = sruRequest.getPassword();

            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            // Credentials are scoped to the proxy host and port, any realm, NTLM only. The
            // workstation is empty and the domain is fixed.
            credsProvider.setCredentials(new AuthScope(diaProxyHost, diaProxyPort, AuthScope.ANY_REALM, "NTLM"), new NTCredentials(userName, userPwd, "", "DIA"));
            // Replaces the default client created above with one carrying the credentials
            // provider.
            httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();
        }

        HttpGet httpGetMethod = populateHttpMethodFrom(sruRequest, withTimeout(proxyConfig, timeoutMilliseconds), true);


        return executeRequestReturnAsByteArray(httpClient, httpGetMethod);
    }


    /**
     * Execute the SRU query with a custom timeout.
     *
     * @param sruRequest          The request to be executed.
     * @param timeoutMilliseconds The timeout for the execution.
     * @return The response to the search request.
     * @throws SruServiceException
     */
    @Override
    public String execute(final SruRequest sruRequest, final int timeoutMilliseconds)
            throws SruServiceException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing SRU request " + sruRequest.buildQueryString());
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing SRU request at URL: " + sruRequest.getUrl());
        }

        // get DIA proxy host and port number from Application.properties
        this.loadServerProperties();

        // create HTTP client
        CloseableHttpClient httpClient = HttpClients.createDefault();

        RequestConfig proxyConfig = null;
        if (sruRequest.isInternal() == false && diaProxyHost != null && diaProxyPort > 0) {
            /* Set proxy configuration */
            HttpHost proxy = new HttpHost(diaProxyHost, diaProxyPort, "http");
            proxyConfig = RequestConfig.custom().setProxy(proxy).build();

            /* Set credentials */
            String userName = sruRequest.getUser();
            String userPwd = sruRequest.getPassword();

            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(new AuthScope(diaProxyHost, diaProxyPort, AuthScope.ANY_REALM, "NTLM"), new NTCredentials(userName, userPwd, "", "DIA"));
            httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();
        }

        HttpGet httpGetMethod = populateHttpMethodFrom(sruRequest, withTimeout(proxyConfig, timeoutMilliseconds), true);


        return executeRequest(httpClient, httpGetMethod);
    }


    /**
     * return WSDL for a sruRequest
     */
    @Override
    public String getWSDL(final SruRequest sruRequest)
            throws SruServiceException {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Executing SRU request at URL: " + sruRequest.getUrl());
        }

        // get DIA proxy host and port number from Application.properties
        this.loadServerProperties();

        // create HTTP client
        CloseableHttpClient httpClient = HttpClients.createDefault();

        RequestConfig proxyConfig = null;
        if (sruRequest.isInternal() == false && diaProxyHost != null && diaProxyPort > 0) {
            /* Set proxy configuration */
            HttpHost proxy = new HttpHost(diaProxyHost, diaProxyPort, "http");
            proxyConfig = RequestConfig.custom().setProxy(proxy).build();

            /* Set credentials */
            String userName = sruRequest.getUser();
            String userPwd = sruRequest.getPassword();

            CredentialsProvider credsProvider = new BasicCredentialsProvider();
            credsProvider.setCredentials(new AuthScope(diaProxyHost, diaProxyPort, AuthScope.ANY_REALM, "NTLM"), new NTCredentials(userName, userPwd, "", "DIA"));
            // Logs the user name only, never the password.
            LOG.debug("getWSDL: Setting credentials, proxy host: " + diaProxyHost + " proxy port: " + diaProxyPort + " username: " + userName);
            httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).build();
        }

        // TODO: Add timeout configuration
        HttpGet httpGetMethod = populateHttpMethodFrom(sruRequest, proxyConfig, false);


        // includeQuery was false, so only the bare url is fetched and the query builder is never
        // called.
        return executeRequest(httpClient, httpGetMethod);

    }


    /**
     * Applies the timeout as the socket and connect timeout, keeping the proxy of the given
     * config. 0 means no limit.
     */
    private RequestConfig withTimeout(RequestConfig config, int timeoutMilliseconds) {
        RequestConfig.Builder builder = config == null ? RequestConfig.custom() : RequestConfig.copy(config);
        return builder.setSocketTimeout(timeoutMilliseconds).setConnectTimeout(timeoutMilliseconds).build();
    }

    /**
     * Populates an HttpGet request object from the data in the given SruRequest
     *
     * @param sruRequest The details of the request
     * @return The HttpGet which is populated with the request data
     */
    private HttpGet populateHttpMethodFrom(
            SruRequest sruRequest,
    		RequestConfig proxyConfig, boolean includeQuery) {
        HttpGet httpget = new HttpGet();

        try {
            // HttpGet(String) and URI.create throw IllegalArgumentException on bad syntax. The
            // catch converts it to SruServiceException.
            httpget = new HttpGet(sruRequest.getUrl());
            httpget.setHeader(ACCEPT, TEXT_XML_MIME_TYPE);

            // A null config leaves the client's defaults in place, so internal requests go direct.
            httpget.setConfig(proxyConfig);
            if (includeQuery) {
                // The url and query string are concatenated with no separator added.
                String queryString = sruRequest.getUrl() + sruRequest.buildQueryString();

                URI uri = URI.create(queryString);
                httpget.setURI(uri);
            }

        } catch (IllegalArgumentException ex) {
            throw new SruServiceException("Illegal URL", ex);
        }
        return httpget;
    }

    /**
     * Executes the given HttpGet request object.
     *
     * @param httpGet The GET request to be executed.
     * @return The response payload
     */
    private String executeRequest(CloseableHttpClient client,
                                  HttpGet httpGet) {

        // Execute the request
        String httpResponseStr;
        int statusCode = 0;

        try {
            CloseableHttpResponse response = client.execute(httpGet);
            statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 fails. 407 becomes HttpResponseException, an IOException,
            // so the catch below rewraps it with the status code. Other statuses throw
            // SruServiceException straight through.
            if (statusCode != HttpStatus.SC_OK) {
                if (statusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
                    throw new HttpResponseException(statusCode, response.getStatusLine().toString());
                } else {
                    throw new SruServiceException("A non successful HTTP status code was returned while executing the SRU request: " + response.getStatusLine());
                }
            }

            // Decoded with the charset declared by the entity, ISO-8859-1 when none is declared.
            httpResponseStr = EntityUtils.toString(response.getEntity());
            System.out.println("GET Response status: " + response.getStatusLine());
        } catch (
                SocketTimeoutException e) {
            // This catch comes before IOException, its supertype, so timeouts surface as
            // SruTimeoutException.
            throw new SruTimeoutException("Timeout occurred", e);
        } catch (
                IOException e) {
            // statusCode is still 0 when the failure happens before a response arrives.
            throw new SruServiceException("Fatal transport error occurred while executing the SRU request\n" + "executeRequest: HTTP response statusCode: " + statusCode + "\n" + e.getMessage(), e);
        } finally { // Closing the connection
            // The client is closed on every path, so each call must build a new one.
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
                System.out.println("IO Exception while trying to close the httpclient. " + e.getMessage());
            }
        }
        return httpResponseStr;
    }

    /**
     * Executes the given HttpGet request object.
     *
     * @param httpGet The GET request to be executed.
     * @return The response payload
     */
    private byte[] executeRequestReturnAsByteArray(CloseableHttpClient client,
                                                   HttpGet httpGet) {

        // Execute the request
        byte[] httpResponseBytes;
        int statusCode = 0;

        try {
            CloseableHttpResponse response = client.execute(httpGet);
            statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                if (statusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED) {
                    throw new HttpResponseException(statusCode, response.getStatusLine().toString());
                } else {
                    throw new SruServiceException("A non successful HTTP status code was returned while executing the SRU request: " + response.getStatusLine());
                }
            }

            // Raw bytes with no charset decoding. Status and error handling match executeRequest.
            httpResponseBytes = EntityUtils.toByteArray(response.getEntity());
            System.out.println("GET Response status: " + response.getStatusLine());
        } catch (
                SocketTimeoutException e) {
            throw new SruTimeoutException("Timeout occurred", e);
        } catch (
                IOException e) {
            throw new SruServiceException("Fatal transport error occurred while executing the SRU request\n" + "executeRequest: HTTP response statusCode: " + statusCode + "\n" + e.getMessage(), e);
        } finally { // Closing the connection
            try {
                if (client != null) {
                    client.close();
                }
            } catch (IOException e) {
                System.out.println("IO Exception while trying to close the httpclient. " + e.getMessage());
            }
        }
        return httpResponseBytes;
    }


    /**
     * Get DIA proxy host and port number from Application.properties
     */

    private void loadServerProperties() throws SruServiceException {
        Properties prop = new Properties();
        InputStream input = null;
        ClassLoader objClassLoader = getClass().getClassLoader();
        try {
            // Read from a class-path folder or jar alike. If the resource is missing,
            // getResourceAsStream returns null and load throws NullPointerException, which the
            // catch below does not cover.
            input = objClassLoader.getResourceAsStream("Application.properties");
            prop.load(input);
            // Reloaded on every call. A missing ProxyHost sets the host to null, which turns the
            // proxy branch off.
            this.diaProxyHost = prop.getProperty("ProxyHost");
            String port = prop.getProperty("ProxyPort");
            // An absent or empty port keeps the earlier value, initially 0. A non-numeric value
            // throws NumberFormatException.
            if (port != null && !port.isEmpty()) {
                this.diaProxyPort = Integer.parseInt(port);
            }
            System.out.println(prop.getProperty("ProxyHost"));
            System.out.println(prop.getProperty("ProxyPort"));

        } catch (IOException ex) {
            // Read errors are only printed. Execution goes on with whatever host and port
            // were set before.
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
