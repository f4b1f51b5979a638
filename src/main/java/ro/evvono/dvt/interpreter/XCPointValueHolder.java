/*
 * Runtime state for one coverpoint during interpretation: it holds the coverpoint statement, an
 * option struct, bin holders built from the bin declarations, and the value and bin from the last
 * sample. setCpStatement has to come before initOptions, because initOptions reads the statement's
 * "option" member; getWeight and getAtLeast later read the option holder it stores. createBins
 * turns one declared bin into one or more bin holders, and getBinHolders collects them back from
 * the stored values, expanding shadow holders and fixed-size arrays. Init, sampling and coverage
 * are left to subclasses; executePredefinedMethod routes "sample" and "get_inst_coverage" calls to
 * them in coverage mode.
 */
package ro.evvono.dvt.interpreter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.BinAssignmentStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.CoverpointStatement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter.MethodCallStatement.ArgumentInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.VlogRealNumber;

public abstract class XCPointValueHolder extends XValueHolder {
	/** Last hit bin */
	protected XCBinValueHolder lastBinHit;
	/**
	 * Value of the most recent sample, returned by getLastValue; this class only reads it.
	 */
	protected IELParamValue lastValue;

	/** List of binHolders that should be checked first */
	protected List<XCBinValueHolder> illegalBins = new LinkedList<>();
	protected List<XCBinValueHolder> ignoreBins = new LinkedList<>();

	/**
	 * initOptions and getBinHolders return early when this is null, but getName and getExpression
	 * dereference it without a check.
	 */
	protected CoverpointStatement cpStatement;

	/** used if this point has been created from an automatic CG to keep the interval as expression */
	protected IHidObject expression;

	/** true if it has only ignore_bins and/or illegal_bins */
	protected boolean onlyIgnoreAndIllegal;

	private int coverPointUCISId;

	protected boolean isArtificial;
	private boolean isAutomatic;

	/**
	 * Filled lazily by getCgEvaluator; it stays null while the enclosing value is not an
	 * XCGroupValueHolder, so every call retries the lookup.
	 */
	private XValueHolder cgEvaluator;

	protected XCPointValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope) {
		super(factory, xAssociatedType, enclosing, instanceScope, false, false, false);
	}

	/**
	 * A method holder already stored under the name wins over the associated type's member of that
	 * name; either way a fresh custom method holder bound to this point is wrapped, and
	 * UNDEFINED_VALUE is returned when neither lookup finds anything.
	 */
	@Override
	protected ELParamValueScope getMethod(String name, IRfNamedElement element, boolean isSuperAccess,
			XInstValueHolder instanceScope) {
		IRfNamedElement member = null;
		IELParamValue value = values.getValue(name, element);
		if (value instanceof XMethodValueHolder) {
			member = ((XMethodValueHolder) value).getNamedElement();
		} else {
			member = xAssociatedType.getNamedElement().xGetMember(name);
		}

		if (member != null) {
			// we need the named element derived to built the model elements
			return ELParamValueScope.of(factory.createCustomMethodValueHolder(XNamedElement.create(member, this, true,
					factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode()), this, instanceScope, false),
					this);
		} else {
			return ELParamValueScope.UNDEFINED_VALUE;
		}
	}

	/**
	 * Defaults go in first and explicit options are evaluated after, so the option expressions
	 * work on an option holder that already exists under "option".
	 */
	protected void initOptions() {

		if (cpStatement == null) {
			return;
		}

		IRfNamedElement optionElement = cpStatement.getNamedElement().xGetMember("option");
		// Without a type-alias "option" member no option holder is stored, and getWeight and
		// getAtLeast then have nothing to read.
		if (!(optionElement instanceof IRfTypeAliasElement)) {
			return;
		}

		XValueHolder optionValueHolder = (XValueHolder) factory.createValueHolder(optionElement, this, instanceScope);

		for (XCOption option : XCOption.getAllOptionsFor(this.getClass())) {
			IELParamValue defaultValue = option.getDefaultValue();
			if (defaultValue != null) {
				// The point stores the result of copy() rather than the value getDefaultValue
				// returned; a null default is stored as null.
				defaultValue = defaultValue.copy();
			}
			optionValueHolder.putValue(option.getName(), defaultValue);
		}

		this.putValue("option", optionValueHolder);

		// setup the options if set explicitly
		for (IHidOperator option : cpStatement.getOptions().values()) {
			// Each explicit option is evaluated with this point as scope and with a guardian from
			// getCachedSimGuardian(false).
			ELUtils.evaluate(option, this, null, getCachedSimGuardian(false));
		}

	}

	/**
	 * <p>
	 * Returns a list of all bins (or XCBinValueHolder to be more precise). If the CGroup is an automatic CG <li>if
	 * compactBins is false - it returns a list of bins from the underlying CBinFixedSizeArrayValueHolder
	 * <li>if compactBins is
	 * true - it returns a list with only one CBinFixedSizeArrayValueHolder
	 *
	 */
	public List<XCBinValueHolder> getBinHolders(boolean compactBins, boolean includeIgnoreBins) {
		List<XCBinValueHolder> binHolders = new LinkedList<XCBinValueHolder>();

		if (cpStatement != null) {

			// Each declared bin is looked up by name among this point's own values; a name holding
			// something other than a bin or shadow holder adds nothing.
			for (BinAssignmentStatement bin : cpStatement.getBins()) {
				// automatic TBD
				IELParamValue value = values.getEntries().get(bin.getName());
				// A shadow holder means several values share the name; every bin holder among them
				// is added, with no ignore/illegal filter and no array expansion.
				if (value instanceof XValueHolder.XShadowHolder) {
					XValueHolder.XShadowHolder shadowHolder = (XValueHolder.XShadowHolder) value;

					for (IELParamValue value1 : shadowHolder.values) {
						if (value1 instanceof XCBinValueHolder) {
							XCBinValueHolder binHolder = (XCBinValueHolder) value1;
							binHolders.add(binHolder);
						}
					}
				} else if (value instanceof XCBinValueHolder) {
					XCBinValueHolder binHolder = (XCBinValueHolder) value;
					// Example: with bins a, ignore_bins b and fixed-size c[4], the call (false,
					// false) gives a plus c's element bins; with includeIgnoreBins true, b is
					// added as well. Fixed-size arrays are expanded whatever compactBins says.
					if (!(binHolder.isIgnoreBin() || binHolder.isIllegalBin()) || includeIgnoreBins) { //TODO getIgnoreBin
						if (value instanceof XCBinFixedSizeArrayValueHolder) { // fixed sized array bin
							XCBinFixedSizeArrayValueHolder fixedSizeHolder = (XCBinFixedSizeArrayValueHolder) value;
							binHolders.addAll(fixedSizeHolder.getBins());
						} else { // regular bin
							binHolders.add(binHolder);
						}
					}
				}
			}
		}

		// Automatic bins are not filtered for ignore or illegal; compactBins only chooses whether
		// a fixed-size automatic array is expanded or added as one holder.
		if (values.containsKey(XCBinValueHolder.AUTOMATIC_BIN_NAME)) {
			// we have automatic bins
			IELParamValue value = values.getValue(XCBinValueHolder.AUTOMATIC_BIN_NAME);
			if (value instanceof XCBinValueHolder) {
				XCBinValueHolder automaticBin = (XCBinValueHolder) value;
				if (automaticBin instanceof XCBinFixedSizeArrayValueHolder) {
					if (!compactBins) {
						binHolders.addAll(((XCBinFixedSizeArrayValueHolder) automaticBin).getBins());
					} else {
						binHolders.add(automaticBin);
					}
				}
				if (automaticBin instanceof XCBinArrayValueHolder) {
					binHolders.add(automaticBin);
				}
			}
		}

		return binHolders;
	}

	/**
	 * Expanded arrays, without ignore and illegal declared bins.
	 */
	public List<XCBinValueHolder> getAllBinHolders() {
		return getBinHolders(false, false);
	}

	protected XValueHolder getCgEvaluator() {
		if (cgEvaluator == null) {
			if (enclosing instanceof XCGroupValueHolder) {
				XCGroupValueHolder cgHolder = (XCGroupValueHolder) enclosing;
				cgEvaluator = cgHolder.getEvaluator();
			}
		}
		return cgEvaluator;
	}

	/**
	 * Each specified argument moves onto the covergroup evaluator, and a same-named entry in this
	 * point's own values is removed first, so the name is then held only by the evaluator. A null
	 * map or a missing evaluator makes this a no-op.
	 */
	protected void putValues(Map<String, ArgumentInfo> specifiedArgumentValues) {

		if (specifiedArgumentValues == null) {
			return;
		}
		cgEvaluator = getCgEvaluator();
		if (cgEvaluator == null) {
			return;
		}
		for (Entry<String, ArgumentInfo> entry : specifiedArgumentValues.entrySet()) {
			ArgumentInfo argInfo = entry.getValue();
			IELParamValue paramValue = argInfo.argValueScope.value;
			String name = entry.getKey();
			if (values.containsKey(name)) {
				this.values.removeDirectly(name);
			}
			cgEvaluator.putValue(name, paramValue);
		}
	}

	/**
	 * Only top-level IHidOperator expressions are checked; the first one that is an implication or
	 * a transition-item repetition makes the bin a transition bin.
	 */
	public boolean isBinFSM(IRfCoverbin binElement) {
		boolean isFSM = false;
		for (Object binExp : binElement.getBinExpressions()) {
			if (binExp instanceof IHidOperator) {
				IHidOperator expressionOperator = (IHidOperator) binExp;
				if (expressionOperator.isImply()) {
					isFSM = true;
					break;
				}
				if (expressionOperator.isTransItemRepetition()) {
					isFSM = true;
					break;
				}
			}
		}
		return isFSM;
	}

	protected List<XCBinValueHolder> createBins(IRfNamedElement namedElement, List<IHidObject> binExpressions) {
		// Anything that is not an IRfCoverbin yields null rather than an empty list.
		if (namedElement instanceof IRfCoverbin) {
			IRfCoverbin coverBin = (IRfCoverbin) namedElement;
			// The bin's element is created with the point's enclosing value as scope, while each
			// bin holder gets this point as its enclosing value.
			XNamedElement xAssociatedType = XNamedElement.create(namedElement, enclosing, true,
					factory.getEvaluationGuardian(false).isLinterStaticAnalysisMode());

			// BINS_KIND arrays are split here; a transition array becomes several bins, while value
			// arrays become one holder, open or of the evaluated fixed size.
			if (coverBin.getKind() == IRfCoverbin.BINS_KIND && coverBin.isArray()) {
				// A transition array gives one FSM bin per unique transition: each extracted
				// transition is split, and every part is named after the declared name plus that
				// part in brackets, such as name[part].
				if (isBinFSM(coverBin)) {
					List<XCBinValueHolder> bins = new LinkedList<>();

					List<XFSMTransition> fsmTransitions = XCoverageUtils.INSTANCE.extractTransitions(binExpressions,
							getCgEvaluator(), this, getCachedSimGuardian(false));
					for (XFSMTransition fsmTransition : fsmTransitions) {

						List<XFSMTransition> uniqueTransitions = fsmTransition.splitTransition();

						for (XFSMTransition uniqueTransition : uniqueTransitions) {
							XCBinValueHolder bin = new XCBinFSMValueHolder(factory, xAssociatedType, this,
									instanceScope, List.of(uniqueTransition));

							bin.setName(namedElement.getName() + "[" + uniqueTransition.toString() + "]");
							bins.add(bin);
						}
					}
					return bins;
				}
				// The fixed size is evaluated on demand through the covergroup evaluator and the
				// instance path.
				if (coverBin.isOpen()) {
					return List.of(new XCBinArrayValueHolder(factory, xAssociatedType, this, instanceScope));
				} else {
					// fixed size array
					return List.of(new XCBinFixedSizeArrayValueHolder(factory, xAssociatedType, this, instanceScope,
							coverBin.getArraySize(getCgEvaluator(), instanceScope.getInstancePath())));
				}
			}

			// check if we have left paren ( ..
			if (isBinFSM(coverBin)) {
				// A non-array transition bin keeps all extracted transitions, unsplit, in a single
				// FSM holder.
				return List.of(new XCBinFSMValueHolder(factory, xAssociatedType, this, instanceScope,
						XCoverageUtils.INSTANCE.extractTransitions(binExpressions, getCgEvaluator(), this,
								getCachedSimGuardian(false))));
			}
			// Any other coverbin, including arrays of other kinds that are not transition bins,
			// becomes one plain bin holder.
			return List.of(new XCBinValueHolder(factory, xAssociatedType, this, instanceScope));
		}
		return null;
	}

	/**
	 * Gets the weight for this coverpoint, as set in its option.weight.
	 */
	public int getWeight() {
		// Depends on initOptions having stored an option holder that has a weight value.
		return this.getValueDirectly("option").getValueDirectly("weight").intValue();
	}

	public IELParamValue executePredefinedMethod(IHidOperator hidObject, IHidEvaluator methodValueHolder,
			IHidEvaluator argumentsEvaluator,
			Map<String, ArgumentInfo> specifiedArgumentValues, IHidEvaluationGuardian guardian) {
		// Outside coverage mode null is returned, and no method is run.
		if (!factory.isCoverage()) {
			return null;
		}

		String methodName = methodValueHolder.getNamedElement().getName();

		if ("get_coverage".equals(methodName)) {
			//TODO - we don't have yet support for this
		} else if ("get_inst_coverage".equals(methodName)) {
			double cvg = this.getCoverage();
			return ParamValueNumber.of(VlogRealNumber.create(cvg));
		} else if ("sample".equals(methodName)) {
			sample(specifiedArgumentValues, guardian);
		} else if ("start".equals(methodName)) {
			//TODO - this does nothing yet
		} else if ("stop".equals(methodName)) {
			//TODO - this does nothing yet
		}

		// Every handled name other than get_inst_coverage, and any unknown name, ends here with
		// the implicit result.
		return ParamValueNumber.IMPLICIT_RESULT;
	}

	public void setCpStatement(CoverpointStatement cpStatement) {
		this.cpStatement = cpStatement;
	}

	/**
	 * Gets the last Bin hit by this point (sample).
	 *
	 * @return the latest hit bin or null if no hits were done or if point has no bins (example: option.auto_bin_max=0).
	 */
	public XCBinValueHolder getLastBinHit() {
		return lastBinHit;
	}

	public IELParamValue getLastValue() {
		return lastValue;
	}

	public IELParamValue getValueHolderForSize() {
		return null;
	}

	public String getName() {
		// The label of the statement, so this needs cpStatement to be set.
		return cpStatement.getLabel();
	}

	public abstract void init();

	public abstract void sample(Map<String, ArgumentInfo> argumentValues, IHidEvaluationGuardian guardian);

	public abstract double getCoverage();

	public IHidObject getExpression() {
		// An expression set through setExpression takes precedence over the statement's own.
		return expression != null ? expression : cpStatement.getExpression();
	}

	public String getExpressionText() {
		return getExpression().toString();
	}

	public int getCoverPointUCISId() {
		return coverPointUCISId;
	}

	public void setCoverPointUCISId(int coverPointUCISId) {
		this.coverPointUCISId = coverPointUCISId;
	}

	public void setExpression(IHidObject expression) {
		this.expression = expression;
	}
	
	/**
	 * Flag that sets if the coverpoint was programatically generated
	 */
	public boolean isArtificial() {
		return isArtificial;
	}

	protected void setArtificial(boolean isArtificial) {
		this.isArtificial = isArtificial;
	}

	public boolean isAutomatic() {
		return isAutomatic;
	}

	public void setAutomatic(boolean isAutomatic) {
		this.isAutomatic = isAutomatic;
	}

	@Override
	public IRfNamedElement getNamedElement() {
		// Null when no XNamedElement is attached.
		XNamedElement xNamedElement = getXNamedElement();
		if (xNamedElement != null) {
			return xNamedElement.getNamedElement();
		}

		return null;
	}

	public Map<String, Integer> getAutomaticBins() {
		// A covered-bin map is returned only when the automatic entry is a cross default holder;
		// otherwise the result is null.
		IELParamValue value = values.getValue(XCBinValueHolder.AUTOMATIC_BIN_NAME);

		if (value instanceof XCBinCrossDefaultValueHolder) {
			XCBinCrossDefaultValueHolder crossDefault = (XCBinCrossDefaultValueHolder) value;
			return crossDefault.getCoveredBins();
		}
		return null;
	}

	/**
	 * The point's own option.at_least wins; when it is null, the at_least of the enclosing value's
	 * option is used, which then has to be present.
	 */
	public int getAtLeast() {
		IELParamValue optionValueHolder = getValueDirectly("option");
		IELParamValue atLeastValue = optionValueHolder.getValueDirectly(XCOption.AT_LEAST.getName());
		if (atLeastValue != null) {
			return atLeastValue.intValue();
		} else {
			// fetch the value of the enclosing CG
			optionValueHolder = getEnclosingValue().getValueDirectly("option");
			IELParamValue cgAtLeastValue = optionValueHolder.getValueDirectly(XCOption.AT_LEAST.getName());
			return cgAtLeastValue.intValue();
		}
	}

}
