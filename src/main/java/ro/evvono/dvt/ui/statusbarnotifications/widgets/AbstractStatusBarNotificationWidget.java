/*
 * Builds a hidden popup shell with no trim that does not take focus, shows one status bar
 * notification in it, and offers open, close, size and position controls. The constructor creates
 * the shell, then lays out a content area. A subclass fills that area through createContents and
 * then the action buttons through createButtons, and the shell is finally sized to fit. Two
 * widgets are equal when they have the same runtime class and equal notifications.
 */
package ro.evvono.dvt.ui.statusbarnotifications.widgets;

import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.ui.statusbarnotifications.AbstractStatusBarNotification;
import ro.evvono.dvt.ui.statusbarnotifications.ButtonAction;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

public abstract class AbstractStatusBarNotificationWidget {

	public static final String SHELL_METADATA = "StatusBarNotification";

	private static final Color LIGHT_BACKGROUND = DVTColorUtil.INSTANCE.getColor(255, 255, 255);
	private static final Color DARK_BACKGROUND = DVTColorUtil.INSTANCE.getColor(60, 60, 60);

	/**
	 * Read once when the class loads, so the background picked below does not follow later theme
	 * changes.
	 */
	protected static final boolean IS_DARK = DVTThemeUtils.isDarkUI();

	protected static final Color BACKGROUND_COLOR = IS_DARK ? DARK_BACKGROUND : LIGHT_BACKGROUND;
	protected static final int SHELL_STYLE = SWT.NO_FOCUS | SWT.NO_TRIM;
	protected static final int FIXED_WIDTH = 450;
	protected static final int MINIMUM_HEIGHT = 100;
	protected static final int MAX_HEIGHT = 200;
	protected static final int MARGIN_SIZE = 10;

	/**
	 * Preferred height of the content area, capped at MAX_HEIGHT and set at the end of
	 * createLayout: 260 gives 200, 80 gives 80.
	 */
	protected int widgetHeight;

	protected Shell shell;
	protected AbstractStatusBarNotification notification;

	public int getWidgetHeight() {
		return widgetHeight;
	}

	/**
	 * The overridable createContents and createButtons run inside this constructor, before any
	 * subclass constructor body, so overrides must not rely on subclass instance fields.
	 */
	protected AbstractStatusBarNotificationWidget(final AbstractStatusBarNotification notification) {
		this.notification = notification;
		this.createShell();
		this.createLayout();
	}

	private void createShell() {
		final Shell parentShell = DVTUiUtils.getActiveWorkbenchShell();
		// Uses the active workbench shell as parent when there is one, else a top-level shell on
		// the workbench display.
		shell = parentShell == null ? new Shell(PlatformUI.getWorkbench().getDisplay(), SHELL_STYLE)
				: new Shell(parentShell, SHELL_STYLE);
		shell.setVisible(false);
		shell.setData(SHELL_METADATA);
		shell.setLayout(new GridLayout(1, false));
		shell.setBackground(BACKGROUND_COLOR);
	}

	private void createLayout() {
		final GridLayout layout = (GridLayout) shell.getLayout();
		layout.marginWidth = MARGIN_SIZE;
		layout.marginHeight = MARGIN_SIZE;
		final Composite contentComposite = new Composite(shell, SWT.NONE);
		contentComposite.setLayout(new GridLayout(1, false));
		contentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Gives the area a starting size before any child exists, because subclasses read its
		// width through getSize to work out wrap widths.
		contentComposite.setSize(FIXED_WIDTH, MINIMUM_HEIGHT);
		contentComposite.setBackground(shell.getBackground());
		createContents(contentComposite);

		final Composite buttonsComposite = new Composite(contentComposite, SWT.NONE);
		final List<ButtonAction> actions = notification.getActions();
		final int numButtons = actions != null ? actions.size() : 0;
		// One column per action keeps all buttons on a single row; a null action list gives zero
		// columns.
		buttonsComposite.setLayout(new GridLayout(numButtons, false));
		buttonsComposite.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, true, false));
		buttonsComposite.setBackground(shell.getBackground());
		createButtons(buttonsComposite);
		final int elementsSize = contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		widgetHeight = Math.min(elementsSize, MAX_HEIGHT);
		// Only the height comes from the preferred size, and the shell adds one MARGIN_SIZE to
		// each side, so a content height of 150 gives a 460 by 160 shell.
		shell.setSize(FIXED_WIDTH + MARGIN_SIZE, widgetHeight + MARGIN_SIZE);
		contentComposite.setSize(FIXED_WIDTH, widgetHeight);
	}

	protected abstract void createButtons(Composite buttonsComposite);

	protected abstract void createContents(Composite contentComposite);

	public void open() {
		shell.setVisible(true);
	}

	public void close() {
		// Repeated calls do nothing once the shell is disposed.
		if (!shell.isDisposed()) {
			shell.dispose();
		}
	}

	public boolean isDisposed() {
		return shell.isDisposed();
	}

	public Point getSize() {
		return shell.getSize();
	}

	public void setLocation(final int x, final int y) {
		shell.setLocation(x, y);
	}

	public AbstractStatusBarNotification getNotification() {
		return notification;
	}

	@Override
	public int hashCode() {
		return Objects.hash(notification);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AbstractStatusBarNotificationWidget other = (AbstractStatusBarNotificationWidget) obj;
		return Objects.equals(notification, other.notification);
	}
}
