package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFAction;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.CFVScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vertical.ICFVTokenScannerImpl;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;

/**
 * Vertical-alignment scanner driven by regex definitions: lines that match are collected per scope
 * and definition, then their named groups are padded so they start at the same column.
 */
public class CFVRegExScanner extends CFVScanner {

	/**
	 * Pending tokens grouped first by vertical scope, then by definition; filled by addVRegExToken
	 * and read only by verticalAlign.
	 */
	private Map<CFVScope, Map<CFVRegExBaseDefinition, List<CFVRegExToken>>> fVRegExScopes;

	public CFVRegExScanner(CFModel model, ICFVTokenScannerImpl vScannerImpl) {
		super(model, vScannerImpl);
		fVRegExScopes = new HashMap<CFVScope, Map<CFVRegExBaseDefinition, List<CFVRegExToken>>>();
	}

	@Override
	public void verticalAlignStartChunk(CFChunk chunk) {
	}

	@Override
	public void verticalAlignStartToken(CFToken token) {

	}

	@Override
	public void analyzeToken(CFToken token) {
		// The base analysis always runs first; the early returns below only skip the regex
		// whitespace compaction.
		super.analyzeToken(token);

		if (fFormatPreferences.isCompactWSEnabled()) {
			return;
		}

		if (false == fFormatPreferences.isVRegExCompactWSEnabled()) {
			return;
		}

		if (token == null) {
			return;
		}

		// Only WHITESPACE_TOKEN tokens are considered for compaction; any other type is left
		// untouched.
		if (token.getTokenType() != CFToken.WHITESPACE_TOKEN) {
			return;
		}

		String tokenValue = token.getValue();
		if (tokenValue == null) {
			return;
		}

		CFChunk chunk = token.getEnclosingChunk();
		if (chunk == null) {
			return;
		}
		
        /**
         * If it's a chunk that starts at the beginning of a line (for
         * verticalalign the indentation matters).
         */
		if (chunk.isFirstOnLine() && token.getStartOffsetInChunk() == 0) {
			return;
		}

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}

		/**
         * We won't compact whitespaces that contain an EOL
         */
		int nlOffsetInLine = lineInfo.getNLOffsetInLine();
		// A token whose range contains the line's newline offset is skipped, so compaction never
		// joins two lines.
		if (nlOffsetInLine >= token.getStartOffsetInLine()
				&& nlOffsetInLine <= token.getEndOffsetInLine()) {
			return;
		}

		/**
         * the lineContent we analyze is the full content in the line
         */
		String lineContent = lineInfo.getChunksContent();
		if (lineContent == null) {
			return;
		}

		/**
         * get all vregex definitions that were enabled in preferences
         */
		List<CFVRegExBaseDefinition> vRegExDefs = fStrategy.getEnabledVRegExPref();
		if (vRegExDefs == null) {
			return;
		}

		// The first enabled definition that matches the line decides; after one compaction the
		// method returns, so a token is never shortened twice.
		for (CFVRegExBaseDefinition vRegExDef : vRegExDefs) {
            /**
             * check if the vregex type is valid for this scanner instance
             */
			if (vRegExDef == null || false == vRegExDef.isValidRegExVScope(this)) {
				continue;
			}

			/**
             * get an alternative of pattern-groups for the current vRegExDef
             */
			List<CFVRegExPattern> vRegExPatterns = vRegExDef.getVRegExPatterns();
			if (vRegExPatterns == null) {
				continue;
			}

			boolean isValidMatch = false;

			/**
             * try to match every vRegexPattern over the lineContent; if something
             * matched, the other patterns are skipped
             */
			for (CFVRegExPattern vRegExPattern : vRegExPatterns) {
				if (vRegExPattern == null) {
					continue;
				}

				NamedPattern pattern = vRegExPattern.getPattern();
				if (pattern == null) {
					continue;
				}
				NamedMatcher matcher = pattern.matcher(lineContent);

				if (false == matcher.matches() || false == vRegExDef.isValidMatch(matcher)) {
					continue;
				}

				isValidMatch = true;
				break;
			}
			
			if (false == isValidMatch) {
				continue;
			}
			
			/**
			 * compact the whitespace token down to a single blank space
			 */
			int nofCharsToDelete = tokenValue.length() - 1;
			if (0 != nofCharsToDelete) 
				chunk.addAction(new CFAction(token.getStartOffsetInChunk(), nofCharsToDelete, "", "compact whitespace"));
			return;
		}
	}

	@Override
	public void compactWSForVerticalAlignPatterns() {
	}

	/**
	 * called at the end of each token; lets every enabled vregex definition
	 * finish with it
	 */
	@Override
	public void verticalAlignEndToken(CFToken token) {

		/**
         * get all vregex definitions that were enabled in preferences
         */
		List<CFVRegExBaseDefinition> vRegExDefs = fStrategy.getEnabledVRegExPref();
		if (vRegExDefs == null) {
			return;
		}

		/**
         * finish any vregexdefinition that needs to be finished with this
         * current endToken
         */
		for (CFVRegExBaseDefinition vRegExDef : vRegExDefs) {
			// Unlike the other loops, null entries in the enabled list are not skipped here.
			vRegExDef.endToken(token, this);
		}
	}

	/**
	 * Used to decide whether the separate signal, constant and variable definitions should be
	 * dropped in favour of the combined one.
	 */
	private boolean isSignalConstantVariableDeclarationsOn(
			List<CFVRegExBaseDefinition> regExDefs) {
		for (CFVRegExBaseDefinition def : regExDefs) {
			if ("VhdlVariableSignalConstantDeclarations".equals(def.getName())) {
				return true;
			}
		}
		
		return false;
	}
	
	// filter out the redundant definitions
	private List<CFVRegExBaseDefinition> filterRegExDefs(
			List<CFVRegExBaseDefinition> regExDefs) {
		List<CFVRegExBaseDefinition> filteredRegExDefs = new ArrayList<CFVRegExBaseDefinition>();

		for (CFVRegExBaseDefinition def : regExDefs) {
			if ("VhdlSignalDeclarations".equals(def.getName())
					|| "VhdlConstantDeclarations".equals(def.getName())
					|| "VhdlVariableDeclarations".equals(def.getName())) {
				continue;
			}
			
			filteredRegExDefs.add(def);
		}
		
		return filteredRegExDefs;
	}
	
	/**
	 * this function will identify semantically the regexes with multiple fields.
	 * it will get them (in a list) from groupnames and store it into a map.
	 */
	@Override
	public void verticalAlignEndChunk(CFChunk chunk) {

		/**
         * get all vregex definitions that were enabled in preferences
         */
		List<CFVRegExBaseDefinition> vRegExDefs = fStrategy.getEnabledVRegExPref();
		if (vRegExDefs == null) {
			return;
		}

		if (chunk == null) {
			return;
		}

		int chunkType = chunk.getType();
		
		/**
         * If it's an SL_COMMENT_CHUNK or ML_COMMENT_CHUNK chunk that starts at the beginning of a
         * line (for verticalalign the indentation matters).
         */
		if (chunk.isFirstOnLine() && (chunkType == CFChunk.ML_COMMENT_CHUNK || chunkType == CFChunk.SL_COMMENT_CHUNK)) {
			return;
		}

		// Only a chunk ending with a newline closes the line, so each line is matched once,
		// against its full content.
		if (false == chunk.endsWithNL()) {
			return;
		}
		
		

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (lineInfo == null) {
			return;
		}

		/**
         * the lineContent we analyze is the full content in the line
         */
		String lineContent = lineInfo.getChunksContent();

		/**
		 * we should find the current scope 
		 */
		CFVScope currentVScope = getCurrentVScope();
		
		CFSyso.println("VALIGN", "\n\n---\nlineContent:" + lineContent);
		
		boolean lineDone = false;
		// The filtered copy replaces the enabled list only for this call; the preference list
		// itself is not changed.
		if (isSignalConstantVariableDeclarationsOn(vRegExDefs)) {
			vRegExDefs = filterRegExDefs(vRegExDefs);
		}
		
		for (CFVRegExBaseDefinition vRegExDef : vRegExDefs) {
            /**
             * check if the vregex type is valid for this scanner instance
             */
			if (false == vRegExDef.isValidRegExVScope(this)) {
				continue;
			}

			/**
             * get an alternative of pattern-groups for the current vRegExDef
             */
			List<CFVRegExPattern> vRegExPatterns = vRegExDef.getVRegExPatterns();
			if (vRegExPatterns == null) {
				continue;
			}

			/**
             * try to match every vRegexPattern over the lineContent; once a
             * token was created, the other patterns are skipped
             */
			for (CFVRegExPattern vRegExPattern : vRegExPatterns) {
				if (vRegExPattern == null) {
					continue;
				}

				NamedPattern pattern = vRegExPattern.getPattern();
				if (pattern == null) {
					continue;
				}

				CFSyso.println("VALIGN", "pattern:" + pattern);

				NamedMatcher matcher = pattern.matcher(lineContent);

				if (false == matcher.matches() || false == vRegExDef.isValidMatch(matcher)) {
					continue;
				}

				CFSyso.println("VALIGN", "matched:" + pattern);

				/**
                 * let the definition pick the vscope for this match
                 */
				currentVScope = vRegExDef.getVScope(currentVScope, this);

				/**
                 * create the regextoken
                 */
				CFVRegExToken vRegExToken = createVRegExToken(lineInfo, currentVScope, vRegExDef, vRegExPattern, matcher);
				if (vRegExToken == null) {
					continue;
				}

				/**
                 * add a regex token into the pending list that verticalAlign will
                 * use
                 */
				addVRegExToken(vRegExDef, vRegExToken);

				// At most one token per line: the first definition and pattern that yield a token
				// end both loops.
				lineDone = true;

				break;
			}
			if (lineDone == true) {
				break;
			}
		}
	}

	/**
	 * this function will try to create a regextoken and add the matched groups
	 * to it; the vregex definition tells which groups need to be used to
	 * create a regextoken
	 */
	private CFVRegExToken createVRegExToken(CFLineInfo lineInfo, CFVScope vScope, 
			CFVRegExBaseDefinition vRegExDefinition, CFVRegExPattern vRegExPattern,  
			NamedMatcher matcher) {		
		
		List<CFVRegExGroup> groups = new ArrayList<CFVRegExGroup>();

		/**
		 * ordered group names are given by the definition
		 */
		for (String groupName : vRegExDefinition.getOrderedGroupNames()) {

			/**
			 * only groups that the pattern has are used
			 */
			if (false == vRegExPattern.hasGroupName(groupName)) {
				continue;
			}

			/**
			 * get the matched group 
			 */
			String groupValue = matcher.group(groupName);

			if (groupValue == null) {
				continue;
			}

			CFSyso.println("VALIGN", groupName + ":'" + groupValue + "'");

			groups.add(new CFVRegExGroup(groupName, groupValue, matcher.start(groupName), matcher.end(groupName)));
		}
				
		// Additional groups are stored on the token but are never aligned, because verticalAlign
		// walks only the ordered group names.
		if (null == vRegExDefinition.getAdditionalGroupNames()) {
			return new CFVRegExToken(lineInfo, vScope, groups);
		}
		
		for (String groupName : vRegExDefinition.getAdditionalGroupNames()) {
			
			if (false == vRegExPattern.hasGroupName(groupName)) {
				continue;
			}

			String groupValue = matcher.group(groupName);

			if (groupValue == null) {
				continue;
			}
			
			groups.add(new CFVRegExGroup(groupName, groupValue, matcher.start(groupName), matcher.end(groupName)));
		}
		
		return new CFVRegExToken(lineInfo, vScope, groups);
	}

	@Override
	public void verticalAlign() {
		// -1 means no wrap limit; fitsThreshold then accepts any width.
		int wrapThreshold = -1;
		
		if (fFormatPreferences.isLineWrapEnabled()) {			
			DVTSourceViewerConfiguration sourceViewerConfiguration = fStrategy.getSourceViewerConfiguration();
			wrapThreshold = fFormatPreferences.getLineWrapThreshold(sourceViewerConfiguration.isPreview());			
		}
		
		for (Map<CFVRegExBaseDefinition, List<CFVRegExToken>> defMap : fVRegExScopes.values()) {
			for (Map.Entry<CFVRegExBaseDefinition, List<CFVRegExToken>> entry : defMap.entrySet()) {

				CFVRegExBaseDefinition vRegExDef = entry.getKey();
				if (vRegExDef == null) {
					continue;
				}

				List<String> orderedGroupNames = vRegExDef.getOrderedGroupNames();
				if (orderedGroupNames == null) {
					continue;
				}

				boolean alignOnlyConsecutiveLines = fFormatPreferences.isVerticalAlignConsecutiveLines() 
						|| vRegExDef.isAlignOnlyConsecutiveLines();

				for (String orderedGroup : orderedGroupNames) {
					
					// Each ordered group starts again from the full token list, so tokens dropped
					// for an earlier group still join later groups.
					List<CFVRegExToken> lofVTokensInScope = new ArrayList<CFVRegExToken>(entry.getValue());
					
					List<CFVRegExToken> notIgnoredVTokens = new ArrayList<CFVRegExToken>();
					
					for (CFVRegExToken vToken : lofVTokensInScope) {
						if (null == vToken) {
							continue;
						}
						
						if (vToken.getEnclosingLineInfo().isFormatterOn()) {
							notIgnoredVTokens.add(vToken);
						}
					}
					
					/*	work on only not ignored regEx tokens */					
					lofVTokensInScope = notIgnoredVTokens;
					
					/* we'll process groups from all lines  */
					while (false == lofVTokensInScope.isEmpty()) {
						
						boolean wrapExceeded = false;
						int maxOffset = 0;
						CFVRegExToken maxVRegExToken = null;
						
						List<CFVRegExToken> lofVTokensToAlign = new ArrayList<CFVRegExToken>();
						
						// -2 means no previous line yet, so the first token always starts a run.
						int prevLineNo = -2;
						/* find the maximum offset from all groups and collect the ones that are on consecutive lines */
						for (CFVRegExToken vRegExToken : lofVTokensInScope) {
							
							if (null == vRegExToken) {
								continue;
							}
							
							if (alignOnlyConsecutiveLines) {
								int currLineNo = vRegExToken.getLineNo();
								
								// A gap is allowed only when every line between is skipped, or is
								// a code line continued by a backslash at the end of the line
								// before it; an empty line or other code ends the run.
								if (prevLineNo != -2 && prevLineNo + 1 != currLineNo) {
									boolean nonConsecutiveLines = false;
									
									for(int i = currLineNo - 1; i > prevLineNo; i--) {
										CFLineInfo iLineInfo = fModel.getLineInfo(i);								
										if (null == iLineInfo) {
											continue;
										}
											
										String iLineContent = iLineInfo.getChunksContent();
										if (null == iLineContent) {
											continue;
										}
											
										// empty lines are interruptions
										if (iLineContent.trim().isEmpty()){
											nonConsecutiveLines = true;
											break;
										}
											
										// a line with code is an interruption, unless it is glued to the previous one
										if (iLineInfo.hasCode()){
											boolean isBackslashGlue = false;
											
											//check if this is a glued line
											if (i > 2){
												CFLineInfo prevLineInfo = fModel.getLineInfo(i - 1);
												if (null != prevLineInfo) {
													CFChunk pLLastChunk = prevLineInfo.getLastChunk();
													if (null != pLLastChunk && (CFChunk.CODE_CHUNK == pLLastChunk.getType() 
														|| CFChunk.LITERAL_CHUNK == pLLastChunk.getType())
														&& pLLastChunk.getValue().trim().endsWith("\\")) {
										
														isBackslashGlue = true;
													}
												}
											}
												
											if (!isBackslashGlue) {
												nonConsecutiveLines = true;
												break;
											}
										}										
									}
									// Ends the run; tokens after the gap are aligned in a later
									// pass of the while loop.
									if (nonConsecutiveLines) {
										break;
									}
								}
								prevLineNo = currLineNo;
								lofVTokensToAlign.add(vRegExToken);
								
							} else {														
								lofVTokensToAlign.add(vRegExToken);								
							}														
							
							// try to find the max offset
							CFVRegExGroup group = vRegExToken.getGroup(orderedGroup);
							
							int adjustedGroupOffsetInLine;
							
							if (group != null) {
								String matchedValue = group.getValue();
								
								if (matchedValue != null && !matchedValue.isEmpty()) {
									adjustedGroupOffsetInLine = vRegExToken.getAdjustedStartOffsetInLine(group);
									vRegExToken.setPrevAlignedGroup(group);
								} else {
									adjustedGroupOffsetInLine = 0;
								}
							} else {
								CFVRegExGroup prevAlignedGroup = vRegExToken.getPrevAlignedGroup();
								
								if (prevAlignedGroup != null) {
									// A token without this group aligns relative to one column
									// past the end of its last aligned group, so later groups stay
									// to its right.
									adjustedGroupOffsetInLine = vRegExToken.getAdjustedEndOffsetInLine(prevAlignedGroup) + 1;
									
								} else {
									CFVRegExGroup startParamsGroup = vRegExToken.getGroup("start_group");
									
									if (startParamsGroup != null) {
										adjustedGroupOffsetInLine = vRegExToken.getAdjustedEndOffsetInLine(startParamsGroup);
									} else {
										adjustedGroupOffsetInLine = 0;
									}
								}
							}
							
							if (maxOffset < adjustedGroupOffsetInLine) {								
								maxOffset = adjustedGroupOffsetInLine;
								maxVRegExToken = vRegExToken;
							}
						}
						
						// If one padded line would exceed the limit, the token holding the widest
						// column is dropped and the pass is retried with the others.
						if (fFormatPreferences.isLineWrapEnabled()) {														

							for (CFVRegExToken regExVToken : lofVTokensToAlign) {
								if (regExVToken == null) {
									continue;
								}
								
								CFVRegExGroup group = regExVToken.getGroup(orderedGroup);					
								if (group == null) {
									continue;
								}
								
								if (false == regExVToken.fitsThreshold(group, maxOffset, wrapThreshold)) {
									wrapExceeded = true;									
									break;
								}
							}
						}
						
						if (false == wrapExceeded) {

							// When the run covers every remaining token, the list is cleared after
							// alignment instead of removing tokens one by one.
							boolean alignAllVTokens = lofVTokensInScope.size() == lofVTokensToAlign.size();
							
							for (CFVRegExToken regExVToken : lofVTokensToAlign) {
								if (false == alignAllVTokens) {
									lofVTokensInScope.remove(regExVToken);
								}
								
								if (regExVToken == null) {
									continue;
								}
								
								CFVRegExGroup group = regExVToken.getGroup(orderedGroup);
								if (group == null) {
									continue;
								}
								
								String matchedValue = group.getValue();
								if (matchedValue != null && !matchedValue.isEmpty()) {							
									regExVToken.alignGroup(group, maxOffset);
								}						
							}
							
							if (alignAllVTokens) {
								lofVTokensInScope.clear();
							}
						} else {
							// Removes only the widest token, which lowers the target column; each
							// pass shrinks the list, so the loop always ends.
							lofVTokensInScope.remove(maxVRegExToken);
						}
					}
				}
			}
		}
	}

	private void addVRegExToken(CFVRegExBaseDefinition regExVDefinition, CFVRegExToken vToken) {
		if (vToken == null) {
			return;
		}

		CFVScope vScope = vToken.getVScope();
		if (vScope == null) {
			return;
		}

		Map<CFVRegExBaseDefinition, List<CFVRegExToken>> defMap = fVRegExScopes.get(vScope);
		if (defMap == null) {
			defMap = new HashMap<CFVRegExBaseDefinition, List<CFVRegExToken>>();

			fVRegExScopes.put(vScope, defMap);
		}

		List<CFVRegExToken> lofVTokensInScope = defMap.get(regExVDefinition);
		if (lofVTokensInScope == null) {
			lofVTokensInScope = new ArrayList<CFVRegExToken>();

			defMap.put(regExVDefinition, lofVTokensInScope);
		}

		lofVTokensInScope.add(vToken);

	}
}
