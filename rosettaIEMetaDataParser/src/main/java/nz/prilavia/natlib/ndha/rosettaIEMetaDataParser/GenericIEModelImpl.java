/*
 * Mutable IEModel holding single-valued fields set through setters, a list of values for each
 * Dublin Core name, and the representations keyed by their id. Both maps keep insertion order and
 * are returned live, so any change made through the getters shows in the model.
 */
package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * IE model that the parser fills.
 */
public class GenericIEModelImpl implements IEModel {

	/**
	 * Not final, unlike the ids of the other models, so setId may replace the value given to the
	 * constructor.
	 */
	private String id;
	private String sipId;
	private final Map<String, List<String>> nameValuePairs = new LinkedHashMap<String, List<String>>();
	private String accessRightPolicyId;
	private String cmsSystem;
	private String cmsReferenceNumber;
	private String entityTypeId;
	private String almaMMSId;
	private final Map<String, RepresentationModel> representations = new LinkedHashMap<String, RepresentationModel>();

	public GenericIEModelImpl(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getSipId() {
		return sipId;
	}

	public void setSipId(String sipId) {
		this.sipId = sipId;
	}

	@Override
	public Map<String, List<String>> getNameValuePairs() {
		// The live map, not a copy, so callers can change the model through it.
		return nameValuePairs;
	}

	/**
	 * A name may come several times; its values are kept in order.
	 */
	public void addNameValuePair(String name, String value) {
		// For example, adding dc:subject Names and then Places gives the single list [Names,
		// Places] under dc:subject.
		List<String> values = nameValuePairs.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			nameValuePairs.put(name, values);
		}
		values.add(value);
	}

	@Override
	public String getAccessRightPolicyId() {
		return accessRightPolicyId;
	}

	public void setAccessRightPolicyId(String accessRightPolicyId) {
		this.accessRightPolicyId = accessRightPolicyId;
	}

	@Override
	public String getCmsSystem() {
		return cmsSystem;
	}

	public void setCmsSystemByName(String cmsSystem) {
		this.cmsSystem = cmsSystem;
	}

	@Override
	public String getCmsReferenceNumber() {
		return cmsReferenceNumber;
	}

	public void setCmsReferenceNumber(String cmsReferenceNumber) {
		this.cmsReferenceNumber = cmsReferenceNumber;
	}

	@Override
	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	@Override
	public String getAlmaMMSId() {
		return almaMMSId;
	}

	public void setAlmaMMSId(String almaMMSId) {
		this.almaMMSId = almaMMSId;
	}

	@Override
	public Map<String, RepresentationModel> getRepresentations() {
		return representations;
	}

	public void addRepresentation(GenericRepresentationModelImpl representation) {
		// Keyed by the representation's own id, so a second representation with the same id
		// replaces the first in its place, and a null id becomes a null key.
		representations.put(representation.getId(), representation);
	}

	@Override
	public String toString() {
		return ToStringByReflection.toString(this);
	}
}
