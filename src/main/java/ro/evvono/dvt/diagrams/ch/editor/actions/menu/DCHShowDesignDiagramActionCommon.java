package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.editor.DMenuAction;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

/**
 * Common action type for showing the design diagram from the diagram editor.
 */
public abstract class DCHShowDesignDiagramActionCommon extends DMenuAction {

	/** The element wrapper. */
	protected IDVTElementWrapper wrapper;

	/**
	 * Instantiates a new DCH show design diagram action.
	 *
	 * @param diagram
	 *            the diagram
	 * @param wrapper
	 *            the element wrapper
	 */
	protected DCHShowDesignDiagramActionCommon(DDiagram diagram, IDVTElementWrapper wrapper) {
		super(diagram, DMenuActionMessages.showDesignDiagramTitle);
		this.wrapper = wrapper;
	}

	/**
	 * The entry is shown only when an element wrapper was supplied; subclasses read the wrapper in
	 * run and can rely on it being non-null when the entry is visible.
	 */
	@Override
	public boolean isVisible() {
		if (wrapper != null)
			return true;
		return false;
	}

	/**
	 * Subclasses decide how the design diagram is opened for the wrapper.
	 */
	@Override
	public abstract void run();

}
