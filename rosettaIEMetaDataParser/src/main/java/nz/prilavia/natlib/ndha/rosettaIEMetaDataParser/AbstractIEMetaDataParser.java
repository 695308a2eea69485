package nz.prilavia.natlib.ndha.rosettaIEMetaDataParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Base of the IE METS and file DNX parsers: the entry points, the XML helpers and the factories
 * of the models that a subclass may override.
 */
public abstract class AbstractIEMetaDataParser {

	protected final Log log = LogFactory.getLog(getClass());

	public abstract IEModel parseIEMetadata(String iePid, String ieMets) throws IEMetaDataParseException;

	public abstract FileModel parseDnx(String iePid, String filePid, String fileDnx) throws IEMetaDataParseException;

	/**
	 * The parser is namespace aware, as the element matching by namespace URI needs.
	 */
	protected Document createXmlDocumentFrom(InputStream inputStream)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(inputStream);
	}

	/**
	 * Logs the time taken since startTime at debug level and returns the current time.
	 */
	protected long reportElapsedTimeAndResetCurrentTime(String id, long startTime, String what) {
		long currentTime = System.currentTimeMillis();
		if (log.isDebugEnabled()) {
			log.debug(id + ": " + (currentTime - startTime) + " ms for " + what);
		}
		return currentTime;
	}

	protected void removeNode(Node node) {
		node.getParentNode().removeChild(node);
	}

	/**
	 * The node as XML text, or the reason why it could not be written.
	 */
	protected String getXMLFromNode(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			return e.getMessage();
		}
	}

	protected GenericIEModelImpl createIEModelImpl(String iePid) {
		return new GenericIEModelImpl(iePid);
	}

	protected GenericRepresentationModelImpl createRepresentationModelImpl(String repPid) {
		return new GenericRepresentationModelImpl(repPid);
	}

	protected GenericFileModelImpl createFileModelImpl(String filePid) {
		return new GenericFileModelImpl(filePid);
	}
}
