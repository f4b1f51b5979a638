package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;

import ro.evvono.dvt.builders.DVTBuildConsole;

/**
 * Base of the parsers that read Xilinx XML files (ISE and Vivado projects, IP descriptions, block
 * designs): it loads the XML document, answers XPath queries on it and groups the files found by
 * library and syntax.
 */
public abstract class XilinxConfigParser {

	protected static final String NEW_LINE = "\n";

	/**
	 * Files of one library, grouped by DVT syntax name (+dvt_ext_unmapped_syntax argument), in
	 * the order they were found; a file is kept once per syntax.
	 */
	public static class XilinxFilesContainer {
		public Map<String, Collection<String>> syntaxToFilePaths = new LinkedHashMap<String, Collection<String>>();

		public void addFile(String filePath, String syntaxName) {
			Collection<String> files = syntaxToFilePaths.get(syntaxName);
			if (files == null) {
				files = new LinkedHashSet<String>();
				syntaxToFilePaths.put(syntaxName, files);
			}
			files.add(filePath);
		}
	}

	/** The parsed XML file. Element names are matched without namespaces. */
	protected Document xmlDocument;

	/** Folder that relative file names are resolved against. */
	protected Path projectRoot;

	protected DVTBuildConsole logConsole;

	protected IProgressMonitor buildConfigMonitor;

	public XilinxConfigParser(File xmlFile, String projectRoot, DVTBuildConsole logConsole,
			IProgressMonitor buildConfigMonitor) throws Exception {
		this.projectRoot = Paths.get(projectRoot);
		this.logConsole = logConsole;
		this.buildConfigMonitor = buildConfigMonitor == null ? new NullProgressMonitor() : buildConfigMonitor;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		this.xmlDocument = builder.parse(xmlFile);
	}

	/**
	 * Reads the files and settings of the XML document.
	 */
	protected abstract void parse() throws Exception;

	/**
	 * Evaluates the XPath expression on the given node (or document).
	 *
	 * @param returnType one of the XPathConstants
	 */
	protected Object makeXPathQuery(String xpathExpression, Object node, QName returnType)
			throws XPathExpressionException {
		return XPathFactory.newInstance().newXPath().evaluate(xpathExpression, node, returnType);
	}

	protected void addFileToLibrary(Map<String, XilinxFilesContainer> librariesToFileContainers, String filePath,
			String libraryName, String syntaxName) {
		XilinxFilesContainer container = librariesToFileContainers.get(libraryName);
		if (container == null) {
			container = new XilinxFilesContainer();
			librariesToFileContainers.put(libraryName, container);
		}
		container.addFile(filePath, syntaxName);
	}

	protected void addFilesToLibrary(Map<String, XilinxFilesContainer> librariesToFileContainers,
			Collection<String> filePaths, String libraryName, String syntaxName) {
		for (String filePath : filePaths) {
			addFileToLibrary(librariesToFileContainers, filePath, libraryName, syntaxName);
		}
	}
}
