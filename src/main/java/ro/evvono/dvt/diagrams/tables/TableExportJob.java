/*
 * Background job that renders the given rows in the chosen format, puts the text on the system
 * clipboard through AWT, and then reports success on the UI thread. Any exception is logged and
 * turned into an error status naming the table. The monitor is closed on both the success and the
 * failure path.
 */
package ro.evvono.dvt.diagrams.tables;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.StoppableJob;

public class TableExportJob extends StoppableJob {
    private static final String GENERATING_ERROR_MESSAGE = "Error while generating {0} table.";
    private TableExportFormat extension;
    private ITableWrapper model;
    private List<? extends ITableRowData> rows;

    public TableExportJob(String name, TableExportFormat extension, ITableWrapper model,
            List<? extends ITableRowData> rows) {
        super(name);
        this.extension = extension;
        this.model = model;
        this.rows = rows;
    }

    @Override
    protected IStatus stoppableRun(IProgressMonitor monitor) {
        try {
            monitor.beginTask("Generate " + extension, IProgressMonitor.UNKNOWN);

            // Rows whose shouldFilterRow is true are dropped inside the export, not here; an
            // unknown format yields an empty string, which is copied as is.
            String tableContent = TableExportUtils.INSTANCE.exportTableToFormat(extension, model, rows);

            StringSelection stringSelection = new StringSelection(tableContent);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means no callback when another application later takes over the
            // clipboard.
            clipboard.setContents(stringSelection, null);

            // notifications cannot be displayed from a non UI thread, so the status
            // bar is updated asynchronously on the UI thread
            PlatformUI.getWorkbench().getDisplay()
                    .asyncExec(() -> TableExportUtils.INSTANCE.displayStatusNotification(model.getTableName()));
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            // The status carries the exception along with the message formatted with the table
            // name.
            return new Status(IStatus.ERROR, "ro.evvono.dvt",
                    MessageFormat.format(GENERATING_ERROR_MESSAGE, model.getTableName()), e);
        } finally {
            // Report completion to user.
            monitor.done();
        }

        return Status.OK_STATUS;
    }

}
