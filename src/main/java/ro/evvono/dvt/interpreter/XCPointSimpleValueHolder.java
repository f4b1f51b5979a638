/*
 * Models a coverpoint over one expression: it builds bin holders from the coverpoint's declared
 * bins, sends sampled values of the expression into them and reports a coverage percentage. init
 * must run before sample or getCoverage, because initBinHolders stores holders under each bin name
 * and sets the onlyIgnoreAndIllegal flag that both of them read. When there are no regular or
 * default bins, an automatic bin sized by auto_bin_max is stored instead. Each sample goes to
 * illegal bins, then ignore bins (which end the sample), then to regular or automatic bins, and
 * records the last bin hit and the last value.
 */
package ro.evvono.dvt.interpreter;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfCoverbin;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

public class XCPointSimpleValueHolder extends XCPointValueHolder {

	/**
	 * Lazily built by initValueHolderForSize; it stays null after a failed evaluation, so
	 * getValueHolderForSize tries again on its next call.
	 */
	private IELParamValue valueHolderForSize;

	public XCPointSimpleValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing,
			XInstValueHolder instanceScope) {
		super(factory, xAssociatedType, enclosing, instanceScope);
	}

	/**
	 * Evaluates the coverpoint expression for its size only, with no argument map and the cached
	 * guardian, and keeps the resulting value holder.
	 */
	private void initValueHolderForSize() {
		IHidObject expression = getExpression();
		ELParamValueScope paramValueScope = ELUtils.evaluateForSize(expression, getCgEvaluator(), null, getCachedSimGuardian(false));
		if (ELUtils.isUnsuccessfulEval(paramValueScope))
			return;

		valueHolderForSize = XUtils.getValue(paramValueScope);

		if (valueHolderForSize instanceof ELParamValues.ParamValueNumber) {
			ELParamValues.ParamValueNumber paramValueNumber = (ELParamValues.ParamValueNumber) valueHolderForSize;
			DVTNumber dvtNumber = paramValueNumber.getDVTNumber();
			if (dvtNumber instanceof VlogBitVector) {
				// clear the value and replace it with a no mask equivalent
				VlogBitVector vlogBitVector = (VlogBitVector) dvtNumber;
				// The vector is zeroed in place before the no-mask copy is made, so the stored
				// holder carries only the width and no sampled value.
				vlogBitVector.setNumber(BigInteger.ZERO);
				vlogBitVector = vlogBitVector.createNoMaskEquivalent();
				paramValueNumber.setDVTNumber(vlogBitVector);
			}
		}
	}

	/**
	 * Gets "option.auto_bin_max" from the directly assigned option for this
	 * coverpoint, if any. Otherwise it gets "option.auto_bin_max" from the
	 * enclosing covergroup option.
	 * 
	 * @return the auto_bin_max value
	 */
	public int getAutoBinMax() {
		// The coverpoint's own option entry is checked first; the enclosing covergroup's option
		// entry is read only when the coverpoint has no auto_bin_max of its own.
		IELParamValue optionValueHolder = getValueDirectly("option");
		IELParamValue autoBinMaxValue = optionValueHolder.getValueDirectly(XCOption.AUTO_BIN_MAX.getName());
		if (autoBinMaxValue != null) {
			return autoBinMaxValue.intValue();
		} else {
			// if it does not have auto_bin_max defined it still might have
			// inherited it from a covergroup option
			IELParamValue cgOptionValueHolder = enclosing.getValueDirectly("option");
			IELParamValue cgAutoBinMaxValue = cgOptionValueHolder.getValueDirectly(XCOption.AUTO_BIN_MAX.getName());
			return cgAutoBinMaxValue.intValue();
		}
	}

	/**
	 * Initializes the bins of the coverpoint.
	 */
	public void initBinHolders() {
		List<HidEvalCenter.BinAssignmentStatement> bins = null;
		HidEvalCenter.BinAssignmentStatement defaultBin = null;

		if (cpStatement != null) {
			bins = cpStatement.getBins();
			defaultBin = cpStatement.getDefaultBin();
		}

		// The empty branch means declared bins exist; with neither regular nor default bins, only
		// the automatic bin is created and the method ends.
		if ((bins != null && !bins.isEmpty()) || defaultBin != null) {
		} else {
			initAutomaticBins();
			return;
		}

		// Reached when only a default bin is declared; no holders are built for it here.
		if (bins == null)
			return;

		int orderNo = 0;
		// Starts true and is cleared by any regular bin or any bin that expands into more than one
		// holder; if it stays true, automatic bins are added after the loop.
		onlyIgnoreAndIllegal = true;

		for (HidEvalCenter.BinAssignmentStatement bin : bins) {
			IRfCoverbin namedElement = bin.getNamedElement();
			List<IHidObject> binsExpressions = bin.getBinsExpressions();

			List<XCBinValueHolder> memberValue = createBins(namedElement, binsExpressions);

			// A bin statement that yields several holders is stored as one shadow holder under the
			// bin name, so sample and getCoverage can find its members through that single name.
			if (memberValue.size() > 1) { // wildcard bins
				onlyIgnoreAndIllegal = false;
				// we create a ShadowHolder that wraps these bins holder
				XValueHolder.XShadowHolder shadowHolder = new XValueHolder.XShadowHolder();
				putValue(bin.getName(), shadowHolder);
				for (XCBinValueHolder binHolder : memberValue) {
					shadowHolder.add(binHolder);
				}
			} else {
				XCBinValueHolder cBinValueHolder = memberValue.get(0);
				cBinValueHolder.setBinExpressions(binsExpressions);
				// A fixed-size holder whose init fails is rebuilt as a plain array holder with the
				// same expressions and initialised again.
				if (!cBinValueHolder.init() && cBinValueHolder instanceof XCBinFixedSizeArrayValueHolder) {
					// convert to normal array
					cBinValueHolder = new XCBinArrayValueHolder(factory, XNamedElement.create(namedElement, this, true, getCachedSimGuardian(false).isLinterStaticAnalysisMode()), this,
							instanceScope);
					cBinValueHolder.setBinExpressions(binsExpressions);
					cBinValueHolder.init();
				}
				// Order numbers count only bins stored as single holders; shadow-wrapped bins get
				// none.
				cBinValueHolder.setOrderNo(orderNo++);
				if (bin.isIgnoreBins()) {
					cBinValueHolder.setIgnoreBin();
					ignoreBins.add(cBinValueHolder);
				} else if (bin.isIllegalBins()) {
					cBinValueHolder.setIllegalBin();
					illegalBins.add(cBinValueHolder);
				} else
					onlyIgnoreAndIllegal = false;
				putValue(bin.getName(), cBinValueHolder);
			}
		}

		// If there are only ignore or illegal bins (wildcard or not)
		// an automatic bin is created
		if (onlyIgnoreAndIllegal) {
			initAutomaticBins();
		}

		// Runs after all bins, automatic ones included, exist, so every normal holder can drop
		// values claimed by ignore or illegal bins.
		resolveOverlapingWithIgnoreAndIllegal();
	}

	/**
	 * Makes sure that if overlapping bins exists between ignored or Illegal
	 * bins they will be resolved in favour of ignored or illegal bins (both
	 * take priority over all normal bins(regular, default and automatic))
	 * */
	private void resolveOverlapingWithIgnoreAndIllegal() {
		List<XCBinValueHolder> binsToIntersect = new LinkedList<>();
		// Illegal bins are placed before ignore bins in the list handed to each holder.
		binsToIntersect.addAll(illegalBins);
		binsToIntersect.addAll(ignoreBins);

		List<XCBinValueHolder> binHolders = getBinHolders(true, false);

		for (XCBinValueHolder binHolder : binHolders) {
			binHolder.resolveOverlappingWithIgnoredBins(binsToIntersect);
		}
	}

	private void initAutomaticBins() {
		XNamedElement xCpNamedElement = XNamedElement.create(getNamedElement(), this, true, getCachedSimGuardian(false).isLinterStaticAnalysisMode());
		// Tried first as a fixed-size holder limited by auto_bin_max; if its init fails, its range
		// is reused to build an unbounded array holder.
		XCBinValueHolder xcBinArrayValueHolder = new XCBinFixedSizeArrayValueHolder.XCBinAutomaticValueHolder(factory, xCpNamedElement, this, instanceScope, getAutoBinMax());

		if (!xcBinArrayValueHolder.init()) {// value too big - use a regular
											// array
			xcBinArrayValueHolder = new XCBinArrayValueHolder(factory, xCpNamedElement, this, instanceScope, XCBinValueHolder.AUTOMATIC_BIN_NAME,
					((XCBinFixedSizeArrayValueHolder.XCBinAutomaticValueHolder) xcBinArrayValueHolder).getRange());
			xcBinArrayValueHolder.init();
		}
		putValue(XCBinValueHolder.AUTOMATIC_BIN_NAME, xcBinArrayValueHolder);
		// Marks the coverpoint as automatic after the automatic holder is stored under
		// AUTOMATIC_BIN_NAME.
		setAutomatic(true);
	}

	@Override
	public void init() {
		// Options go first because creating automatic bins reads option.auto_bin_max through
		// getAutoBinMax.
		initOptions();
		initBinHolders();
	}

	/**
	 * Returns true when the value hit at least one ignore bin; sample uses this to stop before
	 * normal bins are updated.
	 */
	private boolean checkForIgnoreBins(IELParamValue intValue, List<HidEvalCenter.BinAssignmentStatement> bins) {
		if (bins == null)
			return false;

		List<HidEvalCenter.BinAssignmentStatement> ignoreBins = bins.stream().filter(bin -> bin.isIgnoreBins()).collect(Collectors.toList());
		return updateBins(intValue, ignoreBins);
	}

	/**
	 * Hits any illegal bins that match; sample ignores the result, so an illegal value still goes
	 * on to the other bins.
	 */
	private boolean checkForIllegalBins(IELParamValue intValue, List<HidEvalCenter.BinAssignmentStatement> bins) {
		if (bins == null)
			return false;

		List<HidEvalCenter.BinAssignmentStatement> ignoreBins = bins.stream().filter(bin -> bin.isIllegalBins()).collect(Collectors.toList());
		return updateBins(intValue, ignoreBins);
	}

	/**
	 * Records the holder as the last bin hit before passing the value to it.
	 */
	private boolean updateOrIgnoreBin(XCBinValueHolder binHolder, IELParamValue value) {
		lastBinHit = binHolder;
		return lastBinHit.hit(value);
	}

	/**
	 * Every matching holder is hit, not just the first, so a value inside two bins counts in both,
	 * and lastBinHit ends up as the last match in statement order. Statements without bin
	 * expressions are skipped. Returns whether anything matched.
	 */
	private boolean updateBins(IELParamValue value, List<HidEvalCenter.BinAssignmentStatement> bins) {
		boolean binHit = false;
		for (HidEvalCenter.BinAssignmentStatement bin : bins) {
			List<IHidObject> binsExpressions = bin.getBinsExpressions();
			if (binsExpressions == null)
				continue;

			// Holders are looked up by bin name, relying on the names putValue used in
			// initBinHolders.
			IELParamValue binValue = values.getEntries().get(bin.getName());

			if (binValue instanceof XValueHolder.XShadowHolder) {
				XValueHolder.XShadowHolder shadowHolder = (XValueHolder.XShadowHolder) binValue;
				for (IELParamValue shadowValue : shadowHolder.values) {
					if (shadowValue instanceof XCBinValueHolder) {
						XCBinValueHolder binHolder = (XCBinValueHolder) shadowValue;
						if (binHolder.checkBinExpression(value)) {
							updateOrIgnoreBin(binHolder, value);
							binHit = true;
						}
					}
				}
			} else if (binValue instanceof XCBinValueHolder) {
				XCBinValueHolder binHolder = (XCBinValueHolder) binValue;
				if (binHolder.checkBinExpression(value)) {
					updateOrIgnoreBin(binHolder, value);
					binHit = true;
				}
			}
		}

		return binHit;
	}

	@Override
	public void sample(Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues, IHidEvaluationGuardian guardian) {

		putValues(specifiedArgumentValues);

		IHidObject enableExpression = cpStatement != null ? cpStatement.getEnableExpression() : null;

		// Cleared at the start so a sample stopped early by the enable expression or a failed
		// evaluation leaves no stale last bin.
		lastBinHit = null;

		if (enableExpression != null) {
			ELParamValueScope result = ELUtils.evaluate(enableExpression, getCgEvaluator(), null, guardian);
			if (ELUtils.isUnsuccessfulEval(result))
				return;
			IELParamValue enableExpressionValue = XUtils.getValue(result);
			// An enable expression that evaluates to zero skips the sample entirely; a failed
			// evaluation skips it as well.
			if (enableExpressionValue.intValue() == 0)
				return;
		}

		IHidObject expression = getExpression();

		ELParamValueScope result = ELUtils.evaluate(expression, getCgEvaluator(), null, guardian);
		if (ELUtils.isUnsuccessfulEval(result))
			return;
		IELParamValue value = XUtils.getValue(result);
		List<HidEvalCenter.BinAssignmentStatement> bins = cpStatement != null ? cpStatement.getBins() : null;
		HidEvalCenter.BinAssignmentStatement defaultBin = cpStatement != null ? cpStatement.getDefaultBin() : null;

		// check if we have a value in an illegal or ignore bin
		checkForIllegalBins(value, bins);
		if (checkForIgnoreBins(value, bins))
			return;

		// Mirrors the test in initBinHolders, but also treats "only ignore and illegal bins" as
		// having no regular bins, since the automatic bin holds the coverage in that case.
		if ((bins != null && !bins.isEmpty() && !onlyIgnoreAndIllegal) || defaultBin != null) {
		} else {
			IELParamValue bin = values.getValue(XCBinValueHolder.AUTOMATIC_BIN_NAME);

			if (bin instanceof XCBinValueHolder) {
				XCBinValueHolder binHolder = (XCBinValueHolder) bin;
				binHolder.hit(value);
				// Only array-based automatic holders record the last bin and value; a fixed-size
				// automatic holder leaves both as they were.
				if (binHolder instanceof XCBinArrayValueHolder) {
					// for arrays we need to add the last value and the last
					// bin hit
					setLastBinHit(binHolder);
					addLastValue(value);
				}
			}
			return;
		}

		if (bins == null)
			return;

		// Ignore and illegal bins were already handled above, so they are removed to avoid hitting
		// them twice.
		bins = bins.stream().filter(bin -> !bin.isIgnoreBins() && !bin.isIllegalBins()).collect(Collectors.toList());

		if (!updateBins(value, bins)) {
			// Also clears a last bin set by an illegal hit, so lastBinHit refers only to a regular
			// bin.
			lastBinHit = null;
		}

		// add the last value
		addLastValue(value);

	}

	public void addLastValue(IELParamValue lastValue) {
		// A copy is kept so later changes to the sampled value object do not change the stored
		// last value.
		this.lastValue = lastValue.copy();
	}

	@Override
	public double getCoverage() {
		double coverage = 0;
		double binsNo = 0;

		List<HidEvalCenter.BinAssignmentStatement> bins = cpStatement != null ? cpStatement.getBins() : null;

		// Declared regular bins are counted, with ignore and illegal bins left out; otherwise only
		// the automatic holder is counted, and a missing automatic holder gives 0.
		if (bins != null && !bins.isEmpty() && !onlyIgnoreAndIllegal) {
			for (HidEvalCenter.BinAssignmentStatement bin : bins) {
				if (bin.isIgnoreBins() || bin.isIllegalBins()) {
					continue; // we don't count the ignore or the illegal bins
				}
				IELParamValue value = values.getEntries().get(bin.getName());
				if (value instanceof XValueHolder.XShadowHolder) {
					XValueHolder.XShadowHolder shadowHolder = (XValueHolder.XShadowHolder) value;
					for (IELParamValue shadowValue : shadowHolder.values) {
						if (shadowValue instanceof XCBinValueHolder) {
							XCBinValueHolder binHolder = (XCBinValueHolder) shadowValue;
							binsNo += binHolder.getBinsNo();
							coverage += binHolder.getBinsHitNo();
						}
					}
				} else if (value instanceof XCBinValueHolder) {
					XCBinValueHolder cBinValueHolder = (XCBinValueHolder) value;
					binsNo += cBinValueHolder.getBinsNo();
					coverage += cBinValueHolder.getBinsHitNo();
				}
			}
		} else {
			IELParamValue value = values.getValue(XCBinValueHolder.AUTOMATIC_BIN_NAME);
			if (value instanceof XCBinValueHolder) {
				XCBinValueHolder binHolder = (XCBinValueHolder) value;
				binsNo += binHolder.getBinsNo();
				coverage += binHolder.getBinsHitNo();
			}
		}

		// to avoid division by 0 if no bins are defined
		coverage = 100 * (coverage / (binsNo == 0 ? 1 : binsNo));

		return coverage;
	}

	@Override
	public IELParamValue getValueHolderForSize() {
		// A null here retries the size evaluation, including after an earlier evaluation failed.
		if (valueHolderForSize == null)
			initValueHolderForSize();
		return valueHolderForSize;
	}

	@Override
	public int hashCode() {
		// Hash and equality go by the expression when present; equals compares the expression with
		// the other holder's expression.
		return expression != null ? expression.hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return expression != null ? obj instanceof XCPointSimpleValueHolder && expression.equals(((XCPointSimpleValueHolder) obj).expression) : super.equals(obj);
	}

	public void setLastBinHit(XCBinValueHolder bin) {
		lastBinHit = bin;
	}

	public void setLastValue(IELParamValue value) {
		// Unlike addLastValue, the given value is stored without copying it.
		lastValue = value;
	}

}
