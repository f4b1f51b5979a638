package ro.evvono.dvt.model.reflection.assertion;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.interpreter.IXSampledValueFactory;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;

/**
 * This represents the cycle delay state of an assertion.
 *
 */
public class AssertTMStateDelay extends AssertTMStateExecute {

	protected final Set<IHid> clockingHids;
	protected final IHidOperator clockingEvent;
	protected final int cycleCount;

	protected AssertTMStateDelay(AssertStateKind kind, IHidObject hidObject, int cycleCount, IHidOperator lastClockingEvent, AssertTM assertTM) {
		super(kind, hidObject, assertTM);
		this.clockingEvent = lastClockingEvent;
		this.clockingHids = HidUtils.flattenToHids(this.clockingEvent, HidFlatteningOption.IMPLICITS_EXCLUDED);
		this.cycleCount = cycleCount;
	}

	/**
	* @return the cycle count
	*/
	public final int getCycleCount() {
		return cycleCount;
	}

	/**
	* Checks whether the cursor should go on to the next state or stay in this one.
	* While the delay count is below the cycle count the clocking event is returned
	* so the cursor waits another cycle; otherwise the cursor goes on.
	* A cycle count of 0 does not wait.
	*/
	@Override
	public IHidObject execute(AssertTMCursor cursor) {
		// A zero count passes at once, without sampling the clock signals or touching the delay
		// counter.
		if(cycleCount == 0){
			return IXSampledValueFactory.IMPLICIT_ONE;
		}

		// The current values of the clocking signals are recorded on the cursor on every wait
		// cycle.
		List<ELParamValueScope> currentClockingHids = new ArrayList<>();
		for (IHid hid : clockingHids) {
			ELParamValueScope valueScope = ELUtils.evaluate(hid, cursor.getEvaluator(), null, cursor.xThread.getHidEvaluationGuardian());
			currentClockingHids.add(ELParamValueScope.of(XUtils.getValue(valueScope), XUtils.getValue(valueScope),
						hid.getName(), hid));
		}
		cursor.setClockingValueScope_HidObject(currentClockingHids);

		Integer delayCount = (Integer)cursor.runtimeInfo.getInfo(SVAInfo.SVAInfoKind.DELAY);
		if (delayCount == null) {
			cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY, Integer.valueOf(0));
			delayCount = 0;
		}

		// For example, with cycleCount 3 the counter goes 0, 1, 2 while returning the clocking
		// event, and the fourth call passes. The counter is not reset here.
		if (delayCount <  cycleCount) {

			cursor.setFlag(AssertTM.AssertTMCursorOptions.REEXECUTE_STATE);
			cursor.runtimeInfo.addInfo(SVAInfo.SVAInfoKind.DELAY, delayCount + 1);
			return clockingEvent;
		}

		return IXSampledValueFactory.IMPLICIT_ONE;
	}
}
