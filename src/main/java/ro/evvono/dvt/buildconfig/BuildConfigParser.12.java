package ro.evvono.dvt.buildconfig;
import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationConfig;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils.SplitInvocationArg;
import ro.evvono.dvt.model.preproc.DiffAlgorithmType;
import ro.evvono.dvt.model.preproc.PreprocMode;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes;
import ro.evvono.dvt.ui.reportissue.DVTThreadDumpCollectorAttributes.DVTProfileAttribute;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Parses build-config directives into per-invocation state and receives lexer callbacks; it also
 * supplies environment lookups to the shared utilities.
 */
public class BuildConfigParser implements IBuildConfigParserConstants,
		DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {
	public enum InvocationKind {
		REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE, REUSE_CONFIG

	}

	/**
	 * Control-flow signal meaning "drop this directive and go on with the next token";
	 * parseSimpleDVTConfig throws it after reporting a problem or when an occurrence is to be
	 * ignored.
	 */
	private static class ContinueParsingException extends RuntimeException {
		/**
		 * No stack trace is captured because this exception is thrown once per rejected directive
		 * and only steers flow, so filling the trace would cost time for nothing.
		 */
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * Splits the +dvt_simlog_replace argument into "regex+with+replacement", and only at the first
	 * "+with+".
	 */
	private static final Pattern WITH_SEPARATOR_PATTERN = Pattern.compile("\\+with\\+");
	/**
	 * A space, '+' or '-' ends a path argument. The Verissimo ruleset, waivers and baseline report
	 * directives keep only the text before the first such character.
	 */
	private static final Pattern DIRECTIVE_SPLIT_PATTERN = Pattern.compile("[ +-]");

	private ResolvedDirective fResolvedDirective;
	private List<Invocation> fInvocations = new ArrayList<>();
	private InvocationState fInvocationState;
	public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
	private IProject fProject;
	private boolean fBatchMode;

	/**
	 * Applies one simple directive to fInvocationState.fDVTConfigsProperty. It returns true when
	 * the directive was handled or is to be ignored silently, and throws ContinueParsingException
	 * after a rejected occurrence. The startToken has the form "+name" or "+name+arg", so most
	 * branches cut the argument at cmdName.length() + 2 to skip both '+' characters. Example:
	 * "+dvt_x+abc" gives "abc".
	 */
	private boolean parseSimpleDVTConfig(BuildConfigToken token, String startToken, Directive directive) {
		String cmdName = directive.toString();
		if (startToken == null || cmdName == null || directive.getDefaultValue() == null) {
			throw new IllegalArgumentException("Null argument");
		}
		// Directive names are matched in lower case for IUS-compatible tools. The prefix checks
		// below then use the lowered cmdName.
		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
			cmdName = cmdName.toLowerCase();
		}

		if (directive.isDeprecated()) {
			reportProblem(2, directive.getDeprecationMessage());
			if (directive.isDeprecatedIgnored()) {
				// stop processing it
				throw new ContinueParsingException();
			}
		}
		// While an included config is being generated, first-invocation-only directives are
		// accepted even after invocations exist.
		if (!fIncludeConfigHandler.isGenerating() && directive.fFirstInvocationOnly && !fInvocations.isEmpty()) {
			reportProblem(1, "Ignoring directive "
					+ cmdName + ". Must be specified before any +dvt_init directive.");
			throw new ContinueParsingException();
		}

		final BuildConfigProperty dvtConfigs = fInvocationState.fDVTConfigsProperty;
		// The presence test uses directive.toString(), but the token is stored under
		// directive.tokenKey() below. Some branches store their values under toString().
		if (dvtConfigs.hasAttribute(directive.toString())) {
			switch (directive.getMultipleOccurencesStrategy()) {
			case KEEP_FIRST:
				// ignore the second occurrence
				throw new ContinueParsingException();
			case KEEP_LAST:
				break;
			case DO_NOT_KEEP:
				reportProblem(1, "Ignoring directive " + cmdName + ", was already specified");
				throw new ContinueParsingException();
			}

		}
		handleIncludedConfigDirectivesWarning(directive, cmdName);
		// The token is recorded before the argument is validated, so it stays recorded even when a
		// branch below rejects the argument.
		dvtConfigs.setAttribute(directive.tokenKey(), token);
		if (directive == Directive.FILE_SUBSTITUTE) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by <file_path>=<substitute_file_path>");
				throw new ContinueParsingException();
			}

			// Takes the text after "+name+" and splits it only at the first '=', so a substitute
			// path may itself contain '='. With no '=', pieces has length 1 and substitute stays
			// null.
			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String orig = pieces[0];
			String substitute = pieces.length == 2 ? pieces[1] : null;
			if (substitute == null || substitute.length() == 0
					|| orig == null || orig.length() == 0) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by <file_path>=<substitute_file_path>");
				throw new ContinueParsingException();
			}
			// When replaceSysVars returns null, the raw text is kept rather than the directive
			// being rejected. The PVerilog branches below reject instead.
			String origReplaced = replaceSysVars(orig, false, false);
			if (origReplaced != null) {
				orig = origReplaced;
			}
			String substituteReplaced = replaceSysVars(substitute, false, false);
			if (substituteReplaced != null) {
				substitute = substituteReplaced;
			}

			putFileSubstitute(dvtConfigs, orig, substitute);
		} else if (directive == Directive.DIRECTORY_SUBSTITUTE) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by <file_path>=<substitute_file_path>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String orig = pieces[0];
			String substitute = pieces.length == 2 ? pieces[1] : null;
			if (substitute == null || substitute.length() == 0
					|| orig == null || orig.length() == 0) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by <directory_path>=<substitute_directory_path>");
				throw new ContinueParsingException();
			}
			String origReplaced = replaceSysVars(orig, false, false);
			if (origReplaced != null) {
				orig = origReplaced;
			}
			String substituteReplaced = replaceSysVars(substitute, false, false);
			if (substituteReplaced != null) {
				substitute = substituteReplaced;
			}

			putDirectorySubstitute(dvtConfigs, orig, substitute);
		} else if (directive == Directive.PRECOMPILED_DB_SRC_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by <file_path>=<substitute_file_path>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String orig = pieces[0];
			String substitute = pieces.length == 2 ? pieces[1] : null;
			if (substitute == null || substitute.length() == 0
					|| orig == null || orig.length() == 0) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by <directory_path>=<substitute_directory_path>");
				throw new ContinueParsingException();
			}
			String origReplaced = replaceSysVars(orig, false, false);
			if (origReplaced != null) {
				orig = origReplaced;
			}
			String substituteReplaced = replaceSysVars(substitute, false, false);
			if (substituteReplaced != null) {
				substitute = substituteReplaced;
			}

			putPrecompiledSrcMap(dvtConfigs, orig, substitute);
		} else if (directive == Directive.ELABORATION_LIBLIST) {
			// Only the first liblist is kept. Later occurrences return early without a problem
			// report.
			ElabLiblist map = (ElabLiblist) dvtConfigs.getAttribute(directive
					.toString());
			if (map != null) {
				return true;
			}
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by <lib1>[+<lib2>+...]");
				throw new ContinueParsingException();
			}

			map = new ElabLiblist();
			// Cuts at the length of "+dvt_elaboration_liblist" without the trailing '+'. The
			// resulting leading '+' makes an empty first element, which the loop skips.
			String libNamesStr = startToken.substring("+dvt_elaboration_liblist"
					.length());
			String[] libNamesArr = libNamesStr.split("\\+");
			for (String libName : libNamesArr) {
				if (libName.isEmpty()) {
					continue;
				}
				map.add(libName);
			}
			dvtConfigs.setAttribute(directive.toString(), map);
		} else if (directive == Directive.EDITOR_ASSOCIATION_OVERRIDE) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by <pattern>=<editor>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String pattern = pieces[0];
			String editorIdString = pieces.length == 2 ? pieces[1] : null;
			if (pattern == null || pattern.length() == 0
					|| editorIdString == null || editorIdString.length() == 0) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by <pattern>=<editor>");
				throw new ContinueParsingException();
			}
			// Batch mode keeps editor associations unchecked, because checking them needs the
			// editor registry.
			if (fBatchMode) {
				return true;
			}

			// we resolve sys vars now
			pattern = replaceSysVars(pattern, true, false);
			editorIdString = replaceSysVars(editorIdString, true, false);

			
			OverrideEditor overrideEditor = OverrideEditor.make(editorIdString);
			
			// OverrideEditor.make returns null when the text is neither a known editor ID nor an
			// executable.
			if(overrideEditor==null){
				reportProblem(1, "'" +editorIdString + "' is neither a valid editor ID nor an executable");
				throw new ContinueParsingException();
			}
			// Predefined editors from an optional plug-in get a message that names the plug-in to
			// install. Other editors without a descriptor get the generic message below.
			if (overrideEditor instanceof PredefinedOverrideEditor
					&& overrideEditor.getEditorDescriptor() == null) {
				reportProblem(1, "The '" +overrideEditor.toString() + "' editor is not available (additional plug-in "
						+ ((PredefinedOverrideEditor)overrideEditor).getPluginName() + " needs to be installed)");
				throw new ContinueParsingException();
			}
			if(overrideEditor.getEditorDescriptor() == null){
				reportProblem(1, "The '" +overrideEditor.toString() + "' editor is not available");
				throw new ContinueParsingException();
			}


			@SuppressWarnings("unchecked")
			HashMap<StringMatcher, OverrideEditor> map = (HashMap<StringMatcher, OverrideEditor>) dvtConfigs
					.getAttribute(directive.toString());
			if (map == null) {
				map = new HashMap<StringMatcher, OverrideEditor>();
				dvtConfigs.setAttribute(directive.toString(), map);
			}

			// Keys are pattern matchers, so a repeated pattern replaces the earlier editor with a
			// warning and is not rejected.
			OverrideEditor oldOverrideEditor = map.put(new StringMatcher(
					pattern, false, false), overrideEditor);
			if (oldOverrideEditor != null) {
				reportProblem(2, "Pattern '" + pattern
						+ "' was previously mapped to '" + oldOverrideEditor.toString() + "' editor");
			}
		} else if (directive == Directive.AUTO_LINK_ROOT) {
			// Alias roots are accepted only before the first +dvt_init, except inside a
			// REUSE_CONFIG invocation.
			if (!fInvocations.isEmpty() && fInvocationState.fKind != InvocationKind.REUSE_CONFIG) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be specified before any +dvt_init+ directive");
				throw new ContinueParsingException();
			}

			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by <alias>=<root_path>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String alias = pieces[0];
			String root = pieces.length == 2 ? pieces[1] : null;
			if (root == null || root.length() == 0 || alias == null
					|| alias.length() == 0) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by <alias>=<root_path>");
				throw new ContinueParsingException();
			}

			// Aliases are limited to word characters because each alias becomes a top-level
			// "/alias" path, which is checked below.
			if (!alias.matches("[a-zA-Z0-9_]+")) {
				reportProblem(1, "'" + alias
						+ "' is not a valid name for an alias. "
						+ "Only letters, numbers and underscores may be used.");
				throw new ContinueParsingException();
			}
			String replacedSysvars = root;
			Matcher matcher = IDVTConstants.SYSTEM_VARIABLE_PATTERN
					.matcher(root);
			boolean result = matcher.find();
			if (result) {
				// An environment variable is allowed only as the path prefix. Example: "$PROJ/src"
				// resolves, but "src/$PROJ" is rejected.
				if (matcher.start() != 0) {
					reportProblem(1, "Environment variables "
					+ "may only be specified at the beginning of the path.");
					throw new ContinueParsingException();
				}
				String sysVarName = null;
				// the first non-null group holds the variable name
				for (int i = 1; i <= matcher.groupCount(); i++) {
					sysVarName = matcher.group(i);
					if (sysVarName != null) {
						break;
					}
				}

				// The process environment is consulted first. A value found only through this
				// parser's own getenv is remembered in fDVTDefinedVarAutoLinkRootsMap.
				String sysVarValue = System.getenv(sysVarName);
				if (sysVarValue == null) {
					sysVarValue = getenv(sysVarName);
					if (sysVarValue != null) {
						fInvocationState.fDVTDefinedVarAutoLinkRootsMap.put(
								sysVarName, sysVarValue);
					}
				}
				if (sysVarValue == null) {
					reportProblem(1, "Environment variable "
							+ sysVarName + " could not be resolved.");
					throw new ContinueParsingException();
				}

				replacedSysvars = sysVarValue
						+ root.substring(matcher.end());
			}

			String resolvedAsPathString = getPathFromString(
					getCompilationRootConsideringMinusF(), replacedSysvars,
					directive.getLocationType(), false, true,
					1, token);
			// The resolution is recorded even when it failed and is null, so the raw path still
			// appears among the resolved directives.
			fResolvedDirective.addFullPath(replacedSysvars,
					resolvedAsPathString);
			if (resolvedAsPathString == null) {
				throw new ContinueParsingException();
			}

			@SuppressWarnings("unchecked")
			HashMap<String, AutoLinkRoot> map = (HashMap<String, AutoLinkRoot>) dvtConfigs
					.getAttribute(directive.toString());
			if (map == null) {
				map = new HashMap<String, AutoLinkRoot>();
				dvtConfigs.setAttribute(directive.toString(), map);
			}
			// Each alias may map only once, and each resolved root only under one alias. The first
			// mapping wins in both cases.
			if (map.containsKey(alias)) {
				reportProblem(1, "Alias '" + alias + "' has already been mapped to: '"
						+ map.get(alias).getPath() + "'" + "\nThis directive will be ignored.");
				throw new ContinueParsingException();
			}

			IPath resolvedAsPathPath = Path.fromOSString(resolvedAsPathString);
			// check if the path has already been mapped under another alias
			for (Entry<String, AutoLinkRoot> entry : map.entrySet()) {
				String existingAlias = entry.getKey();
				IPath expandedPath = entry.getValue().getExpandedPath();
				if (expandedPath != null
						&& resolvedAsPathPath.equals(expandedPath)) {
					reportProblem(1, "'" + resolvedAsPathString + "'"
							+ " has already been specified under the alias: '"
							+ existingAlias + "'" + "\nThis directive will be ignored.");

					throw new ContinueParsingException();
				}
			}
			// An alias that already exists at the filesystem root would clash with the "/alias"
			// link path.
			IFileInfo fileInfo = fetchFileInfo("/" + alias);
			if (fileInfo.exists()) {
				reportProblem(1, "The alias must not exist "
						+ "directly under the filesystem root, but /" + alias
						+ " exists.");
				throw new ContinueParsingException();
			}

			// prev is always null here, because an existing alias was already rejected above.
			AutoLinkRoot prev = map.put(alias, new AutoLinkRoot(alias, root,
					resolvedAsPathString));

			if (prev != null) {
				reportProblem(2, prev.getAlias()
						+ " was previously mapped to " + prev);
			}
		} else if (directive == Directive.PVERILOG_MODE) {
			PreprocMode mode = null;
			// A bare "+name" means COMPILE_PREPROC. An argument is compared to the mode names
			// without regard to case.
			if (startToken.equals("+" + cmdName)) {
				mode = PreprocMode.COMPILE_PREPROC;
			} else if (startToken.length() > 2 + cmdName.length()){
				String directiveArgument = startToken
						.substring(2 + cmdName.length());
				
				if (PreprocMode.COMPILE_PREPROC.toString().equalsIgnoreCase(
						directiveArgument)) {
					mode = PreprocMode.COMPILE_PREPROC;
				} else if (PreprocMode.COMPILE_GENERATED.toString()
						.equalsIgnoreCase(directiveArgument)) {
					mode = PreprocMode.COMPILE_GENERATED;
				}
			}
			
			if (mode == null) {
				// On a bad argument the attribute is still set to true before the problem is
				// reported.
				dvtConfigs.setAttribute(directive.toString(), true);
				reportProblem(1,
						"Expecting either '" + PreprocMode.COMPILE_PREPROC.toString()
								+ "' or '" + PreprocMode.COMPILE_GENERATED.toString()
								+ "' as argument for directive " + cmdName);
				throw new ContinueParsingException();
			}
			PreprocUtils.getInstance().pverilogModeDirective(fProject, mode);
		} else if (directive == Directive.PVERILOG_PATH_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by "
						+ "<original_file_root_path>=<generated_file_root_path>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String originalRoot = pieces[0];
			String generatedRoot = pieces.length == 2 ? pieces[1] : null;
			if (originalRoot == null || originalRoot.length() == 0
					|| generatedRoot == null || generatedRoot.length() == 0) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by "
						+ "<original_file_root_path>=<generated_file_root_path>");
				throw new ContinueParsingException();
			}
			// Both roots are normalized to the cross-platform form before use. The original root
			// must exist as a directory.
			originalRoot = replaceSysVars(originalRoot, false, false);
			if (originalRoot == null) {
				throw new ContinueParsingException();
			}
			generatedRoot = replaceSysVars(generatedRoot, false, false);
			if (generatedRoot == null) {
				throw new ContinueParsingException();
			}
			originalRoot = DVTUtilsCommon.INSTANCE
					.getCrossPlatformPath(originalRoot);
			generatedRoot = DVTUtilsCommon.INSTANCE
					.getCrossPlatformPath(generatedRoot);
			IFileInfo fileInfo = fetchFileInfo(originalRoot);
			if (!fileInfo.isDirectory()) {
				reportProblem(1,
						"The specified root path for original (PVerilog) files does not exist or is not a directory: "
								+ originalRoot);
				throw new ContinueParsingException();
			}
			Svp2SvPathMap map = (Svp2SvPathMap) dvtConfigs
					.getAttribute(directive.toString());
			if (map == null) {
				map = new Svp2SvPathMap();
				dvtConfigs.setAttribute(directive.toString(), map);
			}
			// Keys are normalized through Path, so equivalent spellings of the original root map
			// to one entry.
			map.put(Path.fromOSString(originalRoot).toOSString(), generatedRoot);

			PreprocUtils.getInstance().notifyPVlogProject(fProject);
		} else if (directive == Directive.PVERILOG_EXT_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by <pverilog_ext>=<verilog_ext>");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String svp_ext = pieces[0];
			String sv_ext = pieces.length == 2 ? pieces[1] : null;
			if (sv_ext == null || sv_ext.length() == 0 || svp_ext == null || svp_ext.length() == 0) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by <pverilog_ext>=<verilog_ext>");
				throw new ContinueParsingException();
			}
			// Extensions are stored without a leading dot, so ".svp" and "svp" are treated the
			// same.
			if (sv_ext.startsWith(".")) {
				sv_ext = sv_ext.substring(1);
			}
			if (svp_ext.startsWith(".")) {
				svp_ext = svp_ext.substring(1);
			}

			Svp2SvExtMap sv2svpMap = (Svp2SvExtMap) dvtConfigs
					.getAttribute(directive.toString());
			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvExtMap();
				dvtConfigs.setAttribute(directive.toString(), sv2svpMap);
			}

			String errorMessage = sv2svpMap.putWithErrorReporting(sv_ext,
					svp_ext);
			if (errorMessage != null) {
				reportProblem(1, errorMessage);
				throw new ContinueParsingException();
			}

			PreprocUtils.getInstance().notifyPVlogProject(fProject);
		} else if (directive == Directive.PVERILOG_DIRECT_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by "
						+ "$SOURCE/preproc.sv=$TARGET/generated.sv");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String svpPreproc = pieces[0];
			String svGen = pieces.length == 2 ? pieces[1] : null;
			if (svpPreproc == null || svpPreproc.length() == 0
					|| svGen == null || svGen.length() == 0) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by "
						+ "$SOURCE/preproc.sv=$TARGET/generated.sv");
				throw new ContinueParsingException();
			}

			Svp2SvDirectMap sv2svpMap = (Svp2SvDirectMap) dvtConfigs
					.getAttribute(directive.toString());
			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvDirectMap();
				dvtConfigs.setAttribute(directive.toString(), sv2svpMap);
			}

			svGen = replaceSysVars(svGen, false, false);
			if (svGen == null) {
				throw new ContinueParsingException();
			}
			svpPreproc = replaceSysVars(svpPreproc, false, false);
			if (svpPreproc == null) {
				throw new ContinueParsingException();
			}

			String initSvPreproc = svpPreproc;
			String initSvGen = svGen;

			// The generated file is resolved before the source file, and each result is recorded
			// even when it is null. Keys use OS path form.
			svGen = getPathFromString(getCompilationRootConsideringMinusF(),
					svGen, PathType.FILE, false, true, 2,
					token);
			if (svGen == null) {
				fResolvedDirective.addFullPath(initSvGen, svGen);
				throw new ContinueParsingException();
			}
			svGen = Path.fromOSString(svGen).toOSString();
			fResolvedDirective.addFullPath(initSvGen, svGen);

			svpPreproc = getPathFromString(
					getCompilationRootConsideringMinusF(), svpPreproc,
					PathType.FILE, false, true, 1, token);
			if (svpPreproc == null) {
				fResolvedDirective.addFullPath(initSvPreproc, svpPreproc);
				throw new ContinueParsingException();
			}
			svpPreproc = Path.fromOSString(svpPreproc).toOSString();
			fResolvedDirective.addFullPath(initSvPreproc, svpPreproc);
			String errorMessage = sv2svpMap.putWithErrorReporting(svGen,
					svpPreproc);
			if (errorMessage != null) {
				reportProblem(1, errorMessage);
				throw new ContinueParsingException();
			}
			PreprocUtils.getInstance().notifyPVlogProject(fProject);
		} else if (directive == Directive.PVERILOG_COMPILE_PREPROC_DEBUG) {
			PVlogCompilePreprocDebugKind value = null;
			if (startToken.equals("+" + cmdName)) {
				value = new PVlogCompilePreprocDebugKind(true);
			} else if (startToken.length() > 2 + cmdName.length()) {
				String directiveArgument = startToken.substring(2 + cmdName.length());
				value = DiffAlgorithmType.getCompilePreprocDebugKind(directiveArgument);
			}
			if (value == null) {
				reportProblem(1, "Expecting a boolean value (true/false) or an algorithm type (ALGORITHM_1/ALGORITHM_2/ALGORITHM_3) as argument for directive " + cmdName);
				throw new ContinueParsingException();
			}
			dvtConfigs.setAttribute(directive.toString(), value);
		} else if (directive == Directive.PVERILOG_PATTERN_TAG_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by pattern1=pattern2");
				throw new ContinueParsingException();
			}

			String[] pieces = startToken.substring(cmdName.length() + 2).split(
					"=", 2);
			String svpPatternString = pieces[0];
			String svPatternString = pieces.length == 2 ? pieces[1] : null;
			if (svpPatternString == null || svpPatternString.length() == 0
					|| svPatternString == null || svPatternString.length() == 0) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by pattern1=pattern2");
				throw new ContinueParsingException();
			}

			Svp2SvPatternTagMap sv2svpMap = (Svp2SvPatternTagMap) dvtConfigs
					.getAttribute(directive.toString());
			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvPatternTagMap();
				dvtConfigs.setAttribute(directive.toString(), sv2svpMap);
			}

			svpPatternString = replaceSysVars(svpPatternString, false, false);
			if (svpPatternString == null) {
				throw new ContinueParsingException();
			}
			svPatternString = replaceSysVars(svPatternString, false, false);
			if (svPatternString == null) {
				throw new ContinueParsingException();
			}

			// The argument order is reversed here: the second pattern (sv) is passed first, then
			// the first pattern (svp).
			String errorMessage = sv2svpMap.putWithErrorReporting(
					svPatternString, svpPatternString);

			if (errorMessage != null) {
				reportProblem(1, errorMessage);
				throw new ContinueParsingException();
			}
			PreprocUtils.getInstance().notifyPVlogProject(fProject);

		} else if (directive == Directive.PVERILOG_COMMENT_MAP) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by a regular expressions pattern");
				throw new ContinueParsingException();
			}

			String patternString = startToken.substring(cmdName.length() + 2);

			Svp2SvCommentMap sv2svpMap = (Svp2SvCommentMap) dvtConfigs
					.getAttribute(directive.toString());
			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvCommentMap(fProject);
				dvtConfigs.setAttribute(directive.toString(), sv2svpMap);
			}

			String errorMessage = sv2svpMap
					.putWithErrorReporting(patternString);

			if (errorMessage != null) {
				reportProblem(1, errorMessage);
				throw new ContinueParsingException();
			}
			PreprocUtils.getInstance().notifyPVlogProject(fProject);
		} else if (directive == Directive.PVERILOG_SCAN_LOCATION_ADD || directive == Directive.PVERILOG_SCAN_LOCATION_SKIP) {
			this.resolveDirectiveWithPathArgs(directive, token, dvtConfigs);
		} else if (directive == Directive.PVERILOG_SCAN_LOCATION_CLEAR) {
			if (!startToken.equals("+" + cmdName)) {
				reportProblem(1, "Ignoring the +" + cmdName
						+ " directive: no arguments are supported. "
						+ "In order to skip the scanning of a particular "
						+ "directory, use +" + Directive.PVERILOG_SCAN_LOCATION_SKIP.toString()
						+ "+<directory_path>.");
				throw new ContinueParsingException();
			}

			// Clearing resets both the add set and the skip set to empty.
			dvtConfigs.setAttribute(
					Directive.PVERILOG_SCAN_LOCATION_ADD.toString(),
					new HashSet<IPath>());
			dvtConfigs.setAttribute(
					Directive.PVERILOG_SCAN_LOCATION_SKIP.toString(),
					new HashSet<IPath>());
		} else if (directive == Directive.PROFILE) {
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem(1, "+" + cmdName + "+ directive should be followed by a list of attributes.");
				throw new ContinueParsingException();
			}

			String patternString = startToken.substring(cmdName.length() + 2);

			DVTThreadDumpCollectorAttributes tdAttributes = (DVTThreadDumpCollectorAttributes) dvtConfigs
					.getAttribute(directive.toString());
			if (tdAttributes == null) {
				tdAttributes = new DVTThreadDumpCollectorAttributes();
				dvtConfigs.setAttribute(directive.toString(), tdAttributes);
			}

			StringTokenizer tokenizer = new StringTokenizer(patternString, "+");
			ArrayList<String> tokens = new ArrayList<String>();
			while (tokenizer.hasMoreTokens()) {
				tokens.add(tokenizer.nextToken());
			}

			if (tokens.isEmpty()) {
				return true;
			}
			// If the last '+'-separated token is numeric, it is the sampling period in ms and
			// applies to every attribute. Otherwise 500 ms is used. Example:
			// "+dvt_profile+A+B+200" gives A and B at 200 ms.
			int periodMS = 500;
			boolean hasTimeValue = false;
			if (StringUtils.isNumeric(tokens.get(tokens.size() - 1))) {
				hasTimeValue = true;
				periodMS = Integer.parseInt(tokens.get(tokens.size() - 1));
			}
			for (int i = 0; i < (hasTimeValue ? tokens.size() - 1 : tokens
					.size()); i++) {
				// Names that do not match a DVTProfileAttribute are warned about and skipped
				// without aborting the directive.
				try {
					tdAttributes.addAttribute(
							DVTProfileAttribute.valueOf(tokens.get(i)),
							periodMS);
				} catch (Exception e) {
					reportProblem(2, "Ignoring unknown profile name: " + tokens.get(i));
				}
			}

		} else if (directive == Directive.PVERILOG_COMMENT_MAP_DEBUG) {

			// The debug flag is set on the comment map itself, so that map is created if needed
			// even when no test string follows.
			Svp2SvCommentMap sv2svpMap = (Svp2SvCommentMap) dvtConfigs.getAttribute(Directive.PVERILOG_COMMENT_MAP.fDirective);

			if (sv2svpMap == null) {
				sv2svpMap = new Svp2SvCommentMap(fProject);
				dvtConfigs.setAttribute(Directive.PVERILOG_COMMENT_MAP.fDirective,
						sv2svpMap);
			}

			sv2svpMap.setDebug();

			if (startToken.length() < cmdName.length() + 2) {
				throw new ContinueParsingException();
			}

			String testString = startToken.substring(cmdName.length() + 2);
			String testResult = sv2svpMap.test(testString);

			if (testResult != null) {
				reportProblem(2, testResult);
				throw new ContinueParsingException();
			}
		} else if (directive == Directive.FULL_COMPILE_CHECKS) {
			// The first '+' part selects the FullChecksKind. Libs and pkgs kinds need at least one
			// more part, and pkgs entries must be written as lib::pkg.
			try {
				String stringValue = startToken.substring((2 + cmdName.length()));
				String[] parts = stringValue.split("\\+");
				FullChecksKind value = Enum.valueOf(FullChecksKind.class, parts[0].toUpperCase());
				Set<String> libs = null;
				
				if(value.isLibs() && parts.length < 2 ){
					reportProblem(1, "+" + cmdName + "+" + value +" directive should be followed by +lib1+lib2+...");
					throw new ContinueParsingException();
				}
				
				if(value.isPkgs() && parts.length < 2 ){
					reportProblem(1, "+" + cmdName + "+" + value +" directive should be followed by +lib1::pkg1+lib2::pkg2+...");
					throw new ContinueParsingException();
				}
				
				if(value.isPkgs() && parts.length >= 2 ){
					for (int i = 1; i < parts.length; i++) {
						if(parts[i] == null || parts[i].indexOf("::") < 0){
							reportProblem(1, "+" + cmdName + "+" + value +" directive should be followed by +lib1::pkg1+lib2::pkg2+...");
							throw new ContinueParsingException();
						}
					}
				}else	if(parts.length == 0){
					reportProblem(1, "+" + cmdName + "+ directive should be followed by one of: "
							+ DVTStringUtil.join(FullChecksKind.values(), ", "));
					throw new ContinueParsingException();
				}
				if(value.isLibs() || value.isPkgs()){
					libs = new HashSet<String>();
					for (int i = 1; i < parts.length; i++) {
						libs.add(parts[i]);
					}
				}

				dvtConfigs.setAttribute(directive.toString(), new FullChecksAndLibs(value, libs));
			}catch(ContinueParsingException e){
				throw e;
			}catch(Exception e){
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by one of: "
						+ DVTStringUtil.join(FullChecksKind.values(), ", "));
				throw new ContinueParsingException();
			}
		} else if (directive == Directive.DVT_SIMLOG_REPLACE) {
			String pairKeyValue = startToken.substring((2 + cmdName.length()));
			String[] mapping = WITH_SEPARATOR_PATTERN.split(pairKeyValue, 2);
			try {
				Pattern.compile(mapping[0]);  // validate the regex
			} catch (PatternSyntaxException e) {
				reportProblem(1, "Invalid regex!");
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			HashMap<String, String> existing = (HashMap<String, String>) dvtConfigs.getAttribute(directive.toString());
			if (existing == null) {
				// Use LinkedHashMap to keep the order of the elements
				existing = new LinkedHashMap<String, String>();
				dvtConfigs.setAttribute(directive.toString(), existing);
			}
			if (existing.containsKey(mapping[0])) {
				reportProblem(2, "Overwriting mapping " + mapping[0] + "=" + existing.get(mapping[0]));
			}
			existing.put(mapping[0], mapping.length == 2 ? mapping[1] : "");
		} else if (directive == Directive.COMPILE_WAIVERS_FILE) {

			String usage = "+" + cmdName + "+ directive should be followed by a path to a waiver file";
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem( 1, usage);
				throw new ContinueParsingException();
			}

			// The extension check runs on the whole token, before environment variables are
			// replaced.
			if (!startToken.endsWith(".xml")) {
				reportProblem( 1,
						"+" + cmdName
						+ "+ directive should point to a waivers file with a .xml extension");
				throw new ContinueParsingException();
			}
			// Splitting on '+' gives ["", name, path], so a path that contains '+' would be cut
			// short.
			String[] parameters = startToken.split("\\+");
			String filePathWithEnvVars = parameters[2];

			String filePath = replaceSysVars(filePathWithEnvVars, false, false);
			if ( null == filePath ) {
				throw new ContinueParsingException();
			}

			String canonicalPath = getPathFromString(getCompilationRootConsideringMinusF(), filePath, PathType.FILE, false, false, 2, token);
			fResolvedDirective.addFullPath(filePath, canonicalPath);
			if ( null == canonicalPath ) {
				throw new ContinueParsingException();
			}

			File file = new File(canonicalPath);
			if (!file.exists()) {
				reportProblem( 1, "file does not exist");
				throw new ContinueParsingException();
			}

			// The token keeps the unexpanded path text. The file is also added as a separate
			// property that carries the token.
			token.setText(filePathWithEnvVars);
			@SuppressWarnings("unchecked")
			LinkedHashSet<File> compileWaiversFiles = ( LinkedHashSet<File> ) dvtConfigs.getAttribute(directive.toString());
			if (compileWaiversFiles == null) {
				compileWaiversFiles = new LinkedHashSet<File>(5);
				dvtConfigs.setAttribute(directive.toString(), compileWaiversFiles);
			}

			compileWaiversFiles.add(file);
			BuildConfigProperty compileWaiverFileProperty = new BuildConfigProperty(
					23, canonicalPath).setAttribute(
							"ATTRIBUTE_TOKEN", token);
			fInvocationState.fProperties.add(compileWaiverFileProperty);

		}else if ( directive == Directive.DISABLE_MEM_STARVATION_HANDLING ){
			dvtConfigs.setAttribute(directive.toString(), true);
			
		}else if(directive == Directive.ENABLE_MEM_STARVATION_HANDLING_DEBUG ){
			dvtConfigs.setAttribute(directive.toString(), true);
			
		}else if (directive == Directive.SET_MEM_STARVATION_HANDLING_PARAMETERS ) {
			//parses the parameters of the memory monitoring functionality
			extractMemoryMonitorCustomParatemers(startToken);
		}else if(directive == Directive.ENABLE_MEM_STARVATION_HEAP_HISTOGRAM ){
			dvtConfigs.setAttribute(directive.toString(), true);
		}else if(directive == Directive.ENABLE_MEM_STARVATION_PROACTIVE_MODE){
			String[] parameters = startToken.split("\\+");
			// Exactly "+name+proactive" is accepted; any other mode or argument count is reported.
			if ( parameters.length != 3 ) {
				reportProblem(1, "+" + cmdName + "+<mode> should have exactly one argument");
				throw new ContinueParsingException();
			}
			if (!"proactive".equals(parameters[2]) ) {
				reportProblem(1, "'" + parameters[2]  + "' is not a valid memory starvation handling strategy");
				throw new ContinueParsingException();
			}			
			dvtConfigs.setAttribute(directive.toString(), true);
		}else if (directive == Directive.VERISSIMO_CHECKS) {
			String stringValue = startToken.substring((2 + cmdName.length()));
			String[] parameters = stringValue.split("\\+");
			List<String> directiveAttributes = new ArrayList<String>();

			// Unknown check names are reported one by one but do not abort the directive. Only
			// valid names are kept.
			for(String parameter : parameters) {
				if (VerissimoChecksKind.from(parameter) == null) {
					reportProblem(1, "+" + cmdName
							+ "+ directive has invalid value: " + parameter);
				} else {
					directiveAttributes.add(parameter);
				}
			}
			dvtConfigs.setAttribute(directive.toString(), new VerissimoCompilationChecks(directiveAttributes));
		} else if (directive == Directive.VERISSIMO_RULESET || directive == Directive.VERISSIMO_WAIVERS || directive == Directive.VERISSIMO_BASELINE_REPORT ) {
			String fileType = (directive == Directive.VERISSIMO_RULESET) ? "ruleset" : ((directive == Directive.VERISSIMO_WAIVERS) ? "waivers" : "baseline report");
			if (!startToken.startsWith("+" + cmdName + "+")) {
				reportProblem( 1, "+" + cmdName + "+ directive should be followed by " + fileType + " path");
				throw new ContinueParsingException();
			}

			String[] pathSplit = DVTStringUtil.split(DIRECTIVE_SPLIT_PATTERN, startToken.substring(cmdName.length() + 2), 1);
			String path = pathSplit[0];
			if ( path == null || path.length() == 0) {
				reportProblem( 1, "+" + cmdName
						+ "+ directive should be followed by " + fileType
						+ " path");
				throw new ContinueParsingException();
			}
			path = replaceSysVars(path, false, false);
			if ( null == path ) {
				throw new ContinueParsingException();
			}
			
			final String initPath = path; 
			if ("baseline report".equals(fileType)) {
				// For baseline reports only the parent folder is resolved, because the report
				// folder itself may not exist yet. The folder name is then appended again.
				String parrentFolder = DVTFileUtils.getParrentReportFolder(path);
				String htmlReportFolderName = path.substring(parrentFolder.length());
				parrentFolder = getPathFromString(getCompilationRootConsideringMinusF(), parrentFolder, PathType.DIR, false, true, 2, token);
				// String.valueOf turns a failed folder resolution into the text "null", so the
				// null check below does not catch that case.
				path = new StringBuilder(String.valueOf(parrentFolder)).append(DVTFileUtils.FILE_SEPARATOR).append(htmlReportFolderName).toString();
			} else {
				path = getPathFromString(getCompilationRootConsideringMinusF(), 
						path, PathType.FILE, false, true, 2,
						token);
			}
			
			if ( null == path ) {
				fResolvedDirective.addFullPath(initPath, path);
				throw new ContinueParsingException();
			}
			path = Path.fromOSString(path).toOSString();
			
			fResolvedDirective.addFullPath(initPath, path);
			dvtConfigs.setAttribute(directive.toString(), path);
		} else if (directive == Directive.DVT_DB_LOCATION  || directive == Directive.DVT_UVMHOME_OVERRIDE ) {
			if (startToken.length() < 2 + cmdName.length()) {
				reportProblem(1, "+" + cmdName	+ "+ directive should be followed by a string");
				throw new ContinueParsingException();
			}
			String s = startToken.substring((2 + cmdName.length()));
			//substitute sysvars
			s = replaceSysVars(s, false, false);
			final String initS = s;
			if ( null == s ) {
				throw new ContinueParsingException();
			}
			
			// The resolved path is stored even when it is null; no mapping failure aborts this
			// branch.
			s = getPathFromString(getCompilationRootConsideringMinusF(), s,
					directive.getLocationType(), false, false, 0, token);
			fResolvedDirective.addFullPath(initS, s);
			
			
			dvtConfigs.setAttribute(directive.toString(), s);
		}else if (directive == Directive.PRE_FULL_BUILD_CMD) {

			String prefix = "+"+cmdName+"+";
			if (startToken.startsWith(prefix) == false) {
				reportProblem(1, prefix
						+ " directive requires a value.");
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			ArrayList<PreFullBuildCommandValue> values = (ArrayList<PreFullBuildCommandValue>) dvtConfigs
					.getAttribute(directive.toString());
			if (values == null) {
				values = new ArrayList<PreFullBuildCommandValue>();
				dvtConfigs.setAttribute(directive.toString(), values);
			}

			// stringValue cannot be null here; rejection comes only from directive.validate.
			String stringValue = startToken.substring(prefix.length());
			if (null == stringValue) {
				throw new ContinueParsingException();
			}
			
			String error = directive.validate(stringValue);
			if (error != null) {
				reportProblem(1, error);
				throw new ContinueParsingException();
			}
			
			PreFullBuildCommandValue cmd = new PreFullBuildCommandValue(stringValue,
					token.getLine(), token.getFilename()); 
			values.add(cmd);
		}
		else if (directive == Directive.DVT_PRECOMPILED_DB_LOCATION || directive == Directive.DVT_PRECOMPILED_DB_LOCATION_STRICT) {
			if (startToken.length() < 2 + cmdName.length()) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by a string");
				throw new ContinueParsingException();
			}
			String s = startToken.substring((2 + cmdName.length()));
			// substitute sysvars
			s = replaceSysVars(s, false, false);
			if (null == s) {
				throw new ContinueParsingException();
			}

			final String originalPath = s;

			// A mapped resolution is tried first. If it fails, an unmapped resolution of the same
			// path is used.
			s = getPathFromString(getCompilationRootConsideringMinusF(),
					originalPath, PathType.DIR, false, true,
					1, token);
			if (null != s) {
				// path was mapped
			} else {
				s = getPathFromString(getCompilationRootConsideringMinusF(),
						originalPath, PathType.DIR, false, false,
						1, token);
			}

			fResolvedDirective.addFullPath(originalPath, s);

			dvtConfigs.setAttribute(directive.toString(), s);
		}
		else if (directive == Directive.DVTX_RUNTIME_ELAB_ISSUE_FILTER_REGEX) {
			final int baseDirectiveLength = 2 + cmdName.length();
			if (startToken.length() <= baseDirectiveLength) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by a regex");
				throw new ContinueParsingException();
			}
			String regexString = startToken.substring(baseDirectiveLength);
			// Check and compile pattern
			Pattern pattern = null;
			try {
				pattern = Pattern.compile(regexString);
			} catch (Exception e) {
				reportProblem(1, e.getMessage());
				DVTLogger.INSTANCE.logError(e);
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			ArrayList<Pattern> values = (ArrayList<Pattern>) dvtConfigs
			.getAttribute(cmdName);
			if (values == null) {
				values = new ArrayList<Pattern>();
				dvtConfigs.setAttribute(cmdName, values);
			}
			values.add(pattern);
		}
		else if (directive == Directive.DVTX_RUNTIME_ELAB_BBOX_INSTANCE_PREFIX) {
			final int baseDirectiveLength = 2 + cmdName.length();
			if (startToken.length() <= baseDirectiveLength) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by a prefix path");
				throw new ContinueParsingException();
			}
			String prefixPathString = startToken.substring(baseDirectiveLength);
			// Check and create elementpath
			ElementPath elementPath = null;
			try {
				elementPath = ElementPath.from(prefixPathString, ".");
			} catch (Exception e) {
				reportProblem(1, e.getMessage());
				DVTLogger.INSTANCE.logError(e);
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			ArrayList<ElementPath> values = (ArrayList<ElementPath>) dvtConfigs
			.getAttribute(cmdName);
			if (values == null) {
				values = new ArrayList<ElementPath>();
				dvtConfigs.setAttribute(cmdName, values);
			}
			values.add(elementPath);
		}
		else if (directive == Directive.AUTO_SPLIT_INVOCATION) {
			EnumMap<SplitInvocationArg,String> parsedArgs = new EnumMap<SplitInvocationArg,String>(SplitInvocationArg.class);
			boolean useDefault = false;
			// The text after "+name" is kept with its leading '+' so that a bare "+name" and
			// "+name+" can both be detected as a request for the defaults.
			String splitInvocationArgs = startToken.substring(1 + cmdName.length());
			if (splitInvocationArgs.isEmpty() || splitInvocationArgs.equals("+")) {
				useDefault = true;
			} else {
				splitInvocationArgs = splitInvocationArgs.substring(1);
				String[] splitInvocationTokens = splitInvocationArgs.split("\\+");
				for (String splitInvocationArg : splitInvocationTokens) {
					if (splitInvocationArg.equals(SplitInvocationArg.DV.toString())) {
						parsedArgs.put(SplitInvocationArg.DV, Boolean.TRUE.toString());

					} else if (splitInvocationArg.startsWith(SplitInvocationArg.NOF_LINES.toString())) {
						// The argument must be exactly "NOF_LINES=<n>" with n >= 0. Any parse
						// problem drops all arguments and falls back to the full default set.
						String[] lineCountTokens = splitInvocationArg.split("=");
						if (!lineCountTokens[0].equals("NOF_LINES")) {
							reportProblem(2, "Unknown argument: "
									+ splitInvocationArg
									+ ". Using default values.");
							useDefault = true;
							break;
						}
						if (lineCountTokens.length != 2) {
							reportProblem(2,
									"\"NOF_LINES\" cannot take multiple values. Using default values.");
							useDefault = true;
							break;
						}
						try {
							// check to see if it is a valid number.
							Long lineCountVal = Long.parseLong(lineCountTokens[1]);
							if (lineCountVal < 0) {
								reportProblem(2,
										"Value of \"NOF_LINES\" must be a valid number. Using default values.");
								useDefault = true;
								break;
							}
						} catch (NumberFormatException e) {
							reportProblem(2,
									"Value of \"NOF_LINES\" must be a valid number. Using default values.");
							useDefault = true;
							break;
						}
						parsedArgs.put(SplitInvocationArg.NOF_LINES, lineCountTokens[1]);

					} else if (splitInvocationArg.equals(SplitInvocationArg.LIBRARIES.toString())) {
						parsedArgs.put(SplitInvocationArg.LIBRARIES, Boolean.TRUE.toString());

					} else if (splitInvocationArg.isEmpty()) {
						reportProblem(2, "Invalid empty argument. Using default values.");
						useDefault = true;
						break;

					} else {
						reportProblem(2,
								"Unknown argument: " + splitInvocationArg + ". Using default values.");
						useDefault = true;
						break;
					}
				}
			}
			// The defaults replace every option together: DV and LIBRARIES enabled, with the
			// default line count.
			if (useDefault) {
				parsedArgs.put(SplitInvocationArg.DV, Boolean.TRUE.toString());
				parsedArgs.put(SplitInvocationArg.NOF_LINES, SplitInvocationConfig.DEFAULT_SPLIT_VALUE.toString());
				parsedArgs.put(SplitInvocationArg.LIBRARIES, Boolean.TRUE.toString());
			}
			dvtConfigs.setAttribute(directive.toString(), parsedArgs);

		} else if (directive.getDefaultValue() instanceof String) {
			if (startToken.length() < 2 + cmdName.length()) {
				reportProblem(1, "+" + cmdName
						+ "+ directive should be followed by a string");
				throw new ContinueParsingException();
			}
			String s = startToken.substring((2 + cmdName.length()));
			// substitute sysvars
			s = replaceSysVars(s, false, false);
			final String initS = s;
			if (null == s) {
				throw new ContinueParsingException();
			}
			if (directive.resolveAsPath()) {
				s = getPathFromString(getCompilationRootConsideringMinusF(), s,
						directive.getLocationType(), false, true,
						1, token);
				fResolvedDirective.addFullPath(initS, s);
			}

			dvtConfigs.setAttribute(directive.toString(), s);
		} else if (directive.getDefaultValue() instanceof Integer) {
			try {
				dvtConfigs.setAttribute(directive.toString(), Integer
						.parseInt(startToken.substring((2 + cmdName.length()))));
			} catch (IndexOutOfBoundsException e) {
				reportProblem(1, "Expected a number as argument for +"
						+ cmdName + " directive");
			} catch (NumberFormatException e) {
				// The word "disable" is stored as Integer.MIN_VALUE, which serves as the disabled
				// marker.
				if ("disable".equalsIgnoreCase(startToken
						.substring((2 + cmdName.length())))) {
					dvtConfigs.setAttribute(directive.toString(),
							Integer.MIN_VALUE);
				} else {
					reportProblem(1, "Expected a number as argument for +"
							+ cmdName + " directive");
				}
			}
		} else if (directive.getDefaultValue() instanceof Boolean) {
			Boolean value = null;
			// A bare "+name" means true. Any other argument except true or false is reported and
			// leaves the value unchanged.
			if (startToken.equals("+" + cmdName)) {
				value = true;
			} else if ("true".equalsIgnoreCase(startToken
					.substring((2 + cmdName.length())))) {
				value = true;
			} else if ("false".equalsIgnoreCase(startToken
					.substring((2 + cmdName.length())))) {
				value = false;
			} else {
				reportProblem(1, "Expecting a boolean value (true/false) as argument for directive " + cmdName);
			}
			if (value != null) {
				dvtConfigs.setAttribute(directive.toString(), value);
				if (directive == Directive.ENABLE_UNKNOWN_DIRECTIVE_WARNINGS) {
					fInvocationState.fEnableUnknownDirectiveWarnings = value;
				}
			}
		} else if (directive.getDefaultValue() instanceof AdditiveValueStringList) {
			// "+name_clear" empties the list. "+name_add+a+b" appends to the current list, or to
			// the default list if none is set. "+name+a+b" replaces the list.
			if (startToken.equals("+" + cmdName + "_clear")) {
				dvtConfigs.setAttribute(directive.toString(),
						new AdditiveValueStringList());
			} else if (startToken.startsWith("+" + cmdName + "_add+")) {
				List<String> result = new ArrayList<String>();
				if (!dvtConfigs.hasAttribute(directive.toString())) {
					result.addAll(((AdditiveValueStringList) directive
							.getDefaultValue()).getData());
				} else {
					result.addAll(((AdditiveValueStringList) dvtConfigs
							.getAttribute(directive.toString())).getData());
				}
				int cmdSkipLength = ("+" + cmdName + "_add+").length();
				for (String piece : startToken.substring(cmdSkipLength).split(
						"\\+")) {
					// substitute sysvars
					piece = replaceSysVars(piece, false, false);
					final String initPiece = piece;
					if (null == piece) {
						throw new ContinueParsingException();
					}
					if (directive.resolveAsPath()) {
						piece = getPathFromString(
								getCompilationRootConsideringMinusF(), piece,
								directive.getLocationType(), false, true,
								1, token);
						fResolvedDirective.addFullPath(initPiece, piece);
					}

					if (null == piece) {
						throw new ContinueParsingException();
					}
					// Empty pieces, such as those from "a++b", are dropped.
					if (!piece.isEmpty()) {
						result.add(piece);
					}
				}
				dvtConfigs.setAttribute(directive.toString(),
						new AdditiveValueStringList(result));
				return true;
			} else if (startToken.startsWith("+" + cmdName + "+")) {
				List<String> result = new ArrayList<String>();
				int cmdSkipLength = ("+" + cmdName + "+").length();
				for (String piece : startToken.substring(cmdSkipLength).split(
						"\\+")) {
					// The replace form does not substitute environment variables, unlike the
					// "_add" form above.
					final String initPiece = piece;
					if (null == piece) {
						throw new ContinueParsingException();
					}
					if (directive.resolveAsPath()) {
						piece = getPathFromString(
								getCompilationRootConsideringMinusF(), piece,
								directive.getLocationType(), false, true,
								1, token);
						fResolvedDirective.addFullPath(initPiece, piece);
					}

					if (null == piece) {
						throw new ContinueParsingException();
					}
					if (!piece.isEmpty()) {
						result.add(piece);
					}
				}
				dvtConfigs.setAttribute(directive.toString(),
						new AdditiveValueStringList(result));
				return true;
			}
		} else if (directive.getDefaultValue() instanceof List<?>) {
			String prefix = "+" + cmdName + "+";
			if (startToken.startsWith(prefix) == false) {
				reportProblem(1, prefix
						+ " directive requires a value.");
				throw new ContinueParsingException();
			}
			@SuppressWarnings("unchecked")
			ArrayList<String> values = (ArrayList<String>) dvtConfigs
					.getAttribute(directive.toString());
			if (values == null) {
				values = new ArrayList<String>();
				dvtConfigs.setAttribute(directive.toString(), values);
			}

			String stringValue = startToken.substring(prefix.length());
			// substitute sysvars
			stringValue = replaceSysVars(stringValue, false, false);
			final String initStringValue = stringValue;
			if (null == stringValue) {
				throw new ContinueParsingException();
			}
			if (directive.resolveAsPath()) {
				stringValue = getPathFromString(
						getCompilationRootConsideringMinusF(), stringValue,
						directive.getLocationType(), false, true,
						1, token);
				fResolvedDirective.addFullPath(initStringValue, stringValue);
			}
			if (null == stringValue) {
				throw new ContinueParsingException();
			}
			String error = directive.validate(stringValue);
			if (error != null) {
				reportProblem(1, error);
				throw new ContinueParsingException();
			}
			values.add(stringValue);
		} else if (directive.getDefaultValue() instanceof Enum) {
			try {
				String stringValue = startToken.substring(
						(2 + cmdName.length())).toUpperCase();
				@SuppressWarnings({ "unchecked", "rawtypes" })
				Enum value = Enum.valueOf(
						((Enum<?>) directive.getDefaultValue()).getClass(),
						stringValue);
				if (value instanceof IBuildConfigEnum
						&& ((IBuildConfigEnum) value)
								.isDeprecatedBuildConfigEnum()) {
					reportProblem(
							2,
							"Support for the following +"
									+ directive.fDirective
									+ " parameters has been dropped since DVT 18.1.14: "
									+ DVTStringUtil.join(
											((IBuildConfigEnum) value)
													.getEnums(true), ", "),
							token);
					value = (Enum<?>) directive.getDefaultValue();
				}
				dvtConfigs.setAttribute(directive.toString(), value);
			} catch (Exception e) {

				// The hint lists only the non-deprecated constants when the enum provides a
				// filtered list.
				Object[] filteredValues = (directive.getDefaultValue() instanceof IBuildConfigEnum) ? ((IBuildConfigEnum) directive
						.getDefaultValue()).getEnums(false)
						: directive.getDefaultValue().getClass()
								.getEnumConstants();
				reportProblem(
						1,
						"+"
								+ cmdName
								+ "+ directive should be followed by one of: "
								+ DVTStringUtil.join(filteredValues, ", "));
				throw new ContinueParsingException();
			}
		} else if (directive.getDefaultValue() instanceof AdditiveValueEnumList) {
			@SuppressWarnings("rawtypes")
			List<Enum> result = new ArrayList<Enum>();
			if (dvtConfigs.hasAttribute(directive.toString())) {
				result.addAll(((AdditiveValueEnumList) dvtConfigs
						.getAttribute(directive.toString())).getData());
			}
			@SuppressWarnings("rawtypes")
			Class directiveClass = ((AdditiveValueEnumList) directive
					.getDefaultValue()).getType();

			try {
				String[] stringValues = startToken.substring((2 + cmdName
						.length())).toUpperCase().split("\\+");
				for (String stringValue : stringValues) {
					// Values are added to the existing entries. One unknown name rejects the whole
					// directive and keeps the earlier list.
					result.add(Enum.valueOf(directiveClass, stringValue));
				}
			} catch (Exception e) {
				reportProblem(
						1,
						"+"
								+ cmdName
								+ "+ directive should be followed by one or more of: "
								+ DVTStringUtil.join(
										directiveClass.getEnumConstants(), ", "));
				throw new ContinueParsingException();
			}
			dvtConfigs.setAttribute(directive.toString(),
					new AdditiveValueEnumList<>(result, directiveClass));
		} else if (directive.getDefaultValue() instanceof Map<?, ?>) {
			// Splits at the first '=' only. A key with no '=' maps to the empty string, and a
			// repeated key overwrites with a warning.
			String[] mapping = startToken.substring((2 + cmdName.length()))
					.split("=", 2);
			@SuppressWarnings("unchecked")
			HashMap<String, String> existing = (HashMap<String, String>) dvtConfigs
					.getAttribute(directive.toString());
			if (existing == null) {
				existing = new HashMap<String, String>();
				dvtConfigs.setAttribute(directive.toString(), existing);
			}
			if (existing.containsKey(mapping[0])) {
				reportProblem(2, "Overwriting mapping " + mapping[0] + "=" + existing.get(mapping[0]));
			}
			existing.put(mapping[0], mapping.length == 2 ? mapping[1] : "");
		} else {
			throw new IllegalArgumentException(
					"Simple DVT config of type "
							+ directive.getDefaultValue().getClass()
									.toString() + " not implemnted");
		}
		return true;
	}

}
