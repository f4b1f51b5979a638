package ro.evvono.dvt;

import java.util.List;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ui.ButtonFactory;

/**
 * Notification popup shown in the bottom-right corner of the parent shell.
 * It can show and hide itself.
 * 
 */
public class DVTSplashNotification extends PopupDialog {
	private final String 	icon;
	private final String 	title;
	private final String 	message;
	private final boolean 	hasButton;
	
	private Button			button;
	
	private static DVTSplashNotification	lastNotification;
	
	private DVTSplashNotification(Shell parentShell, String icon, String title, String message, boolean hasButton) {
		// The style makes the popup never take focus, stay above other windows and use a
		// tool-window trim; the false flags turn off focus persistence, size/location persistence,
		// menu and title/info areas.
		super(parentShell, SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL, false, false, false, false, false, null, null);
		
		this.icon = icon;
		this.title = title;
		this.message = message;
		this.hasButton = hasButton;
	}
	
	@Override
	public int open() {
		// The shell must exist before open() so it can be tagged ahead of being shown.
		create();
		/*
		 * Tell the e4 dialog fix that it should not modify this dialog.
		 */
		getShell().setData("org.eclipse.e4.ui.ignoreDialog", Boolean.TRUE);
		
		return super.open();
	}
	
	@Override
	protected Point getDefaultLocation(Point initialSize) {
		// A popup created by the constructor always has a Shell parent; the null branch covers a
		// missing active workbench window shell.
		Shell parent = (Shell) getShell().getParent();
		if(parent != null) {
			Rectangle parentBounds = parent.getBounds();
			// Anchors the popup 8 px from the parent's right edge and 36 px above its bottom; e.g.
			// parent at (0,0) size 1000x800 with a 300x100 popup gives (692, 664).
			return new Point(parentBounds.x + parentBounds.width-initialSize.x-8,
							 parentBounds.y + parentBounds.height-initialSize.y-36);
		} else
			return super.getDefaultLocation(initialSize);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(2, 2).applyTo(comp);
		
		CLabel titleLabel = new CLabel(comp, SWT.NONE);
		titleLabel.setText(title);
		titleLabel.setFont(JFaceResources.getBannerFont());
		titleLabel.setImage(JFaceResources.getImage(icon));
		GridDataFactory.fillDefaults().grab(true, false).applyTo(titleLabel);
		
		Label separator = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(separator);
		
		// A multi-line Text rather than a Label, so the message can span several lines.
		Text insLabel = new Text(comp, SWT.MULTI);
		insLabel.setText(message);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(insLabel);
		
		if(hasButton) {
			// The button is created only when hasButton is set; otherwise it stays null and is not
			// added to the color exclusion lists.
			button = ButtonFactory.INSTANCE.create(comp, 0, 0.75);
			button.setText("Show info...");
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DVTSplashDialog.show();
				}
			});
			GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).indent(0, 10).applyTo(button);
		}
		
		return comp;
	}
	
	protected Color getForeground() {
		return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.foregroundColor");
	}
	
	protected Color getBackground() {
		return JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.notification.backgroundColor");
	}
	
	/* This will be used to exclude the button from receiving background and foreground color from the dialog. */
	@Override
	protected List<Control> getForegroundColorExclusions() {
		// Keeps the button's own styling instead of the notification foreground color.
		return addToExcludeList(super.getForegroundColorExclusions(), button);
	};
	
	/* This will be used to exclude the button from receiving background and foreground color from the dialog. */
	@Override
	protected List<Control> getBackgroundColorExclusions() {
		return addToExcludeList(super.getBackgroundColorExclusions(), button);
	};
	
	/**
	 * Mutates and returns the list supplied by the superclass; a null element is skipped.
	 */
	private List<Control> addToExcludeList(List<Control> excludeList, Control elem) {
		if(elem != null)
			excludeList.add(elem);
		
		return excludeList;
	}
	
	/**
	 * Show the notification dialog.
	 * @param icon is the key of the image to be used.
	 * @param title is the text of the long label that will be rendered with the banner font.
	 * @param message is the description message that will be shown in a Text.
	 * @param hasButton if set to true, the dialog will contain a button which opens the DVTSplashDialog; if false there will be no button.
	 */
	public static void show(String icon, String title, String message, boolean hasButton) {
		// Runs on the UI thread so it can be called from any thread; at most one notification is
		// tracked, and the previous one is closed before the new one opens.
		Display.getDefault().asyncExec(() -> {
			if(lastNotification != null)
				lastNotification.close();
			
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			lastNotification = new DVTSplashNotification(
					window != null ? window.getShell() : null, 
					icon, title, message, hasButton);
			lastNotification.open();
		});
	}
	
	/**
	 * Also asynchronous, so it runs after any show() already queued on the UI thread.
	 */
	public static void closeLast() {
		Display.getDefault().asyncExec(() -> {
			if(lastNotification != null)
				lastNotification.close();
		});
	}
}
