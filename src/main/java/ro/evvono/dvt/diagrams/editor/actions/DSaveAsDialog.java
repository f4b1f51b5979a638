/*
 * Collects a file name, export format, target directory and zoom for saving the editor's diagram.
 * The dialog validates those choices into a status that enables or disables Save, then exports the
 * canvas content in a background job. The constructor derives the zoom range from the diagram
 * bounds so a bitmap export stays under a pixel limit. createMainArea builds the widgets that
 * setDefaults fills and addListeners wires, so it must run before both. Every text or format edit
 * re-runs validate. save copies the widget values, closes the dialog and schedules a job that runs
 * the exporter synchronously on the UI thread.
 */
package ro.evvono.dvt.diagrams.editor.actions;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.utils.DEditorDialog;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StoppableJob;

public class DSaveAsDialog extends DEditorDialog {

    /**
     * Upper bound on scaled width times scaled height for bitmap exports; the constructor picks
     * the largest zoom that keeps the product under this value.
     */
    private static final long MAX_BITMAP_SIZE = 100_000_000; // 100 million pixels
    private static final int MIN_MAX_ZOOM = 2;
    private static final int DEFAULT_START_ZOOM = 100;
    private static final int DEFAULT_MAX_ZOOM = 400;
    /**
     * ERROR statuses make updateButtonsForStatus disable Save, while the two WARNING statuses
     * below leave it enabled.
     */
    private static final IStatus LARGE_IMAGE_STATUS = new Status(IStatus.ERROR, "ro.evvono.dvt", "Image is to large, try saving it as SVG.");
    private static final IStatus EMPTY_FILE_STATUS = new Status(IStatus.ERROR, "ro.evvono.dvt", "Enter a file name.");
    private static final IStatus EMPTY_DIRECTORY_STATUS = new Status(IStatus.ERROR, "ro.evvono.dvt", "Enter a directory name.");
    private static final IStatus DIRECTORY_IS_FILE_STATUS = new Status(IStatus.ERROR, "ro.evvono.dvt", "A file with the same name as the directory exists.");
    private static final IStatus DIRECTORY_IS_NOT_WRITABLE_STATUS = new Status(IStatus.ERROR, "ro.evvono.dvt", "Directory is not writable.");
    private static final IStatus FILE_EXISTS_AS_RO_STATUS = new Status(IStatus.ERROR, "ro.evvono.dvt", "A file with the same name exists and it is read-only.");
    private static final IStatus FILE_EXISTS_STATUS = new Status(IStatus.WARNING, "ro.evvono.dvt", "A file with the same name exists, it will be overwritten.");
    private static final IStatus NON_EXISTING_DIRECTORY_STATUS = new Status(IStatus.WARNING, "ro.evvono.dvt", "Directory doesn't exist, it will be created.");

    /**
     * Sanitised by niceString to prefill the file name.
     */
    private final String diagramName;
    /**
     * Captured once at construction; the size label and the zoom range both use these bounds, not
     * any later size of the canvas content.
     */
    private final Rectangle diagramBounds;
    private final int minZoom;
    private final int maxZoom;
    private final int startZoom;

    /**
     * Widgets stay null until createMainArea runs.
     */
    private Text fileText;
    private Combo extensionCombo;
    private Text directoryText;
    private Button browseButton;
    private Scale zoomScale;
    private Label zoomValueLabel;
    private Label sizeValueLabel;
    private Button saveButton;

    public DSaveAsDialog(DDiagramEditor diagramEditor, Point location) {
        super(diagramEditor, location, true);
        diagramName = niceString(diagramEditor.getInput().getDiagram().getName());
        diagramBounds = diagramEditor.getCanvas().getContent().getBounds();
        // Solves (w*z/100)*(h*z/100) <= MAX_BITMAP_SIZE for z and caps it at 400. Example:
        // 2000x1000 gives sqrt(50)*100 ≈ 707, capped to 400, and 20000x10000 gives sqrt(0.5)*100 ≈
        // 70.7, floored to 70. The long cast keeps the area product from overflowing int, and a
        // zero area divides to Infinity, so the result is 400.
        int computedMaxZoom = (int) Math.round(Math.floor(Math.min(DEFAULT_MAX_ZOOM, 100.0 * Math.sqrt((double) MAX_BITMAP_SIZE / ((long) diagramBounds.width * diagramBounds.height)))));
        // Below 2 percent (for example 1,000,000x1,000,000 gives 1), the range collapses to 0..1
        // and isLargeImage reports the image as too large.
        maxZoom = computedMaxZoom < MIN_MAX_ZOOM ? 1 : computedMaxZoom;
        minZoom = computedMaxZoom < MIN_MAX_ZOOM ? 0 : 1;
        // 100 percent unless the limit is lower; with maxZoom 70 the scale starts at 70.
        startZoom = Math.min(DEFAULT_START_ZOOM, maxZoom);
    }

    @Override
    protected void createMainArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);
        // Three columns per row: a label, the main input, and a trailing widget (format combo,
        // browse button or zoom value).
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

        // file
        Label fileLabel = new Label(composite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(fileLabel);
        fileLabel.setText("Name:");
        fileText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).minSize(300, -1).applyTo(fileText);
        // READ_ONLY restricts the choice to the items setDefaults adds, so the selection index
        // always maps into the exporter array.
        extensionCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(extensionCombo);

        // directory
        Label directoryLabel = new Label(composite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(directoryLabel);
        directoryLabel.setText("Directory:");
        directoryText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).minSize(300, -1).applyTo(directoryText);
        browseButton = new Button(composite, SWT.PUSH);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(browseButton);
        browseButton.setText("Browse...");

        // zoom
        Label zoomLabel = new Label(composite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(zoomLabel);
        zoomLabel.setText("Zoom:");
        zoomScale = new Scale(composite, SWT.HORIZONTAL | SWT.BORDER);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).minSize(300, -1).applyTo(zoomScale);
        // Steps of one percent for both arrow keys and paging.
        zoomScale.setIncrement(1);
        zoomScale.setPageIncrement(1);
        zoomValueLabel = new Label(composite, SWT.NONE);
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).applyTo(zoomValueLabel);
        zoomValueLabel.setText("");

        // size
        Label sizeLabel = new Label(composite, SWT.NONE);
        // Top-aligned because the size value can span two lines.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(sizeLabel);
        sizeLabel.setText("Size:");
        sizeValueLabel = new Label(composite, SWT.NONE);
        // Spans the input and trailing columns so the two-line size text has room.
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).span(2, 1).applyTo(sizeValueLabel);
        sizeValueLabel.setText("");
    }

    @Override
    protected void createBottomArea(Composite parent) {
        Composite buttonsComposite = createButtonsComposite(parent, 2);
        createButton(buttonsComposite, SWT.PUSH, "Cancel", () -> close());
        // Kept so updateButtonsForStatus can enable or disable Save.
        saveButton = createButton(buttonsComposite, SWT.PUSH, "Save", () -> save());
    }

    @Override
    protected void updateButtonsForStatus(IStatus status) {
        // Status updates can arrive before the bottom area exists or after the dialog is disposed.
        if (saveButton != null && !saveButton.isDisposed()) {
            // Only ERROR severity blocks saving; WARNING (overwrite, directory to be created)
            // still allows it.
            saveButton.setEnabled(!status.matches(IStatus.ERROR));
        }
    }

    @Override
    protected void setDefaults() {
        fileText.setText(diagramName);

        // The exporter array is stored as combo data and added in the same order, so combo index i
        // is exporters[i] in getSelectedExporter.
        DExporter[] exporters = DExporter.getAvailableExporters();
        extensionCombo.setData(exporters);
        // Bitmap formats are unusable when the image is too large, so SVG is preselected instead.
        DExporter defaultExporter = isLargeImage() ? DExporter.SVG : DExporter.PNG;
        for (int i = 0; i < exporters.length; i++) {
            extensionCombo.add(exporters[i].getExtension());
            if (exporters[i] == defaultExporter) {
                extensionCombo.select(i);
            }
        }

        // Starts from the directory last chosen in the browse dialog.
        directoryText.setText(DVTFileUtils.getInstance().getLastDirectory());

        // The range must be set before the selection so startZoom lies within it; the labels and
        // enable state then reflect the initial values.
        zoomScale.setMinimum(minZoom);
        zoomScale.setMaximum(maxZoom);
        zoomScale.setSelection(startZoom);
        updateZoomValueLabel();
        updateSizeValueLabel();
        enableZoomWidgets();

        // Sets the initial status so Save starts in the correct enabled state.
        validate();
    }

    @Override
    protected void addListeners() {
        ModifyListener modifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validate();
            }
        };

        fileText.addModifyListener(modifyListener);
        directoryText.addModifyListener(modifyListener);
        // Switching format changes the size text (pixels or "scalable"), whether zoom is usable,
        // and whether the large-image error applies.
        extensionCombo.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                updateSizeValueLabel();
                enableZoomWidgets();
                validate();
            }
        });

        browseButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both selection kinds go to the same handler.
                widgetDefaultSelected(e);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                openDirectoryBrowser();
                validate();
            }
        });

        // Zoom does not affect validation, so only the labels are refreshed.
        zoomScale.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                widgetDefaultSelected(e);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                updateSizeValueLabel();
                updateZoomValueLabel();
            }
        });
    }

    private void openDirectoryBrowser() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setFilterPath(DVTFileUtils.getInstance().getLastDirectory());
        // Closing is blocked while the native directory dialog's blocking open() runs and
        // unblocked once it returns.
        disableClose(true);
        String directoryName = dialog.open();
        disableClose(false);
        // Null means the user cancelled; the text field and remembered directory stay unchanged.
        if (directoryName == null) {
            return;
        }
        directoryText.setText(directoryName);
        DVTFileUtils.getInstance().setLastDirectory(directoryName);
    }

    private void updateZoomValueLabel() {
        int zoom = zoomScale.getSelection();
        zoomValueLabel.setText(Integer.toString(zoom) + "%");
        // pack resizes the label to fit the new text, e.g. from "70%" to "100%".
        zoomValueLabel.pack();
    }

    private void updateSizeValueLabel() {
        StringBuilder sizeText = new StringBuilder();
        if (getSelectedExporter().isBitmap()) {
            int zoom = zoomScale.getSelection();
            // Multiplies in long before dividing by 100; a 1500x900 diagram at 250% shows 3750 x
            // 2250 px.
            sizeText.append(Long.toString((long) diagramBounds.width * zoom / 100)).append(" x ").append(Long.toString((long) diagramBounds.height * zoom / 100)).append(" px (scaled)").append("\n");
            sizeText.append(Integer.toString(diagramBounds.width)).append(" x ").append(Integer.toString(diagramBounds.height)).append(" px (original)");
        } else {
            sizeText.append("scalable").append("\n");
        }
        sizeValueLabel.setText(sizeText.toString());
        sizeValueLabel.pack();
    }

    private void enableZoomWidgets() {
        // Zoom only matters for bitmap formats and is disabled when the bitmap limit already
        // forbids them.
        boolean enabled = getSelectedExporter().isBitmap() && !isLargeImage();
        zoomScale.setEnabled(enabled);
        zoomValueLabel.setEnabled(enabled);
    }

    private DExporter getSelectedExporter() {
        // Relies on the combo items and the stored array being in the same order.
        return ((DExporter[]) extensionCombo.getData())[extensionCombo.getSelectionIndex()];
    }

    private boolean isLargeImage() {
        // True exactly when the constructor collapsed the range because even 2% would exceed
        // MAX_BITMAP_SIZE.
        if (maxZoom < MIN_MAX_ZOOM) {
            return true;
        }
        return false;
    }

    /**
     * Checks run in priority order and the first match sets the status and stops; a missing
     * directory yields only its warning, skipping the file checks.
     */
    private void validate() {
        if (getSelectedExporter().isBitmap() && isLargeImage()) {
            updateStatus(LARGE_IMAGE_STATUS);
            return;
        }

        String fileName = fileText.getText();
        if (fileName == null || fileName.isEmpty()) {
            updateStatus(EMPTY_FILE_STATUS);
            return;
        }
        String directoryName = directoryText.getText();
        if (directoryName == null || directoryName.isEmpty()) {
            updateStatus(EMPTY_DIRECTORY_STATUS);
            return;
        }
        File directory = new File(directoryName);
        if (!directory.exists()) {
            // A warning, so Save remains enabled; the checks of directory type, permissions and
            // existing files are skipped.
            updateStatus(NON_EXISTING_DIRECTORY_STATUS);
            return;
        }
        if (!directory.isDirectory()) {
            updateStatus(DIRECTORY_IS_FILE_STATUS);
            return;
        }
        // Both write and execute (search) permission on the directory are required to create a
        // file inside it.
        if (!directory.canWrite() || !directory.canExecute()) {
            updateStatus(DIRECTORY_IS_NOT_WRITABLE_STATUS);
            return;
        }

        // Built as name plus combo text, the same concatenation save uses with
        // exporter.getExtension(), so the checked path is the written path.
        String extension = extensionCombo.getItem(extensionCombo.getSelectionIndex());
        File file = new File(directory, fileName + extension);

        if (file.exists()) {
            if (!file.canWrite()) {
                updateStatus(FILE_EXISTS_AS_RO_STATUS);
                return;
            }
            updateStatus(FILE_EXISTS_STATUS);
            return;
        }

        updateStatus(Status.OK_STATUS);
    }

    /**
     * Lowercases the string and replaces each run of non-alphanumeric characters with a single underscore.
     */
    private String niceString(String string) {
        // Null becomes "untitled". Otherwise "My Diagram #2" becomes "my_diagram_2": letters and
        // digits are lowercased, the space after "y" adds "_", and "#" after that "_" adds
        // nothing. An all-symbol name yields "", which validate reports as an empty file name.
        if (string == null) {
            return "untitled";
        }
        StringBuilder sb = new StringBuilder();
        // pc starts as '_' so leading non-alphanumerics add no underscore; trailing ones still
        // leave one, e.g. "a b!" gives "a_b_".
        char pc = '_', cc = '_';
        for (int i = 0; i < string.length(); i++) {
            cc = string.charAt(i);
            if (Character.isLetterOrDigit(cc)) {
                sb.append(Character.toLowerCase(cc));
                pc = cc;
            } else {
                if (pc != '_') {
                    sb.append('_');
                    pc = '_';
                }
            }
        }
        return sb.toString();
    }

    private void save() {
        // All widget values are read into finals before close(), so the job never touches the
        // dialog's widgets.
        final String fileName = fileText.getText();
        final DExporter exporter = getSelectedExporter();
        final String directoryName = directoryText.getText();
        // Percent to factor, e.g. 250 becomes 2.5; the scale's value is passed even for vector
        // formats.
        final double expScale = zoomScale.getSelection() / 100.0;
        close();

        StoppableJob job = new StoppableJob("Saving Diagram") {

            @Override
            protected IStatus stoppableRun(IProgressMonitor monitor) {
                // export on the UI thread, collecting any failure
                AtomicReference<Exception> exceptionRef = new AtomicReference<Exception>();
                try {
                    monitor.beginTask(fileName, IProgressMonitor.UNKNOWN);
                    // syncExec runs the export on the UI thread and blocks this job thread until
                    // it finishes. The lambda cannot throw checked exceptions out, so a failure is
                    // logged and handed back through exceptionRef.
                    Display.getDefault().syncExec(() -> {
                        try {
                            exporter.export(new File(directoryName, fileName + exporter.getExtension()), getDiagramEditor().getCanvas().getContent(), expScale, null);
                        } catch (Exception e) {
                            DVTLogger.INSTANCE.logError(e);
                            exceptionRef.set(e);
                        }
                    });

                    // A caught exception becomes an ERROR result of the job, carrying the
                    // exception.
                    if (exceptionRef.get() != null) {
                        return new Status(IStatus.ERROR, "ro.evvono.dvt", "Error while saving diagram.", exceptionRef.get());
                    }
                } finally {
                    // Runs on both the success and the error return.
                    monitor.done();
                }
                return Status.OK_STATUS;
            }

        };
        // Marked as a long-running, user-initiated job before scheduling it.
        job.setPriority(Job.LONG);
        job.setUser(true);
        job.schedule();
    }

}
