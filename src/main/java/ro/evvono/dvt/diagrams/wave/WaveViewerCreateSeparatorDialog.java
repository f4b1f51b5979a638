package ro.evvono.dvt.diagrams.wave;

import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ui.views.DVTPopupDialog;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;

/**
 * This class creates an add dialog for signal separator elements.
 */
public class WaveViewerCreateSeparatorDialog extends DVTPopupDialog {

    protected Composite contentsComposite;

    protected Text separatorNameText;

    protected Button addButton;

    protected WCanvas canvas;

    /**
     * Passed to refreshWaveViewer along with the canvas once the separator has been inserted.
     */
    protected WaveViewerSignalTableView signalsView;

    protected WSignalsTableElement selectedElement;

    /**
     * The set the new separator is inserted into; the selected element's siblings decide its order
     * among them.
     */
    protected TreeSet<WSignalsTableElement> selectedElementSiblings;

    /**
     * Added to the selected element's id to get the separator's id: 1 places it below, 0 above.
     * Default is 1, matching the "Below" radio button.
     */
    protected int idOffset;

    /**
     * A single listener is shared by the name field and both radio buttons, so Enter (main or
     * keypad) adds the separator from any of them.
     */
    private KeyListener enterKeyListener;

    /**
     * Instantiates a new wave viewer create separator dialog.
     *
     * @param canvas                     the WCanvas
     * @param signalsView                the signals view
     * @param selectedElement            the selected element
     * @param selectedElementSiblings    the selected element siblings
     * @param shellStyle                 the shell style
     * @param takeFocusOnOpen            the take focus on open
     * @param persistSize                the persist size
     * @param persistLocation            the persist location
     * @param showDialogMenu             the show dialog menu option
     * @param showPersistActions         the show persist actions
     * @param titleText                  the title text
     * @param infoText                   the info text
     */
    protected WaveViewerCreateSeparatorDialog(WCanvas canvas, WaveViewerSignalTableView signalsView,
            WSignalsTableElement selectedElement, TreeSet<WSignalsTableElement> selectedElementSiblings, int shellStyle,
            boolean takeFocusOnOpen, boolean persistSize, boolean persistLocation, boolean showDialogMenu,
            boolean showPersistActions, String titleText, String infoText) {

        super(canvas.getShell(), shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu,
                showPersistActions, titleText, infoText);

        this.canvas = canvas;
        this.signalsView = signalsView;

        this.selectedElement = selectedElement;
        this.selectedElementSiblings = selectedElementSiblings;

        enterKeyListener = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Checked on key release instead of key press, so holding Enter does not add
                // several separators from auto-repeat.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    addButtonAction();
                }
            }
        };
    }

    @Override
    protected String getId() {
        // Fully qualified id; it must stay unique and stable so this dialog's stored settings do
        // not mix with other popups.
        return "ro.evvono.dvt.ui.waveviewer.WaveViewerCreateSeparatorDialog";
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        contentsComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().hint(450, SWT.DEFAULT).grab(true, true).applyTo(contentsComposite);
        GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(contentsComposite);

        // These calls run in order and add areas to the same composite; the order sets the
        // vertical layout.
        createSeparatorNameArea();

        createSeparatorPositionArea();

        createButtonsArea();

        Dialog.applyDialogFont(contentsComposite);

        // set the title
        getShell().setText("Waveform Viewer Create Separator Dialog");

        return contentsComposite;
    }

    /**
     * This method creates a text area for typing the new separator's name.
     */
    protected void createSeparatorNameArea() {

        Composite textAreaComposite = new Composite(contentsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).applyTo(textAreaComposite);
        GridLayoutFactory.fillDefaults().margins(10, 10).applyTo(textAreaComposite);

        Group nameGroup = new Group(textAreaComposite, SWT.NONE);
        nameGroup.setText("Name");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(nameGroup);
        GridLayoutFactory.fillDefaults().margins(5, 5).applyTo(nameGroup);

        separatorNameText = new Text(nameGroup, SWT.BORDER);
        separatorNameText.setMessage("Choose a name");
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(separatorNameText);
        separatorNameText.addKeyListener(enterKeyListener);
    }

    /**
     * This method creates a radio button group for selecting the new
     * separator's relative position to the selected element.
     */
    protected void createSeparatorPositionArea() {

        Composite positionAreaComposite = new Composite(contentsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.FILL).grab(false, false).applyTo(positionAreaComposite);
        GridLayoutFactory.fillDefaults().margins(10, 0).applyTo(positionAreaComposite);

        Group positionGroup = new Group(positionAreaComposite, SWT.NONE);
        positionGroup.setText("Position");
        GridDataFactory.fillDefaults().grab(true, true).applyTo(positionGroup);
        GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(2).equalWidth(true).applyTo(positionGroup);

        Button below = new Button(positionGroup, SWT.RADIO);
        below.setText("Below");

        // Default position is below the selected node
        below.setSelection(true);

        // Add 1 to the selected element's id, so it will be inserted below it
        idOffset = 1;

        Button above = new Button(positionGroup, SWT.RADIO);
        above.setText("Above");

        below.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // The radio button was just selected, so add 1 to
                // the selected element's id, to insert the separator below it
                idOffset = 1;
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        above.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // The radio button was just selected, so add 0 to
                // the selected element's id, to insert the separator above it
                idOffset = 0;
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        below.addKeyListener(enterKeyListener);
        above.addKeyListener(enterKeyListener);
    }

    /**
     * This method creates the buttons area (add and cancel).
     */
    protected void createButtonsArea() {

        Composite buttonsComposite = new Composite(contentsComposite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.END, SWT.END).grab(false, true).applyTo(buttonsComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(true).applyTo(buttonsComposite);

        Button cancelbutton = new Button(buttonsComposite, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(cancelbutton);
        cancelbutton.setText("Cancel");
        cancelbutton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        addButton = new Button(buttonsComposite, SWT.PUSH);
        GridDataFactory.fillDefaults().applyTo(addButton);
        addButton.setText("Add");
        addButton.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                addButtonAction();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
    }

    /**
     * Inserts a separator with name provided in the <code>separatorNameText</code> to either above or below the selected element,
     * depending on the selection made in <code>positionGroup</code>.
     */
    protected void addButtonAction() {

        // Taking the selected element's id for "Above" puts the separator in that element's place;
        // taking id+1 puts it right after.
        int separatorId = selectedElement.getId() + idOffset;
        String separatorName = separatorNameText.getText().trim();

        // Check if an empty string was typed
        if (separatorName == null || separatorName.isEmpty()) {
            // Empty names are swapped for a fixed reserved name so a separator always has a
            // non-empty name.
            separatorName = "__dvt_empty_separator";
        }

        // The separator is added to the sibling set before the refresh so the refreshed view
        // already shows it.
        DVTVCDUtils.addSignalsTableElement(selectedElementSiblings,
                new WSignalsTableSeparator(separatorId, separatorName, null));

        DVTVCDUtils.refreshWaveViewer(signalsView, canvas);

        // The dialog closes after each insert, so one dialog adds exactly one separator.
        close();
    }
}
