package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.util.Map;

/**
 * A representation of an IE and its files.
 */
public interface RepresentationModel {
	public String getId();
	/**
	 * Files by their PID, in document order.
	 */
	public Map<String, FileModel> getFiles();
	public String getPreservationType();
	public boolean isDigitalOriginal();
	public String getRepresentationCode();
	public int getRevisionNumber();
}
