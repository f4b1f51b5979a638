package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.MaskType;

/**
 * The model representation for everything that has a name.
 */
public interface IRfNamedElement extends IRfScopeElement, IRfBaseElement, IRfBreadcrumbElement {

	public enum NetType {
		WOR, WAND, WIRE,
		TRI_0, TRI_1,
		SUPPLY0, SUPPLY1,
		NONE;
		/**
		 * Null or empty input maps to NONE; "tri", "wire" and "uwire" all collapse to WIRE.
		 */
		public static NetType from(String netType) {
			if (netType == null || netType.isEmpty()){
				return NONE;
			}else
			if ("tri".equals(netType) || "wire".equals(netType) || "uwire".equals(netType)) {
				return WIRE;
			}else
			if ("tri0".equals(netType)) {
				return TRI_0;
			}else
			if ("tri1".equals(netType)) {
				return TRI_1;
			}else
			if ("trior".equals(netType) || "wor".equals(netType)) {
				return WOR;
			}else
			if ("triand".equals(netType) || "wand".equals(netType)) {
				return WAND;
			}else
			if ("supply0".equals(netType)){
				return SUPPLY0;
			}else
			if ("supply1".equals(netType)){
				return SUPPLY1;
			}
			// Any spelling not matched above also yields NONE, the same result as null or empty
			// input.
			return NONE;
		}
	}

	/**
	 * These are mutable static fields, not constants, so code elsewhere can reassign them.
	 */
	public static int SIGNING_SIGNED = 1;
	public static int SIGNING_UNSIGNED = 2;

	public enum ElementKind {
		UNKNOWN, E_TYPE, E_FIELD, E_METHOD, E_EVENT, E_VARIABLE, E_FIELD_ONLY, E_FIELD_TC_ONLY,
		VHDL_BLOCK, VHDL_ARCHITECTURE, VHDL_ENTITY, VHDL_COMPONENT, VHDL_CONFIGURATION, VHDL_VUNIT, VHDL_INSTANCE,
		VLOG_MODULE, VLOG_PROGRAM, VLOG_INTERFACE, VLOG_CHECKER, VLOG_GENERATE, VLOG_PRIMITIVE,
		VLOG_LIBRARY, VLOG_INSTANCE_LIST, VLOG_INSTANCE
	}

	/**
	 * Declaration order follows increasing visibility, so comparing ordinals compares visibility.
	 */
	public enum AccessModifier {
		// ordered by visibility
		SHOW_PRIVATE, SHOW_PROTECTED, SHOW_PUBLIC
	}

	/**
	 * Different options for what elements get contained in the qualified name.
	 */
	public final static class QualifiedNameOptions {

		/**
		 * Empty list of options.
		 */
		public final static int NONE = 0;
		
		/**
		 * If this option is specified, the package and library scopes will be used also (may take more time).
		 */
		public static final int WITH_SCOPE_PREFIX = 1 << 0;
		
		/**
		 * If this option is specified, the library scope will not be used.
		 */ 
		public static final int WITHOUT_LIBRARY_PREFIX = 1 << 1;
		
		
		/**
		 * If this option is specified, the type elements will contain the type specifiers and default values.
		 */ 
		public static final int WITH_TYPE_ELEMS_PARAMS = 1 << 2;

		
		/**
		 * If this option is specified, the names of the elements will be changed using translated generate names,
		 * e.g. name[0], name[4].
		 */ 		
		public static final int WITH_GENERATED_NAMES = 1 << 3;
		
		/**
		 * If this option is specified, the package scope will not be used.
		 */
		public static final int WITHOUT_PACKAGE_PREFIX = 1 << 4;
		
		/**
		 * If this option is specified, only the design scope and upper element paths are used as a prefix for module instances.
		 */
		public static final int USE_SCOPE_RELATIVE_PREFIX = 1 << 5;
		
		/**
		 * If this option is specified, both design scope and element paths are used as a library prefix for module instances.
		 */
		public static final int USE_DESIGN_PATHS_AS_SCOPE = 1 << 6;
		
		/**
		 * If this option is specified, the lower case names are used.
		 */
		public static final int USE_LOWER_CASE_MASK = 1 << 7;
		
		/**
		 *	Concatenate options
		 */
		public static int of(final int ... options) {
			// Flags are single bits and are ORed together, so repeated options are harmless; an
			// empty argument list yields NONE (0).
			int result = 0;
			for(final int option : options) {
				result |= option;
			}
			return result;
		}
		
		/**
		 * Asks if a list of options contain an option
		 */
		public static boolean contains(final int option, final  int options) {
			// This is true when any bit of option is set in options, so a multi-bit option matches
			// on a partial overlap.
			if((options & option) != 0) {
				return true;
			} else {
				return false;
			}
		}
		
		/**
		 * removes one options from a list of opptions
		 */
		public static int remove(final int option, final int options) {
			// This clears the bits of option; clearing a bit that is not set leaves options
			// unchanged.
			return options & ~option;
		}
		
		/**
		 * If this option is specified, it will to limit the number of characters used in the result string.
		 */
		public static final int USE_CHAR_LIMIT = 1 << 8;

		/**
		 * If this option is specified, the number radix is used.
		 */
		public static final int USE_NUMBER_RADIX = 1 << 9;
		
		/**
		 * If this option is specified, the alternative names are to be used
		 */
		public static final int USE_ALT_NAMES = 1 << 10;
	}

	/** @return the basic identifier for this element, without any other decoration */
	@Override
	String getName();

	/** @return the basic identifier for this element, without any other decoration */
	String getNameForNoDuplicateList();

	/** @return the basic identifier for lowercase {@link #getName() name}, without any other decoration */
	String getLowerCaseName();

	/**
	 * get the elab name of the element
	 */
	default String getElabName(final boolean isCaseSensitive) {
		// Case-insensitive lookups use the lower-case name so that names differing only in case
		// compare equal.
		return isCaseSensitive ? getName() : getLowerCaseName();
	}

	default void resolveHidsAndOperatorsAtIncremental(final ELManager elabManager, final IRfNamedElement enclosing,
			final Map<ELSpecializationWrapper, ELSpecializationWrapper> specClones) {}

	/**
	 * @return the absolute qualified name of this element
	 */
	@Override
	default String getQualifiedName() {
		// The default qualified name includes package scope and type parameters but omits the
		// library prefix.
		return getQualifiedName(null, null, QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS);
	}

	/**
	 * @param qualifiedNameOptions a list of QualifiedNameOptions
	 * @return the absolute qualified name of this element using the provided flags
	 */
	default String getQualifiedName(final int qualifiedNameOptions) {
		return getQualifiedName(null, null, qualifiedNameOptions);
	}
	
	/**
	 * @param referenceScope if not null, the nearest common scope between the two is used for prefix
	 * @param referencePath the path of the reference element if the referenceScope is te specialized class reference
	 * @param qualifiedNameOptions provides different configurations for the generated qualified name
	 * @return a string containing the qualified name, path from nearest common scope to this element
	 */
	default String getQualifiedName(final IRfScopeElement referenceScope, final  ElementPath referencePath, final int qualifiedNameOptions) {
		// The default ignores all arguments and returns the bare name; implementations override it
		// to add scope prefixes.
		return getName();
	}

	/** @return if the element has an escaped name that starts and ends with '\'. */
	boolean isEscaped();

	/**@return the element IRfDefElement implementation where the element is defined */
	IRfDefElement getDeclaration();

	/** @return last declaration */
	default IRfDefElement getLastDeclaration() {
		Collection<? extends IRfDefElement> declarations = getDeclarations();
		// Only a List gives a defined last element; other collections fall back to the primary
		// declaration.
		if(declarations instanceof List) {
			final List<? extends IRfDefElement> definitions = (List<? extends IRfDefElement>) declarations;
			// An empty list falls back to the primary declaration.
			return !definitions.isEmpty() ? definitions.get(definitions.size()-1) : getDeclaration();
		}
		return getDeclaration();
	}

	/** @return an optimized version of the paths where it is the declared in source files */
	default ParserPath getParserPath() {
		final IRfDefElement elem = getDeclaration();
		// A null result means the element has no declaration to take a path from.
		return elem != null ? elem.getParserPath() : null;
	}

	/**
	 * Retrieve the tooltip all in one representation of this element.
	 */
	String getTooltipSignature(IRfScopeElement initialMember, ElementPath pathContext, Hid contextHid, boolean calculateValues);

	/**
	 * If any retrieve the first preceding comment for this element.
	 */
	String getComment();

	/**
	 * Retrieve the image for this element. It can depend on visibility and or static modifier. Is the image is predefined
	 * flag is set a predefined image will be returned.
	 */
	Image getImage();

	/**
	 * A simple robust check if two objects are the semantically the same. As object implementation on this part depends on the
	 * actual implementation of parser plugins this method is necessary.
	 */ 
	boolean checkEquals(Object obj);

	/**
	 * Returns a short signature suitable for comparison purposes.
	 */
	String getSignature(); 

	/** @return true if this symbol is predefined in some pre-parsed package and not declared in the sources.*/
	boolean isPredefined();

	/** Get image using the some static members or some sort. */
	Image testGetImage(String version);

	/** 
	 * Return all definitions for this elements. Most objects in a VHDL design have a single definition(they are not split like macros).
	 * Return the IRfDefElements for this name.
	 */
  Collection<? extends IRfDefElement> getDeclarations();

  /** Return the file resource of this element.  */
  IResource getFileAdapter();

	/**
	 * Checks if the current module has no defs in library name
	 */
	boolean hasNoDefs(boolean libraryName);

	/**
	 * Return the line of the said occurrence.
	 */
	int getLine();

	default ParserPath getMacroParserPath() {
		return null;
	}

	/**
	 * Checks if the element was auto defined
	 */
	default boolean isAutoDefined() {
		return false;
	}

	/**
	 * Returns the enclosing library or package library if the element is not under a library.
	 */
	@Override
	IRfLibraryElement getEnclosingLibrary();

	default int getDeclarationIndex() {
		return -1;
	}

	default int getInvocNumber(){
		return -1;
	}

	/** Elaborate imported packages in parent scopes */
	default void elaborateImportedPackages(final ELManager elabManager) {}

	/** Returns the list of bound modules or null. */
  List<? extends IRfInstanceElement> getBindInstances(final long id);

	/** Returns the Hids starting with this module. */
	List<Hid> getHids(final HidQualifier[] importedSymbols, final boolean checkOnly);

	/** Returns the Hid operators declared in the body starting with this module. */
	List<IHidOperator> getHidOperators(final HidOperatorQualifier[] importedSymbols, final boolean checkOnly,
			final boolean userDefinedOnly);

	/**
	 * Visits the design as described in the visitor.
	 * 
	 * @return true if the visitor was not stopped
	 */
	boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> iHidVisitor);

	/**
	 * Gets the HID holder 
	 */
	IHidHolder getHidHolder();

  IRfNamedElement semanticGetMember(String simpleName, IHid context, ParserPath path,
      IRfNamedElement initialMember, IRfNamedElement lastMember,
      boolean ignorePrivatesAndLocals, boolean predefinedOnly, boolean enumsOnly);
	
  IRfNamedElement semanticGetLocalMember(String simpleName, IHid context, ParserPath path, IRfNamedElement enclosing,
      Set<IRfNamedElement> visitedPrefixes, List<String> importedNamespaces,
      boolean ignorePrivatesAndLocals, boolean predefinedOnly, boolean enumsOnly);

	/** Retrieves a string to be used in the diagram. Guaranteed to be unique based on the current project settings. */
	String getNameForDiagram();

  LibraryPackageScope getLibPkgScope();

  boolean isDirtyElement();

  //
  // Collecting elements from scope
	
	/**
	 * Retrieve all members for this scope element. 
	 * Use with care
	 * Consider using {@link #getMember(String, Set, IRfNamedElement, boolean, boolean, boolean, boolean, boolean)} to retrieve only the element you need 
	 */
	Collection<? extends IRfNamedElement> getMembers(boolean includePredefined, boolean includeModes);

	
	default<T extends IRfNamedElement> List<T> getLocalMembers(Class<T> classFilter) {
		// The default returns null rather than an empty list, so callers must check for null.
		return null;
	}
	
	/** 
	* Retrieve the member having the filter class accepted. 
	* Primarily used for filtered lookup in Import symbol listeners
	*/ 
	IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> classFilter, String name, IRfNamedElement exclude);

	@Override
	void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int limit, int options, boolean matchCase,
			AccessModifier modifier, IRfElementFilter scopeElementFilter);

	boolean hasLocalMembers();

	IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> classFilter, IRfNamedElement member,
			Set<IRfNamedElement> visitedNames, List<String> importedNamespaces, boolean search_all, boolean predefinedOnly,
			boolean enumsOnly, boolean ignoreNamespace);

	Class<? extends IRfNamedElement> getCustomClass();

	default String getCustomName() {
		return getName();
	}

	/**
	 * Gets a member of a certain name
	 */
	IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classFilter , IRfNamedElement excludedElements,
			boolean findJustOne, boolean searchInherited, boolean matchCase, boolean searchAll,
			boolean ignoreNamespace);

	/**
	 * Gets a member of a certain name and update the hidContext with his index if met from a java member access
	 */
	default IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> classFilter,
			IRfNamedElement excludedElements, boolean findJustOne, boolean searchInherited, boolean matchCase, boolean searchAll,
			boolean ignoreNamespace, IndexInfo hidIndex) {
		// The default drops hidIndex and simply delegates to the overload without it.
		return getMember(name, classFilter, excludedElements, findJustOne, searchInherited, matchCase, searchAll, ignoreNamespace);
	}

	/**
	 * Retrieve all the Members having both type and name specified. Very useful for searching methods which are overloaded or
	 * retrieving all the major types like parameters,modules, program, etc...
	 */
	<T extends IRfNamedElement> void getLocalMembers(final Collection<T> result, final Class<T> classFilter, final String filter,
			final List<String> importedNamespaces, final int maxSize, final boolean matchCase, final AccessModifier modifier,
			final IRfElementFilter scopeElementFilter) throws MaxSizeReachedException;

	// end of collecting elements

	default Set<IRfNamedElement> elabGetAllImportedPackages(){
		return null;
	}

	default void addReferenceToIdentifierName(final String name) {}
	
	default void addReferenceToIdentifierNameInClosestContainer(final String name) {}

	boolean hasReferenceToIdentifierName(final String identifierName);

	@Override
	default LanguageKind getLanguageKind() {
		return null;
	}

	/**
	 * Check if the element is compatible 
	 */
	default boolean checkTypeCompatibility(final IRfNamedElement elem) {
		return false;
	}

	String getKindName();
	
	boolean isNonStandard();

	String elementPathName();

	/**
	 * Tries to link the element path to an element
	 */
	IRfNamedElement elementPathMember(String pathComponent, boolean exact, boolean typeLookup, boolean emptyPathIsScope,
			boolean lookAtPredefinedElements, IRfNamedElement startScope, Set<Class<? extends IRfNamedElement>> classFilter,
			IRfNamedElement directLookupScope, ParserPath parserPath, int prefixIndex);

	default int getOffset() {
		final IRfDefElement declaration = getDeclaration();
		// The result is -1 when there is no declaration, whereas getEndOffset returns 0 in the
		// same case.
		return declaration == null ? - 1: declaration.getStartOffset();
	}
	
	default int getEndOffset() {
		final IRfDefElement declaration = getDeclaration();
		return declaration != null ? declaration.getEndOffset() : 0;
	}

	default String getFullNameLabel() {
		return getName();
	}

	default String getNameAndEnclosing() {
		final IRfScopeElement scope = getEnclosingScope();
		// A top-level element with no enclosing scope yields only its own name, for example "a"
		// rather than "top.a".
		return scope == null ? getName(): scope.getName() + "." + getName();
	}

	/** Get the raw original comment. */
	default String getRawUntrimmedComment(final String alternateSectionDelimiter) {
		return getComment();
	}

	@NotNull
	default List<? extends IRfNamedElement> getLocalParameters() {
		return Collections.emptyList();
	}

	@NotNull
	default List<? extends IRfNamedElement> getPortListParameters() {
		return Collections.emptyList();
	}

	@NotNull
	default List<? extends IRfNamedElement> getLocalElabConstants() {
		return Collections.emptyList();
	}

	@NotNull
	default List<? extends IRfNamedElement> getLocalElabConstantsAndInterfacePorts() {
		// The default adds no interface ports and returns just the elaboration constants.
		return getLocalElabConstants();
	}

	default boolean hasAnyElabConstant(){
		return false;
	}

	default boolean isStorageStatic() {
		return false;
	}

	default boolean isObjectStatic() {
		// Elements are object-static by default, and xIsStaticMember inherits this value.
		return true;
	}

	/** @return return-type is void */
	default boolean isVoid() {
		return false;
	}

	default boolean isRand() {
		return false;
	}

	default boolean isRandc() {
		return false;
	}
	
	default boolean isBitStream() {
	  return false;
	}
	
	default boolean isPackedBitStream(){
	  return false;
	}
	

	/***** ELABORATION methods *****/

	default IELParamValue getLocalElabConstantValue(final String name){
		return null;
	}

	default Map<String, IELParamValue> getLocalElabConstantValues(){
		return null;
	}

	default IELParamValue getElabConstantValue(final String name){
		return null;
	}

	default IELParamValue getLocalParameterValue(final String name){
		return null;
	}

	default Map<String, IELParamValue> getLocalParameterValues(){
		return null;
	}

	default IELParamValue getParameterValue(final String name){
		return null;
	}

	default int getInducedParametricDependencyValue() {
		return 0;
	}

	default IHidBuilders getHidBuilders() {
		// The default is the shared builder set from HidUtils.
		return HidUtils.DEFAULT_BUILDERS;
	}

	/***** XINTERPRETER methods *****/

	default boolean xIsStaticMember() {
		// The default mirrors isObjectStatic, so overriding that method also changes this one.
		return isObjectStatic();
	}

	/** Returns true for elements holding a static value */
	default boolean xIsStaticValueHolder(final XValueHolderFactory valueHolderFactory) {
		return false;
	}

	default boolean xIsNonStaticValueHolder() {
		return false;
	}

	default boolean xIsNullableXValueHolder() {
		return false;
	}

	default boolean xIsClass(final boolean specializeClassMember) {
		return false;
	}

	default boolean xShouldBeSpecializedClass(final boolean strictSpecialize) {
		return false;
	}

	/**@return true if this element represents queue type */
	default boolean xIsQueue() {
		return false;
	}

	/**@return true if this element represents associative array type */
	default boolean xIsAssociativeArray() {
		return false;
	}

	/**@return true if this element represents dynamic array type */
	default boolean xIsDynamicArray() {
		return false;
	}

	/**@return constructor/new call of this element type */
	default IRfMethodElement xGetConstructor() {
		return null;
	}

	default IRfNamedElement xGetMember(final String name) {
		return null;
	}

	/**@return resolves the class parent from the {@code extends} statement or {@code null} */
	default IRfClassElement xGetParent() {
		return null;
	}

	/**@return returns type parent as data type or {@code null} */
	default IDataType xGetParentDataType() {
		return null;
	}

	/** Returns a unique signature from parameter list or {@code null} */
	default String xGetListSignature() {
		return null;
	}

	default boolean xVisitDesign(final IRfSingleLangProject rfProject, final IHidVisitor<?> iHidVisitor) {
		// The default delegates to visitHidObject and returns its true/false result: true when the
		// visitor was not stopped.
		return visitHidObject(rfProject, iHidVisitor);
	}

	/**@return parameters for current element declaration */
	default List<? extends IRfNamedElement> xGetLocalParameters() {
		return null;
	}

	/**@return the local parameter named {@code parameterName} or {@code null} if it does not match any local parameter*/
	default IRfNamedElement xGetLocalParameter(final String parameterName) {
		return null;
	}

	/**@return local members for current element */
	default Collection<? extends IRfNamedElement> xGetLocalMembers() {
		return null;
	}

	default void xCollectMemberNames(final Set<String> output, final boolean fast) {
	}

	default boolean xCanCastTo(final IRfNamedElement destinationClass) {
		return false;
	}

	/**@return reparse information for current element declaration or {@code null} */
	default IReparseInfo xGetReparseInfo() {
		return null;
	}

	/**@return a parsable local xinterpreter's {@code Method Invocation} if name matches a local {@code method} otherwise {@code null} */
	default IRfMethodElement xGetLocalMethod(final String name) {
		return null;
	}

	/**@return a parsable local xinterpreter's {@code Method Invocation} if name matches a class's {@code member method} otherwise {@code null} */
	default IRfMethodElement xGetClassMethod(final String name) {
		return null;
	}

  default Object getImplementation() {
    return null;
  }

	default IRfDefElement xGetDeclaration() {
		return getDeclaration();
	}

	default HidAccess xGetImplicitSuperNewCall(final HidOccurrence occurrence, final IHidEvaluationGuardian guard) {
		return null;
	}

	/**@return ListContainer<IHidObject> with dummy non-static ELAB attributes (constants) and fields */
	default ListContainer<IHidObject> xGetRuntimeElabDummyConstructor(final XValueHolderFactory valueHolderFactory, final HidOccurrence currentInstance) {
		// The default returns an empty container rather than null.
		return ListContainer.emptyContainer();
	}

	default void xOverrideParamValues(final ELParamValues paramValues) {}

	default List<IRfActionBlockElement> xGetExecBlocks(final HidOperator constraintDriveStrength, final HidOperator skewDelay,
			final boolean firstTransition, final XInstValueHolder instHolder, final IHidEvaluationGuardian guard) {
		return Collections.emptyList();
	}

	default List<IHidOperator> xGetPortConnections(final IRfDesignElement moduleScope) {
		return Collections.emptyList();
	}

	default boolean xIsPrimitive() {
		return false;
	}

	default String printScope() {
		return "";
	}

	default boolean isAnonymous() {
		return false;
	}

	default IRfInstanceElement xGetInstance() {
		return null;
	}

	/**
	 * Returns an array pointing to the effective timescale, or null.
	 */
	default HidImplicit[] getEffectiveTimescale() {
		return null;
	}

	default MaskType xGetInitMaskType() {
		// Values start at the X mask type unless an implementation overrides this.
		return MaskType.X;
	}

	default List<IHidOperator> xGetPredefGateAssignOperators(final HidOperator constraintDriveStrength, final HidOperator skewDelay,
			final List<IHidOperator> symbolOperators, final HidOperatorOccurrence currentInstance, final IHidEvaluationGuardian guard) {
		return Collections.emptyList();
	}

	default NetType xGetNetType() {
		return NetType.NONE;
	}

	default HidOperator xGetSupplyOperator(final IELParamValue value) {
		return null;
	}

	/**@return the computed element; this element by default */
	default IRfNamedElement xGetComputedElement(final IHidEvaluator initScope, final boolean skipXGenCreate) {
		// skipXGenCreate is ignored here; the element itself is returned.
		return this;
	}

	/**@return all the constants paired with values for module parameterizations after xinterpreter */
	default ELParamValues xGetLocalElabConstantValues() {
		return null;
	}

	/**@return True if the language element requires a shallow compilation phase */
	default boolean isShallowCompiled() {
		return false;
	}

	/**@return True if the language element requires a incremental shallow compilation phase */
	default boolean isIncrementalShallowCompiled() {
		return false;
	}

	/**@return True if the language element was obtained from external compiled DB */
	default boolean isPrecompiledDB() {
		return false;
	}

	default IRfNamedElement xGetFastAssocType() {
		return null;
	}

	/** adds to driver, load sets the one driver and the whole load set. */
	default void xCollectDrivers(final Set<IRfNamedElement> visited, final Set<IHidObject> drivers, final Set<IHidObject> loads,
			final boolean firstEdgeTransition, final HidOperator constraintDriveStrength, final IHidEvaluator um,
			final IHidEvaluationGuardian guard) {}

	default void removeCache(final Map<ParserPath, ListContainer<IHidObject>> map) {}

	default IndexInfo getIndexInfo() { return null; }

	default void resolveHidsAndOperators(final ELManager elabManager) {}

	default boolean isInsideEncrypted() {
		return false;
	}

	/** Returns true if this element is declared or defined before the provided element */
	default boolean isDeclaredBefore(final IRfSingleLangProject rfProject, final IRfNamedElement elem) {
		return false;
	}
}
