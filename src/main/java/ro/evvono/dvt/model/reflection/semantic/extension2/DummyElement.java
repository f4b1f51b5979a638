/*
 * Provides a placeholder named element that carries only a name and an unresolved flag, for places
 * where the reflection model needs an IRfNamedElement but has no real declaration. Nearly every
 * lookup, scope and member query answers null, false or zero, or does nothing, so callers receive
 * null rather than empty collections. The name-based output of toString, getSignature and
 * getLowerCaseName all comes from the single name field. Two placeholders are type-compatible only
 * if they are the same object, and any other element is asked to decide. The shared
 * RECURRENCE_NODE instance differs only in showing the loop image.
 */
package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.DVTImages;

public class DummyElement implements IRfNamedElement {

	/**
	 * Display name, which may be null. getLowerCaseName tolerates null, toString returns it as
	 * null, and getSignature renders it as the text "null".
	 */
	private final String name;
	
	/**
	 * Fixed at construction and read only through isUnresolvedDebugVariable.
	 */
	private final boolean isUnresolved;
	
	/**
	 * Ordinary placeholder, not marked as an unresolved debug variable.
	 */
	public DummyElement(String name) {
		this.name = name;
		this.isUnresolved = false;  
	}
	
	public DummyElement(String name, boolean isUnresolved) {
		this.name = name;
		this.isUnresolved = isUnresolved;
	}
	
	/**
	 * One shared instance labelled as a recurrence marker. Because compatibility between
	 * placeholders is by identity, it matches only itself.
	 */
	public static final IRfNamedElement RECURRENCE_NODE = new DummyElement("[...recurrence detected]") {
		
		@Override
		public Image getImage() {
			return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
		}
		
		// Returns the loop image whatever name is asked for, the same as getImage.
		@Override
		public Image testGetImage(String imageName) {
			return getImage();
		}
	};
	
	/**
	 * Lower-cases with the default locale. A null name stays null instead of throwing.
	 */
	@Override
	public String getLowerCaseName() {
		return name == null ? null : name.toLowerCase();
	}

	/**
	 * For the name "clk" this yields "[dummy] clk".
	 */
	@Override
	public String getSignature() {
		return new StringBuilder("[dummy] ").append(getName()).toString();
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> instanceClass) {
		return null;
	}

	/**
	 * This and the other prefix lookups below return null, not an empty list, because a
	 * placeholder has no signals, instances, packages, designs, configurations or types to offer.
	 */
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	/**
	 * Two placeholders are compatible only by identity. Two DummyElement objects both named "int"
	 * are incompatible unless they are the same object, and null never matches because this object
	 * is non-null. For any other element the check is reversed, so that element's own rules
	 * decide.
	 */
	@Override
	public boolean checkTypeCompatibility(IRfNamedElement secondType) {
		if (secondType == null || secondType instanceof DummyElement) {
			return this == secondType;
		}
		else {
			// let the other element decide
			return secondType.checkTypeCompatibility(this);
		}
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String idPrefix, int matchType) {
		return null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNameForNoDuplicateList() {
		return null;
	}

	@Override
	public boolean isEscaped() {
		return false;
	}

	@Override
	public IRfDefElement getDeclaration() {
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement ctx, ElementPath elementPath, Hid hid, boolean hidsTrimmed) {
		return null;
	}

	/**
	 * Unlike most getters here, this gives an empty string rather than null.
	 */
	@Override
	public String getComment() {
		return "";
	}

	@Override
	public Image getImage() {
		return null;
	}

	/**
	 * Returns false even for the same instance, so equality checks through this method never match
	 * a placeholder.
	 */
	@Override
	public boolean checkEquals(Object di) {
		return false;
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public Image testGetImage(String imageName) {
		return null;
	}

	/**
	 * Gives null rather than an empty collection, as do getMembers and getBindInstances.
	 */
	@Override
	public Collection<? extends IRfDefElement> getDeclarations() {
		return null;
	}

	@Override
	public IResource getFileAdapter() {
		return null;
	}

	@Override
	public boolean hasNoDefs(boolean members) {
		return false;
	}

	/**
	 * No source position is kept, so the line is reported as 0.
	 */
	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long lowerPriority) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] onlyType, boolean fromProjectRoot) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] onlyType, boolean rootScope,
			boolean skipOperatorWithBrokenLHS) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject owningProject, IHidVisitor<?> iHidVisitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	/**
	 * Member resolution through a placeholder yields nothing. This method and the member lookups
	 * below it return null, so any path step through a placeholder has no result.
	 */
	@Override
	public IRfNamedElement semanticGetMember(String memberName, IHid callingHid, ParserPath parserPath,
			IRfNamedElement evaluatingScope, IRfNamedElement lastParentSymbol, boolean top, boolean resolveMultiType,
			boolean baseScope) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String typedMemberName, IHid hid, ParserPath parserPath,
			IRfNamedElement evaluatingScope, Set<IRfNamedElement> visitedScopes,
			List<String> enumMemberProposer, boolean resolveParents, boolean resolveMultiType, boolean baseType) {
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
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> elementKinds, String memberName, IRfNamedElement lookupCriteria) {
		return null;
	}

	/**
	 * Leaves result untouched, so a placeholder adds no elements. getLocalMembers behaves the same
	 * way and, with an empty body, never throws MaxSizeReachedException.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String idPrefix, int matchType,
			int startLine, boolean accessFromOutside, IRfNamedElement.AccessModifier acessModifier, IRfElementFilter typeFilterHid) {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String typedMemberName, Set<Class<? extends IRfNamedElement>> classes,
			IRfNamedElement lookupCriteria, Set<IRfNamedElement> recurentCalls, List<String> result,
			boolean ignoreCaseResults, boolean local, boolean resolveAlias, boolean ignoreParents) {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		return null;
	}

	@Override
	public IRfNamedElement getMember(String typedMemberName, Set<Class<? extends IRfNamedElement>> classes,
			IRfNamedElement lookupMember, boolean isFirst, boolean hier, boolean recursive, boolean resolveAlias, boolean ignoreParents) {
		return null;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean considerPrivateMembers, boolean noDuplicates) {
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> classFilter, String idPrefix, List<String> results, int matchType,
			boolean accessFromOutside, AccessModifier acessModifier, IRfElementFilter typeFilterHid) throws MaxSizeReachedException {
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> types) {
		return null;
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

	/**
	 * A fixed label, since a placeholder has no element kind.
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
	public String elementPathName() {
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String typedMemberName, boolean isFirst, boolean hier, boolean resolveMultiType,
			boolean resolveAlias, IRfNamedElement callerScope, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement lookupMember,
			ParserPath parserPath, int currentPathIndex) {
		return null;
	}
	
	/**
	 * Reports the flag given to the two-argument constructor, and is false when the element was
	 * built with the name alone.
	 */
	public boolean isUnresolvedDebugVariable() {
		return isUnresolved;
	}
}
