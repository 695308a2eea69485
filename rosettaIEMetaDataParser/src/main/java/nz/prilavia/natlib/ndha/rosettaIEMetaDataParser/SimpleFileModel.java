/*
 * Plain holder of a file's PID, sequence number, MIME type, size and extension, each set through
 * its own setter. Unset numbers stay 0 and unset strings stay null; toString reflects over the
 * fields.
 */
package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

/**
 * The minimal details of a file.
 */
public class SimpleFileModel {

	private String filePid;
	private int fileSequenceNumber;
	private String fileMimeType;
	/**
	 * A long, so sizes beyond the int range fit.
	 */
	private long fileSize;
	private String fileExtension;

	public String getFilePid() {
		return filePid;
	}

	public void setFilePid(String filePid) {
		this.filePid = filePid;
	}

	public int getFileSequenceNumber() {
		return fileSequenceNumber;
	}

	public void setFileSequenceNumber(int fileSequenceNumber) {
		this.fileSequenceNumber = fileSequenceNumber;
	}

	public String getFileMimeType() {
		return fileMimeType;
	}

	public void setFileMimeType(String fileMimeType) {
		this.fileMimeType = fileMimeType;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	@Override
	public String toString() {
		return ToStringByReflection.toString(this);
	}
}
