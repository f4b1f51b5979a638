package ro.evvono.dvt.debug.core.util.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * XMLMessage contains a XML tag. It is composed of
 * - node name
 * - node value
 * - attributes
 * - children (represented as XMLMessage instances)
 */
public class XMLMessage {
    protected String fName;
    protected String fValue;
    protected List<XMLMessage> fChildren;
    protected AttributesImpl fAttributes;
    protected int fStatus;

    /**
     * make this constructor private so we can use a factory method instead
     *
     * @param name
     * @param value
     * @param arrAttNames
     * @param attValues
     */
    private XMLMessage(String name, String value, String[] arrAttNames,
                       String[] attValues) {
        // Attributes are added with the element name as local name and the given name as qualified
        // name, so lookups and serialization go by the qualified name.
        fName = name;
        fValue = value;
        fAttributes = new AttributesImpl();

        // add attribute data
        for (int i = 0; i < arrAttNames.length; i++) {
            fAttributes.addAttribute(null, name, arrAttNames[i],
                    "String", attValues[i]);
        }
        fChildren = null;
    }

    /**
     * Factory method for new XMLMessage creation
     *
     * @param name
     * @param value
     * @param arrAttNames
     * @param arrAttValues
     * @return the new message, or null if the attribute names and values differ in count
     */
    public static XMLMessage createXMLMessage(String name, String value,
                                              String[] arrAttNames, String[] arrAttValues) {
        // Names and values are paired by index, so a count mismatch would leave attributes without
        // values or overrun the values array.
        if (arrAttNames.length != arrAttValues.length) {
            return null;
        }
        return new XMLMessage(name, value, arrAttNames, arrAttValues);
    }

    /**
     * Constructor registers name, value and all the pairs attribute name + attribute value
     *
     * @param name
     * @param value
     * @param attributes
     */
    public XMLMessage(String name, String value, Attributes attributes) {
        fName = name;
        fValue = value;
        fAttributes = new AttributesImpl();
        // Attributes are copied into a fresh holder, so later changes to the parser's attribute
        // object do not reach this message.
        fAttributes.setAttributes(attributes);
        fChildren = null;
        fStatus = XMLMessageConstants.OK_STATUS;
    }

    /**
     * Constructor that only sets the status
     *
     * @param status
     */
    public XMLMessage(int status) {
        // Only the status is set; name, value, attributes and children stay null, so
        // createXMLString and addAttribute would fail on such a message.
        fStatus = status;
    }

    public void setStatus(int status) {
        fStatus = status;
    }

    /**
     * @return message status
     */
    public int getStatus() {
        return fStatus;
    }

    /**
     * Adds xml name (name, value) attribute
     *
     * @param name
     * @param value
     */
    public void addAttribute(String name, String value) {
        // The element name is used as local name, matching the constructor, so getQName yields the
        // attribute name during serialization.
        fAttributes.addAttribute(null, fName, name, "String", value);
    }

    /**
     * Add a child
     *
     * @param child
     */
    public void addChild(XMLMessage child) {
        // Null children are ignored, so callers can pass a possibly missing child without checking
        // it.
        if (child == null)
            return;
        // The child list is created lazily; getChildren returns null, not an empty list, until the
        // first child is added.
        if (fChildren == null)
            fChildren = new ArrayList<XMLMessage>();
        fChildren.add(child);
    }

    /**
     * Add a value which is the value of the current node element
     *
     * @param value
     */
    public void setValue(String value) {
        // A value equal to TARGET_FAIL also switches the status to TARGET_FAIL_ERROR; the value is
        // still stored.
        if (XMLMessageConstants.TARGET_FAIL.equals(value))
            this.fStatus = XMLMessageConstants.TARGET_FAIL_ERROR;

        fValue = value;
    }

    /**
     * @return node element name
     */
    public String getName() {
        return fName;
    }

    /**
     * @return node element value
     */
    public String getValue() {
        return fValue;
    }

    /**
     * @return true if node element value is not null
     */
    public boolean hasValue() {
        if (fValue != null)
            return true;
        else
            return false;
    }

    /**
     * @param name
     * @return node element attribute matching requested name
     */
    public String getAttributeValue(String name) {
        if (fAttributes != null) {
            return fAttributes.getValue(name);
        }
        return null;
    }

    /**
     * @param name
     * @return first child matching requested name
     */
    public XMLMessage getChild(String name) {
        if (fChildren == null)
            return null;

        XMLMessage result = null;

        for (Iterator<XMLMessage> iterator = fChildren.iterator(); iterator
                .hasNext(); ) {
            // Returns the first match in insertion order when several children share a name.
            result = iterator.next();
            if (name.equals(result.getName()))
                return result;
        }
        return null;
    }

    /**
     * @return all children
     */
    public List<XMLMessage> getChildren() {
        return fChildren;
    }

    /**
     * @param name
     * @return all children matching requested name
     */
    public List<XMLMessage> getChildren(String name) {
        // Returns null both for no children and for no match, never an empty list.
        if (name == null) {
            return null;
        }
        List<XMLMessage> result = null;

        if (fChildren == null)
            return null;

        for (XMLMessage child : fChildren) {
            if (name.equals(child.getName())) {
                if (result == null)
                    result = new ArrayList<XMLMessage>();
                result.add(child);
            }
        }
        return result;
    }

    /**
     * @return valid XML data string
     */
    public String createXMLString() {
        String result = "<" + fName;
        // Quotes are written as backslash plus quote, e.g. id=\"3\", so the result is escaped for
        // embedding in a quoted string rather than plain XML.
        for (int i = 0; i < fAttributes.getLength(); i++) {
            result += (" " + fAttributes.getQName(i) + "=\\\""
                    + toXML(fAttributes.getValue(i)) + "\\\"");
        }

        result += ">";

        if (fChildren != null) {
            XMLMessage child = null;
            for (Iterator<XMLMessage> iterator = fChildren.iterator(); iterator
                    .hasNext(); ) {
                child = iterator.next();
                // Children are written before the node value, so mixed content comes out as
                // children first, then text.
                result += child.createXMLString();
            }
        }

        // add value
        result += fValue;

        result += "</" + fName + ">";

        return result;
    }

    /**
     * @param strValue
     * @return passed string with valid XML data
     */
    private String toXML(String strValue) {
        // Line breaks collapse to one space before escaping, e.g. "a\r\nb" becomes "a b".
        String retVal = strValue.replaceAll("[\r\n]+", " ");
        // The ampersand must be escaped first, or the entities added by the later replacements
        // would be escaped again.
        retVal = retVal.replace("&", "&amp;");
        retVal = retVal.replace(">", "&gt;");
        retVal = retVal.replace("<", "&lt;");
        retVal = retVal.replace("\"", "&quot;");

        // Leading and trailing spaces, including those left by replaced line breaks, are dropped.
        return retVal.trim();
    }
}
