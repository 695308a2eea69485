package nz.prilavia.natlib.ndha.srusearchclient.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SimpleQueryTest {

    @Test
    void encodesEachCriterionAndJoinsThemWithAnEncodedSpace() {
        SimpleQuery query = new SimpleQuery();
        query.addDcIdentifierCriteria("ab%2Fc");
        query.addBasicCriteria("a=1");
        query.addBasicCriteria("b c");
        assertEquals("query=identifier+%3D+%22ab%2Fc%22+a%3D1+b+c", query.buildQueryString());
    }
}
