/*
 * Records one line of a resource that holds a search hit: the resource, line number, line start
 * offset and display text. It also holds optional details that are set after construction, such as
 * the searched text and its offset, extra info, an access kind, a named model element and
 * design-context flags. The constructors pass the text through RfReferencesUtils.computeContents
 * before storing it. getMatches and getNumberOfMatches scan the matches a search result holds for
 * the same resource and keep those whose line element is this very object. equals and hashCode use
 * the resource, line number, start offset, text and named element, and ignore every other field.
 */
package ro.evvono.dvt.ui.search;

import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.ui.search.text.ILineElement;

/**
 * A line which is a hit for a search.
 */
public class LineElement implements ILineElement {

	private final IResource fParent;
    private final int fLineNumber;
    private final int fLineStartOffset;
	private final String fLineContents;
	/**
	 * Null, with fSearchedElementOffset at -1, until setSearchedElement is called; both are plain
	 * data and play no part in equals or hashCode.
	 */
	private String fSearchedElement;
	private int fSearchedElementOffset;
	private String fExtraInfo;
	private boolean fPossibleMatch;
	/**
	 * Starts as NONE, so hasNoAccess is true until setWriteAccess assigns another kind.
	 */
	private RWKind fWriteAccess=RWKind.NONE;
	/**
	 * Set only by the IRfNamedElement constructor; unlike the other optional fields, it takes part
	 * in equals and hashCode.
	 */
	private IRfNamedElement fRfElement;
	
	private ElementPath fDesignContextPath;
	private boolean isElaborationHit;
	private boolean fIsInUnelaboratedCode;
	
	private boolean fOutsideCurrentDesignContext;

	public LineElement(IResource parent, int lineNumber, int lineStartOffset, String lineContents) {
		super();
        fParent= parent;
        fLineNumber= lineNumber;
        fLineStartOffset= lineStartOffset;
        // The stored text is the normalized form, so getContents and getLength describe it rather
        // than the raw line passed in.
        fLineContents = RfReferencesUtils.computeContents(lineContents);
        fSearchedElement=null;
        fSearchedElementOffset=-1;
	}
	
	public LineElement(IResource parent, int lineNumber, int lineStartOffset, String lineContents, IRfNamedElement element) {
		this(parent, lineNumber, lineStartOffset, lineContents);
		fRfElement = element;
	}
	
	public LineElement(IResource parent, int lineNumber, int lineStartOffset, String lineContents, String extraInfo) {
		this(parent, lineNumber, lineStartOffset, lineContents);
		fExtraInfo= extraInfo;
	}

	public IResource getParent() {
		return fParent;
	}

    public int getLine() {
    	return fLineNumber;
    }

    public String getContents() {
		return fLineContents;
    }

    public int getOffset() {
		return fLineStartOffset;
    }

    public int getLength() {
		return fLineContents.length();
	}

    public String getExtraInfo() {
		return fExtraInfo;
	}

    public void setExtraInfo(String extraInfo) {
		fExtraInfo= extraInfo;
	}

    public String getSearchedElement() {
		return fSearchedElement;
    }
    
    public int getSearchedElementOffset() {
    	return fSearchedElementOffset;
    }
    
    public boolean isPossibleMatch() {
		return fPossibleMatch;
	}
    
    public void setIsInUnelaboratedCode(boolean isInUnelaboratedCode) {
    	fIsInUnelaboratedCode = isInUnelaboratedCode;
    }
    
    public boolean isInUnelaboratedCode() {
    	return fIsInUnelaboratedCode;
    }
    
    public void setSearchedElement(String searchedElement, int searchedElementOffset, boolean isPossibleMatch) {
		fSearchedElement = searchedElement;
		fSearchedElementOffset=searchedElementOffset;
		fPossibleMatch=isPossibleMatch;
	}

	/**
	 * Every match the result holds for this resource is cast to BaseFileMatch, so the result must
	 * hold only that type for the resource, or a ClassCastException is thrown.
	 */
	public BaseFileMatch[] getMatches(AbstractTextSearchResult result) {
		ArrayList<BaseFileMatch> res= new ArrayList<BaseFileMatch>();
		Match[] matches = result.getMatches(fParent);
		for (int i = 0; i < matches.length; i++) {
            BaseFileMatch curr= (BaseFileMatch) matches[i];
            // Reference comparison: another LineElement that is equal by equals but is a different
            // instance does not claim these matches.
            if (curr.getLineElement() == this)
            	res.add(curr);
        }
		return res.toArray(new BaseFileMatch[res.size()]);
	}

	public int getNumberOfMatches(AbstractTextSearchResult result) {
		return this.getNumberOfMatches(result, false);
	}

	public int getNumberOfMatches(AbstractTextSearchResult result, boolean onlyPossible) {
		int count = 0;
		Match[] matches = result.getMatches(fParent);
		for (int i = 0; i < matches.length; i++) {
            BaseFileMatch curr= (BaseFileMatch) matches[i];
            if (curr.getLineElement() == this) {
            	// With onlyPossible false, every match on this line counts; with true, only
            	// possible matches do, e.g. three matches of which one is possible give 3 and 1.
            	if (curr.isPossibleMatch() || !onlyPossible) {
            		count++;
            	}
            }
        }
		return count;
	}
	
	 /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fLineContents == null) ? 0 : fLineContents.hashCode());
        result = prime * result + fLineNumber;
        result = prime * result + fLineStartOffset;
        result = prime * result + ((fParent == null) ? 0 : fParent.hashCode());
        // Without a named element the hash stops here, matching equals, which then judges two
        // lines by the other four fields alone.
        if(fRfElement == null)
        	return result;
        
        result = prime * result + fRfElement.hashCode();
        return result;
    }
    
    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj instanceof LineElement) {
            LineElement le= (LineElement) obj;
            if (fLineNumber != le.getLine() || !fLineContents.equals(le.getContents()) || fLineStartOffset != le.getOffset()
            		|| !fParent.equals(le.getParent()) ) {
            	return false;
            } 
            // Both elements null means equal and only this one null means unequal; otherwise the
            // element's own equals decides, including when the other line has none.
            if (fRfElement == null && le.getNamedElement() == null)
            	return true;
            if (fRfElement == null)
            	return false;
            
          	return fRfElement.equals(le.fRfElement);
        }
        return false;
    }

	public void setWriteAccess(RWKind writeAccess) {
		fWriteAccess = writeAccess;
	}
	
	public RWKind getWriteAccess(){
		return fWriteAccess;
	}
	
	/**
	 * Each of these checks tests one exact kind, so READ_WRITE makes isWriteAccess and
	 * isReadAccess both false and only isReadWriteAccess true.
	 */
	public boolean isWriteAccess(){
		if(this.fWriteAccess==RWKind.WRITE){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isSetterAccess(){
		if(this.fWriteAccess==RWKind.SETTER){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isGetterAccess(){
		if(this.fWriteAccess==RWKind.GETTER){
			return true;
		}
		else{
			return false;
		}
	}

	public boolean hasNoAccess(){
		if(this.fWriteAccess==RWKind.NONE){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isReadAccess(){
		if(this.fWriteAccess==RWKind.READ){
			return true;
		}
		else{
			return false;
		}
	}
	
	public boolean isReadWriteAccess(){
		if(this.fWriteAccess==RWKind.READ_WRITE){
			return true;
		}
		else{
			return false;
		}
	}
	
	public IRfNamedElement getNamedElement() {
		return fRfElement;
	}
	
	public void setElaborationHit(boolean isElaborationHit){
		this.isElaborationHit = isElaborationHit;
	}
	
	public boolean isElaborationHit(){
		return this.isElaborationHit;
	}

	/**
	 * The argument is stored unchanged: true marks this line as outside the current design
	 * context.
	 */
	public void setOutsideCurrentDesignContext(boolean exactDesignContext) {
		this.fOutsideCurrentDesignContext = exactDesignContext;
	}

	public boolean isOutsideCurrentDesignContext() {
		return this.fOutsideCurrentDesignContext;
	}

	public ElementPath getDesignContextPath() {
		return this.fDesignContextPath;
	}

	public void setDesignContextPath(ElementPath designContextPath){
		this.fDesignContextPath = designContextPath;
	}

}
