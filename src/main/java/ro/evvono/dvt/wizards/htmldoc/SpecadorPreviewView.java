/*
 * Shows a preview page in an embedded SWT browser inside an Eclipse view, starting from a fixed
 * welcome page. A part listener registered in the constructor tracks whether the view is visible.
 * Each time the view becomes visible after the first time, refresh schedules a SpecadorJob for the
 * element and model held by SpecadorPreviewListener. openURL, refresh and getHTMLContent share the
 * fBrowserLoadingComplete flag: loads clear it, the browser's completed event sets it, and
 * getHTMLContent waits on it before reading the page text. The toolbar holds one action that opens
 * the preview preferences wizard for a project.
 */
package ro.evvono.dvt.wizards.htmldoc;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewPreferenceWizard;

/**
 * It displays information about the selected element. It displays different
 * diagrams generated using a "workspace" model element
 */
public class SpecadorPreviewView extends ViewPart {

	public static final String ID = "ro.evvono.dvt.wizards.htmldoc.SpecadorPreviewBrowser";
	/**
	 * Milliseconds that getHTMLContent waits for a page load to complete before it reads whatever
	 * text the browser holds.
	 */
	private static final int BROWSER_LOADING_TIMEOUT = 5000;

	/**
	 * visible is written by the part listener and read by refresh; initialised lets the first
	 * partVisible event pass without a refresh.
	 */
	private AtomicBoolean visible = new AtomicBoolean();
	private AtomicBoolean initialised = new AtomicBoolean();

	private Browser fBrowser;
	/**
	 * Cleared before each load or generation job and set by the progress listener's completed
	 * callback; getHTMLContent polls it.
	 */
	private AtomicBoolean fBrowserLoadingComplete = new AtomicBoolean();

	private static final String WELCOME_MESSAGE_PAGE = 
	      "<!DOCTYPE html>\n"
	    + "<html>\n"
	    + "<head>\n"
	    + "    <title>Specador Preview Guide</title>\n"
	    + "    <style>\n"
	    + "        .styled-text {\n"
	    + "            font-style: italic;\n"
	    + "            font-weight: bold;\n"
	    + "            color: grey;\n"
	    + "            font-family: monospace;\n"
	    + "            text-align: center;\n"
	    + "        }\n"
	    + "    </style>\n"
	    + "</head>\n"
	    + "<body>\n"
	    + "    <p class=\"styled-text\">Right click on a declaration &gt; Show &gt; Specador Preview</p>\n"
	    + "</body>\n"
	    + "</html>";

	/**
	 * Loads the given URL in the browser
	 */
	public void openURL(String url) {
		// Cleared before the load starts, so that getHTMLContent waits for this page instead of
		// seeing the previous page's completion.
		fBrowserLoadingComplete.set(false);
		if (fBrowser != null) {
			fBrowser.setUrl(url);
		}
	}

	public SpecadorPreviewView() {
		// The listener is added to the page that is active when the view is constructed, so
		// construction needs an active workbench window and page.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().addPartListener(new IPartListener2() {

			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				// do nothing
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {
				// do nothing
			}

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
				// do nothing
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
				// do nothing
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				if (partRef.getPart(false) instanceof SpecadorPreviewView) {
					setVisible(false);
				}
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
				// do nothing
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
				// do nothing
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
				if (partRef.getPart(false) instanceof SpecadorPreviewView) {
					setVisible(true);
					// The first visible event after creation only marks the view initialised,
					// because the browser already shows the welcome page. Later events refresh
					// asynchronously on the UI thread.
					if (initialised.get()) {
						Display.getDefault().asyncExec(() -> refresh());
					} else {
						initialised.set(true);
					}
				}
			}
		});
	}

	@Override
	public void createPartControl(Composite parent) {
		FillLayout gridLayout = new FillLayout();
		parent.setLayout(gridLayout);
		try {
			// Browser creation can throw SWTError when no browser engine is available. The error
			// is wrapped and logged, fBrowser stays null, and the toolbar is still created.
			fBrowser = new Browser(parent, SWT.NONE);
			fBrowser.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

			// New-window requests are routed into this same browser, and a menu with no items
			// replaces the default context menu.
			fBrowser.addOpenWindowListener(event -> event.browser = fBrowser);
			fBrowser.setMenu(new Menu(parent.getShell(), SWT.NONE));

			fBrowser.setText(WELCOME_MESSAGE_PAGE);
			fBrowser.addProgressListener(new ProgressListener() {
				@Override
				public void changed(ProgressEvent event) {
					// Do nothing
				}

				@Override
				public void completed(ProgressEvent event) {
					fBrowserLoadingComplete.set(true);
				}
			});

		} catch (SWTError e) {
			DVTLogger.INSTANCE.logError(new Exception(e));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// Create the toolbar
		createToolBar();
	}

	/**
	 * Displays the setPreferences dialog where the user can select templates
	 * and options to be used when the documentation is build
	 */
	static class SetPreferencesActions extends Action {

		public SetPreferencesActions() {
			super("Set Preferences");
			setToolTipText("Set Preview Preferences");
			setImageDescriptor(DVTImages.IMG_TAB_GRAPHVIZ_PREFERENCES);
		}

		@Override
		public void run() {
			try {
				IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();

				// Falls back to a selection dialog when the last selected project is missing, not
				// accessible or lacks the DVT nature. With no projects in the workspace, or a
				// dialog that returns no project, no wizard opens.
				if ((project == null) || !project.isAccessible() || !Utils.hasDvtNature(project)) {
					IProject[] projects = DVTUtilsCommon.getProjects();
					if (projects.length == 0) {
						return;
					}

					project = ProjectSelectionDialog.selectProject();

					if (project == null) {
						return;
					}
				}

				IProject finalProject = project;
				startWizard(finalProject);

			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		
		/**
		 * The wizard model can end up with no project even though one was passed in, and then no
		 * dialog is shown. Otherwise the dialog relabels its Finish button as Apply and reports no
		 * help.
		 */
		private void startWizard(IProject finalProject) {
			SpecadorPreviewPreferenceWizard wizard = new SpecadorPreviewPreferenceWizard(finalProject);
			if (wizard.getModel().getProject() == null) {
				return;
			}

			wizard.init(PlatformUI.getWorkbench(), null);

			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					wizard) {
				@Override
				protected void createButtonsForButtonBar(Composite parent) {
					super.createButtonsForButtonBar(parent);
					Button finishButton = getButton(IDialogConstants.FINISH_ID);
					finishButton.setText("Apply");
					setButtonLayoutData(finishButton);
				}

				@Override
				public boolean isHelpAvailable() {
					return false;
				}
			};

			dialog.open();
		}
	}

	/**
	 * Creates the toolbar
	 */
	public void createToolBar() {
		// Get tool bar manager
		IActionBars bars = getViewSite().getActionBars();
		// removeAll keeps repeated calls from adding the preferences action twice.
		IToolBarManager toolBarManager = bars.getToolBarManager();

		// Remove previous elements, if any
		toolBarManager.removeAll();

		// Add actions to the tool bar
		toolBarManager.add(new SetPreferencesActions());

		// Refresh tool bar
		toolBarManager.update(true);
	}

	public void refresh() {
		// Runs only while the view is visible and has a live browser. The loading flag is cleared
		// before the element check, so with no selected element it stays false and no job is
		// scheduled. The project is set as the job's scheduling rule, so the job does not run
		// alongside jobs holding a conflicting rule. The job is marked as a system job rather than
		// a user job.
		if (getVisible() && fBrowser != null && !fBrowser.isDisposed()) {
			fBrowserLoadingComplete.set(false);
			IRfNamedElement element = SpecadorPreviewListener.INSTANCE.getElement();
			if (element == null) {
				return;
			}

			SpecadorModel model = SpecadorPreviewListener.INSTANCE.getModel();
			SpecadorJob genJob = new SpecadorJob(model, element);
			genJob.setProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME, model.getProject().getName());
			genJob.setRule(model.getProject());
			genJob.setUser(false);
			genJob.schedule();
		}
	}

	@Override
	public void dispose() {
		if (fBrowser != null) {
			fBrowser.dispose();
		}
		// Clears the location held by the shared listener when the view closes.
		SpecadorPreviewListener.INSTANCE.clearLocation();
		super.dispose();
	}

	// Do nothing
	@Override
	public void setFocus() {
	}

	/**
	 * @return the HTML data of the loaded page <b>after update</b>
	 */
	public String getHTMLContent() {
		StringBuilder result = new StringBuilder();
		// Runs on the UI thread through syncExec and blocks the caller until it finishes. The loop
		// pumps events so the progress listener can fire. It stops when loading completes, 5000 ms
		// pass, or the shell or display is disposed. display.sleep returns only when an event or
		// wake arrives, so the timeout is checked only after one does. The text is read whether or
		// not loading completed.
		Display.getDefault().syncExec(() -> {
	        // Wait for the browser to load
	        long timeout = System.currentTimeMillis() + BROWSER_LOADING_TIMEOUT;
	        Display display = fBrowser.getShell().getDisplay();
	        while (!fBrowserLoadingComplete.get()
	                && System.currentTimeMillis() < timeout
	                && !fBrowser.getShell().isDisposed()
	                && !display.isDisposed()) {
	            if (!display.readAndDispatch()) display.sleep();
	        }
	        result.append(fBrowser.getText());
		});
		return result.toString();
	}

	public boolean getVisible() {
		return visible.get();
	}

	private void setVisible(boolean value) {
		visible.set(value);
	}

	private static String testsNewPreferencesFilePath;

	/**
	 * This can be used only for testing as it simulates selecting a new
	 * preferences file
	 *
	 * @param path
	 *            path to the new preferences file
	 */
	public static void setTestNewPreferencesFilePath(String path) {
		// The path is static, so every view instance sees the same value.
		testsNewPreferencesFilePath = path;
	}

	public static String getTestNewPreferencesFilePath() {
		return testsNewPreferencesFilePath;
	}

	static {
		testsNewPreferencesFilePath = "";
	}
}
