package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Definition site of an element in a file. Offsets and lines are -1 when unknown.
 */
public interface IRfDefElement  extends IRfBaseElement, ICommentBlockElement, IRfDefContainer {
    int UNKNOWN_OFFSET = -1;
    int UNKNOWN_LINE = -1;
    
	int getStartLine();
	
	int getEndLine();
	
	
	int getStartOffset();
	
	
	int getEndOffset();

	
	IRfFileDef getDefFile();

	
	ParserPath getParserPath();


	LanguageKind getLanguageKind();


	IRfNamedElement getNamedElement();
	
	
	String getName();


	IResource getFileAdapter();


	IRfNamedElement getLastNamedElement();


	boolean containsOffset(int offset);


	boolean isPredefinedDef();

	
	default boolean isOutOfClassDefinition() {
		return false;
	}
	
	
	/**
	 * Defaults to UNKNOWN_OFFSET, which callers must not use as a real position.
	 */
	default int getStartVirtualOffset() {
		return UNKNOWN_OFFSET;
	}
	

	default CommentBlock getCommentBlock() {
		return null;
	}
	

	default String getInfo() {
		return "";
	}
	

	/**
	 * Largely overridden in design elements, offset/line of the statement part(e.g. after the begin keyword of a function, test, class) 
	 * or method body (including method body when declared out-of-class (for VLOG/SV)) 
	 */
	default int getLabelStartOffset() {
		// Falls back to the declaration start when no statement part is tracked.
		return getStartOffset();
	}

	
	/**
	 * @see getLabelStartOffset
	 */
	default int getLabelStartLine() {
		return getStartLine();
	}
	

	default boolean isInsideEncrypted() {
		return false;
	}
}
