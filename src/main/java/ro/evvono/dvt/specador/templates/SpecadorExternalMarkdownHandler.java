package ro.evvono.dvt.specador.templates;

import freemarker.template.SimpleHash;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.commonmark.node.Block;
import org.commonmark.node.Heading;
import org.commonmark.node.Node;
import org.commonmark.node.Text;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.markdown.MarkdownRenderer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ide.IDE;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public enum SpecadorExternalMarkdownHandler {

	INSTANCE;
	
	/**
	 * Shared by the single INSTANCE and static callers. It holds only the group loaded by the most
	 * recent loadExternalMarkdownComments call.
	 */
	private static final Map<String, String> EXTRACTED_COMMENTS = new HashMap<>();
	
	public String getComment(String itemName) {
		// Unknown items give "" so templates never receive null.
		return EXTRACTED_COMMENTS.getOrDefault(itemName, "");
	}

	private static Node parseMarkdownFile(File markdownFile) {
		try {
			// Any read failure is logged and turned into null, which callers treat as "no
			// comments".
			String content = Files.readString(markdownFile.toPath());
			Parser parser = Parser.builder().build();
			Node document = parser.parse(content);
			return document;
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	private static String unescapeMarkdown(String escaped) {
		// commonmark's MarkdownRenderer output is more aggressively escaped than markdown source - unescape stuff
		return escaped.replace("\\_", "_")
				.replace("\\[", "[")
				.replace("\\]", "]")
				.replace("\\<", "<")
				.replace("\\>", ">");
	}

	public static void loadExternalMarkdownComments(IFreeMarkerWrapper wrapper) {
		// Cleared first so comments from a previously loaded file never leak into the current
		// element.
		EXTRACTED_COMMENTS.clear();
		File markdownInputFile =  getCommentsFile(wrapper.getNamedElement().getDeclaration().getDefFile());
		Map<String, Map<String, String>> extractedComments = extractExistingComments(markdownInputFile);
		// Only the group whose H1 text equals the wrapper's markdown header name is kept. A
		// missing group leaves the map empty.
		EXTRACTED_COMMENTS.putAll(extractedComments.getOrDefault(wrapper.getMarkdownHeaderName(), Collections.emptyMap()));
	}
	
	/**
	 * Generates a markdown file with all eligible elements in a current entity or for the current file def
	 * @param elementFileDef file definition whose elements are exported
	 * @param contributor contributor of the target project 
	 * @return location of the generated markdown file
	 */
	public static String createExternalMarkdownFile(IRfFileDef elementFileDef, ISpecadorContributor contributor) {
		File markdownFile = getCommentsFile(elementFileDef);
		// The contributor receives the target file, so it can merge comments already written there
		// into the regenerated list.
		List<SpecadorMarkdownWrapper> filteredElements = contributor.getElementsAndComments(elementFileDef, markdownFile);
		SimpleHash root = FreeMarkerFileGenerator.createDataModel();
		root.put("elements", filteredElements);
		// Overwrites the markdown file, using a fresh NullProgressMonitor, so this call is not
		// cancellable.
		FreeMarkerFileGenerator.generateFile(contributor.getModel(), "comments_template.md.ftl", markdownFile, root, SpecadorProgressMonitor.SpecadorLanguageKind.MISC.getName(), new NullProgressMonitor(), 1);
		return markdownFile.getPath();
	}

	/**
	 * Generates a markdown file with all eligible elements in a current file def and opens it in an editor
	 * @param elementFileDef file definition whose elements are exported
	 * @param contributor contributor of the target project 
	 */
	public static void createExternalMarkdownFileEclipse(IRfFileDef elementFileDef, ISpecadorContributor contributor) {
		// Generation runs off the UI thread. Only refreshing the resource and opening the editor
		// are posted back to the display thread.
		Job job = new Job("Generate Specador Markdown File") {
			protected IStatus run(IProgressMonitor monitor) {
				String markdownPath = SpecadorExternalMarkdownHandler.createExternalMarkdownFile(elementFileDef, contributor);
				IPath projectPath = contributor.getModel().getProject().getLocation();
				IPath markdownFilePath = new Path(markdownPath);
				// The file maps to a workspace resource only when it lies under the project
				// location. getFile then resolves it relative to the project.
				IPath relativePath = markdownFilePath.makeRelativeTo(projectPath);
				IFile markdownIFile = contributor.getModel().getProject().getFile(relativePath);
				if (markdownIFile != null) {
					Display.getDefault().asyncExec(() -> {
						try {
							// Refresh is needed because the file was written through java.io,
							// which the workspace does not see until refreshed.
							markdownIFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
							IDE.openEditor(DVTUiUtils.getActivePage(), markdownIFile, "org.eclipse.ui.DefaultTextEditor");
						} catch (Exception e) {
							DVTLogger.INSTANCE.logError(e);
						}
					});
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

	/**
	 * Gets the markdown comments file located next to the given source file
	 * @param fileDef source file definition
	 * @return the markdown file with the source file's extension replaced
	 */
	public static File getCommentsFile(IRfFileDef fileDef) {
		String elementPath = fileDef.getParserPath().path;
		// Replaces everything from the last '.' to the end of the path. For example, "src/top.sv"
		// becomes "src/top.md".
		String commentsPath = SpecadorConstants.FILE_EXTENSION_PATTERN.matcher(elementPath).replaceFirst(SpecadorConstants.TEMPLATE_EXTENSION);
		return new File(commentsPath);
	}
	
	/**
	 * Returns a map containing all group names extracted from the specified file
	 * @param markdownFile the file to be parsed
	 * @return a map of group names and item-comment maps
	 */
	public static Map<String, Map<String, String>> extractExistingComments(File markdownFile) {
		if(markdownFile == null || !markdownFile.exists()) {
			return Collections.emptyMap();
		}
		Node parsedMarkdown = parseMarkdownFile(markdownFile);
		if(parsedMarkdown == null) {
			return Collections.emptyMap();
		}
		// The walk covers only the document's top-level siblings. Headings and blocks nested in
		// lists or quotes are reached only as part of their enclosing block.
		Node visitor = parsedMarkdown.getFirstChild();
		if(visitor == null) {
			return Collections.emptyMap();
		}
		MarkdownRenderer mdRenderer = MarkdownRenderer.builder().build();
		Map<String, Map<String, String>> allCommentsMaps = new LinkedHashMap<>();
		Map<String, String> commentsMap = null;
		String headerName = "";
		String itemName = "";
		while(visitor != null) {
			// dive into document nodes until either Heading(1), Heading(3) or Block is found
			if(visitor instanceof Heading && ((Heading)visitor).getLevel() == 1) { // Heading(1) is a group name
				// The previous group is stored only when the new H1 starts. Duplicate group names
				// overwrite, so the last occurrence wins.
				if(commentsMap != null && !headerName.isBlank()) {
					allCommentsMaps.put(headerName, commentsMap);
				}
				commentsMap = new LinkedHashMap<>();
				Node child = visitor.getFirstChild();
				if(child instanceof Text) {
					// The group name also becomes the current item. Text directly under an H1 is
					// therefore stored under the group's own name, which is the key addTitle looks
					// up for the title comment.
					itemName = ((Text)child).getLiteral();
					headerName = itemName;
				}
				visitor = visitor.getNext();
			} else if(visitor instanceof Heading && ((Heading)visitor).getLevel() == 3) { // Heading(3) is an item name
				Node child = visitor.getFirstChild();
				if(child instanceof Text) {
					// A heading whose first child is not plain Text, for example code or emphasis,
					// keeps the previous item name, so its text lands under that item.
					itemName = ((Text)child).getLiteral();
				}
				visitor = visitor.getNext();
			} else if(visitor instanceof Block && !(visitor instanceof Heading)) { // Block is a comment
				StringBuilder str = new StringBuilder();
				// This inner loop advances visitor itself, so the outer loop must not step again.
				// It stops at the next heading or at the end of the document.
				for ( ; visitor instanceof Block && !(visitor instanceof Heading); visitor = visitor.getNext()) {
					if(!str.isEmpty()) { // separate comment blocks instead of concatenating them directly
						str.append("\n\n");
					}
					str.append(mdRenderer.render(visitor));
				}
				// Blocks before the first H1 are dropped because no group map exists yet. A later
				// block for the same item replaces the earlier one.
				if(!itemName.isBlank() && commentsMap != null) {
					commentsMap.put(itemName, unescapeMarkdown(str.toString()));
				}
			} else {
				visitor = visitor.getNext();
			}
		}
		if(commentsMap != null) {
			// The last group is stored even under a blank header name, unlike groups closed by a
			// following H1.
			allCommentsMaps.put(headerName, commentsMap);
		}
		return allCommentsMaps;
	}
}
