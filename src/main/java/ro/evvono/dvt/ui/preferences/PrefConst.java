/*
 * Holds the plugin's preference keys and their default values, together with static accessors that
 * read and write them in DVTPlugin's JFace preference store. Most accessors are one-line getters
 * or setters on a single key, often written as a literal that must stay equal to the matching
 * constant. A few methods do more: migrateTaskTags and migrateCHDPrefFilters move legacy settings
 * into current keys, the per-project color helpers pack a map into one ",@"-separated string, and
 * the waveform viewer helpers split ';' lists in which "\;" stands for a literal semicolon.
 * Defaults reach the store only once registered, as setDefaultTaskTags and
 * setDefaultExternalConversion do; until then getters return JFace's fallback of false, 0 or "".
 * The only non-final field is an in-memory flag that limits the class hierarchy filter migration
 * to one run per session.
 */
package ro.evvono.dvt.ui.preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import de.cau.cs.kieler.kiml.options.Direction;
import de.cau.cs.kieler.klay.layered.p4nodes.NodePlacementStrategy;
import de.cau.cs.kieler.klay.layered.properties.LayerConstraint;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.service.prefs.BackingStoreException;
import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.ChatSendKeyPref;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.DConstants;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorCommon;
import ro.evvono.dvt.diagrams.filters.DiagramFiltersUtils;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.actions.TransitionLabelType;
import ro.evvono.dvt.diagrams.klay.KLayDiagramKind;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.diagrams.uml.preferences.UMLFilterClass;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyComputeStrategy;
import ro.evvono.dvt.ui.waveviewer.WaveformViewerThemes;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Preference keys, default values, and helper accessors for tooltip, content assist, spelling, and
 * name-check convention settings.
 */
public class PrefConst {

	public static final Pattern FIRST_DELIMITER = Pattern.compile("^;"); //$NON-NLS-1$
	/**
	 * Same two-character text that serializeMap, append and getAllCustomColorsForProjects write
	 * and split on as literals. String.split treats its argument as a regex, but neither ',' nor
	 * '@' is special there, so the split happens on the exact pair.
	 */
	private static final String PROJECT_COLORS_PREF_SEPARATOR = ",@"; //$NON-NLS-1$
	/**
	 * Marker between filter sets inside one stored string, as in ALL_DESIGN_DIAGRAMS_FILTERS_VAL,
	 * where it follows the last rule of a set with no newline in between and is followed directly
	 * by the next set's name line.
	 */
	public static final String DIAGRAM_FILTER_SETS_SEPARATOR = "NEW_SET"; //$NON-NLS-1$
	/**
	 * Same ';' that the task-tag, AI command and waveform helpers pass to split and String.join as
	 * a literal, so lists written by one of them can be read by the others.
	 */
	public static final String PREFERENCE_DELIMITER = ";"; //$NON-NLS-1$

	/**
	 * getCommentTask reads the registered default under this exact text as a literal, so the two
	 * must stay identical.
	 */
	public static final String COMPILER_TASK_TAGS = "dvt.compiler.taskTags";
	/**
	 * Six ';'-separated entries: three plain tags followed by three '@'-prefixed markers. There is
	 * no trailing ';', so splitting on ';' yields exactly these six in this order with no empty
	 * element.
	 */
	public static final String DEFAULT_COMPILER_TASK_TAGS_TYPES = "FIXME;TODO;XXX;" //$NON-NLS-1$
			+ "@DVT_EXPAND_MACRO_INLINE_START;" //$NON-NLS-1$
			+ "@DVT_EXPAND_MACRO_INLINE_END;" //$NON-NLS-1$
			+ "@DVT_EXPAND_MACRO_INLINE_ORIGINAL"; //$NON-NLS-1$

	public static final String PREF_BUILD_CONSOLE_FONT = "ro.evvono.dvt.ui.console.buildConsoleFont"; //$NON-NLS-1$
	/**
	 * The color keys in this group have no default constant declared beside them; only the key
	 * strings are kept here, and each foreground key is paired by name with a background key for
	 * the same surface.
	 */
	public static final String PREF_TOOLTIP_FOREGROUND_COLOR = "ro.evvono.dvt.ui.tooltip.foregroundColor"; //$NON-NLS-1$
	public static final String PREF_TOOLTIP_BACKGROUND_COLOR = "ro.evvono.dvt.ui.tooltip.backgroundColor"; //$NON-NLS-1$
	public static final String PREF_NOTIFICATION_FOREGROUND_COLOR = "ro.evvono.dvt.ui.notification.foregroundColor"; //$NON-NLS-1$
	public static final String PREF_NOTIFICATION_BACKGROUND_COLOR = "ro.evvono.dvt.ui.notification.backgroundColor"; //$NON-NLS-1$
	/**
	 * The key sits under the prefpages node rather than next to the other UI color keys, so code
	 * that scans a single node prefix for colors does not find it.
	 */
	public static final String PREF_SETTINGS_MANAGEMENT_CUSTOM_PRAGMAS_FOREGROUND_COLOR =
			"ro.evvono.dvt.ui.prefpages.settingsManagementCustomPragmasForegroundColor"; //$NON-NLS-1$
	public static final String PREF_FILTER_BOX_FOREGROUND_COLOR = "ro.evvono.dvt.ui.filter.foregroundColor"; //$NON-NLS-1$
	public static final String PREF_FILTER_BOX_BACKGROUND_COLOR = "ro.evvono.dvt.ui.filter.backgroundColor"; //$NON-NLS-1$
	public static final String PREF_EMPTY_FILTER_BOX_BACKGROUND_COLOR = "ro.evvono.dvt.ui.filter.emptyBackgroundColor"; //$NON-NLS-1$
	public static final String PREF_BREADCRUMB_BACKGROUND_COLOR = "ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor"; //$NON-NLS-1$
	/**
	 * Bare key with no dotted prefix, read by getCopyHierarchyPathSegmentSepartor; the value below
	 * is meant as its default.
	 */
	public static final String PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR = "copyHierarchyPathSegmentSeparator"; //$NON-NLS-1$
	/**
	 * A single '.' as the default separator; joining segments a, b and c with it gives a.b.c.
	 */
	public static final String PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR_VALUE = "."; //$NON-NLS-1$
	public static final String SPECADOR_PREFERENCE_FILE = "specadorPreferenceFile"; //$NON-NLS-1$

	// Content assist
	public static final String CONTENTASSIST_PREF_IGNORE_CASE = "ca.ignore_case"; //$NON-NLS-1$
	/**
	 * Paired with the int default 200 below; the number carries no unit in this class.
	 */
	public static final String CONTENTASSIST_PREF_DELAY_TRIGGER = "ca.delay_trigger"; //$NON-NLS-1$
	public static final int CONTENTASSIST_PREF_DELAY_TRIGGER_VAL = 200;
	public static final String CONTENTASSIST_PREF_CHARS_TRIGGER = "ca.chars_trigger"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_CAMEL_CASE = "ca.camel_case"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_PREFIX_MATCH = "ca.prefix_match"; //$NON-NLS-1$
	/**
	 * Negative flag under the editor node, not under ca like the other content assist keys; its
	 * default false leaves auto-complete on, so readers must invert the value to get "enabled".
	 */
	public static final String DISABLE_AUTO_COMPLETE = "editor.disable_auto_complete"; //$NON-NLS-1$
	public static final boolean DISABLE_AUTO_COMPLETE_VALUE = false;
	/**
	 * The content assist flags here that have a default constant all default to false, so single
	 * proposals are not inserted automatically and named arguments are not inserted unless the
	 * user enables them.
	 */
	public static final String CONTENTASSIST_PREF_AUTO_INSERT = "ca.auto_insert_single"; //$NON-NLS-1$
	public static final boolean CONTENTASSIST_PREF_AUTO_INSERT_VAL = false;
	/**
	 * getContentAssistInsertNamedArguments reads this key through an identical literal rather than
	 * through this constant, so renaming the text means editing both places.
	 */
	public static final String CONTENTASSIST_PREF_INSERT_NAMED_ARGUMENTS = "ca.insert_named_arguments"; //$NON-NLS-1$
	public static final boolean CONTENTASSIST_PREF_INSERT_NAMED_ARGUMENTS_VAL = false;
	public static final String CONTENTASSIST_PREF_INSERT_OPTIONAL_ARGUMENTS = "ca.insert_optional_arguments"; //$NON-NLS-1$
	/**
	 * Named and ordered argument layouts are separate keys, so multi-line insertion can differ
	 * between the two argument styles.
	 */
	public static final String CONTENTASSIST_PREF_INSERT_NAMED_ARGUMENTS_AS_MULTILINE = "ca.multi_line_named_arguments"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_INSERT_ORDERED_ARGUMENTS_AS_MULTILINE = "ca.multi_line_ordered_arguments"; //$NON-NLS-1$
	public static final String CONTENTASSIST_PREF_GENERATED_COMMENT = "ca.generated.comments"; //$NON-NLS-1$

	// Spelling
	public static final String SPELLING_IGNORE_DIGITS = "spelling_ignore_digits"; //$NON-NLS-1$
	/**
	 * Spelling keys are bare names without a node prefix; their defaults are not declared as
	 * constants next to them.
	 */
	public static final String SPELLING_IGNORE_MIXED = "spelling_ignore_mixed"; //$NON-NLS-1$
	public static final String SPELLING_IGNORE_SENTENCE = "spelling_ignore_sentence"; //$NON-NLS-1$
	public static final String SPELLING_IGNORE_UPPER = "spelling_ignore_upper"; //$NON-NLS-1$
	public static final String SPELLING_LOCALE = "spelling_locale"; //$NON-NLS-1$
	public static final String SPELLING_PROPOSAL_THRESHOLD = "spelling_proposal_threshold"; //$NON-NLS-1$
	public static final String SPELLING_USER_DICTIONARY = "spelling_user_dictionary"; //$NON-NLS-1$
	public static final String SPELLING_MAX_REPORTED_ERRORS = "spelling_max_reported_errors"; //$NON-NLS-1$

	//** ToolTip preferences */

	public static String getCopyHierarchyPathSegmentSepartor() {

		// Returns the stored separator or, when nothing is stored, the registered default. JFace
		// getString yields "" if neither exists, so callers get an empty separator rather than
		// null until PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR_VALUE has been registered as the
		// default.
		return DVTPlugin.getDefault().getPreferenceStore().getString(PREF_COPY_HIERARCHY_PATH_SEGMENT_SEPARATOR);
	}

	/**
	 * Choices for the markup language preference, built from each CommentFormat constant's
	 * preference name so the stored text equals what those constants report; AUTO is the first
	 * choice offered.
	 */
	public static final String[] TOOLTIP_MARKUP_LANGUAGES = {
			DVTComment.CommentFormat.AUTO.getPreferenceName(),
			DVTComment.CommentFormat.MARKDOWN.getPreferenceName(),
			DVTComment.CommentFormat.JAVADOC.getPreferenceName(),
			DVTComment.CommentFormat.NATURAL_DOCS.getPreferenceName(),
			DVTComment.CommentFormat.OLD_VERBATIM.getPreferenceName() };

	/**
	 * Store key shared by getTooltipMarkupLanguage and setTooltipMarkupLanguage; the choices
	 * offered for it are TOOLTIP_MARKUP_LANGUAGES.
	 */
	public static final String TOOLTIP_MARKUP_LANGUAGE_NAME = "tooltipMarkupLanguage"; //$NON-NLS-1$
	public static final String TOOLTIP_MARKUP_LANGUAGE_LABEL = "Markup language"; //$NON-NLS-1$

	public static String getTooltipMarkupLanguage() {

		// No validation on read: whatever string was last written is returned, including one
		// outside TOOLTIP_MARKUP_LANGUAGES, and "" when nothing is stored and no default is
		// registered.
		return DVTPlugin.getDefault().getPreferenceStore().getString(TOOLTIP_MARKUP_LANGUAGE_NAME);
	}

	public static void setTooltipMarkupLanguage(final String markupLanguage) {

		// Writes straight to the plugin store with no check against TOOLTIP_MARKUP_LANGUAGES, so
		// the caller is responsible for passing one of those names.
		DVTPlugin.getDefault().getPreferenceStore().setValue(TOOLTIP_MARKUP_LANGUAGE_NAME, markupLanguage);
	}

	/**
	 * Key is the short "tooltip.size", paired with the int limit 30000 below.
	 */
	public static final String MAX_TOOLTIP_COMMENT_SIZE = "tooltip.size";
	public static final int MAX_TOOLTIP_COMMENT_SIZE_VALUE = 30000;

	public static final String TOOLTIP_PARAM_DEFAULT_LABEL =
			"Display parameter default value alongside actual value"; //$NON-NLS-1$
	/**
	 * Off by default, so tooltips show only the actual parameter value unless the user asks for
	 * the default too.
	 */
	public static final boolean TOOLTIP_PARAM_DEFAULT_VALUE = false;

	/**
	 * This label text is also the store key that getParamRadix reads, so changing its wording
	 * changes which stored entry is used and drops the old value.
	 */
	public static final String PARAM_RADIX_LABEL = "Choose radix for parameter actual value"; //$NON-NLS-1$
	/**
	 * Stored choices; getParamRadix compares the stored text against these same literals one by
	 * one, so the array entries and the comparisons must change together.
	 */
	public static final String[] PARAM_RADIX_VALUE = {
			"Base 2", "Base 10", "Base 16" };

	public static int getParamRadix() {

		// Reads under PARAM_RADIX_LABEL; JFace getString returns "" when nothing is stored and no
		// default exists, which falls through to the final branch.
		final String radixPref = DVTPlugin.getDefault().getPreferenceStore().getString(PARAM_RADIX_LABEL);
		// Exact, case-sensitive comparison: "base 2" does not match this branch and ends up as 16.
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
			// Any other value, including "" for an unset key, maps to 16, the same result as an
			// explicit "Base 16".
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

	/**
	 * Kinds for SLN name-check rules; ANY is the last entry here as in each sibling list, and the
	 * TYPE and UNIT kinds used by DEFAULT_SLN_GLB_NAMECHECK_CONVENTION_PREFERENCE both appear in
	 * it.
	 */
	public static final String[] SLN_NAMECHECKER_CONVENTION_TYPES =
			new String[] {
					"ACTION", "C_ROUTINE", "CHILD", "COMPONENT", "CONSTRAINT",
					"COVER_ITEM", "ENUM_ITEM", "EVENT", "FIELD",
					"LIST_FIELD", "MACRO_PATTERN", "METHOD", "METHOD_TYPE",
					"PACKAGE", "PREPROC_DEFINE", "SEQUENCE", "STRUCT", "TCM",
					"TOKEN", "TYPE", "UNIT", "VARIABLE", "ANY" };

	/**
	 * Every kind attribute used in DEFAULT_VHDL_GLB_NAMECHECK_CONVENTION_PREFERENCE, namely
	 * SIGNAL, VARIABLE, TYPE, ANY, ARCHITECTURE, ENTITY, COMPONENT, CONSTANT, the three PORT_
	 * kinds and GENERIC, appears in this list.
	 */
	public static final String[] VHDL_NAMECHECKER_CONVENTION_TYPES =
			new String[] {
					"ARCHITECTURE", "ARGUMENT", "COMPONENT", "CONSTANT",
					"ENTITY", "FUNCTION", "GENERIC", "PACKAGE", "PORT_INOUT",
					"PORT_INPUT", "PORT_OUTPUT", "PROCEDURE", "PROCESS",
					"SIGNAL", "TYPE", "VARIABLE", "ANY" };

	/**
	 * Kinds offered for PSS rules; every kind attribute in
	 * DEFAULT_PSS_GLB_NAMECHECK_CONVENTION_PREFERENCE, from ACTION to TYPEDEF, is one of these
	 * names.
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

	/**
	 * Entry for entry the same contents as PSS_NAMECHECKER_CONVENTION_TYPES, but a separate array,
	 * so editing one list does not change the other.
	 */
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
	 * The two values of the match attribute in the default convention documents: the e-family
	 * defaults mark their three NO_*_PREFIX rules NEGATIVE and their two *_POSTFIX rules POSITIVE,
	 * and every VHDL and PSS default rule is POSITIVE.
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
	 * Five disabled rules for the e language: NO_UNDERSCORE_PREFIX (^_.*$), NO_SN_PREFIX and
	 * NO_VR_PREFIX marked NEGATIVE, then TYPE_POSTFIX (kind TYPE) and UNIT_POSTFIX (kind UNIT)
	 * marked POSITIVE. The TYPE_POSTFIX pattern is split across two string pieces, "^.*_" and
	 * "t$", so both pieces must be edited together.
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

	/**
	 * Same five rules, patterns and enabled="false" flags as the e default, differing only in
	 * language="SLN"; a change to a rule in one of the four copies (e, SLN, SDL, MSDL) is not
	 * carried over to the others.
	 */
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

	/**
	 * Copy of the e rule set with language="SDL"; the &quot; entities around sn_, vr_, _t and _u
	 * must stay escaped because they sit inside double-quoted description attributes.
	 */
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

	/**
	 * Fourth copy of the same five rules with language="MSDL"; as a worked case,
	 * NO_UNDERSCORE_PREFIX's ^_.*$ matches "_tmp" but not "tmp_", and UNIT_POSTFIX's ^.*_u$
	 * matches "bus_u" but not "bus_unit".
	 */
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



  /**
   * Key text "markOccurrences" is distinct from the "editor.markOccurences*" limit keys below, so
   * it is a separate store entry.
   */
  public static final String EDITOR_MARK_OCCURRENCES = "markOccurrences";

  /**
   * Default XML for the PSS naming-convention rules. Every rule ships with enabled="false", so no
   * identifier is checked until a user turns one on. Each rule's regex is the element text. The
   * POOL_OF_FLOW and POOL_OF_RESOURCE rules share ".*_pool$", and ENUM_ITEM and CONSTANT share
   * "[A-Z][A-Z0-9_]*", so a name can satisfy two kinds at once. Quotes inside description
   * attributes must stay escaped as &quot; or the document stops being well-formed XML.
   */
  public static final String DEFAULT_PSS_GLB_NAMECHECK_CONVENTION_PREFERENCE =
          "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>" +
                  "<!DOCTYPE conventions PUBLIC \"-//DVT//name_convention\" \"name_convention.dtd\">" +
                  "<conventions version=\"1\">" +
                  "<convention description=\"Matches any identifier ending in &quot;_a&quot;.\" enabled=\"false\" kind=\"ACTION\" language=\"PSS\"  match=\"POSITIVE\" name=\"ACTION_SUFFIX\">.*_a$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_i&quot;.\" enabled=\"false\" kind=\"ACTION_INPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_INPUT_SUFFIX\">.*_i$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_o&quot;.\" enabled=\"false\" kind=\"ACTION_OUTPUT\" language=\"PSS\" match=\"POSITIVE\" name=\"ACTION_OUTPUT_SUFFIX\">.*_o$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_buff&quot;.\" enabled=\"false\" kind=\"BUFFER\" language=\"PSS\" match=\"POSITIVE\" name=\"BUFFER_SUFFIX\">.*_buff$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_c&quot;.\" enabled=\"false\" kind=\"COMPONENT\" language=\"PSS\" match=\"POSITIVE\" name=\"COMPONENT_SUFFIX\">.*_c$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_ct&quot;.\" enabled=\"false\" kind=\"CONSTRAINT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTRAINT_SUFFIX\">.*_ct$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_e&quot;.\" enabled=\"false\" kind=\"ENUM_TYPE\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_TYPE_SUFFIX\">.*_e$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_lk&quot;.\" enabled=\"false\" kind=\"LOCK\" language=\"PSS\" match=\"POSITIVE\" name=\"LOCK_SUFFIX\">.*_lk$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_sh&quot;.\" enabled=\"false\" kind=\"SHARE\" language=\"PSS\" match=\"POSITIVE\" name=\"SHARE_SUFFIX\">.*_sh$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_st&quot;.\" enabled=\"false\" kind=\"STATE\" language=\"PSS\" match=\"POSITIVE\" name=\"STATE_SUFFIX\">.*_st$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_str&quot;.\" enabled=\"false\" kind=\"STREAM\" language=\"PSS\" match=\"POSITIVE\" name=\"STREAM_SUFFIX\">.*_str$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_FLOW\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_FLOW_SUFFIX\">.*_pool$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_pool&quot;.\" enabled=\"false\" kind=\"POOL_OF_RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"POOL_OF_RESOURCE_SUFFIX\">.*_pool$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_sym&quot;.\" enabled=\"false\" kind=\"SYMBOL\" language=\"PSS\" match=\"POSITIVE\" name=\"SYMBOL_SUFFIX\">.*_sym$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_r&quot;.\" enabled=\"false\" kind=\"RESOURCE\" language=\"PSS\" match=\"POSITIVE\" name=\"RESOURCE_SUFFIX\">.*_r$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_s&quot;.\" enabled=\"false\" kind=\"STRUCT\" language=\"PSS\" match=\"POSITIVE\" name=\"STRUCT_SUFFIX\">.*_s$</convention>" +
                  "<convention description=\"Matches any identifier ending in &quot;_t&quot;.\" enabled=\"false\" kind=\"TYPEDEF\" language=\"PSS\" match=\"POSITIVE\" name=\"TYPEDEF_SUFFIX\">.*_t$</convention>" +
                  "<convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"ENUM_ITEM\" language=\"PSS\" match=\"POSITIVE\" name=\"ENUM_ITEM_UPPERCASE\">[A-Z][A-Z0-9_]*</convention>" +
                  "<convention description=\"Matches any identifier that contains only uppercase characters.\" enabled=\"false\" kind=\"CONSTANT\" language=\"PSS\" match=\"POSITIVE\" name=\"CONSTANT_UPPERCASE\">[A-Z][A-Z0-9_]*</convention>" +
                  "</conventions>";

  /**
   * Three severity names in fixed order, so index 0 is ERROR, 1 is WARNING and 2 is NOTE for any
   * code that selects by position.
   */
  public static final String[] EXTERNAL_BUILDER_NOTIFICATION_TYPE = new String[]{"ERROR", "WARNING", "NOTE"};

  /**
   * Code inspect layout types.
   */
  public static final String INSPECT_DIAGRAM_EDITOR_LAYOUT = "inspect.diagram_editor_layout"; //$NON-NLS-N$
  /**
   * Default is the toString form of the HIDDEN layout constant, so the store holds that text and
   * reading it back needs the same string form to map to a layout.
   */
  public static final String INSPECT_DIAGRAM_EDITOR_LAYOUT_VALUE =
          DDiagramEditorCommon.InspectLayout.HIDDEN.toString(); //$NON-NLS-N$

  public static final String INSPECT_CONTEXT_LINES = "inspect.context.lines"; //$NON-NLS-N$
  public static final int INSPECT_CONTEXT_LINES_VALUE = 3;

  public static final String INSPECT_MAX_FILE_SIZE = "inspect.max.file.size"; //$NON-NLS-N$
  /**
   * Evaluated in int arithmetic: 1024 * 1024 * 100 = 104,857,600, far below Integer.MAX_VALUE of
   * 2,147,483,647, so the product does not overflow.
   */
  public static final int INSPECT_MAX_FILE_SIZE_VALUE = 1024 * 1024 * 100; // 100MB

  /**
   * Show name of PSS alias elements
   */
  public static final String SEMANTIC_SHOW_ALIAS_NAME = "semantic.show.alias.name";
  public static final boolean SEMANTIC_SHOW_ALIAS_NAME_VALUE = false;


  /**
   * Automatically highlight information related to current file.
   */
  public static final String INSPECT_FILE_INFO_HIGHLIGHT_ENABLE = "inspect.file_info_enable"; //$NON-NLS-N$
  /**
   * On by default, while the file-info color key below has no default constant declared with it.
   */
  public static final boolean INSPECT_FILE_INFO_HIGHLIGHT_ENABLE_VALUE = true;
  public static final String INSPECT_FILE_INFO_HIGHLIGHT_COLOR = "inspect.file_info_color"; //$NON-NLS-N$

  /**
   * Highlight the information of interest around the current caret position.
   */
  public static final String INSPECT_INTEREST_HIGHLIGHT_ENABLE = "inspect.context_enable"; //$NON-NLS-N$
  public static final boolean INSPECT_INTEREST_HIGHLIGHT_ENABLE_VALUE = true;
  public static final String INSPECT_INTEREST_HIGHLIGHT_COLOR = "inspect.context_color"; //$NON-NLS-N$
  /**
   * RGB(255, 255, 216): full red and green with blue at 216; an SWT RGB is a plain value object,
   * so holding it in a static field allocates no Color resource.
   */
  public static final RGB INSPECT_INTEREST_HIGHLIGHT_COLOR_VALUE = new RGB(255, 255, 216);

  /**
   * Synchronization between the editor and the UI.
   */
  public static final String SYNC_UI_AND_EDITOR = "syncEditorAndUI";
  /**
   * Defaults to true; the constant's name is independent of the SYNC_UI_AND_EDITOR key text above.
   */
  public static final boolean PREF_FORCE_BACKGROUND_SYNC_ENABLE_VALUE = true;

  public static final String COLOR_THEME = "colorTheme";

  /**
   * Each highlight feature has an enable key and a color key; no defaults for these pairs are
   * declared here.
   */
  public static final String INACTIVE_CODE_HIGHLIGHT_ENABLE = "inactiveCodeHighlightEnable";
  public static final String INACTIVE_CODE_HIGHLIGHT_COLOR = "inactiveCodeHighlightColor";

  public static final String PROTECTED_CODE_HIGHLIGHT_ENABLE = "protectedCodeHighlightEnable";
  public static final String PROTECTED_CODE_HIGHLIGHT_COLOR = "protectedCodeHighlightColor";

  /**
   * Inactive generate branches highlight
   */
  public static final String INACTIVE_GENERATE_BRANCH_HIGHLIGHT_ENABLE = "inactiveGenerateBranchHighlightEnable";
  public static final String INACTIVE_GENERATE_BRANCH_HIGHLIGHT_COLOR = "inactiveGenerateBranchHighlightColor";

  /**
   * Preprocessor code highlight
   */
  public static final String PREPROC_CODE_HIGHLIGHT_ENABLE = "pvlogPreprocCodeHighlightEnable";
  /**
   * Preprocessor and generated-code highlight keys carry a pvlog prefix in their text, unlike the
   * inactive and protected code keys above.
   */
  public static final String PREPROC_CODE_HIGHLIGHT_COLOR = "pvlogPreprocCodeHighlightColor";

  /**
   * Generated code highlight
   */
  public static final String GENERATED_CODE_HIGHLIGHT_ENABLE = "pvlogGeneratedCodeHighlightEnable";
  public static final String GENERATED_CODE_HIGHLIGHT_COLOR = "pvlogGeneratedCodeHighlightColor";

  public static final String EDITOR_MARK_OCCURENCES_NOF_LINES = "editor.markOccurencesNumberOfLines";
  public static final String EDITOR_MARK_OCCURENCES_NOF_MATCHES = "editor.markOccurencesNumberOfMatches";
  public static final String EDITOR_MARK_OCCURENCES_NOF_MATHCES_PER_LINE = "editor.markOccurencesNumberOfMatchesPerLine";
  public static final String EDITOR_MARK_OCCURENCES_MATCH_PARTIAL_WORDS = "editor.markOccurencesMatchPartialWords";

  /**
   * Defaults for the three limits: 10000 lines, 1500 matches and 100 matches per line; the first
   * two are read back through getMarkOccurencesNofLines and getMarkOccurencesNofMatches.
   */
  public static final int EDITOR_MARK_OCCURENCES_NOF_LINES_VAL = 10000;
  public static final int EDITOR_MARK_OCCURENCES_NOF_MATCHES_VAL = 1500;
  public static final int EDITOR_MARK_OCCURENCES_NOF_MATHCES_PER_LINE_VAL = 100;
  /**
   * Off by default, so occurrence marking matches whole words unless partial matching is enabled.
   */
  public static final boolean EDITOR_MARK_OCCURENCES_MATCH_PARTIAL_WORDS_VAL = false;
  /**
   * Reads from the store of the plugin passed in, not from DVTPlugin, so the caller decides whose
   * values and defaults apply; getInt gives 0 when that store holds neither a value nor a default.
   */
  public static int getMarkOccurencesNofLines(AbstractUIPlugin plugin) {
    return plugin.getPreferenceStore().getInt(EDITOR_MARK_OCCURENCES_NOF_LINES);
  }

  /**
   * Same pattern as getMarkOccurencesNofLines, on the matches key; the default 1500 applies only
   * if registered in the given plugin's store.
   */
  public static int getMarkOccurencesNofMatches(AbstractUIPlugin plugin) {
    return plugin.getPreferenceStore().getInt(EDITOR_MARK_OCCURENCES_NOF_MATCHES);
  }

  /**
   * Editor
   */
  public static final String MAXIMUM_SIZE_OF_FILE = "editor.maxiumSizeOfFile";
  /**
   * A float literal, 25.0, unlike the int limits elsewhere in this class.
   */
  public static final float MAXIMUM_SIZE_OF_FILE_VAL = 25.f;

  /**
   * Emacs
   */
  public static final String EMACS_COMMAND = "emacs.command";
  /**
   * Plain command name "emacs" with no path; it is whatever the launching code resolves.
   */
  public static final String EMACS_COMMAND_DEFAULT = "emacs";


  /**
   * Index order matters: getTaskTagPriorityIndex returns 0 for Low, 1 for Normal and 2 for High,
   * so reordering this array changes every index it hands out.
   */
  public static final String[] TASK_PRIORITIES = new String[]{"Low", "Normal", "High"};
  public static final String TASK_TAGS = "taskTags";
  public static final String TASK_TAGS_VAL = "TODO;FIXME;XXX;HINT";
  public static final String TASK_TAGS_PRIORITIES = "taskTagsPriorities";
  /**
   * Must hold as many ';' entries as TASK_TAGS_VAL, since getTaskTagPriority pairs the two arrays
   * by index and ignores entries past the shorter one.
   */
  public static final String TASK_TAGS_PRIORITIES_VAL = "Normal;High;Low;Low";
  public static final String TASK_TAGS_CASE = "taskTagsCase";
  public static final boolean TASK_TAGS_CASE_VAL = false;
  
	public static final String TASK_TAGS_HIDE = "taskTagsHide";
	/**
	 * Default false, registered as a literal in setDefaultTaskTags under the same "taskTagsHide"
	 * text.
	 */
	public static final boolean TASK_TAGS_HIDE_VAL = false;

  public static String[] getCommentTask() {
    // Reads the registered default, not the current value, of "dvt.compiler.taskTags"
    // (COMPILER_TASK_TAGS). With no default registered, getDefaultString returns "" and split
    // gives a one-element array holding "", not an empty array.
    return DVTPlugin.getDefault().getPreferenceStore().getDefaultString("dvt.compiler.taskTags").split(";");
  }

  /**
   * Types view
   */
  public static final String TYPES_VIEW_SORT_BY_TYPE = "typesViewSortByType";
  /**
   * Sort-by-type is on by default; getTypesViewSortByType and setTypesViewSortByType use the same
   * key text as a literal.
   */
  public static final boolean TYPES_VIEW_SORT_BY_TYPE_VAL = true;
  public static final String TYPES_VIEW_SYNC_WITH_HIERARCHY = "typesViewSyncWithHierarchy";
  public static final String TYPES_SHOW_PORTS = "typesview.showPorts";
  public static final String TYPES_SHOW_PORTS_BELOW = "typesview.showPortsBelow";
  /**
   * Ports shown by default but not placed below; the types view getters and setters use
   * "typesview.showPorts" and "typesview.showPortsBelow" as literals equal to these keys.
   */
  public static final boolean TYPES_SHOW_PORTS_VAL = true;
  public static final boolean TYPES_SHOW_PORTS_BELOW_VAL = false;

  /**
   * Filters
   */
  public static final boolean GUI_FILTERS_VAL = true;
  /**
   * Master switch for GUI filtering, on by default via GUI_FILTERS_VAL.
   */
  public static final String GUI_FILTERS = "guiFilters";

  /**
   * Names of the filter groups offered; each entry is a single name with no separators.
   */
  public static final String[] FILTER_TYPES = new String[]{"Questa", "VCS", "IUS", "Specman", "Quartus", "SpyGlass",
      "OVM", "UVM", "VMM", "UVVM", "OSVVM", "Xilinx", "GCC", "PowerArtist", "DVT"};

  public static final boolean GUI_FILTERS_HIDE_OVM_LIBRARY_VAL = true;
  public static final String GUI_FILTERS_HIDE_OVM_LIBRARY = "guiFiltersHideOVMLibrary";

  public static final boolean GUI_FILTERS_HIDE_UVM_LIBRARY_VAL = true;
  public static final String GUI_FILTERS_HIDE_UVM_LIBRARY = "guiFiltersHideUVMLibrary";

  public static final boolean GUI_FILTERS_HIDE_VMM_LIBRARY_VAL = true;
  public static final String GUI_FILTERS_HIDE_VMM_LIBRARY = "guiFiltersHideVMMLibrary";

  public static final boolean GUI_FILTERS_HIDE_XILINX_LIBRARIES_VAL = true;
  public static final String GUI_FILTERS_HIDE_XILINX_LIBRARIES = "guiFiltersHideXilinxLibraries";

  public static final boolean GUI_FILTERS_HIDE_PERSPEC_LIBRARIES_VAL = true;
  public static final String GUI_FILTERS_HIDE_PERSPEC_LIBRARIES = "guiFiltersHidePerspecLibraries";

  public static final String GUI_FILTERS_HIDE_C_SYSTEM_HEADERS = "guiFiltersHideCSystemHeaders";
  public static final boolean GUI_FILTERS_HIDE_C_SYSTEM_HEADERS_VAL = true;

  public static final String GUI_FILTERS_HIDE_PSS_C_HEADERS = "guiFiltersHidePSSCHeaders";
  public static final boolean GUI_FILTERS_HIDE_PSS_C_HEADERS_VAL = true;

  public static final String GUI_FILTERS_HIDE_SYSTEMC_HEADERS = "guiFiltersHideSystemCHeaders";
  public static final boolean GUI_FILTERS_HIDE_SYSTEMC_HEADERS_VAL = true;

  public static final String GUI_FILTERS_HIDE_PRECOMPILED_DATABASES = "guiFiltersHidePrecompiledDatabases";
  /**
   * The only hide flag in this group whose default is false: precompiled databases stay visible,
   * while every library and header hide flag above defaults to true.
   */
  public static final boolean GUI_FILTERS_HIDE_PRECOMPILED_DATABASES_VAL = false;

  /**
   * Outline
   */
  public static final String OUTLINE_PREF_SHOW_METHODS = "outline.show_methods";
  /**
   * Every outline show-* default in this block and the next is true, so each element kind appears
   * in the outline until the user hides it.
   */
  public static final boolean OUTLINE_PREF_SHOW_METHODS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_FIELDS = "outline.show_fields";
  public static final boolean OUTLINE_PREF_SHOW_FIELDS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_EVENTS = "outline.show_events";
  public static final boolean OUTLINE_PREF_SHOW_EVENTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_ONEVENT = "outline.show_onevent";
  public static final boolean OUTLINE_PREF_SHOW_ONEVENT_VAL = true;
  public static final String OUTLINE_PREF_SHOW_MACROS = "outline.show_macros";
  public static final boolean OUTLINE_PREF_SHOW_MACROS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_COVERDEFS = "outline.show_coverdefs";
  public static final boolean OUTLINE_PREF_SHOW_COVERDEFS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_ASSERTS = "outline.show_asserts";
  public static final boolean OUTLINE_PREF_SHOW_ASSERTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_EXPECTS = "outline.show_expects";
  public static final boolean OUTLINE_PREF_SHOW_EXPECTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_METHOD_TYPES = "outline.show_methodtypes";
  public static final boolean OUTLINE_PREF_SHOW_METHOD_TYPES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_STRUCTS = "outline.show_structs";
  public static final boolean OUTLINE_PREF_SHOW_STRUCTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_COVERGROUPS = "outline.show_covergroups";
  public static final boolean OUTLINE_PREF_SHOW_COVERGROUPS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_INTERFACE_DECLARATIONS = "outline.show_interfaces";
  public static final boolean OUTLINE_PREF_SHOW_INTERFACE_DECLARATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_INTERFACE_INSTANTIATIONS = "outline.show_interface_instantiations";
  public static final boolean OUTLINE_PREF_SHOW_INTERFACE_INSTANTIATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PROGRAM_DECLARATIONS = "outline.show_programs";
  public static final boolean OUTLINE_PREF_SHOW_PROGRAM_DECLARATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PROGRAM_INSTANTIATIONS = "outline.show_program_instantiations";
  public static final boolean OUTLINE_PREF_SHOW_PROGRAM_INSTANTIATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CLOCKING_BLOCKS = "outline.show_clocking_blocks";
  public static final boolean OUTLINE_PREF_SHOW_CLOCKING_BLOCKS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CHECKER_DECLARATIONS = "outline.show_checkers";
  public static final boolean OUTLINE_PREF_SHOW_CHECKER_DECLARATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CHECKER_INSTANTIATIONS = "outline.show_checker_instantiations";
  public static final boolean OUTLINE_PREF_SHOW_CHECKER_INSTANTIATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CLASSES = "outline.show_classes";
  public static final boolean OUTLINE_PREF_SHOW_CLASSES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_CONSTRAINTS = "outline.show_constraints";
  public static final boolean OUTLINE_PREF_SHOW_CONSTRAINTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_GENERATE_BLOCKS = "outline.show_generate_blocks";
  public static final boolean OUTLINE_PREF_SHOW_GENERATE_BLOCKS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_MODPORTS = "outline.show_modports";
  public static final boolean OUTLINE_PREF_SHOW_MODPORTS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_MODULE_DECLARATIONS = "outline.show_modules";
  public static final boolean OUTLINE_PREF_SHOW_MODULE_DECLARATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_MODULE_INSTANTIATIONS = "outline.show_module_instantiations";
  public static final boolean OUTLINE_PREF_SHOW_MODULE_INSTANTIATIONS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PRIMITIVES = "outline.show_primitives";
  public static final boolean OUTLINE_PREF_SHOW_PRIMITIVES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PROPERTY_SEQUENCES = "outline.show_sequences";
  public static final boolean OUTLINE_PREF_SHOW_PROPERTY_SEQUENCES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_PARAMETERS = "outline.show_parameters";
  public static final boolean OUTLINE_PREF_SHOW_PARAMETERS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_EXEC_BLOCKS = "outline.show_exec_blocks";
  public static final boolean OUTLINE_PREF_SHOW_EXEC_BLOCKS_VAL = true;
  public static final String OUTLINE_PREF_SHOW_TYPES = "outline.show_types";
  public static final boolean OUTLINE_PREF_SHOW_TYPES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_TYPE_BODIES = "outline.show_type_bodies";
  public static final boolean OUTLINE_PREF_SHOW_TYPE_BODIES_VAL = true;
  public static final String OUTLINE_PREF_SHOW_SIGNALS = "outline.show_signals";
  public static final boolean OUTLINE_PREF_SHOW_SIGNALS_VAL = true;



	// Outline display options
	public static final String OUTLINE_PREF_SHOW_COMPONENTS = "outline.show_components";
	public static final boolean OUTLINE_PREF_SHOW_COMPONENTS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_FUNCTIONS = "outline.show_functions";
	public static final boolean OUTLINE_PREF_SHOW_FUNCTIONS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_TASKS = "outline.show_tasks";
	public static final boolean OUTLINE_PREF_SHOW_TASKS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_INSTANCES = "outline.show_instances";
	public static final boolean OUTLINE_PREF_SHOW_INSTANCES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ARCHITECTURES = "outline.show_architectures";
	public static final boolean OUTLINE_PREF_SHOW_ARCHITECTURES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PORTS = "outline.show_ports";
	public static final boolean OUTLINE_PREF_SHOW_PORTS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PROCESSES = "outline.show_processes";
	public static final boolean OUTLINE_PREF_SHOW_PROCESSES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PACKAGES = "outline.show_packages";
	public static final boolean OUTLINE_PREF_SHOW_PACKAGES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PACKAGE_BODIES = "outline.show_package_bodies";
	public static final boolean OUTLINE_PREF_SHOW_PACKAGE_BODIES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_BLOCKS = "outline.show_blocks";
	public static final boolean OUTLINE_PREF_SHOW_BLOCKS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_CONFIGURATIONS = "outline.show_configurations";
	public static final boolean OUTLINE_PREF_SHOW_CONFIGURATIONS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ENTITIES = "outline.show_entities";
	public static final boolean OUTLINE_PREF_SHOW_ENTITIES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_VARIABLES = "outline.show_variables";
	public static final boolean OUTLINE_PREF_SHOW_VARIABLES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_VUNITS = "outline.show_vunits";
	public static final boolean OUTLINE_PREF_SHOW_VUNITS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ALIASES = "outline.show_aliases";
	public static final boolean OUTLINE_PREF_SHOW_ALIASES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_PACKAGE_INSTANCES = "outline.show_package_instances";
	public static final boolean OUTLINE_PREF_SHOW_PACKAGE_INSTANCES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_SUBPROGRAM_INSTANCES = "outline.show_subprogram_instances";
	public static final boolean OUTLINE_PREF_SHOW_SUBPROGRAM_INSTANCES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ACTIONS = "outline.show_actions";
	public static final boolean OUTLINE_PREF_SHOW_ACTIONS_VAL = true;
	public static final String OUTLINE_PREF_SHOW_ACTIVITIES = "outline.show_activities";
	public static final boolean OUTLINE_PREF_SHOW_ACTIVITIES_VAL = true;
	public static final String OUTLINE_PREF_SHOW_TOKENS = "outline.show_tokens";
	public static final boolean OUTLINE_PREF_SHOW_TOKENS_VAL = true;
	/**
	 * Not a display toggle: a separate flag whose default is false, unlike the show-* entries
	 * around it.
	 */
	public static final String OUTLINE_PREF_CHANGED = "outline.prefs_changed";
	public static final boolean OUTLINE_PREF_CHANGED_VAL = false;

	// Macros view options
	public static final String MACROS_VIEW_VLOGDT_HIDE_IFNDEF_GUARDS_LAZY = "macrosViewVlogdtHideIfndefGuardsLazy";
	/**
	 * Defaults are true for hiding lazily evaluated ifndef guards and config-undefined macros; the
	 * replacement hide key below has no default constant beside it.
	 */
	public static final boolean MACROS_VIEW_VLOGDT_HIDE_IFNDEF_GUARDS_VAL_LAZY = true;
	/**
	 * Shared by getMacrosViewVlogdtHideReplacementLazy and
	 * setMacrosViewVlogdtHideHasReplacementLazy through identical literals.
	 */
	public static final String MACROS_VIEW_VLOGDT_HIDE_REPLACEMENT_LAZY = "macrosViewVlogdtHideReplacementLazy";
	public static final String MACROS_VIEW_VLOGDT_HIDE_CONFIG_UN_DEFINED_LAZY = "macrosViewVlogdtHideConfigUnDefinedLazy";
	public static final boolean MACROS_VIEW_VLOGDT_HIDE_CONFIG_UN_DEFINED_VAL_LAZY = true;

	// Checks view options
	public static final String CHECKS_VIEW_EDT_HIDE_EXPECTS = "checksViewEdtHideExpects";
	/**
	 * None of the checks view hide keys has a default constant, so until a value is set or a
	 * default registered, JFace getBoolean reports false and nothing is hidden.
	 */
	public static final String CHECKS_VIEW_EDT_HIDE_CHECKS = "checksViewEdtHideChecks";
	public static final String CHECKS_VIEW_EDT_HIDE_ASSUMPTIONS = "checksViewEdtHideAssumptions";
	public static final String CHECKS_VIEW_EDT_HIDE_ASSERTIONS = "checksViewEdtHideAssertions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_IMMEDIATE_ASSUMPTIONS = "checksViewVlogdtHideImmediateAssumptions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_CONCURRENT_ASSUMPTIONS = "checksViewVlogdtHideConcurrentAssumptions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_CONCURRENT_ASSERTIONS = "checksViewVlogdtHideConcurrentAssertions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_IMMEDIATE_ASSERTIONS = "checksViewVlogdtHideImmediateAssertions";
	public static final String CHECKS_VIEW_VLOGDT_HIDE_EXPECTS = "checksViewVlogdtHideExpects";

	// Search view options
	public static final String SEARCH_VIEW_VLOGDT_HIDE_CONSTRAINT_MODES = "searchViewVlogdtHideConstraintModes";
	/**
	 * Every search view hide flag in this group defaults to false, so all match kinds are listed
	 * initially.
	 */
	public static final boolean SEARCH_VIEW_VLOGDT_HIDE_CONSTRAINT_MODES_VAL = false;
	public static final String SEARCH_VIEW_VLOGDT_HIDE_RAND_MODES = "searchViewVlogdtHideRandModes";
	public static final boolean SEARCH_VIEW_VLOGDT_HIDE_RAND_MODES_VAL = false;
	public static final String SEARCH_VIEW_EDT_HIDE_NEW_WITH = "searchViewEdtHideNewWith";
	public static final boolean SEARCH_VIEW_EDT_HIDE_NEW_WITH_VAL = false;
	public static final String SEARCH_VIEW_EDT_HIDE_NEW = "searchViewEdtHideNew";
	public static final boolean SEARCH_VIEW_EDT_HIDE_NEW_VAL = false;
	public static final String SEARCH_VIEW_EDT_HIDE_GEN = "searchViewEdtHideGen";
	public static final boolean SEARCH_VIEW_EDT_HIDE_GEN_VAL = false;
	public static final String SEARCH_VIEW_EDT_HIDE_DO = "searchViewEdtHideDo";
	public static final boolean SEARCH_VIEW_EDT_HIDE_DO_VAL = false;

	// Additional view options
	public static final String CHECKS_VIEW_SORT_BY_TYPE = "checksViewSortByType";
	/**
	 * Checks and coverage views both sort by type by default.
	 */
	public static final boolean CHECKS_VIEW_SORT_BY_TYPE_VAL = true;

	public static final String COVERAGE_VIEW_SORT_BY_TYPE = "coverageViewSortByType";
	public static final boolean COVERAGE_VIEW_SORT_BY_TYPE_VAL = true;

	// Layers view options
	public static final String LAYERS_VIEW_SHOW_VLOG_SUPERTYPE_LAYERS = "layersview.vlog.showSuperTypeLayers";
	public static final String LAYERS_VIEW_SHOW_VLOG_SUBTYPE_LAYERS = "layersview.vlog.showSubTypeLayers";
	public static final String LAYERS_VIEW_SHOW_VLOG_TYPE_LAYERS = "layersview.vlog.showTypeLayers";
	/**
	 * Only the plain type-layers toggle starts on; supertype and subtype layers start off.
	 */
	public static final boolean LAYERS_VIEW_SHOW_VLOG_SUPERTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_VLOG_SUBTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_VLOG_TYPE_LAYERS_VAL = true;

	public static final String LAYERS_VIEW_SHOW_E_SUPERTYPE_LAYERS = "layersview.e.showSuperTypeLayers";
	public static final String LAYERS_VIEW_SHOW_E_SUBTYPE_LAYERS = "layersview.e.showSubTypeLayers";
	public static final String LAYERS_VIEW_SHOW_E_SUBTYPE_SUPERTYPE_LAYERS = "layersview.e.showSubAndSuperTypeLayers";
	public static final String LAYERS_VIEW_SHOW_E_TYPE_LAYERS = "layersview.e.showTypeLayers";
	public static final boolean LAYERS_VIEW_SHOW_E_SUPERTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_E_SUBTYPE_LAYERS_VAL = false;
	/**
	 * The e layers add a combined sub- and super-type toggle, which also starts off, while the e
	 * type-layers toggle starts on.
	 */
	public static final boolean LAYERS_VIEW_SHOW_E_SUBTYPE_SUPERTYPE_LAYERS_VAL = false;
	public static final boolean LAYERS_VIEW_SHOW_E_TYPE_LAYERS_VAL = true;

	// Per-project colors
	public static final String PER_PROJECT_COLORS = "perProjectColors";
	public static final boolean PER_PROJECT_COLORS_VAL = false;
	public static final String PER_PROJECT_COLORS_OPS = "perProjectColorsFgBg";
	/**
	 * The mode is stored as free text; "background" is the default choice.
	 */
	public static final String PER_PROJECT_COLORS_OPS_VAL = "background";

	// Save/check workspace options
	public static final String SAVE_DIRTY_EDITORS = "saveDirtyEditors";
	public static final boolean SAVE_DIRTY_EDITORS_VAL = false;
	public static final String SAVE_DIRTY_EDITORS_INTERVAL = "saveDirtyEditorsInterval";
	/**
	 * Interval default 300 for saving dirty editors, the same number as
	 * CHECK_WORKSPACE_FREE_SPACE_INTERVAL_VAL; both features themselves default to off.
	 */
	public static final int SAVE_DIRTY_EDITORS_INTERVAL_VAL = 300;
	public static final String AUTO_SAVE_BEFORE_REBUILD = "autoSaveBeforeRebuild";
	public static final boolean AUTO_SAVE_BEFORE_REBUILD_VAL = false;
	public static final String BUFFERED_SAVE = "bufferSaveWhenOverlappingOperationInProgress";
	public static final boolean BUFFERED_SAVE_VAL = false;
	public static final String CHECK_WORKSPACE_FREE_SPACE = "checkWorkspaceFreeSpace";
	public static final boolean CHECK_WORKSPACE_FREE_SPACE_VAL = false;
	public static final String CHECK_WORKSPACE_FREE_SPACE_ON_SAVE = "checkWorkspaceFreeSpaceOnSave";
	public static final boolean CHECK_WORKSPACE_FREE_SPACE_ON_SAVE_VAL = false;
	public static final String CHECK_WORKSPACE_FREE_SPACE_INTERVAL = "checkWorkspaceFreeSpaceInterval";
	public static final int CHECK_WORKSPACE_FREE_SPACE_INTERVAL_VAL = 300;

	// Code formatter: capitalization
	public static final String CF_CAPITALIZATION_KEYWORDS = "format.capitalization.keywords";

	/**
	 * Three capitalization modes numbered 1 to 3; each CF_CAPITALIZATION_*_DEFAULT_VALUE below
	 * points at CF_CAPITALIZATION_LEAVE_AS_IS rather than the literal 1, so the defaults follow
	 * that constant.
	 */
	public static final int CF_CAPITALIZATION_LEAVE_AS_IS = 1;

	public static final int CF_CAPITALIZATION_UPPER = 2;

	public static final int CF_CAPITALIZATION_LOWER = 3;

	public static final int CF_CAPITALIZATION_KEYWORDS_DEFAULT_VALUE = CF_CAPITALIZATION_LEAVE_AS_IS;

	public static final String CF_CAPITALIZATION_DATA_TYPES = "format.capitalization.data_types";

	public static final int CF_CAPITALIZATION_DATA_TYPES_DEFAULT_VALUE = CF_CAPITALIZATION_LEAVE_AS_IS;

	public static final String CF_CAPITALIZATION_ATTRIBUTES = "format.capitalization.attributes";

	public static final int CF_CAPITALIZATION_ATTRIBUTES_DEFAULT_VALUE = CF_CAPITALIZATION_LEAVE_AS_IS;

	// Code formatter: whitespace
	public static final String CF_WHITESPACE_COMPACT = "format.whitespace.compact";

	public static final boolean CF_WHITESPACE_COMPACT_DEFAULT_VALUE = false;

	/**
	 * Trimming of line ends and of whitespace-only lines is on by default, while compacting
	 * whitespace is off.
	 */
	public static final String CF_WHITESPACE_TRIM_END_OF_LINE = "format.whitespace.trim_end_of_line";

	public static final boolean CF_WHITESPACE_TRIM_END_OF_LINE_DEFAULT_VALUE = true;

	public static final String CF_WHITESPACE_TRIM_EMPTY_LINE = "format.whitespace.trim_whitespace_line";

	public static final boolean CF_WHITESPACE_TRIM_EMPTY_LINE_DEFAULT_VALUE = true;

	public static final String CF_WHITESPACE_COMPACT_CONSECUTIVE_EMPTY_LINES = "format.whitespace.compact_consecutive_empty_lines";

	public static final boolean CF_WHITESPACE_COMPACT_CONSECUTIVE_EMPTY_LINES_DEFAULT_VALUE = false;

	public static final String CF_WHITESPACE_MAXIMUM_NOF_CONSECUTIVE_EMPTY_LINES = "format.whitespace.maximum_nof_consecutive_empty_lines";

	/**
	 * Default limit of 1; its companion flag CF_WHITESPACE_COMPACT_CONSECUTIVE_EMPTY_LINES
	 * defaults to false.
	 */
	public static final int CF_WHITESPACE_MAXIMUM_NOF_CONSECUTIVE_EMPTY_LINES_DEFAULT_VALUE = 1;

	public static final String CF_WHITESPACE_ADD_BEFORE = "format.whitespace.add_before";

	/**
	 * The add and remove lists below all default to "", so no tokens are listed for them
	 * initially.
	 */
	public static final String CF_WHITESPACE_ADD_BEFORE_DEFAULT_VALUE = "";

	public static final String CF_WHITESPACE_ADD_AFTER = "format.whitespace.add_after";

	public static final String CF_WHITESPACE_ADD_AFTER_DEFAULT_VALUE = "";

	public static final String CF_WHITESPACE_REMOVE_NL_AFTER = "format.whitespace.remove_nl_after";

	public static final String CF_WHITESPACE_REMOVE_NL_AFTER_DEFAULT_VALUE = "";

	public static final String CF_WHITESPACE_REMOVE_NL_BEFORE = "format.whitespace.remove_nl_before";

	public static final String CF_WHITESPACE_REMOVE_NL_BEFORE_DEFAULT_VALUE = "";

	// Code formatter: indentation
	public static final String CF_INDENT_BEGIN = "format.indent.begin";

	/**
	 * Four placements numbered 1 to 4; CF_INDENT_BEGIN_DEFAULT_VALUE uses 1, leave as is, and the
	 * else, params and preproc option groups below follow the same numbering from 1 with 1 as
	 * default.
	 */
	public static final int CF_INDENT_BEGIN_LEAVE_AS_IS = 1;

	public static final int CF_INDENT_BEGIN_NEW_LINE = 2;

	public static final int CF_INDENT_BEGIN_SAME_LINE = 3;

	public static final int CF_INDENT_BEGIN_NEW_LINE_AND_INDENT = 4;

	public static final int CF_INDENT_BEGIN_DEFAULT_VALUE = CF_INDENT_BEGIN_LEAVE_AS_IS;

	public static final String CF_INDENT_ELSE = "format.indent.else";

	public static final int CF_INDENT_ELSE_LEAVE_AS_IS = 1;

	public static final int CF_INDENT_ELSE_NEW_LINE = 2;

	public static final int CF_INDENT_ELSE_SAME_LINE = 3;

	public static final int CF_INDENT_ELSE_DEFAULT_VALUE = CF_INDENT_ELSE_LEAVE_AS_IS;

	public static final String CF_INDENT_PARAMS = "format.indent.params";

	public static final int CF_INDENT_PARAMS_LEAVE_AS_IS = 1;

	public static final int CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_SAME_LINE = 2;

	public static final int CF_INDENT_PARAMS_NEW_LINE_OPEN_PAREN_NEXT_LINE = 3;

	public static final int CF_INDENT_PARAMS_SAME_LINE = 4;

	public static final int CF_INDENT_PARAMS_DEFAULT_VALUE = CF_INDENT_PARAMS_LEAVE_AS_IS;

	public static final String CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_ENABLE = "format.indent.more_per_line_if_less_than_enable";

	public static final boolean CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_ENABLE_DEFAULT_VALUE = false;

	public static final String CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_THRESHOLD = "format.indent.more_per_line_if_less_than_threshold";

	/**
	 * Default threshold 5 pairs with CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_ENABLE, whose own
	 * default is false.
	 */
	public static final int CF_INDENT_MORE_PER_LINE_IF_LESS_THAN_THRESHOLD_DEFAULT_VALUE = 5;

	public static final String CF_INDENT_PREPROC = "format.indent.preproc";

	public static final int CF_INDENT_PREPROC_LEAVE_AS_IS = 1;

	public static final int CF_INDENT_PREPROC_INDENT = 2;

	public static final int CF_INDENT_PREPROC_INDENT_CONTENT = 3;

	public static final int CF_INDENT_PREPROC_RESET_INDENT = 4;

	public static final int CF_INDENT_PREPROC_INDENT_CONTENT_EXCEPT_FIRST = 5;

	public static final int CF_INDENT_PREPROC_DEFAULT_VALUE = CF_INDENT_PREPROC_LEAVE_AS_IS;

	public static final String CF_INDENT_PRESERVE_SL_COMMENT_COLUMN_ZERO = "format.indent.preserve_sl_comment_column_zero";

	/**
	 * Column-zero single-line comments are preserved and multi-line comments are indented by
	 * default.
	 */
	public static final boolean CF_INDENT_PRESERVE_SL_COMMENT_COLUMN_ZERO_DEFAULT_VALUE = true;

	public static final String CF_INDENT_ML_COMMENTS = "format.indent.multiline_comments";

	public static final boolean CF_INDENT_ML_COMMENTS_DEFAULT_VALUE = true;

	public static final String CF_ADD_NEW_LINE_AFTER_BEGIN_AND_BEFORE_END = "format.indent.add_new_line_after_begin_and_before_end";

	public static final boolean CF_ADD_NEW_LINE_AFTER_BEGIN_AND_BEFORE_END_DEFAULT_VALUE = false;

	public static final String CF_ADD_NEW_LINE_AFTER_END = "format.indent.add_new_line_after_end";

	public static final boolean CF_ADD_NEW_LINE_AFTER_END_DEFAULT_VALUE = false;

	public static final String CF_INDENT_SKIP_ASSIGNS = "format.indent.skip_assigns";

	public static final boolean CF_INDENT_SKIP_ASSIGNS_DEFAULT_VALUE = false;

	public static final String CF_INDENT_SKIP_ML_MACRO_DEFS = "format.indent.skip.ml.macro.definitions";

	public static final boolean CF_INDENT_SKIP_ML_MACRO_DEFS_DEFAULT_VALUE = false;

	public static final String CF_INDENT_IGNORE_LINES_STARTING_WITH = "format.indent.ignore_lines";

	public static final String CF_INDENT_IGNORE_LINES_STARTING_WITH_DEFAULT_VALUE = "";

	public static final String CF_NO_INDENT_KEYWORDS = "format.indent.no_indent_keywords";

	public static final String CF_NO_INDENT_KEYWORDS_DEFAULT_VALUE = "";

	/**
	 * Key for a comma-separated macro list; the default that follows lists OVM entries first, then
	 * UVM ones, each written with a trailing "()" and separated by ", ".
	 */
	public static final String CF_INDENT_IMPLICIT_SEMI_MACROS = "format.indent.implicit_semi_macros";

	// Default OVM/UVM implicit semicolon macros, comma separated
	public static final String CF_INDENT_IMPLICIT_SEMI_MACROS_DEFAULT_VALUE = "ovm_info(), ovm_warning(), ovm_error(), ovm_fatal(), ovm_create(), ovm_create_on(), ovm_do(), ovm_do_pri(), ovm_do_with(), ovm_do_pri_with(), ovm_do_on(), "
			+ "ovm_do_on_pri(), ovm_do_on_with(), ovm_do_on_pri_with(), ovm_do_seq(), ovm_do_seq_with(), ovm_send(), ovm_send_pri(), ovm_rand_send(), ovm_rand_send_pri(), ovm_rand_send_with(), "
			+ "ovm_rand_send_pri_with(), ovm_do_callbacks(), ovm_do_obj_callbacks(), ovm_do_task_callbacks(), ovm_do_callbacks_exit_on(), ovm_do_obj_callbacks_exit_on(), ovm_cb_trace(), ovm_cb_trace_noobj(), "
			+ "uvm_info(), uvm_warning(), uvm_error(), uvm_fatal(), uvm_create(), uvm_create_on(), uvm_create_seq(), uvm_do(), uvm_do_pri(), uvm_do_with(), uvm_do_pri_with(), uvm_do_on(), uvm_do_on_pri(), "
			+ "uvm_do_on_with(), uvm_do_on_pri_with(), uvm_do_seq(), uvm_do_seq_with(), uvm_send(), uvm_send_pri(), uvm_rand_send(), uvm_rand_send_pri(), uvm_rand_send_with(), uvm_rand_send_pri_with(), "
			+ "uvm_register_cb(), uvm_set_super_type(), uvm_do_callbacks(), uvm_do_obj_callbacks(), uvm_do_callbacks_exit_on(), uvm_do_obj_callbacks_exit_on(), uvm_cb_trace(), uvm_cb_trace_noobj()";

	/**
	 * Open- and close-scope macro lists default to the empty string.
	 */
	public static final String CF_INDENT_OPEN_SCOPE_MACROS = "format.indent.open_scope_macros";



	// CSOFF: VisibilityModifier



	public static final String CF_INDENT_OPEN_SCOPE_MACROS_DEFAULT_VALUE = ""; //$NON-NLS-1$

	public static final String CF_INDENT_CLOSE_SCOPE_MACROS = "format.indent.close_scope_macros"; //$NON-NLS-1$

	public static final String CF_INDENT_CLOSE_SCOPE_MACROS_DEFAULT_VALUE = ""; //$NON-NLS-1$

	public static final String CF_INDENT_ASSUME_IMPLICIT_SEMI_MACROS = "format.indent.assume_implicit_semi_macros"; //$NON-NLS-1$

	/**
	 * Off by default, independently of the implicit-semicolon macro list above.
	 */
	public static final boolean CF_INDENT_ASSUME_IMPLICIT_SEMI_MACROS_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN = "format.vertical_align"; //$NON-NLS-1$

	public static final boolean CF_VERTICAL_ALIGN_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_INDEPENDENT_IFDEFS = "format.vertical_align.independent_ifdefs"; //$NON-NLS-1$

	public static final boolean CF_VERTICAL_ALIGN_INDEPENDENT_IFDEFS_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_TOKENS = "format.vertical_align.tokens"; //$NON-NLS-1$

	/**
	 * Per-language comma-separated token lists: "=,<=" for VLOG, ":=,<=,=>" for VHDL and "=,=="
	 * for e; all three are defaults for the one key CF_VERTICAL_ALIGN_TOKENS.
	 */
	public static final String CF_VERTICAL_ALIGN_TOKENS_DEFAULT_VLOG_VALUE = "=,<=";

	public static final String CF_VERTICAL_ALIGN_TOKENS_DEFAULT_VHDL_VALUE = ":=,<=,=>"; //$NON-NLS-1$

	public static final String CF_VERTICAL_ALIGN_TOKENS_DEFAULT_E_VALUE = "=,=="; //$NON-NLS-1$

	public static final String CF_VERTICAL_ALIGN_CONSECUTIVE_LINES = "format.vertical_align.consecutive_lines"; //$NON-NLS-1$

	public static final boolean CF_VERTICAL_ALIGN_CONSECUTIVE_LINES_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_SL_COMMENTS = "format.vertical_align.sl_comments"; //$NON-NLS-1$

	/**
	 * The default constants for the align flags in this stretch drop the CF_ prefix that their
	 * keys carry.
	 */
	public static final boolean VERTICAL_ALIGN_SL_COMMENTS_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_PAREN = "format.vertical_align.paren"; //$NON-NLS-1$

	public static final boolean VERTICAL_ALIGN_PAREN_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_CURLY = "format.vertical_align.curly"; //$NON-NLS-1$

	public static final boolean VERTICAL_ALIGN_CURLY_DEFAULT_VALUE = false;

	public static final String CF_VERTICAL_ALIGN_VREGEX = "format.vertical_align.vregex"; //$NON-NLS-1$

	public static final String VERTICAL_ALIGN_VREGEX_DEFAULT_VALUE = "";

	public static final String CF_VERTICAL_ALIGN_VREGEX_COMPACT_WS = "format.vertical.align.vregex.compact.whitespace"; //$NON-NLS-1$

	/**
	 * Defaults to false, as does the vregex text default "" above.
	 */
	public static final boolean CF_VERTICAL_ALIGN_VREGEX_COMPACT_WS_DEFAULT_VALUE = false;

	public static final String CF_LINE_WRAP = "format.line_wrap"; //$NON-NLS-1$

	public static final boolean CF_LINE_WRAP_DEFAULT_VALUE = false;

	public static final String CF_LINE_WRAP_THRESHOLD = "format.line_wrap.threshold"; //$NON-NLS-1$

	/**
	 * Default threshold 80 while wrapping itself, CF_LINE_WRAP, defaults to false; the preview
	 * uses its own threshold of 50 from CF_PREVIEW_LINE_WRAP_THRESHOLD_DEFAULT_VALUE.
	 */
	public static final int CF_LINE_WRAP_THRESHOLD_DEFAULT_VALUE = 80;

	public static final String CF_LINE_WRAP_SL_COMMENTS = "format.line_wrap.sl_comments"; //$NON-NLS-1$

	public static final boolean CF_LINE_WRAP_SL_COMMENTS_DEFAULT_VALUE = false;

	public static final String CF_LINE_WRAP_ML_COMMENTS = "format.line_wrap.ml_comments"; //$NON-NLS-1$

	public static final boolean CF_LINE_WRAP_ML_COMMENTS_DEFAULT_VALUE = false;

	public static final String CF_EXTERNAL = "format.external"; //$NON-NLS-1$

	public static final boolean CF_EXTERNAL_DEFAULT_VALUE = false;

	public static final String CF_EXTERNAL_COMMAND = "format.external.command"; //$NON-NLS-1$

	/** Format a code using the external formatter. */
	public static final String CF_EXTERNAL_COMMAND_DEFAULT_VALUE = "format_code %f"; //$NON-NLS-1$

	public static final String CF_PRE_EXTERNAL = "format.pre_external"; //$NON-NLS-1$

	public static final boolean CF_PRE_EXTERNAL_DEFAULT_VALUE = false;

	public static final String CF_PRE_EXTERNAL_COMMAND = "format.pre_external.command"; //$NON-NLS-1$

	/**
	 * The main, pre and post command defaults each end in the same %f token and each sits behind
	 * its own enable flag that defaults to false.
	 */
	public static final String CF_PRE_EXTERNAL_COMMAND_DEFAULT_VALUE = "pre_format_code %f"; //$NON-NLS-1$

	public static final String CF_POST_EXTERNAL = "format.post_external"; //$NON-NLS-1$

	public static final boolean CF_POST_EXTERNAL_DEFAULT_VALUE = false;

	public static final String CF_POST_EXTERNAL_COMMAND = "format.post_external.command"; //$NON-NLS-1$

	public static final String CF_POST_EXTERNAL_COMMAND_DEFAULT_VALUE = "post_format_code %f"; //$NON-NLS-1$

	public static final String CF_PREVIEW_SHOW_INVISIBLE_CHARACTERS = "format.preview.show_invisible_characters"; //$NON-NLS-1$

	public static final boolean CF_PREVIEW_SHOW_INVISIBLE_CHARACTERS_DEFAULT_VALUE = false;

	public static final String CF_PREVIEW_LINE_WRAP_THRESHOLD = "format.preview.line_wrap_threshold"; //$NON-NLS-1$

	public static final int CF_PREVIEW_LINE_WRAP_THRESHOLD_DEFAULT_VALUE = 50;

	/**
	 * These three texts are repeated as literals in CF_AUTOFORMAT_ON_PASTE_OPTIONS in the same
	 * order, so a stored choice compares equal to one of these constants.
	 */
	public static final String CF_AUTOFORMAT_ON_PASTE_DISABLED = "Disabled"; //$NON-NLS-1$

	public static final String CF_AUTOFORMAT_ON_PASTE_ONLY_INDENT = "Only indent"; //$NON-NLS-1$

	public static final String CF_AUTOFORMAT_ON_PASTE_FULL_FORMAT = "Full formatting"; //$NON-NLS-1$


	/**
	 * Moves the task tag settings from the old per-language preference nodes into the plugin's preference store.
	 */
	public static void migrateTaskTags(){

		// Tags and priorities from all accepted nodes collect in two parallel lists; index i of
		// one matches index i of the other because each accepted node adds arrays of equal length.
		List<String> taskTagsNames = new ArrayList<String>();
		List<String> taskTagsPriorities = new ArrayList<String>();
		// Starts true and is ANDed with each migrated node's flag, so a single node that stored
		// false makes the merged setting case-insensitive.
		boolean caseSensitive = true;

		// Legacy node ids visited in this order; for a tag name found in more than one node, the
		// later node's priority wins in the map built further down.
		final List<String> ids = Arrays.asList(new String[]{"ro.evvono.edt", "ro.evvono.vlogdt", "ro.evvono.vhdldt"});

		for (final String id : ids) {
			// A null node for an id skips that id without touching anything.
			IEclipsePreferences store = DVTPlugin.getDefault().getPreferences(id);

			if (store == null){
				continue;
			}

			String oldTags = store.get("taskTags", null); //$NON-NLS-1$

			// A node with no tags, or an empty tag string, is skipped and keeps all its legacy
			// keys.
			if ((oldTags == null) || oldTags.isEmpty()){
				continue;
			}

			final String[] oldTagsList = oldTags.split(";");

			String oldPriorities = store.get("taskTagsPriorities", null); //$NON-NLS-1$

			if ((oldPriorities == null) || oldPriorities.isEmpty()){
				continue;
			}

			final String[] oldPrioritiesList = oldPriorities.split(";");

			// Priorities must pair one to one with tags; on a count mismatch, e.g. 3 tags and 2
			// priorities, the whole node is skipped, so none of its values are merged or removed.
			if (oldPrioritiesList.length != oldTagsList.length){
				continue;
			}

			// Read with default true, so a node that never stored the flag does not turn the
			// merged result case-insensitive.
			caseSensitive = caseSensitive && store.getBoolean("taskTagsCase", true);

			taskTagsNames.addAll(Arrays.asList(oldTagsList));
			taskTagsPriorities.addAll(Arrays.asList(oldPrioritiesList));

			// Delete previous old settings.
			store.remove("taskTags");
			// Removal happens only for nodes whose data was merged in this pass.
			store.remove("taskTagsPriorities");
			store.remove("taskTagsCase");

			try {
				// Persists this node's removals; a BackingStoreException is caught and ignored,
				// and the loop continues with the next id.
				store.flush();
			} catch (final BackingStoreException e) {
			}
		}

		// Nothing merged: the plugin store is left exactly as it was, including taskTagsCase.
		if (taskTagsNames.isEmpty()){
			return;
		}

		// Prepare the general pairing as a map.
		final Map<String, String> uniqueMap = new TreeMap<String, String>();

		for (int i = 0; i < Math.min(taskTagsNames.size(), taskTagsPriorities.size()); i++) {
			uniqueMap.put(taskTagsNames.get(i), taskTagsPriorities.get(i));
		}

		// Add the old Values at the end of other values, to not modify any
		// possible existing values.

		String taskTagsString = DVTPlugin.getDefault().getPreferenceStore().getString("taskTags");

		if (taskTagsString == null){
			taskTagsString = ""; //$NON-NLS-1$
		}

		// Existing tags stay first and migrated ones are appended, each preceded by ';'; existing
		// entries are not compared with migrated ones, so a tag present in both lists appears in
		// both places.
		final StringBuilder tagsStringBuilder = new StringBuilder(taskTagsString);

		String taskTagsPrioritiesString = DVTPlugin.getDefault().getPreferenceStore().getString(
				"taskTagsPriorities");

		if (taskTagsPrioritiesString == null){
			taskTagsPrioritiesString = ""; //$NON-NLS-1$
		}

		final StringBuilder priorityStringBuilder = new StringBuilder(taskTagsPrioritiesString);

		// Both builders receive one entry per map key in the same order, which keeps the tag and
		// priority strings aligned index by index.
		for (final Map.Entry<String, String> entry : uniqueMap.entrySet()) {
			tagsStringBuilder.append(";").append(entry.getKey());
			priorityStringBuilder.append(";").append(entry.getValue());
		}

		// Remove the leading delimiter.
		taskTagsString = DVTStringUtil.replaceFirst(FIRST_DELIMITER, tagsStringBuilder.toString(), ""); //$NON-NLS-1$

		taskTagsPrioritiesString = DVTStringUtil.replaceFirst(FIRST_DELIMITER, priorityStringBuilder.toString(), ""); //$NON-NLS-1$

		DVTPlugin.getDefault().getPreferenceStore().setValue("taskTags", taskTagsString);
		DVTPlugin.getDefault().getPreferenceStore().setValue("taskTagsPriorities",
				taskTagsPrioritiesString);
		// Overwrites the case flag with the merged value even when the store already held one.
		DVTPlugin.getDefault().getPreferenceStore().setValue("taskTagsCase", caseSensitive);
	}

	/**
	 * @return the set of task tags
	 */
	public static String[] getTaskTagsNames(){
		// JFace getString returns "" for an unset key, which the check below turns into an empty
		// array.
		final String taskTags = DVTPlugin.getDefault().getPreferenceStore().getString("taskTags"); //$NON-NLS-1$

		// An empty or unset list returns an empty array instead of the one-element [""] that
		// "".split(";") would give; a trailing ';' adds no empty last entry because split drops
		// trailing empty strings.
		if ((taskTags == null) || taskTags.isEmpty()){
			return new String[0];
		}

		// Split a string into multiple task tags.
		return taskTags.split(";");
	}

	/**
	 * @return the set of task tag priorities
	 */
	public static String[] getTaskTagsPriorities(){
		final String taskTagsPriorities = DVTPlugin.getDefault().getPreferenceStore().getString("taskTagsPriorities"); //$NON-NLS-1$

		if ((taskTagsPriorities == null) || taskTagsPriorities.isEmpty()){
			return new String[0];
		}

		// Same shape as getTaskTagsNames; callers match the two arrays by position, not by name.
		return taskTagsPriorities.split(";");
	}

	public static String[] getDefaultTaskTags(){
		// Reads the registered default, not the current value; before setDefaultTaskTags runs,
		// getDefaultString yields "" and the result is a one-element array holding an empty
		// string.
		return DVTPlugin.getDefault().getPreferenceStore().getDefaultString("taskTags").split(";"); //$NON-NLS-1$
	}

	public static String[] getDefaultTaskTagsPriorities(){
		// Same rule as getDefaultTaskTags for the priorities default; after setDefaultTaskTags it
		// yields Normal, High, Low, Low.
		return DVTPlugin.getDefault().getPreferenceStore().getDefaultString("taskTagsPriorities").split(";"); //$NON-NLS-1$
	}

	public static void setDefaultTaskTags(){
		// Same text as TASK_TAGS_VAL and TASK_TAGS_PRIORITIES_VAL, written here as literals, so
		// each pair must be kept identical.
		DVTPlugin.getDefault().getPreferenceStore().setDefault("taskTags", "TODO;FIXME;XXX;HINT");
		DVTPlugin.getDefault().getPreferenceStore().setDefault("taskTagsPriorities", "Normal;High;Low;Low");
		// Registers defaults only, matching TASK_TAGS_CASE_VAL and TASK_TAGS_HIDE_VAL; values the
		// user already stored stay in effect.
		DVTPlugin.getDefault().getPreferenceStore().setDefault("taskTagsCase", false);
		DVTPlugin.getDefault().getPreferenceStore().setDefault("taskTagsHide", false);
	}

	/**
	 * Get the index of a specified priority.
	 *
	 * @param priority
	 *            a String representing the priority.
	 * @return the index, or -1 if the priority was not found.
	 */
	public static int getTaskTagPriorityIndex(final String priority){

		// Linear scan over TASK_PRIORITIES with case-sensitive equals: "High" gives 2, while
		// "high" or null gives -1.
		for (int i = 0; i < TASK_PRIORITIES.length; i++) {
			if (TASK_PRIORITIES[i].equals(priority)){
				return i;
			}
		}

		return -1;
	}

	/**
	 * @param taskTag
	 *            a task tag to be checked if it is present in the preferences
	 * @return the task tag priority if the task tag is in the preferences, <code>null</code> otherwise
	 */
	public static String getTaskTagPriority(final String taskTag){

		// Both lists are re-read from the store on every call, so the result reflects the latest
		// saved settings.
		final String[] taskTags = getTaskTagsNames();
		final String[] taskTagsPriorities = getTaskTagsPriorities();

		for (int i = 0; i < Math.min(taskTags.length, taskTagsPriorities.length); i++) {
			// The case flag is read anew from the store for each entry examined.
			if (PrefConst.getTaskTagsCaseSensitive()){
				if (taskTags[i].equals(taskTag)){
					return taskTagsPriorities[i];
				}
			} else {
				if (taskTags[i].equalsIgnoreCase(taskTag)){
					return taskTagsPriorities[i];
				}
			}
		}

		// Reached when no tag matches, and also when either stored list is empty.
		return null;
	}

	/**
	 * @return true if the task tag search is case sensitive
	 */
	public static boolean getTaskTagsCaseSensitive(){
		// getBoolean yields false when nothing is stored and no default is registered, the same
		// value setDefaultTaskTags registers.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("taskTagsCase"); //$NON-NLS-1$
	}

	/**
	 * @return true if the task tags should not be visible in the source code
	 */
	public static boolean getHideTaskTags(){
		// Same fallback as the case flag: false, meaning tags stay visible, until a value is
		// stored.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("taskTagsHide"); //$NON-NLS-1$
	}

    public static boolean getTypesViewSortByType() {
        // Literal equals TYPES_VIEW_SORT_BY_TYPE; the setter below uses the same literal, so
        // renaming the key means editing both.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typesViewSortByType"); //$NON-NLS-1$
    }

	/**
	 * Sets the "Sort By Type" toggle value in the types view.
	 */
	public static void setTypesViewSortByType(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("typesViewSortByType", b);
    }

    /**
     * Set the value of sync with hierarchy action of the types view
     *
     * @param value
     *            the value
     */
    public static void setTypesViewSyncWithHierarchy(final boolean value) {
        // Writes the literal equal to TYPES_VIEW_SYNC_WITH_HIERARCHY, which has no default
        // constant; the getter below falls back to false.
        DVTPlugin.getDefault().getPreferenceStore().setValue("typesViewSyncWithHierarchy", value);
    }

    /**
     * @return the value of sync with hierarchy preference
     */
    public static boolean getTypesViewSyncWithHierarchy() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typesViewSyncWithHierarchy"); //$NON-NLS-1$
    }

	/**
	 * @return the types view show ports toggle action state.
	 */
	public static boolean getTypesViewShowPorts() {
		// Uses the literal "typesview.showPorts", the text of TYPES_SHOW_PORTS, whose default
		// constant TYPES_SHOW_PORTS_VAL is true.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typesview.showPorts");
	}

	/**
	 * @return the types view show ports below toggle action state.
	 */
	public static boolean getTypesViewShowPortsBelow() {
		// Literal equals TYPES_SHOW_PORTS_BELOW, whose default constant is false.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typesview.showPortsBelow");
	}

	/**
	 * Sets the value.
	 *
	 * @param value
	 *            the value
	 */
	public static void setTypesViewShowPorts(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typesview.showPorts", value);
	}

	/**
	 * Sets the value.
	 *
	 * @param value
	 *            the value
	 */
	public static void setTypesViewShowPortsBelow(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typesview.showPortsBelow", value);
	}

    /* MACROS VIEW */

	// VLOG

	/**
	 * @return Hide lazy evaluated if, ifndef, ifdef. virtual code guard macros toggle action state.
	 */
	public static boolean getMacrosViewVlogdtHideIfndefGuardsLazy() {
		// Literal equals MACROS_VIEW_VLOGDT_HIDE_IFNDEF_GUARDS_LAZY, whose default constant is
		// true; getBoolean returns that only once it is registered.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("macrosViewVlogdtHideIfndefGuardsLazy");
	}

	/**
	 * Sets "Hide lazy evaluated if, ifndef, ifdef. virtual code guard macros" flag value.
	 */
	public static void setMacrosViewVlogdtHideIfndefGuardsLazy(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("macrosViewVlogdtHideIfndefGuardsLazy", value);
	}

	/**
	 * @return Hide lazy evaluated config undefined macros toggle action state.
	 */
	public static boolean getMacrosViewVlogdtHideConfigUnDefinedLazy() {
		// Literal equals MACROS_VIEW_VLOGDT_HIDE_CONFIG_UN_DEFINED_LAZY, default constant true.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("macrosViewVlogdtHideConfigUnDefinedLazy");
	}

	/**
	 * Sets "Hide lazy evaluated config undefined macros" flag value
	 */
	public static void setMacrosViewVlogdtHideConfigUnDefinedLazy(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("macrosViewVlogdtHideConfigUnDefinedLazy", value);
	}

	/**
	 * @return Hide lazy evaluated macros which have replacement toggle action state.
	 */
	public static boolean getMacrosViewVlogdtHideReplacementLazy() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("macrosViewVlogdtHideReplacementLazy");
	}

	/**
	 * Sets "Hide lazy evaluated macros which have replacement" flag value
	 */
	public static void setMacrosViewVlogdtHideHasReplacementLazy(final boolean value) {
		// The setter name says HasReplacement, but the key is the same one
		// getMacrosViewVlogdtHideReplacementLazy reads, so the two form a pair.
		DVTPlugin.getDefault().getPreferenceStore().setValue("macrosViewVlogdtHideReplacementLazy", value);
	}

    public static boolean getSearchViewHideConstraintModes() {
        // The key text carries a vlogdt infix although the method name does not; the default
        // constant SEARCH_VIEW_VLOGDT_HIDE_CONSTRAINT_MODES_VAL is false.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("searchViewVlogdtHideConstraintModes"); //$NON-NLS-1$
    }

	/**
	 * Sets "Hide the search constraint modes" flag value
	 */
	public static void setSearchViewHideConstraintModes(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("searchViewVlogdtHideConstraintModes", b);
    }

    public static boolean getSearchViewHideRandModes() {
        // Literal equals SEARCH_VIEW_VLOGDT_HIDE_RAND_MODES, default false.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("searchViewVlogdtHideRandModes"); //$NON-NLS-1$
    }

	/**
	 * Sets "Hide the search random modes" flag value
	 */
	public static void setSearchViewHideRandModes(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("searchViewVlogdtHideRandModes", b);
    }

    public static boolean getChecksViewSortByType() {
        // Literal equals CHECKS_VIEW_SORT_BY_TYPE, whose default constant is true.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewSortByType"); //$NON-NLS-1$
    }

	/**
	 * Sets "Sort by type" flag value.
	 */
	public static void setChecksViewSortByType(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewSortByType", b); //$NON-NLS-1$
    }

	/**
	 * @return "Hide e expect" flag value
	 */
	public static boolean getChecksViewEdtHideExpects() {
		// Each checks view getter and setter below pairs on one literal equal to a CHECKS_VIEW_*
		// constant declared without a default.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewEdtHideExpects");
	}

	/**
	 * Sets "Hide e expects".
	 */
	public static void setChecksViewEdtHideExpects(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewEdtHideExpects", value);
	}

	/**
	 * @return "Hide e assumptions" flag value
	 */
	public static boolean getChecksViewEdtHideAssumptions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewEdtHideAssumptions");
	}

	/**
	 * Sets "Hide e assumptions".
	 */
	public static void setChecksViewEdtHideAssumptions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewEdtHideAssumptions", value);
	}

	/**
	 * @return "Hide e checks" flag value
	 */
	public static boolean getChecksViewEdtHideChecks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewEdtHideChecks");
	}

	/**
	 * Sets "Hide e checks".
	 */
	public static void setChecksViewEdtHideChecks(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewEdtHideChecks", value);
	}

	/**
	 * @return "Hide e assertions" flag value
	 */
	public static boolean getChecksViewEdtHideAssertions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewEdtHideAssertions");
	}

	/**
	 * Sets "Hide e assertions".
	 */
	public static void setChecksViewEdtHideAssertions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewEdtHideAssertions", value);
	}

	/**
	 * @return "Hide vlog concurrent assumptions" flag value
	 */
	public static boolean getChecksViewVlogdtHideConcurrentAssumptions() {
		// The vlog check toggles split assumptions and assertions into concurrent and immediate
		// kinds, each with its own key.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideConcurrentAssumptions");
	}

	/**
	 * Sets "Hide vlog concurrent assumptions".
	 */
	public static void setChecksViewVlogdtHideConcurrentAssumptions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideConcurrentAssumptions", value);
	}

	/**
	 * @return "Hide vlog immediate assumptions" flag value
	 */
	public static boolean getChecksViewVlogdtHideImmediateAssumptions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideImmediateAssumptions");
	}

	/**
	 * Sets "Hide vlog immediate assumptions".
	 */
	public static void setChecksViewVlogdtHideImmediateAssumptions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideImmediateAssumptions", value);
	}

	/**
	 * @return "Hide vlog concurrent assertions" flag value
	 */
	public static boolean getChecksViewVlogdtHideConcurrentAssertions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideConcurrentAssertions");
	}

	/**
	 * Sets "Hide vlog concurrent assertions".
	 */
	public static void setChecksViewVlogdtHideConcurrentAssertions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideConcurrentAssertions", value);
	}

	/**
	 * @return "Hide vlog immediate assertions" flag value
	 */
	public static boolean getChecksViewVlogdtHideImmediateAssertions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideImmediateAssertions");
	}

	/**
	 * Sets "Hide vlog immediate assertions".
	 */
	public static void setChecksViewVlogdtHideImmediateAssertions(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideImmediateAssertions", value);
	}

	/**
	 * @return "Hide vlog expects" flag value
	 */
	public static boolean getChecksViewVlogdtHideExpects() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("checksViewVlogdtHideExpects");
	}

	/**
	 * Sets "Hide vlog expects".
	 */
	public static void setChecksViewVlogdtHideExpects(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("checksViewVlogdtHideExpects", value);
	}

	/**
	 * @return "Sort by type" flag of the coverage items
	 */
    public static boolean getCoverageViewSortByType() {
        // Literal equals COVERAGE_VIEW_SORT_BY_TYPE, whose default constant is true.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("coverageViewSortByType"); //$NON-NLS-1$
    }

	/**
	 * Sets "Sort by type" flag value.
	 */
	public static void setCoverageViewSortByType(final boolean b) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("coverageViewSortByType", b); //$NON-NLS-1$
    }

	/**
	 * @return the layers view "Show supertypes layers" toggle state.
	 */
	public static boolean getLayersViewShowVlogSupertypeLayers() {
		// Literal equals LAYERS_VIEW_SHOW_VLOG_SUPERTYPE_LAYERS, default false.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.vlog.showSuperTypeLayers");
	}

	/**
	 * @return the layers view "Show subtypes layers" toggle state.
	 */
	public static boolean getLayersViewShowVlogSubtypeLayers() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.vlog.showSubTypeLayers");
	}

	/**
	 * @return the layers view "Show type layers" toggle state.
	 */
	public static boolean getLayersViewShowVlogTypeLayers() {
		// Literal equals LAYERS_VIEW_SHOW_VLOG_TYPE_LAYERS, the one vlog layer toggle whose
		// default is true.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.vlog.showTypeLayers");
	}

	/**
	 * Sets the value for layers view "show supertypes layers" toggle state.
	 *
	 * @param value
	 *            the value
	 */
	public static void setLayersViewShowVlogSupertypeLayers(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.vlog.showSuperTypeLayers", value);
	}

	/**
	 * Sets the value layers view "show subtypes layers" toggle state.
	 *
	 * @param value
	 *            the value
	 */
	public static void setLayersViewShowVlogSubtypeLayers(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.vlog.showSubTypeLayers", value);
	}

	/**
	 * Sets the value for layers view "show type layers" toggle state.
	 *
	 * @param value
	 *            the value
	 */
	public static void setLayersViewShowVlogTypeLayers(final boolean value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.vlog.showTypeLayers", value);
	}

	/**
	 * @return true if supertype layers should be displayed
	 */
	public static boolean getLayersViewShowESupertypeLayers() {
		// Literal equals LAYERS_VIEW_SHOW_E_SUPERTYPE_LAYERS, default false.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.e.showSuperTypeLayers");
	}


	
	// Preference methods

	public static boolean getLayersViewShowESubtypeLayers() {			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.e.showSubTypeLayers"); };
	/**
	 * Combined sub- and super-type toggle for e, default false via
	 * LAYERS_VIEW_SHOW_E_SUBTYPE_SUPERTYPE_LAYERS_VAL; the trailing ';' after these one-line
	 * bodies is an empty member declaration with no effect.
	 */
	public static boolean getLayersViewShowESubtypeSupertypeLayers() { return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.e.showSubAndSuperTypeLayers"); };
	public static boolean getLayersViewShowETypeLayers() { 			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("layersview.e.showTypeLayers"); };

	/**
	 * Setters for the four e layer toggles, each writing the same literal key its getter reads.
	 */
	public static void setLayersViewShowESupertypeLayers(boolean show) {DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.e.showSuperTypeLayers", show); };
	public static void setLayersViewShowESubtypeLayers(boolean show) { DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.e.showSubTypeLayers", show); };
	public static void setLayersViewShowESubtypeSupertypeLayers(boolean show) { DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.e.showSubAndSuperTypeLayers", show); };
	public static void setLayersViewShowETypeLayers(boolean show) { DVTPlugin.getDefault().getPreferenceStore().setValue("layersview.e.showTypeLayers", show); };
	
	
	// Editor
	public static final String[] CF_AUTOFORMAT_ON_PASTE_OPTIONS = new String[]{"Disabled", "Only indent", "Full formatting"};
	public static final String CF_AUTOFORMAT_ON_PASTE = "format.format_on_paste";
	public static final String CF_AUTOFORMAT_ON_PASTE_LABEL = "Automatically format the code pasted from clipboard";
	// last new file dialog
	public static final String LAST_NEW_FILE_TEMPLATE = "last.new.file.template";
	/**
	 * Name of the template used when none was chosen before; getLastNewFileTemplate returns it
	 * only once registered as the default.
	 */
	public static final String LAST_NEW_FILE_TEMPLATE_VALUE = "default"; 
	// Design Hierarchy
	public static final String DESIGN_HIERARCHY_SHOW_PORTS = "designhierarchyview.showPorts";
	public static final String DESIGN_HIERARCHY_SHOW_PORTS_BELOW = "designhierarchyview.showPortsBelow";
	public static final String DESIGN_HIERARCHY_VIEW_SORT_ALPHABETICALLY = "designhierarchyview.sortalphabetically";
	public static final String DESIGN_HIERARCHY_VIEW_PREPEND_LIBRARY = "designhierarchyview.prependLibrary";
	public static final String DESIGN_HIERARCHY_VIEW_HIDE_GENERATES = "designhierarchyview.hideGenerates";
	public static final String DESIGN_HIERARCHY_SHOW_UPF = "designhierarchyview.showUPF";
	public static final String DESIGN_HIERARCHY_SHOW_PD_COLOR = "designhierarchyview.showPDColor";
	public static final String DESIGN_HIERARCHY_SHOW_PD_COLOR_BACKGROUND = "designhierarchyview.UPFColorBackground";
	public static final String DESIGN_HIERARCHY_SHOW_PD_COLOR_TEXT = "designhierarchyview.UPFColorText";
	/**
	 * Ports shown but not below, generates hidden, UPF shown and its power domain color applied to
	 * text rather than background by default.
	 */
	public static final boolean DESIGN_HIERARCHY_SHOW_PORTS_VAL = true;
	public static final boolean DESIGN_HIERARCHY_SHOW_PORTS_BELOW_VAL = false;
	public static final boolean DESIGN_HIERARCHY_VIEW_SORT_ALPHABETICALLY_VAL = false;
	public static final boolean DESIGN_HIERARCHY_VIEW_PREPEND_LIBRARY_VAL = false;
	public static final boolean DESIGN_HIERARCHY_VIEW_HIDE_GENERATES_VAL = true;
	public static final boolean DESIGN_HIERARCHY_SHOW_UPF_VAL = true;
	public static final boolean DESIGN_HIERARCHY_SHOW_PD_COLOR_VAL = true;
	public static final boolean DESIGN_HIERARCHY_SHOW_PD_COLOR_BACKGROUND_VAL = false;
	public static final boolean DESIGN_HIERARCHY_SHOW_PD_COLOR_TEXT_VAL = true;
	
	/**
	 * These getters read through the DESIGN_HIERARCHY_* constants rather than literals, so the key
	 * text lives in one place.
	 */
	public static boolean getDHViewShowPorts() {return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PORTS); };
	public static boolean getDHViewShowPortsBelow() {return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PORTS_BELOW); };
	public static boolean getDHViewSortAlphabetically() {return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_VIEW_SORT_ALPHABETICALLY); };
	public static boolean getDHViewPrependLibrary() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_VIEW_PREPEND_LIBRARY); };
	public static boolean getDHViewHideGenerates() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_VIEW_HIDE_GENERATES); };
	public static boolean getDHViewShowUPF() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_UPF); };
	public static boolean getDHViewShowPDColor() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PD_COLOR); };
	public static boolean getDHViewShowPDColorBackground() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PD_COLOR_BACKGROUND); };
	public static boolean getDHViewShowPDColorText() {	return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DESIGN_HIERARCHY_SHOW_PD_COLOR_TEXT); };

	/**
	 * The two color-mode setters for this view appear further down and use literals equal to
	 * DESIGN_HIERARCHY_SHOW_PD_COLOR_BACKGROUND and DESIGN_HIERARCHY_SHOW_PD_COLOR_TEXT.
	 */
	public static void setDHViewShowPorts(boolean val) {DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_SHOW_PORTS, val); };
	public static void setDHViewShowPortsBelow(boolean val) {DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_SHOW_PORTS_BELOW, val); };
	public static void setDHViewSortAlphabetically(boolean val) {DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_VIEW_SORT_ALPHABETICALLY, val); };
	public static void setDHViewPrependLibrary(boolean val) {	DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_VIEW_PREPEND_LIBRARY, val); };
	public static void setDHViewHideGenerates(boolean val) {	DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_VIEW_HIDE_GENERATES, val); };
	public static void setDHViewShowUPF(boolean val) {	DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_SHOW_UPF, val); };
	public static void setDHViewShowPDColor(boolean val) {	DVTPlugin.getDefault().getPreferenceStore().setValue(DESIGN_HIERARCHY_SHOW_PD_COLOR, val); };

	
  public static String getLastNewFileTemplate() {
    // getString returns "" when neither a stored template nor a registered default exists;
    // LAST_NEW_FILE_TEMPLATE_VALUE holds "default" for that role.
    return DVTPlugin.getDefault ().getPreferenceStore().getString (LAST_NEW_FILE_TEMPLATE);
  }
  
  public static void setLastNewFileTemplate(String lastUsedTemplate) {
    // Stores the given name with no check; the next getLastNewFileTemplate call returns it.
    DVTPlugin.getDefault ().getPreferenceStore().setValue(LAST_NEW_FILE_TEMPLATE, lastUsedTemplate);
  }
  
	// Trace Connection
	public static final String TRACE_CONNECTIONS_SHOW_PORTS = "traceconnectionsview.showPorts";
	public static final String TRACE_CONNECTIONS_SHOW_PORTS_BELOW = "traceconnectionsview.showPortsBelow";
	public static final String TRACE_CONNECTIONS_SHOW_CONTENT_AS_LIST = "traceconnectionsview.showContentAsList";
	public static final String TRACE_CONNECTIONS_SHOW_DECLARATIONS = "traceconnectionsview.showDeclarations";
	public static final String TRACE_CONNECTIONS_SHOW_PORT_CONNECTIONS = "traceconnectionsview.showPortConnections";
	/**
	 * These view toggles use the traceconnectionsview prefix, while the analysis options further
	 * down use the distinct traceconnections prefix, so the two groups never share a key.
	 */
	public static final boolean TRACE_CONNECTIONS_SHOW_PORTS_VAL = true;
	public static final boolean TRACE_CONNECTIONS_SHOW_PORTS_BELOW_VAL = false;
	public static final boolean TRACE_CONNECTIONS_SHOW_CONTENT_AS_LIST_VAL = false;
	public static final boolean TRACE_CONNECTIONS_SHOW_DECLARATIONS_VAL = true;
	public static final boolean TRACE_CONNECTIONS_SHOW_PORT_CONNECTIONS_VAL = true;

	
	// UVM Browser
	public static final String UVM_BROWSER_VIEW_PREF_CHANGED = "uvmcomponentsview.prefs_changed";
	/**
	 * Separate change-marker flag for this view, default false, like OUTLINE_PREF_CHANGED for the
	 * outline.
	 */
	public static final boolean UVM_BROWSER_VIEW_PREF_CHANGED_VAL = false;
	public static final String UVM_BROWSER_VIEW_SHOW_UVM_MEMBERS = "uvmcomponentsview.show_uvm_members";
	public static final String UVM_BROWSER_VIEW_GROUP_BY_PACKAGE = "uvmcomponentsview.group_by_package";
	public static final String UVM_BROWSER_VIEW_PREPEND_PACKAGE = "uvmcomponentsview.prepend_package";
	public static final String UVM_BROWSER_VIEW_SORT_BY_CATEGORY = "uvmcomponentsview.sort_by_category";
	public static final String UVM_BROWSER_VIEW_SHOW_ONLY_PUBLIC = "uvmcomponentsview.show_only_public";
	public static final String UVM_BROWSER_VIEW_SHOW_ALL_INHERITED = "uvmcomponentsview.show_all_inherited";
	public static final String UVM_BROWSER_VIEW_SHOW_PREDEFINED = "uvmcomponentsview.show_predefined";
	public static final String UVM_BROWSER_VIEW_SHOW_FIELDS = "uvmcomponentsview.show_fields";
	public static final String UVM_BROWSER_VIEW_SHOW_FUNCTIONS = "uvmcomponentsview.show_functions";
	public static final String UVM_BROWSER_VIEW_SHOW_TASKS = "uvmcomponentsview.show_tasks";
	public static final String UVM_BROWSER_VIEW_SHOW_METHODS = "uvmcomponentsview.show_methods";
	public static final String UVM_BROWSER_VIEW_SHOW_EVENTS = "uvmcomponentsview.show_event";
	public static final String UVM_BROWSER_VIEW_SHOW_DEFINITION_LAYER = "uvmcomponentsview.show_definition_layer";
	/**
	 * UVM members, package prefix and every member kind are shown by default; grouping by package,
	 * category sort, public-only, all-inherited and predefined start off.
	 */
	public static final boolean UVM_BROWSER_VIEW_SHOW_UVM_MEMBERS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_GROUP_BY_PACKAGE_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_PREPEND_PACKAGE_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SORT_BY_CATEGORY_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_SHOW_ONLY_PUBLIC_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_SHOW_ALL_INHERITED_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_SHOW_PREDEFINED_VAL = false;
	public static final boolean UVM_BROWSER_VIEW_SHOW_FIELDS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SHOW_FUNCTIONS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SHOW_TASKS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SHOW_METHODS_VAL = true;
	public static final boolean UVM_BROWSER_VIEW_SHOW_EVENTS_VAL = true;	
	public static final boolean UVM_BROWSER_VIEW_SHOW_DEFINITION_LAYER_VAL = true;
	// Verification Hierarchy
	public static final String VERIFICATION_HIERARCHY_SHOW_PORTS = "verificationhierarchyview.showPorts";
	public static final String VERIFICATION_HIERARCHY_SHOW_PORTS_BELOW = "verificationhierarchyview.showPortsBelow";
	public static final String VERIFICATION_HIERARCHY_PREPEND_PACKAGE = "verificationhierarchyview.prependPackage";
	public static final String VERIFICATION_HIERARCHY_SORT_ALPHABETICALLY = "verificationhierarchyview.sortAlphabetically";
	public static final String VERIFICATION_HIERARCHY_SHOW_COMPONENTS_ONLY = "verificationhierarchyview.showComponentsOnly";
	// Registers
	public static final String REGISTERS_SORT_BY_ADDRESS = "registersview.sortByAddress";
	/**
	 * Registers view keys have no default constants here, so their getters fall back to false
	 * until defaults are registered.
	 */
	public static final String REGISTERS_SHOW_INSPECT_VIEW_WAVE_DROM = "registersview.showInspectViewWaveDrom";
	// Factory Overrides
	public static final String FACTORY_OVERRIDES_HIDE_UNUSED_OVERRIDES = "factoryOverridesView.hideUnusedOverrides";
	/**
	 * The factory overrides, config DB and power format keys likewise have no default constants
	 * next to them.
	 */
	public static final String FACTORY_OVERRIDES_HIDE_CHAIN_OVERRIDES  = "factoryOverridesView.hideChainOverrides";
	public static final String FACTORY_OVERRIDES_HIDE_DIRECT_OVERRIDES = "factoryOverridesView.hideDirectOverrides";
	public static final String FACTORY_OVERRIDES_SHOW_INSPECT_PANEL = "factoryOverridesView.showInspectPanel";

	// Config DB
	public static final String CONFIG_DB_HIDE_UNASSOCIATED_SETTERS = "configDBView.hideUnassociatedSetters";
	public static final String CONFIG_DB_HIDE_UNASSOCIATED_GETTERS = "configDBView.hideUnassociatedGetters";
	public static final String CONFIG_DB_HIDE_ASSOCIATED_SETTERS_AND_GETTERS = "configDBView.hideAssociatedSettersAndGetters";
	public static final String CONFIG_DB_SORT_BY_EXEC = "configDBView.sortByExec";
	/**
	 * Key text shared with the literal in getConfigDBViewVlogHideReadOnlySetters and its setter.
	 */
	public static final String CONIFG_DB_HIDE_READ_ONLY_SETTERS = "configDBView.hideReadOnlySetters";
	
	// Power Format View
	public static final String POWER_FORMAT_SHOW_INSPECT_PANEL = "powerFormatView.showInspectPanel";
	
	/**
	 * Ports shown but not below, no package prefix, no alphabetical sort, and components only by
	 * default.
	 */
	public static final boolean VERIFICATION_HIERARCHY_SHOW_PORTS_VAL = true;
	public static final boolean VERIFICATION_HIERARCHY_SHOW_PORTS_BELOW_VAL = false;
	public static final boolean VERIFICATION_HIERARCHY_PREPEND_PACKAGE_VAL = false;
	public static final boolean VERIFICATION_HIERARCHY_SORT_ALPHABETICALLY_VAL = false;
	public static final boolean VERIFICATION_HIERARCHY_SHOW_COMPONENTS_ONLY_VAL = true;
	// Type Hierarchy
	public static final String TYPE_HIERARCHY_VIEW_SHOW_SUBTYPE_HIERARCHY = "typehierarchyview.show_subtype_hierarchy";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_SUPERTYPE_HIERARCHY = "typehierarchyview.show_supertype_hierarchy";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_TYPE_HIERARCHY = "typehierarchyview.show_type_hierarchy";
	public static final String TYPE_HIERARCHY_VIEW_SORT_BY_CATEGORY = "typehierarchyview.sort_by_category";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_ONLY_PUBLIC = "typehierarchyview.show_only_public";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_ALL_INHERITED = "typehierarchyview.show_all_inherited";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_PREDEFINED = "typehierarchyview.show_predefined";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_FIELDS = "typehierarchyview.show_fields";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_METHODS = "typehierarchyview.show_methods";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_FUNCTIONS = "typehierarchyview.show_functions";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_TASKS = "typehierarchyview.show_tasks";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_TCMS = "typehierarchyview.show_tcms";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_EVENTS = "typehierarchyview.show_event";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_ONEVENT = "typehierarchyview.show_onevent";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_CONSTRAINTS = "typehierarchyview.show_constraints";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_COVER_DEFINITIONS = "typehierarchyview.show_cover_definitions";
	public static final String TYPE_HIERARCHY_VIEW_SHOW_DEFINITION_LAYER = "typehierarchyview.show_definition_layer";
	public static final String TYPE_HIERARCHY_VIEW_PREPEND_PACKAGE = "typehierarchyview.prepend_package";
	/**
	 * Only the plain type hierarchy is shown by default, not the sub- or super-type one, and
	 * members default to public-only, unlike the UVM browser whose public-only default is false.
	 */
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_SUBTYPE_HIERARCHY_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_SUPERTYPE_HIERARCHY_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_TYPE_HIERARCHY_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_ONLY_PUBLIC_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_ALL_INHERITED_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_PREDEFINED_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_FIELDS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_METHODS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_FUNCTIONS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_TASKS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_TCMS_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_EVENTS_VAL = true;	
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_ONEVENT_VAL = false;	
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_CONSTRAINTS_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_COVER_DEFINITIONS_VAL = false;
	public static final boolean TYPE_HIERARCHY_VIEW_SHOW_DEFINITION_LAYER_VAL = true;
	public static final boolean TYPE_HIERARCHY_VIEW_PREPEND_PACKAGE_VAL = false;
	
	// Uvm Sequence Tree
	public static final String UVM_SEQUENCE_TREE_PREPEND_PACKAGE = "sequencetreeview.prependPackage";
	/**
	 * Off by default, read and written by getUVMSTViewPrependPackage and
	 * setUVMSTViewPrependPackage through the same literal.
	 */
	public static final boolean UVM_SEQUENCE_TREE_PREPEND_PACKAGE_VAL = false;
	
	// Call Hierarchy View
	public static final String CALL_HIERARCHY_VIEW_PREPEND_PACKAGE = "callhierarchyview.prependPackage";
	/**
	 * The prepend-package key uses lowercase callhierarchyview while the other keys in this view
	 * use callHierarchyView; store keys are case-sensitive, so each literal must match its
	 * constant exactly.
	 */
	public static final boolean CALL_HIERARCHY_VIEW_PREPEND_PACKAGE_VAL = false;
	public static final String CALL_HIERARCHY_VIEW_HIDE_OVERRIDES = "callHierarchyView.hideOverrides";
	public static final boolean CALL_HIERARCHY_VIEW_HIDE_OVERRIDES_VAL = true;
	public static final String CALL_HIERARCHY_VIEW_HIDE_CONDITIONALS = "callHierarchyView.hideConditionals";
	public static final boolean CALL_HIERARCHY_VIEW_HIDE_CONDITIONALS_VAL = false;
	public static final String CALL_HIERARCHY_VIEW_HIDE_FORKS = "callHierarchyView.hideForks";
	public static final boolean CALL_HIERARCHY_VIEW_HIDE_FORKS_VAL = false;
	public static final String CALL_HIERARCHY_VIEW_HIDE_NAMED_BLOCKS = "callHierarchyView.hideNamedBeginEnds";
	public static final boolean CALL_HIERARCHY_VIEW_HIDE_NAMED_BLOCKS_VAL = true;	
	public static final String CALL_HIERARCHY_VIEW_LINK_WITH_EDITOR = "callHierarchyView.linkWithEditor";
	public static final boolean CALL_HIERARCHY_VIEW_LINK_WITH_EDITOR_VAL = false;
	public static final String E_CALL_HIERARCHY_VIEW_SHOW_ALL_SIMILAR_LAYERS = "callHierarchyView.showAllSimilarLayers";
	public static final boolean E_CALL_HIERARCHY_VIEW_SHOW_ALL_SIMILAR_LAYERS_VAL = false;
	/**
	 * Holds the toString form of a CallHierarchyComputeStrategy constant; its default is
	 * CALL_HIERARCHY_BASE_STRATEGY_VAL further down.
	 */
	public static final String CALL_HIERARCHY_VIEW_STRATEGY = "callHierarchyView.strategy";



	public static void setDHViewShowPDColorBackground(boolean b) {
		// Literal equals DESIGN_HIERARCHY_SHOW_PD_COLOR_BACKGROUND, read by
		// getDHViewShowPDColorBackground through that constant.
		DVTPlugin.getDefault().getPreferenceStore().setValue("designhierarchyview.UPFColorBackground", b);
	}

	public static void setDHViewShowPDColorText(boolean b) {
		// Literal equals DESIGN_HIERARCHY_SHOW_PD_COLOR_TEXT, whose default constant is true.
		DVTPlugin.getDefault().getPreferenceStore().setValue("designhierarchyview.UPFColorText", b);
	}
	
	public static boolean getTCViewShowPorts() {
		// The trace connections view accessors use literals equal to the TRACE_CONNECTIONS_SHOW_*
		// constants, getter and setter on the same text.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showPorts");
	}
	
	public static boolean getTCViewShowPortsBelow() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showPortsBelow");
	}
	
	public static boolean getTCViewShowContentAsList() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showContentAsList");
	}
	
	public static boolean getTCViewShowDeclarations () {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showDeclarations");
	}
	
	public static boolean getTCViewShowPortConnections () {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("traceconnectionsview.showPortConnections");
	}
	
	public static void setTCViewShowPorts(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showPorts", val);
	}
	
	public static void setTCViewShowPortsBelow(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showPortsBelow", val);
	}

	public static void setTCViewShowContentAsList(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showContentAsList", val);
	}
	
	public static void setTCViewShowDeclarations (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showDeclarations", val);
	}
	
	public static void setTCViewShowPortConnections (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("traceconnectionsview.showPortConnections", val);
	}
	
	public static boolean getUVMBrowserViewShowUVMMembers() {
		// UVM browser accessors pair on literals equal to the UVM_BROWSER_VIEW_* constants; the
		// events key ends in the singular "show_event".
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_uvm_members");
	}
	
	public static boolean getUVMBrowserViewPrependPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.prepend_package");
	}
	
	public static boolean getUVMBrowserViewGroupByPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.group_by_package");
	}
	
	public static boolean getUVMBrowserViewSortByCategory() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.sort_by_category");
	}	
	
	public static boolean getUVMBrowserViewShowOnlyPublic() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_only_public");
	}
	
	public static boolean getUVMBrowserViewShowAllInherited() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_all_inherited");
	}
	
	public static boolean getUVMBrowserViewShowPredefined() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_predefined");
	}
	
	public static boolean getUVMBrowserViewShowFields() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_fields");
	}	
	
	public static boolean getUVMBrowserViewShowFunctions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_functions");
	}	
	
	public static boolean getUVMBrowserViewShowTasks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_tasks");
	}	
	
	public static boolean getUVMBrowserViewShowEvents() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_event");
	}	
	
	public static boolean getUVMBrowserViewShowMethods() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_methods");
	}	
	
	public static boolean getUVMBrowserViewShowDefinitionLayer() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("uvmcomponentsview.show_definition_layer");
	}	

	public static void setUVMBrowserViewShowUVMMembers(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_uvm_members", val);
	}
	
	public static void setUVMBrowserViewGroupByPackage (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.group_by_package", val);
	}
	
	public static void setUVMBrowserViewPrependPackage (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.prepend_package", val);
	}	
	
	public static void setUVMBrowserViewSortByCategory (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.sort_by_category", val);
	}	
	
	public static void setUVMBrowserViewShowOnlyPublic (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_only_public", val);
	}	
	
	public static void setUVMBrowserViewShowAllInherited (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_all_inherited", val);
	}	

	public static void setUVMBrowserViewShowPredefined (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_predefined", val);
	}	

	public static void setUVMBrowserViewShowFields (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_fields", val);
	}	

	public static void setUVMBrowserViewShowFunctions (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_functions", val);
	}	

	public static void setUVMBrowserViewShowMethods (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_methods", val);
	}	

	public static void setUVMBrowserViewShowTasks (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_tasks", val);
	}
	
	public static void setUVMBrowserViewShowEvents (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_event", val);
	}
	
	public static void setUVMBrowserViewShowDefinitionLayer (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("uvmcomponentsview.show_definition_layer", val);
	}
	

	public static boolean getVHViewShowPorts() {
		// Verification hierarchy accessors use literals equal to the VERIFICATION_HIERARCHY_*
		// constants.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.showPorts");
	}
	
	public static boolean getVHViewShowPortsBelow() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.showPortsBelow");
	}
	
	public static boolean getVHViewShowComponentsOnly() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.showComponentsOnly");
	}
	
	public static boolean getVHViewPrependPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.prependPackage");
	}
	
	public static boolean getVHViewSortAlphabetically() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("verificationhierarchyview.sortAlphabetically");
	}
	
	public static void setVHViewShowPorts(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.showPorts", val);
	}
	
	public static void setVHViewShowPortsBelow(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.showPortsBelow", val);
	}
	
	public static void setVHViewShowComponentsOnly(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.showComponentsOnly", val);
	}
	
	public static void setVHViewPrependPackage (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.prependPackage", val);
	}
	
	public static void setVHViewSortAlphabetically(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("verificationhierarchyview.sortAlphabetically", val);
	}
	
	public static boolean getTHViewShowOnlyPublic() {
		// Default is true via TYPE_HIERARCHY_VIEW_SHOW_ONLY_PUBLIC_VAL once registered; otherwise
		// getBoolean gives false.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_only_public");
	}
	
	public static boolean getTHViewSortByCategory() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.sort_by_category");
	}	
	
	/**
	 * Writes the same sort_by_category literal the getter above reads.
	 */
	public static void setTHViewSortByCategory (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.sort_by_category", val);
	}	
	
	public static boolean getTHViewShowAllInherited() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_all_inherited");
	}
	
	public static boolean getTHViewShowPredefined() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_predefined");
	}
	
	public static boolean getTHViewShowSubtype() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_subtype_hierarchy");
	}
	
	public static boolean getTHViewShowSupertype() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_supertype_hierarchy");
	}
	
	public static boolean getTHViewShowType() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_type_hierarchy");
	}
	
	public static boolean getTHViewShowDefinitionLayer() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_definition_layer");
	}
	
	public static boolean getTHViewPrependPackage() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.prepend_package");
	}	
	
	public static boolean getTHViewShowFields() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_fields");
	}	
	
	public static boolean getTHViewShowMethods() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_methods");
	}	
	
	public static boolean getTHViewShowFunctions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_functions");
	}	
	
	public static boolean getTHViewShowTasks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_tasks");
	}	
	
	public static boolean getTHViewShowTCMs() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_tcms");
	}	
	
	public static boolean getTHViewShowEvents() {
		// Like the UVM browser, the events key ends in the singular "show_event".
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_event");
	}	

	public static boolean getTHViewShowOnevent() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_onevent");
	}
	
	public static boolean getTHViewShowConstraints() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_constraints");
	}
	
	public static boolean getTHViewShowCoverDefinitions() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("typehierarchyview.show_cover_definitions");
	}
	
	public static void setTHViewShowOnlyPublic(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_only_public", val);
	}
	
	public static void setTHViewShowAllInherited(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_all_inherited", val);
	}

	public static void setTHViewShowPredefined(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_predefined", val);
	}

	public static void setTHViewShowSubtype(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_subtype_hierarchy", val);
	}

	public static void setTHViewShowSupertype(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_supertype_hierarchy", val);
	}

	public static void setTHViewShowType(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_type_hierarchy", val);
	}

	public static void setTHViewShowFields(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_fields", val);
	}

	public static void setTHViewShowMethods(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_methods", val);
	}

	public static void setTHViewShowFunctions(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_functions", val);
	}

	public static void setTHViewShowTasks(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_tasks", val);
	}

	public static void setTHViewShowTCMs(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_tcms", val);
	}

	public static void setTHViewShowEvents(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_event", val);
	}

	public static void setTHViewShowOnevent(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_onevent", val);
	}
	
	public static void setTHViewShowConstraints(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_constraints", val);
	}
	
	public static void setTHViewShowCoverDefinitions (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_cover_definitions", val);
	}
	
	public static void setTHViewShowDefinitionLayer (boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.show_definition_layer", val);
	}
	
	public static void setTHViewPrependPackage(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("typehierarchyview.prepend_package", val);
	}
	
	public static boolean getUVMSTViewPrependPackage() {
		// Literal equals UVM_SEQUENCE_TREE_PREPEND_PACKAGE, default false.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("sequencetreeview.prependPackage");
	}
	
	public static void setUVMSTViewPrependPackage(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("sequencetreeview.prependPackage", val);
	}
	
	/**
	 * Default strategy CALLEE, which is also what getCallHierarchyViewStrategy returns for any
	 * stored text other than CALLER's string form.
	 */
	public static final CallHierarchyComputeStrategy CALL_HIERARCHY_BASE_STRATEGY_VAL = CallHierarchyComputeStrategy.CALLEE;

	public static boolean getCallHierarchyViewPrependPackage() {
		// Uses the lowercase callhierarchyview key, unlike the callHierarchyView keys the other
		// getters here read.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callhierarchyview.prependPackage");
	}
	
	public static boolean getCallHierarchyViewHideOverrides() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.hideOverrides");
	}
	
	public static boolean getCallHierarchyViewHideConditionals() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.hideConditionals");
	}
	
	public static boolean getCallHierarchyViewHideForks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.hideForks");
	}
	
	public static boolean getCallHierarchyViewHideNamedBlocks() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.hideNamedBeginEnds");
	}
	
	public static boolean getCallHierarchyViewLinkWithEditor() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.linkWithEditor");
	}
	
	public static boolean getCallHierarchyViewAllSimilarLayers() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("callHierarchyView.showAllSimilarLayers");
	}
	
	public static CallHierarchyComputeStrategy getCallHierarchyViewStrategy() {
		// getString yields "" for an unset key, so equals is called on a non-null string and an
		// empty value falls to CALLEE.
		String checkStrategy = DVTPlugin.getDefault().getPreferenceStore().getString("callHierarchyView.strategy");
		// Compares with the enum constant's toString, the same form setCallHierarchyViewStrategy
		// writes, so storing CALLER reads back as CALLER; any other text, such as "caller" in
		// another case, gives CALLEE.
		if (checkStrategy.equals(CallHierarchyComputeStrategy.CALLER.toString())) {
			return CallHierarchyComputeStrategy.CALLER;
		}
		return CallHierarchyComputeStrategy.CALLEE;
	}
	
	public static final String CALL_HIERARCHY_SHOW_INSPECT_PANEL = "callHierarchyView.showInspectPanel";
	public static final boolean CALL_HIERARCHY_SHOW_INSPECT_PANEL_VAL = true;
	
	public static boolean getCallHierarchyShowInspectPanel() {
		// Reads through the constant, whose default constant is true.
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean(CALL_HIERARCHY_SHOW_INSPECT_PANEL);
	}
	
	public static boolean getRegistersShowInspectViewWaveDrom() {
		return DVTPlugin.getDefault().getPreferenceStore().getBoolean("registersview.showInspectViewWaveDrom");
	}
	
	public static void setCallHierarchyViewPrependPackage(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callhierarchyview.prependPackage", val);
	}
	
	public static void setCallHierarchyViewHideOverrides(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.hideOverrides", val);
	}
	
	public static void setCallHierarchyViewHideConditionals(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.hideConditionals", val);
	}
	
	public static void setCallHierarchyViewHideForks(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.hideForks", val);
	}
	
	public static void setCallHierarchyViewHideNamedBlocks(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.hideNamedBeginEnds", val);
	}
	
	public static void setCallHierarchyViewLinkWithEditor(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.linkWithEditor", val);
	}
	
	public static void setCallHierarchyViewAllSimilarLayers(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.showAllSimilarLayers", val);
	}
	
	public static void setCallHierarchyViewStrategy(CallHierarchyComputeStrategy val) {
		// Stores val.toString(), the form the getter compares against; a null val throws
		// NullPointerException before the store is touched.
		DVTPlugin.getDefault().getPreferenceStore().setValue("callHierarchyView.strategy", val.toString());
	}
	
	public static void setCallHierarchyShowInspectPanel(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue(CALL_HIERARCHY_SHOW_INSPECT_PANEL, val);
	}
	
	public static void setRegisterShowInspectViewWaveDrom(boolean val) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("registersview.showInspectViewWaveDrom", val);
	}
	
	public static final String QUICK_QUERY_MAX_ELEMENTS_PER_CATEGORY = "quickQuery.maxElementsPerCategory";
	/**
	 * Boxed Integer 100 rather than int; it unboxes wherever an int default is needed.
	 */
	public static final Integer QUICK_QUERY_MAX_ELEMENTS_PER_CATEGORY_VAL = 100; 
	
	public static final String AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE_ENABLE = "ai.insertShowCodeCompletionsInDefaultListEnable";
	/**
	 * Both AI toggles here default to true.
	 */
	public static final boolean AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE_ENABLE_VAL = true;
	
	public static final String AIA_CLIPBOARD_PROMPT_SNIPPET_ENABLE = "ai.clipboardPromptSnippetEnable";
	public static final boolean AIA_CLIPBOARD_PROMPT_SNIPPET_ENABLE_VAL = true;

	public static int getQuickQueryMaxElementsPerCategory() {
		// getInt returns 0 when nothing is stored and no default is registered, so the 100 above
		// applies only once registered.
		return DVTPlugin.getDefault().getPreferenceStore().getInt("quickQuery.maxElementsPerCategory");
	}

	//#region AI General
		public static final String AIA_SEND_KEY_PREFERENCE = "ai.sendKeyPreference";
		/**
		 * Default is the ENTER constant's getValue() text, the same form setAIASendKeyPreference
		 * writes and getAIASendKeyPreference passes to ChatSendKeyPref.of.
		 */
		public static final String AIA_SEND_KEY_PREFERENCE_VAL = ChatSendKeyPref.ENTER.getValue();
		public static final String AIA_BASH_TOOL_UNRESTRICTED_COMMANDS = "ai.bashToolUnrestrictedCommands";
		/**
		 * Empty by default, which getAIABashToolUnrestrictedCommands turns into an empty array.
		 */
		public static final String AIA_BASH_TOOL_UNRESTRICTED_COMMANDS_VAL = "";

		/**
		 * Pure parsing helper: null or "" gives an empty array, "ls;pwd" gives ["ls", "pwd"],
		 * "ls;;pwd" keeps an empty middle entry, and a trailing ';' adds none.
		 */
		public static String[] getAIABashToolUnrestrictedCommands(final String bashToolUnrestrictedCommandsString) {
			if ((bashToolUnrestrictedCommandsString == null) || bashToolUnrestrictedCommandsString.isEmpty())
				return new String[0];
			else
				return bashToolUnrestrictedCommandsString.split(";");
		}
	
		public static boolean getAIAAccessProposalsInDefaultPage() {
			// Literal equals AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE_ENABLE, whose default constant
			// is true.
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ai.insertShowCodeCompletionsInDefaultListEnable");
		}

		public static boolean getAIAClipboardPromptSnippet() {
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ai.clipboardPromptSnippetEnable");
		}

		public static ChatSendKeyPref getAIASendKeyPreference() {
			// Converts the stored text through ChatSendKeyPref.of, the inverse of the getValue()
			// call the setter uses.
			return ChatSendKeyPref.of(DVTPlugin.getDefault().getPreferenceStore().getString(AIA_SEND_KEY_PREFERENCE));
		}

		public static String[] getAIABashToolUnrestrictedCommandsPreference() {
			// Reads the stored string and delegates, so the empty-input rule of
			// getAIABashToolUnrestrictedCommands applies.
			final String bashToolUnrestrictedCommandsString = DVTPlugin.getDefault().getPreferenceStore().getString(AIA_BASH_TOOL_UNRESTRICTED_COMMANDS);
			return getAIABashToolUnrestrictedCommands(bashToolUnrestrictedCommandsString);
		}

		public static void setAIAAccessProposalsInDefaultPage(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("ai.insertShowCodeCompletionsInDefaultListEnable", val);
		}

		public static void setAIAClipboardPromptSnippet(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("ai.clipboardPromptSnippetEnable", val);
		}

		public static boolean getAIAEditorInsertUnmodifiedReply() {
			// These three AI flags exist only as literals shared by each getter and its setter; no
			// key or default constant is declared for them.
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ai.editorInsertUnmodifiedReplyEnable");
		}

		public static boolean getAIAAddGeneratedCodeWatermark() {
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ai.addGeneratedCodeWatermarkEnable");
		}

		public static boolean getAIAAutomaticallyIncludeRelevantContext() {
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ai.automaticallyIncludeRelevantContextInChatPromptEnable");
		}

		public static void setAIAEditorInsertUnmodifiedReply(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("ai.editorInsertUnmodifiedReplyEnable", val);
		}

		public static void setAIAAddGeneratedCodeWatermark(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("ai.addGeneratedCodeWatermarkEnable", val);
		}

		public static void setAIAAutomaticallyIncludeRelevantContext(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue("ai.automaticallyIncludeRelevantContextInChatPromptEnable", val);
		}

		public static void setAIASendKeyPreference(final ChatSendKeyPref val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue(AIA_SEND_KEY_PREFERENCE, val.getValue());
		}

		public static void setAIABashToolUnrestrictedCommandsPreference(final String[] val) {
			// Joins with ';' so the getter can split again; an entry that itself contains ';'
			// comes back as two entries, and an empty array stores "", which reads back as an
			// empty array.
			DVTPlugin.getDefault().getPreferenceStore().setValue(AIA_BASH_TOOL_UNRESTRICTED_COMMANDS, String.join(";", val));
		}
		//#endregion AI General

		public static final String MCP_ENABLE_SKILLS_UPDATE_NOTIFICATION = "mcp.agentSkillsEnable";
		/**
		 * Key text mcp.agentSkillsEnable; on by default.
		 */
		public static final boolean MCP_ENABLE_SKILLS_UPDATE_NOTIFICATION_VAL = true;

		public static boolean getMCPEnableSkillsUpdateNotification() {
			// Reads through the constant, so its default true applies once registered.
			return DVTPlugin.getDefault().getPreferenceStore().getBoolean(MCP_ENABLE_SKILLS_UPDATE_NOTIFICATION);
		}

		public static void setMCPEnableSkillsUpdateNotification(final boolean val) {
			DVTPlugin.getDefault().getPreferenceStore().setValue(MCP_ENABLE_SKILLS_UPDATE_NOTIFICATION, val);
		}

		//#region Syntax Highliting
		public static final String DEFAULT = "highlight.default";
	public static final String COMMENT = "highlight.comment";
	public static final String KEYWORD = "highlight.keyword";
	public static final String INIT = "highlight.init";
	public static final String IRUN_COLLECTION_KEYWORDS = "highlight.irun_collection_keywords";
	public static final String NON_DVT = "highlight.non_dvt";
	public static final String NUMBER = "highlight.number";
	public static final String STRING = "highlight.string";
	public static final String COMMENT_HYPERLINK = "highlight.comment_hyperlink";

	/**
	 * Each highlight category has four parallel constants: key, RGB color, bold flag and italic
	 * flag; DEFAULT and NON_DVT share black, but only NON_DVT is bold.
	 */
	public static final RGB DEFAULT_COLOR = new RGB(0, 0, 0);
	public static final RGB COMMENT_COLOR = new RGB(128, 128, 128);
	public static final RGB KEYWORD_COLOR = new RGB(139, 0, 0);
	public static final RGB INIT_COLOR = new RGB(0, 0, 255);
	public static final RGB IRUN_COLLECTION_COLOR = new RGB(0, 128, 0);
	public static final RGB NON_DVT_COLOR = new RGB(0, 0, 0);
	public static final RGB NUMBER_COLOR = new RGB(0, 0, 255);
	public static final RGB STRING_COLOR = new RGB(204, 0, 204);
	/**
	 * Comment hyperlinks use RGB(50, 50, 156), italic but not bold.
	 */
	public static final RGB COMMENT_HYPERLINK_COLOR = new RGB(50, 50, 156);

	public static final boolean DEFAULT_BOLD = false;
	public static final boolean COMMENT_BOLD = false;
	/**
	 * Bold by default: keyword, init, irun collection and non-DVT text; all other categories are
	 * not bold.
	 */
	public static final boolean KEYWORD_BOLD = true;
	public static final boolean INIT_BOLD = true;
	public static final boolean IRUN_COLLECTION_BOLD = true;
	public static final boolean NON_DVT_BOLD = true;
	public static final boolean NUMBER_BOLD = false;
	public static final boolean STRING_BOLD = false;
	public static final boolean COMMENT_HYPERLINK_BOLD = false;

	public static final boolean DEFAULT_ITALIC = false;
	/**
	 * Italic only for comments and comment hyperlinks; every other category is upright.
	 */
	public static final boolean COMMENT_ITALIC = true;
	public static final boolean KEYWORD_ITALIC = false;
	public static final boolean INIT_ITALIC = false;
	public static final boolean IRUN_COLLECTION_ITALIC = false;
	public static final boolean NON_DVT_ITALIC = false;
	public static final boolean NUMBER_ITALIC = false;
	public static final boolean STRING_ITALIC = false;
	public static final boolean COMMENT_HYPERLINK_ITALIC = true;

	//#endregion Syntax Highliting

	//#region Editor
	public static final String MAX_PATH_PROPOSALS = "max_path_proposals_number";
	/**
	 * Up to 10 path proposals by default.
	 */
	public static final int MAX_PATH_PROPOSALS_NUMBER_DEFAULT = 10;
	
	public static final String MAX_CHARACTERS_PER_LINE = "max_characters_per_line";
	public static final String MAX_CONSECUTIVE_LINES = "max_consecutive_lines";
	/**
	 * Kept as the strings "512" and "8", not ints, so the store entry is text and a caller needing
	 * a number has to parse it.
	 */
	public static final String MAX_CHARACTERS_PER_LINE_DEFAULT = "512";
	public static final String MAX_CONSECUTIVE_LINES_DEFAULT = "8";

	public static final String CLEAR_SELECTION_ON_FOCUS_LOST = "clear_selection_focus_lost";
	public static final boolean CLEAR_SELECTION_ON_FOCUS_LOST_VAL = false;

	public static final String SHOW_READ_ONLY_DECORATORS = "showReadOnlyDecorators";
	public static final boolean SHOW_READ_ONLY_DECORATORS_VAL = false;
	public static final String READ_ONLY_DECORATOR = "readOnlyDecorator";
	/**
	 * Text "[RO]" used as the read-only marker, with decorators themselves off by default.
	 */
	public static final String READ_ONLY_DECORATOR_VAL = "[RO]";

	public static final String EDITOR_EMULATION_MODE = "editor_emulation_mode";

	public static final String BREADCRUMB_TYPE = "breadcrumb_type";
	/**
	 * One comma-separated string listing four breadcrumb kinds in order.
	 */
	public static final String BREADCRUMB_TYPE_VAL = "DESIGN,VERIFICATION,SCOPE,FILESYSTEM";

	public static final String DIAGRAM_JUMP_TO_FIRST_MATCH = "diagram.search_jump_to_first_match";
	/**
	 * Off by default, so a diagram search does not jump to its first match.
	 */
	public static final boolean DIAGRAM_JUMP_TO_FIRST_MATCH_VAL = false;

	public static final String DIAGRAM_GENERATION_TIMEOUT = "diagram.diagram_generation_timeout";
	/**
	 * DConstants.PHASE_TIMEOUT divided by 1000 with any fraction dropped by the int cast; computed
	 * when this class initializes and fixed for the rest of the run.
	 */
	public static final int DIAGRAM_GENERATION_TIMEOUT_VAL = (int) (DConstants.PHASE_TIMEOUT / 1000);

	public static final String DIAGRAM_LAYOUT_RETRIES = "diagram.diagram_layout_retries";
	/**
	 * Taken directly from DConstants.LAYOUT_PHASE_RETRIES at class initialization.
	 */
	public static final int DIAGRAM_LAYOUT_RETRIES_VAL = DConstants.LAYOUT_PHASE_RETRIES;

	public static final String DIAGRAM_REVERSE_ARROWS = "diagram.reverse_arrows";
	public static final boolean DIAGRAM_REVERSE_ARROWS_DEFAULT = false;

	public static final String DIAGRAM_INVERT_COLORS = "diagram.invert_colors";
	public static final boolean DIAGRAM_INVERT_COLORS_DEFAULT = false;

	public static final String DIAGRAM_MAGNIFIER_ZOOM = "daigram.magnifier.zoom";
	public static final String DIAGRAM_MAGNIFIER_SIZE_RATIO = "daigram.magnifier.size_ratio";

	//#endregion
	
	//#region DiagramFilters
	public static final String ALL_DESIGN_DIAGRAMS_FILTERS = "diagramfilters.all_design_diagrams_filters";
	/**
	 * Three predefined sets in one string separated by "NEW_SET", the text of
	 * DIAGRAM_FILTER_SETS_SEPARATOR; each set's first line is its name, and a set's last rule has
	 * no trailing newline, so the text reads "...using greenNEW_SETReset (predefined)". Each set
	 * first hides all ports and signals with .* and then shows and colors the clock or reset
	 * names, matched case-insensitively through (?i).
	 */
	public static final String ALL_DESIGN_DIAGRAMS_FILTERS_VAL = 
			"Clock (predefined)\n" +
			"reduceGates\n" +
			"hide ports, signals matching .*\n" +
			"show ports, signals matching (?i).*clk.*\n" +
			"color ports, signals matching (?i).*clk.* using green\n" +
			"show ports, signals matching (?i).*clock.*\n" +
			"color ports, signals matching (?i).*clock.* using green" +
			"NEW_SET" + 
			"Reset (predefined)\n" +
			"reduceGates\n" +
			"hide ports, signals matching .*\n" +
			"show ports, signals matching (?i).*rst.*\n" +
			"color ports, signals matching (?i).*rst.* using blue\n" +
			"show ports, signals matching (?i).*reset.*\n" +
			"color ports, signals matching (?i).*reset.* using blue" +
			"NEW_SET" + 
			"Clock & Reset (predefined)\n" +
			"reduceGates\n" +
			"hide ports, signals matching .*\n" +
			"show ports, signals matching (?i).*clk.*\n" +
			"color ports, signals matching (?i).*clk.* using green\n" +
			"show ports, signals matching (?i).*clock.*\n" +
			"color ports, signals matching (?i).*clock.* using green\n" +
			"show ports, signals matching (?i).*rst.*\n" +
			"color ports, signals matching (?i).*rst.* using blue\n" +
			"show ports, signals matching (?i).*reset.*\n" +
			"color ports, signals matching (?i).*reset.* using blue";

	public static final String ALL_CH_DIAGRAM_FILTERS = "diagramfilters.all_ch_diagram_filters";
	/**
	 * A single predefined set with no NEW_SET marker; migrateCHDPrefFilters saves its generated
	 * sets under this same key text.
	 */
	public static final String ALL_CH_DIAGRAM_FILTERS_VAL = 
			"Driver & Monitor (predefined)\n" +
			"reducePorts\n" +
			"color instances, types matching .*(driver|drv).* using lightgreen\n" +
			"color instances, types matching .*(monitor|mon).* using lightskyblue";
	//#endregion
	
	//#region Favorite searches
	public static final String ALL_FAVORITE_SEARCHES = "favorite.searches";
	/**
	 * Computed by calling RfReferencesUtils.getDefaultSearches() during class initialization, so
	 * loading PrefConst also runs that method.
	 */
	public static final String ALL_FAVORITE_SEARCHES_VAL =
			RfReferencesUtils.getDefaultSearches();
	//#endregion
	
	//#region Trace Connection
	public static final String TRACE_CONNECTIONS_IGNORE_ALWAYS_BLOCKS = "traceconnections.ignoreAlwaysBlocks";
	public static final boolean TRACE_CONNECTIONS_IGNORE_ALWAYS_BLOCKS_VAL = false;
	public static final String TRACE_CONNECTIONS_IGNORE_NON_BLOCKING_ASSIGNMENTS = "traceconnections.ignoreNonBlockingAssignments";
	/**
	 * Non-blocking assignments are the only construct ignored by default; the always-block,
	 * continuous and process ignore flags default to false.
	 */
	public static final boolean TRACE_CONNECTIONS_IGNORE_NON_BLOCKING_ASSIGNMENTS_VAL = true;
	/**
	 * The constant name says CONTINUOUS while the key text and its default constant say
	 * Concurrent; they still form one key-default pair.
	 */
	public static final String TRACE_CONNECTIONS_IGNORE_CONTINUOUS_ASSIGNMENTS = "traceconnections.ignoreConcurrentAssignments";
	public static final boolean TRACE_CONNECTIONS_IGNORE_CONCURRENT_ASSIGNMENTS_VAL = false;
	public static final String TRACE_CONNECTIONS_IGNORE_PROCESSES = "traceconnections.ignoreProcesses";
	public static final boolean TRACE_CONNECTIONS_IGNORE_PROCESSES_VAL = false;
	public static final String TRACE_CONNECTIONS_LINK_WITH_TRACE_DIAGRAM = "traceconnections.linkWithTraceDiagram";
	public static final boolean TRACE_CONNECTIONS_LINK_WITH_TRACE_DIAGRAM_VAL = false;
	//#endregion

	//#region Design Diagrams
	public static final String DEFAULT_DESIGN_DIAGRAM = "designdiagrams.starting_type";
	/**
	 * Default diagram kind is the name of KLay's SCHEMATIC kind.
	 */
	public static final String DEFAULT_DESIGN_DIAGRAM_VAL = KLayDiagramKind.SCHEMATIC.getName();
	public static final String SCHEMATIC_SHOW_DETAILS_IN_ALWAYS_BLOCKS = "designdiagrams.schematic_show_details_in_always_blocks";
	public static final boolean SCHEMATIC_SHOW_DETAILS_IN_ALWAYS_BLOCKS_VAL = false;

	public static final String FSM_HIGHLIGHT_PREV_AND_NEXT_STATES = "designdiagrams.fsm_highlight_prev_and_next_states";
	public static final boolean FSM_HIGHLIGHT_PREV_AND_NEXT_STATES_VAL = true;

	public static final String FSM_SHOW_DIAGRAM_NOTIFICATIONS = "designdiagrams.fsm_show_notifications";
	public static final boolean FSM_SHOW_DIAGRAM_NOTIFICATIONS_VAL = true;

	public static final String FSM_DIAGRAM_DIRECTION = "designdiagrams.fsm_direction";
	/**
	 * The default DOWN is one of the four values offered below; the default must stay inside that
	 * list.
	 */
	public static final String FSM_DIAGRAM_DIRECTION_DEFAULT = Direction.DOWN.toString();
	public static final String[] FSM_DIAGRAM_DIRECTION_VALUES = {Direction.UP.toString(), Direction.DOWN.toString(), Direction.LEFT.toString(), Direction.RIGHT.toString()};

	public static final String FSM_NODE_PLACEMENT_STRATEGY = "designdiagrams.fsm_node_placement_strategy";
	public static final String FSM_NODE_PLACEMENT_STRATEGY_DEFAULT = NodePlacementStrategy.BRANDES_KOEPF.toString();
	/**
	 * Pairs of {readable label, stored value}; the second element is the enum's toString form,
	 * which is the form FSM_NODE_PLACEMENT_STRATEGY_DEFAULT uses.
	 */
	public static final String[][] FSM_NODE_PLACEMENT_STRATEGY_VALUES = {{"Brandes-Koepf", NodePlacementStrategy.BRANDES_KOEPF.toString()}, {"Network Simplex", NodePlacementStrategy.NETWORK_SIMPLEX.toString()}};

	public static final String FSM_ENFORCE_TRANSITION_PORTS = "designdiagrams.fsm_enforce_transition_ports";
	/**
	 * Default ALL_STATES_EXCEPT_INITIAL is the third of the three values offered.
	 */
	public static final String FSM_ENFORCE_TRANSITION_PORTS_DEFAULT = FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL.toString();
	public static final String[] FSM_ENFORCE_TRANSITION_PORTS_VALUES = {FSMDiagramConfiguration.EnforceTransitionPortsOption.NONE.toString(), FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES.toString(), FSMDiagramConfiguration.EnforceTransitionPortsOption.ALL_STATES_EXCEPT_INITIAL.toString()};

	public static final String FSM_ENFORCE_INITIAL_STATE_LAYER = "designdiagrams.fsm_enforce_initial_state_layer";
	public static final String FSM_ENFORCE_INITIAL_STATE_LAYER_DEFAULT = LayerConstraint.FIRST_SEPARATE.toString();
	/**
	 * Labels Free, First and Last map to NONE, FIRST_SEPARATE and LAST_SEPARATE; the default
	 * FIRST_SEPARATE is the pair labeled First.
	 */
	public static final String[][] FSM_ENFORCE_INITIAL_STATE_LAYER_VALUES = {{"Free", LayerConstraint.NONE.toString()}, {"First", LayerConstraint.FIRST_SEPARATE.toString()}, {"Last", LayerConstraint.LAST_SEPARATE.toString()}};

	public static final String FSM_SHOW_DEFAULT_STATE = "designdiagrams.fsm_show_default_state";
	public static final boolean FSM_SHOW_DEFAULT_STATE_VALUE = true;

	public static final String FSM_LOOPBACK_TRANSITIONS = "designdiagrams.fsm_loopback_transitions";
	public static final boolean FSM_LOOPBACK_TRANSITIONS_VALUE = false;

	public static final String FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS = "designdiagrams.fms_filter_common_expressions_in_conditions";
	public static final boolean FSM_FILTER_COMMON_EXPRESSIONS_IN_CONDITIONS_VALUE = false;

	public static final String FSM_SHOW_TRANSITION_LABELS = "designdiagrams.fsm_show_edge_transition_labels";
	/**
	 * Default INDEX sits between NONE and CONDITION in the values array.
	 */
	public static final String FSM_SHOW_TRANSITION_LABELS_DEFAULT = TransitionLabelType.INDEX.toString();
	public static final String[] FSM_SHOW_TRANSITION_LABELS_VALUES = {TransitionLabelType.NONE.toString(), TransitionLabelType.INDEX.toString(), TransitionLabelType.CONDITION.toString()};

	public static final String FSM_HIDE_NAMES_IN_CONDITIONS = "designdiagrams.fsm_hide_names_in_conditions";
	/**
	 * Default name list holds only "reset".
	 */
	public static final String FSM_HIDE_NAMES_IN_CONDITIONS_VALUES = "reset";

	public static final String FSM_EXPORT_TABLE_FORMAT = "designdiagrams.fsm_export_table_format";
	public static final String FSM_EXPORT_TABLE_FORMAT_DEFAULT = TableExportFormat.CSV.toString();
	/**
	 * Label/value pairs for four export formats; the default CSV is the first pair.
	 */
	public static final String[][] FSM_EXPORT_TABLE_FORMAT_VALUES = {{"CSV", TableExportFormat.CSV.toString()}, {"MarkDown", TableExportFormat.MarkDown.toString()}, {"AsciiDoc", TableExportFormat.AsciiDoc.toString()}, {"rST", TableExportFormat.rST.toString()}};
	//#endregion

	//#region Wave diagrams
	public static final String MAX_WAVEFORM_SIZE = "wavedrom.waveform.size";
	public static final int MAX_WAVEFORM_SIZE_VALUE = 5000;

	public static int getWaveformMaxLength() {
		// getInt gives 0 when neither a value nor a default is stored; the 5000 above applies once
		// registered.
		return DVTPlugin.getDefault().getPreferenceStore().getInt(MAX_WAVEFORM_SIZE);
	}
	//#endregion

	//#region Bitfield Diagrams
	public static final String BIT_WIDTH_8_LABEL = "8-bit";
	public static final String BIT_WIDTH_16_LABEL = "16-bit";
	public static final String BIT_WIDTH_32_LABEL = "32-bit";
	public static final String BIT_WIDTH_64_LABEL = "64-bit";
	public static final String BIT_WIDTH_128_LABEL = "128-bit";
	public static final String BIT_WIDTH_256_LABEL = "256-bit";

	public static final int BIT_WIDTH_8_VALUE = 8;
	public static final int BIT_WIDTH_16_VALUE = 16;
	public static final int BIT_WIDTH_32_VALUE = 32;
	public static final int BIT_WIDTH_64_VALUE = 64;
	public static final int BIT_WIDTH_128_VALUE = 128;
	public static final int BIT_WIDTH_256_VALUE = 256;

	//Default pixels per bit for each bit width
	public static final int PIXELS_PER_BIT_RATIO_8 = 28;
	/**
	 * Pixels per bit shrink as lanes widen: 28 up to 32-bit, then 24, 12 and 6, so a full lane
	 * spans 8*28=224, 16*28=448, 32*28=896, 64*24=1536, 128*12=1536 and 256*6=1536 pixels.
	 */
	public static final int PIXELS_PER_BIT_RATIO_16 = 28;
	public static final int PIXELS_PER_BIT_RATIO_32 = 28;
	public static final int PIXELS_PER_BIT_RATIO_64 = 24;
	public static final int PIXELS_PER_BIT_RATIO_128 = 12;
	public static final int PIXELS_PER_BIT_RATIO_256 = 6;

	/**
	 * Map.of with six label-to-width pairs: immutable, rejects null keys and values, and throws at
	 * class initialization on a duplicate label; its iteration order is unspecified, so it gives
	 * no display order.
	 */
	public static final Map<String, Integer> LABEL_WIDTH_MAP = Map.of(BIT_WIDTH_8_LABEL, BIT_WIDTH_8_VALUE, BIT_WIDTH_16_LABEL, BIT_WIDTH_16_VALUE, BIT_WIDTH_32_LABEL, BIT_WIDTH_32_VALUE, BIT_WIDTH_64_LABEL, BIT_WIDTH_64_VALUE, BIT_WIDTH_128_LABEL, BIT_WIDTH_128_VALUE, BIT_WIDTH_256_LABEL, BIT_WIDTH_256_VALUE);

	/**
	 * Same six labels mapped to the pixel ratios, e.g. "64-bit" to 24 and "256-bit" to 6.
	 */
	public static final Map<String, Integer> LABEL_PIXELS_MAP = Map.of(BIT_WIDTH_8_LABEL, PIXELS_PER_BIT_RATIO_8, BIT_WIDTH_16_LABEL, PIXELS_PER_BIT_RATIO_16, BIT_WIDTH_32_LABEL, PIXELS_PER_BIT_RATIO_32, BIT_WIDTH_64_LABEL, PIXELS_PER_BIT_RATIO_64, BIT_WIDTH_128_LABEL, PIXELS_PER_BIT_RATIO_128, BIT_WIDTH_256_LABEL, PIXELS_PER_BIT_RATIO_256);

	public static final String BITFIELD_VIEW_MODE_PREF = "bitfield.view_mode";
	/**
	 * Stored as SPLIT's toString form and read back by getBitfieldViewMode through
	 * BitfieldViewMode.valueOf.
	 */
	public static final String DEFAULT_BITFIELD_VIEW_MODE_VAL = BitfieldViewMode.SPLIT.toString();

	public static final String BITFIELD_SPLIT_MODE_LANE_WIDTH_PREF = "bitfield.split_mode_lane_width";
	/**
	 * Default lane is the "32-bit" label, which getBitfieldLaneWidth maps to 32.
	 */
	public static final String DEFAULT_BITFIELD_SPLIT_MODE_LANE_WIDTH_VAL = BIT_WIDTH_32_LABEL;

	public static final String BITFIELD_SPLIT_MODE_PIXELS_PER_BIT_PREF = "bitfield.pixels_per_bit";
	/**
	 * 28 pixels per bit, the PIXELS_PER_BIT_RATIO_32 value, so with the default 32-bit lane a lane
	 * spans 896 pixels.
	 */
	public static final int DEFAULT_BITFIELD_SPLIT_MODE_PIXELS_PER_BIT_VAL = PIXELS_PER_BIT_RATIO_32;
	//#endregion



    public static final String FSM_TRANSITION_TABLE_DISABLED = "designdiagrams.fsm_transition_table_disabled"; //$NON-NLS-1$
    /**
     * Off by default, so the FSM transition table is enabled.
     */
    public static final boolean FSM_TRANSITION_TABLE_DISABLED_VAL = false;

    // preference used to pass the bitfield view mode
    public static BitfieldViewMode getBitfieldViewMode() {
        // valueOf throws IllegalArgumentException for text that is not a constant name, including
        // the "" that getString returns for an unset key with no registered default.
        return BitfieldViewMode.valueOf(DVTPlugin.getDefault().getPreferenceStore().getString("bitfield.view_mode"));
    }

    // lane width for bitfield view (in BITS)
    public static int getBitfieldLaneWidth() {
        String widthLabel = DVTPlugin.getDefault().getPreferenceStore().getString("bitfield.split_mode_lane_width");
        // Lookup through LABEL_WIDTH_MAP: "128-bit" gives 128, while an unknown or empty label
        // gives 32, the same width as the default label.
        return LABEL_WIDTH_MAP.getOrDefault(widthLabel, 32);
    }

    // horizontal size of a bit
    public static int getPixelsPerBit() {
        // Read directly as an int, not derived from the lane width; 0 if neither a value nor a
        // default is stored.
        return DVTPlugin.getDefault().getPreferenceStore().getInt("bitfield.pixels_per_bit");
    }

    /**
     * Process-wide guard for migrateCHDPrefFilters kept only in memory; it starts false on each
     * start, so across sessions it is the emptiness check on the reset keys that stops a second
     * migration.
     */
    private static boolean areCHDPrefFiltersMigrated = false;

    /**
     * Migrates filters from "Class Hierarchy" diagram to diagram filters preferences.
     *
     */
    public static void migrateCHDPrefFilters() {
        // The flag is set before any work, so a failure later in the call is not retried within
        // the same session.
        if(areCHDPrefFiltersMigrated) return;
        areCHDPrefFiltersMigrated = true;
        IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
        // All six values are captured into locals before setToDefault resets the keys, which is
        // why the migrated text survives the reset.
        String namesVlog = store.getString(CHD_EXCLUDE_NAMES_VLOG);
        String typesVlog = store.getString(CHD_EXCLUDE_TYPES_VLOG);
        String namesE = store.getString(CHD_EXCLUDE_NAMES_EDT);
        String typesE = store.getString(CHD_EXCLUDE_TYPES_EDT);
        String namesSLN = store.getString(CHD_EXCLUDE_NAMES_SLNDT);
        String typesSLN = store.getString(CHD_EXCLUDE_TYPES_SLNDT);
        // Proceeds only when at least one of the six legacy strings is non-empty; when all are
        // empty, the store is left untouched.
        if(    ((namesVlog != null && !namesVlog.isEmpty()) || (namesE != null && !namesE.isEmpty()) || (namesSLN != null && !namesSLN.isEmpty()))
            || ((typesVlog != null && !typesVlog.isEmpty()) || (typesE != null && !typesE.isEmpty()) || (typesSLN != null && !typesSLN.isEmpty()))) {

            // reset old preferences
            store.setToDefault(CHD_EXCLUDE_NAMES_VLOG);
            // Resets every legacy key, including ones that were empty, so a later run finds them
            // at their defaults.
            store.setToDefault(CHD_EXCLUDE_TYPES_VLOG);
            store.setToDefault(CHD_EXCLUDE_NAMES_EDT);
            store.setToDefault(CHD_EXCLUDE_TYPES_EDT);
            store.setToDefault(CHD_EXCLUDE_NAMES_SLNDT);
            store.setToDefault(CHD_EXCLUDE_TYPES_SLNDT);

            // One bundle per language, keyed "<language> User Filters", e.g. "VLOG User Filters";
            // a language whose names and types are both empty adds nothing.
            Map<String, DiagramFiltersUtils.FilterBundle> filters = new HashMap<String, DiagramFiltersUtils.FilterBundle>();
            addFilters(namesVlog, typesVlog, "VLOG", filters);
            addFilters(namesE, typesE, "e", filters);
            addFilters(namesSLN, typesSLN, "SLN", filters);

            // add generated filter to diagram filter's preferences
            DiagramFiltersUtils.saveFilters(filters, "diagramfilters.all_ch_diagram_filters", false);

            DVTPlugin.getDefault().savePreferences();
        }
    }

    private static void addFilters(String names, String types, String languageName, Map<String, DiagramFiltersUtils.FilterBundle> filters){
        // Returns early when both lists are null or empty, so no empty bundle is created.
        if((names == null || names.isEmpty()) && (types == null || types.isEmpty())) return;
        StringBuilder sb = new StringBuilder();
        // Each non-empty ';' entry becomes its own line; names "drv*;mon" give "hide instances
        // matching drv.*" and "hide instances matching mon", each ending in a newline.
        if(names != null) for(String name: names.split(";")){
            if(name.isEmpty()) continue;
            sb.append("hide instances matching ");
            sb.append(adjustExpression(name));
            sb.append("\n");
        }
        // Type entries follow the instance lines in the same text, as "hide types matching
        // <pattern>" lines.
        if(types != null) for(String type: types.split(";")){
            if(type.isEmpty()) continue;
            sb.append("hide types matching ");
            sb.append(adjustExpression(type));
            sb.append("\n");
        }
        // The map key fixes the bundle name; a second call with the same languageName replaces the
        // earlier bundle, as HashMap.put does.
        filters.put(languageName + " User Filters", new DiagramFiltersUtils.FilterBundle(sb.toString(), true, false, false, false));
    }

    private static String adjustExpression(String expression){
        // Trims first, so " drv* " and "drv*" give the same pattern.
        expression = expression.trim();
        if(expression.isEmpty()) return expression;
        // Everything from the first "[]" on is replaced by the escaped \[\]: "queue[]" becomes
        // "queue\[\]", and "a[]b" becomes "a\[\]" without the b.
        if(expression.contains("[]")){
            expression = expression.substring(0, expression.indexOf("[]")) + "\\[\\]";
        }
        // Then each '*' becomes ".*", turning a glob into a regex: "my_*_agent" gives
        // "my_.*_agent"; other regex characters such as '.' or '+' pass through unescaped.
        if(expression.contains("*")){
            expression = expression.replaceAll("\\*", ".*");
        }
        return expression;
    }



    public static boolean getDiagramsShowPDInfo() {
        // Same key as setDiagramsShowPDColors although the method names differ; its default
        // constant SCHEMATIC_SHOW_POWER_DOMAIN_COLORS_VAL is false.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(SCHEMATIC_SHOW_POWER_DOMAIN_INFO);
    }

    public static void setDiagramsShowPDColors(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(SCHEMATIC_SHOW_POWER_DOMAIN_INFO, value);
    }

    public static boolean getSchematicShowWaveformInfo() {
        // Getter and setter for the waveform info flag share the constant key, default false.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(SCHEMATIC_SHOW_WAVEFORM_INFO);
    }

    public static void setSchematicShowWaveformInfo(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(SCHEMATIC_SHOW_WAVEFORM_INFO, value);
    }

    public static boolean getSchematicHideInternalLogicGates() {
        // Reads through the constant, default false, so logic gates are shown unless hidden.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(SCHEMATIC_HIDE_LOGIC_GATES);
    }

    public static void setSchematicHideInternalLogicGates(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(SCHEMATIC_HIDE_LOGIC_GATES, value);
    }

    public static boolean getSchematicShowConstants() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(SCHEMATIC_SHOW_CONSTANTS);
    }

    public static void setSchematicShowConstants(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(SCHEMATIC_SHOW_CONSTANTS, value);
    }

    public static boolean getDiagramShowPortWidth() {
        // Key text ends in diagram_port_label_infos although the constant speaks of port width;
        // both accessors use the constant, so they agree.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DIAGRAM_SHOW_PORT_WIDTH);
    }

    public static void setDiagramShowPortWidth(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(DIAGRAM_SHOW_PORT_WIDTH, value);
    }

    public static boolean getDiagramShowFullyQualifiedType() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE);
    }

    public static void setDiagramShowFullyQualifiedType(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE, value);
    }
    public static boolean getFlowShowBoundaryConnections() {
        // Boundary connections are shown by default via FLOW_SHOW_BOUNDARY_CONNECTIONS_VAL.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(FLOW_SHOW_BOUNDARY_CONNECTIONS);
    }

    public static void setFlowShowBoundaryConnections(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(FLOW_SHOW_BOUNDARY_CONNECTIONS, value);
    }

    public static boolean getContentAssistInsertNamedArguments() {
        // Literal equals CONTENTASSIST_PREF_INSERT_NAMED_ARGUMENTS, whose default constant is
        // false.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ca.insert_named_arguments");
    }

    public static final String CHD_DECREASING_FONT = "chdiagrams.decreasing_font"; //$NON-NLS-1$
    /**
     * Font does not decrease by default; types are shown and the font size default is 18.
     */
    public static final boolean CHD_DECREASING_FONT_VAL = false;

    public static final String CHD_SHOW_TYPES = "chdiagrams.show_types"; //$NON-NLS-1$
    public static final boolean CHD_SHOW_TYPES_VAL = true;

    public static final String CHD_FONT_SIZE = "chdiagrams.font_size"; //$NON-NLS-1$
    public static final int CHD_FONT_SIZE_VAL = 18;

    // CHD exclude filters
    @Deprecated
    public static final String CHD_EXCLUDE_NAMES_VLOG = "chdiagrams.exclude_names_vlog"; //$NON-NLS-1$
    /**
     * The six CHD exclude keys are deprecated; migrateCHDPrefFilters reads, resets and converts
     * them into diagram filter sets, and each default constant here is the empty string.
     */
    public static final String CHD_EXCLUDE_NAMES_VLOG_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_TYPES_VLOG = "chdiagrams.exclude_types_vlog"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_TYPES_VLOG_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_NAMES_EDT = "chdiagrams.exclude_names_edt"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_NAMES_EDT_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_TYPES_EDT = "chdiagrams.exclude_types_edt"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_TYPES_EDT_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_NAMES_SLNDT = "chdiagrams.exclude_names_slndt"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_NAMES_SLNDT_VAL = ""; //$NON-NLS-1$

    @Deprecated
    public static final String CHD_EXCLUDE_TYPES_SLNDT = "chdiagrams.exclude_types_slndt"; //$NON-NLS-1$
    public static final String CHD_EXCLUDE_TYPES_SLNDT_VAL = ""; //$NON-NLS-1$

    public static final String SCHEMATIC_SHOW_POWER_DOMAIN_INFO = "designdiagrams.show_power_domain_info"; // $NON-NLS-1$
    /**
     * Default false for the power domain key that getDiagramsShowPDInfo and
     * setDiagramsShowPDColors share.
     */
    public static final boolean SCHEMATIC_SHOW_POWER_DOMAIN_COLORS_VAL = false;

    public static final String SCHEMATIC_SHOW_WAVEFORM_INFO = "designdiagrams.schematic_show_waveform_info"; // $NON-NLS-1$
    public static final boolean SCHEMATIC_SHOW_WAVEFORM_INFO_VAL = false;

    public static final String SCHEMATIC_HIDE_LOGIC_GATES = "designdiagrams.schematic_hide_logic_gates"; // $NON-NLS-1$
    public static final boolean SCHEMATIC_HIDE_LOGIC_GATES_VAL = false;

    public static final String SCHEMATIC_SHOW_CONSTANTS = "designdiagrams.schematic_show_constants"; // $NON-NLS-1$
    /**
     * Constants shown by default, the only schematic display flag in this group that defaults to
     * true apart from port width.
     */
    public static final boolean SCHEMATIC_SHOW_CONSTANTS_VALUE = true;

    public static final String DIAGRAM_SHOW_PORT_WIDTH = "designdiagrams.diagram_port_label_infos"; // $NON-NLS-1$
    public static final boolean DIAGRAM_SHOW_PORT_WIDTH_VALUE = true;

    public static final String DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE = "designdiagrams.diagram_show_fully_qualified_type"; // $NON-NLS-1$
    public static final boolean DIAGRAM_SHOW_PORT_FULLY_QUALIFIED_TYPE_VALUE = false;

    public static final String FLOW_SHOW_BOUNDARY_CONNECTIONS = "designdiagrams.flow_show_boundary_connections"; // $NON-NLS-1$
    public static final boolean FLOW_SHOW_BOUNDARY_CONNECTIONS_VAL = true;

    /*
     * ########### UML Diagrams Preferences ###########
     */

    public static final String UML_PARENTS = "umldiagrams.uml_parents"; // $NON-NLS-1$
    /**
     * Parents, children and associations each default to 1.
     */
    public static final int UML_PARENTS_VAL = 1;

    public static final String UML_CHILDREN = "umldiagrams.uml_children"; // $NON-NLS-1$
    public static final int UML_CHILDREN_VAL = 1;

    public static final String UML_ASSOCIATIONS = "umldiagrams.uml_associations"; // $NON-NLS-1$
    public static final int UML_ASSOCIATIONS_VAL = 1;

    public static final String UML_DIRECTION = "umldiagrams.uml_direction"; // $NON-NLS-1$
    /**
     * Direction and members are stored as lowercase words, "up" and "none" by default.
     */
    public static final String UML_DIRECTION_VAL = "up"; //$NON-NLS-1$

    public static final String UML_MEMBERS = "umldiagrams.uml_members"; // $NON-NLS-1$
    public static final String UML_MEMBERS_VAL = "none"; //$NON-NLS-1$

    public static final String UML_SHOW_FIELDS = "umldiagrams.uml_show_fields"; // $NON-NLS-1$
    public static final boolean UML_SHOW_FIELDS_VAL = true;

    public static final String UML_SHOW_EVENTS = "umldiagrams.uml_show_events"; // $NON-NLS-1$
    public static final boolean UML_SHOW_EVENTS_VAL = true;

    public static final String UML_SHOW_METHODS = "umldiagrams.uml_show_methods"; // $NON-NLS-1$
    public static final boolean UML_SHOW_METHODS_VAL = true;

    public static final String UML_PACKAGE_INFORMATION = "umldiagrams.uml_package_information"; // $NON-NLS-1$
    public static final boolean UML_PACKAGE_INFORMATION_VAL = false;

    public static final String UML_FULL_SIGNATURE = "umldiagrams.uml_full_signature"; // $NON-NLS-1$
    public static final boolean UML_FULL_SIGNATURE_VAL = false;

    public static final String UML_ASSOCIATION_LABELS = "umldiagrams.uml_association_labels"; // $NON-NLS-1$
    public static final boolean UML_ASSOCIATION_LABELS_VAL = true;

    public static final String UML_GROUP_BY_PACKAGE = "umldiagrams.uml_group_by_package"; // $NON-NLS-1$
    public static final boolean UML_GROUP_BY_PACKAGE_VAL = false;

    public static final String UML_ORTHOGONAL_ROUTING = "umldiagrams.uml_orthogonal_routing"; // $NON-NLS-1$
    public static final boolean UML_ORTHOGONAL_ROUTING_VAL = false;

    public static final String UML_ARCH_INCLUDES = "umldiagrams.architecture_includes"; // $NON-NLS-1$
    /**
     * Computed at class initialization from UMLFilterClass.getDefaultArchIncludes and turned into
     * one string by UMLFilterClass.toString; the three siblings below follow the same pattern.
     */
    public static final String UML_ARCH_INCLUDES_VAL = UMLFilterClass.toString(UMLFilterClass.getDefaultArchIncludes());

    public static final String UML_ARCH_EXCLUDES = "umldiagrams.architecture_excludes"; // $NON-NLS-1$
    public static final String UML_ARCH_EXCLUDES_VAL = UMLFilterClass.toString(UMLFilterClass.getDefaultArchExcludes());

    public static final String UML_SEQ_INCLUDES = "umldiagrams.sequences_includes"; // $NON-NLS-1$
    public static final String UML_SEQ_INCLUDES_VAL = UMLFilterClass.toString(UMLFilterClass.getDefaultSeqIncludes());

    public static final String UML_SEQ_EXCLUDES = "umldiagrams.sequences_excludes"; // $NON-NLS-1$
    public static final String UML_SEQ_EXCLUDES_VAL = UMLFilterClass.toString(UMLFilterClass.getDefaultSeqExcludes());



    public static final String ICON_COLOR_APPLIED_FILTERS = "icon.color.applied.filters";
    /**
     * Empty defaults for both icon colors, returned by their getters as "".
     */
    public static final String ICON_COLOR_APPLIED_FILTERS_VAL = "";

    public static final String ICON_COLOR_CUSTOM_FILTERS = "icon.color.custom.filters";
    public static final String ICON_COLOR_CUSTOM_FILTERS_VAL = "";

    public static final String CUSTOM_COLORS_FOR_PROJECTS = "custom.colors.for.projects";
    /**
     * Empty by default; getAllCustomColorsForProjects parses "" into an empty map.
     */
    public static final String CUSTOM_COLORS_FOR_PROJECTS_VAL = "";

    public static final String COMMON_SETTINGS_PATHS_CHECK = "common.settings.paths.check"; //$NON-NLS-1$
    public static final boolean COMMON_SETTINGS_PATHS_CHECK_DEFAULT = true;

    public static final String SHOW_QUICK_VIEW_NOTIFICATIONS = "show.notifications"; //$NON-NLS-1$
    /**
     * The notification switches in this group default to true.
     */
    public static final boolean SHOW_QUICK_VIEW_NOTIFICATIONS_DEFAULT = true;

    public static final String SHOW_INSPECT_VIEW_NOTIFICATIONS = "show.inspect.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_INSPECT_VIEW_NOTIFICATIONS_DEFAULT = true;

    public static final String SHOW_BC_NOTIFICATIONS = "show.breadcrumb.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_BC_NOTIFICATIONS_DEFAULT = true;

    public static final String SHOW_AUTOMATIC_BUILD_TURNED_OFF = "show.automatic.build.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_AUTOMATIC_BUILD_TURNED_OFF_DEFAULT = true;

    public static final String SHOW_CONTENT_ASSIST_NOTIFICATIONS = "show.content.assist.notifications"; //$NON-NLS-1$
    public static final boolean SHOW_CONTENT_ASSIST_NOTIFICATIONS_DEFAULT = true;

    public static final String INTERNAL_DISABLE_NEW_HYPERLINK_TOOLTIP_ENGINE = "disable.new.hyperlink.tooltip.engine";
    /**
     * Off by default, so the new hyperlink tooltip engine stays enabled.
     */
    public static final boolean INTERNAL_DISABLE_NEW_HYPERLINK_TOOLTIP_ENGINE_DEFAULT = false;

    /**
     * Search view filtering options.
     */
    public static final String SEARCH_VIEW_DVT_HIDE_POST_CONFIG       = "search.view.dvt.hide_post_config"; //$NON-NLS-1$
    /**
     * Search view filter flags below default to false, except the outside-design-context and
     * non-type-matching-specialization hides, which default to true.
     */
    public static final boolean SEARCH_VIEW_DVT_HIDE_POST_CONFIG_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_OVERRIDDEN       = "search.view.vlogdt.hide_references_to_overriden"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_OVERRIDDEN_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_UNELABORATED             = "search.view.vlogdt.hide_unelaborated"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_UNELABORATED_VAL  = false;


    /**
     * This key text uses the org.eclipse.search prefix rather than the search.view prefix of its
     * neighbors.
     */
    public static final String SEARCH_VIEW_VLOGDT_POTENTIAL_MATCH_IGNORE             = "org.eclipse.search.potentialMatch.ignore"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_POTENTIAL_MATCH_IGNORE_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_GETTER_SETTER   =
                                    "search.view.vlogdt.hide_references_to_getter_setter"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_GETTER_SETTER_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT   =
                                    "search.view.vlogdt.hide_references_ouside_instance_path"; //$NON-NLS-1$
    /**
     * One of the two search hides that default to true.
     */
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT_VAL  = true;


    public static final String SEARCH_VIEW_VLOGDT_HIDE_NON_TYPE_MATCHING_SPECIALIZATIONS   =
                                    "search.view.vlogdt.hide_non_type_matching_specializations"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_NON_TYPE_MATCHING_SPECIALIZATIONS_VAL  = true;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_WRITES       = "search.view.vlogdt.hide_only_writes"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_WRITES_VAL  = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_READS                       = "search.view.vlogdt.hide_only_reads"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_READS_VAL    = false;

    public static final String SEARCH_VIEW_VLOGDT_HIDE_READ_WRITES                 = "search.view.vlogdt.hide_only_read_writes"; //$NON-NLS-1$
    public static final boolean SEARCH_VIEW_VLOGDT_HIDE_READ_WRITES_VAL    = false;


    public static final String RENAME_IN_PARENT_INSTANCES                = "rename.rename_in_parent_instances"; //$NON-NLS-1$
    /**
     * Renaming reaches both parent and sub instances by default.
     */
    public static final boolean RENAME_IN_PARENT_INSTANCES_VAL    = true;

    public static final String RENAME_IN_SUB_INSTANCES                = "rename.rename_in_sub_instances"; //$NON-NLS-1$
    public static final boolean RENAME_IN_SUB_INSTANCES_VAL   = true;

    // CodeFormatting line limit preferences
    public static final String CODE_FORMATTING_MAX_LINES = "disable.codeformatting";
    /**
     * The key text reads disable.codeformatting but holds an int limit, 10000 by default, read by
     * getCodeFormattingMaxLines.
     */
    public static final int CODE_FORMATTING_MAX_LINES_VALUE = 10000;

    // Code formatting auto-detect indentation settings
    public static final String CF_AUTO_DETECT_INDENTATION = "format.indent.auto_detect";
    /**
     * Auto-detection of indentation is on by default, read by isDetectIndentationEnabled.
     */
    public static final boolean CF_AUTO_DETECT_INDENTATION_VAL = true;

    public static final String STOP_TIME_DISABLE = "ro.evvono.dvt.STOP_TIME_DISABLE"; //$NON-NLS-1$
    public static final boolean STOP_TIME_DISABLE_VAL = false;

    public static final String STOP_TIME_AUTOBUILD = "ro.evvono.dvt.STOP_TIME_AUTOBUILD"; //$NON-NLS-1$
    /**
     * Int defaults 40 and 5 for the two autobuild keys; their units are not stated in this class.
     */
    public static final int STOP_TIME_AUTOBUILD_VAL = 40;

    public static final String TRIGGER_AUTOBUILD_VALUE = "ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE"; //$NON-NLS-1$
    public static final int TRIGGER_AUTOBUILD_VALUE_VAL = 5;

    // copy and paste preference to preserve the content
    public static final String PRESERVE_CLIPBOARD_CONTENT = "ro.evvono.dvt.PRESERVE_CLIPBOARD_CONTENT"; //$NON-NLS-1$
    /**
     * Off by default, read by isPreserveClipboardContentEnabled through an identical literal.
     */
    public static final boolean PRESERVE_CLIPBOARD_CONTENT_VAL = false;

    /**
     * Its default constant, LOGVIEWER_INDEXING_LOCATION_STRATEGY_VAL with "Custom", is declared a
     * few constants below.
     */
    public static final String LOGVIEWER_INDEXING_LOCATION_STRATEGY = "logViewer.indexing.location.strategy";




    public static final String LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE = "logViewer.display.previewMessageAttributeAsFirstLine";
    public static final boolean LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE_VAL = true;

    public static final String LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE = "logViewer.auto-DetectSimulator";
    public static final boolean LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE_VAL = true;

    public static final String LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT = "logViewer.auto-DetectSimulatorTimeout";
    /**
     * Timeout default 1 for simulator auto-detection, which itself defaults to on.
     */
    public static final int LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT_VAL = 1;

    public static final String LOGVIEWER_INDEXING_LOCATION_STRATEGY_VAL = "Custom";

    public static final String LOGVIEWER_CUSTOM_INDEXING_LOCATION = "logViewer.indexing.location.custom";
    /**
     * Defaults to DVTFileUtils.TMP_PATH, read once when this class initializes.
     */
    public static final String LOGVIEWER_CUSTOM_INDEXING_LOCATION_VAL = DVTFileUtils.TMP_PATH;

    /**
     * Three parallel lists stored as ';'-separated strings with "\;" escaping, decoded by
     * splitWaveformViewerList; entry i of the extensions and conversions lists belongs to the same
     * conversion.
     */
    public static final String WAVEFORM_VIEWER_EXTENSIONS = "waveformViewerExtensions";
    public static final String WAVEFORM_VIEWER_VCD_CONVERSION = "waveformViewerPathsToVcdConversions";
    public static final String WAVEFORM_VIEWER_CONVERSION_TYPE = "waveformViewerConversionType";

    public static String getIconColorAppliedFilters() {
        // Returns "" when nothing is stored, matching ICON_COLOR_APPLIED_FILTERS_VAL.
        return DVTPlugin.getDefault().getPreferenceStore().getString("icon.color.applied.filters");
    }
    public static void setIconColorAppliedFilters(String value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("icon.color.applied.filters", value);
    }
    
    public static String getIconColorCustomFilters() {
        return DVTPlugin.getDefault().getPreferenceStore().getString("icon.color.custom.filters");
    }
    public static void setIconColorCustomFilters(String value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("icon.color.custom.filters", value);
    }
    
    /**
     * Get all custom colors for all projects
     * @return a map <project name, colors>
     */
    public static Map<String, Color[]> getAllCustomColorsForProjects() {
        // The whole map lives in one string: per project the name followed by six numbers, each
        // field ended by ",@", e.g. "core,@255,@0,@0,@0,@0,@255,@".
        String mapSer = DVTPlugin.getDefault().getPreferenceStore().getString("custom.colors.for.projects");
        
        Map<String, Color[]> colors = new HashMap<>();
        
        // split drops the trailing empty string after the final ",@", so that example yields seven
        // fields; an empty preference gives [""], whose length 1 fails the loop test and yields an
        // empty map.
        String strings[] = mapSer.split(",@");
        
        // Steps seven fields at a time: field idx is the name, idx+1 to idx+3 the first color's
        // red, green and blue, and idx+4 to idx+6 the second color's.
        for (int idx = 0; idx + 6 <= strings.length; idx += 7) {
            String projectName = strings[idx];
            Color c1 = getColor(idx + 1, strings);
            Color c2 = getColor(idx + 4, strings);
            // A repeated project name keeps the last record read, since HashMap.put replaces.
            colors.put(projectName, new Color[] {c1, c2});
        }
        
        return colors;
    }
    
    /**
     * Return the list of custom colors of a project
     * @param projectName a project name
     * @return an array of 2 colors
     */
    public static Color[] getCustomColorForProject(String projectName) {
        // Parses the whole string on every call and returns null for a project with no record,
        // from HashMap.get.
        return getAllCustomColorsForProjects().get(projectName);
    }
    
    /**
     * Set a custom color for a project
     * @param projectName a project name
     * @param colors an array of 2 colors
     */
    public static void setCustomColorForProject(String projectName, Color[] colors) {
        // Read-modify-write of the whole string: all records are parsed, one entry is replaced or
        // added, and everything is serialized back.
        Map<String, Color[]> colorsForProjects = getAllCustomColorsForProjects();
        colorsForProjects.put(projectName, colors);
        
        // Record order follows HashMap iteration, so the stored order may change between writes;
        // parsing does not depend on it.
        String prefString = serializeMap(colorsForProjects);
        DVTPlugin.getDefault().getPreferenceStore().setValue("custom.colors.for.projects", prefString);
    }
    
    /**
     * Remove the custom colors for a project
     * @param projectName a project name
     */
    public static void removeCustomColorForProject(String projectName) {
        Map<String, Color[]> colorsForProjects = getAllCustomColorsForProjects();
        // Removing the last project writes "", which parses back to an empty map.
        colorsForProjects.remove(projectName);
        
        String prefString = serializeMap(colorsForProjects);
        DVTPlugin.getDefault().getPreferenceStore().setValue("custom.colors.for.projects", prefString);
    }
    
    /**
     * Create a color from three consecutive red, green, blue entries of a string list
     */
    private static Color getColor(int idx, String[] strings) {
        // Integer.parseInt throws NumberFormatException on a non-numeric field, which propagates
        // out of getAllCustomColorsForProjects.
        int red = Integer.parseInt(strings[idx]);
        int green = Integer.parseInt(strings[idx + 1]);
        int blue = Integer.parseInt(strings[idx + 2]);
        return DVTColorUtil.INSTANCE.getColor(red, green, blue);
    }
    
    /**
     * A project name containing ",@" would split into extra fields on read and shift every field
     * after it, so names must not contain that pair.
     */
    private static String serializeMap(Map<String, Color[]> colors) {
        StringBuilder sb = new StringBuilder();
        
        colors.entrySet().forEach(entry -> {
            String projectName = entry.getKey();
            Color[] cols = entry.getValue();
            
            sb.append(projectName);
            sb.append(",@");
            
            // Only cols[0] and cols[1] are written; an array shorter than two throws
            // ArrayIndexOutOfBoundsException, and colors past the second are not stored.
            append(cols[0], sb);
            append(cols[1], sb);
        });
        
        return sb.toString();
    }
    
    private static void append(Color c, StringBuilder sb) {
        // Writes red, green and blue each followed by ",@", so two calls add six fields; this
        // terminator is why every record ends in ",@".
        sb.append(c.getRed());
        sb.append(",@");
        sb.append(c.getGreen());
        sb.append(",@");
        sb.append(c.getBlue());
        sb.append(",@");
    }

    public static boolean renameInParentInstances() {
        // Literal equals RENAME_IN_PARENT_INSTANCES, whose default constant is true.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("rename.rename_in_parent_instances");
    }
    
    public static void setRenameInParentInstancesValue(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("rename.rename_in_parent_instances", value);
    }

    public static boolean renameInSubInstances() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("rename.rename_in_sub_instances");
    }
    
    public static void setRenameInSubInstancesValue(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("rename.rename_in_sub_instances", value);
    }
    
    public static boolean getSearchViewVlogdtHideReferencesToOverridden() {
        // The key text keeps the "overriden" spelling of
        // SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_TO_OVERRIDDEN, so the literal must match it exactly.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_references_to_overriden");
    }
    public static void setSearchViewVlogdtHideReferencesToOverridden(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_references_to_overriden", value);
    }
    
    public static boolean getSearchViewVlogdtHideUnelaborated() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_unelaborated");
    }
    public static void setSearchViewVlogdtHideUnelaborated(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_unelaborated", value);
    }
    
    public static boolean getSearchViewDVTHidePostConfigMatches() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.dvt.hide_post_config");
    }
    public static void setSearchViewDVTHidePostConfigMatches(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.dvt.hide_post_config", value);
    }
    
    public static boolean getSearchViewVlogdtHideNonTypeMatchingSpecializations() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_non_type_matching_specializations");
    }
    
    /**
     * Key text ends in hide_references_ouside_instance_path, the text of
     * SEARCH_VIEW_VLOGDT_HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT, whose default is true.
     */
    public static void setSearchViewVlogdtHideReferencesOutsideDesignContext(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_references_ouside_instance_path", value);
    }
    public static boolean getSearchViewVlogdtHideReferencesOutsideDesignContext() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_references_ouside_instance_path");
    }
    
    public static void setSearchViewVlogdtHideNonTypeMatchingSpecializations(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_non_type_matching_specializations", value);
    }
    
    public static boolean getSearchViewVlogdtHideGetterSetterUsages() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("search.view.vlogdt.hide_references_to_getter_setter");
    }
    public static void setSearchViewVlogdtHideGetterSetterUsages(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("search.view.vlogdt.hide_references_to_getter_setter", value);
    }
    
    public static boolean internalIsDisableNewHyperlinkTooltipEngine() {
        // Literal equals INTERNAL_DISABLE_NEW_HYPERLINK_TOOLTIP_ENGINE, default false.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("disable.new.hyperlink.tooltip.engine");
    }
    /**
     * Internal purposes.
     */
    public static void internalSetDisableNewHyperlinkTooltipEngine(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("disable.new.hyperlink.tooltip.engine", value);
    }
    
    public static int getCodeFormattingMaxLines() {
        // getInt gives 0 when neither a value nor the default 10000 is registered.
        return DVTPlugin.getDefault().getPreferenceStore().getInt("disable.codeformatting");
    }
    
    public static boolean isDetectIndentationEnabled() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("format.indent.auto_detect");
    }
        
    public static boolean isDatabaseUpdateTimeoutEnabled() {
        // Both database-update keys exist only as literals here, with no key or default constant
        // declared; getInt gives 0 for an unset timeout.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ro.evvono.dvt.DATABASE_UPDATE_ENABLE");
    }
    
    public static int getDatabaseUpdateTimeout() {
        return DVTPlugin.getDefault().getPreferenceStore().getInt("ro.evvono.dvt.DATABASE_UPDATE");
    }

    public static boolean isPreserveClipboardContentEnabled() {
        // Literal equals PRESERVE_CLIPBOARD_CONTENT, default false.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("ro.evvono.dvt.PRESERVE_CLIPBOARD_CONTENT");
    }
    
    public static boolean getRegistersViewSortByAddress() {
        // Literal equals REGISTERS_SORT_BY_ADDRESS; with no default constant, it reads false until
        // set.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("registersview.sortByAddress");
    }
    public static void setRegistersViewSortByAddress(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("registersview.sortByAddress", value);
    }
    
    
    public static void setFactoryOverridesViewVlogHideUnusedOverrides(boolean value) {
        // Factory overrides accessors pair on literals equal to the FACTORY_OVERRIDES_* constants.
        DVTPlugin.getDefault().getPreferenceStore().setValue("factoryOverridesView.hideUnusedOverrides", value);
    }    
    public static boolean getFactoryOverridesViewVlogHideUnusedOverrides() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("factoryOverridesView.hideUnusedOverrides");
    }
        
    public static void setFactoryOverridesViewVlogHideChainOverrides(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("factoryOverridesView.hideChainOverrides", value);
    }
    public static boolean getFactoryOverridesViewVlogHideChainOverrides() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("factoryOverridesView.hideChainOverrides");
    }
        
    public static void setFactoryOverridesViewVlogHideDirectOverrides(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("factoryOverridesView.hideDirectOverrides", value);
    }
    public static boolean getFactoryOverridesViewVlogHideDirectOverrides() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("factoryOverridesView.hideDirectOverrides");
    }
           
    public static void setFactoryOverridesViewShowInspectPanel(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("factoryOverridesView.showInspectPanel", value);
    }
    public static boolean getFactoryOverridesShowInspectPanel() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("factoryOverridesView.showInspectPanel");
    }
    
      
    public static boolean getConfigDBViewVlogHideUnassociatedSetters() {
        // Config DB accessors pair on literals equal to the CONFIG_DB_* keys.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.hideUnassociatedSetters");
    }
    public static void setConfigDBViewVlogHideUnassociatedSetters(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.hideUnassociatedSetters", value);
    }
    
    public static boolean getConfigDBViewVlogHideUnassociatedGetters() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.hideUnassociatedGetters");
    }
    public static void setConfigDBViewVlogHideUnassociatedGetters(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.hideUnassociatedGetters", value);
    }
    
    public static boolean getConfigDBViewVlogHideAssociatedSettersAndGetters() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.hideAssociatedSettersAndGetters");
    }
    public static void setConfigDBViewVlogHideAssociatedSettersAndGetters(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.hideAssociatedSettersAndGetters", value);
    }
    
    public static boolean getConfigDBViewVlogSortByExecution() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.sortByExec");
    }
    public static void setConfigDBViewVlogSortByExecution(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.sortByExec", value);
    }
    
    public static boolean getConfigDBViewVlogHideReadOnlySetters() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("configDBView.hideReadOnlySetters");
    }
    public static void setConfigDBViewVlogHideReadOnlySetters(boolean value) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("configDBView.hideReadOnlySetters", value);
    }
    
    // *************************** PowerFormat **************************    
    public static void setPowerFormatViewShowInspectPanel(boolean value) {
        // Literal equals POWER_FORMAT_SHOW_INSPECT_PANEL.
        DVTPlugin.getDefault().getPreferenceStore().setValue("powerFormatView.showInspectPanel", value);
    }
    public static boolean getPowerFormatShowInspectPanel() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean("powerFormatView.showInspectPanel");
    }
    
    
    public static String getLogViewerIndexingLocationStrategy() {
        // Returns the stored strategy text; its default constant
        // LOGVIEWER_INDEXING_LOCATION_STRATEGY_VAL is "Custom".
        return DVTPlugin.getDefault().getPreferenceStore().getString("logViewer.indexing.location.strategy");
    }

    public static void setLogViewerIndexingLocationStrategy(String val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue("logViewer.indexing.location.strategy", val);
    }

    public static String getLogViewerCustomIndexingLocation() {
        // Reads through the constant; its default is DVTFileUtils.TMP_PATH once registered.
        return DVTPlugin.getDefault().getPreferenceStore().getString(LOGVIEWER_CUSTOM_INDEXING_LOCATION);
    }
    
    public static void setLogViewerCustomIndexingLocation(String val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(LOGVIEWER_CUSTOM_INDEXING_LOCATION, val);
    }
    
    public static Boolean getLogViewerPreviewMessageAsFirstLine() {
        // The return type is a boxed Boolean, but the value comes from getBoolean, so it is never
        // null.
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE);
    }
    
    public static void setLogViewerPreviewMessageAsFirstLine(boolean val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(LOGVIEWER_PREVIEW_MESSAGE_AS_FIRST_LINE, val);
    }
    
    
    public static boolean isLogViewerAutoDetectSimulatorEnabled() {
        return DVTPlugin.getDefault().getPreferenceStore().getBoolean(LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE);
    }
    
    public static void setLogViewerAutoDetectSimulatorEnable(boolean val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(LOGVIEWER_AUTO_DETECT_SIMULATOR_ENABLE, val);
    }
    
    public static int getLogViewerAutoDetectSimulatorTimeout() {
        // getInt gives 0 when nothing is stored and no default is registered; the intended default
        // is 1.
        return DVTPlugin.getDefault().getPreferenceStore().getInt(LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT);
    }
    
    public static void setLogViewerAutoDetectSimulatorTimeout(int val) {
        DVTPlugin.getDefault().getPreferenceStore().setValue(LOGVIEWER_AUTO_DETECT_SIMULATOR_TIMEOUT, val);
    }
    
    /**
     * Two conversion kinds; WAVEFORM_VIEWER_PREDEFINED_CONFIGURATION_TYPES uses "command" for each
     * of its four entries.
     */
    public static final String[] WAVEFORM_VIEWER_CONVERSION_TYPE_VAL = new String[] { "command",
            "script" };
    
    /**
     * Four extensions paired by index with the four configurations and four types below: FSDB,
     * TRN, VPD and WLF.
     */
    public static final String WAVEFORM_VIEWER_PREDEFINED_EXTENSION_ITEMS = "FSDB;TRN;VPD;WLF";    
    public static final String WAVEFORM_VIEWER_PREDEFINED_CONFIGURATION_TYPES = "command;command;command;command";
    /**
     * Four commands, one per extension in WAVEFORM_VIEWER_PREDEFINED_EXTENSION_ITEMS order; no
     * entry contains a ';', which lets the predefined getters split on a plain ';'. ${dump_file}
     * and the $..._HOME variables are stored as literal text.
     */
    public static final String WAVEFORM_VIEWER_PREDEFINED_CONFIGURATIONS = "$VERDI_HOME/bin/fsdb2vcd ${dump_file} -o /dev/stdout;" + 
                                                                                    "$XCELIUM_HOME/tools/bin/simvisdbutil -VCD -64bit -overwrite -output /dev/stdout ${dump_file};" + 
                                                                                    "$VCS_HOME/bin/vpd2vcd ${dump_file};" + 
                                                                                    "$MTI_HOME/bin/wlf2vcd -o /dev/stdout ${dump_file}";
    
    /**
     * A ';' inside an entry of the stored waveform viewer lists is written as "\;", so only an unescaped ';'
     * separates the entries.
     */
    public static final String WAVEFORM_VIEWER_ESCAPED_SEPARATOR = "\\;";
    /**
     * Negative lookbehind (?<!\\) keeps a ';' preceded by a backslash from splitting; e.g.
     * "a\;b;c" splits into "a\;b" and "c".
     */
    private static final Pattern WAVEFORM_VIEWER_SEPARATOR = Pattern.compile("(?<!\\\\);");

    private static String[] splitWaveformViewerList(String list) {
        // Pattern.split drops trailing empty strings, so a list ending in ';' adds no empty entry.
        String[] entries = WAVEFORM_VIEWER_SEPARATOR.split(list);
        for (int i = 0; i < entries.length; i++) {
            // Un-escapes after splitting, so "a\;b" becomes "a;b"; doing it before the split would
            // merge entries.
            entries[i] = entries[i].replace(WAVEFORM_VIEWER_ESCAPED_SEPARATOR, ";");
        }
        return entries;
    }
    
    public static String[] getWaveformViewerPredefinedExtensionItems() {
        // A plain split on ';' is enough here because the predefined constants contain no escaped
        // separators.
        return WAVEFORM_VIEWER_PREDEFINED_EXTENSION_ITEMS.split(";");
    }
    
    public static String[] getWaveformViewerPredefinedConfigurations() {
        return WAVEFORM_VIEWER_PREDEFINED_CONFIGURATIONS.split(";");
    }
    
    public static String[] getWaveformViewerPredefinedConfigurationTypes() {
        return WAVEFORM_VIEWER_PREDEFINED_CONFIGURATION_TYPES.split(";");
    }
    
    public static String[] getWaveformViewerExtensions() {
        
        // JFace getString gives "" for a missing key; both null and "" return an empty array
        // rather than [""].
        String waveformViewerExtensions = DVTPlugin.getDefault().getPreferenceStore().getString(WAVEFORM_VIEWER_EXTENSIONS);
        
        if (waveformViewerExtensions == null || waveformViewerExtensions.isEmpty()) {
            return new String[] {};
        }
        
        return splitWaveformViewerList(waveformViewerExtensions);
    }
    
    public static String[] getWaveformViewerVcdConversion() {
        
        // Same decoding as the extensions list; entry i is the conversion for extension i.
        String waveformViewerVcdConversion = DVTPlugin.getDefault().getPreferenceStore().getString(WAVEFORM_VIEWER_VCD_CONVERSION);
        
        if (waveformViewerVcdConversion == null || waveformViewerVcdConversion.isEmpty()) {
            return new String[] {};
        }
        
        return splitWaveformViewerList(waveformViewerVcdConversion);
    }
    
    public static String[] getWaveformViewerConversionType() {
        
        // Same decoding for the conversion types list, paired by index as in the predefined lists.
        String waveformViewerVcdConversion = DVTPlugin.getDefault().getPreferenceStore().getString(WAVEFORM_VIEWER_CONVERSION_TYPE);
        
        if (waveformViewerVcdConversion == null || waveformViewerVcdConversion.isEmpty()) {
            return new String[] {};
        }
        
        return splitWaveformViewerList(waveformViewerVcdConversion);
    }
    
    public static String getExtensionConversionCommand(String extension) {
        
        // Reads both stored lists on every call and pairs them by index up to the shorter one.
        String[] waveformExtensions = getWaveformViewerExtensions();
        String[] waveformVcdConversion = getWaveformViewerVcdConversion();
        
        for (int i = 0; i < Math.min(waveformExtensions.length, waveformVcdConversion.length); i++) {
            // Case-insensitive, so "fsdb" finds "FSDB"; the extension is compared as given, so
            // ".fsdb" with a dot matches nothing. The first match wins, and null means no
            // configured conversion.
            if (waveformExtensions[i].equalsIgnoreCase(extension)) {
                return waveformVcdConversion[i];
            }
        }
        
        return null;
    }
    
    public static String getPredefinedExtensionConversionCommand(String extension) {
        
        // Same lookup over the built-in lists, e.g. "vpd" returns the vpd2vcd command, the third
        // entry.
        String[] waveformExtensions = getWaveformViewerPredefinedExtensionItems();
        String[] waveformVcdConversion = getWaveformViewerPredefinedConfigurations();
        
        for (int i = 0; i < Math.min(waveformExtensions.length, waveformVcdConversion.length); i++) {
            if (waveformExtensions[i].equalsIgnoreCase(extension)) {
                return waveformVcdConversion[i];
            }
        }
        
        return null;
    }
    
    public static void setDefaultExternalConversion() {
        // Registers the predefined lists as store defaults; a value the user stored takes
        // precedence over them when read.
        DVTPlugin.getDefault().getPreferenceStore().setDefault(WAVEFORM_VIEWER_EXTENSIONS, WAVEFORM_VIEWER_PREDEFINED_EXTENSION_ITEMS);
        DVTPlugin.getDefault().getPreferenceStore().setDefault(WAVEFORM_VIEWER_CONVERSION_TYPE, WAVEFORM_VIEWER_PREDEFINED_CONFIGURATION_TYPES);
        DVTPlugin.getDefault().getPreferenceStore().setDefault(WAVEFORM_VIEWER_VCD_CONVERSION, WAVEFORM_VIEWER_PREDEFINED_CONFIGURATIONS);
    }
    
    // *************************** Waveform Viewer ********************************************
    public static final String WAVEFORM_VIEWER_THEME = "waveformviewer.theme";
    /**
     * Default is the value text of SYNCED_WITH_THEME.
     */
    public static final String WAVEFORM_VIEWER_THEME_VAL = WaveformViewerThemes.SYNCED_WITH_THEME.getValue();
    
    public static void setWaveformViewerTheme(String theme) {
        // Stores any string without checking it against WaveformViewerThemes.
        DVTPlugin.getDefault().getPreferenceStore().setValue(WAVEFORM_VIEWER_THEME, theme);
    }
    
    public static String getWaveformViewerTheme() {
        // Returns the stored theme text, or "" when neither a value nor a default is present.
        return DVTPlugin.getDefault().getPreferenceStore().getString(WAVEFORM_VIEWER_THEME);
    }
    

}
