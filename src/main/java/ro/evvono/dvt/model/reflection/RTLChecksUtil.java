/*
 * Collects clock and reset signals and, for each clock, the signals sampled and driven in
 * sequential logic. Instance collections start empty, grow through the add methods, which ignore
 * null clocks, and are all emptied together by clear. Clock and reset sets use equals, while the
 * per-clock maps are keyed by object identity. The static helper reads an event-control operator,
 * gathers the signals under its edge events into a caller's set and reports whether edge and
 * non-edge controls are mixed.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.optimized.collections.ListContainer;

/**
 * Utility class for the RTL checks.
 */
public class RTLChecksUtil {
	public static final Set<HidFlatteningOption> FLATTENING_OPTIONS = Collections.unmodifiableSet(EnumSet
					.of(HidFlatteningOption.IGNORE_IMPLICITS, HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS));
	
	/**
	 * Same as FLATTENING_OPTIONS but also skips method call arguments; used when flattening
	 * edge-event operands below.
	 */
	public static final Set<HidFlatteningOption> PROCESS_HID_FLATTENING = Collections
			.unmodifiableSet(EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS,
					HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS, HidFlatteningOption.IGNORE_METHOD_CALL_ARGUMENTS));

	
	private Set<IHid> clockSignals = new HashSet<IHid>();
	private Set<IHid> resetSignals = new HashSet<IHid>();

	/**
	 * Identity-keyed, so two distinct but equal clock objects get separate entries.
	 */
	private Map<IHid, Set<IHid>> sequentialSampled = new IdentityHashMap<IHid, Set<IHid>>();
	private Map<IHid, Set<IHid>> sequentialDriven = new IdentityHashMap<IHid, Set<IHid>>();

	public void clear() {
		clockSignals.clear();
		resetSignals.clear();
		sequentialSampled.clear();
		sequentialDriven.clear();
	}

	public void addClockSignal(IHid clock) {
		if(clock == null) {
			return;
		}
		this.clockSignals.add(clock);
	}

	public void addResetSignal(IHid reset) {
		if(reset == null) {
			return;
		}
		this.resetSignals.add(reset);
	}

	public void addSequentialSampled(IHid clock, Set<IHid> sampled) {
		if(clock == null) {
			return;
		}
		Set<IHid> set = sequentialSampled.get(clock);
		if(set == null) {
			// The first set given for a clock is stored as is, so later additions for that clock
			// also go into the caller's set.
			sequentialSampled.put(clock, sampled);
		} else {
			set.addAll(sampled);
		}
	}

	/**
	 * Returns true when the clock's set is first stored or grows; false for a null clock or when
	 * every element is already present, e.g. after {a} is stored, adding {a} gives false and {a,b}
	 * gives true.
	 */
	public boolean addSequentialDriven(IHid clock, Set<IHid> driven) {
		if(clock == null) {
			return false;
		}
		Set<IHid> set = this.sequentialDriven.get(clock);
		if(set == null) {
			sequentialDriven.put(clock, driven);
			return true;
		}
		if(set.containsAll(driven)) {
			return false;
		}
		set.addAll(driven);
		return true;
	}
	
	
	/**
	 * Requires operators to be non-null, and mixedControl too when the control is not a single
	 * edge event. mixedControl is only written in that nested case.
	 */
	public static final boolean collectVLOGClockEventHids(IHidOperator hop, Set<IHid> hids, List<IHidOperator> operators, AtomicBoolean mixedControl) {
		if(hop == null || hids == null) {
			return false;
		}
		  if (!hop.hasOccurrence(HidOperatorQualifier.IS_EVENT_CONTROL)) {
			return false;
		}
		IHidObject o = hop.getLHValue();
		if(HidUtils.isOperator(o) && ((IHidOperator) o).isRepeat()) {
			// repeated event control: use its first right-hand value
			o = ((IHidOperator) o).getFirstRHValue();
		}
		if(!HidUtils.isOperator(o)) {
			return false;
		}
		IHidOperator op = (IHidOperator) o;
		// Whole control is one edge event: it is recorded and true is returned even if no new
		// signal was added, leaving mixedControl untouched.
		if(op.isAnyEdgeEvent()) {
			operators.add(op);
			hids.addAll(HidUtils.flattenToHids(op.getLHValue(), RTLChecksUtil.PROCESS_HID_FLATTENING));
			return true;
		}
		
		// here we have an event control different from edge
		// see if there are any edges inside
		boolean changed = false;
		// Otherwise every sub-operator is inspected, with edges and non-edge controls tracked
		// separately.
		Set<IHidOperator> subOperators = HidUtils.flattenToOperators(op);
		boolean edgeControls = false;
		boolean otherControls = false;
		for(IHidOperator hid:subOperators) {
			if(hid.isAnyEdgeEvent()) {
				edgeControls = true;
				operators.add(hid);
				// method call arguments are not flattened into hids
				for (IHid tempHid : HidUtils.flattenToHids(hid.getLHValue(), RTLChecksUtil.PROCESS_HID_FLATTENING)) {
					// Signals without an element are skipped and do not count as a change.
					if(tempHid.getElement() == null){continue;}
					hids.add(tempHid);
					changed = true;
				}
				
			} 
			else {
				// only variadic operators are checked for non-edge controls
				if(hid.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR){
					// A right-hand value that is a plain signal counts as a non-edge control.
					ListContainer<IHidObject> values = hid.getRHValues();
					for (IHidObject value:values) {
						if(HidUtils.isHid(value)) {
							otherControls = true;  
						}
					}
				}
				
			}
		}
		// Set true only when both edge and non-edge controls were found; the result reports
		// whether any signal was added.
		mixedControl.set(edgeControls & otherControls);
		return changed;
	}

}
