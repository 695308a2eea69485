package nz.prilavia.natlib.ndha.srusearchclient;

/**
 * Encapsulates an exception that can occur when executing a service operation.
 *
 */
public class SruServiceException extends ApplicationException {

    private static final long serialVersionUID = -7019101104062867894L;

    /**
     * Unchecked, like ApplicationException: the request helpers throw it with no throws clause.
     */
    public SruServiceException() {
        super();
    }

    public SruServiceException(String message) {
        super(message);
    }

    public SruServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public SruServiceException(Throwable cause) {
        super(cause);
    }
}
