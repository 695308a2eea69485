/*
 * Turns the METS XML of an intellectual entity, or a standalone DNX document for one file, into
 * model objects. The input string is encoded as UTF-8 and built into a DOM. The direct children of
 * mets:mets are then dispatched by local name and by the prefix mapped from their namespace URI:
 * dmdSec gives Dublin Core pairs, amdSec techMD and rightsMD give IE, representation and file
 * properties, and fileSec and structMap link files to representations. Representation and file
 * models are created on demand in per-parse maps keyed by PID, so whichever section first names an
 * object creates it and later sections fill in the same instance. A second, minimal path builds a
 * SimpleIEModel and reads structMap before amdSec and fileSec, because those only update file
 * lists that the structMap created. Protected hooks let subclasses read extra fields at fixed
 * points.
 */
package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM based parser for the IE METS and file DNX metadata.
 */
public class DOMBasedIEMetaDataParser extends AbstractIEMetaDataParser {

	/**
	 * Values of the id attribute on dnx section elements; parseTechnicalMetadata indexes sections
	 * by this id in a HashMap, so these strings must match the document exactly, case included.
	 */
	protected static final String TECHMD_SECTION_INTERNAL_IDENTIFIER = "internalIdentifier";
	protected static final String TECHMD_SECTION_OBJECT_CHARACTERISTICS = "objectCharacteristics";
	protected static final String TECHMD_SECTION_CMS = "CMS";
	protected static final String TECHMD_SECTION_OBJECTIDENTIFIER = "objectIdentifier";
	protected static final String TECHMD_SECTION_GENERAL_IE_CHARACTERISTICS = "generalIECharacteristics";
	protected static final String TECHMD_SECTION_GENERAL_REP_CHARACTERISTICS = "generalRepCharacteristics";
	protected static final String TECHMD_SECTION_GENERAL_FILE_CHARACTERISTICS = "generalFileCharacteristics";

	/**
	 * Mutable pair filled by determineObjectIDs; either field stays null when neither the
	 * identifier records nor the techMD ID supply it.
	 */
	protected static final class ObjectIDHolder {
		protected String sipId;
		protected String objectPid;
	}

	/**
	 * Keys are namespace URIs and values the short prefixes the matching code compares against.
	 * Prefixes written in the document play no part: a node counts as mets only if its namespace
	 * URI is the METS URI here, whatever prefix it uses. A URI not listed maps to the empty
	 * prefix, so nodes in it never match.
	 */
	private static final Map<String, String> prefixUriMap = new HashMap<String, String>();
	protected static final Set<String> expectedGeneralCharacteristics = new HashSet<String>();

	static {
		// Lookup is exact string equality, so each URI must be written exactly as it appears in
		// documents; note that the METS URI ends in a slash while the DNX one does not.
		prefixUriMap.put("http://www.loc.gov/METS/", "mets");
		prefixUriMap.put("http://purl.org/dc/elements/1.1/", "dc");
		prefixUriMap.put("http://purl.org/dc/terms/", "dcterms");
		prefixUriMap.put("http://www.exlibrisgroup.com/dps/dnx", "dnx");
		prefixUriMap.put("http://webcurator.sourceforge.net/schemata/webcuratortool-1.0.dtd", "wct");
		prefixUriMap.put("http://www.w3.org/2001/XMLSchema-instance", "xsi");
		prefixUriMap.put("http://www.w3.org/1999/xlink", "xlink");
		prefixUriMap.put("http://www.w3.org/XML/1998/namespace", "xml");

		expectedGeneralCharacteristics.add(TECHMD_SECTION_GENERAL_IE_CHARACTERISTICS);
		expectedGeneralCharacteristics.add(TECHMD_SECTION_GENERAL_REP_CHARACTERISTICS);
		expectedGeneralCharacteristics.add(TECHMD_SECTION_GENERAL_FILE_CHARACTERISTICS);
	}

	/**
	 * Any exception from building or walking the DOM, including a NullPointerException when there
	 * is no mets:mets root, is logged and rethrown as IEMetaDataParseException with the IE PID in
	 * the message. The finally block logs the elapsed time whether parsing succeeded or failed.
	 */
	@Override
	public final IEModel parseIEMetadata(String iePid, String ieMets) throws IEMetaDataParseException {

		long startTime = System.currentTimeMillis();
		try {
			// Encoded as UTF-8, which the parser decodes when the XML declaration names no other
			// encoding, so non-ASCII text comes through intact whatever the platform default.
			Document doc = createXmlDocumentFrom(new ByteArrayInputStream(ieMets.getBytes(StandardCharsets.UTF_8)));

			return this.parseIEMetadata(iePid, ieMets, doc);
		} catch (Exception e) {
			String msg = iePid + ": Failed to parse the METS file";
			log.error(msg, e);
			throw new IEMetaDataParseException(msg, e);
		} finally {
			startTime = this.reportElapsedTimeAndResetCurrentTime(iePid, startTime, "complete IE METS parsing");
		}
	}

	/**
	 * Same wrapping as the METS entry point, for a document whose root is a single dnx element;
	 * both PIDs appear in the error message and the timing label.
	 */
	@Override
	public final FileModel parseDnx(String iePid, String filePid, String fileDnx) throws IEMetaDataParseException {

		long startTime = System.currentTimeMillis();
		try {
			Document doc = createXmlDocumentFrom(new ByteArrayInputStream(fileDnx.getBytes(StandardCharsets.UTF_8)));

			return this.parseDnx(iePid, filePid, doc);
		} catch (Exception e) {
			String msg = iePid + "/" + filePid + ": Failed to parse the DNX file";
			log.error(msg, e);
			throw new IEMetaDataParseException(msg, e);
		} finally {
			startTime = this.reportElapsedTimeAndResetCurrentTime(iePid + "/" + filePid, startTime,
					"complete file DNX parsing");
		}
	}

	/**
	 * Returns the file model whose PID equals filePid; if the DNX names a different PID, the first
	 * model the map yields is returned instead, and null when no file section was recognised.
	 */
	public final FileModel parseDnx(String iePid, String filePid, Document doc) {

		Map<String, GenericRepresentationModelImpl> repMap = new HashMap<String, GenericRepresentationModelImpl>();
		Map<String, GenericFileModelImpl> fileMap = new HashMap<String, GenericFileModelImpl>();

		// Get the top node
		Node dnxNode = this.getChildNodeByName(doc, "dnx", "dnx");
		// The null IE model and null techMD ID mean the file PID can come only from the
		// internalIdentifier section, since the ID fallback in determineObjectIDs needs a techMD
		// ID.
		this.parseTechnicalMetadata(iePid, null, null, dnxNode.getChildNodes(), repMap, fileMap);

		{// Get the file
			// fileMap is local and filled only by this one DNX, so normally it holds at most one
			// entry; with several, HashMap iteration order decides which one is taken.
			if (fileMap.containsKey(filePid)) {
				return fileMap.get(filePid);
			} else {
				if (!fileMap.isEmpty()) {
					List<FileModel> fileModelList = new ArrayList<FileModel>(fileMap.values());
					return fileModelList.get(0);
				} else {
					return null;
				}
			}
		}
	}

	/**
	 * Single pass over the direct children of mets:mets in document order. repMap and fileMap are
	 * shared by every section parser, so an object seen in amdSec and again in fileSec or
	 * structMap is one instance. Results can depend on section order, for example which section
	 * sets a file's sequence number or MIME type last.
	 */
	public final IEModel parseIEMetadata(String iePid, String originalIeMets, Document doc) {

		long startTime = System.currentTimeMillis();

		GenericIEModelImpl ieModel = createIEModelImpl(iePid);

		// Will be created during the parsing of mets:amdSec section
		Map<String, GenericRepresentationModelImpl> repMap = new HashMap<String, GenericRepresentationModelImpl>();

		// Will be created during the parsing of mets:fileSec section
		Map<String, GenericFileModelImpl> fileMap = new HashMap<String, GenericFileModelImpl>();

		// Get the top node
		Node metsNode = this.getChildNodeByName(doc, "mets", "mets");

		NodeList mdNodes = metsNode.getChildNodes();
		for (int j = 0; j < mdNodes.getLength(); j++) {
			Node mdNode = mdNodes.item(j);

			// Only whitespace text is filtered here; comment or processing-instruction children
			// reach isNamePrefixExpected, which rejects them because their local name is null.
			if (mdNode.getNodeType() != Node.TEXT_NODE) {

				// Create IE model
				if (this.isNamePrefixExpected(mdNode, "dmdSec", "mets")) {
					this.parseDescriptiveMetadata(iePid, ieModel, mdNode);
				} else if (this.isNamePrefixExpected(mdNode, "amdSec", "mets")) {
					this.parseAdministrativeMetadata(iePid, ieModel, mdNode, repMap, fileMap);
				} else if (this.isNamePrefixExpected(mdNode, "fileSec", "mets")) {
					this.parseFileSection(iePid, ieModel, mdNode, repMap, fileMap);
				} else if (this.isNamePrefixExpected(mdNode, "structMap", "mets")) {
					// A structMap is applied only when its ID yields a representation PID.
					// getCorrespondingRepresentation creates that representation in repMap if no
					// earlier section did, so a structMap can introduce a representation on its
					// own.
					GenericRepresentationModelImpl correspondingRep = this.getCorrespondingRepresentation(mdNode, repMap);
					if (correspondingRep != null) {
						// will create and set repModels for the IE
						this.parseStructureMap(iePid, ieModel, correspondingRep, mdNode, fileMap);
					}
				}
			}
		}

		// extra parsing hook, run after all other sections are parsed
		this.parseExtraInfoFromIEMets(ieModel, iePid, originalIeMets, doc);

		// All parsing finished.
		// Remove the parsed document to be garbage collected.
		this.removeNode(metsNode);

		// Covers only the DOM walk; the string overload logs a separate total that includes
		// building the DOM.
		startTime = this.reportElapsedTimeAndResetCurrentTime(iePid, startTime, "parsing the DOM object");

		return ieModel;
	}

	/**
	 * A dmdSec without a DC mdWrap is skipped without logging.
	 */
	protected void parseDescriptiveMetadata(String iePid, GenericIEModelImpl ieModel, Node dmdNode) {
		// get the DC section
		Node dcNode = this.getDcSection(dmdNode);
		if (dcNode == null) {
			return;
		}

		this.parseDublinCoreFields(iePid, ieModel, dcNode);
	}

	/**
	 * Each element child of the DC record becomes a pair keyed by its qualified node name as
	 * written, prefix included, such as dc:title, with its full text content. Repeated elements
	 * such as two dc:subject entries are each passed to addNameValuePair in document order.
	 */
	protected void parseDublinCoreFields(String iePid, GenericIEModelImpl ieModel, Node dcNode) {
		NodeList dcRecords = dcNode.getChildNodes();
		if (dcRecords == null) {
			return;
		}

		for (int j = 0; j < dcRecords.getLength(); j++) {
			Node dcRecord = dcRecords.item(j);
			if (dcRecord.getNodeType() != Node.TEXT_NODE) {
				String nodeName = dcRecord.getNodeName();
				String value = this.getNodeValue(dcRecord);
				ieModel.addNameValuePair(nodeName, value);
			}
		}
	}

	/**
	 * Each techMD child is one object's DNX (IE, representation or file), and its ID attribute is
	 * kept for the PID fallback; each rightsMD child feeds the access policy. The subclass hook
	 * runs after all children of this amdSec, so it sees the maps with this section's objects
	 * already created, plus any from earlier sections.
	 */
	private void parseAdministrativeMetadata(String iePid, GenericIEModelImpl ieModel, Node amdNode,
			Map<String, GenericRepresentationModelImpl> repMap, Map<String, GenericFileModelImpl> fileMap) {

		NodeList mdNodes = amdNode.getChildNodes();
		for (int j = 0; j < mdNodes.getLength(); j++) {
			Node mdNode = mdNodes.item(j);

			if (mdNode.getNodeType() != Node.TEXT_NODE) {
				if (this.isNamePrefixExpected(mdNode, "techMD", "mets")) {
					String mdNodeId = this.getAttributeValueByName(mdNode, "ID");
					// listDnxSections throws NullPointerException when mdWrap, xmlData or dnx is
					// missing; the string entry point turns that into a parse failure for the
					// whole IE.
					this.parseTechnicalMetadata(iePid, ieModel, mdNodeId, this.listDnxSections(mdNode), repMap,
							fileMap);
				} else if (this.isNamePrefixExpected(mdNode, "rightsMD", "mets")) {
					this.parseRightsMetadata(iePid, ieModel, this.listDnxSections(mdNode));
				}
			}
		}

		// create extra elements as needed
		this.parseExtraInfoFromAdministrativeMetadata(iePid, ieModel, amdNode, repMap, fileMap);
	}

	protected void parseExtraInfoFromAdministrativeMetadata(String iePid, GenericIEModelImpl ieModel, Node amdNode,
			Map<String, GenericRepresentationModelImpl> repMap, Map<String, GenericFileModelImpl> fileMap) {
		// nothing to do by default
	}

	/**
	 * Indexes the DNX sections by id, decides object type and IDs from that index, then hands the
	 * index to the parser for that type. When two sections share an id the later one replaces the
	 * earlier, and a section without an id is stored under the null key.
	 */
	private void parseTechnicalMetadata(String iePid, GenericIEModelImpl ieModel, String mdNodeId,
			NodeList sectionNodes, Map<String, GenericRepresentationModelImpl> repMap,
			Map<String, GenericFileModelImpl> fileMap) {

		// Construct the Map
		Map<String, Node> techMDSections = new HashMap<String, Node>();
		for (int j = 0; j < sectionNodes.getLength(); j++) {
			Node sectionNode = sectionNodes.item(j);
			if (sectionNode.getNodeType() != Node.TEXT_NODE) {
				String sectionId = this.getAttributeValueByName(sectionNode, "id");
				techMDSections.put(sectionId, sectionNode);
			}
		}

		// Type and IDs are both derived from the section index alone, not from the techMD
		// element's name or position.
		ObjectType objectType = this.determineObjectType(iePid, techMDSections);
		ObjectIDHolder objectIDHolder = this.determineObjectIDs(iePid, techMDSections, mdNodeId);

		// Populate the models
		if (ObjectType.INTELLECTUAL_ENTITY.equals(objectType)) {
			// The PID from internalIdentifier replaces whatever id createIEModelImpl set from
			// iePid; when the records hold no PID, objectPid is null and that null is what setId
			// receives.
			ieModel.setSipId(objectIDHolder.sipId);
			ieModel.setId(objectIDHolder.objectPid);
			this.parseTechMdDnxForIE(iePid, ieModel, techMDSections);
		} else if (ObjectType.REPRESENTATION.equals(objectType)) {
			// Looking the PID up through the map means a representation first seen here is created
			// now, and later fileGrp or structMap entries with the same PID reuse this instance.
			GenericRepresentationModelImpl repModel = this
					.getRepresentationModelFromMap(objectIDHolder.objectPid, repMap);
			this.parseTechMdDnxForRepresentation(iePid, repModel, techMDSections);
		} else if (ObjectType.FILE.equals(objectType)) {
			GenericFileModelImpl fileModel = this.getFileModelFromMap(objectIDHolder.objectPid, fileMap);
			this.parseTechMdDnxForFile(iePid, fileModel, techMDSections);
		} else {
			// Reached for a null type, when neither objectCharacteristics nor any general
			// characteristics section identifies the object, or for any ObjectType other than the
			// three handled; the techMD then contributes nothing.
			log.error(iePid + ": Unknown object type inside the TechMD DNX for object id " + objectIDHolder.objectPid);
		}
	}

	/**
	 * Determine the object type based on {@link TECHMD_SECTION_OBJECT_CHARACTERISTICS} if present. Otherwise, identity
	 * the type using a different method.
	 * 
	 * @param techMDSections
	 * 
	 * @return
	 */
	protected ObjectType determineObjectType(String iePid, Map<String, Node> techMDSections) {

		// Every failure of the primary route ends in the catch. Without an objectCharacteristics
		// section, getChildNodeByName gives null, the key map is empty and valueOf(null) throws
		// NullPointerException; a value that is not a constant name throws
		// IllegalArgumentException. Example: REPRESENTATION resolves directly, while
		// Representation fails the case-sensitive valueOf and falls back.
		try {
			// Object Type
			// parse the dnx
			Node objectCharacteristicsRecord = this.getChildNodeByName(
					techMDSections.get(TECHMD_SECTION_OBJECT_CHARACTERISTICS), "record", "dnx");
			Map<String, String> objectCharacteristicsKeyMap = this
					.getKeyMapFromDnxSectionRecord(objectCharacteristicsRecord);

			return ObjectType.valueOf(objectCharacteristicsKeyMap.get("objectType"));
		} catch (Exception ex) {
			log.warn(iePid + ": Unable to get object type from the Tech MD DNX using the "
					+ TECHMD_SECTION_OBJECT_CHARACTERISTICS + " section");
			// The fallback checks IE, then representation, then file; when a DNX holds more than
			// one general section, the first match in this order wins.
			if (techMDSections.containsKey(TECHMD_SECTION_GENERAL_IE_CHARACTERISTICS)) {
				return ObjectType.INTELLECTUAL_ENTITY;
			} else if (techMDSections.containsKey(TECHMD_SECTION_GENERAL_REP_CHARACTERISTICS)) {
				return ObjectType.REPRESENTATION;
			} else if (techMDSections.containsKey(TECHMD_SECTION_GENERAL_FILE_CHARACTERISTICS)) {
				return ObjectType.FILE;
			} else {
				return null;
			}
		}
	}

	/**
	 * Determine the object ID (PID and SIP ID)based on {@link TECHMD_SECTION_INTERNAL_IDENTIFIER} if present.
	 * Otherwise, identity the PID using a different method.
	 * 
	 * @param techMDSections
	 * @param mdNodeId
	 * 
	 * @return
	 */
	protected ObjectIDHolder determineObjectIDs(String iePid, Map<String, Node> techMDSections, String mdNodeId) {

		ObjectIDHolder objectIDHolder = new ObjectIDHolder();
		// Records are read in order, so a later SIPID or PID record overwrites an earlier one, and
		// other identifier types are ignored. The fallback runs only on an exception, typically
		// the NullPointerException from an absent section; a present section with no PID record
		// leaves objectPid null without consulting mdNodeId.
		try {
			List<Node> internalIdentifierRecords = this
					.getRecordsFromDnxSection(techMDSections.get(TECHMD_SECTION_INTERNAL_IDENTIFIER));
			for (Node internalIdentifierRecord : internalIdentifierRecords) {
				Map<String, String> internalIdentifierKeyMap = this
						.getKeyMapFromDnxSectionRecord(internalIdentifierRecord);

				// Object Id
				String identifierType = internalIdentifierKeyMap.get("internalIdentifierType");
				String identifierValue = internalIdentifierKeyMap.get("internalIdentifierValue");
				if ("SIPID".equals(identifierType)) {
					objectIDHolder.sipId = identifierValue;
				} else if ("PID".equals(identifierType)) {
					objectIDHolder.objectPid = identifierValue;
				}
			}
		} catch (Exception ex) {
			// Fall back to another object PID identifying method
			log.warn(iePid + ": Unable to get object id from the Tech MD DNX using the "
					+ TECHMD_SECTION_INTERNAL_IDENTIFIER + " section");

			if (mdNodeId != null) {
				String amdTechSuffix = "-amd-tech";
				if (mdNodeId.endsWith(amdTechSuffix)) {
					// Example: techMD ID FL123-amd-tech gives PID FL123. The suffix holds no regex
					// metacharacters, and the $ anchor makes replaceAll remove only a trailing
					// occurrence.
					objectIDHolder.objectPid = mdNodeId.replaceAll(amdTechSuffix + "$", "");
				} else {
					// An ID without the suffix is used whole as the PID.
					objectIDHolder.objectPid = mdNodeId;
				}
			}
		}

		return objectIDHolder;
	}

	/**
	 * Only the first section with id accessRightsPolicy is used, and only the policyId key of its
	 * first dnx record. Without such a section the IE's policy id is left as it was; a later
	 * rightsMD that has one overwrites the earlier value.
	 */
	private void parseRightsMetadata(String iePid, GenericIEModelImpl ieModel, NodeList sectionNodes) {

		if (sectionNodes == null) {
			return;
		}

		if (sectionNodes.getLength() <= 0) {
			return;
		}

		long startTime = System.currentTimeMillis();

		for (int j = 0; j < sectionNodes.getLength(); j++) {
			Node sectionNode = sectionNodes.item(j);

			if (sectionNode.getNodeType() != Node.TEXT_NODE) {

				String sectionId = this.getAttributeValueByName(sectionNode, "id");

				if ("accessRightsPolicy".equals(sectionId)) {
					Node record = this.getChildNodeByName(sectionNode, "record", "dnx");
					Map<String, String> keyMap = this.getKeyMapFromDnxSectionRecord(record);
					ieModel.setAccessRightPolicyId(keyMap.get("policyId"));
					break;
				}
			}
		}

		startTime = this.reportElapsedTimeAndResetCurrentTime(iePid, startTime, "extracting access rights policy");
	}

	/**
	 * Each fileGrp ID is taken as a representation PID and each mets:file inside it as one of that
	 * representation's files; both are created in the shared maps if absent. Sequence numbers
	 * restart at 1 for each fileGrp and count, in document order, only mets:file elements that
	 * have an ID attribute.
	 */
	private void parseFileSection(String iePid, GenericIEModelImpl ieModel, Node fileSecNode,
			Map<String, GenericRepresentationModelImpl> repMap, Map<String, GenericFileModelImpl> fileMap) {

		long startTime = System.currentTimeMillis();

		// Represents mets:fileGrp nodes
		NodeList fileGrpNodes = fileSecNode.getChildNodes();
		for (int fileGrpNodeCount = 0; fileGrpNodeCount < fileGrpNodes.getLength(); fileGrpNodeCount++) {

			Node fileGrpNode = fileGrpNodes.item(fileGrpNodeCount);
			if (fileGrpNode.getNodeType() != Node.TEXT_NODE) {

				// DPS ID
				String repPid = this.getAttributeValueByName(fileGrpNode, "ID");

				// fileGrpNodeCount indexes all child nodes, whitespace text included, so the
				// logged number is a raw child index rather than the ordinal of the group.
				if (repPid == null) {
					log.error(iePid + ": Could not find the Representation ID from file group " + fileGrpNodeCount);
					continue;
				}

				GenericRepresentationModelImpl repModel = this.getRepresentationModelFromMap(repPid, repMap);
				// Added before any of its files, so a fileGrp with no files still gives the IE a
				// representation.
				this.addRepresentationToIeModel(ieModel, repModel);

				// Represents mets:file nodes
				NodeList filesInsideFileGrps = fileGrpNode.getChildNodes();
				int fileSequenceNumber = 1;

				for (int fileCount = 0; fileCount < filesInsideFileGrps.getLength(); fileCount++) {
					Node fileNode = filesInsideFileGrps.item(fileCount);
					if (fileNode.getNodeType() != Node.TEXT_NODE) {

						if (this.isNamePrefixExpected(fileNode, "file", "mets")) {
							String filePid = this.getAttributeValueByName(fileNode, "ID");
							GenericFileModelImpl fileModel = this.getFileModelFromMap(filePid, fileMap);

							// getFileModelFromMap creates unknown PIDs on demand, so null here
							// means only that the file element has no ID attribute.
							if (fileModel == null) {
								log.error(iePid + "/" + repPid
										+ ": Could not find the file object corresponding to file PID " + filePid);
							} else {
								// The METS MIMETYPE only fills a blank value, so a MIME type
								// already set from the file's DNX wins when amdSec comes first,
								// and the DNX value is ignored when fileSec comes first. An absent
								// attribute stores an empty string, which still lets a later
								// source fill it.
								this.assignMimeTypeIfEmpty(fileModel,
										this.getAttributeValueByName(fileNode, "MIMETYPE"));

								// Without an FLocat child this node is null,
								// getAttributeValueByName returns null, and the location is set to
								// null.
								Node fLocatNode = this.getChildNodeByName(fileNode, "FLocat", "mets");
								// getNamedItem compares against the attribute name as written,
								// prefix included. The location is found only when the document
								// spells the attribute xlink:href.
								fileModel.setFileLocation(this.getAttributeValueByName(fLocatNode, "xlink:href"));

								// Set the file sequence number based on the
								// position order
								fileModel.setFileSequenceNumber(fileSequenceNumber);
								fileSequenceNumber++;

								// A file already in the representation by id is not added again,
								// so fileSec and structMap can both list it.
								this.addFileToRepresentationModel(repModel, fileModel);
							}
						}
					}
				}
			}
		}

		startTime = this.reportElapsedTimeAndResetCurrentTime(iePid, startTime, "parsing the mets:fileGrp node");
	}

	/**
	 * The representation PID is the text before the first dash of the structMap ID, so the sample
	 * ID 5591105-1-02 yields 5591105. An ID without a dash yields no representation and the
	 * structMap is skipped.
	 */
	private GenericRepresentationModelImpl getCorrespondingRepresentation(Node structMap,
			Map<String, GenericRepresentationModelImpl> repMap) {

		// Ex: 5591105-1_mets.xml/mets:structmap[@ID=5591105-1-02]
		// get the rep PID out of the ID value in the struct map.
		String id = this.getAttributeValueByName(structMap, "ID");
		if (id == null) {
			return null;
		}
		int indexOfDash = id.indexOf('-');
		if (indexOfDash < 0) {
			return null;
		}
		String repPid = id.substring(0, indexOfDash);

		if (repPid == null) {
			return null;
		}

		// Use the repPid as the lookup value
		return this.getRepresentationModelFromMap(repPid, repMap);
	}

	/**
	 * Gathers mets:fptr elements at any depth of mets:div nesting, then numbers their files from 1
	 * in document order. These are the same file instances that parseFileSection numbers, so
	 * whichever of fileSec and structMap comes later in the document sets the final sequence
	 * number.
	 */
	private void parseStructureMap(String iePid, GenericIEModelImpl ieModel, GenericRepresentationModelImpl repModel,
			Node structMap, Map<String, GenericFileModelImpl> fileMap) {

		this.addRepresentationToIeModel(ieModel, repModel);

		NodeList divNodes = structMap.getChildNodes();
		List<Node> fptrNodes = new ArrayList<Node>();

		for (int i = 0; i < divNodes.getLength(); i++) {
			Node divNode = divNodes.item(i);
			if (divNode.getNodeType() != Node.TEXT_NODE) {
				// div sections may be nested
				this.getFilePointerNodeFrom(divNode, fptrNodes);
			}
		}

		int fileSequenceNumber = 1;
		for (Node fptrNode : fptrNodes) {
			String filePid = this.getAttributeValueByName(fptrNode, "FILEID");
			GenericFileModelImpl fileModel = this.getFileModelFromMap(filePid, fileMap);

			// Set the file sequence number based on the position order
			fileModel.setFileSequenceNumber(fileSequenceNumber);
			fileSequenceNumber++;

			// If the rep contains the file, missing files will be added here.
			this.addFileToRepresentationModel(repModel, fileModel);
		}
	}

	/**
	 * Depth-first recursion: fptr elements of a nested div are appended where that div occurs, so
	 * the list follows document order. Elements that are neither div nor fptr are not descended
	 * into.
	 */
	private void getFilePointerNodeFrom(Node divNode, List<Node> fptrNodes) {

		NodeList childNodes = divNode.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode.getNodeType() != Node.TEXT_NODE) {
				if (this.isNamePrefixExpected(childNode, "div", "mets")) {
					this.getFilePointerNodeFrom(childNode, fptrNodes);
				} else if (this.isNamePrefixExpected(childNode, "fptr", "mets")) {
					fptrNodes.add(childNode);
				}
			}
		}
	}

	/**
	 * Get-or-create keyed by PID: the first caller for a PID creates the model through
	 * createRepresentationModelImpl and every later caller in the same parse gets that instance. A
	 * null PID creates nothing and returns null.
	 */
	private GenericRepresentationModelImpl getRepresentationModelFromMap(String repPid,
			Map<String, GenericRepresentationModelImpl> repMap) {

		if (repPid == null) {
			return null;
		}

		GenericRepresentationModelImpl repModel = repMap.get(repPid);

		if (repModel == null) {
			repModel = this.createRepresentationModelImpl(repPid);
			repMap.put(repPid, repModel);
		}

		return repModel;
	}

	/**
	 * Same get-or-create rule for files, keyed by file PID and built with createFileModelImpl; a
	 * null PID returns null.
	 */
	private GenericFileModelImpl getFileModelFromMap(String filePid, Map<String, GenericFileModelImpl> fileMap) {
		if (filePid == null) {
			return null;
		}

		GenericFileModelImpl fileModel = fileMap.get(filePid);
		if (fileModel == null) {
			fileModel = this.createFileModelImpl(filePid);
			fileMap.put(filePid, fileModel);
		}

		return fileModel;
	}

	/**
	 * Adds the representation only when the IE holds none under the same getId() value, so calls
	 * from both fileSec and structMap add it once; a null representation is ignored.
	 */
	private void addRepresentationToIeModel(GenericIEModelImpl ieModel, GenericRepresentationModelImpl repModel) {

		if (repModel == null) {
			return;
		}

		Map<String, RepresentationModel> repMap = ieModel.getRepresentations();
		if (repMap.get(repModel.getId()) == null) {
			ieModel.addRepresentation(repModel);
		}
	}

	/**
	 * Same add-once rule for files within a representation, keyed by the file's getId(); a null
	 * file model is ignored.
	 */
	private void addFileToRepresentationModel(GenericRepresentationModelImpl repModel, GenericFileModelImpl fileModel) {

		if (fileModel == null) {
			return;
		}

		Map<String, FileModel> fileMap = repModel.getFiles();
		if (fileMap.get(fileModel.getId()) == null) {
			repModel.addPart(fileModel);
		}
	}

	/**
	 * Descends mdWrap, xmlData and dnx, each matched by local name and namespace URI, and returns
	 * the dnx children, whitespace text nodes included, which callers filter. A missing level
	 * gives a null node and a NullPointerException on the final getChildNodes.
	 */
	protected NodeList listDnxSections(Node techMDNode) {
		// <mets:techMD ID="dps_mets_15140775570003361"
		// CREATED="2017-07-21T12:32:38">
		// <mets:mdWrap MDTYPE="OTHER" MIMETYPE="text/xml" OTHERMDTYPE="DNX"
		// LABEL="DNX Technical Metadata">
		// <mets:xmlData><dnx></dnx></mets:xmlData></mets:mdWrap></mets:techMD>
		Node mdWrapNode = this.getChildNodeByName(techMDNode, "mdWrap", "mets");
		Node xmlDataNode = this.getChildNodeByName(mdWrapNode, "xmlData", "mets");
		Node dnxNode = this.getChildNodeByName(xmlDataNode, "dnx", "dnx");
		NodeList sectionNodes = dnxNode.getChildNodes();
		return sectionNodes;
	}

	/**
	 * Returns null when there is no mdWrap or its MDTYPE is not exactly DC, so other descriptive
	 * metadata types are ignored. A missing xmlData gives null rather than an exception, because
	 * getChildNodeByName returns null for a null parent.
	 */
	protected Node getDcSection(Node dmdNode) {

		// <mets:mdWrap ID="dps_mets_15140448540003361-dmd-dc"
		// MDTYPE="DC" MIMETYPE="text/xml" LABEL="Dublin Core Metadata">
		Node mdWrapNode = this.getChildNodeByName(dmdNode, "mdWrap", "mets");
		if (mdWrapNode == null) {
			return null;
		}

		// test mets:dmdSec/mets:mdWrap[@MDTYPE=&amp;quot;DC&amp;quot;]
		String mdType = this.getAttributeValueByName(mdWrapNode, "MDTYPE");
		if (!"DC".equals(mdType)) {
			return null;
		}

		// <mets:xmlData><dc></dc></mets:xmlData>
		Node xmlDataNode = this.getChildNodeByName(mdWrapNode, "xmlData", "mets");
		Node dcNode = this.getChildNodeByName(xmlDataNode, "record", "dc");

		return dcNode;
	}

	/**
	 * Get name-value pairs in the key map
	 * 
	 * @param recordNode
	 * @return
	 */
	protected Map<String, String> getKeyMapFromDnxSectionRecord(Node recordNode) {

		// Each element child maps its id attribute to its text content; a repeated id keeps the
		// last value and a key without id goes under null. A null record, or one without children,
		// yields an empty map, which is why callers can chain this after getChildNodeByName
		// without null checks and simply get null for every key.
		Map<String, String> keyMap = new HashMap<String, String>();

		if (recordNode == null || !recordNode.hasChildNodes()) {
			return keyMap;
		}

		NodeList keyNodes = recordNode.getChildNodes();

		for (int j = 0; j < keyNodes.getLength(); j++) {
			Node keyNode = keyNodes.item(j);

			if (keyNode.getNodeType() != Node.TEXT_NODE) {
				String id = this.getAttributeValueByName(keyNode, "id");
				String value = this.getNodeValue(keyNode);
				keyMap.put(id, value);
			}
		}

		return keyMap;
	}

	/**
	 * A single DNX section may contain multiple <record> fields
	 * 
	 * @param dnxSectionNode
	 * @return
	 */
	protected List<Node> getRecordsFromDnxSection(Node dnxSectionNode) {

		// Returns every non-text child without checking that it is a dnx record element. A null
		// section throws NullPointerException here, which sends determineObjectIDs to its
		// fallback.
		NodeList recordNodes = dnxSectionNode.getChildNodes();
		List<Node> filteredRecordNodes = new ArrayList<Node>();

		for (int j = 0; j < recordNodes.getLength(); j++) {
			Node recordNode = recordNodes.item(j);

			if (recordNode.getNodeType() != Node.TEXT_NODE) {
				filteredRecordNodes.add(recordNode);
			}
		}

		return filteredRecordNodes;
	}

	// extension hooks

	/**
	 * base implementation does nothing
	 */
	protected void parseExtraInfoFromIEMets(GenericIEModelImpl ieModel, String iePid, String originalIeMets,
			Document doc) {
	}

	/**
	 * base implementation does nothing.
	 */
	protected void parseExtraInfoFromTechMdDnxForIE(String iePid, GenericIEModelImpl ieModel,
			Map<String, Node> techMDSections) {
	}

	/**
	 * base implementation does nothing.
	 */
	protected void parseExtraInfoFromTechMdDnxForRepresentation(String iePid, GenericRepresentationModelImpl repModel,
			Map<String, Node> techMDSections) {
	}

	/**
	 * base implementation does nothing.
	 */
	protected void parseExtraInfoFromTechMdDnxForFile(String iePid, GenericFileModelImpl fileModel,
			Map<String, Node> techMDSections) {
	}

	/**
	 * Reads three independent sections: CMS system and record id, the IE entity type, and an
	 * object identifier. A missing section gives an empty key map, so each setter is either
	 * skipped or passed null and no exception follows. Only the first record of each section is
	 * read.
	 */
	private void parseTechMdDnxForIE(String iePid, GenericIEModelImpl ieModel, Map<String, Node> techMDSections) {

		// CMS
		Node specificRecord = this.getChildNodeByName(techMDSections.get(TECHMD_SECTION_CMS), "record", "dnx");
		Map<String, String> specificKeyMap = this.getKeyMapFromDnxSectionRecord(specificRecord);

		if (specificKeyMap.get("system") != null) {
			ieModel.setCmsSystemByName(specificKeyMap.get("system"));
		}

		if (specificKeyMap.get("recordId") != null) {
			ieModel.setCmsReferenceNumber(specificKeyMap.get("recordId"));
		}

		// entityType
		specificRecord = this.getChildNodeByName(techMDSections.get(TECHMD_SECTION_GENERAL_IE_CHARACTERISTICS),
				"record", "dnx");
		specificKeyMap = this.getKeyMapFromDnxSectionRecord(specificRecord);

		ieModel.setEntityTypeId(specificKeyMap.get("IEEntityType"));
		
		//if objectIdentifierType is ALMAMMS, store the value in the IE model
		specificRecord = this.getChildNodeByName(techMDSections.get(TECHMD_SECTION_OBJECTIDENTIFIER),
				"record", "dnx");
		specificKeyMap = this.getKeyMapFromDnxSectionRecord(specificRecord);
		
		// Only the first objectIdentifier record is checked, and its type is compared ignoring
		// case, so almamms matches as well.
		if(specificKeyMap.get("objectIdentifierType")!=null && specificKeyMap.get("objectIdentifierType").equalsIgnoreCase("ALMAMMS"))
			ieModel.setAlmaMMSId(specificKeyMap.get("objectIdentifierValue"));

		// Create extra elements as needed
		this.parseExtraInfoFromTechMdDnxForIE(iePid, ieModel, techMDSections);
	}

	/**
	 * DigitalOriginal counts as true only for the text true in any case; absent or other text
	 * gives false. RevisionNumber defaults to 0: 3 gives 3, while 3.0 fails parseInt, logs a
	 * warning with the record XML and leaves 0.
	 */
	private void parseTechMdDnxForRepresentation(String iePid, GenericRepresentationModelImpl repModel,
			Map<String, Node> techMDSections) {
		Node specificRecord = this.getChildNodeByName(techMDSections.get(TECHMD_SECTION_GENERAL_REP_CHARACTERISTICS),
				"record", "dnx");
		Map<String, String> specificKeyMap = this.getKeyMapFromDnxSectionRecord(specificRecord);

		String preservationType = specificKeyMap.get("preservationType");
		String digitalOriginal = specificKeyMap.get("DigitalOriginal");
		boolean doFlag = (digitalOriginal != null) ? Boolean.parseBoolean(digitalOriginal) : false;
		repModel.setPreservationTypeById(preservationType, doFlag);

		repModel.setRepresentationCode(specificKeyMap.get("RepresentationCode"));

		String revNumAsString = specificKeyMap.get("RevisionNumber");
		int revisionNumber = 0;
		try {
			if (revNumAsString != null) {
				revisionNumber = Integer.parseInt(revNumAsString);
			}
		} catch (Exception ex) {
			log.warn(iePid + "/" + repModel.getId() + ": Could not convert the revision number " + revNumAsString
					+ " into an integer from DNX:");
			log.warn(this.getXMLFromNode(specificRecord));
		}
		repModel.setRevisionNumber(revisionNumber);

		// Create extra elements needed
		this.parseExtraInfoFromTechMdDnxForRepresentation(iePid, repModel, techMDSections);
	}

	/**
	 * fileSizeBytes becomes the size, with -1 when it is absent or not a whole number: 2048 gives
	 * 2048, while 2 KB gives -1 and a warning with the record XML. The DNX MIME type only fills a
	 * blank value, and fixity comes from the separate fileFixity section.
	 */
	private void parseTechMdDnxForFile(String iePid, GenericFileModelImpl fileModel,
			Map<String, Node> techMDSections) {
		Node specificRecord = this.getChildNodeByName(techMDSections.get(TECHMD_SECTION_GENERAL_FILE_CHARACTERISTICS),
				"record", "dnx");
		Map<String, String> specificKeyMap = this.getKeyMapFromDnxSectionRecord(specificRecord);

		fileModel.setOriginalFileName(specificKeyMap.get("fileOriginalName"));
		fileModel.setLabel(specificKeyMap.get("label"));
		fileModel.setFileExtension(specificKeyMap.get("fileExtension"));

		String fileSizeAsString = specificKeyMap.get("fileSizeBytes");

		long size = -1;
		try {
			if (fileSizeAsString != null) {
				size = Long.parseLong(fileSizeAsString);
			}
		} catch (Exception ex) {
			log.warn(iePid + "/" + fileModel.getId() + ": Could not convert the size " + fileSizeAsString
					+ " into an long from DNX:");
			log.warn(this.getXMLFromNode(specificRecord));
		}
		fileModel.setSize(size);

		this.assignMimeTypeIfEmpty(fileModel, specificKeyMap.get("fileMIMEType"));

		this.parseFileFixityValues(fileModel, techMDSections);

		this.parseExtraInfoFromTechMdDnxForFile(iePid, fileModel, techMDSections);
	}

	/**
	 * Each record's fixityType and fixityValue are passed to setFileFixity in document order, so
	 * for the two sample records both the MD5 and the SHA-256 value are set.
	 */
	protected void parseFileFixityValues(GenericFileModelImpl fileModel, Map<String, Node> techMDSections) {

		// <dnx:section id="fileFixity">
		// <dnx:record>
		// <dnx:key id="fixityBitCheckTimestamp">2017-05-31T00:36:48.01</dnx:key>
		// <dnx:key id="fixityBitCheckResult">OK</dnx:key>
		// <dnx:key id="fixityType">MD5</dnx:key>
		// <dnx:key id="fixityValue">fd748cedbe8f30004bf40f2ce0b76314</dnx:key>
		// </dnx:record>
		// <dnx:record>
		// <dnx:key id="fixityBitCheckTimestamp">2017-05-31T00:36:48.198</dnx:key>
		// <dnx:key id="fixityBitCheckResult">OK</dnx:key>
		// <dnx:key id="fixityType">SHA-256</dnx:key>
		// <dnx:key
		// id="fixityValue">be4abc7e723f4437bf24ef86fa3617a440466b5c2f48ce165a9800f898e4973d</dnx:key>
		// </dnx:record>
		// </dnx:section>

		Node fixityNode = techMDSections.get("fileFixity");
		// Without a fileFixity section, or with an empty one, this DNX sets no fixity values.
		if (fixityNode == null || !fixityNode.hasChildNodes()) {
			return;
		}

		NodeList recordNodes = fixityNode.getChildNodes();

		if (recordNodes == null || recordNodes.getLength() <= 0) {
			return;
		}

		for (int i = 0; i < recordNodes.getLength(); i++) {
			Node aRecordNode = recordNodes.item(i);

			if (aRecordNode == null) {
				continue;
			}

			Map<String, String> keyNodes = this.getKeyMapFromDnxSectionRecord(aRecordNode);

			String fixityType = keyNodes.get("fixityType");
			String fixityValue = keyNodes.get("fixityValue");
			fileModel.setFileFixity(fixityType, fixityValue);
		}
	}

	/**
	 * The first non-blank source wins: later calls change the MIME type only while it is null or
	 * empty. A null new value is stored as an empty string, which keeps the slot open for a later
	 * source.
	 */
	private void assignMimeTypeIfEmpty(GenericFileModelImpl fileModel, String newValue) {

		String currentValue = fileModel.getMimeType();
		if (currentValue == null || currentValue.isEmpty()) {
			fileModel.setMimeType((newValue == null) ? "" : newValue);
		}
	}

	/**
	 * Null or unlisted URIs become an empty string, so an expected prefix such as mets never
	 * matches an element in no namespace or an unknown one.
	 */
	private String getPrefix(String namespaceURI) {
		if (namespaceURI == null) {
			return "";
		}
		String prefix = prefixUriMap.get(namespaceURI);

		if (prefix == null) {
			prefix = "";
		}

		return prefix;
	}

	/**
	 * Full text content, so for an element with nested children the texts are joined; for an
	 * attribute node it is the attribute's value.
	 */
	private String getNodeValue(Node aNode) {

		if (aNode == null) {
			return null;
		}

		return aNode.getTextContent();
	}

	/**
	 * getNamedItem matches the qualified attribute name as written. Null comes back for a null
	 * node or name, a node that has no attribute map (any non-element), or an absent attribute.
	 */
	protected String getAttributeValueByName(Node aNode, String name) {

		if (aNode == null) {
			return null;
		}

		if (name == null) {
			return null;
		}

		NamedNodeMap attrs = aNode.getAttributes();
		if (attrs == null) {
			return null;
		}

		Node attr = attrs.getNamedItem(name);
		if (attr == null) {
			return null;
		}

		String idAttrValue = this.getNodeValue(attr);
		return idAttrValue;
	}

	/**
	 * Compares the local name and the prefix derived from the namespace URI, not the prefix in the
	 * document, so m:file with m bound to the METS URI matches file and mets, while an unqualified
	 * file element does not.
	 */
	protected boolean isNamePrefixExpected(Node aNode, String expectedName, String expectedNameSpacePrefix) {

		if (aNode == null) {
			return false;
		}

		if (expectedName == null) {
			return false;
		}

		if (expectedNameSpacePrefix == null) {
			return false;
		}

		if (expectedName.equals(aNode.getLocalName()) && expectedNameSpacePrefix.equals(this.getNameSpacePrefix(aNode))) {
			return true;
		}

		return false;
	}

	/**
	 * 
	 * @param aNode
	 * @param expectedName
	 * @param expectedNameSpacePrefix
	 * @return
	 */
	protected Node getChildNodeByName(Node aNode, String expectedName, String expectedNameSpacePrefix) {
		// Returns the first direct child, in document order, whose local name and URI-derived
		// prefix both match; it never searches deeper. Children with a null local name, such as
		// text nodes, are skipped, which would skip every node of a DOM built without namespace
		// awareness.
		if (aNode == null) {
			return null;
		}

		if (expectedName == null) {
			return null;
		}

		if (expectedNameSpacePrefix == null) {
			return null;
		}

		NodeList childNodes = aNode.getChildNodes();
		if (childNodes != null && childNodes.getLength() > 0) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node childNode = childNodes.item(i);

				if (childNode == null) {
					continue;
				}

				String nodeName = childNode.getLocalName();
				if (nodeName == null) {
					continue;
				}

				String namespaceURIPrefix = this.getNameSpacePrefix(childNode);

				if (expectedName.equals(nodeName) && expectedNameSpacePrefix.equals(namespaceURIPrefix)) {
					return childNode;
				}
			}
		}

		return null;
	}

	/**
	 * Null only for a null node; otherwise the mapped prefix or an empty string.
	 */
	private String getNameSpacePrefix(Node aNode) {
		if (aNode == null) {
			return null;
		}
		String namespaceURI = aNode.getNamespaceURI();
		return this.getPrefix(namespaceURI);
	}
	
		/**
		 * Same encoding, error wrapping and timing message as the full METS entry point, but the
		 * result is a SimpleIEModel with the title, access policy and per-representation file
		 * lists.
		 */
		public final SimpleIEModel parseIEMetadataWithMinimalDetails(String iePid, String ieMets)
				throws IEMetaDataParseException {

			long startTime = System.currentTimeMillis();
			try {
				Document doc = createXmlDocumentFrom(new ByteArrayInputStream(ieMets.getBytes(StandardCharsets.UTF_8)));

				return this.parseIEMetadataForMultiRepProject(iePid, ieMets, doc);
			} catch (Exception e) {
				String msg = iePid + ": Failed to parse the METS file";
				log.error(msg, e);
				throw new IEMetaDataParseException(msg, e);
			} finally {
				startTime = this.reportElapsedTimeAndResetCurrentTime(iePid, startTime, "complete IE METS parsing");
			}
		}
		
		/**
		 * Two passes over the children of mets:mets. The first reads dmdSec and every structMap,
		 * creating a file list per representation; the second reads amdSec and fileSec, which only
		 * set values on files already in those lists. Because of this split, structMap need not
		 * come before amdSec or fileSec in the document.
		 */
		public final SimpleIEModel parseIEMetadataForMultiRepProject(String iePid, String originalIeMets, Document doc) {

			long startTime = System.currentTimeMillis();

			SimpleIEModel ieModel = new SimpleIEModel();

			
			// Get the top node
			Node metsNode = this.getChildNodeByName(doc, "mets", "mets");

			NodeList mdNodes = metsNode.getChildNodes();
			for (int j = 0; j < mdNodes.getLength(); j++) {
				Node mdNode = mdNodes.item(j);

				if (mdNode.getNodeType() != Node.TEXT_NODE) {

					// Create IE model
					if (this.isNamePrefixExpected(mdNode, "dmdSec", "mets")) {
						this.parseDescriptiveMetadataSection(iePid, ieModel, mdNode);
					} else if (this.isNamePrefixExpected(mdNode, "structMap", "mets")) {
						
						this.parseStructureMapForFilePids(iePid, ieModel, mdNode);
					}
				}
			}
			
			// Walks the same NodeList again; the lists updated here are those the first pass
			// created.
			for (int j = 0; j < mdNodes.getLength(); j++) {
				Node mdNode = mdNodes.item(j);

				if (mdNode.getNodeType() != Node.TEXT_NODE) {

					// Create IE model
					if (this.isNamePrefixExpected(mdNode, "amdSec", "mets")) {
						this.parseAdministrativeMetadatawithMinimalDetails(iePid, ieModel, mdNode);
					}else if (this.isNamePrefixExpected(mdNode, "fileSec", "mets")) {
						this.parseFileSection(iePid, ieModel, mdNode);
					} 
				}
			}

			// All parsing finished.
			// Remove the parsed document to be garbage collected.
			this.removeNode(metsNode);

			startTime = this.reportElapsedTimeAndResetCurrentTime(iePid, startTime, "parsing the DOM object");

			return ieModel;
		}
		
		/**
		 * Takes only the first dc:title of the DC record; with no title, the IE title is set to
		 * null. A later DC dmdSec overwrites the title from an earlier one.
		 */
		protected void parseDescriptiveMetadataSection(String iePid, SimpleIEModel ieModel, Node dmdNode) {
			// get the DC section
			Node dcNode = this.getDcSection(dmdNode);
			if (dcNode == null) {
				return;
			}

			//parse the IE title
			Node dcTitleNode = this.getChildNodeByName(dcNode, "title", "dc");
			String title=this.getNodeValue(dcTitleNode);
			ieModel.setIeTitle(title);
		}
		
		/**
		 * Among techMDs only representations have an effect here. For rights, only the section
		 * list of the last rightsMD in this amdSec is kept, and it is searched for
		 * accessRightsPolicy in the same way as parseRightsMetadata.
		 */
		private void parseAdministrativeMetadatawithMinimalDetails(String iePid, SimpleIEModel ieModel, Node amdNode) {

			NodeList mdNodes = amdNode.getChildNodes();
			NodeList sectionNodes = null;
			for (int j = 0; j < mdNodes.getLength(); j++) {
				Node mdNode = mdNodes.item(j);

				if (mdNode.getNodeType() != Node.TEXT_NODE) {
					if (this.isNamePrefixExpected(mdNode, "techMD", "mets")) {
						String mdNodeId = this.getAttributeValueByName(mdNode, "ID");
						this.parseTechnicalMetadataMinimalDetails(iePid, ieModel, mdNodeId, this.listDnxSections(mdNode)); 
					} else if (this.isNamePrefixExpected(mdNode, "rightsMD", "mets")) {
						sectionNodes = this.listDnxSections(mdNode);
					}
				}
			}
			
			if (sectionNodes == null) {
				return;
			}

			if (sectionNodes.getLength() <= 0) {
				return;
			}

			long startTime = System.currentTimeMillis();

			for (int j = 0; j < sectionNodes.getLength(); j++) {
				Node sectionNode = sectionNodes.item(j);

				if (sectionNode.getNodeType() != Node.TEXT_NODE) {

					String sectionId = this.getAttributeValueByName(sectionNode, "id");

					if ("accessRightsPolicy".equals(sectionId)) {
						Node record = this.getChildNodeByName(sectionNode, "record", "dnx");
						Map<String, String> keyMap = this.getKeyMapFromDnxSectionRecord(record);
						ieModel.setAccessRightPolicyId(keyMap.get("policyId"));
						break;
					}
				}
			}

			startTime = this.reportElapsedTimeAndResetCurrentTime(iePid, startTime, "extracting access rights policy");
		}
		
		
		/**
		 * Takes the representation id from the structMap ID attribute, matched ignoring case, then
		 * adds each fptr found below its divs as a new SimpleFileModel numbered from 1. Files are
		 * appended to that representation's list, so two structMaps with the same id prefix add to
		 * one list, each numbering from 1. With no ID attribute repId stays null and is used as
		 * the key as it is.
		 */
		private void parseStructureMapForFilePids(String iePid, SimpleIEModel ieModel, Node structMap) {
			String repId=null;
			
			//content reference of something like 2371759250003361-1, get the part before the -, which is the rep id
			if (structMap.hasAttributes()) {
		        // get attributes names and values
		        NamedNodeMap attributes = structMap.getAttributes();
		        for (int j = 0; j < attributes.getLength(); j++) {
		            Attr attribute = (Attr)attributes.item(j);

		            //get the ID attribute
		            log.debug("NodeName: "+attribute.getNodeName() +" NAme : "+attribute.getName() +" VAlue: " + attribute.getNodeValue());
		            if("ID".equalsIgnoreCase(attribute.getNodeName())){
		            	repId=attribute.getNodeValue();
		            	// An ID without a dash is used whole here, whereas
		            	// getCorrespondingRepresentation skips such a structMap.
		            	if(repId.contains("-"))
		            	{
		            		repId=repId.substring(0,repId.indexOf("-"));
		            		log.debug("............. rep id from struct map "+repId);
		            	}
		            }
		            }
		    }
			
			NodeList divNodes = structMap.getChildNodes();
			List<Node> fptrNodes = new ArrayList<Node>();
			String label=null;
			for (int i = 0; i < divNodes.getLength(); i++) {
				Node divNode = divNodes.item(i);
				if (divNode.getNodeType() != Node.TEXT_NODE) {
					//Has this div an attribute named label-value'
					log.debug(".............Has attributes?? " );
					if (divNode.hasAttributes()) {
				        // get attributes names and values
				        NamedNodeMap attributes = divNode.getAttributes();
				        log.debug(".............got attributes "+attributes.getLength() );
				        for (int j = 0; j < attributes.getLength(); j++) {
				            Attr attribute = (Attr)attributes.item(j);

				            //get the label attribute
				            log.debug("NodeName: "+attribute.getNodeName() +" NAme : "+attribute.getName() +" VAlue: " + attribute.getNodeValue());
				            if("LABEL".equalsIgnoreCase(attribute.getNodeName())){
				            	label=attribute.getNodeValue();
				            }
				            }
				    }
					
					log.debug(".............label "+label );
					
					// div sections may be nested
					this.getFilePointerNodeFrom(divNode, fptrNodes);
				}
			}

			int fileSequenceNumber = 1;
			// Fetched or created once before the loop, so a structMap with no fptr still registers
			// an empty list for its representation.
			List<SimpleFileModel> fileModels =this.getSimpleFileModelListFromMap(ieModel,repId);
			for (Node fptrNode : fptrNodes) {
				String filePid = this.getAttributeValueByName(fptrNode, "FILEID");
				SimpleFileModel fileModel = new SimpleFileModel();
				fileModel.setFilePid(filePid);
				// Set the file sequence number based on the position order
				fileModel.setFileSequenceNumber(fileSequenceNumber);
				fileSequenceNumber++;

				fileModels.add(fileModel);
			}
		}
		
		/**
		 * For each fileGrp, reads ID, SIZE and MIMETYPE of each mets:file, matching names ignoring
		 * case, and copies MIME type and size onto every listed file of that representation whose
		 * PID equals the ID. No files are created here.
		 */
		private void parseFileSection(String iePid, SimpleIEModel ieModel, Node fileSecNode) {

			// Represents mets:fileGrp nodes
			NodeList fileGrpNodes = fileSecNode.getChildNodes();
			for (int fileGrpNodeCount = 0; fileGrpNodeCount < fileGrpNodes.getLength(); fileGrpNodeCount++) {

				Node fileGrpNode = fileGrpNodes.item(fileGrpNodeCount);
				if (fileGrpNode.getNodeType() != Node.TEXT_NODE) {

					// DPS ID
					String repId = this.getAttributeValueByName(fileGrpNode, "ID");

					if (repId == null) {
						log.error(iePid + ": Could not find the Representation ID from file group " + fileGrpNodeCount);
						continue;
					}

					// Represents mets:file nodes
					NodeList filesInsideFileGrps = fileGrpNode.getChildNodes();
					
					// These hold one file's attributes and are reset after each file that has an
					// ID.
					String fileId=null;
					String fileMimeType="";
					String fileSize="";
					for (int i = 0; i < filesInsideFileGrps.getLength(); i++) {
						Node fileNode = filesInsideFileGrps.item(i);
						if (fileNode.getNodeType() != Node.TEXT_NODE) {
							log.debug(".............Has attributes?? " );
							
							//is this a file node under the mets name space
							if (this.isNamePrefixExpected(fileNode, "file", "mets")) {
								if (fileNode.hasAttributes()) {
									// get attributes names and values
									List<String>fileValues=new ArrayList<>();
									NamedNodeMap attributes = fileNode.getAttributes();
									log.debug(".............got attributes " + attributes.getLength());
									for (int j = 0; j < attributes.getLength(); j++) {
										Attr attribute = (Attr) attributes.item(j);

										// get the file id, mime type, size attributes
										log.debug("NodeName: " + attribute.getNodeName() + " Name : " + attribute.getName() + " Value: "+ attribute.getNodeValue());
										if ("ID".equalsIgnoreCase(attribute.getNodeName())) {
											log.debug(".............ID " + fileId );
											
											fileId = attribute.getNodeValue();
										}else if ("SIZE".equalsIgnoreCase(attribute.getNodeName())) {
											log.debug(".............SIZE " + fileSize );
											fileSize = attribute.getNodeValue();
											fileValues.add(fileSize);
										}else if ("MIMETYPE".equalsIgnoreCase(attribute.getNodeName())) {
											log.debug(".............MIMETYPE " + fileMimeType );
											fileMimeType = attribute.getNodeValue();
											fileValues.add(fileMimeType);
										}
									}
								}
								// A file element is matched only against files already listed from
								// the structMap for this representation; files not in that list
								// are ignored. When a matched file has no SIZE attribute, fileSize
								// is empty and the size is skipped.
								if(fileId !=null)
								{
									List<SimpleFileModel>fileModels = this.getSimpleFileModelListFromMap(ieModel, repId);
									for(SimpleFileModel fileModel : fileModels){
										if(fileModel.getFilePid().equals(fileId)){
											fileModel.setFileMimeType(fileMimeType);
											if (!fileSize.isEmpty()) {
												// Long.parseLong throws NumberFormatException for a
												// non-numeric SIZE, which the string entry point
												// turns into a parse failure.
												fileModel.setFileSize(Long.parseLong(fileSize));
											}
										}
									}
									fileId=null;
									fileMimeType="";
									fileSize="";
								}

							}
							
						}
					}
					}
				}
		}
		
		/**
		 * Builds the same section index and applies the same type and ID rules as
		 * parseTechnicalMetadata, but acts only on representations; IE and file techMDs are
		 * classified and then ignored.
		 */
		private void parseTechnicalMetadataMinimalDetails(String iePid, SimpleIEModel ieModel, String mdNodeId,
				NodeList sectionNodes) {

			// Construct the Map
			Map<String, Node> techMDSections = new HashMap<String, Node>();
			for (int j = 0; j < sectionNodes.getLength(); j++) {
				Node sectionNode = sectionNodes.item(j);
				if (sectionNode.getNodeType() != Node.TEXT_NODE) {
					String sectionId = this.getAttributeValueByName(sectionNode, "id");
					techMDSections.put(sectionId, sectionNode);
				}
			}

			ObjectType objectType = this.determineObjectType(iePid, techMDSections);
			ObjectIDHolder objectIDHolder = this.determineObjectIDs(iePid, techMDSections, mdNodeId);

			// Populate the models
			if (ObjectType.REPRESENTATION.equals(objectType)) {
				log.debug("..........................objectIDHolder.objectPid :::: "+objectIDHolder.objectPid);
				
		 		// Creates an empty list for a representation that no structMap named; the
		 		// extension is then set on no files.
		 		List<SimpleFileModel>fileModels = this.getSimpleFileModelListFromMap(ieModel,objectIDHolder.objectPid);
		 		this.parseTechMdDnxForRepresentationWithMinimalDetails(iePid, fileModels, techMDSections);
			}
		}
		
		/**
		 * Derives one extension from RepresentationCode by lower-cased substring tests in the
		 * order epub, pdf, low, high, and sets it on every file listed for the representation.
		 * Example: HIGHTIFF contains none of epub, pdf or low, but contains high, so it gives jp2.
		 * A code matching none keeps its own text, and an absent code sets null.
		 */
		private void parseTechMdDnxForRepresentationWithMinimalDetails(String iePid, List<SimpleFileModel> fileModels,
				Map<String, Node> techMDSections) {
			Node specificRecord = this.getChildNodeByName(techMDSections.get(TECHMD_SECTION_GENERAL_REP_CHARACTERISTICS),
					"record", "dnx");
			Map<String, String> specificKeyMap = this.getKeyMapFromDnxSectionRecord(specificRecord);
			
			//get file extension example: HIGHTIFF
			String fileExtension=specificKeyMap.get("RepresentationCode");
			if(fileExtension!=null && fileExtension.length()>0)
			{
				
				if(fileExtension.toLowerCase().contains("epub"))
					fileExtension="epub";
				else if(fileExtension.toLowerCase().contains("pdf"))
					fileExtension="pdf";
				else if(fileExtension.toLowerCase().contains("low"))
					fileExtension="jpg";
				else if(fileExtension.toLowerCase().contains("high"))
					fileExtension="jp2";
			}
			log.debug("...................File extn.........."+fileExtension);
			for(SimpleFileModel fileModel: fileModels){
				fileModel.setFileExtension(fileExtension);
			}
			
			
		 }
		
		/**
		 * Get-or-create of a representation's file list in the model's own map, so the lists
		 * persist across both passes. A new empty list is stored before it is returned, so items
		 * added by the caller are visible through the model.
		 */
		private List<SimpleFileModel> getSimpleFileModelListFromMap(SimpleIEModel ieModel, String repId) {
			
			List<SimpleFileModel> fileModels=new ArrayList<>();
			if (ieModel != null && ieModel.getFiles() != null && ieModel.getFiles().get(repId) != null)
				{

				return ieModel.getFiles().get(repId);
			}
			
			ieModel.getFiles().put(repId,fileModels);
			return fileModels;

		}

}
