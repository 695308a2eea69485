package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The minimal details of an IE: its title, its access policy and the files of each
 * representation.
 */
public class SimpleIEModel {

	private String ieTitle;
	private String accessRightPolicyId;
	private final Map<String, List<SimpleFileModel>> files = new LinkedHashMap<String, List<SimpleFileModel>>();

	public String getIeTitle() {
		return ieTitle;
	}

	public void setIeTitle(String ieTitle) {
		this.ieTitle = ieTitle;
	}

	public String getAccessRightPolicyId() {
		return accessRightPolicyId;
	}

	public void setAccessRightPolicyId(String accessRightPolicyId) {
		this.accessRightPolicyId = accessRightPolicyId;
	}

	/**
	 * Never null: the file lists by representation id, in document order.
	 */
	public Map<String, List<SimpleFileModel>> getFiles() {
		return files;
	}

	@Override
	public String toString() {
		return ToStringByReflection.toString(this);
	}
}
