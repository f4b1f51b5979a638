/*
 * Finds alignment strings such as "=" in code chunks and in end-of-line comments, and then pads
 * them so that matching strings on nearby lines start at the same column. For each chunk,
 * verticalAlignStartChunk scans the text and buffers the matches. verticalAlignStartToken then
 * moves each buffered match into the scope that is open where it sits and files comment matches at
 * once. verticalAlignEndChunk files the buffered matches under their scopes. After scanning ends,
 * verticalAlign walks the scopes in id and level order and aligns their tokens one depth at a
 * time.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;
import ro.evvono.dvt.ui.editor.formatter.model.CFModel;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFScopeScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.util.CFSyso;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;

public class CFVScanner extends CFScopeScanner {


	//----------------------------------------------------------

	private int fVScopeId;
	private int fVScopeLevel;

	/**
	 * Tokens grouped by scope. CFVScope equality uses only id and level, so two scope objects with
	 * the same id and level share one list.
	 */
	private Map<CFVScope, List<CFVToken>> fVScopes;
	/**
	 * Fallback returned by getCurrentVScope when no scope is open; it has id 0, level 0 and no
	 * token.
	 */
	private CFVScope fTopVScope;
	/**
	 * Matches found in the current chunk; verticalAlignStartToken may still change their scopes
	 * before verticalAlignEndChunk files them.
	 */
	private List<CFVToken> fVTokensInThisChunk;
	private ICFVTokenScannerImpl fICFVTokenScannerImpl;

	public CFVScanner(CFModel model, ICFVTokenScannerImpl vScannerImpl) {
		super(model, vScannerImpl);
		fVScopeId = 0;
		fVScopeLevel = 0;
		fVScopes = new HashMap<CFVScope, List<CFVToken>>();	
		fTopVScope = new CFVScope(null, "TOP", CFScope.BLOCK_SCOPE, CFScope.NO_INDENT, fVScopeId, fVScopeLevel, 0);

		fICFVTokenScannerImpl = vScannerImpl;
	}
	
	public int getVScopeId() {
		return fVScopeId;
	}
	public void setVScopeId(int vScopeId) {
		fVScopeId = vScopeId;
	}
	public int getVScopeLevel() {
		return fVScopeLevel;
	}
	public void setVScopeLevel(int vScopeLevel) {
		fVScopeLevel = vScopeLevel;
	}

	//----------------------------------------------------------
	

	public void verticalAlignStartChunk(CFChunk chunk) {
		super.startChunk(chunk);

		// init
		fVTokensInThisChunk = new ArrayList<CFVToken>();
		
		if (null == chunk) {			return;		}	

		CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
		if (null == lineInfo) {			return;		}
		
		// Lines with complex preprocessor code, or already aligned by regex, get no tokens from
		// chunk text.
		if (lineInfo.containsComplexPreproc()) { 			return;		}
		
		if (lineInfo.isVerticalAlignedByRegex()) {return;}
		
		String chunkValue = chunk.getValue();
		if (null == chunkValue) {			return;		}
		
		CFVScope currentVScope = getCurrentVScope();
		
		// get a look over the string
		List<String> vAlignTokensPref = fStrategy.getVAlignTokensPref();
		if (null == vAlignTokensPref || vAlignTokensPref.isEmpty()) {			return;		}
		// At each offset the preference strings are tried in list order and the first one that
		// matches wins, so list order decides between overlapping strings.
		for (int charIndex = 0; charIndex < chunkValue.length(); charIndex++) {			

			// is the current character the start of a V token
			for (String vTokenString : vAlignTokensPref) { 
				// A match needs a valid boundary character before it (unless the string needs none
				// or sits at offset 0), a valid context character before it, and the text itself.
				// A ":" is refused whenever colonDelimitsLabel reports a label colon anywhere in
				// the chunk.
				if ((fStrategy.isValidVAlignWithoutBoundary(vTokenString) || 0 == charIndex ||
					fStrategy.isValidVAlignBoundaryChar(vTokenString, chunkValue.charAt(charIndex-1), true)) &&
					((0 <= charIndex-1 && fStrategy.isValidVAlignContext(chunkValue.charAt(charIndex-1), vTokenString)) || charIndex <= 0) &&
					chunkValue.startsWith(vTokenString, charIndex) &&
					!(":".equals(vTokenString) && CFUtils.getInstance().colonDelimitsLabel(chunkValue, fStrategy)) 
					) {

					// does it delimit a boundary
					int postCharIndex = charIndex+vTokenString.length();  
					// The character after the match must also be a boundary unless the match
					// reaches the chunk end. For example, in "a=b" the match "=" at 1 has
					// postCharIndex 2, so 'b' is checked.
					if (fStrategy.isValidVAlignWithoutBoundary(vTokenString) ||
						postCharIndex > chunkValue.length()-1 ||
						fStrategy.isValidVAlignBoundaryChar(vTokenString, chunkValue.charAt(postCharIndex), false)) {

						CFSyso.println("VALIGN", "new V token" + vTokenString +
								" line: " + lineInfo.getLineNo() + " offset: " + charIndex);

						// add the vToken
						CFVToken vToken = new CFVToken(
								vTokenString, 
								chunk, 
								charIndex, 
								lineInfo.getNofVTokens()
								);
						vToken.setVScope(currentVScope);
						fVTokensInThisChunk.add(vToken);			

						lineInfo.addVToken(vToken); 

						// advance token
						charIndex += vTokenString.length()-1; 
						break;
					}
				}			
			}
		}
	}

	public void verticalAlignEndChunk(CFChunk chunk) {
		super.endChunk(chunk);
		
		// Filing happens here rather than at scan time so that scope changes made by
		// verticalAlignStartToken take effect.
		for  (CFVToken vToken : fVTokensInThisChunk) {
			if (null != vToken) {
				addVToken(vToken);
			}
		}
	}

	public void verticalAlignStartToken(CFToken token) {
		
		// make sure we alignment is enabled for this token's line		
		if (token.isOnSensibleLine()) { return; }
		
		CFVScope currentVScope = getCurrentVScope();
		if (null == currentVScope) { return;	}

		// If // consider it's on the peek scope. (check for close scope beyond)
		if (token.getTokenType() == CFToken.SL_COMMENT_TOKEN) {

			// check preconditions
			if (!fFormatPreferences.isVerticalAlignSLCommentsEnabled()) {	return;}
			// Comments that begin a line, or that follow a code-block opening or closing keyword,
			// are not aligned.
			if (token.isFirstNWSTokenOnLine()) { return; }
			if (isPrevKeywordCodeBlockDelimiter()) { return; }

			// check existence of chunk
			CFChunk chunk = token.getEnclosingChunk();
			if (null == chunk) { return; }

			// check existence of lineinfo
			CFLineInfo lineInfo = chunk.getEnclosingLineInfo();
			if (null == lineInfo) { return; }

			if (lineInfo.isVerticalAlignedByRegex()) {return;}

			// init virtual vToken
			CFVToken vToken =  new CFVToken(
					"//", // bogus value
					chunk, 
					token.getStartOffsetInChunk(), 
					1000 // depth marker for single-line comments
					);
			
			// We associate this token with the current scope
			vToken.setVScope(currentVScope);
			
			CFSyso.println("VALIGN", "// line: " + lineInfo.getLineNo() +
					" offset: " + token.getStartOffsetInChunk());
			lineInfo.addVToken(vToken);
			
			// Comment tokens are filed at once, because they never enter fVTokensInThisChunk.
			addVToken(vToken);

		} else {

			// associate scope to different tokens			
			for  (CFVToken vToken : fVTokensInThisChunk) {
				if (null != vToken) {
					
					// starts after 
					if (token.getStartOffsetInLine() <= vToken.getStartOffsetInLine()) {
						vToken.setVScope(currentVScope);
					}
					
					// ends after
					if ( (("]".equals(vToken.getValue()) && token.getStartOffsetInLine() == vToken.getStartOffsetInLine()) ||
							(")".equals(vToken.getValue()) && token.getStartOffsetInLine() == vToken.getStartOffsetInLine()) ||
							("}".equals(vToken.getValue()) && token.getStartOffsetInLine() == vToken.getStartOffsetInLine())) ) {
						
						CFScope prePeekScope = getPrePeekScopeIgnoreAssignmentOperators();
						if (null != prePeekScope) {							
							vToken.setVScope((CFVScope)prePeekScope);
						}
							
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when the previous keyword opens a code block with no "(" left open in the
	 * scope, or when it closes a code block. It returns false if no configuration or formatting
	 * strategy is available.
	 */
	private boolean isPrevKeywordCodeBlockDelimiter() {
		// get code formatting strategy
		DVTSourceViewerConfiguration sourceViewerConfiguration = fStrategy.getSourceViewerConfiguration();
		if (null == sourceViewerConfiguration) {			return false;		}
		DVTBaseCodeFormattingStrategy codeFormattingStrategy = sourceViewerConfiguration.getCodeFormattingStrategy();
		if (null == codeFormattingStrategy) {			return false;		}
		// regard comment if it is between brackets of a code block 
		String prevKeywordToken = fICFVTokenScannerImpl.getPrevKeywordToken(); 
		int nofOpenParensUntilScope = getNofOpenParensUntilScope(new HashSet<String>(), "(");
		if (codeFormattingStrategy.isOpenCodeBlockKeyword(prevKeywordToken) && nofOpenParensUntilScope == 0) {
			return true;
		}
		if (codeFormattingStrategy.isCloseCodeBlockKeyword(prevKeywordToken)) {
			return true;
		}
		return false;
	}

	
	public void verticalAlignEndToken(CFToken token) {
	}
	
	//----------------------------------------------------------

	@Override
	protected CFScope createScope(CFToken token, String string,
			boolean isBlockScope, int NO_INDENT) {
		// Every scope the superclass opens comes from createVScope, so each stacked scope is a
		// CFVScope, which the casts in getCurrentVScope and verticalAlignStartToken rely on.
		return fICFVTokenScannerImpl.createVScope(token, string, isBlockScope, NO_INDENT);
	}

	public CFVScope getCurrentVScope() {
		
		CFScope peekScope = getPeekScopeIgnoreAssignmentOperators();
		if (null == peekScope) {
			return fTopVScope;
		}
		
		return (CFVScope)peekScope;			
	}
	
	private void addVToken(CFVToken vToken) {
		if (null == vToken) { return;		}
		CFVScope vScope = vToken.getVScope();
		// Tokens without a scope are dropped; each scope's list is created on first use.
		if (null == vScope) { return;		}

		List<CFVToken> lofVTokensInScope = fVScopes.get(vScope);
		if (null == lofVTokensInScope) {
			lofVTokensInScope = new ArrayList<CFVToken>(); 
			fVScopes.put(vScope, lofVTokensInScope);
		}

		lofVTokensInScope.add(vToken);
	}	

	public void verticalAlign() {

		ArrayList<CFVScope>  sortedVScopes= new ArrayList<CFVScope>(fVScopes.keySet());		
		// Scopes are sorted by id and then level, ascending. Tokens marked ignored while a scope
		// is processed belong to higher ids, so the filter below drops them when their own scope
		// comes up.
		Collections.sort(sortedVScopes, new Comparator<CFVScope>() {
			public int compare(CFVScope o1, CFVScope o2) {
				if (o1.getVScopeId() > o2.getVScopeId()) return 1;
				if (o1.getVScopeId() < o2.getVScopeId()) return -1;
				if (o1.getVScopeLevel() > o2.getVScopeLevel()) return 1;
				if (o1.getVScopeLevel() < o2.getVScopeLevel()) return -1;
				return 0;
			}
		} );
		
		for (CFVScope vScope : sortedVScopes) {
			List<CFVToken> lofVTokensInScope = fVScopes.get(vScope);
	        // remove ignored tokens and tokens on lines with the formatter off
			List<CFVToken> notIgnoredVTokens = new ArrayList<CFVToken>();
			for (CFVToken vToken : lofVTokensInScope) {
				if (null == vToken || !vToken.getEnclosingLineInfo().isFormatterOn()) {    continue; }                   
				if (vToken.isIgnored()) {					continue;				}
				notIgnoredVTokens.add(vToken);
			}

			lofVTokensInScope = notIgnoredVTokens;
			
			// Each pass collects the tokens at currentVDepth that have one value and sit on
			// consecutive lines, aligns them and removes them. The next pass either revisits this
			// depth or moves to the smallest other depth seen.
			int currentVDepth = 0; 
			while(!lofVTokensInScope.isEmpty()) {

				List<CFVToken>  vDepthTokens = new ArrayList<CFVToken>();
				// -1000 means no other depth was seen in this pass.
				int nextVDepth = -1000;
				int maxOffsetInLine = 0;
				boolean revisitCurrentDepth = false;
				String currentVTokenValue = null;

				for (CFVToken vToken : lofVTokensInScope) {
					if (null == vToken) { continue;	}

					int tokenVDepth = vToken.getVDepth();
					
					CFLineInfo lineInfo = vToken.getEnclosingLineInfo();
					
					// ignore the previous tokens on the line that belong to deeper scopes
					List<CFVToken> prevVTokens = lineInfo.getVTokensBefore(vToken.getVDepth());
					for (CFVToken prevVToken : prevVTokens) {
						if (prevVToken.getVScope().getVScopeId() > vToken.getVScope().getVScopeId()) {
							prevVToken.setIgnored();
							
							// update the token depth only if it has not the sl-comment
							if (tokenVDepth != 1000) {
								tokenVDepth--;
							}
						}
					}
					
					if(currentVDepth == tokenVDepth) {
						
						// only tokens with the same value are aligned together at this depth
						if (null != currentVTokenValue && !currentVTokenValue.equals(vToken.getValue())) {
							revisitCurrentDepth = true;
							continue;
						} else {
							currentVTokenValue = vToken.getValue();
						}				
						
						// With the preference on, a gap between lines breaks the run if it holds a
						// blank line or a code line whose previous line does not end in a
						// backslash. Lines with no content, or with no code, do not break the run.
						boolean consecutiveLines = true;
						if (fFormatPreferences.isVerticalAlignConsecutiveLines() && !vDepthTokens.isEmpty()) {
							int vTokenLineNo = vToken.getEnclosingLineInfo().getLineNo();
							CFVToken vTokenBefore = vDepthTokens.get(vDepthTokens.size() - 1);
							int vTokenBeforeLineNo = vTokenBefore.getEnclosingLineInfo().getLineNo();
							if (vTokenLineNo > vTokenBeforeLineNo + 1) {
								boolean onlyGlueLinesInBetween = true;
								for (int i = vTokenBeforeLineNo + 1; i < vTokenLineNo; i++) {

									// we want to ignore chunks that are containing only back-slash and spaces 

									CFLineInfo iLineInfo = fModel.getLineInfo(i);
									String iLineContent = iLineInfo.getChunksContent();
									if (iLineContent != null) {

										if (iLineContent.trim().isEmpty()) {
											onlyGlueLinesInBetween = false;
											break;
										}

										if (iLineInfo.hasCode()) {
											boolean isBackslashGlue = false;
											if (i > 2) {
												CFLineInfo prevLineInfo = fModel.getLineInfo(i - 1);
												if (null != prevLineInfo) {
													CFChunk pLLastChunk = prevLineInfo.getLastChunk();
													if (null != pLLastChunk && (CFChunk.CODE_CHUNK == pLLastChunk.getType() || CFChunk.LITERAL_CHUNK == pLLastChunk.getType()) && 
															pLLastChunk.getValue().trim().endsWith("\\")) {													
														isBackslashGlue = true;
													}
												}
											}

											if (!isBackslashGlue) {
												onlyGlueLinesInBetween = false;
												break;
											}
										}
									}
								}
								if (!onlyGlueLinesInBetween) {
									consecutiveLines = false;
								}
							}
						}

						if (!consecutiveLines) {
							revisitCurrentDepth = true;
							// The scan stops here, and tokens collected so far are aligned; the
							// rest are handled in a later pass at this depth.
							break;
						} else {
							vDepthTokens.add(vToken);

							// Every collected token is moved right to the largest start. For
							// example, starts 2 and 3 give the first token one space.
							if (vToken.getStartOffsetInLine() > maxOffsetInLine) {
								maxOffsetInLine = vToken.getStartOffsetInLine();
							}
						}

					} else if (nextVDepth == -1000) { 
						nextVDepth = tokenVDepth;
					} else if (tokenVDepth < nextVDepth) {							
						nextVDepth = tokenVDepth;
					} 
				}

				// perform the vertical alignment
				if (!vDepthTokens.isEmpty()) {

					if (fFormatPreferences.isLineWrapEnabled()) {

						for (CFVToken vToken : vDepthTokens) {
							// With wrapping on, all collected tokens leave the list even if some
							// end up not aligned.
							lofVTokensInScope.remove(vToken);    
						}

						// apply here the deltas and word wrap
						DVTSourceViewerConfiguration sourceViewerConfiguration = fStrategy.getSourceViewerConfiguration();
						int wrapThreshold = fFormatPreferences.getLineWrapThreshold(sourceViewerConfiguration.isPreview()); 

						Collections.sort(vDepthTokens, new Comparator<CFVToken>() {
							public int compare(CFVToken o1, CFVToken o2) {
								if (o1.getStartOffsetInLine() > o2.getStartOffsetInLine()) return -1;
								if (o1.getStartOffsetInLine() < o2.getStartOffsetInLine()) return 1;
								return 0;
							}
						});

						// find the largest offset to which all following tokens can be aligned within the wrap threshold
						boolean done = false;
						int maxIndex; 
						// Tokens are ordered right to left, and each target offset is tried in
						// turn until every token after it fits the wrap threshold. When the tokens
						// start at 30, 12 and 10 and the token at 10 cannot reach 30, the target
						// becomes 12. The increment runs after the successful pass, so maxIndex
						// ends one past the target token, which needs no space. If no target fits,
						// nothing is aligned.
						for (maxIndex = 0; !done && maxIndex < vDepthTokens.size() -1 ; maxIndex++) {
							done = true;
							maxOffsetInLine = vDepthTokens.get(maxIndex).getStartOffsetInLine();

							for (int i = maxIndex+1; i < vDepthTokens.size(); i++) {
								CFVToken vToken = vDepthTokens.get(i);

								if(!vToken.fitsWrap(maxOffsetInLine, wrapThreshold)) {
									done = false;
									break;
								} 
							}
						}

						if (done) {
							CFSyso.printlnIn("VALIGN", "Vertical Align " + vScope + " vDepth: " +  currentVDepth + 
									" max: " +  maxOffsetInLine);
							for (int i = maxIndex; i < vDepthTokens.size(); i++) {
								CFVToken vToken = vDepthTokens.get(i);
								if (null != vToken) {
									CFSyso.println("VALIGN", vToken + "");
									vToken.verticalAlign(maxOffsetInLine);
								} 
							}
							CFSyso.printlnOut("VALIGN", "Vertical Align " + vScope + " vDepth: " +  currentVDepth + 
									" max: " +  maxOffsetInLine);
						}


					} else {

						CFSyso.printlnIn("VALIGN", "Vertical Align " + vScope + " vDepth: " +  currentVDepth + 
								" max: " +  maxOffsetInLine);

						// regular without line wrap

						for (CFVToken vToken : vDepthTokens) {
							if (null != vToken) {
								CFSyso.println("VALIGN", vToken + "");
								vToken.verticalAlign(maxOffsetInLine);				
								lofVTokensInScope.remove(vToken);
							}
						}
						CFSyso.printlnOut("VALIGN", "Vertical Align " + vScope + " vDepth: " +  currentVDepth + 
								" max: " +  maxOffsetInLine);
					}
				}

				// update vDepth
				currentVDepth = revisitCurrentDepth ? currentVDepth : nextVDepth;
			}
		}

	}
				
	/**
	 * The body is empty here; ICFVTokenScannerImpl declares a method with the same name.
	 */
	public void compactWSForVerticalAlignPatterns() {

	}

}
