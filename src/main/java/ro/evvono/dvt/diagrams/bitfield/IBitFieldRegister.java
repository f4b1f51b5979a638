package ro.evvono.dvt.diagrams.bitfield;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * Describes a register kind shown as a bit field diagram; each kind fixes the column headers of
 * the table listed under it.
 */
public interface IBitFieldRegister {
	public enum BitFieldKind {
		VLOG_PACKED_STRUCT("Name", "Type", "Position", "Size"), 
		VLOG_UVM_REG("Field", "Size", "Position", "Access", "Volatility","Reset", "Has Reset", "Randomized", "Accessible"), 
		VHDL_RECORD("Name", "Type", "Position", "Size"), 
		ELANG_VR_AD("Field", "Type","Position", "Size", "Access", "Reset");

		/**
		 * Arrays.asList gives a fixed-size list backed by the varargs array, so callers of
		 * getTableHeaders cannot add or remove headers.
		 */
		BitFieldKind(String... headers) {
			tableHeaders = Arrays.asList(headers);
		}

		private List<String> tableHeaders;

		public List<String> getTableHeaders() {
			return tableHeaders;
		}
	}

	/**
	 * @return Width of the bit field diagram. Depending on the kind of register,
	 *         the width can vary.
	 */
	public int getBitFieldDiagramSize(ElementPath elPath);

	/**
	 * @return Header on top of the bit field diagram. Depending on the kind of
	 *         register, the header can vary.
	 */
	public String getBitFieldDiagramHeader();

	/**
	 * @return Map<Integer, List<BitField>> which contains lists of
	 *         {@link BitField} objects<br>
	 *         - the map key is the column number where each entry from the
	 *         list of BitFields must be displayed
	 */
	public Map<Integer, List<BitField>> getBitFields(ElementPath elPath, int hexColSize);

	/**
	 * @return Enum which gives the kind of the current register
	 */
	public BitFieldKind getBitFieldKind();
}
