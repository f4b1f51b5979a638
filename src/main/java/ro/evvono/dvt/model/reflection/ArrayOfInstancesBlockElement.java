/*
 * Presents one instance element as a named generate block, so it can stand wherever a block
 * element is expected in the design model. The constructor pairs the wrapped instance with a name.
 * That name backs getName, the tooltip, the path segment and the lower-case form, and the instance
 * is exposed only through getLocalInstances and isInsideEncrypted. The block reports itself as a
 * loop generate of kind VLOG_GENERATE that has instances. Lookups for members, ports, signals,
 * declarations, types, packages and specializations answer null or false, and the two collecting
 * methods leave their result collection unchanged, so callers must handle those answers.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public class ArrayOfInstancesBlockElement implements IRfBlockElement, Serializable {
    
    /**
     * Fixed stream version; changing it makes previously serialized blocks fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 2L;

    /**
     * The one instance this block stands for, written out with the block by default serialization,
     * so its runtime type must be serializable for writing to succeed. It is not null-checked; a
     * null here gives a one-element list holding null and a false encryption answer.
     */
    private IRfInstanceElement subjacentInstance;
    
    /**
     * Display, tooltip and path name; it must be non-null for getLowerCaseName to work.
     */
    private String name;
    
    
    
    /**
     * Stores both arguments as given, with no checks. No setter exists, so the block's identity is
     * fixed here.
     */
    public ArrayOfInstancesBlockElement(IRfInstanceElement rfInstance, String name) {
        super();
        this.subjacentInstance = rfInstance;
        this.name = name;
    }

    @Override
    public Collection<? extends IRfInstanceElement> getLocalInstances() {
        // Immutable one-element list, so callers cannot add instances through it; a null instance
        // still yields size 1 with a null element.
        return Collections.singletonList(subjacentInstance);
    }

    @Override
    public boolean isEscaped() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameForNoDuplicateList() {
        return name;
    }

    @Override
    public String getLowerCaseName() {
        // Uses the default locale's lower-casing rules, and throws NullPointerException when the
        // name is null.
        return name.toLowerCase();
    }

    @Override
    public String getTooltipSignature(IRfScopeElement scope, ElementPath hierarchyPath, Hid hid, boolean useCharLimit) {
        // Scope, path, hid and the character-limit flag are all ignored; the tooltip is just the
        // name.
        return getName();
    }

    @Override
    public String getExpression() {
        // No expression is stored, so this is null even though isLoopGenerate answers true;
        // callers must not assume a loop generate carries one.
        return null;
    }

    @Override
    public boolean hasInstances() {
        // True regardless of whether the wrapped instance is null, in line with the one-element
        // list from getLocalInstances.
        return true;
    }

    @Override
    public boolean isLoopGenerate() {
        return true;
    }

    @Override
    public ELSpecializationWrapper getSpecialization(ELSpecializationWrapper inheritedSpec,
            ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> cache) {
        // Specializations are neither computed nor looked up: the cache is left untouched and null
        // comes back.
        return null;
    }

    @Override
    public ELSpecializationWrapper putIfAbsentSpecialization(
            ELSpecializationWrapper spec,
            ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> cache) {
        // Nothing is inserted into the cache, and the caller gets null, not the given or an
        // existing specialization.
        return null;
    }

    @Override
    public Image getImage() {
        // Delegates with this block itself as argument, so the picture depends on how DesignUtils
        // treats this element.
        return DesignUtils.getDesignImage(this);
    }

    @Override
    public String getKindName() {
        // Name of the same constant getKind returns; change both together to keep them in step.
        return IRfNamedElement.ElementKind.VLOG_GENERATE.name();
    }

    @Override
    public ElementKind getKind() {
        return IRfNamedElement.ElementKind.VLOG_GENERATE;
    }

    @Override
    public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int caseSensitive) {
        return null;
    }

    @Override
    public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
        // Nested generate blocks are answered with null, not an empty collection, so check for
        // null before iterating.
        return null;
    }

    @Override
    public List<? extends IRfPortElement> getLocalPorts() {
        return null;
    }

    @Override
    public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int caseSensitive) {
        return null;
    }

    @Override
    public Collection<? extends IRfFieldElement> getLocalSignals() {
        return null;
    }

    @Override
    public IRfDefElement getDeclaration() {
        return null;
    }

    @Override
    public String getComment() {
        // Empty string rather than null, so callers can append it without a null check.
        return "";
    }

    @Override
    public boolean checkEquals(Object o) {
        // Answers false for every argument, including this block itself.
        return false;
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
    public Collection<? extends IRfDefElement> getDeclarations() {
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

    @Override
    public IRfLibraryElement getEnclosingLibrary() {
        return null;
    }

    @Override
    public List<IRfInstanceElement> getBindInstances(long cacheTimestamp) {
        return null;
    }

    @Override
    public List<Hid> getHids(HidQualifier[] qualifiers, boolean local) {
        return null;
    }

    @Override
    public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean local, boolean enterEncryptedCode) {
        return null;
    }

    @Override
    public boolean visitHidObject(IRfSingleLangProject rootProject, IHidVisitor<?> visitor) {
        // The visitor is never invoked; false is returned without visiting anything.
        return false;
    }

    @Override
    public IHidHolder getHidHolder() {
        return null;
    }

    /**
     * Name resolution through this block finds nothing, whatever names or flags are passed.
     */
    @Override
    public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement initialScope,
            IRfNamedElement prevScope, boolean isFirst, boolean isLast, boolean recursiveCall) {
        return null;
    }

    /**
     * Returns null without touching visited or enumNameProposals, so callers' sets and lists stay
     * as passed in.
     */
    @Override
    public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement prevScope,
            Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst, boolean isLast,
            boolean recursiveCall) {
        return null;
    }

    @Override
    public String getNameForDiagram() {
        return null;
    }

    @Override
    public LibraryPackageScope getLibPkgScope() {
        return null;
    }

    @Override
    public boolean isDirtyElement() {
        return false;
    }

    @Override
    public Collection<? extends IRfNamedElement> getMembers(boolean rawMembers, boolean unpackDuplicates) {
        return null;
    }

    @Override
    public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name, IRfNamedElement exclude) {
        return null;
    }

    /**
     * Adds nothing, leaving the caller's result collection exactly as passed.
     */
    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType, int local,
            boolean isFirst, AccessModifier accessModifier, IRfElementFilter filter) {

    }

    @Override
    public boolean hasLocalMembers() {
        return false;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classes,
            IRfNamedElement exclude, Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst,
            boolean isLast, boolean isOnlyType, boolean skipParents) {
        return null;
    }

    @Override
    public Class<? extends IRfNamedElement> getCustomClass() {
        // Returns the runtime class, so a subclass reports itself; the cast is only there to fit
        // the generic return type.
        return (Class<? extends IRfNamedElement>) getClass();
    }

    @Override
    public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude,
            boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType,
            boolean skipParents) {
        return null;
    }

    /**
     * Adds nothing to result, so the declared MaxSizeReachedException is never thrown from here.
     */
    @Override
    public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> customClass, String prefix,
            List<String> enumPrefixProposals, int matchType, boolean isFirst, AccessModifier accessModifier,
            IRfElementFilter filter) throws MaxSizeReachedException {

    }

    @Override
    public boolean hasReferenceToIdentifierName(String id) {
        return false;
    }

    @Override
    public boolean isNonStandard() {
        return false;
    }

    @Override
    public String elementPathName() {
        // The path segment for this block is its plain name, the same value getName returns.
        return getName();
    }

    @Override
    public IRfNamedElement elementPathMember(String name, boolean isFirst, boolean isLast, boolean includeEnums,
            boolean isOnlyType, IRfNamedElement bindInstanceScope, Set<Class<? extends IRfNamedElement>> classes,
            IRfNamedElement exclude, ParserPath parserPath, int line) {
        return null;
    }

    /**
     * No parent link is held, so this and the two overloads below answer null and any upward walk
     * stops at this block.
     */
    @Override
    public IRfScopeElement getEnclosingScope() {
        return null;
    }

    @Override
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> customClass) {
        return null;
    }

    @Override
    public IRfScopeElement getEnclosingScope(Set<?> customClasses) {
        return null;
    }

    /**
     * This and each following prefix lookup, whether for signals, instances, packages, designs,
     * configurations, types, ports, parameters or blocks, returns null whatever the prefix or case
     * flag.
     */
    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public IRfNamedElement getSignalWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public IRfInstanceElement getInstanceWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public IRfPackageElement getPackageWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public IRfDesignElement getDesignWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public IRfConfiguration getConfigurationWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int caseSensitive) {
        return null;
    }

    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix, int caseSensitive) {
        return null;
    }

    /**
     * No owning project is held, so project-based lookups cannot start from this block.
     */
    @Override
    public IRfSingleLangProject getRfProject() {
        return null;
    }

    @Override
    public IRfPortElement getPortWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public IRfNamedElement getParameterWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public IRfBlockElement getBlockWithPrefix(String prefix, int caseSensivivity) {
        return null;
    }

    @Override
    public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
        return null;
    }

    @Override
    public Image testGetImage(String resourceName) {
        return null;
    }

    @Override
    public boolean isInsideEncrypted() {
        // Encryption status comes only from the wrapped instance; with no instance, or one outside
        // encrypted code, the answer is false.
        if (subjacentInstance != null)
        	if(subjacentInstance.isInsideEncrypted())
        		return true;
        return false;
    }

   
}
