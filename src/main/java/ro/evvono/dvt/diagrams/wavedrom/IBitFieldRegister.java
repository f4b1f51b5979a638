package ro.evvono.dvt.diagrams.wavedrom;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * A register (packed struct, record, UVM register...) that can be drawn as a bit field diagram.
 */
public interface IBitFieldRegister {
	/**
	 * Each kind fixes the columns of the field table for its registers.
	 */
	public enum BitFieldKind {
		VLOG_PACKED_STRUCT("Name", "Type", "Position", "Size"),
		VLOG_UVM_REG("Field", "Size", "Position", "Access", "Volatility", "Reset", "Has Reset", "Randomized",
				"Accessible"),
		VHDL_RECORD("Name", "Type", "Position", "Size"),
		ELANG_VR_AD("Field", "Type", "Position", "Size", "Access", "Reset");

		private final List<String> tableHeaders;

		BitFieldKind(String... headers) {
			// Arrays.asList gives a fixed-size list backed by the array, so headers cannot be
			// added or removed.
			tableHeaders = Arrays.asList(headers);
		}

		/**
		 * @return the columns of the table listing the fields of such a register
		 */
		public List<String> getTableHeaders() {
			return tableHeaders;
		}
	}

	/**
	 * @return the number of bits of the register at the given path
	 */
	public int getBitFieldDiagramSize(ElementPath elPath);

	public String getBitFieldDiagramHeader();

	/**
	 * @return the fields of the register, by lane
	 */
	public Map<Integer, List<BitField>> getBitFields(ElementPath elPath, int hexColSize);

	public BitFieldKind getBitFieldKind();
}
