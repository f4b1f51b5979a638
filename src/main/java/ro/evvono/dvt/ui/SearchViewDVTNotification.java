/*
 * Shows a persistent notification on a file search page that offers to update the database and
 * rerun the search, or to dismiss it. The update button refreshes the query's project files inside
 * a progress dialog and then schedules the query in the background. Both buttons remove the
 * notification afterwards.
 */
package ro.evvono.dvt.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.PersistentDVTNotification;
import ro.evvono.dvt.ui.search.BaseTextSearchQuery;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;

public class SearchViewDVTNotification extends PersistentDVTNotification {

	private static final String UPDATE_DB_AND_SEARCH_AGAIN = "Update DB and search again";
	private static final String DISMISS = "Dismiss";
	private BaseTextSearchQuery fQuery;
	
	public SearchViewDVTNotification(BaseTextSearchQuery searchQuery, BaseFileSearchPage host, int style, String family) {
		super(host, style, family);
		fQuery = searchQuery;
	}


	@Override
	protected void createButtons(Composite buttonsComposite) {

		Button resume = ButtonFactory.INSTANCE.create(buttonsComposite, SWT.NONE, 0.75);
		resume.setText(UPDATE_DB_AND_SEARCH_AGAIN);
		resume.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no query, the handler returns at once, so the notification stays shown.
				if (fQuery == null) {
					return;
				}
				ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				try {
					// run(false, true, ...) runs the work on the UI thread with a cancel button.
					// The refresh finishes before the query is handed to NewSearchUI, which runs
					// it in the background.
					progressDialog.run(false, true, new IRunnableWithProgress() {
						
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

							RfGUIReferencesUtils.refreshProjectFiles(fQuery.getProject());
							NewSearchUI.runQueryInBackground(fQuery);
						}		
					});
				} catch (Exception ex) {
					// Any failure from the run is logged, and the notification is still destroyed
					// below.
					DVTLogger.INSTANCE.logError(ex);
				}
				SearchViewDVTNotification.this.destroy();
				
			}

		});
		Button cancel = ButtonFactory.INSTANCE.create(buttonsComposite, SWT.NONE, 0.75);
		cancel.setText(DISMISS);
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SearchViewDVTNotification.this.destroy();

			}
		});
	}

	

}
