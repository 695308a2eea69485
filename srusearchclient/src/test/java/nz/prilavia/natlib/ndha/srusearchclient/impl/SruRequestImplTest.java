package nz.prilavia.natlib.ndha.srusearchclient.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import nz.prilavia.natlib.ndha.srusearchclient.SruUrlParseException;

import org.junit.jupiter.api.Test;

class SruRequestImplTest {

    @Test
    void buildsTheParametersInTheirFixedOrder() {
        SruRequestImpl request = new SruRequestImpl();
        request.setUrl("http://localhost/sru?");
        request.setQuery(() -> "query=x");
        assertEquals("version=1.2&operation=searchRetrieve&recordPacking=xml&startRecord=1&query=x"
                + "&maximumRecords=10&recordSchema=dps", request.buildQueryString());

        request.setStartRecord(11);
        request.setMaximumRecords(5);
        request.setSchema("dc");
        request.setSortBy("");
        assertEquals("version=1.2&operation=searchRetrieve&recordPacking=xml&startRecord=11&query=x"
                + "&maximumRecords=5&recordSchema=dc", request.buildQueryString());
        request.setSortBy("title");
        assertEquals("version=1.2&operation=searchRetrieve&recordPacking=xml&startRecord=11&query=x"
                + "&maximumRecords=5&recordSchema=dc&sortBy=title", request.buildQueryString());
    }

    @Test
    void refusesToBuildWithoutUrlOrQuery() {
        SruRequestImpl request = new SruRequestImpl();
        request.setQuery(() -> "query=x");
        assertThrows(SruUrlParseException.class, request::buildQueryString);

        request = new SruRequestImpl();
        request.setUrl("http://localhost/sru?");
        assertThrows(SruUrlParseException.class, request::toString);
    }
}
