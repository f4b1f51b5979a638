package ro.evvono.dvt.ui.views;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * Base label provider of the DVT views. It holds the workbench label decorator (null when no
 * workbench runs), passes the decorator's change events on to its own listeners so the trees
 * relabel decorated elements, and serves single-column labels through the table interface. In
 * the members tables, rows whose label matches the bold matcher are shown in bold.
 */
public class DVTBaseLabelProvider extends LabelProvider
		implements IDVTViewLabelProvider, IMembersLabelProvider, IColorProvider, ITableFontProvider {

	/**
	 * The workbench label decorator; subclasses decorate their images with it when it is not null.
	 */
	public ILabelDecorator fDecorator;

	private final ILabelProviderListener fDecoratorListener = new ILabelProviderListener() {
		@Override
		public void labelProviderChanged(LabelProviderChangedEvent event) {
			// Re-sent with this provider as the source, so viewers listening here relabel the
			// elements the decorator changed.
			fireLabelProviderChanged(new LabelProviderChangedEvent(DVTBaseLabelProvider.this, event.getElements()));
		}
	};

	private StringMatcher fBoldMatcher;

	public DVTBaseLabelProvider() {
		// Without a running workbench fDecorator stays null.
		if (PlatformUI.isWorkbenchRunning()) {
			fDecorator = PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator();
			fDecorator.addListener(fDecoratorListener);
		}
	}

	public ILabelDecorator getDecorator() {
		return fDecorator;
	}

	@Override
	public void dispose() {
		if (fDecorator != null) {
			// Without removal the shared decorator would keep this provider alive and keep calling
			// it.
			fDecorator.removeListener(fDecoratorListener);
		}
		super.dispose();
	}

	/**
	 * Only the first column is labelled; multi-column providers override this.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		return columnIndex == 0 ? getText(element) : "";
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return columnIndex == 0 ? getImage(element) : null;
	}

	/**
	 * The default colors.
	 */
	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}

	/**
	 * @return the bold font for a row whose label in the column matches the bold matcher; null (the
	 *         default font) otherwise
	 */
	@Override
	public Font getFont(Object element, int columnIndex) {
		// No matcher means no bold rows. The text tested is the label of the given column.
		if (fBoldMatcher == null || !ViewsUtils.matchCamelCaseOrRegex(fBoldMatcher, getColumnText(element, columnIndex))) {
			return null;
		}
		// The bold font belongs to the JFace registry and must not be disposed by callers.
		return JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
	}

	@Override
	public void setBoldMatcher(StringMatcher newStringMatcher) {
		fBoldMatcher = newStringMatcher;
	}

	/**
	 * Shows the tree item of the wrapper in bold.
	 */
	protected void setBoldFont(IDVTElementWrapper wrapper) {
		setBoldFont(wrapper, SWT.BOLD);
	}

	/**
	 * Sets the given SWT font style on the tree item of the wrapper; wrappers with no live tree item
	 * are left alone.
	 */
	protected void setBoldFont(IDVTElementWrapper wrapper, int style) {
		if (wrapper == null || !(wrapper.getItem() instanceof TreeItem)) {
			return;
		}
		TreeItem item = (TreeItem) wrapper.getItem();
		if (item.isDisposed()) {
			return;
		}
		Font font = item.getFont();
		// A font with no font data can not be restyled.
		if (font == null || font.getFontData().length == 0) {
			return;
		}
		// The new font is derived from the item's current font, so only the style changes, not the
		// face or size.
		item.setFont(JFaceResources.getResources().create(FontDescriptor.createFrom(font).setStyle(style)));
	}
}
