package ro.evvono.dvt.diagrams.ch.model;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;

/**
 * Reads the XML files of the UVM build phase: saved runtime elaboration models and the build phase
 * dialog descriptions. The test a saved model was built for is the "test-name" attribute of its
 * "metadata" element.
 */
public enum XVMBuildPhaseXMLParser {
	/**
	 * The only instance. getDocument and getRuntimeElabDocumentMetadata are static and need none.
	 */
	INSTANCE;

	private static final String TAG_METADATA = "metadata"; //$NON-NLS-1$
	private static final String ATTR_TEST_NAME = "test-name"; //$NON-NLS-1$

	/**
	 * @return the XML document of the file, processing instructions kept
	 */
	public static Document getDocument(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// External DTDs and entities are not loaded and entity references are not expanded, so
		// parsing reads only the given file.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setExpandEntityReferences(false);
		javax.xml.parsers.DocumentBuilder builder = factory.newDocumentBuilder();
		// Parse warnings and errors go to the shared XMLErrorHandler.
		builder.setErrorHandler(XMLErrorHandler.INSTANCE);
		return builder.parse(file);
	}

	/**
	 * @return the document of a saved runtime elaboration model, read for its metadata
	 */
	public static Document getRuntimeElabDocumentMetadata(File file) throws Exception {
		return getDocument(file);
	}

	/**
	 * @return the name of the test the model was saved for, or null when the document has none
	 */
	public String getTestName(Document document) {
		if (document == null) {
			return null;
		}
		// Only the first "metadata" element anywhere in the document counts.
		NodeList metadata = document.getElementsByTagName(TAG_METADATA);
		if (metadata.getLength() == 0) {
			return null;
		}
		String testName = ((Element) metadata.item(0)).getAttribute(ATTR_TEST_NAME);
		// getAttribute returns an empty string for a missing attribute, so a missing and an empty
		// test name both give null.
		return testName.isEmpty() ? null : testName;
	}

	/**
	 * Loads the saved runtime elaboration model of the file into the project.
	 */
	public void parse(File file, IProject project) {
		// Bad arguments are logged, not thrown, so the caller gets no signal of failure.
		if (file == null || !file.isFile() || project == null) {
			DVTLogger.INSTANCE.logError("Cannot load the build phase model " + file + " into " + project);
			return;
		}
		try {
			// Checks that the file is a well formed model before handing it on.
			getRuntimeElabDocumentMetadata(file);
			// Only the Verilog elaboration starter is looked up.
			IXUVMElaborationStarter starter = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
			if (starter == null) {
				DVTLogger.INSTANCE.logError("No UVM elaboration is available to load " + file);
				return;
			}
			starter.loadModel(project, file);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
