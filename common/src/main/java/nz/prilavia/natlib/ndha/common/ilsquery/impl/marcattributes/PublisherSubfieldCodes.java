package nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes;

/**
 * Subfield codes of MARC field 260, publication.
 */
public enum PublisherSubfieldCodes {
	NameOfPublisher('b');

	private final char subField;

	PublisherSubfieldCodes(char subField) {
		this.subField = subField;
	}

	/**
	 * The code that DataField.getSubfield takes.
	 */
	public char getSubField() {
		return subField;
	}
}
