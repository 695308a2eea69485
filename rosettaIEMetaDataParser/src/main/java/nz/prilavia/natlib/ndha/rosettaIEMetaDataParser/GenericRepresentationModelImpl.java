/*
 * Mutable RepresentationModel holding its files by file id in insertion order, plus a few
 * representation details set through setters; its id is fixed at construction.
 */
package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Representation model that the parser fills.
 */
public class GenericRepresentationModelImpl implements RepresentationModel {

	private final String id;
	/**
	 * Returned live by getFiles; addPart is the only method here that fills it.
	 */
	private final Map<String, FileModel> files = new LinkedHashMap<String, FileModel>();
	private String preservationType;
	private boolean digitalOriginal;
	private String representationCode;
	private int revisionNumber;

	public GenericRepresentationModelImpl(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public Map<String, FileModel> getFiles() {
		return files;
	}

	public void addPart(GenericFileModelImpl file) {
		// A file whose id is already present replaces the earlier one and keeps that one's
		// position.
		files.put(file.getId(), file);
	}

	@Override
	public String getPreservationType() {
		return preservationType;
	}

	@Override
	public boolean isDigitalOriginal() {
		return digitalOriginal;
	}

	public void setPreservationTypeById(String preservationType, boolean digitalOriginal) {
		// The type and the digital-original flag are always set together in one call.
		this.preservationType = preservationType;
		this.digitalOriginal = digitalOriginal;
	}

	@Override
	public String getRepresentationCode() {
		return representationCode;
	}

	public void setRepresentationCode(String representationCode) {
		this.representationCode = representationCode;
	}

	@Override
	public int getRevisionNumber() {
		return revisionNumber;
	}

	public void setRevisionNumber(int revisionNumber) {
		this.revisionNumber = revisionNumber;
	}

	@Override
	public String toString() {
		return ToStringByReflection.toString(this);
	}
}
