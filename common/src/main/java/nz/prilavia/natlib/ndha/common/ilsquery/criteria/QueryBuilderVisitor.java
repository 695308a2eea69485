/*
 * Each visit appends text for one node, and toQuery returns the accumulated query.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

public interface QueryBuilderVisitor {
    void visit(CompositeCriteria compositeCriteria);
    void visit(SingleCriteria singleCriteria);
    String toQuery();
}
