/*
 * Shows a chain of elements, from a root to the current input, as a row of breadcrumb items inside
 * a JFace StructuredViewer, and draws a gradient background behind it. initBreadcrumb builds
 * providers, widgets and listeners in a fixed order, then sets the content and label providers.
 * Setting an input rebuilds the item chain by walking ITreeContentProvider parents, reusing
 * existing items. Resizes trigger a refresh, and updateSize hides or shows item text to fit the
 * width. Subclasses supply the items, extra widgets, drop-down providers and error composites;
 * selection, focus and element-to-item mapping are kept in shared fields.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.WorkbenchPart;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * A bread crumb navigation bar.
 */
public abstract class AbstractBreadcrumbViewer extends StructuredViewer {

    /**
     * On GTK the redraw toggling in enableRedraw and disableRedraw is skipped entirely.
     */
    private static final boolean IS_GTK = "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$

    /* The listener list for menu detect listeners. */
    private ListenerList<MenuDetectListener> fMenuListeners;

    /* Listener that keeps the background gradient in sync with the host size. */
    private BCFontListener fFontListener;

    /* The containers */
    protected Composite fBreadcrumbContainer;

    /**
     * Items in root-first order; index 0 holds the root element and the last holds the input.
     * Created in createBreadcrumbViewerComponents, so most methods here fail with a
     * NullPointerException before that call.
     */
    protected ArrayList<AbstractBreadcrumbItem> fBreadcrumbItems;

    /**
     * Returned by getDropDownElements; nothing in this class assigns it.
     */
    protected List<?> fDropdownElements;

    /* The selected item. */
    protected AbstractBreadcrumbItem fSelectedItem;

    // Breadcrumb
    protected BCInputContentProvider fInputContentProvider;
    protected BCInputLabelProvider fInputLabelProvider;
    protected BCToolTipProvider fInputTooltipProvider;
    protected ILabelProvider fToolTipLabelProvider;

    // drop down member
    protected IDVTBreadcrumbHost fActiveEditor;
    protected IContentProvider fDropDownContentProvider;

    protected BCDropDownLabelProvider fDropDownLabelProvider;

    protected BreadcrumbInput fBreadcrumbInput;

    protected Composite fTopContainer;

    protected Composite fTopComposite;

    protected Composite fBreadcrumbHostComposite;
    protected IDoubleClickListener fElementClickListener;
    protected IOpenListener fOpenFromDropDownListener;
    protected MenuDetectListener fContextMenuListener;
    protected IPropertyChangeListener fThemeListener;

    private Listener fResizeListener;

    /**
     * Not read by any code in this class.
     */
    private final static String DVT_BREADCRUMB_IMG_DESCRIPTOR_PREFIX = "DVT_BREADCRUMB_IMG_DESCRIPTOR_PREFIX_"; //$NON-NLS-1$

    protected boolean forceUpdate;

    /**
     * Cancelled and cleared by dispose; this class never schedules it.
     */
    protected Job fUpdateJob;


    /**
     * Stores only the host and the parent composite; all widgets and providers are built later by
     * initBreadcrumb.
     */
    protected AbstractBreadcrumbViewer(IDVTBreadcrumbHost editor, Composite topContainer) {
        fActiveEditor = editor;
        fTopContainer = topContainer;

    }

    public IDVTBreadcrumbHost getEditor() {
        return fActiveEditor;
    }

    /**
     * Creates and registers the breadcrumb listeners.
     */
    protected void addBreadcrumbListeners() {

        // Unregisters any previous theme listener first, because createListeners replaces the
        // field and the old instance could otherwise never be removed.
        if (fThemeListener != null) {
            PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(fThemeListener);
        }

        this.createListeners();
        // fFontListener is created by createListeners just above, but the host composite comes
        // from a subclass and may still be null, in which case no resize gradient is installed.
        if (fFontListener != null && fBreadcrumbHostComposite != null) {
            fBreadcrumbHostComposite.addListener(SWT.Resize, fFontListener);
        }
        if (fElementClickListener != null)
            this.addDoubleClickListener(fElementClickListener);

        if (fContextMenuListener != null)
            this.addMenuDetectListener(fContextMenuListener);
        if (fOpenFromDropDownListener != null)
            this.addOpenListener(fOpenFromDropDownListener);

        if (fThemeListener != null) {
            PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(fThemeListener);
        }
    }

    /**
     * Regenerates the gradient background when the host height changes.
     */
    private class BCFontListener implements Listener {
        /**
         * Last image applied to the host; its height is compared on each event so the image is
         * only rebuilt when the client height changes.
         */
        private Image gradientBackground;

        @Override
        public void handleEvent(Event event) {
            Color navigationColor = JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor"); //$NON-NLS-1$
            int calculatedHeight = fBreadcrumbHostComposite.getClientArea().height;
            // For example, a host growing from 24 to 28 pixels high rebuilds the gradient, while a
            // width-only resize keeps the current image. A height of 0 sets no background, and the
            // field stays null so the next event checks again.
            if (gradientBackground == null || gradientBackground.getBounds().height != calculatedHeight) {
                Image background = calculatedHeight == 0 ? null
                        : AbstractBreadcrumbViewer.createGradientImage(calculatedHeight, event.display,
                                navigationColor);

                fBreadcrumbHostComposite.setBackgroundImage(background);
                // The same image goes to the subclass's error composites so their background
                // matches the bar.
                AbstractBreadcrumbViewer.this.setBackgroundImageForErrorComposites(background);
                gradientBackground = background;
            }
        }

        /**
         * Only drops the reference to the image; the image itself is not disposed here.
         */
        public void dispose() {
            if (gradientBackground == null)
                return;
            gradientBackground = null;
        }
    }


    /**
     * Builds fresh listener instances on every call; addBreadcrumbListeners relies on this and
     * registers them afterwards.
     */
    public void createListeners() {
        fThemeListener = e -> {
            // Ignores every theme property except the breadcrumb background color.
            if (!e.getProperty().equals("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor")) //$NON-NLS-1$
                return;

            // Uses the new RGB carried by the event instead of reading the color registry, and
            // rebuilds at the current host height whatever its previous value.
            Color navigationColorNew = DVTColorUtil.INSTANCE.getColor((RGB) e.getNewValue());
            int calculatedHeight = fBreadcrumbHostComposite.getClientArea().height;
            Image background = calculatedHeight == 0 ? null
                    : createGradientImage(calculatedHeight, Display.getCurrent(), navigationColorNew);

            fBreadcrumbHostComposite.setBackgroundImage(background);
            AbstractBreadcrumbViewer.this.setBackgroundImageForErrorComposites(background);
        };

        fFontListener = new BCFontListener();

    }


    /**
     * Disposes the top composite and lays out its parent so the freed space is reclaimed. Because
     * isDisposed checks fTopComposite, the viewer reports itself disposed afterwards.
     */
    public void hideBreadcrumb() {
        if (this.isDisposed())
            return;
        if (fTopComposite == null)
            return;
        Composite top = fTopComposite.getParent();
        fTopComposite.dispose();

        if (top == null)
            return;

        top.layout();
    }

    @Override
    public BreadcrumbInput getInput() {
        return fBreadcrumbInput;
    }

    /**
     * Tears down in order: cancel the job, detach listeners from widgets that are still alive,
     * dispose the composites, then null every reference. isDisposed returns true once this has
     * run, since fTopComposite is nulled.
     */
    public void dispose() {

        this.fActiveEditor = null;
        this.fDropDownContentProvider = null;

        this.fDropDownLabelProvider = null;
        this.fInputContentProvider = null;
        this.fInputLabelProvider = null;
        this.fInputTooltipProvider = null;
        this.fToolTipLabelProvider = null;

        if (this.fUpdateJob != null)
            this.fUpdateJob.cancel();

        this.fUpdateJob = null;

        // Removal is guarded by isDisposed because removing a listener from a disposed SWT widget
        // throws.
        if (fBreadcrumbHostComposite != null && !fBreadcrumbHostComposite.isDisposed() && fFontListener != null) {
            fBreadcrumbHostComposite.removeListener(SWT.Resize, fFontListener);
        }

        if (fFontListener != null)
            fFontListener.dispose();

        if (fBreadcrumbContainer != null && !fBreadcrumbContainer.isDisposed() && fResizeListener != null)
            fBreadcrumbContainer.removeListener(SWT.Resize, fResizeListener);

        // These three calls need fMenuListeners and the StructuredViewer listener lists to exist,
        // which holds once createBreadcrumbViewerComponents has run.
        if (fContextMenuListener != null)
            this.removeMenuDetectListener(fContextMenuListener);
        if (fElementClickListener != null)
            this.removeDoubleClickListener(fElementClickListener);
        if (fOpenFromDropDownListener != null)
            this.removeOpenListener(fOpenFromDropDownListener);

        if (fThemeListener != null) {
            PlatformUI.getWorkbench().getThemeManager().removePropertyChangeListener(fThemeListener);
        }

        if (fBreadcrumbContainer != null)
            fBreadcrumbContainer.dispose();
        if (fTopComposite != null)
            fTopComposite.dispose();
        if (fBreadcrumbHostComposite != null)
            fBreadcrumbHostComposite.dispose();

        fFontListener = null;
        fResizeListener = null;
        fContextMenuListener = null;
        fElementClickListener = null;
        fOpenFromDropDownListener = null;
        fThemeListener = null;

        fBreadcrumbContainer = null;
        fTopComposite = null;
        fBreadcrumbHostComposite = null;

        fBreadcrumbInput = null;
        fBreadcrumbItems = null;
    }

    /**
     * Treats a never-created top composite the same as a disposed one.
     */
    public boolean isDisposed() {
        if (fTopComposite != null && !fTopComposite.isDisposed())
            return false;
        return true;
    }

    public BCDropDownLabelProvider getDropDownLabelProvider() {
        return this.fDropDownLabelProvider;
    }

    /**
     * Returns the part title only when the host is a WorkbenchPart, and an empty string otherwise.
     */
    protected String getActiveEditorName() {
        if (this.fActiveEditor instanceof WorkbenchPart) {
            return ((WorkbenchPart) this.fActiveEditor).getTitle();
        }
        return ""; //$NON-NLS-1$
    }

    /**
     * Fails after dispose, which nulls fActiveEditor.
     */
    protected IProject getProject() {
        return this.fActiveEditor.getProject();
    }


    /**
     * The style argument is not used. GridLayout is given 1000 equal-width-disabled columns so
     * that each item added to the container lands in a single row.
     */
    public void createBreadcrumbViewerComponents(Composite parent, int style) {
        fBreadcrumbItems = new ArrayList<>();
        fMenuListeners = new ListenerList<>();
        fBreadcrumbContainer = new Composite(parent, SWT.NONE);
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        fBreadcrumbContainer.setLayoutData(layoutData);
        // Children inherit the container background, so the gradient set on the host shows through
        // the items.
        fBreadcrumbContainer.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // Hands the container to StructuredViewer so its dispose event reaches handleDispose.
        hookControl(fBreadcrumbContainer);
        GridLayout gridLayout = new GridLayout(1000, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        fBreadcrumbContainer.setLayout(gridLayout);

        // Every size change refreshes, and internalRefresh then calls updateSize to hide or
        // restore item text for the new width.
        fResizeListener = e -> refresh();
        // refresh when resized to incorporate extra available space
        fBreadcrumbContainer.addListener(SWT.Resize, fResizeListener);

    }

    public void setToolTipLabelProvider(ILabelProvider toolTipLabelProvider) {
        this.fToolTipLabelProvider = toolTipLabelProvider;
    }

    public ILabelProvider getToolTipProvider() {
        return this.fToolTipLabelProvider;
    }

    @Override
    public Control getControl() {
        return fBreadcrumbContainer;
    }

    /**
     * The data of the first item, which buildItemChain fills with the outermost ancestor of the
     * input; null when there are no live items.
     */
    protected Object getRoot() {
        if (fBreadcrumbItems == null || fBreadcrumbItems.isEmpty() || fBreadcrumbItems.get(0).isDisposed()) {
            return null;
        }
        return fBreadcrumbItems.get(0).getData();
    }

    /**
     * Intentionally empty: every element in the chain is always shown, so there is nothing to
     * scroll to.
     */
    @Override
    public void reveal(Object element) {
    }

    /**
     * When nothing is selected, focus goes to the last item, the one for the input itself. Every
     * other item is then cleared of both selection and focus, so at most one item appears active.
     */
    public void setFocus() {
        if (fBreadcrumbContainer.isDisposed()) return;
        fBreadcrumbContainer.setFocus();
        if (fBreadcrumbItems.isEmpty()) return;
        if (fSelectedItem == null) {
            fSelectedItem = getItem(getItemCount() - 1);
        }
        fSelectedItem.setFocus(true);

        for (AbstractBreadcrumbItem item : fBreadcrumbItems) {
            if (item == fSelectedItem) {
                continue;
            }
            item.setSelected(false);
            item.setFocus(false);
        }
    }

    /**
     * Only the selected item is checked; focus on any other item is not reported.
     */
    public boolean hasFocus() {
        if (fSelectedItem != null && fSelectedItem.hasFocus()) {
            return true;
        }
        return false;
    }

    public void loseFocus() {
        if (fSelectedItem != null) {
            fSelectedItem.setFocus(false);
        }
    }

    public void deselectItem() {
        fSelectedItem = null;
    }

    /**
     * Scans the items in order and reports the first whose menu is shown; getDropDownShell and
     * getDropDownSelectionProvider use the same scan, so all three refer to the same item.
     */
    public boolean isDropDownOpen() {
        for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
            AbstractBreadcrumbItem item = fBreadcrumbItems.get(i);
            if (item.isMenuShown()) {
                return true;
            }
        }
        return false;
    }

    /*
     * Returns the shell of the drop down menu shown by this bread crumb viewer or null if none is shown.
     */
    public Shell getDropDownShell() {
        for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
            AbstractBreadcrumbItem item = fBreadcrumbItems.get(i);
            if (item.isMenuShown()) {
                return item.getDropDownShell();
            }

        }
        return null;
    }

    /*
     * Returns the selection provider for the drop down menu shown by this bread crumb viewer or null if none is shown.
     */
    public ISelectionProvider getDropDownSelectionProvider() {
        for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
            AbstractBreadcrumbItem item = fBreadcrumbItems.get(i);
            if (item.isMenuShown()) {
                return item.getDropDownSelectionProvider();
            }
        }
        return null;
    }

    /**
     * Kept separate from StructuredViewer's listeners; fireMenuDetect dispatches to this list.
     */
    public void addMenuDetectListener(MenuDetectListener listener) {
        fMenuListeners.add(listener);
    }

    public void removeMenuDetectListener(MenuDetectListener listener) {
        fMenuListeners.remove(listener);
    }

    @Override
    protected void assertContentProviderType(IContentProvider contentProvider) {
        super.assertContentProviderType(contentProvider);
        Assert.isTrue(contentProvider instanceof ITreeContentProvider);
    }

    @Override
    protected void inputChanged(Object input, Object oldInput) {
        // Runs after the new input is stored by StructuredViewer. Redraw is suspended so
        // rebuilding and trimming items paint once, and the finally block restores it even if a
        // provider throws.
        if (fBreadcrumbContainer.isDisposed()) return;
        disableRedraw();
        try {
            // Clears the last-item flag on the old tail first; the chain may grow or shrink, so
            // the new tail is marked after rebuilding.
            if (!fBreadcrumbItems.isEmpty()) {
                AbstractBreadcrumbItem last = fBreadcrumbItems.get(fBreadcrumbItems.size() - 1);
                last.setIsLastItem(false);
            }
            int chainLength = buildItemChain(input);
            if (chainLength > 0) {
                AbstractBreadcrumbItem last = fBreadcrumbItems.get(chainLength - 1);
                last.setIsLastItem(true);
            }
            // Removes surplus items from the end. For example, going from a 4-item chain to a
            // 2-item one disposes items 3 and 2, unmapping their data. A removed selected item is
            // deselected first, which fires a selection change.
            while (chainLength < fBreadcrumbItems.size()) {
                AbstractBreadcrumbItem item = fBreadcrumbItems
                        .remove(fBreadcrumbItems.size() - 1);
                if (item == fSelectedItem) {
                    selectItem(null, false);
                }
                if (item.getData() != null) {
                    unmapElement(item.getData());
                }
                item.dispose();
            }
            // Layout is forced unconditionally here, unlike internalRefresh, because items may
            // have been added or removed.
            this.updateSize();
            fBreadcrumbContainer.layout(true, true);
        } finally {
            enableRedraw();
        }
    }


    @Override
    protected void doUpdateItem(Widget widget, Object element, boolean fullMap) {
        if (widget instanceof AbstractBreadcrumbItem) {
            AbstractBreadcrumbItem item = (AbstractBreadcrumbItem) widget;
            if (fullMap) {
                associate(element, item);
            } else {
                Object data = item.getData();
                if (data != null) {
                    unmapElement(data, item);
                }
                item.setData(element);
                mapElement(element, item);
            }
            BreadcrumbViewerRow row = new BreadcrumbViewerRow(this, item);
            ViewerCell cell = row.getCell(0);
            IBaseLabelProvider labelProvider = getLabelProvider();
            // A plain LabelProvider fills text and image directly, while a CellLabelProvider
            // updates the cell itself; any other provider type leaves the cell unchanged.
            if (labelProvider instanceof LabelProvider) {
                cell.setText(((LabelProvider) labelProvider).getText(element));
                cell.setImage(((LabelProvider) labelProvider).getImage(element));
            } else if (labelProvider instanceof CellLabelProvider) {
                ((CellLabelProvider) labelProvider).update(cell);
            }
            item.refreshArrow();

            // set the tooltip of the item after the refresh.
            if (fToolTipLabelProvider != null) {
                // The tooltip falls back to the label text when no tooltip provider is set.
                item.setToolTip(fToolTipLabelProvider.getText(item.getData()));
            } else {
                item.setToolTip(cell.getText());
            }
        }
    }

    @Override
    protected List<Object> getSelectionFromWidget() {
        // It shouldn't be possible that a breadcrumb can
        // select multiple elements like navigation. In selectItem only one element
        // can be selected at the same time. So we return at max one element.
        if (fSelectedItem == null || fSelectedItem.isDisposed()) {
            return Collections.emptyList();
        }

        if(fSelectedItem.getData() == null) {
            return Collections.emptyList();
        }
        ArrayList<Object> result = new ArrayList<>();
        result.add(fSelectedItem.getData());
        return result;
    }

    @Override
    protected void internalRefresh(Object element) {
        Composite c = getContainer();
        if (c == null || c.isDisposed()) {
            return;
        }

        disableRedraw();
        try {
            // refresh all items, stopping at the first disposed one.
            for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
                AbstractBreadcrumbItem item = fBreadcrumbItems.get(i);
                // Returning here still runs the finally block, but it skips updateSize, so no
                // text-fitting happens in that pass.
                if (item.isDisposed()) {
                    return;
                }
                item.refresh();
            }

            // Layout runs only when updateSize changed some item's text visibility.
            if (this.updateSize()) {
                fBreadcrumbContainer.layout(true,true);
            }
		} finally {
			enableRedraw();
	    }
	}

	/**
	 * Clears the old selection before storing the new one. With keepFocus and a non-null item,
	 * setFocus moves focus to the new item; otherwise every item loses focus. A selection event is
	 * fired in both branches, including when item is null.
	 */
	public void selectItem(AbstractBreadcrumbItem item, boolean keepFocus) {
		if (fSelectedItem != null && !fSelectedItem.isDisposed()) {
			fSelectedItem.setSelected(false);
			fSelectedItem.setFocus(false);
			fSelectedItem.refresh();
		}

		fSelectedItem = item;
		if (item != null && keepFocus) {
			setFocus();
			fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
		} else {
			for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
				AbstractBreadcrumbItem listItem = fBreadcrumbItems.get(i);
				listItem.setFocus(false);
			}
			fireSelectionChanged(new SelectionChangedEvent(this, getSelection()));
		}
	}

    public int getItemCount() {
        return fBreadcrumbItems.size();
    }

    /**
     * Returns the live internal list, so callers that modify it change the viewer's items.
     */
    public List<AbstractBreadcrumbItem> getItems() {
        return fBreadcrumbItems;
    }

    public AbstractBreadcrumbItem getItem(int index) {
        return fBreadcrumbItems.get(index);
    }

    public int getIndexOfItem(AbstractBreadcrumbItem item) {
        for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
            AbstractBreadcrumbItem pItem = fBreadcrumbItems
                    .get(i);
            if (pItem == item) {
                return i;
            }
        }
        // Compares by identity, not equals.
        return -1;
    }

    void fireDoubleClick() {
        fireDoubleClick(new DoubleClickEvent(this, getSelection()));
    }

    void fireOpen() {
        fireOpen(new OpenEvent(this, getSelection()));
    }

    /**
     * Opens the given element rather than the current selection, so a drop-down choice can be
     * reported without selecting an item.
     */
    public void fireMenuSelection(Object element) {
        fireOpen(new OpenEvent(this, new StructuredSelection(element)));
    }

    void fireMenuDetect(MenuDetectEvent event) {
        // getListeners returns an array snapshot, so a listener may remove itself during dispatch
        // without disturbing the loop.
        Object[] listeners = fMenuListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            ((MenuDetectListener) listeners[i]).menuDetected(event);
        }
    }

    /**
     * Builds the chain of items.
     */
    private int buildItemChain(Object element) {
        // Recurses up the parent chain first, so items are filled root-first and the return value
        // is the chain length. For input C with parent B and grandparent A, A takes index 0, B
        // index 1 and C index 2, and 3 is returned.
        if (element == null) {
            return 0;
        }
        ITreeContentProvider contentProvider = (ITreeContentProvider) getContentProvider();
        Object parent = contentProvider.getParent(element);
        int viewerIndex = buildItemChain(parent);
        AbstractBreadcrumbItem viewer;
        // An existing item at this index is reused after its old data is unmapped; a new one is
        // created only when the chain is longer than before.
        if (viewerIndex < fBreadcrumbItems.size()) {
            viewer = fBreadcrumbItems.get(viewerIndex);
            if (viewer.getData() != null) {
                unmapElement(viewer.getData());
            }
        } else {
            viewer = createItem();
            fBreadcrumbItems.add(viewer);
        }

        // an equal element is only updated, its data is not replaced
        if (equals(element, viewer.getData())) {
            // With equal data, update keeps the item's existing object and only refreshes its
            // labels.
            update(element, null);
        } else {
            viewer.setData(element);
        }
        filterItem(viewer, element);
        viewer.refresh();
        mapElement(element, viewer);
        return viewerIndex + 1;
    }

    /**
     * Updates the items to fill up the entire bar.
     */
    private boolean updateSize() {
        // Available width is the container's client width minus the subclass's extra widgets,
        // compared with the sum of item widths.
        if (fBreadcrumbContainer.isDisposed()) return false;
        boolean requiresLayout = false;
        int width = fBreadcrumbContainer.getClientArea().width - getWidthOfExtraWidgets();
        int currentWidth = getCurrentWidth();
        if (currentWidth > width) {
            // too long, hide text from items starting from the most left
            for (int index = 0; currentWidth > width && index < fBreadcrumbItems.size()
                    - 1; ++index) {
                AbstractBreadcrumbItem viewer = fBreadcrumbItems.get(index);
                if (viewer.isShowText()) {
                    viewer.setShowText(false);
                    currentWidth = getCurrentWidth();
                    requiresLayout = true;
                }
            }
        } else if (currentWidth < width) {
            // short enough - show text for the most right hidden items
            for (int index = fBreadcrumbItems.size() - 1; currentWidth < width && index >= 0; --index) {
                AbstractBreadcrumbItem viewer = fBreadcrumbItems.get(index);
                if (!viewer.isShowText()) {
                    viewer.setShowText(true);
                    currentWidth = getCurrentWidth();

                    // If restoring text overflows, it is hidden again and index is set to 0; the
                    // loop decrement then ends the scan, so no item further left is tried.
                    if (currentWidth > width) {
                        // it is too much, do not show
                        viewer.setShowText(false);
                        index = 0;
                    } else {
                        requiresLayout = true;
                    }
                }

                // Runs for every visited item, whether or not its text changed.
                filterItem(viewer, viewer.getData());
            }
        }
        return requiresLayout;
    }

    /*
     * Returns the width of all breadcrumb items.
     */
    private int getCurrentWidth() {
        int result = 0;
        for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
            AbstractBreadcrumbItem viewer = fBreadcrumbItems.get(i);
            result += viewer.getWidth();
        }
        return result;
    }

    /**
     * Enables redrawing on the breadcrumb container.
     */
    private void enableRedraw() {
        if (IS_GTK) {
            return;
        }
        fBreadcrumbContainer.setRedraw(true);
    }

    /**
     * Disables redrawing on the breadcrumb container.
     */
    private void disableRedraw() {
        if (IS_GTK) {
            return;
        }
        fBreadcrumbContainer.setRedraw(false);
    }

    /**
     * @param height
     * @param display
     * @param navigationColorNew
     */
    public static Image createGradientImage(int height, Display display, Color navigationColorNew) {
        // The descriptor combines the requested height, a fixed 50 and the color, and the image
        // comes from DVTImages.imageCache. A height of 0 is avoided by both callers, which pass
        // null instead.
        ImageDescriptor imageDescriptor = new BreadcrumbImageDescriptor(height, 50, navigationColorNew, display);
        return DVTImages.imageCache.getImage(imageDescriptor);
    }

    /**
     * Draw a simple line
     *
     * @param width
     * @param position
     * @param color
     * @param gc
     */
    public static void drawLine(int width, int position, Color color, GC gc) {
        // Draws a horizontal line at y = position from x = 0 to x = width, and leaves the GC
        // foreground set to color.
        gc.setForeground(color);
        gc.drawLine(0, position, width, position);
    }


    /**
     * Blends two system colors.
     *
     * @param color1
     * @param color2
     * @param ratio
     * @param display
     */
    public static Color createColor(int color1, int color2, int ratio,
                                    Display display) {
        RGB rgb1 = display.getSystemColor(color1).getRGB();
        RGB rgb2 = display.getSystemColor(color2).getRGB();
        // The arguments are swapped, so ratio weights color2. For example, ratio 100 yields color2
        // exactly.
        RGB blend = blend(rgb2, rgb1, ratio);

        return DVTColorUtil.INSTANCE.getColor(blend);
    }

    /**
     * Blends two rgb colors.
     *
     * @param c1
     * @param c2
     * @param ratio
     */
    public static RGB blend(RGB c1, RGB c2, int ratio) {
        // Each channel is blended on its own with the same weight.
        int r = blend(c1.red, c2.red, ratio);
        int g = blend(c1.green, c2.green, ratio);
        int b = blend(c1.blue, c2.blue, ratio);
        return new RGB(r, g, b);
    }

    /**
     * Blends two color values.
     */
    private static int blend(int v1, int v2, int ratio) {
        // Weighted average in percent, truncated by integer division. For ratio 30, v1 = 200 and
        // v2 = 100: (6000 + 7000) / 100 = 130. Ratios above 100 push the result past the inputs,
        // so it is capped at 255.
        int b = (ratio * v1 + (100 - ratio) * v2) / 100;
        return Math.min(255, b);
    }

    @Override
    protected void handleDispose(DisposeEvent event) {
        if (fToolTipLabelProvider != null) {
            fToolTipLabelProvider.dispose();
            fToolTipLabelProvider = null;
        }
        if (fBreadcrumbItems != null) {
            Iterator<AbstractBreadcrumbItem> iterator = fBreadcrumbItems.iterator();
            while (iterator.hasNext()) {
                AbstractBreadcrumbItem item = iterator.next();
                item.dispose();
            }
        }
        fSelectedItem = null;
        super.handleDispose(event);
    }

    protected Composite getContainer() {
        return this.fBreadcrumbContainer;
    }

    /**
     * Order matters: providers exist before setContentProvider and setLabelProvider use them.
     * createBreadcrumbViewerComponents creates fMenuListeners, which addBreadcrumbListeners needs.
     * getComponentsParent is called after createBreadcrumbSWTComponents, so it can return a
     * composite built there.
     */
    protected void initBreadcrumb() {
        createBreadcrumbDropDownProviders();
        createBreadcrumbInputProviders();

        createBreadcrumbSWTComponents(fTopContainer);
        createBreadcrumbViewerComponents(getComponentsParent(), 0);

        addBreadcrumbListeners();

        // setContentProvider runs assertContentProviderType, so fInputContentProvider must be an
        // ITreeContentProvider.
        setContentProvider(fInputContentProvider);
        setLabelProvider(fInputLabelProvider);
        setToolTipLabelProvider(fInputTooltipProvider);
    }

    @Override
    protected void setSelectionToWidget(List l, boolean reveal) {
        // Remembers the focused item (the last one found if several report focus) and clears every
        // item's selection before applying the new one.
        AbstractBreadcrumbItem focusItem = null;
        for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
            AbstractBreadcrumbItem item = fBreadcrumbItems.get(i);
            if (item.hasFocus()) {
                focusItem = item;
            }
            item.setSelected(false);
        }
        if (l == null) {
        	return;
		}
		// Each element with a matching item becomes selected and replaces fSelectedItem, so with
		// several matches the last one wins. Focus is restored only when the previously focused
		// item is selected again.
		for (Iterator<?> iterator = l.iterator(); iterator.hasNext();) {
			Object element = (Object) iterator.next();
			AbstractBreadcrumbItem item = (AbstractBreadcrumbItem) doFindItem(element);
			if (item != null) {
				item.setSelected(true);
				fSelectedItem = item;
				if (item == focusItem) {
					item.setFocus(true);
				}
			}
		}
	}

	@Override
	protected Widget doFindInputItem(Object element) {
		// Finds an item only for the current input, matched by identity or equals; any other
		// element returns null.
		if (element == null) {
			return null;
		}

		if (element == getInput() || element.equals(getInput())) {
			return doFindItem(element);
		}

		return null;
	}

	@Override
	protected Widget doFindItem(Object element) {
		if (element == null)
			return null;

		for (int i = 0, size = fBreadcrumbItems.size(); i < size; i++) {
			AbstractBreadcrumbItem item = fBreadcrumbItems.get(i);
			if (item.getData() == element || element.equals(item.getData())) {
				return item;
			}
		}
		return null;
	}

    /**
     * Called from buildItemChain for each chain element and from updateSize for each visited item.
     */
    protected abstract void filterItem(AbstractBreadcrumbItem item, Object element);

    /**
     * Subtracted from the container width in updateSize, so it is the space reserved for non-item
     * widgets.
     */
    protected abstract int getWidthOfExtraWidgets();

    protected abstract Composite getComponentsParent();

    /**
     * Called by buildItemChain only when the chain needs more items than exist.
     */
    protected abstract AbstractBreadcrumbItem createItem();

    protected List<?> getDropDownElements() {
        return fDropdownElements;
    }

	/**
	 * Returns a subList view backed by the item list, so later chain changes are reflected in it.
	 */
	public List<AbstractBreadcrumbItem> testGetBreadcrumbItems(int startingIndex) {
		return this.fBreadcrumbItems.subList(startingIndex, this.fBreadcrumbItems.size());
	}

	public BCInputLabelProvider testGetInputLabelProvider() {
		return fInputLabelProvider;
	}

	public BCInputContentProvider testGetInputContentProvider() {
		return fInputContentProvider;
	}

	public BCDropDownLabelProvider testGetDropdownLabelProvider() {
		return fDropDownLabelProvider;
	}

	/**
	 * Throws ClassCastException if the drop-down content provider is of another type.
	 */
	public BCDropDownContentProvider testGetDropDownContentProvider() {
		return (BCDropDownContentProvider) fDropDownContentProvider;
	}

	public abstract void updateNonGUIPart(Class<?> input, AbstractBreadcrumbConfiguration editorConfig, boolean fullUpdate);

	public abstract void updateGuiPart(boolean fullUpdate, BreadcrumbInput input);

	public abstract void setSelectOtherInstancesButtonEnable(boolean enable);

	public abstract void createBreadcrumbSWTComponents(Composite topComposite);

	public abstract void createBreadcrumbDropDownProviders();

	public abstract void createBreadcrumbInputProviders();

	public abstract void setBackgroundImageForErrorComposites(Image background);

	public abstract void configureDropDownViewer(ColumnViewer dropDownViewer, Object root);

	public abstract void computeDropdownElements(Object root);

}
