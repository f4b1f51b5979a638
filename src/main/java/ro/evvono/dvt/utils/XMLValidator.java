/*
 * Provides static checks on DOM elements read from an XML configuration file. Each failing check
 * builds a SAXParseException whose message names the problem, with the file path as both public
 * and system id, the line taken from the element's "lineNumber" user data (0 when that is missing
 * or not a String) and column 0, then throws it wrapped in an XMLException carrying the same path.
 * The line number is only found if the code that built the DOM stored it as a String under that
 * key.
 */
package ro.evvono.dvt.utils;

import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class XMLValidator {
	
	/**
	 * Null element passes; otherwise the first element child whose name is not in the set throws,
	 * and text or comment children are skipped by the instanceof test.
	 */
	public static void checkChildren(Element element, Set<String> validChildrenNames, String filePath) {
		if (element == null) {
			return;
		}

		NodeList children = element.getChildNodes();

		for (int i = 0; i < children.getLength(); i++) {

			if (children.item(i) instanceof Element) {

				Element child = (Element) children.item(i);

				if (!validChildrenNames.contains(child.getNodeName())) {
					Object lineNumber;
					int line = 0;

					// The line reported is the offending child's own line, not the parent's.
					lineNumber = child.getUserData("lineNumber");
					if (lineNumber instanceof String) {
						line = Integer.parseInt(((String) lineNumber));
					}
					SAXParseException exception = new SAXParseException("Element '" + element.getNodeName() + "' contains invalid child '" + child.getNodeName() + "'",
							filePath, filePath, line, 0);
					throw new XMLException(exception, filePath);
				}

			}
		}

	}
	
	public static void checkAttributes(Element element, Set<String> validAttributesNames, String filePath) {

		if (element == null) {
			return;
		}
		NamedNodeMap attributes = element.getAttributes();
		
		// The line is read once from the element, so every attribute error reports the element's
		// line.
		Object lineNumber = element.getUserData("lineNumber");
		int line = 0;
		if (lineNumber instanceof String) {
			line = Integer.parseInt(((String) lineNumber));
		}

		for (int i = 0; i < attributes.getLength(); i++) {

			Node attribute = attributes.item(i);

			if (!validAttributesNames.contains(attribute.getNodeName())) {

				SAXParseException exception = new SAXParseException("Element '" + element.getNodeName() + "' contains invalid attribute '" + attribute.getNodeName() + "'",
						filePath, filePath, line, 0);
				throw new XMLException(exception, filePath);
			}
		}
	}
	
	public static String checkMandatoryAttribute(Element element, String mandatoryAttributeName, String filePath) {

		if(element == null) {
			return null;
		}
		
		int line = getLineFromElement(element);

		// DOM getAttribute returns an empty string for an absent attribute, so absent, empty and
		// whitespace-only values such as "  " all fall through to the exception; a valid value is
		// returned trimmed.
		String attrValue = element.getAttribute(mandatoryAttributeName);
		if (attrValue != null) {
			attrValue = attrValue.trim();
			if (!attrValue.isEmpty()) {
				return attrValue;
			}
		}

		SAXParseException exception = new SAXParseException("Element '" + element.getNodeName() + "' doesn't contain mandatory attribute '" + mandatoryAttributeName + "'!", filePath,
				filePath, line, 0);
		throw new XMLException(exception, filePath);

	}
	
	/**
	 * Throws when the list is null or empty; parentElement is only read for its line number on
	 * that path.
	 */
	public static void checkAtLeastOneElement(NodeList node, String tag, String parent, Element parentElement, String filePath) {
		if ((node == null) || (node.getLength() == 0)) {
			Object lineNumber = parentElement.getUserData("lineNumber");
			int line = 0;
			if (lineNumber instanceof String) {
				line = Integer.parseInt((String) lineNumber);
			}
			SAXParseException exception = new SAXParseException("Element '" + parent + "' must contain at least one '" + tag + "' element", filePath, filePath, line, 0);
			throw new XMLException(exception, filePath);
		}
	}
	
	/**
	 * Zero or one match passes, as does a null list; two or more throw.
	 */
	public static void checkOptionalOneElement(NodeList node, String tag, String parent, Element parentElement, String filePath) {
		if (node == null) {
			return;
		}

		if (node.getLength() > 1) {
			Object lineNumber = parentElement.getUserData("lineNumber");
			int line = 0;
			if (lineNumber instanceof String) {
				line = Integer.parseInt((String) lineNumber);
			}

			SAXParseException exception = new SAXParseException("Element '" + parent + "' must not contain more than one '" + tag + "' element", filePath, filePath, line, 0);
			throw new XMLException(exception, filePath);
		}
	}
	
	public static void checkUniqueRootNode(NodeList rulesetNode, String rootTagName, String filePath) {
		if ((rulesetNode == null) || (rulesetNode.getLength() == 0)) {
			SAXParseException exception = new SAXParseException("The XML file must contain exactly one '" + rootTagName + "' root element", filePath, filePath, 0, 0);
			throw new XMLException(exception, filePath);
		} else if (rulesetNode.getLength() > 1) {
			SAXParseException exception = new SAXParseException("The XML file must contain exactly one '" + rootTagName + "' root element", filePath, filePath, 0, 0);
			throw new XMLException(exception, filePath);
		}
	}
	
	public static void checkMandatoryUniqueElement(NodeList node, String tag, String parent, Element parentElement, String filePath) {
		// Passes only when exactly one node is present; zero, two or more, or a null list throw.
		if ((node == null) || (node.getLength() != 1)) {
			Object lineNumber = parentElement.getUserData("lineNumber");
			int line = 0;
			if (lineNumber instanceof String) {
				line = Integer.parseInt((String) lineNumber);
			}
			SAXParseException exception = new SAXParseException("Element '" + parent + "' must contain exactly one '" + tag + "' element", filePath, filePath, line, 0);
			throw new XMLException(exception, filePath);
		}
	}
	
	public static int getLineFromElement(Element element) {
		Object lineNumber = element.getUserData("lineNumber");
		if (lineNumber instanceof String) {
			return Integer.parseInt((String) lineNumber);
		}
		return 0;
	}

	
	public static void checkValidRegexString(String text, String tag, String filePath, int line) {
		// Each comma-separated piece is compiled as its own pattern, so in "foo,ba[r" only "ba[r"
		// fails and is named in the message.
		String[] tokens = text.split(",");
		for (String token : tokens) {
			try {
				Pattern.compile(token);
			} catch (PatternSyntaxException e) {
				SAXParseException exception = new SAXParseException("Attribute '" + tag + "' contains invalid regular expression '" + token + "'!", filePath, filePath, line, 0);
				throw new XMLException(exception, filePath);
			}
		}
	}
	
	public static void checkRegexElement(Element element, String filePath) {
		if (element == null) {
			return;
		}
		int line = getLineFromElement(element);
		// getTextContent joins the text of all descendants, so nested markup contributes to the
		// checked string.
		String text = element.getTextContent();
		String tag = element.getTagName();

		if (text == null) {
			SAXParseException exception = new SAXParseException("Element '" + tag + "' is null!", filePath, filePath, line, 0);
			throw new XMLException(exception, filePath);
		}

		checkValidRegexString(text, tag, filePath, line);

	}

	public static void checkNodeValue(Element element, String filePath,Set<String> validValues) {
		// An element with no child at all, such as an empty tag, passes without checking.
		if ((element == null) || (element.getFirstChild() == null)) {
			return;
		}

		int line = getLineFromElement(element);
		String elementType = element.getTextContent();

		// The text must match a set entry exactly; it is not trimmed, so surrounding whitespace
		// makes an otherwise valid value fail.
		if (elementType == null || !validValues.contains(elementType)) {
			SAXParseException exception = new SAXParseException("Element '" + element.getNodeName() + "' has invalid value '" + elementType + "'!", filePath, filePath, line, 0);
			throw new XMLException(exception, filePath);
		}
	}
	
	public static void checkUnresolvableVariable(String replacedText, String text, String filePath, int line) {
		// A null replacedText marks failed substitution; text is the original path, used only in
		// the message.
		if (replacedText == null) {
			SAXParseException exception = new SAXParseException("Path '" + text + "' contains unresolved environment variables!", filePath, filePath, line, 0);
			throw new XMLException(exception, filePath);
		}
	}
}
