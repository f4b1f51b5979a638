/*
 * Base class for borderless popups anchored in the diagram editor. createContents is final and
 * fixes the build order: the main area, an optional status line, the bottom area, then setDefaults
 * and addListeners, so these hooks always find their widgets already created. Buttons made through
 * createButton keep their Runnable as widget data and share one static listener that looks it up
 * and runs it. close can be vetoed through disableClose, and it clears
 * DEditorDialogFactory.onScreenDialog when this dialog is the one tracked there. A status passed
 * to updateStatus before the status line exists is remembered and shown once the line is built.
 */
package ro.evvono.dvt.diagrams.editor.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.dialogs.PreferencesUtil;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Base class for popup dialogs shown in the diagram editor.
 */
public abstract class DEditorDialog extends PopupDialog {
	private static final String SELECTION_RUNNABLE = "selection.runnable"; //$NON-NLS-1$

	/**
	 * Status line label that shows a status message with a matching severity icon.
	 */
	private static class MessageLine extends CLabel {

		/**
		 * Create a new instance of the receiver as a child of the supplied parent.
		 * 
		 * @param parent
		 */
		public MessageLine(Composite parent) {
			super(parent, SWT.LEFT);
		}

		/**
		 * Find the image for the status.
		 * 
		 * @return Image or <code>null</code> if there is no
		 *         corresponding image.
		 */
		private Image findImage(IStatus status) {
			if (status.isOK()) {
				return null;
			}
			// Checked from most to least severe; a status of any other severity gets no icon.
			if (status.matches(IStatus.ERROR)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR);
			}
			if (status.matches(IStatus.WARNING)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_WARNING);
			}
			if (status.matches(IStatus.INFO)) {
				return JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_INFO);
			}
			return null;
		}

		/**
		 * Show the message text and image for the specified status. The line is
		 * cleared if the status is <code>null</code>, OK or has no message.
		 */
		public void setErrorStatus(IStatus status) {
			if (status == null || status.isOK()) {
				DVTColorUtil.INSTANCE.setBackground(this,DVTColorUtil.INSTANCE.getBackground(getParent()),true);
				setText(""); //$NON-NLS-1$
				setImage(null);
			} else {
				String message = status.getMessage();
				if (message == null || message.length() == 0) {
					DVTColorUtil.INSTANCE.setBackground(this,DVTColorUtil.INSTANCE.getBackground(getParent()),true);
					setText(""); //$NON-NLS-1$
					setImage(null);
				} else {
					// Escaping keeps an '&' in the message visible instead of turning it into a
					// mnemonic marker.
					setText(LegacyActionTools.escapeMnemonics(message));
					setImage(findImage(status));
					DVTColorUtil.INSTANCE.setBackground(this,DVTColorUtil.INSTANCE.getBackground(getParent()),true);
				}
			}
		}
	}

	/**
	 * One listener is shared by every button from createButton; each button's own action comes
	 * from its widget data.
	 */
	private static final SelectionListener SELECTION_LISTENER = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			runWidgetSelectedAction(e.widget);
		};
	};

	private final DDiagramEditor diagramEditor;
	private final Point location;
	private Composite contentsComposite;
	private boolean hasStatusLine;
	private IStatus lastStatus;
	private MessageLine statusLine;
	/**
	 * Checked in close; while true, close returns false and the popup stays open.
	 */
	private volatile boolean disableClose;

	/**
	 * Creates a popup dialog that takes focus when opened.
	 */
	public DEditorDialog(DDiagramEditor diagramEditor, Point location, boolean hasStatusLine) {
		// Uses PopupDialog's constructor with no title or info text, focus taken on open, and no
		// saved size, location or dialog menu.
		super(diagramEditor.getCanvas().getShell(), SWT.NONE, true, false, false, false, false, null, null);
		this.diagramEditor = diagramEditor;
		this.location = location;
		this.hasStatusLine = hasStatusLine;
		if (this.hasStatusLine) {
			// create default status
			this.lastStatus = new Status(IStatus.OK, "org.eclipse.jface", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	protected final Control createContents(Composite parent) {
		this.contentsComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this.contentsComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(this.contentsComposite);

		createMainArea(this.contentsComposite);
		if (hasStatusLine) {
			createStatusLineArea(this.contentsComposite);
		}
		createBottomArea(contentsComposite);
		// setDefaults runs before addListeners, so listeners added there do not see the initial
		// values.
		setDefaults();
		addListeners();
		Dialog.applyDialogFont(this.contentsComposite);
		return this.contentsComposite;
	}

	/**
	 * Creates the status line area at the bottom of the dialog.
	 * @param parent
	 */
	private void createStatusLineArea(Composite parent) {
		this.statusLine = new MessageLine(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this.statusLine);
		this.statusLine.setErrorStatus(lastStatus);
	}

	protected void createMainArea(Composite parent) {

	}

	protected void createBottomArea(Composite parent) {

	}

	protected Composite createBottomComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(composite);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 10, 0).numColumns(numColumns).equalWidth(false).applyTo(composite);
		return composite;
	}

	protected Composite createButtonsComposite(Composite parent, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.END, SWT.CENTER).grab(false, false).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(numColumns).equalWidth(true).applyTo(composite);
		return composite;
	}

	protected void addListeners() {

	}

	protected void setDefaults() {

	}

	/**
	 * Clicking the link closes the popup, then opens the given preference page in a later
	 * event-loop turn.
	 */
	protected void createPreferencesLink(String preferencesDiagramPageID, Composite composite) {
		// create link to preferences
		Link link = new Link(composite, SWT.NONE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).applyTo(link);
		link.setText("<a href=\"link\">Preferences...</a>"); //$NON-NLS-1$
		DVTUiUtils.setPlatformLinkColor(link);
		link.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
				Display.getDefault().asyncExec(() -> {
					PreferenceDialog pref = PreferencesUtil.createPreferenceDialogOn(getShell(), preferencesDiagramPageID, null, null);
					pref.open();
				});
			}
		});
	}

	protected Button createButton(Composite composite, int style, String text, Runnable action) {
		// The default layout data fills and grabs space in both directions.
		return createButton(composite, style, GridDataFactory.fillDefaults().grab(true, true), text, action);
	}

	protected Button createButton(Composite composite, int style, GridDataFactory gridDataFactory, String text, Runnable action) {
		return createButton(composite, style, gridDataFactory, text, null, action);
	}

	protected Button createButton(Composite composite, int style, GridDataFactory gridDataFactory, Image image, Runnable action) {
		return createButton(composite, style, gridDataFactory, null, image, action);
	}

	/**
	 * A null text, image or layout data is skipped; with a null action no listener is attached, so
	 * the button does nothing when clicked.
	 */
	protected Button createButton(Composite composite, int style, GridDataFactory gridDataFactory, String text, Image image, Runnable action) {
		Button button = new Button(composite, style);
		if (text != null) {
			button.setText(text);
		}
		if (image != null) {
			button.setImage(image);
		}
		if (gridDataFactory != null) {
			gridDataFactory.applyTo(button);
		}
		if (action != null) {
			button.setData(SELECTION_RUNNABLE, action);
			button.addSelectionListener(SELECTION_LISTENER);
		}
		return button;
	}

	protected void createSeparator(Composite parent, int style) {
		Label separator = new Label(parent, SWT.SEPARATOR | style);
		// Only a style exactly equal to SWT.HORIZONTAL counts as horizontal; any other style gives
		// a vertical separator that fills and grabs height and is centered across.
		boolean isHor = style == SWT.HORIZONTAL;
		int hAlign = isHor ? SWT.FILL : SWT.CENTER;
		boolean grabHor = isHor;
		int vAlign = !isHor ? SWT.FILL : SWT.CENTER;
		boolean grabVer = !isHor;
		GridDataFactory.fillDefaults().align(hAlign, vAlign).grab(grabHor, grabVer).applyTo(separator);

	}

	/**
	 * Does nothing when the dialog was built without a status line. Otherwise it stores the status
	 * and, if the line is live, lets the button hook react before the text changes.
	 */
	protected void updateStatus(IStatus status) {
		if (!hasStatusLine) {
			return;
		}
		this.lastStatus = status;
		if (this.statusLine != null && !this.statusLine.isDisposed()) {
			updateButtonsForStatus(status);
			this.statusLine.setErrorStatus(status);
		}
	}

	protected void updateButtonsForStatus(IStatus status) {
	}

	protected void disableClose(boolean disable) {
		this.disableClose = disable;
	}

	/**
	 * PopupDialog gives this control focus on open, because the constructor asks it to take focus.
	 */
	protected Control getFocusControl() {
		return contentsComposite;
	}

	public boolean close() {
		if (disableClose) {
			return false;
		}
		if (DEditorDialogFactory.onScreenDialog == this) {
			DEditorDialogFactory.onScreenDialog = null;
		}
		return super.close();
	}

	protected DDiagramEditor getDiagramEditor() {
		return diagramEditor;
	}

	public Point getLocation() {
		return location;
	}

	/**
	 * With no location, the popup is centered across the canvas and raised by two thirds of its
	 * height. Example: a canvas at (100,50) sized 800x600 has center (500,350), so a 200x90 popup
	 * opens at (400,290).
	 */
	protected Point getInitialLocation(Point initialSize) {
		if (this.location == null) {
			DCanvas canvas = diagramEditor.getCanvas();
			Point size = canvas.getSize();
			Point location = canvas.toDisplay(0, 0);
			Point centerPoint = Geometry.centerPoint(new Rectangle(location.x, location.y, size.x, size.y));
			return new Point(centerPoint.x - initialSize.x / 2, centerPoint.y - initialSize.y * 2 / 3);
		} else {
			return this.location;
		}
	}

	/**
	 * Widgets with no stored runnable are ignored.
	 */
	protected static void runWidgetSelectedAction(Widget widget) {
		Object action = widget.getData(SELECTION_RUNNABLE);
		if (action == null) {
			return;
		}
		((Runnable) action).run();
	}

}
