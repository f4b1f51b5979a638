package ro.evvono.dvt.specador.templates;

import java.io.File;

import org.apache.commons.lang.StringUtils;

import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Used by FreeMarker templates to create dynamic content.
 */
public class SpecadorCommentWrapper implements IFreeMarkerWrapper
{
	/**
	 * Rendered through toString(), so templates receive the lowercase name, e.g. "code-block", not
	 * the constant name.
	 */
	private CommentOutputType outputType;
	private DVTComment.CommentFormat inputFormat;
	private String content;
	/**
	 * Equals content unless the five-argument constructor is used. getEndLine counts line breaks
	 * here, not in content, so the span follows the user's original text.
	 */
	private String rawContent;
	/**
	 * Kept as text, but getEndLine parses it as an int whenever rawContent has a line break.
	 */
	private String startLine;
	
	/**Possible OutputTypes for a SpecadorCommentWrapper*/
	public static enum CommentOutputType
	{
		/**Comment will be written as simple text*/
		TEXT("text"), 
		/**Comment will be written as a title - will be used for Comments above a Unit*/
		TITLE("title"), 
		/**Comment will be written as a WaveDrom diagram*/
		WAVEDROM("wavedrom"), 
		/**Comment will be written as a Custom Diagram*/
		CUSTOM_DIAGRAM("custom_diagram"),
		/**Comment will be written as a RestructuredText (RST) file*/
		RST("rst"), 
		/**Comment will be written using the Code-Block syntax*/
		CODE_BLOCK("code-block"), 
		/**No comment will be written NONE*/
		NONE("none");
		
		/**
		 * The lowercase spelling templates compare against. Changing it changes what getType
		 * returns to every template.
		 */
		private String name;

		private CommentOutputType(String name)
		{
			this.name = name;
		}
		
		@Override
		public String toString(){
			return name;
		}
	}
	
	/**
	 * Simple constructor used when the comment has no input format
	 * @param type type of the comment 
	 * @param content content of the comment 
	 * @param startLine start line of the comment from the source file 
	 */
	public SpecadorCommentWrapper(CommentOutputType type, String content, String startLine)
	{
		this.outputType = type;
		this.content = content;
		this.rawContent = content;
		this.startLine = startLine;
	}
	
	/**
	 * Simple constructor used when the content and the raw content are the same
	 * @param type type of the comment 
	 * @param content content of the comment 
	 * @param format format of the comment
	 * @param startLine start line of the comment
	 */
	public SpecadorCommentWrapper(CommentOutputType type, String content, DVTComment.CommentFormat format, String startLine)
	{
		this.outputType = type;
		this.content = content;
		this.rawContent = content;
		this.inputFormat = format;
		this.startLine = startLine;
	}
	
	/**
	 * Constructor where every attribute is specified
	 * @param type type of the comment 
	 * @param content content of the comment 
	 * @param format format of the comment
	 * @param rawContent content of the comment from the user
	 * @param startLine start line of the comment
	 */
	public SpecadorCommentWrapper(CommentOutputType type, String content, DVTComment.CommentFormat format, String rawContent, String startLine)
	{
		this.outputType = type;
		this.content = content;
		this.inputFormat = format;
		this.rawContent = rawContent;
		this.startLine = startLine;
	}
	
	/**
	 * Get the type of the comment (TEXT, TITLE, WAVEDROM, ...)
	 * @return type of the comment
	 */
	public String getType()
	{
		// Fails if the wrapper was built with a null type.
		return outputType.toString();
	}
	
	/**
	 * Gets the content of a comment
	 * @return content of the comment
	 */
	public String getContent()
	{
		return content;
	}
	
	/**
	 * Gets raw content of the comment
	 * @return raw comment content
	 */
	public String getRawContent()
	{
		return rawContent;
	}
	
	/**
	 * Gets the format of the comment
	 * @return comment format
	 */
	public DVTComment.CommentFormat getInputFormat()
	{
		return inputFormat;
	}
	
	/**
	 * Gets the name of the comment format
	 * @return format name
	 */
	public String getFormatName()
	{
		// "none" is returned when the format is null, which is always the case after the
		// three-argument constructor.
		return inputFormat== null ? "none" : inputFormat.getSpecadorXMLPreferenceName();
	}
	
	/**
	 * Gets the start line of the comment from the source file
	 * @return start line of the comment
	 */
	public String getStartLine()
	{
		return startLine;
	}
	
	/**
	 * Gets the end line of the comment from the source file
	 * @return end line of the comment
	 */
	public String getEndLine()
	{
		// Single-line content needs no parsing, so a non-numeric startLine is tolerated here.
		boolean contentSpansMultipleLines = rawContent.contains("\n");
		if(!contentSpansMultipleLines){
			return startLine;
		}
		// Throws NumberFormatException if startLine is not a decimal integer.
		int startLineNo = Integer.parseInt(startLine);
		int nrNewlines = StringUtils.countMatches(rawContent, "\n");
		// Each line break adds one line. For example, startLine "10" with raw content "a\nb\nc"
		// gives "12".
		int endLine = startLineNo + nrNewlines;
		return String.valueOf(endLine);
	}

	/*dummy implementations for the IFreeMarkerWrapper interface*/
	@Override
	public IRfNamedElement getNamedElement()
	{
		// Every IFreeMarkerWrapper accessor below returns null. Templates given this wrapper must
		// use only the comment getters above.
		return null;
	}

	@Override
	public String getKind()
	{
		return null;
	}

	@Override
	public String getFullName()
	{
		return null;
	}

	@Override
	public CommentBlock getCommentBlock()
	{
		return null;
	}

	@Override
	public ICommentLinkResolver getLinker()
	{
		return null;
	}

	@Override
	public String createFileReferenceContent(File codeFileLocation)
	{
		return null;
	}

	@Override
	public String getLanguageKind()
	{
		return null;
	}

	@Override
	public SpecadorModel getModel() {
		return null;
	}
	
}
