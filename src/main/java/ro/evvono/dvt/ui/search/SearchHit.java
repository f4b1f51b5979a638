/*
 * Holds one search hit within a parsed file: the parser path, project, line, line start offset, a
 * virtual offset, the line text with tabs turned into spaces, and the match length. Many optional
 * links and flags are filled in after construction, such as access kind, scope, semantic scope,
 * instance, connected elements and the side of a connection. The short constructor delegates to
 * the full one with renaming on and no connected or named element. equals and hashCode use only
 * the line, text, offset, virtual offset and parser path. equals also rejects two hits whose
 * connection sides are both non-neutral and differ; the named element, hit type and other flags
 * never affect equality.
 */
package ro.evvono.dvt.ui.search;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;

/**
 * A line which is a hit for a search.
 */
public class SearchHit {

	/*!!! IMPORTANT:
	 * be sure to update equals after adding new fields!*/
	private HitType hitType=HitType.REGULAR;
	
	private final ParserPath fParent;
	private IProject fProject;
	private final int fLine;
	/**
	 * Both offsets can change through setters yet feed equals and hashCode, so a hit must not be
	 * changed while it is stored in a hash-based set or used as a map key.
	 */
	private int fOffset;
	private int fVirtualOffset;
	private final String fLineContents;
	private String fSearchedElement;
	private int fSearchedElementOffset;
	private String fExtraInfo;
	private boolean fPossibleMatch;
    private IRfDefElement scopeDef;
    private IRfScopeElement fSemanticScope;
    private boolean fShouldRename;
    
	/**
	 * Starts as NEUTRAL_MATCH in the constructor; a neutral side on either of two hits makes
	 * equals skip the side comparison.
	 */
	private LeftRightHandSideOfOperatorEnum fLeftRightHandSideOfConnection;
    
    private String fConnectedElement;
    
	private IRfNamedElement fRfElement;
	private int fMatchLength;
	private IRfInstanceElement instance;
	private boolean fIsEscaped;
	private RWKind fWriteAccess=RWKind.NONE;
	private boolean fFromDefparam;
	private boolean fIsInsideHierarchicalAccess;
	private boolean fIsDeclarationHit;
	private boolean fIsElaborationHit;
	private boolean fIsCommentHit;
	/**
	 * A LinkedHashSet keeps insertion order; SearchHitConnectedElementInfo does not override
	 * equals, so a duplicate is dropped only when the very same instance is added again.
	 */
	private Set<SearchHitConnectedElementInfo> fConnectedElements;

	public SearchHit(ParserPath parent, int lineNumber, int lineStartOffset, String lineContents, int matchLength, 
			boolean shouldRename, String connectedElement, IRfNamedElement namedElement, IProject project) {
		super();
        fParent= parent;
        fLine= lineNumber;
        fOffset= lineStartOffset;
        // -1 marks that no virtual offset has been set; two hits at the same place differ if only
        // one of them has it set.
        fVirtualOffset = -1;
        fLineContents = computeContents(lineContents);
        fSearchedElement=null;
        fSearchedElementOffset=-1;
        fMatchLength= matchLength;
        fWriteAccess = RWKind.NONE;
        fShouldRename = shouldRename;
        fConnectedElement = connectedElement;
        fRfElement = namedElement;
        fLeftRightHandSideOfConnection = LeftRightHandSideOfOperatorEnum.NEUTRAL_MATCH;
        fProject = project;
        fConnectedElements = new LinkedHashSet<>();
    }
	
	public Set<SearchHitConnectedElementInfo> getConnectedElements() {
		return fConnectedElements;
	}

	/**
	 * Adds to the set created by the constructor instead of replacing it, so repeated calls
	 * accumulate entries.
	 */
	public void setConnectedElement(Set<SearchHitConnectedElementInfo> elements) {
		fConnectedElements.addAll(elements);
	}

	public SearchHit(ParserPath parent, int lineNumber, int lineStartOffset, String lineContents, int matchLength, IProject project) {
		// Defaults to renaming enabled, with no connected element and no named element.
		this(parent, lineNumber, lineStartOffset, lineContents, matchLength, true, null, null, project);
	}

	public boolean isEscaped(){
		return this.fIsEscaped;
	}
	
	public void setIsEscaped(boolean isEscaped){
		this.fIsEscaped= isEscaped;
	}
	
	public void setInstance(IRfInstanceElement instance) {
		this.instance = instance;
	}
	
	public IRfInstanceElement getInstance(){
		return this.instance;
	}
	
	/**
	 * Each tab becomes exactly one space, so the length and every column index stay the same, e.g.
	 * a tab followed by x=1 becomes a space followed by x=1, four characters either way; null and
	 * tab-free text are returned as is.
	 */
	private String computeContents(String lineContents){
		if(lineContents != null && lineContents.contains("\t")){
			StringBuilder result = new StringBuilder();
			for (char c: lineContents.toCharArray()){
				if(c =='\t'){
					result.append(' ');
				} else{
					result.append(c);
				}
			}
			return result.toString();
		}else{
			return lineContents;
		}
	}
	
	public void setHitType(HitType hitType){
		this.hitType=hitType;
	}

    public String getExtraInfo() {
		return fExtraInfo;
	}
    
	public int getLine() {
    	return fLine;
    }

	public int getOffset() {
		return fOffset;
    }
	
	public void setOffset(int offset) {
		fOffset = offset;
    }

	public ParserPath getParserPath() {
		return fParent;
	}
	
    public String getSearchedElement() {
		return fSearchedElement;
    }
    
    public int getSearchedElementOffset() {
    	return fSearchedElementOffset;
    }
    
    public HitType getHitType(){
    	return this.hitType;
    }
    
    public void setSearchedElement(String searchedElement, int searchedElementOffset, boolean isPossibleMatch) {
		fSearchedElement = searchedElement;
		fSearchedElementOffset = searchedElementOffset;
		fPossibleMatch=isPossibleMatch;
	}

	public void setExtraInfo(String extraInfo) {
		fExtraInfo= extraInfo;
	}
    
    public boolean isPossibleMatch() {
		return fPossibleMatch;
	}

    public String getContents() {
		return fLineContents;
    }
    
    public int getMatchLength() {
		return fMatchLength;
	}

	public void setMatchLength(int matchLength) {
		this.fMatchLength = matchLength;
	}

	public boolean equals(Object obj) {
        if (obj instanceof SearchHit) {
            SearchHit le= (SearchHit) obj;
            if (fLine != le.getLine() || !fLineContents.equals(le.getContents()) || fOffset != le.getOffset() || fVirtualOffset != le.getVirtualOffset()
            		|| !fParent.equals(le.getParserPath()) ) {
            	return false;
            }
            
            // Sides are compared only when both hits carry a non-neutral side; a neutral side on
            // either hit matches any side.
            if(!fLeftRightHandSideOfConnection.isNeutralMatch() && !le.getLeftRightHandSideOfConnection().isNeutralMatch()) {
            	if(fLeftRightHandSideOfConnection != le.getLeftRightHandSideOfConnection())
            		return false;
            }
            
          	return true;
        }
        return false;
	}
	
	/**
	 * The connection side is left out, which stays consistent with equals because equals only adds
	 * that restriction on top of the hashed fields.
	 */
	public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fLineContents == null) ? 0 : fLineContents.hashCode());
        result = prime * result + fLine;
        result = prime * result + fOffset;
        result = prime * result + fVirtualOffset;
        result = prime * result + ((fParent == null) ? 0 : fParent.hashCode());
        return result;
	}

	public void setAccess(RWKind writeAccess) {
		fWriteAccess = writeAccess;
	}
	
	public RWKind getAccess(){
		return fWriteAccess;
	}
	
	public boolean isInsideMacroCall(){
		return false;
	}
	
	/**
	 * Returns the constructor's shouldRename flag, which the short constructor sets to true.
	 */
	public boolean isRenamed() {
		return fShouldRename;
	}

	public IRfDefElement getScopeDef() {
		return scopeDef;
	}

	public void setScopeDef(IRfDefElement scopeDef) {
		this.scopeDef = scopeDef;
	}

	public void setLeftRightHandSideOfConnection(
			LeftRightHandSideOfOperatorEnum rightHandSideOfConnection) {
		fLeftRightHandSideOfConnection = rightHandSideOfConnection;
	}
	
	public LeftRightHandSideOfOperatorEnum getLeftRightHandSideOfConnection() {
		return fLeftRightHandSideOfConnection;
	}

	public String getConnectedElement() {
		return fConnectedElement;
	}

	public IRfNamedElement getNamedElement() {
		return fRfElement;
	}
	
	public IProject getProject() {
		return fProject;
	}

	/**
	 * This flag and the hierarchical-access, declaration and elaboration flags can only be
	 * switched on; no setter clears them.
	 */
	public void setFromDefparam() {
		fFromDefparam = true;
	}

	public boolean isFromDefparam() {
		return fFromDefparam;
	}
	
	public boolean isInsideHierarchicalAccess() {
		return fIsInsideHierarchicalAccess;
	}

	public void setIsInsideHierarchicalAccess() {
		fIsInsideHierarchicalAccess = true;
	}

	public boolean isDeclarationHit() {
		return this.fIsDeclarationHit;
	}
	
	public void setIsDeclarationHit() {
		fIsDeclarationHit = true;
	}

	/**
	 * The format is line, colon, contents and bracketed extra info, e.g. 12: a = b;[null] while
	 * extra info is unset.
	 */
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append(getLine()).append(": ").append(getContents()).append("[").append(getExtraInfo()).append("]");
		return str.toString();
	}
	
	public void setIsElaborationHit() {
		fIsElaborationHit = true;
	}

	public boolean isElaborationHit() {
		return fIsElaborationHit;
	}
	
	public IRfScopeElement getSemanticScope() {
		return fSemanticScope;
	}
	
	public void setSemanticScope(IRfScopeElement semanticScope) {
		fSemanticScope = semanticScope;
	}

	public int getVirtualOffset() {
		return fVirtualOffset;
	}

	public void setVirtualOffset(int virtualOffset) {
		fVirtualOffset = virtualOffset;
	}
	
	public void setIsCommentHit(boolean fIsCommentHit) {
		this.fIsCommentHit = fIsCommentHit;
	}
	
	public boolean isCommentHit() {
		return fIsCommentHit;
	}

	public Hid getHid() {
		return null;
	}
	
}
