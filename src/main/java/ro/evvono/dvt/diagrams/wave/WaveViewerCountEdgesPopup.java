/*
 * Shows one EdgesMetrics result as a two-column Metric/Value table in a closable, resizable popup
 * titled with the counted signal's name. The constructor only stores the name and metrics.
 * configureShell sets the title, and createDialogArea builds the table, reading each row's value
 * from the metrics getters in a fixed order: time span, edges, posedges, negedges, time high, time
 * low and duty cycle.
 */
package ro.evvono.dvt.diagrams.wave;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.ui.views.DVTPopupDialog;

public class WaveViewerCountEdgesPopup extends DVTPopupDialog {

    private String nodeName;

    private EdgesMetrics edgesMetrics;

    /**
     * These are preferred sizes in pixels, used as the size hint for both the container and the
     * table.
     */
    private static final int DIALOG_AREA_WIDTH = 325;
    private static final int DIALOG_AREA_HEIGHT = 225;

    protected WaveViewerCountEdgesPopup(Shell parent, String nodeName, EdgesMetrics edgesMetrics) {
        super(parent, SWT.CLOSE | SWT.RESIZE, true, false, false, false, true, "", "");

        this.edgesMetrics = edgesMetrics;
        this.nodeName = nodeName;

    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        // set the title
        newShell.setText("Count Edges for '" + nodeName + "' ");
    }

    @Override
    protected String getId() {
        // The same fixed id is returned for every instance of this popup.
        return "Count Edges";
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        // The container built by the superclass is reused and given a grab-and-size hint, so the
        // table can fill it and grow when the window is resized.
        Composite container = (Composite) super.createDialogArea(parent);

        GridDataFactory.fillDefaults().grab(true, true).hint(DIALOG_AREA_WIDTH, DIALOG_AREA_HEIGHT)
                .applyTo(container);
        GridLayoutFactory.fillDefaults().margins(10, 5).applyTo(container);

        // FULL_SELECTION highlights the whole row rather than only the first cell.
        Table table = new Table(container, SWT.BORDER | SWT.FULL_SELECTION);
        GridDataFactory.fillDefaults().grab(true, true).hint(DIALOG_AREA_WIDTH, DIALOG_AREA_HEIGHT).applyTo(table);
        GridLayoutFactory.fillDefaults().margins(10, 5).applyTo(table);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn metric = new TableColumn(table, SWT.NONE);
        metric.setText("Metric");
        metric.setWidth(150);

        TableColumn value = new TableColumn(table, SWT.NONE);
        value.setText("Value");
        value.setWidth(100);

        TableItem time = new TableItem(table, SWT.NONE);
        // The time span row joins the low time, high time and unit; for example, 200, 500 and a
        // unit named ns give "200 - 500 ns".
        time.setText(new String[] { "Time: ", edgesMetrics.getCursorsLowTime() + " - "
                + edgesMetrics.getCursorsHighTime() + " " + edgesMetrics.getTimeUnit() });

        TableItem nofEdges = new TableItem(table, SWT.NONE);
        // The edge count is the only numeric getter and is converted with Long.toString; the other
        // rows show the strings returned by EdgesMetrics unchanged.
        nofEdges.setText(new String[] { "Edges: ", Long.toString(edgesMetrics.getNofEdges()) });

        TableItem nofPosedge = new TableItem(table, SWT.NONE);
        nofPosedge.setText(new String[] { "Posedges: ", edgesMetrics.getNofPosedges() });

        TableItem nofNegedge = new TableItem(table, SWT.NONE);
        nofNegedge.setText(new String[] { "Negedges: ", edgesMetrics.getNofNegedges() });

        TableItem timeHigh = new TableItem(table, SWT.NONE);
        timeHigh.setText(new String[] { "Time High: ", edgesMetrics.getTimeHigh() });

        TableItem timeLow = new TableItem(table, SWT.NONE);
        timeLow.setText(new String[] { "Time Low: ", edgesMetrics.getTimeLow() });

        TableItem dutyCycle = new TableItem(table, SWT.NONE);
        dutyCycle.setText(new String[] { "Duty Cycle: ", edgesMetrics.getDutyCycle() });

        // The container, not the table, is returned as the dialog area.
        return container;
    }
}
