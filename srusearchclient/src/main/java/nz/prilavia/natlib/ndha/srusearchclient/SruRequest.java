package nz.prilavia.natlib.ndha.srusearchclient;

import com.google.inject.ImplementedBy;

import nz.prilavia.natlib.ndha.srusearchclient.impl.SruRequestImpl;

/**
 * Represents a SRU search request.
 *
 */
@ImplementedBy(SruRequestImpl.class)
public interface SruRequest {

    /**
     * The query string is appended to this with no separator, so the url must already end where
     * the parameters begin.
     */
    public void setUrl(String url);

    /**
     * Builds an encoded string representation of the request.
     *
     * @return The string representation of the url
     * @throws SruUrlParseException If building the url string fails.
     */
    public String buildQueryString() throws SruUrlParseException;

    public String getUrl();

    /**
     * One-based position in the result set. SruRequestImpl defaults it to 1.
     */
    public int getStartRecord();

    public void setStartRecord(int startRecord);

    public void setMaximumRecords(int maxRecords);

    public int getMaximumRecords();

    public void setSchema(String schema);

    public String getSchema();

    public void setSortBy(String sortBy);

    public String getSortBy();

    /**
     * Set the issued year limit for searching.
     *
     * @param year The earliest allowed issued year of records to be returned.
     */
    public void setIssuedYear(int year);

    /**
     * Get the limit for the earliest issued year for searching.
     * @return The year
     */
    public int getIssuedYear();

    public SruQuery getQuery();

    public void setQuery(SruQuery sruQuery);

    /**
     * When false, the service sends the request through the configured proxy, using the user and
     * password below.
     */
    public boolean isInternal();

    public void setIsInternal(boolean isInternal);

    public void setUser(String user);

    public String getUser();

    public void setPassword(String password);

    public String getPassword();

}
