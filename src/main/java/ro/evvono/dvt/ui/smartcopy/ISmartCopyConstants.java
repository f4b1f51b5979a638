package ro.evvono.dvt.ui.smartcopy;

import java.util.HashMap;
import java.util.Map;

public interface ISmartCopyConstants {

	/**
	 * SmartCopy operations, each with the nice context name used in dialogs.
	 */
	public enum SmartCopyOperation {
		PASTE_AS_INSTANCE,
		PASTE_AS_SIGNALS,
		PASTE_AS_LOGIC_SIGNALS,
		PASTE_AS_TESTBENCH,
		PASTE_AS_COMPONENT,
		PASTE_AS_WAVEDROM_DIAGRAM,
		/**
		 * No constructor argument is given anywhere, so every operation's nice context is always
		 * TEMPLATE_NICE_CONTEXT_NAME.
		 */
		PASTE_FROM_TEMPLATE, ;

		private SmartCopyOperation() {
			// TEMPLATE_NICE_CONTEXT_NAME is a compile-time constant, so it can be read here
			// although the constant is declared after the enum.
			this.niceContext = TEMPLATE_NICE_CONTEXT_NAME;
		}

		private SmartCopyOperation(String niceContext) {
			this.niceContext = niceContext;
		}

		private String niceContext;

		public String getNiceContext() {
			return niceContext;
		}
	}

	/**
	 * The extension point ids and element names must match the plugin declarations that contribute
	 * morphers and translaters.
	 */
	public final static String DVT_SMART_COPY_MORPHERS_EXTENSION_POINT_ID = "ro.evvono.dvt.SCMorphers";

	public final static String DVT_SMART_COPY_MORPHERS_ELEMENT = "SCMorphers";

	public final static String DVT_SMART_COPY_TRANSLATERS_EXTENSION_POINT_ID = "ro.evvono.dvt.SCTranslaters";

	public final static String DVT_SMART_COPY_TRANSLATERS_ELEMENT = "SCTranslaters";
	/**
	 * The nice context name for any context dialog requested from the user
	 */
	public final static String TEMPLATE_NICE_CONTEXT_NAME = "Any Context";

	/**
	 * So if the file _filename_ is taken as a library, it will be used in namespaces as "_dvt_freemarkers_filename_"
	 * 
	 * This way we can exclude the templates in the library_folder from visibility in Code Templates View.
	 */

	public static final String TEMPLATES_LIBRARY_PREFIX = "_dvt_freemarkers_";

	/**
	 * The directory in which freemarker templates are stored.
	 */
	public final static String TEMPLATES_DIRECTORY = "/templates/freemarkers/";

	/**
	 * The mandatory name of the Template file name used in any language namespace
	 * that will contain template libraries to be used in the code generation and
	 * manipulation in the same context.
	 */
	public static final String TEMPLATES_VLOG_LIBRARY = TEMPLATES_LIBRARY_PREFIX + "vlog_library.ftl";
	/**
	 * The mandatory name of the Template file name used in vhdl namespace that will
	 * contain template libraries to be used in the code generation and manipulation.
	 */
	public static final String TEMPLATES_VHDL_LIBRARY = TEMPLATES_LIBRARY_PREFIX + "vhdl_library.ftl";
	/**
	 * The mandatory name of the Template file name used in common namespace that
	 * will contain template libraries to be used in the code generation and
	 * manipulation.
	 */
	public static final String TEMPLATES_COMMON_LIBRARY = TEMPLATES_LIBRARY_PREFIX + "common_library.ftl";

	/**
	 * The mandatory name of the namespace for vlog language code generation and
	 * manipulation.
	 */
	public static final String TEMPLATES_VLOG_NAMESPACE = "vlog";
	/**
	 * The mandatory name of the namespace for vhdl language code generation and
	 * manipulation.
	 */
	public static final String TEMPLATES_VHDL_NAMESPACE = "vhdl";
	/**
	 * The mandatory name of the namespace for common tasks code generation and
	 * manipulation.
	 */
	public static final String TEMPLATES_COMMON_NAMESPACE = "common";

	/**
	 * A persistent identifier for the most recently used templates
	 */
	public static final String CF_MRU_TEMPLATES = "ro.evvono.dvt.ui.code.factory.prev_templates";

	/**
	 * Invoked with the parameters from getSCPasteFromTemplateCommandParameters, which the paste
	 * handler reads back by key.
	 */
	public static final String SC_PAST_FROM_TEMPLATE_COMMAND_ID = "ro.evvono.dvt.ui.smartcopy.pasteFromTemplate";

	public static final boolean TEMPLATES_AUTOINSERTABLE = false;

	/**
	 * The "templatePath" and "operation" keys and the "pasteFromTemplate" value must match what
	 * SmartCopyEditorPasteActionHandler reads; renaming one side makes the paste a silent no-op.
	 */
	static Map<String, String> getSCPasteFromTemplateCommandParameters(String selectedFile) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("templatePath", selectedFile);
		parameters.put("operation", "pasteFromTemplate");
		return parameters;
	}

	/**
	 * A translation can gather several of these; CROSS_LANGUAGE is checked before GENERAL when the
	 * end action reports them.
	 */
	public enum TranslationError {
		GENERAL,
		CROSS_LANGUAGE,
	}

}
