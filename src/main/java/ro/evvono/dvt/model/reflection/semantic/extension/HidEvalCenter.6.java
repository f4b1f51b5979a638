package ro.evvono.dvt.model.reflection.semantic.extension;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XCGroupValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfCoverpoint;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.XGlobalCache;

public enum HidEvalCenter {
  INSTANCE;

  abstract static class DelayedAssign extends HidOperator {
    private static final long serialVersionUID = 1L;

    protected BigDecimal delayRising;
    protected BigDecimal delayFalling;
    protected BigDecimal delayTurnoff;
    
    protected HidOperatorOccurrence occurrence;
    
    protected DelayedAssign(int operatorType, IHidOperatorConstants.OperatorKind operatorKind, String operatorText,
                            HidOperatorOccurrence occurrence) {
      super(operatorType, operatorKind, operatorText, occurrence.getOffset(), occurrence.getLine(),
            occurrence.getOpenBoundary(), occurrence.getCloseBoundary(), occurrence.getQualifiers());
      this.occurrence = occurrence;
    }
    
    protected BigDecimal getRisingDelay(IHidObject hidOperator, IHidEvaluator evaluator,
                                        IHidEvaluationGuardian guardian) {
      // For an operator the rising delay is taken from its left value. A plain object is itself
      // the delay, as in the default branch of DelayedContinuousAssign.evaluate.
      IHidObject delayHidObject = HidUtils.isOperator(hidOperator) ? ((HidOperator)hidOperator).lhValue : hidOperator;
      // The cached delay is reused only when the delay object is implicit. An explicit delay
      // expression is re-evaluated on every call, since its value can differ between evaluations.
      if (delayRising == null || !HidUtils.isHidImplicit(delayHidObject)) {
        delayRising = computeDelay(delayHidObject, evaluator, null, guardian);
      }
      return delayRising;
    }
    
    protected BigDecimal getFallingDelay(HidOperator hidOperator, IHidEvaluator evaluator,
                                         IHidEvaluationGuardian guardian) {
      // With two right values the falling delay is the second one and index 0 holds turnoff. With
      // one right value that single value is the falling delay.
      IHidObject delayHidObject = hidOperator.rhValues.size() == 2 ? hidOperator.rhValues.get(1) :
                                                                     hidOperator.rhValues.get(0);
      if (delayFalling == null || !HidUtils.isHidImplicit(delayHidObject)) {
        delayFalling = computeDelay(delayHidObject, evaluator, null, guardian);
      }
      return delayFalling;
    }

    protected BigDecimal getTurnoffDelay(HidOperator hidOperator, IHidEvaluator evaluator,
                                         IHidEvaluationGuardian guardian) {
      if (hidOperator.rhValues.size() == 2) {
        IHidObject delayHidObject = hidOperator.rhValues.get(0);
        if (delayTurnoff == null || !HidUtils.isHidImplicit(delayHidObject)) {
          delayTurnoff = computeDelay(delayHidObject, evaluator, null, guardian);
        }
        return delayTurnoff;        
      }
      // Without an explicit turnoff value the turnoff delay is the smallest of rising and falling.
      // For rising 3 and falling 5 this gives 3.
      delayTurnoff = getMinimumDelay(hidOperator, evaluator, guardian);
      return delayTurnoff;
    }
    
    protected BigDecimal getMinimumDelay(HidOperator hidOperator, IHidEvaluator evaluator,
                                         IHidEvaluationGuardian guardian) {
      BigDecimal risingDelay = getRisingDelay(hidOperator, evaluator, guardian);
      BigDecimal fallingDelay = getFallingDelay(hidOperator, evaluator, guardian);
      // Turnoff is only considered when it was given explicitly. With one right value
      // getTurnoffDelay would call back into getMinimumDelay and recurse.
      BigDecimal turnoffDelay = hidOperator.rhValues.size() == 2 ? getTurnoffDelay(hidOperator, evaluator, guardian) :
                                                                   null;
      BigDecimal delay = fallingDelay;
      // On equal values fallingDelay is kept, which gives the same number either way. Both delays
      // must be non-null, and computeDelay returns ZERO rather than null on failure.
      if (risingDelay.compareTo(fallingDelay) < 0) {
        delay = risingDelay;
      }
      if (turnoffDelay != null && turnoffDelay.compareTo(delay) < 0) {
        delay = turnoffDelay;
      }
      return delay;
    }

    private BigDecimal computeDelay(IHidObject delayHidObject, IHidEvaluator evaluator, BitVectorContext context,
                                    IHidEvaluationGuardian guardian) {
      // if it's a minTypMax expr select the selected expr
      if (HidUtils.isOperator(delayHidObject) && ((HidOperator)delayHidObject).isMinTypMax()) {
        MinTypMax minTypMax = guardian.getManager().getMinTypMaxSelection();
        delayHidObject = XUtils.selectMinTypMax(delayHidObject, minTypMax);
      }
      // The guardian is copied so that evaluating the delay does not change the caller's guardian
      // state.
      ELParamValueScope delayValue = ELUtils.evaluate(delayHidObject, evaluator, context, guardian.copy());

      if (ELUtils.isUnsuccessfulEval(delayValue)) {
        guardian.logError("Fail to evaluate timing delay expression '" + delayHidObject + "'");
        // A delay that cannot be evaluated is logged and treated as zero, so the assignment is
        // still scheduled rather than dropped.
        return BigDecimal.ZERO;
      }
      DVTNumber delayNumber = delayValue.getDVTNumber();
      if (DVTNumber.isUndefined(delayNumber)) {
        guardian.logError("Fail to evaluate timing delay expression '" + delayHidObject + "'");
        return BigDecimal.ZERO;
      }

      // The number passes through double before XUtils.getDelay converts it. evaluator is cast to
      // XValueHolder, so it must be one here.
      BigDecimal convertedDelay = XUtils.getDelay(delayNumber.doubleValue(), (XValueHolder)evaluator, guardian);
      return convertedDelay;
      
    }
    
    @Override
    public HidOperatorOccurrence getOccurrence() {
      return occurrence;
    }

    @Override
    public int getVirtualOffset() {
      return occurrence.getVirtualOffset();
    }
    
    @Override
    public LanguageKind getLanguageKind() {
      return LanguageKind.VLOG;
    }    
  }
  
  public static class DelayedContinuousAssign extends DelayedAssign {
    private static final long serialVersionUID = 2L;

    /**
     * The delay control is stored as the left value and the net declaration (an assign operator)
     * as the first right value. evaluate relies on this layout through its casts.
     */
    private DelayedContinuousAssign(HidOperator delayControl, HidOperator netDeclaration,
                                    HidOperatorOccurrence occurrence) {
      super(IHidOperatorConstants.OperatorType.DELAYED_CONTINUOUS_ASSIGN.id,
            IHidOperatorConstants.OperatorKind.BINARY_OPERATOR, "delayed_continuous_assign", occurrence);
      addLHValue(delayControl, false);
      addRHValue(netDeclaration, false);
    }
    
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                                      IHidEvaluationGuardian guardian) {

      guardian.checkBuildCanceled();            

      HidOperator delayControl = (HidOperator)getLHValue();
      
      HidOperator assignOperator = (HidOperator)getFirstRHValue();
      IHidObject assignLHSide = assignOperator.getLHValue();
      IHidObject assignRHSide = assignOperator.getFirstRHValue();
      
      // evaluate the LHS side (in context)
      IRfNamedElement origin = context == null ? null : context.getOrigin();
      // When no context is given, a fresh context with a null origin is used for the left side.
      // The right side still gets its own context from getRightOpContext.
      BitVectorContext noContext = context == null ? BitVectorContext.of(origin, false) : context;
      // The LHS flag is set only while the target is evaluated, and the finally restores it even
      // on an early return or an exception.
      boolean prevLHS = guardian.setLHS(true);
      ELParamValueScope leftValueScope;
      try {
        leftValueScope = evaluateAsLHValue(assignLHSide, evaluator, noContext, guardian);
        if (ELUtils.isUnsuccessfulEval(leftValueScope)) {
          return ELParamValueScope.UNDEFINED_VALUE;
        }
      } finally {
        guardian.setLHS(prevLHS);
      }

      // evaluate the RHS side (in context)
      BitVectorContext rightOpContext = XValueHolderFactory.getRightOpContext(XUtils.getValue(leftValueScope),
                                                                              assignRHSide,
                                                                              origin, guardian.getFactory());
      IELParamValue rightValue = XUtils.getValue(evaluateOperand(assignRHSide, evaluator, rightOpContext, guardian));
      if (ELUtils.isUnsuccessfulEval(rightValue)) {
        return ELParamValueScope.UNDEFINED_VALUE;
      }
      
      // get delay value: rising/falling/turnoff/minimum
      boolean isRisingFallingDelay = XUtils.isRisingFallingDelay(delayControl);
      XUtils.TransitionKind transitionKind = isRisingFallingDelay ? XUtils.getTransitionKind(rightValue) : 
                                                                    XUtils.TransitionKind.NONE;
      BigDecimal delay;
      switch (transitionKind) {
        case FALLING: delay = getFallingDelay((HidOperator)delayControl.lhValue, evaluator, guardian); break;
        case RISING: delay = getRisingDelay(delayControl.lhValue, evaluator, guardian); break;
        case TURN_OFF: delay = getTurnoffDelay((HidOperator)delayControl.lhValue, evaluator, guardian); break;
        case MINIMUM: delay = getMinimumDelay((HidOperator)delayControl.lhValue, evaluator, guardian); break;
        // Here delayControl itself is passed, not its left value. getRisingDelay then unwraps it
        // to lhValue because it is an operator.
        default: delay = getRisingDelay(delayControl, evaluator, guardian); break;
      }
      
      // a zero delay at or before simulation time 0 is replaced by MINUS_ONE_DECIMAL
      BigDecimal convertedDelay;
      // Only a zero delay at or before time 0 becomes MINUS_ONE_DECIMAL. A nonzero delay, or a
      // zero delay after time 0, is passed through unchanged, so at time 5 a delay of 0 stays 0.
      if (guardian.getFactory().getCurrentSimTime().signum() <= 0 && delay.signum() == 0) {
        convertedDelay = XUtils.MINUS_ONE_DECIMAL;
      }
      else
        convertedDelay = delay;
     
      // create callback for assignment after "convertedDelay" time
      XValueHolderFactory factory = guardian.getFactory();
      ParserPath parserPath = factory.getCurrentParserPath();
      // The parser path is captured now and the line is read from this operator, because the
      // callback runs later. Restoring both before doUpdate lets the deferred assignment report
      // its position as that of this statement, not of whatever code is current then.
      guardian.callbackDelayedAssign(convertedDelay, XSimRegion.XRegionKind.Active, () -> {
        factory.setCurrentParserPath(parserPath);
        factory.setCurrentLineNumber(line);
        // The guardian is copied because the callback may run after the current guardian has
        // changed state. leftValueScope and rightValue are the values already computed, so the
        // right-hand side is not evaluated again when the delay expires.
        leftValueScope.doUpdate(this, rightValue, 1, evaluator, assignLHSide, guardian.copy());
      });

      // The real update happens in the callback, so the result returned now is only
      // IMPLICIT_RESULT.
      return ELParamValueScope.IMPLICIT_RESULT;
    }
    
    public HidOperator getAssignOperator() {
      return (HidOperator)getFirstRHValue();
    }
    
    @Override
    public int getUsageIndex() {
      HidOperator assign = getAssignOperator();
      return assign != null ? assign.getUsageIndex() : super.getUsageIndex();
    }  
    
    @Override
    public IHidObject xGetAssignmentLHS() {
      HidOperator assign = getAssignOperator();
      return assign != null ? assign.getLHValue() : null;
    }
  }

  // coverpoint statement as declared in covergroup instance
  public static class CoverpointStatement extends HidOperator {
    private static final long serialVersionUID = 1L;

    private IRfCoverpoint namedElement;
    private IHidObject enableExpression;
    private IHidObject expression;
    private List<BinAssignmentStatement> bins;
    private Map<String, IHidOperator> options;
    private BinAssignmentStatement defaultBin;
    
    private int virtualOffset;
    
    private CoverpointStatement(IRfCoverpoint namedElement, int startOffset, int startVirtualOffset, int startLine,
                                IHidObject expression, List<BinAssignmentStatement> bins,
                                BinAssignmentStatement defaultBin, Map<String, IHidOperator> options) {
      super(IHidOperatorConstants.OperatorType.COVERPOINT_STATEMENT.id,
            IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "coverpoint_statement", startOffset, 
            startLine, startOffset, -1, 0L);
      this.namedElement = namedElement;
      this.bins = bins;
      this.options = options;
      this.defaultBin = defaultBin;
      // An operator expression is split: its left value is the sampled expression and its first
      // right value becomes the enable expression. Otherwise enableExpression stays null.
      if (expression instanceof HidOperator) {
        this.expression = ((HidOperator)expression).lhValue;
        this.enableExpression = ((HidOperator)expression).rhValues.get(0);
      }
      else
        this.expression = expression;
      this.virtualOffset = startVirtualOffset;
    }
    
    @Override
    public HidOperatorOccurrence getOccurrence() {
      if (namedElement != null)
        return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0,
                                         namedElement.xGetReparseInfo());
      
      return super.getOccurrence();
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      if (namedElement != null)
        return namedElement.getDeclarationIndex();
      return super.getUsageIndex();
    }

    @Override
    public String getLabel() {
      return XUtils.getName(namedElement);
    }
    
    public void setNamedElement(IRfNamedElement namedElement) {
      // An element that is not a coverpoint is ignored and the previous one is kept.
      if (namedElement instanceof IRfCoverpoint)
        this.namedElement = (IRfCoverpoint)namedElement;
    }

    public IRfCoverpoint getNamedElement() {
      return namedElement;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return namedElement != null ? namedElement.getLanguageKind() : LanguageKind.VLOG;
    }

    public boolean hasLocalMembers() {
      if (namedElement == null)
        return false;
      
      // A named, non-anonymous element always counts as having local members, so the cache is only
      // consulted for anonymous ones.
      if (!namedElement.isAnonymous())
        return true;
      
      // A negative value from the cache means it has no entry yet. Zero means no members and a
      // positive value means members. A computed result is stored so later calls skip
      // XUtils.hasLocalMembers.
      int hasMembers = XGlobalCache.INSTANCE.hasMambers(namedElement);
      if (hasMembers >= 0) {
        if (hasMembers > 0)
          return true;
        return false;
      }
      
      boolean result = XUtils.hasLocalMembers(namedElement);
      XGlobalCache.INSTANCE.hasMambers(namedElement, result);
      return result;
    }
    
    public boolean isCross() {
      // namedElement can be null and is not checked here, so this must only be called once a
      // coverpoint element is set.
      return namedElement.isCross();
    }
    
    // add the options from its enclosing covergroup
    public void addCovergroupOptions(Map<String, IHidOperator> cgOptions) {
      if (cgOptions == null || cgOptions.isEmpty())
        return;
      
      for (Map.Entry<String, IHidOperator> cgOptionsEntry : cgOptions.entrySet()) {
        // Options set on the coverpoint win, and covergroup options only fill the keys it lacks.
        // options must be a mutable map.
        options.putIfAbsent(cgOptionsEntry.getKey(), cgOptionsEntry.getValue());
      }
    }
    
    public List<BinAssignmentStatement> getBins() {
      return bins;
    }

    public IHidObject getExpression() {
      return expression;
    }

    public IHidObject getEnableExpression() {
      return enableExpression;
    }
   
    @Override
    public boolean equals(Object obj) {
      if (obj == null)
        return false;
      // Equality is identity. Equal identity hash codes are treated as equal, consistent with
      // hashCode using System.identityHashCode.
      if (obj.hashCode() == hashCode())
        return true;
      return false;
    }

    @Override
    public int hashCode() {
      return System.identityHashCode(this);
    }

    public BinAssignmentStatement getDefaultBin() {
      return defaultBin;
    }
    
    public Map<String, IHidOperator> getOptions() {
      return options;
    }
  }
  
  // covergroup instance statement
  public static class CovergroupStatement extends HidOperator {
    private static final long serialVersionUID = 1L;

    private IRfCovergroup namedElement;
    private List<CoverpointStatement> coverpoints;
    private Map<String, IHidOperator>options;
    private List<IHidOperator> events;
    private XCGroupValueHolder valueHolder;
    
    private int virtualOffset;
    
    private CovergroupStatement(IRfCovergroup namedElement, int startOffset, int startVirtualOffset, int startLine,
                                List<CoverpointStatement> coverpoints, Map<String, IHidOperator> options,
                                List<IHidOperator> events) {
      super(IHidOperatorConstants.OperatorType.COVERGROUP_STATEMENT.id,
            IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "covergroup_statement",
            startOffset, startLine, startOffset, -1, 0L);
      this.namedElement = namedElement;
      this.coverpoints = coverpoints;
      this.options = options;
      this.events = events;
      this.virtualOffset = startVirtualOffset;
    }

    @Override
    public HidOperatorOccurrence getOccurrence() {
      if (namedElement != null)
        return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0,
                                         namedElement.xGetReparseInfo());
      
      return super.getOccurrence();
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      if (namedElement != null)
        return namedElement.getDeclarationIndex();
      return super.getUsageIndex();
    }

    @Override
    public String getLabel() {
      return XUtils.getName(namedElement);
    }
    
    public void setNamedElement(IRfNamedElement namedElement) {
      // An element that is not a covergroup is ignored and the previous one is kept.
      if (namedElement instanceof IRfCovergroup)
        this.namedElement = (IRfCovergroup)namedElement;
    }

    public IRfCovergroup getNamedElement() {
      return namedElement;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return namedElement != null ? namedElement.getLanguageKind() : LanguageKind.VLOG;
    }

    public boolean hasLocalMembers() {
      if (namedElement == null)
        return false;
      
      if (!namedElement.isAnonymous())
        return true;
      
      int hasMembers = XGlobalCache.INSTANCE.hasMambers(namedElement);
      if (hasMembers >= 0) {
        if (hasMembers > 0)
          return true;
        return false;
      }
      
      boolean result = XUtils.hasLocalMembers(namedElement);
      XGlobalCache.INSTANCE.hasMambers(namedElement, result);
      return result;
    }
    
    public List<CoverpointStatement> getCoverpoints() {
      return coverpoints;
    }
    
    @Override
    public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
                                      IHidEvaluationGuardian guardian) {
      // Without a value holder nothing is sampled. Either way the result is UNDEFINED_VALUE, since
      // sampling is done only for its side effect.
      if (valueHolder != null) {
        valueHolder.sample(null, guardian);
      }
      return ELParamValueScope.UNDEFINED_VALUE;
    }

    public XCGroupValueHolder getValueHolder() {
      return valueHolder;
    }

    public void setValueHolder(XCGroupValueHolder valueHolder) {
      this.valueHolder = valueHolder;
    }

    public List<IHidOperator> getEvents() {
      return events;
    }

    public Map<String, IHidOperator> getOptions() {
      return options;
    }
  }
  
  public static abstract class BlockStatement extends HidOperator {
    private static final long serialVersionUID = 1L;

    protected IRfNamedElement blockNamedElement;
    protected boolean isCaseSensitive;
    
    private int virtualOffset;
    
    protected BlockStatement(IRfNamedElement blockNamedElement, int operatorType,
                             IHidOperatorConstants.OperatorKind operatorKind,
                             String operatorText, int startOffset, int startVirtualOffset, int startLine,
                             boolean isCaseSensitive) {
      // The end boundary is -1 and the qualifiers are 0. The start offset serves as both position
      // and open boundary.
      super(operatorType, operatorKind, operatorText, startOffset, startLine, startOffset, -1, 0L);
      this.blockNamedElement = blockNamedElement;
      this.virtualOffset = startVirtualOffset;
      this.isCaseSensitive = isCaseSensitive;
    }
    
    @Override
    public HidOperatorOccurrence getOccurrence() {
      if (blockNamedElement != null)
        return new HidOperatorOccurrence(offset, virtualOffset, line, new HidOccurrenceBounds(offset, virtualOffset, -1, -1), 0,
                                         blockNamedElement.xGetReparseInfo());
      
      return super.getOccurrence();
    }

    @Override
    public int getVirtualOffset() {
      return virtualOffset;
    }

    @Override
    public int getUsageIndex() {
      if (blockNamedElement != null)
        return blockNamedElement.getDeclarationIndex();
      return super.getUsageIndex();
    }

    @Override
    public String getLabel() {
      return XUtils.getName(blockNamedElement);
    }
    
    public void setNamedElement(IRfNamedElement blockNamedElement) {
      this.blockNamedElement = blockNamedElement;
    }
    
    public IRfNamedElement getNamedElement() {
      return blockNamedElement;
    }

    @Override
    public LanguageKind getLanguageKind() {
      return blockNamedElement != null ? blockNamedElement.getLanguageKind() : LanguageKind.VLOG;
    }

    public boolean hasLocalMembers() {
      if (blockNamedElement == null)
        return false;
      
      if (!blockNamedElement.isAnonymous())
        return true;
      
      int hasMembers = XGlobalCache.INSTANCE.hasMambers(blockNamedElement);
      if (hasMembers >= 0) {
        if (hasMembers > 0)
          return true;
        return false;
      }
      
      boolean result = XUtils.hasLocalMembers(blockNamedElement);
      XGlobalCache.INSTANCE.hasMambers(blockNamedElement, result);
      return result;
    }
  }
}
