package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider,
		IBuildConfigLexerListener {
	private BuildConfigFile fPropertyFile;

	private InvocationState fInvocationState;

	public String fIrunLocation;
	public String fXrunLocation;

	public MinusXVMSpecification fUvmHomeOverride;

	public List<String> fGlobalExtraTopFiles = new ArrayList<>();

	private int fInvocationIndex;

	public boolean fHasNtbOptsUvmCompilation;

	/**
	 * A methodology option value together with the token it came from. Equality and hashing use
	 * both fields, and both may be null.
	 */
	private static class MinusXVMSpecification implements Serializable {
		private static final long serialVersionUID = 1L;

		String string;
		BuildConfigToken token;

		public MinusXVMSpecification(String string, Token token) {
			this.string = string;
			this.token = (BuildConfigToken) token;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((string == null) ? 0 : string.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (!(obj instanceof MinusXVMSpecification))
				return false;
			MinusXVMSpecification other = (MinusXVMSpecification) obj;
			if (string == null) {
				if (other.string != null)
					return false;
			} else if (!string.equals(other.string))
				return false;
			if (token == null) {
				if (other.token != null)
					return false;
			} else if (!token.equals(other.token))
				return false;
			return true;
		}
	}

	public enum InvocationKind {
		REGULAR, AUTO, AUTO_GLUE, QUESTA, QUESTA_GLUE, XILINX, XILINX_GLUE, ALTERA, ALTERA_GLUE, MAKELIB, MAKELIB_UVM, MAKELIBPOST, PREPEND, UVVM, UVVM_GLUE, UVVM_VVC, UVVM_VVC_GLUE, OSVVM, OSVVM_GLUE, FROM_SIMLOG, FROM_SIMLOG_GLUE, PRECOMPILED_DB_LOAD, PRECOMPILED_DB_LOAD_GLUE, REUSE_CONFIG
	}

	/**
	 * Used only for control flow. Suppressing the stack trace keeps the throw inexpensive.
	 */
	private static class ContinueParsingException extends RuntimeException {
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * Closes the current invocation: it resolves the library, syntaxes, methodology libraries and
	 * diagnostics, then returns it. Returns null when no invocation is open.
	 */
	private Invocation createInvocation(DirTok endToken, boolean tokenIsLast) {
		if (fInvocationState == null)
			return null;

		fInvocationState.fEndFile = endToken == null ? fPropertyFile.getPath() : endToken.token.getFilename();
		fInvocationState.fEndLine = endToken == null ? 0 : endToken.token.getLine();
		// The end offset points past the token only when the token is the last one of the
		// invocation; otherwise the invocation ends where the token starts, so the token belongs
		// to the next invocation.
		fInvocationState.fEndOffset = endToken == null ? 0 : endToken.token.getOffset() + (tokenIsLast ? endToken.token.getLength() : 0);

		// Only one -work style specification is kept per invocation. Questa-compatible tools keep
		// the last one and the others keep the first; the entry used is removed, so the loop below
		// reports only the ignored ones.
		if (fInvocationState.fKind != InvocationKind.MAKELIB && !fInvocationState.fMinusWorkSpecifications.isEmpty()) {
			if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat))
				fInvocationState.fLibrary = fInvocationState.fMinusWorkSpecifications.removeLast().library;
			else
				fInvocationState.fLibrary = fInvocationState.fMinusWorkSpecifications.removeFirst().library;
		}

		if (fInvocationState.fKind != InvocationKind.MAKELIB) {
			for (MinusWorkSpecification mWS : fInvocationState.fMinusWorkSpecifications) {
				// The severity and the message wording follow the same Questa rule as the removal
				// above, so the report names whichever specification was actually kept.
				int severity = QUESTA_TOOLS.contains(fInvocationState.fToolCompat) ? 2 : 1;
				String firstLast = QUESTA_TOOLS.contains(fInvocationState.fToolCompat) ? "last" : "first";

				String message = new StringBuilder().append("The ").append(mWS.directive).append(" directive can only be specified once per invocation.\n").append("This directive will be ignored, the ").append(firstLast).append(" one will be considered.").toString();
				reportProblem(severity, message, mWS.token);
			}
		}

		for (String libName : fInvocationState.fVlogIrunPkgSearches) {
			// The name "worklib" is stored as "work", so both spellings refer to the same library.
			if ("worklib".equals(libName))
				libName = "work";
			// These properties take the library chosen above, so they must be added after the
			// -work resolution.
			fInvocationState.fProperties.add(new BuildConfigProperty(20, libName).setAttribute("ATTRIBUTE_INVOCATION_LIBRARY", fInvocationState.fLibrary));
		}

		for (String libName : fInvocationState.fVlogLiblists) {
			fInvocationState.fProperties.add(new BuildConfigProperty(21, libName).setAttribute("ATTRIBUTE_INVOCATION_LIBRARY", fInvocationState.fLibrary));
		}

		if (QUESTA_TOOLS.contains(fInvocationState.fToolCompat)) {
			processQuestaCompatSyntaxForLanguage();

			// A forced syntax replaces every syntax in its key set. It applies both to the default
			// for unmapped files and to each extension mapping whose current syntax falls in that
			// set.
			for (EnumSet<LanguageSyntax> key : fInvocationState.fQuestaForceSyntaxForLanguage.keySet()) {
				if (key.contains(fInvocationState.fSyntaxForUnmapped))
					fInvocationState.fSyntaxForUnmapped = fInvocationState.fQuestaForceSyntaxForLanguage.get(key);

				for (String ext : fInvocationState.fExtensionSyntax.keySet())
					if (key.contains(fInvocationState.fExtensionSyntax.get(ext)))
						fInvocationState.fExtensionSyntax.put(ext, fInvocationState.fQuestaForceSyntaxForLanguage.get(key));
			}
		}

		if (IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
			// first pass: resolve the language syntax of each file from its name
			if (!fInvocationState.fProperties.isEmpty()) {
				// The list is walked backwards. Only kind 0 entries without an explicit keyword
				// set get a syntax from their file name, and finding an e file sets fHasEFiles.
				for (int i = fInvocationState.fProperties.size() - 1; i >= 0; i--) {
					BuildConfigProperty property = fInvocationState.fProperties.get(i);
					if (property.getKind() == 0 && property.getAttribute("ATTRIBUTE_DVTKWSET") == null) {
						LanguageSyntax syntaxByMap = getLanguageSyntaxForFilename(property.getValue());
						if (syntaxByMap != null) {
							if (syntaxByMap.languageKind == LanguageKind.E)
								fInvocationState.fHasEFiles = true;
							property.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", syntaxByMap);
						}
					}
				}
			}

			// Each forced language option rewrites the already resolved per-file syntaxes, the
			// unmapped default and the extension map in the same way, so that all three stay
			// consistent.
			for (LanguageKind lk : fInvocationState.fIusForceSyntaxForLanguage.keySet()) {
				if (lk == LanguageKind.VLOG) {
					if ("-sv".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk)) || "+sv".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_1800_2012;

						for (String ext : fInvocationState.fExtensionSyntax.keySet())
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VLOG)
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.SYSTEMVERILOG_1800_2012);
					} else if ("-v1995".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						// -v1995 only downgrades the 2001 and 2005 Verilog flavours. Other Verilog
						// syntaxes, such as SystemVerilog, are left unchanged.
						if (Arrays.asList(LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2005).contains(fInvocationState.fSyntaxForUnmapped)) {
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_1364_1995_IUS;
						}

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (Arrays.asList(LanguageSyntax.VERILOG_1364_2001, LanguageSyntax.VERILOG_1364_2001_noconfig, LanguageSyntax.VERILOG_1364_2005).contains(fInvocationState.fExtensionSyntax.get(ext)))
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VERILOG_1364_1995_IUS);
						}
					} else if ("-ams".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == 0 && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								if (ls.languageKind == LanguageKind.VLOG)
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VERILOG_AMS_23);
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VERILOG_AMS_23;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VLOG) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VERILOG_AMS_23);
							}
						}
					} else if ("-svams_2019".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == 0 && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								if (ls.languageKind == LanguageKind.VLOG)
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SYSTEMVERILOG_AMS);
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VLOG)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.SYSTEMVERILOG_AMS;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VLOG) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.SYSTEMVERILOG_AMS);
							}
						}
					}
				} else if (lk == LanguageKind.VHDL) {
					if ("-v93".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == 0 && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								// When the unmapped default is VHDL 1076.1-1999, the -v93 and
								// -v200x options do not override it or the per-file syntaxes. This
								// keeps an earlier AMS choice in place.
								if (ls.languageKind == LanguageKind.VHDL && fInvocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_1993);
								}
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL && fInvocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1993;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VHDL && fInvocationState.fExtensionSyntax.get(ext) != LanguageSyntax.VHDL_1076_1_1999) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VHDL_1076_1993);
							}
						}
					} else if ("-v200x".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == 0 && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								if (ls.languageKind == LanguageKind.VHDL && fInvocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999) {
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_2008);
								}
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL && fInvocationState.fSyntaxForUnmapped != LanguageSyntax.VHDL_1076_1_1999)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_2008;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VHDL && fInvocationState.fExtensionSyntax.get(ext) != LanguageSyntax.VHDL_1076_1_1999) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VHDL_1076_2008);
							}
						}
					} else if ("-ams".equals(fInvocationState.fIusForceSyntaxForLanguage.get(lk))) {
						for (BuildConfigProperty p : fInvocationState.fProperties) {
							if (p.getKind() == 0 && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")) {
								LanguageSyntax ls = (LanguageSyntax) p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX");
								if (ls.languageKind == LanguageKind.VHDL)
									p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.VHDL_1076_1_1999);
							}
						}

						if (fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.VHDL)
							fInvocationState.fSyntaxForUnmapped = LanguageSyntax.VHDL_1076_1_1999;

						for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
							if (fInvocationState.fExtensionSyntax.get(ext).languageKind == LanguageKind.VHDL) {
								fInvocationState.fExtensionSyntax.put(ext, LanguageSyntax.VHDL_1076_1_1999);
							}
						}
					}
				}
			}

			String cadenceLocation = null;
			String runType = null;

			if (fInvocationState.fToolCompat == ToolCompat.IUS_IRUN) {
				cadenceLocation = fIrunLocation;
				runType = "irun";
			} else if (fInvocationState.fToolCompat == ToolCompat.XCELIUM_XRUN) {
				cadenceLocation = fXrunLocation;
				runType = "xrun";
			} else {
				// An IUS-family tool other than irun or xrun has no installation location to
				// resolve -ovm or -uvm against. The remaining steps are abandoned by throwing this
				// stackless exception.
				throw new ContinueParsingException();
			}

			// -ovmhome takes precedence over -ovm. Both are looked up in the map for the current
			// tool, which must already contain an entry for that tool.
			MinusXVMSpecification minusOvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovmhome");

			if (minusOvm == null)
				minusOvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovm");

			if (minusOvm != null) {
				// "default" means the library shipped with the tool installation. The enhanced
				// CDNS layout is tried first, then the older tools/ovm layout, and finally the
				// environment variables.
				if ("default".equals(minusOvm.string)) {
					if (cadenceLocation == null) {
						reportProblem(2, new StringBuilder().append("Unable to infer $OVM_HOME from ").append(runType).append(" installation, please check that ").append(runType).append(" is available in the shell where you started DVT.\n").append("Falling back to $").append("OVM_HOME").append(" or $").append("DVT_OVM_HOME").toString(), minusOvm.token);
						getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", minusOvm.token);
					} else {
						File defaultEnhancedOvm = new File(cadenceLocation, "tools/methodology/OVM/CDNS-2.1.2");
						if (defaultEnhancedOvm.exists()) {
							new XvmProps(minusOvm.token, defaultEnhancedOvm.getAbsolutePath()).svTop("src/ovm_pkg.sv").incdir("src").submit(1);
						} else {
							File oldOvm = new File(cadenceLocation, "tools/ovm");
							if (oldOvm.exists()) {
								new XvmProps(minusOvm.token, oldOvm.getAbsolutePath()).svTop("src/ovm_pkg.sv").incdir("src").submit(1);
							} else {
								reportProblem(2, new StringBuilder().append("Unable to infer $OVM_HOME from ").append(runType).append(" installation, ").append(defaultEnhancedOvm).append(" does not exist\n").append("Falling back to $").append("OVM_HOME").append(" or $").append("DVT_OVM_HOME").toString(), minusOvm.token);
								getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", minusOvm.token);
							}
						}
					}
				} else {
					// An explicit value is first resolved as a path relative to the compilation
					// root. If nothing exists there, it is taken as a version name under the
					// tool's methodology directory.
					String relativeOrAbsolutePath = getPathFromString(getCompilationRootConsideringMinusF(), minusOvm.string, IBuildConfigParserConstants.PathType.DIR, false, false, 0, minusOvm.token);

					if (new File(relativeOrAbsolutePath).exists()) {
						new XvmProps(minusOvm.token, relativeOrAbsolutePath).svTop("src/ovm_pkg.sv").incdir("src").submit(1);
					} else {
						if (cadenceLocation == null) {
							reportProblem(2, new StringBuilder().append("Unable to infer $OVM_HOME from ").append(runType).append(" installation, please check that ").append(runType).append(" is available in the shell where you started DVT.\n").append("Falling back to $").append("OVM_HOME").append(" or $").append("DVT_OVM_HOME").toString(), minusOvm.token);
							getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", minusOvm.token);
						} else {
							File userEnhancedOvm = new File(cadenceLocation, new StringBuilder().append("tools/methodology/OVM/").append(minusOvm.string).toString());

							if (userEnhancedOvm.exists()) {
								new XvmProps(minusOvm.token, userEnhancedOvm.getAbsolutePath()).svTop("src/ovm_pkg.sv").incdir("src").submit(1);
							} else {
								reportProblem(1, new StringBuilder().append("Unable locate the specified OVM library, tried:\n").append(relativeOrAbsolutePath).append(NEWLINE).append(userEnhancedOvm.getAbsolutePath()).toString(), minusOvm.token);
							}
						}
					}
				}
			}

			MinusXVMSpecification minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmhome");
			MinusXVMSpecification minusUvmExtHome = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmexthome");
			boolean minusMlUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).containsKey("-ml_uvm");
			final MinusXVMSpecification plusUvmHomeOverride = fUvmHomeOverride;

			// -uvmexthome without -uvmhome only produces a warning. The extension home is still
			// used below if it exists.
			if (minusUvm == null && minusUvmExtHome != null)
				reportProblem(2, "'-uvmexthome' should be used in conjunction with '-uvmhome'");

			// -uvmhome wins over -uvm and -ml_uvm. When -ml_uvm is present, it replaces -uvm as
			// the fallback specification.
			if (minusUvm == null && !minusMlUvm) {
				minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
			} else if (minusUvm == null && minusMlUvm) {
				minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ml_uvm");
			}

			// A global UVM home override replaces the specification only when some UVM option was
			// given. It never enables UVM on its own.
			if (minusUvm != null && plusUvmHomeOverride != null) {
				minusUvm = plusUvmHomeOverride;
			}

			if (minusUvm != null) {
				if ("default".equals(minusUvm.string)) {
					if (cadenceLocation == null) {
						reportProblem(2, new StringBuilder().append("Unable to infer $UVM_HOME from ").append(runType).append(" installation, please check that ").append(runType).append(" is available in the shell where you started DVT.\n").append("Falling back to $").append("UVM_HOME").append(" or $").append("DVT_UVM_HOME").toString(), minusUvm.token);
						getMinusXvm(minusMlUvm ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvm.token);
					} else {
						File defaultEnhancedUvm = new File(cadenceLocation, "tools/methodology/UVM/CDNS-1.1d/sv");
						if (defaultEnhancedUvm.exists()) {
							// The ml and additions packages are added before the base UVM package.
							// They share the same token but use a different submit level.
							if (minusMlUvm)
								new XvmProps(minusUvm.token, new File(defaultEnhancedUvm.getParentFile(), "ml").getAbsolutePath()).svTop("sv/ml_uvm_pkg.sv").incdir("sv").submit(2);
							new XvmProps(minusUvm.token, new File(defaultEnhancedUvm.getParentFile(), "additions").getAbsolutePath()).svTop("sv/cdns_uvm_pkg.sv").incdir("sv").submit(2);

							new XvmProps(minusUvm.token, defaultEnhancedUvm.getAbsolutePath()).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
						} else {
							File oldUvm = new File(cadenceLocation, "tools/uvm/uvm_lib/uvm_sv");
							if (oldUvm.exists()) {
								new XvmProps(minusUvm.token, oldUvm.getAbsolutePath()).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
							} else {
								reportProblem(2, new StringBuilder().append("Unable to infer $UVM_HOME from ").append(runType).append(" installation, ").append(defaultEnhancedUvm).append("does not exist\n").append("Falling back to $").append("UVM_HOME").append(" or $").append("DVT_UVM_HOME").toString(), minusUvm.token);
								getMinusXvm(minusMlUvm ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvm.token);
							}
						}
					}
				} else {
					String relativeOrAbsolutePath = getPathFromString(getCompilationRootConsideringMinusF(), minusUvm.string, IBuildConfigParserConstants.PathType.DIR, false, false, 0, minusUvm.token);

					if (new File(relativeOrAbsolutePath).exists()) {

						String relativeOrAbsolutePathExt = minusUvmExtHome != null
											? getPathFromString(getCompilationRootConsideringMinusF(),
																minusUvmExtHome.string, IBuildConfigParserConstants.PathType.DIR, false, false, 0,
																		minusUvmExtHome.token)
							: "";

						// The additions directory comes from -uvmexthome when that path exists,
						// and from the UVM home otherwise.
						File uvmAdditionsHome = minusUvmExtHome != null && new File(relativeOrAbsolutePathExt).exists() ? new File(new File(relativeOrAbsolutePathExt), "additions" ) : new File(new File(relativeOrAbsolutePath), "additions" );
						File uvmhomeSlashSv;

						try {
							// The real path is checked so that a home given directly as its "sv"
							// directory, or a symlink to one, is not extended to sv/sv. If the
							// path cannot be resolved, "sv" is appended.
							Path realPath = Paths.get(relativeOrAbsolutePath).toRealPath();
							Path svSuffix = Paths.get("sv");
							if (realPath != null && realPath.endsWith(svSuffix) ) {
								uvmhomeSlashSv = new File(relativeOrAbsolutePath);
							} else {
								uvmhomeSlashSv = new File(relativeOrAbsolutePath, "sv");
							}
						} catch (IOException | SecurityException | InvalidPathException e) {
							uvmhomeSlashSv = new File(relativeOrAbsolutePath, "sv");
						}

						if (uvmhomeSlashSv.exists()) {
							if (minusMlUvm)
								new XvmProps(minusUvm.token, new File(new File(relativeOrAbsolutePath), "ml").getAbsolutePath()).svTop("sv/ml_uvm_pkg.sv").incdir("sv").submit(2);

							new XvmProps(minusUvmExtHome != null ? minusUvmExtHome.token : minusUvm.token, uvmAdditionsHome.getAbsolutePath()).svTop("sv/cdns_uvm_pkg.sv").incdir("sv").submit(2);
							new XvmProps(minusUvm.token, uvmhomeSlashSv.getAbsolutePath()).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
						} else {
							if (minusMlUvm)
								new XvmProps(minusUvm.token, new File(new File(relativeOrAbsolutePath), "uvm_lib/uvm_ml").getAbsolutePath()).svTop("sv/ml_uvm_pkg.sv").incdir("sv").submit(2);

							new XvmProps(minusUvmExtHome != null ? minusUvmExtHome.token : minusUvm.token, uvmAdditionsHome.getAbsolutePath()).svTop("sv/cdns_uvm_pkg.sv").incdir("sv").submit(2);

							new XvmProps(minusUvm.token, relativeOrAbsolutePath).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
						}

					} else {
						if (cadenceLocation == null) {
							reportProblem(2, new StringBuilder().append("Unable to infer $UVM_HOME from ").append(runType).append(" installation, please check that ").append(runType).append(" is available in the shell where you started DVT.\n").append("Falling back to $").append("UVM_HOME").append(" or $").append("DVT_UVM_HOME").toString(), minusUvm.token);
							getMinusXvm(minusMlUvm ? "-ml_uvm" : "-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvm.token);
						} else {
							// For a version name, the candidate is
							// tools/methodology/UVM/<name>/sv. Its parent directory holds the ml
							// and additions packages.
							File userEnhancedUvm = new File(cadenceLocation, new StringBuilder().append("tools/methodology/UVM/").append(minusUvm.string).append("/sv").toString());

							if (userEnhancedUvm.exists()) {
								if (minusMlUvm)
									new XvmProps(minusUvm.token, new File(userEnhancedUvm.getParentFile(), "ml").getAbsolutePath()).svTop("sv/ml_uvm_pkg.sv").incdir("sv").submit(2);
								new XvmProps(minusUvm.token, new File(userEnhancedUvm.getParentFile(), "additions").getAbsolutePath()).svTop("sv/cdns_uvm_pkg.sv").incdir("sv").submit(2);

								new XvmProps(minusUvm.token, userEnhancedUvm.getAbsolutePath()).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
							} else {
								reportProblem(1, new StringBuilder().append("Unable locate the specified UVM library, tried:\n").append(relativeOrAbsolutePath).append(NEWLINE).append(userEnhancedUvm.getAbsolutePath()).toString(), minusUvm.token);
							}
						}
					}
				}
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.VCS_VLOGAN) {
			MinusXVMSpecification uvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("uvm");
			if (uvmSpecification != null && fUvmHomeOverride != null) {
				uvmSpecification = fUvmHomeOverride;
			}

			// The full UVM package, with its top files, is compiled at most once. After that,
			// fHasNtbOptsUvmCompilation is set and later invocations that have top files only get
			// the include directories and the optional wrapper location.
			if (uvmSpecification != null && (!fInvocationState.hasTopFiles() || !fHasNtbOptsUvmCompilation) ) {
				new XvmProps(uvmSpecification.token, uvmSpecification.string).svTop("/uvm_pkg.sv").cTop("dpi//uvm_dpi.cc").incdir("").submit(1);
				fHasNtbOptsUvmCompilation = true;
			} else if (uvmSpecification != null) {
				new XvmProps(uvmSpecification.token, uvmSpecification.string).incdir("").submit(1);

				String vcsWrapLocation =  getVcsWrapLocation(uvmSpecification.token) ;
				if ( vcsWrapLocation != null )
					new XvmProps(uvmSpecification.token, vcsWrapLocation).incdir("").submit(1);
			} else {
				MinusXVMSpecification minusOvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovm");
				if (minusOvmSpecification != null) {
					getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", minusOvmSpecification.token, false);
				}

				MinusXVMSpecification minusUvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
				if (minusUvmSpecification != null) {
					getMinusXvm("-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", minusUvmSpecification.token, false);
				}
			}

			MinusXVMSpecification vmmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("vmm");
			MinusXVMSpecification minusVmmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-vmm");
			// A plain vmm specification takes precedence over -vmm.
			if (vmmSpecification != null) {
				new XvmProps(vmmSpecification.token, vmmSpecification.string).svTop("/vmm.sv").incdir("").submit(1);
			} else if (minusVmmSpecification != null) {
				getMinusXvm("-vmm", "sv", "sv/vmm.sv", null, "VMM_HOME", "DVT_VMM_HOME", minusVmmSpecification.token, false);
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			MinusXVMSpecification minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmhome");
			MinusXVMSpecification minusUvmHome = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmhome");
			MinusXVMSpecification minusUvmExtHome = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvmexthome");
			final MinusXVMSpecification plusUvmHomeOverride = fUvmHomeOverride;

			if (minusUvm == null && minusUvmExtHome != null)
				reportProblem(2, "'-uvmexthome' should be used in conjunction with '-uvmhome'");

			if (minusUvm == null) {
				minusUvm = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
			}

			if (minusUvm != null && plusUvmHomeOverride != null) {
				minusUvm = plusUvmHomeOverride;
			}

			if (minusUvm != null) {
				// When neither -uvmhome nor an override is present, the compiled library path
				// decides the Questa home and the UVM version segment. Without that path, the
				// Questa installation and "uvm-1.1d" are used.
				if (minusUvmHome == null && plusUvmHomeOverride == null) {
					String questaHome = fInvocationState.fQuestaCompiledUvmLib != null
							? new File(fInvocationState.fQuestaCompiledUvmLib).getParent()
							: QuestaHome.get();

					String questaUvmSegment = fInvocationState.fQuestaCompiledUvmLib != null
							? org.eclipse.core.runtime.Path.fromOSString(fInvocationState.fQuestaCompiledUvmLib).lastSegment()
							: "uvm-1.1d";

					getDefaultQuestaMinusUvm(minusUvm, questaHome, questaUvmSegment);
				} else {
					String relativeOrAbsolutePath = getPathFromString(
							getCompilationRootConsideringMinusF(),
							minusUvm.string, IBuildConfigParserConstants.PathType.DIR, false, false, 0, minusUvm.token);

					final File specifiedPath = new File(relativeOrAbsolutePath);

					// The parent directory and the last segment of an existing path are used as
					// the Questa home and the version. These values only matter for the fallback
					// when the path does not exist.
					String questaHome = specifiedPath.exists()
							? specifiedPath.getParent()
							: QuestaHome.get();

					String questaUvmSegment = specifiedPath.exists()
							   ? org.eclipse.core.runtime.Path.fromOSString(relativeOrAbsolutePath).lastSegment()
							   : "uvm-1.1d";

					if (specifiedPath.exists()) {
						String relativeOrAbsolutePathExt = minusUvmExtHome != null
										? getPathFromString(getCompilationRootConsideringMinusF(),
															minusUvmExtHome.string, IBuildConfigParserConstants.PathType.DIR, false, false, 0,
															minusUvmExtHome.token)
										: "";

						// With -uvmexthome, the Questa UVM package comes from the extension home
						// when that path exists. Otherwise it comes from the UVM home.
						File uvmAdditionsHome = minusUvmExtHome != null && new File(relativeOrAbsolutePathExt).exists()
										? new File(relativeOrAbsolutePathExt)
										: new File(relativeOrAbsolutePath);


						new XvmProps(minusUvmExtHome != null ? minusUvmExtHome.token : minusUvm.token,
								uvmAdditionsHome.getAbsolutePath()).svTop("src/questa_uvm_pkg.sv").incdir("src").submit(2);
						new XvmProps(minusUvm.token, relativeOrAbsolutePath).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
					} else {
						reportProblem(1, new StringBuilder().append("The specified location does not exist: ").append(specifiedPath).append("\n").append("Falling back to $").append("UVM_HOME").append(", Questa installation location or $").append("DVT_UVM_HOME").toString(), minusUvm.token);

						getDefaultQuestaMinusUvm(minusUvm, questaHome, questaUvmSegment);
					}
				}
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG) {
			MinusXVMSpecification uvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
			final MinusXVMSpecification plusUvmHomeOverride = fUvmHomeOverride;

			if (uvmSpecification != null) {
				if (plusUvmHomeOverride != null) {
					String relativeOrAbsolutePath = getPathFromString(
							getCompilationRootConsideringMinusF(), plusUvmHomeOverride.string,
							IBuildConfigParserConstants.PathType.DIR, false, false, 0, plusUvmHomeOverride.token);

					final File specifiedPath = new File(relativeOrAbsolutePath);

					// When the override path does not exist, nothing is added and no problem is
					// reported.
					if (specifiedPath.exists()) {
						new XvmProps(plusUvmHomeOverride.token, relativeOrAbsolutePath).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
					}
				} else {
					String questaHome = fInvocationState.fQuestaCompiledUvmLib != null
							? new File(fInvocationState.fQuestaCompiledUvmLib).getParent()
							: QuestaHome.get();

					String questaUvmSegment = fInvocationState.fQuestaCompiledUvmLib != null
							? org.eclipse.core.runtime.Path.fromOSString(fInvocationState.fQuestaCompiledUvmLib).lastSegment()
							: "uvm-1.1d";

					getDefaultQuestaMinusUvm(uvmSpecification, questaHome, questaUvmSegment);
				}
			}

			MinusXVMSpecification ovmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovm");
			if (ovmSpecification != null) {
				// $OVM_HOME takes precedence over $DVT_OVM_HOME. The environment variable name is
				// stored rather than its value.
				String ovmHome = getenv("OVM_HOME");
				if (ovmHome != null) {
					new XvmProps(ovmSpecification.token, "$OVM_HOME").svTop("src/ovm_pkg.sv").incdir("src").submit(1);
				} else {
					String dvtOvmHome = getDistroLibEnvVarValue("DVT_OVM_HOME", ovmSpecification.token);
					if (dvtOvmHome != null) {
						reportProblem(2, "$OVM_HOMEis not defined, falling back to $DVT_OVM_HOME...", ovmSpecification.token);
						new XvmProps(ovmSpecification.token, "$DVT_OVM_HOME").svTop("src/ovm_pkg.sv").incdir("src").submit(1);
					} else {
						reportProblem(1, "Unable to infer OVM library location, none of $OVM_HOME $DVT_OVM_HOME is defined", ovmSpecification.token);
					}
				}
			}
		}

		if (fInvocationState.fToolCompat == ToolCompat.DVT) {
			// DVT will just add the library and files

			MinusXVMSpecification uvmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-uvm");
			final MinusXVMSpecification plusUvmHomeOverride = fUvmHomeOverride;

			// Under DVT compatibility, an override enables UVM even without a -uvm option.
			if (plusUvmHomeOverride != null) {
				uvmSpecification = plusUvmHomeOverride;
			}

			if (uvmSpecification != null) {
				if (plusUvmHomeOverride != null) {
					String relativeOrAbsolutePath = getPathFromString(
							getCompilationRootConsideringMinusF(), plusUvmHomeOverride.string,
							IBuildConfigParserConstants.PathType.DIR, false, false, 0, plusUvmHomeOverride.token);

					final File specifiedPath = new File(relativeOrAbsolutePath);

					if (specifiedPath.exists()) {
						new XvmProps(plusUvmHomeOverride.token, relativeOrAbsolutePath).svTop("src/uvm_pkg.sv").cTop("src/dpi/uvm_dpi.cc").incdir("src").submit(1);
					}
				} else {
					getMinusXvm("-uvm", "src", "src/uvm_pkg.sv", "src/dpi/uvm_dpi.cc", "UVM_HOME", "DVT_UVM_HOME", uvmSpecification.token, false);
				}
			}

			MinusXVMSpecification ovmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-ovm");
			if (ovmSpecification != null) {
				getMinusXvm("-ovm", "src", "src/ovm_pkg.sv", null, "OVM_HOME", "DVT_OVM_HOME", ovmSpecification.token, false);
			}

			MinusXVMSpecification vmmSpecification = fInvocationState.fMinusXvmSpecifications.get(fInvocationState.fToolCompat).get("-vmm");
			if (vmmSpecification != null) {
				getMinusXvm("-vmm", "sv", "sv/vmm.sv", null, "VMM_HOME", "DVT_VMM_HOME", vmmSpecification.token, false);
			}
		}

		// mark the last file of the invocation as the end of its compilation unit
		if (!fInvocationState.fProperties.isEmpty()) {
			for (int i = fInvocationState.fProperties.size() - 1; i >= 0; i--) {
				if (fInvocationState.fProperties.get(i).getKind() == 0) {
					fInvocationState.fProperties.get(i).setAttribute("ATTRIBUTE_CUNAME_END", "*");
					break;
				}
			}
		}

		// SYNTAX_FOR_UNMAPPED is a placeholder. It is replaced with the final unmapped default
		// only after all forcing options have been applied.
		for (String ext : fInvocationState.fExtensionSyntax.keySet()) {
			if (fInvocationState.fExtensionSyntax.get(ext) == LanguageSyntax.SYNTAX_FOR_UNMAPPED) {
				fInvocationState.fExtensionSyntax.put(ext, fInvocationState.fSyntaxForUnmapped);
			}
		}

		// resolve the unmapped syntax and drop the properties marked as skipped
		for (Iterator<BuildConfigProperty> propertyIterator = fInvocationState.fProperties.iterator(); propertyIterator.hasNext(); ) {
			BuildConfigProperty p = propertyIterator.next();

			if (p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") == LanguageSyntax.SYNTAX_FOR_UNMAPPED) {
				p.setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", fInvocationState.fSyntaxForUnmapped);
				if (fInvocationState.fSyntaxForUnmapped != null && fInvocationState.fSyntaxForUnmapped.languageKind == LanguageKind.E)
					fInvocationState.fHasEFiles = true;
			}

			// Properties whose syntax is SKIP are removed here. Removal goes through the iterator
			// so that it is safe during the loop.
			if (p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") == LanguageSyntax.SKIP)
				propertyIterator.remove();
		}

		// Problems that were recorded with the placeholder syntax id are rewritten to the final
		// unmapped default.
		for (DVTProblem p : fInvocationState.fProblems) {
			if (LanguageSyntax.SYNTAX_FOR_UNMAPPED.id.equals(p.getAttribute("LANGUAGE_SYNTAX_INFO"))) {
				p.setAttribute("LANGUAGE_SYNTAX_INFO", fInvocationState.fSyntaxForUnmapped.id);
			}
		}

		// The keyword set settings are added after the syntax resolution, so they capture the
		// final extension map and the default syntax.
		BuildConfigProperty kwsetSettings = new BuildConfigProperty(16, null, null);

		kwsetSettings.setAttribute("ATTRIBUTE_INCLUDED_OBEYS_EXTENSION", fInvocationState.fIncludedObeysExtension);
		kwsetSettings.setAttribute("ATTRIBUTE_AMS_MODE", fInvocationState.fAmsMode);

		HashMap<String, String> extensionSyntaxIdMap = new HashMap<>();

		for (String ext : fInvocationState.fExtensionSyntax.keySet())
			extensionSyntaxIdMap.put(ext, fInvocationState.fExtensionSyntax.get(ext).id);

		kwsetSettings.setAttribute("ATTRIBUTE_EXTENSION_KEYWORDSET_MAP", extensionSyntaxIdMap);
		kwsetSettings.setAttribute("ATTRIBUTE_DEFAULT_KEYWORDSET", fInvocationState.fSyntaxForUnmapped == null ? null : fInvocationState.fSyntaxForUnmapped.id);

		fInvocationState.fProperties.add(kwsetSettings);

		if (!fInvocationState.fDVTDefinedEnvVariablesMap.isEmpty()) {
			BuildConfigProperty envVarDefs = new BuildConfigProperty(13, null, null);

			for (String key : fInvocationState.fDVTDefinedEnvVariablesMap.keySet()) {
				envVarDefs.setAttribute(key, fInvocationState.fDVTDefinedEnvVariablesMap.get(key).value);
			}

			fInvocationState.fProperties.add(envVarDefs);
		}

		List<BuildConfigProperty> libdirProps = new ArrayList<>();

		// collect the +libdir properties
		for (BuildConfigProperty p : fInvocationState.fProperties) {
			if (p.getKind() == 4)
				libdirProps.add(p);
		}

		// Questa-compatible tools also turn each libdir into a kind 2 property, whether or not a
		// libext is present.
		if (fInvocationState.fToolCompat == ToolCompat.QUESTA_VLOG || fInvocationState.fToolCompat == ToolCompat.QUESTA_QRUN) {
			for (BuildConfigProperty p : libdirProps)
				fInvocationState.fProperties.add(new BuildConfigProperty(2, p.getValue()));
		}

		// A single kind 3 property in the invocation clears the list, which suppresses the
		// warnings below.
		if (!libdirProps.isEmpty()) {
			for (BuildConfigProperty p : fInvocationState.fProperties) {
				if (p.getKind() == 3) {
					libdirProps.clear();
					break;
				}
			}
		}

		// warn users about useless +libdir properties if no libext property is
		// encountered in this invocation
		for (BuildConfigProperty p : libdirProps) {
			// Libdirs without a source token cannot be located, so no warning is reported for
			// them.
			if (!p.hasAttribute("ATTRIBUTE_TOKEN"))
				continue;

			reportProblem(2, "This directive has no effect because no +libext was specified", (Token) p.getAttribute("ATTRIBUTE_TOKEN"));
		}

		boolean isAutoMethodDisable = false;
		BuildConfigProperty methodTranslateProps = null;
		for (BuildConfigProperty p : fInvocationState.fProperties) {
			if (p.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD") != null) {
				methodTranslateProps = p;
			}

			// The disable directive stops the scan. A translate-method property that appears after
			// it is therefore not captured, but the disable flag alone already prevents the
			// warnings.
			if (p.hasAttribute(Directive.E_AUTO_AS_COMPUTED_METHODS_TRANSLATE_DISABLE.toString())) {
				isAutoMethodDisable = true;
				break;
			}
		}

		if (methodTranslateProps != null && !isAutoMethodDisable) {
			@SuppressWarnings("unchecked") List<Token> tokens = (List<Token>) methodTranslateProps.getAttribute("ATTRIBUTE_AS_COMPUTED_TRANSLATE_METHOD");
			// In test mode, the obsolete translate-method directive is not reported.
			if (tokens != null && !TestHelper.isTestMode()) {
				for (Token token : tokens) {
					reportProblem(2, "+dvt_e_as_computed_translate_method no longer needed (remove the directive or add +dvt_e_as_computed_auto_translate_method_disable to use non-auto translate mode)", token);
				}
			}
		}

		// Top files are grouped by path so that repeats can be found. Only properties that carry a
		// token take part, because the report needs a location.
		Map<String, List<Token>> topFileDefinitionsMap = new HashMap<>();
		for (BuildConfigProperty topFileProperty : fInvocationState.fProperties) {
			if (topFileProperty.getKind() != 0) {
				continue;
			}

			Token token = (Token) topFileProperty.getAttribute("ATTRIBUTE_TOKEN");

			if (token == null) {
				continue;
			}

			List<Token> topFileDefinitions = topFileDefinitionsMap.get(topFileProperty.getValue());
			if (topFileDefinitions == null) {
				topFileDefinitions = new ArrayList<>();
				topFileDefinitionsMap.put(topFileProperty.getValue(), topFileDefinitions);
			}

			topFileDefinitions.add(token);
		}

		for (Map.Entry<String, List<Token>> entry : topFileDefinitionsMap.entrySet()) {
			String path = entry.getKey();
			List<Token> tokens = entry.getValue();
			if (tokens.size() < 2) {
				continue;
			}

			// The first occurrence is the reference definition. Each later occurrence gets a
			// warning that points back to it.
			Token definitionToken = tokens.remove(0);
			for (Token token : tokens) {
				String pattern = "Top file {0} already specified at line {1} in file {2}";
				reportProblem(2,
						MessageFormat.format(pattern, path, definitionToken.getLine(), definitionToken.getFilename()),
						token.getFilename(), token.getLine());
			}
		}

		// The global extra top files are inserted at the front, as SystemVerilog, and only into
		// invocations that have at least one top file with a token.
		if (!topFileDefinitionsMap.isEmpty() && !fGlobalExtraTopFiles.isEmpty()) {
			List<BuildConfigProperty> extraTopFileProps = new ArrayList<>();
			for (String path : fGlobalExtraTopFiles) {
				BuildConfigProperty extraTopFileProp = new BuildConfigProperty(0, path).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", LanguageSyntax.SYSTEMVERILOG_1800_2012);
				extraTopFileProps.add(extraTopFileProp);
			}

			fInvocationState.fProperties.addAll(0, extraTopFileProps);
		}

		addBuiltIns();

		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_SKIP_COMPILE", fInvocationState.fSkipCompileFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_OVERRIDE_PARAMETERS", fInvocationState.fBuildConfigOverriddenParameters);

		// Skip-compile is applied in advance, after the skip filter and the overridden parameters
		// have been attached and before the remaining filters are set.
		preApplySkipCompile();
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_SHALLOW_COMPILE", fInvocationState.fShallowCompileFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_CLOSE", fInvocationState.fEncryptedCodeAutoCloseFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE", fInvocationState.fEncryptedCodeAutoDefineFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ENCRYPTED_CODE_AUTO_DEFINE_BY_NAME", fInvocationState.fEncryptedCodeAutoDefineByNameFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_MODULES_NAME", fInvocationState.fElaborationSkipModuleFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_PATHS_NAME", fInvocationState.fElaborationSkipPathFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_SKIP_INSTANCES_NAME", fInvocationState.fElaborationSkipInstanceFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_MODULES_NAME", fInvocationState.fElaborationBBoxModuleFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_PATHS_NAME", fInvocationState.fElaborationBBoxPathFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_ELABORATION_BBOX_INSTANCES_NAME", fInvocationState.fElaborationBBoxInstanceFilter);
		fInvocationState.fDVTConfigsProperty.setAttribute("ATTRIBUTE_INCREMENTAL_PROFILE", fInvocationState.fIncrementalProfileWrapper);

		if (!fInvocationState.fProperties.isEmpty()) {
			for (int i = fInvocationState.fProperties.size() - 1; i >= 0; i--) {
				if (fInvocationState.fProperties.get(i).getKind() == 0) {
					fInvocationState.fProperties.get(i).setAttribute("ATTRIBUTE_CUNAME_END", "*");
					break;
				}
			}
		}

		// The invocation index increases once per created invocation. The state is cleared so that
		// the next call returns null until a new invocation begins.
		Invocation invocation = new Invocation(fInvocationState, fInvocationIndex++);
		fInvocationState = null;

		return invocation;
	}

}
