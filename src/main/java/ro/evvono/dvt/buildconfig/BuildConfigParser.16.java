package ro.evvono.dvt.buildconfig;

import antlr.Token;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider, IBuildConfigLexerListener {
	/**
	 * Collects the tops and include directories under one home directory and turns them into
	 * properties when submitted.
	 */
	private class XvmProps {
		private Token token;
		private String xvmhome;
		/**
		 * The map is ordered by insertion and keyed by segment, so adding the same top twice keeps
		 * its first position but the last syntax given.
		 */
		private Map<String, LanguageSyntax> tops = new LinkedHashMap<String, LanguageSyntax>();
		private List<String> incdirs = new ArrayList<String>();

		/**
		 * Does nothing when no home was given. Otherwise it adds a property for each resolvable
		 * top and incdir under that home.
		 */
		public void submit(int reportSeverity) {
			if (xvmhome == null) {
				return;
			}
			// The home is resolved against system variables first; when that resolution yields
			// null, nothing is submitted.
			xvmhome = replaceSysVars(xvmhome, false, false);
			if (xvmhome == null) {
				return;
			}
			// tops are added first
			for (Map.Entry<String, LanguageSyntax> topsEntry : tops.entrySet()) {
				String topSegment = topsEntry.getKey();
				if (topSegment == null) {
					continue;
				}
				// Each top is resolved as a file under the resolved home, relative to the
				// compilation root; a path that does not resolve is skipped, not reported here.
				String topFilePath = getPathFromString(getCompilationRootConsideringMinusF(), new File(xvmhome, topSegment).getPath(), PathType.FILE, true, true, reportSeverity, token);
				if (topFilePath == null) {
					continue;
				}
				// Each top is inserted at index 0, so the tops end up ahead of every existing
				// property and in reverse of their insertion order in the map.
				fInvocationState.fProperties.add(0, new BuildConfigProperty(0, topFilePath).setAttribute("ATTRIBUTE_LANGUAGE_SYNTAX", topsEntry.getValue()).setAttribute("ATTRIBUTE_TOKEN", (BuildConfigToken)token).setAttribute("ATTRIBUTE_UVM_TOP_SPECIFICATION", Boolean.valueOf(true)));
			}
			// then the incdirs
			for (String incdirSegment : incdirs) {
				if (incdirSegment == null) {
					// A null incdir segment stops the whole incdir loop, so later incdirs are
					// dropped; null tops are only skipped.
					return;
				}
				String incdirPath = getPathFromString(getCompilationRootConsideringMinusF(), new File(xvmhome, incdirSegment).getPath(), PathType.DIR, true, true, reportSeverity, token);
				if (incdirPath == null) {
					continue;
				}
				fInvocationState.fProperties.add(0, new BuildConfigProperty(2, incdirPath));
			}
		}

		public XvmProps(Token token, String xvmhome) {
			this.token = token;
			this.xvmhome = xvmhome;
		}

		public XvmProps incdir(String incdir) {
			incdirs.add(incdir);
			return this;
		}

		public XvmProps svTop(String top) {
			tops.put(top, LanguageSyntax.SYSTEMVERILOG_1800_2012);
			return this;
		}

		public XvmProps cTop(String top) {
			tops.put(top, LanguageSyntax.C);
			return this;
		}
	}

	/**
	 * One entry of the path stack: a file being parsed, the line reached in it, and the comments
	 * seen there with the lines where each one occurs.
	 */
	private static class PathLine implements Serializable {
		private static final long serialVersionUID = 1L;
		String fFileParent;
		String fPath;
		public int fLine;
		CommandFileCall fCommandFileCall;
		HashMap<String, ArrayList<Integer>> commentLines = new HashMap<String, ArrayList<Integer>>();

		public PathLine(String pPath, String pFileParent, int pLine, CommandFileCall pCommandFileCall) {
			this.fPath = pPath;
			this.fLine = pLine;
			this.fFileParent = pFileParent;
			this.fCommandFileCall = pCommandFileCall;
		}

		@Override
		public String toString() {
			return org.eclipse.core.runtime.Path.fromOSString(fPath).lastSegment() + "@" + fLine;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((commentLines == null) ? 0 : commentLines.hashCode());
			result = prime * result + ((fCommandFileCall == null) ? 0 : fCommandFileCall.hashCode());
			result = prime * result + ((fFileParent == null) ? 0 : fFileParent.hashCode());
			// The line is part of the hash but not of equals. Objects that differ only in line are
			// equal yet usually hash differently.
			result = prime * result + fLine;
			result = prime * result + ((fPath == null) ? 0 : fPath.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof PathLine)) {
				return false;
			}
			PathLine other = (PathLine)obj;
			if (commentLines == null) {
				if (other.commentLines != null) {
					return false;
				}
			} else if (!commentLines.equals(other.commentLines)) {
				return false;
			}
			if (fCommandFileCall == null) {
				if (other.fCommandFileCall != null) {
					return false;
				}
			} else if (!fCommandFileCall.equals(other.fCommandFileCall)) {
				return false;
			}
			if (fFileParent == null) {
				if (other.fFileParent != null) {
					return false;
				}
			} else if (!fFileParent.equals(other.fFileParent)) {
				return false;
			}
			if (fPath == null) {
				if (other.fPath != null) {
					return false;
				}
			} else if (!fPath.equals(other.fPath)) {
				return false;
			}
			return true;
		}
	}

	private Deque<PathLine> fPathStack = new ArrayDeque<PathLine>();
	private List<Invocation> fInvocations = new ArrayList<Invocation>();
	private InvocationState fInvocationState;
	private boolean fBatchMode;
	private boolean fFull;
	private final boolean fSimMode;
	private final boolean fBatchRunCmdMode;

	private static class MinusXVMSpecification implements Serializable {
		private static final long serialVersionUID = 1L;

		String string;
		BuildConfigToken token;

		public MinusXVMSpecification(String pText, Token pToken) {
			string = pText;
			token = (BuildConfigToken)pToken;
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
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof MinusXVMSpecification)) {
				return false;
			}
			MinusXVMSpecification other = (MinusXVMSpecification)obj;
			if (string == null) {
				if (other.string != null) {
					return false;
				}
			} else if (!string.equals(other.string)) {
				return false;
			}
			if (token == null) {
				if (other.token != null) {
					return false;
				}
			} else if (!token.equals(other.token)) {
				return false;
			}
			return true;
		}
	}

	private static class MinusWorkSpecification implements Serializable {
		private static final long serialVersionUID = 1L;

		String directive;
		String library;
		BuildConfigToken token;

		public MinusWorkSpecification(String pDirective, String pLibrary, Token pToken) {
			directive = pDirective;
			library = pLibrary;
			token = (BuildConfigToken)pToken;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((directive == null) ? 0 : directive.hashCode());
			result = prime * result + ((library == null) ? 0 : library.hashCode());
			result = prime * result + ((token == null) ? 0 : token.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof MinusWorkSpecification)) {
				return false;
			}
			MinusWorkSpecification other = (MinusWorkSpecification)obj;
			if (directive == null) {
				if (other.directive != null) {
					return false;
				}
			} else if (!directive.equals(other.directive)) {
				return false;
			}
			if (library == null) {
				if (other.library != null) {
					return false;
				}
			} else if (!library.equals(other.library)) {
				return false;
			}
			if (token == null) {
				if (other.token != null) {
					return false;
				}
			} else if (!token.equals(other.token)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Instances are made only through the static entry points, so each parse gets a fresh path
	 * stack and a fresh invocation list.
	 */
	private BuildConfigParser(boolean pBatchMode, boolean pFull, boolean pSimMode, boolean pBatchRunCmdMode) {
		fBatchMode = pBatchMode;
		fFull = pFull;
		fSimMode = pSimMode;
		fBatchRunCmdMode = pBatchRunCmdMode;
	}


	/**
	 * Flattens the properties of all invocations in order. A property is dropped only when a
	 * filter is given and the property carries a language syntax of a different language kind.
	 * Null or empty input gives an immutable empty list.
	 */
	public static List<BuildConfigProperty> compact(List<Invocation> pInvocations, LanguageKind pFilterOnly) {
		if (pInvocations == null || pInvocations.isEmpty()) return Collections.emptyList();
		List<BuildConfigProperty> result = new ArrayList<BuildConfigProperty>();
		for (Invocation i : pInvocations) {
			for (BuildConfigProperty p : i.getProperties()) {
				if (pFilterOnly != null && p.hasAttribute("ATTRIBUTE_LANGUAGE_SYNTAX") && ((LanguageSyntax)p.getAttribute("ATTRIBUTE_LANGUAGE_SYNTAX")).languageKind != pFilterOnly) {
					continue;
				}
				result.add(p);
			}
		}
		return result;
	}

	/**
	 * Parses the file in non-simulation mode. The batch mode comes from the manager.
	 */
	public static void parse(BuildConfigFile pPathFile, boolean pFull, boolean pAfterSplit) {
		new BuildConfigParser(BuildConfigManager.isBatchMode(), pFull, false, false).parseInternal(pPathFile, pAfterSplit);
	}

	@Override
	public void registerComment(String comment, int line) {
		// Comments are recorded against the file on top of the path stack, so a path must already
		// be pushed before the lexer reports any comment.
		ArrayList<Integer> lines = fPathStack.peek().commentLines.get(comment);
		
		if (lines == null) {
			lines = new ArrayList<Integer>();
			fPathStack.peek().commentLines.put(comment, lines);
		}
		lines.add(line);
	}

	public static class SimLogConfigParameters implements Serializable {
		private static final long serialVersionUID = 1L;
		public int timeoutSeconds;
		public Map<Pattern, String> replaceMap;
		public List<Pattern> userSpecifiedPatterns;
		public boolean fullParsing;
		public long maxSizeBuffer;
		public String reuseText;
		public int lexerMark;
		/**
		 * The lexer is transient, so a deserialized instance always has a null lexer.
		 */
		public transient BuildConfigLexer lexer;
		public String simLogBuildConfigFile;
		public transient List<org.eclipse.core.runtime.Path> simLogFiles;

		/**
		 * The paths are written as portable strings after a count, since the list field itself is
		 * transient and is skipped by default serialization.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			if (this.simLogFiles != null) {
				out.writeInt(this.simLogFiles.size());
				for (org.eclipse.core.runtime.Path path : this.simLogFiles) {
					out.writeObject(path.toPortableString());
				}
			} else {
				// A null list is written as a zero count, so after reading it comes back as an
				// empty list, not null.
				out.writeInt(0);
			}
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			int size = in.readInt();
			// Always rebuilt here, because default deserialization leaves transient fields null.
			this.simLogFiles = new ArrayList<org.eclipse.core.runtime.Path>();
			for (int i = 0; i < size; i++) {
				this.simLogFiles.add((org.eclipse.core.runtime.Path)org.eclipse.core.runtime.Path.fromPortableString((String)in.readObject()));
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + (fullParsing ? 1231 : 1237);
			result = prime * result + lexerMark;
			result = prime * result + (int)(maxSizeBuffer ^ (maxSizeBuffer >>> 32));
			result = prime * result + ((replaceMap == null) ? 0 : replaceMap.hashCode());
			result = prime * result + ((reuseText == null) ? 0 : reuseText.hashCode());
			result = prime * result + ((simLogBuildConfigFile == null) ? 0 : simLogBuildConfigFile.hashCode());
			result = prime * result + ((simLogFiles == null) ? 0 : simLogFiles.hashCode());
			result = prime * result + timeoutSeconds;
			result = prime * result + ((userSpecifiedPatterns == null) ? 0 : userSpecifiedPatterns.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof SimLogConfigParameters)) {
				return false;
			}
			SimLogConfigParameters other = (SimLogConfigParameters)obj;
			if (fullParsing != other.fullParsing) {
				return false;
			}
			if (lexerMark != other.lexerMark) {
				return false;
			}
			if (maxSizeBuffer != other.maxSizeBuffer) {
				return false;
			}
			if (replaceMap == null) {
				if (other.replaceMap != null) {
					return false;
				}
			} else if (!replaceMap.equals(other.replaceMap)) {
				return false;
			}
			if (reuseText == null) {
				if (other.reuseText != null) {
					return false;
				}
			} else if (!reuseText.equals(other.reuseText)) {
				return false;
			}
			if (simLogBuildConfigFile == null) {
				if (other.simLogBuildConfigFile != null) {
					return false;
				}
			} else if (!simLogBuildConfigFile.equals(other.simLogBuildConfigFile)) {
				return false;
			}
			if (simLogFiles == null) {
				if (other.simLogFiles != null) {
					return false;
				}
			} else if (!simLogFiles.equals(other.simLogFiles)) {
				return false;
			}
			if (timeoutSeconds != other.timeoutSeconds) {
				return false;
			}
			if (userSpecifiedPatterns == null) {
				if (other.userSpecifiedPatterns != null) {
					return false;
				}
			} else if (!userSpecifiedPatterns.equals(other.userSpecifiedPatterns)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Parses in simulation mode with full parsing on. Returns null when no invocation was
	 * produced; otherwise the state of the first invocation becomes the current one.
	 */
	static BuildConfigParser parseSimArgs(BuildConfigFile pPathFile, boolean pBatchRunCmdMode) {
		BuildConfigParser buildConfigParser = new BuildConfigParser(BuildConfigManager.isBatchMode(), true, true, pBatchRunCmdMode);
		buildConfigParser.parseInternal(pPathFile, false);
		if (buildConfigParser.fInvocations == null || buildConfigParser.fInvocations.isEmpty()) {
			return null;
		}
		buildConfigParser.fInvocationState = buildConfigParser.fInvocations.get(0).getState();
		return buildConfigParser;
	}

	private static class SetEnvVarDirInfo {
		private String definition;
		private boolean isAppendOrPrepend;

		private SetEnvVarDirInfo(String pDefinition, boolean pAppendedOrPrepended) {
			super();
			this.definition = pDefinition;
			this.isAppendOrPrepend = pAppendedOrPrepended;
		}

		private String getDefinition() {
			return definition;
		}

		private boolean getAppendedOrPrepended() {
			return isAppendOrPrepend;
		}
	}

	public static class ReparseArgs {
		String filename;
		Token parentToken;
		String reparseMessage;
		boolean reportProblemsToLog;

		public ReparseArgs(String pFilename, Token pParentToken, String pReparseMessage, boolean pReportProblemsToLog) {
			super();
			this.filename = pFilename;
			this.parentToken = pParentToken;
			this.reparseMessage = pReparseMessage;
			this.reportProblemsToLog = pReportProblemsToLog;
		}
	}

	/**
	 * Per-invocation settings that persist across the files of a single invocation.
	 */
	public static class InvocationState implements Serializable {
		private static final long serialVersionUID = 1L;

		public MinTypMax fMinTypMax;
		public Cflags fCflags = new Cflags();
		public String fQuestaCompiledUvmLib;
		public Map<String, CommandFileCall> fCommandFiles = new HashMap<String, CommandFileCall>();
		public DvtInit fDvtInit;
	}
}
