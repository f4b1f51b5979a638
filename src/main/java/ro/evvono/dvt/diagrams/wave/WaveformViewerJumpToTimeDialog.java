/*
 * A popup dialog where the user types a whole time value and the wave canvas jumps to it.
 * createDialogArea builds a digits-only text field, a Jump button and a hidden error row. Every
 * edit of the field runs validateNewTimeValue against the first and last times read from the
 * canvas provider, and showHideErrorLabel then shows or hides the error row and sets the button
 * state. Pressing Enter in the field or releasing the mouse over Jump calls jumpTo, which hands
 * the parsed value to the common superclass's jumpToTime. That method recentres the viewport and
 * sets the primary cursor there. open resets the error row after the superclass open returns.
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Will display a popup dialog that allows to input a specific time that to jump to in the waveforms
 * 
 */
public class WaveformViewerJumpToTimeDialog extends WaveformViewerJumpToTimeDialogCommon {
    private WCanvas canvas;
    private Composite timeValueErrorComposite;
    private Label timeValueErrorText;
    private Label timeValueErrorIcon;
    /**
     * Kept as a field so that open can reset its state as well as createDialogArea.
     */
    private Button jumpToButton;
    /**
     * The pattern is tested against each inserted text fragment, not against the whole field.
     * Because "\d*" also matches the empty string, deletions always pass.
     */
    private final static Pattern NUMBER_PATTERN = Pattern.compile("\\d*");
    /**
     * Passed to the shell as its minimum size in createDialogArea.
     */
    private static int DIALOG_AREA_WIDTH = 300;
    private static int DIALOG_AREA_HEIGHT = 50;

    /**
     * @param parent
     *            the parent shell, or <code>null</code> to create a top-level shell
     * @param canvas
     *            WCanvas on which the jump is performed
     */
    public WaveformViewerJumpToTimeDialog(Shell parent, WCanvas canvas) {
        super(parent, 16777296, true, false, true, false, false, "", "");
        this.canvas = canvas;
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

    /**
     * Parses the whole field text; a parse failure, such as on an empty field, is only logged. As
     * an example in jumpToTime, with 200 units on screen, a time of 50 and a first time of 0, the
     * left edge is max(0, 50 - 100) = 0 and the right edge is min(200, last time plus offset).
     */
    private void jumpTo(Text timeInput) {
        String timeString = timeInput.getText();
        try {
            long inputTimeValue = Long.parseLong(timeString);
            jumpToTime(inputTimeValue, canvas);
        } catch (Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).margins(5, 5).applyTo(composite);

        getShell().setMinimumSize(DIALOG_AREA_WIDTH, DIALOG_AREA_HEIGHT);

        // Add the text input field
        final Text timeInput = new Text(composite, SWT.BORDER | SWT.SINGLE);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(timeInput);

        // Used to filter the user input so only numbers can be added
        timeInput.addVerifyListener(e -> {
            if (!NUMBER_PATTERN.matcher(e.text).matches()) {
                e.doit = false;
            }
        });

        timeInput.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent event) {
                // Reacts to key release of either the main or the keypad Enter key. jumpToTime
                // itself returns without moving for times past the last time.
                if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                   jumpTo(timeInput);
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {}
        });

        // The bounds are read once, when the area is built. The modify listener below keeps using
        // these values for as long as the dialog lives.
        final long firstTimeFromVcd = canvas.getProvider().getFirstTimeFromVcd();
        final long lastTimeFromVcd = canvas.getProvider().getLastTimeFromVcd();

        jumpToButton = new Button(composite, SWT.PUSH);
        jumpToButton.setText("Jump");
        GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(false, false).applyTo(jumpToButton);
        // Jump starts disabled and is enabled by validation or by the reset in open.
        jumpToButton.setEnabled(false);
        jumpToButton.addMouseListener(new MouseListener() {

            @Override
            public void mouseUp(MouseEvent e) {
                jumpTo(timeInput);
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        });

        // The error row holds an icon and a message, and is visible only while the input is out of
        // range or empty.
        timeValueErrorComposite = new Composite(composite, SWT.NONE);
        timeValueErrorComposite.setLayout(new GridLayout(2, false));
        timeValueErrorIcon = new Label(timeValueErrorComposite, 1024);
        timeValueErrorIcon.setImage(DVTImages.imageCache.getImage(DVTImages.DESC_ERROR_TASK));
        timeValueErrorText = new Label(timeValueErrorComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(false, false).applyTo(timeValueErrorText);

        // Runs after every change that the verify listener accepted.
        timeInput.addModifyListener(e -> validateNewTimeValue(jumpToButton, timeInput.getText(), firstTimeFromVcd,
            lastTimeFromVcd));

        composite.pack();
        return composite;
    }

    @Override
    public int open() {
        try {
            return super.open();
        } finally {
            // make sure we remove any previous error labels
            showHideErrorLabel(false, "", jumpToButton, true);
        }
    }

    /**
     * Used to verify that the added jump to time is valid
     */
    public void validateNewTimeValue(Button jumpToButton, String timeValue, long firstTimeFromVcd, long lastTimeFromVcd) {
        // Checks run in this order: empty, above the last time, below the first time. For example,
        // with bounds 0 and 1000, "1500" shows "Time value should be equal or less than 1000!" and
        // disables Jump, while "500" hides the error and enables it.
        if (timeValue.isEmpty()) {
            showHideErrorLabel(true, "Time value should not be empty!", jumpToButton, false);
        }else if (Long.parseLong(timeValue) > lastTimeFromVcd) {
            showHideErrorLabel(true, "Time value should be equal or less than " + lastTimeFromVcd + "!",
                jumpToButton, false);
        } else if (Long.parseLong(timeValue) < firstTimeFromVcd) {
            showHideErrorLabel(true, "Time value should be equal or greater than " + firstTimeFromVcd + "!",
                jumpToButton, false);
        }else {
            showHideErrorLabel(false, "", jumpToButton, true);
        }
    }

    private void showHideErrorLabel(boolean isShow, String labelText, Button okButton, boolean isOkEnabled) {
        GridData errorCompositeLayoutData = (GridData) timeValueErrorComposite.getLayoutData();
        timeValueErrorText.setText(labelText);
        // exclude stops the hidden row from taking grid space. requestLayout and pack(true) then
        // resize the shell to fit the shown or hidden message.
        errorCompositeLayoutData.exclude = !isShow;
        timeValueErrorComposite.setVisible(isShow);
        okButton.setEnabled(isOkEnabled);
        timeValueErrorComposite.getParent().requestLayout();
        timeValueErrorComposite.getShell().pack(true);
    }
}
