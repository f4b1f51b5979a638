package ro.evvono.dvt.diagrams.tables;

/**
 * Row of an exported table.
 */
public interface ITableRowData {

    /**
     * @return true if the row should be skipped when generating the table,
     *         otherwise return false
     */
    boolean shouldFilterRow();
}
