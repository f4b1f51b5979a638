/*
 * Builds an Eclipse editor part that shows a generated diagram on a DCanvas, with a vertical
 * toolbar, a search bar, an optional waveform info bar, an inspect panel beside the canvas and a
 * transition table below it. createPartControl builds the widget tree once and ends with
 * updateEditor, which schedules a cancellable background job that generates the scene and then
 * refreshes the transition table, breadcrumbs, selection and search results. Canvas selection
 * changes are delivered on the UI thread to two inherited listener lists; the inspect panel and
 * the transition table join or leave them as their preferences change. Static open helpers either
 * activate an editor with an equal input, reuse the first unpinned editor, or open a new one, and
 * unpinning an editor pins every other diagram editor on the active page.
 */
package ro.evvono.dvt.diagrams.editor;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.design.DSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.design.DTraceAllDiagram;
import ro.evvono.dvt.diagrams.design.DTracePathDiagram;
import ro.evvono.dvt.diagrams.editor.actions.DInspectLayoutDialog;
import ro.evvono.dvt.diagrams.editor.actions.DPinAction;
import ro.evvono.dvt.diagrams.editor.actions.DSaveAsDialog;
import ro.evvono.dvt.diagrams.editor.utils.DEditorToolbarDialogAction;
import ro.evvono.dvt.diagrams.fsm.FSMDiagram;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.editor.actions.menu.DFSMActionMessages;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.debug.DDebug;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.SimpleDVTNotification;
import ro.evvono.dvt.ui.TextDelayedModifyListener;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTProjectionViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.floatingwidgets.FMouseDownFilterListener;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.IFNotificationHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectViewComponent;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.StoppableJob;

/**
 * This is the editor for all the diagram related tabs.
 *
 */
public class DDiagramEditor extends DDiagramEditorCommon implements IReusableEditor, IFNotificationHost {
	/**
	 * Editor id used both to open this editor and to find its open instances in findEditors with
	 * MATCH_ID.
	 */
	public static final String ID = "ro.evvono.dvt.diagrams.editor";
	private static final String DESIGN_DIAGRAM_CONTEXT = "ro.evvono.dvt.diagrams.design.editor.actions.context";
	/**
	 * MessageFormat pattern whose {0} is replaced by the language kind's PLUGIN_ID in
	 * computeActiveContextName.
	 */
	private static final String FSM_DIAGRAM_CONTEXT = "{0}.diagrams.fsm.editor.actions.context";

	// floating notifications
	private Composite fNotificationsHostComposite;
	/**
	 * Child of fTopContainer that holds the toolbar and the sash forms; fTopContainer also holds
	 * the notifications composite and any breadcrumb viewers.
	 */
	private Composite fControlParent;
	private Composite fTopContainer;

	// breadcrumb viewers
	private DHBreadcrumbViewer fDHBreadcrumbViewer;
	private VHBreadcrumbViewer fVHBreadcrumbViewer;

	/**
	 * Re-applies the inspect layout on each resize; attached to sashForm only while the layout is
	 * AUTOMATIC, so the panel's orientation follows the sash form's shape.
	 */
	private final Listener sashFormResizeListener = new Listener() {
		public void handleEvent(Event event) {
			applyInspectLayout();
		}
	};
	/**
	 * Registered only while the inspect layout is not HIDDEN; it casts the selection to
	 * DDiagramEditorSelection, the type fireSelectionChanged builds, and defers the inspect update
	 * to the UI thread.
	 */
	private final ISelectionChangedListener inspectSelectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			if (event.getSelection().isEmpty()) {
				// Ignore empty selections.
				return;
			}
			Display.getDefault()
					.asyncExec(
							() -> inspectComponent.update(DVTInspectViewUtils.getInstance()
									.createEventFromDiagramSelection((DDiagramEditorSelection) event.getSelection())));
		}
	};

	/**
	 * Follows the inspect layout preference while the editor is open; the new value is parsed by
	 * setInspectLayout(String), which maps unknown names to HIDDEN.
	 */
	private final IPropertyChangeListener inspectLayoutPreferenceListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if ("inspect.diagram_editor_layout".equals(event.getProperty())) {
				setInspectLayout((String) event.getNewValue());
			}
		}
	};

	/**
	 * Follows the transition table preference; a true value hides the table.
	 */
	private final IPropertyChangeListener transitionTableEnabledPreferenceListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			if ("designdiagrams.fsm_transition_table_disabled".equals(event.getProperty())) {
				setTransitionTableDisabled(((Boolean) event.getNewValue()));
			}
		}
	};

	/**
	 * Bound to the workbench Find command in addGlobalActions; selecting all the text lets the
	 * next keystrokes replace the previous query.
	 */
	private final Action searchFocusAction = new Action("Search") {
		@Override
		public void run() {
			searchText.setFocus();
			searchText.selectAll();
		}
	};

	/**
	 * Emptying the text makes the delayed modify listener disable this action and rerun the search
	 * with an empty query; focus then moves back to the canvas. Bound to the Delete command.
	 */
	private final Action searchClearAction = new Action("Clear", DVTImages.CLEAR_QUICK_SEARCH) {
		@Override
		public void run() {
			searchText.setText("");
			canvas.setFocus();
		}
	};

	/**
	 * Enabled only while setSearchMatches reports a nonzero match count.
	 */
	private final Action searchPreviousAction = new Action("Previous", DVTImages.SEARCH_PREV_A) {
		@Override
		public void run() {
			searchManager.previousMatch();
		}
	};

	/**
	 * Also run by pressing Enter in the search field; enabled only while there is at least one
	 * match.
	 */
	private final Action searchNextAction = new Action("Next", DVTImages.SEARCH_NEXT_A) {
		@Override
		public void run() {
			searchManager.nextMatch();
		}
	};

	/**
	 * inspectContext is activated while the inspect panel is shown; diagramContext is replaced on
	 * each updateActiveContext so the editor keeps one diagram context active at a time.
	 */
	private IContextActivation inspectContext;
	private IContextActivation diagramContext;

	private InspectLayout inspectLayout;
	/**
	 * Pinned editors are skipped by open when it looks for an editor to reuse.
	 */
	private boolean isPinned = false;
	private ToolBarManager toolBarManager;

	private SashForm sashForm;
	private SashForm sashFormParent;
	private Text searchText;
	private Label searchMatchesLabel;
	private Composite waveformInfoBar;
	private Label waveformInfoText;

	private InspectViewComponent inspectComponent;
	private DSearchManager searchManager;
	private DPinAction pinAction;
	private DEditorToolbarDialogAction inspectLayoutAction;
	private DEditorToolbarDialogAction saveAsAction;

	/**
	 * Most recent diagram generation job; it is cancelled before a new one is scheduled and when
	 * the editor is disposed.
	 */
	private StoppableJob updateJob;

	/**
	 * The rule conflicts only with itself, and every generation job of this editor is given this
	 * instance, so the job framework runs them one after another; jobs of different editors carry
	 * different rules and may run together.
	 */
	private final ISchedulingRule updateRule = new ISchedulingRule() {
		public boolean contains(ISchedulingRule rule) {
			return rule == this;
		}

		public boolean isConflicting(ISchedulingRule rule) {
			return rule == this;
		}
	};

	/**
	 * Only stored and returned by this class.
	 */
	private boolean hideSideEffects;

	private FocusListener fFocusListener;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The editor is its own selection provider. setPinned(false) makes the new editor the
		// unpinned one and pins the others; pinAction is still null here, so only the field and
		// the other editors change.
		site.setSelectionProvider(this);
		setSite(site);
		setInput(input);
		setPinned(false);
	}

	@Override
	public void createPartControl(Composite parent) {
		// Must run first: it creates fControlParent, which the next line gives a two-column grid
		// for the toolbar and the sash forms.
		createNotificationsHostComposite(parent);

		GridLayoutFactory.fillDefaults().numColumns(2).spacing(1, 0).applyTo(fControlParent);

		// Vertical toolbar in the first grid column; SWT.WRAP lets its items wrap when the editor
		// is shorter than the toolbar.
		toolBarManager = new ToolBarManager(SWT.VERTICAL | SWT.WRAP);
		ToolBar toolBar = toolBarManager.createControl(fControlParent);
		// Background is black when diagram colours are inverted and white otherwise; the same
		// choice is repeated for each bar and label below, with the foreground taking the opposite
		// colour.
		DVTColorUtil.INSTANCE.setBackground(toolBar,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
		GridDataFactory.fillDefaults().grab(false, true).applyTo(toolBar);

		// Vertical split: the canvas area on top and the transition table, added later, below it.
		sashFormParent = new SashForm(fControlParent, SWT.VERTICAL | SWT.SMOOTH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sashFormParent);

		Composite compositeParent = new Composite(sashFormParent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 1).applyTo(compositeParent);

		// Horizontal split between the search bar plus canvas column and the inspect panel; its
		// orientation is changed later by applyInspectLayout.
		sashForm = new SashForm(compositeParent, SWT.HORIZONTAL | SWT.SMOOTH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(sashForm);

		Composite composite = new Composite(sashForm, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 1).applyTo(composite);

		Composite searchBar = new Composite(composite, SWT.NONE);
		DVTColorUtil.INSTANCE.setBackground(searchBar,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(searchBar);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(searchBar);

		searchText = new Text(searchBar, SWT.NONE);
		DVTColorUtil.INSTANCE.setBackground(searchText,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
		DVTColorUtil.INSTANCE.setForeground(searchText,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_WHITE
										: SWT.COLOR_BLACK)));
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).applyTo(searchText);
		searchText.setMessage("Search...");
		// Esc returns focus to the canvas, Enter jumps to the next match, and a printable
		// character typed with Ctrl alone is dropped so it is not inserted into the query.
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC) {
					canvas.setFocus();
				} else if (e.keyCode == SWT.CR) {
					searchNextAction.run();
				} else if (e.stateMask == SWT.CONTROL) {
					if (!Character.isISOControl(e.character)) {
						// Discard printable characters typed together with CTRL.
						e.doit = false;
					}
				}
			}
		});
		// Clear is enabled for any non-empty raw text, but the search runs on the trimmed text, so
		// typing only spaces enables Clear while searching for an empty string.
		TextDelayedModifyListener.install(searchText, (String text) -> {
			searchClearAction.setEnabled(!text.isEmpty());
			searchManager.search(text.trim());
		});

		searchMatchesLabel = new Label(searchBar, SWT.RIGHT);
		DVTColorUtil.INSTANCE.setBackground(searchMatchesLabel,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
		DVTColorUtil.INSTANCE.setForeground(searchMatchesLabel,
				Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
		// A width hint of 100 reserves room for the "current of total" match text set by
		// setSearchMatches.
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).hint(100, SWT.DEFAULT)
				.applyTo(searchMatchesLabel);

		// All search actions start disabled until text is typed or matches are reported.
		searchClearAction.setEnabled(false);
		searchPreviousAction.setEnabled(false);
		searchNextAction.setEnabled(false);

		ToolBarManager searchToolBarManager = new ToolBarManager(SWT.HORIZONTAL);
		toolBar = searchToolBarManager.createControl(searchBar);
		DVTColorUtil.INSTANCE.setBackground(toolBar,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
		GridDataFactory.fillDefaults().grab(false, true).applyTo(toolBar);

		searchToolBarManager.add(searchClearAction);
		searchToolBarManager.add(searchPreviousAction);
		searchToolBarManager.add(searchNextAction);
		searchToolBarManager.update(true);

		// Starts hidden and excluded from the grid so it takes no space; showWaveformInfoBar and
		// hideWaveformInfoBar toggle both the visibility and the exclusion.
		waveformInfoBar = new Composite(composite, SWT.NONE);
		waveformInfoBar.setVisible(false);
		DVTColorUtil.INSTANCE.setBackground(waveformInfoBar,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
		GridDataFactory.fillDefaults().exclude(true).grab(true, false).applyTo(waveformInfoBar);
		GridLayoutFactory.fillDefaults().applyTo(waveformInfoBar);

		waveformInfoText = new Label(waveformInfoBar, SWT.CENTER);
		DVTColorUtil.INSTANCE.setBackground(waveformInfoText,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_BLACK
										: SWT.COLOR_WHITE)));
		DVTColorUtil.INSTANCE.setForeground(waveformInfoText,
				Display.getCurrent()
						.getSystemColor(
								(DiagramPreferenceAdapter.getInstance().getDiagramInvertColors() ? SWT.COLOR_WHITE
										: SWT.COLOR_BLACK)));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(waveformInfoText);
		waveformInfoText.setToolTipText(
				"Set a Waveform Viewer and place the Primary Cursor to see the signals value.");

		// Added after the search bar and the info bar, so in the single-column grid it sits below
		// them and takes the remaining space.
		canvas = new DCanvas(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(canvas);

		// Second child of sashForm; the 67/33 weights below split the space between the canvas
		// column and this panel.
		inspectComponent = new InspectViewComponent(sashForm);

		searchManager = new DSearchManager(this);
		mouseManager = new DMouseManager(this);
		sashForm.setWeights(new int[] { 67, 33 });

		// Second child of sashFormParent, below the canvas area; it stays hidden until the
		// preference and updateFSMTransitionTable decide otherwise.
		fsmTransitionTable = new FSMTransitionTable(sashFormParent, this);
		fsmTransitionTable.setVisible(false);

		// Applies the stored preference, then listens for later changes; the listener is removed
		// in dispose.
		setTransitionTableDisabled(DVTPlugin
				.getDefault()
				.getPreferenceStore()
				.getBoolean("designdiagrams.fsm_transition_table_disabled"));
		DVTPlugin.getDefault().getPreferenceStore()
				.addPropertyChangeListener(transitionTableEnabledPreferenceListener);

		// Layout name is read as a string and parsed by setInspectLayout(String), so a missing or
		// unknown value shows no inspect panel.
		setInspectLayout(
				DVTPlugin.getDefault().getCombinedPreferenceStore()
						.getString("inspect.diagram_editor_layout"));
		DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(inspectLayoutPreferenceListener);

		updateActiveContext();

		// These actions must exist before updateToolBarActions adds them to the toolbar.
		pinAction = new DPinAction(this);
		inspectLayoutAction = new DEditorToolbarDialogAction(this, "Inspect Panel...", DVTImages.INSPECT_LAYOUT,
				DInspectLayoutDialog::new);
		saveAsAction = new DEditorToolbarDialogAction(this, DMessages.DiagramPanel_SaveAs_Button_TT,
				DVTImages.IMG_TAB_GRAPHVIZ_SAVEAS, DSaveAsDialog::new);

		updateToolBarActions();
		addCanvasActions();
		addGlobalActions();

		// Floating widgets are created before their focus listeners are installed on the canvas.
		FWidgetFactory.INSTANCE.createWidgets(this);
		installFNotificationListeners();

		// here I don't need an explicit refresh event, I update the diagram
		// right when the part is built because I already have the selection
		updateEditor();
	}

	/**
	 * Deactivates the previous diagram context before activating the one for the current input,
	 * because the input diagram can change between updates; nothing happens when the site offers
	 * no context service.
	 */
	private void updateActiveContext() {
		IContextService contextService = getSite().getService(IContextService.class);
		if (contextService == null) {
			return;
		}
		if (diagramContext != null) {
			contextService.deactivateContext(diagramContext);
		}
		diagramContext = contextService.activateContext(computeActiveContextName());
	}

	/**
	 * Non-FSM diagrams, and FSM diagrams without a named element, use the design context; for
	 * example, an FSM diagram whose element's language kind has PLUGIN_ID "x" gives
	 * "x.diagrams.fsm.editor.actions.context".
	 */
	private String computeActiveContextName() {
		DDiagram diagram = getInput().getDiagram();
		if (!(diagram instanceof FSMDiagram)) {
			return DESIGN_DIAGRAM_CONTEXT;
		}
		IRfNamedElement namedElement = ((FSMDiagram) diagram).getNamedElement();
		if (namedElement == null) {
			return DESIGN_DIAGRAM_CONTEXT;
		}
		return MessageFormat.format(FSM_DIAGRAM_CONTEXT, namedElement.getLanguageKind().PLUGIN_ID);
	}

	/**
	 * The display mouse-down filter for floating notifications is active only while the canvas has
	 * focus; the dispose listener drops the focus listener together with the canvas.
	 */
	private void installFNotificationListeners() {
		fFocusListener = new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				FMouseDownFilterListener.INSTANCE.removeDisplayFilter(getFNotificationHostCanvas());
			}

			@Override
			public void focusGained(FocusEvent e) {
				FMouseDownFilterListener.INSTANCE.addDisplayFilter(getFNotificationHostCanvas());
			}
		};

		canvas.addFocusListener(fFocusListener);

		canvas.addDisposeListener(e -> {
			if (!(e.widget instanceof Control)) {
				return;
			}
			((Control) e.widget).removeFocusListener(fFocusListener);
			fFocusListener = null;
		});
	}

	/**
	 * No-op when the table is already in the requested state. Hiding stops selection updates and
	 * clears the FSM diagram's table constructor; showing first pushes the current selection so
	 * the table matches it, then listens and gives the diagram a new FSMTransitionTableData. The
	 * diagram is then regenerated to reflect the change.
	 */
	private void setTransitionTableDisabled(boolean disabled) {

		if (fsmTransitionTable.isHidden() == disabled) {
			return;
		}

		fsmTransitionTable.hide(disabled);

		DDiagram diagram = getInput().getDiagram();

		if (fsmTransitionTable.isHidden()) {
			removeSelectionChangedListener(fsmTransitionTable.getTransitionTableSelectionChangedListener());
			if (diagram instanceof FSMDiagram) {
				((FSMDiagram) diagram).setTableConstructor(null);
			}
		} else {
			fsmTransitionTable.getTransitionTableSelectionChangedListener().selectionChanged(
					new SelectionChangedEvent(this, currentSelection));
			addSelectionChangedListener(fsmTransitionTable.getTransitionTableSelectionChangedListener());
			if (diagram instanceof FSMDiagram) {
				((FSMDiagram) diagram).setTableConstructor(new FSMTransitionTableData());
			}
		}

		updateEditor();
	}
	
	/**
	 * Preference listeners are removed first so later preference changes do not reach disposed
	 * widgets; the running generation job is cancelled before the canvas is disposed, and
	 * super.dispose runs last.
	 */
	@Override
	public void dispose() {
		DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(inspectLayoutPreferenceListener);
		DVTPlugin
				.getDefault()
				.getPreferenceStore()
				.removePropertyChangeListener(
						transitionTableEnabledPreferenceListener);
		if (fDHBreadcrumbViewer != null) {
			fDHBreadcrumbViewer.dispose();
		}
		if (fVHBreadcrumbViewer != null) {
			fVHBreadcrumbViewer.dispose();
		}
		if (fsmTransitionTable != null) {
			fsmTransitionTable.dispose();
		}
		fDHBCCache = null;
		fVHBCCache = null;

		if (updateJob != null) {
			updateJob.cancel();
		}

		FWidgetFactory.INSTANCE.disposeWidgets(this);

		canvas.dispose();

		super.dispose();
	}

	/**
	 * Returns early before createPartControl has built the toolbar. Otherwise the toolbar is
	 * rebuilt from scratch because the contributed actions at the end depend on the current input.
	 */
	private void updateToolBarActions() {
		if (toolBarManager == null) {
			return;
		}

		toolBarManager.removeAll();
		toolBarManager.add(pinAction);
		toolBarManager.add(inspectLayoutAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(new Action(DMessages.DiagramPanel_ZoomIn_Button_TT, DVTImages.IMG_GRAPHVIZ_ZOOM_IN) {
			@Override
			public void run() {
				// Zooms in by 5 increments about the viewport centre; the next action uses -5 to
				// zoom out by the same amount.
				canvas.getViewport().zoomIncrementedScaleAboutCenter(5);
			}
		});
		toolBarManager.add(new Action(DMessages.DiagramPanel_ZoomOut_Button_TT, DVTImages.IMG_GRAPHVIZ_ZOOM_OUT) {
			@Override
			public void run() {
				canvas.getViewport().zoomIncrementedScaleAboutCenter(-5);
			}
		});
		toolBarManager.add(new Action(DMessages.DiagramPanel_ZoomFitCanvas_Button_TT,
				DVTImages.IMG_GRAPHVIZ_ZOOM_FIT_CANVAS) {
			@Override
			public void run() {
				canvas.getViewport().zoomToFitCanvas();
			}
		});

		toolBarManager.add(new Separator());
		toolBarManager.add(saveAsAction);
		toolBarManager.add(new Separator());

		Set<IAction> actions = getInput().getToolbarContributor().getToolbarActions(this);
		for (IAction action : actions) {
			toolBarManager.add(action);
		}
		toolBarManager.update(true);
	}

	/**
	 * While this editor is active, the workbench Find, Delete, Previous and Next commands run the
	 * search actions.
	 */
	private void addGlobalActions() {
		IActionBars actionBars = getEditorSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), searchFocusAction);
		actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), searchClearAction);
		actionBars.setGlobalActionHandler(ActionFactory.PREVIOUS.getId(), searchPreviousAction);
		actionBars.setGlobalActionHandler(ActionFactory.NEXT.getId(), searchNextAction);
		actionBars.updateActionBars();
	}

	/**
	 * Focusing the editor also refreshes the floating notifications and the breadcrumb for the
	 * current diagram.
	 */
	@Override
	public void setFocus() {
		canvas.setFocus();

		handleFloatingNotifications();

		updateDiagramBreadcrumb();
	}

	/**
	 * Runs when an input is set, including when an editor is reused: title, tooltip and toolbar
	 * are updated, then a new diagram is generated.
	 */
	@Override
	protected void setInputWithNotify(IEditorInput input) {
		super.setInputWithNotify(input);
		setTitleToolTip(input.getToolTipText());
		setPartName(input.getName());
		updateToolBarActions();
		updateEditor();
	}

	/**
	 * False before createPartControl has created the canvas and after it is disposed.
	 */
	@Override
	protected boolean canvasReady() {
		if (canvas == null || canvas.isDisposed()) {
			return false;
		}

		return true;
	}


	@Override
	protected void setCanvasMessage(String message) {
		// Replaces the canvas content with the message as centred multiline 32-point Sans text;
		// used for progress and status text during generation.
		setCanvasContent(DText.createCenteredMultiline(message, FontFactory.getInstance().getFontData("Sans", 32, SWT.NORMAL)));
	}

	/**
	 * Falls back to a DNullDebug so the progress monitor always gets a debug object, even when the
	 * canvas is gone.
	 */
	private DDebug getCanvasDebug() {
		return (canvasReady() ? canvas.getDebug() : new DNullDebug());
	}

	@Override
	public void updateEditor() {
		// No update happens unless the plugin's collect().c() check returns true.
		if (!DVTPlugin.getDefault().collect().c()) {
			return;
		}

		// Update is not possible when the canvas has not been created or was
		// yet to be disposed.
		if (!canvasReady()) {
			return;
		}

		// A previous diagram generation is cancelled; the shared rule keeps generations from
		// running at the same time.
		if (updateJob != null) {
			updateJob.cancel();
		}

		// The job body runs off the UI thread; its name includes the input name so it can be told
		// apart in the progress view.
		updateJob = new StoppableJob("Generating Diagram - " + getInput().getName()) {
			@Override
			protected IStatus stoppableRun(IProgressMonitor monitor) {
				// Scale is read before generation so the new content can keep the current zoom
				// level.
				double lastScale = canvas.getViewport().getExpScale();
				// The wrapped monitor shows progress messages on the canvas through
				// setCanvasMessage.
				final DProgressMonitor dMonitor = DProgressMonitor.wrap(monitor,
						(Consumer<String>) DDiagramEditor.this::setCanvasMessage, () -> getCanvasDebug());
				final DDiagramEditorInput input = getInput();
				setCanvasMessage("Generating diagram...");

				// A null result stands for a failed or cancelled generation.
				final DObject result = input.getDiagram().getSceneGenerator().generate(dMonitor);
				if (result == null) {
					// if generation fails then don't touch current content; run the
					// failure action unless the monitor was canceled
					if (!dMonitor.isCanceled() && input.hasFailedDiagramAction()) {
						// The failure action is deferred until the job is done, so it runs after
						// this job finishes rather than inside its body.
						addJobChangeListener(new JobChangeAdapter() {
							public void done(IJobChangeEvent event) {
								input.getFailedDiagramAction().run();
							}
						});
					}
				} else {
					// The content contributor chooses which objects of the new scene receive
					// focus; the breadcrumb is refreshed only after new content is shown.
					setCanvasContent(result, input.getMiscContributor().getFocusedObjects(DDiagramEditor.this, result),
							lastScale);
					updateDiagramBreadcrumb();
				}

				// These steps run whether or not generation succeeded: the table and notifications
				// follow the input, the old selection is cleared, the search runs again on the new
				// scene and the editor's objection is cleared.
				updateFSMTransitionTable(input);

				notifyFSMDiagramStartingConfig(input);

				mouseManager.clearSelection();
				searchManager.refreshSearch();
				ObjectionManager.getInstance().clear(Objection.DIAGRAM_EDITOR);
				// Cancelled and failed generations both report CANCEL_STATUS.
				return (result != null ? Status.OK_STATUS : Status.CANCEL_STATUS);
			}

		};
		// schedule returns at once, so the context and waveform info bar below are updated on the
		// caller's thread without waiting for the job.
		updateJob.setPriority(Job.LONG);
		updateJob.setRule(updateRule);
		updateJob.schedule();

		updateActiveContext();

		updateWaveformInfoGUI();
	}

	/**
	 * Called from the generation job. A non-empty contributor replaces the table field with its
	 * own table, hidden according to the preference; otherwise the current table is hidden. The
	 * view is then refreshed synchronously on the UI thread.
	 */
	@Override
	protected void updateFSMTransitionTable(DDiagramEditorInput input) {
		DTransitionTableContributor transitionTableContributor = input.getTransitionTableContributor();
		if (transitionTableContributor != DTransitionTableContributor.EMPTY) {
			fsmTransitionTable = transitionTableContributor.getTransitionTable(this);
			fsmTransitionTable
					.hide(DVTPlugin.getDefault().getPreferenceStore()
							.getBoolean("designdiagrams.fsm_transition_table_disabled"));
		} else {
			fsmTransitionTable.hide(true);
		}
		Utils.safeRunSynchInUIThread(() -> fsmTransitionTable.updateTransitionTableView());
	}

	/**
	 * Shows a notification only for FSM diagrams whose configuration contains
	 * REMOVE_LOOPBACK_TRANSITIONS; the notification is built with asyncExec because this runs on
	 * the job's thread.
	 */
	private void notifyFSMDiagramStartingConfig(DDiagramEditorInput input) {
		if (input == null) {
			return;
		}
		DDiagram candidateDiagram = input.getDiagram();
		if (!(candidateDiagram instanceof FSMDiagram)) {
			return;
		}

		FSMDiagramConfiguration config = ((FSMDiagram)candidateDiagram).getConfig();
		if (config == null) {
			return;
		}

		if (!config.contains(FSMDiagramConfiguration.FSMDiagramConfigurationKey.REMOVE_LOOPBACK_TRANSITIONS )) {
			return;
		}
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Notify that loopback transitions are not shown.
				new SimpleDVTNotification(DDiagramEditor.this, SWT.HORIZONTAL, "FSM Diagram Notification")
					.setText(DFSMActionMessages.explicitLoopbackNotShow)
					.setShowPreferenceKey("designdiagrams.fsm_show_notifications")
					.create();
			}
		});

	}
	
	/**
	 * Check if WFI can or should be visible in this editor.
	 */
	private void updateWaveformInfoGUI() {
		// Trace diagrams always ask for the bar, schematic diagrams follow their configuration's
		// flag, and every other diagram, a missing input or a missing schematic configuration
		// hides it.
		DDiagramEditorInput input = getInput();

		if (input == null) {
			hideWaveformInfoBar();
			return;
		}

		DDiagram diagram = input.getDiagram();

		if (diagram instanceof DTraceAllDiagram) {
			showWaveformInfoBar();
		} else if (diagram instanceof DTracePathDiagram) {
			showWaveformInfoBar();
		} else if (diagram instanceof DSchematicDiagram) {
			NLConfig config = ((DSchematicDiagram) diagram).getConfig();

			if (config == null) {
				hideWaveformInfoBar();
				return;
			}

			if (config.getSchematicShowWaveformInfo()) {
				showWaveformInfoBar();
			} else {
				hideWaveformInfoBar();
			}
		} else {
			// Default hide WFI.
			hideWaveformInfoBar();
		}
	}

	/**
	 * Does nothing if the bar is disposed or lacks GridData; otherwise it excludes the bar from
	 * the grid so it takes no space, clears the text and asks for a new layout.
	 */
	private void hideWaveformInfoBar() {
		if (waveformInfoBar.isDisposed()) {
			return;
		}

		Object layoutData = waveformInfoBar.getLayoutData();
		if (!(layoutData instanceof GridData)) {
			return;
		}
		GridData gridData = (GridData) layoutData;

		gridData.exclude = true;
		waveformInfoBar.setVisible(false);
		waveformInfoText.setText("");
		waveformInfoBar.requestLayout();
	}

	/**
	 * If the project has no waveform info text, the method returns and the bar keeps whatever
	 * state it had before.
	 */
	private void showWaveformInfoBar() {
		if (waveformInfoBar.isDisposed()) {
			return;
		}

		Object layoutData = waveformInfoBar.getLayoutData();
		if (!(layoutData instanceof GridData)) {
			return;
		}
		GridData gridData = (GridData) layoutData;

		String waveformInfoString = DVTWaveViewIDEFactory.getInstance()
				.getWaveformInfoBarString(getProject(), false);
		if (waveformInfoString == null) {
			return;
		}

		gridData.exclude = false;
		waveformInfoBar.setVisible(true);
		waveformInfoText.setText(waveformInfoString);
		waveformInfoBar.requestLayout();
	}

	/**
	 * Only unpinning affects other editors; they are pinned with true, which does not recurse
	 * further. For example, with B unpinned and a new editor C calling setPinned(false), B becomes
	 * pinned and C is the editor open will reuse.
	 */
	public void setPinned(boolean isPinned) {
		this.isPinned = isPinned;
		if (pinAction != null) {
			pinAction.setChecked(this.isPinned);
		}

		if (!this.isPinned) {
			diagramEditorsAsStream().filter(editor -> editor != this && !editor.isPinned())
					.forEach(editor -> editor.setPinned(true));
		}
	}

	public void setHideSideEffects(boolean hideSideEffects) {
		this.hideSideEffects = hideSideEffects;
	}

	public boolean hideSideEffects() {
		return hideSideEffects;
	}

	public boolean isPinned() {
		return isPinned;
	}
	
	public InspectLayout getInspectLayout() {
		return inspectLayout;
	}
	
	/**
	 * No-op when the layout is unchanged. HIDDEN hides the panel, stops selection updates and
	 * deactivates the inspect context; any other layout shows the panel, pushes the current
	 * selection to it first, then listens and activates the context.
	 */
	private void setInspectLayout(InspectLayout layout) {
		if (inspectLayout == layout) {
			return;
		}
		inspectLayout = layout;
		if (inspectLayout == InspectLayout.HIDDEN) {
			inspectComponent.setVisible(false);
			removeSelectionChangedListener(inspectSelectionChangedListener);
			// Deactivate Inspect View context.
			IContextService contextService = getSite().getService(IContextService.class);
			if (contextService != null) {
				contextService.deactivateContext(inspectContext);
			}
		} else {
			inspectComponent.setVisible(true);
			inspectSelectionChangedListener.selectionChanged(new SelectionChangedEvent(
					this, currentSelection));
			addSelectionChangedListener(inspectSelectionChangedListener);
			// Activate Inspect View context.
			IContextService contextService = getSite().getService(IContextService.class);
			if (contextService != null) {
				inspectContext = contextService.activateContext("ro.evvono.dvt.ui.inspect.view.actions.context");
			}
		}

		// The resize listener is attached only for AUTOMATIC; since unchanged layouts return
		// early, it is not added twice.
		if (inspectLayout == InspectLayout.AUTOMATIC) {
			sashForm.addListener(SWT.Resize, sashFormResizeListener);
		} else {
			sashForm.removeListener(SWT.Resize, sashFormResizeListener);
		}

		applyInspectLayout();
	}

	/**
	 * A null name raises NullPointerException and an unknown name raises IllegalArgumentException
	 * in valueOf; both end as HIDDEN, while a name such as "VERTICAL" maps to its constant.
	 */
	private void setInspectLayout(String layoutName) {
		InspectLayout layout = InspectLayout.HIDDEN;
		try {
			layout = InspectLayout.valueOf(layoutName);
		} catch (NullPointerException | IllegalArgumentException e) {
			// Default to hidden.
			layout = InspectLayout.HIDDEN;
		}
		setInspectLayout(layout);
	}

	/**
	 * VERTICAL and HORIZONTAL force the orientation. AUTOMATIC picks side-by-side for a wide sash,
	 * for example 800x400 gives HORIZONTAL and 300x600 gives VERTICAL, and keeps the current
	 * orientation while either size is zero. HIDDEN leaves the orientation unchanged.
	 */
	private void applyInspectLayout() {
		int orientation = sashForm.getOrientation();
		if (inspectLayout == InspectLayout.VERTICAL) {
			orientation = SWT.VERTICAL;
		} else if (inspectLayout == InspectLayout.HORIZONTAL) {
			orientation = SWT.HORIZONTAL;
		} else if (inspectLayout == InspectLayout.AUTOMATIC) {
			Point sashSize = sashForm.getSize();
			if (sashSize.x != 0 && sashSize.y != 0) {
				orientation = (sashSize.x > sashSize.y ? SWT.HORIZONTAL : SWT.VERTICAL);
			}
		}
		sashForm.setOrientation(orientation);
		sashForm.layout();
	}

	/**
	 * May be called off the UI thread, so the update is posted. The label shows text such as "3 of
	 * 7", or is empty when there are no matches, and Previous and Next are enabled only when total
	 * is nonzero.
	 */
	public void setSearchMatches(int current, int total) {
		Display.getDefault().asyncExec(() -> {
			if (!searchMatchesLabel.isDisposed()) {
				searchMatchesLabel.setText(total == 0 ? "" : current + " of " + total);
			}
			searchPreviousAction.setEnabled(total != 0);
			searchNextAction.setEnabled(total != 0);
		});
	}
	
	@Override
	public boolean isSaveAsAllowed() {
		// Save As opens the save dialog action; normal save does nothing and the editor never
		// reports itself dirty.
		return true;
	}

	@Override
	public void doSaveAs() {
		saveAsAction.run();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * Uses the active workbench window, so only editors on its active page are returned.
	 */
	public static Stream<DDiagramEditor> diagramEditorsAsStream() {
		return diagramEditorsAsStream(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	/**
	 * getEditor(false) does not restore editors, so editors not yet instantiated give null and are
	 * removed by the instanceof filter; a missing window or page gives an empty stream.
	 */
	public static Stream<DDiagramEditor> diagramEditorsAsStream(IWorkbenchWindow activeWorkbenchWindow) {
		if (activeWorkbenchWindow == null) {
			return Stream.empty();
		}
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null) {
			return Stream.empty();
		}
		return Arrays.stream(activePage.findEditors(null, ID, IWorkbenchPage.MATCH_ID)) //
				.map(editorReference -> editorReference.getEditor(false)) //
				.filter(editorPart -> editorPart instanceof DDiagramEditor)
				.map(editorPart -> DDiagramEditor.class.cast(editorPart));
	}


	/**
	 * MATCH_NONE always opens a separate activated editor; a null input or any exception, which is
	 * logged, returns null.
	 */
	public static IEditorPart openNew(DDiagramEditorInput input) {
		try {
			if (input == null) {
				return null;
			}
			IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			return activePage.openEditor(input, ID, true, IWorkbenchPage.MATCH_NONE);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} 
		return null;
	}

	/**
	 * Replaces the input of the given editor and activates it; failures are logged and not thrown.
	 */
	public static void openReuse(DDiagramEditor diagramEditor, DDiagramEditorInput input) {
		try {
			if (input == null) {
				return;
			}
			final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			activePage.reuseEditor(diagramEditor, input);
			activePage.activate(diagramEditor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Preference order: activate an editor whose input equals the new one, else reuse the first
	 * unpinned editor, else open a new editor. Missing workbench, window or page ends the call
	 * quietly, and exceptions are logged.
	 */
	public static void open(DDiagramEditorInput input) {
		try {
			if (input == null) {
				return;
			}
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench == null) {
				return;
			}

			final IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null) {
				return;
			}
			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage == null) {
				return;
			}

			// Check if there is an editor with the same input.
			// If there is, activate that editor.
			Optional<DDiagramEditor> sameInput = diagramEditorsAsStream() //
					.filter(editor -> input.equals(editor.getInput())).findFirst();
			if (sameInput.isPresent()) {
				activePage.activate(sameInput.get());
				return;
			}

			Optional<DDiagramEditor> unpinnedEditor = diagramEditorsAsStream() //
					.filter(editor -> !editor.isPinned()).findFirst();
			if (unpinnedEditor.isPresent()) {
				activePage.reuseEditor(unpinnedEditor.get(), input);
				activePage.activate(unpinnedEditor.get());
				return;
			}

			activePage.openEditor(input, ID, true, IWorkbenchPage.MATCH_NONE);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Both inherited listener lists are notified by fireSelectionChanged, in this order.
	 */
	private final ListenerList[] selectionChangedListenerLists = new ListenerList[] {
		staticSelectionChangedListeners, selectionChangedListeners
	};

	@Override
	protected void fireSelectionChanged(final Set<DSelectable> selection) {
		// Runs on the UI thread; the selection snapshot is built there so listeners always see the
		// current diagram. The objection is cleared only for a non-empty selection.
		Display.getDefault().asyncExec(() -> {
			currentSelection = new DDiagramEditorSelection(getInput().getDiagram(), selection);
			ObjectionManager.getInstance().conditionalClear(selection != null && !selection.isEmpty(),
					Objection.DIAGRAM_EDITOR_CHANGED_SELECTION);

			final SelectionChangedEvent event = new SelectionChangedEvent(this, currentSelection);
			for (ListenerList listenerList : selectionChangedListenerLists) {
				for (final Object listener : listenerList.getListeners()) {
					// SafeRunnable handles an exception from one listener, so the remaining
					// listeners are still notified.
					SafeRunnable.run(new SafeRunnable() {
						public void run() {
							((ISelectionChangedListener) listener).selectionChanged(event);
						}
					});
				}
			}
		});
	}

	@Override
	public Composite getNotificationsHostComposite() {
		return fNotificationsHostComposite;
	}

	/**
	 * fTopContainer is a single-column grid with the notifications composite on top and
	 * fControlParent filling the rest. fControlParent's layout matches the parent's layout type,
	 * though createPartControl then gives it a two-column grid.
	 */
	private void createNotificationsHostComposite(Composite parent) {
		fTopContainer = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(fTopContainer);

		fNotificationsHostComposite = new Composite(fTopContainer, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(fNotificationsHostComposite);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(fNotificationsHostComposite);

		fControlParent = new Composite(fTopContainer, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(fControlParent);
		if (parent.getLayout() instanceof FillLayout) {
			FillLayout layout = new FillLayout();
			fControlParent.setLayout(layout);
		} else if (parent.getLayout() instanceof GridLayout) {
			GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(fControlParent);
		}
	}

	/**
	 * Returns null for other breadcrumb types and before the requested viewer has been created.
	 */
	@Override
	public AbstractBreadcrumbViewer getBreadcrumbViewer(Class<?> breadcrumbType) {
		if (breadcrumbType == DHBreadcrumbViewer.class) {
			return fDHBreadcrumbViewer;
		} else if (breadcrumbType == VHBreadcrumbViewer.class) {
			return fVHBreadcrumbViewer;
		}
		return null;
	}

	/**
	 * Skips the call once the top container is gone; a type without breadcrumb utilities is hidden
	 * instead of created. Any failure is logged so building a breadcrumb cannot break the editor.
	 */
	@Override
	public void createBreadcrumb(Class<?> breadcrumbType, AbstractBreadcrumbConfiguration cursorScope) {
		try {
			if (fTopContainer == null || fTopContainer.isDisposed()) {
				return;
			}

			AbstractBreadcrumbUtils breadcrumbUtils = getBreadcrumbUtils(breadcrumbType);
			if (breadcrumbUtils == null) { // UNSUPPORTED BREADCRUMB
				hideBreadcrumb(breadcrumbType);
			} else if (breadcrumbType == DHBreadcrumbViewer.class) {
				fDHBreadcrumbViewer = new DHBreadcrumbViewer(this, fTopContainer);
			} else if (breadcrumbType == VHBreadcrumbViewer.class) {
				fVHBreadcrumbViewer = new VHBreadcrumbViewer(this, fTopContainer);
			}
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * The DH type always uses the shared diagram utilities. The VH type needs an ICHDiagram:
	 * CHDiagram uses the VLOG utilities, CHDiagram2 and CHActionDiagram use their wrapper's
	 * language kind, and every case without utilities hides the VH breadcrumb and returns null.
	 */
	@Override
	public AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> breadcrumbType) {
		if (breadcrumbType == DHBreadcrumbViewer.class) {
			return DiagramBreadcrumbUtils.getInstance();
		} else if (breadcrumbType == VHBreadcrumbViewer.class) {
			DDiagram diagram = getInput().getDiagram();
			if (!(diagram instanceof ICHDiagram)) {
				hideBreadcrumb(VHBreadcrumbViewer.class);
				return null;
			}
			if (diagram instanceof CHDiagram) {
				return VHDiagramBreadcrumbUtils.getUtils(LanguageKind.VLOG);
			}

			IDVTElementWrapper wrapper = null;

			if (diagram instanceof CHDiagram2) {
				wrapper = ((CHDiagram2) diagram).getWrapper();
			}

			if (diagram instanceof CHActionDiagram) {
				wrapper = ((CHActionDiagram) diagram).getWrapper();
			}
			if (wrapper == null) {
				hideBreadcrumb(VHBreadcrumbViewer.class);
				return null;
			}

			VHBreadcrumbUtils utils = VHDiagramBreadcrumbUtils.getUtils(wrapper.getLanguageKind());
			if (utils == null) {
				hideBreadcrumb(VHBreadcrumbViewer.class);
			}
			return utils;
		}

		return null;
	}

	/**
	 * Sets the selection, fires it to listeners (asynchronously) and marks each element as
	 * selected on the canvas.
	 */
	public void testSetSelection(ISelection selection) {
		DDiagramEditorSelection dSelection = (DDiagramEditorSelection)selection;
		currentSelection = dSelection;
		fireSelectionChanged(dSelection.getElements());
		for (DSelectable element : dSelection.getElements()) {
			element.select(true, "");
		}
	}

	/**
	 * Diagrams without a breadcrumb hide both viewers. Top path diagrams store their breadcrumb
	 * input on the input's resource under the DH key and hide the VH viewer; ICH diagrams store
	 * theirs under the VH key and hide the DH viewer; the matching viewer is then refreshed on the
	 * UI thread. Other diagrams with breadcrumbs refresh both viewers.
	 */
	@Override
	protected void updateDiagramBreadcrumb() {
		DDiagram diagram = getInput().getDiagram();
		if (!AbstractBreadcrumbUtilsCommon.isDiagramWithBreadcrumb(diagram)) {
			if (hasBreadcrumb(DHBreadcrumbViewer.class)) {
				fDHBreadcrumbViewer.hideBreadcrumb();
			}
			if (hasBreadcrumb(VHBreadcrumbViewer.class)) {
				fVHBreadcrumbViewer.hideBreadcrumb();
			}
			return;
		}

		if (diagram instanceof DTopPathDiagram || diagram instanceof ICHDiagram) {

			if (diagram instanceof DTopPathDiagram) {
				if (hasBreadcrumb(VHBreadcrumbViewer.class)) {
					Display.getDefault().asyncExec(() -> {
						fVHBreadcrumbViewer.hideBreadcrumb();
					});
				}
				NLConfig config = ((DTopPathDiagram) diagram).getConfig();
				if (config == null) {
					return;
				}

				// A missing breadcrumb input or segment list leaves the breadcrumb untouched.
				List<BreadcrumbSegment> breadcrumb = config.getBreadcrumbInput() != null ? config.getBreadcrumbInput().getInputSegments() : null;
				if (breadcrumb == null) {
					return;
				}
				if (getInput().getDiagram() != null) {
					IResource resource = getInput().getAdapter(IResource.class);
					if (resource != null) {
						try {
							BreadcrumbInput bcInput = new BreadcrumbInput(getProject(), breadcrumb, getBreadcrumbUtils(
								DHBreadcrumbViewer.class).getBreadcrumbSerializer());
							resource.setSessionProperty(IDVTConstants.DH_BREADCRUMB_QN, bcInput);
						} catch (CoreException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
				}
				Utils.safeRunSynchInUIThread(() -> updateBreadcrumb(DHBreadcrumbViewer.class, null));
			} else { // here for sure diagram is instance of ICHDiagram
				if (hasBreadcrumb(DHBreadcrumbViewer.class)) {
					Display.getDefault().asyncExec(() -> {
						fDHBreadcrumbViewer.hideBreadcrumb();
					});
				}
				CHConfig config = ((ICHDiagram) diagram).getConfig();
				if (config == null) {
					return;
				}
				BreadcrumbInput breadcrumbInput = config.getBreadcrumbInput();
				List<BreadcrumbSegment> breadcrumb = breadcrumbInput == null ? null : breadcrumbInput.getInputSegments();
				if (breadcrumb == null) {
					return;
				}

				if (getInput().getDiagram() != null) {
					IResource resource = getInput().getAdapter(IResource.class);
					if (resource != null) {
						try {
							AbstractBreadcrumbUtils breadcrumbUtils = getBreadcrumbUtils(VHBreadcrumbViewer.class);
							// Without VH utilities nothing is stored and the viewer is not
							// refreshed.
							if (breadcrumbUtils == null) {
								return;
							}
							BreadcrumbInput bcInput = new BreadcrumbInput(getProject(), breadcrumb, breadcrumbUtils.getBreadcrumbSerializer());
							resource.setSessionProperty(IDVTConstants.VH_BREADCRUMB_QN, bcInput);
						} catch (CoreException e) {
							DVTLogger.INSTANCE.logError(e);
						}
					}
				}
				Utils.safeRunSynchInUIThread(() -> updateBreadcrumb(VHBreadcrumbViewer.class, null));
			}
		} else {
			Utils.safeRunSynchInUIThread(() -> updateBreadcrumb(DHBreadcrumbViewer.class, null));
			Utils.safeRunSynchInUIThread(() -> updateBreadcrumb(VHBreadcrumbViewer.class, null));
		}
	}

	public void close() {
		// Posted to the UI thread, so it can be called from any thread; false closes without a
		// save prompt.
		Display.getDefault().asyncExec(() -> getSite().getPage().closeEditor(this, false));
	}

	@Override
	public Canvas getFNotificationHostCanvas() {
		return canvas;
	}

	@Override
	public DVTProjectionViewer getFNotificationHostTextViewer() {
		// The editor has no text viewer for floating notifications, only the canvas.
		return null;
	}
}
