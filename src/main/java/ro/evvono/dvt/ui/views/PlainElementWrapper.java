package ro.evvono.dvt.ui.views;

/**
 * Wrapper for elements that are not model elements: headers, language groups, hid objects and
 * other view-only nodes.
 */
public class PlainElementWrapper extends BasicElementWrapper {

	protected PlainElementWrapper(Object element) {
		super(element);
	}

	public static PlainElementWrapper of(Object element) {
		return new PlainElementWrapper(element);
	}

	@Override
	public IDVTElementWrapper create() {
		// The copy wraps the same element object, not a copy of it, and takes over the project.
		PlainElementWrapper copy = new PlainElementWrapper(fElement);
		copy.fProject = fProject;
		return copy;
	}
}
