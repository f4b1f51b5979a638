/*
 * Reads a template configuration XML file into two lists: parameter configs (name, default value,
 * description) and parameter filters (type, identifier, path). read(File) opens a stream and
 * parses it with PositionalXMLReader, which keeps each node's line number. It reads the version
 * attribute of the first template-config element, and only version "1" fills the lists. Elements
 * without their required attributes are logged with file and line, then skipped. The lists are
 * never cleared, so repeated reads append, and the getters return the live lists.
 */
package ro.evvono.dvt.wizards.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.PositionalXMLReader;

public class TemplateConfigReaderWriter { 
	
	private static final String CONFIGS_ROOT = "template-config";
	private static final String VERSION_ATTRIBUTE = "version";
	
	private static final String PARAMETER_FILTER = "parameter-filter";
	private static final String ATTRIBUTE_TYPE = "type";
	private static final String ATTRIBUTE_IDENTIFIER = "identifier";
	private static final String ATTRIBUTE_FILE_PATH = "path";
	
	private static final String PARAMETER_CONFIG = "parameter-config";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_DEFAULT_VALUE = "default-value";
	private static final String ATTRIBUTE_DESCRIPTION_ATTRIBUTE = "description";
	
	private static final String VERSION_ONE = "1";
	
	private static final String ATTRIBUTE_LINE_NUMBER = "lineNumber";
	
 	/**
 	 * Entries are appended in document order.
 	 */
 	private List<AttributeElement> parameterConfig = new ArrayList<>();
 	private List<FilterElement> parameterFilter = new ArrayList<>();
 	
 	public List<AttributeElement> getParameterConfig() {
 		return parameterConfig;
 	}
 	
 	public List<FilterElement> getParameterFilter() {
 		return parameterFilter;
 	}
 	
 	/**
 	 * A null file is ignored. The stream is closed in finally even when parsing throws.
 	 */
 	public void read(File file) throws IOException {
 		
		if (file == null) {
			return;
		}
		
		BufferedInputStream input = null;
		try {
			input = new BufferedInputStream(new FileInputStream(file));
			read(input, null, file);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(input);
		}
	}
	
	private void read(InputStream is, ResourceBundle bundle, File file) throws IOException {
		try {
			// Parse the XML, keeping the line numbers of the nodes
			final Document document = PositionalXMLReader.readXML(is);
			
			// Get all the configuration nodes
			final NodeList templateConfigsNodes = document.getElementsByTagName(CONFIGS_ROOT);			
			// With no template-config element anywhere, the method returns and the lists stay
			// unchanged.
			if (templateConfigsNodes.getLength() < 1) {
				return;
			}
			
			// getElementsByTagName searches the whole document, so matching elements are collected
			// wherever they sit, not only under the root.
			final NodeList configElements = document.getElementsByTagName(PARAMETER_CONFIG);
			final NodeList filterElements = document.getElementsByTagName(PARAMETER_FILTER);
			final Element templateConfigsNode = (Element) templateConfigsNodes.item(0);

			// getAttribute returns an empty string when the attribute is absent, so a missing
			// version reads nothing.
			final String version = templateConfigsNode.getAttribute(VERSION_ATTRIBUTE);
			
			// Only version 1 is supported
			if (version.equals(VERSION_ONE)) {
				readConfigs1(configElements, file);
				readFilters1(filterElements, file);
			}
		} catch (SAXException e) {
			// Turns parse failures into IOException: an IOException cause is rethrown as is;
			// otherwise the message of the cause, or of the SAXException itself, is wrapped.
			Throwable t = e.getCause();
			if (t instanceof IOException) {
				throw (IOException) t;
			} else {
				if (t != null) {
					throw new IOException(t.getMessage());
				} else {
					throw new IOException(e.getMessage());
				}
			}
		}
	}
	
	private void readConfigs1(NodeList elements, File file) throws IOException {
		
		for (int i = 0, count = elements.getLength(); i != count; ++i) {
			final Node node = elements.item(i);
			final NamedNodeMap attributes = node.getAttributes();
			// The line number is kept as node user data and is used only in the error messages
			// below.
			final String line = (String) node.getUserData(ATTRIBUTE_LINE_NUMBER);
			if (attributes != null) {
				final String attributeName = getStringValue(attributes, ATTRIBUTE_NAME, null);
				// Only a missing name skips the element; description and default value fall back
				// to an empty string.
				if (attributeName == null) {
					DVTLogger.INSTANCE.logError("TemplateConfigReaderWriter.error.missing_attribute in file "
							+ file.getAbsolutePath() + " at line " + line);
					continue;
				}
				
				String description = getStringValue(attributes, ATTRIBUTE_DESCRIPTION_ATTRIBUTE, "");
				String defaultValue = getStringValue(attributes, ATTRIBUTE_DEFAULT_VALUE, "");
				AttributeElement config = new AttributeElement(attributeName, defaultValue, description, true);
				parameterConfig.add(config);
			}
		}
	}
	
	private void readFilters1(NodeList elements, File file) throws IOException {
		
		for (int i = 0, count = elements.getLength(); i != count; ++i) {
			final Node node = elements.item(i);
			final NamedNodeMap attributes = node.getAttributes();
			final String line = (String) node.getUserData(ATTRIBUTE_LINE_NUMBER);
			if (attributes != null) {
				final String type = getStringValue(attributes, ATTRIBUTE_TYPE, null);				
				if (type == null) {
					DVTLogger.INSTANCE.logError("TemplateConfigReaderWriter.error.missing_attribute \""+ATTRIBUTE_TYPE+"\" in file "
							+ file.getAbsolutePath() + " at line " + line);
					continue;
				}

				String identifier = getStringValue(attributes, ATTRIBUTE_IDENTIFIER, "");
				String path = getStringValue(attributes, ATTRIBUTE_FILE_PATH, "");
				
				// An element needs an identifier or a path. For example, type="a" with
				// identifier="x" and no path is kept with path "*", while type="a" alone is logged
				// and skipped.
				if(identifier.isEmpty() && path.isEmpty()){
					DVTLogger.INSTANCE.logError("TemplateConfigReaderWriter.error.missing_attribute \""+ATTRIBUTE_IDENTIFIER+"\" or \""+ATTRIBUTE_FILE_PATH+"\" in file "
							+ file.getAbsolutePath() + " at line " + line);
					continue;
				}
				
				if(identifier.isEmpty()){
					identifier = "*";
				}
				
				if(path.isEmpty()){
					path = "*";
				}
				
				// Variables in the path are resolved against the process environment through
				// System.getenv, under the LEAVE_UNREPLACED policy; the identifier is stored
				// without replacement.
				String replacedPath = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(
						path,
						DVTUtilsCommon.ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
						name -> System.getenv(name)
						);
				
				FilterElement filter = new FilterElement(type, identifier, replacedPath);
				
				parameterFilter.add(filter);
			}
		}
	}
	
	/**
	 * Returns null when there is no attribute map and defaultValue when the attribute is missing.
	 * An attribute that is present but empty returns an empty string, so name="" passes the null
	 * check in readConfigs1.
	 */
	private String getStringValue(NamedNodeMap attributes, String name, String defaultValue) {
		if (attributes == null) {
			return null;
		}
		final Node node = attributes.getNamedItem(name);
		return node == null ? defaultValue : node.getNodeValue();
	}

}
