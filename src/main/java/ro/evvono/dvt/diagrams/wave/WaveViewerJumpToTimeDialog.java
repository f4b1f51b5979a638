/*
 * Popup dialog with a digits-only field and a Jump button. Pressing Enter in the field or
 * releasing the mouse on the button calls jumpTo. jumpTo moves the canvas viewport to start at the
 * typed time and keeps the current visible span, clamped so the window stays within the VCD's last
 * time.
 */
package ro.evvono.dvt.diagrams.wave;

import com.google.re2j.Pattern;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;

public class WaveViewerJumpToTimeDialog extends DVTPopupDialog {
	private WCanvas canvas;
	/**
	 * Matches empty or all-digit text, so deletions (empty inserted text) and digit pastes pass
	 * the verify listener.
	 */
	private static final Pattern NUMBER_PATTERN = Pattern.compile("\\d*");
	private static int DIALOG_AREA_WIDTH = 300;
	private static int DIALOG_AREA_HEIGHT = 50;

	public WaveViewerJumpToTimeDialog(Shell parent, WCanvas wCanvas) {
		super(parent, 16777296, true, false, true, false, false, "", "");
		this.canvas = wCanvas;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Jump To Time");
	}

	@Override
	protected String getId() {
		return "Jump To Time";
	}

	private void jumpTo(final Text timeInput) {
		String timeString = timeInput.getText();
		try {
			// Empty or overflowing input, such as twenty digits, makes parseLong throw; the
			// exception is logged and the view stays put.
			long inputTimeValue = Long.parseLong(timeString);
			WViewport viewPort = canvas.getViewport();
			if (viewPort == null) {
				return;
			}
			// Width of the visible window in time units, kept unchanged by the jump.
			long timeUnitsOnScreen = viewPort.getHighestVisibleTime()-viewPort.getLowestVisibleTime();
			DVTVCDParser provider = canvas.getProvider();
			if (provider == null) {
				return;
			}
			long lastTimeFromVcd = provider.getLastTimeFromVcd();
			// Example: last time 1000, span 300, input 900: 900+300 exceeds 1000, so the start
			// becomes 700; with a span over 1000 the start becomes 0.
			if (inputTimeValue+timeUnitsOnScreen > lastTimeFromVcd) {
				inputTimeValue = Math.max(0, lastTimeFromVcd-timeUnitsOnScreen);
			}
			// The end is capped at the last VCD time plus the viewport's last-time offset.
			viewPort.zoomToFitTimes(inputTimeValue, Math.min(inputTimeValue + timeUnitsOnScreen, lastTimeFromVcd + viewPort.getLastTimeOffset()));
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Two columns: the text field takes the spare width and the button sits right-aligned
		// beside it.
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 5).applyTo(composite);
		// Fill GridData
		GridDataFactory.fillDefaults().hint(DIALOG_AREA_WIDTH, DIALOG_AREA_HEIGHT).applyTo(composite);
		final Text timeInput = new Text(composite, SWT.BORDER | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(timeInput);
		// Rejects any insertion that contains a non-digit character; e.text holds only the
		// inserted part.
		timeInput.addVerifyListener(e -> {
			if (!NUMBER_PATTERN.matcher(e.text).matches()) {
				e.doit = false;
			}
		});
		timeInput.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}

			// Either Enter key jumps, on release rather than press.
			public void keyReleased(KeyEvent event) {
				if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
					jumpTo(timeInput);
				}
			}
		});
		final Button jumpToButton = new Button(composite, SWT.PUSH);
		jumpToButton.setText("Jump");
		GridDataFactory.swtDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).applyTo(
				jumpToButton);
		// The button starts disabled; the modify listener enables it only while the field is
		// non-empty.
		jumpToButton.setEnabled(false);
		jumpToButton.addMouseListener(new MouseListener() {
			// The jump fires on mouse release over the button.
			public void mouseUp(MouseEvent e) {
				jumpTo(timeInput);
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseDoubleClick(MouseEvent e) {
			}
		});
		timeInput.addModifyListener(e -> {
			if (timeInput.getText().isEmpty()) {
				jumpToButton.setEnabled(false);
			} else {
				jumpToButton.setEnabled(true);
			}
		});
		composite.pack();

		return composite;
	}
}
