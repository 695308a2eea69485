/*
 * Boolean and proximity operators that carry two spellings, one for each query syntax.
 */
package nz.prilavia.natlib.ndha.common.ilsquery.criteria;

public enum Operator {
	and("@and", "and"),
	or("@or", "or"),
	not("@not", "not"),
	prox("@prox", "prox");
	
	private final String value;
	private final String cqlValue;
	
	/**
	 * The first argument is the Z39.50 prefix token returned by getValue, and the second is the
	 * CQL word returned by getCqlValue.
	 */
	Operator(String z3950Value, String cqlValue) {
		this.value = z3950Value;
		this.cqlValue = cqlValue;
	}
	
	public String getValue() { 
		return value;
	}
	
	public String getCqlValue() {
		return cqlValue;
	}
}
