/*
 * Shows a small popup at the mouse pointer where the user types a number of time units to resume
 * by. Every key release checks the text against an integer pattern, which enables or disables OK
 * and turns rejected text red. OK, or Enter while OK is enabled, passes the text to
 * DynamicResumeDebuggerButtonContribution.runCustomValue and closes the popup, while Cancel only
 * closes it. Each button keeps its action as a Runnable in its widget data, and one shared static
 * listener fetches and runs it.
 */
package ro.evvono.dvt.debug.ui.util;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import ro.evvono.dvt.debug.ui.actions.DynamicResumeDebuggerButtonContribution;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;

public class ResumePopupDialog extends PopupDialog {

	private static final String SELECTION_RUNNABLE = "selection.runnable";
	/**
	 * One listener instance serves every button created here, and the action it runs comes from
	 * the pressed widget's data, not from the listener.
	 */
	private static final SelectionListener SELECTION_LISTENER = new SelectionAdapter() {
		@Override
		public void widgetSelected(final SelectionEvent e) {
			runWidgetSelectedAction(e.widget);
		}
	};

	private Button OKButton;

	public ResumePopupDialog() {
		// Uses the default shell style and takes focus on open. It persists neither size nor
		// location and has no menu, title or info text.
		super(DVTUiUtils.getActiveWorkbenchWindow().getShell(), SWT.NONE, true, false, false, false, false, null,
				null);
	}

	@Override
	protected Control createContents(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		// Four columns keep the label, text field, OK and Cancel on a single row.
		container.setLayout(new GridLayout(4, false));

		// box label
		final Label label = new Label(container, SWT.NONE);
		label.setText("Time units:");

		final Text text = new Text(container, SWT.BORDER);
		text.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(final KeyEvent e) {
				// Every key release re-validates the input. Enter submits the text only when
				// validation has left OK enabled.
				if (e.keyCode != SWT.CR && e.keyCode != SWT.KEYPAD_CR) {
					validateTimeUnit(text);
				} else {
					validateTimeUnit(text);
					// Enter on rejected input neither runs nor closes, so the red text stays for
					// correction.
					if (OKButton.isEnabled()) {
						DynamicResumeDebuggerButtonContribution.runCustomValue(text.getText());
						close();
					}
				}
			}

			@Override
			public void keyPressed(final KeyEvent e) {
				// do nothing
			}
		});

		// OKButton is assigned here, before the popup is shown, so the key listener and
		// validateTimeUnit can read it.
		OKButton = createButton(container, SWT.PUSH, "OK", () -> {
			DynamicResumeDebuggerButtonContribution.runCustomValue(text.getText());
			close();
		});

		createButton(container, SWT.PUSH, "Cancel", () -> close());

		return container;
	}

	@Override
	protected Point getInitialLocation(final Point initialSize) {
		// Places the popup's top-left corner at the current cursor position; initialSize is not
		// used.
		return Display.getDefault().getCursorLocation();
	}

	private void validateTimeUnit(final Text text) {
		if (!DVTStringUtil.matches(DVTStringUtil.INTEGER_PATTERN, text.getText())) {
			// set foreground color
			OKButton.setEnabled(false);
			DVTColorUtil.INSTANCE.setForeground(text, DVTColorUtil.INSTANCE.getColor(255, 0, 0), true);
		} else {
			OKButton.setEnabled(true);
			DVTColorUtil.INSTANCE.setForeground(text, DVTColorUtil.INSTANCE.getDefaultForeground(text), true);
		}
	}

	/**
	 * A null label leaves the button without text. A null action attaches no listener, so pressing
	 * that button does nothing.
	 */
	private Button createButton(final Composite container, final int style, final String label, final Runnable action) {
		final Button button = new Button(container, style);
		if (label != null) {
			button.setText(label);
		}
		if (action != null) {
			button.setData(SELECTION_RUNNABLE, action);
			button.addSelectionListener(SELECTION_LISTENER);
		}
		return button;
	}

	private static void runWidgetSelectedAction(final Widget widget) {
		final Object action = widget.getData(SELECTION_RUNNABLE);
		if (action == null) {
			return;
		}
		((Runnable) action).run();
	}

}
