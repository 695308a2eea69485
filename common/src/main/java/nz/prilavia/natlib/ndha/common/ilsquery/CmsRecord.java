package nz.prilavia.natlib.ndha.common.ilsquery;

/**
 * Read-only view of a catalogue record.
 */
public interface CmsRecord {
	public String getId();
	public String getTitleStatement();
	public String getPublisher();
	public String getAuthorPersonal();
	public String getAuthorCorporate();
	public String getReference();
	public String getDepositType();
	public String getDescription();
	public String getCoverage();
	public String getRights();
	/**
	 * The rights text before its first colon.
	 */
	public String getRightsCode();
	/**
	 * The rights text after its first colon.
	 */
	public String getRightsDetails();
	public String getRelation();
}
