/*
 * Ties a named configuration to one library and a list of top-level designs, and answers the
 * configuration queries mostly with empty results. The constructor stores the name, library and
 * design list, then calls init, a hook subclasses can override once those fields are set. The
 * signature, no-duplicate and diagram names come from getName. The scope queries recognise only
 * the library type. The member, lookup, prefix-search and hid queries return null, false or
 * nothing, so the configuration exposes no members of its own.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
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

public abstract class DVTImplicitConfiguration implements IRfConfiguration, Serializable {
	private static final long serialVersionUID = 1L;
	
	private String name;
	/**
	 * The caller's list is stored as given and handed back by getDesignTops, so later changes the
	 * caller makes to it show through.
	 */
	private List<IRfDesignElement> designs;
	private IRfLibraryElement enclosingLibrary;

	/**
	 * Fields are assigned before init, so an override can read them. Because init runs inside this
	 * constructor, it runs before the subclass's own field initializers and constructor body,
	 * which still hold defaults at that point.
	 */
	protected DVTImplicitConfiguration(String name, IRfLibraryElement enclosingLibrary, List<IRfDesignElement> designs) {
		this.name = name;
		this.designs = designs;
		this.enclosingLibrary = enclosingLibrary;
		init();
	}
	
	/**
	 * Empty here; called once by the constructor as a setup hook for subclasses.
	 */
	public void init() {};

	@Override
	public List<IRfDesignElement> getDesignTops() {
		return designs;
	}

	@Override
	public IRfDesignElement getFirstDesignTop() {
		// A null list and an empty list both give null, so callers can't tell them apart.
		return designs != null && !designs.isEmpty() ? designs.get(0) : null;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return enclosingLibrary;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return enclosingLibrary;
	}

	/**
	 * Matches by identity: only a null class or exactly IRfLibraryElement.class yields the
	 * library. Any other class, even IRfScopeElement.class, which the library satisfies, yields
	 * null.
	 */
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		if (clazz == null || clazz == IRfLibraryElement.class) {
			return (T) enclosingLibrary;
		}
		return null;
	}

	/**
	 * Same rule over a set: null or a set holding IRfLibraryElement.class gives the library, while
	 * {IRfScopeElement.class} gives null.
	 */
	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		if (classes == null || classes.contains(IRfLibraryElement.class)) {
			return enclosingLibrary;
		}
		return null;
	}

	/**
	 * Signature, no-duplicate name and diagram name all call getName rather than the field, so a
	 * subclass overriding getName changes all three.
	 */
	@Override
	public String getSignature() {
		return getName();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNameForNoDuplicateList() {
		return getName();
	}

	@Override
	public String getLowerCaseName() {
		// toLowerCase without a locale uses the JVM default locale, so results can differ between
		// machines for some letters.
		return name != null ? name.toLowerCase() : null;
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
	public String getTooltipSignature(IRfScopeElement scope, ElementPath hierarchyPath, Hid hid, boolean useCharLimit) {
		return null;
	}

	/**
	 * An empty string rather than null, unlike the tooltip and image queries around it.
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
	 * False for every object, this one included, so this check never reports equality.
	 */
	@Override
	public boolean checkEquals(Object obj) {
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
	public List<? extends IRfInstanceElement> getBindInstances(long useCacheTimestamp) {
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
	public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement initialScope, IRfNamedElement prevScope, boolean isFirst, boolean isLast, boolean recursiveCall) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement prevScope, Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst, boolean isLast, boolean recursiveCall) {
		return null;
	}

	@Override
	public String getNameForDiagram() {
		return getName();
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
	 * Leaves result untouched, so prefix collection adds nothing from this scope.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType, int local, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter) {
		
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, Set<IRfNamedElement> visited, List<String> enumNameProposals, boolean isFirst, boolean isLast, boolean isOnlyType, boolean skipParents) {
		return null;
	}

	/**
	 * Reports the runtime subclass rather than this abstract type, so each concrete subclass names
	 * its own class.
	 */
	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		return (Class<? extends IRfNamedElement>) this.getClass();
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType, boolean skipParents) {
		return null;
	}

	/**
	 * Adds nothing and never actually throws the declared MaxSizeReachedException.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> clazz, String prefix, List<String> enumPrefixProposals, int matchType, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter) throws MaxSizeReachedException {
		
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

	@Override
	public String getKindName() {
		return null;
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
	public IRfNamedElement elementPathMember(String name, boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType, IRfNamedElement bindInstanceScope, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, ParserPath parserPath, int line) {
		return null;
	}

	/**
	 * Every prefix search from here to the end returns null, not an empty list, so callers must
	 * null-check list results too.
	 */
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchType) {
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
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int matchType) {
		return null;
	}

}
