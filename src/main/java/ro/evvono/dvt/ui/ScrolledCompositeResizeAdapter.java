/*
 * Keeps a scrolled composite's minimum content size matched to its visible width each time it is
 * resized, so content that wraps grows downward and scrolls vertically.
 */
package ro.evvono.dvt.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

class ScrolledCompositeResizeAdapter extends ControlAdapter {
	final Utils.MoreMessageDialog dialog;
	private final ScrolledComposite scrolledComposite;
	private final Composite container;

	ScrolledCompositeResizeAdapter(Utils.MoreMessageDialog dialog, 
			ScrolledComposite scrolledComposite,
			Composite container) {
		this.dialog = dialog;
		this.scrolledComposite = scrolledComposite;
		this.container = container;
	}

	public void controlResized(ControlEvent e) {
		Rectangle r = scrolledComposite.getClientArea();
		// Width is fixed to the client width and height is left free; for example, a client area
		// 400 pixels wide sets a minimum size of 400 by whatever height the container needs at
		// that width.
		scrolledComposite.setMinSize(container.computeSize(r.width, SWT.DEFAULT));
	}
}
