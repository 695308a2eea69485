package nz.prilavia.natlib.ndha.common.ilsquery;

import org.marc4j.marc.Record;

/**
 * Read-only view of a MARC record, with the values of its control fields 005 and 008.
 */
public interface MarcRecord extends CmsRecord {
	public String getDateOfLatestTransaction();
	public String getGeneralInformation();
	public String getSubject();
	public Record getMarcJRecord();
}
