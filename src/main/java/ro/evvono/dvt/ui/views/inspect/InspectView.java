/*
 * An Eclipse view shows inspect results either in a text component or, when a working browser
 * exists, in a browser diagram component, swapped through a StackLayout. Events reach it through
 * the inherited update loop over ALL_ACTIVE_INSTANCES, which calls the overrides here. A pinned or
 * hidden instance skips the event, and a hidden one stores it in lastEventIgnoredNotVisible, which
 * the part listener replays when the view is activated or becomes visible. The toolbar preferences
 * button tracks whether a non-Mermaid browser diagram is on top.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.contexts.IContextService;

import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.mermaid.MermaidPayload;
import ro.evvono.dvt.diagrams.tables.TableExportFormat;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class InspectView extends InspectViewCommon {

    /**
     * A shared instance handed out by getInstance; views the workbench creates are tracked
     * separately in ALL_ACTIVE_INSTANCES.
     */
    private static InspectView INSTANCE;

    private static final Object SYNC_OBJECT = new Object();

    /**
     * Creates the instance under SYNC_OBJECT when none exists yet, then returns the stored one.
     */
    public static InspectView getInstance() {
        if (INSTANCE == null) {
            synchronized (SYNC_OBJECT) {
                INSTANCE = new InspectView();
            }
        }
        return INSTANCE;
    }

    /**
     * Replays a pending ignored event when an inspect view is activated or shown; the other part
     * notifications do nothing.
     */
    private final IPartListener2 fPartListener = new IPartListener2() {
        @Override
        public void partActivated(IWorkbenchPartReference partRef) {
            // Update on activation of view and no dock change
            if (!(partRef.getPart(false) instanceof InspectView))
                return;

            // The replay goes through update, which walks every active instance, not only the one
            // just activated.
            if (lastEventIgnoredNotVisible != null)
                update(lastEventIgnoredNotVisible);
        }

        @Override
        public void partBroughtToTop(IWorkbenchPartReference partRef) {
        }

        @Override
        public void partClosed(IWorkbenchPartReference partRef) {
        }

        @Override
        public void partDeactivated(IWorkbenchPartReference partRef) {
        }

        @Override
        public void partOpened(IWorkbenchPartReference partRef) {
        }

        @Override
        public void partHidden(IWorkbenchPartReference partRef) {
        }

        @Override
        public void partVisible(IWorkbenchPartReference partRef) {
            // call update here on first toggle to show
            if (!(partRef.getPart(false) instanceof InspectView))
                return;

            if (lastEventIgnoredNotVisible != null)
                update(lastEventIgnoredNotVisible);
        }

        @Override
        public void partInputChanged(IWorkbenchPartReference partRef) {
        }
    };

    /** component used for diagrams */
    private InspectViewBrowserComponent fBrowserViewComponent;

    /**
     * The parent whose StackLayout decides which component is on top; layoutInspectView later
     * relays it out.
     */
    private Composite fParent;

    private final StackLayout fLayout = new StackLayout();

    /**
     * An event skipped because the view was hidden; updateInspectInstanceLastIgnoredEvent sets it
     * and the part listener replays it.
     */
    private InspectViewUpdateEvent lastEventIgnoredNotVisible;

    private OpenInspectAction fCloneInspectAction = new OpenInspectAction();

    private PinInspectAction fPinInspectAction = new PinInspectAction();

    private OpenPreferencesAction fOpenPreferencesAction = new OpenPreferencesAction();

    /**
     * Kept as a field so the same item can be added to the toolbar and later removed by identity.
     */
    private IContributionItem OpenPreferencesItem = new ActionContributionItem(fOpenPreferencesAction);

    /**
     * Stored by createToolBar so changePreferencesButtonVisibility can add or remove the
     * preferences item later.
     */
    private IToolBarManager toolBarManager;

    // # accessed on different threads through getter and setter
    private volatile boolean fJavascriptDiagramVisibility;

    /**
     * Registers this instance first, so update can reach it. Both components share the parent so
     * the StackLayout can flip between them. The browser component field stays null when no
     * working browser exists, and the browser-related checks test for that.
     */
    @Override
    public void createPartControl(Composite parent) {
        // Keep track of this view's instance, used to check if we need to refresh
        ALL_ACTIVE_INSTANCES.add(this);

        fParent = parent;
        fParent.setLayout(fLayout);

        // create the inspect component
        fInspectViewComponent = new InspectViewComponent(fParent);

        // create the javascript diagram component
        if (EclipseUtils.hasWorkingBrowser())
            fBrowserViewComponent = new InspectViewBrowserComponent(fParent);

        // set the controls
        fLayout.topControl = fInspectViewComponent;

        // Add the window part listener
        DVTUiUtils.getActivePage().addPartListener(fPartListener);

        // activate context
        IContextService contextService = getSite().getService(IContextService.class);
        // If the context service is unavailable, the key-binding context is simply not activated.
        if (contextService != null)
            contextService.activateContext(InspectView.INSPECT_VIEW_CONTEXT_ID);

        createToolBar();
    }

    /**
     * Rebuilds the view toolbar with the pin action, then the clone action; the preferences item
     * is added only by changePreferencesButtonVisibility.
     */
    public void createToolBar() {
        // Create the toolBar with the pin and clone actions
        IActionBars actionBars = getViewSite().getActionBars();
        toolBarManager = actionBars.getToolBarManager();

        // Clearing first keeps repeated calls from adding the actions twice.
        toolBarManager.removeAll();

        if (toolBarManager.getItems().length > 0) {
            toolBarManager.add(new Separator());
        }

        toolBarManager.add(fPinInspectAction);
        toolBarManager.add(fCloneInspectAction);
        toolBarManager.update(true);
    }

    @Override
    public void setFocus() {
        // Focus always goes to the text component, even while the browser is on top.
        fInspectViewComponent.setFocus();
    }

    /**
     * True while a non-Mermaid browser diagram is shown; volatile because the flag is read and
     * written from different threads.
     */
    public boolean javascriptDiagramComponentIsVisible() {
        return fJavascriptDiagramVisibility;
    }

    /**
     * update clears lastEvent once an event is handled, so this is non-null only while an event is
     * skipped or pending.
     */
    public Object getLastContent() {
        return lastEvent == null ? null : lastEvent.getElement();
    }

    @Override
    protected void updateInspectInstanceLastIgnoredEvent(InspectView inspectViewInstance,
            InspectViewUpdateEvent event) {
        inspectViewInstance.lastEventIgnoredNotVisible = event;
    }

    /**
     * Ignore the update event if the view is pinned or not visible. This requires a sync operation on the UI.
     */
    @Override
    protected boolean shouldIgnoreUpdateEvent(InspectView inspectViewInstance, InspectViewUpdateEvent event) {
        // A pinned view drops the event without storing it for replay; lastEvent still holds it,
        // because update skips the clearing step.
        if (inspectViewInstance.fPinInspectAction.isChecked())
            return true;
        // syncExec blocks until the UI thread has run the check, and the one-element array carries
        // its result back out of the lambda.
        boolean[] viewVisible = new boolean[1];
        Display display = DVTUiUtils.getActiveWorkbenchShell().getDisplay();
        display.syncExec(() -> {
            viewVisible[0] = ViewsUtils.isViewVisible(inspectViewInstance);
        });
        // A hidden view remembers the event, so it is shown when the part listener sees the view
        // become visible.
        if (!viewVisible[0]) {
            updateInspectInstanceLastIgnoredEvent(inspectViewInstance, event);
            return true;
        }
        return false;
    }

    @Override
    protected boolean shouldUpdateBrowserInspect(InspectView inspectViewInstance, InspectViewUpdateEvent event) {
        // The browser is used only for browser-diagram events and only when the component and its
        // browser exist; otherwise updateInspect handles the event.
        if (event.getType() == InspectViewUpdateEventCommon.TYPE.BROWSER_DIAGRAM
                && inspectViewInstance.fBrowserViewComponent != null
                && inspectViewInstance.fBrowserViewComponent.getBrowser() != null)
            return true;
        return false;
    }

    /**
     * Shows or hides the preferences button in the toolbar, depending on the displayed diagram
     */
    private void changePreferencesButtonVisibility(InspectView inspectViewInstance, boolean isVisible) {
        // Returns early when nothing changes; for example, two text results in a row both pass
        // false, and the second call stops here.
        if (isVisible == inspectViewInstance.fJavascriptDiagramVisibility)
            return;

        // The flag changes at once on the calling thread, while the toolbar change runs later on
        // the UI thread.
        inspectViewInstance.fJavascriptDiagramVisibility = isVisible;
        Display display = DVTUiUtils.getActiveWorkbenchShell().getDisplay();
        display.asyncExec(() -> {
            IToolBarManager toolBarManager = inspectViewInstance.toolBarManager;
            if (isVisible) {
                toolBarManager.add(inspectViewInstance.OpenPreferencesItem);
            } else {
                toolBarManager.remove(inspectViewInstance.OpenPreferencesItem);
            }
            toolBarManager.update(true);
        });
    }

    @Override
    protected void updateBrowserInspect(InspectView inspectViewInstance, InspectViewUpdateEvent event) {
        // Any payload other than a JavascriptDiagramPayload is passed to the component as null.
        Object element = event.getElement();

        if (element instanceof JavascriptDiagramPayload) {
            JavascriptDiagramPayload jsDiagram;
            if ((jsDiagram = (JavascriptDiagramPayload) element) == (JavascriptDiagramPayload) element) {
                inspectViewInstance.fBrowserViewComponent.generateJavascriptDiagram(jsDiagram);
            }
        } else {
            inspectViewInstance.fBrowserViewComponent.generateJavascriptDiagram(null);
        }

        // The browser goes on top here, but layoutInspectView applies the layout afterwards.
        inspectViewInstance.fLayout.topControl = inspectViewInstance.fBrowserViewComponent.getBrowser();
        // The preferences button shows for every browser event except Mermaid payloads, including
        // those passed on as null above.
        changePreferencesButtonVisibility(inspectViewInstance, !(event.getElement() instanceof MermaidPayload));
    }

    @Override
    protected void updateInspect(InspectView inspectViewInstance, InspectViewUpdateEvent event) {
        // Text results put the inspect component back on top.
        inspectViewInstance.fInspectViewComponent.update(event);
        inspectViewInstance.fLayout.topControl = inspectViewInstance.fInspectViewComponent;
        // JS Diagram is not visible in this case
        changePreferencesButtonVisibility(inspectViewInstance, false);
    }

    /**
     * Refreshes the browser diagram component of every active instance
     */
    @Override
    public void refreshBrowserInspect() {
        // Instances without a working browser have no browser component and are skipped.
        for (InspectView instance : ALL_ACTIVE_INSTANCES)
            if (instance.fBrowserViewComponent != null)
                instance.fBrowserViewComponent.refresh();
    }

    @Override
    protected void layoutInspectView(InspectView inspectViewInstance) {
        // The layout is posted asynchronously, so update can run off the UI thread.
        Display.getDefault().asyncExec(() -> inspectViewInstance.fParent.layout());
    }

    /**
     * @return true if at least one instance of this view is open and active
     */
    public static boolean isActive() {
        return !ALL_ACTIVE_INSTANCES.isEmpty();
    }

    @Override
    public void dispose() {
        // Removing this instance first keeps later update passes from reaching a disposed view.
        ALL_ACTIVE_INSTANCES.remove(this);
        super.dispose();
        DVTUiUtils.getActivePage().removePartListener(fPartListener);
    }

    // TEST METHODS

    public String getContent() {
        return fInspectViewComponent.getContent();
    }

    public boolean testCopyPath(int offset, String expectedPath) {
        return fInspectViewComponent.testCopyPath(offset, expectedPath);
    }

    public String getJavascriptSVGDiagram() {
        // Needs the browser component, which exists only when a working browser was found.
        return fBrowserViewComponent.getSVGDiagram();
    }

    public String testGetRegisterModelDescription() {
        return fBrowserViewComponent.getRegisterModelDescription();
    }

    public static int getNoActiveInstances() {
        return ALL_ACTIVE_INSTANCES.size();
    }

    /**
     * The context activated in createPartControl, scoping the view's key bindings.
     */
    public static final String INSPECT_VIEW_CONTEXT_ID = "ro.evvono.dvt.ui.inspect.view.actions.context";
    public static final String DISABLE_WAVEDROM_ENV_VAR = "DVT_DISABLE_WAVEDROM"; // Disables waveform diagrams

    /**
     * The pin state is the pin action's checked state, which shouldIgnoreUpdateEvent reads.
     */
    public boolean isPinned() {
        return fPinInspectAction.isChecked();
    }

    public void setPinned(boolean pinned) {
        fPinInspectAction.setChecked(pinned);
    }

    // Only file-based contents depend on the auto-detect indentation preference
    private boolean needsUpdateOnDetectIndentationPref() {
        // lastEvent holds only an unhandled event, so this is true only when such an event comes
        // from a file, preliminary editor or auto-detect indentation.
        if (lastEvent == null)
            return false;
        InspectViewUpdateEventCommon.TYPE type = lastEvent.getType();
        if (type == InspectViewUpdateEventCommon.TYPE.FILE
                || type == InspectViewUpdateEventCommon.TYPE.PRELIMINARY_EDITOR
                || type == InspectViewUpdateEventCommon.TYPE.AUTO_DETECT_INDENTATION)
            return true;
        return false;
    }

    public void updateOnDetectIndentationPref() {
        // Each qualifying instance triggers a full update pass over all instances with
        // LAST_EVENT_UPDATE, which update resolves to each instance's stored event; two qualifying
        // views therefore mean two passes.
        for (InspectView inspectViewInstance : ALL_ACTIVE_INSTANCES)
            if (inspectViewInstance.needsUpdateOnDetectIndentationPref())
                update(LAST_EVENT_UPDATE);
    }

    /**
     * For UI testing only
     */
    public void testCloneAction() {
        // Runs the clone toolbar action directly, as a click would.
        fCloneInspectAction.run();
    }

    /**
     * For UI testing only
     */
    public String testGetExportTable(TableExportFormat format) {
        // Needs the browser component, like the other browser test accessors.
        return fBrowserViewComponent.testGetExportTable(format);
    }

    public String testGetExportTableInAllFormats() {
        return fBrowserViewComponent.testGetExportTableInAllFormats();
    }
}
