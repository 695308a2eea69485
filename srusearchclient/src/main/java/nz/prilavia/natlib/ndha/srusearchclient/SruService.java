package nz.prilavia.natlib.ndha.srusearchclient;

import com.google.inject.ImplementedBy;

import nz.prilavia.natlib.ndha.srusearchclient.impl.SruServiceImpl;

/**
 * Encapsulates a service for executing a SRU search request.
 *
 */
@ImplementedBy(SruServiceImpl.class)
public interface SruService {

    /**
     * Execute the SRU query.
     *
     * @param sruRequest The request to be executed.
     * @return The response to the search request.
     * @throws SruServiceException
     */
    public byte[] executeReturnAsByteArray(SruRequest sruRequest)
            throws SruServiceException;

    /**
     * Execute the SRU query with a custom timeout.
     *
     * @param sruRequest The request to be executed.
     * @param timeoutMilliseconds The timeout for the execution.
     * @return The response to the search request.
     * @throws SruServiceException
     */
    public byte[] executeReturnAsByteArray(SruRequest sruRequest, int timeoutMilliseconds)
            throws SruServiceException;

    /**
     * Execute the SRU query.
     *
     * @param sruRequest The request to be executed.
     * @return The response to the search request.
     * @throws SruServiceException
     */
    public String execute(SruRequest sruRequest)
            throws SruServiceException;

    /**
     * Execute the SRU query with a custom timeout.
     *
     * @param sruRequest The request to be executed.
     * @param timeoutMilliseconds The timeout for the execution.
     * @return The response to the search request.
     * @throws SruServiceException
     */
    public String execute(SruRequest sruRequest, int timeoutMilliseconds)
            throws SruServiceException;

    /**
     * return WSDL for sruRequest url without running a SRU query
     *
     */
    public String getWSDL(SruRequest sruRequest)
            throws SruServiceException;

}
