package nz.prilavia.natlib.ndha.srusearchclient.impl;

import nz.prilavia.natlib.ndha.srusearchclient.SruQuery;
import nz.prilavia.natlib.ndha.srusearchclient.SruRequest;
import nz.prilavia.natlib.ndha.srusearchclient.SruUrlParseException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents a SRU request.
 * <p>
 * This is a class that wraps all the parts required to build a SRU search URL. All parts can be
 * customised using the provided setters.
 * </p>
 *
 */
public class SruRequestImpl implements SruRequest {

    private final Logger LOG = LogManager.getLogger(getClass());
    private static final String OPERATION = "operation=searchRetrieve";
    private static final String VERSION = "version=1.2";
    private static final String PACKING = "recordPacking=xml";
    private static final String MAXIMUM_RECORDS = "maximumRecords=";
    private static final int DEFAULT_MAX_RECORDS = 10;
    /**
     * recordSchema and theSchema must change together; setSchema keeps them in step.
     */
    private String recordSchema = "recordSchema=dps";
    private String theSchema = "dps";
    private String theSortBy = "";
    /**
     * Empty means buildURI emits no sortBy parameter.
     */
    private String sortParameter = "";
    private int theIssuedYear = 0;
    private static final String CONJUNCTIVE = "&";
    private static final String STARTRECORD = "startRecord=";
    private static final int DEFAULT_START_RECORD = 1;
    private String url;
    private String user;
    private String password;
    /**
     * Defaults are sent as-is: startRecord=1 and maximumRecords=10. No setter range-checks its
     * value.
     */
    private int maxRecords = DEFAULT_MAX_RECORDS;
    private int startRecord = DEFAULT_START_RECORD;
    private SruQuery sruQuery;
    /**
     * Defaults to true, so no proxy is used unless the caller sets false.
     */
    private boolean isInternal = true;


    /**
     * Builds an encoded string representation of the request.
     *
     * @return The string representation of the url
     * @throws SruUrlParseException If building the url string fails.
     */
    @Override
    public String buildQueryString() throws SruUrlParseException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Generating SRU request sruQuery string.");
        }

        // Both checks must run before buildURI, which calls sruQuery directly.
        if (url == null) {
            throw new SruUrlParseException("The SRU Url was not set.");
        }

        if (sruQuery == null) {
            throw new SruUrlParseException("The SRU sruQuery was not set.");
        }

        String queryString = buildURI();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Generated sruQuery string: " + queryString);
        }

        return queryString;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     *
     * @return The start record
     */
    @Override
    public int getStartRecord() {
        return startRecord;
    }

    /**
     * Sets the start record to be used in the request.
     *
     * @param startRecord The start record
     */
    @Override
    public void setStartRecord(int startRecord) {
        this.startRecord = startRecord;
    }

    @Override
    public void setMaximumRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }

    @Override
    public int getMaximumRecords() {
        return maxRecords;
    }

    @Override
    public void setSchema(final String schema) {
        theSchema = schema;
        recordSchema = "recordSchema=" + theSchema;
    }

    @Override
    public String getSchema() {
        return theSchema;
    }

    @Override
    public void setSortBy(final String sortBy) {
        theSortBy = sortBy;
        // Only a non-empty value writes sortParameter; an empty or null value clears it.
        if (theSortBy != null && theSortBy.length() != 0) {
            sortParameter = "sortBy=" + theSortBy;
        } else {
            sortParameter = "";
        }
    }

    @Override
    public String getSortBy() {
        return theSortBy;
    }

    @Override
    public void setIssuedYear(final int year) {
        theIssuedYear = year;
    }

    @Override
    public int getIssuedYear() {
        return theIssuedYear;
    }

    @Override
    public String toString() {
        // Throws SruUrlParseException while url or query is unset, so printing an incomplete
        // request fails.
        return buildQueryString();
    }

    @Override
    public SruQuery getQuery() {
        return sruQuery;
    }

    @Override
    public void setQuery(final SruQuery query) {
        this.sruQuery = query;
    }

    @Override
    public boolean isInternal() {
        return isInternal;
    }

    @Override
    public void setIsInternal(boolean isInternal) {
        this.isInternal = isInternal;
    }

    @Override
    public void setUser(final String user) {
        this.user = user;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public void setPassword(final String password) {
        this.password = password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    /**
     * Constructs the query part of the search request
     *
     * @return The query string to be appended to the base url
     */
    private String buildURI() {
        // Parameter order is fixed and there is no leading separator. With defaults and a query of
        // "query=x" the result is
        // version=1.2&operation=searchRetrieve&recordPacking=xml&startRecord=1&query=x&maximumRecords=10&recordSchema=dps
        StringBuilder sb = new StringBuilder();

        sb.append(VERSION);
        sb.append(CONJUNCTIVE);
        sb.append(OPERATION);
        sb.append(CONJUNCTIVE);
        sb.append(PACKING);
        sb.append(CONJUNCTIVE);
        sb.append(STARTRECORD);
        sb.append(startRecord);
        sb.append(CONJUNCTIVE);
        sb.append(sruQuery.buildQueryString());
        sb.append(CONJUNCTIVE);
        sb.append(MAXIMUM_RECORDS);
        sb.append(maxRecords);
        sb.append(CONJUNCTIVE);
        sb.append(recordSchema);
        // sortBy comes last and only when set.
        if (sortParameter.length() > 0) {
            sb.append(CONJUNCTIVE);
            sb.append(sortParameter);
        }

        return sb.toString();
    }
}
