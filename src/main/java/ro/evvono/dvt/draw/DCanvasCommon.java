/*
 * Abstract SWT canvas base that holds the click handler and the current root object for its
 * subclasses, which decide how content is set and sized.
 */
package ro.evvono.dvt.draw;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.draw.handlers.DClickHandler;
import ro.evvono.dvt.draw.obj.base.DObject;

public abstract class DCanvasCommon extends Canvas {

	/**
	 * Assigned by the subclass constructor.
	 */
	protected DClickHandler clickHandler;
	protected DObject content;
	
	public DCanvasCommon(Composite parent, int options) {
		super(parent, options);
	}

	public DClickHandler getClickHandler() {
		return clickHandler;
	}
	
	/**
	 * @return the content
	 */
	public DObject getContent() {
		return content;
	}
	
	public abstract void setContent(DObject root);
	public abstract void setContent(DObject root, DObject[] focused, double lastScale);

	/**
	 * Sets the content and updates the sizes before rendering
	 * @param content
	 */
	protected abstract void setContentBeforeRender(DObject content);
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	@Override
	public void dispose() {
		// The root reference is dropped before the widget itself is disposed.
		content = null;
		super.dispose();
	}

}
