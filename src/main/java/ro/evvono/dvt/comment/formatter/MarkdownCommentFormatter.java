package ro.evvono.dvt.comment.formatter;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;

/**
 * Shares one Rhino engine across all callers; parse is synchronized because every call goes
 * through the same engine instance.
 */
public enum MarkdownCommentFormatter {
	    /** singleton */
	INSTANCE;

		/** Underlying JS engine. It can be {@code null} if there was an exception
		 *  during initialisation.
		 */
	    protected static final Invocable MARKED;

	    public static final String SOURCE_FILE = "/resources/marked/marked.dvt.rhino.js";
	    
	    private static final String ADMONITION_TAG = "!!!";

	    static{
	    	Invocable markedEngine = null; 
	    	try{        	
	    		ScriptEngine engine = null;
	    		engine = new ScriptEngineManager().getEngineByName("rhino");
	    		if (engine!=null){
	    			try(InputStream markedFile = JarUtils.getFileStream(SOURCE_FILE, MarkdownCommentFormatter.class);){
	    				engine.eval(DVTStringUtil.streamToString(markedFile));
	    			}
	    			markedEngine = (Invocable) engine;
	    		}    	
	    	} catch (Exception exc) {
	    		DVTLogger.INSTANCE.logError(exc);
	    	}finally{
	    		// Assigned in finally so the final field is set exactly once on every path; it
	    		// stays null when no "rhino" engine is registered or the script fails to load or
	    		// evaluate.
	    		MARKED = markedEngine;	    	
	    	}
	    }
	    
			/**
		    * @return true if the initialisation of the underlying engine and the js files succeeded.
		    */
	    public static boolean initEngine(){
	    	return MARKED != null;
	    }
	    
	    /**
	     * Guards the HTML path only; parse can still return plain preprocessed markdown when the
	     * engine is unavailable.
	     */
	    protected void checkMarked(){
	    	if (MARKED == null){
	    		throw new IllegalStateException("Marked Engine has encountered an error during initialization!");
	    	}
	    }
		 	
		/** A pattern that matches internal single line links like "[link_title](#logical_link_name)". 
		 *  Group 2 is the label and group 3 is the logical link name.
		 */
	    private static final Pattern SINGLE_LINE_LINK_PATTERN =  Pattern.compile("((?<!!)\\[([^\\[\\]\\n\\r]+)\\]\\(\\#)([^\\s\\)]+)(([^\\S\\n\\r]+[^\\)]*)?\\))");
		    	
		/** A pattern that match reference style links entered as "[link_title][reference]", where the reference
		 * is defined somewhere as "[reference]: #logical_link_name" */
		private static final Pattern REFERENCE_STYLE_LINK_PATTERN = Pattern.compile( "(?<!!)(\\[([^\\[\\]]+)\\]) ?\\[([^\\]]+)\\]" );
		
		/** A pattern that is used to return the logical name of the link. 
		 *  <BR>Group 2 is the REFERENCE_LINK_PATTERN with replaced %s by the group(3) from REFERENCE_STYLE_LINK_PATTERN (extracted reference)*/
		private static final String REFERENCE_LINK_PATTERN = "(\\[%s\\]\\:\\s*#)([^\\s]+)"; 
		
		/** A pattern used to treat images in the same line like: ![alt text](image.jpg)*/
		private static final Pattern SINGLE_LINE_IMAGE_PATTERN = Pattern.compile( "(\\!\\[[^\\[\\]\\n\\r]+\\]\\()([^\\s\\)]+)(([^\\S\\n\\r]+[^\\)]*)?\\))" );
		/** 
		* A pattern used to treat images that follow the reference style like: [alt text][id] is defined by : [id]: url/to/image  "Optional title attribute" 
		*/
		private static final Pattern REFERENCE_STYLE_IMAGE_PATTERN = Pattern.compile( "\\!(\\[[^\\[\\]]+\\]) ?\\[([^\\]]+)\\]" );
		/** A pattern that is used to return the real link of an image. <BR>Group 2 is the REFERENCE_IMAGE_PATTERN with injected %s = group(2) of REFERENCE_STYLE_IMAGE_PATTERN*/
		private static final String REFERENCE_IMAGE_PATTERN = "(\\[%s\\]\\:\\s*)([^\\s]+)";
		
		/** A pattern used to match code blocks fenced by triple backticks (```). */
		private static final Pattern MARKDOWN_CODE_BLOCK = Pattern.compile( "(?s)(```)((?:(?!```).)*)(```)" );    
	  
		/**
		 * Method used to parse a markdown comment based on the element it belongs to.
		 *
		 * @param comment the comment to be parsed
		 * @param toHtml true if the comment should be transcoded to html
		 * @param element the element from the model that encapsulate the parsed comment.
		 * @param linker a link resolver to resolve some references to logical links towards physical links. ({@link ICommentLinkResolver})
		 * @param editor the editor passed to the link resolver
		 * @param specialImages <b>true</b> -> the images are copied to the documentation output and keep their path,
		 *        <b>false</b> -> the images are referenced by their absolute path
		 * 
		 * @return the formatted comment
		 */
		public synchronized String parse(String comment, boolean toHtml,
				IRfNamedElement element, ICommentLinkResolver linker, ITextEditor editor, boolean specialImages) {
		    // Order matters: images are resolved before links, and single-line links before
		    // reference-style ones. A failed script call is logged and the partly processed
		    // markdown is returned instead of HTML.
		    try {               
		      comment = cleanComment(comment);
		      comment = DVTStringUtil.unindentLinesToLevel(comment, System.lineSeparator());
		      comment = preProcessImages(comment, element, specialImages);
		      comment = preProcessLinks(comment, element, linker, editor);
		      if (!toHtml){
		    	  return comment;
		      }
		      checkMarked();
		      // The second argument tells the script whether any "!!!" admonition marker appears
		      // anywhere in the text, so it only needs to handle admonitions when one is present.
		      comment = (String) MARKED.invokeMethod( ((ScriptEngine) MARKED).get("dvt"), "parse", comment, comment.contains(ADMONITION_TAG));            
		    } catch (NoSuchMethodException | ScriptException e) {
		      DVTLogger.INSTANCE.logError(e);
		    }
		    return comment;
	  }

		  
	private String cleanComment(String comment){
		// Turns every LT_PATTERN match into a literal "<" and every GT_PATTERN match into ">"
		// before any markdown handling.
		comment = DVTStringUtil.replaceAll(CommentConstants.LT_PATTERN, comment, "<");
		comment = DVTStringUtil.replaceAll(CommentConstants.GT_PATTERN, comment, ">");
		return comment;
	}
	
	/**
	* Preprocess the comment to replace all internal links by real links if needs be.
	* Links might be of the following types:
	* <ul>
	* <li>Single line like: "[link_name](#logical_link_name)"</li>
	* <li>Reference style like: "[link_name][link_reference]" and "[link_reference]: #logical_link_name"</li>
	* </ul>
	*
	* @param comment to be processed
	* @param element the parsed element
	* @param linker a simple interface to resolve some references to logical links towards physical links. ({@link ICommentLinkResolver})
	* @param editor the editor passed to the link resolver
	* @return the comment having all links qualified (where possible).
	*/
	private String preProcessLinks(String comment, IRfNamedElement element, ICommentLinkResolver linker, ITextEditor editor){
		// Without a model element there is nothing to resolve links against, so the text passes
		// through unchanged.
		if (element == null){
			return comment;
		}
		comment = preProcessSingleLineLinks(comment, element, linker, editor);
		comment = preProcessReferenceStyleLinks(comment, element, linker, editor);
		return comment;
	}
	
	/**
	 * Rebuilds the comment around matches that resolve. A match that is skipped leaves
	 * lastMatchIndex where it was, so its text is copied verbatim with the next chunk.
	 */
	private String preProcessSingleLineLinks(String comment, IRfNamedElement element, ICommentLinkResolver linker, ITextEditor editor){
		StringBuilder sb = new StringBuilder();
		int lastMatchIndex = 0;
		Matcher matcher = SINGLE_LINE_LINK_PATTERN.matcher(comment);
		while (matcher.find()){
			if (matcher.groupCount()<3){
				//this should never be true
				continue;
			}
			String label = matcher.group(2);
			String elementName = matcher.group(3); 
			if (elementName==null || elementName.isEmpty()) {
				continue; 
			}
			if (label==null || label.isEmpty()){
				//this should never be true if the pattern is matched
				continue; 
			}
			// The resolver's result replaces the whole match from the opening bracket to the
			// closing parenthesis, including any title, so it must be a complete link.
			String link = linker.linkInternalDocumentation(element, elementName, label, editor);
			
			if (link==null || link.isEmpty()) {
				continue; 
			}
			//append to the new buffer last part untouched by the reference matcher
			sb.append(
				comment.substring(
						lastMatchIndex,
						matcher.start(1)
				)       			
			);
			//add the modified link part
			sb.append(link);
			//save index for next search
			lastMatchIndex = matcher.end();
		}
		// Copies the tail after the last replaced match; with no replacements this is the whole
		// comment.
		sb.append(
			comment.substring(
					lastMatchIndex
			)       			
		);
		comment = sb.toString();
		
		return comment;
	}
	
	/**
	 * Search a pattern of links used to define a link, as following:
	 * <pre>
	 * [reference label][reference]
	 * ....
	 * [reference]: #elementname
	 * </pre>
	 * Where reference is the link reference which points into a elementname
	 * @param comment	the comment to be processed
	 * @param element  the element to ensure the links are relative to
	 * @param linker a simple interface to resolve some references to logical links towards physical links. ({@link ICommentLinkResolver})
	 * @param editor the editor passed to the link resolver
	 * @return the comment with each referenced element substituted in the initial (larger) link.
	 */
	private String preProcessReferenceStyleLinks(String comment, IRfNamedElement element, ICommentLinkResolver linker, ITextEditor editor ){
		StringBuilder sb = new StringBuilder();
		int lastMatchIndex = 0;
		Matcher matcher = REFERENCE_STYLE_LINK_PATTERN.matcher(comment);
		while (matcher.find()){
			if (matcher.groupCount()<2){
				//this should never be true
				continue;
			}
			String label = matcher.group(2);
			String imageTag = matcher.group(3);     			

			if (imageTag==null || imageTag.isEmpty() || label==null || label.isEmpty()) {
				continue; 
			}

			String link = "";

			// The reference is quoted so brackets or regex characters in it are matched literally.
			// The definition can appear anywhere in the comment and only its first occurrence is
			// used.
			Pattern pattern = Pattern.compile(String.format(REFERENCE_LINK_PATTERN, Pattern.quote(imageTag)) );
			Matcher linkMatcher =  pattern.matcher(comment);
			if (linkMatcher.find()) {
				// An undefined reference leaves link empty, so the original "[label][ref]" text is
				// kept below.
				if (linkMatcher.groupCount() < 2) {
					continue; 
				}
				String elementName = linkMatcher.group(2); 
				link = linker.linkInternalDocumentation(element, elementName, label, editor);
			}
			
			if (link==null || link.isEmpty()) {
				continue; 
			}
			//append to the new buffer last part untouched by the reference matcher
			sb.append(
				comment.substring(
						lastMatchIndex,
						matcher.start(1)
				)       			
			);
			//add the modified link part
			sb.append(link);
			//save index for next search
			lastMatchIndex = matcher.end();
		}
		sb.append(
			comment.substring(
					lastMatchIndex
			)       			
		);
		comment = sb.toString();

		
		return comment;
	}
	
	/**
	 * Used to preprocess images, both single line and reference style.
	 * @param comment	comment to be checked
	 * @param element	element bound to the comment
	 * @param specialImages	<b>true</b> -> images are copied to the documentation output, <b>false</b> -> images are referenced by their absolute path
	 * @return the comment with the image paths resolved
	 */
	private String preProcessImages(String comment, IRfNamedElement element, boolean specialImages) {
		if (element == null) {
			return comment; 
		}
		// Single-line images are handled first, then each reference-style image gets its
		// definitions rewritten.
		comment = preProcessSingleLineImages(comment, element, specialImages);
		// The matcher walks the comment as it stood before this loop, while each pass rewrites the
		// reassigned comment.
		Matcher matcher = REFERENCE_STYLE_IMAGE_PATTERN.matcher(comment);
		while (matcher.find()){
        	String imageTag = matcher.group(2);
        	// Rewrites every "[tag]: path" definition for this tag, not only the first one.
        	comment = preProcessReferenceStyleImages(comment, element, imageTag, specialImages);
        }
		return comment; 
	}

	/**
	 * Replaces only the path after "[tag]:". Group 2 ends the match, so nothing after the path is
	 * lost.
	 */
	private String preProcessReferenceStyleImages(String comment, IRfNamedElement element, String tag, boolean specialImages) {
		StringBuilder sb = new StringBuilder();
		int lastMatchIndex = 0;
		Pattern pattern = Pattern.compile(String.format(REFERENCE_IMAGE_PATTERN, Pattern.quote(tag)) );
		Matcher matcher = pattern.matcher(comment);
		while (matcher.find()){
			if (matcher.groupCount()<2){
				//this should never be true
				continue;
			}
			String imagePath =  matcher.group(2);
			if (imagePath == null || imagePath.isEmpty() ) {
				continue; 
			}
			String path = resolvePath(imagePath, element, specialImages);
			if (path == null || path.isEmpty()) {
				continue; 
			}
			//append to the new buffer last part untouched by the reference matcher
			sb.append(
				comment.substring(
						lastMatchIndex,
						matcher.start(2)
				)       			
			);
			//add the modified link part
			sb.append(path);
			//save index for next search
			lastMatchIndex = matcher.end();
		}
		sb.append(
			comment.substring(
					lastMatchIndex
			)       			
		);
		return sb.toString();
	}

	private String preProcessSingleLineImages(String comment, IRfNamedElement element, boolean specialImages) {
		StringBuilder sb = new StringBuilder();
		int lastMatchIndex = 0;
		Matcher matcher = SINGLE_LINE_IMAGE_PATTERN.matcher(comment);
		while (matcher.find()) {
			if (matcher.groupCount() < 2) {
				continue;
			}
			String imagePath = matcher.group(2);
			if (imagePath == null || imagePath.isEmpty()) {
				continue;
			}
			String path = resolvePath(imagePath, element, specialImages);
			if (path == null || path.isEmpty()) {
				continue;
			}
			// append to the new buffer last part untouched by the reference matcher
			sb.append(comment.substring(lastMatchIndex, matcher.start(2)));
			// add the modified link part
			sb.append(path);
			// Puts back the optional title and closing parenthesis that follow the path.
			sb.append(comment.substring(matcher.end(2), matcher.end()));
			// save index for next search
			lastMatchIndex = matcher.end();
		}
		sb.append(comment.substring(lastMatchIndex));
		comment = sb.toString();
		return comment;
	}

	private String resolvePath(String path, IRfNamedElement element, boolean specialImages) {
		File imagePath = getImage(path, element);

		// An image that cannot be found keeps its path as written.
		if (imagePath == null) {
			return path;
		}

		// With specialImages set, the relative path is kept and the file is copied next to the
		// generated page so that path still resolves.
		if (!specialImages) {
			return imagePath.getAbsolutePath();
		}

		copyImageToDocumentation(path, element, imagePath);

		return path;
	}
	
	/**
	 * Lookup order, first existing file wins: an absolute path, then the path relative to the
	 * element's location, then each documentation resource location of the project.
	 */
	private File getImage(String path, IRfNamedElement element) {
		File imagePath =  new File(path);
		if (imagePath.isAbsolute() && imagePath.exists()) {
			return imagePath; 
		}
		
		String fileLocation = CommentUtils.getInstance().getElementLocation(element);
		if (fileLocation != null) {
			// When the element has no location, imagePath stays relative to the process working
			// directory for the exists check.
			imagePath = Paths.get(fileLocation).resolve(path).toFile();
		}
		if (imagePath.exists()) {
			return imagePath; 
		}
		
		IRfSingleLangProject project = element.getRfProject(); 
		if (project == null){
			return null;
		}
		IProject iproject = project.getProject(); 
		if (iproject == null){
			return null;
		}
		Set<String> documentation = BuildConfigManager.getDocumentationResourceLocations(iproject);
		for (String str: documentation) {
			imagePath = Paths.get(str).resolve(path).toFile();
			if (imagePath.exists()) {
				return imagePath; 
			}
		}
		return null;
	}
	
	private void copyImageToDocumentation(String path, IRfNamedElement element, File source) {
		String elementPath = LanguageContributor.get(element.getLanguageKind()).getFullPath(element);
		if (elementPath == null || elementPath.isEmpty()) {
			return; 
		}
		File outputFolder = new File( LanguageContributor.get(element.getLanguageKind()).getOutputLocation());
		// The destination is <output>/extern/<element's parent dir relative to output>/<image
		// path>, e.g. output "doc", page "doc/a/b.html", image "img/x.png" gives
		// "doc/extern/a/img/x.png".
		Path relative = outputFolder.toPath().relativize(Paths.get(elementPath).getParent());
		StringBuilder destinationPath = new StringBuilder(outputFolder.getAbsolutePath());
		destinationPath.append(File.separator).append("extern");
		destinationPath.append(File.separator).append(relative.toString());
		destinationPath.append(File.separator).append(path);
		// Normalizing resolves ".." segments before the containment check.
		Path destination = Path.of(destinationPath.toString()).normalize();
		Path outputBase = outputFolder.getAbsoluteFile().toPath().normalize();
		// Copies that would land outside the output folder, e.g. an image path like "../../x.png",
		// are skipped.
		if (!destination.startsWith(outputBase)) {
			return;
		}
		File destinationFile = destination.toFile();
		File destinationParent = new File(destinationFile.getParent());
		try {
			destinationParent.mkdirs();
			// Guava's Files.copy overwrites an existing destination; a missing parent folder
			// surfaces here as an IOException that is logged.
			Files.copy(source, destinationFile);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

	}
	
	/**
	 * True only for a complete ``` pair; a lone opening fence does not count.
	 */
	public boolean hasCodeBlock( String comment ) {
	       Matcher matcher = MARKDOWN_CODE_BLOCK.matcher(comment);
	       return matcher.find();
	}

}
