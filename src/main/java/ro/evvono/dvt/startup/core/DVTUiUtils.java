package ro.evvono.dvt.startup.core;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimBar;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Small workbench and SWT helpers shared by the UI code.
 */
public class DVTUiUtils {

	/**
	 * These use the device-less Color constructor, so no Display or UI thread is needed at class
	 * load. They are shared by all callers, so no caller may dispose them.
	 */
	public static final Color COLOR_RED = new Color(255, 0, 0);

	public static final Color COLOR_GRAY = new Color(128, 128, 128);

	public static final Color COLOR_BLACK = new Color(0, 0, 0);

	/** Element id of the E4 status line trim bar. */
	private static final String STATUS_TRIM_ID = "org.eclipse.ui.trim.status"; //$NON-NLS-1$

	/** Key under which E4 stores a widget's model element. */
	private static final String OWNING_ME = "modelElement"; //$NON-NLS-1$

	private static final String DOUBLE_FONT_KEY = "ro.evvono.dvt.doubleFont"; //$NON-NLS-1$

	private static final String FLOATING_TOOLTIP_KEY = "ro.evvono.dvt.floatingTooltip"; //$NON-NLS-1$

	/** The help plug-ins, in the order tried when no language is given (Verilog first). */
	private static final String[] HELP_PLUGINS = { "vlogdt", "vhdldt", "edt", "slndt", "msdldt", "pssdt" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Display.getCurrent is non-null only on a thread that owns a Display, which is the UI thread.
	 */
	public static boolean isUiThread() {
		return Display.getCurrent() != null;
	}

	/**
	 * The active workbench window; off the UI thread (where the workbench reports none) the first
	 * open window. {@code null} when the workbench is not running or has no window.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// The workbench reports no active window off the UI thread and also while no window is
		// active. Falling back to the first window keeps background callers working.
		if (window == null) {
			IWorkbenchWindow[] windows = workbench.getWorkbenchWindows();
			if (windows.length > 0) {
				window = windows[0];
			}
		}
		return window;
	}

	public static Shell getActiveWorkbenchShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
	}

	public static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return window == null ? null : window.getActivePage();
	}

	public static IWorkbenchPart getActivePart() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActivePart();
	}

	/**
	 * The open text editor, in any window, that shows the given document; {@code null} if none.
	 */
	public static IEditorPart getEditor(IDocument document) {
		if (document == null || !PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference reference : page.getEditorReferences()) {
					// Passing false skips editors that have not been restored yet instead of
					// creating them, so the search never materializes an editor.
					IEditorPart editor = reference.getEditor(false);
					// Through the adapter, editors that are not ITextEditor themselves but adapt
					// to one also match.
					ITextEditor textEditor = editor == null ? null : editor.getAdapter(ITextEditor.class);
					if (textEditor == null) {
						continue;
					}
					IDocumentProvider provider = textEditor.getDocumentProvider();
					// Compared by identity: only the very document instance the editor shows
					// counts, not an equal copy.
					if (provider != null && provider.getDocument(textEditor.getEditorInput()) == document) {
						return editor;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Gives the link the platform's hyperlink color (it follows the theme).
	 */
	public static void setPlatformLinkColor(Link link) {
		if (link == null || link.isDisposed()) {
			return;
		}
		// When no hyperlink color is known, the link keeps its own foreground.
		Color color = JFaceColors.getHyperlinkText(link.getDisplay());
		if (color != null) {
			link.setLinkForeground(color);
		}
	}

	/**
	 * Gives the composite, and everything later created in it, the text editors' background and
	 * foreground colors.
	 */
	public static void setPlatformEditorColors(Composite composite) {
		if (composite == null || composite.isDisposed()) {
			return;
		}
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		Display display = composite.getDisplay();
		Color background = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		Color foreground = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		if (store != null) {
			// Only when the editor does not use the system default is the stored RGB turned into a
			// Color. Otherwise the list colors stand in for it.
			if (!store.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT)) {
				RGB rgb = PreferenceConverter.getColor(store, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND);
				background = new Color(rgb);
			}
			if (!store.getBoolean(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT)) {
				RGB rgb = PreferenceConverter.getColor(store, AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND);
				foreground = new Color(rgb);
			}
		}
		// INHERIT_FORCE makes children draw with the composite's background even when they would
		// draw their own, so every control matches the editor colors.
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		composite.setBackground(background);
		composite.setForeground(foreground);
	}

	/**
	 * The default font at twice its height, for titles. Kept in the JFace font registry.
	 */
	public static Font getDoubleFont() {
		FontRegistry registry = JFaceResources.getFontRegistry();
		// Built once per key. The registry owns the font, so callers must not dispose it. The
		// height is taken from the default font at the first call and does not follow later
		// changes.
		if (!registry.hasValueFor(DOUBLE_FONT_KEY)) {
			FontData[] fontData = JFaceResources.getDefaultFont().getFontData();
			FontData[] doubled = new FontData[fontData.length];
			for (int i = 0; i < fontData.length; i++) {
				// Example: a 9 pt default font gives an 18 pt title font. Every FontData entry is
				// doubled so all platform variants agree.
				doubled[i] = new FontData(fontData[i].getName(), fontData[i].getHeight() * 2, fontData[i].getStyle());
			}
			registry.put(DOUBLE_FONT_KEY, doubled);
		}
		return registry.get(DOUBLE_FONT_KEY);
	}

	/**
	 * A tooltip that shows at once when the pointer rests on the control.
	 */
	public static void installQuickTooltip(Control control, String text) {
		if (control == null || control.isDisposed()) {
			return;
		}
		// Each call attaches a further tooltip to the control, so call this once per control.
		DefaultToolTip toolTip = new DefaultToolTip(control);
		toolTip.setText(text);
		// A delay of 0 shows the tip without waiting. The 5,5 shift places it off the pointer so
		// it does not cover what is hovered.
		toolTip.setPopupDelay(0);
		toolTip.setShift(new Point(5, 5));
	}

	/**
	 * Shows text in a floating tooltip at a point of the control (control coordinates). One such
	 * tooltip is kept per control; a new call replaces its text and position.
	 */
	public static void installTooltipFloatingNotification(Control control, String text, Point location) {
		if (control == null || control.isDisposed()) {
			return;
		}
		DefaultToolTip toolTip = (DefaultToolTip) control.getData(FLOATING_TOOLTIP_KEY);
		if (toolTip == null) {
			// NO_RECREATE keeps the shown tip while the pointer moves inside the control. Manual
			// activation (true) means it appears only through show(), never on hover.
			toolTip = new DefaultToolTip(control, ToolTip.NO_RECREATE, true);
			toolTip.setHideOnMouseDown(true);
			control.setData(FLOATING_TOOLTIP_KEY, toolTip);
		}
		// hovering again over the same text keeps the shown tooltip instead of making it flicker
		String shown = text + '@' + location;
		// The text and the point together form the key, for example "busy@Point {10, 20}". The
		// same text at another point is shown again.
		if (shown.equals(control.getData(FLOATING_TOOLTIP_KEY + ".shown"))) { //$NON-NLS-1$
			return;
		}
		// Hidden before the text changes, so the tip is redrawn with the new text at the new
		// location.
		toolTip.hide();
		toolTip.setText(text);
		control.setData(FLOATING_TOOLTIP_KEY + ".shown", shown); //$NON-NLS-1$
		toolTip.show(location);
	}

	public static void hideTooltipFloatingNotification(Control control) {
		if (control == null || control.isDisposed()) {
			return;
		}
		DefaultToolTip toolTip = (DefaultToolTip) control.getData(FLOATING_TOOLTIP_KEY);
		if (toolTip != null) {
			toolTip.hide();
			// Forgetting the shown text lets the next call show the same text again after a hide.
			control.setData(FLOATING_TOOLTIP_KEY + ".shown", null); //$NON-NLS-1$
		}
	}

	/**
	 * Waits, on the UI thread, for a scheduled job: with a busy cursor until {@code timeout} (a
	 * {@link System#currentTimeMillis()} instant), then in a cancellable progress dialog named
	 * {@code taskName}. The wait ends when {@code done} is set or the job has finished in any way;
	 * cancelling the dialog cancels the job.
	 */
	public static void showBusyIndAndProgressMonitorAfterTImeout(final Job job, final AtomicBoolean done,
			final String taskName, final long timeout) {
		// The current display is preferred. The default display serves callers on a thread without
		// one.
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		BusyIndicator.showWhile(display, () -> {
			// Polls every 20 ms without running the event loop, so the UI does not repaint during
			// this phase. The timeout is an instant: currentTimeMillis() + 500 gives half a second
			// of busy cursor.
			while (!isFinished(job, done) && System.currentTimeMillis() < timeout) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// The interrupt flag is restored, and the method goes on to the dialog unless
					// the job has already finished.
					Thread.currentThread().interrupt();
					return;
				}
			}
		});
		// A job that finishes during the busy phase never shows a dialog.
		if (isFinished(job, done)) {
			return;
		}
		try {
			// fork=true runs the wait loop in a worker thread while the dialog keeps the UI
			// responsive, and cancelable=true enables Cancel. With no workbench shell the dialog
			// has no parent.
			new ProgressMonitorDialog(getActiveWorkbenchShell()).run(true, true, (IProgressMonitor monitor) -> {
				monitor.beginTask(taskName, IProgressMonitor.UNKNOWN);
				try {
					while (!isFinished(job, done)) {
						if (monitor.isCanceled()) {
							// Cancelling only requests it, and the dialog closes without waiting
							// for the job to stop.
							job.cancel();
							return;
						}
						Thread.sleep(50);
					}
				} finally {
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
		} catch (InterruptedException e) {
			// Interruption of the dialog is handled like Cancel.
			job.cancel();
		}
	}

	private static boolean isFinished(Job job, AtomicBoolean done) {
		// A job's result is non-null once it has finished in any way: OK, cancelled or failed. The
		// done flag lets the caller end the wait before the job returns.
		return done.get() || job.getResult() != null;
	}

	/**
	 * The tool bar manager of the main tool bar (cool bar) item with the given id in the window;
	 * {@code null} if the window has no such tool bar.
	 */
	public static IToolBarManager getToolbarManager(IWorkbenchWindow window, String toolbarId) {
		ICoolBarManager coolBarManager = getCoolBarManager(window);
		if (coolBarManager == null) {
			return null;
		}
		// Only a ToolBarContributionItem carries a tool bar manager. Any other item, or an unknown
		// id, gives null.
		IContributionItem item = coolBarManager.find(toolbarId);
		if (item instanceof ToolBarContributionItem) {
			return ((ToolBarContributionItem) item).getToolBarManager();
		}
		return null;
	}

	/**
	 * {@link #getToolbarManager(IWorkbenchWindow, String)} for the active window.
	 */
	public static IToolBarManager getToolbarManager(String toolbarId) {
		return getToolbarManager(getActiveWorkbenchWindow(), toolbarId);
	}

	/**
	 * Refreshes the tool bar with the given id after its items changed (added, hidden, relabelled)
	 * and lays out the cool bar so its size follows.
	 */
	public static void redrawToolbarInCoolbar(IWorkbenchWindow window, String toolbarId) {
		ICoolBarManager coolBarManager = getCoolBarManager(window);
		IToolBarManager toolBarManager = getToolbarManager(window, toolbarId);
		if (coolBarManager == null || toolBarManager == null) {
			return;
		}
		// Order matters: items first, then the item size, then the cool bar, so the cool bar lays
		// out with the tool bar's new width.
		toolBarManager.update(true);
		IContributionItem item = coolBarManager.find(toolbarId);
		if (item != null) {
			item.update(ICoolBarManager.SIZE);
		}
		coolBarManager.update(true);
		if (toolBarManager instanceof ToolBarManager) {
			Control control = ((ToolBarManager) toolBarManager).getControl();
			if (control != null && !control.isDisposed()) {
				// pack(true) recomputes the size from the current items. Laying out the parent
				// with all=true moves the neighbouring tool bars to match.
				control.pack(true);
				control.getParent().layout(true, true);
				control.redraw();
			}
		}
	}

	public static void redrawToolbarInCoolbar(String toolbarId) {
		redrawToolbarInCoolbar(getActiveWorkbenchWindow(), toolbarId);
	}

	private static ICoolBarManager getCoolBarManager(IWorkbenchWindow window) {
		// getCoolBarManager2 exists only on the internal WorkbenchWindow class. Other window
		// implementations give no cool bar, and the callers then do nothing.
		if (window instanceof WorkbenchWindow) {
			return ((WorkbenchWindow) window).getCoolBarManager2();
		}
		return null;
	}

	/**
	 * The composite of the window's bottom (status line) trim bar, into which status controls
	 * are added; {@code null} if the shell has none.
	 */
	public static Composite getTrimToolbarParent(Shell shell) {
		if (shell == null || shell.isDisposed()) {
			return null;
		}
		Composite bottom = null;
		// Trim bars are direct children of the shell, tagged by E4 with their model element. The
		// status trim bar wins; otherwise the first bottom trim bar is used.
		for (Control child : shell.getChildren()) {
			Object element = child.getData(OWNING_ME);
			if (child instanceof Composite && element instanceof MTrimBar) {
				MTrimBar trimBar = (MTrimBar) element;
				if (STATUS_TRIM_ID.equals(trimBar.getElementId())) {
					return (Composite) child;
				}
				if (trimBar.getSide() == SideValue.BOTTOM && bottom == null) {
					bottom = (Composite) child;
				}
			}
		}
		return bottom;
	}

	/**
	 * Opens a page of the DVT help, in the first installed help plug-in.
	 */
	public static void openHelpPage(String htmlPath) {
		// Verilog help is the fallback when no help plug-in is installed. Example: with only VHDL
		// help installed, "x.html" opens /ro.evvono.vhdldt.help/help/x.html.
		String plugin = HELP_PLUGINS[0];
		for (String candidate : HELP_PLUGINS) {
			if (Platform.getBundle("ro.evvono." + candidate + ".help") != null) { //$NON-NLS-1$ //$NON-NLS-2$
				plugin = candidate;
				break;
			}
		}
		PlatformUI.getWorkbench().getHelpSystem()
				.displayHelpResource("/ro.evvono." + plugin + ".help/help/" + htmlPath); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
