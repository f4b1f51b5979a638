/*
 * Stands in for a design in the reflection and elaboration models, answering every query from
 * constants instead of parsed source. Every lookup by name or prefix, and every member, scope,
 * port, instance and hierarchy query, answers null or false. The two collecting methods leave the
 * caller's collection as it was, so code walking or completing names finds nothing below or around
 * the placeholder. It holds no instance fields, so any two instances of this class answer every
 * call the same way.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Dummy design element.
 * <p>
 * Placeholder design that carries no model data: it has a fixed name, no
 * members and no enclosing scope.
 */
public class DummyDesignElement implements IRfDesignElement, IELDesign,
        Serializable {
	/**
	 * Fixes the serialization stream version; a serialized instance only reads back into a class
	 * declaring the same value.
	 */
	private static final long serialVersionUID = 2L;
	/** The dummy element name */
    private static final String DUMMY_DESIGN_NAME = "[DUMMY DESIGN]";

    @Override
    public boolean isEscaped() {
        return false;
    }

    /**
     * Returns null, not an empty collection, so a caller iterating the result must test for null
     * first; the other collection-returning queries below behave the same way.
     */
    @Override
    public Collection<? extends IRfInstanceElement> getLocalInstances() {
        return null;
    }

    @Override
    public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
        return null;
    }

    /**
     * The prefix and matchType are ignored; the answer is null whatever the arguments.
     */
    @Override
    public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(
            String prefix, int matchType) {
        return null;
    }

    @Override
    public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
        return null;
    }

    @Override
    public List<? extends IRfPortElement> getLocalPorts() {
        return null;
    }

    @Override
    public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int matchType) {
        return null;
    }

    @Override
    public Collection<? extends IRfFieldElement> getLocalSignals() {
        return null;
    }

    /**
     * Returns the constant, so every instance reports the same name.
     */
    @Override
    public String getName() {
        return DUMMY_DESIGN_NAME;
    }

    /**
     * Lowercases the constant on each call, turning "[DUMMY DESIGN]" into "[dummy design]"; the
     * result is built anew each time rather than cached.
     */
    @Override
    public String getLowerCaseName() {
        return DUMMY_DESIGN_NAME.toLowerCase();
    }

    /**
     * Delegates to getName, so this key is identical for every instance.
     */
    @Override
    public String getNameForNoDuplicateList() {
        return getName();
    }

    /**
     * There is no declaration and no file behind the placeholder: getDeclarations and
     * getFileAdapter also return null, and getLine returns 0.
     */
    @Override
    public IRfDefElement getDeclaration() {
        return null;
    }

    @Override
    public IResource getFileAdapter() {
        return null;
    }

    /**
     * Returns false for both values of rawDefs.
     */
    @Override
    public boolean hasNoDefs(boolean rawDefs) {
        return false;
    }

    /**
     * Reports UNKNOWN for every instance, independent of the design interfaces this class
     * implements.
     */
    @Override
    public IRfNamedElement.ElementKind getKind() {
        return ElementKind.UNKNOWN;
    }

    @Override
    public Image testGetImage(String imageName) {
        return null;
    }

    @Override
    public String getTooltipSignature(IRfScopeElement scope, ElementPath hierarchyPath,
            Hid hid, boolean useCharLimit) {
        return null;
    }

    /**
     * Empty string rather than null, unlike getSignature and getTooltipSignature, so callers can
     * append it without a null check.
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
    public Collection<? extends IRfDefElement> getDeclarations() {
        return null;
    }

    @Override
    public int getLine() {
        return 0;
    }

    @Override
    public IRfLibraryElement getEnclosingLibrary() {
        return null;
    }

    /**
     * The cache timestamp is ignored; no bind instances are reported.
     */
    @Override
    public List<IRfInstanceElement> getBindInstances(long useCacheTimestamp) {
        return null;
    }

    /**
     * Returns false for every obj, including this instance itself, so a match through this method
     * never succeeds.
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
     * The visitor is never called; false is returned without touching project or visitor.
     */
    @Override
    public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
        return false;
    }

    @Override
    public IRfNamedElement semanticGetMember(String name,
            IHid hid, ParserPath parserPath, IRfNamedElement initialScope,
            IRfNamedElement prevScope, boolean isFirst, boolean isLast,
            boolean recursiveCall) {
        return null;
    }

    @Override
    public IHidHolder getHidHolder() {
        return null;
    }

    @Override
    public IRfNamedElement semanticGetLocalMember(String name,
            IHid hid, ParserPath parserPath, IRfNamedElement prevScope,
            Set<IRfNamedElement> visited, List<String> enumNameProposals,
            boolean isFirst, boolean isLast, boolean recursiveCall) {
        return null;
    }

    @Override
    public boolean hasLocalMembers() {
        return false;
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

    /**
     * Null for every combination of rawMembers and unpackDuplicates, consistent with
     * hasLocalMembers returning false.
     */
    @Override
    public Collection<? extends IRfNamedElement> getMembers(boolean rawMembers,
            boolean unpackDuplicates) {
        return null;
    }

    @Override
    public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes,
            String name, IRfNamedElement exclude) {
        return null;
    }

    /**
     * Leaves result as passed: nothing is added or removed, whatever the prefix, match type,
     * locality, access modifier or filter.
     */
    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> result,
            String prefix, int matchType, int local,
            boolean isFirst,
            IRfNamedElement.AccessModifier accessModifier, IRfElementFilter elementFilter) {
    }

    /**
     * Adds nothing to result and so never throws the declared MaxSizeReachedException.
     */
    @Override
    public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result,
            Class<T> clazz, String prefix, List<String> enumPrefixProposals,
            int matchType, boolean isFirst, AccessModifier accessModifier,
            IRfElementFilter elementFilter) throws MaxSizeReachedException {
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
     * Returns the runtime class, so a subclass reports itself rather than DummyDesignElement.
     */
    @Override
    public Class<? extends IRfNamedElement> getCustomClass() {
        return getClass();
    }

    @Override
    public IRfNamedElement getMember(String name,
            Set<Class<? extends IRfNamedElement>> classes,
            IRfNamedElement exclude, boolean isFirst,
            boolean isLast, boolean includeEnums,
            boolean isOnlyType, boolean skipParents) {
        return null;
    }

    @Override
    public boolean hasReferenceToIdentifierName(String name) {
        return false;
    }

    /**
     * Empty kind name, while getKind still reports UNKNOWN.
     */
    @Override
    public String getKindName() {
        return "";
    }

    @Override
    public boolean isNonStandard() {
        return false;
    }

    /**
     * Same value as getName, that is "[DUMMY DESIGN]".
     */
    @Override
    public String elementPathName() {
        return getName();
    }

    /**
     * No member resolves under this element for any name, class set or line, so a path continued
     * past it resolves to null.
     */
    @Override
    public IRfNamedElement elementPathMember(String name,
            boolean isFirst, boolean isLast,
            boolean includeEnums, boolean isOnlyType, IRfNamedElement bindInstanceScope,
            Set<Class<? extends IRfNamedElement>> classes,
            IRfNamedElement exclude,
            ParserPath parserPath,
            int line) {
        return null;
    }

	/**
	 * No parent scope, and the two filtered overloads below also return null regardless of the
	 * class or class set asked for.
	 */
	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		return null;
	}

	/**
	 * Each prefix lookup from here to the end returns null for any prefix and matchType, in both
	 * the list forms and the single-element forms.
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
	public IRfBlockElement getBlockWithPrefix(String prefix, int matchType) {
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
	
	/**
	 * Not tied to any project; code asking this element for its project gets null.
	 */
	@Override
	public IRfSingleLangProject getRfProject() {
		return null;
	}

	@Override
	public IRfPortElement getPortWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String prefix, int matchType) {
		return null;
	}
	
}
