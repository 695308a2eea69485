package nz.prilavia.natlib.ndha.srusearchclient;

/**
 * Encapsulates an exception that can occur when building the SRU url string.
 *
 */
public class SruUrlParseException extends ApplicationException {

    private static final long serialVersionUID = -4337995676138983404L;

    /**
     * Unchecked: SimpleQuery throws it from buildQueryString, which declares no exceptions.
     */
    public SruUrlParseException() {
        super();
    }

    public SruUrlParseException(String message) {
        super(message);
    }

    public SruUrlParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public SruUrlParseException(Throwable cause) {
        super(cause);
    }

}
