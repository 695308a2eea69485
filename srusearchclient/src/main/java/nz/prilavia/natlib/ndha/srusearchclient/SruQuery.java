package nz.prilavia.natlib.ndha.srusearchclient;

/**
 * Represents a SRU query which is part of a full SRU request.
 */
public interface SruQuery {
    /**
     * Must return a complete key=value fragment. The request joins it with & as-is, with no prefix
     * or encoding added.
     */
    public String buildQueryString();
}
