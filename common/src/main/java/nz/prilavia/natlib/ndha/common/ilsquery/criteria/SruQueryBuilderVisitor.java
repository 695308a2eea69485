/*
 * Marker type for SRU visitors that adds nothing to QueryBuilderVisitor.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

public interface SruQueryBuilderVisitor extends QueryBuilderVisitor {

}
