/*
 * Turns a user filter pattern, meaning regex text with ${name} placeholders, into a compiled
 * java.util.regex Pattern and records which capturing group number each placeholder ends up in.
 * translate runs in a fixed order. First, cmd tokens are cut out into hyperlink commands. Then
 * parse scans for ${...} to validate names and note their offsets, findVariables rejects unknown
 * names, each placeholder is replaced by a named-group regex, and extractTags strips the group
 * names while numbering the groups. All results sit in instance fields that are reset on each
 * call, so the getters reflect only the latest translate.
 */
package ro.evvono.dvt.externaltools.pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.externaltools.ExternalToolsPattern;

public class PatternTranslator {
	/**
	 * States of the parse scanner: plain text, just after '$', inside '${...}', and just after a
	 * backslash.
	 */
	private static final int TEXT= 0;
	private static final int ESCAPE= 1;
	private static final int IDENTIFIER= 2;
	private static final int BACKSLASH= 3;
	private static final char ESCAPE_CHARACTER= '$';
	private static final char IDENTIFIER_BEGIN= '{';
	private static final char IDENTIFIER_END= '}';
	private static final char BACKSLASH_CHARACTER= '\\';
	
	/**
	 * Group names used for the named groups; extractTags later maps each one to its group number,
	 * which getVariablesMap exposes.
	 */
	public static final String LINE = "__DVT_L";
	public static final String FILE = "__DVT_F";
	public static final String TYPE = "__DVT_T";
	public static final String MESSAGE = "__DVT_M";
	public static final String NC_ERROR_ID = "__DVT_NC_E";
	public static final String NC_TOOL = "__DVT_NC_T";
	public static final String URL = "__DVT_U";
	public static final String V_ERROR_ID = "__DVT_V_E";
	public static final String V_ERROR_TOOL = "__DVT_V_T";
	/**
	 * A running counter is appended to CMD, giving __DVT_C_R0, __DVT_C_R1 and so on, one per cmd
	 * token.
	 */
	public static final String CMD = "__DVT_C_R";
	
	/**
	 * Matches digit runs optionally joined by commas or dots, e.g. 42, 1,234 or 12.5.
	 */
	public static final String LINE_PATTERN = "[0-9]+(?:[,.][0-9]+)*";
	public static final String URL_PATTERN = "(?:http|https|ftp|file)://\\S+";
	/**
	 * Both groups are reluctant, so the command ends at the first ':' and the regex ends at the
	 * first '}' after it; the regex part therefore cannot contain '}'.
	 */
	public static final Pattern CMD_PATTERN = Pattern.compile("\\$\\{cmd:(.*?):(.*?)\\}");
	
	private final StringBuilder fBuffer= new StringBuilder();
	
	/**
	 * Parallel lists filled by parse: the start of each ${...} name in fBuffer and the length of
	 * that name.
	 */
	public final ArrayList<Integer> fOffsets= new ArrayList<Integer>();
	public final ArrayList<Integer> fLengths= new ArrayList<Integer>();
	
	private Pattern fPattern;
	
	private int fState;
	private String fErrorMessage;
	
	/**
	 * Maps a group name to its 1-based capture group number; it is rebuilt on each translate.
	 */
	private HashMap<String, Integer> fVariablesMap= new HashMap<String, Integer>();
	/**
	 * Maps a group name such as __DVT_C_R0 to the command and regex taken from its cmd token.
	 */
	private HashMap<String, DVTHyperlinkCommand> fHyperlinkCommandsMap= new HashMap<String, DVTHyperlinkCommand>();
	

	public PatternTranslator() {
	}
	
	public String getErrorMessage() {
		return fErrorMessage;
	}
	
	public PatternBuffer translate(ExternalToolsPattern pattern) throws PatternException {
		return translate(pattern.getPatternString());
	}
	
	public PatternBuffer translate(String string) throws PatternException {
		// Preference values are spliced into regex quantifiers as they are; an empty value falls
		// back to a default, e.g. '512' becomes {1,512} and '8' becomes {0,8}.
		String maxCharsText =  DVTPlugin.getDefault().getPreferenceStore().getString("max_characters_per_line");
		if (maxCharsText.isEmpty()) maxCharsText = "512";
		maxCharsText = "{1," + maxCharsText + "}";
		
		String maxLinesText =  DVTPlugin.getDefault().getPreferenceStore().getString("max_consecutive_lines");
		if (maxLinesText.isEmpty()) maxLinesText = "8";
		maxLinesText = "{0," + maxLinesText + "}"; 
		
		// Resets all per-call state so that results from an earlier translate do not leak into
		// this one.
		fBuffer.setLength(0);
		fOffsets.clear();
		fLengths.clear();
		fVariablesMap= new HashMap<String, Integer>();
		fHyperlinkCommandsMap= new HashMap<String, DVTHyperlinkCommand>();

		fState= TEXT;
		fErrorMessage= null;
		// cmd tokens must be removed first, because parse would reject the ':' inside them as a
		// non-identifier character.
		string = extractHyperlinkCommands(string);
		// A true result from parse only means no illegal character was found; ending inside ${ or
		// right after a trailing backslash is still an error and is checked here.
		if (parse(string)) {
			switch (fState) {
			case IDENTIFIER:
				throw new PatternException(PatternMessages.Pattern_error_message);
			case BACKSLASH:
				throw new PatternException(PatternMessages.PatternCompile_error_message);
			default:
				// do nothing
			}
		} else {
			throw new PatternException(fErrorMessage);
		}

		// Both lists have equal size here, because every recorded offset was closed by a '}' or an
		// exception has already been thrown above.
		final int[] offsets= new int[fOffsets.size()];
		final int[] lengths= new int[fLengths.size()];
		for (int index= 0; index < fOffsets.size(); index++) {
			offsets[index]= fOffsets.get(index).intValue();
			lengths[index]= fLengths.get(index).intValue();
		}

		// An unknown name throws here, before any replacement or compile is attempted.
		final PatternVariable[] variables= findVariables(fBuffer.toString(), offsets, lengths);
		// Replacement works on the original text, not on fBuffer. Each search string includes its
		// closing brace, so ${message} never matches inside ${message_g} despite the order.
		String translatedString = string.replace("${line}", "(?<" + LINE + ">" + LINE_PATTERN + ")");
		translatedString = translatedString.replace("${message}", "(?<" + MESSAGE + ">.*?)");
		translatedString = translatedString.replace("${message_g}", "(?<" + MESSAGE + ">.*)");
		translatedString = translatedString.replace("${message_l}", "(?<" + MESSAGE + ">." + maxCharsText + "?)");
		translatedString = translatedString.replace("${message_lg}", "(?<" + MESSAGE + ">." + maxCharsText + ")");
		translatedString = translatedString.replace("${message_qml}", "(?<" + MESSAGE + ">(?:.(?!\\*\\*\\s+(?:Error|Fatal):|^\\n|^\\s+\\n))+)");
		translatedString = translatedString.replace("${message_sl}", "(?<" + MESSAGE + ">[^\\n\\r]*?)");
		// Matches an identifier, optionally with one scope prefix, e.g. pkg::my_class.
		translatedString = translatedString.replace("${type}", "(?<" + TYPE + ">(?:[a-zA-Z_][a-zA-Z0-9_]*::)?[a-zA-Z_][a-zA-Z0-9_]*)");
		// An optional directory part comes first. It is either rooted (leading dots and slashes,
		// or a drive or scheme like C:\) followed by segments that may contain spaces, or a
		// relative chain of segments without spaces. The final name, which has no spaces, comes
		// last.
		translatedString = translatedString.replace("${file}", "(?<" + FILE + ">" +
				"(?:(?:[\\.]*[\\\\/]+(?:[\\.]+[\\\\/]+)*|[a-zA-Z][a-zA-Z_0-9]*:[\\\\/])(?:\\.?[a-zA-Z0-9&$:_\\-][ a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*|" +
				"(?:\\.?[a-zA-Z0-9&$:_\\-][a-zA-Z0-9&$:_\\-\\.]*[\\\\/.]+)*)?" +  
				"[a-zA-Z0-9&:_\\-\\.]+)"
		);
		translatedString = translatedString.replace("${nc_error_id}", "(?<" + NC_ERROR_ID + ">[A-Za-z0-9]+)");
		translatedString = translatedString.replace("${nc_tool}",  "(?<" + NC_TOOL + ">[A-Za-z0-9_]+)");
		translatedString = translatedString.replace("${url}", "(?<" + URL + ">" + URL_PATTERN + ")");
		translatedString = translatedString.replace("${v_error_id}", "(?<" + V_ERROR_ID + ">[A-Za-z0-9]+)");
		translatedString = translatedString.replace("${v_error_tool}", "(?<" + V_ERROR_TOOL + ">[A-Za-z][A-Za-z0-9_\\-]*)");
		// ${max_lines} becomes a bare quantifier, not a group, e.g. {0,8}, so it must follow the
		// construct it repeats.
		translatedString = translatedString.replace("${max_lines}", maxLinesText);
		// Removes the ?<name> labels after recording their group numbers, so the compiled pattern
		// has only numbered groups.
		translatedString = extractTags(translatedString);

		// Cleared first so that a failed compile leaves no pattern from an earlier call behind.
		fPattern = null;
		try {
			fPattern = Pattern.compile(translatedString);
		} catch (Exception e) {
			throw new PatternException(PatternMessages.PatternCompile_error_message);
		}
		
		return new PatternBuffer(translatedString, variables);
	}
	
	
	private String extractHyperlinkCommands(String string) {
		int cmdCount = 0;
		Matcher matcher = CMD_PATTERN.matcher(string);
		while (matcher.find()) {
			String command = matcher.group(1);
			String pattern = matcher.group(2);
			string = string.replace(matcher.group(), "(?<" + CMD + cmdCount + ">" + pattern + ")");
			fHyperlinkCommandsMap.put(CMD + cmdCount, new DVTHyperlinkCommand(command, pattern));
			cmdCount += 1;
		}
		
		return string;
	}
	
	/*
	 * Strips the named-group labels from the pattern and records, for each label,
	 * the index of its capturing group.
	 */
	private String extractTags(String pattern) {
		if (pattern == null) return null;
		 
		// isBackslash tracks an odd run of backslashes so that an escaped '(' is not counted;
		// isQuestionMark is true only right after an unescaped '('.
		boolean isBackslash = false;
		boolean isQuestionMark = false;
		int count = 0;
		// stringBuilder holds a possible label being read ('?', then '<', then name characters)
		// until it is either dropped as a label or flushed to result as ordinary text.
		StringBuilder stringBuilder = new StringBuilder();
		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < pattern.length(); ++i) {
			char c = pattern.charAt(i);
			switch (c) {
			case '<':
				isBackslash = false;
				if (stringBuilder.length() == 1) {
					stringBuilder.append(c);
				} else {
					result.append(stringBuilder).append(c);
					stringBuilder.delete(0, stringBuilder.length());
				}
				
				isQuestionMark = false;
				break;
				
			case '>':
				isBackslash = false;
				// More than '?<' collected means a real label, so the group counts again and its
				// name maps to the current number. For example, (?<__DVT_F>x):(?<__DVT_L>\d+)
				// becomes (x):(\d+) with __DVT_F→1 and __DVT_L→2.
				if (stringBuilder.length() > 2) {
					count += 1;
					fVariablesMap.put(stringBuilder.toString().substring(2), count);
					stringBuilder.delete(0, stringBuilder.length());
				} else {
					// '?>' alone, as in an atomic group, is passed through and keeps its count
					// decrement.
					result.append(stringBuilder).append(c);
					stringBuilder.delete(0, stringBuilder.length());
				}
				
				isQuestionMark = false;
				break;
				
			case '(':
				// Every unescaped '(' is counted as a group for now; a following '?' takes the
				// count back.
				if (!isBackslash)
					count += 1;
				isQuestionMark = !isBackslash;
				isBackslash = false;
				result.append(c);
				break;
				
			case '?':
				isBackslash = false;
				if (isQuestionMark) {
					stringBuilder.append(c);
					// '(?' starts a non-capturing, lookaround or named group, so the count is
					// undone until a '>' proves the group is named.
					count -= 1;
				} else {
					result.append(c);
				}
				isQuestionMark = false;
				break;
				
			case BACKSLASH_CHARACTER:
				isBackslash = !isBackslash;
				isQuestionMark = false;
				result.append(c);
				break;
				
			default:
				// Name characters are collected only after '?<'. Anything else flushes the pending
				// text, so (?:, (?= and (?<= stay in the output uncounted.
				if (stringBuilder.length() > 1 && (Character.isLetter(c) || Character.isDigit(c) || c == '_')) {
					stringBuilder.append(c);
				} else {
					result.append(stringBuilder).append(c);
					stringBuilder.delete(0, stringBuilder.length());
				}
				isBackslash = false;
				isQuestionMark = false;
				break;
			}
		}
		
		return result.toString();
	}

	public final Pattern getCompiledPattern() {
		return fPattern;
	}
	
	/**
	 * Builds one PatternVariable per distinct name, holding every offset where that name occurs,
	 * e.g. two ${line} tokens give one variable with two offsets. The result order follows HashMap
	 * iteration, not text order.
	 */
	private PatternVariable[] findVariables(String string, int[] offsets, int[] lengths) throws PatternException {
		String content= null;
		final Map<String, ArrayList<Integer>> map= new HashMap<String, ArrayList<Integer>>();
		ArrayList<Integer> vector= null;

		for (int index= 0; index != offsets.length; index++) {

			int offset= offsets[index];
			int length= lengths[index];

			// Offsets index fBuffer, which holds the names without ${ } and without escape
			// characters, so they do not match positions in the original string.
			content= string.substring(offset, offset + length);

			// only the known variables are accepted
			if (!content.equals("nc_tool")
					&& !content.equals("nc_error_id")
					&& !content.equals("v_error_tool")
					&& !content.equals("v_error_id")
					&& !content.equals("line")
					&& !content.equals("file")
					&& !content.equals("url")
					&& !content.equals("message")
					&& !content.equals("message_g")
					&& !content.equals("message_l")
					&& !content.equals("message_lg")
					&& !content.equals("message_qml")
					&& !content.equals("message_sl")
					&& !content.equals("max_lines")
					&& !content.startsWith("cmd:")) {
				// The message is the localized text followed by the rejected name in quotes; an
				// empty ${} reports ''.
				throw new PatternException(PatternMessages.Pattern_Unknown_variable_error_message + " '" + content  + "'");
			}

			vector= map.get(content);
			if (vector == null) {
				vector= new ArrayList<Integer>();
				map.put(content, vector);
			}
			vector.add(Integer.valueOf(offset));
		}

		final PatternVariable[] variables= new PatternVariable[map.size()];
		int k= 0;
		Set<String> keys= map.keySet();
		for (Iterator<String> i= keys.iterator(); i.hasNext();) {

			String name= i.next();
			vector= map.get(name);

			int[] computedOffsets= new int[vector.size()];
			for (int j= 0; j != computedOffsets.length; j++)
				computedOffsets[j]= vector.get(j).intValue();

			variables[k]= createVariable(name, name, computedOffsets);
			k++;
		}

		return variables;
	}
	
	public HashMap<String, Integer> getVariablesMap() {
		return fVariablesMap;
	}
	
	public HashMap<String, DVTHyperlinkCommand> getHyperlinkCommandsMap() {
		return fHyperlinkCommandsMap;
	}
	
	/**
	 * The second argument fills the default-value slot, so the variable's name equals its type and
	 * its default value is the name.
	 */
	protected PatternVariable createVariable(String type, String name, int[] offsets) {
		 return new PatternVariable(type, name, offsets);
	}

	/**
	 * Single pass that copies literal characters into fBuffer, drops the '$' and '\' markers, and
	 * records where each ${name} starts and how long it is. It stops at the first bad character,
	 * returning false with fErrorMessage set, and leaves fState as the scan ended so translate can
	 * detect an unfinished token.
	 */
	private boolean parse(String string) throws PatternException {
		final int size= string.length();
		for(int i= 0; i != size; i++) {
			char ch= string.charAt(i);
			switch (fState) {
			case(TEXT) : {
				switch (ch) {
				case ESCAPE_CHARACTER :
					fState= ESCAPE;
					continue;
					
				case BACKSLASH_CHARACTER :
					fState= BACKSLASH;
					continue;
					
				default :
					fBuffer.append(ch);
					continue;
				}
			}
			
			case(ESCAPE) : {
				
				switch (ch) {
				case IDENTIFIER_BEGIN:
					// The offset is taken before the name is appended, so it points at the name's
					// first character in fBuffer.
					fOffsets.add(Integer.valueOf(fBuffer.length()));
					fState= IDENTIFIER;
					continue;
					
				case ESCAPE_CHARACTER:
					// '$$' stands for a literal dollar sign.
					fBuffer.append(ch);
					fState= TEXT;
					continue;
				
				default:
					fErrorMessage= PatternMessages.Pattern_error_message;
					fBuffer.append(ESCAPE_CHARACTER);
					fBuffer.append(ch);
					fState= TEXT;
					return false;
				}
			}
			
			case(IDENTIFIER) : {
				
				switch(ch) {
				case IDENTIFIER_END:
					int offset= fOffsets.get(fOffsets.size() - 1).intValue();
					// The length is how much the buffer grew since the opening brace, e.g. ${line}
					// gives 4 and an empty ${} gives 0.
					fLengths.add(Integer.valueOf(fBuffer.length() - offset));
					fState= TEXT;
					continue;
					
				default :
					// Only identifier characters may appear in a name; a ':' or '-' here fails the
					// whole parse.
					if (!Character.isUnicodeIdentifierStart(ch) && !Character.isUnicodeIdentifierPart(ch)) {
						fErrorMessage= PatternMessages.Pattern_error_message;
						return false; 
					}
					fBuffer.append(ch);
					continue;
				}
			}
			
			// The character after a backslash is copied literally and never starts a token in this
			// scan.
			case(BACKSLASH) : {
				fBuffer.append(ch);
				fState= TEXT;
			}
			
			}
		}
			
		return true;
	}
}
