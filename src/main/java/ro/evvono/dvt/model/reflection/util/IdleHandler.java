/*
 * Runs registered idle listeners after five minutes without key or mouse releases, and once more
 * at workbench shutdown. On each release, a display filter reschedules a single timer runnable,
 * and SWT restarts a runnable that is already queued rather than adding it twice, so any input
 * starts the countdown over. Before shutdown, a forked, cancelable progress dialog notifies every
 * listener and then polls them until each reports its write done.
 */
package ro.evvono.dvt.model.reflection.util;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTExceptionHandler;

public class IdleHandler extends IdleHandlerCommon{
	
	protected static final int IDLE_INTERVAL = 5 * 60 * 1000; //5 minutes
	
	/**
	 * Each listener runs in its own try block, so one failure is logged without stopping the rest.
	 */
	private static class IdleListener implements Runnable {
		@Override
		public void run() {
			for (IIdleListener listener: fIdleListeners) {
				try {
					listener.platformIsIdle();
				} catch (Throwable e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
	}
	
	
	/**
	 * Must be called on the display's UI thread, since the SWT filter calls require it; any setup
	 * failure is only logged.
	 */
	public static void startIdleMonitor(Display display) {
		try {
			final Runnable handler = new IdleListener();
			
			PlatformUI.getWorkbench().addWorkbenchListener( new IWorkbenchListener() {
				
				@Override
				public void postShutdown(IWorkbench workbench) {
					
				}
				
				@Override
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					final Shell shell = Utils.getActiveWorkbenchWindow().getShell();
					
					ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
					
					try {
						pmd.run( /*fork*/ true, /*cancel*/ true, new IRunnableWithProgress() {
							
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask("Saving Dictionary ...", IProgressMonitor.UNKNOWN);
								
								for (IIdleListener listener: fIdleListeners) {
									try {
										listener.platformIsIdle();
									} catch (Throwable e) {
										DVTLogger.INSTANCE.logError(e);
									}	
								}
								
								boolean isDone = false;
								// Polls every 200 ms until every listener reports its write done
								// or the user cancels; a listener that throws counts as done for
								// that pass.
								while (!isDone && !monitor.isCanceled()) {
									isDone = true;
									for (IIdleListener listener: fIdleListeners) {
										try {
											if (!listener.isWriteDone()) {
												isDone = false;
											}
										} catch (Throwable e) {
											DVTLogger.INSTANCE.logError(e);
										}
									}

									try {
										Thread.sleep(200);
									} catch (Throwable e) {
										//Ignore
									}
									
									monitor.worked(1);
								}
								
								monitor.done();
							}
						});
						
						// Shutdown proceeds in every case, including cancellation and errors.
						return true;
					} catch (InvocationTargetException e) {
						DVTExceptionHandler.handle(e, shell, "Saving dirty dictionary", "Error saving the dictionary.");
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					
					return true;
				}
			});

			Listener idleListener = new Listener() {
				@Override
				public void handleEvent(Event event) {
					// With no listeners registered, input arms no timer at all.
					if (!fIdleListeners.isEmpty()) {
						display.timerExec (IDLE_INTERVAL, handler);
					}
				}
			};
			
			display.addFilter(SWT.KeyUp, idleListener);
			display.addFilter(SWT.MouseUp, idleListener);
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
