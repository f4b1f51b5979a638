package ro.evvono.dvt.ui.editor.breadcrumb;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.themes.IThemeManager;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * An {@link AbstractBreadcrumbItemDropDown} implementation for {@link ThickBreadcrumbViewer breadcrumb viewers}.
 */
public abstract class ThickBreadcrumbItemDropdown extends AbstractBreadcrumbItemDropDown {

	/**  The {@link ToolBar} used to display the available actions. */
	protected ToolBar fToolBar;
	/** The action used to show the drop down menu. */
	protected Action fShowDropDownMenuAction;

	/**
	 * This is a small widget displaying a border on top and left and bottom containing a small arrow.
	 */
	private final class AccessibelArrowImage extends CompositeImageDescriptor {

		/** The size of the arrow. */
		private static final int ARROW_SIZE= 5;

		/** <code>true</code> if the directionality is left-to-right. */
		private final boolean fLTR;

		/**
		 * Create a new instance of this class.
		 * 
		 * @param ltr
		 */
		public AccessibelArrowImage(boolean ltr) {
			fLTR= ltr;
		}

		@Override
		protected void drawCompositeImage(int width, int height) {
			Display display= fParentComposite.getDisplay();
			// Drawn into a 5x10 scratch image (ARROW_SIZE wide, twice as tall), then placed
			// centred in the 10x16 area reported by getSize().
			Image image= new Image(display, ARROW_SIZE, ARROW_SIZE * 2);

			GC gc= new GC(image);
			Color border= DVTColorUtil.INSTANCE.getSystemColor(display, SWT.COLOR_LIST_FOREGROUND);
			Color background= DVTColorUtil.INSTANCE.getSystemColor(display, SWT.COLOR_LIST_BACKGROUND);

			// blend the list foreground and background colors to create the arrow colors
			Color arrowColor= DVTColorUtil.INSTANCE.blend(background, border, 0.8F);
			Color arrowEdges= DVTColorUtil.INSTANCE.blend(background, border, 0.7F);

			gc.setBackground(arrowColor);
			if (fLTR) {
				// LTR fills (0,0),(5,5),(0,10), a right-pointing arrow. RTL uses the mirrored
				// points, so the arrow points left.
				gc.fillPolygon(new int[] { mirror(0), 0, mirror(ARROW_SIZE), ARROW_SIZE, mirror(0), ARROW_SIZE * 2 });
			} else {
				gc.fillPolygon(new int[] { ARROW_SIZE, 0, 0, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE * 2 });
			}

			gc.setForeground(arrowEdges);
			// Edge lines run (0,1)-(4,5)-(0,9) and pass through mirror(), so they follow the
			// arrow's direction.
			gc.drawLine(mirror(0), 1, mirror(4), 5);
			gc.drawLine(mirror(4), 5, mirror(0), 9);
			// The GC must be disposed before the pixels are read back with getImageData().
			gc.dispose();

			ImageData imageData= image.getImageData();
			// make the upper and lower triangles beside the arrow fully opaque
			for (int y= 1; y < ARROW_SIZE; ++y) {
				for (int x= 0; x < y; ++x) {
					imageData.setAlpha(mirror(x), y, 255);
				}
			}
			// This loop covers rows 9 down to 5 with x <= y, the lower half of the arrow. Row 5 is
			// fully opaque, x 0-4.
			for (int y= 0; y < ARROW_SIZE; ++y) {
				for (int x= 0; x <= y; ++x) {
					imageData.setAlpha(mirror(x), ARROW_SIZE * 2 - y - 1, 255);
				}
			}
			// RTL is shifted one pixel left.
			int offset= fLTR ? 0 : -1;
			// With the 10x16 size: x = 5 - 2 + 0 = 3 (2 in RTL) and y = 8 - 5 - 1 = 2.
			drawImage(imageData, width / 2 - ARROW_SIZE / 2 + offset, height / 2 - ARROW_SIZE - 1);

			image.dispose();
		}

		/**
		 * Mirrors <tt>x</tt> in RTL mode. Returns <tt>x</tt> in LTR mode.
		 * 
		 * @param x the x coordinate to mirror
		 * @return <tt>x</tt>, mirrored in RTL mode
		 */
		private int mirror(int x) {
			// With ARROW_SIZE 5, x = 0 maps to 4 and x = 4 maps to 0.
			return fLTR ? x : ARROW_SIZE - x - 1;
		}

		@Override
		protected Point getSize() {
			// Width 10, height 5 + 5 + 6 = 16.
			return new Point(ARROW_SIZE * 2, ARROW_SIZE + ARROW_SIZE + 6);
		}

	}

	/**
	 * Creates a new drop-down viewer.
	 *
	 * @param item The parent breadcrumb item of this drop-down.
	 * @param parent The parent {@link Composite}.
	 */
	protected ThickBreadcrumbItemDropdown(AbstractBreadcrumbItem item, Composite parent) {
		super(item, parent);

		// create the tool bar used to display the actions
		fToolBar= new ToolBar(parent, SWT.FLAT);
		// Aligned to the end of the row and does not grab extra space.
		fToolBar.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		ToolBarManager manager= new ToolBarManager(fToolBar);

		// the action to show the drop down menu
		fShowDropDownMenuAction= new Action(null, IAction.AS_UNSPECIFIED) {
			@Override
			public void run() {
				/*
				 * IMPORTANT: routines originating from this listener override each other. The lifecycle of
				 * more complex routines should always be dependent on a single drop-down viewer instance
				 * (always use instances of the fields of AbstractBreadcrumbViewer if possible.). Otherwise
				 * unexpected behavior or crashes may occur!
				 * - an action that opens a new shell for a widget should check (in parent class or viewer
				 * fields) whether such a shell exists and, in this case, return without action.
				 */

				if (fParent == null || fParent.isDisposed()) {
					return;
				}

				// open the shell only once per window
				Shell shell= fParent.getDropDownShell();
				if (shell != null) {
					return;
				}

				// close the drop-down shell currently opened by the viewer
				shell= fParent.getViewer().getDropDownShell();
				if (shell != null && !shell.isDisposed()) {
					shell.close();
				}

				fParent.openDropDownMenu();
			}

		};
		fShowDropDownMenuAction.setImageDescriptor(new AccessibelArrowImage(isLTR()));
		fShowDropDownMenuAction.setToolTipText(BreadcrumbMessages.BreadcrumbItemDropDown_showDropDownMenu_action_toolTip);

		manager.add(fShowDropDownMenuAction);
		manager.update(true);

		// The action also runs on mouse down. A repeated run finds the item's drop-down shell and
		// returns without opening a second one.
		if (IS_MAC_WORKAROUND) {
			manager.getControl().addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					fShowDropDownMenuAction.run();
				}
			});
		}

		// Reacts only to the breadcrumb background key, and casts the new value to RGB.
		fThemeListener= e -> {
			if (e.getProperty().equals("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor")) {
				DVTColorUtil.INSTANCE.setBackground(fToolBar, DVTColorUtil.INSTANCE.getColor((RGB) e.getNewValue()));
			}
		};
		IThemeManager themeManager= PlatformUI.getWorkbench().getThemeManager();
		themeManager.addPropertyChangeListener(fThemeListener);

		// The listener only sees later theme changes, so the current colour is applied here.
		Color bgColor= JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.editor.breadcrumb.backgroundColor");
		DVTColorUtil.INSTANCE.setBackground(fToolBar, bgColor);
	}

	@Override
	public int getWidth() {
		return fToolBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
	}

	@Override
	public void setEnabled(boolean enabled) {
		fEnabled= enabled;
		// Disabling hides the whole tool bar. The action's own enablement is set separately by
		// setActionEnabled().
		fToolBar.setVisible(enabled);
	}

	/**
	 * Enables or disables the action.
	 * 
	 * @param enabled <code>true</code> for enabled, <code>false</code> for disabled.
	 */
	public void setActionEnabled(boolean enabled) {
		fShowDropDownMenuAction.setEnabled(enabled);
	}

	/**
	 * Sets the tooltip text of the arrow action.
	 *
	 * @param text The tooltip text.
	 */
	public void setToolTip(String text) {
		// After dispose() the action is null, so the call is ignored. A null text leaves the
		// current tooltip.
		if (fShowDropDownMenuAction == null || text == null) {
			return;
		}
		fShowDropDownMenuAction.setToolTipText(text);
	}

	@Override
	public void dispose() {
		if (fToolBar != null) {
			fToolBar.dispose();
		}

		// With fToolBar null, isDisposed() returns true and getShell() returns null.
		fToolBar= null;
		fShowDropDownMenuAction= null;

		super.dispose();
	}

	@Override
	protected Shell getShell() {
		if (fToolBar == null) {
			return null;
		}
		return fToolBar.getShell();
	}

	@Override
	protected boolean isDisposed() {
		if (fToolBar == null) {
			return true;
		}
		return fToolBar.isDisposed();
	}

	protected void refreshDropDownViewer(Composite dropDownParent) {
		// Pending paints of the drop-down parent are flushed before the viewer refreshes.
		dropDownParent.update();
		fDropDownViewer.refresh();
	}

	/**
	 * Places the shell under the arrow of the item, inside the monitor.
	 */
	@Override
	public void setShellBounds(Shell shell) {
		Rectangle toolbarBounds = fToolBar.getBounds();
		shell.pack();
		Point size = shell.getSize();
		int height = Math.max(Math.min(size.y, getMaxHeight()), DROP_DOWN_DEFAULT_MIN_HEIGHT);
		int width = Math.max(Math.min(size.x, DROP_DOWN_MAX_WIDTH), DROP_DOWN_MIN_WIDTH);

		int x = isLTR() ? toolbarBounds.x : toolbarBounds.x + toolbarBounds.width + width;
		Point pt = fParentComposite.toDisplay(new Point(x, toolbarBounds.y + toolbarBounds.height));
		Rectangle monitor = getClosestMonitor(shell.getDisplay(), pt).getClientArea();
		int overlap = (pt.x + width) - (monitor.x + monitor.width);
		if (overlap > 0) {
			pt.x -= overlap;
		}
		if (pt.x < monitor.x) {
			pt.x = monitor.x;
		}
		fIsResizingProgrammatically = true;
		try {
			shell.setLocation(pt);
			shell.setSize(width, height);
		} finally {
			fIsResizingProgrammatically = false;
		}
	}

	@Override
	protected void clearObjection() {
		ObjectionManager.getInstance().clear(Objection.BREADCRUMB_DROPDOWN);
	}
}
