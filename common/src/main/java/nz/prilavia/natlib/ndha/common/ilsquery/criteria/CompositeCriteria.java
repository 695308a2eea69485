/*
 * Binary node of a criteria tree that joins two criteria with an Operator, so nesting composites
 * builds larger boolean expressions. accept routes to the visitor's composite overload, which
 * chooses where the operator and the two children are written.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

public class CompositeCriteria implements Criteria {

	private final Operator operator;
	private final Criteria firstCriteria;
	private final Criteria secondCriteria;
	
	public CompositeCriteria(Operator operator, Criteria firstCriteria, Criteria secondCriteria) {
		this.operator = operator;
		this.firstCriteria = firstCriteria;
		this.secondCriteria = secondCriteria;
	}

	public Operator getOperator() {
		return operator;
	}

	public Criteria getFirstCriteria() {
		return firstCriteria;
	}

	public Criteria getSecondCriteria() {
		return secondCriteria;
	}

	@Override
	public void accept(QueryBuilderVisitor visitor) {
		visitor.visit(this);
	}

}
