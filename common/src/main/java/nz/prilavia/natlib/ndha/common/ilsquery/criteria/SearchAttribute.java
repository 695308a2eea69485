/*
 * Maps each searchable attribute to two names: a bib-1 use code for Z39.50 queries and a field
 * name for SRU/CQL queries. Z3950QueryBuilderVisitorImpl writes the code after "1=", and
 * SruQueryBuilderVisitorImpl writes the field before "=". Several entries share a field, for
 * example Title, SeriesTitle and UniformTitle all give "title", and several share a code.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

/**	
 * Is used to define the attributes are being searched on	
 */
public enum SearchAttribute {	
	/** No attribute, do not use */	
	None(0, "N/A"),	
	PersonalName(1, "subject"),	
	CorporateName(2, "subject"),	
	ConferenceName(3, "subject"),	
	Title(4, "title"),	
	SeriesTitle(5, "title"),	
	UniformTitle(6, "title"),	
	ISBN(7, "isbn"),	
	ISSN(8, "issn"),	
	LocalNumber(12, "identifier"),	
	Subject(21, "subject"),	
	DatePublished(31, "date"),	
	Author(1003, "creator"),	
	SubjectPersonalName(1009, "subject"),	
	PublisherName(1018, "publisher"),	
	URL(1032, "identifier.url"),
	IRN(0, "IRN"),
	TI(0, "TI"),
	RecID(0, "rec.id"),
	RN(0, "RN");
	
	private int bib1Code;
	private String dcField;	
	SearchAttribute(int bib1Code, String dcField) {
		this.bib1Code = bib1Code;
		this.dcField = dcField;
	}
	public int getBib1Code() {
		return bib1Code;
	}
	public String getDcField() {
		return dcField;
	}
}
