/*
 * Reads and writes external tool configurations as an XML document whose root holds configuration
 * elements and reference elements. The public read overloads open a file and pass an InputSource
 * to the private read. That method builds a DOM with external entity and DTD loading turned off.
 * It turns each configuration element into an ExternalToolsConfiguration with compiled patterns
 * and environment variables, and each reference element into an ExternalToolsReference to a named
 * entry of the given common configurations. The public save opens a file and passes a StreamResult
 * to the private save, which builds the same element layout and writes it as indented UTF-8.
 */
package ro.evvono.dvt.externaltools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ro.evvono.dvt.externaltools.pattern.DVTHyperlinkCommand;
import ro.evvono.dvt.externaltools.pattern.PatternException;
import ro.evvono.dvt.externaltools.pattern.PatternTranslator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.XMLErrorHandler;

public class ExternalToolsReaderWriter {
	private static final String CONFIGURATIONS_ROOT = "configurations"; //$NON-NLS-1$
	private static final String CONFIGURATION_NODE = "configuration"; //$NON-NLS-1$
	private static final String REFERENCE_NODE = "reference"; //$NON-NLS-1$

	private static final String PATTERNS_ROOT = "patterns"; //$NON-NLS-1$
	private static final String PATTERN_NODE = "pattern"; //$NON-NLS-1$
	private static final String ENV_VARS_ROOT = "environment_variables"; //$NON-NLS-1$
	private static final String ENV_VARS_NODE = "environment_variable"; //$NON-NLS-1$

	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String VALUE_ATTRIBUTE = "value"; //$NON-NLS-1$

	private static final String DESCRIPTION_ATTRIBUTE = "description"; //$NON-NLS-1$
	private static final String KIND_ATTRIBUTE = "kind"; //$NON-NLS-1$
	private static final String ENABLED_ATTRIBUTE = "enabled"; //$NON-NLS-1$
	private static final String TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$

	/**
	 * Parses the file, resolving reference elements by builder name against commonConfigurations;
	 * the stream is closed in finally whether parsing succeeds or throws.
	 */
	public IExternalToolsConfiguration[] read(final File file, final Map<String, ExternalToolsConfiguration> commonConfigurations) throws IOException {
		BufferedInputStream input = null;
		IExternalToolsConfiguration[] result = null;

		try {
			input = new BufferedInputStream(new FileInputStream(file));
			result = read(new InputSource(input), commonConfigurations);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(input);
		}
		return result;
	}
	
	/**
	 * Same as the two-argument form with no common configurations, so reference elements in the
	 * file are skipped.
	 */
	public IExternalToolsConfiguration[] read(final File file) throws IOException {
		BufferedInputStream input = null;
		IExternalToolsConfiguration[] result = null;

		try {
			input = new BufferedInputStream(new FileInputStream(file));
			result = read(new InputSource(input), null);
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(input);
		}
		return result;
	}

	/**
	 * Walks only the direct children of the first configurations element found in the document;
	 * later configurations elements are ignored. Returns the parsed entries in document order, or
	 * null after a PatternException has been logged. A SAXException, including an illegal boolean
	 * attribute, becomes an IOException: its cause is rethrown when it is an IOException,
	 * otherwise the cause's message or the exception's own message is used.
	 */
	private IExternalToolsConfiguration[] read(final InputSource source, final Map<String, ExternalToolsConfiguration> commonConfigurations) throws IOException {
		ExternalToolsConfiguration selectedFilter = null;
		ArrayList<IExternalToolsConfiguration> result = new ArrayList<IExternalToolsConfiguration>();
		Collection<ExternalToolsPattern> patterns = new ArrayList<ExternalToolsPattern>();
		// Pattern names already seen in the current configuration; this set and patterns are both
		// cleared at each configuration element, so a name may repeat across configurations but
		// not within one.
		Set<String> ids = new HashSet<String>();
		
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
			factory.setExpandEntityReferences(false);
			final DocumentBuilder parser = factory.newDocumentBuilder();
			parser.setErrorHandler(XMLErrorHandler.INSTANCE);

			// Load file to DOM document.
			Document document = parser.parse(source);
			// Merges adjacent text nodes, so pattern text split across text nodes arrives joined.
			document.getDocumentElement().normalize();

			NodeList roots = document.getElementsByTagName(CONFIGURATIONS_ROOT);
			if (roots.getLength() > 0) {
				NodeList elements = roots.item(0).getChildNodes();
				int count = elements.getLength();
				for (int i = 0; i < count; i++) {
					// Get single node.
					Node node = elements.item(i);
					// If is element
					if (node instanceof Element) {
						// Cast
						Element element = (Element) node;
						if (element.getTagName().equals(CONFIGURATION_NODE)) {
							patterns.clear();
							ids.clear();
							
							// Node attributes
							NamedNodeMap attributes = element.getAttributes();
		
		
							// Check valid builder node
							if (attributes != null) {
								// Create the configuration
								selectedFilter = new ExternalToolsConfiguration();
							
								// Get builder name
								String builderName = getStringValue(attributes, "ATTR_BUILDER_NAME", null);
								selectedFilter.setName(builderName);			
								
								// Get builder enabled attribute
								boolean builderEnable = getBooleanValue(attributes, "ATTR_BUILDER_ENABLED", true);
								selectedFilter.setEnable(builderEnable);		
			
								// Get run context
								String runKinds = getStringValue(attributes, "ATTR_FILTERS_KIND", null);
								// Save writes each kind followed by a comma; split drops trailing
								// empty strings, so "a,b," reads back as {"a", "b"}.
								selectedFilter.setFilterKinds(runKinds.split(","));
								
								// Get working directory
								String workingDir = getStringValue(attributes, "ATTR_WORKING_DIRECTORY", null);	
								selectedFilter.setWorkingDir(workingDir);
								
								// Get auto build command 
								String autoCommand = getStringValue(attributes, "ATTR_AUTO_COMMAND", null);	
								selectedFilter.setAutoCommand(autoCommand);	
								
								// Get full build command 
								String fullCommand = getStringValue(attributes, "ATTR_FULL_COMMAND", null);
								selectedFilter.setFullCommand(fullCommand);		
								
								// Get clean command
								String cleanCommand = getStringValue(attributes, "ATTR_CLEAN_COMMAND", null);	
								selectedFilter.setCleanCommand(cleanCommand);		
								
								Element nodeElement = (Element) node;
								// getElementsByTagName matches descendants at any depth, not only
								// direct children, and a configuration may hold several patterns
								// elements.
								NodeList patternRootNode = nodeElement.getElementsByTagName(PATTERNS_ROOT);
								for (int patternRootIndex = 0; patternRootIndex < patternRootNode.getLength(); patternRootIndex++) {
									Element patternElement = (Element) patternRootNode.item(patternRootIndex);
		
									NodeList patternNodes = patternElement.getElementsByTagName(PATTERN_NODE);
									// Iterate through pattern nodes
									for(int j = 0; j != patternNodes.getLength(); j++) {
										node = patternNodes.item(j);
		
										// Read pattern nodes attributes
										attributes = node.getAttributes();
										if (attributes != null) {
											String name = getStringValue(attributes,NAME_ATTRIBUTE,null);
											// A name seen earlier in the same configuration fails
											// the whole read with an IOException carrying a
											// message key.
											if(name != null && ids.contains(name)) {
												throw new IOException("ExternalBuilderReaderWriter.error.duplicate_id");
											}
											ids.add(name);
											
											String description = getStringValue(attributes,DESCRIPTION_ATTRIBUTE,"");
											String kind = getStringValue(attributes,KIND_ATTRIBUTE,null);		
											
											// name and kind are required; description and type
											// default to the empty string and enabled defaults to
											// true.
											if(name == null || kind == null) {
												throw new IOException("ExternalBuilderReaderWriter.error.missing_attribute");
											}
											
											boolean enabled = getBooleanValue(attributes,ENABLED_ATTRIBUTE,true);
											String priority = getStringValue(attributes,TYPE_ATTRIBUTE,"");
											
											// The pattern text joins the values of all child nodes
											// that have one, so text "a" followed by CDATA "b"
											// gives "ab"; child elements have no value and add
											// nothing.
											StringBuilder buffer = new StringBuilder();
											NodeList childNodes = node.getChildNodes();
											for (int k=0;k!=childNodes.getLength();k++) {
												String value = childNodes.item(k).getNodeValue();
												if (value != null) {
													buffer.append(value);
												}
											}
											
											String pattern = buffer.toString();
		
											// Compile regex
											PatternTranslator translator = new PatternTranslator();
											// translate may throw PatternException, which aborts
											// the whole read: it is logged and read returns null.
											// The compiled pattern and both maps are fetched from
											// the translator only after translate has run.
											translator.translate(pattern);
		
											Pattern compiledPattern = translator.getCompiledPattern();
											HashMap<String, Integer> variablesMap = translator.getVariablesMap();
											HashMap<String, DVTHyperlinkCommand> hyperlinkCommandsMap = translator.getHyperlinkCommandsMap();
																																 
											ExternalToolsPattern convention = new ExternalToolsPattern(kind,name, priority, description, pattern, compiledPattern, variablesMap, hyperlinkCommandsMap, enabled);
		
											patterns.add(convention);
		
										}
									}
		
		
									// patterns keeps growing across all patterns elements of this
									// configuration, so each call passes every pattern read so far
									// and the last call holds the full set; a configuration with
									// no patterns element never has setPatterns called.
									selectedFilter.setPatterns(patterns.toArray(new ExternalToolsPattern[patterns.size()]));
								}
		
								// Environment variables section
								NodeList envVarsRootsList = nodeElement.getElementsByTagName(ENV_VARS_ROOT);
	
								 // Append environment variables attribute
								 Node envVarsNode = envVarsRootsList.item(0);
								 if(envVarsNode != null) {
									 attributes = envVarsNode.getAttributes();
									 if(attributes != null) {
										 boolean appendEnvVars = getBooleanValue(attributes, "ATTR_APPEND_ENVIRONMENT_VARIABLES", true);
										 selectedFilter.setAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", appendEnvVars);
									 } else {
										 selectedFilter.setAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", true);
									 }
								 }
	
								 // Each environment_variables element produces a fresh map and
								 // stores it as ATTR_ENVIRONMENT_VARIABLES, so when there are
								 // several, the last element's map is the one kept.
								 for(int envVarsRootIndex = 0; envVarsRootIndex < envVarsRootsList.getLength(); envVarsRootIndex++) {
									 Element envVarRootElement = (Element) envVarsRootsList.item(envVarsRootIndex);
								
									 NodeList envVarsList = envVarRootElement.getElementsByTagName(ENV_VARS_NODE);
									 Map<String, String> envVars = new HashMap<String, String>();
									 
									 if(envVarsList != null) {
										 
										 for(int k = 0; k < envVarsList.getLength();k++) {
											 node = envVarsList.item(k);
											 
											 // Read environment variables attributes
											 attributes = node.getAttributes();
											 
											 // Check valid environment variable node
											 if(attributes != null) {
												 String attrName = getStringValue(attributes, NAME_ATTRIBUTE, null);
												 String attrValue = getStringValue(attributes, VALUE_ATTRIBUTE, null);
												 
												 // Entries with a missing or empty name or value are
												 // dropped; a repeated name keeps the later value
												 // because put overwrites.
												 if(attrName != null && !attrName.isEmpty() && attrValue != null && !attrValue.isEmpty()) {
													 envVars.put(attrName, attrValue);
												 }
											 }										 										 
										 }
									 }
									 selectedFilter.setAttribute("ATTR_ENVIRONMENT_VARIABLES", envVars);
								 }
								
								 result.add(selectedFilter);
							}
						} else if (commonConfigurations != null && !commonConfigurations.isEmpty() && element.getTagName().equals(REFERENCE_NODE)) {
							NamedNodeMap attributes = element.getAttributes();
							// Check valid builder node
							if (attributes != null) {
								// Get builder name
								String builderName = getStringValue(attributes, "ATTR_BUILDER_NAME", null);
								ExternalToolsConfiguration referencedConfiguration = commonConfigurations.get(builderName);
								if (referencedConfiguration != null) {
									// The reference starts with the common configuration's enabled
									// state, which the reference element's own
									// ATTR_BUILDER_ENABLED then overrides (default true).
									ExternalToolsReference reference = new ExternalToolsReference(referencedConfiguration);
									// Get builder enabled attribute
									boolean builderEnable = getBooleanValue(attributes, "ATTR_BUILDER_ENABLED", true);
									reference.setEnable(builderEnable);
									result.add(reference);
								}
							}
						}
					}
				}
				
			}
			return result.toArray(new IExternalToolsConfiguration[result.size()]);
		} catch (ParserConfigurationException e) {
			// Assert.isTrue(false) throws an AssertionFailedException, so a parser that cannot be
			// configured ends the read with a runtime exception rather than a null result.
			Assert.isTrue(false);
		} catch (SAXException e) {
			Throwable t = e.getCause();
			if (t instanceof IOException) {
				throw (IOException) t;
			}
			if (t != null) {
				throw new IOException(t.getMessage());
			}
			throw new IOException(e.getMessage());
		} catch (PatternException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Writes the given entries to the file, replacing its contents; the stream is closed in
	 * finally even when writing fails.
	 */
	public void save(final IExternalToolsConfiguration[] selectedFilters, final File file) throws IOException {
		BufferedOutputStream output = null;
		try {
			output = new BufferedOutputStream(new FileOutputStream(file));
			save(selectedFilters, new StreamResult(output));
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(output);
		}
	}

	/**
	 * Entries are written in array order under one configurations root, so read returns them in
	 * the same order. Reference entries store only their name and enabled state, so they are
	 * restored by read only when a common configuration map containing that name is passed.
	 */
	private void save(final IExternalToolsConfiguration[] selectedFilters, final StreamResult result) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();			
			Document document = builder.newDocument();
			
			// Create the root elements
			Node root = document.createElement(CONFIGURATIONS_ROOT);
			document.appendChild(root);
			
			for(int i = 0; i < selectedFilters.length; i++) {			
				IExternalToolsConfiguration config = selectedFilters[i];
				// The instanceof test runs before the null check, so a null entry falls to the
				// else branch and yields an empty configuration element.
				if (config instanceof ExternalToolsReference) {
					Node referenceNode = document.createElement(REFERENCE_NODE);
					root.appendChild(referenceNode);
					
					NamedNodeMap attributes = referenceNode.getAttributes();
					if (config != null) {
						Attr name = document.createAttribute("ATTR_BUILDER_NAME");
						name.setValue(config.getName());
						attributes.setNamedItem(name);
						
						name = document.createAttribute("ATTR_BUILDER_ENABLED");
						name.setValue(Boolean.toString(config.getEnable()));
						attributes.setNamedItem(name);						
					}
				} else {
					Node configNode = document.createElement(CONFIGURATION_NODE);
					root.appendChild(configNode);
					
					NamedNodeMap attributes = configNode.getAttributes();
					if(config != null) {
						Attr name = document.createAttribute("ATTR_BUILDER_NAME");
						name.setValue(config.getName());
						attributes.setNamedItem(name);		
						
						name = document.createAttribute("ATTR_BUILDER_ENABLED");
						name.setValue(Boolean.toString(config.getEnable()));
						attributes.setNamedItem(name);
						
						name = document.createAttribute("ATTR_FILTERS_KIND");
						String[] filterKinds = config.getFilterKinds();
						// Each kind is followed by a comma, e.g. {"a","b"} gives "a,b,", which
						// read's split turns back into the same two kinds.
						String kinds = "";
						for (int j=0;j<filterKinds.length;j++) {
							kinds +=filterKinds[j] + ",";
						}
						name.setValue(kinds);
						attributes.setNamedItem(name);	
						
						name = document.createAttribute("ATTR_WORKING_DIRECTORY");
						name.setValue(config.getWorkingDir());
						attributes.setNamedItem(name);	
						
						name = document.createAttribute("ATTR_AUTO_COMMAND");
						name.setValue(config.getAutoCommand());
						attributes.setNamedItem(name);	
						
						name = document.createAttribute("ATTR_FULL_COMMAND");
						name.setValue(config.getFullCommand());
						attributes.setNamedItem(name);	
						
						name = document.createAttribute("ATTR_CLEAN_COMMAND");
						name.setValue(config.getCleanCommand());
						attributes.setNamedItem(name);	
						
						// The patterns element is written even when there are no patterns, so
						// reading this file back calls setPatterns, with an empty array in that
						// case.
						Node patternRoot = document.createElement(PATTERNS_ROOT);
						configNode.appendChild(patternRoot);
						
						if(config.getPatterns() != null) {
							for(int j = 0; j < config.getPatterns().length;j++) {
								ExternalToolsPattern filter = config.getPatterns()[j];
								
								Node patternNode = document.createElement(PATTERN_NODE);
								patternRoot.appendChild(patternNode);
								
								attributes = patternNode.getAttributes();
								
								if(filter != null) {
									// name attribute
									name = document.createAttribute(NAME_ATTRIBUTE);
									name.setValue(filter.getName());
									attributes.setNamedItem(name);
									
									// description attribute
									Attr description = document.createAttribute(DESCRIPTION_ATTRIBUTE);
									description.setValue(filter.getDescription());
									attributes.setNamedItem(description);
									
									// context attribute
									Attr context = document.createAttribute(KIND_ATTRIBUTE);
									context.setValue(filter.getKind());
									attributes.setNamedItem(context);
									
									// enabled attribute
									Attr enabled = document.createAttribute(ENABLED_ATTRIBUTE);
									enabled.setValue(filter.getEnabled() ? Boolean.toString(true) : Boolean.toString(false));
									attributes.setNamedItem(enabled);
									
									// priority attribute
									Attr priority = document.createAttribute(TYPE_ATTRIBUTE);
									priority.setValue(filter.getType());
									attributes.setNamedItem(priority);
									
									// pattern string
									Text pattern = document.createTextNode(filter.getPatternString());
									patternNode.appendChild(pattern);
								}
							}
						}
						
						// Environment variables are written only when the attribute exists; the
						// append flag defaults to true when absent, matching read's default.
						if(config.hasAttribute("ATTR_ENVIRONMENT_VARIABLES")) {
							@SuppressWarnings("unchecked")
							Map<String, String> envVars =  config.getAttribute("ATTR_ENVIRONMENT_VARIABLES", new HashMap<String, String>());
	
							Node envVarsRoot = document.createElement(ENV_VARS_ROOT);
							
							// Create node with append environment variables attribute
							attributes = envVarsRoot.getAttributes();
							
							name = document.createAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES");
							
							name.setValue(String.valueOf(config.getAttribute("ATTR_APPEND_ENVIRONMENT_VARIABLES", true)));
							attributes.setNamedItem(name);
							if(envVars != null) {						
								// The map's iteration order decides the element order, so for a
								// HashMap the order in the file is not fixed.
								for(Object attrNameObj : envVars.keySet()) {
									Node envVarNode = document.createElement(ENV_VARS_NODE);
									envVarsRoot.appendChild(envVarNode);
		
									attributes = envVarNode.getAttributes();
									
									String attrName = (String) attrNameObj;
									String attrValue = envVars.get(attrName);				
		
									name = document.createAttribute(NAME_ATTRIBUTE);
									name.setValue(attrName);
									attributes.setNamedItem(name);	
									
									Attr value = document.createAttribute(VALUE_ATTRIBUTE);
									value.setValue(attrValue);
									attributes.setNamedItem(value);
								}
							}
							configNode.appendChild(envVarsRoot);
						}
					}
				}
			}
			
			// Output is XML in UTF-8, indented by four spaces; the indent-amount key is an Apache
			// processor property.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.METHOD, "xml"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4"); //$NON-NLS-1$ //$NON-NLS-2$
			
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);
		} catch (ParserConfigurationException e) {			
			Assert.isTrue(false);
		} catch (TransformerException e) {			
			// An IOException from the underlying stream is rethrown unchanged; any other transform
			// failure ends in an assertion failure.
			if (e.getException() instanceof IOException) {
				throw (IOException) e.getException();
			}
			Assert.isTrue(false);
		}	
	}
	
	
	/**
	 * Accepts only the exact strings "true" and "false", and returns defaultValue when the
	 * attribute is missing. Any other value, such as "TRUE" or "1", throws a SAXException that
	 * read turns into an IOException.
	 */
	private boolean getBooleanValue(final NamedNodeMap attributes, final String attribute, final boolean defaultValue) throws SAXException {
		Node enabledNode = attributes.getNamedItem(attribute);
		if (enabledNode == null) {
			return defaultValue;
		} else if (enabledNode.getNodeValue().equals(Boolean.toString(true))) {
			return true;
		} else if (enabledNode.getNodeValue().equals(Boolean.toString(false))) {
			return false;
		} else {
			throw new SAXException("ExternalBuilderReaderWriter.error.illegal_boolean_attribute");
		}
	}
	
	/**
	 * Returns the attribute's value, or defaultValue when the attribute is absent; an attribute
	 * that is present but empty gives "".
	 */
	private String getStringValue(final NamedNodeMap attributes, final String name, final String defaultValue) {
		Node node = attributes.getNamedItem(name);
		return node == null ? defaultValue : node.getNodeValue();
	}
		
	
}
