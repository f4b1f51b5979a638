/*
 * Turns a set of Verilog/SystemVerilog sources into compile-argument text: a header, `-uvm`/`-ovm`
 * switches, `+incdir+` lines, warnings, and an ordered list of top files. `scan` runs the lexer
 * over each file and records what it defines, calls, `ifdef`s, declares and imports as a package,
 * and which files it `include`s. Every scanned file starts as a top file. `getResult` then runs
 * the later steps in a fixed order. `computeIncdirs` resolves each include to a scanned file and
 * derives its incdir; the resolved file stops being a top and its macro sets are merged into the
 * including file. `computeTopFileIncludes` then flattens the include lists, and
 * `sortGraphUsingDegree` orders the tops by package and macro dependencies. Last come the
 * unresolved-macro report and the file list.
 */
package ro.evvono.dvt.buildconfig;

import antlr.Token;
import antlr.TokenStreamException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * All instance fields accumulate across every `scan` call, and nothing in this class clears them,
 * so results depend on everything scanned so far on this instance.
 */
@SuppressWarnings("nls")
public class AutoConfigVlog extends AutoConfig {

	/**
	 * Prefix written before each incdir path in the output, and also inside the commented-out
	 * alternatives when an include has several candidate incdirs.
	 */
	private static final String INCDIR = "+incdir+";
	private static final String QUOTE_MARK = "\"";

	private static final String OVM_MACROS_FILENAME = "ovm_macros.svh";
	private static final String OVM_FILENAME = "ovm.svh";
	private static final String OVM_H_FILENAME = "ovm.sv";
	private static final String OVM_PKG_FILENAME = "ovm_pkg.sv";
	/**
	 * File names that mark OVM two ways: scanning a file with one of these names sets
	 * `fIsOVMContained`, and including one sets `fIncludesOVM` and keeps that include out of
	 * incdir resolution.
	 */
	private static final Set<String> OVM_FILENAMES = new HashSet<>(
			Arrays.asList(OVM_MACROS_FILENAME, OVM_FILENAME, OVM_H_FILENAME, OVM_PKG_FILENAME));

	private static final String UVM_MACROS_FILENAME = "uvm_macros.svh";
	private static final String UVM_H_FILENAME = "uvm.svh";
	private static final String UVM_FILENAME = "uvm.sv";
	private static final String UVM_PKG_FILENAME = "uvm_pkg.sv";
	/**
	 * Same role as the OVM set, for UVM: it sets `fIsUVMContained` when such a file is scanned and
	 * `fIncludesUVM` when one is included.
	 */
	private static final Set<String> UVM_FILENAMES = new HashSet<>(
			Arrays.asList(UVM_MACROS_FILENAME, UVM_H_FILENAME, UVM_FILENAME, UVM_PKG_FILENAME));

	/**
	 * Compared with the text of `PACKAGE_USE` tokens; a match sets `fIncludesOVM` even when no OVM
	 * file is included.
	 */
	private static final String OVM_PKG = "ovm_pkg";
	private static final String UVM_PKG = "uvm_pkg";

	// preprocessor directives, to be removed from the macro lists
	private static final Set<String> PREPROCESSOR_DIRECTIVES = new HashSet<>(Arrays.asList("define", "undef",
			"resetall", "undefineall", "unconnected_drive", "include", "timescale", "ifdef", "ifndef", "elsif", "else",
			"endif", "line", "begin_keywords", "end_keywords", "default_nettype", "pragma", "protect", "protected",
			"endprotect", "endprotected", "suppress_faults", "enable_portfaults", "disable_portfaults",
			"nosuppress_faults", "suppress_faults", "enable_portfaults", "disable_portfaults", "nosuppress_faults",
			"default_decay_time", "default_trireg_strength", "delay_mode_distributed", "delay_mode_path",
			"delay_mode_unit", "delay_mode_zero", "uselib", "celldefine", "endcelldefine"));

	/**
	 * MessageFormat pattern whose arguments are the include text, the including file's name and
	 * its full path, e.g. `include "defs.svh" in top.sv (/p/top.sv)`. These strings fill the
	 * unmatchable and invalid sets and the keys of `fComputedIncdirs`, and `getOrderedIncdirs`
	 * parses the path back out of the parentheses.
	 */
	private static final String INCLUDE_FORMAT = "`include \"{0}\" in {1} ({2})"; //$NON-NLS-1$

	// predefined macros
	private static final Set<String> PREDEFINED_MACROS = new HashSet<>(
			Arrays.asList("__FILE__", "__LINE__", "timescale", "default_nettype"));

	/**
	 * When UVM is used but none of its own files were scanned, `computeUnresolvedMacros` treats
	 * every macro here as already defined, so calls to them are not reported as missing.
	 */
	public static final Set<String> UVM_MACROS = new HashSet<>(Arrays.asList("uvm_info", "uvm_warning", "uvm_error",
			"uvm_fatal", "uvm_info_context", "uvm_warning_context", "uvm_error_context", "uvm_fatal_context",
			"uvm_field_utils_begin", "uvm_field_utils_end", "uvm_object_utils", "uvm_object_param_utils",
			"uvm_object_utils_begin", "uvm_object_param_utils_begin", "uvm_object_utils_end",
			"uvm_update_sequence_lib_and_item", "uvm_component_utils", "uvm_component_param_utils",
			"uvm_component_utils_begin", "uvm_component_param_utils_begin", "uvm_component_utils_end",
			"uvm_add_to_seq_lib", "uvm_object_registry", "uvm_component_registry", "uvm_field_int", "uvm_field_object",
			"uvm_field_string", "uvm_field_enum", "uvm_field_real", "uvm_field_event", "uvm_field_sarray_int",
			"uvm_field_sarray_object", "uvm_field_sarray_string", "uvm_field_sarray_enum", "uvm_field_array_int",
			"uvm_field_array_object", "uvm_field_array_string", "uvm_field_array_enum", "uvm_field_queue_int",
			"uvm_field_queue_object", "uvm_field_queue_string", "uvm_field_queue_enum", "uvm_field_aa_int_string",
			"uvm_field_aa_object_string", "uvm_field_aa_string_string", "uvm_field_aa_object_int",
			"uvm_field_aa_int_int", "uvm_field_aa_int_int_unsigned", "uvm_field_aa_int_integer",
			"uvm_field_aa_int_integer_unsigned", "uvm_field_aa_int_byte", "uvm_field_aa_int_byte_unsigned",
			"uvm_field_aa_int_shortint", "uvm_field_aa_int_shortint_unsigned", "uvm_field_aa_int_longint",
			"uvm_field_aa_int_longint_unsigned", "uvm_field_aa_int_key", "uvm_field_aa_int_enumkey",
			"uvm_record_attribute", "uvm_record_field", "uvm_pack_intN", "uvm_pack_enumN", "uvm_pack_sarrayN",
			"uvm_pack_arrayN", "uvm_pack_queueN", "uvm_pack_int", "uvm_pack_enum", "uvm_pack_string", "uvm_pack_real",
			"uvm_pack_sarray", "uvm_pack_array", "uvm_pack_queue", "uvm_unpack_intN", "uvm_unpack_enumN",
			"uvm_unpack_sarrayN", "uvm_unpack_arrayN", "uvm_unpack_queueN", "uvm_unpack_int", "uvm_unpack_enum",
			"uvm_unpack_string", "uvm_unpack_real", "uvm_unpack_sarray", "uvm_unpack_array", "uvm_unpack_queue",
			"uvm_create", "uvm_do", "uvm_do_pri", "uvm_do_with", "uvm_do_pri_with", "uvm_create_on", "uvm_do_on",
			"uvm_do_on_pri", "uvm_do_on_with", "uvm_do_on_pri_with", "uvm_send", "uvm_send_pri", "uvm_rand_send",
			"uvm_rand_send_pri", "uvm_rand_send_with", "uvm_rand_send_pri_with", "uvm_declare_p_sequencer",
			"uvm_register_cb", "uvm_set_super_type", "uvm_do_callbacks", "uvm_do_obj_callbacks",
			"uvm_do_callbacks_exit_on", "uvm_do_obj_callbacks_exit_on", "uvm_blocking_put_imp_decl",
			"uvm_nonblocking_put_imp_decl", "uvm_put_imp_decl", "uvm_blocking_get_imp_decl",
			"uvm_nonblocking_get_imp_decl", "uvm_get_imp_decl", "uvm_blocking_peek_imp_decl",
			"uvm_nonblocking_peek_imp_decl", "uvm_peek_imp_decl", "uvm_blocking_get_peek_imp_decl",
			"uvm_nonblocking_get_peek_imp_decl", "uvm_get_peek_imp_decl", "uvm_blocking_master_imp_decl",
			"uvm_nonblocking_master_imp_decl", "uvm_master_imp_decl", "uvm_blocking_slave_imp_decl",
			"uvm_nonblocking_slave_imp_decl", "uvm_slave_imp_decl", "uvm_blocking_transport_imp_decl",
			"uvm_nonblocking_transport_imp_decl", "uvm_transport_imp_decl", "uvm_analysis_imp_decl",
			"UVM_REG_ADDR_WIDTH", "UVM_REG_DATA_WIDTH", "UVM_REG_BYTENABLE_WIDTH", "UVM_REG_CVR_WIDTH",
			"UVM_DEFAULT_TIMEOUT", "UVM_MAX_STREAMBITS", "UVM_PACKER_MAX_BYTES", "UVM_TLM_B_MASK",
			"UVM_TLM_B_TRANSPORT_IMP", "UVM_TLM_FUNCTION_ERROR", "UVM_TLM_NB_BW_MASK", "UVM_TLM_NB_FW_MASK",
			"UVM_TLM_NB_TRANSPORT_BW_IMP", "UVM_TLM_NB_TRANSPORT_FW_IMP", "UVM_TLM_TASK_ERROR",
			"UVM_TLM_ANALYSIS_MASK", "uvm_sequence_utils", "uvm_sequencer_param_utils"));

	/**
	 * Counterpart of `UVM_MACROS`, added to the provided macros when OVM is used but not scanned.
	 */
	public static final Set<String> OVM_MACROS = new HashSet<>(Arrays.asList("ovm_phase_func_decl",
			"ovm_phase_task_decl", "ovm_phase_func_topdown_decl", "ovm_phase_func_bottomup_decl",
			"ovm_phase_task_topdown_decl", "ovm_phase_task_bottomup_decl", "ovm_info", "ovm_warning", "ovm_error",
			"ovm_fatal", "ovm_field_utils_begin", "ovm_field_utils_end", "ovm_object_utils", "ovm_object_param_utils",
			"ovm_object_utils_begin", "ovm_object_param_utils_begin", "ovm_object_utils_end", "ovm_component_utils",
			"ovm_component_param_utils", "ovm_component_utils_begin", "ovm_component_param_utils_begin",
			"ovm_component_utils_end", "ovm_field_int", "ovm_field_object", "ovm_field_string", "ovm_field_enum",
			"ovm_field_real", "ovm_field_event", "ovm_field_sarray_int", "ovm_field_sarray_object",
			"ovm_field_sarray_string", "ovm_field_sarray_enum", "ovm_field_array_int", "ovm_field_array_object",
			"ovm_field_array_string", "ovm_field_array_enum", "ovm_field_queue_int", "ovm_field_queue_object",
			"ovm_field_queue_string", "ovm_field_queue_enum", "ovm_field_aa_int_string", "ovm_field_aa_object_string",
			"ovm_field_aa_string_string", "ovm_field_aa_object_int", "ovm_field_aa_int_int",
			"ovm_field_aa_int_int_unsigned", "ovm_field_aa_int_integer", "ovm_field_aa_int_integer_unsigned",
			"ovm_field_aa_int_byte", "ovm_field_aa_int_byte_unsigned", "ovm_field_aa_int_shortint",
			"ovm_field_aa_int_shortint_unsigned", "ovm_field_aa_int_longint", "ovm_field_aa_int_longint_unsigned",
			"ovm_field_aa_int_key", "ovm_field_aa_int_enumkey", "ovm_declare_p_sequencer", "ovm_sequence_utils_begin",
			"ovm_sequence_utils_end", "ovm_sequence_utils", "ovm_update_sequence_lib",
			"ovm_update_sequence_lib_and_item", "ovm_sequencer_utils", "ovm_sequencer_utils_begin",
			"ovm_sequencer_param_utils", "ovm_sequencer_param_utils_begin", "ovm_sequencer_utils_end", "ovm_create",
			"ovm_do", "ovm_do_pri", "ovm_do_with", "ovm_do_pri_with", "ovm_send", "ovm_send_pri", "ovm_rand_send",
			"ovm_rand_send_pri", "ovm_rand_send_with", "ovm_rand_send_pri_with", "ovm_create_on", "ovm_do_on",
			"ovm_do_on_pri", "ovm_do_on_with", "ovm_do_on_pri_with", "ovm_blocking_put_imp_decl",
			"ovm_nonblocking_put_imp_decl", "ovm_put_imp_decl", "ovm_blocking_get_imp_decl",
			"ovm_nonblocking_get_imp_decl", "ovm_get_imp_decl", "ovm_blocking_peek_imp_decl",
			"ovm_nonblocking_peek_imp_decl", "ovm_peek_imp_decl", "ovm_blocking_get_peek_imp_decl",
			"ovm_nonblocking_get_peek_imp_decl", "ovm_get_peek_imp_decl", "ovm_blocking_master_imp_decl",
			"ovm_nonblocking_master_imp_decl", "ovm_master_imp_decl", "ovm_blocking_slave_imp_decl",
			"ovm_nonblocking_slave_imp_decl", "ovm_slave_imp_decl", "ovm_blocking_transport_imp_decl",
			"ovm_nonblocking_transport_imp_decl", "ovm_transport_imp_decl", "ovm_analysis_imp_decl", "ovm_do_callbacks",
			"ovm_do_obj_callbacks", "ovm_do_callbacks_exit_on", "ovm_do_obj_callbacks_exit_on", "ovm_do_task_callbacks",
			"ovm_do_ext_task_callbacks"));

	// All the files that have been scanned
	private TreeSet<IPath> fScannedSources = new TreeSet<>(REVERSE_IPATH_COMPARATOR);
	/**
	 * Filled only through `addScannedFiles` and handed out by `getScannedFiles`. `fScannedSources`
	 * above is separate: it guards against scanning a file twice and is the set that
	 * `getCandidates` searches by suffix. That search depends on the reverse comparator keeping
	 * paths that end with the same text next to each other.
	 */
	private Set<IPath> fScannedFilesRealPaths = new TreeSet<>(REVERSE_IPATH_COMPARATOR);

	/**
	 * Per-top macro sets. They start as each scanned file's own sets, and `computeIncludeInfo`
	 * then merges into them the sets of every file the top includes.
	 */
	private Map<IPath, Set<String>> fDefinesProvidedByTopFiles = new HashMap<>();
	/**
	 * Per-file snapshots copied from the top-file maps at the start of `computeIncdirs`, before
	 * any merging. They describe only the file itself and are what `addRequiredTopFilesForMacros`
	 * and the ifdef-control listing read.
	 */
	private Map<IPath, Set<String>> fDefinesProvidedByFiles = new HashMap<>();
	/**
	 * Macros a file calls but does not define itself; the lexer step has already removed its own
	 * defines.
	 */
	private Map<IPath, Set<String>> fDefinesRequiredByTopFiles = new HashMap<>();
	private Map<IPath, Set<String>> fDefinesRequiredByFiles = new HashMap<>();
	/**
	 * Linked maps, so entries keep the order in which files were first recorded.
	 */
	private Map<IPath, Set<String>> fDefinesIfdefedByTopFiles = new LinkedHashMap<>();
	private Map<IPath, Set<String>> fDefinesIfdefedByFiles = new LinkedHashMap<>();

	/**
	 * Package names declared (`fPkgsProvidedByFiles`) or imported (`fPkgsRequiredByFiles`) by each
	 * file itself, filled while lexing. The top-file maps below are rebuilt from them by
	 * `aggregatePackageDataByTops`.
	 */
	private Map<IPath, Set<String>> fPkgsProvidedByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fPkgsRequiredByFiles = new HashMap<>();
	private Map<IPath, Set<String>> fPkgsProvidedByTopFiles = new HashMap<>();
	private Map<IPath, Set<String>> fPkgsRequiredByTopFiles = new HashMap<>();

	/**
	 * Groups includes by the exact list of candidate incdirs they resolved to. The key is the list
	 * of formatted include strings, and the value is the incdir list. Insertion order is output
	 * order. A key is extended by removing the entry and putting it back with a new list, which
	 * moves that group to the end.
	 */
	private Map<List<String>, List<IPath>> fComputedIncdirs = new LinkedHashMap<>();

	// the list of included file names for each including file
	private Map<IPath, List<String>> fIncludes = new TreeMap<>(NORMAL_IPATH_COMPARATOR);

	/**
	 * Same positions as `fIncludes`, held as paths. After resolution these are real file paths,
	 * and `computeTopFileIncludes` later splices nested lists into them.
	 */
	private Map<IPath, List<IPath>> fIncludedPaths = new TreeMap<>(NORMAL_IPATH_COMPARATOR);

	/**
	 * Every scanned file enters here. A file leaves when some include resolves to it, and what
	 * remains is emitted as compilation units.
	 */
	private Set<IPath> fComputedTopFiles = new TreeSet<>(NORMAL_IPATH_COMPARATOR);
	private Set<String> fUnresolvedMacros = new LinkedHashSet<>();

	// uvm / ovm related 'include detection
	private boolean fIsUVMContained;
	/**
	 * The `Contained` flags mean a file with a library file name was itself scanned. The
	 * `Includes` flags mean some file imports the package or includes a library file.
	 * `-uvm`/`-ovm` and the built-in macro sets are used only when a library is included but not
	 * contained.
	 */
	private boolean fIsOVMContained;
	private boolean fIncludesUVM;
	private boolean fIncludesOVM;

	// unmatchable includes
	private Set<String> fUnmatchableIncludes = new LinkedHashSet<>();
	// invalid includes
	private Set<String> fInvalidIncludes = new LinkedHashSet<>();

	// dirs visited by the directory visitor
	private TreeSet<IPath> fVisitedDirectories = new TreeSet<>(NORMAL_IPATH_COMPARATOR);

	// Incdirs appended to the resulting incdirs command
	private Set<IPath> fAppendedIncdirs = new HashSet<>();

	// File paths that will not be scanned
	private TreeSet<IPath> fSkippedFilePaths = new TreeSet<>(REVERSE_IPATH_COMPARATOR);

	/**
	 * Include paths whose extension is not in `getExtensions()`. `shouldScanFile` uses them so
	 * that files with such names are still scanned when something includes them.
	 */
	private TreeSet<IPath> fIncludedPathsToBeScanned = new TreeSet<>(REVERSE_IPATH_COMPARATOR);

	/**
	 * Set from the parameters at the start of `getResult`; an empty set stands in for null.
	 */
	private Set<String> fUserDefines;

	/**
	 * Returns true when some VLOG top file path ends with `topTailString` and that file's
	 * directory is also a configured incdir. Example: top `/lib/src/uvm_pkg.sv` with incdir
	 * `/lib/src` gives true; the same top without that incdir gives false.
	 */
	private boolean isXvmSpecified(Invocation invocation, String topTailString) {
		List<BuildConfigProperty> xvmTopProperties = new ArrayList<BuildConfigProperty>();
		List<BuildConfigProperty> topProps = BuildConfigManager.getTopFiles(invocation, LanguageKind.VLOG);
		
		for (BuildConfigProperty property : topProps) {
			if (property.getValue().endsWith(topTailString))
				xvmTopProperties.add(property);
		}
		if (xvmTopProperties.isEmpty())
			return false;

		Set<IPath> incdirs = new HashSet<IPath>();
		// Incdirs are read with a null project and turned into paths so they can be compared with
		// the top file's parent directory by path equality.
		BuildConfigManager.getIncdirs(null, invocation).stream().map(e -> Path.fromOSString(e))
				.forEach(p -> incdirs.add(p));

		for (BuildConfigProperty xvmTopProperty : xvmTopProperties) {
			// Removing the file name leaves the directory that must appear among the incdirs.
			IPath requiredIncdir = Path.fromOSString(xvmTopProperty.getValue()).removeLastSegments(1);
			if (incdirs.contains(requiredIncdir)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * True for a top-file property that names a UVM (or OVM) package source when the reuse text
	 * already carries a matching library switch. `getResult` uses it to leave such files out of
	 * the user-specified tops.
	 */
	private boolean isUVMorOVMbuildConfigProperty(BuildConfigProperty e) {
		String reuseText = getParameters().reuseText;
		
		// This is a plain substring test, so any reuse text containing one of these flags anywhere
		// counts.
		boolean isUvmShortcutInReuseText = reuseText.contains("-uvm") || reuseText.contains("-uvmhome")
				|| reuseText.contains("-ml_uvm") || reuseText.contains("-uvmexthome");
		boolean isOvmShortcutInReuseText = reuseText.contains("-ovm") || reuseText.contains("-ovmhome");
		
		boolean isUvmPkg = IBuildConfigParserConstants.ALL_UVM_PKG_SV.stream().anyMatch(uvmPkg->e.getValue().contains(uvmPkg));
		boolean isOvmPkg = IBuildConfigParserConstants.ALL_OVM_PKG_SV.stream().anyMatch(ovmPkg->e.getValue().contains(ovmPkg));
		
		if ((isUvmPkg && isUvmShortcutInReuseText) ||  (isOvmPkg && isOvmShortcutInReuseText)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Result text is the init text, then `getDirectives()`, the `-uvm`/`-ovm` switches, the
	 * incdirs, the warning blocks, and finally the file list. User tops come first in that list,
	 * followed by the sorted computed tops.
	 */
	@Override
	protected AutoConfigResult 	getResult(BuildConfigParser.AutoConfigParameters parameters) {
		// Later steps read `fUserDefines` without a null check, so it is fixed to a non-null set
		// here.
		fUserDefines = parameters.defines == null ? Collections.<String> emptySet() : parameters.defines;

		StringBuilder vlogFiles = new StringBuilder();
		String headerDirectives = parameters.initText;
		
		/*
		 We add the user defined top files in the beginning, in the order the user specified them,
		 so that they are not reordered by the sorting algorithm
		*/
		
		Map<IPath, String> userSpecifiedTopFiles = computeUserSpecifiedTopFiles(LanguageKind.VLOG, e -> !isUVMorOVMbuildConfigProperty(e));
		
		// Adds a trailing newline even when there are no user tops, which is why the emptiness
		// test below trims first.
		vlogFiles.append(userSpecifiedTopFiles.values().stream().collect(Collectors.joining(NEWLINE))+NEWLINE);
		
		// Must come first: it snapshots the per-file macro sets, resolves includes, and removes
		// included files from `fComputedTopFiles`. Every step below reads those results.
		computeIncdirs();

		// Both checks look at configured top files plus incdirs rather than at the reuse text
		// itself.
		boolean isUVMInReuseText = isXvmSpecified(parameters.invocation, "/uvm_pkg.sv");
		boolean isOVMInReuseText = isXvmSpecified(parameters.invocation, "/ovm_pkg.sv");

		StringBuilder directives = new StringBuilder();

		// `-uvm` is added only when UVM is used, none of its files were scanned here, and no
		// `uvm_pkg.sv` top is already set up with its incdir.
		if (fIncludesUVM && ! fIsUVMContained && ! isUVMInReuseText ) {
			directives.append("-uvm").append(NEWLINE);
		}

		if (fIncludesOVM && ! fIsOVMContained && ! isOVMInReuseText) {
			directives.append("-ovm").append(NEWLINE);
		}

		// Incdirs are written before the unresolved-macro and ifdef blocks, so those warnings
		// follow the include setup in the output.
		appendIncdirs(directives);

		directives.append(NEWLINE);

		// find dependencies of each top file
		computeTopFileIncludes(fComputedTopFiles);

		// The set is copied into a list because sorting and `addRequiredTopFilesForMacros` reorder
		// it and insert into it.
		List<IPath> topFiles = new ArrayList<IPath>(fComputedTopFiles);
		sortGraphUsingDegree(topFiles);

		// Runs on the sorted order, because a macro counts as resolved only when it is defined by
		// a top placed no later than its user.
		computeUnresolvedMacros(topFiles);

		if (!fUnresolvedMacros.isEmpty()) {
			directives.append(comment(AutoConfig.CommentType.WARNING,
					"Missing macro definitions\n"
							+ "# The following macros are used but not defined:")) //$NON-NLS-1$
					.append(NEWLINE);
			for (String unresolvedMacro : fUnresolvedMacros) {
				directives.append("# " + "+define+" + unresolvedMacro).append(NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
			}
			directives.append(NEWLINE);
		}

		// Built from the per-file snapshots, so each file's ifdef controls appear once,
		// deduplicated and sorted alphabetically.
		List<String> allIfdefControls = fDefinesIfdefedByFiles.values().stream().flatMap(Collection::stream).distinct()
				.sorted().collect(Collectors.toList());

		if (!allIfdefControls.isEmpty()) {
			directives.append("# Available `ifdef / `ifndef controls:").append(NEWLINE);
			for (String unresolvedMacro : allIfdefControls) {
				directives.append("# " + "+define+" + unresolvedMacro).append(NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
			}
			directives.append(NEWLINE);
		}

		// Tops whose merged defines overlap their merged needs. In those, one included file may
		// use a macro that a later included file defines.
		List<IPath> potentialInternalUnorderedTopFiles = getPotentialUnorderedTopFiles(topFiles);

		// Add top files to solve internal inclusion problems
		addRequiredTopFilesForMacros(potentialInternalUnorderedTopFiles, topFiles);
		
		// This key set is used only to skip files already written at the head of the list.
		Set<IPath> userSpecifiedTopFilesSet = userSpecifiedTopFiles.keySet();
		
		for (IPath top : topFiles) {
			// user specified top files were already appended
			if (userSpecifiedTopFilesSet.contains(top)) {
				continue;
			}

			// The relative path is quoted when it contains a space, so it stays one argument.
			if (top.makeRelativeTo(getCompilationRoot()).toOSString().contains(" ")) {
				vlogFiles.append(QUOTE_MARK + top.makeRelativeTo(getCompilationRoot()) + QUOTE_MARK).append(NEWLINE);
			} else {
				vlogFiles.append(top.makeRelativeTo(getCompilationRoot())).append(NEWLINE);
			}
		}

		// An empty trimmed file list means nothing to compile, so `EMPTY` is returned and the
		// directives are dropped.
		if (vlogFiles.toString().trim().isEmpty()) {
			return AutoConfigResult.EMPTY;
		}

		headerDirectives += getDirectives();
		String result = headerDirectives + directives.toString() + vlogFiles.toString() + NEWLINE;
		// Collapses runs of blank lines left by empty sections into a single blank line.
		result = DVTStringUtil.replaceAll(MULTIPLE_BLANK_LINE_PATTERN, result, NEWLINE + NEWLINE);

		// A timeout on either timer still returns the whole text, with status `TIMEOUT` instead of
		// `OK`.
		if (!getCreatingResultTimer().isTimeout() && !getScanningTimer().isTimeout()) {
			return new AutoConfigResult(AutoConfigResult.Status.OK, LanguageKind.VLOG).append(result);
		} else {
			return new AutoConfigResult(AutoConfigResult.Status.TIMEOUT, LanguageKind.VLOG).append(result);
		}
	}

	// aggregate package symbols inside a top file
	private void aggregatePackageDataByTops() {
		for (IPath topFile : fComputedTopFiles) {
			Set<String> pkgsProvidedByTopFile = new HashSet<>();
			// The set is stored before it is filled, so every computed top gets an entry even when
			// it has no packages.
			fPkgsProvidedByTopFiles.put(topFile, pkgsProvidedByTopFile);
			Set<String> providedByTopItself = fPkgsProvidedByFiles.get(topFile);
			if (providedByTopItself != null) {
				pkgsProvidedByTopFile.addAll(providedByTopItself);
			}

			Set<String> pkgsRequiredByTopFile = new HashSet<>();
			fPkgsRequiredByTopFiles.put(topFile, pkgsRequiredByTopFile);
			Set<String> requiredByTopItself = fPkgsRequiredByFiles.get(topFile);
			if (requiredByTopItself != null) {
				pkgsRequiredByTopFile.addAll(requiredByTopItself);
			}

			// A top with no includes keeps only its own package sets.
			List<IPath> included = fIncludedPaths.get(topFile);
			if (included == null) {
				continue;
			}

			for (IPath includedByTop : included) {
				Set<String> providedByIncluded = fPkgsProvidedByFiles.get(includedByTop);
				if (providedByIncluded != null) {
					pkgsProvidedByTopFile.addAll(providedByIncluded);
				}
				Set<String> requiredByIncluded = fPkgsRequiredByFiles.get(includedByTop);
				if (requiredByIncluded != null) {
					pkgsRequiredByTopFile.addAll(requiredByIncluded);
				}
			}
		}
	}

	/**
	 * Writes one `+incdir+` line for each include group with a single candidate. A group with
	 * several candidates gets a warning block: the best candidate is active and the rest are
	 * commented out. Unresolved and malformed includes are listed afterwards.
	 */
	private void appendIncdirs(StringBuilder directives) {
		IProject project = getProject();
		entries: for (Entry<List<String>, List<IPath>> entry : fComputedIncdirs.entrySet()) {
			// A cancel or timeout returns at once, so the unresolved and invalid include blocks
			// are also left out.
			if (BuildConfigManager.isProgressMonitorCanceled(project) || getCreatingResultTimer().isTimeout()) {
				return;
			}

			List<String> includes = entry.getKey();
			List<IPath> incdirs = entry.getValue();

			// skipping incdirs with paths of compilation root
			incdirs.remove(getCompilationRoot());
			if (incdirs.isEmpty()) {
				continue;
			} else if (incdirs.size() == 1) {
				IPath incdir = incdirs.get(0);
				// `fAppendedIncdirs` keeps an incdir shared by several groups from being written
				// twice.
				if (!fAppendedIncdirs.contains(incdir)) {
					String relativePathIncdir = getQuotedProjectRelativePath(incdir);
					directives.append(INCDIR).append(relativePathIncdir).append(NEWLINE);
					fAppendedIncdirs.add(incdir);
				}
			} else {
				// If any candidate of a multi-candidate group was already written, the whole group
				// is skipped without a warning, since one of its options is already on the path.
				for (IPath incdir : incdirs) {
					if (fAppendedIncdirs.contains(incdir)) {
						//one of the multiple incdir candidates was already appended
						continue entries;
					}
				}

				directives.append(NEWLINE);
				directives.append(comment(AutoConfig.CommentType.WARNING,
						"Multiple incdir candidates.\n" + "# The following includes have multiple incdir candidates:")) //$NON-NLS-1$
						.append(NEWLINE);
				for (String include : includes) {
					directives.append("#" + include).append(NEWLINE); //$NON-NLS-1$
				}
				directives.append("# The list of incdir candidates is:").append(NEWLINE);

				// The candidates are reordered by how close they are to the including files. Index
				// 0 becomes the active line.
				incdirs = getOrderedIncdirs(includes, incdirs);
				for (int i = 0; i < incdirs.size(); i++) {
					String relativePathIncdir = getQuotedProjectRelativePath(incdirs.get(i));

					if (i == 0) {
						directives.append(INCDIR).append(relativePathIncdir).append(NEWLINE);
					} else {
						directives.append("# " + INCDIR).append(relativePathIncdir).append(NEWLINE);
					}
				}
				directives.append(NEWLINE);
			}
		}

		// These include strings could not be matched to any scanned file or user incdir.
		if (!fUnmatchableIncludes.isEmpty()) {
			directives.append(NEWLINE).append(comment(AutoConfig.CommentType.ERROR,
					"Unresolved includes\n# The following includes could not be resolved:")); //$NON-NLS-1$
			for (String include : fUnmatchableIncludes) {
				directives.append(NEWLINE + "#" + include); //$NON-NLS-1$
			}
			directives.append(NEWLINE);
		}

		if (!fInvalidIncludes.isEmpty()) {
			directives.append(NEWLINE)
					.append(comment(AutoConfig.CommentType.ERROR,
							"Bad `include format\n# Unable to process the following includes:")); //$NON-NLS-1$
			for (String include : fInvalidIncludes) {
				directives.append(NEWLINE + "#" + include); //$NON-NLS-1$
			}
			directives.append(NEWLINE);
			return;
		}

	}

	/**
	 * Ranks candidate incdirs for a group of includes. Each formatted include string gives up its
	 * including-file path from the parentheses. Each incdir scores the sum, over those files, of
	 * the name count of the relative path `DVTFileUtils` computes between the file and the incdir.
	 * Lower scores come first, and ties are broken by path string. Example: scores 2+3=5 for A and
	 * 4 for B put B first. If no string has a parenthesized part, the result is empty.
	 */
	private List<IPath> getOrderedIncdirs(List<String> includes, List<IPath> incdirs) {
		if (incdirs == null) {
			return Collections.<IPath> emptyList();
		}

		List<String> includesFiles = new ArrayList<>();
		for (String include : includes) {
			// The greedy match takes everything from the first '(' to the last ')', which is the
			// parent path part of `INCLUDE_FORMAT`.
			Matcher m = Pattern.compile("\\((.+)\\)").matcher(include); //$NON-NLS-1$
			if (!m.find()) {
				continue;
			}
			includesFiles.add(m.group(1));
		}

		Map<IPath, Integer> incdirsMap = new HashMap<>();
		for (String include : includesFiles) {
			for (IPath incdir : incdirs) {
				java.nio.file.Path pathIncdir = Paths.get(incdir.toOSString()).toAbsolutePath().normalize();
				int numberOfSegmentsInRelativePath = DVTFileUtils.getInstance()
						.relativize(Paths.get(include), pathIncdir).getNameCount();
				if (incdirsMap.containsKey(incdir)) {
					incdirsMap.put(incdir, numberOfSegmentsInRelativePath + incdirsMap.get(incdir));
				} else {
					incdirsMap.put(incdir, numberOfSegmentsInRelativePath);
				}
			}
		}

		List<IPath> sortedIncdirs = incdirsMap.entrySet().stream().sorted((o1, o2) -> {
			int cmpValue = o1.getValue() - o2.getValue();
			if (cmpValue == 0) {
				return o1.getKey().toOSString().compareTo(o2.getKey().toOSString());
			} else {
				return cmpValue;
			}
		}).map((x) -> x.getKey()).collect(Collectors.toList());

		return sortedIncdirs;
	}

	/**
	 * Makes the path relative to the compilation root and quotes it when it contains a space,
	 * matching how file-list entries are written.
	 */
	private String getQuotedProjectRelativePath(IPath path) {
		String relativePath = path.makeRelativeTo(getCompilationRoot()).toOSString();
		return relativePath.contains(" ") ? QUOTE_MARK + relativePath + QUOTE_MARK //$NON-NLS-1$
				: relativePath;
	}

	/**
	 * Merges the includes of every non-top file into the include list of a file
	 * that includes it, right after it, and drops the non-top file's own entry.
	 *
	 * @param topFiles
	 *            all the top files
	 */
	private void computeTopFileIncludes(Set<IPath> topFiles) {
		// Outer keys are visited in path order. Removing through `mapIterator` is the only
		// structural change made while both iterators are open, and it happens right after the
		// inner loop breaks.
		Iterator<IPath> mapIterator = fIncludedPaths.keySet().iterator();
		while (mapIterator.hasNext()) {
			IPath includeParent = mapIterator.next();

			// Only non-top includers are folded. Top files keep their own entries, which later
			// steps read.
			if (!topFiles.contains(includeParent)) {
				Iterator<IPath> innerIterator = fIncludedPaths.keySet().iterator();

				while (innerIterator.hasNext()) {
					if (BuildConfigManager.isProgressMonitorCanceled(getProject())
							|| getCreatingResultTimer().isTimeout()) {
						return;
					}

					IPath innerParent = innerIterator.next();
					List<IPath> innerIncludeList = fIncludedPaths.get(innerParent);

					// Only the first list found to contain this file is extended. Example: top.sv
					// lists [a.svh], a.svh lists [b.svh], giving top.sv [a.svh, b.svh], and the
					// entry for a.svh is dropped.
					if (innerIncludeList.contains(includeParent)) {
						if (innerIncludeList.indexOf(includeParent) + 1 < innerIncludeList.size()) {
							innerIncludeList.addAll(innerIncludeList.indexOf(includeParent) + 1,
									fIncludedPaths.get(includeParent));
						} else {
							innerIncludeList.addAll(fIncludedPaths.get(includeParent));
						}

						mapIterator.remove();
						break;
					}
				}
			}
		}
	}

	// processes already added files and their includes
	// and generates top files if macro define relations cannot be fulfilled
	private void addRequiredTopFilesForMacros(List<IPath> potentialInternalUnorderedTopFiles, List<IPath> topFiles) {
		// For each candidate top, its flattened include list is walked in order, adding each
		// file's own defines before checking what that file needs. Any needs not met so far are
		// collected.
		for (IPath top : potentialInternalUnorderedTopFiles) {
			List<IPath> addedTops = new ArrayList<IPath>();

			HashSet<String> providedDefines = new HashSet<String>();
			HashSet<String> necessaryDefines = new HashSet<String>();
			for (IPath includedFilePath : fIncludedPaths.get(top)) {
				if (fDefinesProvidedByFiles.get(includedFilePath) != null) {
					providedDefines.addAll(fDefinesProvidedByFiles.get(includedFilePath));
				}

				Set<String> requiredDefines = fDefinesRequiredByFiles.get(includedFilePath);
				if (requiredDefines != null && !providedDefines.containsAll(requiredDefines)) {
					// This removes from the stored per-file set itself, so that file's entry keeps
					// only the macros missing at this point.
					requiredDefines.removeAll(providedDefines);
					necessaryDefines.addAll(requiredDefines);
				}
			}

			// Second pass: each included file that defines a still-missing macro is chosen, until
			// nothing is missing. Example: [a.svh uses FOO, b.svh defines FOO] makes FOO necessary
			// and chooses b.svh.
			for (IPath includedFilePath : fIncludedPaths.get(top)) {
				Set<String> definedMacros = fDefinesProvidedByFiles.get(includedFilePath);
				if (necessaryDefines.isEmpty()) {
					break;
				} else if (definedMacros != null && necessaryDefines.removeAll(definedMacros)) {
					addedTops.add(includedFilePath);
				}
			}

			// Chosen files are inserted just before their top, in include-list order, so they are
			// compiled first as separate units.
			if (!addedTops.isEmpty())
				topFiles.addAll(topFiles.indexOf(top), addedTops);
		}
	}

	/**
	 * Returns the tops that have includes and whose merged defines and merged needs share a macro.
	 * That overlap can only come from included files, because a file's own needs already exclude
	 * its own defines.
	 */
	private List<IPath> getPotentialUnorderedTopFiles(List<IPath> topFiles) {
		List<IPath> result = new ArrayList<IPath>();

		for (IPath top : topFiles) {
			Set<String> provided = fDefinesProvidedByTopFiles.get(top);
			Set<String> required = fDefinesRequiredByTopFiles.get(top);

			if (provided != null && required != null && fIncludes.get(top) != null) {
				// Narrows the stored provided set to the overlap in place. Sorting and the
				// unresolved-macro check have already used it, and `addRequiredTopFilesForMacros`
				// reads the per-file snapshots instead.
				provided.retainAll(required);
				if (!provided.isEmpty()) {
					result.add(top);
				}
			}
		}

		return result;
	}

	/**
	 * Rebuilds `topFiles` in dependency order. Each top becomes a graph node with three
	 * provide/require pairs. The graph is topologically sorted when it has no cycle; otherwise the
	 * degree method resolves the cycles. On cancel the list ends empty, and on timeout it holds
	 * the partial result.
	 */
	@Override
	protected void sortGraphUsingDegree(List<IPath> topFiles) {
		try {
			DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(getProject());
			boolean flagDebug = getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SORT);
			long sortingStartTimestamp = System.currentTimeMillis();

			if (flagDebug) {
				buildConsole.print(System.lineSeparator() + "Sorting files begin");
			}

			// Package data per top must exist before nodes are built, because the PACKAGE pair
			// reads it.
			aggregatePackageDataByTops();

			AutoconfigFileGraph topFilesGraph = new AutoconfigFileGraph();
			// The graph checks this callback to stop when the project's build is cancelled.
			topFilesGraph.setCanceler(() -> BuildConfigManager.isProgressMonitorCanceled(getProject()));
			for (IPath topFile : topFiles) {
				AutoconfigFileGraphNode node = new AutoconfigFileGraphNode(topFile);

				// IFDEF pair: a top that defines a macro provides it for tops that test it with
				// `ifdef`/`ifndef`.
				node.addProvideRequirePair(AutoconfigFileGraphNode.FileDependencyType.IFDEF,
						fDefinesProvidedByTopFiles.get(topFile), fDefinesIfdefedByTopFiles.get(topFile));

				node.addProvideRequirePair(AutoconfigFileGraphNode.FileDependencyType.PACKAGE,
						fPkgsProvidedByTopFiles.get(topFile), fPkgsRequiredByTopFiles.get(topFile));

				node.addProvideRequirePair(AutoconfigFileGraphNode.FileDependencyType.MACRO,
						fDefinesProvidedByTopFiles.get(topFile), fDefinesRequiredByTopFiles.get(topFile));
				topFilesGraph.addVertex(node);
			}

			topFilesGraph.createGraph();

			if (flagDebug) {
				buildConsole.print(
						"Step 1: Dependencies between files" + System.lineSeparator() + topFilesGraph.debugPrintGraphString());
			}

			// The caller's list is emptied before refilling, so a failure after this point leaves
			// it partly or fully empty.
			topFiles.clear();

			if (topFilesGraph.isCyclic()) {
				if (flagDebug) {
					buildConsole.print("Step 2: Circular dependencies found in given files.");
					buildConsole.print("Solving them and sorting files...");
				}
				List<IPath> orderedTopFiles = topFilesGraph.sortFilesUsingDegreeMethod();
				topFiles.addAll(orderedTopFiles);
			} else {
				if (flagDebug) {
					buildConsole.print("Step 2: No circular dependencies found in given files.");
					buildConsole.print("Sorting files...");
				}
				topFiles.addAll(topFilesGraph.topologicalSort());
			}

			if (flagDebug) {
				buildConsole.print("");
			}

			if (flagDebug) {
				buildConsole.print("Step 3: Printing files in order (" + topFiles.size() + " files)");
				for (IPath file : topFiles) {
					buildConsole.print(file.lastSegment());
				}
			}

			if (flagDebug) {
				long sortingEndTimestamp = System.currentTimeMillis();
				buildConsole.print("Done sorting. [" + (sortingEndTimestamp - sortingStartTimestamp) + " ms]");
			}

		} catch (OperationCanceledException e) {
			topFiles.clear();
		} catch (AutoConfigTimedOutException e1) {
			DVTLogger.INSTANCE.logInfo(e1.getMessage());
			// On timeout the caller's list is refilled with the partial result.
			topFiles.clear();
			topFiles.addAll(e1.getPartialResult());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Walks tops in sorted order, adding each top's defines before checking its needs, so a macro
	 * defined only by a later top counts as unresolved. The stored required sets are left
	 * unchanged.
	 */
	private void computeUnresolvedMacros(List<IPath> topFiles) {
		// The starting set is user defines, language-predefined names, and the UVM/OVM macro sets
		// when those libraries are used but not scanned.
		Set<String> allProvidedMacros = new HashSet<>();
		if (fUserDefines != null) {
			allProvidedMacros.addAll(fUserDefines);
		}
		allProvidedMacros.addAll(PREDEFINED_MACROS);
		if (fIncludesUVM && !fIsUVMContained) {
			allProvidedMacros.addAll(UVM_MACROS);
		}
		if (fIncludesOVM && !fIsOVMContained) {
			allProvidedMacros.addAll(OVM_MACROS);
		}

		for (IPath top : topFiles) {
			Set<String> offered = fDefinesProvidedByTopFiles.get(top);
			if (offered != null) {
				allProvidedMacros.addAll(offered);
			}

			Set<String> required = fDefinesRequiredByTopFiles.get(top);
			if (required != null) {
				// A copy is used so that removing the provided names does not change the stored
				// required set.
				Set<String> unresolved = new LinkedHashSet<>(required);
				unresolved.removeAll(allProvidedMacros);
				fUnresolvedMacros.addAll(unresolved);
			}
		}
	}

	/**
	 * `fScannedSources` makes repeated or recursive scans of the same path do nothing, which also
	 * stops include cycles during the nested scans started from `scanFileLexer`.
	 */
	@Override
	protected void scan(IPath path) {
		if (fScannedSources.contains(path)) {
			return;
		}

		fScannedSources.add(path);
		// The file is added as a top before lexing, so it stays a top even if it cannot be read,
		// until some include resolves to it.
		fComputedTopFiles.add(path);

		scanFileLexer(path);

		// Set after lexing from the file's own name, so scanning `uvm_pkg.sv` itself marks UVM as
		// contained.
		fIsUVMContained = fIsUVMContained || UVM_FILENAMES.contains(path.lastSegment());
		fIsOVMContained = fIsOVMContained || OVM_FILENAMES.contains(path.lastSegment());
	}

	/**
	 * Lexes one file and records, by token type, package uses and declarations, includes, defines,
	 * macro calls and ifdef controls. Only non-empty macro sets are stored, keyed by this file.
	 */
	@SuppressWarnings("deprecation")
	private void scanFileLexer(IPath path) {
		if (BuildConfigManager.isProgressMonitorCanceled(getProject())) {
			if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN) && !isWildcardSortingAutoconfig()) {
				DVTBuildConsoleRegistry.getConsole(getProject()).print("Cancelled while scanning '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			return;
		}

		BufferedInputStream inputStream = null;
		try {
			inputStream = new BufferedInputStream(new FileInputStream(path.toFile()));

			Set<String> definedMacros = new LinkedHashSet<>();
			Set<String> calledMacros = new LinkedHashSet<>();
			Set<String> ifdefedMacros = new HashSet<>();

			AutoConfigVlogLexer lexer = new AutoConfigVlogLexer(inputStream);

			Token nextToken = null;
			// Cancellation is checked before each token. On cancel the loop breaks, and the sets
			// gathered so far are still stored below.
			while ((nextToken = lexer.nextToken()).getType() != Token.EOF_TYPE) {
				if (BuildConfigManager.isProgressMonitorCanceled(getProject())) {
					if (getParameters().autoconfigDebugKind.contains(AutoconfigDebugKind.SCAN)
							&& !isWildcardSortingAutoconfig()) {
						DVTBuildConsoleRegistry.getConsole(getProject()).print("Cancelled while scanning '" + path + "'"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					
					DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
					break;
				}

				String tokenText = nextToken.getText();
				int tokenType = nextToken.getType();

				// The token types come from AutoConfigVlogLexer.
				if (tokenType == AutoConfigVlogLexer.PACKAGE_USE) {
					// required package
					fIncludesUVM = fIncludesUVM || UVM_PKG.equals(tokenText);
					fIncludesOVM = fIncludesOVM || OVM_PKG.equals(tokenText);

					Set<String> pkgsRequiredByFile = fPkgsRequiredByFiles.get(path);
					if (pkgsRequiredByFile == null) {
						pkgsRequiredByFile = new HashSet<>();
						fPkgsRequiredByFiles.put(path, pkgsRequiredByFile);
					}
					pkgsRequiredByFile.add(tokenText);
				} else if (tokenType == AutoConfigVlogLexer.PACKAGE_DECLARATION) {
					// provided package
					Set<String> pkgsProvidedByFile = fPkgsProvidedByFiles.get(path);
					if (pkgsProvidedByFile == null) {
						pkgsProvidedByFile = new HashSet<>();
						fPkgsProvidedByFiles.put(path, pkgsProvidedByFile);
					}

					pkgsProvidedByFile.add(tokenText);
				} else if (tokenType == AutoConfigVlogLexer.INCLUDE) {
					// `include
					String includedFilename = tokenText;

					IPath includedPath = Path.fromOSString(tokenText);

					boolean includeUvm = UVM_FILENAMES.contains(includedPath.lastSegment());
					fIncludesUVM = fIncludesUVM || includeUvm;
					boolean includeOvm = OVM_FILENAMES.contains(includedPath.lastSegment());
					fIncludesOVM = fIncludesOVM || includeOvm;

					// Library includes, and includes found under a configured incdir outside the
					// compilation root, are not recorded. They need no incdir and must not be
					// resolved against scanned files.
					if ((includeUvm || includeOvm)
							|| (lookupInExistingIncdirsOutsideCompilationRoot(includedPath))) {
						continue;
					}

					List<String> included = fIncludes.get(path);
					List<IPath> includedPaths = fIncludedPaths.get(path);

					if (included == null) {
						included = new ArrayList<>();
					}

					if (includedPaths == null) {
						includedPaths = new ArrayList<>();
					}

					// The text and path lists grow together, so index i in both refers to the same
					// directive.
					included.add(includedFilename);
					includedPaths.add(includedPath);
					fIncludes.put(path, included);
					fIncludedPaths.put(path, includedPaths);

					// An include whose extension would not normally be scanned is handled two
					// ways. Already-skipped files that match it by suffix are scanned now
					// (recursively) and un-skipped. The path is also remembered so that later
					// files matching it pass `shouldScanFile`.
					if (!validExtension(includedFilename, getExtensions())) {
						List<IPath> candidates = new ArrayList<IPath>();
						String includedString = includedPath.toOSString();

						candidates = getCandidates(fSkippedFilePaths, includedPath, includedString);

						for (IPath candidate : candidates) {
							scan(candidate);
							fSkippedFilePaths.remove(candidate);
						}
						fIncludedPathsToBeScanned.add(includedPath);
					}

				} else if (tokenType == AutoConfigVlogLexer.DEFINE) {
					// macro definition
					definedMacros.add(tokenText);
				} else if (tokenType == AutoConfigVlogLexer.MACRO_CALL) {
					// macro call or compiler directive
					if (PREPROCESSOR_DIRECTIVES.contains(tokenText)) {
						continue;
					}
					calledMacros.add(tokenText);
				} else if (tokenType == AutoConfigVlogLexer.IFDEF_CONTROL) {
					// `ifdef / `ifndef control
					if (PREPROCESSOR_DIRECTIVES.contains(tokenText)) {
						continue;
					}
					ifdefedMacros.add(tokenText);
				}

			}

			// A macro the file both defines and uses, or defines and tests, is not a dependency on
			// another file.
			calledMacros.removeAll(definedMacros);
			ifdefedMacros.removeAll(definedMacros);

			if (!definedMacros.isEmpty()) {
				fDefinesProvidedByTopFiles.put(path, definedMacros);
			}

			if (!calledMacros.isEmpty()) {
				fDefinesRequiredByTopFiles.put(path, calledMacros);
			}

			if (!ifdefedMacros.isEmpty()) {
				fDefinesIfdefedByTopFiles.put(path, ifdefedMacros);
			}

			DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
			return;
		} catch (FileNotFoundException fnfe) {
		} catch (TokenStreamException tse) {
			DVTLogger.INSTANCE.logInfo(AUTO_CONFIG_MSG_PREFIX + "A problem occurred during scanning: " //$NON-NLS-1$
					+ path.toOSString());
		} finally {
			DVTUtilsCommon.INSTANCE.closeClosable(inputStream);
		}
	}

	/**
	 * True when the include exists under any configured incdir outside the compilation root. File
	 * existence is checked through `DVTAutoLinkManager` at incdir plus include path.
	 */
	private boolean lookupInExistingIncdirsOutsideCompilationRoot(IPath includedPath) {
		List<String> existingIncdirs = BuildConfigManager.getIncdirs(getProject(), getParameters().invocation);
		for (String incdir : existingIncdirs) {
			IPath incdirPath = Path.fromOSString(incdir);

			if (!getCompilationRoot().isPrefixOf(incdirPath)) {
				if (DVTAutoLinkManager.getInstance().fetchFileInfo(incdirPath.append(includedPath)).exists()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Resolves every recorded include to a scanned file and works out the incdir that lets the
	 * compiler find it. Resolved files are folded into their includer through
	 * `computeIncludeInfo`. Includes that cannot be resolved, or are malformed, are logged for
	 * `appendIncdirs`.
	 */
	private void computeIncdirs() {
		// Snapshots of each file's own sets are taken before any merging. `computeIncludeInfo`
		// later mutates the top-file maps, and the per-file maps must stay unmerged.
		for (Entry<IPath, Set<String>> providedEntry : fDefinesProvidedByTopFiles.entrySet()) {
			Set<String> value = new HashSet<>();
			value.addAll(providedEntry.getValue());
			fDefinesProvidedByFiles.put(providedEntry.getKey(), value);
		}

		for (Entry<IPath, Set<String>> requiredEntry : fDefinesRequiredByTopFiles.entrySet()) {
			Set<String> value = new HashSet<>();
			value.addAll(requiredEntry.getValue());
			fDefinesRequiredByFiles.put(requiredEntry.getKey(), value);
		}

		for (Entry<IPath, Set<String>> ifdefedEntry : fDefinesIfdefedByTopFiles.entrySet()) {
			Set<String> value = new HashSet<>();
			value.addAll(ifdefedEntry.getValue());
			fDefinesIfdefedByFiles.put(ifdefedEntry.getKey(), value);
		}

		for (Entry<IPath, List<String>> entry : fIncludes.entrySet()) {
			IPath parentFile = entry.getKey();
			includesfor: for (String included : entry.getValue()) {
				if (BuildConfigManager.isProgressMonitorCanceled(getProject())
						|| getCreatingResultTimer().isTimeout()) {
					return;
				}

				List<IPath> candidates = new ArrayList<IPath>();
				IPath firstCandidate = null;
				List<IPath> incdirs = new ArrayList<IPath>();

				IPath includedPath = Path.fromOSString(included);

				String[] segments = includedPath.segments();
				String usablePath = ""; //$NON-NLS-1$
				boolean hasBack = false;
				int nonBackSegmentCount = 0;
				// Segments are read from the end back to the first '..'. Example:
				// `../inc/defs.svh` gives usablePath `/inc/defs.svh`, nonBackSegmentCount 2 and
				// hasBack true.
				for (int i = segments.length - 1; i >= 0; i--) {
					if (!includedPath.isValidSegment(segments[i])) {
						fInvalidIncludes
								.add(MessageFormat.format(INCLUDE_FORMAT, included, parentFile.lastSegment(), parentFile));

						continue includesfor;
					}

					if (segments[i].equals("..")) { //$NON-NLS-1$
						hasBack = true;
						break;
					} else {
						usablePath = '/' + segments[i] + usablePath;
						nonBackSegmentCount++;
					}
				}

				IPath canonicalPath = Path.fromOSString(usablePath);

				// An include made only of '..' segments leaves nothing to match and counts as
				// invalid.
				if (canonicalPath == null || canonicalPath.isEmpty()) {
					fInvalidIncludes
							.add(MessageFormat.format(INCLUDE_FORMAT, included, parentFile.lastSegment(), parentFile));

					continue includesfor;
				}

				// An absolute include that exists resolves to itself with no incdir.
				if (includedPath.isAbsolute() && includedPath.toFile().exists()) {
					computeIncludeInfo(includedPath, parentFile, included, entry);

					continue includesfor;
				}

				String includedString = canonicalPath.toOSString();

				// Scanned files are matched by the trailing part after any '..', not by the full
				// include text.
				candidates = getCandidates(fScannedSources, includedPath, includedString);

				if (candidates.isEmpty()) {
					// No matching scanned file is still acceptable when the file sits in a
					// user-defined incdir; otherwise the include is reported as unmatchable.
					if (!isFileInUserDefinedIncdir(includedString)) {
						fUnmatchableIncludes
								.add(MessageFormat.format(INCLUDE_FORMAT, included, parentFile.lastSegment(), parentFile));
					}

					continue includesfor;
				}

				boolean isUserDefinedIncdir = false;

				// The first candidate is the file path that may be included in
				// the build-configuration
				IPath compilationRoot = getCompilationRoot();
				innerfor: for (IPath candidate : candidates) {
					// The candidate's incdir is its path minus as many trailing segments as the
					// include has. Example: `/p/rtl/inc/defs.svh` for `inc/defs.svh` gives
					// `/p/rtl`.
					IPath candidateIncdir = candidate.removeLastSegments(includedPath.segmentCount());

					IBuildConfigParserConstants.ToolCompat toolCompat = getParameters().invocation.getToolCompat();
					// For Questa tool modes, a candidate found through the including file's own
					// directory resolves at once, and no incdir is recorded for it.
					if ((toolCompat == IBuildConfigParserConstants.ToolCompat.QUESTA_VLOG
							|| toolCompat == IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN)
							&& candidateIncdir.equals(parentFile.removeLastSegments(1))) {
						computeIncludeInfo(candidate, parentFile, included, entry);
						continue includesfor;
					}

					candidateIncdir = candidateIncdir.addTrailingSeparator();
					// An incdir the user already configured ends the search, and no incdir is
					// generated for this include.
					if (isUserDefinedIncdir(candidateIncdir)
							|| isUserDefinedIncdir(candidateIncdir.makeRelativeTo(compilationRoot))) {
						isUserDefinedIncdir = true;
						firstCandidate = candidate;
						break;
						/*
						 * case where the include path does not have '..' in it
						 * which means that include will point to a file
						 * directory with smaller or equal number of segments
						 * than the path of the candidate
						 */

					} else if (!hasBack && !shouldSkip(candidateIncdir, false)) {
						incdirs.add(candidateIncdir.removeTrailingSeparator());
						if (firstCandidate == null) {
							firstCandidate = candidate;
						}
					} else {
						// treating the case where the include path is not empty
						// and has back in it. Meaning that the number of
						// segments in the candidate must be greater than the
						// number of segments in include path
						int backSegmentCount = includedPath.segmentCount() - nonBackSegmentCount; // the
																									// number
																									// of
																									// '..'
																									// in
																									// the
																									// path
						int requiredSegmentNumber = candidate.segmentCount() - nonBackSegmentCount + backSegmentCount;
						// Example: include `../inc/defs.svh` (3 segments, 2 non-back, 1 back) and
						// candidate with 3 segments gives requiredSegmentNumber 3-2+1=2 and
						// prefixDir of the first 2 segments. Visited directories under that prefix
						// with exactly 2 segments are then tried as incdirs.
						IPath prefixDir = candidate.uptoSegment(
								Math.min(candidate.segmentCount() - 1, requiredSegmentNumber));
						// The loop stops at the first directory outside the prefix, so it relies
						// on the normal comparator keeping a directory's subdirectories right
						// after it.
						SortedSet<IPath> dirTailSet = fVisitedDirectories.tailSet(prefixDir);
						for (IPath dir : dirTailSet) {
							if (!prefixDir.isPrefixOf(dir)) {
								break;
							}

							if (dir.segmentCount() != requiredSegmentNumber) {
								continue;
							}

							dir = dir.addTrailingSeparator();
							if (isUserDefinedIncdir(dir)
									|| isUserDefinedIncdir(dir.makeRelativeTo(compilationRoot))) {
								isUserDefinedIncdir = true;
								firstCandidate = candidate;
								break innerfor;
							}

							// A visited directory is accepted only when appending the raw include
							// text to it yields exactly the candidate's path.
							if (dir.append(includedPath).toOSString().equals(candidate.toOSString())) {
								if (!shouldSkip(dir, false)) {
									incdirs.add(dir.removeTrailingSeparator());
									if (firstCandidate == null) {
										firstCandidate = candidate;
									}
								}
							}
						}
					}
				}

				if (!isUserDefinedIncdir) {
					if (incdirs.isEmpty()) {
						fUnmatchableIncludes
								.add(MessageFormat.format(INCLUDE_FORMAT, included, parentFile.lastSegment(), parentFile));
						continue includesfor;
					}

					// Includes with the same candidate list share one group. Because the keys are
					// lists, a group is extended by replacing its key rather than changing the old
					// list in place.
					if (fComputedIncdirs.containsValue(incdirs)) {
						List<String> key = null;
						for (Entry<List<String>, List<IPath>> incdirEntry : fComputedIncdirs.entrySet()) {
							if (incdirEntry.getValue().equals(incdirs)) {
								key = incdirEntry.getKey();
								break;
							}
						}

						if (key != null) {
							List<String> newKey = new ArrayList<>();
							newKey.addAll(key);
							newKey.add(MessageFormat.format(INCLUDE_FORMAT, included, parentFile.lastSegment(),
									parentFile));
							fComputedIncdirs.remove(key);
							fComputedIncdirs.put(newKey, incdirs);
						}
					} else {
						fComputedIncdirs.put(Arrays.asList(
								MessageFormat.format(INCLUDE_FORMAT, included, parentFile.lastSegment(), parentFile)),
								incdirs);
					}
				}

				// The first accepted candidate is the file the include is taken to mean, even when
				// several incdirs are possible.
				if (firstCandidate != null) {
					computeIncludeInfo(firstCandidate, parentFile, included, entry);
				}
			}
		}

		// removing defines from top files that shouldn't be ordered in the graph
		fDefinesIfdefedByTopFiles.keySet().retainAll(fComputedTopFiles);
		fDefinesRequiredByTopFiles.keySet().retainAll(fComputedTopFiles);
		fDefinesProvidedByTopFiles.keySet().retainAll(fComputedTopFiles);
	}

	/**
	 * Marks `candidate` as the resolution of one include of `parentFile`. The candidate stops
	 * being a top, the include's text and path entries are replaced with the candidate, and the
	 * candidate's required, ifdef'd and provided macros are merged into the parent's sets.
	 */
	private void computeIncludeInfo(IPath candidate, IPath parentFile, String included,
			Entry<IPath, List<String>> includeEntry) {
		fComputedTopFiles.remove(candidate);

		List<String> includes = includeEntry.getValue();

		// `indexOf` finds the first entry still holding the raw text. With the same include
		// written twice, the first copy has already been replaced by then, so the second call
		// updates the second copy.
		fIncludedPaths.get(includeEntry.getKey()).set(includes.indexOf(included), candidate);
		includes.set(includes.indexOf(included), candidate.toOSString());

		Set<String> ifdefedDefines = fDefinesIfdefedByTopFiles.get(candidate);
		Set<String> requiredDefines = fDefinesRequiredByTopFiles.get(candidate);
		Set<String> providedDefines = fDefinesProvidedByTopFiles.get(candidate);

		// When the parent has no set yet, a copy of the candidate's set is stored, so later
		// additions to the parent's set leave the candidate's entry unchanged.
		if (requiredDefines != null) {
			if (fDefinesRequiredByTopFiles.get(parentFile) != null) {
				Set<String> existingRequiredDefines = fDefinesRequiredByTopFiles.get(parentFile);
				existingRequiredDefines.addAll(requiredDefines);
			} else {
				fDefinesRequiredByTopFiles.put(parentFile, new LinkedHashSet<>(requiredDefines));
			}
		}

		if (ifdefedDefines != null) {
			if (fDefinesIfdefedByTopFiles.get(parentFile) != null) {
				Set<String> existingIfdefedDefines = fDefinesIfdefedByTopFiles.get(parentFile);
				existingIfdefedDefines.addAll(ifdefedDefines);
			} else {
				fDefinesIfdefedByTopFiles.put(parentFile, new HashSet<>(ifdefedDefines));
			}
		}

		if (providedDefines != null) {
			if (fDefinesProvidedByTopFiles.get(parentFile) != null) {
				Set<String> existingProvidedDefines = fDefinesProvidedByTopFiles.get(parentFile);
				existingProvidedDefines.addAll(providedDefines);
			} else {
				fDefinesProvidedByTopFiles.put(parentFile, new LinkedHashSet<>(providedDefines));
			}
		}
	}

	/**
	 * Called for each directory walked. The '..' handling in `computeIncdirs` tries these
	 * directories as possible incdirs.
	 */
	public void addVisitedDirectory(java.nio.file.Path dir) {
		fVisitedDirectories.add(Path.fromOSString(dir.toString()));
	}

	/**
	 * Collects entries of `resources` from `includedPath` onward whose path string ends with
	 * `includedString`, stopping at the first that does not. Example: `inc/defs.svh` matches
	 * `/p/a/inc/defs.svh` and `/q/inc/defs.svh`.
	 */
	private List<IPath> getCandidates(TreeSet<IPath> resources, IPath includedPath, String includedString) {
		List<IPath> candidates = new ArrayList<IPath>();
		SortedSet<IPath> tailSet = resources.tailSet(includedPath);
		String candidateString;

		for (IPath candidate : tailSet) {
			candidateString = candidate.toOSString();

			if (!candidateString.endsWith(includedString)) {
				break;
			}

			candidates.add(candidate);
		}
		return candidates;
	}

	@Override
	public void addSkippedPath(IPath filePath) {
		fSkippedFilePaths.add(filePath);
	}

	@Override
	public boolean shouldScanFile(IPath filePath) {
		// Starts from the file's last segment and accepts the file when any remembered include
		// path is a string suffix of it. Example: remembered `inc/table.inc` accepts
		// `/p/inc/table.inc`.
		SortedSet<IPath> tailSet = fIncludedPathsToBeScanned.tailSet(Path.fromOSString(filePath.lastSegment()));
		String filePathString = filePath.toOSString();
		String pathString;
		for (IPath path : tailSet) {
			pathString = path.toOSString();
			if (filePathString.endsWith(pathString)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void addScannedFiles(IPath path) {
		// The set itself ignores duplicates.
		if (!fScannedFilesRealPaths.contains(path)) {
			fScannedFilesRealPaths.add(path);
		}
	}

	@Override
	protected Set<IPath> getScannedFiles() {
		// Returns the live set, not a copy.
		return fScannedFilesRealPaths;
	}
}
