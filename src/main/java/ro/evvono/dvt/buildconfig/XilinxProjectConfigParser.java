/*
 * Base for Xilinx project parsers that turn a project file into compile-argument text.
 * getAutoconfigResult fixes the call order: getProjectNatures, then parse (project configuration
 * followed by source files), then the subclass's internalGetAutoconfigResult. Subclasses share
 * globalHeader and the nature flags through protected fields. getPartialAutoConfigResultFor
 * renders include directories, defines and per-library file groups using the subclass's
 * compat-mode hook.
 */
package ro.evvono.dvt.buildconfig;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.builders.DVTBuildConsole;

/**
 * 
 * XilinxProjectConfigParser class provides base functionality for parsers that
 * translate information from Xilinx Project file into a compile line and other parameters.
 */
public abstract class XilinxProjectConfigParser extends XilinxConfigParser {
	/** Directive used to specify a location where to search for included files */
	protected static final String INCDIR_DIRECTIVE	= "+incdir+";
	/** Directive used to specify the top level module */
	protected static final String TOP_DIRECTIVE	    = "-top ";
		/** Directive used to specify a new define */
	protected static final String DEFINE_DIRECTIVE	= "+define+";
	/** Directive used to initialize libraries */
	protected static final String DVT_PREPEND_INIT	= "+dvt_prepend_init";
	/** Directive used to initialize libraries */
	protected static final String DVT_INIT	= "+dvt_init";
	/** Directive used to specify target library for compiling source files */
	protected static final String WORK              = "-work ";
	
	/**
	 * Prefix of the compat-mode token that subclasses return, as in +questa.vcom.
	 */
	protected static final String QUESTA_PREFIX = "+questa.";
	
	protected boolean hasVHDLNature = false;
	protected boolean hasVlogNature = false;
	
	protected String globalHeader = "";

	/**
	 * Copied from the caller's parameters; subclasses read it to avoid emitting the Xilinx library
	 * directives a second time.
	 */
	protected boolean hasPreviousInitXilinxInvocation;

	/**
	 * Verilog-family syntax names; only file groups with one of these syntaxes get the define and
	 * include-directory lines.
	 */
	private static Set<String> vlogSyntaxNames = new HashSet<String>();
	static {
		vlogSyntaxNames.add(XilinxVivadoParser.VivadoFileTypes.SYSTEM_VERILOG_FILE.dvtSyntaxName);
		vlogSyntaxNames.add(XilinxVivadoParser.VivadoFileTypes.VERILOG_FILE.dvtSyntaxName);
		vlogSyntaxNames.add(XilinxVivadoParser.VivadoFileTypes.VERILOG_HEADER_FILE.dvtSyntaxName);
		vlogSyntaxNames.add(XilinxISEParser.ISEFileTypes.FILE_VERILOG.dvtSyntaxName);
	}

	/**
	 * Constructor.
	 * 
	 * @param xmlFile
	 * @param projectRoot
	 * @throws Exception
	 */
	public XilinxProjectConfigParser(File xmlFile, String projectRoot,
			BuildConfigParser.AutoConfigParameters parameters,
			DVTBuildConsole logConsole,
			IProgressMonitor buildConfigMonitor) throws Exception {
		super(xmlFile, projectRoot, logConsole, buildConfigMonitor);

		// With null parameters the header starts empty and hasPreviousInitXilinxInvocation stays
		// false.
		if (parameters != null) {
			if (parameters.reuseText != null
					&& !parameters.reuseText.trim().isEmpty()) {
				// Reuse text that is only whitespace is ignored. Otherwise it follows +dvt_init
				// with nothing in between and ends with a line break.
				this.globalHeader += DVT_INIT + parameters.reuseText + NEW_LINE;
			}
			hasPreviousInitXilinxInvocation = parameters.hasPreviousInitXilinxInvocation;
		}
	}

	public AutoConfigResult getAutoconfigResult() throws Exception {
		// Natures are set first because parseProjectConfiguration may read the nature flags.
		this.getProjectNatures();
		this.parse();
		return this.internalGetAutoconfigResult();
	}

	@Override
	public void parse() throws Exception {
		this.parseProjectConfiguration();
		this.parseSourceFiles();
	}

	public abstract void parseProjectConfiguration() throws Exception;
	public abstract void parseSourceFiles() throws Exception;

	protected AutoConfigResult getPartialAutoConfigResultFor(Set<String> incdirs,
															 Map<String, String> defines,
															 Map<String, XilinxFilesContainer> librariesToFileContainers) {
		// Cancellation, here or between libraries, returns a bare CANCELED result and drops
		// everything built so far.
		if (this.buildConfigMonitor.isCanceled()) {
			return new AutoConfigResult(AutoConfigResult.Status.CANCELED);
		}
		AutoConfigResult result = new AutoConfigResult(AutoConfigResult.Status.OK,
				AutoConfigResult.AlgorithmKind.XILINX);

		// The include and define strings are built once and repeated before every Verilog-family
		// group.
		String incdirsString = "";
		for (String incdirValue : incdirs) {
			incdirsString = incdirsString + INCDIR_DIRECTIVE + incdirValue
					+ NEW_LINE;
		}

		String definesString = "";
		for (Map.Entry<String, String> define : defines.entrySet()) {
			definesString = definesString + DEFINE_DIRECTIVE + define.getKey()
					+ "=" + define.getValue() + NEW_LINE;
		}

		for (Map.Entry<String, XilinxFilesContainer> libraryToFileContainers : librariesToFileContainers
				.entrySet()) {
			if (this.buildConfigMonitor.isCanceled()) {
				return new AutoConfigResult(AutoConfigResult.Status.CANCELED);
			}
			String libraryName = libraryToFileContainers.getKey();
			XilinxFilesContainer filesContainer = libraryToFileContainers.getValue();
			for (Map.Entry<String, Collection<String>> syntaxToFiles : 
						filesContainer.syntaxToFilePaths.entrySet()) {
				String syntaxName = syntaxToFiles.getKey();
				// Each library and syntax pair opens its own section; for example, library work
				// with Verilog_2001 in an ISE project gives +dvt_init+questa.vlog -work work,
				// followed by the unmap lines naming that syntax.
				String libraryInit = DVT_INIT
						+ this.getCompatModeForSyntax(syntaxName)
						+ WORK + libraryName + NEW_LINE;
				result.append(libraryInit)
						.append("+dvt_ext_unmap_all\n+dvt_ext_unmapped_syntax+" + syntaxName + NEW_LINE);
				if (vlogSyntaxNames.contains(syntaxName)) {
					if (!definesString.isEmpty()) {
						// The extra line break leaves a blank line after the define block.
						result.append(definesString + NEW_LINE);
					}
					if (!incdirsString.isEmpty()) {
						result.append(incdirsString + NEW_LINE);
					}
				}
				Collection<String> filePaths = syntaxToFiles.getValue();
				for (String filePath : filePaths) {
					result.append(filePath + NEW_LINE);
				}
				// A blank line separates consecutive groups.
				result.append(NEW_LINE);
			}
		}
		return result;
	}
	
	protected abstract AutoConfigResult internalGetAutoconfigResult() throws Exception;
	public abstract String[] getProjectNatures() throws Exception;
	protected abstract String getCompatModeForSyntax(String syntaxName);

}
