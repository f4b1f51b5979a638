package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueType;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.DummyField;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEnumElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfModportElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.util.AssociationUtils;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IDVTMemberSelectable;
import ro.evvono.dvt.utils.OptimizedUtils;

/**
 * The primary hierarchical identifier reflection implementation.
 */
public abstract class Hid implements IHid, Serializable {

  private static final long serialVersionUID = 11L;

  /**
   * Default value to store in the virtual offset
   */
  protected static final int default_VO = -1;

  /**
   * Kinds of undeclared references
   */
  public enum UndeclaredKind {
    UNDECLARED_IDENTIFIER,
    UNDECLARED_TYPE_1,
    UNDECLARED_TYPE_2
  }

  /**
   * Kinds of select found on a hid, see {@link #hasSelect(StringBuilder, String)}
   */
  public enum SelectKind {
    SELECT_NONE,
    SELECT_BIT,
    SELECT_RANGE
  }

  /**
   * Default reparse info
   */
  protected static final IReparseInfo default_RI = null;

  /**
   * Unresolved token name
   */
  public static final String UNRESOLVED_HID = "[Unresolved Hid]";

  /**
   * The name of the identifier
   */
  protected final String name;

  /**
   * The accesses attached to the current identifier (e.g. <code>tag.id[0].yy</code>).
   * This list is allocated only if the identifier has an access
   */
  protected ListContainer<HidAccess> accessesContainer;
  
  /**
   * Parent access attached to current hid
   */
  protected HidAccess parentAccess;
  
  /**
   * Secondary resolution scope
   */
  protected IRfNamedElement secondaryScope;
  
  /**
   * The qualifier set
   */
  protected long qualifierSet;

  /**
   * The line number of the reference.
   */
  protected final int line;

  /**
   * The location of the reference in the source file.
   */
  protected final int offset;

  /**
   * The element is the meta model element associated with the reference.
   * <br>
   * <strong>NOTE:</strong> if {@link Hid} or {@link HidAccess} objects are under interpreter context than
   * it is possible, depending on the evaluator context, to get different element
   * associated with the same instance.
   */
  protected transient IRfNamedElement element;
  

  /**
   * The split qualifiers
   */
  private static final long SPLIT_QUALIFIERS =
         HidQualifierCache.POTENTIAL_METHOD_CALL_QUALIFIER
       | HidQualifierCache.TYPE_QUALIFIER
       | HidQualifierCache.NON_ANSI_PORT_REFERENCE
       | HidQualifierCache.POTENTIAL_COVERPOINT_QUALIFIER;
  
  /**
   * The qualifiers affecting uniqueness of hid
   */
  private static final long UNIQUENESS_QUALIFIERS =
        HidQualifierCache.FORMAL_PART_QUALIFIER
      | HidQualifierCache.NON_ANSI_PORT_REFERENCE;
  
  /**
   * A special fake hid to mark stopping point for evaluation of unresolved temporary expressions
   */
  public static final Hid EVALUATE_SKIP_HID = new Hid("[evaluate skip]", null, default_VO, -1, 0) {
    
    
    private static final long serialVersionUID = 1L;

    @Override
    public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement origin, IHidEvaluationGuardian guardian) {
      return ELParamValueScope.IMPLICIT_RESULT;
    }
    
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
      return ELParamValueScope.IMPLICIT_RESULT;
    }
    
    @Override
    public ELParamValueScope evaluateInterpreter(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
      return null;
    }
    
  };

  /**
   * Constructor.
   *
   * @param name      the name of the identifier.
   * @param secondaryScope the secondary resolution scope
   * @param offset    the location of the identifier in the given file, if the reference is resolved from a different file the location
   *                  must be offset from the original source file.
   * @param line      the line number of the identifier
   * @param qualifiers of the hid see {@link HidQualifierCache} for syntax checking qualifier
   */
  protected Hid(String name, IRfNamedElement secondaryScope, int offset, int line, long qualifiers) {
    // Names are interned, presumably because many hids share the same identifier text.
    this.name = DVTStringUtil.intern(name);
    this.secondaryScope = secondaryScope;
    // The set starts at zero, so this OR amounts to a plain assignment of the given qualifiers.
    this.qualifierSet |= qualifiers;
    this.line = line;
    this.offset = offset;
  }

  public HidAccess getParentAccess() {
    return parentAccess;
  }
  
  /**
   * A simple marker for technical constructs that lead to very heavy memory usage if same hid tree
   * instance is duplicated in the evaluation tree.
   * @return true if the hid should not be duplicated
   */
  public boolean hasUniqueQualifiers() {
    return hasOccurrence(UNIQUENESS_QUALIFIERS);
  }

  @Override
  public int hashCode() {
    // hids with uniqueness qualifiers are compared by identity
    if (hasOccurrence(UNIQUENESS_QUALIFIERS)) {
      return System.identityHashCode(this);
    }
    
    final int prime = 31;
    int result = 1;
    // The hash covers only the name, the escape flag and the parent access, and equals compares at
    // least these. Qualifiers and offset are left out of the hash so that equal hids always get
    // equal hashes.
    result = prime * result + ((name == null) ? 0 : name.hashCode());
    result = prime * result + (isEscaped() ? 1231 : 1237);
    result = prime * result + ((parentAccess == null) ? 0 : parentAccess.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Hid)) {
      return false;
    }
    Hid other = (Hid) obj;
    // hids with uniqueness qualifiers are only equal to themselves
    if (hasOccurrence(UNIQUENESS_QUALIFIERS) || other.hasOccurrence(UNIQUENESS_QUALIFIERS)) {
      return false;
    }
    if ((this.qualifierSet & Hid.SPLIT_QUALIFIERS) != (other.qualifierSet & Hid.SPLIT_QUALIFIERS)) {
      return false;
    }
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    // The offset only matters for connected types, so two connected references with the same name
    // at different source locations stay distinct.
    if (AssociationUtils.isConnectedType(this) && offset != other.offset) {
      return false;
    }
    if (isEscaped() != other.isEscaped()) {
      return false;
    }
    if (parentAccess == null) {
      if (other.parentAccess != null) {
        return false;
      }
    } else if (!parentAccess.equals(other.parentAccess)) {
      return false;
    }
    return true;
  }

  @Override
  public int getUsageIndex() {
    return -1;
  }

  @Override
  public int getInvocNumber() {
    return -1;
  }

  public void addQualifier(long qualifiers) {
    this.qualifierSet |= qualifiers;
  }

  public void removeQualifier(long qualifiers) {
    this.qualifierSet &= (~qualifiers);
  }

  public boolean hasQualifier(long qualifiers) {
    if ((this.qualifierSet & qualifiers) != 0) {
      return true;
    }
    return false;
  }

  public boolean hasSameQualifier(Hid other, long qualifiers) {
    // The XOR marks the bits that differ between the two sets, and the negation marks the bits
    // that agree. The result is true only when every bit in the mask agrees. For example, with
    // this=0b101, other=0b100 and mask 0b110, the agreeing bits are ...1110; masked with 0b110
    // that gives 0b110, which equals the mask, so the result is true.
    if ((~(this.qualifierSet ^ other.qualifierSet) & qualifiers) == qualifiers) {
      return true;
    }
    return false;
  }

  public long getQualifiers() {
    return qualifierSet;
  }

  public void setQualifiers(long qualifiers) {
    this.qualifierSet = qualifiers;
  }

  @Override
  public IRfNamedElement getElement() {
    return element;
  }
  
  @Override
  public IRfNamedElement xGetElement(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
    // An element that is already cached is reused unless INTR_RE_RESOLVE is set. That flag, set by
    // resolveHidInterpreter, forces a fresh evaluation on every call. The guardian is copied so
    // this side evaluation does not change the caller's guardian state.
    if (element == null || hasQualifier(HidQualifierCache.INTR_RE_RESOLVE)) {
      evaluateInterpreter(evaluator, null, guardian.copy());
    }
    
    return element;
  }

  public void setElement(IRfNamedElement element) {
    this.element = element;
  }

  /**
   * Get the name of the reference
   *
   * @return the name
   */
  @Override
  public final String getName() {
    return name;
  }

  @Override
  public boolean isEscaped() {
    return false;
  }
  
  public boolean isExternalName() {
    return false;
  }

  @Override
  public Hid getParentHid() {
    return parentAccess == null? null : parentAccess.getParentHid();
  }
  
  /**
   * This method return the parent Hid of the current hierarchical identifier.
   * The implied parent is for an access type that is different from specified access type.
   *
   * @param ignoreAccessKind
   *     The access type that will be ignored when obtaining the parent hid.
   * @return
   *     The implied parent.
   */
  public Hid getParentHidIgnoreAccess(int ignoreAccessKind) {
    return parentAccess == null || parentAccess.getAccessKind() == ignoreAccessKind ? null : parentAccess.getParentHid();
  }
  
  /**
   * The method returns the topmost Hid reachable from this one, stopping at access kinds 3 and 4.
   * If this is the top Hid, it will return this.
   *
   * @return
   *     The top Hid != null.
   */
  @NotNull 
  public Hid getAncestorHid() {
    Hid parentHid = this;
    
    while (parentHid != null) {
      if (parentHid.getParentHid() == null) {
        return parentHid;
      }
      if (parentHid.getParentAccess() != null) {
        HidAccess currParentAccess = parentHid.getParentAccess();
        int accessKind = currParentAccess.getAccessKind();
        // RANDOMIZE_ACCESS and ARGUMENT_ACCESS mark a boundary, so the walk stops there and returns the hid below
        // that parent access.
        if (accessKind == IHidHolderConstants.RANDOMIZE_ACCESS || accessKind == IHidHolderConstants.ARGUMENT_ACCESS) {
          return parentHid;
        }
      }
      
      parentHid = parentHid.getParentHid();
    }
    
    return parentHid;
  }
  
  /**
   * The method removes link to parent of top element.<br/>
   * This is an exceptional case and should be used rarely.
   */
  public void removeAncestorHid() {
    Hid childHid = this;
    Hid parentHid = childHid.getParentHid();
    if (parentHid == null) {
      return;
    }
    Hid ancestorHid = parentHid.getParentHid();
    // identify parent of ancestor : grandparent hid
    while (ancestorHid != null) {
      childHid = parentHid;
      parentHid = ancestorHid;
      ancestorHid = parentHid.getParentHid();
    }
    // remove link between ancestor and grandparent
    childHid.parentAccess = null;
  }
  
  /**
   * Mark the hid (this including hid parents) as elaborated. This will avoid further
   * re-elaborations of the hid.
   */
  @Override
  public void markElaborated() {
    Hid parentHid = this;
    // The walk goes upward only, marking each hid along with its select and argument sub-objects.
    // Child hids of this one are not marked.
    while (parentHid != null) {
      parentHid.addQualifier(HidQualifierCache.ELABORATED_HID_QUALIFIER);
      ListContainer<HidAccess> accesses = parentHid.getAccesses();
      if (accesses != null) {
        for (HidAccess hidAccess : accesses) {
          List<IHidObject> selects = hidAccess.getSelects();
          if (selects != null) {
            for (IHidObject select : selects) {
              if (select != null) {
                select.markElaborated();
              }
            }
          }
          List<? extends IHidObject> argumentValues = ((hidAccess instanceof IHidAccessArgs) ? ((IHidAccessArgs) hidAccess).getArgumentValues() : null);
          if (argumentValues != null) {
            for (IHidObject argumentValue : argumentValues) {
              if (argumentValue != null) {
                argumentValue.markElaborated();
              }
            }
          }
        }
      }
      
      parentHid = parentHid.getParentHid();
    }
  }
  
  public <T extends IRfNamedElement> T firstResolvedParent(Class<T> clazz) {
    Hid parentHid = getParentHid();
    
    while (parentHid != null) {
      if (clazz.isInstance(parentHid.getElement())) {
        return (T) parentHid.getElement();
      }
      
      parentHid = parentHid.getParentHid();
    }
    
    return null;
  }

  /**
   * Return the hierarchical name of the current hierarchical identifier.
   *
   * @return
   *     The hierarchical name.
   */
  @Override
  @NotNull
  public ElementPath getHierarchicalName() {
    ElementPath result = ElementPath.EMPTY_PATH;
    if (parentAccess != null && parentAccess.getParentHid() != null) {
      Hid parentHid = parentAccess.getParentHid();
      result = parentHid.getHierarchicalName();
      result = ElementPath.join(result, parentHid.getName());
    }
    return result;
  }
  
  /**
   * Return the list of HID and their TF accesses. The last element in the list
   * is the HID on which the method was invoked.
   *
   * @param evaluator
   *          The current state of parameters values
   * @return The list of Hid names and accesses, the first element is the uppermost parent
   */
  public List<HidNameAndSelects> getHidAccessList(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
    List<HidNameAndSelects> result = new ArrayList<>();
    getHidAccessListArray(result, evaluator, guardian);
    return result;
  }
  
  /**
   * @param result
   *          List which will be filled with the Hids
   * @param evaluator
   *          The current state of parameters values
   */
  private void getHidAccessListArray(List<HidNameAndSelects> result, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
    if (result == null) {
      return;
    }
    if (parentAccess != null && parentAccess.getParentHid() != null) {
      Hid parentHid = parentAccess.getParentHid();
      // Parents are added first, so the list runs from the uppermost hid down to this one.
      parentHid.getHidAccessListArray(result, evaluator, guardian);
      result.add(new HidNameAndSelects(name, getAccesses(), evaluator, guardian));
    } else {
      result.add(new HidNameAndSelects(name, getAccesses(), evaluator, guardian));
    }
  }

  /**
   * @return The list of DataTypeChunk where the methods and signal names are in string form, the first element is the uppermost parent
   */
  public List<DataTypeChunk> getHidNameAsStringList() {
    List<DataTypeChunk> result = new ArrayList<DataTypeChunk>();
    getHierarchicalPathAsArray(result);
    result.add(new DataTypeChunk(name, this.line, this.offset));
    return result;
  }

  /**
   * Convert hierarchical name of current Hid to an array list
   *
   * @param result list where elements are added
   */
  private void getHierarchicalPathAsArray(List<DataTypeChunk> result) {
    if (parentAccess == null || parentAccess.getParentHid() == null || result == null) {
      return; // i.e. empty path
    } else {
      Hid parentHid = parentAccess.getParentHid();
      parentHid.getHierarchicalPathAsArray(result);
      result.add(new DataTypeChunk(parentHid.getName(), parentHid.line, parentHid.offset));
    }
  }
  
  public void addParentAccess(HidAccess access) {
    this.parentAccess = access;
  }

  @Override
  public boolean hasOccurrence(HidQualifier qualifier) {
    if (qualifier == null) {
      // A null qualifier asks whether the hid has no qualifiers at all. It returns true only when
      // the set is exactly zero.
      if (this.qualifierSet == 0) {
        return true;
      }
      return false;
    }
    if ((this.qualifierSet & qualifier.value()) != 0) {
      return true;
    }
    return false;
  }

  @Override
  public boolean hasOccurrence(long qualifiers) {
    if ((this.qualifierSet & qualifiers) != 0) {
      return true;
    }
    return false;
  }

  @Override
  public int getVirtualOffset() {
    return default_VO;
  }

  @Override
  public IReparseInfo getReparseInfo() {
    return default_RI;
  }

  @Override
  @NotNull
  public HidOccurrence getOccurrence() {
    return new HidOccurrence(this.offset, this.getVirtualOffset(), this.line, this.qualifierSet, this.getReparseInfo());
  }

  @Override
  public int xGetLine() {
    return line;
  }
  
  @Override
  public int getLine() {
    return line;
  }

  @Override
  public int getOffset() {
    return offset;
  }

  @Override
  public HidOccurrence getOccurrence(long qualifier) {
    if (hasQualifier(qualifier)) {
      return this.getOccurrence();
    }
    return null;
  }

  public ListContainer<HidAccess> getAccesses() {
    return accessesContainer;
  }

  public HidAccess getFirstAccess() {
    // The container may hold one item instead of a list, so indexing goes through whichever form
    // is present.
    if (!hasAccesses()) {
      return null;
    }
    if (accessesContainer instanceof List) {
      return ((List<HidAccess>) accessesContainer).get(0);
    } else {
      return accessesContainer.get(0);
    }
  }

  @Override
  public void deepClean() {
    this.secondaryScope = null;
    this.element = null;
    this.parentAccess = null;
    if (this.accessesContainer == null) {
      return;
    }
    for (HidAccess access : this.accessesContainer) {
      access.deepClean();
    }
  }

  public Hid shallowCopy(boolean addResolved) {
    return null;
  }

  public Hid deepCopy() {
    return null;
  }

  public Hid upwardsCopy(boolean addResolved) {
    return null;
  }
  
  public boolean hasAccesses() {
    if (accessesContainer != null && !accessesContainer.isEmpty()) {
      return true;
    }
    
    return false;
  }

  /**
   * This can be set to allow the setting of the hid implicit class scope. This can be used to
   * speed up the resolution as well.
   *
   * @param secondaryScope a context class scope
   */
  public void setSecondaryScope(IRfNamedElement secondaryScope) {
    this.secondaryScope = secondaryScope;
  }

  public IRfNamedElement getSecondaryScope() {
    return secondaryScope;
  }

  @SuppressWarnings("unchecked")
  public void removeAccess(HidAccess access) {
    if (accessesContainer == null) {
      return;
    }
    
    // Only the first equal access is removed. The container is set to null when it becomes empty,
    // so hasAccesses and the null checks stay consistent.
    if (accessesContainer instanceof List) {
      Iterator<HidAccess> it = ((List<HidAccess>) accessesContainer).iterator();
      
      while (it.hasNext()) {
        HidAccess existentAccess = it.next();
        if (existentAccess.equals(access)) {
          it.remove();
          break;
        }
      }
      if (accessesContainer.isEmpty()) {
        accessesContainer = null;
      }
    } else {
      // A single-item container is cleared only when that item equals the access. No list
      // iteration happens here.
      if (accessesContainer.get(0).equals(access)) {
        accessesContainer = null;
      }
    }
  }
  
  public HidAccess addAccess(HidAccess access) {
    // Adding an access of a real kind clears the last-qualifier flag. An access of kind
    // Integer.MIN_VALUE leaves it set.
    if (access.getAccessKind() != Integer.MIN_VALUE) {
      this.removeQualifier(HidQualifierCache.LAST_QUALIFIER);
    }
    // The back-link is set before the add, so the new access always points to this hid.
    access.setParentHid(this);
    accessesContainer = OptimizedUtils.listContainerAdd(accessesContainer, access);
    return access;
  }  
  
  protected boolean useExistingAccess(HidAccess access) {
    return !(access instanceof IHidAccessArgs);
  }
  
  @Override
  public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor visitor) {
    if (visitor.getType().isInstance(this)) {
      if (!visitor.visit(this)) {
        return false;
      }
    }
    
    if (accessesContainer == null) {
      return true;
    }
    
    for (HidAccess access : accessesContainer) {
      if (!access.visitHidObject(rfProject, visitor)) {
        return false;
      }
    }
    
    return true;
  }

  public IRfNamedElement getDesignSignal(final DesignUtils.DesignRequest request,
                                         final ELInstance closestAncestorInstance,
                                         final Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {
    ArrayDeque<IRfNamedElement> builderList = new ArrayDeque<>();
    return getHierarchicalElement(builderList, false);
  }

  public IRfNamedElement getHierarchicalElement(ArrayDeque<IRfNamedElement> builderList, boolean allowUnresolved) {
    IRfNamedElement segElement = this.getElement();
    if (!allowUnresolved && segElement == null) {
      return null;
    }
    if (segElement == null) {
      // When allowUnresolved is true, a missing element becomes an unresolved placeholder segment
      // so the path keeps its length.
      segElement = new HierarchicalElement.UnresolvedSegment(this);
    }
  
    // DummyField segments are left out of the path but the upward walk still goes on. Field
    // segments have their hidden flag synced from this hid's HIDDEN qualifier.
    if(!(segElement instanceof DummyField)) {
      builderList.addFirst(segElement);
  
      IRfNamedElement element = segElement;
      IRfFieldElement fieldElement;
      if (element instanceof IRfFieldElement &&
        (fieldElement = (IRfFieldElement) element) == (IRfFieldElement) element) {
        fieldElement.setHidden(hasQualifier(HidQualifierCache.HIDDEN));
      }
    }
    
    HidAccess parent = this.getParentAccess();
    if (parent == null) {
      return HierarchicalElement.of(builderList.toArray(new IRfNamedElement[0]));
    }
    return parent.getHierarchicalElement(builderList, allowUnresolved);
  }
  
  /**
   * This will return the first access from the present Hid that is a dot hid access
   *
   * @return the first dot hid access from the specified present one
   */
  public HidAccess getFirstDotHidAccess() {
    HidAccess pAccess = this.getParentAccess();
    if (pAccess != null && pAccess.getAccessKind() == IHidHolderConstants.DOT_ACCESS) {
      Hid phid = null;
      // The walk climbs while parent accesses are DOT_ACCESS, returning the topmost one in that
      // unbroken chain. It returns null if the direct parent access is not DOT_ACCESS.
      while ((phid = pAccess.getParentHid()) != null && phid.getParentAccess() != null && phid.getParentAccess().getAccessKind() == IHidHolderConstants.DOT_ACCESS) {
        pAccess = phid.getParentAccess();
      }
      
      return pAccess;
    }
    
    return null;
  }
  
  /**
   * Analyzes the Hid to find if the hid has a certain select.
   * This method is used when analyzing the attached accesses of a port declaration such
   * as parent named <code>parent</code> has access <code>[7:0]</code>.
   *
   * @param rangeResult
   *      (StringBuilder) DO NOT USE THIS if hid does not contains a select. The variable will contain the intial string
   *      given being appended with the range detected
   * @return the type of select that hid has, see SELECT types
   */
  public SelectKind hasSelect(StringBuilder rangeResult, String defaultRange) {
    if (defaultRange == null) {
      defaultRange = "";
    }
    // The default range is always appended, even when no select is found, so the caller always
    // gets some text.
    int rangeStart = rangeResult.length();
    rangeResult.append(defaultRange);
    
    if (accessesContainer == null || accessesContainer.isEmpty()) {
      return SelectKind.SELECT_NONE;
    }
    
    for (HidAccess access : accessesContainer) {
      if (access.getSelects() == null) {
        continue;
      }
      SelectKind rangeKind = SelectKind.SELECT_BIT;
      for (IHidObject select : access.getSelects()) {
        if (select instanceof HidOperator && ((HidOperator) select).isRangeOrPartSelect()) {
          String selectText = select.toString();
          // Brackets are stripped only when the text starts with '[' and is longer than two
          // characters. For example, "[7:0]" becomes "7:0".
          selectText = selectText.length() > 2 && selectText.charAt(0) == '[' ? selectText.substring(1, selectText.length() - 1) : selectText;
          // replace the default range with the select text
          rangeResult = rangeResult.replace(rangeStart, rangeResult.length(), selectText);
          rangeKind = SelectKind.SELECT_RANGE;
        } else {
          rangeKind = SelectKind.SELECT_BIT;
        }
      }
      
      // Only the first access that has selects is inspected. Its last select decides between a bit
      // select and a range.
      return rangeKind;
    }
    
    return SelectKind.SELECT_NONE;
  }
  
  public Map<IRfNamedElement, List<? extends IRfFieldElement>> getMethodsWithArguments() {
    return null;
  }

  @Override
  public String toString() {
    StringJoiner inner = new StringJoiner(", ");
    inner.add(Integer.toString(offset));
    return name + "@" + "[" + inner.toString() + "]";
  }
  
  @Override
  public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement origin, IHidEvaluationGuardian guardian) {
    if (guardian.shouldSkip(this)) {
      throw new SkippedHidObjectEvaluationException(this);
    }
    guardian.checkBuildCanceled();
    IHidEvaluator currentEvaluator = evaluator;
    // The interpreter size path evaluates the parent to get the scope, and caches method-call
    // results so evaluateInterpreter can reuse them.
    if (currentEvaluator.isInterpreter()) {
      if (parentAccess != null) {
        Hid parentHid = parentAccess.parentHid;
        if (!((2 == parentAccess.accessKind && ("local".equals(parentHid.getName()))) // special case of local
            ||
            (3 == parentAccess.accessKind && hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER)))) {
          // evaluate the parent access to obtain the evaluator scope
          currentEvaluator = XUtils.getValue(ELUtils.evaluate(parentAccess, currentEvaluator, null, guardian));
          // store method call
          if (parentAccess.isMethodCall(false)) {
            guardian.cacheMethodCall(parentAccess, ELParamValueScope.of((IELParamValue) currentEvaluator));
          }
        }
      }
      currentEvaluator = this.resolveHidInterpreter(evaluator, currentEvaluator);
      // For methods, the size is the width of the return type, not the width of a value.
      if (element instanceof IRfMethodElement) {
        return evaluateFunctionCallForSize(element, currentEvaluator);
      }
      // query leaf value
      ELParamValueScope value = currentEvaluator.getValue(this, null, guardian);
      // is this a function call?
      if (XUtils.getValue(value) instanceof XValueHolder) {
        IRfNamedElement valueFormalType = ((XValueHolder) XUtils.getValue(value)).getXNamedElement().getNamedElement();
        if (valueFormalType instanceof IRfMethodElement) {
          // function call, size evaluate
          return evaluateFunctionCallForSize(valueFormalType, currentEvaluator);
        }
      }
      
      return value;
    }
    
    // standard (non-interpreter) evaluation
    ELParamValueScope value = currentEvaluator.getValue(this, BitVectorContext.of(origin, true), guardian);
    if (element instanceof IRfMethodElement) {
      return evaluateFunctionCallForSize(element, currentEvaluator);
    } else if (
        ELUtils.isUnsuccessfulEval(value)
            && parentAccess != null) {
      // Same fallback as in evaluate, but the result is a size. Package parameters and design or
      // instance ancestors give UNDEFINED_VALUE instead of an exception.
      if (parentAccess.getAccessKind() == IHidHolderConstants.ATTRIBUTE_ACCESS) {
        return ELUtils.evaluateForSize(parentAccess, currentEvaluator, origin, guardian);
      } else if (parentAccess.getAccessKind() == IHidHolderConstants.DOT_ACCESS
          && !ELUtils.isVLOGConstant(element)) {
        if (parentAccess.getAssociatedType() instanceof IRfPackageElement) {
          // package parameter accesses are excluded from size evaluation
          return ELParamValueScope.UNDEFINED_VALUE;
        }
        
        Hid ancestorHid = this.getAncestorHid();
        IRfNamedElement ancestorElement = ancestorHid.getElement();
        if (ancestorElement instanceof IRfDesignElement
            || ancestorElement instanceof IRfInstanceElement) {
          // check ancestor for instance or module
          return ELParamValueScope.UNDEFINED_VALUE;
        }
        // try to evaluate to find out the right type for parent
        IELParamValue parentAccessSize = XUtils.getValue(ELUtils.evaluateForSize(parentAccess, currentEvaluator, origin, guardian));
        if (ELUtils.isUnsuccessfulEval(parentAccessSize)) {
          return ELParamValueScope.UNDEFINED_VALUE;
        }
        
        if (!(parentAccessSize.getDVTNumber() instanceof IDVTMemberSelectable)) {
          // ERROR most probably
          return ELParamValueScope.UNDEFINED_VALUE;
        }
        
        DVTNumber memberSelect = ((IDVTMemberSelectable) parentAccessSize.getDVTNumber()).getMemberSelect(this, true);
        return DVTNumber.isUndefined(memberSelect) ? ELParamValueScope.UNDEFINED_VALUE : ELParamValueScope.of(ParamValueNumber.of(memberSelect));
      }
    }
    
    return XUtils.getValue(value) != null ?
        ELParamValueScope.of(ParamValueNumber.of(XUtils.getValue(value).getDVTNumber()), XUtils.getScope(value)) :
        ELParamValueScope.UNDEFINED_VALUE;
  }
  
  private ELParamValueScope evaluateFunctionCallForSize(IRfNamedElement functionCall, IHidEvaluator evaluator) {
    // function call, size evaluate
    ELManager manager = ((evaluator instanceof ELParamValuesHidEvaluator) ? ((ELParamValuesHidEvaluator) evaluator).getManager() : null);
    // A manager is available only for the parameter-values evaluator. For other evaluators null is
    // passed.
    BitVectorContext returnContext = ((IRfMethodElement) functionCall).getDataTypeBitVectorContext(evaluator, false, this.getHierarchicalName(), manager);
    return returnContext != null ? ELParamValueScope.of(ParamValueNumber.of(returnContext.getContextNumber()))
           : ELParamValueScope.UNDEFINED_VALUE;
  }
  
  /**
   * Helper function to resolve hid in interpretration mode in default evalauteTraversal.
   * Will deal with last-resort hid evaluation.
   * 
   * @param originalEvaluator the original evaluator requested
   * @param currentEvaluator the evaluator being worked upon
   * @return evaluator
   */
  public IHidEvaluator resolveHidInterpreter(IHidEvaluator originalEvaluator, IHidEvaluator currentEvaluator) {
    IRfNamedElement namedElement = currentEvaluator.getNamedElement();
    // Resolution happens again when there is no element, when the element is the placeholder named
    // UNRESOLVED_HID, or when the hid is already marked for re-resolution. The qualifier set just
    // below is sticky, so once a hid has been resolved this way it is resolved again on every
    // interpreter pass, because the scope can differ between evaluator contexts.
    if (((element == null) || UNRESOLVED_HID.equals(element.getName())
        || hasQualifier(HidQualifierCache.INTR_RE_RESOLVE))
        && (namedElement != null)) {
      this.addQualifier(HidQualifierCache.INTR_RE_RESOLVE);
      IRfNamedElement newElement = namedElement.semanticGetMember(name, this, null, namedElement, null, true, true, false);
      // If the lookup in the secondary scope succeeds, the original evaluator is returned instead
      // of the parent-derived one. The member belongs to the secondary scope, not to the value
      // reached through the parent access.
      if (newElement == null // last resort: resolve in the secondary scope
          && this.getSecondaryScope() != null) {
        namedElement = this.getSecondaryScope();
        newElement = namedElement.semanticGetMember(name, this, null, namedElement, null, true, true, false);
        if (newElement != null) {
          currentEvaluator = originalEvaluator;
        }
      }
      // A failed lookup leaves the previous element in place rather than clearing it.
      if (newElement != null) {
        element = newElement;
      }
    }
    
    return currentEvaluator;
  }

  @Override
  public XCValue collectConstraints(XCModel model, XCModel.VariableName nameSegments, IHidEvaluator evaluator,
      BitVectorContext context, IHidEvaluationGuardian guardian) {
    XCValue result;
    
    try {
      ELParamValueScope value = evaluateInterpreter(evaluator, context, guardian);
      if (value == null) {
        return null;
      }
      
      // save element
      IRfNamedElement oldElement = element;
      try {
        // override to real class var member value evaluated
        element = value.value instanceof XValueHolder ? value.value.getElement() : element;
        if (value.value instanceof XValueHolder && XValueHolderFactory.xIsClass(value.value.getNamedElement())) {
          return model.createVariable(variableName(model, nameSegments, value.value, guardian), value, false, guardian);
        }
        
        // A packed-struct member reached through a select is turned into constraints as one
        // multibit variable. The code first collects the values from this hid up to the first
        // parent that has exactly one select.
        if (value.value instanceof ParamValueNumber.PackedStructMember && ((ParamValueNumber.PackedStructMember) value.value).getRawSelectProxy() != null) {
          // handle random select for packed struct members
          int indexOfRandSelect = XUtils.indexOfRandSelect(model, this, evaluator, context, guardian);
          if (indexOfRandSelect >= 0) {
            // process each struct member select down to struct
            List<ELParamValueScope> structMemberValues = new ArrayList<>();
            Hid tempHid = this;
            ELParamValueScope tempValue = value;
            while (true) {
              structMemberValues.add(tempValue);
              HidAccess parentAccess = tempHid.getParentAccess();
              if (parentAccess != null) {
                List<IHidObject> selects = parentAccess.getSelects();
                if (selects != null) {
                  if (selects.size() == 1) {
                    // NOTE random select for packed struct NEEDS to take in consideration
                    // all of its accesses and random them as a atomic multibit variable
                    
                    // create temp variable
                    XCValue parentXCVariable = parentAccess.collectConstraints(model, nameSegments, evaluator, context, guardian);
                    String name = parentAccess.toString();
                    // The trailing character of the access text is dropped before it is used as a
                    // variable name base.
                    name = name.substring(0, name.length() - 1);
                    String varName = variableName(model, nameSegments, tempValue.value, guardian).toString();
                    // Everything from the last '[' onward is cut off, which leaves the base
                    // variable name without the select index.
                    int index = varName.lastIndexOf("["); // must always be there
                    varName = varName.substring(0, index);
                    parentXCVariable.getIntVar().setName(varName);
                    model.putLeafVariable(XCModel.VariableName.from(varName), parentXCVariable);
                    // now for this temp var create select xc value recursively down struct
                    XCValue selectXCValue = model.internalCreateSelectVariable(XCModel.VariableName.from(varName), tempValue,
                        XCModel.VariableName.from(name), tempValue, true, guardian);
                    XCValue resultXCValue = selectXCValue;
                    // The loop walks back down from the struct toward this hid. Each member value
                    // gets a select variable built from the previous variable name, and the last
                    // one built is returned.
                    for (int i = structMemberValues.size() - 2; i >= 0; i--) {
                      // obtain struct member select value and repeat rand names construction
                      tempValue = structMemberValues.get(i);
                      String prevVarName = selectXCValue.getIntVar().getName();
                      index = prevVarName.indexOf(name);
                      name = prevVarName.substring(index);
                      varName = variableName(model, nameSegments, tempValue.value, guardian).toString();
                      index = varName.lastIndexOf("["); // must always be there
                      varName = varName.substring(0, index);
                      // create recursive select variable
                      selectXCValue = model.internalCreateSelectVariable(XCModel.VariableName.from(varName), tempValue,
                          XCModel.VariableName.from(name), tempValue, true, guardian);
                      resultXCValue = selectXCValue;
                    }
                    
                    return resultXCValue;
                  } else {
                    guardian.logError("Random select not supported yet");
                  }
                }
              }
              
              tempHid = tempHid.getParentHid();
              if (tempHid == null) {
                break;
              }
              tempValue = tempHid.evaluateInterpreter(evaluator, context, guardian);
            }
          }
        }
        
        // Only rand values and rand list-size variables become solver variables. Everything else
        // falls through to a constant.
        if (isRand(model, value, evaluator, context, guardian) || model.isRandListSizeVariable(this.name, value, this)) {
          if (value.value instanceof ParamValueNumber.PackedStructMember
              && ((ParamValueNumber.PackedStructMember) value.value).getRawSelectProxy() != null) {
            // handle select: create a select variable on the value before the select
            XSelectProxy rawSelectProxy = ((ParamValueNumber.PackedStructMember) value.value).getRawSelectProxy();
            IELParamValue valueBeforeSelect = rawSelectProxy.getValueBeforeSelect();
            IELParamValue parentValue = valueBeforeSelect;
            XSelectProxy parentProxy = rawSelectProxy.getParentSelectProxy(valueBeforeSelect);
            if (parentProxy != null) {
              parentValue = XValueHolderFactory.createSelectProxyValue(
                  valueBeforeSelect, parentProxy, false, true, LanguageKind.VLOG);
            }
            // walk up to the enclosing value that has an element
            while (valueBeforeSelect.getElement() == null
                && valueBeforeSelect.getSelectProxy() != null
                && (valueBeforeSelect instanceof XArrayValueHolder)) {
              valueBeforeSelect = ((XArrayValueHolder) valueBeforeSelect).getEnclosingValue();
            }
            XCModel.VariableName parentVariableName = variableName(model, nameSegments, valueBeforeSelect, guardian);
            XCValue createSelectVariable = model.createSelectVariable(parentVariableName,
                ELParamValueScope.of(parentValue, value.scope), rawSelectProxy.lastSelectText(parentVariableName), value,
                true, guardian);
            return createSelectVariable;
          }
          
          value.value = context != null ? context.transform(value.value) : value.value;
          return model.createVariable(variableName(model, nameSegments, value.value, guardian), value, true, guardian);
        }
      } finally {
        // restore element
        element = oldElement;
      }
      
      value.value = (context != null ? context.transform(value.value) : value.value);
      result = model.createConstant(value.value, guardian);
    } catch (Exception e) {
      //log the exception and continue, protect the caller from the exception
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
    
    return result;
  }
  
  /**
   * The solver name of the value: the name the model gave the random field, else this hid's name
   * in the scope being collected.
   */
  private XCModel.VariableName variableName(XCModel model, XCModel.VariableName nameSegments, IELParamValue value,
      IHidEvaluationGuardian guardian) {
    XCModel.VariableName result = model.getRandomFieldName(value, false, guardian.getFactory());
    return result != null ? result : nameSegments.append(this.name);
  }

  public boolean isRand(XCModel model, ELParamValueScope value, IHidEvaluator evaluator, BitVectorContext context,
                        IHidEvaluationGuardian guardian) {
    if (ELUtils.isUnsuccessfulEval(value)) {
      return false;
    }
    if (parentAccess == null) {
      return model.isRand(value.value);
    }
  
    // check parent
    IRfNamedElement associatedType = parentAccess.associatedType;
    if (associatedType instanceof IRfCompositeTypeElement &&
        (((IRfCompositeTypeElement) associatedType).isStruct() ||
            ((IRfCompositeTypeElement) associatedType).isUnion())) {
      
      // Members of a packed struct or union share their parent's rand state, so the parent hid is
      // evaluated and checked instead of this member.
      if (((IRfCompositeTypeElement) associatedType).isPacked()) {
        // NOTE need to obtain parent hid eval to check for rand state
        Hid parentHid = parentAccess.getParentHid();
        value = parentHid.evaluateInterpreter(evaluator, context, guardian.copy());
        return parentHid.isRand(model, value, evaluator, context, guardian);
      }
      
      // The cast assumes that the scope of an unpacked struct or union member value is a value
      // holder.
      return model.isRandCandidate(getElement(), (XValueHolder) value.scope);
    } else {
      return model.isRand(value.value);
    }
  }
  
  public ELParamValueScope evaluateInterpreter(IHidEvaluator evaluator, BitVectorContext context,
                                               IHidEvaluationGuardian guardian) {
    // Unlike evaluate and evaluateForSize, a skipped hid here returns null rather than throwing.
    // evaluate turns that null into UNDEFINED_VALUE.
    if (guardian.shouldSkip(this)) {
      return null;
    }
    IHidEvaluator argumentsEvaluator = evaluator;
    IHidEvaluator currentEvaluator = evaluator;
    ELParamValueScope currentEvaluatorScope = null;
    if (parentAccess != null) {
      // For an ATTRIBUTE_ACCESS parent access, the whole value comes from evaluating the parent access
      // itself. This hid's own element is not consulted.
      if (parentAccess.getAccessKind() == IHidHolderConstants.ATTRIBUTE_ACCESS) {
        // the parent access is evaluated on its own
        ELParamValueScope parentValue = ELUtils.evaluate(parentAccess, evaluator,
            BitVectorContext.of(context != null ? context.getOrigin() : null, false), guardian);
        return parentValue;
      } else {
        Hid parentHid = parentAccess.parentHid;
        // Accesses through "local" with kind 2, and kind 3 accesses on a hid with the
        // secondary-scope qualifier, keep the caller's evaluator. Evaluating the parent in these
        // cases would switch to the wrong scope.
        if ((2 == parentAccess.accessKind && ("local".equals(parentHid.getName()))) || // special case of local
            (3 == parentAccess.accessKind && hasQualifier(HidQualifierCache.SECONDARY_SCOPE_QUALIFIER))) {
          // keep the current evaluator
        } else {
          // A parent method call that is already in the guardian's cache is reused, so the call
          // runs only once. evaluateForSize fills this cache.
          currentEvaluatorScope = guardian.getMethodCallFromCache(parentAccess);
          currentEvaluator = XUtils.getValue(currentEvaluatorScope);
          if (currentEvaluator == null) {
            // mark static function variable access on the parent while evaluating it
            boolean isFuncVarStaticAccess = (parentHid.getElement() instanceof IRfMethodElement) &&
                element != null && element.isStorageStatic();
            // The static-access qualifier is on the parent only while it is being evaluated. The
            // finally block removes it even when evaluation throws. If the flag is false, both
            // calls work on 0L and do nothing.
            try {
              parentHid.addQualifier(isFuncVarStaticAccess ?
                  HidQualifierCache.INTR_FUNC_VAR_STATIC_ACCESS : 0L);
              currentEvaluatorScope = ELUtils.evaluate(parentAccess, evaluator, null, guardian);
              currentEvaluator = XUtils.getValue(currentEvaluatorScope);
            } finally {
              parentHid.removeQualifier(isFuncVarStaticAccess ?
                  HidQualifierCache.INTR_FUNC_VAR_STATIC_ACCESS : 0L);
            }
          }
        }
      }
    }
    
    currentEvaluator = this.resolveHidInterpreter(evaluator, currentEvaluator);
    
    ELParamValueScope value = null;
    // A loop-generate block element acts as the native holder of the loop index, so the evaluator
    // itself serves as the value.
    if (evaluator.isInterpreter() && element instanceof IRfBlockElement && ((IRfBlockElement) element).isLoopGenerate()) { // native loop index holder
      value = ELParamValueScope.of((IELParamValue) currentEvaluator);
    } else if (element instanceof IRfMethodElement && (!hasAccesses()
        || (element.isPredefined() && element.getEnclosingScope() instanceof IRfEnumElement))) {
      // method without accesses, or predefined enum method: evaluate the call directly
      value = internalEvaluateFunctionCall((IRfMethodElement) element, currentEvaluator, argumentsEvaluator, guardian);
    } else {
      // Only root hids look up a cached method-call value under their own key. Child hids always
      // query their evaluator.
      if (parentAccess == null) {
        // for root evaluate the method call from cache
        value = guardian.getMethodCallFromCache(this);
      }
      
      if (value == null) {
        // mark type references, except interfaces and modports
        if (DVTRfUtils.isTypeElement(element)
            && !(element instanceof IRfDesignElement || element instanceof IRfModportElement)
            && !hasQualifier(HidQualifierCache.TYPE_QUALIFIER)) {
          this.addQualifier(HidQualifierCache.TYPE_QUALIFIER);
        }
        
        // A bounded-box evaluator is returned as a constant value. No member lookup and no null
        // check happen for it.
        if (currentEvaluator.isBBox()) {
          // would produce constant evaluation value of bounded boxed traversal
          return ELParamValueScope.of((IELParamValue) currentEvaluator);
        }
        
        value = currentEvaluator.getValue(this, evaluator, context, false, guardian);
        // This block passes the parent's scope on to the value. Clocking holders take the parent
        // scope. Packed-struct members under a for-index holder take the value before the select,
        // and other packed-struct members take the parent scope. The first matching branch wins.
        if(value != null &&
            currentEvaluatorScope != null &&
            currentEvaluatorScope.scope instanceof XInstValueHolder.XClockingValueHolder) {
          value.scope = currentEvaluatorScope.scope;
        } else if (value != null &&
            (value.value instanceof ParamValueNumber.PackedStructMember) &&
            currentEvaluatorScope != null &&
            currentEvaluatorScope.scope instanceof XValueHolder.XForIndexHolder) {
          // set up the select-proxy scope value for packed struct member query
          value.scope = currentEvaluatorScope.value.getValueBeforeSelect();
        } else if (value != null &&
            (value.value instanceof ParamValueNumber.PackedStructMember) &&
            currentEvaluatorScope != null) {
          // set up the select-proxy scope value for packed struct member query
          value.scope = currentEvaluatorScope.scope;
        }
        
        // The null check runs only in interpreter mode, for a member access on a level 0 class
        // variable that holds null. Method values and static holders are excluded, because
        // reaching them does not dereference the null object.
        if (guardian.isInterpreter()
            && !guardian.isDisableNullChecks()
            // attempting to access a member of a class variable that points to null, report
            && parentAccess != null
            && value != null
            && !(value.value instanceof XMethodValueHolder)
            && currentEvaluator instanceof XValueHolder
            && ((XValueHolder) currentEvaluator).isNull() // level 0 classvar null value
            && ((XValueHolder) currentEvaluator).isClass() // level 0 classvar type must be class
            // static accesses are not null-checked
            && value != null && value.scope instanceof XValueHolder && !((XValueHolder) value.scope).isStaticHolder()) {
          HidUtils.performNullCheck(this, guardian);
        }
        // a value holding a method without accesses is evaluated as a function call
        if (XUtils.getValue(value) instanceof XValueHolder && !hasAccesses()) {
          IRfNamedElement valueFormalType = ((XValueHolder) XUtils.getValue(value)).getXNamedElement().getNamedElement();
          if (valueFormalType instanceof IRfMethodElement) {
            value = internalEvaluateFunctionCall((IRfMethodElement) valueFormalType, currentEvaluator, argumentsEvaluator, guardian);
          }
        }
      }
      
      if (ELUtils.isUnsuccessfulEval(value)) {
        IHidEvaluator finalEvaluator = currentEvaluator;
        // names for which a failed evaluation is not reported
        boolean isException = finalEvaluator.isInterpreter() && (
            name.startsWith("struct/")
                || name.startsWith("union/")
                || name.startsWith("enum/")
                || name.equals("enum")
                || "event".equals(name)
                || name.indexOf('.') >= 0
                || (XUtils.getValue(value) instanceof IELParamValue.BBoxValue)
            );
        if (!isException) {
          guardian.logError(DVTStringUtil.appendString("Fail to evaluate '", name, "' in scope of '",
              XUtils.getEnclosingNamedScope(finalEvaluator), "' (id:0014)"));
        }
      }
    }
    
    if (guardian.isLinterStaticAnalysisMode()
        && value != null) {
      guardian.guardValueAccess(element, this, XUtils.getValue(value));
    }
    // The access callback goes out only for reads. Writes on the left-hand side are not reported
    // here.
    if ((!guardian.isLHS())) {
      // send callback to interpreters
      guardian.callbackValueAccessed(element, guardian.isLHS(), currentEvaluator);
    }
    return value;
  }
  
  @Override
  public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
    if (guardian.shouldSkip(this)) {
      throw new SkippedHidObjectEvaluationException(this);
    }
    guardian.checkBuildCanceled();
    // Every plain evaluation counts one step and marks the hid as evaluated before any work is
    // done. This happens even when the result turns out undefined.
    guardian.incrementStepCount(); // step +1
    guardian.markEvaluated(this);
    if (evaluator.isInterpreter()) {
      ELParamValueScope value = evaluateInterpreter(evaluator, context, guardian);
      if(value == null) {
        return ELParamValueScope.UNDEFINED_VALUE;
      }
      return context != null ? context.transform(value) : value;
    }
    
    ELParamValueScope value = evaluator.getValue(this, context, guardian);
    
    if (element instanceof IRfMethodElement && !(XUtils.getValue(value) instanceof ParamValueType)) {
      if (hasAccesses()) {
        for (HidAccess access : getAccesses()) {
          List<? extends IHidObject> args = access instanceof IHidAccessArgs ? ((IHidAccessArgs) access).getArgumentValues() : null;
          // A method reference that has arguments or empty parentheses has already been evaluated
          // as a call by the evaluator. Only a bare method name is evaluated as a call here.
          if (args == IHidAccessArgs.EMPTY_PARENTHESES || (args != null && !args.isEmpty())) {
            // an access with arguments keeps the evaluated value
            return context != null ? context.transform(value) : value;
          }
        }
      }
      // no call arguments: evaluate the function call to obtain the value
      ELParamValueScope functionCallResult = internalEvaluateFunctionCall((IRfMethodElement) element, evaluator, evaluator, guardian);
      return context != null ? context.transform(functionCallResult) : functionCallResult;
    } else if (ELUtils.isUnsuccessfulEval(value)
        && parentAccess != null) {
      // Fallback for a failed lookup. For an ATTRIBUTE_ACCESS parent, the parent is evaluated directly. For a
      // DOT_ACCESS member of a non-constant, the member is selected from the parent's value.
      if (parentAccess.getAccessKind() == IHidHolderConstants.ATTRIBUTE_ACCESS) {
        return ELUtils.evaluate(parentAccess, evaluator, null, guardian);
      } else if (parentAccess.getAccessKind() == IHidHolderConstants.DOT_ACCESS
          && !ELUtils.isVLOGConstant(element)) {
        if (parentAccess.getAssociatedType() instanceof IRfPackageElement) {
          // package parameter accesses are not evaluated through the parent
          return ELParamValueScope.UNDEFINED_VALUE;
        }
        
        Hid ancestorHid = this.getAncestorHid();
        IRfNamedElement ancestorElement = ancestorHid.getElement();
        if (ancestorElement instanceof IRfDesignElement
            || ancestorElement instanceof IRfInstanceElement) {
          // check ancestor for instance or module
          return ELParamValueScope.UNDEFINED_VALUE;
        }
        // try to evaluate to find out the right type for parent
        ELParamValueScope parentValue = ELUtils.evaluate(parentAccess, evaluator, null, guardian);
        if (ELUtils.isUnsuccessfulEval(parentValue)) {
          return ELParamValueScope.UNDEFINED_VALUE;
        }

        DVTNumber parentNumber = parentValue.getDVTNumber();
        // If the parent value cannot supply a member selection, this path throws, while the size
        // path returns UNDEFINED_VALUE.
        if (!(parentNumber instanceof IDVTMemberSelectable)) {
          // ERROR most probably
          throw new UnknownHidObjectEvaluationException(this);
        }
        value = ELParamValueScope.of(
                ParamValueNumber.of(((IDVTMemberSelectable) parentNumber).getMemberSelect(this, false)),
                XUtils.getValue(parentValue)
        );
      }
    }
    
    return context != null ? context.transform(value) : value;
  }
  
  /**
   * Evaluates a call of the given method element through this hid.
   *
   * @param element the method element
   * @param evaluator the evaluator of the call
   * @param argumentsEvaluator the evaluator of the call arguments
   * @param guardian the evaluation guardian
   * @return result param values
   */
  protected ELParamValueScope internalEvaluateFunctionCall(
      IRfMethodElement element,
      IHidEvaluator evaluator,
      IHidEvaluator argumentsEvaluator,
      IHidEvaluationGuardian guardian) {
    MethodCall methodCall = new MethodCall(this, element, null, null, getOccurrence());
    return HidAccess.evaluateFunctionCall(this, methodCall, evaluator, argumentsEvaluator, guardian);
  }
  
  public IHidBuilders getHidBuilders() {
    return HidUtils.DEFAULT_BUILDERS;
  }
  
  @Override
  public IHidObject.HidKind getHidKind() {
    return IHidObject.HidKind.HID;
  }
  
  @Override
  public Hid internalThis() {
    return this;
  }

  /**
   * @return the parameter values of the design instance reached through the parent accesses,
   *         {@link ELParamValues#EMPTY} if no such instance is found, or null if there is no parent access
   */
  public ELParamValues getAccessHidEvaluator(ELParamValuesHidEvaluator evaluator,
      ELManager manager, IHidEvaluationGuardian guardian) {
    HidAccess parentAccess = getParentAccess();
    if (parentAccess == null) {
      return null;
    }
    // The walk follows composite-type parents upward until it reaches a design-typed parent. It
    // returns EMPTY for any other type, or when no instance is found under either the plain path
    // or the guardian-prefixed path.
    while (parentAccess != null) {
      Hid parentHid = parentAccess.getParentHid();
      if (parentHid == null) {
        return null;
      }
      IRfNamedElement associatedType = parentAccess.getAssociatedType();
      if (DesignUtils.toGenericDesignElement(associatedType) instanceof IRfDesignElement) {
        ElementPath specified = ElementPath.from(
            HidUtils.toStringBuilder(parentHid, true, true, false, true, true, false).toString(),
            ".");
        ELInstance instanceFor = manager.getMemory().instanceFor(specified);
        // A relative path is tried again under the guardian's hierarchy path.
        if (instanceFor == null && guardian.getHierarchyPath() != null) {
          ElementPath newPath = ElementPath.join(guardian.getHierarchyPath(), specified);
          instanceFor = manager.getMemory().instanceFor(newPath);
        }
        if (instanceFor == null) {
          return ELParamValues.EMPTY;
        }
        return instanceFor.getParamValues();
      } else if (associatedType instanceof IRfCompositeTypeElement) {
        parentAccess = parentHid.getParentAccess();
      } else {
        return ELParamValues.EMPTY;
      }
    }
    return null;
  }

  public IRfNamedElement xRecomputeElementType(IHidEvaluator initialScope) {
    return getElement();
  }
  
}
