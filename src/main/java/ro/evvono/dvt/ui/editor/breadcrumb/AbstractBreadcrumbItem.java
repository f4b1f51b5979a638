package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.List;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;

/**
 * This class defines a breadcrumb item. Each breadcrumb item is composed by a
 * drop down and one details block which is responsible for actual drawing.
 */
@SuppressWarnings({ "restriction", "nls" })
public abstract class AbstractBreadcrumbItem extends Item {

	/* Widgets */

	/** The thick item details */
	protected AbstractBreadcrumbItemDetails fDetailsBlock;

	/** The dropdown button in the current break. */
	protected AbstractBreadcrumbItemDropDown fExpandBlock;

	/** Container composite of the widgets */
	protected Composite fContainer;

	/* Inputs */

	/**
	 * This class provides the content and labels for the dropdown. One label
	 * will be returned by the dropdown and another will probably be returned by
	 * the textual block
	 */
	protected BCInputLabelProvider fLabelProvider;

	/**
	 * A label provider for returning the tooltip text. Should be supported by
	 * all breadcrumbs, but if null the viewer shall use {@link #fLabelProvider}
	 * instead.
	 */
	protected ILabelProvider fToolTipLabelProvider;

	/** Content provider for the child items */
	protected ITreeContentProvider fContentProvider;

	/** Parent viewer */
	private final AbstractBreadcrumbViewer fParent;

	/**
	 * Whether this is the last item of the breadcrumb
	 */
	private boolean fIsLast;

	// Only stored and returned here; this class does not use it for drawing.
	private boolean fIsGrayedOut;


	/**
	 * Creates a new breadcrumb item in the given parent
	 * @param viewer the viewer of the parent breadcrumb
	 * @param parent the container (a breadcrumb)
	 */
	protected AbstractBreadcrumbItem(AbstractBreadcrumbViewer viewer, Composite parent) {
		// The Item itself draws nothing; fContainer holds the visible blocks.
		super(parent, SWT.NONE);
		fParent = viewer;

		/* Create container */
		fContainer = new Composite(parent, SWT.NONE);
		fContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Two columns with no spacing between them.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginBottom = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		fContainer.setLayout(gridLayout);
		// Turns off CSS theming for the container so the theme engine does not restyle it.
		fContainer.setData("org.eclipse.e4.ui.css.disabled", true);
		// An empty tab list keeps the children out of keyboard tab traversal.
		fContainer.setTabList(new Control[0]);

		// Runs during construction and dereferences fParent, so the viewer must be non-null here,
		// even though other methods check it for null.
		init();
	}

	/**
	 * This is required by the AbstractBreadcrumbItemDropDown class in order to
	 * be able to compute the label strings
	 *
	 * @return the drop down elements of the viewer
	 */
	public List<?> getDropDownElements() {
		if(fParent == null) {
			// Returns null when there is no parent viewer.
			return null;
		}
		return fParent.getDropDownElements();
	}

	public AbstractBreadcrumbViewer getViewer() {
		return fParent;
	}

	/**
	 * The content provider for this breadcrumb. This content provider should be
	 * able to return the child items
	 *
	 * @param contentProvider
	 */
	public void setContentProvider(ITreeContentProvider contentProvider) {
		fContentProvider = contentProvider;
	}

	/**
	 * The label provider for items in this breadcrumb
	 *
	 * @param labelProvider
	 */
	public void setLabelProvider(BCInputLabelProvider labelProvider) {
		fLabelProvider = labelProvider;
	}

	/**
	 * The label provider for the item tooltip text
	 * 
	 * @param toolTipLabelProvider the tooltip label provider
	 */
	public void setToolTipLabelProvider(ILabelProvider toolTipLabelProvider) {
		fToolTipLabelProvider = toolTipLabelProvider;
	}

	/* ********** Widget  methods ***********/

	@Override
	public void dispose() {
		// The blocks are disposed and nulled. Afterwards the null-checking methods become no-ops,
		// while the others throw.
		if (fContainer != null) {
			fContainer.dispose();
		}
		fContainer = null;

		if (fDetailsBlock != null) {
			fDetailsBlock.dispose();
		}
		fDetailsBlock = null;

		if (fExpandBlock != null) {
			fExpandBlock.dispose();
		}
		fExpandBlock = null;

		super.dispose();
	}

	// This and the following delegating methods assume a subclass has already created
	// fDetailsBlock.
	public void setShowText(boolean showText) {
		fDetailsBlock.setTextVisible(showText);
	}

	boolean isShowText() {
		return fDetailsBlock.isTextVisible();
	}

	public void setSelected(boolean select) {
		fDetailsBlock.setSelected(select);
	}

	void setFocus(boolean focus) {
		fDetailsBlock.setFocus(focus);
	}

	boolean hasFocus() {
		return fDetailsBlock.hasFocus();
	}

	/**
	 * Refresh this item
	 */
	void refresh() {
		Object data = getData();
		// Items without data are left unchanged.
		if (data == null) {
			return;
		}

		// Both providers must be set. init leaves them null when the viewer's label provider is
		// not a BCInputLabelProvider.
		String text = fLabelProvider.getText(data);
		String toolTip = fToolTipLabelProvider.getText(data);
		Color backgroundColor = fLabelProvider.getBackground(data);
		Color foregroundColor = fLabelProvider.getForeground(data);

		fDetailsBlock.setText(text);
		fDetailsBlock.setToolTip(toolTip);

		if ("false".equals(System.getProperty("org.eclipse.swt.internal.gtk.cairoGraphics")) ||
		    "false".equals(System.getProperty("Dorg.eclipse.swt.internal.gtk.useCairo"))) {
			// without Cairo graphics, reset the background to white first
			fDetailsBlock.setBackground(new Color(getDisplay(), new RGB(0xFF, 0xFF, 0xFF)));
		} 

		fDetailsBlock.setBackground(backgroundColor);
		fDetailsBlock.setForeground(foregroundColor);

		refreshArrow();
	}

	protected void refreshArrow() {
		if (fExpandBlock == null || fContentProvider == null) {
			return;
		}

		// The arrow is enabled only when the content provider reports children for this item's
		// data.
		boolean hasChildren = fContentProvider.hasChildren(getData());
		fExpandBlock.setEnabled(hasChildren);
	}

	/**
	 * Set if this breadcrumb should be placed at the very most rigth of the
	 * breadcrumb bar, and thus grab left over space.
	 */
	void setIsLastItem(boolean isLastItem) {
		fIsLast = isLastItem;
		// Relies on the GridData set on the container in the constructor.
		GridData gd = (GridData) fContainer.getLayoutData();
		gd.grabExcessHorizontalSpace = isLastItem;
	}

	void setDetailsVisible(boolean visible) {
		fDetailsBlock.setVisible(visible);
	}

	public void openDropDownMenu() {
		// Does nothing without a viewer or dropdown. closeDropDownMenu and the related getters do
		// not check.
		if (fParent == null || fExpandBlock == null) {
			return;
		}

		fExpandBlock.showMenu();
	}

	public void closeDropDownMenu() {
		fExpandBlock.hideMenu();
	}

	public boolean isMenuShown() {
		return fExpandBlock.isMenuShown();
	}

	Shell getDropDownShell() {
		return fExpandBlock.getDropDownShell();
	}

	ISelectionProvider getDropDownSelectionProvider() {
		return fExpandBlock.getDropDownSelectionProvider();
	}

	/**
	 * @return the bounds of the container of this breadcrumb item
	 */
	public Rectangle getBounds() {
		return fContainer.getBounds();
	}

	public void setToolTip(String tooltip) {
		fDetailsBlock.setToolTip(tooltip);
	}

	@Override
	public void setText(String string) {
		if(string == null) {
			return;
		}

		super.setText(string);
		fDetailsBlock.setText(string);

		/* If this is the last breadcrumb, the size needs to be recalculated */
		if(fIsLast) {
			// The last item grabs the leftover space, so the whole container is laid out again,
			// including descendants.
			fContainer.layout(true, true);
		}
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);

		/* Only the thick block has images */
		if (fDetailsBlock instanceof ThickBreadcrumbItemDetails) {
			((ThickBreadcrumbItemDetails) fDetailsBlock).setImage(image);
		}
	}

	public void setGrayedOut(boolean filtered){
		this.fIsGrayedOut=filtered;
	}

	public boolean isGrayedOut(){
		return fIsGrayedOut;
	}

	public void setEnabled(boolean enabled) {
		if(fDetailsBlock == null) {
			return;
		}

		fDetailsBlock.setEnabled(enabled);
	}

	public boolean isEnabled() {
		if(fDetailsBlock == null) {
			return false;
		}

		return fDetailsBlock.isEnabled();
	}

	// Has the same effect as setEnabled.
	public void setDetailsEnabled(boolean enabled) {
		if(fDetailsBlock == null) {
			return;
		}

		fDetailsBlock.setEnabled(enabled);
	}

	/**
	 * Initializes the label, tooltip and content providers from the parent viewer.
	 */
	public void init() {
		// If the label provider is not a BCInputLabelProvider, all providers stay unset.
		IBaseLabelProvider labelProvider = fParent.getLabelProvider();
		if (!(labelProvider instanceof BCInputLabelProvider)) {
			return;
		}
		setLabelProvider((BCInputLabelProvider) labelProvider);

		ILabelProvider toolTipLabelProvider = fParent.getToolTipProvider();
		// The tooltip falls back to the main label provider when the viewer has no tooltip
		// provider.
		if (toolTipLabelProvider != null) {
			setToolTipLabelProvider(toolTipLabelProvider);
		} else {
			setToolTipLabelProvider((ILabelProvider) labelProvider);
		}

		// The viewer's content provider must be an ITreeContentProvider, or this cast fails.
		setContentProvider((ITreeContentProvider) fParent.getContentProvider());
	}

	/**
	 * Calculates the minimum width
	 */
	int getWidth() {
		// A base of 2 plus the block widths; for example, details 80 and dropdown 12 give 94.
		int width = 2;
		if (fDetailsBlock != null) {
			width += fDetailsBlock.getWidth();
		}
		if (fExpandBlock != null) {
			width += fExpandBlock.getWidth();
		}
		return width;
	}

	public AbstractBreadcrumbItemDropDown testGetDropDown() {
		return fExpandBlock;
	}

	public void testOpenDropdownMenu() {
		if (fParent == null || fExpandBlock == null) {
			return;
		}

		Object data = getData();
		// Unlike openDropDownMenu, this first computes the dropdown elements for this item's data.
		fParent.computeDropdownElements(data);

		fExpandBlock.showMenu();
		fExpandBlock.setFocus();
	}
}
