package ro.evvono.dvt.buildconfig;

import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamRecognitionException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.tools.ant.filters.StringInputStream;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BuildConfigParser implements IBuildConfigParserConstants, DVTUtilsCommon.IEnvironmentProvider,
		IBuildConfigLexerListener {

	private DirTok fDirTok;
	private Deque<PathLine> fPathStack = new ArrayDeque<>();
	private Deque<ReparseArgs> fReparseArgsStack = new ArrayDeque<>();
	private List<Invocation> fInvocations = new ArrayList<>();
	private InvocationState fInvocationState;
	private Deque<Invocation> fParentInvocationStack = new ArrayDeque<>();
	public MakelibHandler fMakelibHandler = new MakelibHandler(this);
	public MakelibpostHandler fMakelibpostHandler = new MakelibpostHandler(this);
	public PrependInitHandler fPrependInitHandler;
	public IncludeConfigHandler fIncludeConfigHandler = new IncludeConfigHandler();
	private IProject fProject;
	private boolean fBenchmark;
	private Deque<BuildConfigLexer> lexerStack = new ArrayDeque<>();
	private Map<String, Integer> fUserSpecifiedDirectiveNofArgs = new HashMap<>();

	public static class ReparseArgs {
		String filename;
		Token parentToken;
		String reparseMessage;
		boolean reportProblemsToLog;

		public ReparseArgs(String filename, Token parentToken, String reparseMessage, boolean reportProblemsToLog) {
			this.filename = filename;
			this.parentToken = parentToken;
			this.reparseMessage = reparseMessage;
			this.reportProblemsToLog = reportProblemsToLog;
		}
	}

	public enum InvocationKind {
		REGULAR,
		AUTO,
		AUTO_GLUE,
		QUESTA,
		QUESTA_GLUE,
		XILINX,
		XILINX_GLUE,
		ALTERA,
		ALTERA_GLUE,
		MAKELIB,
		MAKELIB_UVM,
		MAKELIBPOST,
		PREPEND,
		UVVM,
		UVVM_GLUE,
		UVVM_VVC,
		UVVM_VVC_GLUE,
		OSVVM,
		OSVVM_GLUE,
		FROM_SIMLOG,
		FROM_SIMLOG_GLUE,
		PRECOMPILED_DB_LOAD,
		PRECOMPILED_DB_LOAD_GLUE,
		REUSE_CONFIG
	}

	private static class ContinueParsingException extends RuntimeException {

		@Override
		public synchronized Throwable fillInStackTrace() {
			// Skipping the stack trace makes this exception cheap to throw. It only serves as a
			// jump back to the token loop and is never logged.
			return null;
		}
	}

	private void getPropertiesRecursively(String path) {
		try {
			initBenchmark();
			IFileInfo fileStoreInfo = fetchFileInfo(path);

			if (!fileStoreInfo.exists()) {
				// A missing top-level file is skipped silently. Only a missing nested file, with
				// more than one path on the stack, is reported.
				if (fPathStack.size() > 1) {
					reportProblem(1, "The specified file does not exist: " + path);
				}
				return;
			}
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)))) {
				getPropertiesRecursively(bis, new ReparseArgs(path, null, null, false));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private void getIncludeConfigProperties(String path) {
		try {
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)))){
				collectIncludeConfigProperties(bis, new ReparseArgs(path, null, null, false));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	public Token getNextTokenApi() {
		Token parentToken = null;
		// Tokens read through this API inherit the parent token of the innermost reparse, so
		// problems point back to the including directive.
		ReparseArgs top = fReparseArgsStack.peek();
		if (top != null) {
			parentToken = top.parentToken;
		}
		Token token = null;
		try {
			BuildConfigLexer peek = lexerStack.peek();
			token = getNextToken(peek, parentToken);		
		} catch (TokenStreamException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// This requires a lexer on lexerStack, so it is only valid while a parse is running. Null
		// means "nothing usable": the continue-parsing flag is set, lexing failed, or the end of
		// input was reached.
		if (lexerStack.peek().getContinueParsingException() || token == null || token.getType() == Token.EOF_TYPE) {
			return null;
		} else
			return token;
	}

	private BuildConfigToken getNextToken(BuildConfigLexer lexer, Token parentToken) throws TokenStreamException {
		StopWatch.get(bmTag("[BUILD CONFIG] lexing ")).start();
		// Double quotes are kept in the token text only in SVR compatibility mode.
		lexer.setKeepStringDoubleQuotes(fInvocationState.fToolCompat == ToolCompat.SVR);
		BuildConfigToken nextToken = (BuildConfigToken) lexer.nextToken();

		// scan for directive's comments. if we find them, insert as markers. <-- AUTO mode
		while (nextToken.getType() == 4) {
			String commentText = nextToken.getText().trim();
			if (commentText.startsWith("### AUTOCONFIG ")) {
				// The word between the prefix and the first ':' must name an
				// AutoConfig.CommentType, in any case. For example "### AUTOCONFIG warning: x"
				// gives WARNING, severity 2 and the message "[AUTO] x".
				String commentTypeStr = commentText.substring("### AUTOCONFIG ".length(), commentText.indexOf(':'));
				final AutoConfig.CommentType commentType = AutoConfig.CommentType.valueOf(commentTypeStr.toUpperCase());
				// Comment types other than ERROR and WARNING are reported with severity 0.
				int severity = 0;
				if (commentType == AutoConfig.CommentType.ERROR) {
					severity = 1;
				} else if (commentType == AutoConfig.CommentType.WARNING) {
					severity = 2;
				}
				String message = "[AUTO] " + commentText.substring(commentText.indexOf(":") + 1).trim();
				reportProblem(severity, message, nextToken.getFilename(), nextToken.getLine());
			}
			nextToken = (BuildConfigToken) lexer.nextToken();
		}
		nextToken.setParentToken(parentToken);
		StopWatch.get(bmTag("[BUILD CONFIG] lexing ")).stop();
		return nextToken;
	}

	private void collectIncludeConfigProperties(InputStream inputStream, ReparseArgs reparseArgs) {
		IProgressMonitor progressMonitor = BuildConfigManager.getProgressMonitor(fProject);
		try {
			BuildConfigLexer lexer = new BuildConfigLexer(inputStream);
			lexerStack.push(lexer);
			lexer.setParser(this);
			lexer.setFilename(reparseArgs.filename);
			Token initialToken = null;

			while (true) {
				Token lastToken = getNextToken(lexer, reparseArgs.parentToken);
				initialToken = lastToken;
				if (initialToken.getType() == Token.EOF_TYPE) {
					break;
				}
				try {
					if (progressMonitor != null && progressMonitor.isCanceled()) {
						return;
					}
					if (lexer.getContinueParsingException()) {
						continue;
					}
					String nextTokenText = initialToken.getText();

					if (nextTokenText.startsWith("+dvt_include_config+")) {
						initialToken.setFilename(reparseArgs.filename);
						DirTok dirTok = new DirTok(nextTokenText, initialToken, fInvocationState.fCompilationRootConsideringMinusF);
						collect(dirTok);
					}
				} catch (ContinueParsingException e) {
					// jump to the next token
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			lexerStack.pop();
			reportBenchmark();
		}
	}
	
	private void getPropertiesRecursively(String content, ReparseArgs parseArgs) {
		try {
			try (InputStream is = new StringInputStream(content)) {
				getPropertiesRecursively(is, parseArgs);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private void getPropertiesRecursively(InputStream inputStream, ReparseArgs reparseArgs) {
		IProgressMonitor progressMonitor = BuildConfigManager.getProgressMonitor(fProject);

		try {
			// Every push here is matched by a pop in the finally block, so the stacks stay
			// balanced on cancel, error and EOF alike.
			fReparseArgsStack.push(reparseArgs);
			BuildConfigLexer lexer = new BuildConfigLexer(inputStream);
			lexerStack.push(lexer);
			lexer.setParser(this);
			lexer.setFilename(reparseArgs.filename);
			Token initialToken = null;
			boolean insideSVR = false;
			// insideSVR is set only for .svr and .psf files in SVR mode. In that case all tokens
			// except the listed directives are ignored.
			if (fInvocationState.fToolCompat == ToolCompat.SVR
					&& (reparseArgs.filename.endsWith(".svr") || reparseArgs.filename.endsWith(".psf"))) {
				// here we know that we are parsing from SVR config file
				insideSVR = true;
			}
			// "continue reparse" abandons the current directive and reads a fresh token. "continue
			// nextDirective" reprocesses the token already in hand as a new directive.
			reparse: while (true) {
				Token nextToken = getNextToken(lexer, reparseArgs.parentToken);
				initialToken = nextToken;
				if (initialToken.getType() == Token.EOF_TYPE) {
					break reparse;
				}
				try {
					if (progressMonitor != null && progressMonitor.isCanceled()) {
						return;
					}
					if (lexer.getContinueParsingException()) {
						continue reparse;
					}
					if (insideSVR) {
						String nextTokenText = nextToken.getText();
						if (!"-pss".equals(nextTokenText) && !"-sln".equals(nextTokenText)
								&& !"-svr".equals(nextTokenText) && !"-csv".equals(nextTokenText)
								&& !"-psf".equals(nextTokenText) && !"-f".equals(nextTokenText)
								&& !"-define".equals(nextTokenText)) {
							// do not handle tokens that are not matching the expected args
							continue reparse;
						}
					}
					nextDirective: while (true) {
						if (nextToken == null || nextToken.getType() == Token.EOF_TYPE) {
							break;
						}
						// This needs a non-empty fPathStack. It records the line used by
						// reportProblem calls that take no token.
						fPathStack.peek().fLine = nextToken.getLine();
						String nextTokenText = nextToken.getText();
						// +dvt_include_config+ is rejected while generating an included config. It
						// is silently dropped unless the handler is recording.
						if (nextTokenText.startsWith("+dvt_include_config+")) {
							if (fIncludeConfigHandler.isGenerating()) {
								reportProblem(1, "The directive '" + nextTokenText + "' is not allowed in included configs",
										nextToken.getFilename(), nextToken.getLine());
								break;
							} else if (!fIncludeConfigHandler.isRecording()) {
								break;
							}
						}

						// handle -var_args directive
						if (nextTokenText.startsWith("-")
								&& !fUserSpecifiedDirectiveNofArgs.containsKey(nextTokenText.substring(1))) {
							// A var-args handler may rewrite the token text and fall back to the
							// normal algorithm. Otherwise it has consumed the directive itself.
							while (VarArgsCompatibilityUtils.contains(nextTokenText)) {
								VarArgsHandlerStatus status = VarArgsCompatibilityUtils.handle(nextTokenText, this);
								if (status != null && status.getContinueWithOldAlgorithm()) {
									nextTokenText = status.getTokenText();
								} else {
									continue reparse;
								}
							}
						}

						if (nextTokenText.startsWith("+dvt_init") || nextTokenText.equals("+dvt_prepend_init")) {
							// The compilation root is captured before the virtual invocation, so
							// the real +dvt_init keeps the root that was in effect when it was
							// read.
							String currentDirectiveToBeConsidered = fInvocationState.fCompilationRootConsideringMinusF;
							// Included configs met before any invocation are wrapped in a virtual
							// +dvt_init invocation. That invocation is pushed as parent only while
							// doIncludeBuildConfig runs.
							if (fInvocations.isEmpty() && !fIncludeConfigHandler.getIncludedConfigs().isEmpty()) {
								// we may have some "+dvt_include_config" content
								// we have these files parsed with a virtual +dvt_init
								Invocation invocation = createInvocation(fDirTok);
								if (invocation != null) {
									doMakelib(invocation, fMakelibHandler);
									fParentInvocationStack.push(invocation);
									addInvocation(invocation);
									doIncludeBuildConfig();  // similar with +dvt_init
									fParentInvocationStack.pop();
								}
							}
							DirTok dirTok = new DirTok(nextTokenText, nextToken, currentDirectiveToBeConsidered);
							handleDvtInit(dirTok, lexer);
							break;
						}
						String tokenToBeCollected = nextTokenText;
						if (nextTokenText.startsWith("-")) {
							// IUS tools treat directives case-insensitively, except for the case-sensitive ones
							if (IUS_TOOLS.contains(fInvocationState.fToolCompat)
									&& !MinusArgsCompatiblity.isIusCaseSensitive(nextTokenText)) {
								nextTokenText = nextTokenText.toLowerCase();
								tokenToBeCollected = nextTokenText;
							}
							// The argument count is looked up after lower-casing, so IUS
							// directives match regardless of case.
							int nofArgs = fInvocationState.getNofArgs(nextTokenText.substring(1));

							//for SVR, always consume the next token for -svr/-psf,
							//since this is supposed to be a filename
							if (fInvocationState.fToolCompat == ToolCompat.SVR) {
								if ("-svr".equals(nextTokenText) || "-psf".equals(nextTokenText)) {
									nofArgs = 1;
								}
							}
							//also for SVR, always consume one argument for -sln & -pss
							if (insideSVR && "-sln".equals(nextTokenText)) {
								nofArgs = 1;
							}
							if (insideSVR && "-pss".equals(nextTokenText)) {
								nofArgs = 1;
							}
							// The arguments are appended with single spaces. For example, "-foo a
							// b" with nofArgs 2 becomes "-foo a b". For -sln and -pss inside SVR
							// files, each argument replaces the text instead, so "-sln x" is
							// collected as just "x".
							for (int argIndex = 0; argIndex < nofArgs; argIndex++) {
								try {
									Token parentToken = nextToken;
									nextToken = getNextToken(lexer, reparseArgs.parentToken);
									// An argument slot hit by the continue-parsing flag still
									// counts toward nofArgs.
									if (lexer.getContinueParsingException()) {
										continue;
									}
									// End of input before all arguments are read drops the whole
									// directive, and the error points at the directive token.
									if (nextToken.getType() == Token.EOF_TYPE) {
										reportProblem(1,
												"The directive '" + nextTokenText + "' requires " + nofArgs + (nofArgs == 1 ? " argument" : " arguments"),
												parentToken);
										continue reparse;
									}
									String nextNextToken = nextToken.getText();
									String tokenToBeCollected2 = nextNextToken;
									// IUS tools treat directives case-insensitively, except for the case-sensitive ones
									if (IUS_TOOLS.contains(fInvocationState.fToolCompat) && !MinusArgsCompatiblity.isIusCaseSensitive(nextTokenText)) {
										nextNextToken = nextNextToken.toLowerCase();
									}
									// A known or user-defined directive in argument position ends
									// this directive with only the arguments gathered so far. The
									// argument is then handled as a directive, unless this
									// directive takes directives as arguments.
									if (nextNextToken.startsWith("-") && (MinusArgsCompatiblity.contains(nextNextToken.substring(1))
													|| fUserSpecifiedDirectiveNofArgs.containsKey(nextNextToken.substring(1)))
											&& !MinusArgsCompatiblity.takesDirectiveAsArgument(nextTokenText)) {
										// the argument is another directive: report it and handle it as a directive of its own;
										// for -assert on VCS this is only a warning
										int severity = 1;
										if ("-assert".equals(nextTokenText) && VCS_TOOLS.contains(fInvocationState.fToolCompat)) {
											severity = 2;
										}
										reportProblem(severity,
												"The directive '"+ nextTokenText + "' has another directive '"+ nextNextToken
														+ "' as argument",
												nextToken.getFilename(), nextToken.getLine());
										continue nextDirective;
									}
									if (insideSVR && ("-sln".equals(nextTokenText) || "-pss".equals(nextTokenText))) {
										//for SVR, force the argument to replace the existing ones, 
										//and not append to them
										tokenToBeCollected = tokenToBeCollected2;
									} else {
										tokenToBeCollected += " " + tokenToBeCollected2;
									}
								} catch (TokenStreamException e) {
									// ignored
								}
							}
						} else if (nextTokenText.startsWith("+") && IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
							// Only the option name after the first '+' is lower-cased, and the
							// values keep their case. split drops a trailing empty string, so the
							// trailing '+' is put back. For example, "+INCDIR+a+" becomes
							// "+incdir+a+". A name without values (length 2) is left as is.
							String[] split = nextTokenText.split("\\+");
							if (split.length > 2 && !MinusArgsCompatiblity.isIusCaseSensitive(split[1])) {
								split[1] = split[1].toLowerCase();
								if (nextTokenText.endsWith("+")) {
									split[split.length - 1] += "+";
								}
								tokenToBeCollected = DVTStringUtil.join(Arrays.asList(split), "+");
							}
						}
						nextToken.setFilename(reparseArgs.filename);
						DirTok dirTok = new DirTok(tokenToBeCollected, nextToken, fInvocationState.fCompilationRootConsideringMinusF);
						// drop directives matching one of the skip filters
						boolean skipDirective = false;
						// Skip filters are matched against the collected text, so after case
						// folding and with the arguments appended.
						if (!fInvocationState.fSkippedDirectiveFilters.isEmpty()) {
							for (StringMatcher skip : fInvocationState.fSkippedDirectiveFilters) {
								if (skip.match(tokenToBeCollected)) {
									skipDirective = true;
									break;
								}
							}
						}
						// skip this directive
						if (skipDirective) {
							break;
						} else if ( fInvocationState.fKind == InvocationKind.PREPEND) {
							if (fPrependInitHandler != null) {
								fPrependInitHandler.doRecord(dirTok);
							}
							break;
						} else if (IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN == fInvocationState.fToolCompat) {
							boolean fromMakeLibHandler = false;
							// Under QUESTA_QRUN, -makelibpost is only warned about. Other
							// directives are collected unless the makelib handler takes them.
							if (nextTokenText.startsWith("-makelibpost")) {
								String qrunBannedStr = "-makelibpost is ignored in " + fInvocationState.fToolCompat.toString()
												+ " compatibility mode, use " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.IUS_IRUN.toString() + ", " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN.toString() + " instead";
								reportProblem(2, qrunBannedStr, nextToken);
							} else {
								fromMakeLibHandler = fMakelibHandler.doRecord(dirTok, fInvocationState.fCompilationRootConsideringMinusF);
							}

							if (!fromMakeLibHandler) {
								collect(dirTok);
							}
							break;
						} else if (IBuildConfigParserConstants.IUS_TOOLS.contains(fInvocationState.fToolCompat)) {
							boolean fromMakelibpost=false;
							// Once -makelibpost starts recording, every following directive goes
							// to that handler until it stops.
							if (nextTokenText.startsWith("-makelibpost") || fMakelibpostHandler.isRecording()) {
								fromMakelibpost = fMakelibpostHandler.doRecord(dirTok, fInvocationState.fCompilationRootConsideringMinusF);
							} else {
								fromMakelibpost = fMakelibHandler.doRecord(dirTok, fInvocationState.fCompilationRootConsideringMinusF);
							}
							
							if (!fromMakelibpost) {
								collect(dirTok);
							}
							break;
						} else {
							if (nextTokenText.startsWith("-makelibpost")) {
								String qrunBannedStr = "-makelibpost is ignored in " + fInvocationState.fToolCompat.toString()
												+ " compatibility mode, use " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.IUS_IRUN.toString() + ", " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN.toString() + " instead";
								reportProblem(2, qrunBannedStr, nextToken);
							} else if (nextTokenText.startsWith("-makelib")) {
								String qrunBannedStr = "-makelib is ignored in " + fInvocationState.fToolCompat.toString()
												+ " compatibility mode, use " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.IUS_IRUN.toString() + ", " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.XCELIUM_XRUN.toString() + " or " + "+dvt_init+"
												+ IBuildConfigParserConstants.ToolCompat.QUESTA_QRUN.toString() + " instead";
								reportProblem(2, qrunBannedStr, nextToken);
							}

							collect(dirTok);
							break;
						}
					}
				} catch (ContinueParsingException e) {
					// jump to the next token
				}
			}
		} catch (TokenStreamRecognitionException e) {
			// Lexer errors set the line on the element at the bottom of fPathStack, not on the top
			// as elsewhere.
			fPathStack.getLast().fLine = e.recog.getLine();
			reportProblem(1, e.recog.getMessage());
		} catch (Exception e) {
			reportProblem(1, e.getMessage());
			DVTLogger.INSTANCE.logError(e);
		} finally {
			fReparseArgsStack.pop();
			lexerStack.pop();
			reportBenchmark();
		}
	}

	private String bmTag(String tag) {
		// Stopwatch keys include the current path. The path stack must not change between start
		// and stop, or the two calls address different watches.
		return tag + (fPathStack.isEmpty() ? "" : fPathStack.peek().fPath);
	}

	private void reportBenchmark() {
		// Benchmarks are logged only when both debug mode and fBenchmark are on.
		if (!DVTLogger.INSTANCE.isDebugMode()) {
			return;
		}
		if (!fBenchmark) {
			return;
		}
		DVTLogger.INSTANCE.logInfo(
				bmTag("[BUILD CONFIG] parsing ") + " took: " + StopWatch.stop(bmTag("[BUILD CONFIG] parsing ")).timeFormatted());
		DVTLogger.INSTANCE.logInfo(bmTag("[BUILD CONFIG] filesystem access ") + " took: "
				+ StopWatch.get(bmTag("[BUILD CONFIG] filesystem access ")).timeFormatted());
		DVTLogger.INSTANCE.logInfo(
				bmTag("[BUILD CONFIG] lexing ") + " took: " + StopWatch.get(bmTag("[BUILD CONFIG] lexing ")).timeFormatted());
	}
}
