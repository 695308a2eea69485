package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

/**
 * Thrown when an IE METS or a file DNX cannot be parsed.
 */
public class IEMetaDataParseException extends Exception {

	private static final long serialVersionUID = 4623819105473310961L;

	public IEMetaDataParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
