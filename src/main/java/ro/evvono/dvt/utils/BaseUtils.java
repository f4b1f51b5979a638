/*
 * Static helpers with no instance state: file-name and path normalisation, comment clean-up and
 * joining, reading a line range from an open editor document or else from disk, recursive
 * deletion, a per-language error check against the problem manager, an identifier-boundary offset
 * search, a project nature check, and template persistence under the project's ".dvt" folder. The
 * two regex patterns and the two language tables are built once at class load and only read
 * afterwards. hasErrors is the only reader of the tables, through getErrorCategories and
 * getErrorKinds.
 */
package ro.evvono.dvt.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateReaderWriter;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.problems.EProblemKinds;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.model.problems.MSDLProblemKinds;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.model.problems.PSSProblemKinds;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.problems.VhdlProblemKinds;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.model.problems.VlogProblemKinds;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.nature.INatureContributor;
import ro.evvono.dvt.nature.NatureContributors;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;

/**
 * Base common utils
 */
public class BaseUtils {

	/**
	 * Applied to each trimmed line by formatComment to strip decorative runs at the line edges:
	 * dashes at either end, slashes followed by dashes at the start, dashes followed by slashes at
	 * the end, and runs of asterisks at either end.
	 */
	protected final static Pattern COMMENT_FORMATTING_PATTERN = Pattern.compile("^[-]+|[-]+$|^/+[-]*|[-]*/+$|^[*]+\\\\*|\\\\*[*]+$"); //$NON-NLS-1$
	/**
	 * CRLF is tried first so that "\r\n" counts as one break and does not produce an empty line
	 * between CR and LF.
	 */
	protected final static Pattern NEWLINE_PATTERN = Pattern.compile("(?:\\r\\n)|(?:[\\r\\n])");

	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}
	
	/**
	 * Requiring index > 0 means a name that starts with its only dot, such as ".project", has no
	 * extension and yields null. "a.b.c" gives "c", and a trailing dot as in "a." gives "".
	 */
	public static String getFileExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index > 0) {
			return fileName.substring(index + 1);
		} else {
			return null;
		}
	}
	
	public static String getFileNameNoExtension(File file) {
		return getFileNameNoExtension(file.getName());
	}

	/**
	 * Same rule as getFileExtension: ".dvt" comes back unchanged, "x.tar.gz" becomes "x.tar"
	 * because only the last dot counts.
	 */
	public static String getFileNameNoExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		if (index > 0) {
			return fileName.substring(0, index);
		} else {
			return fileName;
		}
	}

	/**
	 * Passing exists=true skips the disk check and canonicalises at once. Any exception, for
	 * example an IOException from getCanonicalPath, returns the input string unchanged.
	 */
	public static String physicalPath(String filename, boolean exists) {
		try {
			File file = new File(filename);
			return (exists || file.exists()) ? file.getCanonicalPath() : filename;
		} catch (Exception e) {
			return filename;
		}
	}

	public static String physicalPath(IPath file) {
		File tmpFile = file.toFile();
		try {
			// Existing files get the canonical form, with links and ".." resolved. Missing files
			// only get the absolute form, because canonicalisation may fail for them.
			return tmpFile.exists() ? tmpFile.getCanonicalPath() : tmpFile.getAbsolutePath();
		} catch (Exception e) {
			return tmpFile.getAbsolutePath();
		}
	}

	public static String physicalPath(File file) {
		try {
			return file.exists() ? file.getCanonicalPath() : file.getAbsolutePath();
		} catch (Exception e) {
			return file.getAbsolutePath();
		}
	}
	
	public static String canonicPath(String pathString) {
		if (pathString == null) return null;
		return canonicPath(DVTFileUtils.getInstance().pathOf(pathString));
	}
	
	/**
	 * Upper-casing the device makes "c:" and "C:" give the same string, so the results can be
	 * compared or used as keys. Paths without a device are only converted to OS form.
	 */
	public static String canonicPath(IPath path) {
		if (path == null) return null;
		String device = path.getDevice();
		if ((device != null) && !device.isEmpty()) {
			path = path.setDevice(device.toUpperCase());
		}
		return path.toOSString();
	}
	
	public static String canonicPath(File file) {
		// Made absolute first, then sent through the String overload, so relative files resolve
		// against the working directory.
		return canonicPath(file.getAbsolutePath());
	}
	
	public static String getFileName(File file) {
		return file.getName();
	}
	
	public static String getFileName(String pathString) {
		return getFileName(new File(pathString));
	}

	public static String getFileDirectoryPath(String filePath) {
		// Drops the last segment: "/a/b/c.txt" becomes "/a/b".
		return Path.fromOSString(filePath).removeLastSegments(1).toOSString();
	}
	
	public static String getProjectDirectoryPathFromBuildConfigPath(String filePath) {
		// Drops two trailing segments, so "/p/d/f" becomes "/p".
		return Path.fromOSString(filePath).removeLastSegments(2).toOSString();
	}
	
	/**
	 * Each line is trimmed, stripped of edge decorations and trimmed again, then the lines are
	 * joined with "\n". For example "//--- Foo ---" loses "//---" at the start and "---" at the
	 * end and becomes "Foo". Inner blank lines survive as empty lines, and the final trim drops
	 * leading and trailing ones.
	 */
	public static String formatComment(String comment){
		if ((comment == null) || comment.isEmpty()) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder result = new StringBuilder();
		String[] split = null;
		// Single-line input skips the regex split.
		if (!comment.contains("\n") && !comment.contains("\r")) { //$NON-NLS-1$ //$NON-NLS-2$
			split = new String[]{comment};
		} else {
			split = comment.split("\r\n|\r|\n"); //$NON-NLS-1$
		}
		for (int i=0; i < split.length; i++) {
			String str = split[i];
			str = str.trim();
			
			//	Strip any leading or trailing dashes, slashes or asterisks:
			Matcher matcher = COMMENT_FORMATTING_PATTERN.matcher(str);
			str = matcher.replaceAll(""); //$NON-NLS-1$
			str = str.trim();
			
			result.append(str);
			if (i < (split.length - 1)) {
				result.append("\n"); //$NON-NLS-1$
			}
		}
		return result.toString().trim();
	}
	
	public static void deleteFileRecursively(File file) {
		// skip links that resolve to one of their own ancestors
	    try {
	        // When the canonical path differs from the absolute path and is a prefix of it, the
	        // file is a link that resolves to one of its own ancestors. Following it would recurse
	        // without end, so it is left alone.
	        String canPath = file.getCanonicalPath();
	        String absPath = file.getAbsolutePath();

	        if(! canPath.equals(absPath)) {
	            if(absPath.startsWith(canPath)) {
	                return;
	            }
	        }
	    } catch (Exception e) {
	    	// A failure of the link check is only logged, and deletion goes on without the check.
	    	DVTLogger.INSTANCE.logError(e);
	    }
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			// listFiles gives null when the directory cannot be listed. Nothing is deleted then,
			// not even the directory itself.
			if (children == null) {
				return;
			}
			// Subdirectories are emptied by recursion before delete is called on them, because
			// File.delete removes only empty directories. The boolean results of delete are not
			// inspected.
			for (File child : children) {
				if (child.isDirectory()) {
					deleteFileRecursively(child);
				}
				child.delete();
			}
		}
		file.delete();
	}
	
	/**
	 * The above comment comes first. The inline comment is joined through
	 * DVTStringUtil.appendString with a separator of " " when the formatted above text ends with a
	 * period, and "; " otherwise. When only one comment is present, it is formatted alone. With
	 * neither, "" is returned.
	 */
	public static String appendInlineAndAboveComments(String inlineComment, String aboveComment) {
		String result = ""; //$NON-NLS-1$
		boolean havingAboveComment = ((aboveComment != null) && !aboveComment.isEmpty());
		if (havingAboveComment) {
			result = Utils.formatComment(aboveComment);
			if ((inlineComment != null) && !inlineComment.isEmpty()) {
				result = DVTStringUtil.appendString(result, 
							(result.endsWith(".") ? " " : "; "), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							Utils.formatComment(inlineComment));
			}
		} else if ((inlineComment != null) && !inlineComment.isEmpty()) {
			result = Utils.formatComment(inlineComment);
		}
		return result;
	}
	
	public static String readFileContentBetweenLines(String fullPath, IProject iProject, int startLine, int endLine){
		// An open editor document is preferred so that unsaved edits are seen. A null result means
		// the document path did not apply, and the file is then read from disk.
		String readFromDocument = BaseUtils.readFileContentBetweenLinesFromDocument(fullPath, iProject, startLine, endLine);
		if (readFromDocument != null) return readFromDocument;
		
		try {
			byte[] encoded = Files.readAllBytes( Paths.get(fullPath) );
			// Decoded as US-ASCII, so bytes outside that range do not keep their characters.
			String fileContent = new String(encoded, StandardCharsets.US_ASCII);
			String[] lines = NEWLINE_PATTERN.split(fileContent);
			startLine = Math.max(startLine, 0);
			endLine = Math.min(endLine, lines.length-1);
			StringBuilder res = new StringBuilder();
			for (int i = startLine; i <= endLine; i++) {
				res.append(lines[i]);
				if (i != endLine) {
					res.append(System.lineSeparator());
				}
			}
			return res.toString();
		} catch (IOException e) {
			// A read failure is logged, and "" is returned instead of null.
			DVTLogger.INSTANCE.logError(e);
		}
		
		return "";
	}
	
	/**
	 * Returns null to send the caller to the disk fallback when there is no project, no matching
	 * workspace file, no open document, an empty range, or a location error.
	 */
	private static String readFileContentBetweenLinesFromDocument(String fullPath, IProject iProject, int startLine,	int endLine) {
		if (iProject == null) return null;
		
		IFile file = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(iProject, fullPath);
		if (file == null) return null;
		
		IDocument document = DVTFileUtils.getInstance().getOpenDocument(file);
		if (document == null) return null;
		
		startLine = Math.max(startLine, 0);
		endLine = Math.min(endLine, document.getNumberOfLines() - 1);
		if(startLine > endLine) return null;
		
		StringBuilder content = new StringBuilder();
			
		try {
			for (int i = startLine; i <= endLine; i++) {
				// getLineLength includes the delimiter, so intermediate lines keep the document's
				// own line endings. Only the last line's delimiter is removed, so the result does
				// not end with a newline, as on the disk path.
				if (i != endLine) {
					content.append(document.get(document.getLineOffset(i), document.getLineLength(i)));
				} else {
					String lastLine = document.get(document.getLineOffset(i), document.getLineLength(i));
					String delimiter = document.getLineDelimiter(i);
					if (delimiter != null && lastLine.endsWith(delimiter)) {
						lastLine = lastLine.substring(0, lastLine.length() - delimiter.length());
					}
					content.append(lastLine);
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		
		return content.toString();
	}

	/**
	 * For each language, the problem categories that hasErrors searches, with the external tools
	 * category first for every listed language. A language without an entry gives null, and
	 * hasErrors then reports no errors.
	 */
	private static final Map<LanguageKind, List<DVTProblemCategory>> errorCategories = new EnumMap<LanguageKind, List<DVTProblemCategory>>(LanguageKind.class) {
		/** default serial version uid */
		private static final long serialVersionUID = 1L;
	{
		put(LanguageKind.E, new ArrayList<DVTProblemCategory>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemCategories.EXTERNALTOOLS);
					add(EProblemCategories.E_SYNTAX);
					add(EProblemCategories.E_SEMANTIC);
					add(EProblemCategories.E_NAME_CHECKING);
					add(EProblemCategories.E_PROBLEM);
				};
			});
		put(LanguageKind.VLOG, new ArrayList<DVTProblemCategory>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemCategories.EXTERNALTOOLS);
					add(VlogProblemCategories.SVLOG_SYNTAX);
					add(VlogProblemCategories.SVLOG_SEMANTIC);
					add(VlogProblemCategories.SVLOG_PROBLEM);
				};
			});
		put(LanguageKind.VHDL, new ArrayList<DVTProblemCategory>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemCategories.EXTERNALTOOLS);
					add(VhdlProblemCategories.VHDL_SYNTAX);
					add(VhdlProblemCategories.VHDL_SEMANTIC);
					add(VhdlProblemCategories.VHDL_PROBLEM);
					add(VhdlProblemCategories.VHDL_NAME_CHECKING);
				};
			});
		put(LanguageKind.SLN, new ArrayList<DVTProblemCategory>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemCategories.EXTERNALTOOLS);
					add(EProblemCategories.SLN_SYNTAX);
					add(EProblemCategories.SLN_SEMANTIC);
					add(EProblemCategories.SLN_PROBLEM);
					add(EProblemCategories.SLN_NAME_CHECKING);
				};
			});
		put(LanguageKind.PSS, new ArrayList<DVTProblemCategory>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemCategories.EXTERNALTOOLS);
					add(PSSProblemCategories.PSS_SYNTAX);
					add(PSSProblemCategories.PSS_SEMANTIC);
					add(PSSProblemCategories.PSS_PROBLEM);
				};
			});
		put(LanguageKind.MSDL, new ArrayList<DVTProblemCategory>(6) {
			/** default serial version uid */
			private static final long serialVersionUID = 1L;
			{
				add(DVTProblemCategories.EXTERNALTOOLS);
				add(MSDLProblemCategories.MSDL_SYNTAX);
				add(MSDLProblemCategories.MSDL_SEMANTIC);
				add(MSDLProblemCategories.MSDL_PROBLEM);
			};
		});
	}};
		
	/**
	 * For each language, the problem kinds that count as errors. A problem found in one of the
	 * categories above counts only if its kind is in this set, so other kinds in the same
	 * categories are ignored.
	 */
	@SuppressWarnings("serial")
	private static final Map<LanguageKind, Set<DVTProblemKind>> errorKinds = new EnumMap<LanguageKind, Set<DVTProblemKind>>(LanguageKind.class) {
	{
		put(LanguageKind.E, new HashSet<DVTProblemKind>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemKinds.EXTERNALTOOLS_ERROR);
					add(EProblemKinds.E_SYNTAX_ERROR);
					add(EProblemKinds.E_SEMANTIC_ERROR);
				};
			});
		put(LanguageKind.VLOG, new HashSet<DVTProblemKind>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemKinds.EXTERNALTOOLS_ERROR);
					add(VlogProblemKinds.SYNTAX_ERROR);
					add(VlogProblemKinds.SEMANTIC_ERROR);
				};
			});
		put(LanguageKind.VHDL, new HashSet<DVTProblemKind>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemKinds.EXTERNALTOOLS_ERROR);
					add(VhdlProblemKinds.SYNTAX_ERROR);
					add(VhdlProblemKinds.SEMANTIC_ERROR);
				};
			});
		put(LanguageKind.SLN, new HashSet<DVTProblemKind>(6) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemKinds.EXTERNALTOOLS_ERROR);
					add(EProblemKinds.SLN_SYNTAX_ERROR);
					add(EProblemKinds.SLN_SEMANTIC_ERROR);
				};
			});
		put(LanguageKind.PSS, new HashSet<DVTProblemKind>(4) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemKinds.EXTERNALTOOLS_ERROR);
					add(PSSProblemKinds.SYNTAX_ERROR);
					add(PSSProblemKinds.SEMANTIC_ERROR);
				};
			});
		put(LanguageKind.MSDL, new HashSet<DVTProblemKind>(4) {
				/** default serial version uid */
				private static final long serialVersionUID = 1L;
				{
					add(DVTProblemKinds.EXTERNALTOOLS_ERROR);
					add(MSDLProblemKinds.SYNTAX_ERROR);
					add(MSDLProblemKinds.SEMANTIC_ERROR);
				};
			});
	};
	};

	/**
	 * Returns the table's own list instance, so callers must not modify it.
	 */
	public static List<DVTProblemCategory> getErrorCategories(LanguageKind lang) {
		return errorCategories.get(lang);
	}

	private static Set<DVTProblemKind> getErrorKinds(LanguageKind lang) {
		return errorKinds.get(lang);
	}

	/**
	 * Returns true on the first problem that is not waived and whose kind is an error kind,
	 * searching the language's categories in list order for the given path. Returns false for null
	 * arguments or an unmapped language.
	 */
	public static boolean hasErrors(IProject project, String path, LanguageKind lang) {
		if ((project == null) || (path == null) || (lang == null)) return false;
		List<DVTProblemCategory> categories = BaseUtils.getErrorCategories(lang);
		Set<DVTProblemKind> kinds = BaseUtils.getErrorKinds(lang);
		if ((categories == null) || (kinds == null)) return false;
		for(DVTProblemCategory cat : categories){
			Collection<DVTProblem> problems = DVTProblemManager.getInstance().getProblemsWithCategoryAndPath(project, cat, path);
			if(null != problems && !problems.isEmpty()){
				for(DVTProblem prob : problems){
					if(!prob.isWaived() && kinds.contains(prob.getKind()))
						return true;
				}
			}
		}
		return false;
	}
	
	public static int getOperatorFirstOffset(List<IHidOperator> operators, int index) {
		// Out-of-range indices and null entries both give -1. Otherwise the offset of the
		// operator's occurrence is returned.
		if ((index < 0) || (index >= operators.size())) return -1;
		IHidOperator operator = operators.get(index);
		if (operator == null) return -1;
		HidOperatorOccurrence occurrence = operator.getOccurrence();
		return occurrence.getOffset();
	}
	
	/**
	 * Gets the offset of the next/previous element in the margin.
	 * 
	 * @param document
	 *            The document
	 * @param initialOffset
	 *            The offset of the document
	 * @param forward
	 * 			  Previous(backward) or Next(forward)
	 * @return The offset of the first non-identifier character or -1 if none was found.
	 */
	public static int getMarginOffsetOfElement(IDocument document, int initialOffset, boolean forward) {
		// A negative start offset is clamped to 0. Reading stops at the first character that is
		// not a Java identifier part (letter, digit, underscore or dollar), and the scanner's
		// offset at that point is returned. Reaching EOF gives -1.
		DVTCharacterScanner scanner = new DVTCharacterScanner(100, document, Math.max(0, initialOffset), forward);
		int c = scanner.read();
		while (c != ICharacterScanner.EOF) {
			if (!Character.isJavaIdentifierPart((char) c)) {
				return scanner.getOffset();
			} else {
				c = scanner.read();
			}
		}
		return -1;
	}
	
	//VERIFICARI DIRECTOARE SI FISIERE PROIECT
	
	/**
	 * Checks if a project has DVT nature.
	 * 
	 * @param project
	 *            The project to check
	 * @return true if the project has DVT nature
	 */
	public static boolean hasDvtNature(IProject project) {
		// True as soon as any registered contributor reports its nature on the project. Any
		// exception from the contributors is swallowed and gives false.
		try {
			if (project == null)
				return false;
			
			for (INatureContributor contributor : NatureContributors.getContributors()) {
				if (contributor.hasNature(project)) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	public static Template[] getProjectTemplates(IProject project, String templatesFileName) {
		// Templates live in "<project location>/.dvt/<templatesFileName>". A missing file gives an
		// empty array.
		File file = project.getLocation().append(".dvt").append(templatesFileName).toFile(); //$NON-NLS-1$
		if ((file == null) || !file.exists()) {
			return new Template[0];
		}
		// The content is read here only to detect an empty file. Parsing reopens the file through
		// a reader.
		String fileContent = DVTFileUtils.getInstance().readFileContent(file);
		if (fileContent.isEmpty())
			return new Template[0];
		
		TemplateReaderWriter templateReaderWriter = new TemplateReaderWriter();
		
		TemplatePersistenceData[] templatePersistenceData = null;
		// The reader is closed by try-with-resources. A parse or read failure is logged and gives
		// an empty array.
		try(Reader fileReader = new BufferedReader(new FileReader(file))){
				templatePersistenceData = templateReaderWriter.read(fileReader);
        } catch (Exception e1) {
    		DVTLogger.INSTANCE.logError(e1);
    		return new Template[0];
        }

		if (templatePersistenceData == null) return new Template[0]; 
		
		ArrayList<Template> result = new ArrayList<>();
		// Only templates that are enabled and not deleted are returned.
		for (TemplatePersistenceData tpd : templatePersistenceData) {
			if (tpd.isEnabled() && !tpd.isDeleted()) {
				result.add(tpd.getTemplate());
			}
		}
		if (result.isEmpty()) {
			return new Template[0];
		}
		return result.toArray(new Template[result.size()]);
	}

	public static void setProjectTemplates(IProject project, String templatesFileName, Template[] templates) {
		Writer fileWriter = null;
		try {
			// Nothing is written if the ".dvt" folder does not exist, because the folder is never
			// created here.
			File dotDVT = new File(project.getLocation().toFile(), ".dvt"); //$NON-NLS-1$
			if (!dotDVT.exists()) {
				return;
			}
			File file = new File(dotDVT, templatesFileName);

			TemplateReaderWriter templateReaderWriter = new TemplateReaderWriter();

			// FileWriter truncates the file, so the given templates replace the previous contents
			// entirely. Each one is stored with the enabled flag set.
			fileWriter = new BufferedWriter(new FileWriter(file));
			List<TemplatePersistenceData> datas = new LinkedList<>();
			for (Template t : templates) {
				datas.add(new TemplatePersistenceData(t, true));
			}
			templateReaderWriter.save(datas.toArray(new TemplatePersistenceData[0]), fileWriter);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// The writer is closed in finally even when saving fails. Failures are logged and not
			// rethrown.
			DVTUtilsCommon.INSTANCE.closeClosable(fileWriter);
		}

	}
}
