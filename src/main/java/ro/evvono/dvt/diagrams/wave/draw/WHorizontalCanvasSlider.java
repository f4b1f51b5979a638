/*
 * Draws the timeline navigation bar: six arrow buttons with a time interval label between them,
 * laid out in a 10-column equal-width grid. Pressing an arrow schedules a background job that
 * keeps posting horizontal scroll actions to the UI thread until the mouse is released. The start
 * and end arrows act once, while the page and step arrows repeat every 100 ms. The canvas must be
 * set through setCanvas before any arrow can scroll it.
 */
package ro.evvono.dvt.diagrams.wave.draw;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeSliderSeparatorSide;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

/**
 * The horizontal slide for the Canvas to be able to scroll on the time line
 * 
 */

public class WHorizontalCanvasSlider extends WHorizontalCanvasSliderCommon {
	
	/**
	 * A single job is shared by all arrows, and mouseDown only schedules it while it is idle, so
	 * at most one arrow scrolls at a time.
	 */
	protected WScrollJob wScrollJob = new WScrollJob("WScroll...");
	
	Label timeIntervalLabel; 
	
	/**
	 * Four label columns plus six arrow buttons fill exactly the 10 grid columns.
	 */
	private static final int TIME_INTERVAL_LABEL_COL_SPAN = 4;
	
	public WHorizontalCanvasSlider(Composite parent, LazyTreeSliderSeparatorSide sliderSeparatorSide) {
		super(parent, sliderSeparatorSide);
		
		// The order of creation is the left-to-right column order in the grid.
		goToStartButton = makeCanvas(sliderComposite, Arrow.START);
		prevPageButton = makeCanvas(sliderComposite, Arrow.PAGE_LEFT);
		prevStepButton = makeCanvas(sliderComposite, Arrow.LEFT);
		makeTimeIntervalLabel();
		nextStepButton = makeCanvas(sliderComposite, Arrow.RIGHT);
		nextPageButton = makeCanvas(sliderComposite, Arrow.PAGE_RIGHT);
		goToEndButton = makeCanvas(sliderComposite, Arrow.END);

		{
			final GridData gd = GridDataFactory.fillDefaults()
					.align(SWT.FILL, SWT.FILL)
					.grab(true, false)
					.create();
			sliderComposite.setLayoutData(gd);
		}
		
		{
			final GridLayout sliderLayout = GridLayoutFactory.fillDefaults()
					.numColumns(10)
					.equalWidth(true)
					.create();
			sliderComposite.setLayout(sliderLayout);
		}
	
	}
	
	protected void makeTimeIntervalLabel(){
		timeIntervalLabel = new Label(sliderComposite, SWT.CENTER);
		{
			// The second align call replaces the first, so the label ends up centred rather than
			// filling its cell.
			final GridData gd = GridDataFactory.fillDefaults()
					.align(SWT.FILL, SWT.FILL)
					.grab(true, true)
					.span(TIME_INTERVAL_LABEL_COL_SPAN, SWT.DEFAULT)
					.align(SWT.CENTER, SWT.CENTER)
					.create();
			timeIntervalLabel.setLayoutData(gd);
		}
		
		DVTColorUtil.INSTANCE.setBackground(timeIntervalLabel, COLOR_TREE_BG);
	}
	/**
	 * Creates a Canvas image button and attaches the specified listeners
	 * 
	 * @param parent
	 * @param arrow
	 * @return the drawable arrow
	 */
	@Override
	protected Canvas makeCanvas(Composite parent, Arrow arrow) {
		Canvas arrowCanvas = new Canvas(parent, SWT.NULL);
		arrowCanvas.setToolTipText(arrow.getTooltip());
		arrowCanvas.addPaintListener(new CanvasPaintListener(arrow));
		arrowCanvas.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				// Hover and click states are stored as widget data flags, and each change triggers
				// a redraw so the arrow is repainted in its new state.
				if(!( e.widget instanceof Canvas)) {
					return;
				}
				e.widget.setData("hover", null);
				((Canvas)e.widget).redraw();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				if(!(e.widget instanceof Canvas))
					return;
				e.widget.setData("hover", Boolean.valueOf(true));
				((Canvas)e.widget).redraw();
			}
		});
		arrowCanvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if(!( e.widget instanceof Canvas)) {
					return;
				}
				e.widget.setData("clicked", null);
				((Canvas)e.widget).redraw();

				// Releasing the mouse cancels the job; run only checks for cancellation at the top
				// of its loop, so one more scroll step can still be posted after the 100 ms sleep.
				wScrollJob.cancel();
			}

			@Override
			public void mouseDown(MouseEvent e) {
				if(!( e.widget instanceof Canvas)){
					return;
				}
				e.widget.setData("clicked", Boolean.valueOf(true));
				((Canvas)e.widget).redraw();

				// schedule keepScrolling job
				if(wScrollJob.getState() == Job.NONE){
					if(canvas == null || canvas.isDisposed())
						return;
					
					// The event is stored so the job can tell from its widget which arrow was
					// pressed.
					wScrollJob.setEvent(e);
					wScrollJob.schedule();
				}
			}
		});

		{
			GridDataFactory.fillDefaults()
					.grab(false, true)
					.align(SWT.FILL, SWT.FILL)
					.hint(24, 24)
					.applyTo(arrowCanvas);
		}

		return arrowCanvas;
	}

	class WScrollJob extends Job {
		private MouseEvent event;

		public WScrollJob(String name) {
			super(name);
		}

		public void setEvent(MouseEvent event) {
			this.event = event;
		}

		protected IStatus run(IProgressMonitor monitor) {
			// while the button is pressed, check if action needs to be activated
			while(! monitor.isCanceled()) {
				// The license check is repeated on every pass, and the job ends with a cancel
				// status as soon as it fails.
				if (!DVTVCDUtils.getInstance().hasLicense(canvas))
					return Status.CANCEL_STATUS;

			if(canvas == null)
				return Status.OK_STATUS;
				
			final WViewport viewport = canvas.getViewport();
			final Widget widget = event.widget;

				// Start and end break out after a single action, whereas page and step actions
				// repeat until the job is cancelled.
				if(widget == goToStartButton) {
					// The job runs off the UI thread, so each scroll and model update is posted to
					// the display thread with asyncExec.
					Display.getDefault().asyncExec(() -> {
						viewport.horizontalScroll(WCanvasAction.GO_TO_START_OF_TIMELINE);
						viewport.updateProviderModel();
					});
					break;
				} else if(widget == prevPageButton) {
					Display.getDefault().asyncExec(() -> {
						viewport.horizontalScroll(WCanvasAction.PREV_PAGE);
						viewport.updateProviderModel();
					});
				} else if(widget == prevStepButton) {
					Display.getDefault().asyncExec(() -> {
						viewport.horizontalScroll(WCanvasAction.PREV_STEP);
						viewport.updateProviderModel();
					});
				} else if(widget == nextStepButton) {
					Display.getDefault().asyncExec(() -> {
						viewport.horizontalScroll(WCanvasAction.NEXT_STEP);
						viewport.updateProviderModel();
					});
				} else if(widget == nextPageButton) {
					Display.getDefault().asyncExec(() -> {
						viewport.horizontalScroll(WCanvasAction.NEXT_PAGE);
						viewport.updateProviderModel();
					});
				} else if(widget == goToEndButton) {
					Display.getDefault().asyncExec(() -> {
						viewport.horizontalScroll(WCanvasAction.GO_TO_END_OF_TIMELINE);
						viewport.updateProviderModel();
					});
					break;
				}
				try {
					// Spaces out repeated steps; an interrupt is logged and the loop carries on.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

			return Status.OK_STATUS;
		}
	}

	@Override
	public void updateTimeIntervalLabelText() {
		// Nothing is updated for an empty waveform viewer.
		if(EmptyWaveformViewerUtils.isEmptyWaveformViewer(canvas.getViewport())){
			return;
		}
		
		// The label text and tooltip are cleared on every update, and only the start and end
		// tooltips receive timeline values.
		timeIntervalLabel.setText("");
		timeIntervalLabel.setToolTipText("");
		timeIntervalLabel.requestLayout();
		
		long firstTimeFromVcd = canvas.getProvider().getFirstTimeFromVcd();
		long lastTimeFromVcd = canvas.getProvider().getLastTimeFromVcd();
		String timescale = canvas.getViewport().getTimescale().getName();
		
		// Example tooltip content: the start tooltip, then " : ", then the first VCD time and the
		// timescale name.
		goToStartButton.setToolTipText(Arrow.START.getTooltip() +" : " + firstTimeFromVcd + " " + timescale );
		
		goToEndButton.setToolTipText(Arrow.END.getTooltip() +" : " + lastTimeFromVcd + " " + timescale );
		
		
	}
	
	
	/**
	 * The canvas must be set before arrow presses can scroll, and before
	 * updateTimeIntervalLabelText is called, since that method reads it without a null check.
	 */
	public void setCanvas(WCanvas canvas) {
		this.canvas = canvas;
	}
}
