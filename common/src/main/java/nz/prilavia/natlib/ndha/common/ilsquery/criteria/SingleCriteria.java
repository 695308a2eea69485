/*
 * Leaf of a criteria tree that holds one search term and its value. SRU output uses attributeName
 * when it is non-null and non-empty and otherwise the attribute's DC field. Z39.50 output uses
 * only the attribute's bib-1 code.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

public class SingleCriteria implements Criteria {

	private final SearchAttribute searchAttribute;
	private final String _attributeName;
	private final String value;
	
	
	public SingleCriteria(SearchAttribute searchAttribute, String attributeName, String value) {
		this.searchAttribute = searchAttribute;
		this.value = value;
		_attributeName = attributeName;
	}

	public String getSearchAttributeName() {
		return _attributeName;
	}
	
	public SearchAttribute getSearchAttribute() {
		return searchAttribute;
	}

	public String getValue() {
		return value;
	}

	@Override
	public void accept(QueryBuilderVisitor visitor) {
		visitor.visit(this);
	}	
}
