package ro.evvono.dvt.model.reflection.semantic.extension;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidMethodEvaluator;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Represents an object which can be accessed from the design i.e. a variable, indexed variable, hierarchical identifier
 * etc.
 */
@SuppressWarnings("serial")
public abstract class HidAccess implements IHidHolder, Serializable {

    private static final long serialVersionUID = 6L;

    public static final String VLOG_SELECTS_SYMBOL = "[]";
    public static final String VHDL_SELECTS_SYMBOL = "()";

    /**
     * Describes the type of access
     */
    protected int accessKind;
    /**
     * The hid which is accessed
     */
    protected Hid parentHid;
    /**
     * A list of IHidObject components
     */
    protected ListContainer<Hid> hidsContainer;
    /**
     * A list of IHidObject components for select operations
     */
    protected ListContainer<IHidObject> selectsContainer;
    /**
     * Beware! This type can pe null or some DataType has not been resolved yet!
     */
    protected transient IRfNamedElement associatedType;

    /**
     * Main constructor
     *
     * @param accessKind - access type
     * @param selects    - the list of selects accessed through this hid
     */
    protected HidAccess(int accessKind, List<IHidObject> selects) {
        this.accessKind = accessKind;
        this.selectsContainer = OptimizedUtils.listContainerCreate(selects, true);
    }

    /**
     * copy
     *
     * @param accessKind
     * @param selectsContainer
     */
    protected HidAccess(int accessKind, ListContainer<IHidObject> selectsContainer) {
        this.accessKind = accessKind;
        this.selectsContainer = selectsContainer;
    }

    /**
     * Some accesses have accessKind = Integer.MIN_VALUE and no select, which means they have no access type or select.
     */
    public boolean isNoAccess() {
        // An access counts as empty only when both the kind is Integer.MIN_VALUE and there are no
        // selects; either one alone still makes it an access.
        if (accessKind == Integer.MIN_VALUE && !isSelect()) {
            return true;
        }
        return false;
    }

    public ELWidthCheckContext getElabContext() {
        return null;
    }

    /**
     * @return hid object on which all but the last select are applied <code>A.b[c][d].E</code> --> <code>A.b[c]</code>
     */
    public IHidObject getAccessedHidObject() {
        // With zero or one select the accessed object is the parent hid itself; for example, with
        // selects [c][d].E, size 3, the first two are kept.
        int size = selectsContainer.size();
        if (size <= 1) {
            return parentHid;
        }
        return getAccessedHidObject(size - 1);
    }

    /**
     * @return hid object on which nofSelects applied <code>A.b[c][d].E</code> --> <code>A.b[c][d]</code>
     */
    public IHidObject getAccessedHidObject(int nofSelects) {
        int size = selectsContainer.size();
        // Asking for zero selects, or having at most one, yields the parent hid unchanged.
        if (size <= 1 || nofSelects == 0) {
            return parentHid;
        }

        // Relies on upwardsCopy returning a copy whose selects can be replaced; in this class it
        // returns null, so subclasses must override it before this path runs.
        HidAccess result = upwardsCopy(true);
        if (nofSelects == 1) {
            // A single select is stored directly as the container; this assumes the select object
            // can act as a one-element container.
            result.setSelectsContainer(selectsContainer.get(0));
            return result;
        }

        // Takes the first nofSelects selects in order; nofSelects must not exceed the select count
        // or get() fails.
        ArrayListContainer<IHidObject> accessedSelects = new ArrayListContainer<IHidObject>(nofSelects);
        result.setSelectsContainer(accessedSelects);
        for (int i = 0; i < nofSelects; i++) {
            accessedSelects.add(selectsContainer.get(i));
        }
        return result;
    }

    /**
     * @return last hid object on which selects are applied <code>A.b[c][d].E</code> --> <code>E</code>
     */
    public IHidObject getSelectInAccessedHidObject() {
        return XUtils.last(selectsContainer);
    }

    /**
     * @return true if hid access contains selects
     */
    public boolean isSelect() {
        return selectsContainer != null && !selectsContainer.isEmpty();
    }

    /**
     * @return true if hid access's last select is operator which represents range select ([a:b]),
     */
    public boolean isRangeSelect() {
        if (selectsContainer == null || selectsContainer.isEmpty()) {
            return false;
        }
        IHidObject lastSelect = selectsContainer.get(selectsContainer.size() - 1);
        return HidUtils.isOperator(lastSelect) && ((HidOperator) lastSelect).isRangeOrPartSelect();
    }

    /**
     * @return true if hid access's last select is simple select ([a]),
     */
    public boolean isBitSelect() {
        if (selectsContainer == null || selectsContainer.isEmpty()) {
            return false;
        }
        IHidObject lastSelect = selectsContainer.get(selectsContainer.size() - 1);
        // True for any last select that is not a range or part select operator, including selects
        // that are not operators at all.
        return HidUtils.isOperator(lastSelect) && ((HidOperator) lastSelect).isRangeOrPartSelect() ? false : true;
    }

    /**
     * Checks whether this is an argument access whose parent hid is a method call
     *
     * @param stopAtAlias
     */
    public boolean isMethodCall(boolean stopAtAlias) {
        return this instanceof IHidAccessArgs && parentHid != null && parentHid.isMethodCall(stopAtAlias);
    }

    /**
     * checks if the scope for resolving is a package
     */
    public boolean isPackageScopeAccess() {
        // COLON_COLON_ACCESS combined with a package element as parent marks a package-scoped lookup.
        return this.getAccessKind() == IHidHolderConstants.COLON_COLON_ACCESS && parentHid != null && parentHid.getElement() instanceof IRfPackageElement;
    }

    public Hid getParentHid() {
        return parentHid;
    }

    public void setParentHid(Hid hid) {
        parentHid = hid;
    }

    public List<IHidObject> getSelects() {
        return OptimizedUtils.asList(selectsContainer, false);
    }

    public ListContainer<IHidObject> getSelectsContainer() {
        return selectsContainer;
    }

    public void setSelectsContainer(ListContainer<IHidObject> selectsContainer) {
        this.selectsContainer = selectsContainer;
    }

    public IRfNamedElement getAssociatedType() {
        return associatedType;
    }

    public void setAssociatedType(IRfNamedElement associatedType) {
        this.associatedType = associatedType;
    }

    public ListContainer<Hid> getHids() {
        return hidsContainer;
    }

    public Hid getFirstHid() {
        if (isHidObjectsEmpty()) {
            return null;
        }
        // A container that is also a List is read through the List interface; otherwise
        // ListContainer.get is used.
        if (hidsContainer instanceof List) {
            return ((List<Hid>) hidsContainer).get(0);
        }
        return hidsContainer.get(0);
    }

    public HidOccurrence getOccurrence() {
        if (parentHid == null) {
            return null;
        }
        return parentHid.getOccurrence();
    }

    @Override
    public int getUsageIndex() {
        return parentHid == null ? -1 : parentHid.getUsageIndex();
    }

    @Override
    public int xGetLine() {
        if (parentHid == null) {
            return -1;
        }
        return parentHid.getLine();
    }

    public boolean isExternalName() {
        return parentHid != null && parentHid.isExternalName();
    }

    @Override
    public boolean isHidObjectsEmpty() {
        return hidsContainer == null || hidsContainer.isEmpty();
    }

    /**
     * @see IHidAccessValues
     */
    public int getAccessKind() {
        return accessKind;
    }

    /**
     * @see IHidAccessValues
     */
    public void setAccessKind(int accessKind) {
        this.accessKind = accessKind;
    }

    @Override
    public boolean isRegisterHid(boolean noReparseStack, int idType, IDVTFileInstance fileInstance) {
        return true;
    }

    @Override
    public boolean removeIdentifier(String name) {
        return false;
    }

    /**
     * Add a select component to the list of selects.
     *
     * @param select - an object to be added
     */
    public void addSelect(IHidObject select) {
        selectsContainer = OptimizedUtils.listContainerAdd(selectsContainer, select);
    }

    /**
     * Add an operator to the hid use (if applicable) and returns the hid
     */
    @Override
    public HidOperator addOperator(IHidHolderConstants.OperatorRequest operatorRequest) {
        if (operatorRequest == null) {
            return null;
        }
        return operatorRequest.operator;
    }

    /**
     * Add an identifier to the Hid use (if applicable or an access if defined creates a highier access and returns the
     * hid
     */
    @Override
    public IHidHolder addIdentifier(IHidHolderConstants.HidRequest hidRequest, HidAccess access) {
        if (hidRequest == null) {
            return null;
        }
        HidOccurrence occurrence = hidRequest.occurrence;
        // access qualifier verification
        if (access == null || access.getAccessKind() == Integer.MIN_VALUE) {
            occurrence.addQualifier(HidQualifierCache.LAST_QUALIFIER);
        }
        hidRequest.hid.addQualifier(occurrence.getQualifiers());
        // add the hid to the list of access hids
        Hid hid = addHid(hidRequest.hid);

        // if there ar no accesses returns the hid scope reset
        if (access == null) {
            // Without an access the hid is returned wrapped so that the next identifier resets to
            // a new scope rather than nesting under this hid.
            return HidScopeResetWrapper.of(hid);
        }
        // if there are accesses aplicable add it to the hid use
        HidAccess addedAccess = hid.addAccess(access);
        return addedAccess;
    }

    /**
     * Add a Hid object to the list of hids of this holder.
     *
     * @param hid Hid to be added to the collection
     */
    public @NotNull Hid addHid(Hid hid) {
        // The hid gets this access as its parent before it is stored, keeping both links in step.
        hid.addParentAccess(this);
        hidsContainer = OptimizedUtils.listContainerAdd(hidsContainer, hid);
        return hid;
    }

    /**
     * @see HidHolder#updateHolder(IHidHolder)
     */
    @Override
    public void updateHolder(IHidHolder updater) {
        this.addIdentifiers(updater);
        this.addOperators(updater);
    }

    /**
     * @see HidHolder#addIdentifiers(IHidHolder)
     */
    @Override
    public void addIdentifiers(IHidHolder updater) {
        if (updater == null || updater.isHidObjectsEmpty()) {
            return;
        }
        if (updater instanceof HidHolder) {
            // A HidHolder keeps hids grouped in a map, so every group is merged; only objects that
            // are Hid instances are added.
            for (ListContainer<IHidObject> hidsContainer : ((HidHolder) updater).getHidObjectsMap().values()) {
                addIdentifiers(hidsContainer);
            }
        } else if (updater instanceof HidAccess) {
            addIdentifiers(((HidAccess) updater).getHids());
        }
    }

    @Override
    public void addOperators(IHidHolder updater) {
        // do nothing
    }

    /**
     * Add a list of Hid objects. The hids verics will have their parent access set to this hid access
     */
    private void addIdentifiers(ListContainer<? extends IHidObject> hidsContainer) {
        if (hidsContainer == null || hidsContainer.isEmpty()) {
            return;
        }
        for (IHidObject hid : hidsContainer) {
            if (hid instanceof Hid) {
                this.addHid((Hid) hid);
            }
        }
    }

    /**
     * Update the list of selects of this hid access.
     *
     * @param selects - the new list of objects to be set as selects for this hid access
     */
    public void updateSelects(List<IHidObject> selects) {
        if (selects == null) {
            return;
        }
        // A null list keeps the current selects; an empty list replaces them.
        selectsContainer = OptimizedUtils.listContainerCreate(selects, true);
    }

    /**
     * Marks the parent hid as elaborated
     */
    @Override
    public void markElaborated() {
        if (parentHid != null) {
            parentHid.markElaborated();
        }
    }

    /**
     * Dealocates all the references to prepare a clean ingestion
     */
    @Override
    public void deepClean() {
        // Parent and selects are dropped first; the hids are cleaned one by one before the
        // container itself is released.
        this.parentHid = null;
        this.selectsContainer = null;
        if (!isHidObjectsEmpty()) {
            for (Hid hid : hidsContainer) {
                hid.deepClean();
            }
        }
        hidsContainer = null;
    }

    public IHidObject getTypeConversionValue() {
        if (HidUtils.isResolved(parentHid)) {
            // A type conversion value exists only when the parent resolves to a member element;
            // the first select then holds the value being converted.
            if (DVTRfUtils.MEMBERS_TYPES.contains(parentHid.getElement().getClass())) {
                if (!isSelect()) {
                    return null;
                }
                return this.selectsContainer.get(0);
            }
        }
        return null;
    }

    public IRfNamedElement getHierarchicalElement(ArrayDeque<IRfNamedElement> builderList, boolean allowUnresolved) {
        if (parentHid == null) {
            // Without a parent hid the path gathered so far becomes the hierarchical element, in
            // the order held by the deque.
            return HierarchicalElement.of(builderList.toArray(new IRfNamedElement[0]));
        }
        return parentHid.getHierarchicalElement(builderList, allowUnresolved);
    }

    /**
     * @see IAdaptableToDeepCopy
     */
    public HidAccess deepCopy() {
        return null;
    }

    public HidAccess upwardsCopy(boolean addResolved) {
        // TODO: do nothing for the moment
        return null;
    }

    public abstract LanguageKind getLanguageKind();

    @Override
    public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor visitor) {
        // The visitor sees this access first; returning false from visit stops the walk at once
        // and false is passed up.
        if (visitor.getType().isInstance(this)) {
            if (!visitor.visit(this)) {
                // Visitor asked to break
                return false;
            }
        }
        if (!isHidObjectsEmpty()) {
            for (Hid hid : hidsContainer) {
                if (!hid.visitHidObject(rfProject, visitor)) {
                    return false;
                }
            }
        } else {
            // release the empty container
            hidsContainer = null;
        }
        return true;
    }

    public boolean isAttributeAccess() {
        return false;
    }

    // ==== Evaluation

    /**
     * Evaluates a call of the method resolved in the given method call
     */
    public static ELParamValueScope evaluateFunctionCall(IHidObject object, MethodCall methodCall, IHidEvaluator evaluator,
            IHidEvaluator argumentsEvaluator, IHidEvaluationGuardian guardian) {
        guardian.checkBuildCanceled();
        guardian.incrementStepCount();

        ELManager manager = evaluator.getManager();
        if (manager != null) {
            // increase user method call count
            manager.state.incrementUserMethodCalls();
            // check if user method evaluation is disabled
            if (manager.isMethodEvalDisabled()) {
                throw new DisabledMethodEvaluationException(object);
            }
        }

        // check method call internals
        if (methodCall == null || methodCall.method == null) {
            // no resolved method to evaluate
            throw new UnknownHidObjectEvaluationException(object);
        }

        IRfMethodElement taskMethod;
        // check if the resolved method is also a task element
        boolean isTask = (methodCall.method instanceof IRfMethodElement
                && (taskMethod = (IRfMethodElement) methodCall.method) == methodCall.method && taskMethod.isTask());
        IRfMethodElement constructorElement;
        // check if the resolved method is also a constructor
        boolean isConstructor = (methodCall.method instanceof IRfMethodElement
                && ((constructorElement = (IRfMethodElement) methodCall.method) == methodCall.method
                        ? constructorElement
                        : null) != null
                && constructorElement.isConstructor());

        boolean isPredefined = methodCall.method.isPredefined();

        boolean isInterpreter = evaluator.isInterpreter();
        // Null checks run only when interpreting and when the guardian allows them; constructors
        // are skipped because their value holder has no enclosing object to test yet.
        if (isInterpreter && !guardian.isDisableNullChecks()) {
            XValueHolder valueHolder;
            if (methodCall.methodValueHolder instanceof XValueHolder
                    && (valueHolder = (XValueHolder) methodCall.methodValueHolder) == methodCall.methodValueHolder && !isConstructor) {

                // If the enclosing value is null the access is performed on a null object
                IELParamValue enclosingValue = valueHolder.getEnclosingValue();
                // A null enclosing value means the method is invoked on a null object, which
                // performNullCheck reports through the guardian.
                if (enclosingValue.isNull()) {
                    // an access on an invalid (null) object
                    HidUtils.performNullCheck(object, guardian);
                } else {
                    XValueHolder scopeHolder;
                    // Second case of a null receiver: the evaluator itself is the scope value
                    // holder, its element is an interface, and the holder is null.
                    if ((scopeHolder = (evaluator instanceof XValueHolder) ? (XValueHolder) evaluator : null) == evaluator && scopeHolder.getNamedElement() instanceof IRfInterface
                            && scopeHolder.isNull()) {
                        HidUtils.performNullCheck(object, guardian);
                    }
                }
            }
        }

        IHidObject methodCallHid = null;
        IHidEvaluator methodEvaluator = evaluator;
        // If not running in interpreter the method is evaluated in a new method scope
        if (!isInterpreter) {
            methodEvaluator = new ELParamValuesHidMethodEvaluator(
                    evaluator instanceof ELParamValuesHidMethodEvaluator ? ((ELParamValuesHidMethodEvaluator) evaluator).getEnclosingMethodScope() : evaluator.getNamedElement(),
                    evaluator.getFirstValueContainer(), evaluator.getHierarchyPath(), evaluator.getManager());
        }
        // Inlining is tried only in run mode with a manager, and only for plain methods with no
        // arguments: tasks, constructors and predefined methods always take the generic
        // method-call path below.
        if (guardian.isRunMode() && manager != null) {
            // Try to inline simple method bodies
            XMethodValueHolder valueHolder;
            // TODO:: tasks with simple hid types (path) can be inlined such as member access (we need HidPath implementation)
            // TODO:: improve null methods (sod and task generation) inline such as: if(this.foo != null) { this.foo.do_something(); }
            if (methodCall.methodValueHolder instanceof XMethodValueHolder
                    && (valueHolder = (XMethodValueHolder) methodCall.methodValueHolder) == methodCall.methodValueHolder
                    && !isTask && !isConstructor && !isPredefined && (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty())) {
                // The resolved body is cached by the manager per method, so repeated calls of the
                // same method do not re-resolve it.
                IHidOperator methodBody = manager.computeIfAbsentResolvedMethodBody((IRfMethodElement) methodCall.method, guardian, methodEvaluator);
                HidEvalCenter.SeqBlockStatement methodBodyBlock;
                // Case one: the body is a block holding exactly one statement, and that statement
                // is a return.
                if (methodBody instanceof HidEvalCenter.SeqBlockStatement
                        && (methodBodyBlock = (HidEvalCenter.SeqBlockStatement) methodBody) == methodBody && methodBody.hasRHValues()
                        && methodBodyBlock.rhValues.size() == 1) {
                    IHidObject singleRhValue = methodBodyBlock.rhValues.get(0);
                    IHidOperator returnOperator;
                    if (singleRhValue instanceof IHidOperator
                            && (returnOperator = (IHidOperator) singleRhValue) == singleRhValue && returnOperator.isReturnStatement()) {
                        // The returned expression replaces the call; evaluating it in the
                        // enclosing value instead of the method scope keeps the inlined call from
                        // evaluating itself again.
                        methodCallHid = returnOperator.getFirstRHValue();
                        // Perform enclosing evaluation so that we do not get caught in a loop
                        methodEvaluator = valueHolder.getEnclosingValue();
                        XUtils.inlineIncrement("inline single return statement method");
                        // If the returned expression is itself a method call it is evaluated right
                        // away; otherwise methodCallHid stays set and the returned expression is
                        // evaluated at the end with the result-width context.
                        if (methodCallHid instanceof HidAccess && ((HidAccess) methodCallHid).isMethodCall(true)) {
                            // Expand singleton method calls
                            XUtils.inlineIncrement("inline single return statement method recursive");
                            ELParamValueScope result = ELUtils.evaluate(methodCallHid, methodEvaluator, null, guardian);
                            manager.state.incrementUserMethodCallsSuccEvals(XUtils.getValue(result));
                            return result;
                        }
                    }
                } else {
                    HidEvalCenter.SeqBlockStatement elseMethodBodyBlock;
                    // Case two: a block of several statements where a recognized if statement is
                    // directly followed by a return.
                    if (methodBody instanceof HidEvalCenter.SeqBlockStatement
                            && (elseMethodBodyBlock = (HidEvalCenter.SeqBlockStatement) methodBody) == methodBody
                            && methodBody.hasRHValues() && elseMethodBodyBlock.rhValues.size() > 1) {
                        // Look at the if statement followed by the return statement:
                        //      if (var == null) { ... }
                        //      return var;
                        int index = XUtils.getStatementIndex(elseMethodBodyBlock.rhValues, 2);
                        IHidObject firstRhValue = index < 0 ? null : elseMethodBodyBlock.rhValues.get(index);
                        // TODO:: check for return of return statement can be also the else statement of the if
                        IHidObject secondRhValue = index < 0 ? null : elseMethodBodyBlock.rhValues.get(index + 1);
                        IHidOperator secondReturnOperator;
                        if (secondRhValue instanceof IHidOperator
                                && (secondReturnOperator = (IHidOperator) secondRhValue) == secondRhValue && secondReturnOperator.isReturnStatement()) {
                            // return var;
                            IHidObject returnHidObject = secondReturnOperator.getFirstRHValue();
                            // Matches "if (var == null) { ... } return var;" where the if tests
                            // the same hid that is returned and its body is not empty.
                            if (HidUtils.isHid(returnHidObject) && firstRhValue instanceof HidEvalCenter.IfElseStatement && ((HidEvalCenter.IfElseStatement) firstRhValue).lhValue instanceof HidOperator
                                    && ((HidOperator) ((HidEvalCenter.IfElseStatement) firstRhValue).lhValue).isNullTest(returnHidObject)) {
                                // if(var == null) {

                                if (((HidEvalCenter.IfElseStatement) firstRhValue).rhValues instanceof HidEvalCenter.SeqBlockStatement
                                        && !((HidEvalCenter.SeqBlockStatement) ((HidEvalCenter.IfElseStatement) firstRhValue).rhValues).rhValues.isEmpty()) {
                                    Hid returnHid = (Hid) ((IHidOperator) secondRhValue).getFirstRHValue();
                                    // Perform enclosing evaluation so that we do not get caught in a loop
                                    methodEvaluator = ((XValueHolder) methodCall.methodValueHolder).getEnclosingValue();
                                    ELParamValueScope result = ELUtils.evaluate(returnHid, methodEvaluator, null, guardian);
                                    IELParamValue value = XUtils.getValue(result);
                                    // The inlined result is kept only for a non-null object value;
                                    // otherwise the code falls through and the method is evaluated
                                    // as a normal call.
                                    if (value instanceof XValueHolder && !value.isNull()) {
                                        // Expand singleton method calls
                                        XUtils.inlineIncrement("inline singleton method (null test)");

                                        manager.state.incrementUserMethodCallsSuccEvals(XUtils.getValue(result));
                                        return result;
                                    } else {
                                        // We have a return null
                                        XUtils.inlineIncrement("unsuccessful inline singleton method (null test)");
                                    }
                                }
                            }
                        } else {
                            // example: if(var != null) { return var; }
                            if (firstRhValue instanceof HidEvalCenter.IfElseStatement && ((HidEvalCenter.IfElseStatement) firstRhValue).lhValue instanceof HidOperator
                                    && ((HidEvalCenter.IfElseStatement) firstRhValue).rhValues instanceof HidEvalCenter.SeqBlockStatement) {
                                // if(var != null) {

                                IHidObject lhValue = ((HidEvalCenter.IfElseStatement) firstRhValue).lhValue;

                                ListContainer<IHidObject> rhValues = ((HidEvalCenter.SeqBlockStatement) ((HidEvalCenter.IfElseStatement) firstRhValue).rhValues).rhValues;
                                if (rhValues.size() == 1 && rhValues.get(0) instanceof HidOperator && ((HidOperator) rhValues.get(0)).isReturnStatement()
                                        && ((HidOperator) lhValue).isNotNullTest(((HidOperator) rhValues.get(0)).getFirstRHValue())) {
                                    // return var;
                                    Hid returnHid = (Hid) ((HidOperator) rhValues.get(0)).getFirstRHValue();
                                    // Perform enclosing evaluation so that we do not get caught in a loop
                                    methodEvaluator = ((XValueHolder) methodCall.methodValueHolder).getEnclosingValue();
                                    ELParamValueScope result = ELUtils.evaluate(returnHid, methodEvaluator, null, guardian);
                                    IELParamValue value = XUtils.getValue(result);
                                    // As in the null-test form, only a non-null object result ends
                                    // the call early; a null result falls back to full evaluation.
                                    if (value instanceof XValueHolder && !value.isNull()) {
                                        // Expand singleton method calls
                                        XUtils.inlineIncrement("inline singleton method (non-null test)");

                                        manager.state.incrementUserMethodCallsSuccEvals(XUtils.getValue(result));
                                        return result;
                                    } else {
                                        // We have a return null
                                        XUtils.inlineIncrement("unsuccessful inline singleton method (non-null test)");
                                    }
                                }
                            }
                        }
                    } else if (methodBody != null && methodBody.isReturnStatement()) {
                        methodCallHid = methodBody.getFirstRHValue();
                        // Perform enclosing evaluation so that we do not get caught in a loop
                        methodEvaluator = ((XValueHolder) methodCall.methodValueHolder).getEnclosingValue();
                        XUtils.inlineIncrement("inline single return statement method");
                        if (methodCallHid instanceof HidAccess && ((HidAccess) methodCallHid).isMethodCall(true)) {
                            // Expand singleton method calls
                            XUtils.inlineIncrement("inline single return statement method recursive");
                            ELParamValueScope result = ELUtils.evaluate(methodCallHid, methodEvaluator, null, guardian);
                            manager.state.incrementUserMethodCallsSuccEvals(XUtils.getValue(result));
                            return result;
                        }
                    }
                }
            }
        }
        // use dummy method call operator in order to be pattern complaint
        if (methodCallHid == null) {
            // Assumes the object always has a parent hid; a null here would throw before the
            // method call operator is built.
            Hid parentHid = XUtils.getParentHid(object);
            boolean fromExpression = !parentHid.hasOccurrence(HidQualifierCache.METHOD_CALL_PLACEHOLDER);
            methodCallHid = HidEvalCenter.INSTANCE.createMethodCall(methodCall, object, argumentsEvaluator, fromExpression);
        }

        XValueHolderFactory factory = guardian.getFactory();
        BitVectorContext dataTypeBitVectorContext = null;
        // The result bit-vector context is derived only when evaluating inside a value holder and
        // never for constructors; it fixes the width of the returned value.
        if (evaluator instanceof XValueHolder && !isConstructor) {
            // A local member named like the method is its implicit result variable; its value
            // holder gives the right operand context.
            IRfNamedElement resultVariable = methodCall.method.getLocalMember(null, methodCall.method.getName(), null);
            if (resultVariable != null && methodCall.methodValueHolder instanceof XMethodValueHolder) {
                IELParamValue returnValue = ((XValueHolder) methodCall.methodValueHolder).createValue(resultVariable);
                dataTypeBitVectorContext = XValueHolderFactory.getRightOpContext(returnValue, methodCallHid, methodCall.method, factory);
            } else if (methodCall.method instanceof IRfPropertySequence) {
                dataTypeBitVectorContext = BitVectorContext.of(BitVectorContext.NO_CONTEXT, methodCall.method);
            } else {
                IRfNamedElement associatedType = factory.xGetAssociatedType((IRfAssociatedTypeElement) methodCall.method, (XValueHolder) evaluator);
                // Class-typed results need no bit-vector context, so the method's data-type
                // context is used only for non-class associated types.
                if (associatedType != null && !XValueHolderFactory.xIsClass(associatedType, true)) {
                    dataTypeBitVectorContext = ((IRfMethodElement) methodCall.method).getDataTypeBitVectorContext(evaluator, false, null, manager);
                }
            }
        }
        ELParamValueScope result;
        try {
            result = ELUtils.evaluate(methodCallHid, methodEvaluator, dataTypeBitVectorContext, guardian);
        } catch (StackOverflowError e) {
            if (manager != null) {
                manager.state.setStackOverflowMethod(methodCall.method);
            }
            throw e;
        }
        if (manager != null) {
            manager.state.incrementUserMethodCallsSuccEvals(XUtils.getValue(result));
        }
        return result;
    }

    // =========================================================
    // == Object methods
    // =========================================================

    @Override
    public String toString() {
        return HidUtils.toString(this, true, true);
    }

    /**
     * Hash code uses the same three fields as equals: access kind, parent hid and selects, so
     * equal accesses always hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + accessKind;
        result = prime * result + ((parentHid == null) ? 0 : parentHid.hashCode());
        result = prime * result + ((selectsContainer == null) ? 0 : selectsContainer.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof HidAccess)) {
            return false;
        }
        HidAccess other = (HidAccess) obj;
        if (accessKind != other.accessKind) {
            return false;
        }
        if (parentHid == null) {
            if (other.parentHid != null)
                return false;
        } else if (!parentHid.equals(other.parentHid))
            return false;
        if (selectsContainer == null) {
            if (other.selectsContainer != null)
                return false;
        } else if (!selectsContainer.equals(other.selectsContainer))
            return false;
        return true;
    }

    /**
     * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidObject#checkEquals(java.lang.Object)
     */
    @Override
    public boolean checkEquals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof HidAccess)) {
            return false;
        }
        HidAccess other = (HidAccess) obj;
        if (accessKind != other.accessKind) {
            return false;
        }
        if (parentHid == null) {
            if (other.parentHid != null)
                return false;
        } else if (!parentHid.equals(other.parentHid)) {
            return false;
        }
        int size = selectsContainer == null ? 0 : selectsContainer.size();
        int otherSize = other.selectsContainer == null ? 0 : other.selectsContainer.size();
        if (size != otherSize) {
            return false;
        }
        if (size == 0) {
            return true;
        }

        Iterator<IHidObject> othersSelectsIterator = other.selectsContainer.iterator();
        Iterator<IHidObject> selectsIterator = selectsContainer.iterator();
        while (selectsIterator.hasNext()) {
            IHidObject select = selectsIterator.next();
            IHidObject otherSelect = othersSelectsIterator.next();
            if (!select.checkEquals(otherSelect)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IHidObject.HidKind getHidKind() {
        return IHidObject.HidKind.ACCESS;
    }

    @Override
    public HidAccess internalThis() {
        return this;
    }

    public IDataType getDataType() {
        return null;
    }

    public IRfNamedElement xRecomputeAssociatedType(IHidEvaluator initialScope) {
        return getAssociatedType();
    }

    public IHidObject xGetRangeObject() {
        return null;
    }
}
