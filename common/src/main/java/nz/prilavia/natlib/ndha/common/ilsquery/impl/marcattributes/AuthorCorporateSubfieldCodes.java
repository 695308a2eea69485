package nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes;

/**
 * Subfield codes of MARC field 110, main entry, corporate name.
 */
public enum AuthorCorporateSubfieldCodes {
	CorporateName('a');

	private final char subField;

	AuthorCorporateSubfieldCodes(char subField) {
		this.subField = subField;
	}

	/**
	 * The code that DataField.getSubfield takes.
	 */
	public char getSubField() {
		return subField;
	}
}
