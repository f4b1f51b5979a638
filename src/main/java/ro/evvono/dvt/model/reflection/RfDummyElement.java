/*
 * Provides a named element that carries nothing but its name: every scope, member, declaration,
 * signal, package, design, hierarchy and metadata query answers with null, false, zero, an empty
 * comment or no action, while the three name getters return the name given at construction. Code
 * that receives one must handle null from every lookup. It holds no state beyond the name, so
 * instances need no set-up and no particular call order.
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

public class RfDummyElement implements IRfNamedElement {
	
	/**
	 * The only state; it may be null, and getName and getNameForNoDuplicateList pass it through
	 * unchanged.
	 */
	private String name;
	
	/**
	 * Accepts any name, including null; it is never checked or changed afterwards.
	 */
	public RfDummyElement(String name) {
		this.name = name;
	}

	/**
	 * Returns null, so walking up enclosing scopes from this element stops at once.
	 */
	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> cl) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> cl) {
		return null;
	}


	/**
	 * Each prefix search below returns null rather than an empty list, so callers that iterate the
	 * result must test for null first.
	 */
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(
			String prefixLowerCase, int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefixLowercase,
			int matchType) {
		return null;
	}
	
	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefixLowerCase,
			int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(
			String prefixLowerCase, int matchType) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefixLowerCase,
			int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix,
			int matchType) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefixLowerCase,
			int matchType) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefixLowerCase,
			int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String name,
			int matchType) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String name, int matchType) {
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

	/**
	 * Same value as getName; no suffix or qualifier is added to tell apart elements that share a
	 * name.
	 */
	@Override
	public String getNameForNoDuplicateList() {
		return name;
	}

	/**
	 * Lowercases with String.toLowerCase() in the default locale, so "Clk_A" gives "clk_a"; a null
	 * name yields null instead of throwing.
	 */
	@Override
	public String getLowerCaseName() {
		return name!=null?name.toLowerCase():null;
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
	public String getTooltipSignature(IRfScopeElement scope, ElementPath elm, Hid hid, boolean isVoid) {
		return null;
	}

	/**
	 * Unlike most getters here, returns an empty string rather than null, so the result can be
	 * appended or shown without a null check.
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
	 * Returns false for every argument, itself included, so this element never matches in equality
	 * checks made through this method.
	 */
	@Override
	public boolean checkEquals(Object obj) {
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
	public Image testGetImage(String string) {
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

	/**
	 * Reports false, so the element is not flagged as lacking definitions even though
	 * getDeclaration and getDeclarations return null.
	 */
	@Override
	public boolean hasNoDefs(boolean isNestedCall) {
		return false;
	}

	/**
	 * Zero serves as the line value, since the element has no file resource either.
	 */
	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	/**
	 * The cache token is ignored, and no bound instances are reported.
	 */
	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long cacheToken) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean newHierarchy) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(
			HidOperatorQualifier[] postFixOperator, boolean newHierarchy,
			boolean postFix) {
		return null;
	}

	/**
	 * The visitor is never called, and false is returned.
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

	@Override
	public IRfNamedElement semanticGetMember(String nextNamePool, IHid currentHid,
			ParserPath cp, IRfNamedElement originRecord, IRfNamedElement previousScope,
			boolean isSemantic, boolean requestConstraint,
			boolean isNextNamePool) {
		return null;
	}


	@Override
	public IRfNamedElement semanticGetLocalMember(String nextNamePool,
			IHid currentHid, ParserPath cp, IRfNamedElement originRecord,
			Set<IRfNamedElement> hasBeenVisits, List<String> unique,
			boolean isSemantic, boolean requestConstraint,
			boolean isNextNamePool) {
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
	public Collection<? extends IRfNamedElement> getMembers(boolean allUnique,
			boolean validate) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> accept,
			String prefix, IRfNamedElement fuName) {
		return null;
	}

	/**
	 * Adds nothing to availables, so the caller's collection stays as it was.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> availables,
			String prefix, int matchType, int flg, boolean forContext, AccessModifier im,
			IRfElementFilter lstfilter) {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String prefix,
			Set<Class<? extends IRfNamedElement>> elementTypes, IRfNamedElement fuName,
			Set<IRfNamedElement> hasBeenVisits, List<String> unique,
			boolean isSemantic, boolean requestConstraint,
			boolean isFromDesignUnit, boolean isImplicit) {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		return null;
	}

	@Override
	public IRfNamedElement getMember(String prefix,
			Set<Class<? extends IRfNamedElement>> accept, IRfNamedElement fuName,
			boolean lookupInLibrary, boolean lookupInPackages, boolean accessImmediate,
			boolean onlyMember, boolean isSpecialLookup) {
		return null;
	}

	/**
	 * Leaves availables untouched and never throws MaxSizeReachedException, although the signature
	 * declares it.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(
			Collection<T> availables, Class<T> clazz, String prefix,
			List<String> unique, int matchType, boolean forContext,
			AccessModifier im, IRfElementFilter lstfilter)
			throws MaxSizeReachedException {
	}

	@Override
	public boolean hasReferenceToIdentifierName(String identifier) {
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

	/**
	 * Returns null, and elementPathMember below likewise resolves nothing, so a path cannot
	 * continue through this element.
	 */
	@Override
	public String elementPathName() {
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String nextNamePool,
			boolean isSemantic, boolean requestConstraint,
			boolean isSpecialLookup, boolean onlyMember,
			IRfNamedElement originRecord,
			Set<Class<? extends IRfNamedElement>> unique,
			IRfNamedElement fuName, ParserPath cp, int offset) {
		return null;
	}

}
