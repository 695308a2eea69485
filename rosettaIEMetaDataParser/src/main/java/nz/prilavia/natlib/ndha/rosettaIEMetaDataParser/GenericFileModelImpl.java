/*
 * Mutable FileModel that holds one file's details as plain fields, set one by one through its
 * setters, and its fixity values in a map keyed by fixity type. The id is fixed at construction;
 * toString reflects over the fields.
 */
package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File model that the parser fills.
 */
public class GenericFileModelImpl implements FileModel {

	private final String id;
	private String mimeType;
	private String fileLocation;
	private int fileSequenceNumber;
	private String originalFileName;
	private String label;
	private String fileExtension;
	/**
	 * Zero until setSize is called; the -1 that FileModel describes is whatever value the caller
	 * passes.
	 */
	private long size;
	/**
	 * The LinkedHashMap keeps fixity types in the order they were first set, which is the order
	 * toString shows.
	 */
	private final Map<String, String> fileFixity = new LinkedHashMap<String, String>();

	public GenericFileModelImpl(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public String getFileLocation() {
		return fileLocation;
	}

	public void setFileLocation(String fileLocation) {
		this.fileLocation = fileLocation;
	}

	@Override
	public int getFileSequenceNumber() {
		return fileSequenceNumber;
	}

	public void setFileSequenceNumber(int fileSequenceNumber) {
		this.fileSequenceNumber = fileSequenceNumber;
	}

	@Override
	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	@Override
	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String getFileFixity(String fixityType) {
		// Returns null for a type never set, and for a null type, since null keys are never
		// stored.
		return fileFixity.get(fixityType);
	}

	/**
	 * One value per type. The parser also passes the nodes between the fixity records, which give
	 * no type; they add nothing.
	 */
	public void setFileFixity(String fixityType, String fixityValue) {
		if (fixityType != null) {
			// A repeated type overwrites its earlier value but keeps its first position.
			fileFixity.put(fixityType, fixityValue);
		}
	}

	@Override
	public String toString() {
		return ToStringByReflection.toString(this);
	}
}
