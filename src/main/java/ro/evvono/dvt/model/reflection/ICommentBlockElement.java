package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Implemented by elements that accept a parsed comment block after creation.
 */
public interface ICommentBlockElement {
	/**
	 * The comment associated to this element is stored as a CommentBlock object.
	 * One instance of this class encapsulates inline and multiline comments, same thing but in a different surface 
	 * meaning.
	 * @param comment
	 * 		The CommentBlock object.
	 */
	public void setDefComment(CommentBlock comment);
}
