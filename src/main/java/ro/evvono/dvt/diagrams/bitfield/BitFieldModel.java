package ro.evvono.dvt.diagrams.bitfield;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.BitfieldViewMode;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister.BitFieldKind;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.tables.ITableRowData;
import ro.evvono.dvt.diagrams.tables.ITableWrapper;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * This class represents a bitfield model of a requested register.
 */
public final class BitFieldModel implements ITableWrapper, JavascriptDiagramPayload {
	public static final String EMPTY_REGISTER_WAVE_JSON = "{reg: [{}], config:{bits: 32}}";
	
	private Map<Integer, List<BitField>> lanes = new HashMap<>();	
	private String headerName;
	private String headerPath;
	private int headerDeclarationStartOffset;
	private int size;
	private IBitFieldRegister headerElement;
	public BitfieldViewMode view;
	public int laneWidth;
	public int pixelsPerBit; 
	private int drawSize;
	private static final String VLOG_LEGEND = "legend: {struct: 4, union: 7, enum: 5, field: 3}";
	private static final String VHDL_LEGEND = "legend: {record: 4, array: 6, enum: 5, scalar: 3}";
	
	// number of bits drawn for a trimmed unused field
	private static final int MAX_BITS_PADDING = 3;

	/**
	 * Creates the model of the given register; the name and location are taken
	 * from the alias when it is a type alias.
	 */
	public BitFieldModel(IBitFieldRegister headerElement, IRfNamedElement alias, int size, Map<Integer, List<BitField>> lanes) {
		super();
		this.headerElement = headerElement;
		this.size = size;
		this.lanes = lanes;
		this.view = PrefConst.getBitfieldViewMode();
		this.laneWidth = PrefConst.getBitfieldLaneWidth();
		this.pixelsPerBit = PrefConst.getPixelsPerBit();
		
		if(alias instanceof IRfTypeAliasElement){
			this.headerName = alias.getName();
			this.headerDeclarationStartOffset = alias.getDeclaration().getStartOffset();
			this.headerPath = alias.getDeclaration().getParserPath().path;
		}else{		
			this.headerName = ((IRfNamedElement) headerElement).getName();
			this.headerDeclarationStartOffset = ((IRfNamedElement) headerElement).getDeclaration().getStartOffset(); 
			this.headerPath =  ((IRfNamedElement) headerElement).getDeclaration().getParserPath().path;
		}
	}
	
	private BitFieldModel() {

	}
	
	/**
	 * Creates a new instance of a BitFieldModel based on a given one.
	 * 
	 * @param model  {@link BitFieldModel} model used as a base of the new one.
	 */
	public static BitFieldModel copy(BitFieldModel model) {
		BitFieldModel registerModel = new BitFieldModel();
		registerModel.headerElement = model.headerElement;
		registerModel.size = model.size;
		registerModel.lanes = model.lanes;
		registerModel.headerName = model.headerName;
		registerModel.headerDeclarationStartOffset = model.headerDeclarationStartOffset;
		registerModel.headerPath = model.headerPath;
		registerModel.view = model.view;
		registerModel.laneWidth = model.laneWidth;
		registerModel.pixelsPerBit = model.pixelsPerBit;
		return registerModel;
	}
	
	/*
	 * Reloads the view options from the preferences.
	 */
	public BitFieldModel refreshPreferences() {
		this.view = PrefConst.getBitfieldViewMode();
		this.laneWidth = PrefConst.getBitfieldLaneWidth();
		this.pixelsPerBit = PrefConst.getPixelsPerBit();
		return this;
	}
	
	public boolean isUvmRegister() {
		if(headerElement.getBitFieldKind() != BitFieldKind.VLOG_UVM_REG
		&& headerElement.getBitFieldKind() != BitFieldKind.ELANG_VR_AD) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the bitfield visual representation.
	 * 
	 * <p>
	 * It works as follows:
	 * <li>Iterate through all list of bitfields. For each bitfields create a
	 * JSON string as follows: <br>
	 * For unused propreties: {bits: N}, <br>
	 * For other: {bits: N,name:'x'}, where N is the number of bits and 'x' is the name.
	 * <li>
	 * In SPLIT view one JSON string is generated for each lane width of bits.
	 */
	private List<String> bitfieldsToWaveJSON() {
	
		List<String> result = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		int generatedLanes = 0 ; // specifies the number of lanes generated for a 'configuration'
		int head = 0; // specifies the starting bit of current lane
		int tail = 0; // specifies ending bit of current lane
		int padding = 0; // specifies the number of bits representing the 'padding' in the first lane
		
		boolean previousEmptyLane ;
		
		// In SPLIT view a size that is not a multiple of the lane width is rounded up, e.g. size
		// 40 with lane width 32 gives elaboratedSize 64 and padding 24, so every lane shows 32
		// bits.
		int elaboratedSize = this.size;
		if(view == BitfieldViewMode.SPLIT && elaboratedSize > laneWidth && elaboratedSize % laneWidth != 0) {
			// if the number of bits is not a multiple of the lane width, the difference will be described as padding in the first lane
			// so at the end all lanes will show the same number of bits
			int nextMultiple = ((elaboratedSize / laneWidth) + 1) * laneWidth;
			padding = nextMultiple - elaboratedSize;
			elaboratedSize = nextMultiple;
		}
 
		// generate one view for SPLIT mode, all in one view if LINKED view or just one lane
		head = (view == BitfieldViewMode.SPLIT) ? Math.max(0, elaboratedSize - laneWidth) : 0;
		tail = elaboratedSize;

		// Horizontal space is never below 900; RTL registers in LINKED view get 25 per bit, e.g.
		// 40 bits give 1000.
		int hspace  = 0;
		if(!isUvmRegister() && view == BitfieldViewMode.LINKED) {
			hspace = Integer.max(size * 25, 900);
		} else {
			int prefered = Math.min(laneWidth, this.size) * this.pixelsPerBit;
			hspace = Integer.max(900, prefered);
		}

		// Each pass produces one diagram string; the loop ends once tail reaches 0. In LINKED view
		// head is 0, so exactly one pass runs.
		while(tail>0) {
			previousEmptyLane = false;
			List<String> labels = new ArrayList<>();
			int reducedBitsByTrimming = 0; // trimming size has to be subtracted when drawing unused fields size
			sb.append("{reg: [\n");
			lanesLoop:
			for( Map.Entry<Integer, List<BitField>> entry: lanes.entrySet() ) {
				int head_bit = head;
				int tail_bit = tail;
				for(BitField bitfield : entry.getValue()) {
					if (head_bit==tail_bit) {
						break;
					}
					// Bits before the next field are emitted as a gap record so later fields keep
					// their positions.
					if( (Math.min(bitfield.getPosition(), tail_bit) - head_bit) > 0) { // gap before the field
						sb.append("{bits:")
							.append(Math.min(bitfield.getPosition(), tail_bit) - head_bit)
							.append(", type: 1},\n"); 
						head_bit = Math.min(bitfield.getPosition(), tail_bit);
					}
					
					// skip bitfields that are not in the current range
					if ((bitfield.getPosition() + bitfield.getSize()) <=  head_bit) {
						continue;
					} else
					if ((bitfield.getPosition() >= tail_bit)) {
						// the field starts past the current lane
						break;
					} else {
						// A field crossing the lane bounds is clipped on both sides, e.g. position
						// 28, size 8 in lane 32..64 shows 4 bits.
						int bitsToDisplay = bitfield.getSize();
						
						// if one field is split across lanes ...
						// position doesn't change, size does
						if(bitfield.getPosition() < head_bit) bitsToDisplay -= head_bit - bitfield.getPosition();
						if((bitfield.getPosition() + bitfield.getSize()) > tail_bit) bitsToDisplay -= (bitfield.getPosition() + bitfield.getSize()) - tail_bit;
						
						// put the bits on the line
						if(bitfield.getName().isEmpty() && !isUvmRegister()) {
							
							// Only a lane filled entirely by one unnamed field can be skipped
							// here, and only when the lane before it was also entirely unnamed;
							// consecutive blank lanes collapse into one.
							if(previousEmptyLane && bitsToDisplay == (tail - head - padding)) {
								// a lane that is entirely empty after another empty one is not drawn
								continue lanesLoop;
							}
							
							sb.append("{bits:")
								.append(bitsToDisplay)
								.append("}").append(",\n");
								
							// the empty bitfield fills the whole lane
							if(bitsToDisplay == (tail - head - padding)) {
								previousEmptyLane = true;
							}
						} else {
							// BEGIN 'field' record
							sb.append("{bits:")
								.append(needsTrimming(bitfield)?MAX_BITS_PADDING: bitsToDisplay)
							.append(',')
							.append("name:'")
								.append(needsTrimming(bitfield)?"...":bitfield.getName())
							.append('\'')
							.append(',')
							.append("type:")
								.append(bitfield.getColor())
							.append(',');
							if(isUvmRegister()) {
								// access mode for UVM registers
								sb.append("attr:'")
								.append(bitfield.getAccess())
								.append('\'');
								if(needsTrimming(bitfield)) {
									// Trimmed fields are drawn as MAX_BITS_PADDING bits, so the
									// difference is removed from the configured bit count below.
									reducedBitsByTrimming += bitsToDisplay - MAX_BITS_PADDING;	
								}
							} else {
								// special type render for RTL registers - 
								// this is displayed as a colored rectangle in the 'field' cell
								sb.append("rect: {")
								.append("parent:'")
								.append(bitfield.getParentNameRaw())
								.append('\'')
								.append('}');
							}
							// END 'field' record
							sb.append("},\n");
							previousEmptyLane = false;
						}
						head_bit += bitsToDisplay;
					}
				}
				// Padding is appended after the fields so the lane width matches the rounded-up
				// size.
				if (padding > 0) {
					// properly close the lane with "padding" number of bits
					sb.append("{bits:").append(padding).append("}").append(",\n");
				}
				// Only the first lane of a diagram gets the arrow label; the rest get a blank
				// label.
				if(generatedLanes == 0) {
					// if this is the first lane generated for the bit representation
					labels.add("'↪'");
				} else {
					// if this is not the first lane generated on the register
					labels.add("' '");
				}
				generatedLanes++;
			}
			sb.append("]\n");
			
			// the number of bits actually drawn, without the bits removed by trimming
			drawSize = (tail - head - reducedBitsByTrimming)*generatedLanes;
			
			// this specifies if a legend should be included
			String useLegend = 
			isUvmRegister()
			|| !result.isEmpty()
			?
			""
			:
			( (((IRfNamedElement)headerElement).getLanguageKind() == LanguageKind.VHDL) ?
					VHDL_LEGEND :
						 VLOG_LEGEND);
			
			sb.append(',').append("config:{bits:")
			.append(
					drawSize)
			.append(',')
			.append((this.size > laneWidth && view == BitfieldViewMode.SPLIT)?"margin: {left: 20},":"")
			.append("lanes: ").append(generatedLanes).append(',')
			.append("hspace: ").append(hspace)   .append(',')
			.append("offset: ").append(head).append(',')
			.append((this.size > laneWidth && view == BitfieldViewMode.SPLIT)?"label: {left: [":"")
				.append((this.size > laneWidth && view == BitfieldViewMode.SPLIT)?
					new StringBuilder(labels.stream().collect(Collectors.joining(","))).append("]},").toString():"")
			.append("sparse: true, compact: true").append(',')
			.append("hflip: true").append(',').
			append("fontsize: 12").append(',').
			append("trim: 7").append(',')
			.append(useLegend)
				.append('}').append('}').append('\n');
			
			result.add(sb.toString());
		
			
			// reset everything
			padding = 0;
			sb.setLength(0);
			generatedLanes = 0;
			// The next pass covers the lane below the one just drawn, clamped at bit 0.
			tail = head;
			head = Math.max(head -laneWidth, 0);
		}

		return result;
	}
	
	public String getTable(boolean isDarkTheme) {
		return isUvmRegister()?
			(headerElement.getBitFieldKind() ==BitFieldKind.VLOG_UVM_REG ?
				getUvmRegTable(isDarkTheme):
					getVrAdRegTable(isDarkTheme))
				:
				getRTLTable(isDarkTheme);
	}
	
	private String getVrAdRegTable(boolean isDarkTheme) {
		StringBuilder sb = new StringBuilder();
		// Only the list under key 0 sets the height, and a missing key 0 makes this throw; each
		// row is 20 pixels and one extra row is kept for the header.
		int height = (int) ((lanes.get(0).stream().filter(b->!b.isUnused()).count() + 1)* 20);
		sb.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\"" + height + "\">")
		.append("<div ")
		.append(isDarkTheme?"class=\"dark-mode\"":"")
		.append(" xmlns=\"http://www.w3.org/1999/xhtml\">")
		.append("<table style=\"text-align: start;\" width=\"900px\" >")
		.append("<thead>")
		.append("<tr>")
		.append("<th style= \"width: 25%;\">Field</th>")
		.append("<th style= \"width: 15%;\">Type</th>")
		.append("<th style= \"width: 15%;\">Position</th>")
		.append("<th style= \"width: 15%;\">Size</th>")
		.append("<th style= \"width: 15%;\">Access</th>")
		.append("<th style= \"width: 15%;\">Reset</th>")
		.append("</thead>")
		.append("<tbody>");
		for ( Map.Entry<Integer,List<BitField>> entry: lanes.entrySet() ){
			entry.getValue().stream().filter(bitfield->!bitfield.isUnused())
			.forEach(bitfield->{
				sb.append("<tr>").append("<td title=\""+bitfield.getName()+"\">"+bitfield.getName()+"</td>")
				.append("<td>"+bitfield.getType()+"</td>")
				.append("<td>"+bitfield.getPosition()+"</td>")
				.append("<td>"+bitfield.getSize()+"</td>")
				.append("<td>"+bitfield.getAccess()+"</td>")
				.append("<td>"+bitfield.getResetValue()+"</td>")
				.append("</tr>");
			});
		}
		sb.append("</tbody>")
				.append("</table>")
				.append("</div>")
				.append("</foreignObject>");
		return sb.toString();
	}

	public  List<BitField> getBitFields() {
		// Fields are sorted by position only for RTL registers; UVM and vr_ad registers keep the
		// order held in their lanes.
		List<BitField>  bitFields = lanes.values().stream().flatMap(List::stream).collect(Collectors.toList());
		if(!isUvmRegister()){
			bitFields.sort((o1,o2)->(o1.getPosition() - o2.getPosition()));
		}
		return bitFields;	
	}
	
	public String getRTLTable(boolean isDarkTheme) {
		StringBuilder sb = new StringBuilder();
		List<BitField> bitfields = getBitFields();
		int nofFields = (int) bitfields.stream().filter(bitfield->!bitfield.getName().isEmpty()).count();
		// The height counts only named fields, plus one row for the header, at 20 pixels each.
		sb.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\"" + (nofFields +1)*20 + "\">")
		.append("<div ")
		.append(isDarkTheme?"class=\"dark-mode\"":"")
		.append(" xmlns=\"http://www.w3.org/1999/xhtml\">")
		.append("<table style=\"margin: auto; text-align: start;\" width=\"900px\" >")
		.append("<thead>")
		.append("<tr>")
		.append("<th style=\"width: 40%\">Name</th>")
		.append("<th style=\"width: 40%\">Type</th>")
		.append("<th style=\"width: 10%\">Position</th>")
		.append("<th style=\"width: 10%\">Size</th>")
		.append("</thead>")
		.append("<tbody>");
		
		for (BitField bitfield : bitfields) {
			if(!bitfield.getName().isEmpty()) {
				sb.append("<tr>")
				.append("<td title=\""+bitfield.getName()+"\">"+bitfield.getParentName()+bitfield.getName()+"</td>")
				.append("<td title=\""+bitfield.getType()+"\">"+bitfield.getType()+"</td>")
				.append("<td>"+bitfield.getPosition()+"</td>")
				.append("<td>"+bitfield.getSize()+"</td>")
				.append("</tr>");
			}
		}
				
		String table = sb.append("</tbody>")
		.append("</table>")
		.append("</div>")
		.append("</foreignObject>").toString();
		return table;
	}
	
	public String getUvmRegTable(boolean isDarkTheme) {
		StringBuilder sb = new StringBuilder();
		// The height uses only the fields under key 0, plus a header row, at 20 pixels each; a
		// missing key 0 makes this throw.
		int height = (int) ((lanes.get(0).stream().filter(b->!b.isUnused()).count() + 1)* 20);
		sb.append("<foreignObject xmlns=\"http://www.w3.org/2000/svg\" x=\"0\" y=\"0\" width=\"900\" height=\"" + height + "\">")
		.append("<div ")
		.append(isDarkTheme?"class=\"dark-mode\"":"")
		.append(" xmlns=\"http://www.w3.org/1999/xhtml\">")
		.append("<table style=\"text-align: start;\" width=\"900px\" >")
		.append("<thead>")
		.append("<tr>")
		.append("<th style= \"width: 20%;\">Field</th>")
		.append("<th style= \"width: 5%;\">Size</th>")
		.append("<th>Position</th>")
		.append("<th style= \"width: 7%;\">Access</th>")
		.append("<th>Volatility</th>")
		.append("<th style= \"width: 7%;\">Reset</th>")
		.append("<th style= \"width: 12%;\">Has Reset</th>")
		.append("<th style= \"width: 15%;\">Randomized</th>")
		.append("<th>Accessible</th>")
		.append("</thead>")
		.append("<tbody>");
		for ( Map.Entry<Integer,List<BitField>> entry: lanes.entrySet() ){
			entry.getValue().stream().filter(bitfield->!bitfield.isUnused())
			.forEach(bitfield->{
				sb.append("<tr>").append("<td title=\""+bitfield.getName()+"\">"+bitfield.getName()+"</td>")
				.append("<td>"+bitfield.getSize()+"</td>")
				.append("<td>"+bitfield.getPosition()+"</td>")
				.append("<td>"+bitfield.getAccess()+"</td>")
				.append("<td>"+bitfield.getVolatile()+"</td>")
				.append("<td>"+bitfield.getResetValue()+"</td>")
				.append("<td>"+bitfield.getHasReset()+"</td>")
				.append("<td>"+bitfield.getRandomized()+"</td>")
				.append("<td>"+bitfield.getAccessible()+"</td>")
				.append("</tr>");
			});
		}
		sb.append("</tbody>")
				.append("</table>")
				.append("</div>")
				.append("</foreignObject>");
		return sb.toString();
	}

	@Override
	public List<String> getTableHeaders() {
		return this.headerElement.getBitFieldKind().getTableHeaders();
	}

	@Override
	public List<BitField> getTableRows() {
		return getBitFields();
	}
	
	@Override
	public String getTableColumnValue(ITableRowData row, int columnIndex) {
		if (!(row instanceof BitField)) {
			return "";
		}
		BitField bitField = (BitField) row;
		switch (columnIndex) {

		case 0:
			return bitField.getParentNameRaw().isEmpty() ? bitField.getName() :
				new StringBuilder(bitField.getParentNameRaw()).append('.').append(bitField.getName()).toString();
		case 1:
			// Column 1 holds the size for UVM registers and the type for the other kinds.
			return headerElement.getBitFieldKind() == BitFieldKind.VLOG_UVM_REG?String.valueOf(bitField.getSize()): bitField.getType();

		case 2:
			return String.valueOf(bitField.getPosition());

		case 3:
			// Column 3 holds the access mode for UVM registers and the size for the other kinds.
			return headerElement.getBitFieldKind() == BitFieldKind.VLOG_UVM_REG?bitField.getAccess(): String.valueOf(bitField.getSize());
		
		case 4:
			// Column 4 holds the access mode for vr_ad registers and volatility for the other
			// kinds.
			return headerElement.getBitFieldKind() == BitFieldKind.ELANG_VR_AD ? bitField.getAccess() :String.valueOf(bitField.getVolatile());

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

	public String getName() {
		return headerName;
	}
	
	@Override
	public String getTableName() {
		return new StringBuilder("Bit Fields table of ").append(headerName).toString();
	}

	public String getParserPath() {
		return headerPath;
	}

	public int getDeclarationStartOffset() {
		return headerDeclarationStartOffset ;
	}

	public int getSize() {
		return size;
	}
	
	// for UVM registers: old index for trimmed fields needs to be updated to represent the new index, remaining unchanged
	public String getUpdatedIndicesForUVMRegisters() {
		// Returns null unless this is a UVM or vr_ad register shown in LINKED view.
		if(!isUvmRegister()) {
			return null;
		}
		if(view == BitfieldViewMode.SPLIT) {
			// no index update is computed for the split view
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		JSONArray oldIndicesArray = new JSONArray();
		JSONArray newIndicesArray = new JSONArray();
		try {
			int reducedBitsByTrimming = 0;
			// Maps each field's displayed start and end bit to its real ones; only the list under
			// key 0 is read.
			for(BitField bitField: lanes.get(0)) {
				int size = bitField.getSize();
				int displayedSize = needsTrimming(bitField) ? MAX_BITS_PADDING : size;
				
				// Displayed positions shift left by the bits removed from earlier trimmed fields;
				// e.g. after one 10-bit trimmed field, a field at 12 is drawn at 5.
				oldIndicesArray.put(bitField.getPosition() - reducedBitsByTrimming);
				newIndicesArray.put(bitField.getPosition());
				
				oldIndicesArray.put(bitField.getPosition() - reducedBitsByTrimming + displayedSize -1);
				newIndicesArray.put(bitField.getPosition() + size - 1);
				
				if(needsTrimming(bitField)) {
					reducedBitsByTrimming += size - MAX_BITS_PADDING;
				}
			}
			jsonObject.put("oldIndices", oldIndicesArray);
			jsonObject.put("newIndices", newIndicesArray);
		} catch (JSONException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// A JSON failure is logged and the object is returned with whatever entries were added.
		return jsonObject.toString();
	}
	
	@Override
	public boolean isEmpty() {
		return lanes.isEmpty();
	}

	/**
	 * Returns the bitfield visual representation.
	 */
	public List<String> toWaveJSON() {
		return bitfieldsToWaveJSON();
	}	
	
	public String getHeader() {
		return headerElement.getBitFieldDiagramHeader();
	}

	// unused fields of UVM registers wider than MAX_BITS_PADDING are trimmed in the LINKED view
	private boolean needsTrimming(BitField bitfield) {
		return (view == BitfieldViewMode.LINKED && isUvmRegister() && bitfield.isUnused() && bitfield.getSize() > MAX_BITS_PADDING);
	}

	@Override
	public int hashCode() {
		// The hash uses the view's string form, while equals compares the view itself and also the
		// path; equal models still hash the same.
		return Objects.hash(headerDeclarationStartOffset, lanes, headerName, size, laneWidth, pixelsPerBit, view.toString());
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
		if (Objects.equals(this.headerPath, other.headerPath) && this.headerDeclarationStartOffset == other.headerDeclarationStartOffset && Objects.equals(this.lanes, other.lanes) && Objects.equals(this.headerName, other.headerName)
				&& this.size == other.size && this.view.equals(other.view) && this.laneWidth == other.laneWidth && this.pixelsPerBit == other.pixelsPerBit) {
			return true;
		}
		return false;
	}

	@Override
	public String getKind() {
		return "bitfield";
	}
}
