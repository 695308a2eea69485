/*
 * Tests DOMBasedIEMetaDataParser on METS and DNX text built from small string helpers. It covers a
 * full IE parse, a file DNX parse, the minimal-details parse of each representation, and the
 * exception on malformed XML. The helpers nest DNX sections of key elements inside METS metadata
 * wrappers, so each test states only the keys it needs.
 */
package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The build runs these tests with a default charset that is not UTF-8.
 */
class DOMBasedIEMetaDataParserTest {

	/**
	 * Declares the four prefixes the built XML uses; the parser is namespace aware, so elements
	 * are matched by these URIs.
	 */
	private static final String NAMESPACES = "xmlns:mets=\"http://www.loc.gov/METS/\" "
			+ "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dnx=\"http://www.exlibrisgroup.com/dps/dnx\" "
			+ "xmlns:xlink=\"http://www.w3.org/1999/xlink\"";

	private final DOMBasedIEMetaDataParser parser = new DOMBasedIEMetaDataParser();

	/**
	 * A DNX section of one record, from id=value pairs.
	 */
	private static String section(String id, String... keys) {
		// The newlines become text nodes between the elements, as in indented METS.
		StringBuilder section = new StringBuilder("<dnx:section id=\"" + id + "\">\n<dnx:record>");
		for (String key : keys) {
			// Split with a limit of 2, so a value may itself hold '=': a=b=c gives key a and value
			// b=c.
			String[] pair = key.split("=", 2);
			section.append("<dnx:key id=\"").append(pair[0]).append("\">").append(pair[1]).append("</dnx:key>");
		}
		return section.append("</dnx:record>\n</dnx:section>\n").toString();
	}

	/**
	 * Wraps the sections in dnx, inside xmlData and mdWrap, under a METS element such as techMD or
	 * rightsMD with the given ID.
	 */
	private static String wrap(String element, String id, String... sections) {
		return "<mets:" + element + " ID=\"" + id + "\"><mets:mdWrap><mets:xmlData><dnx:dnx>\n"
				+ String.join("", sections) + "</dnx:dnx></mets:xmlData></mets:mdWrap></mets:" + element + ">\n";
	}

	/**
	 * A file's techMD: object type FILE, its PID as internal identifier, and the given general
	 * characteristics keys.
	 */
	private static String fileTechMd(String pid, String... generalKeys) {
		return wrap("techMD", pid + "-amd", section("objectCharacteristics", "objectType=FILE"),
				section("internalIdentifier", "internalIdentifierType=PID", "internalIdentifierValue=" + pid),
				section("generalFileCharacteristics", generalKeys));
	}

	@Test
	void parsesAnIeMetsIntoItsModel() throws IEMetaDataParseException {
		// Two records in one section, each with a type and a value; the newlines between them are
		// the untyped nodes that setFileFixity ignores.
		String fixity = "<dnx:section id=\"fileFixity\">\n"
				+ "<dnx:record><dnx:key id=\"fixityType\">MD5</dnx:key><dnx:key id=\"fixityValue\">m1</dnx:key></dnx:record>\n"
				+ "<dnx:record><dnx:key id=\"fixityType\">SHA-256</dnx:key><dnx:key id=\"fixityValue\">s1</dnx:key></dnx:record>\n"
				+ "</dnx:section>\n";
		// The METS holds a DC record, an amdSec of IE, representation and file metadata, a fileSec
		// giving each file's location and a MIMETYPE, and a structMap listing FL2 before FL1.
		// FL1's techMD has the fixity section spliced in before its closing dnx tag.
		String mets = "<mets:mets " + NAMESPACES + ">\n"
				+ "<mets:dmdSec><mets:mdWrap MDTYPE=\"DC\"><mets:xmlData><dc:record>\n"
				+ "<dc:title>Māori Place Names</dc:title><dc:subject>Names</dc:subject><dc:subject>Places</dc:subject>\n"
				+ "</dc:record></mets:xmlData></mets:mdWrap></mets:dmdSec>\n"
				+ "<mets:amdSec>\n"
				+ wrap("techMD", "ie-amd-tech", section("objectCharacteristics", "objectType=INTELLECTUAL_ENTITY"),
						"<dnx:section id=\"internalIdentifier\">\n"
								+ "<dnx:record><dnx:key id=\"internalIdentifierType\">SIPID</dnx:key><dnx:key id=\"internalIdentifierValue\">S1</dnx:key></dnx:record>\n"
								+ "<dnx:record><dnx:key id=\"internalIdentifierType\">PID</dnx:key><dnx:key id=\"internalIdentifierValue\">IE1</dnx:key></dnx:record>\n"
								+ "</dnx:section>\n",
						section("CMS", "system=ILS", "recordId=9917"), section("generalIECharacteristics", "IEEntityType=Book"),
						section("objectIdentifier", "objectIdentifierType=almamms", "objectIdentifierValue=MMS1"))
				+ wrap("rightsMD", "ie-amd-rights", section("accessRightsPolicy", "policyId=100"))
				// Neither objectCharacteristics nor internalIdentifier: type and PID come from the fallbacks.
				+ wrap("techMD", "REP1-amd-tech", section("generalRepCharacteristics", "preservationType=PRESERVATION_MASTER",
						"DigitalOriginal=true", "RepresentationCode=HIGH", "RevisionNumber=3"))
				+ fileTechMd("FL1", "fileOriginalName=a.tif", "label=Page 1", "fileExtension=tif", "fileSizeBytes=1234",
						"fileMIMEType=image/tiff").replace("</dnx:dnx>", fixity + "</dnx:dnx>")
				+ fileTechMd("FL2", "fileSizeBytes=big")
				+ "</mets:amdSec>\n"
				+ "<mets:fileSec><mets:fileGrp ID=\"REP1\">\n"
				+ "<mets:file ID=\"FL1\" MIMETYPE=\"image/x-other\"><mets:FLocat xlink:href=\"/store/a.tif\"/></mets:file>\n"
				+ "<mets:file ID=\"FL2\" MIMETYPE=\"image/jp2\"><mets:FLocat xlink:href=\"/store/b.jp2\"/></mets:file>\n"
				+ "</mets:fileGrp></mets:fileSec>\n"
				+ "<mets:structMap ID=\"REP1-1\"><mets:div><mets:div><mets:fptr FILEID=\"FL2\"/></mets:div>"
				+ "<mets:div><mets:fptr FILEID=\"FL1\"/></mets:div></mets:div></mets:structMap>\n"
				+ "</mets:mets>";

		IEModel ie = parser.parseIEMetadata("IE1", mets);
		assertEquals("IE1", ie.getId());
		assertEquals("S1", ie.getSipId());
		// The macron must survive under the non-UTF-8 default charset the build uses.
		assertEquals(Arrays.asList("Māori Place Names"), ie.getNameValuePairs().get("dc:title"));
		// Repeated dc:subject elements collect in one list, in document order.
		assertEquals(Arrays.asList("Names", "Places"), ie.getNameValuePairs().get("dc:subject"));
		assertEquals("100", ie.getAccessRightPolicyId());
		assertEquals("ILS", ie.getCmsSystem());
		assertEquals("9917", ie.getCmsReferenceNumber());
		assertEquals("Book", ie.getEntityTypeId());
		assertEquals("MMS1", ie.getAlmaMMSId());

		// REP1's techMD has no type or PID section, so finding it under REP1 shows that the
		// fallbacks named in the METS text work.
		RepresentationModel rep = ie.getRepresentations().get("REP1");
		assertEquals("PRESERVATION_MASTER", rep.getPreservationType());
		assertTrue(rep.isDigitalOriginal());
		assertEquals("HIGH", rep.getRepresentationCode());
		assertEquals(3, rep.getRevisionNumber());
		// Files keep fileSec order, FL1 then FL2, even though the structMap lists FL2 first.
		assertEquals(Arrays.asList("FL1", "FL2"), List.copyOf(rep.getFiles().keySet()));

		FileModel first = rep.getFiles().get("FL1");
		assertEquals("/store/a.tif", first.getFileLocation());
		// The DNX MIME type, image/tiff, is the one asserted, not the fileSec's image/x-other.
		assertEquals("image/tiff", first.getMimeType());
		assertEquals("a.tif", first.getOriginalFileName());
		assertEquals("Page 1", first.getLabel());
		assertEquals("tif", first.getFileExtension());
		assertEquals(1234, first.getSize());
		assertEquals("m1", first.getFileFixity("MD5"));
		assertEquals("s1", first.getFileFixity("SHA-256"));
		// The structMap comes after the fileSec, so its order wins.
		assertEquals(2, first.getFileSequenceNumber());
		FileModel second = rep.getFiles().get("FL2");
		assertEquals("image/jp2", second.getMimeType());
		// FL2's size big is not a number, so the size is -1.
		assertEquals(-1, second.getSize());
		// FL2 is the first fptr in the structMap, so its sequence number is 1 and FL1 gets 2.
		assertEquals(1, second.getFileSequenceNumber());

		// toString writes the class name, then name(value) pairs, and descends into the nested
		// representation and file models.
		String printed = ie.toString();
		assertTrue(printed.startsWith("GenericIEModelImpl: ") && printed.contains("almaMMSId(MMS1)")
				&& printed.contains("GenericFileModelImpl: ") && printed.contains("fileFixity({MD5=m1, SHA-256=s1})"), printed);
	}

	@Test
	void parsesAFileDnx() throws IEMetaDataParseException {
		// Builds a file techMD and keeps only the dnx element, which then needs its own namespace
		// declaration because the mets root is gone.
		String dnx = fileTechMd("FL9", "fileOriginalName=c.pdf", "fileSizeBytes=42", "fileMIMEType=application/pdf");
		dnx = dnx.substring(dnx.indexOf("<dnx:dnx>"), dnx.indexOf("</mets:xmlData>"))
				.replace("<dnx:dnx>", "<dnx:dnx xmlns:dnx=\"http://www.exlibrisgroup.com/dps/dnx\">");
		// The IE PID and the file PID are passed in; the result's id equals the file PID given.
		FileModel file = parser.parseDnx("IE9", "FL9", dnx);
		assertEquals("FL9", file.getId());
		assertEquals("c.pdf", file.getOriginalFileName());
		assertEquals(42, file.getSize());
		assertEquals("application/pdf", file.getMimeType());
	}

	@Test
	void parsesTheMinimalDetailsOfEachRepresentation() throws IEMetaDataParseException {
		// Two representations, each with a techMD naming its code, one rights policy, files with
		// SIZE attributes in the fileSec, and one structMap per representation.
		String mets = "<mets:mets " + NAMESPACES + ">\n"
				+ "<mets:dmdSec><mets:mdWrap MDTYPE=\"DC\"><mets:xmlData><dc:record><dc:title>Atlas</dc:title>"
				+ "</dc:record></mets:xmlData></mets:mdWrap></mets:dmdSec>\n"
				+ "<mets:amdSec>\n"
				+ wrap("techMD", "REP1-amd-tech", section("generalRepCharacteristics", "RepresentationCode=HIGHTIFF"))
				+ wrap("techMD", "REP2-amd-tech", section("generalRepCharacteristics", "RepresentationCode=LOW_RES"))
				+ wrap("rightsMD", "rights", section("accessRightsPolicy", "policyId=200"))
				+ "</mets:amdSec>\n"
				+ "<mets:fileSec>\n"
				+ "<mets:fileGrp ID=\"REP1\"><mets:file ID=\"FL1\" MIMETYPE=\"image/jp2\" SIZE=\"10\"/>"
				+ "<mets:file ID=\"FL2\" MIMETYPE=\"image/jp2\" SIZE=\"20\"/></mets:fileGrp>\n"
				// FL4 has no SIZE: its size is skipped, and the parse goes on.
				+ "<mets:fileGrp ID=\"REP2\"><mets:file ID=\"FL3\" MIMETYPE=\"image/jpeg\" SIZE=\"5\"/>"
				+ "<mets:file ID=\"FL4\" MIMETYPE=\"image/png\"/></mets:fileGrp>\n"
				+ "</mets:fileSec>\n"
				+ "<mets:structMap ID=\"REP1-1\"><mets:div><mets:fptr FILEID=\"FL1\"/><mets:fptr FILEID=\"FL2\"/></mets:div></mets:structMap>\n"
				+ "<mets:structMap ID=\"REP2-1\"><mets:div><mets:fptr FILEID=\"FL3\"/><mets:fptr FILEID=\"FL4\"/></mets:div></mets:structMap>\n"
				+ "</mets:mets>";

		SimpleIEModel ie = parser.parseIEMetadataWithMinimalDetails("IE2", mets);
		assertEquals("Atlas", ie.getIeTitle());
		assertEquals("200", ie.getAccessRightPolicyId());
		Map<String, List<SimpleFileModel>> files = ie.getFiles();
		// File lists are keyed by fileGrp ID, in document order.
		assertEquals(Arrays.asList("REP1", "REP2"), List.copyOf(files.keySet()));
		// The second file of REP1: sequence number 2 from its position, and extension jp2 from its
		// MIME type image/jp2, since no extension is written anywhere.
		SimpleFileModel second = files.get("REP1").get(1);
		assertEquals("FL2", second.getFilePid());
		assertEquals(2, second.getFileSequenceNumber());
		assertEquals("jp2", second.getFileExtension());
		assertEquals("image/jp2", second.getFileMimeType());
		assertEquals(20, second.getFileSize());
		SimpleFileModel third = files.get("REP2").get(0);
		// image/jpeg maps to the extension jpg, not jpeg.
		assertEquals("jpg", third.getFileExtension());
		assertEquals("image/jpeg", third.getFileMimeType());
		assertEquals(5, third.getFileSize());
		SimpleFileModel fourth = files.get("REP2").get(1);
		assertEquals("image/png", fourth.getFileMimeType());
		// FL4 has no SIZE, so its size stays at the default 0, unlike the -1 of the full parse.
		assertEquals(0, fourth.getFileSize());
	}

	@Test
	void malformedXmlGivesIEMetaDataParseException() {
		// An unclosed root element is not well-formed XML; the parse error comes out as
		// IEMetaDataParseException.
		assertThrows(IEMetaDataParseException.class, () -> parser.parseIEMetadata("IE1", "<mets:mets " + NAMESPACES + ">"));
		// A truncated start tag fails the same way in parseDnx.
		assertThrows(IEMetaDataParseException.class, () -> parser.parseDnx("IE1", "FL1", "<dnx:dnx"));
	}
}
