package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Deque;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.core.runtime.IPath;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {

	/**
	 * Serializable snapshot of the parser's initial state: the include path stack, the current
	 * token, the vendor library sets and the tool/library flags. Instances are compared by value,
	 * so every field added here should also go into hashCode and equals.
	 */
	public static class DvtInit implements Serializable {
		private static final long serialVersionUID = 1L;

		public Deque<PathLine> pathStack;
		public BuildConfigToken token;

		public LinkedHashSet<XilinxLibName> xilinxLibs;
		public LinkedHashSet<AlteraLibName> alteraLibs;
		public LinkedHashSet<QuestaLibName> questaLibs;

		public String         errorMessage;

		public ToolCompat     toolCompat;

		public boolean        isAuto;
		public boolean        isFromSimLog;
		public String         simLogFilename;

		public boolean        isXilinx;
		public boolean        isQuesta;
		public boolean        isAltera;
		public boolean        isUvvm;
		public boolean        isUvvmVvc;
		public String         uvvmVvcLib;
		public boolean        isOsvvm;
		public boolean        isPrecompiledDbLoad;

		public boolean        isPrependInit;
		public boolean        isIncludeConfig;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((alteraLibs == null) ? 0: alteraLibs.hashCode());
			result = prime * result + ((errorMessage == null) ? 0: errorMessage.hashCode());
			// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so each flag
			// adds the same amount a boxed Boolean would.
			result = prime * result + (isAltera ? 1231: 1237);
			result = prime * result + (isAuto ? 1231: 1237);
			result = prime * result + (isFromSimLog ? 1231: 1237);
			result = prime * result + (isOsvvm ? 1231: 1237);
			result = prime * result + (isPrecompiledDbLoad ? 1231: 1237);
			result = prime * result + (isPrependInit ? 1231: 1237);
			result = prime * result + (isQuesta ? 1231: 1237);
			result = prime * result + (isUvvm ? 1231: 1237);
			result = prime * result + (isUvvmVvc ? 1231: 1237);
			result = prime * result + (isXilinx ? 1231: 1237);
			result = prime * result + (isIncludeConfig ? 1231: 1237);
			result = prime * result + ((pathStack == null) ? 0: pathStack.hashCode());
			result = prime * result + ((questaLibs == null) ? 0: questaLibs.hashCode());
			result = prime * result + ((simLogFilename == null) ? 0: simLogFilename.hashCode());
			result = prime * result + ((token == null) ? 0: token.hashCode());
			result = prime * result + ((toolCompat == null) ? 0: toolCompat.hashCode());
			result = prime * result + ((uvvmVvcLib == null) ? 0: uvvmVvcLib.hashCode());
			result = prime * result + ((xilinxLibs == null) ? 0: xilinxLibs.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof DvtInit)) {
				return false;
			}
			DvtInit other = (DvtInit) obj;
			if(alteraLibs == null) {
				if(other.alteraLibs != null) {
					return false;
				}
			} else if(!alteraLibs.equals(other.alteraLibs)) {
				return false;
			}
			if(errorMessage == null) {
				if(other.errorMessage != null) {
					return false;
				}
			} else if(!errorMessage.equals(other.errorMessage)) {
				return false;
			}
			if(isAltera != other.isAltera) {
				return false;
			}
			if(isAuto != other.isAuto) {
				return false;
			}
			if(isFromSimLog != other.isFromSimLog) {
				return false;
			}
			if(isOsvvm != other.isOsvvm) {
				return false;
			}
			if(isPrecompiledDbLoad != other.isPrecompiledDbLoad) {
				return false;
			}
			if(isPrependInit != other.isPrependInit) {
				return false;
			}
			if(isQuesta != other.isQuesta) {
				return false;
			}
			if(isUvvm != other.isUvvm) {
				return false;
			}
			if(isUvvmVvc != other.isUvvmVvc) {
				return false;
			}
			if(isXilinx != other.isXilinx) {
				return false;
			}
			if(isIncludeConfig != other.isIncludeConfig) {
				return false;
			}
			// The path stack is compared through DVTUtilsCommon.compareDeques and not
			// Deque.equals, which for common Deque implementations is identity-based. hashCode
			// still calls pathStack.hashCode().
			if(!DVTUtilsCommon.compareDeques(pathStack, other.pathStack)) {
				return false;
			}
			if(questaLibs == null) {
				if(other.questaLibs != null) {
					return false;
				}
			} else if(!questaLibs.equals(other.questaLibs)) {
				return false;
			}
			if(simLogFilename == null) {
				if(other.simLogFilename != null) {
					return false;
				}
			} else if(!simLogFilename.equals(other.simLogFilename)) {
				return false;
			}
			if(token == null) {
				if(other.token != null) {
					return false;
				}
			} else if(!token.equals(other.token)) {
				return false;
			}
			// ToolCompat is compared with != because it is used as a single constant value, as in
			// the SVR check below.
			if(toolCompat != other.toolCompat) {
				return false;
			}
			if(uvvmVvcLib == null) {
				if(other.uvvmVvcLib != null) {
					return false;
				}
			} else if(!uvvmVvcLib.equals(other.uvvmVvcLib)) {
				return false;
			}
			if(xilinxLibs == null) {
				if(other.xilinxLibs != null) {
					return false;
				}
			} else if(!xilinxLibs.equals(other.xilinxLibs)) {
				return false;
			}
			return true;
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// File inclusion stuff

	private static class CommandFileCall implements Serializable {
		private static final long serialVersionUID = 1L;

		String recur;
		String path;
		BuildConfigToken token;
		ToolCompat toolCompat;

		public CommandFileCall(String recur, String path, Token token, ToolCompat toolCompat) {
			this.recur = recur;
			this.path = path;
			// The cast assumes every token passed in is a BuildConfigToken; any other Token
			// subtype throws ClassCastException here.
			this.token = (BuildConfigToken) token;
			this.toolCompat = toolCompat;
		}

		/**
		 * Tells whether this file-inclusion switch is honoured. "-F", "-f", "-file" and
		 * "+dvt_include_build+" are always accepted, while "-svr" and "-psf" are accepted only
		 * under ToolCompat.SVR. Matching is exact and case-sensitive, and a null recur throws on
		 * the first equals call.
		 */
		public boolean isCompatible() {
			if(recur.equals("-F") || recur.equals("-f") || recur.equals("-file")) {
				return true;
			}
			if(toolCompat == ToolCompat.SVR) {
				if("-svr".equals(recur) || "-psf".equals(recur)) {
					return true;
				}
			}
			if(recur.equals("+dvt_include_build+")) {
				return true;
			}

			return false;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// toolCompat is left out of both hashCode and equals, so calls that differ only in
			// tool compatibility are treated as the same call.
			result = prime * result + ((path == null) ? 0: path.hashCode());
			result = prime * result + ((recur == null) ? 0: recur.hashCode());
			result = prime * result + ((token == null) ? 0: token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof CommandFileCall)) {
				return false;
			}
			CommandFileCall other = (CommandFileCall) obj;
			if(path == null) {
				if(other.path != null) {
					return false;
				}
			} else if(!path.equals(other.path)) {
				return false;
			}
			if(recur == null) {
				if(other.recur != null) {
					return false;
				}
			} else if(!recur.equals(other.recur)) {
				return false;
			}
			if(token == null) {
				if(other.token != null) {
					return false;
				}
			} else if(!token.equals(other.token)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Parameters for one auto-config run, including where the lexer stopped (lexerMark) so that
	 * scanning can resume. Fields marked transient are restored by hand or not at all after
	 * deserialization.
	 */
	public static class AutoConfigParameters implements Serializable {
		private static final long serialVersionUID = 1L;

		public String                     autoConfigFile;
		// the directories to be set in the -autoconfig_scan_dir
		public List<String>               autoconfigScanDirs;
		// what kind of debugging to use
		public EnumSet<AutoconfigDebugKind>  autoconfigDebugKind;
		// invocation to make
		public Invocation                 invocation;
		// BuildConfig.in lexer; not serialized
		public transient BuildConfigLexer lexer;
		// the offset in file where we left
		public int                        lexerMark;
		public String                     initText;            // text of output configuration (when -init was called)
		public String                     reuseText;           // text corresponding to content that needs to be reused
		/**
		 * No unit beyond seconds is applied here; the value is stored and compared as a plain int.
		 */
		public int                        timeoutSeconds;      // how many seconds we can wait
		public transient IPath            compilationRoot;     // compilation root, serialized as a portable string
		public Map<LanguageKind, Set<String>> extensionsMap;   // extension map of the project
		// configuration collected until now set
		public Set<String>                defines;
		// does it have a previous initXILINX ?
		public boolean                    hasPreviousInitXilinxInvocation;

		/**
		 * Defaults to false, so deserialized or newly built instances start with wildcard sorting
		 * off unless it is set.
		 */
		public boolean isWildcardSortingAutoconfig = false;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((autoConfigFile == null) ? 0: autoConfigFile.hashCode());
			result = prime * result + ((autoconfigDebugKind == null) ? 0: autoconfigDebugKind.hashCode());
			result = prime * result + ((autoconfigScanDirs == null) ? 0: autoconfigScanDirs.hashCode());
			result = prime * result + ((compilationRoot == null) ? 0: compilationRoot.hashCode());
			result = prime * result + ((defines == null) ? 0: defines.hashCode());
			result = prime * result + ((extensionsMap == null) ? 0: extensionsMap.hashCode());
			result = prime * result + (hasPreviousInitXilinxInvocation ? 1231: 1237);
			result = prime * result + ((initText == null) ? 0: initText.hashCode());
			result = prime * result + ((invocation == null) ? 0: invocation.hashCode());
			result = prime * result + (isWildcardSortingAutoconfig ? 1231: 1237);
			result = prime * result + lexerMark;
			result = prime * result + ((reuseText == null) ? 0: reuseText.hashCode());
			result = prime * result + timeoutSeconds;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof AutoConfigParameters)) {
				return false;
			}
			AutoConfigParameters other = (AutoConfigParameters) obj;
			if(autoConfigFile == null) {
				if(other.autoConfigFile != null) {
					return false;
				}
			} else if(!autoConfigFile.equals(other.autoConfigFile)) {
				return false;
			}
			if(autoconfigDebugKind == null) {
				if(other.autoconfigDebugKind != null) {
					return false;
				}
			} else if(!autoconfigDebugKind.equals(other.autoconfigDebugKind)) {
				return false;
			}
			if(autoconfigScanDirs == null) {
				if(other.autoconfigScanDirs != null) {
					return false;
				}
			} else if(!autoconfigScanDirs.equals(other.autoconfigScanDirs)) {
				return false;
			}
			if(compilationRoot == null) {
				if(other.compilationRoot != null) {
					return false;
				}
			} else if(!compilationRoot.equals(other.compilationRoot)) {
				return false;
			}
			if(defines == null) {
				if(other.defines != null) {
					return false;
				}
			} else if(!defines.equals(other.defines)) {
				return false;
			}
			if(extensionsMap == null) {
				if(other.extensionsMap != null) {
					return false;
				}
			} else if(!extensionsMap.equals(other.extensionsMap)) {
				return false;
			}
			if(hasPreviousInitXilinxInvocation != other.hasPreviousInitXilinxInvocation) {
				return false;
			}
			if(initText == null) {
				if(other.initText != null) {
					return false;
				}
			} else if(!initText.equals(other.initText)) {
				return false;
			}
			if(invocation == null) {
				if(other.invocation != null) {
					return false;
				}
			} else if(!invocation.getState().equals(other.invocation.getState())) {
				return false;
			}
			if(isWildcardSortingAutoconfig != other.isWildcardSortingAutoconfig) {
				return false;
			}
			if(lexerMark != other.lexerMark) {
				return false;
			}
			if(reuseText == null) {
				if(other.reuseText != null) {
					return false;
				}
			} else if(!reuseText.equals(other.reuseText)) {
				return false;
			}
			if(timeoutSeconds != other.timeoutSeconds) {
				return false;
			}
			return true;
		}

		/**
		 * Custom serialization: the default fields go first, then the path string. readObject
		 * depends on this exact order.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();

			// compilationRoot is transient, so it is written by hand as a portable string after
			// the default fields; a null root throws here when dereferenced.
			out.writeObject(compilationRoot.toPortableString());
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();

			// Rebuilds the transient compilationRoot from the portable string written after the
			// default fields; it must read in the same order writeObject wrote.
			compilationRoot = org.eclipse.core.runtime.Path.fromPortableString( (String) in.readObject());
		}
	}

	/**
	 * Unchecked exception with no stack trace, since fillInStackTrace returns null instead of
	 * walking the stack; this keeps each throw cheap, but a caught instance shows no frames.
	 */
	private static class ContinueParsingException extends RuntimeException {
		@Override
		public synchronized Throwable fillInStackTrace() {
			return null;
		}
	}

	/**
	 * A defined value together with the file and line where it was defined.
	 */
	public static class Definition implements Serializable {
		private static final long serialVersionUID = 1L;

		public String value;
		public String file;
		public int line;

		public Definition(String value, String file, int line) {
			this.value = value;
			this.file = file;
			this.line = line;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((file == null) ? 0: file.hashCode());
			result = prime * result + line;
			result = prime * result + ((value == null) ? 0: value.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(!(obj instanceof Definition)) {
				return false;
			}
			// equals checks only file and value, while hashCode also mixes in line.
			Definition other = (Definition) obj;
			if(file == null) {
				if(other.file != null) {
					return false;
				}
			} else if(!file.equals(other.file)) {
				return false;
			}
			if(value == null) {
				if(other.value != null) {
					return false;
				}
			} else if(!value.equals(other.value)) {
				return false;
			}
			return true;
		}
	}

}
