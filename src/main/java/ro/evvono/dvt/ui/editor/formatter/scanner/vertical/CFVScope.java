/*
 * Scope that carries a vertical-alignment id, a level and a start column on top of the inherited
 * scope data. Equality and hashing use only the id and the level, so CFVScanner groups tokens from
 * every scope that shares those two numbers under one map key. Scanner sorting also uses id and
 * level, while the token, the state and the start column play no part.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vertical;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.CFToken;

public class CFVScope extends CFScope {
	
	private int fVScopeId;
	private int fVScopeLevel;
	private int fStartOffsetInLine;
	
	public CFVScope(CFToken token, String state, boolean isShortElement,
			int indentKind, int vAlignScopeId, int vAlignScopeLevel, int startOffsetInLine) {
		super(token, state, isShortElement, indentKind);
		fVScopeId = vAlignScopeId;
		fVScopeLevel = vAlignScopeLevel;
		fStartOffsetInLine = startOffsetInLine;
	}	
			
	public int getVScopeId() {
		return fVScopeId;
	}
	public int getVScopeLevel() {
		return fVScopeLevel;
	}
	
	public int getStartOffsetInLine() {
		return fStartOffsetInLine;
	}

	public String toString() {
		return "scopeId:" + fVScopeId + " scopeLevel:" + fVScopeLevel + " " + super.toString();
	}

	/**
	 * The hash combines only the id and the level, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + fVScopeId;
		result = prime * result + fVScopeLevel;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof CFVScope) {
			CFVScope other = (CFVScope) obj;
			if (fVScopeId == other.fVScopeId
					&& fVScopeLevel == other.fVScopeLevel)
				return true;
			else
				return false;
		}
		return false;
	}
}
