/*
 * Runs every event scheduled at one simulation time. The slot owns the Active group (Active
 * through Observed) and the ReActive group (ReActive, ReNBA); the Preponed, PrePostponed and
 * Postponed regions are run through the scheduler. execute repeats Active then ReActive until the
 * Active group stays empty, counting delta cycles on the factory.
 */
package ro.evvono.dvt.interpreter.sim;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimRegion.XRegionKind;

public class XSimTimeSlot {

	private XSimEventScheduler xEventScheduler;

	private BigDecimal time;

	private EnumMap<XRegionKind, XSimRegion> activeRegions;

	private EnumMap<XRegionKind, XSimRegion> reActiveRegions;

	public XSimTimeSlot(XSimEventScheduler xEventScheduler, BigDecimal time) {
		super();

		this.xEventScheduler = xEventScheduler;
		this.time = time;

		activeRegions = new EnumMap<XRegionKind, XSimRegion>(XRegionKind.class);
		activeRegions.put(XRegionKind.Active, new XSimRegion(xEventScheduler, XRegionKind.Active));
		activeRegions.put(XRegionKind.Inactive, new XSimRegion(xEventScheduler, XRegionKind.Inactive));
		activeRegions.put(XRegionKind.PreNBA, new XSimRegion(xEventScheduler, XRegionKind.PreNBA));
		activeRegions.put(XRegionKind.NBA, new XSimRegion(xEventScheduler, XRegionKind.NBA));
		activeRegions.put(XRegionKind.PostNBA, new XSimRegion(xEventScheduler, XRegionKind.PostNBA));
		activeRegions.put(XRegionKind.Observed, new XSimRegion(xEventScheduler, XRegionKind.Observed));

		reActiveRegions = new EnumMap<XRegionKind, XSimRegion>(XRegionKind.class);
		reActiveRegions.put(XRegionKind.ReActive, new XSimRegion(xEventScheduler, XRegionKind.ReActive));
		reActiveRegions.put(XRegionKind.ReNBA, new XSimRegion(xEventScheduler, XRegionKind.ReNBA));
	}

	public BigDecimal getTime() {
		return time;
	}

	public void execute(XValueHolderFactory factory) {
		xEventScheduler.executeRegion(XRegionKind.Preponed);

		while (true) {
			if (xEventScheduler.isTerminated()) {
				return;
			}

			executeRegions(XRegionKind.Active, activeRegions, factory);
			executeRegions(XRegionKind.ReActive, reActiveRegions, factory);

			// ReActive events can schedule new Active-group work; PrePostponed runs only then, and
			// the loop repeats unless the group is empty afterwards.
			if (!isEmpty(activeRegions)) {
				xEventScheduler.executeRegion(XRegionKind.PrePostponed);
			}

			if (isEmpty(activeRegions)) {
				break;
			}
		}

		xEventScheduler.executeRegion(XRegionKind.Postponed);
	}

	private void executeRegions(XRegionKind kind, EnumMap<XRegionKind, XSimRegion> activeRegions,
			XValueHolderFactory factory) {
		XSimRegion activeRegion = activeRegions.get(kind);

		while (true) {
			if (xEventScheduler.isTerminated()) {
				return;
			}

			if (activeRegion == null) {
				break;
			}

			// Region execute drains the region. The scan below then walks the group in enum order
			// and swaps the first non-empty other region's events into this region, which runs
			// them on the next pass.
			activeRegion.execute();

			// move the events of the first non-empty other region into the executing region
			for (Map.Entry<XRegionKind, XSimRegion> regionEntry : activeRegions.entrySet()) {
				XRegionKind regionKind = regionEntry.getKey();

				try {
					if (regionKind == kind) {
						continue;
					}

					XSimRegion currentRegion = regionEntry.getValue();
					if (currentRegion.isEmpty()) {
						continue;
					}

					activeRegion.swapEvents(currentRegion);
				} finally {
					// The count rises whenever the scan reaches Observed, that is, when Inactive
					// through PostNBA were all empty. For example, with only NBA pending the scan
					// stops at NBA with no increment, while an entirely empty group gives exactly
					// one.
					if (regionKind == XRegionKind.Observed) {
						factory.incDeltaCycleCount();
					}
				}
				break;
			}

			// No region was swapped in, so the whole group is empty.
			if (activeRegion.isEmpty()) {
				break;
			}
		}
	}

	private boolean isEmpty(EnumMap<XRegionKind, XSimRegion> regions) {
		for (XSimRegion region : regions.values()) {
			if (!region.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public void addEvent0(IXSimEvent event) {
		XSimRegion region = activeRegions.get(XRegionKind.Active);
		if (region == null) {
			return;
		}
		region.addEvent0(event);
	}

	public void addEvent(XRegionKind kind, IXSimEvent event) {
		// Kinds the scheduler keeps a set for go there. Other kinds are looked up in the Active
		// group, then the ReActive group; a kind found nowhere is dropped, as are group kinds
		// after clean.
		EnumMap<XRegionKind, Set<IXSimEvent>> regionEvents = xEventScheduler.regionEvents;
		Set<IXSimEvent> events = regionEvents.get(kind);
		if (events != null) {
			events.add(event);
			return;
		}

		XSimRegion region = activeRegions.get(kind);
		if (region == null) {
			region = reActiveRegions.get(kind);
		}

		if (region == null) {
			return;
		}
		region.addEvent(event);
	}

	public void clean() {
		activeRegions.clear();
		reActiveRegions.clear();
	}

	@Override
	public String toString() {
		return time.toString();
	}
}
