package ro.evvono.dvt.diagrams.wavedrom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;

public class BitFieldModel {
	public static final String EMPTY_REGISTER_WAVE_JSON = "{reg: [{}], config:{bits:32}}";

	private final static int MAX_BITS_PADDING = 3;

	/**
	 * Each entry pairs a category with the type value that fields carry in their type: key for
	 * coloring.
	 */
	private static final String VLOG_LEGEND = "legend: {struct: 4, union: 7, enum: 5, field: 3}";
	private static final String VHDL_LEGEND = "legend: {record: 4, array: 6, enum: 5, scalar: 3}";

	public BitfieldViewMode view;
	private Map<Integer, List<BitField>> lanes = new HashMap<>();
	private IBitFieldRegister register;
	private String name;
	private String elementPath;
	private int elementStartOffset;
	private int size;
	private int drawSize;

	public BitFieldModel(IBitFieldRegister register, IRfNamedElement alias, int size, Map<Integer, List<BitField>> lanes) {
		this.register = register;
		this.size = size;
		this.lanes = lanes;
		// The view mode is read from preferences once, at construction.
		this.view = PrefConst.getBitfieldViewMode();

		// A type alias supplies the name and declaration location. Otherwise the register itself
		// must be an IRfNamedElement, or the cast fails.
		if (alias instanceof IRfTypeAliasElement) {
			this.name = alias.getName();
			elementStartOffset = alias.getDeclaration().getStartOffset();
			elementPath = alias.getDeclaration().getParserPath().path;
		} else {
			this.name = ((IRfNamedElement) register).getName();
			elementStartOffset = ((IRfNamedElement) register).getDeclaration().getStartOffset();
			elementPath = ((IRfNamedElement) register).getDeclaration().getParserPath().path;
		}
	}

	/**
	 * The copy shares the same register and lanes map references as the given model; only the view
	 * differs. It ignores this instance, and drawSize is left unset until WaveJSON is generated.
	 */
	public BitFieldModel copy(BitFieldModel model, BitfieldViewMode view) {
		BitFieldModel newBFM = new BitFieldModel();
		newBFM.register = model.register;
		newBFM.size = model.size;
		newBFM.lanes = model.lanes;
		newBFM.name = model.name;
		newBFM.elementStartOffset = model.elementStartOffset;
		newBFM.elementPath = model.elementPath;
		newBFM.view = view;
		return newBFM;
	}

	private BitFieldModel() {
	}

	/**
	 * Both VLOG_UVM_REG and ELANG_VR_AD count as UVM-style. They get access attributes, no legend,
	 * and trimming of unused fields.
	 */
	public boolean isUvmRegister() {
		return register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG
				|| register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.ELANG_VR_AD;
	}

	private List<String> bitfieldsToWaveJSON() {
		List<String> result = new ArrayList<String>();

		StringBuilder sb = new StringBuilder();

		int generatedLanes = 0;
		int padding = 0;

		// for WaveDrom, split view mode only
		// in case the register size is over 32 bits and is not divisible with 32, add a padding field to the
		// highest lane to ensure that the bits start at the right of the view
		int elaboratedSize = size;
		// Example: size 40 rounds up to 64, giving padding 24. The top window then covers bits
		// 32..63, with 8 real bits and 24 padding bits.
		if (view == BitfieldViewMode.SPLIT && elaboratedSize > 32 && elaboratedSize % 32 != 0) {
			int nextMultiple = (elaboratedSize / 32 + 1) * 32;
			padding = nextMultiple - elaboratedSize;
			elaboratedSize = nextMultiple;
		}

		// SPLIT starts at the highest 32-bit window and walks down one window per output string.
		// Other views render all bits in a single string starting at 0.
		int start = view == BitfieldViewMode.SPLIT ? Math.max(0, elaboratedSize - 32) : 0;
		int end = elaboratedSize;
		while (end > 0) {
			// WaveDrom labels for highest/lowest lane
			List<String> labels = new ArrayList<String>();
			int reducedBitsByTrimming = 0;
			sb.append("{reg: [\n");
			boolean previousEmptyLane = false;
			nextLane:
			for (Entry<Integer, List<BitField>> bitFields : lanes.entrySet()) {
				// put all bits for the new lane
				int localStart = start;
				int localEnd = end;
				for (BitField bitfield : bitFields.getValue()) {
					// When localStart reaches localEnd, this lane's window is full and the
					// remaining fields are ignored.
					if (localStart != localEnd) {
						// A gap before the next field is drawn as an unnamed filler block of type
						// 1.
						if (bitfield.getPosition() - localStart > 0) {
							sb.append("{bits:" + (bitfield.getPosition() - localStart) + ", type: 1},\n");
							localStart = bitfield.getPosition();
						}
					} else {
						break;
					}
					// This field ends at or below the fill point: it was already drawn in a higher
					// window, or it overlaps an earlier field.
					if (bitfield.getPosition() + bitfield.getSize() <= localStart) {
						continue;
					}
					if (bitfield.getPosition() < localEnd) {
						int bitsToDisplay = bitfield.getSize();
						// Example: a field at position 28 of size 8 in window 32..64 shows only 8
						// - (32 - 28) = 4 bits.
						if (bitfield.getPosition() < localStart) {
							// display only the bits from the new lane
							bitsToDisplay = bitsToDisplay - (localStart - bitfield.getPosition());
						}
						if (bitfield.getPosition() + bitfield.getSize() > localEnd) {
							// display only the bits from the new lane
							bitsToDisplay = bitsToDisplay - ((bitfield.getPosition() + bitfield.getSize()) - localEnd);
						}
						// Unnamed fields of non-UVM registers are drawn as plain blocks with no
						// name. Unnamed fields of UVM registers fall to the named branch, where
						// trimming may show them as "...".
						if (bitfield.getName().isEmpty() && !isUvmRegister()) {
							// case 1, "rect" field
							// if the previous lane was also empty, skip this lane
							if (!(previousEmptyLane == true && bitsToDisplay == end - start - padding)) {
								sb.append("{bits:").append(bitsToDisplay).append("}").append(",\n");
								if (bitsToDisplay == end - start - padding) {
									previousEmptyLane = true;
								}
							} else {
								// Jumping to the next lane skips the padding, the label and the
								// lane count, so the skipped lane is not counted in drawSize or
								// lanes.
								continue nextLane;
							}
						} else {
							// case 2, add normal named field
							// TrimBitField if size > 3 for UVM registers
							sb.append("{bits:")
									.append(needsTrimming(bitfield) ? MAX_BITS_PADDING : bitsToDisplay).append(',')
									.append("name:'").append(needsTrimming(bitfield) ? "..." : bitfield.getName())
									.append('\'').append(',').append("type:").append(bitfield.getColor()).append(',');
							if (isUvmRegister()) {
								// for DIV
								sb.append("attr:'").append(bitfield.getAccess()).append('\'');
								if (needsTrimming(bitfield)) {
									// Record the bits hidden by trimming so drawSize shrinks to
									// match. For example, an unused 10-bit field drawn as 3 bits
									// saves 7.
									reducedBitsByTrimming += bitsToDisplay - MAX_BITS_PADDING;
								}
							} else {
								// for WaveDrom
								sb.append("rect: {parent:'").append(bitfield.getParentNameRaw()).append('\'').append('}');
							}
							sb.append("},\n");
							previousEmptyLane = false;
						}
						localStart += bitsToDisplay;
					} else {
						break;
					}
				}
				// Padding is nonzero only while rendering the highest window, so only the top
				// lanes get the filler.
				if (padding > 0) {
					sb.append("{bits:").append(padding).append("}").append(",\n");
				}
				// add arrow/whitespace marker
				if (generatedLanes == 0) {
					// generatedLanes restarts at 0 for every window, so the first lane of each
					// window gets the arrow. Labels are emitted only for SPLIT view with size over
					// 32.
					labels.add("'\u21AA'"); // for first lane
				} else {
					labels.add("' '"); // for the upper lanes
				}

				generatedLanes++;
			}

			sb.append("]\n");
			// drawSize is the total of drawn bits over all lanes of this window, minus the bits
			// saved by trimming. For example, a 32-bit window with 2 lanes and no trimming gives
			// 64.
			this.drawSize = (end - start - reducedBitsByTrimming) * generatedLanes;

			int hspace = 900;
			// LINKED view of non-UVM registers widens 25 px per bit with a 900 px minimum; 64 bits
			// gives 1600.
			if (!isUvmRegister() && view == BitfieldViewMode.LINKED) {
				hspace = Math.max(size * 25, 900);
			}
			// add WaveDrom legend
			String legend = "";
			// The legend is added only to the first string, which is the highest window.
			if (!isUvmRegister() && result.isEmpty()) {
				// only for WaveDrom view and the highest lane
				legend = ((IRfNamedElement) register).getLanguageKind() == LanguageKind.VHDL ? VHDL_LEGEND
						: VLOG_LEGEND;
			}
			String configString = sb.append(',').append("config:{bits:")
					.append(drawSize)
					.append(',')
					// WaveDrom, add margin for the label ONLY for "split" view mode
					.append(size > 32 && view == BitfieldViewMode.SPLIT ? "margin: {left: 20}," : "")
					.append("lanes: ")
					.append(generatedLanes)
					.append(',')
					.append("hspace: ")
					.append(hspace)
					.append(',')
					.append("offset: ")
					.append(start)
					.append(',')
					// WaveDrom, lane labels for the left side, if any, ONLY for "split" view mode
					.append(size > 32 && view == BitfieldViewMode.SPLIT ? "label: {left: [" : "")
					.append(size > 32 && view == BitfieldViewMode.SPLIT ? labels.stream().collect(Collectors.joining(",")) + "]}," : "")
					.append("sparse: true, compact: true")
					.append(',')
					.append("hflip: true")
					.append(',')
					.append(size > 999 ? "fontsize: 10" : "fontsize: 12")
					.append(',')
					.append("trim: " + (MAX_BITS_PADDING + 4))
					.append(',')
					.append(legend)
					.append('}').append('}').append('\n').toString();
			result.add(configString);
			// Padding belongs only to the highest window, which is always emitted first.
			padding = 0;
			sb.setLength(0);
			generatedLanes = 0;
			// Move to the next lower window. start clamps at 0, so once the window starting at 0
			// is done, end becomes 0 and the loop ends.
			end = start;
			start = Math.max(0, start - 32);
		}

		return result;
	}

	/**
	 * Depending on the bitfields type(RTL, UVM) returns the table containing the bitfields information
	 * @param isDarkTheme if the theme of the editor is dark
	 * @return the table containing the bitfields information
	 */
	public String getTable(boolean isDarkTheme) {
		return isUvmRegister() ? ((register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG)
				? getUvmRegTable(isDarkTheme) : getVrAdRegTable(isDarkTheme)) : getRTLTable(isDarkTheme);
	}

	/**
	 * Generate a table of bitfields information for the uvm_vr_ad registers 
	 * @param isDarkTheme if the theme of the editor is dark or not
	 * @return the table containing other informations than the informations for uvm_reg
	 */
	private String getVrAdRegTable(boolean isDarkTheme) {
		StringBuilder sb = new StringBuilder();
		// Height is 20 px per row plus one header row, counted from lane 0 only; 3 used fields
		// give 80.
		int height = (int) ((lanes.get(0).stream().filter(b -> !b.isUnused()).count() + 1) * 20);

		sb.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\"" + height
				+ "\">")
				.append("<div " + (isDarkTheme ? "class=\"dark-mode\"" : "") + " xmlns=\"http://www.w3.org/1999/xhtml\">")
				.append("<table style=\"text-align: start;\" width=\"900px\" >") //$NON-NLS-2$
				.append("<thead>").append("<tr>")
				.append("<th style= \"width: 25%;\">Field</th>")
				.append("<th style= \"width: 15%;\">Type</th>")
				.append("<th style= \"width: 15%;\">Position</th>")
				.append("<th style= \"width: 15%;\">Size</th>")
				.append("<th style= \"width: 15%;\">Access</th>")
				.append("<th style= \"width: 15%;\">Reset</th>")
				.append("</thead>").append("<tbody>");

		for (Entry<Integer, List<BitField>> bitFields : lanes.entrySet()) {
			bitFields.getValue().stream().filter(b -> !b.isUnused())
					.forEach(bitfield -> sb.append("<tr>")
							.append("<td title=\"" + bitfield.getName() + "\">" + bitfield.getName() + "</td>")
							.append("<td>" + bitfield.getType() + "</td>")
							.append("<td>" + bitfield.getPosition() + "</td>")
							.append("<td>" + bitfield.getSize() + "</td>")
							.append("<td>" + bitfield.getAccess() + "</td>")
							.append("<td>" + bitfield.getResetValue() + "</td>")
							.append("</tr>"));
		}

		sb.append("</tbody>").append("</table>").append("</div>").append("</foreignObject>");

		return sb.toString();
	}

	/**
	 * @return a list containing all bifFields of this model
	 */
	public List<BitField> getBitFields() {
		List<BitField> bitFields = this.lanes.values().stream()
				.flatMap(Collection::stream)
				.collect(Collectors.toList());

		// order bitfields by position for non-UVM registers
		if (!isUvmRegister()) {
			// UVM registers keep the order of the lanes map. Other registers are sorted by
			// ascending bit position.
			bitFields.sort((o1, o2) -> o1.getPosition() - o2.getPosition());
		}

		return bitFields;
	}

	/**
	 * 
	 * @param isDarkTheme
	 *                        the theme of the editor
	 * @return the table containing the bitfields information
	 */
	public String getRTLTable(boolean isDarkTheme) {
		StringBuilder sb = new StringBuilder();

		// order all bitfields
		List<BitField> bitfields = this.getBitFields();

		// get number of bitfields that will show in table
		int nofFields = (int) bitfields.stream().filter(b -> !b.getName().isEmpty()).count();

		// Height is one 20 px row per named field plus the header row.
		sb.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\""
				+ ((nofFields + 1) * 20) + "\">")
				.append("<div " + (isDarkTheme ? "class=\"dark-mode\"" : "") + " xmlns=\"http://www.w3.org/1999/xhtml\">")
				.append("<table style=\"margin: auto; text-align: start;\" width=\"900px\" >") //$NON-NLS-2$
				.append("<thead>").append("<tr>").append("<th style=\"width: 40%\">Name</th>")
				.append("<th style=\"width: 40%\">Type</th>").append("<th style=\"width: 10%\">Position</th>")
				.append("<th style=\"width: 10%\">Size</th>")
				.append("</thead>").append("<tbody>");
		for (BitField bitfield : bitfields) {
			if (!bitfield.getName().isEmpty()) {
				sb.append("<tr>")
						.append("<td title=\"" + bitfield.getName() + "\">" + bitfield.getParentName()
								+ bitfield.getName() + "</td>")
						.append("<td title=\"" + bitfield.getType() + "\">" + bitfield.getType() + "</td>")
						.append("<td>" + bitfield.getPosition() + "</td>")
						.append("<td>" + bitfield.getSize() + "</td>")
						.append("</tr>");
			}
		}

		sb.append("</tbody>").append("</table>").append("</div>").append("</foreignObject>");
		return sb.toString();
	}

	/**
	 * Generate a table of bitfields information for the uvm_reg register 
	 * @param isDarkTheme if the theme of the editor is dark or not
	 * @return the table containing other informations than the informations for uvm_vr_ad
	 */
	public String getUvmRegTable(boolean isDarkTheme) {
		StringBuilder sb = new StringBuilder();

		// Height is 20 px per row plus one header row, counted from lane 0 only.
		int height = (int) ((lanes.get(0).stream().filter(b -> !b.isUnused()).count() + 1) * 20);

		sb.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\"" + height
				+ "\">")
				.append("<div " + (isDarkTheme ? "class=\"dark-mode\"" : "") + " xmlns=\"http://www.w3.org/1999/xhtml\">")
				.append("<table style=\"text-align: start;\" width=\"900px\" >") //$NON-NLS-2$
				.append("<thead>").append("<tr>")
				.append("<th style= \"width: 20%;\">Field</th>")
				.append("<th style= \"width: 5%;\">Size</th>")
				.append("<th>Position</th>")
				.append("<th style= \"width: 7%;\">Access</th>")
				.append("<th>Volatility</th>")
				.append("<th style= \"width: 7%;\">Reset</th>")
				.append("<th style= \"width: 12%;\">Has Reset</th>")
				.append("<th style= \"width: 15%;\">Randomized</th>")
				.append("<th>Accessible</th>")
				.append("</thead>").append("<tbody>");

		for (Entry<Integer, List<BitField>> bitFields : lanes.entrySet()) {
			bitFields.getValue().stream().filter(b -> !b.isUnused())
					.forEach(bitfield -> sb.append("<tr>")
							.append("<td title=\"" + bitfield.getName() + "\">" + bitfield.getName() + "</td>")
							.append("<td>" + bitfield.getSize() + "</td>")
							.append("<td>" + bitfield.getPosition() + "</td>")
							.append("<td>" + bitfield.getAccess() + "</td>")
							.append("<td>" + bitfield.getVolatile() + "</td>")
							.append("<td>" + bitfield.getResetValue() + "</td>")
							.append("<td>" + bitfield.getHasReset() + "</td>")
							.append("<td>" + bitfield.getRandomized() + "</td>")
							.append("<td>" + bitfield.getAccessible() + "</td>")
							.append("</tr>"));
		}

		sb.append("</tbody>").append("</table>").append("</div>").append("</foreignObject>");

		return sb.toString();
	}

	/**
	 * Gets bitField information as a formated table written in one of the supported formats
	 * @param format which can be CSV, MarkDown, AsciiDoc, rST-Sphinx
	 * @return formated String representing the table
	 */
	public String exportTableToFormat(BitFieldTableExportFormat format) {
		switch (format) {
			case CSV:
				return tableToCSV();
			case MarkDown:
				return tableToMarkDown();
			case AsciiDoc:
				return tableToASCIIDoc();
			case rST:
				return tableToSphinx();
			default:
				return "";
		}
	}

	private String tableToCSV() {
		StringBuilder sb = new StringBuilder();
		List<String> headers = register.getBitFieldKind().getTableHeaders();
		// Print the Collumn headers
		sb.append(headers.stream().collect(Collectors.joining(", "))).append('\n');

		// Unnamed fields are left out, as in the tables.
		getBitFields().stream().filter(b -> !b.getName().isEmpty()).forEach(b -> {
			sb.append(IntStream.range(0, headers.size())
					.mapToObj(i -> getExportTableColumnValue(b, i))
					.collect(Collectors.joining(", ")))
					.append("\n");
		});

		return sb.toString();
	}

	private String tableToMarkDown() {
		StringBuilder sb = new StringBuilder("| ");

		List<String> headers = register.getBitFieldKind().getTableHeaders();
		List<Integer> maxLengthForAllCollumns = getMaxLengthForAllCollumns();

		// Print the Collumn headers
		IntStream.range(0, headers.size()).forEach(i -> sb.append(headers.get(i))
				.append(StringUtils.repeat(" ",
						maxLengthForAllCollumns.get(i) - headers.get(i).length()))
				.append("| "));
		sb.append("\n");

		// Make the line below the header that separates the colum
		IntStream.range(0, headers.size()).forEach(
				i -> sb.append("|:").append(StringUtils.repeat("-", maxLengthForAllCollumns.get(i) - 1)).append(":"));
		sb.append("|\n");

		// Create string for each bitField and append it to the StringBuilder (sb)
		getBitFields().stream().filter(b -> !b.getName().isEmpty()).forEach(b -> {
			sb.append("| ");
			IntStream.range(0, headers.size())
					.forEach(i -> sb
							.append(getExportTableColumnValue(b, i))
							.append(StringUtils.repeat(" ", (maxLengthForAllCollumns.get(i)
									- getExportTableColumnValue(b, i).length())))
							.append("| "));

			sb.append("\n");
		});

		return sb.toString();
	}

	private String tableToASCIIDoc() {
		StringBuilder sb = new StringBuilder();
		List<String> headers = register.getBitFieldKind().getTableHeaders();
		List<Integer> columnLengths = getMaxLengthForAllCollumns();
		// Make the table [options] with optional column widths
		Integer DEFAULT_COLUMN_WIDTH = 10;
		sb.append("[%header,cols=\"");
		// One width of 10 per header; 4 headers give "10, 10, 10, 10".
		sb.append(DEFAULT_COLUMN_WIDTH).append(StringUtils.repeat(", " + DEFAULT_COLUMN_WIDTH, headers.size() - 1));
		sb.append("\"]\n|===").append("\n");

		IntStream.range(0, headers.size()).forEach(i -> sb.append("| ").append(headers.get(i))
				.append(StringUtils.repeat(" ", columnLengths.get(i) - headers.get(i).length())));

		sb.append("\n");

		getBitFields().stream().filter(b -> !b.getName().isEmpty()).forEach(b -> {
			IntStream.range(0, headers.size())
					.forEach(i -> sb.append("| ").append(getExportTableColumnValue(b, i))
							.append(StringUtils.repeat(" ", columnLengths.get(i) - getExportTableColumnValue(b, i).length())));
			sb.append("\n");
		});

		sb.append("|===");

		return sb.toString();
	}

	private String tableToSphinx() {
		StringBuilder sb = new StringBuilder(".. list-table:: Bit Fields of " + getName() + "\n");
		List<String> headers = register.getBitFieldKind().getTableHeaders();

		sb.append("   :widths: ");
		// Every column gets a relative width of 10.
		headers.stream().forEach(h -> sb.append(10).append(" "));
		sb.append("\n");

		sb.append("   :header-rows: 1\n");

		sb.append("   * - ");
		sb.append(headers.stream().collect(Collectors.joining("\n     - ")));
		sb.append("\n");

		getBitFields().stream().filter(b -> !b.getName().isEmpty()).forEach(b -> {
			sb.append("   * - ");
			sb.append(IntStream.range(0, headers.size())
					.mapToObj(i -> getExportTableColumnValue(b, i))
					.collect(Collectors.joining("\n     - ")));
			sb.append("\n");
		});

		return sb.toString();
	}

	/**
	 * return the specified column of a bitField
	 * @param bitField
	 * @param columnIndex
	 * @return the specified column of a bitField
	 */
	private String getExportTableColumnValue(BitField bitField, int columnIndex) {
		// The column order depends on the register kind and mirrors the HTML tables: uvm_reg uses
		// Field, Size, Position, Access, Volatility and so on. vr_ad uses Field, Type, Position,
		// Size, Access, Reset. Other registers use Name, Type, Position, Size.
		switch (columnIndex) {
			case 0:
				// The name is qualified with its parent as "parent.name" when a parent exists.
				return bitField.getParentNameRaw().isEmpty() ? bitField.getName()
						: bitField.getParentNameRaw() + "." + bitField.getName();
			case 1:
				return register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG
						? String.valueOf(bitField.getSize())
						: bitField.getType();
			case 2:
				return String.valueOf(bitField.getPosition());
			case 3:
				return register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG
						? bitField.getAccess()
						: String.valueOf(bitField.getSize());
			case 4:
				return register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.ELANG_VR_AD
						? bitField.getAccess()
						: String.valueOf(bitField.getVolatile());
			case 5:
				return String.valueOf(bitField.getResetValue());
			case 6:
				return String.valueOf(bitField.getHasReset());
			case 7:
				return String.valueOf(bitField.getRandomized());
			case 8:
				return String.valueOf(bitField.getAccessible());
			default:
				return "";
		}
	}

	/**
	 * 
	 * @return list of the width of the longest ColumnName value for each column
	 */
	private List<Integer> getMaxLengthForAllCollumns() {
		// Each width is the longest used-field value or the header, whichever is longer, plus 4
		// spaces. This keeps pad counts non-negative.
		Integer CELL_PADDING = 4;
		List<String> headers = register.getBitFieldKind().getTableHeaders();
		// The max Length also take in the account the string length of the collumn header
		ArrayList<Integer> columnLengths = new ArrayList<>(headers.size());

		// Get a List with all fields
		List<BitField> bitFields = this.lanes.values().stream()
				.flatMap(Collection::stream)
				.collect(Collectors.toList());

		// Use an iterator to be able to get the index of the current element
		ListIterator<String> iterator = headers.listIterator();

		while (iterator.hasNext()) {
			// Get the longest ColumnName value for currect column(Using Iterator to be able to get index)
			Optional<BitField> longestBitFieldValue = bitFields.stream()
					.filter(b -> !b.isUnused())
					.max(Comparator
							.comparing(
									b -> getExportTableColumnValue(b, iterator.nextIndex())
											.length()));
			if (longestBitFieldValue.isPresent()) {
				// Save that length to a List, position of value represent the column index
				columnLengths
						.add(Math.max(getExportTableColumnValue(longestBitFieldValue.get(), iterator.nextIndex())
								.length(),
								iterator.next().length())
								+ CELL_PADDING);
				continue;
			}
			columnLengths.add(iterator.next().length() + CELL_PADDING);
		}

		return columnLengths;
	}

	public String getName() {
		return name;
	}

	public String getParserPath() {
		return this.elementPath;
	}

	public int getDeclarationStartOffset() {
		return this.elementStartOffset;
	}

	public int getSize() {
		return this.size;
	}

	// maps the displayed (trimmed) bit indices of UVM registers to their real indices
	public String getUpdatedIndicesForUVMRegisters() {
		if (!isUvmRegister()) {
			return null;
		}

		// Trimming only happens in LINKED view (see needsTrimming), so SPLIT has no displayed
		// indices to remap.
		if (view == BitfieldViewMode.SPLIT) {
			return null;
		}

		JSONObject jsonObject = new JSONObject();
		JSONArray oldIndicesArray = new JSONArray();
		JSONArray newIndicesArray = new JSONArray();

		try {
			int reducedBitsByTrimming = 0;

			// Only lane 0 is mapped, in the order the fields are stored.
			for (BitField bitField : lanes.get(0)) {
				int size = bitField.getSize();
				int displayedSize = needsTrimming(bitField) ? BitFieldModel.MAX_BITS_PADDING : size;

				// The old indices are the displayed positions after earlier trimmed fields were
				// shrunk. The new indices are the real ones. For example, an unused field at 0 of
				// size 10 followed by a field at 10 of size 4 gives old 0,2,3,6 and new 0,9,10,13.
				oldIndicesArray.put(bitField.getPosition() - reducedBitsByTrimming);
				newIndicesArray.put(bitField.getPosition());

				oldIndicesArray.put(bitField.getPosition() - reducedBitsByTrimming + displayedSize - 1);
				newIndicesArray.put(bitField.getPosition() + size - 1);

				if (needsTrimming(bitField)) {
					reducedBitsByTrimming += size - BitFieldModel.MAX_BITS_PADDING;
				}
			}

			jsonObject.put("oldIndices", oldIndicesArray);
			jsonObject.put("newIndices", newIndicesArray);
		} catch (JSONException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return jsonObject.toString();
	}

	public boolean isEmpty() {
		return this.lanes.isEmpty();
	}

	public List<String> toWaveJSON() {
		return bitfieldsToWaveJSON();
	}

	public String getHeader() {
		return register.getBitFieldDiagramHeader();
	}

	private boolean needsTrimming(BitField bitfield) {
		// Only unused fields of UVM registers in LINKED view are shrunk. Their width becomes
		// MAX_BITS_PADDING bits and the label becomes "...".
		return (this.view == BitfieldViewMode.LINKED && this.isUvmRegister() && bitfield.isUnused()
				&& bitfield.getSize() > MAX_BITS_PADDING);
	}

	@Override
	public int hashCode() {
		// hashCode uses a subset of the fields compared in equals, so equal models always hash
		// alike. drawSize is excluded because it is derived output.
		return Objects.hash(this.elementStartOffset, this.lanes, this.name, this.size, this.view.toString());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		final BitFieldModel other = (BitFieldModel) obj;
		if (Objects.equals(this.elementPath, other.elementPath) &&
				this.elementStartOffset == other.elementStartOffset &&
				Objects.equals(this.lanes, other.lanes) &&
				Objects.equals(this.name, other.name) &&
				this.size == other.size &&
				this.view.equals(other.view)) {
			return true;
		}

		return false;
	}

	public enum BitFieldTableExportFormat {
		CSV, MarkDown, AsciiDoc, rST
	}
}
