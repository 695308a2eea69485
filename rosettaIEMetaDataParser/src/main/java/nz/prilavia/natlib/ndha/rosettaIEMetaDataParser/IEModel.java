package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.util.List;
import java.util.Map;

/**
 * An intellectual entity as read from its METS.
 */
public interface IEModel {
	public String getId();
	public String getSipId();
	/**
	 * Dublin Core values by their name as written, e.g. "dc:title", in document order.
	 */
	public Map<String, List<String>> getNameValuePairs();
	public String getAccessRightPolicyId();
	public String getCmsSystem();
	public String getCmsReferenceNumber();
	public String getEntityTypeId();
	public String getAlmaMMSId();
	/**
	 * Representations by their PID, in document order.
	 */
	public Map<String, RepresentationModel> getRepresentations();
}
