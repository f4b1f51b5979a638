package ro.evvono.dvt.ui.search;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;

/**
 * Additional information attached to a {@link BaseFileMatch}
 *
 */
public class BaseFileMatchInfo {
    // Instance which the search was done for
    private IRfInstanceElement fInstance;
    // The HitType of the match
    protected HitType fHitType = HitType.REGULAR;
    // Left, Neutral or Right Match depending on the side of the operator
    private LeftRightHandSideOfOperatorEnum fLeftRightHandSideOfConnection;
    // True if the match is inside a string/macro call
    protected boolean fInsideMacroCall;
    // The scope in which the match is found
    private IRfDefElement fScope;
    // The name of the element to which this element is connected. This means that for a port it will be the name of the signal to which this is connected, 
    // the name of the variable for an AssignmentDefElement etc...
    private String fConnectedElement;
    // False if hit is used only to count the references
    private boolean fIsRenamed = true;
    // True if the match is within a hierarchical path access
    private boolean fIsInsideHierarchicalAccess;
    // True if the hit is on a IRfDefElement. False if it is on an usage of the element
    private boolean fIsDeclarationHit;
    // True for elaboration hits.
    protected boolean fIsElaborationHit;
    // True if match is inside a comment 
    private boolean fInsideComment;
    // Computed hid
    private Hid fHid;
    
    /**
     * Constructor
     */
    public BaseFileMatchInfo(IRfInstanceElement instance,
            HitType hitType,
            boolean isInsideMacroCall,
            IRfDefElement fScope,
            String connectedElement,
            boolean isRenamed) {
        this.fInstance = instance;
        // This overwrites the REGULAR field default, so passing null leaves the hit type null
        // until setHitType is called.
        this.fHitType = hitType;
        this.fInsideMacroCall = isInsideMacroCall;
        this.fScope = fScope;
        this.fConnectedElement = connectedElement;
        // Overrides the field default of true; all callers must choose the renamed state
        // explicitly.
        this.fIsRenamed = isRenamed;
        // set to be neutral match because we can't choose a side
        fLeftRightHandSideOfConnection = LeftRightHandSideOfOperatorEnum.NEUTRAL_MATCH;
    }

    /**
     * Returns the {@link IRfDefElement} scope in which the match here is found, or null if this match is not used into
     * a scope, (e.g: it is in the declaration of a class or of a port) A Usage inside the module/entity will have a
     * fScope attribute for module/entity it is into.
     * 
     * @return the {@link IRfDefElement} scope, or null if this match is not in a scope
     */
    public IRfDefElement getScope() {
        return fScope;
    }

    /**
     * Get the name of the element which is connected to this element
     * 
     * @return String with the name of the element to which this is connected
     * 
     */
    public String getConnectedElement() {
        return fConnectedElement;
    }

    /**
     * Returns the true if string location is a rename one, otherwise the string location is used only to count the
     * references
     * 
     * @return true if string location is a rename one, otherwise the string location is used only to count the
     *         references
     */
    public boolean isRenamed() {
        return fIsRenamed;
    }

    /**
     * Returns the true if string location is within a string or a macro call
     * 
     * @return true if string location is a macro call or in a string
     */
    public boolean isInsideMacroCall() {
        return fInsideMacroCall;
    }

    /**
     * Returns the instance which the search was done for
     * 
     * @return the instance which the search was done for
     */
    public IRfInstanceElement getInstance() {
        return fInstance;
    }

    /**
     * Returns the {@link HitType}, by default the {@link HitType}.REGULAR
     * 
     * @return the {@link HitType}
     */
    public HitType getHitType() {
        return fHitType;
    }

    /**
     * Set the {@link HitType} of the {@link BaseFileMatch}
     * 
     * @param hitType
     */
    public void setHitType(HitType hitType) {
        this.fHitType = hitType;
    }

    /**
     * @param instance
     *            the fInstance to set
     */
    public void setInstance(IRfInstanceElement instance) {
        this.fInstance = instance;
    }

    /**
     * @param fScope
     *            the fScope to set
     */
    public void setfScope(IRfDefElement fScope) {
        // Named setfScope, not setScope; callers such as BaseFileMatch.setScopeDef use this name.
        this.fScope = fScope;
    }

    /**
     * @param isRenamed
     *            the fIsRenamed to set
     */
    public void setIsRenamed(boolean isRenamed) {
        this.fIsRenamed = isRenamed;
    }

    /**
     * @param connectedElement
     *            the fConnectedElement to set
     */
    public void setConnectedElement(String connectedElement) {
        this.fConnectedElement = connectedElement;
    }

    /**
     * Set if the match is on Neutral/LeftHandSide or RightHandSide side of an operator
     * 
     * @param leftRightHandSideOfConnection
     */
    public void setLeftRightHandSideOfConnection(LeftRightHandSideOfOperatorEnum leftRightHandSideOfConnection) {
        this.fLeftRightHandSideOfConnection = leftRightHandSideOfConnection;
    }

    /**
     * @return
     *         the side of the operator the match is on: Neutral, LeftHandSide or RightHandSide
     */
    public LeftRightHandSideOfOperatorEnum getLeftRightHandSideOfConnection() {
        return fLeftRightHandSideOfConnection;
    }

    /**
     * @return
     *         <code>true</code> if the match is within a hierarchical path access
     */
    public boolean isInsideHierarchicalAccess() {
        return fIsInsideHierarchicalAccess;
    }

    /**
     * @param isSimmilar
     */
    public void setIsInsideHierarchicalAccess(boolean isSimmilar) {
        // The parameter name does not match its use; the value is the hierarchical-access flag.
        this.fIsInsideHierarchicalAccess = isSimmilar;
    }

    /**
     * @return
     *         <code>true</code> if the hit is on a IRfDefElement. False if it is on an usage of the element
     */
    public boolean isDeclarationHit() {
        return fIsDeclarationHit;
    }

    /**
     * @param isDeclarationHit
     */
    public void setIsDeclarationHit(boolean isDeclarationHit) {
        this.fIsDeclarationHit = isDeclarationHit;
    }

    /**
     * @return
     *         <code>true</code> for elaboration hits
     */
    public boolean isElaborationHit() {
        return fIsElaborationHit;
    }

    /**
     * @param isElaborationHit
     */
    public void setIsElaborationHit(boolean isElaborationHit) {
        this.fIsElaborationHit = isElaborationHit;
    }

    /**
     * @return
     *         <code>true</code> if the match is inside a comment
     */
    public boolean isInsideComment() {
        return fInsideComment;
    }

    public void setIsInsideComment(boolean insideComment) {
        // Takes effect on BaseFileMatch.isInsideComment, which reads this field directly.
        this.fInsideComment = insideComment;

    }
    
    /**
     * @param hid
     *            the hid to set
     */
    public void setHid(Hid hid) {
        this.fHid = hid;
    }

    /**
     * @return the computed hid
     */
    public Hid getHid() {
        return this.fHid;
    }
}
