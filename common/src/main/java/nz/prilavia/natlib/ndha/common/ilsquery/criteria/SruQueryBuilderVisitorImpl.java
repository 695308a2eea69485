/*
 * Serialises a criteria tree into an SRU query parameter by appending to one StringBuilder, which
 * starts with "query=", while the tree is walked. A composite writes its first child, then the
 * operator's CQL word between %20 spacers, then its second child. A leaf writes index=encoded
 * value. Example: Title "a b" or ISBN "1" gives "query=title=a+b%20or%20isbn=1". Failures are
 * rethrown as SruUrlParseException. The builder is never reset, so one instance serves one tree,
 * and toQuery, toString and buildQueryString all return the same text.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

import java.net.URLEncoder;

import nz.prilavia.natlib.ndha.srusearchclient.SruQuery;
import nz.prilavia.natlib.ndha.srusearchclient.SruUrlParseException;

public class SruQueryBuilderVisitorImpl implements SruQueryBuilderVisitor, SruQuery {

	private static final String QUERY_PREFIX = "query=";
	private static final String CRITERIA_SPACER = "%20";
	private StringBuilder query;
	
	public SruQueryBuilderVisitorImpl() {
		query = new StringBuilder();
		query.append(QUERY_PREFIX);
	}
	
	@Override
	public void visit(CompositeCriteria compositeCriteria) {

		// parse & write 1st criteria
		Criteria firstCriteria = compositeCriteria.getFirstCriteria();
		firstCriteria.accept(this);
		
		// criteria are joined with the CQL word of the composite's operator, e.g. "%20or%20"
		try {
			query.append(CRITERIA_SPACER).append(compositeCriteria.getOperator().getCqlValue()).append(CRITERIA_SPACER);
		} catch (Exception e) {
			throw new SruUrlParseException("An exception occurred while writing the SRU query string: " + e.getMessage(), e);
		}
		
		// parse & write 2nd criteria
		Criteria secondCriteria = compositeCriteria.getSecondCriteria();
		secondCriteria.accept(this);
	}

	@Override
	public void visit(SingleCriteria singleCriteria) {
		try {
			// An explicit attribute name takes precedence over the enum's field. A null or empty
			// name falls back to that field, so SearchAttribute.ISBN gives "isbn".
			if (singleCriteria.getSearchAttributeName() != null && (!singleCriteria.getSearchAttributeName().equals(""))) {
				query.append(singleCriteria.getSearchAttributeName());
			} else {
				query.append(singleCriteria.getSearchAttribute().getDcField());
			}
			query.append('=');
			// The value is form-encoded as UTF-8, so a space becomes "+" and "=" or "&" inside a
			// value cannot break the parameter.
			query.append(URLEncoder.encode(singleCriteria.getValue(), "UTF-8"));
			
		} catch (Exception e) {
			throw new SruUrlParseException("An exception occurred while writing the SRU query string: " + e.getMessage(), e);
		}
		
	}

	@Override
	public String toQuery() {
		return query.toString();
	}
	
	@Override
	public String toString() {
		return toQuery();
	}
	
	public String buildQueryString() {
		return toQuery();
	}
}
