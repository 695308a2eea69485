package nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes;

/**
 * Subfield codes of MARC field 100, main entry, personal name.
 */
public enum AuthorPersonalSubfieldCodes {
	PersonalName('a');

	private final char subField;

	AuthorPersonalSubfieldCodes(char subField) {
		this.subField = subField;
	}

	/**
	 * The code that DataField.getSubfield takes.
	 */
	public char getSubField() {
		return subField;
	}
}
