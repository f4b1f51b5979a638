package ro.evvono.dvt.comment.formatter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class CommentConstants {
	public static final String COMMENTS_DELIMITER = "\n\n";

	protected static final String TOOLTIP_LINK_START = "@START_LINK@";
	protected static final String TOOLTIP_LINK_END = "@END_LINK@";
	/**
	 * The lazy group with (.|\s) spans line breaks and stops at the first end marker, so two links
	 * on one line yield two matches.
	 */
	public static final Pattern TOOLTIP_LINK_PATTERN = Pattern
			.compile(TOOLTIP_LINK_START + "((?:.|\\s)*?)" + TOOLTIP_LINK_END);
	// split link on "::" or on any char that is not a space, a letter, a number,
	// '#', '(', ')', '_', ',', '<', '>' or ':'
	public static final Pattern LINK_SPLIT_PATTERN = Pattern.compile("([^\\sa-zA-Z0-9#\\(\\)_,<>:]|::)");
	// sequences on which a link should not be split
	public static final String[] UNPERMITTED_LINK_SPLIT_PATTERN = new String[] { ".:", ":." };
	public static final Pattern ARGS_PATTERN = Pattern.compile("[, ;]");

	public static final long TIMEOUT_MILLIS = 500L;

	/**
	 * Splits NaturalDocs link text such as "name: target" or "name at target" into its label and
	 * target.
	 */
	protected static final Pattern NATURALDOCS_LINK_PATTERN = Pattern.compile("(:\\s+)|(\\s+at\\s+)");
	/**
	 * Matches anchors that were already HTML-escaped, so tags appear as &lt; and &gt;; the target
	 * keeps its http, https or file scheme or has none.
	 */
	protected static final Pattern JAVADOC_LINK_PATTERN = Pattern
			.compile("&lt;a href=\\\"?((http://|https://|file://|)((?!&lt;|&gt;|\\\"| ).)+)\\\"?&gt;((?!&lt;|&gt;| ).)*&lt;/a&gt;");
	/**
	 * Requires one '@' followed by a '.' later on; anything after that first dot is accepted.
	 */
	protected static final Pattern EMAIL_PATTERN = Pattern.compile("((?!@).)*@((?!\\.).)*\\.(.*)");

	protected static final String LT = "&lt;";
	public static final String LESS_THAN = "<";
	public static final Pattern LT_PATTERN = Pattern.compile("&lt;");
	protected static final String GT = "&gt;";
	public static final String GREATER_THAN = ">";
	public static final Pattern GT_PATTERN = Pattern.compile("&gt;");
	public static final String BACKTICK_UNICODE = "&#96;";
	public static final Pattern BACKTICK_UNICODE_PATTERN = Pattern.compile("&#96;");

	public static final String FAILURE_TAG = "[FAILURE]";
	public static final String OPEN_PREFERENCE_DIALOG_TAG = "?openPreferenceDialog";
	public static final String EDITOR_PREFERENCE_PAGE_ID = "ro.evvono.dvt.EditorsPreferencePage";

	// comment after markdown parsing still can be html, so it might contain some
	// tags which should be changed to html equivalent
	public static final Pattern HTML_TAG_PATTERN = Pattern.compile("(" + LT + "(\\/?)(((?!" + GT + "|" + LT
			+ ").)+)" + GT + ")", Pattern.MULTILINE);
	/**
	 * Escaped tags whose name is in this set are the ones turned back into real HTML.
	 */
	public static final Set<String> HTML_TAGS = new HashSet<>(Arrays.asList(new String[] {
			"address",
			"article",
			"b",
			"bdi",
			"br",
			"cite",
			"code",
			"dd",
			"del",
			"details",
			"dfn",
			"div",
			"dl",
			"dt",
			"em",
			"h1",
			"h2",
			"h3",
			"h4",
			"h5",
			"h6",
			"header",
			"hr",
			"i",
			"ins",
			"kbd",
			"li",
			"mark",
			"ol",
			"pre",
			"q",
			"rp",
			"rt",
			"ruby",
			"s",
			"samp",
			"small",
			"strong",
			"sub",
			"summary",
			"sup",
			"table",
			"tbody",
			"td",
			"tfoot",
			"th",
			"thead",
			"tr",
			"u",
			"ul",
			"var",
			"wbr" }));

	private static final String WSP = "[ \\t\\x0B\\f]"; /* horizontal white space (not including new line) */
	private static final String WSP_STAR = WSP + "*"; /* horizontal white space (not including new line) */
	// this way we avoid comparing a comment delimiter line with other cases from
	// text
	// (end of string) \n is taken as a part of the matched substring group(1)
	public static final Pattern DELIMITER_LINE_STRING = Pattern.compile("(?m)(^|\\n)" + WSP_STAR
			+ "([\\-]{3,}|[\\/]{3,}|[\\\\]{3,}|[\\_]{3,})($|\\n)");
	public static final String IGNORE_MARKER_START = "```";
	public static final String DVT_DISABLE_MARKDOWN = "DVT_DISABLE_MARKDOWN";
}
