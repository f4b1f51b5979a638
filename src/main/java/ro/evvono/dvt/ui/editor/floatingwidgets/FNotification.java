/*
 * Draws a small rounded badge in the top-right corner of a host editor canvas, split into two
 * halves: the left half opens or closes a details text panel, and the right half runs the
 * subclass's fix action. The constructor takes the canvas, text viewer and project from the host,
 * builds a delayed redraw job and registers its listeners on the UI thread. A resize or horizontal
 * scroll hides the badge and restarts the job, which shows it again 300 ms after the last such
 * event. Mouse moves update the shared state field, which the paint code and the tooltips both
 * read. dispose cancels the job, removes the listeners and drops the references.
 */
package ro.evvono.dvt.ui.editor.floatingwidgets;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;

import ro.evvono.dvt.draw.utils.GCFactory;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Subclasses supply the readiness check, details text and styling, fix button image, button
 * tooltip and click action; the base class owns layout, painting, hover and lifecycle.
 */
public abstract class FNotification implements IFWidget {

	protected IProject project;
	/**
	 * Position in a vertical stack of badges; getNotificationArea moves the badge down 46 px per
	 * step.
	 */
	private AtomicInteger index = new AtomicInteger();
	/**
	 * Null until the first paint, which sets PAINTED; the hover values select the highlighted half
	 * and the tooltip text, and isVisible reports whether this is non-null.
	 */
	protected FNotificationState state;
	protected Canvas canvas;
	protected ITextViewer sourceViewer;
	protected StyledText notificationTextWidget;
	/**
	 * True from a resize or horizontal scroll until the reset job runs; while it is true,
	 * internalPaint draws nothing.
	 */
	private AtomicBoolean resizeRemove = new AtomicBoolean();
	/**
	 * Last value passed to paint; while true, internalPaint draws even if isReady returns false.
	 */
	private AtomicBoolean forcePaint = new AtomicBoolean();
	protected Composite detailsComposite;
	/**
	 * 1 means the details panel is closed and a plus sign is drawn; -1 means it is open and a
	 * minus sign is drawn. disposeDetails resets it to 1.
	 */
	private int arrowDirectionShifter = 1;
	private ToolTip tooltip;
	private FocusListener textFocusListener;
	private ControlListener resizeListener;
	private PaintListener paintListener;
	private MouseMoveListener mouseMoveListener;
	private Listener hScrollListener;
	protected Listener detailsClickListener;
	private Job resetJob;
	
	protected static final boolean IS_DARK = DVTThemeUtils.isDarkUI();

	/**
	 * The canvas or the viewer may be null; each listener helper then registers nothing.
	 */
	protected FNotification(IFNotificationHost editor) {
		canvas = editor.getFNotificationHostCanvas();
		project = editor.getProject();
		sourceViewer = editor.getFNotificationHostTextViewer();

		// The job must exist before the listeners are added, because the resize and scroll
		// handlers schedule it.
		createJobs();
		addListeners();
	}

	protected void createJobs() {
		// Runs on a worker thread: it clears the suppression flag and then redraws through
		// syncExec, because SWT widgets may only be touched on the UI thread. If it is cancelled
		// or the canvas is gone, it returns without clearing the flag.
		resetJob = new Job("Resizing editor...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}

				if (canvas == null || canvas.isDisposed()) {
					return Status.CANCEL_STATUS;
				}

				resizeRemove.set(false);

				Display.getDefault().syncExec(() -> {
					if (canvas != null) {
						canvas.redraw();
					}
				});

				return Status.OK_STATUS;
			}
		};

		// Marked as a system job so it is not reported as user-visible progress.
		resetJob.setSystem(true);
	}

	protected void addListeners() {
		// All registrations run on the display thread; when the caller is already on that thread,
		// syncExec runs the block directly.
		Display.getDefault().syncExec(() -> {
			addResizeListener();
			addFPaintListener();
			addHoverListener();
			addCaretListener();
			addTextChangeListener();
		});
	}

	private void addResizeListener() {
		if (canvas == null) {
			return;
		}

		resizeListener = new ControlListener() {

			public void controlMoved(ControlEvent e) {
			}

			public void controlResized(ControlEvent e) {
				// Only the first event of a burst redraws. The queued paint arrives after the flag
				// below is set, so internalPaint skips drawing and the badge disappears while
				// resizing.
				if (!resizeRemove.get()) {
					canvas.redraw();
				}

				resizeRemove.set(true);

				disposeDetails();

				// Cancelling and rescheduling debounces the burst: the badge comes back 300 ms
				// after the last resize event.
				resetJob.cancel();
				resetJob.schedule(300);
			}
		};

		ScrollBar horizontalBar = canvas.getHorizontalBar();

		if(horizontalBar != null) {
			// Horizontal scrolling gets the same hide, close-details and debounce handling as a
			// resize.
			hScrollListener = event -> {
				if (!resizeRemove.get()) {
					canvas.redraw();
				}

				resizeRemove.set(true);
				disposeDetails();
				resetJob.cancel();
				resetJob.schedule(300);
			};

			horizontalBar.addListener(SWT.Selection, hScrollListener);
		}

		canvas.addControlListener(resizeListener);
	}

	private void addFPaintListener() {
		if (canvas == null) {
			return;
		}

		paintListener = e -> internalPaint(e);
		canvas.addPaintListener(paintListener);
	}

	private void addCaretListener() {
		if (sourceViewer == null) {
			return;
		}

		// Caret and text-change hooks are shared static helpers; removeListeners unregisters them
		// through the same class.
		FCaretHandlerListener.addAsCaretListener(getStyledText());
	}

	private void addTextChangeListener() {
		if (sourceViewer == null) {
			return;
		}

		FCaretHandlerListener.addAsTextChangeListener(sourceViewer);
	}

	/**
	 * Catches a click event and figures out if or how to handle it.
	 */
	@Override
	public void onMouseClick(Event e) {
		if (canvas == null) {
			return;
		}

		Rectangle clientArea = canvas.getClientArea();

		if (clientArea == null) {
			return;
		}

		Rectangle notificationArea = getNotificationArea(clientArea.width);


		// Clicks inside the open details text are left to the text widget itself.
		if (isInsideNotificationDetails(e.widget)) {
			return;
		}

		// Any click outside the badge closes the details panel.
		if (!isInsideNotificationArea(e, notificationArea)) {
			disposeDetails();
			return;
		}

		// Clearing the type consumes the click, because SWT's event table stops dispatching an
		// event whose type is SWT.NONE.
		e.type = SWT.NONE;

		// The split is at the midpoint. For example, with x=918 and width=72 the midpoint is 954:
		// x>954 runs the fix action, x<954 toggles details, and x=954 does nothing.
		if (e.x > notificationArea.x + notificationArea.width / 2) {
			handleFixButtonClick();
		} else if (e.x < notificationArea.x + notificationArea.width / 2) {
			handleArrowClick(clientArea.width);
		}
	}

	/**
	 * Both edges count as inside, so x+width and y+height are hits. Accepts an SWT Event or a
	 * MouseEvent; any other object gives false.
	 */
	private boolean isInsideNotificationArea(Object event, Rectangle notificationArea) {
		if (notificationArea == null) {
			return false;
		}

		if (event instanceof Event) {
			Event e = (Event)event;

			if (e.x >= notificationArea.x && e.x <= notificationArea.x + notificationArea.width
					&& e.y >= notificationArea.y && e.y <= notificationArea.y + notificationArea.height) {
				return true;
			}

			return false;
		} else if (event instanceof MouseEvent) {
			MouseEvent e = (MouseEvent)event;

			if (e.x >= notificationArea.x && e.x <= notificationArea.x + notificationArea.width
					&& e.y >= notificationArea.y && e.y <= notificationArea.y + notificationArea.height) {
				return true;
			}

			return false;
		}

		return false;
	}

	/**
	 * Only the details StyledText counts, and only while the composite is alive; the composite's
	 * own border does not.
	 */
	private boolean isInsideNotificationDetails(Widget widget) {
		if (detailsComposite == null || detailsComposite.isDisposed()) {
			return false;
		}

		if (widget == notificationTextWidget) {
			return true;
		}

		return false;
	}

	/**
	 * Disposes all floating widgets of this notification's type.
	 */
	protected void disposeNotification() {
		// Goes through the factory, so every widget of this type is disposed, which can include
		// this instance.
		Display.getDefault().syncExec(() -> {
			FWidgetFactory.INSTANCE.disposeAll(getType());
		});
	}

	/**
	 * This method will handle the details notification behavior when the arrow button is clicked.
	 */
	protected void handleArrowClick(int clientAreaWidth) {
		// A click while the panel is open closes it instead.
		if (arrowDirectionShifter == -1) {
			disposeDetails();
			return;
		}

		arrowDirectionShifter = -1;

		detailsComposite = new Composite(canvas, SWT.BORDER);

		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(detailsComposite);
		GridLayoutFactory.fillDefaults().applyTo(detailsComposite);

		Rectangle notificationArea = getNotificationArea(clientAreaWidth);

		// For a client width of 1000 this gives 1000-72-30 = 898. Placed at x=10, the panel ends
		// at 908, which is 10 px left of the badge at x=918.
		int detailsCompositeWidth = clientAreaWidth - 72 - 30;

		detailsComposite.setBounds(10,
				notificationArea.y,
				detailsCompositeWidth,
				72);

		notificationTextWidget = new StyledText(detailsComposite, SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY);
		notificationTextWidget.setData(FNotificationConstants.NOTIFICATION_STYLED_TEXT_DATA);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(notificationTextWidget);

		DVTColorUtil.INSTANCE.setBackground(notificationTextWidget,
				JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.backgroundColor"));

		notificationTextWidget.setText(getNotificationText());

		// The initial height of 72 is replaced by getDetailsHeight, which subclasses can override.
		detailsComposite.setSize(detailsCompositeWidth, getDetailsHeight());

		// Runs after setText so the styling works on the text already in the widget; it receives
		// the badge area.
		styleNotificationText(notificationArea);

		addNotificationTextListeners();

		detailsComposite.layout();

		// Only the left half is repainted, to swap the plus icon for the minus icon.
		canvas.redraw(notificationArea.x,
				notificationArea.y,
				notificationArea.width / 2,
				notificationArea.height,
				false);

		ObjectionManager.getInstance().clear(Objection.FLOATING_NOTIFICATION_TEXT);
	}

	protected void addNotificationTextListeners() {
		// Losing focus, for example by clicking elsewhere in the editor, closes the panel.
		textFocusListener = new FocusListener() {

			@Override
			public void focusLost(FocusEvent e) {
				disposeDetails();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		};

		notificationTextWidget.addFocusListener(textFocusListener);
	}

	private void addHoverListener() {
		if (canvas == null) {
			return;
		}

		mouseMoveListener = e -> onMouseMove(e);
		canvas.addMouseMoveListener(mouseMoveListener);
	}

	private void onMouseMove(MouseEvent e) {
		// Hover handling is off until the subclass reports it is ready.
		if (!isReady()) {
			return;
		}

		Rectangle clientArea = canvas.getClientArea();

		if (clientArea == null) {
			return;
		}

		Rectangle notificationArea = getNotificationArea(clientArea.width);


		if (!isInsideNotificationArea(e, notificationArea)) {

			// Leaving the badge clears the hover highlight. state becomes null here, and the next
			// paint sets it back to PAINTED.
			if (state == FNotificationState.HOVER_ARROW || state == FNotificationState.HOVER_BUTTON) {
				canvas.setCursor(null);

				state = null;
				canvas.redraw(notificationArea.x,
						notificationArea.y,
						notificationArea.width,
						notificationArea.height,
						false);
			}

			disposeTooltips();

			return;
		}

		canvas.setCursor(FNotificationConstants.HOVER_CURSOR);

		// The right half is skipped if it is already highlighted or if setButtonState chose
		// PAINTED_EFFECT, a state that subclasses can use to keep their own drawing.
		if (e.x > notificationArea.x + notificationArea.width / 2
				&& state != FNotificationState.HOVER_BUTTON
				&& state != FNotificationState.PAINTED_EFFECT) {
			setButtonState();

			disposeTooltips();
			createTooltips();

			// setButtonState may have set PAINTED_EFFECT, and in that case no redraw is requested.
			if (state != FNotificationState.PAINTED_EFFECT) {
				canvas.redraw(notificationArea.x,
						notificationArea.y,
						notificationArea.width,
						notificationArea.height,
						false);
			}
		}

		// The left half is skipped when already highlighted; a pointer exactly on the midpoint
		// changes nothing.
		if (e.x < notificationArea.x + notificationArea.width / 2
				&& state != FNotificationState.HOVER_ARROW) {
			state = FNotificationState.HOVER_ARROW;

			disposeTooltips();
			createTooltips();

			canvas.redraw(notificationArea.x,
					notificationArea.y,
					notificationArea.width,
					notificationArea.height,
					false);
		}
	}

	/**
	 * Set the notification state for the button. This may be custom.
	 */
	protected void setButtonState() {
		state = FNotificationState.HOVER_BUTTON;
	}

	private void createTooltips() {
		// The tooltip content is built each time it is shown: a new toolkit, form and FormText,
		// all released again in deactivate.
		tooltip = new ToolTip(canvas) {

			private FormText tooltipFormText;
			private Form form;
			private FormToolkit toolkit;

			@Override
			protected Composite createToolTipContentArea(Event event, Composite parent) {
				// Outside the two hover states no content is created.
				if (state != FNotificationState.HOVER_ARROW && state != FNotificationState.HOVER_BUTTON) {
					return null;
				}

				tooltipFormText = createTooltipFormText(parent);

				if (state == FNotificationState.HOVER_ARROW) {
					tooltipFormText.setText("Toggle Details", false, false);
				} else if (state == FNotificationState.HOVER_BUTTON) {
					String buttonTooltip = getButtonTooltipText();

					tooltipFormText.setText(buttonTooltip, false, false);
				}

				tooltipFormText.layout();

				return parent;
			}

			private FormText createTooltipFormText(Composite parent) {
				toolkit = new FormToolkit(parent.getDisplay());
				form = toolkit.createForm(parent);
				GridLayoutFactory.fillDefaults().applyTo(form.getBody());
				return toolkit.createFormText(form.getBody(), false);
			}

			@Override
			public void deactivate() {
				deactivateFormText();
				deactivateToolkit();
				deactivateForm();

				// super.deactivate works on the canvas, so it is skipped once the canvas is
				// disposed.
				if (canvas.isDisposed()) {
					return;
				}

				super.deactivate();
			}

			private void deactivateFormText() {
				if (tooltipFormText == null) {
					return;
				}

				if (tooltipFormText.isDisposed()) {
					tooltipFormText = null;
					return;
				}

				tooltipFormText.dispose();
				tooltipFormText = null;
			}

			private void deactivateToolkit() {
				if (toolkit == null) {
					return;
				}

				toolkit.dispose();
				toolkit = null;
			}

			private void deactivateForm() {
				if (form == null) {
					return;
				}

				if (form.isDisposed()) {
					form = null;
					return;
				}

				form.dispose();
				form = null;
			}
		};

		// Offsets the tooltip from the pointer.
		tooltip.setShift(FNotificationConstants.TOOLTIP_SHIFT);
	}

	/**
	 * The button tooltip text will vary depending on each implementation.
	 */
	protected abstract String getButtonTooltipText();

	/**
	 * This method will handle the painting concerns of the notification.
	 */
	@Override
	public void paint(boolean force) {
		// asyncExec lets this be called from any thread; the redraw happens later on the UI
		// thread.
		Display.getDefault().asyncExec(() -> {
			if (canvas == null || canvas.isDisposed()) {
				return;
			}
	
			Rectangle clientArea = canvas.getClientArea();
	
			if (clientArea == null) {
				return;
			}
	
			Rectangle notificationArea = getNotificationArea(clientArea.width);
	
			// Stored before the redraw so the resulting paint event sees the flag.
			forcePaint.set(force);
	
			canvas.redraw(notificationArea.x,
					notificationArea.y,
					notificationArea.width + 1, //needed in order to draw the right border
					notificationArea.height + 1, //needed in order to draw the bottom border
					false);
		});
	}

	/**
	 * This method is the one that has the actual paintings of the drawings. It's called whenever the paint event is triggered.
	 */
	private void internalPaint(PaintEvent e) {
		// Suppressed during a resize or scroll burst, until the reset job clears the flag.
		if (resizeRemove.get()) {
			return;
		}

		if (!forcePaint.get() && !isReady()) {
			return;
		}

		// The first real paint marks the badge as visible for isVisible.
		if (state == null) {
			state = FNotificationState.PAINTED;
		}

		paintNotification(e.gc);
	}

	/**
	 * Does the actual painting of all the aspects for the notification. 
	 */
	private void paintNotification(GC gc) {
		Rectangle clientArea = canvas.getClientArea();

		if (clientArea == null) {
			return;
		}

		// The drawing order matters: background and border first, then the separator and hover
		// overlay, then the icon and image on top.
		GCFactory.INSTANCE.setMaxQuality(gc);

		Rectangle notification = getNotificationArea(clientArea.width);

		drawBorder(gc, notification);
		drawSeparator(gc, notification);
		drawHover(gc, state, notification);
		drawExpandCollapse(gc, state, notification);
		drawFixButton(gc, state, notification);

		ObjectionManager.getInstance().clear(Objection.FLOATING_NOTIFICATION);
	}

	/**
	 * Filling with the canvas background first wipes out the editor text under the badge; the
	 * corner arc is 20 px.
	 */
	private void drawBorder(GC gc, Rectangle notificationArea) {
		gc.setBackground(canvas.getBackground());
		gc.fillRoundRectangle(notificationArea.x,
				notificationArea.y,
				notificationArea.width,
				notificationArea.height,
				20,
				20);

		gc.setBackground(FNotificationConstants.COLOR_HOVER_BG);
		gc.setForeground(FNotificationConstants.BORDER_COLOR);
		gc.drawRoundRectangle(notificationArea.x,
				notificationArea.y,
				notificationArea.width,
				notificationArea.height,
				20,
				20);
	}

	private void drawSeparator(GC gc, Rectangle notificationArea) {
		gc.setBackground(FNotificationConstants.SEPARATOR_COLOR);
		// A vertical line at the midpoint divides the arrow half from the button half.
		gc.drawLine(notificationArea.x + notificationArea.width / 2,
				notificationArea.y,
				notificationArea.x + notificationArea.width / 2,
				notificationArea.y + notificationArea.height);
	}

	private void drawHover(GC gc, FNotificationState hoverState, Rectangle notificationArea) {
		if (hoverState != FNotificationState.HOVER_ARROW
				&& hoverState != FNotificationState.HOVER_BUTTON) {
			return;
		}

		gc.setBackground(FNotificationConstants.COLOR_HOVER_BG);

		// Clips to the hovered half. For x=918 and width=72, the arrow clip starts at 919 and the
		// button clip at 954, each 36 px wide. The whole rounded rectangle is then filled, but
		// only that half shows, so the outer corners stay rounded.
		int xClip = hoverState == FNotificationState.HOVER_ARROW ? notificationArea.x + 1 : notificationArea.x + notificationArea.width / 2;
		int y = notificationArea.y + 1;
		int width = notificationArea.width / 2;
		int height = notificationArea.height;

		gc.setClipping(xClip, y, width, height);

		gc.fillRoundRectangle(notificationArea.x,
				notificationArea.y,
				notificationArea.width,
				notificationArea.height,
				20,
				20);

		gc.drawRoundRectangle(notificationArea.x,
				notificationArea.y,
				notificationArea.width,
				notificationArea.height,
				20,
				20);

		// A null Region removes the clipping for later drawing.
		Region resetClippingRegion = null;
		gc.setClipping(resetClippingRegion);
	}

	private void drawExpandCollapse(GC gc, FNotificationState state, Rectangle notificationArea) {
		int oldLineWidth = gc.getLineWidth();

		gc.setLineWidth(2);

		gc.setForeground(IS_DARK ? FNotificationConstants.EXPAND_COLLAPSE_COLOR_DARK_THEME : FNotificationConstants.EXPAND_COLLAPSE_COLOR);

		// Hovering the arrow uses smaller paddings, which makes the icon 1 px larger on each end.
		int paddingY = FNotificationState.HOVER_ARROW == state ? 10 : 11;
		int paddingX = FNotificationState.HOVER_ARROW == state ? 0 : 1;

		if (arrowDirectionShifter == 1) {
			drawExpand(gc, notificationArea, paddingY, paddingX);
		} else {
			drawCollapse(gc, notificationArea, paddingX);
		}

		gc.setLineWidth(oldLineWidth);
	}
	
	private void drawExpand(GC gc, Rectangle notificationArea, int paddingY, int paddingX) {
		drawCollapse(gc, notificationArea, paddingX);

		// x at width/4 is the centre of the left half. With y=10, height=36 and paddingY=11, the
		// vertical bar runs from 21 to 35 and crosses the horizontal bar to form a plus.
		int x1 = notificationArea.x + notificationArea.width / 4;
		int y1 = notificationArea.y + paddingY;
		int x2 = x1;
		int y2 = notificationArea.y + notificationArea.height - paddingY;

		gc.drawLine(x1,
				y1,
				x2,
				y2);
	}
	
	private void drawCollapse(GC gc, Rectangle notificationArea, int paddingX) {
		// Runs from width/8 to 3*width/8, centred at width/4. For x=918, width=72 and paddingX=1,
		// this goes from 928 to 944 at y=28 (10+36/2).
		int x1 = notificationArea.x + notificationArea.width / 8 + paddingX;
		int y1 = notificationArea.y + notificationArea.height / 2;
		int x2 = notificationArea.x + 3 * notificationArea.width / 8 - paddingX;
		int y2 = y1;

		gc.drawLine(x1,
				y1,
				x2,
				y2);
	}

	private void drawFixButton(GC gc, FNotificationState state, Rectangle notificationArea) {
		Transform tr = new Transform(Display.getDefault());
		// The translation by width/8 and height/4 (9 and 9 for a 72x36 badge) places the image
		// inside the right half; when hovered it shifts 1 px up and left.
		tr.translate(((float)notificationArea.width / 8), notificationArea.height / 4.0F);
		gc.setTransform(tr);

		int x = notificationArea.x + notificationArea.width / 2;
		int y = notificationArea.y;
		int padding = FNotificationState.HOVER_BUTTON == state ? 1 : 0;

		gc.drawImage(getFixButtonImage(), x - padding, y - padding);
		// The transform is disposed and cleared so later drawing on this GC is not shifted.
		tr.dispose();
		gc.setTransform(null);
	}

	/**
	 * Returns the area in which the notification is painted.
	 */
	@Override
	public Rectangle getNotificationArea(int clientAreaWidth) {
		// A fixed 72x36 box 10 px from the right edge. Index 0 gives y=10 and index 1 gives y=56;
		// a client width of 1000 gives x=918.
		int rectangleX = clientAreaWidth - 72 - 10;
		int rectangleY = 10 + index.get() * (36 + 10);
		Rectangle rectangle = new Rectangle(rectangleX,
				rectangleY,
				72,
				36);

		return rectangle;
	}

	/**
	 * Disposes the widget.
	 */
	@Override
	public void dispose() {
		// Cancelled first so the job cannot redraw after teardown.
		if (resetJob != null) {
			resetJob.cancel();
			resetJob = null;
		}

		disposeDetails();
		disposeTooltips();
		removeListeners();

		if (canvas != null && !canvas.isDisposed()) {
			canvas.setCursor(null);

			Rectangle clientArea = canvas.getClientArea();

			if (clientArea == null) {
				return;
			}

			Rectangle notificationArea = getNotificationArea(clientArea.width);

			// The paint listener is already removed, so this repaint shows the area without the
			// badge; the extra pixel covers the border.
			canvas.redraw(notificationArea.x, notificationArea.y,
					notificationArea.width + 1, //needed in order to draw the right border
					notificationArea.height + 1, //needed in order to draw the bottom border
					false);

			// Methods that check canvas for null return early once this has run.
			sourceViewer = null;
			canvas = null;
			project = null;
			resizeRemove = null;
			forcePaint = null;
			state = null;

			ObjectionManager.getInstance().clear(Objection.FLOATING_NOTIFICATION);
		}
	}

	/**
	 * Disposes the detailed notification part.
	 */
	@Override
	public void disposeDetails() {
		if (notificationTextWidget != null 
				&& !notificationTextWidget.isDisposed()) {

			// Removing the focus listener before disposal keeps its focusLost from calling back
			// into this method while the widget is torn down.
			if(textFocusListener != null) {
				notificationTextWidget.removeFocusListener(textFocusListener);
			}

			if(detailsClickListener != null) {
				notificationTextWidget.removeListener(SWT.MouseDown, detailsClickListener);
			}

			notificationTextWidget.dispose();
		}

		textFocusListener = null;
		notificationTextWidget = null;

		if(detailsComposite != null) {
			detailsComposite.dispose();
			detailsComposite = null;
		}

		// Back to the closed state, so the next arrow click opens the panel again.
		arrowDirectionShifter = 1;
	}

	private void disposeTooltips() {
		if (tooltip == null) {
			return;
		}

		// The tooltip is hidden and then deactivated, which also disposes its form widgets.
		tooltip.hide();
		tooltip.deactivate();
		tooltip = null;
	}

	protected void removeListeners() {
		if (canvas == null || canvas.isDisposed()) {
			return;
		}

		if (resizeListener != null) {
			canvas.removeControlListener(resizeListener);
			resizeListener = null;
		}

		if (paintListener != null) {
			canvas.removePaintListener(paintListener);
			paintListener = null;
		}

		if (mouseMoveListener != null) {
			canvas.removeMouseMoveListener(mouseMoveListener);
			mouseMoveListener = null;
		}

		removeHScrollListener();

		// Caret and text-change hooks are removed only while the viewer still has a text widget.
		StyledText styledText = getStyledText();
		
		if (styledText == null) {
			return;
		}
		
		FCaretHandlerListener.removeCaretListener(styledText);
		FCaretHandlerListener.removeTextChangeListener(sourceViewer);
	}

	private void removeHScrollListener() {
		if (hScrollListener == null) {
			return;
		}

		// The scroll bar is looked up again, since the listener was added to the bar rather than
		// to the canvas.
		ScrollBar horizontalBar = canvas.getHorizontalBar();

		if (horizontalBar == null) {
			return;
		}

		horizontalBar.removeListener(SWT.Selection, hScrollListener);
		hScrollListener = null;
	}

	@Override
	public void setIndex(int index) {
		this.index.set(index);
	}

	@Override
	public StyledText getStyledText() {
		if (sourceViewer == null) {
			return null;
		}

		return sourceViewer.getTextWidget();
	}

	@Override
	public boolean isVisible() {
		// True once the badge has been painted or hovered; the hover-exit branch in onMouseMove
		// briefly sets it back to null.
		if (state != null) {
			return true;
		}

		return false;
	}

	/**
	 * Subclasses may override this to give the details panel a different height.
	 */
	protected int getDetailsHeight() {
		return 72;
	}

	protected abstract void handleFixButtonClick();

	protected abstract String getNotificationText();

	protected abstract  void styleNotificationText(Rectangle notificationArea);

	protected abstract boolean isReady();

	protected abstract Image getFixButtonImage();

	@Override
	public void testOpenNotification() {
		if (canvas == null) {
			return;
		}

		Rectangle clientArea = canvas.getClientArea();

		if (clientArea == null) {
			return;
		}

		// If the panel is already open, it only clears the ObjectionManager entry and does not
		// toggle the panel closed.
		if(arrowDirectionShifter == -1) {
			ObjectionManager.getInstance().clear(Objection.FLOATING_NOTIFICATION_TEXT);
			return;
		}

		handleArrowClick(clientArea.width);
	}

	@Override
	public void testFixButtonClick() {
		if (canvas == null) {
			return;
		}

		Rectangle clientArea = canvas.getClientArea();

		if (clientArea == null) {
			return;
		}

		// Runs the fix action directly, but only when the canvas exists and has a client area.
		handleFixButtonClick();
	}

	@Override
	public String testGetNotificationText() {
		// Returns an empty string when the details panel is not open.
		if (notificationTextWidget == null) {
			return "";
		}

		return notificationTextWidget.getText();
	}
}
