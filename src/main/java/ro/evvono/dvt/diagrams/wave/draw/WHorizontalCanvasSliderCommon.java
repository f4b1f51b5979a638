/*
 * Abstract slider base that holds the WCanvas reference shared with subclasses and requires them
 * to implement label text updates; its default makeCanvas returns null, so subclasses override it
 * to create real arrow widgets.
 */
package ro.evvono.dvt.diagrams.wave.draw;

import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeSliderSeparatorSide;
import ro.evvono.dvt.ui.views.lazy.tree.LazyViewSlider;

public abstract class WHorizontalCanvasSliderCommon extends LazyViewSlider {

	protected WCanvas canvas;

	protected WHorizontalCanvasSliderCommon(Composite parent, LazyTreeSliderSeparatorSide sliderSeparatorSide) {
		super(parent, sliderSeparatorSide);
	}


	public abstract void updateTimeIntervalLabelText();

	@Override
	protected Canvas makeCanvas(Composite parent, Arrow arrow) {
		return null;
	}
	
	
}
