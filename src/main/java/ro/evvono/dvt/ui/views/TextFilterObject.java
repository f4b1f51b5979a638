/*
 * Builds a filter row with a text field, an optional "..." label and a clear button, plus a hidden
 * scrolling panel of quick-search preference check boxes. The panel slides open on hover. Each
 * edit goes through the view's prepareText, then setMatcherStringsInternal, and then restarts
 * FilterTriggerJob with a 500 ms delay. That job later calls stringMatcherUpdated on the UI thread
 * and clears the view's text-filter objection. A check-box click restarts the same job without
 * changing the matcher strings. The panel animation is driven by move(), which shares the fHidden
 * and fMoving flags with the mouse handlers.
 */
package ro.evvono.dvt.ui.views;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.lazy.views.quick.DVTQuickLazyView;

/**
 * Filter object reusable along views
 *
 */
@SuppressWarnings("restriction")
public class TextFilterObject extends TextFilterObjectCommon {
	
	/**
	 * Identity token that FilterTriggerJob.belongsTo matches, so callers can find, wait for or
	 * cancel every pending filter job through the job manager.
	 */
	public static final Object FAMILY_FILTER = new Object();
	public static final String CLEAR_FILTER_BUTTON_TOOLTIP = "Clear filter";
	
	/**
	 * Set on the text widget when it is created; setTextFilterSWTBotId replaces it.
	 */
	public static final String DEFAULT_FILTER_SWTBOT_ID = TextFilterObject.class.getCanonicalName() + ".textFilterSWTBotId";

	private final IFilterableView fFilterableView;
	private final String fTextFilterId;
	private final Text fTextFilter;
	private final String fTreeId;

	/*
	 * Flag set by viewer to enable matching ports in the filter text.
	 */
	private final boolean fSearchForPorts;
	/**
	 * Created per object and reused: each trigger cancels and reschedules this same instance, so
	 * at most one refresh is pending.
	 */
	private FilterTriggerJob fFilterTriggerJob;

	//extended stuff
	
	private static final int DELTA_T = 100;
	/**
	 * Target state of the panel; move() reads it again on every step, so flipping it mid-animation
	 * reverses the running animation.
	 */
	private boolean fHidden; 
	/**
	 * True while a timer chain from move() is pending; the mouse handlers start a new chain only
	 * when this is false, so two chains never run together.
	 */
	private boolean fMoving;
	
	private Composite fExtendedContainer;
	private ScrolledComposite fExtendedScroller;
	private Composite fContainer;
	private ToolItem fClearButton;
	private List<String> fQuickSearchPreferences;

	/**
	 * Create a new filter object
	 * @param filterableView
	 *            the view being filtered
	 * @param id
	 *            ID of the text filter
	 * @param parent
	 * @param treeId
	 *            ID of the associated {@link TreeViewer}
	 * @param searchForPorts
	 *            True if the user wants to have the capability to search for names of ports. False otherwise.
	 */
	public TextFilterObject(IFilterableView filterableView, String id, Composite parent, String treeId, boolean searchForPorts, List<String> quickSearchPreferences) {
		// Fields that createNewFilterText reads, such as the view and the preference list, must be
		// assigned before it is called.
		super();
		fFilterableView = filterableView;
		fTextFilterId = id;
		fSearchForPorts = searchForPorts;
		fQuickSearchPreferences = quickSearchPreferences;
		fTreeId = treeId;
		fTextFilter = createNewFilterText(parent);
		// The job is created after the widgets; this works because the listeners reference it only
		// when an event arrives.
		fFilterTriggerJob = new FilterTriggerJob(fTextFilterId);
	}
	
	public TextFilterObject(IFilterableView filterableView, String id, Composite parent, String treeId, boolean searchForPorts) {
		this(filterableView, id, parent, treeId, searchForPorts, null);
	}
	
	/**
	 * Only replaces the stored list; the "..." label and the check boxes were built from the list
	 * present when the constructor ran.
	 */
	public void setPreferencs(List<String> preferences, SelectionListener listener) {
		fQuickSearchPreferences = preferences;
	}
	
	/**
	 * Animates the preferences area one step towards its shown or hidden height and
	 * reschedules itself until the target height is reached.
	 */
	private void move () {
		if (fExtendedScroller == null) {
			fMoving = false;
			return;
		}
		fMoving = true;
		// currentHint is the height last requested through layout data, while currentHeight below
		// is the height actually laid out.
		int currentHint = ((GridData)fExtendedScroller.getLayoutData()).heightHint;
		// Opening targets the panel's preferred height, capped at DELTA_T; for example a preferred
		// height of 140 becomes 100.
		int targetHint = fHidden ? 0 : fExtendedContainer.computeSize(-1, -1).y;
		if (targetHint > DELTA_T) {
			targetHint = DELTA_T;
		}
		
		if (currentHint == targetHint) {
			fMoving = false;
			return;
		}
		
		int currentHeight = fExtendedScroller.getSize().y;
		int nextHint;
		if (fHidden) {
			// Hiding from 100 steps the hint 32, 9, 2, then 0, because 2/3-1 is -1 and is clamped
			// to 0.
			nextHint = currentHeight / 3 - 1;
			if (nextHint < 0) {
				nextHint = 0;
			}
		} else {
			// Opening from 0 steps the hint 3, 12, 39, then the target, because 120 is clamped to
			// 100.
			nextHint = (currentHeight + 1) * 3;
			if (nextHint >= targetHint) {
				nextHint = targetHint;
			}
		}
		
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).hint(-1, nextHint).applyTo(fExtendedScroller);
		// The layout is redone two levels up so that the changed hint actually resizes the
		// scroller and pushes the controls below it.
		fExtendedScroller.getParent().getParent().layout(true);
		
		// Display.getCurrent() needs the UI thread; move() is only reached from mouse events and
		// from this timer, which both run there.
		Display.getCurrent().timerExec(DELTA_T, new Runnable () {
			public void run() {
				move();
			}
		});
	}

	protected Text createNewFilterText(Composite parent) {

		final Display display = parent.getDisplay();
		// fContainer has a single column: the filter row on top and the preference scroller under
		// it.
		fContainer = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(fContainer);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).applyTo(fContainer);
		
		Composite filterAndClearContainer = new Composite(fContainer, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).applyTo(filterAndClearContainer);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(filterAndClearContainer);
		
		final Text filterText = new Text(filterAndClearContainer, SWT.BORDER);
		Utils.setWidgetSWTBotId(filterText, DEFAULT_FILTER_SWTBOT_ID);
		filterText.setFont(fContainer.getFont());
		DVTColorUtil.INSTANCE.setBackground(filterText, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
		DVTColorUtil.INSTANCE.setForeground(filterText, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.foregroundColor"));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(filterText);
		
		// The label exists only when preferences were given; the row then has three children
		// instead of two.
		Label more = null;
		if (fQuickSearchPreferences != null) {
			more = new Label(filterAndClearContainer, SWT.NONE);
			more.setText("...");
		}

		// button that clears the search content
		ToolBar clearToolBar = new ToolBar(filterAndClearContainer, SWT.FLAT);				
		fClearButton = new ToolItem(clearToolBar, SWT.PUSH);
		fClearButton.setImage(DVTImages.imageCache.getImage(DVTImages.CLEAR_QUICK_SEARCH));
		fClearButton.setToolTipText(CLEAR_FILTER_BUTTON_TOOLTIP);
		fClearButton.setEnabled(false);
		fClearButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Setting the text fires the modify listener, which disables this button again and
				// reschedules the filter.
				fTextFilter.setText("");
			}
		});
		
		// Quick lazy views are left out of this handler, so Enter and the arrow keys are not
		// forwarded to them.
		if(!(fFilterableView instanceof DVTQuickLazyView)) {
					filterText.addKeyListener(new KeyListener() {
						@Override
						public void keyPressed(KeyEvent e) {
							if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
								fFilterableView.gotoSelectedElement(fTreeId);
							}
							if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
								fFilterableView.setFocusOnTree(fTreeId);
							}
						}
		
						@Override
						public void keyReleased(KeyEvent e) {
						}
					});
							
		}
		
		filterText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setFilterTextColor(filterText);

				String text = ((Text) e.widget).getText().trim();
				// The button uses the trimmed text while setFilterTextColor checks the raw length,
				// so text of spaces only gets the non-empty colour but leaves Clear disabled.
				if (text.isEmpty()) {
					fClearButton.setEnabled(false);
				} else {
					fClearButton.setEnabled(true);
				}

				// The view may return null to stop the update; then the matcher keeps its old
				// strings and no refresh is scheduled.
				text = fFilterableView.prepareText(fTextFilterId, text);
				if (text == null) {
					return;
				}
				setMatcherStringsInternal(text, fSearchForPorts);
				// Cancelling before scheduling debounces typing: each keystroke pushes the refresh
				// back, so it runs once input pauses for 500 ms.
				fFilterTriggerJob.cancel();
				fFilterTriggerJob.schedule(500L);
			}
		});
		
		filterText.addFocusListener(new FocusListener() {			
			@Override
			public void focusLost(FocusEvent e) { }
			
			@Override
			public void focusGained(FocusEvent e) {
				IEditorPart activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
				if (!(activeEditor instanceof DVTEditor)) {
					return ;
				}
				DVTEditor dvtEditor = (DVTEditor) activeEditor;
				// Equal event times mean this focus gain came from the same event that took focus
				// away from the editor.
				if (dvtEditor.fFocusLostEventTime != e.time) {
					return;					
				}

				// focus came directly from the editor, show the quick view notification
				ViewsUtils.showDidYouKnowQuickViewNotification(fFilterableView); 
			}
		});
		
		fExtendedScroller = new ScrolledComposite(fContainer, SWT.V_SCROLL);
		fExtendedScroller.setExpandVertical(true);
		fExtendedScroller.setExpandHorizontal(true);
		// A height hint of 0 makes the panel start closed.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, 0).applyTo(fExtendedScroller);
		
		fExtendedContainer = new Composite(fExtendedScroller, SWT.NONE);		
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).applyTo(fExtendedContainer);
	
		Group dotPrefs = new Group(fExtendedContainer, SWT.NONE);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 0).spacing(0, 0).margins(0, 0).applyTo(dotPrefs);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).applyTo(dotPrefs);
		dotPrefs.setText("Dot search preferences");
		if (fQuickSearchPreferences != null) {
			for (String pref : fQuickSearchPreferences) {
				Button b = new Button(dotPrefs, SWT.CHECK);
				b.setText(pref);
				
				b.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// The click only restarts the refresh; it does not recompute the matcher
						// strings.
						fFilterTriggerJob.cancel();
						fFilterTriggerJob.schedule(500L);						
					}					
				});
				GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true, false).applyTo(b);
			}
		}
		
		fExtendedScroller.setContent(fExtendedContainer);
		
		// The scroller's content needs an explicit size; here it gets its preferred size.
		fExtendedContainer.setSize(fExtendedContainer.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
		if (more != null)
			more.addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter (MouseEvent e) {			
					// Clearing fHidden before the fMoving check lets an animation that is already
					// closing reverse direction instead of starting a second chain.
					fHidden = false;
					if (!fMoving) {
						move();
					}
		
					// hide the preferences again once the mouse moves outside the container
					Listener exitListener = new Listener() {					
						public void handleEvent(Event event) {
							Control p = (Control) event.widget; 
							// Walks from the widget under the pointer up through its parents;
							// reaching fContainer means the pointer is still inside the filter
							// area.
							do {
								if (p == fContainer) {									
									return;
								}
							} while ((p = p.getParent()) != null);
							
							fHidden = true;
							if (!fMoving) {
								move();
							}
							// The filter removes itself after the first move outside, so each
							// hover installs one filter, and that filter lasts until the pointer
							// leaves.
							display.removeFilter(SWT.MouseMove, this);
						}
					};
					display.addFilter(SWT.MouseMove, exitListener);		
				}
			});
			
		return filterText;
	}

	private void setFilterTextColor(final Text filterText) {
		// Colour depends on the raw, untrimmed length.
		if (filterText.getText().length() == 0) {
			DVTColorUtil.INSTANCE.setBackground(filterText, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));		
		} else {
			DVTColorUtil.INSTANCE.setBackground(filterText, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"));
		}
	}
	
	/**
	 * Applies a text and brings the matcher, colour and clear button up to date without scheduling
	 * FilterTriggerJob itself. It does nothing for null text, a missing default display or a
	 * missing or disposed text widget.
	 */
	public void initTextFilterSilent(String text) {
		if (text == null) {
			return;
		}

		Display display = Display.getDefault();
		if (display == null) {
			return;
		}

		Text filterText = getTextFilter();
		if (filterText == null || filterText.isDisposed()) {
			return;
		}

		setTextFilterText(text);
		setFilterTextColor(filterText);
		// Unlike the modify listener, this test uses the untrimmed text.
		if (text.isEmpty()) {
			fClearButton.setEnabled(false);
		} else {
			fClearButton.setEnabled(true);
		}

		// A null from prepareText leaves the earlier matcher strings in place.
		text = fFilterableView.prepareText(fTextFilterId, text);
		if (text == null) {
			return;
		}
		
		setMatcherStringsInternal(text, fSearchForPorts);
	}

	public Composite getControl() {
		return fContainer;
	}

	public Text getTextFilter() {
		return fTextFilter;
	}
	
	public String getTextFilterText () {
		return fTextFilter.getText();
	}
	
	public void setTextFilterFont (Font font) {
		fTextFilter.setFont(font);
	}
	
	public void setTextFilterMessage (String message) {
		fTextFilter.setMessage(message);
	}
	
	public void setTextFilterBackground (Color color) {
		DVTColorUtil.INSTANCE.setBackground(fTextFilter, color);
	}
	
	public void setTextFilterText (String text) {
		fTextFilter.setText(text);
	}
	
	public void setFocus () {
		fTextFilter.setFocus();
	}
	
	public boolean isFocusControl () {
		return fTextFilter.isFocusControl();
	}

	public void setSelection(int start, int end) {
		fTextFilter.setSelection(start, end);
	}
	
	public void setTextFilterSWTBotId(String id) {
		Utils.setWidgetSWTBotId(fTextFilter, id);
	}
	
	/**
	 * Checks if a search segment contains a character that is part of a port's name (<b>a-Z, 0-9, _</b>) <br>
	 * NOTE : This is optimized to return as fast as possible.
	 * @param portPattern
	 *            - the search pattern
	 * @return True if the pattern contains at least one identifier character, false otherwise
	 */
	private boolean containsAnIdChar(String portPattern) {
		// Returns on the first match, and an empty pattern gives false; isJavaIdentifierPart also
		// accepts characters such as '$' and non-ASCII letters and digits.
		for (int i = 0; i < portPattern.length(); ++i) {
			if (Character.isJavaIdentifierPart(portPattern.charAt(i))) {
				return true;
			}
		}
		return false;
	}
	
	/** Callback for disposing the TextFilterObject */
	public void dispose () {
		// Clears the inherited matcher state along with the widgets; fTextFilter stays referenced,
		// so getters that touch it after this hit a disposed widget.
		fTextFilter.dispose();	
		fStringMatcher = null;
		fSearchSegments = null;
		fSearchTextStrictness = null;
		fSearchPort = null;
		fFilterTriggerJob = null;
		
		if (fClearButton != null) {
			fClearButton.dispose();;
		}
		fClearButton = null;
		
		if (fExtendedScroller != null) {
			fExtendedScroller.dispose();
		}
		fExtendedScroller = null;
		
		if (fExtendedContainer != null) {
			fExtendedContainer.dispose();
		}
		fExtendedContainer = null;
		
		if (fContainer != null) {
			fContainer.dispose();
		}
		fContainer = null;
	}
	
	/**
	 * Job which triggers the modification of the contents of a TextFilterObject.
	 */
	public class FilterTriggerJob extends UIJob {
		
		private final String fUIJobTextFilterId;
		
		public FilterTriggerJob(String textFilterId) {
			super("FilterTriggerJob");
			// INTERACTIVE priority and system mode make the refresh run promptly without appearing
			// in the progress UI.
			this.setPriority(Job.INTERACTIVE);
			this.setSystem(true);
			this.fUIJobTextFilterId = textFilterId;
		}
		
		@Override
		public boolean belongsTo(Object family) {
			if (family == FAMILY_FILTER) {
				return true;
			} else {
				return false;
			}
		}

		public String getTextFilterId() {
			return this.fUIJobTextFilterId;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// Exceptions from the view are logged rather than propagated, the objection is cleared
			// in every case, and the job always reports OK.
			try {
				fFilterableView.stringMatcherUpdated(this.fUIJobTextFilterId);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			} finally {
				ObjectionManager.getInstance().clear(fFilterableView.getTextFilterObjection());
			}
			return Status.OK_STATUS;
		}
	}

	public void resetTextFilter(String textFilterId) {
		// Resets only the search segments and matcher strings to empty; the text widget keeps its
		// contents and no refresh is scheduled.
		makeSearchSegmentsAndStrictness("", false);			
		setMatcherStringsInternal("", false);
	}

	public FilterTriggerJob getFilterJob () {
		return fFilterTriggerJob;
	}

}
