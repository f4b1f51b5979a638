/*
 * Reads and writes the per-project build configuration kept at .dvt/build.config.xml under the
 * project location. load parses the file into a new instance and picks loadV2 or loadV1 from the
 * root version attribute. It then always runs loadV1CompatibilityMode, so an old instance-tree-top
 * entry can fill a design or verification top that is still empty. The chainable setters change
 * only memory until save or toXmlString builds a fresh DOM with getDocument, which is always
 * stamped with LATEST_VERSION, and serializes it with getTransformer. removeElement instead parses
 * the file on disk again, drops the named tags through removeTags and writes the rest back.
 */
package ro.evvono.dvt.buildconfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLErrorHandler;

public class BuildConfigXml {
	/**
	 * Path relative to the project location; load, save and removeTags each append it to
	 * project.getLocation().
	 */
	public static final String BUILD_CONFIG_XML = ".dvt/build.config.xml";
	public static final String VERSION_1 = "1";
	public static final String VERSION_2 = "2";
	/**
	 * getDocument writes this into every document it builds, so a file written by save is always
	 * read back through loadV2.
	 */
	public static final String LATEST_VERSION = VERSION_2;

	public static final String TAG_BUILD_CONFIG = "build-config";
	public static final String TAG_CURRENT_BUILD_NAME = "current-build-name";
	// kept for backward compatibility
	public static final String TAG_INSTANCE_TREE_TOP = "instance-tree-top";
	public static final String TAG_VERIFICATION_HIERARCHY_TOP = "verification-hierarchy-top";
	public static final String TAG_DESIGN_HIERARCHY_TOP = "design-hierarchy-top";
	public static final String TAG_DESIGN_HIERARCHY_TOP_ELAB = "design-hierarchy-top-elab";

	public static final String ATTR_VERSION = "version";
	/**
	 * Attribute carrying the language of a top element; the loaders read it as an empty string
	 * when it is absent.
	 */
	private static final String ATTR_LANGUAGE = "language";

	// ---- fields

	private String fActiveBuildConfigName;
	// kept for backward compatibility
	@Deprecated
	private String fInstanceTreeTop;
	@Deprecated
	private String fInstanceTreeTopLanguage;

	/**
	 * Set from verification-hierarchy-top in version 2 files, or by the compatibility pass from an
	 * E-language instance-tree-top while it is still null or empty.
	 */
	private String fVerificationHierarchyTop;
	private String fVerificationHierarchyTopLanguage;

	/**
	 * Filled only by loadV2 from design-hierarchy-top and written back under the same tag by
	 * getDocument.
	 */
	private String fDesignHierarchyTop;
	private String fDesignHierarchyTopElab;
	/**
	 * Shared by both design elements: whichever of design-hierarchy-top and
	 * design-hierarchy-top-elab is read last sets it, and getDocument writes it on both.
	 */
	private String fDesignHierarchyTopLanguage;

	/**
	 * Raw version attribute of the loaded root; it stays null when there was no file or no
	 * build-config element, and getDocument ignores it.
	 */
	private String fVersion;
	/**
	 * Anchors the file location for save and removeElement; load sets it even when it returns
	 * early.
	 */
	private IProject fProject;

	// ---- accessors for the fields

	public String getActiveBuildConfigName() {
		return fActiveBuildConfigName;
	}

	/**
	 * Setters return this so calls can be chained, e.g. new
	 * BuildConfigXml().setProject(p).setActiveBuildConfigName(n).save().
	 */
	public BuildConfigXml setActiveBuildConfigName(String activeBuildConfigName) {
		this.fActiveBuildConfigName = activeBuildConfigName;
		return this;
	}

	@Deprecated
	public String getInstanceTreeTop() {
		return fInstanceTreeTop;
	}

	@Deprecated
	public BuildConfigXml setInstanceTreeTop(String instanceTreeTop) {
		this.fInstanceTreeTop = instanceTreeTop;
		return this;
	}

	public String getVerificationHierarchyTop() {
		return fVerificationHierarchyTop;
	}

	public BuildConfigXml setVerificationHierarchyTop(String verificationHierarchyTop) {
		this.fVerificationHierarchyTop = verificationHierarchyTop;
		return this;
	}

	public String getDesignHierarchyTop() {
		return fDesignHierarchyTopElab;
	}

	public BuildConfigXml setDesignHierarchyTop(String designHierarchyTop) {
		this.fDesignHierarchyTopElab = designHierarchyTop;
		return this;
	}

	@Deprecated
	public String getInstanceTreeTopLanguage() {
		return fInstanceTreeTopLanguage;
	}

	@Deprecated
	public BuildConfigXml setInstanceTreeTopLanguage(String language) {
		this.fInstanceTreeTopLanguage = language;
		return this;
	}

	public String getVerificationHierarchyTopLanguage() {
		return fVerificationHierarchyTopLanguage;
	}

	public BuildConfigXml setVerificationHierarchyTopLanguage(String verificationHierarchyTopLanguage) {
		this.fVerificationHierarchyTopLanguage = verificationHierarchyTopLanguage;
		return this;
	}

	public String getDesignHierarchyTopLanguage() {
		return fDesignHierarchyTopLanguage;
	}

	public BuildConfigXml setDesignHierarchyTopLanguage(String designHierarchyTopLanguage) {
		this.fDesignHierarchyTopLanguage = designHierarchyTopLanguage;
		return this;
	}

	public IProject getProject() {
		return fProject;
	}

	public BuildConfigXml setProject(IProject project) {
		this.fProject = project;
		return this;
	}

	public String getVersion() {
		return fVersion;
	}

	public BuildConfigXml setVersion(String version) {
		this.fVersion = version;
		return this;
	}

	// ---- methods

	public static BuildConfigXml load(IProject project) {

		// The instance is created before any check, so every early return still hands back a
		// non-null object that carries the project.
		BuildConfigXml result = new BuildConfigXml();
		result.fProject = project;

		// A missing project, location or file gives an empty configuration rather than an error.
		if (project == null || project.getLocation() == null) {
			return result;
		}

		File file = project.getLocation().append(BUILD_CONFIG_XML).toFile();

		if (!file.exists()) {
			return result;
		}

		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = builder.parse(file);

			// getElementsByTagName searches the whole tree, so the first build-config element
			// found anywhere is taken as the root.
			NodeList rootList = document.getElementsByTagName(TAG_BUILD_CONFIG);

			if (rootList.getLength() < 1) {
				return result;
			}

			Element root = (Element) rootList.item(0);
			// A missing version attribute reads as an empty string, which sends the file to
			// loadV1.
			result.fVersion = root.getAttribute(ATTR_VERSION);

			// Only an exact "2" goes to loadV2; "1", an empty string or any other value is read
			// with the version 1 layout.
			if (VERSION_2.equals(result.fVersion)) {
				loadV2(root, result);
			} else {
				loadV1(root, result);
			}

			// Runs after either loader, so a leftover instance-tree-top can still fill a design or
			// verification top that the version pass left null or empty; a top that is already set
			// is never overwritten.
			loadV1CompatibilityMode(root, result);

		} catch (ParserConfigurationException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (SAXException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

	/**
	 * Version 1 layout: only the first current-build-name and the first instance-tree-top are
	 * read, with text trimmed and a missing language attribute stored as an empty string.
	 */
	private static void loadV1(Element root, BuildConfigXml result) {
		NodeList buildConfigTags = root.getElementsByTagName(TAG_CURRENT_BUILD_NAME);

		if (buildConfigTags.getLength() != 0) {
			String textContent = buildConfigTags.item(0).getTextContent();
			result.fActiveBuildConfigName = (textContent == null) ? "" : textContent.trim();
		}

		NodeList instanceTreeTopTags = root.getElementsByTagName(TAG_INSTANCE_TREE_TOP);

		if (instanceTreeTopTags.getLength() != 0) {
			String textContent = instanceTreeTopTags.item(0).getTextContent();
			result.fInstanceTreeTop = (textContent == null) ? "" : textContent.trim();

			Node namedItem = instanceTreeTopTags.item(0).getAttributes().getNamedItem(ATTR_LANGUAGE);
			result.fInstanceTreeTopLanguage = (namedItem == null) ? "" : namedItem.getNodeValue();
		}
	}

	/**
	 * Maps the old instance-tree-top onto the newer fields by its language attribute: VLOG or VHDL
	 * feed the elaborated design top, E feeds the verification top, and any other or missing
	 * language is ignored.
	 */
	private static void loadV1CompatibilityMode(Element root, BuildConfigXml result) {
		NodeList instanceTreeTopTags = root.getElementsByTagName(TAG_INSTANCE_TREE_TOP);

		if (instanceTreeTopTags.getLength() != 0) {
			String textContent = instanceTreeTopTags.item(0).getTextContent();

			Node namedItem = instanceTreeTopTags.item(0).getAttributes().getNamedItem(ATTR_LANGUAGE);
			String top = (textContent == null) ? "" : textContent.trim();
			String languageTop = (namedItem == null) ? "" : namedItem.getNodeValue();

			// E.g. for an instance-tree-top with text "top" and a language equal to
			// LanguageKind.VHDL.toString(), a file with no design-hierarchy-top-elab ends with
			// fDesignHierarchyTopElab = "top" and that language, while a non-empty elab top
			// already read by loadV2 is kept.
			if (LanguageKind.VLOG.toString().equals(languageTop) || LanguageKind.VHDL.toString().equals(languageTop)) {
				if (result.fDesignHierarchyTopElab == null || result.fDesignHierarchyTopElab.isEmpty()) {
					result.fDesignHierarchyTopElab = top;
					result.fDesignHierarchyTopLanguage = languageTop;
				}
			} else if (LanguageKind.E.toString().equals(languageTop)) {
				if (result.fVerificationHierarchyTop == null || result.fVerificationHierarchyTop.isEmpty()) {
					result.fVerificationHierarchyTop = top;
					result.fVerificationHierarchyTopLanguage = languageTop;
				}
			}

		}
	}

	/**
	 * Version 2 layout: reads the first element of each of the four tags, trimming text and
	 * turning a missing language into an empty string; a tag that is absent leaves its fields as
	 * they were.
	 */
	private static void loadV2(Element root, BuildConfigXml result) {
		NodeList buildConfigTags = root.getElementsByTagName(TAG_CURRENT_BUILD_NAME);

		if (buildConfigTags.getLength() != 0) {
			String textContent = buildConfigTags.item(0).getTextContent();
			result.fActiveBuildConfigName = (textContent == null) ? "" : textContent.trim();
		}

		NodeList designHierarchyTopTags = root.getElementsByTagName(TAG_DESIGN_HIERARCHY_TOP);

		if (designHierarchyTopTags.getLength() != 0) {
			String textContent = designHierarchyTopTags.item(0).getTextContent();
			result.fDesignHierarchyTop = (textContent == null) ? "" : textContent.trim();

			Node namedItem = designHierarchyTopTags.item(0).getAttributes().getNamedItem(ATTR_LANGUAGE);
			result.fDesignHierarchyTopLanguage = (namedItem == null) ? "" : namedItem.getNodeValue();
		}

		// we don't care anymore about source top, let's just override it with elab one
		NodeList designHierarchyTopElabTags = root.getElementsByTagName(TAG_DESIGN_HIERARCHY_TOP_ELAB);
		// This block runs after the design-hierarchy-top one, so when both tags exist its language
		// replaces the one just read.
		if (designHierarchyTopElabTags.getLength() != 0) {
			String textContent = designHierarchyTopElabTags.item(0).getTextContent();
			result.fDesignHierarchyTopElab = (textContent == null) ? "" : textContent.trim();

			Node namedItem = designHierarchyTopElabTags.item(0).getAttributes().getNamedItem(ATTR_LANGUAGE);
			result.fDesignHierarchyTopLanguage = (namedItem == null) ? "" : namedItem.getNodeValue();
		}

		NodeList verificationHierarchyTopTags = root.getElementsByTagName(TAG_VERIFICATION_HIERARCHY_TOP);

		if (verificationHierarchyTopTags.getLength() != 0) {
			String textContent = verificationHierarchyTopTags.item(0).getTextContent();
			result.fVerificationHierarchyTop = (textContent == null) ? "" : textContent.trim();

			Node namedItem = verificationHierarchyTopTags.item(0).getAttributes().getNamedItem(ATTR_LANGUAGE);
			result.fVerificationHierarchyTopLanguage = (namedItem == null) ? "" : namedItem.getNodeValue();
		}
	}

	/**
	 * Builds a fresh document from the in-memory fields only, never from the file, so anything in
	 * the file other than these four elements is not kept by save.
	 */
	private Document getDocument() throws ParserConfigurationException {

		// build the document

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.newDocument();

		Element rootElem = document.createElement(TAG_BUILD_CONFIG);
		document.appendChild(rootElem);

		rootElem.setAttribute(ATTR_VERSION, LATEST_VERSION);

		Element currentBuildNameElem = document.createElement(TAG_CURRENT_BUILD_NAME);
		currentBuildNameElem.setTextContent(fActiveBuildConfigName);
		rootElem.appendChild(currentBuildNameElem);

		Element designHierarchyTopElem = document.createElement(TAG_DESIGN_HIERARCHY_TOP);
		// A null field leaves the element with no text, so an unset top is written as an empty
		// element.
		designHierarchyTopElem.setTextContent(fDesignHierarchyTop);
		designHierarchyTopElem.setAttribute(ATTR_LANGUAGE, fDesignHierarchyTopLanguage);
		rootElem.appendChild(designHierarchyTopElem);

		Element designHierarchyTopElabElem = document.createElement(TAG_DESIGN_HIERARCHY_TOP_ELAB);
		designHierarchyTopElabElem.setTextContent(fDesignHierarchyTopElab);
		// The elab element reuses the single design language field, so both design elements carry
		// the same language attribute.
		designHierarchyTopElabElem.setAttribute(ATTR_LANGUAGE, fDesignHierarchyTopLanguage);
		rootElem.appendChild(designHierarchyTopElabElem);

		Element verificationHierarchyTopElem = document.createElement(TAG_VERIFICATION_HIERARCHY_TOP);
		verificationHierarchyTopElem.setTextContent(fVerificationHierarchyTop);
		verificationHierarchyTopElem.setAttribute(ATTR_LANGUAGE, fVerificationHierarchyTopLanguage);
		rootElem.appendChild(verificationHierarchyTopElem);

		return document;
	}

	/**
	 * Save this {@link BuildConfigXml}. Writes the file to ".dvt/build.config.xml"
	 * 
	 * @return true if successfully written
	 */
	public boolean save() {

		// Any failure, from an inaccessible project to a write or transform error, is reported
		// only as false.
		try {

			if (fProject == null || !fProject.isAccessible()) {
				return false;
			}

			File file = fProject.getLocation().append(BUILD_CONFIG_XML).toFile();

			// FileWriter creates or truncates the file and throws if the .dvt folder does not
			// exist, which makes save return false; try-with-resources closes the writer even when
			// the transform throws.
			try (Writer writer = new BufferedWriter(new FileWriter(file))) {
				getTransformer().transform(new DOMSource(getDocument()), new StreamResult(writer));
			}

		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Rewrites the file without the given tags and keeps the rest of its contents as they are on
	 * disk; unlike save, it never uses the in-memory fields.
	 */
	public boolean removeElement(IProject project, String... tagsToRemove) {
		try {

			if (fProject == null || !fProject.isAccessible()) {
				return false;
			}

			File file = fProject.getLocation().append(BUILD_CONFIG_XML).toFile();

			// builds a XML document and removes the given elements from it
			Node document = removeTags(project, tagsToRemove);

			// null stands for no tags, no project location, no file, no build-config root or a
			// parse failure, and the file has not been opened for writing at this point.
			if (document == null) {
				return false;
			}

			// saves the modified XML document back to the given file
			try (Writer writer = new BufferedWriter(new FileWriter(file))) {
				Transformer transformer = getTransformer();
				transformer.transform(new DOMSource(document), new StreamResult(writer));
			}

		} catch (Exception e) {
			// Unlike save, failures here are logged before returning false.
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
		return true;
	}

	/**
	 * Parses the file again with the same external-entity settings as load and returns the edited
	 * document, or null when there is nothing to edit.
	 */
	private Node removeTags(IProject project, String... tagsToRemove) {

		if (tagsToRemove == null || project == null || project.getLocation() == null) {
			return null;
		}

		File file = project.getLocation().append(BUILD_CONFIG_XML).toFile();

		if (!file.exists()) {
			return null;
		}

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(XMLErrorHandler.INSTANCE);
			Document document = builder.parse(file);

			NodeList rootList = document.getElementsByTagName(TAG_BUILD_CONFIG);

			if (rootList.getLength() < 1) {
				return null;
			}

			Element root = (Element) rootList.item(0);
			// if the version is 1, we need to change the design-hierarchy-top to instance-tree-top
			if (VERSION_1.equals(root.getAttribute(ATTR_VERSION))) {
				// Only the first entry equal to design-hierarchy-top is renamed, e.g. asking to
				// remove design-hierarchy-top from a version "1" file removes instance-tree-top
				// instead.
				for (int i = 0; i < tagsToRemove.length; i++) {
					if (tagsToRemove[i].equals(TAG_DESIGN_HIERARCHY_TOP)) {
						tagsToRemove[i] = TAG_INSTANCE_TREE_TOP;
						break;
					}
				}
			}

			// finally remove the tags
			for (String tagToRemove : tagsToRemove) {
				NodeList nodesToRemove = root.getElementsByTagName(tagToRemove);

				if (nodesToRemove == null || nodesToRemove.getLength() == 0) {
					continue;
				}

				// there should be only one such element, but it never hurts to be sure;
				// the list is live, so walk it backwards while removing
				for (int i = nodesToRemove.getLength() - 1; i >= 0; i--) {
					Node item = nodesToRemove.item(i);
					root.removeChild(item);
				}
			}

			return document;
		} catch (ParserConfigurationException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (SAXException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Serializes the in-memory state with the same document and output settings as save; on
	 * failure the error is logged and whatever was written so far, possibly an empty string, is
	 * returned.
	 */
	public String toXmlString() {
		StringWriter sw = new StringWriter();
		try {
			getTransformer().transform(new DOMSource(getDocument()), new StreamResult(sw));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return sw.toString();
	}

	/**
	 * Builds a new transformer on each call, producing UTF-8 XML indented by four spaces;
	 * indent-amount is an Apache Xalan output property honored by the JDK's built-in transformer.
	 */
	private Transformer getTransformer() throws TransformerConfigurationException, TransformerFactoryConfigurationError {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();

		// configure the output format
		transformer.setOutputProperty(OutputKeys.METHOD, "xml");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

		return transformer;
	}

}
