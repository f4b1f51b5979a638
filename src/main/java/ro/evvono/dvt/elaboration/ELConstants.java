package ro.evvono.dvt.elaboration;

import java.util.Arrays;

import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * Contains various elaboration constants (symbolic names, standardized values...)
 */
@SuppressWarnings("javadoc")
public interface ELConstants {
	/*
	 * other constants
	 */
	public final static String $ROOT_NAME = "$root";

	/**
	 * Holds the three parts of a loop generate construct: the genvar initialization, the loop
	 * condition and the step. Together they identify one loop.
	 */
	public static class LoopGenerateIdentity {
		public IHidOperator genvarInit;
		public IHidOperator loopCondition;
		public IHidOperator genvarStep;
	}

	/*
	 * Qualifier name constants
	 */
	public final static HidOperatorQualifier[] GENERIC_VALUES_QUALIFIERS_ARRAY = {
			HidOperatorQualifier.IS_GENERIC_VALUE };

	public final static HidOperatorQualifier[] PORT_CONNECTIONS_QUALIFIERS_ARRAY = {
			HidOperatorQualifier.IS_PORT_CONNECTION };

	public final static HidOperatorQualifier[] PORT_EXPRESSIONS_QUALIFIERS_ARRAY = {
			HidOperatorQualifier.IS_PORT_EXPRESSION };

	public final static HidOperatorQualifier[] PORT_AND_GENERIC_VALUES_QUALIFIERS_ARRAY = {
			HidOperatorQualifier.IS_PORT_CONNECTION, HidOperatorQualifier.IS_GENERIC_VALUE };

	public final static HidOperatorQualifier[] ASSIGN_OPERATOR_QUALIFIERS_ARRAY = {
			HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_ALIAS };

	public final static HidOperatorQualifier[] DECLARATION_OPERATOR_QUALIFIERS_ARRAY = {
			HidOperatorQualifier.IS_DECLARATION_ASSIGN,
			HidOperatorQualifier.IS_DECLARATION_EXPRESSION };

	public final static HidOperatorQualifier[] DELAY_CONTROL_QUALIFIERS_ARRAY = {
			HidOperatorQualifier.IS_DELAY_CONTROL };

	/*
	 * Instance type constants
	 */
	/*
	 * NOTE: this is a trick, by using always a single instance for each case,
	 * we can test the ERROR cases using identity comparison (== or !=)
	 */
	public final static ErrorDesignElement UNRESOLVED_INSTANCE_TYPE = ErrorDesignElement.UNRESOLVED_TYPE;
	/**
	 * Like UNRESOLVED_INSTANCE_TYPE, each of these is a single shared instance, so callers test
	 * them with ==.
	 */
	public final static ErrorDesignElement SKIPPED_INSTANCE_TYPE = ErrorDesignElement.SKIPPED_TYPE;
	public final static ErrorDesignElement RECURRENCE_INSTANCE_TYPE = ErrorDesignElement.RECURRENCE_TYPE;
	public final static ErrorDesignElement BLACK_BOX_INSTANCE_TYPE = ErrorDesignElement.BLACK_BOX_TYPE;

	/*
	 * Generate labels
	 */
	public final static DummyInstance GENERATE_BLOCK_DEFAULT_INSTANCE = DummyInstance.of(
			"[DEFAULT]",
			new DummyDesignElement());
	/**
	 * Each generate label is one shared DummyInstance, so code can recognize it by identity and
	 * not by comparing names.
	 */
	public final static DummyInstance GENERATE_BLOCK_UNDEFINED_INSTANCE = DummyInstance.of(
			"[UNDEFINED]",
			new DummyDesignElement());
	public final static DummyInstance GENERATE_BLOCK_FALSE_INSTANCE = DummyInstance.of(
			"[FALSE]",
			new DummyDesignElement());

	/**
	 * The library path definition inside elements paths
	 * NOTE: must start with an underscore, ensuring this cannot
	 * create structural clashes with regular HID names
	 */
	public final static ElementPath LIBRARY_PATH = ElementPath.create(Arrays.asList("_library_path_"));

	/* generate identity */
	public static final int MAX_NOF_REPLICATIONS_OLD_ALG = 50;

	/**
	 * The limit is 2^20 = 1048576 replications. MAX_NOF_REPLICATIONS_OLD_ALG applies to the older
	 * algorithm.
	 */
	public static final int MAX_NOF_REPLICATIONS = 1048576; // 2^20
	public static final long MAX_EXPR_EVAL_STEPS_COUNT = 50l;
	public static final int LOOP_BLOCK_CUTOFF_DEFAULT = 200;
	public static final int LOOP_STATEMENT_CUTOFF_DEFAULT = 1000;
	public static final int CANCELED_BUILD_STEP_COUNT_DEFAULT = 5000;
	public static final int CANCELED_BUILD_STEP_COUNT_FAST = 20;

	/**
	 * The leading newline keeps each pass marker on its own line in the console output.
	 */
	public static final String START_ELABORATION_PASS = "\nSTART ELABORATION PASS";

	public static final String END_ELABORATION_PASS = "\nEND ELABORATION PASS";

	/* START/END BIND PASS  */
	public static final String START_BIND_PASS = "\nSTART BIND PASS";

	public static final String END_BIND_PASS = "\nEND BIND PASS";
	
	/* resource markers related constants */
	public static final String ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE = "ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE";

	/** <b>saved design timeout / processed build time out</b><br>
	 *  comments are mentioned where the build config format should be updated */
	public static final String TIMEOUT_DIRECTIVE = "+dvt_semantic_checks_timeout";

	/** <b>incremental design timeout / processed design time out</b><br>
	 *  comments are mentioned where the build config format should be updated */
	public static final String INCREMENTAL_TIMEOUT_DIRECTIVE = " +dvt_incremental_compile_timeout ";

	/** <b>saved design time out / processed (elaboration)</b><br>
	 *  comments are mentioned where the build config format should be updated */
	public static final String ELAB_TIMEOUT_HEADER_TEXT = "Elaboration";

	/** <b>saved design time out / processed (elaboration)</b><br>
	 *  comments are mentioned where the build config format should be updated */
	public static final String ELAB_TIMEOUT_FOOTER_TEXT =
			" You can change the timeout threshold by adding or modifying the "+
					TIMEOUT_DIRECTIVE +
					" directive in the build config file.";

	/** <b>incremental design time out / processed (incremental elaboration)</b><br>
	 *  comments are mentioned where the build config format should be updated */
	public static final String ELAB_INCREMENTAL_TIMEOUT_HEADER_TEXT = "Elaboration";

	/** <b>incremental design time out / processed (incremental elaboration)</b><br>
	 *  comments are mentioned where the build config format should be updated */
	public static final String ELAB_INCREMENTAL_TIMEOUT_FOOTER_TEXT =
			" You can change the timeout threshold by adding or modifying the " +
					INCREMENTAL_TIMEOUT_DIRECTIVE +
					" directive in the build config file.";

	/** <b>saved design time out / processed (unelaborated checking)</b><br>
	 *  comments are mentioned with the corresponding elaboration timeout parts variables */
	public static final String UNELABORATED_TIMEOUT_HEADER_TEXT = "Unelaborated Checking";

	/** <b>saved design time out / processed (unelaborated checking)</b><br>
	 *  comments are mentioned with the corresponding elaboration timeout parts variables */
	public static final String UNELABORATED_TIMEOUT_FOOTER_TEXT =
			" You can change the timeout threshold by adding or modifying the "+
					TIMEOUT_DIRECTIVE +
					" directive in the build config file.";

	/** <b>incremental design time out / processed (incremental unelaborated checking)</b><br>
	 *  comments are mentioned with the corresponding elaboration timeout parts variables */
	public static final String UNELABORATED_INCREMENTAL_TIMEOUT_HEADER_TEXT =
			"Unelaborated Checking";

	/** <b>incremental design time out / processed (incremental unelaborated checking)</b><br>
	 *  comments are mentioned with the corresponding elaboration timeout parts variables */
	public static final String UNELABORATED_INCREMENTAL_TIMEOUT_FOOTER_TEXT =
			" You can change the timeout threshold by adding or modifying the " +
					INCREMENTAL_TIMEOUT_DIRECTIVE +
					" directive in the build config file.";

	/**
	 * The generate index delimiters and the override error delimiters both use "<" and ">".
	 * Changing one pair does not change the other.
	 */
	public static final String UNAMBIGUOUS_GENERATE_INDEX_START = "<";
	public static final String UNAMBIGUOUS_GENERATE_INDEX_END = ">";

	/* the override exception messages */
	public static final String PARAMETER_OVERRIDE_ERROR_PREFIX = "<";
	public static final String PARAMETER_OVERRIDE_ERROR_SUFFIX = ">";
	/*
	 * a dummy name chosen in order to avoid a possible parameter name
	 * clash
	 */
	public static final String ORDERED_PARAMETER_OVERRIDE_ERROR_NAME = "dvt_dummy_ordered_override_";

	/*
	 * text shown for a parameter value that is not known
	 */
	public static final String PARAMETER_UNKNOWN_VALUE_TEXT = "N/A";

	/*
	 * UI related constants
	 */
	/** tops in console */
	public static final int MAX_NOF_TOPS_IN_CONSOLE = 10;

	public static final String ELABORATION_TOPS_MESSAGE = "*** Top designs: ";

	public static final String ELABORATION_IMPLICIT_TOPS_MESSAGE = "*** Top design candidates: ";

	/* RECURRENCE CLEANING */
	/** maximum instance depth considered for recurrence cleaning */
	public static final int MAX_DEPTH_RECURRENCE = 100;

	/* INCREMENTAL */

	/** no incremental compile allowed for more of this number of affected instances */
	public static final int MAX_INCREMENTAL_INSTANCES_ALLOWED = 200;

	/**
	 * Cache results from function calls
	 * */
	public static final int MAX_FUNCTION_CALL_RESULTS = 10000;
	/**
	 * Character limits for the text shown for a parameter and for a single console line.
	 */
	public static final int PARAMETER_NICESTRING_CHARLIMIT = 8100;
	public static final int CONSOLE_LINE_CHARLIMIT = 1200;

	/**
	 * Zone in which an evaluation occurs, associated with each evaluation exception.
	 */
	public enum EvalExceptionZone {
		/**
		 * Each constant names the stage of elaboration where an evaluation exception was raised.
		 */
		CONFIG_PARAM,
		DEFPARAM_ASSIGN,
		INSTANCE_PARAM,
		DEFAULT_VALUE_PARAM,
		GENERATE_BLOCK,
		PORT_CONNECTION,
		PARAM_OVERRIDE,
		RANGE,
		WIDTH_CHECKING,
		TYPE_MATCHING,
		BIND,
	}
}
