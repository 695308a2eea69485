package nz.prilavia.natlib.ndha.common.ilsquery.impl.marcattributes;

/**
 * Subfield codes of MARC field 245, title statement.
 */
public enum TitleStatementSubfieldCodes {
	Title('a'),
	RemainderOfTitle('b'),
	NumberOfPart_SectionOfWork('n'),
	NameOfPart_SectionOfWork('p');

	private final char subField;

	TitleStatementSubfieldCodes(char subField) {
		this.subField = subField;
	}

	/**
	 * The code that DataField.getSubfield takes.
	 */
	public char getSubField() {
		return subField;
	}
}
