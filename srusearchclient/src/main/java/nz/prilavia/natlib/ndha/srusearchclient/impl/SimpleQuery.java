package nz.prilavia.natlib.ndha.srusearchclient.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import nz.prilavia.natlib.ndha.srusearchclient.SruQuery;
import nz.prilavia.natlib.ndha.srusearchclient.SruUrlParseException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents a query which is part of a SRU search request.
 * <p>
 * This implementation allows multiple criteria to be added for querying.
 * </p>
 */
public class SimpleQuery implements SruQuery {

    private final Logger LOG = LogManager.getLogger(getClass());
    private static final String QUERY_PREFIX = "query=";
    private static final String GAP = "+";
    private final List<String> criteria = new ArrayList<String>();

    /**
     * Generates the query string for the criteria.
     *
     * @return A string representing the fragment of the query
     */
    @Override
    public String buildQueryString() {
        StringBuilder sb = new StringBuilder();

        // With no criteria the result is just "query=".
        sb.append(QUERY_PREFIX);
        try {
            // Each criterion is encoded separately and joined with '+', the encoded space, as
            // URLEncoder turns spaces inside a criterion into '+'. Example: criteria a=1 and
            // "b c" give "query=a%3D1+b+c".
            for (int i = 0; i < criteria.size(); i++) {
                String criterion = criteria.get(i);

                if (i > 0) {
                    sb.append(GAP);
                }

                sb.append(URLEncoder.encode(criterion, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new SruUrlParseException(
                    "An exception occurred while writing the SRU QUERY_PREFIX string: "
                            + e.getMessage(),
                    e);
        }

        return sb.toString();
    }

    /**
     * Set the dc.identifier criteria for the query.
     *
     * @param idCriterion The dc.identifier for the search criteria.
     */
    public void addDcIdentifierCriteria(String idCriterion) {
        String criterion = idCriterion;

        if (LOG.isDebugEnabled()) {
            LOG.debug("Dc Identifier criteria set: " + criterion);
        }

        try {
            // Decoded first so an already-encoded identifier is not encoded twice in
            // buildQueryString. A literal '+' in the input becomes a space.
            criterion = URLDecoder.decode(criterion, "UTF-8");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Dc Identifier criteria decoded to: " + criterion);
            }
        } catch (UnsupportedEncodingException e) {
            throw new SruUrlParseException(
                    "An exception occurred while decoding the criterion: " + e.getMessage(),
                    e);
        }

        // The decoded value is quoted as-is. Example: ab%2Fc is stored as identifier = "ab/c".
        criteria.add("identifier = \"" + criterion + "\"");
    }

    /**
     * Add a basic criteria for the query.
     *
     * @param criterion The basic criteria for the query.
     */
    public void addBasicCriteria(String criterion) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("Basic criteria set: " + criterion);
        }

        // Kept verbatim with no decoding. It is encoded only when the query string is built.
        criteria.add(criterion);
    }
}
