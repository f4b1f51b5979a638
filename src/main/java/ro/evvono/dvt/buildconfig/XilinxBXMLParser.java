package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.builders.DVTBuildConsole;

/**
 * Reads the files of a Vivado block design from its .bxml description: each File element with
 * the library it is compiled into. Files used only outside simulation (synthesis or
 * implementation) and files that do not exist are left out. Names are resolved against the
 * folder of the block design.
 */
public class XilinxBXMLParser extends XilinxConfigParser {

	/**
	 * Matches File elements at any depth, and only those that have a Name attribute.
	 */
	private static final String FILE_NODES_XPATH = "//File[@Name]";
	private static final String LIBRARY_XPATH = "Library/@Name";
	private static final String USED_IN_XPATH = "UsedIn/@Val";
	private static final String NAME_ATTR = "Name";
	private static final String SIMULATION = "SIMULATION";
	private static final String DEFAULT_LIBRARY = "xil_defaultlib";

	/** Canonical file path to library, in the order of the description. */
	private final Map<String, String> filesToLibraries = new LinkedHashMap<String, String>();

	public XilinxBXMLParser(File bxmlFile, String rootDirectory, DVTBuildConsole logConsole,
			IProgressMonitor buildConfigMonitor) throws Exception {
		super(bxmlFile, rootDirectory, logConsole, buildConfigMonitor);
	}

	@Override
	protected void parse() throws Exception {
		NodeList fileNodes = (NodeList) makeXPathQuery(FILE_NODES_XPATH, xmlDocument, XPathConstants.NODESET);
		for (int i = 0; i < fileNodes.getLength(); i++) {
			// On cancel, the files found so far stay in the result.
			if (buildConfigMonitor.isCanceled()) {
				return;
			}
			Element fileElement = (Element) fileNodes.item(i);
			String fileName = fileElement.getAttribute(NAME_ATTR);
			// The attribute exists (the XPath requires it) but may be empty.
			if (fileName.isEmpty()) {
				continue;
			}
			NodeList usedIn = (NodeList) makeXPathQuery(USED_IN_XPATH, fileElement, XPathConstants.NODESET);
			// A file with no UsedIn entry counts as used in simulation; otherwise one of its
			// values must be SIMULATION.
			if (usedIn.getLength() > 0 && !isUsedInSimulation(usedIn)) {
				continue;
			}
			// Relative names are resolved under the root; an absolute name replaces the root
			// (Path.resolve).
			Path filePath = projectRoot.resolve(FilenameUtils.separatorsToSystem(fileName));
			if (!filePath.toFile().exists()) {
				continue;
			}
			// With no Library element, the XPath string result is empty, and the file falls back
			// to the default library.
			String library = (String) makeXPathQuery(LIBRARY_XPATH, fileElement, XPathConstants.STRING);
			// Canonical keys merge different spellings of one file; a repeated file replaces the
			// library but keeps its first position (LinkedHashMap).
			filesToLibraries.put(filePath.toFile().getCanonicalPath(),
					library == null || library.isEmpty() ? DEFAULT_LIBRARY : library);
		}
	}

	private static boolean isUsedInSimulation(NodeList usedIn) {
		for (int i = 0; i < usedIn.getLength(); i++) {
			if (SIMULATION.equals(usedIn.item(i).getNodeValue())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses the block design and returns its files, each with its library.
	 */
	public Map<String, String> getParseResult() throws Exception {
		// Each call parses the document again into the same map.
		parse();
		return filesToLibraries;
	}
}
