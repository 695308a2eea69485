/*
 * Signals that an SRU request timed out. It extends SruServiceException, so callers catching that
 * type also get it; the service raises it when a socket times out.
 */
package nz.prilavia.natlib.ndha.srusearchclient;

/**
 * Represents a timeout executing the SRU request.
 *
 */
public class SruTimeoutException extends SruServiceException {

    private static final long serialVersionUID = -7019101104062867894L;

    public SruTimeoutException() {
        super();
    }

    public SruTimeoutException(String message) {
        super(message);
    }

    /**
     * The service wraps the caught SocketTimeoutException here as the cause.
     */
    public SruTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    public SruTimeoutException(Throwable cause) {
        super(cause);
    }
}
