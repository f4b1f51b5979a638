package ro.evvono.dvt.diagrams;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.diagrams.exceptions.DAggregateException;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.exceptions.DMessageException;
import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 *
 * {@link DGenerator} is an utility meant to run several linear sequences of 
 * computations (aka {@link DPhase} phases) on some input data 
 * and return the output data after all phases have completed.
 * <p/>
 * Computations are run on the <b>same thread</b>. As such, if any of the 
 * phases cannot be completed the entire generate procedure shall fail.
 * <p/>
 * It also runs a <b>timing monitor</b> thread which 
 * is reset each time a {@link DPhase} has completed 
 * and forces a self destruction if no reset event has been fired in a certain time interval.
 * <p/>
 * {@link DGenerator} can also emit messages through {@link DProgressMonitor} on various events:<ul>
 * <li>when the generator is canceled or timed out.</li> 
 * <li>when the generator has an internal error</li>
 * </ul> Error messages are prefixed by respective error indicative constants. </p>
 * 
 */
public class DGenerator<GI extends DDiagram, GO> {
    
    private static class PhaseMonitor extends Thread{
        private final Thread watchedThread;
        private final DProgressMonitor progressMonitor;
        private final long phaseTime;
        private final long graceTime;
        private final Object lock;
        private volatile boolean isEnded;
        private volatile boolean isReset;
        
        public PhaseMonitor(DProgressMonitor monitor, long phaseTime, long graceTime){
            // Must be constructed on the thread running the phases, since that thread is the one
            // stopped on timeout.
            this.watchedThread = Thread.currentThread();
            this.progressMonitor = monitor;
            this.phaseTime = phaseTime;
            this.graceTime = graceTime;
            this.lock = new Object();
            this.isEnded = false;
            this.isReset = false;
            this.setName("DGenerator Timeout Monitor");
        }

        @Override
        public void run() {
            // The lock is held for the whole loop and released only inside wait, so reset() and
            // end() get in only while this thread waits.
            synchronized (lock) {
                while(!isEnded) {
                    //initialize for current timeout
                    isReset = false;
                    
                    //wait before timeout
                    timeout(phaseTime);
                    //check fail condition
                    if(isEnded) {
                        break;
                    }
                    //check for reset. Continue to next
                    if(isReset) {
                        continue;
                    }
                    
                    //timed out
                    progressMonitor.setTimedout(true);

                    //wait grace time
                    timeout(graceTime);
                    //check fail condition
                    if(isEnded) {
                        break;
                    }
                    //check for reset. Continue to next
                    if(isReset) {
                        continue;
                    }
                    
                    /*
                     * Force timeout.
                     * This will throw {@link ThreadDeath} in the watched thread and the DGenerator 
                     * class shall classify the failure as a cancel event
                     */
                    watchedThread.stop();
                }
            }
        }
        
        private void timeout(long timeout) {
            //loop condition
            long targetTimestamp = System.currentTimeMillis() + timeout;
            long remainingTime = -1L;

            //loop cycle
            while (!isReset && (remainingTime = (targetTimestamp - System.currentTimeMillis()))>0) {
                try {
                    lock.wait(remainingTime);
                } catch (InterruptedException e) {
                    //Clear interrupted status
                    Thread.interrupted();
                }
            }
        }
        
        public void reset() {
            synchronized (lock) {
                this.isReset = true;
                lock.notifyAll();
            }
        }
        
        public void end() {
            synchronized (lock) {
                this.isEnded = true;
                lock.notifyAll();
            }
        }
    }

	public static class Builder<BI extends DDiagram, BO>{
		private final List<DPhase<?, ?>> phases = new ArrayList<>();

		/*
		 * Private constructors & creation method
		 */
		private Builder() {
		}

		/**
		 * Each phase's input type must match the previous output type; the cast only rebinds the
		 * builder's output type.
		 */
		public <X> Builder<BI, X> phase(DPhase<BO, X> phase) {
			if (phase == null) {
				throw new IllegalArgumentException("Phase is null!");
			}
			phases.add(phase);
			return (Builder<BI, X>) this;
		}
		
		public DGenerator<BI, BO> build(BI input){
			return new DGenerator<BI, BO>(input, phases);
		}
		
		/**
		 * The class argument only fixes the type parameters; the first phase receives the diagram
		 * itself.
		 */
		public static <X extends DDiagram> Builder<X, X> input(Class<X> inputClass){
			return new Builder<X, X>();
		}
	}
	
	private final GI input;
	private final List<DPhase<?, ?>> phases;
	
	public DGenerator(GI input, List<DPhase<?, ?>> phases) {
		this.input = input;
		this.phases = phases;
	}
	
	/**
	 * Returns null on any failure; the reason reaches the user only through monitor.setMessage.
	 */
	public final GO generate(DProgressMonitor monitor) {
		GO result = null;
		try {
			monitor.beginTask("Diagram", IProgressMonitor.UNKNOWN);
			PhaseMonitor phaseMonitor = new PhaseMonitor(monitor, DiagramPreferenceAdapter.getInstance().getDiagramTimeout(), DConstants.PHASE_TIMEOUT_GRACE_TIME);
			// Starts as the diagram and becomes each phase's output in turn, so phase order must
			// match the builder's chain.
			Object phaseResult = input;
			try {
				//start timeout monitor thread
				phaseMonitor.start();
				//run through phases
				for (DPhase phase : phases) {
					monitor.checkCanceled();
					phaseResult = phase.run(phaseResult, monitor);
					// Resetting after each phase gives every phase its own full timeout window.
					phaseMonitor.reset();
				}
			}finally {
				//end timeout monitor thread
				phaseMonitor.end();
				// Clears any interrupt left by the wait/stop machinery so it does not leak into
				// later work on this thread.
				Thread.interrupted();
			}
			result = (GO) phaseResult;
		}catch(DCanceledException | ThreadDeath e) {
			if(monitor.isCanceled()) {
				monitor.setMessage(DGeneratorMessages.CANCELED_MESSAGE);
			}else if(monitor.isTimedout()) {
				DVTLogger.INSTANCE.logInfo("Failed to layout diagram due to timeout!");
				String debugTimeoutInfo = monitor.getDebugTimeoutInfo();
				monitor.setMessage(new StringBuilder(DGeneratorMessages.TIMEOUT_MESSAGE).append(debugTimeoutInfo==null?"":"\n" + debugTimeoutInfo).toString());
			}else {
				DVTLogger.INSTANCE.logInfo("Failed to layout diagram due to unknown cancel reasons!");
				monitor.setMessage(DGeneratorMessages.FAILED_MESSAGE);
			}
		}catch(DAggregateException e) {
			DVTLogger.INSTANCE.logError(e);
			List<Throwable> exceptions = e.getExceptions();
			for (Throwable t : exceptions) {
				DVTLogger.INSTANCE.logError(t);
			}
			String debugTimeoutInfo = monitor.getDebugTimeoutInfo();
			monitor.setMessage(new StringBuilder(DGeneratorMessages.FAILED_MESSAGE).append(debugTimeoutInfo==null?"":"\n" + debugTimeoutInfo).toString());
		}catch(DMessageException e) {
			monitor.setMessage(e.getMessage());
		}catch(Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			monitor.setMessage(DGeneratorMessages.FAILED_MESSAGE);
		}finally {
			Thread.interrupted();
			monitor.done();
		}
		return result;
	}
}
