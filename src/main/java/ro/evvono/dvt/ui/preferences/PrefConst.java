package ro.evvono.dvt.ui.preferences;
import java.util.regex.Pattern;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.comment.formatter.DVTComment;

/**
 * Preference keys, default values, and helper accessors for tooltip, content assist, spelling, and
 * name-check convention settings.
 */
public class PrefConst {

	/**
	 * Anchored at the start only, so it matches a single leading ";" and nothing after it, e.g. on
	 * ";a;b" it finds the first ";" and no other.
	 */
	public static final Pattern FIRST_DELIMITER = Pattern.compile("^;"); //$NON-NLS-1$
	/**
	 * Two characters, a comma followed by "@", so a plain comma inside an entry does not split it.
	 */
	private static final String PROJECT_COLORS_PREF_SEPARATOR = ",@"; //$NON-NLS-1$
	public static final String DIAGRAM_FILTER_SETS_SEPARATOR = "NEW_SET"; //$NON-NLS-1$
	/**
	 * The separator used in DEFAULT_COMPILER_TASK_TAGS_TYPES; that default has no trailing
	 * delimiter after its last tag.
	 */
	public static final String PREFERENCE_DELIMITER = ";"; //$NON-NLS-1$

	public static final String COMPILER_TASK_TAGS = "dvt.compiler.taskTags";
	/**
	 * The three macro-expansion markers are stored in the same list as the ordinary task tags, so
	 * code that splits this value on PREFERENCE_DELIMITER also receives them as tags.
	 */
	public static final String DEFAULT_COMPILER_TASK_TAGS_TYPES = "FIXME;TODO;XXX;" //$NON-NLS-1$
			+ "@DVT_EXPAND_MACRO_INLINE_START;" //$NON-NLS-1$
			+ "@DVT_EXPAND_MACRO_INLINE_END;" //$NON-NLS-1$
			+ "@DVT_EXPAND_MACRO_INLINE_ORIGINAL"; //$NON-NLS-1$

	public static final String PREF_BUILD_CONSOLE_FONT = "ro.evvono.dvt.ui.console.buildConsoleFont"; //$NON-NLS-1$
	public static final String PREF_TOOLTIP_FOREGROUND_COLOR = "ro.evvono.dvt.ui.tooltip.foregroundColor"; //$NON-NLS-1$
	public static final String PREF_TOOLTIP_BACKGROUND_COLOR = "ro.evvono.dvt.ui.tooltip.backgroundColor"; //$NON-NLS-1$
	public static final String PREF_NOTIFICATION_FOREGROUND_COLOR = "ro.evvono.dvt.ui.notification.foregroundColor"; //$NON-NLS-1$
	public static final String PREF_NOTIFICATION_BACKGROUND_COLOR = "ro.evvono.dvt.ui.notification.backgroundColor"; //$NON-NLS-1$
	public static final String PREF_SETTINGS_MANAGEMENT_CUSTOM_PRAGMAS_FOREGROUND_COLOR =
			"ro.evvono.dvt.ui.prefpages.settingsManagementCustomPragmasForegroundColor"; //$NON-NLS-1$
	public static final String PREF_FILTER_BOX_FOREGROUND_COLOR = "ro.evvono.dvt.ui.filter.foregroundColor"; //$NON-NLS-1$
	public static final String PREF_FILTER_BOX_BACKGROUND_COLOR = "ro.evvono.dvt.ui.filter.backgroundColor"; //$NON-NLS-1$
	public static final String PREF_EMPTY_FILTER_BOX_BACKGROUND_COLOR = "ro.evvono.dvt.ui.filter.emptyBackgroundColor"; //$NON-NLS-1$
	public static final String PREF_BREADCRUMB_BACKGROUND_COLOR = "ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor"; //$NON-NLS-1$
	public static final String PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR = "copyHierarchyPathSegmentSeparator"; //$NON-NLS-1$
	public static final String PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR_VALUE = "."; //$NON-NLS-1$
	public static final String SPECADOR_PREFERENCE_FILE = "specadorPreferenceFile"; //$NON-NLS-1$

	// Content assist
	public static final String CONTENTASSIST_PREF_IGNORE_CASE = "ca.ignore_case"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_DELAY_TRIGGER = "ca.delay_trigger"; //$NON-NLS-1$
	/**
	 * Default for CONTENTASSIST_PREF_DELAY_TRIGGER; the unit is set by the code that reads it.
	 */
	public static final int CONTENTASSIST_PREF_DELAY_TRIGGER_VAL = 200;
	public static final String CONTENTASSIST_PREF_CHARS_TRIGGER = "ca.chars_trigger"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_CAMEL_CASE = "ca.camel_case"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_PREFIX_MATCH = "ca.prefix_match"; //$NON-NLS-1$
	public static final String DISABLE_AUTO_COMPLETE = "editor.disable_auto_complete"; //$NON-NLS-1$
	public static final boolean DISABLE_AUTO_COMPLETE_VALUE = false;
	public static final String CONTENTASSIST_PREF_AUTO_INSERT = "ca.auto_insert_single"; //$NON-NLS-1$
	public static final boolean CONTENTASSIST_PREF_AUTO_INSERT_VAL = false;
	public static final String CONTENTASSIST_PREF_INSERT_NAMED_ARGUMENTS = "ca.insert_named_arguments"; //$NON-NLS-1$
	public static final boolean CONTENTASSIST_PREF_INSERT_NAMED_ARGUMENTS_VAL = false;
	public static final String CONTENTASSIST_PREF_INSERT_OPTIONAL_ARGUMENTS = "ca.insert_optional_arguments"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_INSERT_NAMED_ARGUMENTS_AS_MULTILINE = "ca.multi_line_named_arguments"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_INSERT_ORDERED_ARGUMENTS_AS_MULTILINE = "ca.multi_line_ordered_arguments"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_GENERATED_COMMENT = "ca.generated.comments"; //$NON-NLS-1$

	// Spelling
	public static final String SPELLING_IGNORE_DIGITS = "spelling_ignore_digits"; //$NON-NLS-1$
	public static final String SPELLING_IGNORE_MIXED = "spelling_ignore_mixed"; //$NON-NLS-1$
	public static final String SPELLING_IGNORE_SENTENCE = "spelling_ignore_sentence"; //$NON-NLS-1$
	public static final String SPELLING_IGNORE_UPPER = "spelling_ignore_upper"; //$NON-NLS-1$
	public static final String SPELLING_LOCALE = "spelling_locale"; //$NON-NLS-1$
	public static final String SPELLING_PROPOSAL_THRESHOLD = "spelling_proposal_threshold"; //$NON-NLS-1$
	public static final String SPELLING_USER_DICTIONARY = "spelling_user_dictionary"; //$NON-NLS-1$
	public static final String SPELLING_MAX_REPORTED_ERRORS = "spelling_max_reported_errors"; //$NON-NLS-1$

	//** ToolTip preferences */

	public static String getCopyHierarchyPathSegmentSepartor() {

		// Returns whatever is in the store; PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR_VALUE is
		// the default meant for this key, and this method does not fall back to it itself.
		return DVTPlugin.getDefault().getPreferenceStore().getString(PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR);
	}

	/**
	 * The order here is the order the choices are offered in; each entry is the preference name of
	 * a DVTComment.CommentFormat, so a new format needs adding both there and here.
	 */
	public static final String[] TOOLTIP_MARKUP_LANGUAGES = {
			DVTComment.CommentFormat.AUTO.getPreferenceName(),
			DVTComment.CommentFormat.MARKDOWN.getPreferenceName(),
			DVTComment.CommentFormat.JAVADOC.getPreferenceName(),
			DVTComment.CommentFormat.NATURAL_DOCS.getPreferenceName(),
			DVTComment.CommentFormat.OLD_VERBATIM.getPreferenceName() };

	public static final String TOOLTIP_MARKUP_LANGUAGE_NAME = "tooltipMarkupLanguage"; //$NON-NLS-1$
	public static final String TOOLTIP_MARKUP_LANGUAGE_LABEL = "Markup language"; //$NON-NLS-1$

	/**
	 * Returns the stored preference name, one of the TOOLTIP_MARKUP_LANGUAGES entries when it was
	 * set through setTooltipMarkupLanguage with such a value.
	 */
	public static String getTooltipMarkupLanguage() {

		return DVTPlugin.getDefault().getPreferenceStore().getString(TOOLTIP_MARKUP_LANGUAGE_NAME);
	}

	/**
	 * Stores the value as given, with no check that it is one of TOOLTIP_MARKUP_LANGUAGES.
	 */
	public static void setTooltipMarkupLanguage(final String markupLanguage) {

		DVTPlugin.getDefault().getPreferenceStore().setValue(TOOLTIP_MARKUP_LANGUAGE_NAME, markupLanguage);
	}

	/**
	 * Key for the tooltip comment size limit; MAX_TOOLTIP_COMMENT_SIZE_VALUE is its default of
	 * 30000.
	 */
	public static final String MAX_TOOLTIP_COMMENT_SIZE = "tooltip.size";
	public static final int MAX_TOOLTIP_COMMENT_SIZE_VALUE = 30000;

	public static final String TOOLTIP_PARAM_DEFAULT_LABEL =
			"Display parameter default value alongside actual value"; //$NON-NLS-1$
	public static final boolean TOOLTIP_PARAM_DEFAULT_VALUE = false;

	public static final String PARAM_RADIX_LABEL = "Choose radix for parameter actual value"; //$NON-NLS-1$
	/**
	 * The entries here must match the strings tested in getParamRadix exactly; renaming one
	 * without the other makes that choice silently resolve to base 16.
	 */
	public static final String[] PARAM_RADIX_VALUE = {
			"Base 2", "Base 10", "Base 16" };

	/**
	 * Maps the stored radix label to its numeric base. The key used for lookup is
	 * PARAM_RADIX_LABEL, the human-readable label text, so changing that label's wording changes
	 * the preference key and drops any saved choice.
	 */
	public static int getParamRadix() {

		final String radixPref = DVTPlugin.getDefault().getPreferenceStore().getString(PARAM_RADIX_LABEL);
		if ("Base 2".equals(radixPref)) {
			return 2;
		}
		else if ("Base 10".equals(radixPref)) {
			return 10;
		}
		else if ("Base 16".equals(radixPref)) {
			return 16;
		}
		else {
			// Any stored value other than the three labels, including an empty string when the key
			// was never set, falls back to base 16, the same as "Base 16".
			return 16;
		}
	}

	// NameCheckConvention
	public static final String[] E_NAMECHECKER_CONVENTION_TYPES =
			new String[] {
					"C_ROUTINE", "COVER_ITEM", "ENUM_ITEM", "EVENT", "FIELD",
					"LIST_FIELD", "MACRO_PATTERN", "METHOD", "METHOD_TYPE",
					"PACKAGE", "PREPROC_DEFINE", "SEQUENCE", "STRUCT", "TCM",
					"TYPE", "UNIT", "VARIABLE", "ANY" };

	public static final String[] SLN_NAMECHECKER_CONVENTION_TYPES =
			new String[] {
					"ACTION", "C_ROUTINE", "CHILD", "COMPONENT", "CONSTRAINT",
					"COVER_ITEM", "ENUM_ITEM", "EVENT", "FIELD",
					"LIST_FIELD", "MACRO_PATTERN", "METHOD", "METHOD_TYPE",
					"PACKAGE", "PREPROC_DEFINE", "SEQUENCE", "STRUCT", "TCM",
					"TOKEN", "TYPE", "UNIT", "VARIABLE", "ANY" };

	public static final String[] VHDL_NAMECHECKER_CONVENTION_TYPES =
			new String[] {
					"ARCHITECTURE", "ARGUMENT", "COMPONENT", "CONSTANT",
					"ENTITY", "FUNCTION", "GENERIC", "PACKAGE", "PORT_INOUT",
					"PORT_INPUT", "PORT_OUTPUT", "PROCEDURE", "PROCESS",
					"SIGNAL", "TYPE", "VARIABLE", "ANY" };

	/**
	 * PSS and MSDL share exactly the same kind list; a change to one is not carried to the other.
	 */
	public static final String[] PSS_NAMECHECKER_CONVENTION_TYPES =
			new String[] {
					"ACTION", "ACTION_INPUT", "ACTION_OUTPUT", "BUFFER",
					"COMPONENT", "CONSTANT", "CONSTRAINT", "COVERCROSS",
					"COVERGROUP", "COVERPOINT", "ENUM_ITEM", "ENUM_TYPE",
					"FIELD", "FUNCTION", "FUNCTION_ARGUMENT", "LOCK",
					"PACKAGE", "POOL_OF_FLOW", "POOL_OF_RESOURCE", "RESOURCE",
					"SHARE", "STATE", "STRUCT", "STREAM", "SYMBOL", "TYPEDEF",
					"ANY"

			};

	public static final String[] MSDL_NAMECHECKER_CONVENTION_TYPES =
			new String[] {
					"ACTION", "ACTION_INPUT", "ACTION_OUTPUT", "BUFFER",
					"COMPONENT", "CONSTANT", "CONSTRAINT", "COVERCROSS",
					"COVERGROUP", "COVERPOINT", "ENUM_ITEM", "ENUM_TYPE",
					"FIELD", "FUNCTION", "FUNCTION_ARGUMENT", "LOCK",
					"PACKAGE", "POOL_OF_FLOW", "POOL_OF_RESOURCE", "RESOURCE",
					"SHARE", "STATE", "STRUCT", "STREAM", "SYMBOL", "TYPEDEF",
					"ANY"

			};

	/**
	 * POSITIVE conventions describe names that should match; NEGATIVE ones describe names that
	 * should not, such as the NO_*_PREFIX rules in the defaults.
	 */
	public static final String[] NAMECHECKER_CONVENTION_MATCH = new String[] {
			"POSITIVE", "NEGATIVE" };

	/**
	 * Default VHDL conventions as one serialized XML document. Every convention ships with
	 * enabled="false", so nothing is checked until the user turns a rule on. Attribute values stay
	 * XML-escaped, e.g. &quot;_pi&quot; for the quoted suffix, and the port rules use (?i) so
	 * "_PI" matches too.
	 */
	public static final String DEFAULT_VHDL_GLB_NAMECHECK_CONVENTION_PREFERENCE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions"
					+ " PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1\">"
					+ "<convention "
					+ "description=\"Matches any identifier starting with an uppercase letter followed by any character.\""
					+ " enabled=\"false\" kind=\"SIGNAL\" language=\"VHDL\" match=\"POSITIVE\" name=\"SIGNAL_UPPERCASE_START\">"
					+ "^[A-Z].*</convention><convention description=\"Matches any identifier starting with a lowercase letter followed by any character.\""
					+ " enabled=\"false\" kind=\"VARIABLE\" language=\"VHDL\" match=\"POSITIVE\" name=\"VARIABLE_LOWERCASE_START\">^[a-z].*</convention>"
					+ "<convention description=\"Matches any identifier starting with a lowercase letter followed by any character.\""
					+ " enabled=\"false\" kind=\"TYPE\" language=\"VHDL\" match=\"POSITIVE\" name=\"TYPE_LOWERCASE_START\">^[a-z].*</convention>"
					+ "<convention description=\"Matches any identifier containing from 1 to 24 characters.\" enabled=\"false\" kind=\"ANY\" "
					+ "language=\"VHDL\" match=\"POSITIVE\" name=\"IDENTIFIER_LENGTH\">.{1,24}</convention><convention "
					+ "description=\"Matches any identifier starting with an uppercase letter followed by any character.\" enabled=\"false\" "
					+ "kind=\"ARCHITECTURE\" language=\"VHDL\" match=\"POSITIVE\" name=\"ARCHITECTURE_UPPERCASE_START\">^[A-Z].*</convention>"
					+ "<convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\""
					+ " enabled=\"false\" kind=\"ENTITY\" language=\"VHDL\" match=\"POSITIVE\" name=\"ENTITY_UPPERCASE_START\">^[A-Z]"
					+ ".*</convention><convention description=\"Matches any identifier starting with an uppercase letter followed by any character.\""
					+ " enabled=\"false\" kind=\"COMPONENT\" language=\"VHDL\" match=\"POSITIVE\" name=\"COMPONENT_UPPERCASE_START\">^[A-Z].*"
					+ "</convention><convention description=\"Matches any identifier starting with an uppercase letter followed by uppercase letters, digits or '_'.\""
					+ " enabled=\"false\" kind=\"CONSTANT\" language=\"VHDL\" match=\"POSITIVE\" name=\"CONSTANT_ALL_UPPERCASE\">[A-Z][A-Z0-9_]*</convention>"
					+ "<convention description=\"Matches any identifier ending in &quot;_pi&quot;.\" enabled=\"false\" kind=\"PORT_INPUT\" language=\"VHDL\" "
					+ "match=\"POSITIVE\" name=\"INPUT_PORT_PI_SUFFIX\">(?i).*_pi$</convention><convention description=\"Matches any identifier ending in "
					+ "&quot;_pio&quot;.\" enabled=\"false\" kind=\"PORT_INOUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"INOUT_PORT_PIO_SUFFIX\""
					+ ">(?i).*_pio$</convention>" + "<convention description=\"Matches any identifier ending in "
					+ "&quot;_po&quot;.\" enabled=\"false\" kind=\"PORT_OUTPUT\" language=\"VHDL\" match=\"POSITIVE\" name=\"OUTPUT_PORT_PO_SUFFIX\">"
					+ "(?i).*_po$</convention>" + "<convention description=\"Matches any identifier containing any character, except for &quot;_&quot;.\""
					+ " enabled=\"false\" kind=\"GENERIC\" language=\"VHDL\" match=\"POSITIVE\" name=\"NO_UNDERLINE_IN_GENERIC\">[^_]*</convention>"
					+ "</conventions>";

	/**
	 * The e, SLN, SDL and MSDL defaults differ only in the language attribute; a rule change must
	 * be copied into all four strings.
	 */
	public static final String DEFAULT_E_GLB_NAMECHECK_CONVENTION_PREFERENCE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions"
					+ " PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1"
					+ "\"><convention description=\"Matches any identifier starting with an underscore followed by any character.\" "
					+ "enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$"
					+ "</convention><convention description=\"Matches any identifier starting with &quot;sn_&quot; "
					+ "followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">"
					+ "^sn_.*$</convention><convention description=\"Matches any identifier starting with &quot;vr_&quot;"
					+ " followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"e Language\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\""
					+ ">^vr_.*$</convention>" + "<convention description=\"Matches any identifier ending in "
					+ "&quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"e Language\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_"
					+ "t$</convention>" + "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" "
					+ "enabled=\"false\" kind=\"UNIT\" language=\"e Language\" " + "match=\"POSITIVE\" name=\"UNIT_POSTFIX\">" + "^.*_u$</convention>" + "</conventions>";

	public static final String DEFAULT_SLN_GLB_NAMECHECK_CONVENTION_PREFERENCE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions"
					+ " PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1"
					+ "\"><convention description=\"Matches any identifier starting with an underscore followed by any character.\" "
					+ "enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$"
					+ "</convention><convention description=\"Matches any identifier starting with &quot;sn_&quot; "
					+ "followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">"
					+ "^sn_.*$</convention><convention description=\"Matches any identifier starting with &quot;vr_&quot;"
					+ " followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SLN\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\""
					+ ">^vr_.*$</convention>" + "<convention description=\"Matches any identifier ending in "
					+ "&quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"SLN\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_"
					+ "t$</convention>" + "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" "
					+ "enabled=\"false\" kind=\"UNIT\" language=\"SLN\" " + "match=\"POSITIVE\" name=\"UNIT_POSTFIX\">" + "^.*_u$</convention>" + "</conventions>";

	public static final String DEFAULT_SDL_GLB_NAMECHECK_CONVENTION_PREFERENCE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions"
					+ " PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1"
					+ "\"><convention description=\"Matches any identifier starting with an underscore followed by any character.\" "
					+ "enabled=\"false\" kind=\"ANY\" language=\"SDL\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$"
					+ "</convention><convention description=\"Matches any identifier starting with &quot;sn_&quot; "
					+ "followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SDL\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">"
					+ "^sn_.*$</convention><convention description=\"Matches any identifier starting with &quot;vr_&quot;"
					+ " followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"SDL\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\""
					+ ">^vr_.*$</convention>" + "<convention description=\"Matches any identifier ending in "
					+ "&quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"SDL\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_"
					+ "t$</convention>" + "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" "
					+ "enabled=\"false\" kind=\"UNIT\" language=\"SDL\" " + "match=\"POSITIVE\" name=\"UNIT_POSTFIX\">" + "^.*_u$</convention>" + "</conventions>";

	public static final String DEFAULT_MSDL_GLB_NAMECHECK_CONVENTION_PREFERENCE =
			"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><!DOCTYPE conventions"
					+ " PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\"><conventions version=\"1"
					+ "\"><convention description=\"Matches any identifier starting with an underscore followed by any character.\" "
					+ "enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_UNDERSCORE_PREFIX\">^_.*$"
					+ "</convention><convention description=\"Matches any identifier starting with &quot;sn_&quot; "
					+ "followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_SN_PREFIX\">"
					+ "^sn_.*$</convention><convention description=\"Matches any identifier starting with &quot;vr_&quot;"
					+ " followed by any character.\" enabled=\"false\" kind=\"ANY\" language=\"MSDL\"  match=\"NEGATIVE\" name=\"NO_VR_PREFIX\""
					+ ">^vr_.*$</convention>" + "<convention description=\"Matches any identifier ending in "
					+ "&quot;_t&quot;.\" enabled=\"false\" kind=\"TYPE\" language=\"MSDL\"  match=\"POSITIVE\" name=\"TYPE_POSTFIX\">^.*_"
					+ "t$</convention>" + "<convention description=\"Matches any identifier ending in &quot;_u&quot;.\" "
					+ "enabled=\"false\" kind=\"UNIT\" language=\"MSDL\" " + "match=\"POSITIVE\" name=\"UNIT_POSTFIX\">" + "^.*_u$</convention>" + "</conventions>";

}
