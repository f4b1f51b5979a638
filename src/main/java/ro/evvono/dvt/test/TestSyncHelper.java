package ro.evvono.dvt.test;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Display;

@ForTestingOrDebuggingOnly
public final class TestSyncHelper {
	/**
	 * Singleton; the constructor is private.
	 */
	public static final TestSyncHelper INSTANCE = new TestSyncHelper();
	
	/**
	 * Default adaptive delay to ensure a listener was triggered when it does not really matters when (usually used in setup just to ensure that a sequence of actions produces some checkable effect)
	 */
	public final static long DEFAULT_ADAPTIVE_DELLAY = TestHelper.isTestServer()?20000:(TestHelper.isQAMachine() ? 2000 : 0); 
	
	private TestSyncHelper() {}
	
	
	/**
	 * Keep the UI refreshed even on sleep
	 * 
	 * @param timeMs
	 */
	public final void delay(long timeMs) {
		Display display = Display.getCurrent();
		// On a UI thread, pumps events until the deadline so the UI stays responsive. Otherwise it
		// plain sleeps, and an interrupt just ends the sleep early.
		if (display != null && !TestHelper.isLanguageServerMode()) {
			// Turns the duration into an absolute deadline, for example 500 becomes now+500.
			timeMs += System.currentTimeMillis();
			while (timeMs > System.currentTimeMillis()) {
				try {
					// Sleeps only when no event is pending; wake-ups come from new events.
					if (!display.readAndDispatch())
						display.sleep();
				} catch (Exception e) {
					// ignored
				}
			}
			
			display.update();
		} else {
			try {
				Thread.sleep(timeMs);
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * sleeps for maximum of time untill the  break loop condition sais stop
	 * 
	 * @param timeMs
	 * @param stepMs
	 * @param breakLoopCondition
	 */
	public final void adaptiveDelay(long timeMs, long stepMs, BooleanSupplier breakLoopCondition) {	
		timeMs += System.currentTimeMillis();
		while (timeMs > System.currentTimeMillis() && !breakLoopCondition.getAsBoolean()) {
			delay(stepMs);
		}
	}
	
	/**
	 * sleeps for maximum of time untill the break loop condition sais stop
	 * 
	 * @param timeMs
	 * @param breakLoopCondition
	 */
	public final void adaptiveDelay(long timeMs, BooleanSupplier breakLoopCondition) {	
		// The step is 1% of the total with a floor of 20 ms; for example 10000 gives 100 and 1000
		// gives 20.
		adaptiveDelay(timeMs, Math.max(timeMs/100, 20), breakLoopCondition);
	}
	
	public interface ThrowingSupplier<T> {
		T get() throws Throwable;
	}
	
	public interface ThrowingRunnable {
		void run() throws Throwable;
	}
	
	
	/**
	 * Tries again and again to run untill the given code returns with out threw exception (expected in some cases, For ex: if some eclipse interface was not ready yet) or when the time is expired
	 * throws also immediatelly if the exception is not in the list (case this is a bug )
	 * 
	 */
	@SafeVarargs
	public final <T> T getWithRetry(long timeMs, long stepMs, ThrowingSupplier<T> unstableCode, Class<? extends Throwable> ... acceptedThrowablesClasses) {
		Set<Class<? extends Throwable>> acceptedThrowables = Stream.of(acceptedThrowablesClasses).collect(Collectors.toSet());
		
		timeMs += System.currentTimeMillis();
		while (true) {
			try {
				return unstableCode.get();
			} catch(Throwable intercepted) {
				// Matches the exact class only, so subclasses of an accepted throwable are
				// rethrown at once. Failures are always wrapped in RuntimeException.
				if(timeMs < System.currentTimeMillis() || !acceptedThrowables.contains(intercepted.getClass())) {
					throw new RuntimeException(intercepted);
				}
				
				delay(stepMs);
			}
		}
	}
	
	/**
	 * Tries again and again to run untill the given code returns with out threw exception (expected in some cases, For ex: if some eclipse interface was not ready yet) or when the time is expired
	 * throws also immediatelly if the exception is not in the list (case this is a bug )
	 * 
	 */
	@SafeVarargs
	public final <T> T getWithRetry(long timeMs, ThrowingSupplier<T> unstableCode, Class<? extends Throwable> ... acceptedThrowablesClasses) {
		return getWithRetry(timeMs, Math.max(timeMs/100, 20), unstableCode, acceptedThrowablesClasses);
	}
	
	/**
	 * Tries again and again to run untill the given code returns with out threw exception (expected in some cases, For ex: if some eclipse interface was not ready yet) or when the time is expired
	 * throws also immediatelly if the exception is not in the list (case this is a bug )
	 * 
	 */
	@SafeVarargs
	public final void runWithRetry(long timeMs, long stepMs, ThrowingRunnable unstableCode, Class<? extends Throwable> ... acceptedThrowablesClasses) {
		// Adapts the runnable to a supplier that returns null.
		getWithRetry(timeMs, stepMs, ()-> {
			unstableCode.run();
			return null;
		}, acceptedThrowablesClasses);
	}
	
	/**
	 * Tries again and again to run untill the given code returns with out threw exception (expected in some cases, For ex: if some eclipse interface was not ready yet) or when the time is expired
	 * throws also immediatelly if the exception is not in the list (case this is a bug )
	 * 
	 */
	@SafeVarargs
	public final void runWithRetry(long timeMs, ThrowingRunnable unstableCode, Class<? extends Throwable> ... acceptedThrowablesClasses) {
		runWithRetry(timeMs, Math.max(timeMs/100, 20), unstableCode, acceptedThrowablesClasses);
	}
	
	/**
	 * Static, so playTest from any thread releases a pauseTest loop; the loop checks it every
	 * second.
	 */
	private static AtomicBoolean testIsPaused = new AtomicBoolean(false);
	
	public void pauseTest() {
		TestHelper.out.println("[TESTFLOW] test paused");
		testIsPaused.set(true);
		while(testIsPaused.get()) {
			delay(1000);
		}
		
		TestHelper.out.println("[TESTFLOW] test unpaused");
	}
	
	public void playTest() {
		testIsPaused.set(false);
	}

	public void runAndWaitForJobs(EclipseJobsSyncer jobsSyncer, Runnable code) {
		// Clears made while the code and the job wait run are discarded when the suspension ends.
		ObjectionManager.getInstance().suspendObjectionSyncAndRun(() -> {
			code.run();
			jobsSyncer.waitForJobs();
		});
	}
	
	public <T> T getAndWaitForJobs(EclipseJobsSyncer jobsSyncer, Supplier<T> code) {
		return  ObjectionManager.getInstance().suspendObjectionSyncAndGet(() -> {
			T ret = code.get();
			jobsSyncer.waitForJobs();
			return ret;
		});
	}
	
}
