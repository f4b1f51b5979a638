/*
 * Stands for a named instantiation of a design that has no parsed body of its own. Identity,
 * declaration, comment, image, file, line, scope and language all come from the wrapped design.
 * Member lookups, hid queries and prefix searches answer null, false, empty or nothing. Instances
 * are built only through the two static factories, which reject null arguments and intern the
 * name; the four-argument form also carries a block parameter and its elaborated values. Equality
 * and hashing use only name and design, so such instances collapse to one entry in sets and maps.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class DummyInstance implements IRfInstanceElement, Serializable {
	private static final long serialVersionUID = 3L;

	/**
	 * Interned by both factories, so equal names share one String instance; together with design
	 * it fully decides equals and hashCode.
	 */
	public final String name;
	/**
	 * Non-null for every factory-built instance, which is why most delegating methods below
	 * dereference it without a check.
	 */
	public final IRfDesignElement design;
	/**
	 * Transient, so after Java deserialization this comes back null even when the four-argument
	 * factory set it.
	 */
	private final transient IRfFieldElement blockParameter;
	/**
	 * Not final because cleanParamValues clears it; transient like blockParameter, so it is also
	 * null after deserialization.
	 */
	private transient ELParamValues paramValues;

	/**
	 * Short form: block parameter and values stay null, so getBlockParameter and getParamValues
	 * return null for instances made here.
	 */
	public static DummyInstance of(String name, IRfDesignElement design) {
		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null");
		}

		if (design == null) {
			throw new IllegalArgumentException("Design cannot be null");
		}

		return new DummyInstance(DVTStringUtil.intern(name), design, null, null);
	}

	/**
	 * Long form: all four arguments must be non-null, so an instance made here starts with both
	 * block parameter and values set.
	 */
	public static DummyInstance of(String name, IRfDesignElement design, IRfFieldElement blockParameter,
			ELParamValues paramValues) {
		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null");
		}

		if (design == null) {
			throw new IllegalArgumentException("Design cannot be null");
		}
		
		if (blockParameter == null) {
			throw new IllegalArgumentException("Block parameter cannot be null");
		}

		if (paramValues == null) {
			throw new IllegalArgumentException("Block parameter value cannot be null");
		}

		return new DummyInstance(DVTStringUtil.intern(name), design, blockParameter, paramValues);
	}

	/**
	 * Private, so the null checks in the factories hold for every instance created in memory.
	 */
	private DummyInstance(String name, IRfDesignElement design, IRfFieldElement blockParameter,
			ELParamValues paramValues) {
		this.name = name;
		this.design = design;
		this.blockParameter = blockParameter;
		this.paramValues = paramValues;
	}

	@Override
	public IRfNamedElement getAssociatedType() {
		return design;
	}

	@Override
	public boolean isInsideEncrypted() {
		// Reports encrypted only when the wrapped design does; the instance adds no encryption
		// state of its own.
		if (design != null && design.isInsideEncrypted()) {
			return true;
		}
		
		return false;
	}

	@Override
	public IRfNamedElement getGenericDesign(ElementPath instancePath) {
		// The instance path is ignored: the specialized design is always the wrapped design, and
		// DesignUtils turns it into its generic form.
		return DesignUtils.toGenericDesignElement(getSpecializedDesign(instancePath));
	}

	@Override
	public IRfNamedElement getSpecializedDesign(ElementPath instancePath) {
		return design;
	}

	/**
	 * Decides the short-circuit in hasSpecialization and addSpecialization below.
	 */
	public boolean isGenerateInstance() {
		return DesignUtils.isBlock(design);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLowerCaseName() {
		// Computed on every call and not cached; String.toLowerCase() without arguments uses the
		// default locale.
		return name.toLowerCase();
	}

	@Override
	public String getNameForNoDuplicateList() {
		return name;
	}

	@Override
	public boolean isEscaped() {
		return false;
	}

	@Override
	public String toString() {
		return getName();
	}

	@Override
	public Map<String, HidOperatorWrapper> getParameterOverrides(IRfDesignElement design, //
			Map<String, IRfNamedElement> designParamMap, boolean markElabOperators, //
			ConcurrentHashMap<IRfNamedElement, //
					ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> parameterOverridesCache) {

		// The instance contributes no parameter overrides, and the passed cache is neither read
		// nor written.
		return Collections.emptyMap();
	}

	public IRfFieldElement getBlockParameter() {
		return blockParameter;
	}

	public ELParamValues getParamValues() {
		return paramValues;
	}
	
	/**
	 * Releases the elaborated values only; afterwards getParamValues returns null while
	 * getBlockParameter still returns the parameter.
	 */
	public void cleanParamValues() {
		this.paramValues = null;
	}
	
	@Override
	public boolean hasSpecialization(ELSpecializationWrapper spec, //
			ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> cache) {
		// For block designs, no specialization ever matches, and the cache is not consulted.
		if (isGenerateInstance()) {
			return false;
		}

		return IRfInstanceElement.super.hasSpecialization(spec, cache);
	}

	@Override
	public boolean addSpecialization(ELSpecializationWrapper spec, //
			ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> cache) {
		// For block designs, addition reports success without touching the cache, so a following
		// hasSpecialization call still answers false.
		if (isGenerateInstance()) {
			return true;
		}

		return IRfInstanceElement.super.addSpecialization(spec, cache);
	}

	@Override
	public IRfDefElement getDeclaration() {
		return design.getDeclaration();
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath hierarchyPath, Hid hid, //
			boolean useCharLimit) {
		return name;
	}

	@Override
	public String getComment() {
		return design.getComment();
	}

	@Override
	public Image getImage() {
		return design.getImage();
	}

	@Override
	public boolean checkEquals(Object obj) {
		// Always false, even for the same object, unlike equals, which is true for identical name
		// and design.
		return false;
	}

	@Override
	public String getSignature() {
		return design.getSignature();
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
		return design.getDeclarations();
	}

	@Override
	public IResource getFileAdapter() {
		return design.getFileAdapter();
	}

	@Override
	public boolean hasNoDefs(boolean rawDefs) {
		return design.hasNoDefs(rawDefs);
	}

	@Override
	public int getLine() {
		return design.getLine();
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return design.getEnclosingLibrary();
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return design.getEnclosingScope();
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		IRfScopeElement enclosingScope = getEnclosingScope();
		// The typed search starts at the design's enclosing scope; when the design has none, the
		// result is null rather than a search from this instance.
		return enclosingScope != null ? enclosingScope.getEnclosingScope(clazz) : null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		IRfScopeElement enclosingScope = getEnclosingScope();
		// Same lookup as above with a set of accepted classes; it returns null when the design has
		// no enclosing scope.
		return enclosingScope != null ? enclosingScope.getEnclosingScope(classes) : null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return design.getRfProject();
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		return design.getLibPkgScope();
	}

	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long useCacheTimestamp) {
		// This and the similar lookups below return null rather than an empty list, so callers
		// must check for null before iterating.
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean local) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean local, //
			boolean enterEncryptedCode) {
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
	public IRfNamedElement semanticGetMember(String name, IHid hid, ParserPath parserPath, //
			IRfNamedElement initialScope, IRfNamedElement prevScope, //
			boolean isFirst, boolean isLast, boolean recursiveCall) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath, //
			IRfNamedElement prevScope, Set<IRfNamedElement> visited, //
			List<String> enumNameProposals, // when the name starts with a scope name (enum, enum val)
			boolean isFirst, boolean isLast, boolean recursiveCall) {
		return null;
	}

	@Override
	public String getNameForDiagram() {
		return name;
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
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name, //
			IRfNamedElement exclude) {
		return null;
	}

	/**
	 * Adds nothing to result, so completion proposals never include members of this instance.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, //
			int matchType, int local, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter) {

	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, //
			Set<Class<? extends IRfNamedElement>> classes, //
			IRfNamedElement exclude, //
			Set<IRfNamedElement> visited, //
			List<String> enumNameProposals, // this is set when the name starts with a scope name for enum vals
			boolean isFirst, //
			boolean isLast, //
			boolean isOnlyType, // for bind referenced instances of the pattern: bind top.dut : dut_if d();
			boolean skipParents) {

		return null;
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes, //
			IRfNamedElement exclude, boolean isFirst, boolean isLast, boolean includeEnums, //
			boolean isOnlyType, // for bind referenced instances of the pattern: bind top.dut : dut_if d();
			boolean skipParents) {

		return null;
	}

	/**
	 * Leaves result unchanged and never throws MaxSizeReachedException.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> clazz, String prefix, //
			List<String> enumPrefixProposals, // this is set when the prefix starts with a scope name for enum vals
			int matchType, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter)
			throws MaxSizeReachedException {

	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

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

	@Override
	public String getAssociatedTypeName() {
		// Taken from the design, so renaming the instance never changes the reported type name.
		return design.getName();
	}

	@Override
	public IRfNamedElement getAssociatedBaseType() {
		return design;
	}

	@Override
	public IRfDesignElement getInstantiatedDesign() {
		return design;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// Returns the runtime class, so a subclass would report itself rather than DummyInstance.
		return (Class) getClass();
	}

	@Override
	public String elementPathName() {
		return getName();
	}

	@Override
	public IRfNamedElement elementPathMember(String name, boolean isFirst, boolean isLast, //
			boolean includeEnums, boolean isOnlyType, IRfNamedElement bindInstanceScope, Set<Class<? extends IRfNamedElement>> classes, //
			IRfNamedElement exclude, ParserPath parserPath, int line) {

		return null;
	}

	@Override
	public String getKindName() {
		// Empty rather than null, so callers that concatenate or compare kind names still get a
		// usable string.
		return "";
	}

	@Override
	public LanguageKind getLanguageKind() {
		return design.getLanguageKind();
	}

	@Override
	public ElementKind getKind() {
		// Only VLOG maps to VLOG_INSTANCE; every other language kind, including null, yields
		// VHDL_INSTANCE. For example, a design reporting VLOG gives VLOG_INSTANCE, and any other
		// value gives VHDL_INSTANCE.
		return getLanguageKind() == LanguageKind.VLOG ? ElementKind.VLOG_INSTANCE : ElementKind.VHDL_INSTANCE;
	}

	// --- Overriding hashCode() and equals() for elements that would be duplicates ---
	@Override
	public int hashCode() {
		// Standard 31-based combination of the two fields that equals compares: result = 31 * (31
		// + name.hashCode()) + design.hashCode(). Block parameter and values are left out, so
		// instances that differ only in them hash the same.
		final int prime = 31;
		int result = 1;
		result = prime * result + name.hashCode();
		result = prime * result + design.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Exact class comparison rather than instanceof, so an instance of a subclass is never
		// equal to a DummyInstance.
		if (getClass() != obj.getClass()) {
			return false;
		}

		DummyInstance other = (DummyInstance) obj;

		// name is never null for factory-built instances, so equals is called on it directly.
		if (!name.equals(other.name)) {
			return false;
		}

		// Relies on the design's own equals, so two distinct design objects that compare equal
		// make their instances equal too.
		if (!design.equals(other.design)) {
			return false;
		}

		return true;
	}

}
