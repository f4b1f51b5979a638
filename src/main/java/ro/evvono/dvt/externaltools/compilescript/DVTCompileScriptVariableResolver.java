/*
 * Resolves the dvt_compile_script dynamic variable from an argument of the form template:script.
 * It turns the project's recorded build-config invocations into a CompileModel and renders the
 * template with CompileScriptGenerator. The result is written to the script path, marked
 * executable, and that absolute path is returned. When ExternalToolsBuilder.fIncrementalFile is
 * set, only the invocations that compiled that file are kept and the model is flagged incremental.
 * Each invocation's directives are recovered by re-lexing its byte range of the active build
 * configuration file, with this class as the lexer's listener. Any failure is logged and rethrown
 * as a CoreException whose message starts with ERROR_PREFIX.
 */
package ro.evvono.dvt.externaltools.compilescript;

import antlr.Token;

import freemarker.core.ParseException;
import freemarker.template.TemplateException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.IDynamicVariable;

import ro.evvono.dvt.buildconfig.BuildConfigLexer;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigParser;
import ro.evvono.dvt.buildconfig.IBuildConfigLexerListener;
import ro.evvono.dvt.buildconfig.Invocation;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.externaltools.DVTProjectEnhancedDynamicVariableResolver;
import ro.evvono.dvt.externaltools.ExternalToolsBuilder;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Resolves the compile script variable by generating a script from a template
 *
 */
public class DVTCompileScriptVariableResolver extends DVTProjectEnhancedDynamicVariableResolver
		implements IBuildConfigLexerListener {

	private static final String DVT_COMPILE_SCRIPT = "dvt_compile_script";
	private static final String ERROR_PREFIX = "Cannot resolve ${" + DVT_COMPILE_SCRIPT + "}: ";

	@Override
	public String resolveValue(IDynamicVariable variable, String argument) throws CoreException {
		try {
			return internalResolveValue(argument);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			throw new CoreException(new Status(IStatus.ERROR, "ro.evvono.dvt", ERROR_PREFIX + e.getMessage()));
		}
	}

	/**
	 * Checks run in order: project, invocations, template file, script directory. Only then is the
	 * model built, so bad input fails before anything is written.
	 */
	public String internalResolveValue(String argument) throws Exception {
		// get the project
		IProject project = getProject();
		if (project == null) {
			throw new Exception("unable to infer project.");
		}

		if (!project.isAccessible() || project.getLocation() == null) {
			throw new Exception("project '" + project.getName() + "' is not accessible.");
		}

		// get invocations
		List<Invocation> invocations = BuildConfigManager.getInvocations(project);
		if (invocations == null || invocations.isEmpty()) {
			throw new Exception("project '" + project.getName() + "' has not been built by DVT (no invocations).");
		}

		//get template file
		int colonLoc = argument.indexOf(":");
		if (colonLoc == -1) {
			throw new Exception("argument should be <template_location>:<script_location>");
		}
		String tempLoc = argument.substring(0, colonLoc);
		IPath templatePath = Path.fromOSString(tempLoc);
		// Relative paths are taken against the project location, which was checked non-null above.
		if (!templatePath.isAbsolute()) { //if not absolute compute relative to project
			templatePath = project.getLocation().append(templatePath);
		}
		File templateLocation = templatePath.toFile();
		if (!templateLocation.exists()) {
			throw new Exception("template file " + templateLocation.getAbsolutePath() + " does not exist.");
		}
		
		//get result file
		String resultLoc = argument.substring(colonLoc + 1);
		IPath resultPath = Path.fromOSString(resultLoc);
		if (!resultPath.isAbsolute()) { //if not absolute compute relative to project
			resultPath = project.getLocation().append(resultPath);
		}
		File resultFile = resultPath.toFile();
		File parentDirectory = resultFile.getParentFile();
		if (!parentDirectory.exists()) {
			throw new Exception("script file parent " + parentDirectory.getAbsolutePath() + " does not exist.");
		}
		if (!parentDirectory.canWrite()) {
			throw new Exception("script file parent " + parentDirectory.getAbsolutePath() + " is not writable.");
		}
		
		//create model
		CompileModel compileModel = new CompileModel();
		List<Invocation> filteredInvocations = invocations;
		// if incremental filter the invocations that are necessary for this file
		if (ExternalToolsBuilder.fIncrementalFile != null) {
			filteredInvocations = computeRelevantInvocations(invocations, project, ExternalToolsBuilder.fIncrementalFile );
			compileModel.setIncremental( true );
			compileModel.setIncrementalFile(ExternalToolsBuilder.fIncrementalFile.getLocation().toOSString());;
		}
		// check all invocations are within the build config file
		IPath activeBuildConfigPath = BuildConfigManager.getActiveBuildConfigIFile(project).getLocation();
		for (Invocation invocation : filteredInvocations) {
			BuildConfigParser.InvocationState invocationState = invocation.getState();
			// Relative start and end file names are resolved against the project before comparing
			// with the absolute active path.
			IPath filePath = getPath(project, invocationState.fStartFile);
			if (!activeBuildConfigPath.equals(filePath)) {
				throw new Exception(
						" invocation #" + invocation.getIndex() + " starts outside active buid configuration file:\n"
								+ activeBuildConfigPath.toOSString() 
								+ "\n(line #" + invocationState.fStartLine + " in " + invocationState.fStartFile + ")");
			}
			filePath = getPath(project, invocationState.fEndFile);
			if (!activeBuildConfigPath.equals(filePath)) {
				throw new Exception(
						" invocation #" + invocation.getIndex() + " ends outside active buid configuration file:\n"
								+ activeBuildConfigPath.toOSString() 
								+ "\n(line #" + invocationState.fEndLine + " in " + invocationState.fEndFile + ")");
			}
			CompileInvocation compileInvocation = new CompileInvocation(invocation);
			compileInvocation.setToolCompat(invocation.getState().fToolCompat);
			compileInvocation.setCompilationRoot( invocation.getState().fCompilationRoot );
			// Directives are re-read from disk per invocation, so the build config file is opened
			// once for each invocation.
			compileInvocation.setDirectives( getDirectives( invocationState, activeBuildConfigPath.toOSString()) );			
			compileInvocation.setEnvMap( getEnvMap( invocationState.fDVTDefinedEnvVariablesMap ) );
			compileModel.addInvocation(compileInvocation);
		}
		//generate content using model and template
		String result = null;
		try {
			result = CompileScriptGenerator.INSTANCE.getContent(templateLocation, compileModel);
		} catch (TemplateException | ParseException e) {
			FreemarkerConsoleViewer.INSTANCE.print( e.getMessage(), getProject());
			throw e;
		}
		if (result == null) {
			return "";
		}
		//write result
		DVTFileUtils.getInstance().writeStringToFile(resultFile, result, false);
		if (!resultFile.setExecutable( true )) {
			throw new Exception ("Unable to make result script executable: " + resultFile.getAbsolutePath() );
		}
		return resultFile.getAbsolutePath();
	}

	/**
	 * Same relative-to-project rule as the template and script paths, applied to file names stored
	 * in the invocation state.
	 */
	private IPath getPath(IProject project, String fileStr) {
		IPath filePath = Path.fromOSString( fileStr );
		if (!filePath.isAbsolute()) { //if not absolute compute relative to project
			filePath = project.getLocation().append(filePath);
		} 
		return filePath;
	}
	
	/**
	 * Keeps only each definition's value text under its name. The map must be non-null, since
	 * entrySet is called on it directly.
	 */
	private Map<String, String> getEnvMap(
			Map<String, BuildConfigParser.Definition> map) {
		Map<String, String> result = new HashMap<>();
		map.entrySet().forEach( e -> result.put(e.getKey(), e.getValue().value));
		return result;
	}

	/**
	 * Reads bytes fStartOffset up to fEndOffset of the build config file and lexes them. Each
	 * token starting with a dash is joined with as many following tokens as getNofArgs reports for
	 * its name without the dash. For example, if getNofArgs("incdir") is 1, the tokens -incdir,
	 * inc and a.sv give '-incdir inc' and 'a.sv'. An empty list is returned when skip or the
	 * single read delivers fewer bytes than requested.
	 */
	private List<String> getDirectives(BuildConfigParser.InvocationState invocationState, String activeBuildConfig) throws Exception {
		List<String> result = new ArrayList<>();
		try (InputStream fis = new BufferedInputStream(new FileInputStream(activeBuildConfig))) {
			if (fis.skip(invocationState.fStartOffset) != invocationState.fStartOffset) {
				return result;
			}
			// Requires fEndOffset not before fStartOffset; a negative length makes the array
			// allocation throw.
			int length = invocationState.fEndOffset - invocationState.fStartOffset;
			byte[] content = new byte[length];
			if ( fis.read(content) != length) {
				return result;
			}
			//feed the text to a lexer
			BuildConfigLexer lexer = new BuildConfigLexer( new ByteArrayInputStream(content));
			// This resolver is the lexer's listener. Its reportProblem and registerComment do
			// nothing, so lexer problems and comments are dropped.
			lexer.setParser(this);
			Token tok = null;
			while ((tok = lexer.nextToken()) != null && tok.getType() != Token.EOF_TYPE) {
				String directive = tok.getText();
				if ( directive.startsWith("-")) {
					//try to see how many arguments a directive has
					int nofArgs = invocationState.getNofArgs(directive.substring(1) );
					for( int i = 0; i < nofArgs; i++) {
						tok = lexer.nextToken();
						// If input ends inside a directive's arguments, the tokens gathered so far
						// are kept as the directive.
						if ( tok == null || tok.getType() == Token.EOF_TYPE) {
							break;
						}
						directive = directive.concat(" ").concat(tok.getText());
					}
				}
				result.add(directive);
			}
		}
		return result;
	}

	/**
	 * Maps the incremental file to the invocation numbers recorded on its parsed file instances
	 * and returns those invocations. The result is empty when the project has neither of the two
	 * natures checked, or when no file instances are found. Numbers are collected in a HashSet, so
	 * each invocation appears once, in set iteration order rather than build order.
	 */
	private List<Invocation> computeRelevantInvocations(List<Invocation> invocations, IProject project,
			IFile incrementalFile) throws Exception {
		List<Invocation> result = new ArrayList<>();
		if ( ! (DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature")) &&
				!DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			// no supported language
			return result;
		}
		List<? extends IDVTFileInstance> fileInstances = RfMixedLangManager.getInstance().getFileInstances( project, 
				DVTFileUtils.getInstance().resource2parser(incrementalFile));
		if ( fileInstances == null) {
			return result;
		}
		Set<Integer> invocNumbers = new HashSet<>();
		fileInstances.stream().forEach( (IDVTFileInstance fileInstance) -> { invocNumbers.add( fileInstance.getInvocNumber()); });
		for( Integer invocNo : invocNumbers) {
			// Negative invocation numbers are skipped rather than reported.
			if ( invocNo < 0) {
				continue;
			}
			// A number beyond the current invocation list means the parsed data and the build
			// config disagree, so resolution stops with a rebuild hint.
			if ( invocNo >= invocations.size()) {
				throw new Exception("The project database is out of sync, please rebuild the project (invocation index out of range).");
			}
			result.add(invocations.get(invocNo) );
		}
		return result;
	}

	/**
	 * Lexer callback; returning null means lexing problems produce no problem object.
	 */
	@Override
	public DVTProblem reportProblem(int type, String message, String fileName, int line) {
		return null;
	}

	@Override
	public void registerComment(String docString, int lineStart) {
	}

}
