package nz.prilavia.natlib.ndha.srusearchclient;

/**
 * Base of the exceptions of this library.
 * <p>
 * Unchecked, so the request helpers can throw its subclasses with no throws clause.
 * </p>
 */
public class ApplicationException extends RuntimeException {

    private static final long serialVersionUID = 2590148613254329587L;

    public ApplicationException() {
        super();
    }

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApplicationException(Throwable cause) {
        super(cause);
    }
}
