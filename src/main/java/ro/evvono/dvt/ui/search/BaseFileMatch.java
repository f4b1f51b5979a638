package ro.evvono.dvt.ui.search;

import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.text.IFileMatch;

/**
 * A file match for the multi language references search where only offset, length and a eventual {@link LineElement}
 * is returned along with the file.
 * 
 * The line element might be needed in order to be able to offer details about the match, without having to open the
 * file/document.
 * 
 * @see BaseFileMatchInfo
 * 
 */
public class BaseFileMatch extends Match implements IFileMatch {

	// The modification stamp of the file at the moment this match was created
	private long fCreationTimeStamp;
	// True if this is a possible match
	private boolean fPossibleMatch;
	// Line details of the match, may be null
	private LineElement fLineElement;
	// Information attached to the match
	private BaseFileMatchInfo fInfo;

	/**
	 * Constructor where the project attributes are set to default. The {@link HitType} can be set by using
	 * {@link BaseFileMatch#setHitType(HitType)}.
	 */
	public BaseFileMatch(IFile element, int offset, int length, boolean isPossibleMatch, boolean isInsideMacroCall,
			boolean isRenamed) {
		super(element, offset, length);
		// The stamp is taken from the file now, so a match compares equal only to matches created
		// against the same revision of the file.
		this.fCreationTimeStamp = element.getModificationStamp();
		this.fPossibleMatch = isPossibleMatch;
		// Set the default values
		this.fInfo = new BaseFileMatchInfo(null, null, isInsideMacroCall, null, null, isRenamed);
	}
	
	/**
	 * Constructor where the project attributes are set to default. The {@link HitType} can be set by using
	 * {@link BaseFileMatch#setHitType(HitType)}.
	 */
	public BaseFileMatch(IFile element, int offset, int length, boolean isPossibleMatch) {
		// Matches built this way are outside a macro call and count as renamed by default.
		this(element, offset, length, isPossibleMatch, false, true);
	}	

	/**
	 * Constructor
	 */
	public BaseFileMatch(IFile element, int offset, int length, boolean isPossibleMatch, LineElement lineElement,
			boolean isInsideMacroCall, boolean isRenamed) {
		super(element, offset, length);
		this.fCreationTimeStamp = element.getModificationStamp();
		this.fPossibleMatch = isPossibleMatch;
		this.fLineElement = lineElement;
		// Set the default values
		this.fInfo = new BaseFileMatchInfo(null, null, isInsideMacroCall, null, null, isRenamed);
	}

	/**
	 * Constructor where the project attributes are set to default
	 */
	public BaseFileMatch(IFile element, int offset, int length, boolean isPossibleMatch, LineElement lineElement) {
		// Same defaults as the four-argument constructor: not inside a macro call and renamed.
		this(element, offset, length, isPossibleMatch, lineElement, false, true);
	}

	/**
	 * Constructor where the project attributes are set to default
	 */
	public BaseFileMatch(LineElement element, long creationTimeStamp, int offset, int length, boolean isPossibleMatch,
			LineElement lineElement) {
		// Here the match element is a LineElement, not a file, so getFile would fail on the cast;
		// the stamp is given by the caller and the info defaults to not renamed.
		super(element, offset, length);
		this.fCreationTimeStamp = creationTimeStamp;
		this.fPossibleMatch = isPossibleMatch;
		this.fLineElement = lineElement;
		// Set the default values
		this.fInfo = new BaseFileMatchInfo(null, null, false, null, null, false);
	}

	/**
	 * Returns the file where the match was found
	 * 
	 * @return the file where the match was found
	 */
	public IFile getFile() {
		// Throws ClassCastException for matches built with a LineElement as element.
		return (IFile) getElement();
	}

	/**
	 * Returns the last modification stamp
	 * 
	 * @return the last modification stamp
	 */
	public long getCreationTimeStamp() {
		return fCreationTimeStamp;
	}

	/**
	 * Return if the match locations are possible matches or not
	 * 
	 * @return if the match locations are possible matches or not
	 */
	@Override
	public boolean isPossibleMatch() {
		return fPossibleMatch;
	}

	/**
	 * Returns the line element associated with this match or null if the match doesn't have this
	 * 
	 * @return the line element associated with this match or null if the match doesn't have this
	 */
	@Override
	public LineElement getLineElement() {
		return fLineElement;
	}

	// --------------------------------------------------------------------
	// equals and hashcode

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null, so locationEquals is never reached with a null argument.
		if (!(obj instanceof BaseFileMatch)) {
			return false;
		}
		try {
			BaseFileMatch fm = (BaseFileMatch) obj;
			// Two matches differing only in possible-match state are kept apart, e.g. in the
			// HashSet used to cache matches.
			return locationEquals(fm) && (isPossibleMatch() == fm.isPossibleMatch());
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Compares the location of the matches: line element, filter state, time stamp, offset, length, file and the side
	 * of the connection operator
	 * 
	 * @param fm
	 * @return
	 */
	public boolean locationEquals(BaseFileMatch fm) {
		try {
			// The file check after the element check only applies when the element is a file; a
			// LineElement-based match is compared by its element alone.
			return Objects.equals(this.getLineElement(), fm.getLineElement()) && (this.isFiltered() == fm.isFiltered())
					&& (this.getCreationTimeStamp() == fm.getCreationTimeStamp()) && (this.getOffset() == fm.getOffset())
					&& (this.getLength() == fm.getLength()) && this.getElement().equals(fm.getElement())
					&& (!(this.getElement() instanceof IFile) || this.getFile().equals(fm.getFile()))
					&& isLHSorRHSMatchSimilar(fm);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return false;
		}
	}

	/**
	 * Check if a match is the same with another match, from lhs or rhs of a connection/Assignment operator
	 * 
	 * @param fm
	 * @return
	 *         <code>true</code> if the match is on the same side of connection operator or the operator it is one of the NEUTRAL
	 *         matches cases
	 */
	private boolean isLHSorRHSMatchSimilar(BaseFileMatch fm) {
		// A neutral side on either match is a wildcard, so this relation is not transitive: LEFT
		// equals NEUTRAL and NEUTRAL equals RIGHT, yet LEFT differs from RIGHT.
		if (this.getLeftRightHandSideOfConnection().isNeutralMatch()
				|| fm.getLeftRightHandSideOfConnection().isNeutralMatch()) {
			return true;
		}
		if (this.getLeftRightHandSideOfConnection() == fm.getLeftRightHandSideOfConnection()) {
			return true;
		}
		return false;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit stamp into 32 bits by xoring its halves, as Long.hashCode does.
		result = prime * result + (int) (fCreationTimeStamp ^ (fCreationTimeStamp >>> 32));
		// Only fields that equals also compares are hashed, so equal matches always share a hash;
		// offset and side are left out and only make collisions more likely.
		result = prime * result + ((fLineElement == null) ? 0 : fLineElement.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (fPossibleMatch ? 1231 : 1237);
		return result;
	}

	// ----------------------------getters/setters in connection with
	// BaseFileMatchInfo--------------------

	/**
	 * Returns true if match HitType is {@link HitType}.DOTSTAR
	 * 
	 * @return true if match HitType is {@link HitType}.DOTSTAR
	 */
	public boolean isDotStarPortConnection() {
		// A null hit type, which the constructors set through BaseFileMatchInfo, falls through to
		// false.
		if (this.fInfo.getHitType() == HitType.DOTSTAR)
			return true;
		return false;
	}

	/**
	 * Returns true if match HitType is {@link HitType}.IMPLICIT
	 * 
	 * @return true if match HitType is {@link HitType}.IMPLICIT
	 */
	public boolean isImplicitPortConnection() {
		if (this.fInfo.getHitType() == HitType.IMPLICIT)
			return true;
		return false;
	}

	/**
	 * @param hitType
	 * 
	 * @see BaseFileMatchInfo#setHitType
	 */
	public void setHitType(HitType hitType) {
		this.fInfo.setHitType(hitType);
	}

	/**
	 * @param instance
	 * 
	 * @see BaseFileMatchInfo#setInstance
	 */
	public void setInstance(IRfInstanceElement instance) {
		this.fInfo.setInstance(instance);
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#getInstance
	 */
	public IRfInstanceElement getInstance() {
		return this.fInfo.getInstance();
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#isInsideMacroCall
	 */
	public boolean isInsideMacroCall() {
		return this.fInfo.isInsideMacroCall();
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#getScope
	 */
	public IRfDefElement getScopeDef() {
		return this.fInfo.getScope();
	}

	/**
	 * @param scopeDef
	 * 
	 * @see BaseFileMatchInfo#setfScope
	 */
	public void setScopeDef(IRfDefElement scopeDef) {
		this.fInfo.setfScope(scopeDef);
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#isRenamed
	 */
	public boolean isRenamed() {
		return this.fInfo.isRenamed();
	}

	/**
	 * @param isRenamed
	 * 
	 * @see BaseFileMatchInfo#setIsRenamed
	 */
	public void setIsRenamed(boolean isRenamed) {
		this.fInfo.setIsRenamed(isRenamed);
	}

	/**
	 * @param connectedElement
	 * 
	 * @see BaseFileMatchInfo#setConnectedElement
	 */
	public void setConnectedElement(String connectedElement) {
		this.fInfo.setConnectedElement(connectedElement);
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#getConnectedElement
	 */
	public String getConnectedElement() {
		return this.fInfo.getConnectedElement();
	}

	/**
	 * @param leftRightHandSideOfConnection
	 * 
	 * @see BaseFileMatchInfo#setLeftRightHandSideOfConnection
	 */
	public void setLeftRightHandSideOfConnection(LeftRightHandSideOfOperatorEnum leftRightHandSideOfConnection) {
		this.fInfo.setLeftRightHandSideOfConnection(leftRightHandSideOfConnection);
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#getLeftRightHandSideOfConnection
	 */
	public LeftRightHandSideOfOperatorEnum getLeftRightHandSideOfConnection() {
		return this.fInfo.getLeftRightHandSideOfConnection();
	}

	/**
	 * @param isInsideHierarchicalAccess
	 * 
	 * @see BaseFileMatchInfo#setIsInsideHierarchicalAccess
	 */
	public void setIsInsideHierarchicalAccess(boolean isInsideHierarchicalAccess) {
		this.fInfo.setIsInsideHierarchicalAccess(isInsideHierarchicalAccess);
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#isInsideHierarchicalAccess
	 */
	public boolean isInsideHierarchicalAccess() {
		return this.fInfo.isInsideHierarchicalAccess();
	}

	/**
	 * @param isDeclarationHit
	 * 
	 * @see BaseFileMatchInfo#setIsDeclarationHit
	 */
	public void setIsDeclarationHit(boolean isDeclarationHit) {
		this.fInfo.setIsDeclarationHit(isDeclarationHit);
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#isDeclarationHit
	 */
	public boolean isDeclarationHit() {
		return this.fInfo.isDeclarationHit();
	}

	/**
	 * @return always false for this kind of match
	 */
	public boolean isEscaped() {
		// Subclasses may override this; this base class never marks a match as escaped.
		return false;
	}

	public boolean isElaborationHit() {
		return this.fInfo.isElaborationHit();
	}

	public void setIsElaborationHit(boolean isElaborationHit) {
		this.fInfo.setIsElaborationHit(isElaborationHit);
	}

	public boolean isInsideComment() {
		return fInfo.isInsideComment();
	}

	public void setIsInsideComment(boolean insideComment) {
		this.fInfo.setIsInsideComment(insideComment);
	}

	/**
	 * @param hid
	 * 
	 * @see BaseFileMatchInfo#setHid
	 */
	public void setHid(Hid hid) {
		this.fInfo.setHid(hid);
	}

	/**
	 * @return
	 * 
	 * @see BaseFileMatchInfo#getHid
	 */
	public Hid getHid() {
		return this.fInfo.getHid();
	}
}
