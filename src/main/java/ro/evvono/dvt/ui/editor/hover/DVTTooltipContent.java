package ro.evvono.dvt.ui.editor.hover;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.CommentUtils;

/**
 * Holds the pieces of one hover tooltip, keyed by kind. Each kind keeps at most one value, and
 * later sets replace earlier ones unless they are appended.
 */
public class DVTTooltipContent {

	public static final int COMPUTATION_TIMEOUT_MS = 200;

	/**
	 * An EnumMap keeps one slot per kind and iterates in declaration order. A kind counts as
	 * present as soon as it has a key, even if its value is an empty string.
	 */
	private Map<TooltipContent, Object> fData = new EnumMap<>(TooltipContent.class);
	private boolean isComputing;
	public static final String COMPUTING_MESSAGE = "Computing tooltip content...";
	public enum TooltipContent {
		SIGNATURE,
		COMMENT,
		SHALLOW,
		UPF_SIGNATURE,
		WAVEDROM_DIAGRAM,
		BITFIELD_DIAGRAM,
		MERMAID_DIAGRAM,
		BITFIELD_REGISTER,
		DEBUG_INFO,
		LINE,
		COLUMN,
		FILE,
		PREFERENCE,
		WAVE_VALUE,
		LINTER_PRAGMA,
		PROJECT,
	}

	/**
	 * Add a string value to the tooltip content
	 * @param type
	 * @param value
	 */
	public void set(TooltipContent type, String value) {
		// A null value is ignored, so setting null never clears an entry that is already stored.
		internalAdd(type, value, false);
	}

	/**
	 * Add an int value to the tooltip content
	 * @param type
	 * @param value
	 */
	public void set(TooltipContent type, Integer value) {
		internalAdd(type, value, false);
	}

	/**
	 * Append a string to the content with the given type in the tooltip
	 * @param type
	 * @param value
	 * @param append
	 */
	public void append(TooltipContent type, String value, boolean append) {
		// With append false this behaves like set. With append true on a kind that has nothing
		// stored yet, the value is stored as it is.
		internalAdd(type, value, append);
	}


	public void set(TooltipContent type, BitFieldModel value) {
		internalAdd(type, value, false);
	}

	public void set(TooltipContent type, IProject value) {
		internalAdd(type, value, false);
	}

	public boolean isEmpty() {
		// LINE, COLUMN, FILE, PREFERENCE, WAVE_VALUE, BITFIELD_REGISTER and PROJECT are not
		// checked here. Content holding only those still counts as empty.
		if (getComment().isEmpty() &&
				getSignature().isEmpty() &&
				getDebugInfo().isEmpty() &&
				getShallow().isEmpty() &&
				getUPFSignature().isEmpty() &&
				getWaveDromDiagram().isEmpty() &&
				getMermaidDiagram().isEmpty() &&
				getBitFieldDiagram().isEmpty() &&
				getLinterPragma().isEmpty()) {
			return true;
		}
		return false;
	}

	public void setComputingStatus(boolean status) {
		// When the old tooltip is in use, neither the flag nor the placeholder comment is touched.
		if (CommentUtils.getInstance().shouldUseOldTooltip())
			return;
		this.isComputing = status;
		if(status) {
			// This overwrites any comment already stored, so a comment set before computing starts
			// is lost.
			this.set(TooltipContent.COMMENT, COMPUTING_MESSAGE);
		} else {
			// The comment is cleared only if it is still the placeholder. A real comment set while
			// computing is kept.
			if(COMPUTING_MESSAGE.equals(this.getComment())) {
				// This stores an empty string rather than removing the key, so has(COMMENT) stays
				// true afterwards.
				this.set(TooltipContent.COMMENT, "");
			}
		}
	};


	public boolean isComputing() {
		return this.isComputing;
	};
	/**
	 * Check if the given type of information is added to data
	 * @param type
	 * @return true if present
	 * @return false if not present
	 */
	public boolean has(TooltipContent type) {
		// WAVEDROM_DIAGRAM and MERMAID_DIAGRAM count as present only when they hold a non-empty
		// string. Every other kind counts as present once its key exists.
		switch (type) {
		case SIGNATURE:
			return hasSignature();

		case COMMENT:
			return hasComment();

		case SHALLOW:
			return hasShallow();

		case UPF_SIGNATURE:
			return hasUPFSignature();

		case BITFIELD_DIAGRAM:
			return hasBitfieldDiagram();

		case WAVEDROM_DIAGRAM:
			return hasWaveDromDiagram();

		case MERMAID_DIAGRAM:
			return hasMermaidDiagram();

		case BITFIELD_REGISTER:
			return hasBitfieldRegisterModel();

		case DEBUG_INFO:
			return hasDebugInfo();

		case LINE:
			return hasLine();

		case COLUMN:
			return hasColumn();

		case FILE:
			return hasFile();

		case PREFERENCE:
			return hasPreference();

		case WAVE_VALUE:
			return hasWaveValue();

		case LINTER_PRAGMA:
			return hasLinterPragma();

		case PROJECT:
			return hasProject();

		default:
			return false;
		}
	}

	private boolean hasBitfieldDiagram() {
		return fData.containsKey(TooltipContent.BITFIELD_DIAGRAM);
	}

	private boolean hasPreference() {
		return fData.containsKey(TooltipContent.PREFERENCE);
	}

	private boolean hasFile() {
		return fData.containsKey(TooltipContent.FILE);
	}



	private boolean hasSignature() {
		return fData.containsKey(TooltipContent.SIGNATURE);
	}

	private boolean hasComment() {
		return fData.containsKey(TooltipContent.COMMENT);
	}

	private boolean hasShallow() {
		return fData.containsKey(TooltipContent.SHALLOW);
	}

	private boolean hasUPFSignature() {
		return fData.containsKey(TooltipContent.UPF_SIGNATURE);
	}

	private boolean hasWaveValue() {
		return fData.containsKey(TooltipContent.WAVE_VALUE);
	}

	private boolean hasDebugInfo() {
		return fData.containsKey(TooltipContent.DEBUG_INFO);
	}

	private boolean hasBitfieldRegisterModel() {
		return fData.containsKey(TooltipContent.BITFIELD_REGISTER);
	}

	private boolean hasWaveDromDiagram() {
		Object waveDromDiagram = fData.get(TooltipContent.WAVEDROM_DIAGRAM);
		if (waveDromDiagram instanceof String) {
			if (!((String) waveDromDiagram).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private boolean hasMermaidDiagram() {
		Object mermaidDiagram = fData.get(TooltipContent.MERMAID_DIAGRAM);
		if (mermaidDiagram instanceof String) {
			if (!((String) mermaidDiagram).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	private boolean hasLine() {
		return fData.containsKey(TooltipContent.LINE);
	}

	private boolean hasColumn() {
		return fData.containsKey(TooltipContent.COLUMN);
	}

	private boolean hasLinterPragma() {
		return fData.containsKey(TooltipContent.LINTER_PRAGMA);
	}

	private boolean hasProject() {
		return fData.containsKey(TooltipContent.PROJECT);
	}

	/**
	 * Get signature info
	 * @return empty string if no signature info
	 * @return information about signature
	 */
	public String getSignature() {
		// These getters cast without checking. If a value of another type was stored under a
		// string kind, for example an Integer under SIGNATURE, this throws ClassCastException.
		return fData.containsKey(TooltipContent.SIGNATURE)?(String)fData.get(TooltipContent.SIGNATURE):"";
	}

	/**
	 * Get comment info
	 * @return empty string if no comment info
	 * @return information about comment
	 */
	public String getComment() {
		return fData.containsKey(TooltipContent.COMMENT)?(String)fData.get(TooltipContent.COMMENT):"";
	}

	/**
	 * Get shallow info
	 * @return empty string if no shallow info
	 * @return information about shallow
	 */
	public String getShallow() {
		return fData.containsKey(TooltipContent.SHALLOW)?(String)fData.get(TooltipContent.SHALLOW):"";
	}

	/**
	 * Get UPF signature info
	 * @return empty string if no UPF signature info
	 * @return information about UPF signature
	 */
	public String getUPFSignature() {
		return fData.containsKey(TooltipContent.UPF_SIGNATURE)?(String)fData.get(TooltipContent.UPF_SIGNATURE):"";
	}

	/**
	 * Get WaveDrom diagram
	 * @return empty string if no WaveDrom diagram
	 * @return information about WaveDrom diagram
	 */
	public String getWaveDromDiagram() {
		return fData.containsKey(TooltipContent.WAVEDROM_DIAGRAM)?(String)fData.get(TooltipContent.WAVEDROM_DIAGRAM):"";
	}

	/**
	 * Get Mermaid diagram
	 * @return empty string if no Mermaid diagram
	 * @return information about Mermaid diagram
	 */
	public String getMermaidDiagram() {
		return fData.containsKey(TooltipContent.MERMAID_DIAGRAM)?(String)fData.get(TooltipContent.MERMAID_DIAGRAM):"";
	}

	/**
	 * Get Wave value
	 * @return empty string if no Wave value
	 * @return information about Wave value
	 */
	public String getWaveValue() {
		return fData.containsKey(TooltipContent.WAVE_VALUE)?(String)fData.get(TooltipContent.WAVE_VALUE):"";
	}

	/**
	 * Get BitField diagram
	 * @return empty string if no BitField diagram
	 * @return information about BitField diagram
	 */
	public String getBitFieldDiagram() {
		return fData.containsKey(TooltipContent.BITFIELD_DIAGRAM)?(String)fData.get(TooltipContent.BITFIELD_DIAGRAM):"";
	}

	/**
	 * Get BitField register model
	 * @return null if no BitField register model
	 * @return information about BitField register model
	 */
	public BitFieldModel getRegisterModel() {
		// BITFIELD_REGISTER may hold a String, because internalAdd accepts any allowed type, and
		// then this cast throws.
		return fData.containsKey(TooltipContent.BITFIELD_REGISTER)?(BitFieldModel)fData.get(TooltipContent.BITFIELD_REGISTER):null;
	}

	/**
	 * Get Debug info
	 * @return empty string if no Debug info
	 * @return Debug info
	 */
	public String getDebugInfo() {
		return fData.containsKey(TooltipContent.DEBUG_INFO)?(String)fData.get(TooltipContent.DEBUG_INFO):"";
	}

	/**
	 * Get line
	 * @return -1 if no line info
	 * @return information line info
	 */
	public int getLine() {
		// Unboxing the stored Integer works only if an Integer was set. A String stored under LINE
		// throws here.
		return fData.containsKey(TooltipContent.LINE)?(int)fData.get(TooltipContent.LINE):-1;
	}

	/**
	 * Get column
	 * @return -1 if no column info
	 * @return information column info
	 */
	public int getColumn() {
		return fData.containsKey(TooltipContent.COLUMN)?(int)fData.get(TooltipContent.COLUMN):-1;
	}

	/**
	 * Get file
	 * @return empty string if no file info
	 * @return information file info
	 */
	public String getFile() {
		return fData.containsKey(TooltipContent.FILE)?(String)fData.get(TooltipContent.FILE):"";
	}

	/**
	 * Get preference
	 * @return empty string if no preference info
	 * @return information file preference
	 */
	public String getPreference() {
		return fData.containsKey(TooltipContent.PREFERENCE)?(String)fData.get(TooltipContent.PREFERENCE):"";
	}

	public String getLinterPragma() {
		return fData.containsKey(TooltipContent.LINTER_PRAGMA) ? (String) fData.get(TooltipContent.LINTER_PRAGMA) : "";
	}

	public IProject getProject() {
		return fData.containsKey(TooltipContent.PROJECT) ? (IProject) fData.get(TooltipContent.PROJECT) : null;
	}
	/**
	 * Returns all strings added to tooltip concatenated
	 * @return all strings added to tooltip concatenated (Signature + Comment + Shallow + UPFSignature + DebugInfo + WaveValue)
	 */
	public String getAllStrings() {
		return new StringBuilder(getSignature())
				.append(getComment())
				.append(getShallow())
				.append(getUPFSignature())
				.append(getDebugInfo())
				.append(getWaveValue()).toString();
	}


	/**
	 * Internal add items (String, BitFieldModel, Integer or IProject) to tooltip
	 * @param type
	 * @param value
	 * @param append
	 */
	private void internalAdd (TooltipContent type, Object value, boolean append) {
		// Values are limited to these four types. Anything else is logged and dropped, so callers
		// never see an exception.
		if(value == null) {
			return;
		}
		if(!(value instanceof String) &&
				!(value instanceof BitFieldModel) &&
				!(value instanceof Integer) &&
				!(value instanceof IProject)) {
			DVTLogger.INSTANCE.logError(new Exception("Unexpected tooltip content: " + value.getClass().getCanonicalName()));
			return;
		}
		switch (type) {
		case SIGNATURE:
			// The cast runs before append is checked. If a non-String value is already stored
			// here, even a plain set throws ClassCastException.
			String signature = (String)fData.get(TooltipContent.SIGNATURE);
			if(signature != null && append) {
				// Example: a stored "a" appended with "b" gives "ab". Appending a non-String value
				// throws on the cast.
				fData.put(TooltipContent.SIGNATURE, new StringBuilder(signature).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.SIGNATURE, value);
			}
			break;

		case COMMENT:
			String comment = (String)fData.get(TooltipContent.COMMENT);
			if(comment != null && append) {
				fData.put(TooltipContent.COMMENT, new StringBuilder(comment).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.COMMENT, value);
			}
			break;

		case SHALLOW:
			String shallow = (String)fData.get(TooltipContent.SHALLOW);
			if(shallow != null && append) {
				fData.put(TooltipContent.SHALLOW, new StringBuilder(shallow).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.SHALLOW, value);
			}
			break;

		case UPF_SIGNATURE:
			String upfSignature = (String)fData.get(TooltipContent.UPF_SIGNATURE);
			if(upfSignature != null && append) {
				fData.put(TooltipContent.UPF_SIGNATURE, new StringBuilder(upfSignature).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.UPF_SIGNATURE, value);
			}
			break;

		case WAVEDROM_DIAGRAM:
			String wavedromDiagram = (String)fData.get(TooltipContent.WAVEDROM_DIAGRAM);
			if(wavedromDiagram != null && append) {
				fData.put(TooltipContent.WAVEDROM_DIAGRAM, new StringBuilder(wavedromDiagram).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.WAVEDROM_DIAGRAM, value);
			}
			break;

		case BITFIELD_DIAGRAM:
			fData.put(TooltipContent.BITFIELD_DIAGRAM, value);
			break;

		case MERMAID_DIAGRAM:
			String mermaidDiagram = (String)fData.get(TooltipContent.MERMAID_DIAGRAM);
			if(mermaidDiagram != null && append) {
				fData.put(TooltipContent.MERMAID_DIAGRAM, new StringBuilder(mermaidDiagram).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.MERMAID_DIAGRAM, value);
			}
			break;

		case BITFIELD_REGISTER:
			// the stored value is normally a BitFieldModel, only strings can be appended to
			Object bitfieldRegister = fData.get(TooltipContent.BITFIELD_REGISTER);
			// Because of the instanceof guard, appending onto a stored BitFieldModel replaces it
			// instead of failing.
			if(bitfieldRegister instanceof String && append) {
				fData.put(TooltipContent.BITFIELD_REGISTER, new StringBuilder((String)bitfieldRegister).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.BITFIELD_REGISTER, value);
			}
			break;

		case DEBUG_INFO:
			String debugInfo = (String)fData.get(TooltipContent.DEBUG_INFO);
			if(debugInfo != null && append) {
				fData.put(TooltipContent.DEBUG_INFO, new StringBuilder(debugInfo).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.DEBUG_INFO, value);
			}
			break;

		case LINE:
			fData.put(TooltipContent.LINE, value);
			break;

		case COLUMN:
			fData.put(TooltipContent.COLUMN, value);
			break;

		case FILE:
			fData.put(TooltipContent.FILE, value);
			break;

		case PREFERENCE:
			fData.put(TooltipContent.PREFERENCE, value);
			break;

		case WAVE_VALUE:
			String waveValue = (String)fData.get(TooltipContent.WAVE_VALUE);
			if(waveValue != null && append) {
				fData.put(TooltipContent.WAVE_VALUE, new StringBuilder(waveValue).append((String)value).toString());
			}
			else {
				fData.put(TooltipContent.WAVE_VALUE, value);
			}
			break;

		case LINTER_PRAGMA:
			fData.put(TooltipContent.LINTER_PRAGMA, value);
			break;

		case PROJECT:
			fData.put(TooltipContent.PROJECT, value);
			break;

		default:
			break;
		}
	}
}
