package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content provider of a breadcrumb bar: the bar shows the chain of parents of its leaf element,
 * which subclasses compute from the current {@link BreadcrumbInput}.
 */
public abstract class BCInputContentProvider implements ITreeContentProvider {

	private static final Object[] NO_ELEMENTS = new Object[0];

	/** The input the bar currently shows. */
	protected BreadcrumbInput bcInput;

	public void setBCInput(BreadcrumbInput input) {
		bcInput = input;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// The input itself is the only top-level element, and a null input shows nothing.
		return inputElement == null ? NO_ELEMENTS : new Object[] { inputElement };
	}

	/**
	 * The bar walks parents only; children are listed by the drop down providers.
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		// Returning no children keeps the bar from expanding any segment.
		return NO_ELEMENTS;
	}

	@Override
	public abstract Object getParent(Object element);

	@Override
	public abstract boolean hasChildren(Object element);

	@Override
	public void dispose() {
		// Drops the input so the disposed provider holds no reference to it.
		bcInput = null;
	}
}
