package ro.evvono.dvt.diagrams.wave.draw.obj;

import java.util.Collections;
import java.util.Set;

import ro.evvono.dvt.draw.obj.primitive.DRectangle;
import ro.evvono.dvt.draw.render.DContext;

/**
 * Interface class of a drawing object. The drawing objects wrap all the logic of how to draw on Wave Viewer canvas.
 */
public interface IWDModel {

	public void paint(DContext dc);

	public DRectangle getCanvasBackground();

	/**
	 * Models that track no signals keep this empty default, so callers never get null.
	 */
	public default Set<String> getVisibleSignals() { return Collections.emptySet(); }

}
