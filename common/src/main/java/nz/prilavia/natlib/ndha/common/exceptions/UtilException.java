package nz.prilavia.natlib.ndha.common.exceptions;

/**
 * Checked exception of the common utilities; it wraps the failure that caused it.
 */
public class UtilException extends Exception {

	private static final long serialVersionUID = -2306917614502283421L;

	public UtilException(Throwable cause) {
		super(cause);
	}
}
