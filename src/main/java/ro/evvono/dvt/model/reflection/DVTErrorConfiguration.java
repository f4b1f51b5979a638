/*
 * Implements IRfConfiguration as a fixed holder of a name, an enclosing library and the list of
 * design tops tied to a compilation error. Only these three fields carry data. Nearly every other
 * member returns null, false, 0 or an empty string, or does nothing, so callers must handle null
 * from member, lookup, hid and prefix queries. Only getCustomClass and the name-based getters
 * derive anything further.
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
 * Virtual configuration element used to hold all design tops part of a compilation error
 */
public class DVTErrorConfiguration implements IRfConfiguration, Serializable {


	
	/**
	 * Fixed serial version for the Serializable contract.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	
	/**
	 * Stored by reference as given, so getDesignTops returns the caller's own list and later
	 * changes to it are visible here.
	 */
	private List<IRfDesignElement> designs;
	
	private IRfLibraryElement enclosingLibrary;

	public DVTErrorConfiguration(String name, IRfLibraryElement enclosingLibrary, List<IRfDesignElement> designs) {
		this.name = name;
		this.designs = designs;
		this.enclosingLibrary = enclosingLibrary;
		init();
	}
	
	public void init() {
	}

	public List<IRfDesignElement> getDesignTops() {
		return designs;
	}

	/**
	 * Null when the list is null or empty; otherwise its first element.
	 */
	public IRfDesignElement getFirstDesignTop() {
		return designs != null && !designs.isEmpty() ? designs.get(0) : null;
	}

	public IRfLibraryElement getEnclosingLibrary() {
		return enclosingLibrary;
	}

	/**
	 * The enclosing library also serves as the enclosing scope.
	 */
	public IRfScopeElement getEnclosingScope() {
		return enclosingLibrary;
	}

	public IRfSingleLangProject getRfProject() {
		return null;
	}

	public List<IRfLibraryElement> getDefaultLiblist() {
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		// Returns the library only for a null class or exactly IRfLibraryElement.class. Any other
		// class gives null, even a supertype: getEnclosingScope(IRfScopeElement.class) yields
		// null.
		if (clazz != null && clazz != IRfLibraryElement.class) {
			return null;
		}
		return (T) enclosingLibrary;
	}

	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		// A null set, or one containing IRfLibraryElement.class, gives the library; any other set
		// gives null.
		if (classes != null && !classes.contains(IRfLibraryElement.class)) {
			return null;
		}
		return enclosingLibrary;
	}

	public String getSignature() {
		return null;
	}

	public boolean isDummyConfig() {
		return false;
	}

	public String getName() {
		return name;
	}

	public String getNameForNoDuplicateList() {
		return getName();
	}

	/**
	 * Uses the default locale; a null name gives null instead of throwing.
	 */
	public String getLowerCaseName() {
		return name != null ? name.toLowerCase() : null;
	}

	public boolean isEscaped() {
		return false;
	}

	public IRfDefElement getDeclaration() {
		return null;
	}

	public String getTooltipSignature(IRfScopeElement scope,
			ElementPath hierarchyPath, Hid hid, boolean doNotLimitString) {
		return null;
	}

	public String getComment() {
		// Returns an empty string rather than null, unlike most getters here.
		return "";
	}

	public Image getImage() {
		return null;
	}

	public boolean checkEquals(Object object) {
		return false;
	}

	public boolean isPredefined() {
		return false;
	}

	public Image testGetImage(String imageExpression) {
		return null;
	}

	public Collection<? extends IRfDefElement> getDeclarations() {
		return null;
	}

	public IResource getFileAdapter() {
		return null;
	}

	public boolean hasNoDefs(boolean onlyFindDeclaration) {
		return false;
	}

	/**
	 * No source line is known, so 0 is returned.
	 */
	public int getLine() {
		return 0;
	}

	public List<? extends IRfInstanceElement> getBindInstances(
			long loadTimestamp) {
		return null;
	}

	public List<Hid> getHids(HidQualifier[] filterByQualifier,
			boolean isCompletionProposal) {
		return null;
	}

	public List<IHidOperator> getHidOperators(
			HidOperatorQualifier[] filterByQualifier, boolean addSyntheticOp,
			boolean isContentAssist) {
		return null;
	}

	public boolean visitHidObject(IRfSingleLangProject rfProject,
			IHidVisitor<?> v) {
		return false;
	}

	public IHidHolder getHidHolder() {
		return null;
	}

	public IRfNamedElement semanticGetMember(String memeberName, IHid hid,
			ParserPath parserPath, IRfNamedElement rootScope,
			IRfNamedElement originScope, boolean isLibPath,
			boolean isCompletion, boolean isHierPath) {
		return null;
	}

	public IRfNamedElement semanticGetLocalMember(String memeberName,
			IHid hid, ParserPath parserPath, IRfNamedElement originScope,
			Set<IRfNamedElement> visitedScopes, List<String> enumProposals,
			boolean isLibPath, boolean isHierPath, boolean isCompletion) {
		return null;
	}

	public String getNameForDiagram() {
		return getName();
	}

	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	public boolean isDirtyElement() {
		return false;
	}

	public Collection<? extends IRfNamedElement> getMembers(
			boolean returnImplicitMembers, boolean progressMonitor) {
		return null;
	}

	public IRfNamedElement getLocalMember(
			Set<Class<? extends IRfNamedElement>> classFilter, String memberName,
			IRfNamedElement originScope) {
		return null;
	}

	/**
	 * Leaves the list untouched, so prefix completion over this element adds nothing.
	 */
	public void getElementsWithPrefix(Collection<IRfNamedElement> list,
			String prefix, int isCompletionMode, int countArray,
			boolean caseSensitive, AccessModifier accessModifier,
			IRfElementFilter filterInstance) {
	}

	public boolean hasLocalMembers() {		
		return false;
	}

	public IRfNamedElement getVisibleMemberInScope(String memberName,
			Set<Class<? extends IRfNamedElement>> classFilter,
			IRfNamedElement originScope, Set<IRfNamedElement> visitedScopes, List<String> enumProposals,
			boolean isLib, boolean isCompletion, boolean lookParents, boolean hierarchical) {
		return null;
	}
	/**
	 * Returns the runtime class, so a subclass reports itself rather than DVTErrorConfiguration.
	 */
	public Class<? extends IRfNamedElement> getCustomClass() {
		return this.getClass();
	}

	public IRfNamedElement getMember(String memberName, Set<Class<? extends IRfNamedElement>> classFilter,
			IRfNamedElement originScope, boolean isLibPath, boolean isCompletion, boolean lookParents, boolean forceLibLookup, boolean hierarchical) {
		return null;
	}

	/**
	 * Adds nothing to result and never throws the declared MaxSizeReachedException.
	 */
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> contentType, String prefix, List<String> enumPrefixProposals, int matchType, boolean visitDesignScopes, 
			AccessModifier targetAccess, IRfElementFilter filter) throws MaxSizeReachedException {
	}
	
	public boolean hasReferenceToIdentifierName(String identName) {
		return false;
	}

	public String getKindName() {
		return null;
	}
	
	public boolean isNonStandard() {
		return false;
	}

	public String elementPathName() {
		return null;
	}

	public IRfNamedElement elementPathMember(String memberName, boolean isLibPath, boolean isCompletion,
			boolean lookParents, boolean forceLibLookup, IRfNamedElement parent, Set<Class<? extends IRfNamedElement>> elementFilter,
			IRfNamedElement originScope, ParserPath parserPath, int hierarchical) {
		return null;
	}

	/**
	 * This and the following prefix lookups all return null, so list results are null rather than
	 * empty lists.
	 */
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public IRfNamedElement getSignalWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public IRfInstanceElement getInstanceWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public IRfPackageElement getPackageWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public IRfDesignElement getDesignWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public IRfConfiguration getConfigurationWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

	public IRfNamedElement getTypeWithPrefix(String prefix, int isCompletionMode) {
		return null;
	}

}
