package ro.evvono.dvt.diagrams.tables;

/**
 * Defines the possible output formats for an exported table
 *
 */
public enum TableExportFormat {
    //@formatter:off
    CSV,
    /**
     * Each constant maps to one writer in TableExportUtils.exportTableToFormat.
     */
    MarkDown,
    AsciiDoc,
    rST
    //@formatter:on

}
