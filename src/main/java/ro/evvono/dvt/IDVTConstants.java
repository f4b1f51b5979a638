package ro.evvono.dvt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.QualifiedName;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Constants used throughout the plugin
 */
public interface IDVTConstants {

	/** The Constant PLUGIN_ID. */
	public static final String PLUGIN_ID = "ro.evvono.dvt"; //$NON-NLS-1$

	/** Common constants **/
	public static final String DVT_PROJECT_SETTINGS_DIR = ".dvt";
	/**
	 * ".project" is the file name Eclipse gives a project's description.
	 * DVT_DOT_PROJECT_STATISTICS on the next line begins with this same text, so a
	 * startsWith(".project") test on a file name also accepts ".project_statistics".
	 */
	public static final String DVT_DOT_PROJECT_FILE = ".project";
	/**
	 * This name has a leading dot and no extension, while the statistics file name on the next
	 * line has no dot and ends in ".txt", so the two are never equal and each must be used where
	 * it belongs.
	 */
	public static final String DVT_DOT_PROJECT_STATISTICS = ".project_statistics";
	public static final String DVT_PROJECT_STATISTICS_FILENAME = "project_statistics.txt";


	/** Debug target ids **/
	public static final String DVT_DEBUG_TARGET_NAME = "Debug Target (simulator)";

	/** Plugin IDs **/
	public static final String VLOGDT_PLUGIN_ID = "ro.evvono.vlogdt"; //$NON-NLS-1$
	/**
	 * Each plugin id has the same text as the matching *_QNAME further down, so the two sets
	 * compare equal as strings. For example, EDT_PLUGIN_ID and EDT_QNAME are both "ro.evvono.edt".
	 */
	public static final String EDT_PLUGIN_ID = "ro.evvono.edt"; //$NON-NLS-1$
	public static final String SLNDT_PLUGIN_ID = "ro.evvono.slndt"; //$NON-NLS-1$
	public static final String MSDLDT_PLUGIN_ID = "ro.evvono.msdldt"; //$NON-NLS-1$
	/**
	 * PSSDT_PLUGIN_ID and PSSDT_QNAME both hold "ro.evvono.pssdt", and the PSS nature,
	 * perspective, source and editor ids all begin with that text.
	 */
	public static final String PSSDT_PLUGIN_ID = "ro.evvono.pssdt"; //$NON-NLS-1$
	
	/** CDT Companion Plugin IDs **/
	public static final String DVT_CDT_QNAME = "ro.evvono.dvt.cdt"; //$NON-NLS-1$

	/** Project Nature Ids **/
	public static final String EDT_NATURE = "ro.evvono.edt.enature"; //$NON-NLS-1$
	/**
	 * Nature ids are matched as whole strings, and each begins with its language plugin's
	 * qualified name. For example, SLNDT_NATURE is SLNDT_QNAME followed by ".slnnature".
	 */
	public static final String SLNDT_NATURE = "ro.evvono.slndt.slnnature"; //$NON-NLS-1$
	public static final String VLOGDT_NATURE = "ro.evvono.vlogdt.VlogNature"; //$NON-NLS-1$
	public static final String VHDLDT_NATURE = "ro.evvono.vhdldt.VhdlNature"; //$NON-NLS-1$
	public static final String DVT_NATURE = "ro.evvono.dvt.dvtnature"; //$NON-NLS-1$
	public static final String MSDLDT_NATURE = "ro.evvono.msdldt.msdlnature"; //$NON-NLS-1$
	public static final String PSSDT_NATURE = "ro.evvono.pssdt.pssnature"; //$NON-NLS-1$
	/**
	 * Both C++ natures sit under "ro.evvono.dvt.cdt", the same text as DVT_CDT_QNAME, so they also
	 * begin with DVT_QNAME. A prefix test on DVT_QNAME therefore matches them as well as
	 * DVT_NATURE and POWER_FORMAT_NATURE.
	 */
	public static final String CPP_NATURE = "ro.evvono.dvt.cdt.cppnature"; //$NON-NLS-1$
	/**
	 * This id and CPP_NATURE ("cppextnature" versus "cppnature") are not prefixes of one another,
	 * so equals or startsWith keeps the two C++ natures apart.
	 */
	public static final String CPP_EXT_NATURE = "ro.evvono.dvt.cdt.cppextnature";
	/** Power Format Project Nature Id **/
	public static final String POWER_FORMAT_NATURE = "ro.evvono.dvt.pfnature";

	/** Other project nature IDs */
	public static final String TCL_NATURE = "org.eclipse.dltk.tcl.core.nature";

	/** Perspectives Ids **/
	public static final String EDT_PERSPECTIVE = "ro.evvono.edt.ui.perspectives.EDTPerspective"; //$NON-NLS-1$
	/**
	 * Perspective ids follow one shape: the language plugin name, then ".ui.perspectives.", then a
	 * class-style name. They are compared as whole strings.
	 */
	public static final String VLOGDT_PERSPECTIVE = "ro.evvono.vlogdt.ui.perspectives.VlogPerspective"; //$NON-NLS-1$
	public static final String VHDLDT_PERSPECTIVE = "ro.evvono.vhdldt.ui.perspectives.VhdlPerspective"; //$NON-NLS-1$
	public static final String MSDLDT_PERSPECTIVE = "ro.evvono.msdldt.ui.perspectives.MSDLPerspective"; //$NON-NLS-1$
	public static final String SLNDT_PERSPECTIVE = "ro.evvono.slndt.ui.perspectives.SLNDTPerspective"; //$NON-NLS-1$
	public static final String PSSDT_PERSPECTIVE = "ro.evvono.pssdt.ui.perspectives.PSSPerspective"; //$NON-NLS-1$
	public static final String CPP_PERSPECTIVE = "ro.evvono.dvt.cdt.ui.perspectives.CPPPerspective"; //$NON-NLS-1$
	/**
	 * DVT_PERSPECTIVE and DVT_SLIM_PERSPECTIVE agree up to "DVT" and then differ, so neither is a
	 * prefix of the other.
	 */
	public static final String DVT_PERSPECTIVE = "ro.evvono.dvt.ui.perspectives.DVTPerspective";
	public static final String DVT_SLIM_PERSPECTIVE = "ro.evvono.dvt.ui.perspectives.DVTSlimPerspective";

	/** The DVT debug perspective */
	public static final String DVT_DEBUG_PERSPECTIVE = "ro.evvono.dvt.debug.ui.perspectives.DebugPerspective";

	/**
	 * Parser extensions ids
	 */
	public static final String EDT_SOURCE = "ro.evvono.edt.ESource";
	/**
	 * VLOGDT_SOURCE and VLOGDT_AMS_SOURCE share the start "ro.evvono.vlogdt.Vlog", but neither
	 * contains the other, so a test for one never accepts the other.
	 */
	public static final String SLNDT_SOURCE = "ro.evvono.slndt.SLNSource";
	public static final String VLOGDT_SOURCE = "ro.evvono.vlogdt.VlogSource";
	public static final String VLOGDT_AMS_SOURCE = "ro.evvono.vlogdt.VlogAmsSource";
	public static final String VHDLDT_SOURCE = "ro.evvono.vhdldt.VhdlSource";
	public static final String MSDLDT_SOURCE = "ro.evvono.msdldt.MSDLSource";
	public static final String PSSDT_SOURCE = "ro.evvono.pssdt.PSSSource";

	/** Plug-in extension qualified names **/
	public static final String DVT_QNAME = "ro.evvono.dvt";
	/**
	 * This has the same text as EDT_PLUGIN_ID, as the SLNDT, VLOGDT, MSDLDT and PSSDT pairs do
	 * too. DVT_QNAME, on the line before, equals PLUGIN_ID and is the namespace joined to the
	 * preference keys below.
	 */
	public static final String EDT_QNAME = "ro.evvono.edt";
	public static final String SLNDT_QNAME = "ro.evvono.slndt";
	public static final String VLOGDT_QNAME = "ro.evvono.vlogdt";
	/**
	 * The VHDL nature, perspective, source and editor ids all begin with this text.
	 */
	public static final String VHDLDT_QNAME = "ro.evvono.vhdldt";
	public static final String MSDLDT_QNAME = "ro.evvono.msdldt";
	/**
	 * Each qualified name here is a prefix of its language's nature id. For example, PSSDT_NATURE
	 * is this value plus ".pssnature".
	 */
	public static final String PSSDT_QNAME = "ro.evvono.pssdt";
	/**
	 * The stored key is "ro.evvono.dvt.PERFORM_AUTOBUILD_DISABLED_CHECK". Renaming it orphans values
	 * already saved under the old key.
	 */
	public static final String PERFORM_AUTOBUILD_DISABLED_CHECK = DVT_QNAME + ".PERFORM_AUTOBUILD_DISABLED_CHECK";
	/**
	 * This is the fallback for PERFORM_AUTOBUILD_DISABLED_CHECK, set to true. The key and its
	 * default are paired by name only; nothing in the code links the two fields.
	 */
	public static final boolean PERFORM_AUTOBUILD_DISABLED_CHECK_VALUE = true;

	/**
	 * The key text is "ro.evvono.dvt.DATABASE_UPDATE_ENABLE". DATABASE_UPDATE, two lines down, is
	 * a prefix of it, so a startsWith comparison against DATABASE_UPDATE also matches this enable
	 * key and cannot tell the two apart.
	 */
	public static final String DATABASE_UPDATE_ENABLE = DVT_QNAME + ".DATABASE_UPDATE_ENABLE";
	/**
	 * This is the default for the enable key above, true, so the update setting counts as on until
	 * a stored value says otherwise.
	 */
	public static final boolean DEFAULT_DATABASE_UPDATE_ENABLE = true;
	/**
	 * The key is "ro.evvono.dvt.DATABASE_UPDATE", paired by name with the integer default on the
	 * next line.
	 */
	public static final String DATABASE_UPDATE = DVT_QNAME + ".DATABASE_UPDATE";
	/**
	 * This is the integer default 60 for DATABASE_UPDATE. No unit is stated by this interface.
	 */
	public static final int DATABASE_UPDATE_VALUE = 60;

	/**
	 * The key is "ro.evvono.dvt.RESOURCE_MONITOR_ENABLE". The timeout and threshold keys below are
	 * separate settings and do not begin with this key.
	 */
	public static final String RESOURCE_MONITOR_ENABLE = DVT_QNAME + ".RESOURCE_MONITOR_ENABLE";
	/**
	 * This is the default for RESOURCE_MONITOR_ENABLE, true.
	 */
	public static final boolean DEFAULT_RESOURCE_MONITOR_ENABLE = true;

	/**
	 * RESOURCE_MONITOR_TIMEOUT, two lines down, is a prefix of this key. This is the same overlap
	 * as DATABASE_UPDATE and DATABASE_UPDATE_ENABLE, so compare these keys with equals, not by
	 * prefix.
	 */
	public static final String RESOURCE_MONITOR_TIMEOUT_ENABLE = DVT_QNAME + ".RESOURCE_MONITOR_TIMEOUT_ENABLE";
	public static final boolean DEFAULT_RESOURCE_MONITOR_TIMEOUT_ENABLE = true;
	public static final String RESOURCE_MONITOR_TIMEOUT = DVT_QNAME + ".RESOURCE_MONITOR_TIMEOUT";
	/**
	 * This is the default 6 for RESOURCE_MONITOR_TIMEOUT. As with the other integer defaults here,
	 * the unit is not given.
	 */
	public static final int RESOURCE_MONITOR_TIMEOUT_VALUE = 6;

	/**
	 * The key is "ro.evvono.dvt.RESOURCE_MONITOR_THRESHOLD", and its integer default, 500, is on
	 * the next line.
	 */
	public static final String RESOURCE_MONITOR_THRESHOLD = DVT_QNAME + ".RESOURCE_MONITOR_THRESHOLD";
	public static final int RESOURCE_MONITOR_THRESHOLD_VALUE = 500;

	/**
	 * The key is "ro.evvono.dvt.MEMORY_MONITOR_DISPLAY_WARNING_POPUP". Its default on the next
	 * line is named *_VALUE, not DEFAULT_*, so look for both forms when searching for a key's
	 * default.
	 */
	public static final String MEMORY_MONITOR_DISPLAY_WARNING_POPUP = DVT_QNAME + ".MEMORY_MONITOR_DISPLAY_WARNING_POPUP";
	/**
	 * This is the default for the popup key above, true.
	 */
	public static final boolean MEMORY_MONITOR_DISPLAY_WARNING_POPUP_VALUE = true;

	/**
	 * Despite the _VALUE suffix, this is a key string, "ro.evvono.dvt.TRIGGER_AUTOBUILD_VALUE",
	 * not a value. Its integer default is DEFAULT_TRIGGER_AUTOBUILD_VALUE, 5, below.
	 */
	public static final String TRIGGER_AUTOBUILD_VALUE = DVT_QNAME + ".TRIGGER_AUTOBUILD_VALUE";
	public static final String TRIGGER_AUTOBUILD_ENABLE = DVT_QNAME + ".TRIGGER_AUTOBUILD_ENABLE";
	/**
	 * The key text spells out the field name after DVT_QNAME. Its default is
	 * DEFAULT_CANCEL_ONGOING_INCREMENTAL_ENABLE, true, three lines down.
	 */
	public static final String CANCEL_ONGOING_INCREMENTAL_ENABLE  = DVT_QNAME + ".CANCEL_ONGOING_INCREMENTAL_ENABLE";
	public static final String DISABLE_SWITCH_PERSPECTIVE = DVT_QNAME + ".DISABLE_SWITCH_PERSPECTIVE";
	public static final boolean DEFAULT_TRIGGER_AUTOBUILD_ENABLE = true;
	public static final boolean DEFAULT_CANCEL_ONGOING_INCREMENTAL_ENABLE  = true;
	/**
	 * This is the integer default 5, paired by name with the TRIGGER_AUTOBUILD_VALUE key string,
	 * not with the boolean TRIGGER_AUTOBUILD_ENABLE key.
	 */
	public static final int DEFAULT_TRIGGER_AUTOBUILD_VALUE = 5;


	/**
	 * This is the annotation type string of the Eclipse workbench text editor's spelling support.
	 */
	public final static String SPELLING_ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.spelling";
	/**
	 * This is a plain name without the DVT_QNAME prefix that the preference keys above carry.
	 */
	public final static String DVT_CROSSPLATFORM_MAP = "DVT_CROSSPLATFORM_MAP";
	/**
	 * This is the view id of the Eclipse Console view.
	 */
	public final static String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView";

	/** Preference store id for flag on starting the Report an Issue Action **/
	public static final String REPORT_ISSUE_NOTIFICATION_ENABLE = DVT_QNAME  + ".REPORT_AN_ISSUE_NOTIFICATION_ENABLED";
	/**
	 * This pairs with the key on the previous line, whose stored text is
	 * "ro.evvono.dvt.REPORT_AN_ISSUE_NOTIFICATION_ENABLED". That text contains "AN" and "ENABLED",
	 * which the field name lacks, so search for the string form when matching saved settings.
	 */
	public static final boolean DEFAULT_REPORT_ISSUE_NOTIFICATION_ENABLE = true;

	/**
	 * The key text ends in "ENABLED" while the field ends in "ENABLE", the same mismatch as the
	 * report-issue key above.
	 */
	public static final String EXTERNAL_PLUGIN_NOTIFICATION_ENABLE = DVT_QNAME  + ".EXTERNAL_PLUGIN_NOTIFICATION_ENABLED";
	public static final boolean DEFAULT_EXTERNAL_PLUGIN_NOTIFICATION_ENABLE = true;

	public static final String DVT_EXPAND_MACRO_INLINE_ROOT_PRAGMA = "@DVT_EXPAND_MACRO_INLINE_";
	public static final String DVT_EXPAND_MACRO_INLINE_START_PRAGMA = DVT_EXPAND_MACRO_INLINE_ROOT_PRAGMA + "START";
	public static final String DVT_EXPAND_MACRO_INLINE_END_PRAGMA = DVT_EXPAND_MACRO_INLINE_ROOT_PRAGMA + "END";
	public static final String DVT_EXPAND_MACRO_INLINE_ORIGINAL_PRAGMA = DVT_EXPAND_MACRO_INLINE_ROOT_PRAGMA + "ORIGINAL";

	/**
	 * Tag strings keep their leading "@", so text matched against them must include it; "param"
	 * alone does not equal DVT_AT_PARAM_PRAGMA.
	 */
	public static final String DVT_AT_SEE_PRAGMA = "@see";
	public static final String DVT_AT_PARAM_PRAGMA = "@param";
	public static final String DVT_AT_RETURN_PRAGMA = "@return";
	public static final String DVT_AT_LINK_PRAGMA = "@link";
	public static final String DVT_AT_SINCE_PRAGMA = "@since";
	public static final String DVT_AT_VERSION_PRAGMA = "@version";
	public static final String DVT_AT_AUTHOR_PRAGMA = "@author";
	public static final String DVT_AT_DEPRECATED_PRAGMA = "@deprecated";
	public static final String DVT_AT_LITERAL_PRAGMA = "@literal";
	public static final String DVT_NO_HTML_DOC_PRAGMA = "@dvt_no_html_doc";

	public static final String DVT_FORMATTER_ON_PRAGMA = "@formatter:on";
	public static final String DVT_FORMATTER_OFF_PRAGMA = "@formatter:off";
	public static final String DVT_FORMATTER_SKIP_PRAGMA = "@formatter:skip";
	public static final String DVT_UVMF_ROOT_PRAGMA = "(pragma uvmf)(.*)";
	public static final String DVT_UVMF_BEGIN_PRAGMA = DVT_UVMF_ROOT_PRAGMA + "(begin)";
	/**
	 * This appends "end" without a group, so a match has only the root's two groups.
	 */
	public static final String DVT_UVMF_END_PRAGMA = DVT_UVMF_ROOT_PRAGMA + "end";

	/**
	 * These are display names for the UVMF markers, plain text with no regex meaning.
	 */
	public static final String DVT_UVMF_BEGIN_PRAGMA_NAME = "uvmf begin pragma";
	public static final String DVT_UVMF_END_PRAGMA_NAME = "uvmf end pragma";
	/**
	 * This is a plain name, not a pattern, and unlike the two names above it is in title case.
	 */
	public static final String DVT_UVMF_PRAGMA_WAIVER_ROOT_NAME = "UVMF Custom Pragma Waiver";

	public static final Pattern DVT_UVMF_ROOT_PRAGMA_PATTERN = Pattern.compile(DVT_UVMF_ROOT_PRAGMA);
	/**
	 * Any text this pattern matches also satisfies ROOT, since BEGIN is ROOT plus more. Code that
	 * tells the kinds apart must try BEGIN and END before ROOT.
	 */
	public static final Pattern DVT_UVMF_BEGIN_PRAGMA_PATTERN = Pattern.compile(DVT_UVMF_BEGIN_PRAGMA);
	public static final Pattern DVT_UVMF_END_PRAGMA_PATTERN = Pattern.compile(DVT_UVMF_END_PRAGMA);

	public static final String DVT_WAIVER_INLINE_ROOT_PRAGMA = "@DVT_LINTER_WAIVER";
	public static final String DVT_WAIVER_INLINE_START_PRAGMA = DVT_WAIVER_INLINE_ROOT_PRAGMA + "_START";
	public static final String DVT_WAIVER_INLINE_END_PRAGMA = DVT_WAIVER_INLINE_ROOT_PRAGMA + "_END";

	/**
	 * These are the start and end markers for a WaveDrom block. The FILE marker two lines down has
	 * no matching end marker.
	 */
	public static final String DVT_WAVEDROM_PRAGMA_START = "@WAVEDROM_START";
	public static final String DVT_WAVEDROM_PRAGMA_END = "@WAVEDROM_END";
	public static final String DVT_WAVEDROM_PRAGMA_FILE = "@WAVEDROM_FILE";
	/**
	 * The Mermaid markers follow the same START and END pairing as the WaveDrom ones.
	 */
	public static final String DVT_MERMAID_PRAGMA_START= "@MERMAID_START";
	public static final String DVT_MERMAID_PRAGMA_END ="@MERMAID_END";

	public static final String DVT_DIAGRAM_PRAGMA_START = "@DVT_DIAGRAM_START";
	public static final String DVT_DIAGRAM_PRAGMA_END = "@DVT_DIAGRAM_END";
	public static final String DVT_DIAGRAM_PROGRAM = "@program";
	/**
	 * Each diagram tag keeps its leading "@", like the documentation tags above.
	 */
	public static final String DVT_DIAGRAM_ARGS = "@args";
	public static final String DVT_DIAGRAM_REPLACE_PARAMS = "@replace_params";
	public static final String DVT_DIAGRAM_INPUT = "@input";
	public static final String DVT_DIAGRAM_INPUT_FILE = "@input_file";
	public static final String DVT_DIAGRAM_OUTPUT_FILE = "@output_file";

	/**
	 * Preference page id settings
	 */
	public static final String PROJECT_TEMPLATE_PAGE_ID =
			"ro.evvono.dvt.ui.codetemplates.CodeTemplatesPropertyPage";

	/**
	 * Page ids are matched as whole strings, and both template pages sit under
	 * "ro.evvono.dvt.ui.codetemplates".
	 */
	public static final String GLOBAL_TEMPLATE_PAGE_ID =
			"ro.evvono.dvt.ui.codetemplates.TemplatesPreferencePage";
	
	/**
	 * This id shares "ro.evvono.dvt.diagrams." with DIAGRAM_EDITOR_ID and WAVE_DIAGRAM_EDITOR_ID.
	 */
	public static final String BITFIELD_DIAGRAM_PAGE_ID =
			"ro.evvono.dvt.diagrams.BitfieldDiagramPreferencePage";

	/**
	 * Console constants
	 */
	public static final String ncHelpSysVarValue = System.getenv("DVT_NCHELP_TOOL_NAME");
	/**
	 * Like ncHelpSysVarValue above, this is read from the process environment once, when the
	 * interface is initialized. System.getenv returns null when the variable is unset, so readers
	 * must allow for null, and a change to the variable after initialization is not seen.
	 */
	public static final String vErrorSysVarValue = System.getenv("DVT_VERROR_TOOL_NAME");

	/**
	 * This holds only an environment variable's name. Unlike the two fields above, nothing is read
	 * here.
	 */
	public static final String DVT_LICENSE_PORT_RANGE = "DVT_LICENSE_PORT_RANGE";

	/** Preference store key for external builder regexs **/
	public static final String EXTERNAL_BUILDER = DVT_QNAME + ".builder";

	/** XML structure or regexps for external builder **/
	@SuppressWarnings("javadoc")
	public static final String DEFAULT_EXTERNAL_BUILDER =
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<patterns>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OVM\" name=\"OVM Fatal Filter\""
					+ "   type=\"ERROR\">OVM_FATAL(\\s+${file}\\(${line}\\))?"
					+ "\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OVM\" name=\"OVM Error Filter\""
					+ "   type=\"ERROR\">OVM_ERROR(\\s+${file}\\(${line}\\))?"
					+ "\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OVM\" name=\"OVM Warning Filter\""
					+ " type=\"WARNING\">OVM_WARNING(\\s+${file}\\(${line}\\))?"
					+ "\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OVM\" name=\"OVM Info Filter\""
					+ "    type=\"NOTE\">OVM_INFO(\\s+${file}\\(${line}\\))?"
					+ "\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"UVM Fatal Filter\""
					+ "   type=\"ERROR\">UVM_FATAL(\\s+${file}\\(${line}\\))?"
					+ "\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]']+)\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"UVM Error Filter\""
					+ "   type=\"ERROR\">UVM_ERROR(\\s+${file}\\(${line}\\))?"
					+ "\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]']+)\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"UVM Warning Filter\""
					+ " type=\"WARNING\">UVM_WARNING(\\s+${file}\\(${line}\\))?"
					+ "\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]']+)\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"UVM Info Filter\""
					+ "    type=\"NOTE\">UVM_INFO(\\s+${file}\\(${line}\\))?"
					+ "\\s+@\\s+[^:]+:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]']+)\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVVM\" name=\"UVVM Error Filter\""
					+ "   type=\"ERROR\">UVVM:\\s+\\*\\*\\*\\s+(ERROR|TB_ERROR)(\\s#${file}${line})?"
					+ "${message_g}((?=(# )?UVVM:\\s*[\\n\\r]+)|.|\\n|\\r)+</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVVM\" name=\"UVVM Failure Filter\""
					+ "   type=\"ERROR\">UVVM:\\s+\\*\\*\\*\\s+(FAILURE|TB_FAILURE)(\\s#${file}${line})?"
					+ "${message_g}((?=(# )?UVVM:\\s*[\\n\\r]+)|.|\\n|\\r)+</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVVM\" name=\"UVVM Warning Filter\""
					+ "   type=\"WARNING\">UVVM:\\s+\\*\\*\\*\\s+(WARNING|TB_WARNING)(\\s#${file}${line})?"
					+ "${message_g}((?=(# )?UVVM:\\s*[\\n\\r]+)|.|\\n|\\r)+</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVVM\" name=\"UVVM Note Filter\""
					+ "   type=\"NOTE\">UVVM:\\s+\\*\\*\\*\\s+(NOTE|TB_NOTE)(\\s#${file}${line})?"
					+ "${message_g}((?=(# )?UVVM:\\s*[\\n\\r]+)|.|\\n|\\r)+</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OSVVM\" name=\"OSVVM Error Filter\""
					+ "   type=\"ERROR\">%%\\s+Alert\\s+ERROR(\\s#${file}${line})?${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OSVVM\" name=\"OSVVM Warning Filter\""
					+ "   type=\"WARNING\">%%\\s+Alert\\s+WARNING(\\s#${file}${line})?${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"OSVVM\" name=\"OSVVM Failure Filter\""
					+ "   type=\"ERROR\">%%\\s+Alert\\s+FAILURE(\\s#${file}${line})?${message_g}</pattern>"

					// QuestaSim
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter Multiline\"" +
					" type=\"ERROR\">\\*\\*\\s+(Error|Fatal)(\\s+\\(suppressible\\))?:\\s+(?:\\*\\*\\s+${message_g}[\\n\\r]+)+?" +
					"\\*\\*\\s+at\\s+${file}\\(${line}\\):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter\""
					+ " type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?"
					+ "${file}\\(${line}\\):\\s+${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 2\" type=\"ERROR\">(?m)(?s)\\*\\*\\s+(Error|Fatal):\\s+${message_qml}(.(?!\\*\\*\\s+(?:Error|Fatal):|^\\n|^\\s+\\n))+\\s+File:\\s+${file}\\s+Line:\\s+${line}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 3\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal)(\\s+\\(suppressible\\))?:\\s+${file}\\(${line}\\):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_lg}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 4\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+Source\\s+${file}\\(${line}\\):\\s+${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 5\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}\\s+\"${file}\"(\\(${line}\\):)?</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 6\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Error Filter 7\" type=\"ERROR\">\\*\\*\\s+(Error|Fatal):\\s+${message_g}\\s+${file}\\(${line}\\):</pattern>"


					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Warning Filter Multiline\"" +
					" type=\"WARNING\">\\*\\*\\s+Warning:\\s+(?:\\[\\d+\\]\\s+)?(?:\\*\\*\\s+${message_g}[\\n\\r]+)+?" +
					"\\*\\*\\s+at\\s+${file}\\(${line}\\):\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Warning Filter\""
					+ " type=\"WARNING\">\\*\\*\\s+Warning:\\s+${message_g}\\s+${file}\\(${line}\\):</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Warning Filter 2\""
					+ " type=\"WARNING\">\\*\\*\\s+Warning:\\s+${file}\\(${line}\\):"
					+ "\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Warning Filter 3\""
					+ " type=\"WARNING\">\\*\\*\\s+Warning:"
					+ "\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Questa\" name=\"Questa Note Filter\""
					+ " type=\"NOTE\">\\*\\*\\s+Note:\\s+(?:\\(${v_error_tool}-${v_error_id}\\)\\s+)?${message_g}</pattern>"

					// IUS
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Stack Error Filter\""
					+ " type=\"ERROR\">([0-9]|[1-9][0-9]|[1-9][0-9][0-9]):\\s+(function|task|process)"
					+ "\\s+${message_g}at\\s+${file}:${line}(\\r|\n|\\s[^A-Z])?</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Error Filter Multiline 1\""
					+ " type=\"ERROR\">(${nc_tool}:\\s+\\*?(E|F),${nc_error_id}:|Error!)${message_g}"
					+ "\\n\\s*File:\\s+${file},\\s+line\\s+=\\s+${line}(.*\\n){0,2}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Error Filter Multiline 2\""
					+ " type=\"ERROR\">${nc_tool}:\\s+\\*?(E|F),${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?"
					+ ":\\s+${message_g}(\\n\\1:\\s+\\(.*)+</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS UPF/CPF Error Filter\""
					+ " type=\"ERROR\">${nc_tool}:\\s+\\*?(E|F),${nc_error_id}:\\s+\\[LPS\\]"
					+ "(\\s+${message_g}\\s+\\(${file}:${line}\\))?(${message_g})?</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Error Filter 2\""
					+ " type=\"ERROR\">${nc_tool}:\\s+\\*?(E|F),${nc_error_id}:"
					+ "(\\s+\\(File:\\s+${file},\\s+Line\\s+:\\s+${line}(\\|[0-9]+)?\\))?:\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Error Filter\""
					+ " type=\"ERROR\">(?m)${nc_tool}:\\s+\\*?(E|F),${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+"
					+ "${message_g}(?&lt;=\\.$$)(?!\\n\\s*\\1:\\s+\\(|\\n\\s*File:\\s+)</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Generic Error Filter\" type=\"ERROR\">${nc_tool}:\\s+\\*?(E|F),${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Warning Filter Multiline\""
					+ " type=\"WARNING\">${nc_tool}:\\s+\\*?W,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?"
					+ ":\\s+${message_g}(\\n\\1:\\s+\\(.*)+</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Warning Filter Multiline 2\" " +
					"type=\"WARNING\">${nc_tool}:\\s+\\*?W,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?" +
					":\\s+${message_g}(\\n\\n\\s*(?!ncsim:|ncelab:|ncverilog:"
					+ "|ncvlog:|irun:|halcheck:|\\n\\n)[^\\r\\n]*)(\\n\\s+.*(?!ncsim:|ncelab:|ncverilog:"
					+ "|ncvlog:|irun:|halcheck:|\\n\\n))*.</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Warning Filter\""
					+ " type=\"WARNING\">(?m)${nc_tool}:\\s+\\*?W,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:"
					+ "\\s+${message_g}(?&lt;=\\.$$)(?!\\n\\s*\\1:\\s+\\()</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Generic Warning Filter\""
					+ " type=\"WARNING\">${nc_tool}:\\s+\\*?W,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?"
					+ ":\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"IUS\" name=\"IUS Note Filter\""
					+ " type=\"NOTE\">${nc_tool}:\\s+\\*?N,${nc_error_id}(\\s+\\(${file},${line}(\\|[0-9]+)?\\))?:"
					+ "\\s+${message_g}</pattern>"

					// VCS
					+"<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS File Open Error Filter\""
					+ " type=\"ERROR\">(?m)(^Fatal|^Error)-${message_sl}Cannot\\sopen\\sfile(${file}${line})?</pattern>"

					+"<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS File Open Error Filter 2\""
					+ " type=\"ERROR\">(?m)(^Fatal|^Error)-"
					+ "${message_sl}Source\\s+file\\s+\"?${file}\"?${line}?\\s+cannot\\s+be\\s+opened</pattern>"

					+"<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Module Prev Decl Error Filter\""
					+ " type=\"ERROR\">(?m)(^Fatal|^Error)-${message_sl}Module\\spreviously\\sdeclared"
					+ "[\\s\\n\\r]*The\\smodule\\swas\\spreviously\\sdeclared\\sat:"
					+ "[\\s\\n\\r]*\"?${file}\"?,\\s+${line}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Error Unformatted\""
					+ " type=\"ERROR\">(?m)^Error:\\s+${message_sl}\\s+in\\s+file\\s+\"?"
					+ "${file}\"?\\s+line\\s+${line}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Error Filter\""
					+ " type=\"ERROR\">(?m)(^Error|^Fatal)-(?:${message_lg}\\n(?!Error-|Fatal-|Warning-|^\\n|^\\s+\\n))"
					+ "${max_lines}\\n?\\s*\"?${file}\"?(?:,|:\\s+line)\\s+${line}</pattern>"

					+"<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Macro Redefined Warning Filter\""
					+ " type=\"WARNING\">(?m)(^Warning|^Lint)-${message_sl}Text\\smacro\\sredefined[\\s\\n\\r]*"
					+ "\"?${file}\"?, ${line}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Warning Filter\""
					+ " type=\"WARNING\">(?m)(^Warning|^Lint)-${message_sl}\\n?\"?${file}\"?,\\s+${line}</pattern>"

					+"<pattern description=\"filter\" enabled=\"true\" kind=\"VCS\" name=\"VCS Assertion Filter\""
					+ " type=\"NOTE\">(?m)^\"${file}\",\\s+${line}:\\s+(?&lt;INSTANCE&gt;[a-zA-Z0-9_.@\\[\\]]+)"
					+ "[:,]\\s+${message_g}</pattern>"

					// VMM
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"FATAL\""
					+ " type=\"ERROR\">\\*FATAL\\*\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)"
					+ "${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"ERROR\""
					+ " type=\"ERROR\">!ERROR!\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)"
					+ "${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"WARNING\""
					+ " type=\"WARNING\">WARNING\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)"
					+ "${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"Normal\""
					+ " type=\"NOTE\">Normal\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)"
					+ "${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"Trace\""
					+ " type=\"NOTE\">Trace\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)"
					+ "${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"Debug\""
					+ " type=\"NOTE\">Debug\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)"
					+ "${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"VMM\" name=\"Verbose\""
					+ " type=\"NOTE\">Verbose\\[([a-zA-Z]+)\\]\\s+on\\s+(?&lt;INSTANCE&gt;.*?)\\((.*?)\\)"
					+ "${message}(\\s+from\\s+${file},\\s+line\\s+${line})?:</pattern>"

					// Specman
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Specman\" name=\"Specman Error Filter\""
					+ " type=\"ERROR\">(?m)\\*\\*\\*\\s+(Error|Dut\\serror)\\s*(?:${message_lg}\\n(?:\\n)?(?!"
					+ "\\s*\\*\\*\\*\\s+Error|\\s*\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning"
					+ "|Skip|Performing|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+))${max_lines}"
					+ "${message_lg}(@@${file}@@${line}@@${message})?</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Specman\" name=\"Specman Warning Filter\""
					+ " type=\"WARNING\">(?m)\\*\\*\\*\\s+Warning\\s*"
					+ "(?:${message_lg}\\n(?!\\s*\\*\\*\\*\\s+Error|\\s*\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info"
					+ "|Done|Loading|Scanning|Skip|Performing|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+|"
					+ "^\\n|^\\s+\\n))${max_lines}${message_lg}(@@${file}@@${line}@@${message})?</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Specman\" name=\"Specman Message Filter\" type=\"NOTE\">\\[[0-9]+\\]\\s+(?&lt;INSTANCE&gt;[^:]+:)\\s+${message_g}(${file},${line})?</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Specman\" name=\"Specman Message Filter 2\" type=\"NOTE\">"
					+ "at\\sline\\s${line}\\sin\\s@?${file}</pattern>"

					// Quartus
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Error Filter\" "
					+ "type=\"ERROR\">Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*.*\\s*File:\\s${file},?\\s*Line:"
					+ "\\s${line}\\s*${message}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Error Filter 2\" "
					+ "type=\"ERROR\">Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s"
					+ ".*\\sat\\s${file}\\(${line}\\):${message}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Error Filter 3\" "
					+ "type=\"ERROR\">Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\sThe\\sfile\\s${file}\\s"
					+ "${message}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Error Filter 4\" type=\"ERROR\">"
					+ "Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*(\\(.*\\))?\\s*${file}\\(${line}\\):${message}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Generic Error Filter\" type=\"ERROR\">(?m)Error(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*(${file}\\.\\.\\.${line})?${message_g}$$</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Warning Filter\" "
					+ "type=\"WARNING\">Warning(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s${message_g}\\s*"
					+ "at\\s${file}\\(${line}\\)</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Warning Filter 2\" "
					+ "type=\"WARNING\">Warning(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s${message_g}\\sin"
					+ "\\ssource\\sfile${file}(\\s*${line})?</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Warning Filter 3\" "
					+ "type=\"WARNING\">Warning(\\s\\([0-9A-Za-z]+\\)\\s*)?:"
					+ "\\s${message_g}\\sfile\\s+${file}\\sis\\smissing(${line})?</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Generic Warning Filter\" type=\"WARNING\">(?m)Warning(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*(${file}\\.\\.\\.${line})?${message_g}$$</pattern>"


					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Info Filter\" type=\"NOTE\">Info"
					+ "(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s.*\\sat\\s${file}\\(${line}\\):${message}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Info Filter 2\" type=\"NOTE\">Info"
					+ "(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s${message_g}\\sin\\ssource\\sfile\\s${file}"
					+ "(\\s*${line})?</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Quartus\" name=\"Quartus Generic Info Filter\" type=\"NOTE\">(?m)Info(\\s\\([0-9A-Za-z]+\\)\\s*)?:\\s*(${file}\\.\\.\\.${line})?${message_g}$$</pattern>"

					// SpyGlass
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"SpyGlass\" name=\"SpyGlass Error Filter\""
					+ " type=\"ERROR\">\\[[a-fA-F0-9]+\\].*((Syntax)|(Mandatory))\\s+${file}\\s+${line}\\s+[0-9]+\\s"
					+ "+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"SpyGlass\""
					+ " name=\"SpyGlass Warning Filter\" type=\"WARNING\">\\[[a-fA-F0-9]+\\].*((Warning)|(Guideline))"
					+ "\\s+${file}\\s+${line}\\s+[0-9]+\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"SpyGlass\" name=\"SpyGlass Info Filter\""
					+ " type=\"NOTE\">\\[[a-fA-F0-9]+\\].*((Caution)|(Info)|(Recommended[0-9]*)|(Reference))\\s+${file}"
					+ "\\s+${line}\\s+[0-9]+\\s+${message_g}</pattern>"

					//Xilinx
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Xilinx\" name=\"Xilinx Error Filter\""
					+ " type=\"ERROR\">ERROR:\\s+\\[\\w+\\s[0-9-]+\\]\\s+${message_g}"
					+ "\\[${file}\\:${line}\\]</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Xilinx\" name=\"Xilinx Error Filter 2\""
					+ " type=\"ERROR\">ERROR:\\s+\\[\\w+\\s[0-9-]+\\]\\s+${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Xilinx\" name=\"Xilinx Info Filter\""
					+ " type=\"NOTE\">INFO:\\s+\\[\\w+\\s[0-9-]+\\]\\s+(?:Analyzing)?\\s?(?:VHDL|Verilog)\\sfile\\s"
					+ "\"?${file}\"?${message_g}</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"Xilinx\" name=\"Xilinx Info Filter 2\""
					+ " type=\"NOTE\">INFO:\\s+\\[\\w+\\s[0-9-]+\\]\\s+${message_g}</pattern>"

					//GCC
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"GCC\" name=\"GCC Error Filter\""
					+ " type=\"ERROR\">(?m)^${file}:${line}:\\d+:\\s*(?:E|e)rror\\s*:${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"GCC\" name=\"GCC Warning Filter\""
					+ " type=\"WARNING\">(?m)^${file}:${line}:\\d+:\\s*(?:W|w)arning\\s*:${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"GCC\" name=\"GCC Note Filter\""
					+ " type=\"NOTE\">(?m)^${file}:${line}:\\d+:\\s*(?:N|n)ote\\s*:${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"GCC\" name=\"GCC Note Filter 2\""
					+ " type=\"NOTE\">(?m)^${file}:${line}:${message_g}</pattern>"


					// PowerArtist
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"PowerArtist\" name=\"PowerArtist Error Filter\" type=\"ERROR\">"
					+ "Error [a-zA-Z]*-[0-9]*\\s*:\\s*${file}:${line}${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"PowerArtist\" name=\"PowerArtist Macro Redefined Warning Filter\" "
					+ "type=\"WARNING\">Warning [a-zA-Z]*-[0-9]*\\s*:\\s*${file}:${line}\\s+Redefinition\\sof\\smacro${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"PowerArtist\" name=\"PowerArtist Warning Filter\" type=\"WARNING\">"
					+ "Warning [a-zA-Z]*-[0-9]*\\s*:\\s*${file}:${line}${message_g}</pattern>"
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"PowerArtist\" name=\"PowerArtist Warning Filter 2\" type=\"WARNING\">"
					+ "Warning [a-zA-Z]*-[0-9]*\\s*:\\s*The file \\( ${file} \\)${message_g}</pattern>"

					// General
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"General\" name=\"General Note Filter\""
					+ " type=\"NOTE\">(?m)\\*\\*\\*\\s+Note\\s*(?:${message_lg}\\n(?!\\s*\\*\\*\\*\\s+Error"
					+ "|\\s*\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing"
					+ "|irun|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+|^\\n|^\\s+\\n))${max_lines}"
					+ "${message_lg}(@@${file}@@${line}@@${message})?</pattern>"

					// DVT
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"DVT\" name=\"DVT Error Filter\""
					+ " type=\"ERROR\">(?m)\\*\\*\\*\\s+(Error|Fatal|Dut\\serror)\\s*(\\s+at\\s+line"
					+ "\\s+(${line})\\s+in\\s+(${file}(.*))|(?:(${message_lg}(.*)))\\s{0,1}(?!\\*\\*\\*\\s+Error|\\*"
					+ "\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun"
					+ "|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+|\\*\\*\\*))+</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"DVT\" name=\"DVT Warning Filter\""
					+ " type=\"WARNING\">(?m)\\*\\*\\*\\s+Warning\\s*(\\s+at\\s+line"
					+ "\\s+(${line})\\s+in\\s+(${file}(.*))|(?:(${message_lg}(.*)))\\s{0,1}(?!\\*\\*\\*\\s+Error"
					+ "|\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun"
					+ "|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+|\\*\\*\\*))+</pattern>"

					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"DVT\" name=\"DVT StackTrace Filter\""
					+ " type=\"NOTE\">(?m)\\*\\*\\*\\s+StackTrace\\s*(\\s+at\\s+line"
					+ "\\s+(${line})\\s+in\\s+(${file})|(?:(${message_lg})).*\\n{0,1}(?!\\*\\*\\*\\s+Error"
					+ "|\\*\\*\\*\\s+Warning|\\s*\\*\\*\\*\\s+Info|Done|Loading|Scanning|Skip|Performing|irun"
					+ "|\\u2007|\\s*\\*\\*\\*\\s+Dut\\serror\\s+))+</pattern>"

					// VCD waveform file
					+ "<pattern description=\"filter\" enabled=\"true\" kind=\"UVM\" name=\"VCD Info Filter\""
					+ "    type=\"NOTE\">VCD file generated at:(\\s+${file})?</pattern>"
					+ "</patterns>\n";

	/** Property that disables the editor splash **/
	public static final String DISABLE_SPLASH_PROPERTY = "ro.evvono.dvt.ui.editor.disableSplash";

	/** Used to capture a reference to a system variable */
	public static final String SYSTEM_VARIABLE_NAME_PATTERN = "([a-zA-Z_][a-zA-Z0-9_]*)";
	/**
	 * This matches "$NAME" and "${NAME}". Each brace is optional on its own, so "${NAME" and
	 * "$NAME}" also match, and the name is captured either way.
	 */
	public static final String SYSTEM_VARIABLE_PATTERN_UNIX = "\\$\\{?" + SYSTEM_VARIABLE_NAME_PATTERN + "\\}?";
	/**
	 * This is the Windows form "%NAME%"; for example, "%TEMP%" captures TEMP. "%1%" does not
	 * match, because a name must start with a letter or an underscore.
	 */
	public static final String SYSTEM_VARIABLE_PATTERN_WINDOWS = "%" + SYSTEM_VARIABLE_NAME_PATTERN + "%";
	/**
	 * This is the Tcl form "$env(NAME)", with an optional "::" after the dollar for
	 * "$::env(NAME)". The "::" is in a non-capturing group, so the name is the only captured text.
	 */
	public static final String SYSTEM_VARIABLE_PATTERN_TCL = "\\$(?:::)?env\\(" + SYSTEM_VARIABLE_NAME_PATTERN + "\\)";
	/**
	 * This is the Make form "$(NAME)". The Unix alternative cannot match here, because after "$"
	 * it needs a brace, letter or underscore, not "(".
	 */
	public static final String SYSTEM_VARIABLE_PATTERN_MAKEFILE = "\\$\\(" + SYSTEM_VARIABLE_NAME_PATTERN + "\\)";
	/**
	 * Alternatives are tried left to right at each position, which is why Tcl comes first. On
	 * "$env(HOME)" it captures HOME, whereas Unix would stop at "$env" and capture env. Each
	 * alternative has one name group, so group 1 is Tcl, 2 Unix, 3 Windows and 4 Make, and untaken
	 * groups are null. The name is greedy, so "$HOME_DIR/x" captures HOME_DIR in group 2.
	 */
	public static final Pattern SYSTEM_VARIABLE_PATTERN = Pattern.compile(
			SYSTEM_VARIABLE_PATTERN_TCL +
			'|' + SYSTEM_VARIABLE_PATTERN_UNIX +
			'|' + SYSTEM_VARIABLE_PATTERN_WINDOWS +
			'|' + SYSTEM_VARIABLE_PATTERN_MAKEFILE, Pattern.MULTILINE);


	/**
	 * The preference store id whether to keep DVT diagram .dot files after generation is finished
	 */
	public static final String DVT_DIAGRAM_KEEP_DOT_FILES = "DVT_DIAGRAM_KEEP_DOT_FILES";

	/** Per-language prefixes */
	public static final String EDT_PREFIX = "__edt__";
	/**
	 * All the language prefixes start and end with "__", and none is a prefix of another, so a
	 * startsWith test on one never claims another language's name.
	 */
	public static final String SLNDT_PREFIX = "__sln__";
	public static final String VLOGDT_PREFIX = "__vlog__";
	public static final String VHDLDT_PREFIX = "__vhdl__";
	public static final String MSDLDT_PREFIX = "__msdl__";
	public static final String PSSDT_PREFIX = "__pss__";

	/**
	 * Feature markers
	 */
	public static final String FEATCORE = "F636F7265";
	/**
	 * These markers are compared as whole strings. Several are prefixes of others: this one begins
	 * FEATCORETS on the next line, so a startsWith or contains test on FEATCORE also accepts
	 * FEATCORETS.
	 */
	public static final String FEATCORETS = "F636F72655F7473";

	/**
	 * FEATE is a prefix of FEATETS, FEATEDEBUG, FEATEBATCH and FEATESPECADOR. A contains test is
	 * looser still, since FEATCPPEXT also holds the text "F65", so only equals identifies it.
	 */
	public static final String FEATE = "F65";
	public static final String FEATETS = "F655F7473";
	public static final String FEATSLN = "F736C6E";
	public static final String FEATPSS = "F707373";
	public static final String FEATSDL = "F73646C";
	public static final String FEATEDEBUG = "F655F6465627567";
	public static final String FEATEBATCH = "F655F6261746368";
	public static final String FEATESPECADOR = "F655F7370656361646F72";
	/**
	 * FEATSV is a prefix of every marker from FEATSVTS to FEATSVDEBUG and of FEATSVRUN, so only
	 * equals tells them apart.
	 */
	public static final String FEATSV = "F7376";
	public static final String FEATSVTS = "F73765F7473";
	/**
	 * FEATSVLINT is itself a prefix of FEATSVLINTAC on the next line, a second level of the same
	 * overlap.
	 */
	public static final String FEATSVLINT = "F73765F6C696E74";
	public static final String FEATSVLINTAC = "F73765F6C696E745F6163";
	public static final String FEATSVBATCH = "F73765F6261746368";
	public static final String FEATSVSPECADOR = "F73765F7370656361646F72";
	public static final String FEATSVDEBUG = "F73765F6465627567";
	/**
	 * FEATVHDL is a prefix of FEATVHDLTS, FEATVHDLSPECADOR, FEATVHDLDEBUG and FEATVHDLRUN.
	 */
	public static final String FEATVHDL = "F7668646C";
	public static final String FEATVHDLTS = "F7668646C5F7473";
	public static final String FEATVHDLSPECADOR = "F7668646C5F7370656361646F72";
	public static final String FEATVHDLDEBUG = "F7668646C5F6465627567";
	public static final String FEATCPPEXT = "F6370705F657874";
	/**
	 * This marker also falls inside the FEATSV prefix family, just as FEATVHDLRUN on the next line
	 * falls inside FEATVHDL's.
	 */
	public static final String FEATSVRUN = "F73765F72756E";
	public static final String FEATVHDLRUN = "F7668646C5F72756E";

	/** Per-language reparse family markers */
	public static final Object E_FAMILY_REPARSE = new Object();
	/**
	 * Like E_FAMILY_REPARSE above, each marker is a distinct new Object with no content, so it can
	 * only be told apart by reference. Object.equals is identity, so no two of these ever compare
	 * equal.
	 */
	public static final Object VLOG_FAMILY_REPARSE = new Object();
	public static final Object PSS_FAMILY_REPARSE = new Object();
	/**
	 * This is a separate object from the others, so code that matches on VHDL_FAMILY_REPARSE never
	 * matches work tagged with the Verilog marker.
	 */
	public static final Object VHDL_FAMILY_REPARSE = new Object();
	public static final Object MSDL_FAMILY_REPARSE = new Object();

	/** The key used for marking the skipped files. */
	public static final String DVT_MARK_SKIPPED_FILES_IN_COMPILEORDER = "DVT_MARK_SKIPPED_FILES_IN_COMPILEORDER";

	/**
	 * Defines if the clearcase actionSet should be shown
	 */
	public static final String CLEARCASE_ACTION_SET = "ro.evvono.dvt.showClearcaseActionSet";

	/**
	 * This is U+2028, the Unicode line separator, a single char. java.util.regex counts it as a
	 * line terminator, so without DOTALL "." does not match it, and in MULTILINE mode "^" and "$"
	 * treat it as a line break.
	 */
	public static final String HIDDEN_SPECIAL_CHAR = "\u2028";

	/** ID of editors **/
	public final static String DEFAULT_TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor";
	/**
	 * Editor ids are matched as whole strings. The Verilog and Verilog AMS ids share the start
	 * "ro.evvono.vlogdt.ui.editor.Vlog", but neither is a prefix of the other.
	 */
	public static final String VLOGDT_EDITOR_ID = "ro.evvono.vlogdt.ui.editor.VlogEditor";
	public static final String VLOGDT_AMS_EDITOR_ID = "ro.evvono.vlogdt.ui.editor.VlogAmsEditor";
	public static final String VHDLDT_EDITOR_ID = "ro.evvono.vhdldt.ui.editor.VhdlEditor";
	public static final String EDT_EDITOR_ID = "ro.evvono.edt.ui.editor.EEditor";
	/**
	 * Each language's editor id begins with that language's QNAME followed by ".ui.editor.".
	 */
	public static final String SLNDT_EDITOR_ID = "ro.evvono.slndt.ui.editor.SLNEditor";
	public static final String PSSDT_EDITOR_ID = "ro.evvono.pssdt.ui.editor.PSSEditor";
	public static final String MSDLDT_EDITOR_ID = "ro.evvono.msdldt.ui.editor.MSDLEditor";
	/**
	 * The build configuration editor's id sits under the core "ro.evvono.dvt" namespace, not under
	 * a language plugin.
	 */
	public final static String BC_EDITOR_ID = "ro.evvono.dvt.ui.editor.BuildConfigEditor";
	/**
	 * This is the id of the Eclipse CDT C/C++ editor. It is not under "ro.evvono", unlike the DVT
	 * C++ natures above.
	 */
	public final static String C_EDITOR_ID = "org.eclipse.cdt.ui.editor.CEditor";

	/**
	 * Diagram ids share "ro.evvono.dvt.diagrams." with WAVE_DIAGRAM_EDITOR_ID and
	 * BITFIELD_DIAGRAM_PAGE_ID.
	 */
	public final static String DIAGRAM_EDITOR_ID = "ro.evvono.dvt.diagrams.editor";

	/** ID of the tcl editors **/
	public final static String TCL_EDITOR_ID = "org.eclipse.dltk.tcl.ui.editor.TclEditor";
	/**
	 * This is DVT's own Tcl editor id, distinct from the Eclipse DLTK Tcl editor on the previous
	 * line. TCL_NATURE above also comes from DLTK.
	 */
	public final static String DVT_TCL_EDITOR_ID = "ro.evvono.dvt.tcl.ui.editor.DVTTclEditor";

	/* internal editors */
	public static final String LARGE_FILE_EDITOR_ID = "ro.evvono.dvt.ui.editor.LargeFileEditor";
	/**
	 * Both internal editor ids sit under "ro.evvono.dvt.ui.editor", next to BC_EDITOR_ID.
	 */
	public static final String MISSING_PRECOMPILED_FILE_EDITOR_ID = "ro.evvono.dvt.ui.editor.MissingPrecompiledFileEditor";

	public static final String WAVE_DIAGRAM_EDITOR_ID = "ro.evvono.dvt.diagrams.wave";

	/** Document partitionings and partition content types */
	public static final String CODE_SECTION = "__dftl_partition_content_type";
	/**
	 * CODE_SECTION above holds the same text as JFace's IDocument.DEFAULT_CONTENT_TYPE, so plain
	 * code regions in every language share that one type. The names from here on belong to the EDT
	 * partitioning and begin with "__e_".
	 */
	public static final String EDT_PARTITIONING = "__e_partitioning";
	public static final String EDT_SL_COMMENT = "__e_sl_comment";
	/**
	 * There are two multi-line comment types, and the "_sv_" one is a separate value, so a check
	 * for EDT_ML_COMMENT does not cover EDT_SV_ML_COMMENT.
	 */
	public static final String EDT_ML_COMMENT = "__e_ml_comment";
	public static final String EDT_SV_ML_COMMENT = "__e_sv_ml_comment";
	public static final String EDT_EXPANSION = "__e_expansion";
	public static final String EDT_STRING = "__e_string";

	/**
	 * These two aliases share CODE_SECTION's value, so String.equals cannot tell either of them
	 * from CODE_SECTION or from each other. Code inside an expansion cannot be recognised by
	 * content type alone.
	 */
	public static final String EDT_CODE_REPLACEMENT_IN_EXPANSION = CODE_SECTION; // = "__dftl_partition_content_type"
	public static final String EDT_CODE_SECTION_IN_EXPANSION = CODE_SECTION; // = "__dftl_partition_content_type"
	/**
	 * Unlike the two aliases above, the comment and string types inside an expansion have their
	 * own distinct values.
	 */
	public static final String EDT_SL_COMMENT_IN_EXPANSION = "__e_sl_comment_in_expansion";
	/**
	 * The two string types differ only in "code_replacement" versus "code_section", and neither is
	 * a prefix of the other.
	 */
	public static final String EDT_STRING_IN_CODE_REPLACEMENT_IN_EXPANSION = "__e_string_in_code_replacement_in_expansion";
	public static final String EDT_STRING_IN_CODE_SECTION_IN_EXPANSION = "__e_string_in_code_section_in_expansion";

	/**
	 * Every VHDL partition name begins with "__vhdl_". VHDLDT_PREFIX, "__vhdl__", also begins with
	 * that text, so a startsWith("__vhdl_") test accepts it too.
	 */
	public static final String VHDLDT_PARTITIONING = "__vhdl_partitioning";
	public static final String VHDLDT_PSL_SECTION = "__vhdl_psl_code";
	public static final String VHDLDT_LITERAL = "__vhdl_literal";
	/**
	 * The comment types are split into single-line and multi-line, as in each language set here.
	 */
	public static final String VHDLDT_SL_COMMENT = "__vhdl_sl_comment";
	public static final String VHDLDT_ML_COMMENT = "__vhdl_ml_comment";

	/**
	 * Verilog names share "__vlog_", which is also the start of VLOGDT_PREFIX, "__vlog__", so a
	 * prefix test on "__vlog_" matches both kinds of string.
	 */
	public static final String VLOGDT_PARTITIONING = "__vlog_partitioning";
	public static final String VLOGDT_ESCAPED_SECTION = "__vlog_escaped_id";
	public static final String VLOGDT_LITERAL = "__vlog_literal";
	public static final String VLOGDT_SL_COMMENT = "__vlog_sl_comment";
	public static final String VLOGDT_ML_COMMENT = "__vlog_ml_comment";

	/**
	 * PSS defines both an escaped-identifier type, as Verilog does, and an expansion type, as EDT
	 * does.
	 */
	public static final String PSSDT_PARTITIONING = "__pss_partitioning";
	public static final String PSSDT_ESCAPED_SECTION = "__pss_escaped_id";
	public static final String PSSDT_LITERAL = "__pss_literal";
	public static final String PSSDT_EXPANSION = "__pss_expansion";
	public static final String PSSDT_SL_COMMENT = "__pss_sl_comment";
	/**
	 * All PSS names begin with "__pss_", and VLOGDT_PREFIX-style overlap applies: PSSDT_PREFIX,
	 * "__pss__", also starts with it.
	 */
	public static final String PSSDT_ML_COMMENT = "__pss_ml_comment";

	public static final String MSDLDT_PARTITIONING = "__msdl_partitioning";
	public static final String MSDLDT_LITERAL = "__msdl_literal";
	/**
	 * This is built as MSDLDT_LITERAL + "_interpol", giving "__msdl_literal_interpol". It
	 * therefore begins with MSDLDT_LITERAL, so a startsWith test for the literal type also accepts
	 * this expansion type and must come after the expansion check.
	 */
	public static final String MSDLDT_EXPANSION = MSDLDT_LITERAL + "_interpol";
	public static final String MSDLDT_SL_COMMENT = "__msdl_sl_comment";
	/**
	 * Unlike MSDLDT_EXPANSION, this is written out in full and not derived from another constant.
	 */
	public static final String MSDLDT_ML_COMMENT = "__msdl_ml_comment";

	public static final String CF_PARTITIONING = "__cf_partitioning";

	/** vi **/
	public static final String VI_COMMAND_ID = "com.mbartl.viplugineclipse.LoadViAction";

	/**
	 * This is an internal marker in lower case with underscores, unlike the "@"-prefixed tag
	 * strings above.
	 */
	public static final String JAVA_DOC_INTERNAL_NO_TAG = "javadoc_dvt_no_param";

	/** Defaults for filtered view tree */
	public static final String ABSTRACT_FILTERED_VIEW_DEFAULT_FILTER_ID = "default-filter";
	/**
	 * The default filter and tree ids are hyphenated, unlike the underscore-separated keys
	 * elsewhere in this interface.
	 */
	public static final String ABSTRACT_FILTERED_VIEW_DEFAULT_TREE_ID = "default-tree";

	public static final String TEMP_LIBRARY_NAME = "non-top-files";
	/**
	 * This is fixed text that begins with "[" and contains "...", so a regex built from it needs
	 * Pattern.quote to match it literally.
	 */
	public static final String RECURRENCE_DETECTED_TEXT = "[...recurrence detected]";
	/**
	 * This is a message fragment without a leading subject or trailing full stop, so text around
	 * it is supplied separately.
	 */
	public static final String UNRESOLVED_NODE_TEXT = "cannot be resolved to a variable";
	/**
	 * Both common ids end with an underscore, ready for a suffix. "NON_STANDARD_" is not a prefix
	 * of "UNSPECIFIED_STANDARD_", though both contain "STANDARD_".
	 */
	public static final String NON_STANDARD_COMMON_ID = "NON_STANDARD_";
	public static final String UNSPECIFIED_STANDARD_COMMON_ID = "UNSPECIFIED_STANDARD_";

	/** Qualified names of DVT session properties */
	public static final QualifiedName FILE_INSTANCE_QN = new QualifiedName(
			"ro.evvono.dvt", "FILE_INSTANCE_WRAPPER");

	/**
	 * Every key in this block uses the literal qualifier "ro.evvono.dvt", the same text as
	 * DVT_QNAME. QualifiedName equality compares qualifier and local name, so values are found by
	 * these strings; here the local name "ELEMENT_PATH_FROM_SCOPE" differs from the field name.
	 */
	public static final QualifiedName PATH_FROM_INCLUDE_SCOPE_QN = new QualifiedName(
			"ro.evvono.dvt", "ELEMENT_PATH_FROM_SCOPE");

	/**
	 * Each key in this block has a different local name, so no two keys collide even though they
	 * share the qualifier.
	 */
	public static final QualifiedName DH_BREADCRUMB_QN = new QualifiedName(
			"ro.evvono.dvt", "DH_BREADCRUMB_WRAPPER");

	/**
	 * "HYPERLINK_DH_BREADCRUMB_WRAPPER" is a separate local name from DH_BREADCRUMB_QN's, so the
	 * two properties hold independent values.
	 */
	public static final QualifiedName HYPERLINK_DH_BREADCRUMB_QN = new QualifiedName(
			"ro.evvono.dvt", "HYPERLINK_DH_BREADCRUMB_WRAPPER");

	/**
	 * The local name is "TRACE_ELEMENT_PATH", not the field's "TRACE_DH_BREADCRUMB", so match on
	 * the string, not the field name.
	 */
	public static final QualifiedName TRACE_DH_BREADCRUMB_QN = new QualifiedName(
			"ro.evvono.dvt", "TRACE_ELEMENT_PATH");

	/**
	 * The field says DPM, but the stored local name says "INHIBIT_DH_BREADCRUMB_UPDATE"; go by
	 * that string when matching keys.
	 */
	public static final QualifiedName INHIBIT_DPM_UPDATE_QN = new QualifiedName(
			"ro.evvono.dvt", "INHIBIT_DH_BREADCRUMB_UPDATE");

	/**
	 * This is the VH counterpart of DH_BREADCRUMB_QN, with local name "VH_BREADCRUMB_WRAPPER".
	 */
	public static final QualifiedName VH_BREADCRUMB_QN = new QualifiedName(
			"ro.evvono.dvt", "VH_BREADCRUMB_WRAPPER");

	/**
	 * PROJECT_BUILT and BUILD_JOB_PROJECT_NAME use their field names as local names and the same
	 * qualifier as the keys above.
	 */
	public static final QualifiedName PROJECT_BUILT = new QualifiedName(
			"ro.evvono.dvt", "PROJECT_BUILT");

	/**
	 * Like the other keys, this is a single shared instance created when the interface is
	 * initialized.
	 */
	public static final QualifiedName BUILD_JOB_PROJECT_NAME = new QualifiedName(
			"ro.evvono.dvt", "BUILD_JOB_PROJECT_NAME");

	/**
	 * The command-line switch texts include the leading dash, so an argument must match them with
	 * the dash included.
	 */
	public static final String CLI_PRINT_BC_DIRS = "-print_bc_dirs";

	public static final String CLI_WORKING_DIR = "-working_dir";

	/**
	 * Both anchor texts are wrapped in "### " and " ###", so a search for "###" alone matches
	 * either; compare whole strings.
	 */
	public static final String CLI_PRINT_BC_DIRS_ANCHOR = "### PRINT BUILD CONFIG DIRS ###";

	/**
	 * The JSON key names end in "_KEY" in their text, while the field names do not.
	 */
	public static final String CLI_JSON_RESOURCE_FILTERS = "RESOURCE_FILTERS_KEY";
	public static final String CLI_JSON_IS_BUILD_CONFIG_KIND_AUTO = "IS_BUILD_CONFIG_KIND_AUTO_KEY";
	/**
	 * This anchor has the same "### ... ###" shape as CLI_PRINT_BC_DIRS_ANCHOR, so only the inner
	 * words tell the two apart.
	 */
	public static final String CLI_JSON_START = "### CLI_JSON_DATA ###";

	/**
	 * This fully qualified class name is kept as a string, so renaming or moving that class does
	 * not change this value; it must be edited by hand.
	 */
	public static final String AUTO_FILTERS_HELPER_MAIN = "ro.evvono.dvt.main.autoFilters.helper.AutoFiltersHelperMain";

	/** Minimum available workspace space, in MB */
	public static final long WORKSPACE_MIN_AVAILABLE_SPACE_MB = 10;


	/**
	 * UTF-8 document encoding
	 */
	public final static Charset UTF8 = StandardCharsets.UTF_8;

	/**
	 * ASCII document encoding
	 */
	public final static Charset ASCII = StandardCharsets.US_ASCII;

	/**
	 * Size of an ASCII character
	 */
	public static final int ASCII_SIZE = 8;

	/**
	 * Triggered by eclipse when the state of some commands is changed
	 */
	public final static String COMMANDS_CHANGED_PROPERTY = "org.eclipse.ui.commands";

	/**
	 * This property id sits under "ro.evvono.dvt.pvlog" and is written out in full, not built from
	 * DVT_QNAME.
	 */
	public final static String PVLOG_HYPERLINK_MODE = "ro.evvono.dvt.pvlog.hyperlink.mode";

	/**
	 * The VHDL type name is in upper case. VHDL identifiers are case-insensitive, so a comparison
	 * with source text needs equalsIgnoreCase or normalised case.
	 */
	public final static String VHDL_STD_ULOGIC = "STD_ULOGIC";
	/**
	 * IEEE 1164 STD_ULOGIC has nine values: 'U', 'X', '0', '1', 'Z', 'W', 'L', 'H' and '-'.
	 */
	public final static int VHDL_STD_ULOGIC_NOF_VALUES = 9;

	/**
	 * The prefix ends with a space, so text appended to it follows with no added separator; prefix
	 * + "X" gives "...build step X".
	 */
	public static final String CONSOLE_REPORT_PREFIX = "Performing mixed post full build step ";

	/**
	 * The macro names keep their double underscores on both sides.
	 */
	public final static String DVT_LINE_MACRO_NAME = "__LINE__";
	public final static String DVT_FILE_MACRO_NAME = "__FILE__";

	/**
	 * These are the fallbacks: 0 for __LINE__, and "NA.v" for __FILE__ on the next line.
	 */
	public final static int DVT_LINE_MACRO_DEFAULT_VAL = 0;
	public final static String DVT_FILE_MACRO_DEFAULT_VAL = "NA.v";

	/**
	 * This is a single ParserPath built once, when the interface is initialized, from the text
	 * "[keep path]"; every reader receives this same object.
	 */
	public final static ParserPath PRESERVE_PATH = new ParserPath("[keep path]");

	/**
	 * The word-wrap limits are 22000 characters and a ratio of 1.
	 */
	public final static int MAX_CHAR_COUNT_WORD_WRAP = 22000;
	/**
	 * MAX_RATIO_WORD_WRAP is an int, so it cannot hold a fraction such as 0.5, and any ratio
	 * compared against it is compared with a whole number.
	 */
	public final static int MAX_RATIO_WORD_WRAP = 1;

	/**
	 * The message refers to the size limits above but does not include their numbers.
	 */
	public final static String MAX_LINES_WORD_WRAP_MESSAGE = "Toggle Word Wrap (currently disabled due to content size)";

	/**
	 * All-zero MD5 digest
	 */
	public final static byte[] BLANK_MD5 = new byte[16];


	public final static String DVT_SIM = "DVT Run All";

	/** Highest position of the VHDL CHARACTER type */
	public final static int VHDL_CHARACTER_MAX_VALUE = 255;

	/**
	 * This is the text for the one-argument MAXIMUM, defined recursively. For L = (3, 7, 5) it is
	 * MAXIMUM(3, MAXIMUM((7, 5))), then MAXIMUM(7, MAXIMUM((5))); the innermost call gets a null
	 * array and returns E'LOW, so the result is 7. The text contains a non-ASCII en dash in
	 * "(L'LENGTH – 1)", so the source must be read in the encoding it was saved in.
	 */
	public final static String VHDL_MAX_COMMENT =
			"The MAXIMUM operation returns a value that is the greatest of the elements of L. That is, if L is a null array"
					+ ", the return value is E'LOW. Otherwise, the return value is the result of a two-parameter MAXIMUM operation. The"
					+ " first parameter of the two-parameter MAXIMUM operation is the leftmost element of L. The second parameter of the"
					+ " two-parameter MAXIMUM operation is the result of a single-parameter MAXIMUM operation with the parameter being the"
					+ " rightmost (L'LENGTH – 1) elements of L.";

	/**
	 * Ties go to L, because L < R is false when the two are equal: MAXIMUM(4, 4) returns L, and
	 * MAXIMUM(2, 5) returns R, 5.
	 */
	public final static String VHDL_2ARGMAX_COMMENT =
			"The MAXIMUM operation returns the value of R if L < R, or the value of L otherwise.";

	/**
	 * This mirrors the maximum text. A null array yields E'HIGH, and L = (3, 7, 5) reduces through
	 * MINIMUM(3, MINIMUM((7, 5))) to 3. It contains the same en dash.
	 */
	public final static String VHDL_MIN_COMMENT =
			"The MINIMUM operation returns a value that is the least of the elements of L. That is, if L is a null array, the "
					+ "return value is E'HIGH. Otherwise, the return value is the result of a two-parameter MINIMUM operation. The first"
					+ " parameter of the two-parameter MINIMUM operation is the leftmost element of L. The second parameter of the "
					+ "two-parameter MINIMUM operation is the result of a single-parameter MINIMUM operation with the parameter being the"
					+ " rightmost (L'LENGTH – 1) elements of L.";

	/**
	 * Here ties go to R, the opposite side from the two-argument maximum: MINIMUM(4, 4) returns R,
	 * and MINIMUM(2, 5) returns L, 2.
	 */
	public final static String VHDL_2ARGMIN_COMMENT =
			"The MINIMUM operation returns the value of L if L < R, or the value of R otherwise.";

	/**
	 * This wraps VHDL_MAX_COMMENT in one CommentBlock created when the interface is initialized,
	 * and every reader shares that instance. Because the block is built from the text constant,
	 * editing the text changes the block too.
	 */
	public final static CommentBlock VHDL_MAX_COMMENT_BLOCK = new CommentBlock(
			VHDL_MAX_COMMENT, "", false );

	/**
	 * This block is built the same way for the two-argument maximum text. The four blocks differ
	 * only in their first argument.
	 */
	public final static CommentBlock VHDL_2ARGMAX_COMMENT_BLOCK = new CommentBlock(
			VHDL_2ARGMAX_COMMENT, "", false );

	/**
	 * This wraps VHDL_MIN_COMMENT, which is built once and shared like the maximum blocks.
	 */
	public final static CommentBlock VHDL_MIN_COMMENT_BLOCK = new CommentBlock(
			VHDL_MIN_COMMENT, "", false );

	/**
	 * This wraps the two-argument minimum text, the last of the four shared comment blocks.
	 */
	public final static CommentBlock VHDL_2ARGMIN_COMMENT_BLOCK = new CommentBlock(
			VHDL_2ARGMIN_COMMENT, "", false );

	// SWTBot ids (used to identify ui elements with SWTBot framework tests)
	public final static String SWTBOT_WIDGET_KEY = "org.eclipse.swtbot.widget.key";

	// View categories
	public final static String CATEGORY_SORTING_TOOLTIP = "Category Sort: ";
	
}
