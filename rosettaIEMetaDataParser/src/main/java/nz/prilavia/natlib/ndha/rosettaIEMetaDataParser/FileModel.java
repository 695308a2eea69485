package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

/**
 * A file of a representation.
 */
public interface FileModel {
	public String getId();
	public String getMimeType();
	public String getFileLocation();
	public int getFileSequenceNumber();
	public String getOriginalFileName();
	public String getLabel();
	public String getFileExtension();
	/**
	 * -1 when the DNX gave no size or one that is not a number.
	 */
	public long getSize();
	/**
	 * The value of the given fixity type, e.g. MD5 or SHA-256, or null.
	 */
	public String getFileFixity(String fixityType);
}
