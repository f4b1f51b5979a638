package ro.evvono.dvt.model.reflection.semantic.extension;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.interpreter.sim.XSimUpdateEvent;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;

public enum HidEvalCenter {

  INSTANCE;

  public static final ParserPath EC_ASSIGN_PARSER_PATH;

  public static interface IDeclarationStatement extends IHidOperator {
    String getFieldName();

    IRfFieldElement getField();
  }

  public static interface IInitialValueDeclarationStatement extends IDeclarationStatement {
    IInitialValueDeclarationStatement createOutputCopy();

  }

  public static class DeclarationStatement extends HidOperator implements IDeclarationStatement {

    private static final long serialVersionUID = 2l;

    private IRfFieldElement field;
    private int virtualOffset;

    private DeclarationStatement(IRfFieldElement field) {
      super(IHidOperatorConstants.OperatorType.DECLARATION_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
              "declaration", field.getDeclaration().getStartOffset(), -1, -1, -1, 0L);
      this.field = field;
      addLHValue(HidUtils.makeStandInHid(field.getName(), field, HidOccurrence.DUMMY_OCCURRENCE, 0l), false);
      IRfDefElement declaration = field.getDeclaration();
      this.virtualOffset = declaration != null ? declaration.getStartVirtualOffset() : (-1);
    }

    /**
     * Declaration statement: under the interpreter it clears a stored value for a local of an
     * action block; otherwise it seeds the elaboration map with the type's default value unless a
     * value is already present.
     */
    @SuppressWarnings("unused")
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext rhContext, IHidEvaluationGuardian guardian) {
      guardian.checkBuildCanceled();
      String name = field.getName();
      if (guardian.isInterpreter()) {
        IRfScopeElement enclosingScope = field.getEnclosingScope();
        if (!(enclosingScope instanceof IRfActionBlockElement)) {
          return ELParamValueScope.IMPLICIT_RESULT;
        }
        /*
         * Get top value holder as we need it to erase value if it exists.
         */
        XValueHolderFactory contextFactory = guardian.getFactory();
        IHidEvaluator nextValue = evaluator;
        // Walks outward through enclosing value holders until one declares the field; the stored
        // value is removed from the current evaluator only, and the walk stops at the first match.
        while (nextValue instanceof XValueHolder) {
          XValueHolder valueHolder = (XValueHolder) nextValue;
          if (contextFactory.hasMember(valueHolder.getNamedElement(), name)) {
            if (evaluator.getValueDirectly(name) != null) {
              // wipe stored value
              ((XValueHolder) evaluator).getValues().getEntries().remove(name);
            }
            // no effect on the tree
            return ELParamValueScope.IMPLICIT_RESULT;
          }
          nextValue = valueHolder.getEnclosingValue();
        }
        // no effect on the tree
        return ELParamValueScope.IMPLICIT_RESULT;
      }
      if (!(evaluator instanceof ELParamValuesHidEvaluator)) {
        return ELParamValueScope.IMPLICIT_RESULT;
      }
      ELParamValues rawMap = evaluator.getLastValueContainer();
      // An existing value is kept, so repeating the declaration never overwrites an earlier
      // assignment.
      if (rawMap.containsKey(name)) {
        return ELParamValueScope.IMPLICIT_RESULT;
      }
      BitVectorContext dataTypeBitVectorContext = field.getDataTypeBitVectorContext(evaluator, false, null, evaluator.getManager());
      // With no bit-vector context the implicit result is stored as the value.
      IELParamValue defaultValue = ELParamValues.ParamValueNumber.IMPLICIT_RESULT;
      if (dataTypeBitVectorContext != null) {
        DVTNumber contextNumber = dataTypeBitVectorContext.getContextNumber();
        // An undefined context number leaves the map unchanged rather than storing a default of
        // unknown width.
        if (DVTNumber.isUndefined(contextNumber)) {
          return ELParamValueScope.IMPLICIT_RESULT;
        }
        defaultValue = ELParamValues.ParamValueNumber.of(contextNumber.getDefaultValue(false));
      }
      rawMap.putDirectly(name, defaultValue);
      return ELParamValueScope.IMPLICIT_RESULT;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return LanguageKind.VLOG;
    }

    @Override
    public IRfFieldElement getField() {
      return field;
    }

    @Override
    public String getFieldName() {
      return field.getName();
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      return field.getDeclarationIndex();
    }

  }

  public static class EventControlledAssignment extends HidOperator {

    private static final long serialVersionUID = 2l;

    private HidOperatorOccurrence occurrence;
    private final boolean isCaseSensitive;
    /**
     * Keeps a transformed edge control if it applies
     */
    private IHidObject cachedEventControl;

    private EventControlledAssignment(HidOperator eventControl, HidOperatorOccurrence occurrence, boolean isCaseSensitive) {
      super(IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_ASSIGNMENT_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
              "event_cntrl_assign", occurrence.getOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
              occurrence.getCloseBoundary(), occurrence.getQualifiers());
      addLHValue(eventControl, false);
      this.isCaseSensitive = isCaseSensitive;
      this.occurrence = occurrence;
    }

    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext rhContext, IHidEvaluationGuardian guardian) {
      guardian.checkBuildCanceled();

      HidOperator original = (HidOperator) getLHValue();
      // Once an implicit sensitivity list has been turned into an edge control, later evaluations
      // reuse that cached form instead of transforming the original again.
      IHidObject eventControlOp = cachedEventControl == null ? original.getLHValue() : cachedEventControl;
      if (eventControlOp == null) {
        // exception for markup
        throw new UnknownHidObjectEvaluationException(original);
      }
      ListContainer<IHidObject> assignSides = original.getRHValues();
      // The controlled assignment must carry exactly two sides, left then right; anything else is
      // reported as an unknown object for markup.
      if ((assignSides == null) || (assignSides.size() != 2)) {
        // exception for markup
        throw new UnknownHidObjectEvaluationException(original);
      }

      // Slot 0 is reserved for the event-control statement, which is only known after the
      // assignment is built; it is filled at line 248 so the control always runs before the
      // assignment.
      ArrayListContainer<IHidObject> statements = new ArrayListContainer<>(2);

      statements.add(null);

      IHidObject assignLHSide = assignSides.get(0);
      IHidObject assignRHSide = assignSides.get(1);
      IRfNamedElement origin = rhContext == null ? null : rhContext.getOrigin();
      BitVectorContext noContext = rhContext == null ? BitVectorContext.of(origin, false) : rhContext;

      ELParamValueScope leftValueScope;

      // evaluate LHS
      boolean prevLHS = guardian.setLHS(true);
      try {
        leftValueScope = evaluateAsLHValue(assignLHSide, evaluator, noContext, guardian);
        if (ELUtils.isUnsuccessfulEval(leftValueScope)) {
          return ELParamValueScope.UNDEFINED_VALUE;
        }
      } finally {
        guardian.setLHS(prevLHS);
      }

      XValueHolderFactory factory = guardian.getFactory();
      // evaluate RHS
      rhContext = XValueHolderFactory.getRightOpContext(XUtils.getValue(leftValueScope), assignRHSide, origin, factory);
      IELParamValue rightValue;
      rightValue = XUtils.getValue(evaluateOperand(assignRHSide, evaluator, rhContext, guardian));
      if (ELUtils.isUnsuccessfulEval(rightValue)) {
        return ELParamValueScope.UNDEFINED_VALUE;
      }
      // The assignment only writes the value computed above, so the right side is never
      // re-evaluated after the event fires.
      HidOperator assignStatement = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
              "[assign]", occurrence, 0,
              (eval, ctx, guard) -> {
                // assigns the already computed right value to the left-hand side
                return XUtils.assign(assignLHSide, XUtils.getValue(leftValueScope), rightValue, eval, guard);
              });
      assignStatement.addQualifier(HidQualifierCache.IS_BLOCKING_ASSIGN_QUALIFIER);
      statements.add(assignStatement);

      // The transformation needs the built assignment statement, which is why it runs after the
      // assignment is created rather than before.
      if (XUtils.isSensitiveAll(eventControlOp)) {
        // an implicit sensitivity list is transformed into an explicit edge control
        HidOperator edgeOperator = factory.transformEdgeControl(original, assignStatement, evaluator, guardian);
        cachedEventControl = edgeOperator.getLHValue();
        eventControlOp = cachedEventControl;
      }

      // check for repeat
      IHidObject repeatCountOp = null;
      // A repeat control is split into its count and its inner control; the inner control becomes
      // the statement and the count wraps it in a repeat loop.
      if (HidUtils.isOperator(eventControlOp)) {
        if (((HidOperator) eventControlOp).isRepeat()) {
          repeatCountOp = ((HidOperator) eventControlOp).getLHValue();
          eventControlOp = ((HidOperator) eventControlOp).getRHValues().get(0);
        }
      }

      // re-create the event control statement
      HidOperator statement = original.shallowCopy();
      statement.setLHValue(eventControlOp);
      statement.setRHValues(null);

      if (repeatCountOp != null) {
        statement = new RepeatLoopStatement(null, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(),
                repeatCountOp, statement, isCaseSensitive);
      }

      statements.set(0, statement);

      // For a non-blocking controlled assignment under the interpreter, the wait and the write run
      // on a new thread and the caller continues at once; otherwise both run in sequence in the
      // current thread.
      if (evaluator.isInterpreter() && isNBAssignment()) {
        // the event control and the assignment are executed in a new thread
        HidOperator statement1 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
                IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
                "[statements]", occurrence, 0, (eval, ctx, guard) -> {
                  XEvalScope threadScope = new XSeqBlockEvalScope(this, eval, null, guard, statements);
                  guard.startEvalScope(threadScope);
                  return threadScope.execute(guard.getActiveThread());
                });

        IHidEvaluationGuardian call = guardian;

        call.callbackNewThread(statement1, evaluator, EC_ASSIGN_PARSER_PATH);

        return ELParamValueScope.IMPLICIT_RESULT;
      } else {
        XEvalScope xEvalScope = new XSeqBlockEvalScope(this, evaluator, null, guardian, statements);
        guardian.startEvalScope(xEvalScope);
        return xEvalScope.execute(guardian.getActiveThread());
      }
    }

    @Override
    public boolean isNBAssignment() {
      HidOperator original = (HidOperator) getLHValue();
      return original.hasQualifier(HidQualifierCache.IS_CONTROLLED_NON_BLOCKING_ASSIGN_QUALIFIER);
    }

    /**
     * @see ro.evvono.dvt.model.reflection.semantic.extension.HidOperator#xGetAssignmentLHS()
     */
    @Override
    public IHidObject xGetAssignmentLHS() {
      HidOperator original = (HidOperator) getLHValue();
      ListContainer<IHidObject> assignSides = original.getRHValues();
      if ((assignSides == null) || (assignSides.size() != 2)) {
        return null;
      }
      return assignSides.get(0);
    }

    @Override
    public int getVirtualOffset() {
      return occurrence.getVirtualOffset();
    }

    @Override
    public int getUsageIndex() {
      HidOperator original = (HidOperator) getLHValue();
      return original.getUsageIndex();
    }

    @Override
    public LanguageKind getLanguageKind() {
      return LanguageKind.VLOG;
    }

  }

  /**
   * Event-controlled trigger: the trigger side is evaluated at once, then the event control and
   * the trigger run on a new thread so the caller does not block.
   */
  public static class EventControlledTriggerEvent extends HidOperator {

    private static final long serialVersionUID = 2l;

    private HidOperatorOccurrence occurrence;

    private EventControlledTriggerEvent(HidOperator eventControl, HidOperatorOccurrence occurrence, boolean isCaseSensitive) {
      super(IHidOperatorConstants.OperatorType.EVENT_CONTROLLED_TRIGGER_EVENT.id,
              IHidOperatorConstants.OperatorKind.UNARY_OPERATOR,
              "event_cntrl_trigger_event", occurrence.getOffset(), occurrence.getLine(), occurrence.getOpenBoundary(),
              occurrence.getCloseBoundary(), occurrence.getQualifiers());
      addLHValue(eventControl, false);
      this.occurrence = occurrence;
    }

    @SuppressWarnings("unused")
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext rhContext, IHidEvaluationGuardian guardian) {
      guardian.checkBuildCanceled();
      HidOperator original = (HidOperator) getLHValue();
      IHidObject eventControlOp = original.getLHValue();
      if (eventControlOp == null) {
        // exception for markup
        throw new UnknownHidObjectEvaluationException(original);
      }
      ListContainer<IHidObject> triggerSides = original.getRHValues();
      // Exactly one trigger side is expected; other shapes are reported as unknown for markup.
      if ((triggerSides == null) || (triggerSides.size() != 1)) {
        // exception for markup
        throw new UnknownHidObjectEvaluationException(original);
      }

      IHidObject triggerSide = triggerSides.get(0);
      ELParamValueScope value = evaluateOperand(triggerSide, evaluator, null, guardian);
      if (ELUtils.isUnsuccessfulEval(value)) {
        return ELParamValueScope.UNDEFINED_VALUE;
      }

      ArrayListContainer<IHidObject> statements = new ArrayListContainer<>(2);

      HidOperator statement = original.shallowCopy();
      statement.lhValue = eventControlOp;
      statement.rhValues = null;

      statements.add(statement);

      HidOperator statement1 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
              "[statements]", occurrence, 0, (eval, context, guard) -> {
                // The stored LHS value from the earlier evaluation is restored as the value
                // container before the trigger is re-evaluated on the thread.
                if (eval.isInterpreter()) {
                  eval.setLastValueContainer(value.getLhsValue());
                  triggerSide.evaluate(eval, null, guard);
                }
                return ELParamValueScope.IMPLICIT_RESULT;
              });

      statements.add(statement1);

      HidOperator statement2 = XUtils.createOperator(IHidOperatorConstants.OperatorType.INTR_DUMMY_STATEMENT.id,
              IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
              "[statements]", occurrence, 0, (eval, context, guard) -> {
                XEvalScope threadScope = new XSeqBlockEvalScope(this, eval, null, guard, statements);
                guard.startEvalScope(threadScope);
                return threadScope.execute(guard.getActiveThread());
              });

      IHidEvaluationGuardian call = guardian;

      call.callbackNewThread(statement2, evaluator, EC_ASSIGN_PARSER_PATH);

      return ELParamValueScope.IMPLICIT_RESULT;
    }

    @Override
    public int getVirtualOffset() {
      return occurrence.getVirtualOffset();
    }

    @Override
    public int getUsageIndex() {
      HidOperator original = (HidOperator) getLHValue();
      return original.getUsageIndex();
    }

    @Override
    public LanguageKind getLanguageKind() {
      return LanguageKind.VLOG;
    }

  }

  /**
   * Wraps an assignment so that under the interpreter it is queued as an update event in the given
   * simulation region instead of running immediately; other evaluators run the assignment
   * directly.
   */
  public static class RegionNonBlockingAssign extends HidOperator {

    private static final long serialVersionUID = 1L;

    private XSimRegion.XRegionKind regionKind;

    protected RegionNonBlockingAssign(XSimRegion.XRegionKind regionKind, HidOperator assignOperator) {
      super(assignOperator.getOperatorType(), assignOperator.getOperatorKind(), assignOperator.getOperatorText(),
              assignOperator.getOffset(), assignOperator.getLine(), -1, -1,
              assignOperator.getQualifiers());
      this.regionKind = regionKind;
      addLHValue(assignOperator, false);
    }

    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext rhContext, IHidEvaluationGuardian guardian) {
      if (evaluator.isInterpreter()) {
        XValueHolderFactory factory = guardian.getFactory();
        // The current parser path is captured now, when the event is scheduled, not when it is
        // later executed.
        ParserPath parserPath = factory.getCurrentParserPath();
        XInstValueHolder.XEvalOverrideHidOperator newAssignHid = new XInstValueHolder.XEvalOverrideHidOperator(
                (XValueHolder) evaluator, getAssignOperator(), parserPath);
        XSimUpdateEvent updateEvent = new XSimUpdateEvent(newAssignHid, guardian);
        factory.addEvent(regionKind, updateEvent);
        return ELParamValueScope.IMPLICIT_RESULT;
      }
      return getLHValue().evaluate(evaluator, rhContext, guardian);
    }

    public HidOperator getAssignOperator() {
      return (HidOperator) getLHValue();
    }

    /**
     * @see ro.evvono.dvt.model.reflection.semantic.extension.HidOperator#getUsageIndex()
     */
    @Override
    public int getUsageIndex() {
      HidOperator assign = getAssignOperator();
      return assign != null ? assign.getUsageIndex() : super.getUsageIndex();
    }

    /**
     * @see ro.evvono.dvt.model.reflection.semantic.extension.HidOperator#xGetAssignmentLHS()
     */
    @Override
    public IHidObject xGetAssignmentLHS() {
      HidOperator assign = getAssignOperator();
      return assign != null ? assign.getLHValue() : null;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return getAssignOperator().getLanguageKind();
    }

    @Override
    public String toString() {
      return DVTStringUtil.appendString("#", regionKind.name(), " ", getAssignOperator().toString());
    }
  }

  public HidOperator createRegionNonBlockingAssign(XSimRegion.XRegionKind regionKind, HidOperator assignOperator) {
    return new RegionNonBlockingAssign(regionKind, assignOperator);
  }

  public static interface IHotSwapElement {

    /**
     * Converts the element to fresh statements and splices them into the original statement in
     * place; returns null when conversion yields nothing or no statements remain.
     */
    public default ListContainer<IHidObject> hotSwapHids(
            IRfNamedElement namedElement, HidOperator originalStatement,
            IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope) {

      IHidOperator hidObject = HidEvalConverter.INSTANCE.convertElement(namedElement, guardian.copy(), evaluator, null);
      if (hidObject == null) {
        return null;
      }
      List<IHidObject> statements;
      // A sequential block contributes its right-hand statements; any other result is taken as a
      // single statement.
      if (hidObject instanceof SeqBlockStatement) {
        statements = OptimizedUtils.asList(hidObject.getRHValues(), false);
      } else {
        statements = Collections.singletonList(hidObject);
      }
      if ((statements == null) || statements.isEmpty()) {
        return null;
      }
      // static declarations with initial values are skipped when interpreting
      ListContainer<IHidObject> executeStatements = new ArrayListContainer<>(statements.size());
      for (int i = 0; i < statements.size(); ++i) {
        IHidObject statement = statements.get(i);
        if (statement != null) {
          // Null entries are dropped along with static initial-value declarations under the
          // interpreter.
          if ((statement instanceof IInitialValueDeclarationStatement) &&
                  (evaluator.isInterpreter() && ((IInitialValueDeclarationStatement) statement).getField().xIsStaticMember())) {
            continue;
          }
          ((ArrayListContainer<IHidObject>) executeStatements).add(statement);
        }
      }

      // For frame scopes and always blocks the original becomes an implicit sequential block
      // holding all the new statements.
      if (xEvalScope instanceof XFrameBlockEvalScope
              || (namedElement instanceof IRfActionBlockElement) && ((IRfActionBlockElement) namedElement).isAlways()) {
        originalStatement.lhValue = HidOperator.SEQ_BLOCK_IMPLICIT;
        originalStatement.rhValues = null;
        originalStatement.rhValues = executeStatements;
        return executeStatements;
      }

      if (namedElement instanceof IRfActionBlockElement) {
        IRfScopeElement enclosing = namedElement.getEnclosingScope();
        // A block nested in a foreach keeps its own left value and only has its statements
        // replaced.
        if (enclosing instanceof IRfActionBlockElement && ((IRfActionBlockElement) enclosing).isForEach()) {
          originalStatement.rhValues = null;
          originalStatement.rhValues = executeStatements;
          return executeStatements;
        }
      }

      // Each operator's sides replace the original's sides in turn, so when several statements are
      // present the last one wins; for-loop step and condition are copied too.
      for (IHidObject hid : executeStatements) {
        if (!(hid instanceof HidOperator)) {
          continue;
        }
        HidOperator statement = (HidOperator) hid;
        ListContainer<IHidObject> newRhValues = null;
        IHidObject newLhValue = null;
        newRhValues = statement.rhValues;
        newLhValue = statement.lhValue;
        originalStatement.rhValues = null;
        if (newRhValues != null) {
          for (IHidObject newRhValue : newRhValues) {
            originalStatement.addRHValue(newRhValue, false);
          }
        }

        originalStatement.lhValue = null;
        if (newLhValue != null) {
          originalStatement.addLHValue(newLhValue, false);
        }

        if (hid instanceof HidEvalCenter.ForLoopStatement && originalStatement instanceof HidEvalCenter.ForLoopStatement) {
          ((ForLoopStatement) originalStatement).stepHidObject = ((ForLoopStatement) hid).stepHidObject;
          ((ForLoopStatement) originalStatement).condition = ((ForLoopStatement) hid).condition;
        }
      }
      return executeStatements;
    }

    public void hotSwap(IHidEvaluationGuardian guardian, IHidEvaluator evaluator, XEvalScope xEvalScope,
            BitVectorContext forContext);

    public default ParserPath getParserPath() {
      IRfNamedElement namedElement = getNamedElement();
      // Null when there is no named element or it has no declaration.
      return (namedElement != null && namedElement.getDeclaration() != null) ? namedElement.getDeclaration().getParserPath() : null;
    }

    public IRfNamedElement getNamedElement();
  }
}
