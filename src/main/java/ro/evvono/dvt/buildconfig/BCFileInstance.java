/*
 * Holds one build configuration file instance inside a tree of instances. It records the file
 * path, the parser path, an invocation number and an index, and for nested instances also the
 * parent and the directive that brought the file in (its text, line, offset and length). The child
 * list and the BCDvtInit list start empty and are filled by callers through the lists the getters
 * return. BuildConfigUtils.sendIndexToBCFiles reads the invocation list.
 */
package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class BCFileInstance implements IDVTFileInstance {
	private int invocNumber;
	private ParserPath parserPath;
	private BCFileInstance parent;
	private String directiveString;
	/**
	 * Has no setter; callers add children directly to the list returned by getBCChildren.
	 */
	private List<BCFileInstance> buildConfigChildren = new LinkedList<BCFileInstance>();
	private String shortFileName;
	private int index;

	private String filePath;
	private ArrayList<BCDvtInit> invocations = new ArrayList<BCDvtInit>();

	private int directiveLine;
	private int directiveOffset;
	private int directiveLength;

	/**
	 * Root form: parent, directive text, line, offset and length stay null or zero.
	 */
	public BCFileInstance(int invocNumber, String filePath, ParserPath parserPath, int index) {
		this.invocNumber = invocNumber;
		this.filePath = filePath;
		this.parserPath = parserPath;
		this.index = index;
	}

	/**
	 * The parameter order differs from the field order, so check argument positions when calling.
	 */
	public BCFileInstance(String filePath, int invocNumber, int directiveLength, int directiveLine, int directiveOffset, BCFileInstance parent, String directiveString,
			ParserPath parserPath, int index) {
		this.filePath = filePath;
		this.invocNumber = invocNumber;
		this.directiveLength = directiveLength;
		this.directiveLine = directiveLine;
		this.directiveOffset = directiveOffset;
		this.parent = parent;
		this.directiveString = directiveString;
		this.parserPath = parserPath;
		this.index = index;

	}

	@Override
	public CommentsTable getComments() {
		return null;
	}

	@Override
	public ParserPath getParserPath() {
		return parserPath;
	}

	@Override
	public void endDefElement(IRfDefElement defElement) {
	}

	@Override
	public int getInvocNumber() {
		return invocNumber;
	}

	@Override
	public boolean isInstanceInScope(IRfNamedElement instance) {
		return false;
	}

	@Override
	public boolean isValid() {
		return false;
	}

	public BCFileInstance getParent() {
		return parent;
	}

	public String getShortFileName() {
		// With no parser path the result is "" and nothing is cached.
		if (this.parserPath == null)
			return "";

		// Computed once and then cached; parserPath has no setter, so the cache cannot go stale.
		// Example: a path of "/a/b/top.f" gives "top.f".
		if (this.shortFileName == null)
			this.shortFileName = Path.fromOSString(this.parserPath.path).lastSegment();

		return this.shortFileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public List<BCFileInstance> getBCChildren() {
		return buildConfigChildren;
	}

	@Override
	public int getIndex() {
		return index;
	}

	public String getInvocationString() {
		return directiveString;
	}

	public int getLine() {
		return directiveLine;
	}

	public int getOffset() {
		return directiveOffset;
	}

	public int getLength() {
		return directiveLength;
	}

	public ArrayList<BCDvtInit> getInvocations() {
		return this.invocations;
	}

}
