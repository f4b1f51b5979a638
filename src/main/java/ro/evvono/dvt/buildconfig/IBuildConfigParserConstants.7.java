package ro.evvono.dvt.buildconfig;
import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;

/**
 * Build configuration directive names and default values
 */
public interface IBuildConfigParserConstants {
	/**
	 * This is a plain string constant, separate from LanguageKind.VLOG.
	 */
	public static final String VLOG = "vlog";

	/**
	 * Whether a directive value should be a file path or a folder path
	 */
	public enum PathType {
		/**
		 * FILE or DIR states whether a directive value is expected to name a file or a folder.
		 * PROFILE_PARSER, for example, expects FILE.
		 */
		FILE, DIR
	}

	/**
	 * This tells the parser how to treat a directive given more than once. TAKE_FIRST keeps the
	 * earliest occurrence and TAKE_LAST keeps the latest. Directives in this file pick TAKE_FIRST
	 * or NONE explicitly and otherwise rely on the Directive default.
	 */
	public static enum MultipleOccurencesStrategy {
		TAKE_LAST, TAKE_FIRST, ERROR, NONE,
	}

	/**
	 * Arrays.asList returns a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. Many directives share this one instance, so replacing an
	 * element with set would change the language kinds of all of them at once.
	 */
	List<LanguageKind> ALL_LANGS = Arrays.asList(LanguageKind.E, LanguageKind.VLOG, LanguageKind.VHDL, LanguageKind.PSS, LanguageKind.SLN, LanguageKind.MSDL);
	/**
	 * This is the same shared fixed-size list as ALL_LANGS, holding only LanguageKind.VLOG. The
	 * lint-related directives below reference it rather than building their own list.
	 */
	List<LanguageKind> VLOG_ONLY = Arrays.asList(LanguageKind.VLOG);

	/**
	 * A build configuration directive
	 */
	public static class Directive {
		/**
		 * The default is an additive string list rather than a single value. The _add and _clear
		 * forms described in the help text extend or empty it, and the NONE strategy means
		 * repeated occurrences are not resolved by keeping one of them. No language kinds are set
		 * here, so availability comes from the Directive defaults.
		 */
		public static final Directive PROFILE_PARSER = new Directive().setDirective("dvt_profile_parser") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueStringList())
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setLocationType(PathType.FILE)
				.setDescription("" //$NON-NLS-1$
						+ "+dvt_profile_parser+<simple_pattern>.\n" //$NON-NLS-1$
						+ "Collect thread dumps during parsing for file full paths that match the specified pattern.\n" //$NON-NLS-1$
						+ "Use +dvt_profile_parser_add+<simple_pattern> to specify additional file paths.\n" //$NON-NLS-1$
						+ "Use +dvt_profile_parser_clear to clear the list of file paths.\n" //$NON-NLS-1$
						+ "A pattern can use the wildcards * (any character sequence) and ? (any character)." //$NON-NLS-1$
						);
		/**
		 * No description is set, and hidden is left at the Directive default.
		 */
		public static final Directive DISABLE_PROFILE_ELAB = new Directive().setDirective("dvt_disable_profile_elab") //$NON-NLS-1$
				.setDefaultValue(false)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL));
		/**
		 * The help text is built from the enum constants' string forms. Renaming NONE, ADAPTIVE or
		 * FULL therefore changes the directive values users must type, and also changes the text
		 * shown to them.
		 */
		public static final Directive ENABLE_ELABORATION_INCREMENTAL = new Directive().setDirective("dvt_enable_elaboration_incremental") //$NON-NLS-1$
				.setDefaultValue(IncrementalElaborationKind.ADAPTIVE)
				.setDescription(
						"Configure the type of elaboration performed after an incremental build.\n" + //$NON-NLS-1$
								"+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.NONE + //$NON-NLS-1$
								" - no elaboration is performed. The design hierarchy and design problems can become obsolete.\n" + //$NON-NLS-1$
								"+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.ADAPTIVE + //$NON-NLS-1$
								" - based on the incremental delta, only relevant parts of the design hierarchy are reevaluated. If the changes are too great, a notification appears that asks for FULL elaboration.\n" + //$NON-NLS-1$
								"+dvt_enable_elaboration_incremental+" + IncrementalElaborationKind.FULL + //$NON-NLS-1$
								" - the full elaboration of the design is performed. To be used only when the increase in the incremental duration is acceptable.\n" //$NON-NLS-1$
								)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * The default is computed once, when the Directive class is initialized. It is true only
		 * if test mode or debug mode is already active at that moment. Switching either mode on
		 * later does not change this stored default.
		 */
		public static final Directive ENABLE_ELABORATION_EMPTY_TOPS = new Directive().setDirective("dvt_enable_elaboration_empty_tops") //$NON-NLS-1$
				.setDefaultValue(TestHelper.isTestMode() || DVTLogger.INSTANCE.isDebugMode())
				.setDescription("Enable elaboration of a top module without any local instances or generate blocks.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * As with the incremental elaboration directive, the accepted values shown in the help
		 * text come from the UnelaboratedChecksKind constants. This directive is offered only for
		 * VLOG.
		 */
		public static final Directive UNELABORATED_COMPILE_CHECKS = new Directive().setDirective("dvt_unelaborated_compile_checks") //$NON-NLS-1$
				.setDefaultValue(UnelaboratedChecksKind.DISCRETE)
				.setDescription("In order to speed-up full compilation, you can choose to restrict functionality and checking in the unelaborated part of the design.\n" + //$NON-NLS-1$
						"This directive controls the scope of the unelaborated design build checks and functionality:\n" + //$NON-NLS-1$
						"+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.NONE + //$NON-NLS-1$
						" - functionality and checking in the unelaborated modules and unelaborated local generate blocks is limited.\n" + //$NON-NLS-1$
						"+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.GENERATE_BLOCKS + //$NON-NLS-1$
						" - functionality and checking in all unelaborated modules is limited.\n" + //$NON-NLS-1$
						"+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.DISCRETE + //$NON-NLS-1$
						" - functionality and checking in the unelaborated modules found in library files is limited.\n" + //$NON-NLS-1$
						"+dvt_unelaborated_compile_checks+" + UnelaboratedChecksKind.FULL + //$NON-NLS-1$
						" - functionality and checking is not limited in the unelaborated code.\n" //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG))
				.setHidden(false);
		public static final Directive UNELABORATED_DISABLE_PACKAGE_CONSTANTS = new Directive().setDirective("dvt_unelaborated_disable_package_constants") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Disable unelaborated package checking.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * No multiple-occurrence strategy is set here, whereas the path and instance variants set
		 * NONE. This directive therefore follows the Directive default. The empty string default
		 * means no module is skipped.
		 */
		public static final Directive ELABORATION_SKIP_MODULES = new Directive().setDirective("dvt_elaboration_skip_modules") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Skip elaboration of an instance based on design name.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be skipped.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_modules+<simple_pattern>     - the design name matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_modules+not+<simple_pattern> - the design name does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * NONE means repeated occurrences are not reduced to a single value. The empty string
		 * default means no path is skipped.
		 */
		public static final Directive ELABORATION_SKIP_PATHS = new Directive().setDirective("dvt_elaboration_skip_paths") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Skip elaboration of an instance based on design file absolute path.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be skipped.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_paths+<simple_pattern>     - the file path matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_paths+not+<simple_pattern> - the file path does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * The strategy is NONE, as for the path variant. The empty string default means no
		 * instance is skipped.
		 */
		public static final Directive ELABORATION_SKIP_INSTANCES = new Directive().setDirective("dvt_elaboration_skip_instances") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Skip elaboration of an instance based on hierarchical path.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are not checked and sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be skipped.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_instances+<simple_pattern>     - the hierarchical path matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_skip_instances+not+<simple_pattern> - the hierarchical path does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * As with the skip-by-module directive, no multiple-occurrence strategy is set here,
		 * unlike the path and instance black-box variants. The empty string default means nothing
		 * is black boxed.
		 */
		public static final Directive ELABORATION_BBOX_MODULES = new Directive().setDirective("dvt_elaboration_bbox_modules") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Black box an instance based on design name.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be black boxed.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_modules+<simple_pattern>     - the design name matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_modules+not+<simple_pattern> - the design name does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * NONE is set, as for the skip-by-path directive. The empty string default means no path
		 * is black boxed.
		 */
		public static final Directive ELABORATION_BBOX_PATHS = new Directive().setDirective("dvt_elaboration_bbox_paths") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Black box an instance based on design file absolute path.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be black boxed.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_paths+<simple_pattern>     - the file path matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_paths+not+<simple_pattern> - the file path does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * NONE is set, as for the skip-by-instance directive. The empty string default means no
		 * instance is black boxed.
		 */
		public static final Directive ELABORATION_BBOX_INSTANCES = new Directive().setDirective("dvt_elaboration_bbox_instances") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setDescription("Black box an instance based on hierarchical path.\n" + //$NON-NLS-1$
						"Instance port connections and parameter overrides are checked but sub-instances are not elaborated. The design is considered unelaborated.\n" + //$NON-NLS-1$
						"Elaboration tops cannot be black boxed.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_instances+<simple_pattern>     - the hierarchical path matches the specified pattern.\n" + //$NON-NLS-1$
						"+dvt_elaboration_bbox_instances+not+<simple_pattern> - the hierarchical path does not match the specified pattern.\n" + //$NON-NLS-1$
						"Wildcards such as '*' (any string) and '?' (any character) can be used in the pattern." //$NON-NLS-1$
						)
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.NONE)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Hidden, and off by default, so long expressions are evaluated unless this is enabled.
		 */
		public static final Directive ELABORATION_SKIP_LONG_EXPRESSIONS = new Directive().setDirective("dvt_elaboration_skip_long_expressions") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Skip evaluation of long expressions during elaboration.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(true);
		/**
		 * This is one of the few boolean elaboration directives that defaults to true, so the
		 * listed width-mismatch warnings are filtered unless it is turned off. It is offered only
		 * for VLOG.
		 */
		public static final Directive ELABORATION_FILTER_WIDTH_MISMATCH = new Directive().setDirective("dvt_elaboration_filter_width_mismatch") //$NON-NLS-1$
				.setDefaultValue(true)
				.setDescription("Filter width mismatch warnings in the following cases: right-hand side assignment operators, " //$NON-NLS-1$
						+ "UVM/OVM field automation macros, UVM/OVM bitvector typedefs (e.g. 'uvm_bitstream_t') operands, " //$NON-NLS-1$
						+ "truncation and padding safe decimal numbers." //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG))
				.setHidden(false);
		public static final Directive ELABORATION_SKIP_DEFPARAMS = new Directive().setDirective("dvt_elaboration_skip_defparams") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Skip defparam assignments during elaboration.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * The default is an empty additive list of ElaborationDebugZone values, so no debugging
		 * zone is enabled unless one is listed.
		 */
		public static final Directive ELABORATION_DEBUG = new Directive().setDirective("dvt_elaboration_debug") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueEnumList<ElaborationDebugZone>(ElaborationDebugZone.class))
				.setDescription("Enable elaboration debugging.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * The default is an empty additive list of ElaborationControl values, so no elaboration
		 * step is disabled unless one is listed. The help text lists each constant by its string
		 * form, so renaming a constant changes what users type.
		 */
		public static final Directive ELABORATION_CONTROL = new Directive().setDirective("dvt_elaboration_control") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueEnumList<ElaborationControl>(ElaborationControl.class))
				.setDescription("Disable or change steps in the elaboration.\n" + //$NON-NLS-1$
						"Use " + ElaborationControl.EACH_GENERATE_BLOCK_ONCE //$NON-NLS-1$
						+ " to elaborate each generate block, whether active or inactive, only once.\n" //$NON-NLS-1$
						+ "Use " + ElaborationControl.EACH_SPEC_ONCE //$NON-NLS-1$
						+ " to stop the SINGLE_PASS elaboration of an instance whose design specialization has already been elaborated (the instance is BBOX-ed).\n" //$NON-NLS-1$
						+ "Use " + ElaborationControl.NO_GENERATE_BLOCKS //$NON-NLS-1$
						+ " to not elaborate generate blocks.\n" //$NON-NLS-1$
						+ "Use " + ElaborationControl.NO_PARAM_EVAL //$NON-NLS-1$
						+ " to disable parameter evaluation." //$NON-NLS-1$
						+ "Use " + ElaborationControl.NO_SUBINSTANCE_COPIES //$NON-NLS-1$
						+ " to not optimize the SINGLE_PASS elaboration through copies of identical sub-instances." //$NON-NLS-1$
						)
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * ADAPTIVE is the default, so the elaboration kind is chosen automatically unless
		 * SINGLE_PASS or MULTI_PASS is given explicitly.
		 */
		public static final Directive ELABORATION_KIND = new Directive().setDirective("dvt_elaboration_kind") //$NON-NLS-1$
				.setDefaultValue(ElaborationKind.ADAPTIVE)
				.setDescription("Configure the kind of elaboration performed at full build.\n" + //$NON-NLS-1$
						"Use " + ElaborationKind.ADAPTIVE + " to let the tool determine the kind based on multiple criteria such as the design tops specified, any usage of defparam assignments or configurations.\n" //$NON-NLS-1$ //$NON-NLS-2$
						+ "Use " + ElaborationKind.SINGLE_PASS + " to perform the elaboration in one pass. \n" //$NON-NLS-1$ //$NON-NLS-2$
						+ "Use " + ElaborationKind.MULTI_PASS + " to perform the elaboration in multiple passes.") //$NON-NLS-1$ //$NON-NLS-2$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * This directive is deprecated and also hidden. Its default is an empty enum list, which
		 * means no expression category is disabled.
		 */
		public static final Directive ELABORATION_EXPRESSION_CONTROL = new Directive().setDirective("dvt_elaboration_expression_control") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueEnumList<ElaborationExpressionControl>(ElaborationExpressionControl.class))
				.setDescription("Disable expression categories from being evaluated during elaboration.\n" //$NON-NLS-1$
						+ "Use OPERATORS, HIDS, ACCESS, LITERALS to disable evaluation of all operators, hierarchical identifiers and literals, respectively.\n" //$NON-NLS-1$
						+ "Use TERNARY_OP, VARIADIC_OP, BINARY_OP, UNARY_OP to explicitly disable operators by their kind.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(true)
				.setDeprecated(true);
		/**
		 * This directive is deprecated but not hidden, so it still appears alongside the others.
		 * Its default is an empty string list, which means no operator is skipped.
		 */
		public static final Directive ELABORATION_EXPRESSION_OPERATOR_CONTROL = new Directive().setDirective("dvt_elaboration_expression_operator_control") //$NON-NLS-1$
				.setDefaultValue(new AdditiveValueStringList())
				.setDescription("Specify textually operators to be skipped during elaboration.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false)
				.setDeprecated(true);
		/**
		 * The default allows instances under generate blocks to recur at most 5 levels deep.
		 */
		public static final Directive ELABORATION_MAX_RECURRENCE_DEPTH = new Directive().setDirective("dvt_elaboration_max_recurrence_depth") //$NON-NLS-1$
				.setDefaultValue(5)
				.setDescription("Configure the maximum recurrence depth for instances under generate blocks.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Bind resolution stops after at most 5 passes by default.
		 */
		public static final Directive ELABORATION_MAX_NOF_RESOLVE_BINDS_PASSES = new Directive().setDirective("dvt_elaboration_max_nof_resolve_binds_passes") //$NON-NLS-1$
				.setDefaultValue(5)
				.setDescription("Configure the maximum number of passes allowed when resolving bind directives.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Integer.MAX_VALUE leaves the number of problems per zone effectively unlimited. The
		 * directive is hidden from users.
		 */
		public static final Directive ELABORATION_MAX_NOF_PROBLEMS_PER_ZONE = new Directive().setDirective("dvt_elaboration_max_nof_problems_per_zone") //$NON-NLS-1$
				.setDefaultValue(Integer.MAX_VALUE)
				.setDescription("Configure the maximum number of errors/warnings triggered in an elaboration zone.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(true);
		/**
		 * With the default of 200, loop generate blocks are elaborated only up to 200 blocks.
		 */
		public static final Directive ELABORATION_LOOP_BLOCK_CUTOFF = new Directive().setDirective("dvt_elaboration_loop_block_cutoff") //$NON-NLS-1$
				.setDefaultValue(200)
				.setDescription("Configure the cut-off number for elaborated loop generate blocks.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * With the default of 1000, loop statements in functions are evaluated only up to 1000
		 * times during elaboration.
		 */
		public static final Directive ELABORATION_LOOP_STATEMENT_CUTOFF = new Directive().setDirective("dvt_elaboration_loop_statement_cutoff") //$NON-NLS-1$
				.setDefaultValue(1000)
				.setDescription("Configure the cut-off number for elaborated function loop statements.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(false);
		/**
		 * Hidden, and off by default, so function calls are evaluated during elaboration unless
		 * this is enabled.
		 */
		public static final Directive ELABORATION_DISABLE_METHOD_EVAL = new Directive().setDirective("dvt_elaboration_disable_method_eval") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Disable function call evaluation in elaboration.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(Arrays.asList(LanguageKind.VLOG, LanguageKind.VHDL))
				.setHidden(true);
		/**
		 * This directive uses the shared ALL_LANGS list, so it is offered for every language kind
		 * listed there.
		 */
		public static final Directive STRICT_NON_STANDARD_CHECKS = new Directive().setDirective("dvt_strict_non_standard_checks") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable all the non-standard checks.") //$NON-NLS-1$
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.ALL_LANGS);
		/**
		 * TAKE_FIRST keeps the first occurrence, so a later line in the configuration cannot
		 * override an earlier one. The default object is created with a null argument. The
		 * accepted values listed in the help text are joined with '+' on one directive line.
		 */
		public static final Directive VERISSIMO_CHECKS = new Directive().setDirective("dvt_verissimo_lint_on") //$NON-NLS-1$
				.setDefaultValue(new VerissimoCompilationChecks(null))
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Enable Verissimo checks to run after project is built. "//$NON-NLS-1$
						+ "Available values: "//$NON-NLS-1$
						+ "FULL_BUILD, INCREMENTAL_BUILD. " //$NON-NLS-1$
						+ "You can specify multiple values, separated by separated by '+'.\n" //$NON-NLS-1$
						+ "For example:\n" //$NON-NLS-1$
						+ "+dvt_verissimo_lint_on+FULL_BUILD+INCREMENTAL_BUILD"); //$NON-NLS-1$

		/**
		 * The default is an empty string, meaning no baseline report is given. TAKE_FIRST keeps
		 * the earliest occurrence.
		 */
		public static final Directive VERISSIMO_BASELINE_REPORT = new Directive().setDirective("dvt_verissimo_use_baseline_report") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Used to specify the path of the Verissimo baseline HTML report, "
						+ "that will be used to compare current failures against.\n"
						+ "For example:\n"
						+ "+dvt_verissimo_use_baseline_report"
						+ "+$DVT_PROJECT_LOC/baseline_report"); //$NON-NLS-1$

		/**
		 * The default is an empty string, meaning no custom ruleset is given. TAKE_FIRST keeps the
		 * earliest occurrence.
		 */
		public static final Directive VERISSIMO_RULESET = new Directive().setDirective("dvt_verissimo_ruleset") //$NON-NLS-1$
				.setDefaultValue("") //$NON-NLS-1$
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Used to specify the Verissimo custom ruleset file path that runs after compilation.\n" //$NON-NLS-1$
						+ "For example:\n" //$NON-NLS-1$
						+ "+dvt_verissimo_ruleset"
						+ "+$DVT_PROJECT_LOC/.dvt/verissimo_ruleset.xml"); //$NON-NLS-1$

		/**
		 * Unlike the baseline report and ruleset directives, this one has a non-empty default
		 * path. The path starts with the project location variable and is used even when the
		 * directive is absent. TAKE_FIRST means the first explicit occurrence wins.
		 */
		public static final Directive VERISSIMO_WAIVERS = new Directive().setDirective("dvt_verissimo_waivers") //$NON-NLS-1$
				.setDefaultValue("$DVT_PROJECT_LOC/.dvt/verissimo_waivers.xml") //$NON-NLS-1$
				.setMultipleOccurencesStrategy(MultipleOccurencesStrategy.TAKE_FIRST)
				.setAvailableForLanguageKinds(IBuildConfigParserConstants.VLOG_ONLY)
				.setDescription("Used to specify the Verissimo waivers that are used when linting after compilation.\n" //$NON-NLS-1$
						+ "For example:\n" //$NON-NLS-1$
						+ "+dvt_verissimo_waivers" //$NON-NLS-1$
						+ "+$DVT_PROJECT_LOC/.dvt/verissimo_waivers.xml"); //$NON-NLS-1$

		/**
		 * This and the following dvtx_ directives set neither language kinds nor hidden. Both
		 * therefore come from the Directive defaults. All of them default to false.
		 */
		public static final Directive DVTX_STEP_INTO_INITIALIZATION = new Directive().setDirective("dvtx_step_into_initialization") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable execution debugger to step into variables initialization phase (default false)."); //$NON-NLS-1$

		public static final Directive DVTX_STEP_INTO_NEW_THREADS = new Directive().setDirective("dvtx_step_into_new_threads") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable execution debugger to step into the statements of a new created thread (default false)."); //$NON-NLS-1$

		public static final Directive DVTX_LOG_EXECUTED_STATEMENT = new Directive().setDirective("dvtx_log_executed_statement") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable executed statement print for debugging purposes (default false)."); //$NON-NLS-1$

		public static final Directive DVTX_ADD_EXTRA_DEBUG_INFO = new Directive().setDirective("dvtx_add_extra_debug_info") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable logging extra internal debug info."); //$NON-NLS-1$

		public static final Directive DVTX_STEP_INTO_ASSIGNS = new Directive().setDirective("dvtx_step_into_assigns") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable execution debugger to step into assignments and port connection evaluation (default false)."); //$NON-NLS-1$

		public static final Directive DVTX_SHOW_ONLY_CURRENT_THREAD = new Directive().setDirective("dvtx_show_only_current_thread") //$NON-NLS-1$
				.setDefaultValue(false)
				.setDescription("Enable debug view to show only the current thread."); //$NON-NLS-1$

	}
}
