/*
 * Builds a vertical column of seven arrow buttons beside a lazy tree and turns presses on them
 * into scroll or jump actions on that tree. The constructor places an optional one-pixel separator
 * on the chosen side, then the buttons top to bottom with spacers in the middle. A press hands the
 * event to a background DragJob, which repeats the matching step or page move every 100 ms, while
 * start and end jumps run once. Releasing the button cancels the job and gives focus back to the
 * tree.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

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
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeGoToStartEndOfTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeSlideActionArguments;

/**
 * A Vertical Slider for Lazy Tree
 */
public class VerticalLazyViewSlider extends LazyViewSlider {

	/**
	 * One job is shared by all buttons and is only scheduled when idle, so presses never stack
	 * jobs.
	 */
	protected DragJob dragJob = new DragJob("Drag...");

	protected LazyTree lazyTree;

	public VerticalLazyViewSlider(Composite parent, LazyTree lazyTree, LazyTreeSliderSeparatorSide sliderSeparator) {
		super(parent, sliderSeparator);
		this.lazyTree = lazyTree;

		// The separator is created before the buttons for LEFT and after them for RIGHT, so grid
		// order puts it on the matching side.
		if (sliderSeparator == LazyTreeSliderSeparatorSide.LEFT) {
			Composite separatorBar = new Composite(sliderComposite, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).hint(1, -1).span(1, 9).applyTo(separatorBar);
			DVTColorUtil.INSTANCE.setBackground(separatorBar, COLOR_SEPARATOR);
		}

		final Composite buttonsComposite = new Composite(sliderComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).margins(0, 0).spacing(0, 0).applyTo(buttonsComposite);
		DVTColorUtil.INSTANCE.setBackground(sliderComposite, COLOR_TREE_BG);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).applyTo(buttonsComposite);

		goToStartButton = makeCanvas(buttonsComposite, Arrow.TOP);
		prevPageButton = makeCanvas(buttonsComposite, Arrow.PAGE_UP);
		prevStepButton = makeCanvas(buttonsComposite, Arrow.UP);
		// Spacers split the upward buttons from the downward ones.
		makeSpacers(buttonsComposite);
		nextStepButton = makeCanvas(buttonsComposite, Arrow.DOWN);
		nextPageButton = makeCanvas(buttonsComposite, Arrow.PAGE_DOWN);
		goToEndButton = makeCanvas(buttonsComposite, Arrow.BOTTOM);

		if (sliderSeparator == LazyTreeSliderSeparatorSide.RIGHT) {
			Composite separatorBar = new Composite(sliderComposite, SWT.NONE);
			GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(true, true).hint(1, -1).span(1, 9).applyTo(separatorBar);
			DVTColorUtil.INSTANCE.setBackground(separatorBar, COLOR_SEPARATOR);
		}
	}

	@Override
	protected Canvas makeCanvas(Composite parent, Arrow arrow) {
		final Canvas c = new Canvas(parent, SWT.NONE);
		c.setToolTipText(arrow.getTooltip());
		c.addPaintListener(new CanvasPaintListener(arrow));
		c.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				if (!(e.widget instanceof Canvas)) {
					return;
				}
				// The hover and clicked flags live on the canvas as widget data, and a redraw is
				// requested after each change.
				e.widget.setData("hover", null);
				((Canvas) e.widget).redraw();
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				if (!(e.widget instanceof Canvas)) {
					return;
				}
				e.widget.setData("hover", true);
				((Canvas) e.widget).redraw();
			}
		});

		c.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (!(e.widget instanceof Canvas)) {
					return;
				}
				e.widget.setData("clicked", true);
				((Canvas) e.widget).redraw();

				// Job.NONE means the job is neither scheduled nor running.
				if (dragJob.getState() == Job.NONE) {
					Tree tree = lazyTree.getTree();
					if (tree == null || tree.isDisposed()) {
						return;
					}
					int stackCompositeHeight = lazyTree.getStackComposite().getSize().y;
					int itemHeight = tree.getItemHeight();
					// Visible rows are stack height divided by item height, e.g. 400 / 20 = 20;
					// with more than one column a header row is subtracted, giving 19, the
					// page-move size.
					int treeSize = stackCompositeHeight / itemHeight;
					// for trees with columns, the first line is used to display headers
					if (tree.getColumnCount() > 1) {
						treeSize--;
					}
					dragJob.setTreeSize(treeSize);
					// The job reads this event's widget to tell which button was pressed.
					dragJob.setEvent(e);
					dragJob.schedule();
				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
				if (!(e.widget instanceof Canvas)) {
					return;
				}
				e.widget.setData("clicked", null);
				((Canvas) e.widget).redraw();

				// Cancelling flags the job's monitor, which ends the repeat loop at its next
				// check.
				dragJob.cancel();
				Tree tree = lazyTree == null ? null : lazyTree.getTree();
				if (tree != null && !tree.isDisposed()) {
					tree.setFocus();
				}
			}
		});

		// Each button asks for 24 by 24 pixels and stretches vertically.
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.FILL, SWT.FILL).hint(24, 24).applyTo(c);
		return c;
	}

	/**
	 * Runs on a job worker thread, so doAction is called off the UI thread.
	 */
	class DragJob extends Job {

		private MouseEvent event;
		/**
		 * Rows per page move; 20 until setTreeSize supplies the measured count.
		 */
		private int rows = 20;

		public DragJob(String name) {
			super(name);
		}

		public void setTreeSize(int rows) {
			this.rows = rows;
		}

		public void setEvent(MouseEvent event) {
			this.event = event;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Repeats until cancelled; a widget matching no button only sleeps each round.
			while (!monitor.isCanceled()) {
				if (lazyTree == null) {
					return Status.OK_STATUS;
				}

				Widget w = event.widget;
				if (w == goToStartButton) {
					lazyTree.doAction(LazyTreeAction.GO_TO_START_OF_TREE, new LazyTreeGoToStartEndOfTreeActionArguments(false, null));
					// Start and end jumps fire once and leave the loop, so holding those buttons
					// does not repeat.
					break;
				} else if (w == prevPageButton) {
					// Page moves slide by minus or plus the row count, steps by one row, each
					// tagged with the slider-drag objection.
					lazyTree.doAction(LazyTreeAction.SLIDER_DRAG, new LazyTreeSlideActionArguments(-rows, Objection.LAZY_TREE_SLIDER_DRAG));
				} else if (w == prevStepButton) {
					lazyTree.doAction(LazyTreeAction.SLIDER_DRAG, new LazyTreeSlideActionArguments(-1, Objection.LAZY_TREE_SLIDER_DRAG));
				} else if (w == nextStepButton) {
					lazyTree.doAction(LazyTreeAction.SLIDER_DRAG, new LazyTreeSlideActionArguments(1, Objection.LAZY_TREE_SLIDER_DRAG));
				} else if (w == nextPageButton) {
					lazyTree.doAction(LazyTreeAction.SLIDER_DRAG, new LazyTreeSlideActionArguments(rows, Objection.LAZY_TREE_SLIDER_DRAG));
				} else if (w == goToEndButton) {
					lazyTree.doAction(LazyTreeAction.GO_TO_END_OF_TREE, new LazyTreeGoToStartEndOfTreeActionArguments(false, null));
					break;
				}
				try {
					// This pause sets the repeat rate to about ten moves a second.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps going until cancelled.
					DVTLogger.INSTANCE.logError(e);
				}
			}
			return Status.OK_STATUS;
		}
	}
}
