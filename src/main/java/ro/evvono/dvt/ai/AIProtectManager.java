package ro.evvono.dvt.ai;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Offers public utilities to check if the content of a file is protected.
 */
public enum AIProtectManager {
	INSTANCE;
	
	private static final String STAR_STAR_GLOB_PATTERN = "**";
	private static final String PATH_MATCHER_GLOB_SYNTAX = "glob:";
	
	/**
	 * Matches both $NAME and ${NAME}. The braces are each optional, so "${NAME" also matches.
	 */
	private static final Pattern ENV_VAR_PATTERN =
			Pattern.compile("\\$\\{?(?<varName>[A-Za-z_][A-Za-z0-9_]*)\\}?");
	private static final String BACKSLASH_CHARACTER = "\\";
	private static final String BACKSLASH_CHARACTER_ESCAPED = "\\\\";
	private static final String COMMENT_START_CHARACTER = "#";
	private static final String NEGATE_PATTERN_CHARACTER = "!";
	/**
	 * Within this window, refresh() neither checks the file nor reparses it.
	 */
	private static final long CACHE_EXPIRATION_THRESHOLD = 5000; 	// 5 seconds in ms
	
	long cacheExpirationTime;
	long protectFileLastModifyTime;
	long protectFileLastSize;
	
	private List<AIProtectRule> fileProtectRules = new ArrayList<>();
	
	private class InvalidEnvVarInfo {
		public int protectFileLine;
		public String envVarName;
	
		protected InvalidEnvVarInfo(int protectFileLine, String envVarName) {
			this.protectFileLine = protectFileLine;
			this.envVarName = envVarName;
		}
	}
	
	/**
	 * Parse the protect file and create an array with the file patterns specified in it. 
	 * While parsing, all lines that don't contain any pattern are ignored and
	 * all comments (which start with '#') are removed. If the protect file has
	 * a wrong format, the matching specifications won't be guaranteed to work.
	 * If there are environment variables present and not resolved,
	 * a warning will be shown if the passed boolean is true.
	 * 
	 * @param triggeredBySaveInEditor Used to indicate if environment variable
	 * 								  resolution checks should be performed.
	 */
	public void parseProtectFile(boolean triggeredBySaveInEditor) {
		// The old rules are dropped first, so a missing protect file leaves no rules in effect.
		fileProtectRules.clear();
		Path protectFilePath = getProtectFilePath();
		if (protectFilePath == null) {
			return;
		}
		// The time and size are recorded here so that a later refresh() does not reparse the file
		// again right after this save.
		if (triggeredBySaveInEditor) {
			protectFileLastModifyTime = protectFilePath.toFile().lastModified();
			protectFileLastSize = protectFilePath.toFile().length();
		}
		
		String protectFileContent = Utils.readFileContentBetweenLines(protectFilePath.toString(), AIUtils.getInstance().getIProject(), 0, Integer.MAX_VALUE);
		// Lines are split on the platform line separator. A file with different line endings is
		// therefore read as fewer, longer lines.
		String[] lines = protectFileContent.split(System.lineSeparator());
		
		List<InvalidEnvVarInfo> invalidEnvVars = new ArrayList<>();
		int currentLineNumber = 0;
		for (String line : lines) {
			String trimmedLine = line.trim();
			currentLineNumber++;
			
			if (trimmedLine.isEmpty() || trimmedLine.startsWith(COMMENT_START_CHARACTER)) {
				// Skip comment lines and empty lines
				continue;
			}
			
			boolean isNegated = false;
			if (trimmedLine.startsWith(NEGATE_PATTERN_CHARACTER)) {
				isNegated = true;
				// Only one leading '!' is removed. Whitespace after it is kept in the pattern.
				trimmedLine = trimmedLine.substring(NEGATE_PATTERN_CHARACTER.length());
			}
			String protectPattern = trimmedLine;

			// Replace environment variables present in the path pattern
			// and convert it to a PathMatcher.
			PathMatcher matcher = convertProtectPatternToPathMatcher(protectPattern, invalidEnvVars, currentLineNumber);
			if (matcher != null) {
				fileProtectRules.add(new AIProtectRule(isNegated, matcher, currentLineNumber));
			}
		}
		
		if (triggeredBySaveInEditor && !invalidEnvVars.isEmpty()) {
			List<String> invalidEnvVarNames = invalidEnvVars.stream().map(inv -> inv.envVarName).collect(Collectors.toList());
			String warningMessage = AIUtils.getInstance().computeInvalidEnvVarsInProtectFileWarningMessage(invalidEnvVarNames);
			// Only the line of the first unresolved variable is passed, although every name is
			// listed in the message.
			AIUtils.getInstance().showInvalidEnvironmentVariablesInProtectFileWarning(warningMessage, invalidEnvVars.get(0).protectFileLine);
		}
	}
	
	/**
	 * Return the protect file line number which specifies the latest protection specification
	 * for a given file, having the absolute path 'fullPath', or 0 if the
	 * file is not protected.
	 * 
	 * @param fullPath the path to be checked
	 * @return the line number of the last matching rule, if the file is protected, and 0 otherwise
	 */
	public int getProtectLineNumber(String fullPath) {
		if (fullPath == null) {
			return 0;
		}
		
		Path path = Paths.get(fullPath);
		if (path == null) {
			return 0;
		}
		fullPath = path.normalize().toString();	// Take out extra '/' if needed
		
		refresh();
		boolean isProtected = false;
		int lineNumberOfLastMatch = 0;	// Not valid if isProtected is false
		// Rules are checked in file order and the last matching rule wins. A negated rule that
		// matches later unprotects the file, and the result is then 0.
		for (AIProtectRule rule : fileProtectRules) {
			if (rule.matchesFilePath(fullPath)) {
				isProtected = !rule.isNegated();
				lineNumberOfLastMatch = rule.getLineNumber();
			}
		}
		return isProtected ? lineNumberOfLastMatch : 0;
	}
	
	/**
	 * Check if a particular file is protected.
	 * 
	 * @param fullPath the path to be checked
	 * @return true, if the file is protected and false otherwise
	 */
	public boolean isFileProtected(String fullPath) {
		// Rule line numbers start at 1, so 0 can only mean that no rule protects the file.
		if (getProtectLineNumber(fullPath) > 0) {	// Will always be greater than 0 if valid
			return true;
		}
		return false;
	}
	
	/**
	 * Check if a RfDefElement belongs to a protected file.
	 * 
	 * @param defElement RfDefElement to check
	 * @return true, if the file is protected and false otherwise
	 */
	public boolean isDefElementProtected(IRfDefElement defElement) {
		if (defElement == null) {
			return false;
		}
		ParserPath parserPath = defElement.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return false;
		}
		return isFileProtected(parserPath.path);
	}
	
	
	/*----------------------PRIVATE-HELPER-METHODS----------------------*/
	
	private void refresh() {
		// Expensive checks run at most once every 5 seconds. Callers may see rules up to that old.
		if (System.currentTimeMillis() < cacheExpirationTime) {	// Cached rules are still valid
			return;
		}
		cacheExpirationTime = System.currentTimeMillis() + CACHE_EXPIRATION_THRESHOLD;
		Path protectFilePath = getProtectFilePath();
		if (protectFilePath == null) {
			fileProtectRules.clear();
			return;
		}
		long modifyTime = protectFilePath.toFile().lastModified();
		long size = protectFilePath.toFile().length();
		// A file counts as changed only when its modification time or its size differs from the
		// last values seen.
		if (modifyTime == protectFileLastModifyTime && size == protectFileLastSize) {
			// Refresh the rules only if it was modified since the latest reading
			return;
		}
		protectFileLastModifyTime = modifyTime;
		protectFileLastSize = size;
		parseProtectFile(false);
	}
	
	/**
	 * Used to convert the pattern in the protect file to a PathMatcher instance
	 * in order to facilitate comparison with the parser paths.
	 * 
	 * @param protectPattern pattern read from the protect file, after comment removal
	 * @param invalidEnvVars a list of environment variable data referring to
	 * 						 invalid variables within the protect file
	 * @param lineNumber the line number of the protectPattern parameter
	 * @return a PathMatcher instance for the pattern specified in protectPattern
	 */
	private PathMatcher convertProtectPatternToPathMatcher(String protectPattern, List<InvalidEnvVarInfo> invalidEnvVars, int lineNumber) {
		protectPattern = replaceEnvVarsInPattern(protectPattern, invalidEnvVars, lineNumber);
		if (protectPattern == null) {
			return null;
		}
		protectPattern = normalizePathPattern(protectPattern);
		if (protectPattern == null) {
			return null;
		}
		// Collapse '**' followed by a separator into '**'
		protectPattern = protectPattern.replace(STAR_STAR_GLOB_PATTERN + File.separator, STAR_STAR_GLOB_PATTERN);
		if (DVTFileUtils.getInstance().pathStartsWithADriveLetter(protectPattern)) {
			// On paths that start with a drive letter, backslashes are doubled so the glob treats
			// them as literal separators rather than escapes.
			protectPattern = protectPattern.replace(BACKSLASH_CHARACTER, BACKSLASH_CHARACTER_ESCAPED);
		}
		try {
			return FileSystems.getDefault().getPathMatcher(PATH_MATCHER_GLOB_SYNTAX + protectPattern);
		} catch (PatternSyntaxException e) {
			// A malformed pattern (e.g. an unclosed '[' or '{') is skipped like an unresolvable
			// one, so the rules on the other lines still apply.
			return null;
		}
	}
	
	/**
	 * Replace all valid environment variables present with their value and store
	 * the invalid ones inside invalidEnvVars, together with the line they are on.
	 * 
	 * @param pattern pattern to be replaced
	 * @param invalidEnvVars a list of environment variable data referring to
	 * 						 invalid variables within the pattern parameter
	 * @param lineNumber the line number of the pattern parameter
	 * @return pattern parameter after environment variable replacement
	 */
	private String replaceEnvVarsInPattern(String pattern, List<InvalidEnvVarInfo> invalidEnvVars, int lineNumber) {
		// With no project there is no environment to read, so the whole pattern is skipped.
		IProject iProject = AIUtils.getInstance().getIProject();
		if (iProject == null) {
			return null;
		}
		Map<String, String> env = BuildConfigManager.getenv(iProject);
		Matcher matcher = ENV_VAR_PATTERN.matcher(pattern);
		StringBuffer result = new StringBuffer();
		
		while (matcher.find()) {
		    String varName = matcher.group("varName");
		    String value = env.get(varName);
		    if (value == null) {
		    	invalidEnvVars.add(new InvalidEnvVarInfo(lineNumber, varName));
		        // An unresolved variable is replaced by an empty string, e.g. "$X/a" becomes "/a",
		        // which may then be read as an absolute path.
		        value = ""; // Put an empty string for the PathMatcher to work well
		    }
		    // quoteReplacement keeps any '$' or '\' in the value from being read as group
		    // references.
		    matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);
		return result.toString();
	}
	
	/**
	 * If path matches a relative path format, then the current project's active path is
	 * added in front of it. If the current project is not accessible, then null is 
	 * returned. If path matches an absolute path, then it is returned normalized.
	 * 
	 * @param currentPattern the path to be replaced
	 * @return the replaced path using the rules described above
	 */
	private String normalizePathPattern(String currentPattern) {
		// Glob characters are replaced before Paths.get, which could otherwise reject them. They
		// are restored after normalization.
		currentPattern = DVTFileUtils.getInstance().replaceSpecialCharactersInGlobPattern(currentPattern);
		
		Path path = Paths.get(currentPattern);
		if (path == null) {
			return null;
		}
		if (path.isAbsolute()) {
			return DVTFileUtils.getInstance().undoSpecialCharactersInGlobPatternReplacement(path.normalize().toString());
		}
		
		// Relative path, it has to be appended at the end of the current active project path,
		// to also match the parser paths of the defElements
		Path activeProjectPath = Utils.getActiveProjectPath();
		if (activeProjectPath == null) {
			return null;
		}
		Path absolutePath = Paths.get(activeProjectPath.toString(), currentPattern);
		if (absolutePath == null) {
			return null;
		}
		return DVTFileUtils.getInstance().undoSpecialCharactersInGlobPatternReplacement(absolutePath.normalize().toString());
	}
	

	/**
	 * The protect file path is resolved relative to the current active project.
	 * 
	 * @return the path to the protect file, or null if it doesn't exist
	 */
	private Path getProtectFilePath() {
		Path activeProjectPath = Utils.getActiveProjectPath();
		if (activeProjectPath == null) {
			return null;
		}
		Path protectFilePath = Paths.get(activeProjectPath.toString(), AIUtils.AI_PROTECT_FILE_PATH);
		if (protectFilePath == null) {
			return null;
		}
		if (protectFilePath.toFile().isFile() == false) {
			return null;
		}
		return protectFilePath;
	}
	
	
}
