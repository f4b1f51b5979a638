/*
 * Models a lightweight port element that holds only a name, an optional label, a direction, an
 * enclosing scope and an image descriptor. Most lookup, declaration and member queries answer with
 * null, false, an empty string or do nothing, so the port exposes no declarations or members of
 * its own. Project, library and language queries are handed to the enclosing scope. The direction
 * drives isInput, isOutput and isInout, which in turn select the initial mask type. Equality and
 * hashing use direction, name and enclosing scope only.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class DummyPort implements IRfPortElement{
	
	/**
	 * Values read by isInput, isOutput and isInout; a null direction makes all three return false.
	 */
	public enum DummyPortDirection{
		INPUT,
		OUTPUT,
		INOUT
	}
	
	public static final String DUMMY_ARG = "dummy_arg";

	private final String name;
	private final String label;
	private final DummyPortDirection direction;
	/**
	 * The five-argument constructor throws IllegalArgumentException when this is null, while the
	 * two-argument constructor stores null here.
	 */
	@NotNull
	private final IRfNamedElement enclosingScope;
	private final ImageDescriptor imageDescriptor;

	/**
	 * The scope check runs before any field is assigned, so a rejected call leaves no partly built
	 * port.
	 */
	public DummyPort(String name, String label, DummyPortDirection direction, IRfNamedElement enclosingScope, ImageDescriptor imageDescriptor) {
		super();
		if (enclosingScope==null){
			throw new IllegalArgumentException("Dummy port must belong to an enclosingScope!");
		}
		this.name = name;
		this.label = label;
		this.direction = direction;
		this.enclosingScope = enclosingScope;
		this.imageDescriptor = imageDescriptor;
	}
	
	/**
	 * Used by clone; label, enclosing scope and image descriptor all stay null.
	 */
	public DummyPort(String name, DummyPortDirection direction) {
		this.name = name;
		this.label = null;
		this.direction = direction;
		this.enclosingScope = null;
		this.imageDescriptor = null;
	}

	/**
	 * Reports the language of the element the port belongs to, taken from the enclosing scope.
	 */
	@Override
	public LanguageKind getLanguageKind() {
		return enclosingScope.getLanguageKind();
	}
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public boolean isEscaped() {
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Keeps a null name as null instead of converting it; the lowering uses the default locale of
	 * toLowerCase().
	 */
	@Override
	public String getLowerCaseName() {
		return name == null ? null : name.toLowerCase();
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Joins the scope's toString and the port name with a dot, e.g. a scope printing "u1" and name
	 * "a" give "u1.a".
	 */
	@Override
	public String getNameForDiagram() {
		return enclosingScope.toString() + "." + name;
	}
	
	/**
	 * Mixes direction, name and enclosing scope with multiplier 31, a null field adding 0; label
	 * and image descriptor are left out, as in equals. With all three null the result is
	 * 31*(31*(31*1+0)+0)+0 = 29791.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((enclosingScope == null) ? 0 : enclosingScope.hashCode());
		return result;
	}

	/**
	 * Requires the exact same runtime class, then compares direction by identity and name and
	 * scope with null-aware equals; two ports differing only in label or image are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DummyPort other = (DummyPort) obj;
		if (direction != other.direction)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (enclosingScope == null) {
			if (other.enclosingScope != null)
				return false;
		} else if (!enclosingScope.equals(other.enclosingScope))
			return false;
		
		return true;
	}

	/**
	 * Looks the stored descriptor up in the shared image cache; ports from the two-argument
	 * constructor pass a null descriptor.
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(imageDescriptor);
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int matchType) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int matchType) {
		return null;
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
		return "";
	}

	/**
	 * Returns false for every argument, even this same instance, independently of equals.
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
	public IRfNamedElement getEnclosingScope() {
		return enclosingScope;
	}

	/**
	 * Returns the scope only when it is an instance of the requested type or a subtype; a null
	 * scope is never an instance, so the result is then null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
		if (clazz.isInstance(enclosingScope)){
			return (T) enclosingScope;
		} else {
			return null;
		}
	}

	/**
	 * Matches on the scope's exact runtime class, so a scope whose class is only a subclass of a
	 * listed class is not found.
	 */
	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		if (classes.contains(enclosingScope.getClass())){
			return enclosingScope;
		} else {
			return null;
		}
		
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public String getRange() {
		return "";
	}

	/**
	 * Exactly one of the three direction checks is true for a set direction, and none when
	 * direction is null.
	 */
	@Override
	public boolean isInput() {
		if (direction == DummyPortDirection.INPUT){
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public boolean isInout() {
		if (direction == DummyPortDirection.INOUT){
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public boolean isOutput() {
		if (direction == DummyPortDirection.OUTPUT){
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isLinkage() {
		return false;
	}

	@Override
	public boolean isBuffer() {
		return false;
	}

	@Override
	public boolean isRef() {
		return false;
	}

	@Override
	public CommentBlock getCommentBlock() {
		return null;
	}

	@Override
	public int getInterfaceKind() {
		return 0;
	}

	@Override
	public int getFieldKind() {
		return 0;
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
	public boolean isParameter() {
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

	/**
	 * Returns true whatever rawDefs is, in line with getDeclaration and getDeclarations returning
	 * null.
	 */
	@Override
	public boolean hasNoDefs(boolean rawDefs) {
		return true;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return enclosingScope.getRfProject();
	}

	/**
	 * -1 reports that the port has no source line.
	 */
	@Override
	public int getLine() {
		return -1;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return enclosingScope.getEnclosingLibrary();
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long useCacheTimestamp) {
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
	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classes, String name, IRfNamedElement exclude) {
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> clazz, String prefix, List<String> enumPrefixProposals, int matchType, boolean isFirst, AccessModifier accessModifier,
			IRfElementFilter elementFilter) throws MaxSizeReachedException {
		return;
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
		return null;
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int matchType, int local, boolean isFirst, AccessModifier accessModifier, IRfElementFilter elementFilter) {
		return;
		
	}

	@Override
	public String getNameForNoDuplicateList() {
		return null;
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType, boolean skipParents) {
		return null;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean rawMembers, boolean unpackDuplicates) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath parserPath, IRfNamedElement prevScope, Set<IRfNamedElement> visited, List<String> enumNameProposals,
			boolean isFirst, boolean isLast, boolean recursiveCall) {
		return null;
	}

	@Override
	public IRfNamedElement getAssociatedType() {
		return null;
	}

	@Override
	public IRfNamedElement getAssociatedBaseType() {
		return null;
	}

	@Override
	public String getAssociatedTypeName() {
		return "";
	}

	/**
	 * The clone keeps only the new name and the direction; with no scope it never equals a port
	 * built by the five-argument constructor.
	 */
	@Override
	public IRfFieldElement clone(String cloneName) {
		return new DummyPort(cloneName,direction);
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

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
	public IRfNamedElement elementPathMember(String name, boolean isFirst, boolean isLast, boolean includeEnums, boolean isOnlyType, IRfNamedElement bindInstanceScope,
			Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement exclude, ParserPath parserPath, int line) {
		return null;
	}

	/**
	 * The associated type name is always empty here, so a port named "clk" yields " clk" with a
	 * leading space when isInterfacePort() is false, and "clk" when it is true.
	 */
	@Override
	public String getContextInformationSignature() {
		return (isInterfacePort() ? "" : getAssociatedTypeName() + " ") + getName();
	}

	@Override
	public String getDirectionString() {
		return "";
	}
	/**
	 * The net type does not depend on direction or scope; it is WIRE in every case.
	 */
	@Override
	public NetType xGetNetType() {
		return NetType.WIRE;
	}
	
	/**
	 * Gives Z for inputs and inouts, and for outputs whose enclosing scope is an instance with
	 * associated type name exactly "pullup" or "pulldown". Any other case, e.g. an output of an
	 * instance of type "and" or an output in a scope that is not an instance, falls through to the
	 * interface default.
	 */
	@Override
	public MaskType xGetInitMaskType() {
		if (isOutput()){
			if (getEnclosingScope() instanceof IRfInstanceElement){
				String name = ((IRfInstanceElement) getEnclosingScope()).getAssociatedTypeName();
				if ("pullup".equals(name) || "pulldown".equals(name)){
					return MaskType.Z;
				}
			}
		}
		if (isInout() || isInput()){
			return MaskType.Z;
		}
		return IRfPortElement.super.xGetInitMaskType();
	}

	@Override
	public boolean isArgument() {
		return false;
	}

}
