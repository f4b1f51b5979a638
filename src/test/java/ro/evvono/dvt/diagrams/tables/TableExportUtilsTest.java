/*
 * Exports a one-row table from an inline ITableWrapper to CSV and compares the exact text, quoting
 * included.
 */
package ro.evvono.dvt.diagrams.tables;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class TableExportUtilsTest {

	@Test
	void csvQuotesCellsThatHoldACommaOrAQuote() {
		ITableRowData row = () -> false;
		ITableWrapper table = new ITableWrapper() {
			@Override
			public List<String> getTableHeaders() {
				return Arrays.asList("State", "Condition");
			}

			@Override
			public String getTableColumnValue(ITableRowData rowData, int columnIndex) {
				return columnIndex == 0 ? "IDLE" : "a, \"b\"";
			}

			@Override
			public List<? extends ITableRowData> getTableRows() {
				return Collections.singletonList(row);
			}

			@Override
			public String getTableName() {
				return "fsm";
			}
		};

		// The header ends with the system line separator but the row ends with "\n"; the cell a,
		// "b" becomes "a, ""b""", with its quotes doubled and the cell wrapped in quotes.
		assertEquals("State,Condition" + System.lineSeparator() + "IDLE,\"a, \"\"b\"\"\"\n",
				TableExportUtils.INSTANCE.exportTableToFormat(TableExportFormat.CSV, table));
	}
}
