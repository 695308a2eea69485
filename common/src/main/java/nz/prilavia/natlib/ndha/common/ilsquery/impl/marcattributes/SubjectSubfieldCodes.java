package nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes;

/**
 * Subfield codes of MARC field 650, subject added entry, topical term.
 */
public enum SubjectSubfieldCodes {
	TopicalTermOrGeographicName('a');

	private final char subField;

	SubjectSubfieldCodes(char subField) {
		this.subField = subField;
	}

	/**
	 * The code that DataField.getSubfield takes.
	 */
	public char getSubField() {
		return subField;
	}
}
