/*
 * Turns a table model into CSV, Markdown, AsciiDoc or reStructuredText list-table text, or hands
 * that work to a TableExportJob that copies the result to the clipboard. Each format takes headers
 * from getTableHeaders, asks getTableColumnValue for each cell by column index, and skips rows
 * whose shouldFilterRow is true. Markdown and AsciiDoc pad cells to widths from
 * getMaxLengthForAllCollumns, while CSV and rST do not pad. The job calls
 * displayStatusNotification on the UI thread once the text is copied.
 */
package ro.evvono.dvt.diagrams.tables;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StoppableJob;

/**
 * This utility has all the logic for exporting tables to external format like
 * `csv`, `markdown`, etc..
 *
 */
public enum TableExportUtils {
    /**
     * Single constant serving as the shared instance; it holds no mutable state.
     */
    INSTANCE;
    public static final String EXPORT_TABLE_JOB_NAME = "Copying Table";
    private static final String TABLE_COPIED_MESSAGE = "{0} copied to Clipboard!";
    /**
     * Matches a literal '|', the cell separator in Markdown and AsciiDoc.
     */
    private static final Pattern LOGICAL_OR_PATTERN = Pattern.compile("\\|");
    /**
     * Matches the chars that require a CSV value to be quoted.
     */
    private static final Pattern CSV_SPECIAL_PATTERN = Pattern.compile("[,\"\r\n]");

    /**
     * Exports every row of the model; filtered rows are still skipped during rendering.
     */
    public void copyToClipboard(TableExportFormat extension, ITableWrapper model) {
        copyToClipboard(extension, model, model.getTableRows());
    }

    public void copyToClipboard(TableExportFormat extension, ITableWrapper model, List<? extends ITableRowData> rows) {
        StoppableJob job = new TableExportJob(EXPORT_TABLE_JOB_NAME, extension, model, rows);
        // A user job with LONG priority runs in the background with visible progress; schedule
        // returns at once, so the clipboard is filled later.
        job.setPriority(Job.LONG);
        job.setUser(true);
        job.schedule();
    }

    public String exportTableToFormat(TableExportFormat format, ITableWrapper model) {
        return exportTableToFormat(format, model, model.getTableRows());
    }

    /**
     * Returns the text synchronously, without going through the clipboard job.
     */
    public String exportTableToFormat(TableExportFormat format, ITableWrapper model, List<? extends ITableRowData> rows) {
        switch (format) {
            case CSV:
                return tableToCSV(model, rows);
            case MarkDown:
                return tableToMarkDown(model, rows);
            case AsciiDoc:
                return tableToASCIIDoc(model, rows);
            case rST:
                return tableToSphinx(model, rows);
            // unknown format
            default:
                return "";
        }
    }

    private String tableToCSV(ITableWrapper model, List<? extends ITableRowData> rows) {
        StringBuilder sb = new StringBuilder();
        List<String> headers = model.getTableHeaders();
        // Headers are joined with "," and a value that contains a comma, a quote or a line break
        // is quoted.
        sb.append(headers.stream().map(TableExportUtils::escapeCSV).collect(Collectors.joining(",")))
                .append(System.lineSeparator());
        // The header line ends with System.lineSeparator, while each data row ends with "\n"; row
        // cells pass through escapeCSV in column order.
        rows.stream().filter(row -> !row.shouldFilterRow()).forEach(
                row -> sb.append(IntStream.range(0, headers.size())
                        .mapToObj(i -> escapeCSV(model.getTableColumnValue(row, i)))
                        .collect(Collectors.joining(","))).append("\n"));
        return sb.toString();
    }

    private static String escapeCSV(String value) {
        if (value == null || !CSV_SPECIAL_PATTERN.matcher(value).find()) {
            // Null and values without a comma, quote or line break are returned unchanged; a null
            // then appears as the text null once joined.
            return value;
        }
        // Quotes are doubled and the whole value wrapped, so a,"b" becomes "a,""b""".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    private String tableToMarkDown(ITableWrapper model, List<? extends ITableRowData> rows) {
        // start with the first row of the table
        StringBuilder sb = new StringBuilder("| ");

        // create the header of the table
        List<String> headers = model.getTableHeaders();
        // Widths are computed from every row, filtered or not, and from unescaped text, so an
        // escaped '|' can exceed its width and StringUtils.repeat then pads with nothing.
        List<Integer> maxLengthForAllCollumns = getMaxLengthForAllCollumns(model, rows);

        // For header Name and longest value alpha the width is 5+4=9, so Name gets five spaces
        // before "| ".
        IntStream.range(0, headers.size())
                .forEach(i -> sb.append(headers.get(i)).append(StringUtils
                        .repeat(" ", maxLengthForAllCollumns.get(i) - headers.get(i).length())).append("| "));

        sb.append(System.lineSeparator());

        // create the `:--------:` style placeholder for centering the text
        IntStream.range(0, headers.size()).forEach(i -> sb.append("|:")
                .append(StringUtils.repeat("-", maxLengthForAllCollumns.get(i) - 1)).append(":"));
        // Closes the separator row, where each cell is ':' plus width-1 dashes plus ':', marking
        // centered columns.
        sb.append("|").append(System.lineSeparator());

        // create the markdown for each row
        for (ITableRowData row : rows) {

            // filter out rows according to filtering configuration
            if (row.shouldFilterRow()) {
                continue;
            }

            sb.append("| ");

            for (int i = 0; i < headers.size(); i++) {
                String tableCell = model.getTableColumnValue(row, i);

                // escape the markdown `|` char
                tableCell = DVTStringUtil.replaceAll(LOGICAL_OR_PATTERN, tableCell, "\\\\|");

                sb.append(tableCell);
                sb.append(StringUtils.repeat(" ", maxLengthForAllCollumns.get(i) - tableCell.length()));
                sb.append("| ");
            }

            sb.append(System.lineSeparator());
        }

        return sb.toString();
    }

    private String tableToASCIIDoc(ITableWrapper model, List<? extends ITableRowData> rows) {
        StringBuilder sb = new StringBuilder();
        List<String> headers = model.getTableHeaders();
        List<Integer> columnLengths = getMaxLengthForAllCollumns(model, rows);
        // Every column gets the same width 10, so three headers give cols="10, 10, 10"; the
        // padding below only aligns the source text.
        Integer DEFAULT_COLUMN_WIDTH = 10;

        // define the column width
        sb.append("[%header,cols=\"");
        sb.append(DEFAULT_COLUMN_WIDTH)
                .append(StringUtils.repeat(", " + DEFAULT_COLUMN_WIDTH, headers.size() - 1));
        sb.append("\"]").append(System.lineSeparator()).append("|===").append(System.lineSeparator());

        // print the headers
        IntStream.range(0, headers.size()).forEach(i -> sb.append("| ").append(headers.get(i)).append(StringUtils
                .repeat(" ", columnLengths.get(i) - headers.get(i).length())));

        // All headers sit on one line, each introduced by "| "; each data row below is likewise
        // one line.
        sb.append(System.lineSeparator());

        for (ITableRowData row : rows) {

            // filter out rows according to filtering configuration
            if (row.shouldFilterRow()) {
                continue;
            }

            for (int i = 0; i < headers.size(); i++) {
                String tableCell = model.getTableColumnValue(row, i);

                // escape the `|` cell separator char
                tableCell = DVTStringUtil.replaceAll(LOGICAL_OR_PATTERN, tableCell, "\\\\|");

                sb.append("| ").append(tableCell);
                sb.append(StringUtils.repeat(" ", columnLengths.get(i) - tableCell.length()));
            }

            sb.append(System.lineSeparator());
        }

        // Closes the table with no trailing line separator.
        sb.append("|===");

        return sb.toString();
    }

    private String tableToSphinx(ITableWrapper model, List<? extends ITableRowData> rows) {
        // The model's table name becomes the directive title.
        StringBuilder sb = new StringBuilder(".. list-table:: ");
        sb.append(model.getTableName()).append(System.lineSeparator());

        List<String> headers = model.getTableHeaders();

        sb.append("   :widths: ");
        // force width for all columns
        headers.stream().forEach(h -> sb.append(10).append(" "));
        sb.append(System.lineSeparator());
        sb.append("   :header-rows: 1").append(System.lineSeparator()).append(System.lineSeparator());
        sb.append("   * - ");
        // The headers form the first list item, matching :header-rows: 1, with each later cell on
        // its own "     - " line.
        sb.append(headers.stream()
                .collect(Collectors.joining(System.lineSeparator() + "     - ")));
        sb.append(System.lineSeparator());

        rows.stream().filter(row -> !row.shouldFilterRow()).forEach(row -> {
            sb.append("   * - ");
            // Cell values are written without escaping or padding.
            sb.append(IntStream.range(0, headers.size()).mapToObj(i -> model.getTableColumnValue(row, i))
                    .collect(Collectors.joining(System.lineSeparator() + "     - ")));
            sb.append(System.lineSeparator());
        });

        return sb.toString();
    }

    /**
     * @param model
     * @param rows
     * @return for each column return the max length from all rows and all from the
     *         header
     */
    private List<Integer> getMaxLengthForAllCollumns(ITableWrapper model, List<? extends ITableRowData> rows) {
        Integer CELL_PADDING = 4;

        List<String> headers = model.getTableHeaders();
        ArrayList<Integer> columnLengths = new ArrayList<>(headers.size());

        // nextIndex is read before next() advances, so the row values and the header compared
        // below belong to the same column.
        for (ListIterator<String> iterator = headers.listIterator(); iterator.hasNext();) {
            int maxLength = 0;

            for (ITableRowData row : rows) {
                String tableColumnValue = model.getTableColumnValue(row, iterator.nextIndex());

                // Null or empty values are ignored; values ab and abcdef with header Col give 6,
                // stored as 10 after padding.
                if (tableColumnValue != null && !tableColumnValue.isEmpty()) {
                    maxLength = Math.max(tableColumnValue.length(), maxLength);
                }
            }

            // set the column lenght to be the max between the length of the header and the
            // length of the longest value in that column
            maxLength = Math.max(maxLength, iterator.next().length());

            // add padding for text centering
            columnLengths.add(maxLength + CELL_PADDING);
        }

        return columnLengths;
    }

    /**
     * Called on the UI thread through the job's asyncExec; the table name fills the {0} in the
     * message.
     */
    public void displayStatusNotification(String tableName) {
        SmartCopyUtils.updateStatusBarWithInfo(MessageFormat.format(TABLE_COPIED_MESSAGE, tableName));
    }
}
