/*
 * Queue of simulation events for one region kind of a time slot. Events run in queue order until
 * the queue is empty, including events added meanwhile, and equal events are kept once. A region's
 * whole queue can be swapped with another's, so a time slot can move pending work into the region
 * it is executing.
 */
package ro.evvono.dvt.interpreter.sim;

import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.IndexedLinkedHashSet;

public class XSimRegion {

	public static enum XRegionKind {
		Preponed,
		PreActive,
		Active,
		Inactive,
		PreNBA,
		NBA,
		PostNBA,
		Observed,
		ReActive,
		ReNBA,
		PrePostponed,
		Postponed;
	}

	private XSimEventScheduler xEventScheduler;

	private XRegionKind kind;

	private IndexedLinkedHashSet<IXSimEvent> events;

	public XSimRegion(XSimEventScheduler xEventScheduler, XRegionKind kind) {
		super();

		this.xEventScheduler = xEventScheduler;
		this.kind = kind;

		this.events = new IndexedLinkedHashSet<IXSimEvent>();
	}

	public void execute() {
		while (!events.isEmpty()) {
			if (xEventScheduler.isTerminated()) {
				return;
			}

			// The scheduler's terminated flag is checked before each event, so termination leaves
			// the rest queued.
			IXSimEvent event = events.remove0();
			execute(event);
		}
	}

	private void execute(IXSimEvent event) {
		try {
			if (event == null) return;
			
			event.execute();
		} catch (UnknownHidObjectEvaluationException e) {
			XValueHolderFactory factory = xEventScheduler.getFactory();
			factory.logError("UnknownEvaluation: " + 
					DVTStringUtil.truncateLongText(e.getCauseObject(), 200, 300)
					);
		} catch (UnknownEvaluationException e) {
			XValueHolderFactory factory = xEventScheduler.getFactory();
			factory.logError("UnknownEvaluation: " + e.getMessage());
		} catch (BuildCancelException e) {
			throw e;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public XRegionKind getKind() {
		return kind;
	}

	public boolean isEmpty() {
		return events.isEmpty();
	}

	public void addEvent(IXSimEvent event) {
		// Removing first makes a re-added equal event be placed anew instead of keeping its
		// earlier slot.
		events.remove(event);
		events.add(event);
	}

	public void addEvent0(IXSimEvent event) {
		events.remove(event);
		events.add0(event);
	}

	/**
	 * Afterwards the other region holds this region's former, empty queue.
	 */
	public void swapEvents(XSimRegion region) {
		assert (this.events.isEmpty());

		IndexedLinkedHashSet<IXSimEvent> temp = this.events;
		this.events = region.events;
		region.events = temp;
	}

	@Override
	public String toString() {
		return kind.toString();
	}
}
