/*
 * Checks the queries the two visitors build from criteria: the SRU visitor gives a percent-encoded
 * query parameter, the Z39.50 visitor a prefix PQF string, and an SRU request places the SRU query
 * between its other parameters.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import nz.prilavia.natlib.ndha.srusearchclient.SruUrlParseException;
import nz.prilavia.natlib.ndha.srusearchclient.impl.SruRequestImpl;

import org.junit.jupiter.api.Test;

class QueryBuilderVisitorTest {

	private final Criteria title = new SingleCriteria(SearchAttribute.Title, null, "a");
	/**
	 * An empty name falls back to the attribute's own field name, just as null does, as the
	 * expected queries show.
	 */
	private final Criteria subject = new SingleCriteria(SearchAttribute.Subject, "", "b");

	private static String sru(Criteria criteria) {
		SruQueryBuilderVisitorImpl visitor = new SruQueryBuilderVisitorImpl();
		criteria.accept(visitor);
		return visitor.toQuery();
	}

	@Test
	void writesASingleCriterionWithItsNameElseItsDcFieldAndTheValueEncoded() {
		assertEquals("query=dc.title=New+Zealand", sru(new SingleCriteria(SearchAttribute.Title, "dc.title", "New Zealand")));
		// A non-ASCII value is written as UTF-8 percent escapes.
		assertEquals("query=title=M%C4%81ori", sru(new SingleCriteria(SearchAttribute.Title, "", "Māori")));
		assertThrows(SruUrlParseException.class, () -> sru(new SingleCriteria(SearchAttribute.Title, null, null)));
	}

	@Test
	void joinsACompositeWithItsOperatorsCqlWord() {
		// Inside a composite, the spaces around the operator word are written as %20, not as the +
		// that a single value's space gets.
		assertEquals("query=title=a%20and%20subject=b", sru(new CompositeCriteria(Operator.and, title, subject)));

		SruQueryBuilderVisitorImpl or = new SruQueryBuilderVisitorImpl();
		new CompositeCriteria(Operator.or, title, subject).accept(or);
		SruRequestImpl request = new SruRequestImpl();
		request.setUrl("http://localhost/sru?");
		request.setQuery(or);
		// The query sits between other parameters, hence the & on both sides.
		assertTrue(request.buildQueryString().contains("&query=title=a%20or%20subject=b&"), request.toString());
	}

	@Test
	void writesACompositeAsPrefixPqf() {
		Z3950QueryBuilderVisitorImpl visitor = new Z3950QueryBuilderVisitorImpl();
		new CompositeCriteria(Operator.and, title, new SingleCriteria(SearchAttribute.ISBN, null, "c")).accept(visitor);
		// PQF separates its tokens by any white space.
		assertEquals("@attrset bib-1 @and @attr 1=4 \"a\" @attr 1=7 \"c\"", visitor.toQuery().replaceAll("\\s+", " ").trim());
	}
}
