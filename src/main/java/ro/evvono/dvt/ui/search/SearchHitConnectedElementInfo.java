/*
 * Describes an element connected to a search hit, with its line, offset and parser path, all set
 * once in the constructor and only read afterwards. It does not override equals or hashCode, so
 * sets compare instances by identity.
 */
package ro.evvono.dvt.ui.search;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;

public class SearchHitConnectedElementInfo {

	private IRfNamedElement element;
	private int line;
	private int offset;
	private ParserPath parserPath;
	
	public SearchHitConnectedElementInfo(IRfNamedElement element, int line, int offset, ParserPath parserPath) {
		this.element = element;
		this.line = line;
		this.offset = offset;
		this.parserPath = parserPath;
	}
	
	public IRfNamedElement getElement() {
		return element;
	}
	
	public int getLine() {
		return line;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public ParserPath getParserPath() {
		return parserPath;
	}

}
