package ro.evvono.dvt.buildconfig;

import de.cau.cs.kieler.core.util.Pair;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * The Class BCDvtInit.
 */
public class BCDvtInit implements IDVTFileInstance {

	/** The invoc number. */
	private int invocNumber;
	
	/** The invocation line. */
	private int invocationLine;
	
	/** The invocation offset. */
	private int invocationOffset;
	
	/** The invocation length. */
	private int invocationLength;
	
	/** The invocation file path. */
	private String invocationFilePath;

	/** The parser path. */
	private ParserPath parserPath;

	/** The project. */
	private IProject project;

	/** The language elements. */
	private Map<LanguageKind, Pair<Integer, Integer>> languageElements = new EnumMap<LanguageKind, Pair<Integer, Integer>>(LanguageKind.class);

	/**
	 * Instantiates a new b cdvt init.
	 *
	 * @param invocationNumber the invocation number
	 * @param invocationLine the invocation line
	 * @param invocationOffset the invocation offset
	 * @param invocationFilePath the invocation file path
	 * @param invocationLength the invocation length
	 * @param project the project
	 */
	public BCDvtInit(int invocationNumber, int invocationLine, int invocationOffset, String invocationFilePath, int invocationLength, IProject project) {
		// The constructor takes the file path before the length, unlike the field order, so
		// arguments must follow the parameter list.
		this.invocNumber = invocationNumber;
		this.invocationLine = invocationLine;
		this.invocationOffset = invocationOffset;
		this.invocationFilePath = invocationFilePath;
		this.invocationLength = invocationLength;
		this.project = project;
	}

	@Override
	public int getInvocNumber() {
		return this.invocNumber;
	}

	/**
	 * Gets the invocation line.
	 *
	 * @return the invocation line
	 */
	public int getInvocationLine() {
		return this.invocationLine;
	}

	/**
	 * Gets the offset.
	 *
	 * @return the offset
	 */
	public int getOffset() {
		return this.invocationOffset;
	}

	/**
	 * Gets the invocation length.
	 *
	 * @return the invocation length
	 */
	public int getInvocationLength() {
		return this.invocationLength;
	}

	/**
	 * Gets the invocation file path.
	 *
	 * @return the invocation file path
	 */
	public String getInvocationFilePath() {
		return this.invocationFilePath;
	}

	@Override
	public CommentsTable getComments() {
		// There is no comments table, so callers always receive null.
		return null;
	}

	@Override
	public ParserPath getParserPath() {
		// The ParserPath is built on first request and then reused. invocationFilePath is only set
		// in the constructor, so the cached value always matches it.
		if (parserPath == null) {
			parserPath = new ParserPath(invocationFilePath);
		}

		return parserPath;
	}

	@Override
	public int getIndex() {
		// Always 0 for this instance.
		return 0;
	}

	@Override
	public void endDefElement(IRfDefElement defElement) {
		// nothing to do: this instance is never valid
	}

	@Override
	public boolean isInstanceInScope(IRfNamedElement instance) {
		return false;
	}

	@Override
	public boolean isValid() {
		// Always false. This matches endDefElement doing nothing and isInstanceInScope rejecting
		// every instance.
		return false;
	}

	/**
	 * Gets the project.
	 *
	 * @return the project
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * Gets the language elements.
	 *
	 * @return the language elements
	 */
	public Map<LanguageKind, Pair<Integer, Integer>> getLanguageElements() {
		// This returns the live map, not a copy. It starts empty and callers fill it directly.
		return languageElements;
	}
}
