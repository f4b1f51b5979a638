/*
 * Builds and drives one breadcrumb entry made of an image cell followed by a one-button toolbar
 * that shows the entry's text, both placed in the inherited details composite. The constructor
 * lays out the widgets, then creates the listener objects and attaches them: mouse and menu
 * listeners on every widget, keyboard and traversal handling on the toolbar only, and focus-loss
 * handling on the composites and toolbar. The listeners turn clicks, Enter, arrows, space and
 * escape into calls on the owning item and its viewer: selecting items, firing double-click or
 * menu events, and opening drop-down shells. The cached text and tooltip are pushed into the
 * toolbar action through updateToolbar whenever text, tooltip or text visibility changes. dispose
 * removes each stored listener, disposes the widgets and nulls the fields, which turns the
 * manager-guarded setters into no-ops.
 */
package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Breadcrumb item details for classical TAB: image -&gt; text.
 * 
 */
public class ThickBreadcrumbItemDetails extends AbstractBreadcrumbItemDetails {

	/**
	 * Matched against the traverse event detail in widgetTraversalListener; only these two values
	 * move the selection, and every other detail except escape is cancelled.
	 */
	private static final int TRAVERSE_UP = 0x8;
	private static final int TRAVERSE_DOWN = 0x10;
	private Label elementImage;
	private Composite imageComposite;

	/**
	 * Cached so updateToolbar can re-apply text and tooltip after visibility changes; setToolTip
	 * stores the tooltip even while the text is hidden.
	 */
	private String elementText;
	private String elementTooltipText;
	private ToolBar toolBar;
	private ToolBarManager manager;
	/**
	 * The only contribution on the toolbar; its label and tooltip carry the entry's text, and
	 * running it just re-applies the cached values.
	 */
	private Action breadcrumbElementsAction;

	/**
	 * Listener instances are kept in fields so dispose can remove exactly the objects that were
	 * added, then null them.
	 */
	private PaintListener toolbarPaintListener;
	private PaintListener imagePaintListener;
	private MouseTrackListener mouseTrackListener;
	private AccessibleAdapter accessibleAdapter;

	private MouseListener widgetMouseListener;
	private MenuDetectListener widgetMenuListener;
	private TraverseListener widgetTraversalListener;

	private KeyListener widgetKeyListener;
	private FocusListener widgetTraversalFocusListener;
	private FocusListener widgetFocusListener;

	/**
	 * Constructor.
	 * 
	 * @param item
	 *            parent {@link AbstractBreadcrumbItem} for this details
	 * @param parentContainer
	 *            parent {@link Composite} in which to place this details
	 */
	public ThickBreadcrumbItemDetails(final AbstractBreadcrumbItem item, final Composite parentContainer) {
		super(item, parentContainer);

		detailsComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Two columns, image cell then toolbar, with no margins or spacing, so the composite is as
		// wide as its visible children.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		detailsComposite.setLayout(layout);

		imageComposite = new Composite(detailsComposite, SWT.NONE);
		

		// listen to the change of background color
		themeListener = e -> {
			// Only this theme key is handled; its new value is cast to RGB and applied to both the
			// image cell and the toolbar so they keep the same background.
			if (e.getProperty().equals("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor")) {
				DVTColorUtil.INSTANCE.setBackground(imageComposite,
						DVTColorUtil.INSTANCE.getColor((RGB) e.getNewValue()));
				DVTColorUtil.INSTANCE.setBackground(toolBar,
						DVTColorUtil.INSTANCE.getColor((RGB) e.getNewValue()));
			}
		};
		PlatformUI.getWorkbench().getThemeManager().addPropertyChangeListener(themeListener);

		// Initial background comes from the JFace color registry under the same key the theme
		// listener watches.
		Color backgroundColor = JFaceResources.getColorRegistry()
				.get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");
		

		DVTColorUtil.INSTANCE.setBackground(imageComposite, backgroundColor);
		imageComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Pads the image label by 7 pixels above and below and 2 on each side.
		layout = new GridLayout(1, false);
		layout.marginHeight = 7;
		layout.marginWidth = 2;

		imageComposite.setLayout(layout);

		// Draws the focus rectangle on the image cell only when the text is hidden; the toolbar
		// paint listener covers the visible-text case, so at most one of them draws it.
		imagePaintListener = e -> {
			if (hasFocus && !isTextVisible()) {
				e.gc.drawFocus(e.x, e.y, e.width, e.height);
			}
		};
		imageComposite.addPaintListener(imagePaintListener);

		elementImage = new Label(imageComposite, SWT.NONE);
		// Marks the label so the e4 CSS styling engine leaves it alone.
		elementImage.setData("org.eclipse.e4.ui.css.disabled", true);

		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		elementImage.setLayoutData(layoutData);

		toolBar = new ToolBar(detailsComposite, SWT.DEFAULT);
		GridData gridData = new GridData(SWT.END, SWT.CENTER, false,
				false);
		toolBar.setLayoutData(gridData);

		manager = new ToolBarManager(toolBar);
		manager.setStyle(SWT.LEFT_TO_RIGHT);
		breadcrumbElementsAction = new Action("", IAction.AS_UNSPECIFIED) { //$NON-NLS-1$
			@Override
			public void run() {
				updateToolbar(elementText, elementTooltipText);
			}
		};
		manager.add(breadcrumbElementsAction);
		// Forcing the update creates the toolbar item for the action right away, before any text
		// is set.
		manager.update(true);

		// Must run before the calls below, which would otherwise add null listeners;
		// createWidgetListeners likewise precedes the install calls.
		createToolbarSpecificListeners();

		toolBar.addPaintListener(toolbarPaintListener);
		toolBar.addMouseTrackListener(mouseTrackListener);
		toolBar.getAccessible().addAccessibleListener(accessibleAdapter);
		imageComposite.getAccessible().addAccessibleListener(accessibleAdapter);

		createWidgetListeners();

		// Mouse and menu listeners go on all four widgets so a click anywhere in the entry selects
		// it; keyboard handling is attached to the toolbar alone.
		installMouseListeners(toolBar);
		installMouseListeners(elementImage);
		installMouseListeners(detailsComposite);
		installMouseListeners(imageComposite);

		installNavigationListeners(toolBar);
		installFocusListener(detailsComposite);
		installFocusListener(imageComposite);
		installFocusListener(toolBar);
	}

	private void createToolbarSpecificListeners() {
		toolbarPaintListener = e -> {
			if (hasFocus && isTextVisible) {
				e.gc.drawFocus(e.x, e.y, e.width, e.height);
			}
		};

		// Darkens the text while the pointer is over the toolbar and restores the previous
		// foreground when it leaves.
		mouseTrackListener = new MouseTrackListener() {
			// the color when mouse enters text
			Color colorOnEnter;

			public void mouseHover(final MouseEvent e) {
			}

			public void mouseExit(final MouseEvent e) {
				// on exiting the text show the color on enter
				Color color = colorOnEnter;
				DVTColorUtil.INSTANCE.setForeground((Control) e.widget, color);
				ThickBreadcrumbItemDetails.this.setForeground(color);
			}

			public void mouseEnter(final MouseEvent e) {
				// when entering the text make the text black
				// remember the foreground color

				colorOnEnter = DVTColorUtil.INSTANCE.getForeground((Control) e.widget);

				// The same black is also passed through setForeground, which replaces it with gray
				// for a grayed-out item.
				Color color = DVTColorUtil.INSTANCE.getColor(0, 0, 0);
				DVTColorUtil.INSTANCE.setForeground((Control) e.widget, color);
				ThickBreadcrumbItemDetails.this.setForeground(color);
			}
		};

		// Shared by the toolbar and the image cell, so assistive technology reads the entry's text
		// from either widget.
		accessibleAdapter = new AccessibleAdapter() {
			@Override
			public void getName(final AccessibleEvent e) {
				e.result = elementText;
			}
		};
	}

	private void createWidgetListeners() {
		widgetMouseListener = new MouseListener() {
			public void mouseDoubleClick(final MouseEvent e) {
			}

			public void mouseDown(final MouseEvent e) {
				AbstractBreadcrumbViewer viewer = item.getViewer();
				// The drop-down that lists this item's siblings belongs to the item just before
				// it; for the item at index 3 that is index 2, and for index 0 the result is -1
				// and no shell is looked up.
				int parentIndex = viewer.getIndexOfItem(item) - 1;
				Shell shell = null;
				if (parentIndex >= 0) {
					AbstractBreadcrumbItem dropDownItem = viewer.getItem(parentIndex);
					shell = dropDownItem.getDropDownShell();
				}
				viewer.selectItem(item, false);

				// plain left click with no open drop down acts as a double click
				if ((shell == null) && (e.button == 1) && (e.stateMask == 0)) {
					item.getViewer().fireDoubleClick();
				}
			}

			public void mouseUp(final MouseEvent e) {
			}
		};
		// A context-menu request first selects this item, then passes the event to the viewer's
		// menu listeners.
		widgetMenuListener = e -> {
			final AbstractBreadcrumbViewer viewer = item.getViewer();

			viewer.selectItem(item, false);
			item.getViewer().fireMenuDetect(e);
		};

		widgetTraversalListener = e -> {
			if ((e == null) || (item == null) || (item.getViewer() == null)) {
				return;
			}
			// Escape takes focus away from the breadcrumb, hands it to the active editor when that
			// is an IEditorPart, and stops the default traversal.
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				item.getViewer().loseFocus();
				if (item.getViewer().fActiveEditor instanceof IEditorPart) {
					((IEditorPart) item.getViewer().fActiveEditor).setFocus();
				}
				e.doit = false;
				return;
			}
			// Any other traversal kind is swallowed, so keyboard focus cannot leave the breadcrumb
			// through the default traversal.
			if (e.detail != TRAVERSE_DOWN && e.detail != TRAVERSE_UP) {
				e.doit = false;
				return;
			}
			int index = item.getViewer().getIndexOfItem(item);
			if (e.detail == TRAVERSE_DOWN) {
				index++;
			} else {
				index--;
			}
			// Moving up from index 1 gives 0; the cast below requires the viewer to be a
			// ThickBreadcrumbViewer, and if item 0 is a dummy root the handler returns without
			// selecting anything.
			if (index == 0) {
				/* do not move onto a dummy root item */
				final AbstractBreadcrumbUtils utils = ((ThickBreadcrumbViewer) item.getViewer())
						.getUtils();
				if (!(utils instanceof ThickBreadcrumbUtils)) {
					return;
				}
				AbstractBreadcrumbItem firstItem = item.getViewer().getItem(0);
				if (((ThickBreadcrumbUtils) utils).isDummyRootItem(firstItem)) {
					return;
				}
			}
			// Out-of-range targets, such as moving down from the last item, select nothing, yet
			// doit is still set to true.
			if (index >= 0 && index < item.getViewer().getItemCount()) {
				item.getViewer().selectItem(item.getViewer().getItem(index), true);
			}
			e.doit = true;
			return;
		};

		// Enter activates the item, down arrow opens the sibling list, right arrow opens the
		// children list and space selects then opens the sibling list; the arrow and space cases
		// set doit to false so the toolbar does not also handle the key.
		widgetKeyListener = new KeyListener() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if ((e == null) || (item == null) || (item.getViewer() == null)) {
					return;
				}

				AbstractBreadcrumbViewer viewer = item.getViewer();

				switch (e.keyCode) {
				// Activation selects the item, fires the viewer's double-click listeners and then
				// returns focus to the active editor.
				case SWT.CR:
					viewer.selectItem(item, true);
					viewer.fireDoubleClick();
					if (item.getViewer().fActiveEditor instanceof IEditorPart) {
						((IEditorPart) item.getViewer().fActiveEditor).setFocus();
					}
					break;
				case SWT.ARROW_DOWN:
					openSameLevelDropDown();
					e.doit = false;
					break;
				case SWT.ARROW_RIGHT:
					openLowerLevelDropDown();
					e.doit = false;
					break;
				default:
					// Space selects the item first only when it is not already focused, so a
					// repeated press does not re-select it.
					if (e.character == ' ') {
						if (!hasFocus) {
							viewer.selectItem(item, true);
						}
						openSameLevelDropDown();
						e.doit = false;
					}
				}
			}

			private void openSameLevelDropDown() {
				AbstractBreadcrumbViewer viewer = item.getViewer();
				int index = viewer.getIndexOfItem(item);

				// The drop-down listing this item's siblings belongs to the previous item. The
				// menu is opened only when no shell exists yet, and focus then moves into it. The
				// first item has no previous item, so nothing opens; the case where opening yields
				// no shell is left to the item.
				if (index < 1) {
					return;
				}
				AbstractBreadcrumbItem parent = item.getViewer().getItem(index - 1);

				Shell shell = parent.getDropDownShell();
				if (shell == null) {
					parent.openDropDownMenu();
					shell = parent.getDropDownShell();
				}
				if (shell != null) {
					shell.setFocus();
				}
			}

			private void openLowerLevelDropDown() {
				final AbstractBreadcrumbViewer viewer = item.getViewer();
				// The cast requires the viewer's content provider to be an ITreeContentProvider;
				// an item without children opens nothing.
				final ITreeContentProvider contentProvider = (ITreeContentProvider) viewer
						.getContentProvider();
				if (!contentProvider.hasChildren(item.getData())) {
					return;
				}

				item.openDropDownMenu();

				if (item.getDropDownShell() != null) {
					item.getDropDownShell().setFocus();
				}
			}

			public void keyReleased(final KeyEvent e) {
				// nothing to do
			}
		};

		// Attached to the toolbar only; it keeps the inherited hasFocus flag equal to the
		// toolbar's focus state, which the paint listeners and setFocus read.
		widgetTraversalFocusListener = new FocusListener() {
			public void focusGained(final FocusEvent e) {
				if (!hasFocus) {
					hasFocus = true;
				}
			}

			public void focusLost(final FocusEvent e) {
				if (hasFocus) {
					hasFocus = false;
				}
			}
		};

		// Any focus loss on the composites or the toolbar tells the viewer to drop its breadcrumb
		// focus.
		widgetFocusListener = new FocusListener() {

			public void focusLost(final FocusEvent e) {
				item.getViewer().loseFocus();
			}

			public void focusGained(final FocusEvent e) {
				// do nothing
			}
		};
	}

	/**
	 * Clears the image so the action shows text only; null text and tooltip are what setToolTip
	 * passes to blank the button while the text is hidden.
	 */
	private void updateToolbar(final String elementText, final String tooltipText) {
		breadcrumbElementsAction.setImageDescriptor(null);
		breadcrumbElementsAction.setToolTipText(tooltipText);
		breadcrumbElementsAction.setText(elementText);
		manager.update(true);
	}

	@Override
	public void setToolTip(final String text) {
		elementTooltipText = text;

		// With the text hidden, the toolbar is blanked and only the image label keeps the tooltip;
		// the value is still cached for when the text is shown again.
		if (isTextVisible()) {
			updateToolbar(elementText, text);
			elementImage.setToolTipText(text);
		} else {
			updateToolbar(null, null);
			elementImage.setToolTipText(text);
		}
	}

	public void setImage(final Image image) {
		if ((elementImage == null) || (elementImage.isDisposed())) {
			return;
		}

		// Same image instance means nothing to change, so the label is not reset.
		if (image == elementImage.getImage()) {
			return;
		}

		elementImage.setImage(image);
	}

	@Override
	public void setText(String text) {
		// Null becomes the empty string, so the cached text passed to the toolbar is never null
		// after this call.
		if (text == null) {
			text = "";
		}

		if (!text.equals(elementText)) {
			elementText = text;
		}

		updateToolbar(elementText, elementTooltipText);
	}

	@Override
	public void setTextVisible(final boolean enabled) {
		if (isTextVisible == enabled) {
			return;
		}
		isTextVisible = enabled;
		GridData data = (GridData) toolBar.getLayoutData();
		// exclude removes the hidden toolbar from the grid layout, so the composite shrinks to the
		// image cell instead of leaving an empty column.
		data.exclude = !enabled;
		toolBar.setVisible(enabled);

		// Only the visible widget is in the tab list, so tabbing lands on the toolbar when text is
		// shown and on the image cell otherwise.
		if (toolBar.isVisible()) {
			detailsComposite.setTabList(new Control[] { toolBar });
		} else {
			detailsComposite.setTabList(new Control[] { imageComposite });
		}

		// A focused entry moves focus to whichever widget is now visible, which keeps the focus
		// rectangle drawn by the matching paint listener.
		if (hasFocus) {
			if (isTextVisible()) {
				toolBar.setFocus();
			} else {
				imageComposite.setFocus();
			}
		}

		// Re-applies the cached text even when hiding, because setTextVisible does not blank the
		// button the way setToolTip does.
		updateToolbar(elementText, elementTooltipText);
	}

	@Override
	public void setFocus(final boolean enabled) {
		// Only a change is acted on; losing focus just clears the flag and moves no widget focus.
		if (enabled == hasFocus) {
			return;
		}
		hasFocus = enabled;

		if (hasFocus) {
			detailsComposite.setFocus();
			if (toolBar.isVisible()) {
				toolBar.setFocus();
			} else {
				imageComposite.setFocus();
			}
			toolBar.forceFocus();
		}
	}

	@Override
	public boolean hasFocus() {
		// Also true when SWT reports the toolbar as focus owner while the flag is still false.
		if (hasFocus || ((toolBar != null) && (toolBar.isFocusControl()))) {
			return true;
		}
		return false;
	}

	/**
	 * Add a focus listener to the given {@link Composite}
	 * 
	 * @param composite
	 *            {@link Composite}
	 */
	private void installFocusListener(final Composite composite) {
		composite.addFocusListener(widgetFocusListener);
	}

	/**
	 * Remove focus listener from the given {@link Composite}
	 * 
	 * @param composite
	 *            {@link Composite}
	 */
	private void removeFocusListener(final Composite composite) {
		// Returns early on a null or disposed widget, which lets dispose call the remove methods
		// in any order.
		if ((composite == null) || (composite.isDisposed())) {
			return;
		}

		if (widgetFocusListener != null) {
			composite.removeFocusListener(widgetFocusListener);
		}
	}

	/**
	 * Add traverse listener <code>widgetTraversalListener</code> and key listener
	 * <code>widgetKeyListener</code> to the given {@link Composite}
	 * 
	 * @param composite
	 *            {@link Composite}
	 */
	private void installNavigationListeners(final Composite composite) {
		composite.addTraverseListener(widgetTraversalListener);
		composite.addKeyListener(widgetKeyListener);
		composite.addFocusListener(widgetTraversalFocusListener);
	}

	/**
	 * Remove traverse listener <code>widgetTraversalListener</code> and key listener
	 * <code>widgetKeyListener</code> from the given {@link Composite}
	 * 
	 * @param composite
	 *            {@link Composite}
	 */
	private void removeNavigationListeners(final Composite composite) {
		if ((composite == null) || (composite.isDisposed())) {
			return;
		}

		if (widgetTraversalListener != null) {
			composite.removeTraverseListener(widgetTraversalListener);
		}
		if (widgetKeyListener != null) {
			composite.removeKeyListener(widgetKeyListener);
		}

		if (widgetTraversalFocusListener != null) {
			composite.removeFocusListener(widgetTraversalFocusListener);
		}
	}

	/**
	 * Add mouse listener <code>widgetMouseListener</code> to the given {@link Control}
	 * 
	 * @param control
	 *            {@link Control}
	 */
	private void installMouseListeners(final Control control) {
		control.addMouseListener(widgetMouseListener);
		control.addMenuDetectListener(widgetMenuListener);
	}

	/**
	 * Remove mouse listener <code>widgetMouseListener</code> from the given
	 * {@link Control}
	 * 
	 * @param control
	 *            {@link Control}
	 */
	private void removeMouseListeners(final Control control) {
		if ((control == null) || (control.isDisposed())) {
			return;
		}

		if (widgetMouseListener != null) {
			control.removeMouseListener(widgetMouseListener);
		}
		if (widgetMenuListener != null) {
			control.removeMenuDetectListener(widgetMenuListener);
		}
	}

	@Override
	public void setBackground(final Color color) {
		// After dispose the manager is null, so colour updates become no-ops instead of touching
		// disposed widgets.
		if (manager == null) {
			return;
		}
		DVTColorUtil.INSTANCE.setBackground(manager.getControl(), color);
	}

	@Override
	public void setForeground(final Color color) {
		if (manager == null) {
			return;
		}
		// A grayed-out item always gets the gray foreground, whatever colour was passed in.
		if (item.isGrayedOut()) {
			DVTColorUtil.INSTANCE.setForeground(manager.getControl(), DVTUiUtils.COLOR_GRAY);
		} else {
			DVTColorUtil.INSTANCE.setForeground(manager.getControl(), color);
		}
	}

	@Override
	public int getWidth() {
		// Starts from 2 pixels and adds the preferred widths of the image, when one is set, and of
		// the visible toolbar; a 16-pixel image plus a 60-pixel toolbar gives 78, and the image
		// alone gives 18.
		int result = 2;
		if (elementImage.getImage() != null) {
			result += elementImage.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		}
		if (toolBar.isVisible()) {
			result += toolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
		}
		return result;
	}

	@Override
	public void dispose() {
		// Listeners are removed while the widgets still exist; the remove helpers skip widgets
		// that are already null or disposed.
		removeMouseListeners(toolBar);
		removeMouseListeners(elementImage);
		removeMouseListeners(detailsComposite);
		removeMouseListeners(imageComposite);

		removeNavigationListeners(toolBar);

		removeFocusListener(detailsComposite);
		removeFocusListener(imageComposite);
		removeFocusListener(toolBar);

		if (elementImage != null) {
			elementImage.dispose();
		}
		// Paint and accessible listeners are removed only from a live widget, then the widget is
		// disposed.
		if (imageComposite != null) {
			if (!imageComposite.isDisposed()) {
				if (accessibleAdapter != null) {
					imageComposite.getAccessible().removeAccessibleListener(accessibleAdapter);
				}
				if (imagePaintListener != null) {
					imageComposite.removePaintListener(imagePaintListener);
				}
			}
			imageComposite.dispose();
		}
		if (toolBar != null) {
			if (!toolBar.isDisposed()) {
				if (accessibleAdapter != null) {
					toolBar.getAccessible().removeAccessibleListener(accessibleAdapter);
				}
				if (mouseTrackListener != null) {
					toolBar.removeMouseTrackListener(mouseTrackListener);
				}
				if (toolbarPaintListener != null) {
					toolBar.removePaintListener(toolbarPaintListener);
				}
			}
			toolBar.dispose();
		}

		if (manager != null) {
			manager.dispose();
		}

		// Nulling the fields makes later calls to setBackground, setForeground and setImage return
		// early.
		this.toolBar = null;
		this.manager = null;
		this.elementImage = null;
		this.imageComposite = null;
		this.toolbarPaintListener = null;
		this.imagePaintListener = null;
		this.mouseTrackListener = null;
		this.accessibleAdapter = null;
		this.widgetMouseListener = null;
		this.widgetMenuListener = null;
		this.widgetTraversalListener = null;
		this.widgetKeyListener = null;
		this.widgetTraversalFocusListener = null;
		this.widgetFocusListener = null;

		// The inherited cleanup runs last, after this class has released its own widgets.
		super.dispose();
	}

	/**
	 * Method for testing purposes. Do not use it, unless you know exactly what you
	 * are doing.
	 * 
	 * @param eventId
	 *            -
	 * @return the listeners attached to this item
	 */
	public Listener[] testGetListeners(final int eventId) {
		// Returns the toolbar's listeners for the given SWT event type.
		return toolBar.getListeners(eventId);
	}
}
