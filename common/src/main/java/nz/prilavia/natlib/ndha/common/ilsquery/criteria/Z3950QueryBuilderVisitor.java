/*
 * Marker type for Z39.50 visitors that adds nothing to QueryBuilderVisitor.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

public interface Z3950QueryBuilderVisitor extends QueryBuilderVisitor {

}
