/*
 * Stands in for a field element, holding the five values given to its constructor and answering
 * queries from them. Name and associated-type questions read the stored values. Questions about
 * where the field lives (enclosing scope of a given class or class set, library, project,
 * library/package scope) are forwarded to the stored enclosing scope, and answer null when that
 * scope is null. The remaining queries answer constants: direction and role flags are false
 * whatever interfaceKind holds, lookups and member queries return null, and the collecting methods
 * add nothing. No method assigns the fields after construction, so the answers stay fixed for the
 * life of the object.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Placeholder field element that only carries a name, a field kind, an
 * interface kind, an enclosing scope and an associated type.
 */
public class DummyField implements IRfFieldElement {

    /**
     * Returned by getName and the source of the lowercase, no-duplicate and diagram names; it may
     * be null, which getLowerCaseName tolerates.
     */
    private String name;
    /**
     * This and interfaceKind on the next line are stored and returned unchanged with no range
     * check; no other method here reads them.
     */
    private int fieldKind;
    private int interfaceKind;
    /**
     * Every location query below is forwarded to this element, and a null here makes each of them
     * return null.
     */
    private IRfNamedElement enclosingScope;
    /**
     * Source of both getAssociatedType and getAssociatedTypeName; getAssociatedBaseType does not
     * consult it.
     */
    private IRfNamedElement associatedType;

    /**
     * Stores each argument as given, without copying or validation; any of the five may be null,
     * and name, enclosing scope and associated type are null-checked only where they are
     * dereferenced.
     */
    public DummyField(String name, int fieldKind, int interfaceKind, IRfNamedElement enclosingScope, IRfNamedElement associatedType) {
        this.name = name;
        this.fieldKind = fieldKind;
        this.interfaceKind = interfaceKind;
        this.enclosingScope = enclosingScope;
        this.associatedType = associatedType;
    }

    @Override
    public IRfNamedElement getAssociatedType() {
        return associatedType;
    }

    /**
     * Asks the stored type for its name, so a type whose getName returns "T" gives "T"; with no
     * associated type the result is null rather than an empty string.
     */
    @Override
    public String getAssociatedTypeName() {
        return associatedType != null ? associatedType.getName() : null;
    }

    /**
     * Null even when an associated type is set; no base-type resolution happens here.
     */
    @Override
    public IRfNamedElement getAssociatedBaseType() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Guards a null name by returning null instead of throwing; otherwise it lowercases, so
     * "DataIn" becomes "datain".
     */
    @Override
    public String getLowerCaseName() {
        return name == null ? null : name.toLowerCase();
    }

    @Override
    public String getNameForNoDuplicateList() {
        return getName();
    }

    /**
     * Same value as getName, so the diagram label is the raw name, or null if none was given.
     */
    @Override
    public String getNameForDiagram() {
        return getName();
    }

    @Override
    public IRfScopeElement getEnclosingScope() {
        return enclosingScope;
    }

    /**
     * Delegates the search to the stored scope and returns its answer unchanged; the stored scope
     * is never itself tested against clazz here.
     */
    @Override
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
        return enclosingScope != null ? enclosingScope.getEnclosingScope(clazz) : null;
    }

    /**
     * Same forwarding as the Class overload, with a set of classes instead of one.
     */
    @Override
    public IRfScopeElement getEnclosingScope(Set<?> classes) {
        return enclosingScope != null ? enclosingScope.getEnclosingScope(classes) : null;
    }

    /**
     * This and the next two methods forward to the stored scope, so a field reports the library,
     * project and library/package scope of whatever scope it was built with.
     */
    @Override
    public IRfLibraryElement getEnclosingLibrary() {
        return enclosingScope != null ? enclosingScope.getEnclosingLibrary() : null;
    }

    @Override
    public IRfSingleLangProject getRfProject() {
        return enclosingScope != null ? enclosingScope.getRfProject() : null;
    }

    @Override
    public LibraryPackageScope getLibPkgScope() {
        return enclosingScope != null ? enclosingScope.getLibPkgScope() : null;
    }

    @Override
    public int getFieldKind() {
        return fieldKind;
    }

    /**
     * Fixed label, independent of fieldKind.
     */
    @Override
    public String getKindName() {
        return "[unknown]";
    }

    @Override
    public boolean isNonStandard() {
        return false;
    }

    @Override
    public int getInterfaceKind() {
        return interfaceKind;
    }

    /**
     * This and the direction and role checks that follow all return false whatever interfaceKind
     * holds, so a field built with any interface kind is never reported as input, output, inout,
     * ref, buffer, parameter or argument.
     */
    @Override
    public boolean isParameter() {
        return false;
    }

    @Override
    public boolean isEnumElement() {
        return false;
    }

    @Override
    public boolean isPhysicalUnit() {
        return false;
    }

    @Override
    public boolean isTypeParameter() {
        return false;
    }

    @Override
    public boolean isParameterNoDataType() {
        return false;
    }

    @Override
    public boolean isInput() {
        return false;
    }

    @Override
    public boolean isInout() {
        return false;
    }

    @Override
    public boolean isOutput() {
        return false;
    }

    @Override
    public boolean isRef() {
        return false;
    }

    @Override
    public boolean isLinkage() {
        return false;
    }

    @Override
    public boolean isArgument() {
        return false;
    }

    @Override
    public boolean isBuffer() {
        return false;
    }

    /**
     * No range text; null, not an empty string.
     */
    @Override
    public String getRange() {
        return null;
    }

    @Override
    public boolean isEscaped() {
        return false;
    }

    /**
     * No declaration or source location: getDeclarations and getFileAdapter also return null, and
     * getLine returns 0.
     */
    @Override
    public IRfDefElement getDeclaration() {
        return null;
    }

    @Override
    public Collection<? extends IRfDefElement> getDeclarations() {
        return null;
    }

    @Override
    public String getTooltipSignature(IRfScopeElement scope,
            ElementPath hierarchyPath, Hid hid,
            boolean useCharLimit) {
        return null;
    }

    /**
     * Empty string rather than null, so it can be appended without a check, while getSignature and
     * getTooltipSignature return null.
     */
    @Override
    public String getComment() {
        return "";
    }

    @Override
    public org.eclipse.swt.graphics.Image getImage() {
        return null;
    }

    @Override
    public String getSignature() {
        return null;
    }

    @Override
    public boolean isPredefined() {
        return false;
    }

    @Override
    public Image testGetImage(String imageName) {
        return null;
    }

    @Override
    public IResource getFileAdapter() {
        return null;
    }

    @Override
    public boolean hasNoDefs(boolean rawDefs) {
        return false;
    }

    @Override
    public int getLine() {
        return 0;
    }

    /**
     * The timestamp is ignored; the answer is null.
     */
    @Override
    public List<? extends IRfInstanceElement> getBindInstances(long useCacheTimestamp) {
        return null;
    }

    /**
     * False for every obj, including this object itself.
     */
    @Override
    public boolean checkEquals(Object obj) {
        return false;
    }

    @Override
    public List<Hid> getHids(HidQualifier[] qualifiers, boolean local) {
        return null;
    }

    @Override
    public List<IHidOperator> getHidOperators(
            HidOperatorQualifier[] qualifiers, boolean local,
            boolean enterEncryptedCode) {
        return null;
    }

    /**
     * The visitor is not invoked; false is returned without touching project or visitor.
     */
    @Override
    public boolean visitHidObject(IRfSingleLangProject project,
            IHidVisitor<?> visitor) {
        return false;
    }

    @Override
    public IHidHolder getHidHolder() {
        return null;
    }

    /**
     * No member is found for any name or hid, whatever the scopes and flags passed.
     */
    @Override
    public IRfNamedElement semanticGetMember(String name, IHid hid,
            ParserPath parserPath, IRfNamedElement initialScope,
            IRfNamedElement prevScope, boolean isFirst, boolean isLast,
            boolean recursiveCall) {
        return null;
    }

    /**
     * Returns null without reading or adding to visited or enumNameProposals.
     */
    @Override
    public IRfNamedElement semanticGetLocalMember(String name, IHid hid,
            ParserPath parserPath, IRfNamedElement prevScope,
            Set<IRfNamedElement> visited, List<String> enumNameProposals,
            boolean isFirst, boolean isLast, boolean recursiveCall) {
        return null;
    }

    @Override
    public boolean isDirtyElement() {
        return false;
    }

    /**
     * Null for every combination of rawMembers and unpackDuplicates; hasLocalMembers agrees by
     * returning false.
     */
    @Override
    public Collection<? extends IRfNamedElement> getMembers(boolean rawMembers,
            boolean unpackDuplicates) {
        return null;
    }

    @Override
    public IRfNamedElement getLocalMember(
            Set<Class<? extends IRfNamedElement>> classes,
            String name, IRfNamedElement exclude) {
        return null;
    }

    /**
     * Adds nothing to result for any prefix, locality, modifier or filter; the collection is left
     * as the caller passed it.
     */
    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> result,
            String prefix, int matchType, int local,
            boolean isFirst,
            IRfNamedElement.AccessModifier accessModifier, IRfElementFilter elementFilter) {
    }

    @Override
    public boolean hasLocalMembers() {
        return false;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name,
            Set<Class<? extends IRfNamedElement>> classes,
            IRfNamedElement exclude, Set<IRfNamedElement> visited,
            List<String> enumNameProposals, boolean isFirst,
            boolean isLast, boolean isOnlyType, boolean skipParents) {
        return null;
    }

    /**
     * Null rather than getClass(), so a caller using this value must handle null.
     */
    @Override
    public Class<? extends IRfNamedElement> getCustomClass() {
        return null;
    }

    @Override
    public IRfNamedElement getMember(String name,
            Set<Class<? extends IRfNamedElement>> classes,
            IRfNamedElement exclude, boolean isFirst,
            boolean isLast, boolean includeEnums,
            boolean isOnlyType, boolean skipParents) {
        return null;
    }

    /**
     * Adds nothing to result and so never throws the declared MaxSizeReachedException.
     */
    @Override
    public <T extends IRfNamedElement> void getLocalMembers(
            Collection<T> result, Class<T> clazz, String prefix,
            List<String> enumPrefixProposals, int matchType, boolean isFirst,
            AccessModifier accessModifier, IRfElementFilter elementFilter)
            throws MaxSizeReachedException {
    }

    @Override
    public boolean hasReferenceToIdentifierName(String name) {
        return false;
    }

    /**
     * Null even when a name is set; it does not fall back to getName.
     */
    @Override
    public String elementPathName() {
        return null;
    }

    /**
     * No member resolves beneath a field for any name, class set or line.
     */
    @Override
    public IRfNamedElement elementPathMember(String name,
            boolean isFirst, boolean isLast,
            boolean includeEnums, boolean isOnlyType, IRfNamedElement bindInstanceScope,
            Set<Class<? extends IRfNamedElement>> classes,
            IRfNamedElement exclude, ParserPath parserPath,
            int line) {
        return null;
    }

    /**
     * Each prefix lookup from here to the end returns null for any prefix and matchType.
     */
    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix(
            String prefix, int matchType) {
        return null;
    }

    @Override
    public IRfNamedElement getSignalWithPrefix(String prefix, int matchType) {
        return null;
    }

    @Override
    public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchType) {
        return null;
    }

    @Override
    public List<? extends IRfPackageElement> getPackagesWithPrefix(
            String prefix, int matchType) {
        return null;
    }

    @Override
    public IRfPackageElement getPackageWithPrefix(String prefix, int matchType) {
        return null;
    }
    
    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(
            String prefix, int matchType) {
        return null;
    }
    
    @Override
    public IRfDesignElement getDesignWithPrefix(String prefix, int matchType) {
        return null;
    }

    @Override
    public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType) {
        return null;
    }

    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix,
            int matchType) {
        return null;
    }

    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix, int matchType) {
        return null;
    }
}
