/*
 * Routes text, image and column requests for quick query rows to the label provider of the symbol
 * kind that each TreePath resolves to. It falls back to empty text or the NONE image when the
 * element is not a TreePath or has no kind. getText also appends a bracketed suffix from the
 * wrapped element's quick query extra info. The model sets that extra info on types whose name and
 * kind clash. One instance is shared through the holder class.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.symbolcollector.DVTSymbolKind;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * A label provider for the {@code Quick Query} tree.
 * Manages a label provider for each symbol kind.
 * @see QuickQueryView
 */
public class QuickQueryLabelProvider extends DVTBaseLabelProvider {
	
	private static class InstanceHolder {
		private static final QuickQueryLabelProvider INSTANCE = new QuickQueryLabelProvider();
	}
	
	protected static QuickQueryLabelProvider getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	private QuickQueryLabelProvider() {
	}
	
	@Override
	public String getText(Object element) {
		DVTBaseLabelProvider labelProvider = getLabelProvider(element);  
		if(labelProvider == null) {
			return "";
		}
		// Only the plain text label gets the suffix; column text comes from the kind's provider
		// unchanged.
		return labelProvider.getText(element)
				+ getExtraInfo(element);
	}
	
	private DVTBaseLabelProvider getLabelProvider(Object element) {
		if(!(element instanceof TreePath)) {
			return null;
		}
		DVTSymbolKind symbolKind = QuickQueryUtils.getSymbolKind((TreePath) element);
		if(symbolKind == null) {
			return null;
		}
		return  symbolKind.getLabelProvider();
	}
	
	/**
	 * Appends extra info to the qq label
	 * (if an element has the extra info property set).
	 * @see QuickQueryElement#setAdditionalInfo()
	 */
	private String getExtraInfo(Object element) {
		if(!(element instanceof TreePath)) {
			return "";
		}
		TreePath treePath = (TreePath) element;
		// Only an IDVTElementWrapper can carry the extra info, so any other path element gets no
		// suffix.
		if(!(treePath.getElement() instanceof IDVTElementWrapper)) {
			return "";
		}
		IDVTElementWrapper elementWrapper = (IDVTElementWrapper) treePath.getElement();
		Object additionalInfo = elementWrapper.getAdditionalInfo(
				IDVTElementWrapper.Attribute.QUICK_QUERY_EXTRA_INFO);
		if(!(additionalInfo instanceof String)) {
			return "";
		}
		// Extra info "lib.Foo" yields " [lib.Foo]" after the kind's own label.
		return new StringBuilder(" [").append((String) additionalInfo).append("]").toString();
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		DVTBaseLabelProvider labelProvider = getLabelProvider(element); 
		if(labelProvider == null) {
			return "";
		}
		return labelProvider.getColumnText(element, columnIndex);
	}
	
	@Override
	public Image getImage(Object element) {
		DVTBaseLabelProvider labelProvider = getLabelProvider(element); 
		if(labelProvider == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		return labelProvider.getImage(element);
	}
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		DVTBaseLabelProvider labelProvider = getLabelProvider(element); 
		if(labelProvider == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		return labelProvider.getColumnImage(element, columnIndex);
	}
	
}
