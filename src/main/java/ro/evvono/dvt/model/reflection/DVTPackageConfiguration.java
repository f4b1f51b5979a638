/*
 * Wraps one package in a named configuration attached to a library. The constructor stores the
 * name, library and package, then calls the init hook, which is empty here; getPackage is the only
 * way the package is read back. The library answers the enclosing-scope queries and supplies the
 * project through getRfProject. The design, member, lookup, prefix-search and hid queries return
 * null, false or nothing, and getSignature returns null, so the configuration exposes no designs
 * or members of its own.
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

/**
 * Configuration object for containing a DVT package
 * 
 */
public class DVTPackageConfiguration implements IRfConfiguration, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Read back only through getPackage; no other method in this class consults it.
	 */
	private IRfPackageElement pkg;
	private IRfLibraryElement enclosingLibrary;

	/**
	 * All three fields are set before init runs, so an override can use them. Because the class
	 * isn't final, a subclass override runs before that subclass's own field initializers and
	 * constructor body.
	 */
	public DVTPackageConfiguration(String name, IRfLibraryElement enclosingLibrary, IRfPackageElement pkg) {
		this.name = name;
		this.pkg = pkg;
		this.enclosingLibrary = enclosingLibrary;
		init();
	}

	/**
	 * Empty; a subclass may override it for setup after the fields are set.
	 */
	public void init() {
	};

	public IRfPackageElement getPackage() {
		return pkg;
	}

	@Override
	public List<IRfDesignElement> getDesignTops() {
		// Null rather than an empty list, and getFirstDesignTop likewise returns null, so a
		// package configuration never offers design tops.
		return null;
	}

	@Override
	public IRfDesignElement getFirstDesignTop() {
		return null;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return enclosingLibrary;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return enclosingLibrary;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		// The only method that dereferences enclosingLibrary. A configuration built with a null
		// library throws NullPointerException here, while the scope queries simply return null.
		return enclosingLibrary.getRfProject();
	}

	@Override
	public List<IRfLibraryElement> getDefaultLiblist() {
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		// Identity match: a null class or exactly IRfLibraryElement.class gives the library.
		// IRfScopeElement.class or any other class gives null, even though the library is a scope
		// element.
		if (clazz == null || clazz == IRfLibraryElement.class) {
			return (T) enclosingLibrary;
		}
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		// Same rule as the Class overload: a null set or one containing IRfLibraryElement.class
		// gives the library, and {IRfScopeElement.class} gives null.
		if (classes == null || classes.contains(IRfLibraryElement.class)) {
			return enclosingLibrary;
		}
		return null;
	}

	@Override
	public String getSignature() {
		// Null, unlike getNameForNoDuplicateList and getNameForDiagram, which both return the name
		// through getName.
		return null;
	}

	@Override
	public boolean isDummyConfig() {
		return false;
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
		// A null name gives null. Otherwise toLowerCase uses the JVM default locale, so some
		// letters can lower-case differently across machines.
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

	@Override
	public String getComment() {
		// An empty string, not null, unlike the tooltip and declaration queries beside it.
		return "";
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public boolean checkEquals(Object obj) {
		// False for every argument, including this object itself, so this check never treats two
		// configurations as equal.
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

	/**
	 * Always 0; getFileAdapter gives no resource, so there is no file position to report.
	 */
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
	 * Leaves result untouched, so a caller gathering prefix matches gets nothing added from this
	 * configuration.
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

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// Returns the runtime class, so a subclass reports itself rather than
		// DVTPackageConfiguration.
		return (Class<? extends IRfNamedElement>) this.getClass();
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType, boolean skipParents) {
		return null;
	}

	/**
	 * Adds nothing to result and never throws the declared MaxSizeReachedException.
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
	 * Every prefix search from here to the end returns null rather than an empty list, so callers
	 * must null-check the list results as well as the single ones.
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
	public IRfDesignElement getDesignWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int matchType) {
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
