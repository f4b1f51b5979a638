/*
 * Provides a synthetic design named "$root" that serves as the common parent of top-level
 * instances. Top instances are stored in a lazily created, insertion-ordered map keyed by instance
 * name. A null map stands for "no instances", and removing the last one or clearing brings it back
 * to null. Of the queries, only getLocalInstances and elementPathMember read that map. Almost
 * every other query returns null, false, an empty string, 0 or UNKNOWN, so callers must handle
 * null collections.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * <code>Dummy Root Design</code> object that acts as a 
 * common parent, <code>$root</code>, for top instances 
 * without parents.
 */
public class RootDesignElement implements IRfDesignElement, IELDesign, Serializable {
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Returns <code>$root</code>, as the name
	 * of this dummy design.
	 */
	@Override
	public String getName() {
		return "$root";
	}
	
	@Override
	public String getLowerCaseName() {
		// Gives "$root" unchanged, since it has no upper-case letters.
		return "$root".toLowerCase();
	} 

	/**
	 * Null until the first add and reset to null when emptied. LinkedHashMap keeps add order, and
	 * putting an existing name again replaces the value but keeps its original position.
	 */
	private Map<String, DummyInstance> topInstances;

	/**
	 * Add the instances, as element children, so that 
	 * <code>$root</code> will always act as a parent 
	 * object for them. 
	 * This method will perform no adding if <code>instance</code>
	 * is null. 
	 * 
	 * @param instance the instance to add
	 */
	public void addTopInstance(DummyInstance instance) {
		// A null instance is silently ignored, so the map never holds null values.
		if (instance == null) {
			return; // no null instances should be in this collection
		}

		// lazy
		if (topInstances == null) {
			topInstances = new LinkedHashMap<String, DummyInstance>();
		}

		// A second instance with the same name replaces the first; there is one entry per name.
		topInstances.put(instance.getName(), instance);
	}

	public void removeTopInstance(DummyInstance instance) {
		// Nothing to remove when no map exists yet or when the instance or its name is null.
		if (topInstances == null || instance == null
				|| instance.getName() == null) {
			return;
		}

		topInstances.remove(instance.getName());
		
		// Turning an empty map back into null keeps the rule that "no instances" is null, which
		// getLocalInstances and elementPathMember test for.
		if (topInstances.isEmpty()) {
			topInstances = null;
		}
	}
	
	public void clearTopInstances() {
		if (topInstances != null) {
			// clear() runs before the reference is dropped, so a values() view handed out earlier
			// by getLocalInstances also becomes empty.
			topInstances.clear();
		}
		topInstances = null;
	}

	/**
	 * Returns the {@link Collection}
	 * of top instances, or null if there are none
	 */
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		// Null, not an empty collection, when there are no top instances.
		if (topInstances == null) {
			return null;
		}

		// A live view of the map: later adds and removes show through it, in insertion order.
		return topInstances.values();
	}

	@Override
	public IRfNamedElement elementPathMember(
		String memberName,
		boolean throughFiles,
		boolean throughLaibs,
		boolean qualifyingEncapsulateContext, 
		boolean useActualImportedDef,
		IRfNamedElement scopeContext,
		Set<Class<? extends IRfNamedElement>> allowedKinds,
		IRfNamedElement throughRemovedScope,
		ParserPath parserPath,
		int pos) 
	{
		// Lookup is by exact instance name only; every flag, scope, kind filter, path and position
		// argument is ignored.
		if (topInstances == null) {
			return null;
		}

		// Example: after adding an instance named "top", "top" finds it, while "Top" gives null,
		// since the map lookup is case-sensitive.
		return topInstances.get(memberName);
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String trim, int arcFuncFlow) {
		// Prefix search is not supported here: null even when top instances exist.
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
	public List<? extends IRfPortElement> getPortsWithPrefix(String existingPrefix, int strictMatching) {
		return null;
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return null;
	}

	@Override
	public String getNameForNoDuplicateList() {
		// Same as getName, so "$root".
		return getName();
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
	public String getTooltipSignature(IRfScopeElement parserScope, ElementPath parserPath, Hid isRealName, boolean srcMode) {
		return null;
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public Image getImage() {
		// The image is chosen by DesignUtils for this design.
		return DesignUtils.getDesignImage(RootDesignElement.this);
	}
	
	@Override
	public boolean checkEquals(Object obj) {
		// False for every argument, this object included.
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
	public boolean hasNoDefs(boolean versionCache) {
		return false;
	}

	@Override
	public int getLine() {
		// 0, since this element has no place in any source file.
		return 0;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long actualModTimestamp) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean staticCall) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean goInside, boolean goThrough) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject enclosingRfProject, IHidVisitor<?> hidVisitor) {
		// The visitor is never called.
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String memberName, IHid pathElement, ParserPath callSite, IRfNamedElement initialScope, IRfNamedElement previousPathElement, boolean callerIsInstance, boolean callerIsWithin, boolean staticContext) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String memberName, IHid pathElement, ParserPath callSite, IRfNamedElement containingScope, Set<IRfNamedElement> excluded, List<String> enumProposals, boolean staticContext, boolean staticCall, boolean checkStaticImports) {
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
	public Collection<? extends IRfNamedElement> getMembers(boolean importedMembers, boolean noCache) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> listOfPossClasses, String memName, IRfNamedElement exclude) {
		return null;
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> collected, String prefix, int goThrough, int enclosingContext, boolean dummyParser, AccessModifier qualifyingEncapsulate, IRfElementFilter filter) {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String memberName, Set<Class<? extends IRfNamedElement>> listOfPossibleClasses, IRfNamedElement excludeCurrent, Set<IRfNamedElement> newDefs, List<String> enumProposals, boolean callerIsInstance, boolean callerIsWithin, boolean staticContext, boolean checkStaticImports) {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// The runtime class, so a subclass reports its own class.
		return this.getClass();
	}

	@Override
	public IRfNamedElement getMember(String memName, Set<Class<? extends IRfNamedElement>> listOfPossClasses, IRfNamedElement exclude, boolean allowImportedMembers, boolean allowEnums, boolean useImportedPath, boolean useWithin, boolean resolveInherits) {
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> collected, Class<T> membersCategory, String customizationKey, List<String> importedPath, int qualifiedKind, boolean isImport, AccessModifier override, IRfElementFilter referenceName) throws MaxSizeReachedException {
	}

	@Override
	public boolean hasReferenceToIdentifierName(String idName) {
		return false;
	}

	@Override
	public String getKindName() {
		return "";
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

	@Override
	public String elementPathName() {
		// Path segments for this element read "$root".
		return getName();
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		// No enclosing scope: this is the top of the hierarchy, and the typed and kind-filtered
		// variants below return null as well.
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> rfScopeClass) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> kinds) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int depth) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int depth) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int depth) {
		return null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		// No owning single-language project is reported.
		return null;
	}

	@Override
	public IRfPortElement getPortWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String name, int depth) {
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public Image testGetImage(String imgPath) {
		return null;
	}

	@Override
	public ElementKind getKind() {
		// Reported as UNKNOWN rather than as a design kind.
		return ElementKind.UNKNOWN;
	}

}
