package ro.evvono.dvt.debug.ui.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.debug.core.model.IDVTSuspendResume;
import ro.evvono.dvt.debug.ui.util.ResumePopupDialog;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.BaseLRUCache;

/**
 * Singleton that adds a timed-resume button to the debugger toolbar and keeps its text, enablement
 * and visibility in step with the workbench, perspective and selection listeners it registers.
 */
public enum DynamicResumeDebuggerButtonContribution implements ISelectionListener, 
																IWindowListener, 
																IResourceChangeListener,
																IPerspectiveListener 
{	                                                                
	INSTANCE;
	
	private static final String TOOLBAR_ID = "ro.evvono.dvt.dvtdebugger";
	/** Holds the most recent resume buttons values */
	private static final BaseLRUCache<Integer,Integer> CACHE = new BaseLRUCache<Integer, Integer>(5);
	/** Holds the value of the custom option */
	private static final String CUSTOM = "custom";
	/** Used for checking if a toolbar with the id TOOLBAR_ID already exists */
	private Set<IWorkbenchWindow> fWindows;
	/** The resume timed button */
	private Action fTimedRun;
	/** Resume timed button item */
	private ActionContributionItem fTimedRunItem;
	
	private DynamicResumeDebuggerButtonContribution() {
		fWindows = new HashSet<IWorkbenchWindow>();
	}
	
	/**
	 * Needs to be explicitly called to create resume timed button.
	 */
	public void init() {
		populateToolbar();
		addListeners();
		
		refresh();
	}
	
	/**
	 * Populate the Run toolbar with the timed resume button.
	 */
	private void populateToolbar() {
		IWorkbenchWindow window = DVTUiUtils.getActiveWorkbenchWindow();
		// Each window gets the button at most once; a window is recorded only once the toolbar is
		// found, so it is retried on later activations.
		if (fWindows.contains(window)) {
			return;
		}
		
		IToolBarManager toolbarManager = DVTUiUtils.getToolbarManager(TOOLBAR_ID);
		if (toolbarManager == null) {
			return;
		}
		fWindows.add(window);		
		addTimedRunAction(toolbarManager);
	}	

	/**
	 * Add listeners for dynamic state of the toolbar actions.
	 */
	private void addListeners() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		PlatformUI.getWorkbench().addWindowListener(this);
		// Perspective and selection listeners go only on the window active at init; windows opened
		// later get no such listeners here.
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(this);
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().addSelectionListener(this);
	}

	/**
	 * Add Resume simulation button.
	 * 
	 * @param toolbarManager
	 */
	private void addTimedRunAction(IToolBarManager toolbarManager) {
		//Action that will be performed when the button will be pressed
		fTimedRun = new Action() {
			@Override
			public void run() {
				// Empty text means no value has been used yet (see setButtonInfo), so the user is
				// asked for one instead.
				if (fTimedRun.getText().isEmpty()) {
					new ResumePopupDialog().open();
				} else  {
					runCustomValue(fTimedRun.getText());
				}			
			}
		};
		/* The values that will be shown in the dropdown menu when the menu arrow is pressed */
		fTimedRun.setMenuCreator(new IMenuCreator() {
			Menu menu;

			public Menu getMenu(Menu parent) {
				// Only the Control variant is used for the toolbar dropdown.
				return null;
			}

			/**
			 * Populate the dropdown menu with the most recently used values and the custom value.
			 */
			public Menu getMenu(Control parent) {
				menu = new Menu(parent);
				menu.setVisible(true);
				
				// Values come in least-to-most recent order; reversing puts the most recent first,
				// e.g. cache 10, 50, 200 shows 200, 50, 10.
				ArrayList<Integer> timedRuns = new ArrayList<Integer>(CACHE.values());
				// Start from the most recent values
				Collections.reverse(timedRuns);				
				for (Integer timedRunPeriod : timedRuns) {
					addMenuItem(menu, timedRunPeriod.toString());					
				}
				// Add the custom option
				addMenuItem(menu, CUSTOM);
				
				return menu;
			}
			
			public void dispose() {
				if (menu != null) {
					menu.dispose();
				}
			}
		});		
		
		/* Set the button look, text and icon */
		setButtonInfo();
		fTimedRun.setImageDescriptor(DVTImages.RESUME_SIMULATION);
		// Starts disabled until refresh finds a resumable debug context.
		fTimedRun.setEnabled(false);		
				
		fTimedRunItem = new ActionContributionItem(fTimedRun);
		// Forces the numeric value to show next to the icon.
		fTimedRunItem.setMode(ActionContributionItem.MODE_FORCE_TEXT);
				
		toolbarManager.add(fTimedRunItem);
	}

	/**
	 * Add a new entry to the recently used menu
	 * 
	 * @param menu
	 * @param itemText
	 */
	private void addMenuItem(Menu menu, final String itemText) {
		final MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(itemText);
		menuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The item text decides the action, so a recent-value entry never equals "custom".
				if (menuItem.getText().equals(CUSTOM)) {
					new ResumePopupDialog().open();
				} else {
					runCustomValue(menuItem.getText());
					// Deferred so the button text picks up the new most recent value after the
					// menu closes.
					asyncRefresh();
				}
			}
		});
	}

	/**
	 * Sets enablement for toolbar actions.
	 */
	private void setEnablement() {
		IAdaptable context = DebugUITools.getDebugContext();
		// With no DVT debug context the enablement is left as it was, not cleared.
		if (!(context instanceof IDVTSuspendResume)) {
			return;
		}
		fTimedRun.setEnabled(((IDVTSuspendResume)context).canResume());
	}
	
	/**
	 * Refreshes Resume Simulation toolbar.
	 */
	private void refresh()  {
		if (fTimedRun == null || fTimedRunItem == null) {
			return;
		}
		setEnablement();
		setButtonInfo();
		
		// Hidden by default; it becomes visible only when the active page shows the DVT debug
		// perspective.
		fTimedRunItem.setVisible(false);
		
		IWorkbench workbench= PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}
		
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();	
		if (activePage != null) {
			IPerspectiveDescriptor perspective = activePage.getPerspective();
			if (perspective != null) {
				String perspectiveID = perspective.getId();
				
				// Set visible only if the DebugPerspective is active
				fTimedRunItem.setVisible(perspectiveID.equals("ro.evvono.dvt.debug.ui.perspectives.DebugPerspective"));		
			}
		}
		DVTUiUtils.redrawToolbarInCoolbar(TOOLBAR_ID);
	}
	
	/**
	 * Execute refresh in Asynchronous mode.
	 */
	private void asyncRefresh() {
		// Runs refresh on the UI thread later, so it is safe to call from listener callbacks that
		// are not on it.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}
	
	//------------------------------------
	// IWindowListener Interface Methods
	//------------------------------------
	
	public void windowActivated(IWorkbenchWindow window) {
		// A newly activated window may not have the button yet.
		populateToolbar();
		asyncRefresh();
	}

	public void windowClosed(IWorkbenchWindow window) {
		// nothing
	}

	public void windowDeactivated(IWorkbenchWindow window) {
		// nothing
	}

	public void windowOpened(IWorkbenchWindow window) {
		// nothing
	}	
	
	//---------------------------------------
	// IPerspectiveListener Interface Methods
	//---------------------------------------
	
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
		refresh();
	}

	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
		// Closing an editor does not affect the button, so it is skipped to avoid needless
		// redraws.
		if (changeId != null && !changeId.equals(IWorkbenchPage.CHANGE_EDITOR_CLOSE)){
			refresh();
		}
	}
	
	//-------------------------------------------------------------
	// IResourceChangeListener and ISelectionListener Interface methods
	//-------------------------------------------------------------
	
	public void resourceChanged(IResourceChangeEvent event) {
		// nothing
	}

	/**
	 * Refreshes the toolbar when a non-text selection changes.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Text selections change often while editing and do not affect the debug state.
		if (selection instanceof ITextSelection) {
			return;
		}
		refresh();
	}

	/**
	 * 	Runs a timed resume with a value different from the default value.
	 * 
	 * @param text
	 */
	public static void runCustomValue(String text){
		// Silently does nothing when the current debug context is not a DVT one, and the value is
		// not cached then.
		IAdaptable context = DebugUITools.getDebugContext();
		if (!(context instanceof IDVTSuspendResume)) {
			return;
		}
		try {
			((IDVTSuspendResume)context).resume(Integer.parseInt(text));;
		} catch (NumberFormatException | DebugException e) {
			// A non-numeric text is only logged here; the parse below throws again and the
			// exception reaches the caller.
			DVTLogger.INSTANCE.logError(e);
		}
		//Put the new value in cache
		CACHE.put(Integer.parseInt(text),Integer.parseInt(text));
	}
	
	/**
	 * Sets button's text and tooltip to reflect the most recently used value.
	 */
	private void setButtonInfo() {
		// Default value
		String buttonText = CUSTOM;
		// With an empty cache the text falls back to the custom option, which the button shows as
		// empty text.
		if (!CACHE.isEmpty()) {
			buttonText = (CACHE.getMostRecentlyUsedEntry().getKey().toString());
		}
		// Set the Resume Simulation info regarding the button text
		fTimedRun.setToolTipText("Resume Simulation (" + buttonText + ")");
		fTimedRun.setText(buttonText.equals(CUSTOM) ? "" : buttonText);
	}
}
