package ro.evvono.dvt.utils;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * XML error handler that fails the parse on errors and fatal errors (the caller handles the
 * exception) and ignores warnings, without printing anything on the standard error.
 */
public class XMLErrorHandler implements ErrorHandler {

	/**
	 * The handler keeps no state, so one instance serves every parser.
	 */
	public static final XMLErrorHandler INSTANCE = new XMLErrorHandler();

	private XMLErrorHandler() {
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException {
		// warnings do not stop the parse
	}

	@Override
	public void error(SAXParseException exception) throws SAXException {
		// Rethrowing ends the parse; the builder's parse call then throws this exception to its
		// caller.
		throw exception;
	}

	@Override
	public void fatalError(SAXParseException exception) throws SAXException {
		throw exception;
	}
}
