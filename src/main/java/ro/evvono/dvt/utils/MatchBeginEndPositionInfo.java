/*
 * Pairs a text region with a folding-position subtype; both are set once by the constructor and
 * only read back through the getters.
 */
package ro.evvono.dvt.utils;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.ui.editor.DVTFoldingPosition;

public class MatchBeginEndPositionInfo {
	private IRegion beginEndRegion;
	private DVTFoldingPosition.SubType positionSubType;
	
	/**
	 * Both arguments are stored as given, without null checks.
	 */
	public MatchBeginEndPositionInfo(IRegion beginEndRegion, DVTFoldingPosition.SubType positionSubType) {
		this.beginEndRegion = beginEndRegion;
		this.positionSubType = positionSubType;
	}

	/**
	 * @return the beginEndRegion
	 */
	public IRegion getBeginEndRegion() {
		return beginEndRegion;
	}

	/**
	 * @return the positionSubType
	 */
	public DVTFoldingPosition.SubType getPositionSubType() {
		return positionSubType;
	}
	
}
