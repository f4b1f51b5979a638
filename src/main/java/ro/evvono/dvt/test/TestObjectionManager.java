/*
 * Collects objection clears from product code in a concurrent queue and lets one test thread at a
 * time block until the expected objections have been drained from it or a timeout passes.
 * Category, update-job, lazy-view and filtered-view clears are mapped to an Objection through
 * static maps and all end in clear(Objection), which ignores clears while the manager is
 * suspended. The three wait methods synchronize on the queue and use fWaiting to refuse a second
 * wait. waitFor records timeouts per test instead of throwing, while the watch methods throw. A
 * job listener turns completion of the markers update job into a PROBLEMS_VIEW clear.
 */
package ro.evvono.dvt.test;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemCategory;
import ro.evvono.dvt.model.problems.EProblemCategories;
import ro.evvono.dvt.model.problems.MSDLProblemCategories;
import ro.evvono.dvt.model.problems.PSSProblemCategories;
import ro.evvono.dvt.model.problems.VhdlProblemCategories;
import ro.evvono.dvt.model.problems.VlogProblemCategories;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.IUpdateJobImpl;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * A working implementation of ObjectionManager for test environment and debug acitve
 */
@ForTestingOrDebuggingOnly
class TestObjectionManager extends ObjectionManager {

	/**
	 * Tracks the timeouts of waitFor inside each test, keyed by the current test display name; the value is the
	 * collection of recorded timeout exceptions.
	 * 
	 * Attention - you should not remove Collection elements, the map is exposed through getTimeoutExceptionMap()
	 * so that timed-out waits can be checked.
	 */
	private Map<String, Collection<RuntimeException>> timeoutExceptionMap = new HashMap<>();

	/**
	 * the manager is marked as suspended when running internally used code that should not be synced to
	 * 
	 */
	private AtomicBoolean isSuspended = new AtomicBoolean();

	/**
	 * Prefix of the debug line waitFor logs on timeout; the RuntimeException stored per test holds
	 * only the joined objection names, without this prefix.
	 */
	public static final String WAIT_TIMEOUT_MESSAGE_START = "[OBJECTION] Timed out while waiting for the following objections to be cleared: ";
	
	/**
	 * Host names for which the constructor routes debug output to the log; the lookup is an exact,
	 * case-sensitive set match.
	 */
	private static final Set<String> DEBUG_TO_LOG_HOSTNAMES =
			Collections.unmodifiableSet(Stream.of("host1.example", "host2.example", "host3.example", "host4.example", "host5.example").collect(Collectors.toSet()));
	
	// Objections that can be cleared spontaneously; they are not logged when cleared without being in the waiting list.
	private static final Set<Objection> SPAM_OBJECTIONS = Collections.unmodifiableSet(EnumSet.of(
			Objection.CONSOLE_OUTPUT_COMPLETE));

	/**
	 * Categories without an entry here are silently ignored by clear(DVTProblemCategory).
	 */
	private static final Map<DVTProblemCategory, Objection> PROBLEM_CATEGORIES_TO_OBJECTIONS;
	
	static {
		// Each row is a category and its objection, cast when the map is built; a duplicate
		// category key would make Collectors.toMap throw during class initialization.
		Object[][] array2D = {
			{ EProblemCategories.E_NAME_CHECKING, Objection.PROBLEMS_E_NC },
			{ EProblemCategories.E_SEMANTIC, Objection.PROBLEMS_E_SM },
			{ EProblemCategories.E_SYNTAX, Objection.PROBLEMS_E_ST },
			{ EProblemCategories.SLN_NAME_CHECKING, Objection.PROBLEMS_SLN_NC },
			{ EProblemCategories.SLN_SEMANTIC, Objection.PROBLEMS_SLN_SM },
			{ EProblemCategories.SLN_SYNTAX, Objection.PROBLEMS_SLN_ST },
			{ VlogProblemCategories.SVLOG_SEMANTIC, Objection.PROBLEMS_SV_SM },
			{ VlogProblemCategories.SVLOG_SYNTAX, Objection.PROBLEMS_SV_ST },
			{ VhdlProblemCategories.VHDL_NAME_CHECKING, Objection.PROBLEMS_VHDL_NC },
			{ VhdlProblemCategories.VHDL_SEMANTIC, Objection.PROBLEMS_VHDL_SM },
			{ VhdlProblemCategories.VHDL_SYNTAX, Objection.PROBLEMS_VHDL_ST },
			{ PSSProblemCategories.PSS_SEMANTIC, Objection.PROBLEMS_PSS_SM },
			{ PSSProblemCategories.PSS_SYNTAX, Objection.PROBLEMS_PSS_ST },
			{ MSDLProblemCategories.MSDL_SEMANTIC, Objection.PROBLEMS_MSDL_SM },
			{ MSDLProblemCategories.MSDL_SYNTAX, Objection.PROBLEMS_MSDL_ST },
			{DVTProblemCategories.EXTERNALTOOLS, Objection.PROBLEMS_EXTERNAL},
			{DVTProblemCategories.BUILDCONFIG, Objection.PROBLEMS_BC}
		};
		
		PROBLEM_CATEGORIES_TO_OBJECTIONS = Collections.unmodifiableMap(
				Stream.of(array2D).collect(Collectors.toMap(data -> (DVTProblemCategory) data[0], data -> (Objection) data[1])));		
	}
	
	
	// on Clear the objection is added here, on the other side it is removed
	private ConcurrentLinkedQueue<Objection> fClearQueue = new ConcurrentLinkedQueue<Objection>();
	/**
	 * True while waitFor or a watch method runs; setWaiting can also set it from outside, which
	 * makes the next wait throw SimultaneousWaitException.
	 */
	private AtomicBoolean fWaiting = new AtomicBoolean();

	/**
	 * Null when no listener is registered, so it doubles as the registration flag.
	 */
	private IJobChangeListener fProblemsViewListener;

	/**
	 * The objections the running waitFor still expects.
	 */
	private final Set<Objection> fPending = Collections.synchronizedSet(EnumSet.noneOf(Objection.class));

	public TestObjectionManager() {
		// If the host lookup fails, the name stays empty, no listed host matches and the inherited
		// debug destination is kept.
		String hostname = "";
		try {
		    InetAddress addr;
		    addr = InetAddress.getLocalHost();
		    hostname = addr.getHostName();
		} catch (UnknownHostException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		if(DEBUG_TO_LOG_HOSTNAMES.contains(hostname)) {
			setDebugDestination(DebugDestinations.LOG);
		}

	}

	@Override
	@ProductSafe
	public void clear(Objection o) {
		// Clears made while suspended are dropped so internal code cannot satisfy a later wait.
		if(isSuspended.get()) {
			return;
		}
		
		// Producers never take the fClearQueue lock, so a test blocked in a wait never blocks the
		// thread that clears.
		fClearQueue.add(o);
	}

	@Override
	@ProductSafe
	public void clearForOnlyBuildConfig() {
		if(isSuspended.get()) {
			return;
		}
		
		// Each objection of the array is queued as its own element, in array order.
		fClearQueue.addAll(Arrays.asList(PROBLEMS_OBJECTIONS_POST_FULL_BUILD));
	}

	@Override
	@ProductSafe
	public void conditionalClear(boolean condition, Objection o) {
		if (condition) {
			clear(o);
		}
	}

	@Override
	@ProductSafe
	public void clear(DVTProblemCategory category) {
		Objection o = PROBLEM_CATEGORIES_TO_OBJECTIONS.getOrDefault(category, null);
		if (o != null) {
			clear(o);
		}
	}

	@Override
	@ProductSafe
	public synchronized void clear(IUpdateJobImpl iUpdateJobImpl) {
		// The lookup uses the runtime class name, so a subclass needs its own entry to produce an
		// objection.
		String className = iUpdateJobImpl.getClass().getName();
		Objection objection = CLASS_NAME_TO_OBJECTIONS.get(className);

		if(objection == null) {
			return;
		}
			
		clear(objection);
	}
	
	@Override
	@ProductSafe
	public void clear(IDVTLazyView lazyView) {
		String className = lazyView.getClass().getName();
		Objection objection = CLASS_NAME_TO_OBJECTIONS.get(className);

		if(objection == null) {
			return;
		}
			
		clear(objection);
	}
	
	@Override
	@ProductSafe
	public synchronized void clearForMembers(AbstractFilteredView iUpdateJobImpl) {
		String className = iUpdateJobImpl.getClass().getName();
		// Uses the separate members map, so the same view class can map to one objection for
		// itself and another for its members.
		Objection objection = CLASS_NAME_TO_OBJECTIONS_FOR_MEMBERS.get(className);

		if(objection == null) {
			return;
		}
			
		clear(objection);
	}

	@Override
	public void waitFor(Collection<Objection> objections) {
		if(isSuspended.get()) {
			new IllegalStateException("Trying to wait for an objection when the manager is suspended! skipping syncronization...").printStackTrace(TestHelper.err);
			return;
		}
		
		// Holding the queue lock serializes waits against each other and against
		// internalClearQueue.
		synchronized (fClearQueue) {
			if (fWaiting.get()) {
				// The flag is reset before throwing, so the wait after this one can start.
				fWaiting.set(false);
				throw new SimultaneousWaitException("Only one wait for objections allowed.");
			}

			fWaiting.set(true);
			// A list, not a set, so duplicates count: waiting for [A, A] needs two clears of A.
			Collection<Objection> expectedObjections = new ArrayList<>(objections);
			// fPending exposes the still-expected objections to isObjected while this wait runs.
			fPending.addAll(expectedObjections);
			debug(new StringBuilder("[OBJECTION] start waiting [").append(DVTStringUtil.join(expectedObjections, ", ")).append("] {{{{{{{{").toString());

			long waitUntil = System.currentTimeMillis() + getTimeout();

			// Polls and sleeps 100 ms when the queue is empty; clears queued before this call are
			// consumed too, since only clearQueue and the suspend methods empty the queue.
			while (waitUntil > System.currentTimeMillis() && !expectedObjections.isEmpty()) {
				Objection clearedObjection = fClearQueue.poll();
				if (clearedObjection == null) {
					TestHelper.delay(100);
					continue;
				}

				boolean wasRemoved = expectedObjections.remove(clearedObjection);
				// remove drops one occurrence; with [A, A] the first clear of A leaves [A], so A
				// stays pending until the second clear.
				if (!expectedObjections.contains(clearedObjection)) {
					fPending.remove(clearedObjection);
				}
				// An unexpected spam objection is consumed from the queue but not logged.
				if (!wasRemoved && SPAM_OBJECTIONS.contains(clearedObjection)) {
					continue;
				}

				debug(new StringBuilder("[OBJECTION] ").append(clearedObjection).append(" cleared ")
						.append(wasRemoved ? "and removed from" : "but was not in").append(" waiting list, remaining:").append("[")
						.append(DVTStringUtil.join(expectedObjections, ", ")).append("]").toString());
			}

			// Both are reset whether the wait succeeded or timed out.
			fWaiting.set(false);
			fPending.clear();

			// On timeout nothing is thrown; the names are recorded under the current test's
			// display name, and tests check them later through getTimeoutExceptionMap.
			if (!expectedObjections.isEmpty()) {
				String timedOutObjections = DVTStringUtil.join(expectedObjections, ", ");
				String debugMessage = new StringBuilder(WAIT_TIMEOUT_MESSAGE_START)
						.append(timedOutObjections).toString();

				String currentTestName = TestHierarchyCurrentStateNameHolder.INSTANCE.getTestDisplayName();
				
				if(!timeoutExceptionMap.containsKey(currentTestName)) {
					timeoutExceptionMap.put(currentTestName, new ArrayList<>());
				}

				timeoutExceptionMap.get(currentTestName).add(new RuntimeException(timedOutObjections));

				debug(debugMessage);
			}
			
			debug("[OBJECTION] stop waiting }}}}}}}}");
		}
	}
	
	/**
	 * Sleeps for the whole timeout without consuming the queue, then fails if any listed objection
	 * is anywhere in the queue, including clears queued before the call; the queue is left intact.
	 */
	@Override
	public void watchForUnexpected(long timeout, Objection... objections) throws UnexpectedObjectionException {
		if(isSuspended.get()) {
			new IllegalStateException("Trying to wait for an unexpected objection when the manager is suspended! skipping syncronization...").printStackTrace(TestHelper.err);
			return;
		}
		
		synchronized (fClearQueue) {
			if (fWaiting.get()) {
				fWaiting.set(false);
				throw new SimultaneousWaitException("Only one wait for objections allowed.");
			}

			fWaiting.set(true);
			// An EnumSet, so duplicate arguments collapse.
			Set<Objection> unexpected = EnumSet.noneOf(Objection.class);
			Collections.addAll(unexpected, objections);
			
			debug(new StringBuilder("[OBJECTION] start watching for NO [").append(DVTStringUtil.join(unexpected, ", "))
					.append("] for ").append(timeout).append("ms {{{{{{{{").toString());

			long waitUntil = System.currentTimeMillis() + timeout;

			while (waitUntil > System.currentTimeMillis()) {
				TestHelper.delay(100);
			}

			fWaiting.set(false);
			
			// retainAll keeps only the objections present in the queue; for example, watching [A,
			// B] with queue [B, C] leaves [B] and throws.
			unexpected.retainAll(fClearQueue);
			if (!unexpected.isEmpty()) {
				String timedOutObjections = DVTStringUtil.join(unexpected, ", ");
				throw new UnexpectedObjectionException(new StringBuilder("Unexpected: ").append(timedOutObjections).toString());
			}
			
			debug("[OBJECTION] stop watching }}}}}}}}");
		}
	}

	/**
	 * Works like waitFor but does not fill fPending and throws when objections remain instead of
	 * recording them; duplicate arguments still need one clear each.
	 */
	@Override
	public void watchForExpected(long timeout, Objection... objections) throws ObjectionNeverClearedException {
		if(isSuspended.get()) {
			new IllegalStateException("Trying to wait for an expected objection when the manager is suspended! skipping syncronization...").printStackTrace(TestHelper.err);
			return;
		}
		
		synchronized (fClearQueue) {
			if (fWaiting.get()) {
				fWaiting.set(false);
				throw new SimultaneousWaitException("Only one wait for objections allowed.");
			}

			fWaiting.set(true);
			Collection<Objection> expectedObjections = new ArrayList<>(Arrays.asList(objections));
			debug(new StringBuilder("[OBJECTION] start watching for [").append(DVTStringUtil.join(expectedObjections, ", "))
					.append("] for ").append(timeout).append("ms {{{{{{{{").toString());

			long waitUntil = System.currentTimeMillis() + timeout;

			while (waitUntil > System.currentTimeMillis() && !expectedObjections.isEmpty()) {
				Objection clearedObjection = fClearQueue.poll();
				if (clearedObjection == null) {
					TestHelper.delay(100);
					continue;
				}

				boolean wasRemoved = expectedObjections.remove(clearedObjection);
				if (!wasRemoved && SPAM_OBJECTIONS.contains(clearedObjection)) {
					continue;
				}

				debug(new StringBuilder("[OBJECTION] ").append(clearedObjection).append(" cleared ")
						.append(wasRemoved ? "and removed from" : "but was not in").append(" waiting list, remaining:").append("[")
						.append(DVTStringUtil.join(expectedObjections, ", ")).append("]").toString());
			}

			fWaiting.set(false);
			debug("[OBJECTION] stop watching }}}}}}}}");
			
			if (!expectedObjections.isEmpty()) {
				String timedOutObjections = DVTStringUtil.join(expectedObjections, ", ");
				throw new ObjectionNeverClearedException(new StringBuilder("The following Objections were not cleared: ").append(timedOutObjections).toString());
			}
		}
	}
	
	private void debug(String s) {
		// debugDestination is inherited; any destination other than LOG or CONSOLE discards the
		// message.
		switch(debugDestination) {
			case LOG:
				DVTLogger.INSTANCE.logDebug(s);
				break;
			case CONSOLE:
				TestHelper.out.println(s);
				break;
			default:
				break;
		
		}
	}
	
	@Override
	public void debugPrintQueue() {
		// Logs the queue without consuming it.
		debug(new StringBuilder("[OBJECTION] Queue content [").append(DVTStringUtil.join(fClearQueue, ", ")).append("]").toString());
	}

	@Override
	public void clearQueue() {
		// Reads the current call chain from a fresh exception's stack trace; the checks are
		// substring matches, so for example any caller whose method name ends in Files passes.
		String stack = ExceptionUtils.getStackTrace(new Exception());
		
		if (!stack.contains("tearDown(") && !stack.contains("setUp(") && !stack.contains("Files(")
				&& !stack.contains("importProject(") && !stack.contains("handlerClearQueue")
				&& !stack.contains("performTest")
				&& !stack.contains("ro.evvono.dvt.test.TestSyncHelper.")) {
					throw new RuntimeException("You should NOT call this from anywhere else except inter-test!");
		}

		// Drops clears queued so far so the next test does not consume them.
		internalClearQueue();
	}
	
	private void internalClearQueue() {
		// Taking the lock keeps this from running while a wait holds the queue; it logs only when
		// something is discarded.
		synchronized (fClearQueue) {
			if (!fClearQueue.isEmpty()) {
				debug(new StringBuilder("[OBJECTION] ClearQueue [").append(DVTStringUtil.join(fClearQueue, ", ")).append("]").toString());
				fClearQueue.clear();
			}
		}
	}

	@Override
	public void setWaiting(boolean wait){
		fWaiting.set(wait);
	}
	
	@Override
	public void ensureProblemsViewListenerRegistered() {
		// The check and assignment are not synchronized; calling twice only registers once when
		// the calls do not overlap.
		if (fProblemsViewListener != null)
			return;
		
		fProblemsViewListener = new IJobChangeListener() {
			@Override
			public void sleeping(IJobChangeEvent event) {
			}

			@Override
			public void scheduled(IJobChangeEvent event) {
			}

			@Override
			public void running(IJobChangeEvent event) {
			}

			@Override
			public void done(IJobChangeEvent event) {
				Job job = event.getJob();
				if (job == null)
					return;

				// Matches on the canonical class name string, so no compile-time reference to that
				// class is needed.
				if ("org.eclipse.ui.internal.views.markers.MarkerUpdateJob"
						.equals(job.getClass().getCanonicalName())) {
					// Goes through getInstance(), so the clear reaches whatever manager is
					// current, subject to its suspension check.
					getInstance().clear(Objection.PROBLEMS_VIEW);
				}
			}

			@Override
			public void awake(IJobChangeEvent event) {
			}

			@Override
			public void aboutToRun(IJobChangeEvent event) {
			}
		};
		
		Job.getJobManager().addJobChangeListener(fProblemsViewListener);
	}
	
	@Override
	public void ensureProblemsViewListenerRemoved() {
		if (fProblemsViewListener == null)
			return;
		
		Job.getJobManager().removeJobChangeListener(fProblemsViewListener);
		// Nulling the field lets a later ensureProblemsViewListenerRegistered add a fresh
		// listener.
		fProblemsViewListener = null;
	}

	@Override
	@ProductSafe
	public boolean isObjected(Objection objection) {
		// True only while waitFor runs and the objection has not yet been cleared;
		// watchForExpected never fills fPending.
		return fPending.contains(objection);
	}

	@Override
	public Map<String, Collection<RuntimeException>> getTimeoutExceptionMap() {
		// Returns the live map, so callers see entries added by later waits.
		return timeoutExceptionMap;
	}

	@Override
	public void suspendObjectionSyncAndRun(Runnable code) {
		// A running wait only triggers a printed warning; the suspension goes ahead.
		if(fWaiting.get()) {
			new IllegalStateException("Suspending Objections Manager while a wait is ongoing (wait started by a paralel thread from product / tests)").printStackTrace(TestHelper.err);
		}
		// getAndSet refuses a nested or concurrent suspension without changing the flag the first
		// caller set.
		if(isSuspended.getAndSet(true)) {
			throw new IllegalStateException("Only one suspend for objections manager allowed.");
		}
		
		try {
			code.run();
		} finally {
			// The queue is emptied before resuming, which also discards clears queued by other
			// threads before or during the suspension.
			internalClearQueue();
			isSuspended.set(false);
		}
	}
	
	@Override
	public <T> T suspendObjectionSyncAndGet(Supplier<T> code) {
		if(fWaiting.get()) {
			new IllegalStateException("Suspending Objections Manager while a wait is ongoing (wait started by a paralel thread from product / tests)").printStackTrace(TestHelper.err);
		}
		// Same suspension rules as suspendObjectionSyncAndRun; the supplier's value is returned
		// after the queue is emptied.
		if(isSuspended.getAndSet(true)) {
			throw new IllegalStateException("Only one suspend for objections manager allowed.");
		}
		
		try {
			return code.get();
		} finally {
			internalClearQueue();
			isSuspended.set(false);
		}
	}
}
