/*
 * Holds one exported section of a markdown comments file: a title with its previously extracted
 * comment, and headers, each paired with its item names and their comments. Callers fill it
 * through addTitle and addHeader, then the getters expose the data as a list element named
 * "elements" in the comments template data model.
 */
package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.comment.formatter.ICommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class SpecadorMarkdownWrapper implements IFreeMarkerWrapper
{

	private String title;
	private String titleComment;
	private List<String> subtitles = new ArrayList<>();
	/**
	 * items and comments stay index-aligned with subtitles, because addHeader appends to all three
	 * lists together.
	 */
	private List<List<String>> items = new ArrayList<>();
	private List<List<String>> comments = new ArrayList<>();
	
	public void addTitle(String title, Map<String, String> extractedMarkdownComments) {
		this.title = title;
		// A title with no extracted comment gets an empty string, not null.
		this.titleComment = extractedMarkdownComments.getOrDefault(title, "");
	}
	
	public void addHeader(String subtitle, List<String> substileItems, List<String> subtitlecomments) {
		this.subtitles.add(subtitle);
		this.items.add(substileItems);
		this.comments.add(subtitlecomments);
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public String getTitleComment() {
		return this.titleComment;
	}
	
	public List<String> getSubtitles() {
		return this.subtitles;
	}
	
	public List<List<String>> getItems() {
		return this.items;
	}
	
	public List<List<String>> getComments() {
		return this.comments;
	}
	
	/**
	 * The interface methods below all return null; this wrapper carries only titles, headers and
	 * comments.
	 */
	@Override
	public SpecadorModel getModel()
	{
		return null;
	}

	@Override
	public IRfNamedElement getNamedElement()
	{
		return null;
	}

	@Override
	public String getKind()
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

}
