package ro.evvono.dvt.debug.core.util.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The purpose of the parser is to obtain an XMLMessage instance from an
 * Inputstream.
 */
public class XMLMessageParser extends DefaultHandler {

    /**
     * One shared parser keeps per-parse state in fields, so concurrent scans would corrupt each
     * other.
     */
    private static volatile XMLMessageParser fInstance = null;
    private static final Object fSyncInstance = new Object();

    public static XMLMessageParser getInstance() {
        if (fInstance == null) {
            synchronized (fSyncInstance) {
                if (fInstance == null) {
                    fInstance = new XMLMessageParser();
                }
            }
        }

        return fInstance;
    }

    // current element level;
    private int fCurrentLevel = 0;
    // data holder
    private XMLMessage fDataHolder;
    // text gathered so far for each open element
    private final Deque<StringBuilder> fTextStack = new ArrayDeque<>();

    /**
     * @param input XML text to parse
     * @return the data holder
     */
    public XMLMessage scan(String input) {
        // Uses the platform default charset, so non-ASCII text relies on matching the XML
        // declaration.
        ByteArrayInputStream iChars = new ByteArrayInputStream(input.getBytes());
        return scan(new InputSource(iChars));
    }

    // scan method obtains an InputStream and gets its informations in the fDataHolder
    public XMLMessage scan(InputSource inputSource) {
        // initialize the holder and the level;
        fDataHolder = null;
        // State from a previous scan is cleared so the first start tag becomes the new root.
        fCurrentLevel = 0;
        fTextStack.clear();

        // set the reader
        try {
            XMLReader reader = XMLReaderFactory.createXMLReader();
            // External entities are turned off so parsed messages cannot pull in outside files or
            // URLs.
            disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
            disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
            reader.setContentHandler(this);
            reader.setErrorHandler(this);
            reader.parse(inputSource);
        } catch (IOException ioe) {
            // I/O error occured IO_ERROR
            if (fDataHolder != null) {
                // On failure after the root started, a partial tree is returned with an error
                // status; before that, null is returned.
                fDataHolder.setStatus(XMLMessageConstants.IO_ERROR);
            }
        } catch (SAXException se) {
            // exception encountered during message decoding DECODING_ERROR
            if (fDataHolder != null) {
                fDataHolder.setStatus(XMLMessageConstants.DECODING_ERROR);
            }
        }

        return fDataHolder;
    }

    // turns off a reader feature, ignoring readers that do not know it
    private static void disableFeature(XMLReader reader, String feature) {
        try {
            // Readers lacking the feature are left as they are rather than aborting the parse.
            reader.setFeature(feature, false);
        } catch (SAXNotRecognizedException | SAXNotSupportedException e) {
            // feature not available in this reader
        }
    }

    //Receive notification of the start of an element.
    @Override
    public void startElement(String uri, String name, String qName,
                             Attributes attributes) {

        // if it is the first element
        if (fDataHolder == null) {
            // register name and attributes
            fDataHolder = new XMLMessage(name, null, attributes);
        } else {
            // register a new child and repeat the process
            XMLMessage dataHolder = getLastEntry(fCurrentLevel);
            // The new element is appended to the last open element at the current depth, keeping
            // children in document order.
            XMLMessage childDataHolder = new XMLMessage(name, null, attributes);
            dataHolder.addChild(childDataHolder);
        }

        // increment current level
        fTextStack.push(new StringBuilder());
        fCurrentLevel++;
    }

    //Receive notification of the end of an element.
    @Override
    public void endElement(String uri, String name, String qName) {
        // decrement level to get the last item collection
        fCurrentLevel--;
        fTextStack.pop();

        // the value is set from the characters method
    }

    //Receive notification of character data.
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text goes to the innermost open element; SAX may deliver text in pieces, and each piece
        // is appended to the text already gathered for that element.
        XMLMessage dataHolder = getLastEntry(fCurrentLevel);

        // obtain the cars array
        char[] value = new char[length];
        for (int i = 0; i < length; i++) {
            value[i] = ch[start + i];
        }

        StringBuilder text = fTextStack.peek();
        text.append(value);
        dataHolder.setValue(text.toString());
    }

    // method that is used to obtain a specific element from the tree
    protected XMLMessage getLastEntry(int level) {
        XMLMessage dataHolder = fDataHolder;

        // for each level of the tree; get the last child
        for (int i = 0; i < (level - 1) && dataHolder.fChildren != null; i++) {
            // Walks level-1 steps down the last-child chain; with level 1 it stays at the root,
            // e.g. level 3 reaches root's last child's last child.
            dataHolder = dataHolder.fChildren.get(dataHolder.fChildren.size()
                    - 1);
        }

        return dataHolder;
    }
}
