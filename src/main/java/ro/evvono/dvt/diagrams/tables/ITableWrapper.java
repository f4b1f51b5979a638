package ro.evvono.dvt.diagrams.tables;

import java.util.List;

/**
 * Supplies the headers, rows and cell values that TableExportUtils turns into text.
 */
public interface ITableWrapper {
    /**
     * @return the table headers as a list
     */
    public List<String> getTableHeaders();

    /**
     * Retrieve the value that should be put into the table cell;
     *
     * @param rowData
     * @param columnIndex
     * @return string based on row and column index
     */
    public String getTableColumnValue(ITableRowData rowData, int columnIndex);

    /**
     * @return the rows that the diagram has
     */
    public List<? extends ITableRowData> getTableRows();

    /**
     * @return name of the table;
     */
    public String getTableName();
}
