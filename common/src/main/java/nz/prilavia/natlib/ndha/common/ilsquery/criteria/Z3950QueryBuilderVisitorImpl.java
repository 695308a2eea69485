/*
 * Serialises a criteria tree into a prefix-notation Z39.50 query under the bib-1 attribute set.
 * Each composite writes its operator token before both children, so nesting needs no brackets.
 * Each leaf writes @attr 1=<code> followed by the quoted value. Example: Title "x" and ISBN "y"
 * gives "@attrset bib-1  @and @attr 1=4 "x" @attr 1=7 "y" ". Output accumulates in one builder
 * that is never reset.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

public class Z3950QueryBuilderVisitorImpl implements Z3950QueryBuilderVisitor {

	private static final String ATTR = "@attr";
	private static final String TYPE1 = "1=";
	private static final String BIB1_ATTRIBUTE_SET = "@attrset bib-1";	
	
	private StringBuilder query;
	
	public Z3950QueryBuilderVisitorImpl() {
		query = new StringBuilder();
		query.append(BIB1_ATTRIBUTE_SET);
		query.append(" ");
	}
	

	@Override
	public void visit(CompositeCriteria compositeCriteria) {
		query.append(" ");
		query.append(compositeCriteria.getOperator().getValue());
		query.append(" ");
		
		compositeCriteria.getFirstCriteria().accept(this);		
		compositeCriteria.getSecondCriteria().accept(this);
	}

	@Override
	public void visit(SingleCriteria singleCriteria) {
		query.append(ATTR);
		query.append(" ");
		query.append(TYPE1);
		query.append(singleCriteria.getSearchAttribute().getBib1Code());
		query.append(" \"");
		// The value goes in between quotes with its backslashes and quotes escaped by a backslash.
		query.append(String.valueOf(singleCriteria.getValue()).replace("\\", "\\\\").replace("\"", "\\\""));
		query.append("\" ");
		
	}

	@Override
	public String toString() {
		return toQuery();
	}


	@Override
	public String toQuery() {
		return query.toString();
	}

}
