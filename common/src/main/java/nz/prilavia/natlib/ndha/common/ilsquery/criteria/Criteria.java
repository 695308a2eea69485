/*
 * Lets each criteria node pass itself to a query-building visitor's matching overload.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

public interface Criteria {
	public void accept(QueryBuilderVisitor visitor);
}
