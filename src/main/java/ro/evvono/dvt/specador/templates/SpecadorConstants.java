package ro.evvono.dvt.specador.templates;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so the static String fields below are filled from a resource bundle when the class
 * loads.
 */
public abstract class SpecadorConstants extends NLS {

	public static final String UVM_PKG = "uvm_pkg";
	public static final String WIZARD_DESCRIPTION = "Specify title, author and export location.";
	public static final String WIZARD_TITLE = "Edit settings and launch";

	/**Error message for missing {@code make} executable*/
	public static final String MISSING_MAKE_ERROR = "The 'make' executable is missing! Documentation cannot be generated without this package!";
	/**Error message for missing {@code latexmk} executable*/
	public static final String MISSING_LATEXMK_ERROR = "The 'latexmk' executable is missing! PDF cannot be generated without this package!";
	/**Error message for missing API selections*/
	public static final String NO_API_ERROR = "Missing API selections!";
	/**Error message for missing -top directive in build file*/
	public static final String MISSING_TOP_DIRECTIVE = "Missing -top directive in build file!";
	/**Error message for empty output path*/
	public static final String EMPTY_OUTPUT_PATH_ERROR = "Output path cannot be empty!";
	/**Characters not allowed in the output folder*/
	public static final String ILLEGAL_CHARACTERS_OUTPUT_NAME = "/\\\n$%#";
	/**Message that means output folder contains not allowed characters*/
	public static final String ILLEGAL_CHARACTERS_OUTPUT_NAME_ERROR = "Output folder name cannot contain special characters.";
	/**Message that means output folder is empty*/
	public static final String EMPTY_OUTPUT_FOLDER_NAME_ERROR = "Output folder name cannot be empty!";
	/**Message for no supported language error*/
	public static final String LANGUAGE_SUPPORT_ERROR = "Only projects with SystemVerilog, VHDL or eLanguage natures are supported!";
	/**Message that full build has to wait*/
	public static final String FULL_BUILD_WAIT_ERROR = "Full build required! Please wait for the restore job to finish and try again!";
	/**Message that full build has to start*/
	public static final String FULL_BUILD_REQUIRED_ERROR = "Full build required! Please start a full build and try again!";
	/**Error message for nonexistent custom index file*/
	public static final String NONEXISTENT_CUSTOM_INDEX_FILE_ERROR = "Custom index file path does not point to an existing file!";
	/**Warning Message for wrong index file format*/
	public static final String WRONG_FORMAT_CUSTOM_INDEX_FILE_ERROR = "Custom index file is not a reStructuredText/Markdown file!";
	/**Error message for nonexistent custom css file*/
	public static final String NONEXISTENT_CUSTOM_CSS_FILE_ERROR = "Custom css file path does not point to an existing file!";
	/**Warning Message for wrong css file format*/
	public static final String WRONG_FORMAT_CUSTOM_CSS_FILE_ERROR = "The provided file is not a .css file!";
	/**Error message for nonexistent custom js file*/
	public static final String NONEXISTENT_CUSTOM_JS_FILE_ERROR = "Custom js file path does not point to an existing file!";
	/**Warning Message for wrong js file format*/
	public static final String WRONG_FORMAT_CUSTOM_JS_FILE_ERROR = "The provided file is not a .js file!";
	/**Message that the last build was canceled*/
	public static final String CANCELED_OPERATION_WARNING = "Last build/restore was cancelled, generated documentation might not be accurate!";
	/**Specador diagrams directory name*/
	public static final String DIAGRAMS_DIRECTORY_NAME = "diagrams";
	/**Specador source directory name*/
	public static final String SOURCE_DIR_NAME = "source";
	/**Specador default index file name*/
	public static final String DEFAULT_INDEX_FILE_NAME = "index";
	/**Specador's default output directory*/
	public static final String OUTPUT_FOLDER_NAME = "specador_docs";
	/**The name of Specador's "Other Files" Library name*/
	public static final String NON_TOP_FILES_LIBRARY_NAME = "non-top-files";
	/**Limit of structures documented on a single page*/
	public static final int STRUCTS_ON_PAGE_LIMIT = 20;
	/**ReStructured Text file extension*/
	public static final String RESTRUCTURED_TEXT_FILE_EXTENSION = "rst";
	/**Markdown file extension*/
	public static final String MARKDOWN_FILE_EXTENSION = "md";
	/**HTML file extension*/
	public static final String HTML_FILE_EXTENSION = ".html";
	/**PDF file extension*/
	public static final String PDF_FILE_EXTENSION = ".pdf";
	/**JS file extension*/
	public static final String JS_FILE_EXTENSION = ".js";
	/**CSS file extension*/
	public static final String CSS__FILE_EXTENSION = ".css";
	/**The build directory*/
	public static final String BUILD_DIRECTORY = "build";

	/**Specador wizard info text*/
	public static final String WIZARD_INFO_TEXT_ID = "wizardTextId";
	/**Title field in the project tab*/
	public static final String TITLE_FIELD_ID = "titleFieldId";
	/**Author Field in the project tab*/
	public static final String AUTHOR_FIELD_ID = "authorFieldId";
	/**Copyright field in the project tab*/
	public static final String COPYRIGHT_FIELD_ID = "copyrightFieldId";
	/**Output field in the project tab*/
	public static final String OUTPUT_FIELD_ID = "outputFieldId";
	/**Output Folder field in the project tab*/
	public static final String OUTPUT_FOLDER_NAME_FIELD_ID = "outputFolderNameFieldId";
	/**Output format combobox in the project tab*/
	public static final String OUTPUT_FORMAT_COMBO_ID = "outputFormatComboId";
	/**Export source checkbox in the project tab*/
	public static final String EXPORT_SOURCE_BUTTON_ID = "exportSourceButtonId";
	/**Clean button in the project tab*/
	public static final String CLEAN_BUTTON_ID = "cleanButtonId";
	/**Open in Browser button in the project tab*/
	public static final String OPEN_IN_BROWSER_BUTTON_ID = "openInBrowserButtonId";
	/**Custom TOC field id*/
	public static final String CUSTOM_TOC_FIELD_ID = "customTocFieldId";
	/**User docs checkbox table id*/
	public static final String USER_DOCS_TABLE_ID = "userDocsTableId";
	/**User docs field id*/
	public static final String USER_DOCS_TABLE_FIELD_ID = "userDocsTableFieldId";
	/**Custom css field id*/
	public static final String CUSTOM_CSS_FIELD_ID = "customCssFieldId";
	/**Custom js field id*/
	public static final String CUSTOM_JS_FIELD_ID = "customJsFieldId";

	/**Formatter's combobox in the formatter tab*/
	public static final String FORMATTER_COMBO_ID = "formatterComboId";

	/**Comment filters editable field in the Syntax tab*/
	public static final String COMMENT_FILTERS_FIELD_ID = "commentFiltersFieldId";
	/**Comment filters combobox in the Syntax tab*/
	public static final String COMMENT_FILTERS_STRATEGY_COMBO_ID = "commentFiltersStrategyComboId";
	/**Comment filters start tag in the Syntax tab*/
	public static final String START_TAG_FIELD_ID = "startTagFieldId";
	/**Comment filters end tag in the Syntax tab*/
	public static final String END_TAG_FIELD_ID = "endTagFieldId";

	/**Only public API checkbox in API tab*/
	public static final String ONLY_PUBLIC_API_BUTTON_ID = "onlyPublicApiButtonId";
	/**Export Verilog module variables checkbox in the API Tab*/
	public static final String EXPORT_VLOG_MODULE_VARIABLES_BUTTON_ID = "exportVlogModuleVariablesButtonId";
	/**Export Verilog package variables checkbox in the API Tab*/
	public static final String EXPORT_VLOG_PACKAGE_VARIABLES_BUTTON_ID = "exportVlogPackageVariablesButtonId";
	/**Export Verilog Inner Classes checkbox in the API Tab*/
	public static final String EXPORT_VLOG_INNER_CLASSES_BUTTON_ID = "exportVlogInnerClassesButtonId";
	/**Export Verilog Localparams checkbox in the API Tab*/
	public static final String EXPORT_VLOG_LOCALPARAMS_BUTTON_ID = "exportVlogLocalparamsButtonId";
	/**Export Instance parameters checkbox in the API Tab*/
	public static final String EXPORT_INSTANCE_PARAMETERS_BUTTON_ID = "exportInstanceParametersButtonId";
	/**Export Unnamed Always Blocks checkbox in the API Tab*/
	public static final String EXPORT_UNNAMED_ALWAYS_BLOCKS_BUTTON_ID = "exportUnnamedAlwaysBlocksButtonId";
	/**Custom Patterns field in the API tab*/
	public static final String PATTERNS_FIELD_ID = "patternsFieldId";
	/**Include Table field in the API Tab*/
	public static final String INCLUDE_TABLE_ID = "includeTableId";
	/**Include Table editable field in the API Tab*/
	public static final String INCLUDE_TABLE_FIELD_ID = "includeTableFieldId";
	/**Filter Table field in the API Tab*/
	public static final String FILTER_TABLE_ID = "filterTableId";
	/**Filter Table editable field in the API Tab*/
	public static final String FILTER_TABLE_FIELD_ID = "filterTableFieldId";

	/**UML inheritance button in UML tab*/
	public static final String UML_CLASS_INHERITANCE_BUTTON_ID = "umlClassInheritanceButtonId";
	/**UML collaboration button in UML tab*/
	public static final String UML_COLLABORATION_BUTTON_ID = "umlCollaborationButtonId";
	/**UML orthogonal routing button in UML tab*/
	public static final String UML_ORTHOGONAL_ROUTING_BUTTON_ID = "umlOrthogonalRoutingButtonId";

	/**Make UVM RAL resource diagrams button in Graphviz tab*/
	public static final String UVM_BUTTON_ID = "umvButtonId";
	/**Generate Bitfield diagrams button in Graphviz tab*/
	public static final String BITFIELD_BUTTON_ID = "bitfieldButtonId";
	/**Generate Verilog/VHDL block diagrams button in checkbox tab*/
	public static final String BLOCK_BUTTON_ID = "blockButtonId";
	/**Generate Verilog/VHDL Flow diagrams button in Checkbox tab*/
	public static final String FLOW_BUTTON_ID = "flowButtonId";

	/**Splitted heavy Sub-instance diagrams button in Graphviz tab*/
	public static final String SUBINSTANCES_BUTTON_ID = "subInstancesButtonId";
	/**Splitted heavy schematic diagrams button in Graphviz tab*/
	public static final String SCHEMATIC_BUTTON_ID = "schematicButtonId";
	/**Splitted heavy FSM diagrams button in Graphviz tab*/
	public static final String FSM_BUTTON_ID = "fsmButtonId";

	/**Graph direction combobox in Graphviz tab*/
	public static final String GRAPH_DIRECTION_COMBO_ID = "graphDirectionComboId";
	/**Placement strategy combobox in FSM tab*/
	public static final String PLACEMENT_STRATEGY_COMBO_ID = "placementStrategyComboId";
	/**Position of initial state combobox in FSM tab*/
	public static final String INITIAL_STATE_POSITION_COMBO_ID = "initialStatePositionComboId";
	/**Enforce Edges Port Side combobox in FSM tab*/
	public static final String ENFORCE_EDGE_PORT_SIDE_COMBO_ID = "enforceEdgePortSideComboId";
	/**Show Default State button in FSM tab*/
	public static final String SHOW_DEFAULT_STATE_BUTTON_ID = "showDefaultStateButtonId";
	/**Show loopback edge button in FSM tab*/
	public static final String SHOW_LOOPBACK_EDGES_BUTTON_ID = "showLoopbackEdgesId";
	/**Filter common expression button in bit diagrams tab*/
	public static final String FILTER_COMMON_EXPRESSIONS_BUTTON_ID = "filterCommonExpressionsButtonId";

	/**Comparator for IFreeMarkerWrapper objects*/
	public static final Comparator<? super IFreeMarkerWrapper> ALPHABETIC_COMPARATOR = (IFreeMarkerWrapper w1, IFreeMarkerWrapper w2) -> w1.getName().compareTo(w2.getName());

	/**Regex used to get the extension of a file from a string*/
	public static final Pattern FILE_EXTENSION_PATTERN = Pattern.compile("\\.[^.]*$");

	/**
	 * Passed to replaceFirst as a replacement string, so a '$' or '\' added here would be
	 * interpreted as a group reference or escape.
	 */
	public static final String TEMPLATE_EXTENSION = ".md";

	/**
	 * The bundle shares this class's fully qualified name, so a properties file with that base
	 * name must sit beside it in the package.
	 */
	private static final String BUNDLE_NAME =  SpecadorConstants.class.getName();

	//Structures
	public static String diagramFileName;
	/**
	 * Each public static non-final String below is set by NLS from the bundle key of the same
	 * name. Renaming a field means renaming its key as well.
	 */
	public static String fsmDiagramFileName;

	/**
	 * Bundle values used with getMessage follow MessageFormat syntax, so placeholders like {0} are
	 * substituted and single quotes act as escapes.
	 */
	public static String generateFileMessage; 
	public static String linkToCode; 
	public static String linkToCodeWithAnchor; 
	public static String elementID; 
	public static String documentationLocation; 
	public static String linkLocation; 

	//Documentation Generation
	public static String rstGenerationComplete; 
	public static String cancelGenerateDocumentation; 

	public static String generationTime; 

	public static String templateFile; 
	public static String diagramOf; 

	public static String errorMessage; 
	public static String warningMessage; 
	public static String configurationFile; 
	public static String configurationTemplateFile; 

	public static String indexFile; 
	public static String indexFileMessage;

	public static String rstFile;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, SpecadorConstants.class);
	}

	/**
	 * Formats the message using the arguments
	 * @param message message pattern
	 * @param args format arguments
	 * @return formatted message, or an empty string for a null message
	 */
	public static String getMessage(String message, Object... args) {
		// A null message gives "" rather than throwing, so a missing bundle entry yields empty
		// text.
		if (message == null) {
			return "";
		} else if (args == null) {
			// args is null only when null is passed explicitly. A call with no arguments passes an
			// empty array, so formatting still runs and quote characters are still processed.
			return message;
		}
		// Throws IllegalArgumentException if the pattern is malformed.
		return MessageFormat.format(message, args);
	}
}
