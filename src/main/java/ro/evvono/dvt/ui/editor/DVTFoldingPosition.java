package ro.evvono.dvt.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.Annotation;

public class DVTFoldingPosition extends DVTPosition implements IDVTFoldingPosition {
	public enum Type {
		USERDEF_BRACKET, USERDEF_REGION, AUTO, MACRO_EXPANSION, IFDEF, CURLY, PAREN, BEGIN, MODULE, CHECKER, PRIMITIVE,
		PACKAGE, FUNCTION, TASK, CLASS, PROPERTY, GENERATE, SPECIFY, CLOCKING, CONFIG, TABLE, PROGRAM, INTERFACE,
		CASE, GROUP, SEQUENCE, FORK,
		COMPONENT, IF, LOOP, PROCESS,
		ARCHITECTURE, RECORD, BLOCK, CONFIGURATION, PROTECTED, PROCEDURE, ENTITY, TYPE, FOR,
		WHEN, NULL
	}

	public enum SubType {
		START, END, ORIGINAL, NULL
	}

	/**
	 * Unique marker object; since Object uses identity equality, it equals only itself.
	 */
	public static final Object ELSEIF = new Object();

	/**
	 * Local class for pairing Type and SubType because they should always be used
	 * together
	 */
	private static class TypeSubType {
		/**
		 * Shared result for any key missing from the maps below, so lookups never return null and
		 * constructors never throw on unknown words or characters.
		 */
		public static final TypeSubType NULL = new TypeSubType(Type.NULL, SubType.NULL);
		Type type;
		SubType subType;

		public TypeSubType(Type type, SubType subType) {
			this.type = type;
			this.subType = subType;
		}
	}

	/**
	 * Map of words to Type/SubType. Used for calculating the correct type and
	 * subtype from the text
	 */
	private static Map<String, TypeSubType> wordMap = new HashMap<String, TypeSubType>() {
		{
			put("begin", new TypeSubType(Type.BEGIN, SubType.START));
			put("end", new TypeSubType(Type.BEGIN, SubType.END));
			put("module", new TypeSubType(Type.MODULE, SubType.START));
			put("macromodule", new TypeSubType(Type.MODULE, SubType.START));
			put("connectmodule", new TypeSubType(Type.MODULE, SubType.START));
			put("endmodule", new TypeSubType(Type.MODULE, SubType.END));
			put("endconnectmodule", new TypeSubType(Type.MODULE, SubType.END));
			put("checker", new TypeSubType(Type.CHECKER, SubType.START));
			put("endchecker", new TypeSubType(Type.CHECKER, SubType.END));
			put("primitive", new TypeSubType(Type.PRIMITIVE, SubType.START));
			put("endprimitive", new TypeSubType(Type.PRIMITIVE, SubType.END));
			put("package", new TypeSubType(Type.PACKAGE, SubType.START));
			put("endpackage", new TypeSubType(Type.PACKAGE, SubType.END));
			put("function", new TypeSubType(Type.FUNCTION, SubType.START));
			put("endfunction", new TypeSubType(Type.FUNCTION, SubType.END));
			put("task", new TypeSubType(Type.TASK, SubType.START));
			put("endtask", new TypeSubType(Type.TASK, SubType.END));
			put("class", new TypeSubType(Type.CLASS, SubType.START));
			put("endclass", new TypeSubType(Type.CLASS, SubType.END));
			put("property", new TypeSubType(Type.PROPERTY, SubType.START));
			put("endproperty", new TypeSubType(Type.PROPERTY, SubType.END));
			put("generate", new TypeSubType(Type.GENERATE, SubType.START));
			put("endgenerate", new TypeSubType(Type.GENERATE, SubType.END));
			put("specify", new TypeSubType(Type.SPECIFY, SubType.START));
			put("endspecify", new TypeSubType(Type.SPECIFY, SubType.END));
			put("clocking", new TypeSubType(Type.CLOCKING, SubType.START));
			put("endclocking", new TypeSubType(Type.CLOCKING, SubType.END));
			put("config", new TypeSubType(Type.CONFIG, SubType.START));
			put("endconfig", new TypeSubType(Type.CONFIG, SubType.END));
			put("table", new TypeSubType(Type.TABLE, SubType.START));
			put("endtable", new TypeSubType(Type.TABLE, SubType.END));
			put("program", new TypeSubType(Type.PROGRAM, SubType.START));
			put("endprogram", new TypeSubType(Type.PROGRAM, SubType.END));
			put("interface", new TypeSubType(Type.INTERFACE, SubType.START));
			put("endinterface", new TypeSubType(Type.INTERFACE, SubType.END));
			put("case", new TypeSubType(Type.CASE, SubType.START));
			put("casez", new TypeSubType(Type.CASE, SubType.START));
			put("casex", new TypeSubType(Type.CASE, SubType.START));
			put("randcase", new TypeSubType(Type.CASE, SubType.START));
			put("endcase", new TypeSubType(Type.CASE, SubType.END));
			put("covergroup", new TypeSubType(Type.GROUP, SubType.START));
			put("endgroup", new TypeSubType(Type.GROUP, SubType.END));
			put("sequence", new TypeSubType(Type.SEQUENCE, SubType.START));
			put("randsequence", new TypeSubType(Type.SEQUENCE, SubType.START));
			put("endsequence", new TypeSubType(Type.SEQUENCE, SubType.END));
			put("fork", new TypeSubType(Type.FORK, SubType.START));
			put("join_none", new TypeSubType(Type.FORK, SubType.END));
			put("join_any", new TypeSubType(Type.FORK, SubType.END));
			put("join", new TypeSubType(Type.FORK, SubType.END));

			// VHDL WORDS
			put("component", new TypeSubType(Type.COMPONENT, null));
			// VHDL words map to a null subType, not SubType.NULL, so the word-only constructor
			// yields a null subType for them. The constructor that forces the subtype sets one.
			put("if", new TypeSubType(Type.IF, null));
			put("loop", new TypeSubType(Type.LOOP, null));
			put("process", new TypeSubType(Type.PROCESS, null));
			put("architecture", new TypeSubType(Type.ARCHITECTURE, null));
			put("record", new TypeSubType(Type.RECORD, null));
			put("block", new TypeSubType(Type.BLOCK, null));
			put("configuration", new TypeSubType(Type.CONFIGURATION, null));
			put("protected", new TypeSubType(Type.PROTECTED, null));
			put("for", new TypeSubType(Type.FOR, null));
			put("procedure", new TypeSubType(Type.PROCEDURE, null));
			put("entity", new TypeSubType(Type.ENTITY, null));
			put("type", new TypeSubType(Type.TYPE, null));
			put("when", new TypeSubType(Type.WHEN, null));
		}

		@Override
		public TypeSubType get(Object key) {
			TypeSubType result = super.get(key);
			if (result == null) {
				return TypeSubType.NULL;
			}

			return result;
		}

	};

	/**
	 * Map of single characters to Type/SubType. Used for calculating the correct
	 * type and subtype from the text. Follows the same rules as wordMap
	 */
	private static Map<Character, TypeSubType> charMap = new HashMap<Character, TypeSubType>() {
		{
			put('{', new TypeSubType(Type.CURLY, SubType.START));
			put('}', new TypeSubType(Type.CURLY, SubType.END));
			put('(', new TypeSubType(Type.PAREN, SubType.START));
			put(')', new TypeSubType(Type.PAREN, SubType.END));
		}

		@Override
		public TypeSubType get(Object key) {
			TypeSubType result = super.get(key);
			if (result == null) {
				return TypeSubType.NULL;
			}

			return result;
		}
	};

	/**
	 * The type of the position, one of the enum values above
	 */
	private Type type;
	/**
	 * The subtype of the position, one of the enum values above
	 */
	private SubType subType;
	/**
	 * A bit of metadata related to the position depending on the type and subtype.
	 */
	private Object meta;
	/**
	 * Holds the annotation corresponding to this position.
	 */
	private Annotation annotation;

	/**
	 * Constructor with meta.
	 * 
	 * @param offset  offset of the region represented
	 * @param length  length of the region represented
	 * @param type    the type of the position
	 * @param subType the subType of the position
	 * @param meta    the meta of the position
	 */
	public DVTFoldingPosition(int offset, int length, Type type, SubType subType, Object meta) {
		super(offset, length);
		this.type = type;
		this.subType = subType;
		this.meta = meta;
	}

	/**
	 * Normal constructor.
	 * 
	 * @param offset  offset of the region represented
	 * @param length  length of the region represented
	 * @param type    the type of the position
	 * @param subType the subType of the position
	 */
	public DVTFoldingPosition(int offset, int length, Type type, SubType subType) {
		this(offset, length, type, subType, null);
	}

	/**
	 * Constructor based on character.
	 * 
	 * @param offset  offset of the region represented
	 * @param length  length of the region represented
	 * @param c       the character based on which the type and subtype will be
	 *                matched using the {@link #charMap}
	 */
	public DVTFoldingPosition(int offset, int length, char c) {
		// The char is boxed to a Character key. Any character other than the four mapped ones
		// gives Type.NULL and SubType.NULL.
		this(offset, length, charMap.get(c).type, charMap.get(c).subType, null);
	}

	/**
	 * Constructor based on word.
	 * 
	 * @param offset  offset of the region represented
	 * @param length  length of the region represented
	 * @param word    the word based on which the type and subtype will be matched
	 *                using the {@link #wordMap}
	 */
	public DVTFoldingPosition(int offset, int length, String word) {
		// Lookup is case-sensitive: "Begin" is not found and yields Type.NULL and SubType.NULL.
		this(offset, length, wordMap.get(word).type, wordMap.get(word).subType, null);
	}

	/**
	 * Constructor based on word, forcing the subtype.
	 * 
	 * @param offset  offset of the region represented
	 * @param length  length of the region represented
	 * @param word    the word based on which the type will be inferred using the
	 *                {@link #wordMap}
	 * @param subType the subType of the position
	 */
	public DVTFoldingPosition(int offset, int length, String word, SubType subType) {
		// Only the type comes from the word. An unknown word gives Type.NULL paired with the given
		// subType.
		this(offset, length, wordMap.get(word).type, subType, null);
	}

	/**
	 * Sets the associated annotation.
	 */
	@Override
	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
	}

	/**
	 * Sets additional information depending on the type/subType.
	 */
	public void setMeta(Object meta) {
		this.meta = meta;
	}

	/**
	 * Returns additional information about the position
	 */
	public Object getMeta() {
		return this.meta;
	}

	/**
	 * Returns the associated annotation.
	 */
	@Override
	public Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * Returns the type of the position.
	 */
	public Type getType() {
		return type;
	}

	/**
	 * Returns the subType of the position.
	 */
	public SubType getSubType() {
		return subType;
	}

	/**
	 * Compare IDVTFoldingPositions by offset.
	 */
	@Override
	public int compareTo(IDVTFoldingPosition epos) {
		// Ascending by offset only. Positions with the same offset compare as 0, whatever their
		// length or type, so sorted collections may treat them as duplicates.
		if (epos.getOffset() > offset) {
			return -1;
		}
		if (epos.getOffset() < offset) {
			return 1;
		}
		return 0;

	}

	/**
	 * Checks if the selected interval is included in this position.
	 * 
	 * @param rangeOffset the offset of the interval
	 * @param rangeLength the length of the interval
	 */
	public boolean includes(int rangeOffset, int rangeLength) {
		// Both ends are inclusive. For offset 10 and length 5, the range (12, 3) ends at 15 and is
		// included, and so is an empty range at 15.
		if ((offset <= rangeOffset) && offset + length >= rangeOffset + rangeLength) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if this position is included in the selected interval.
	 * 
	 * @param rangeOffset the offset of the interval
	 * @param rangeLength the length of the interval
	 */
	public boolean isIncludedBy(int rangeOffset, int rangeLength) {
		// Mirror of includes with inclusive ends. For offset 12 and length 3, the interval (10, 5)
		// includes this position.
		if ((rangeOffset <= offset) && (rangeOffset + rangeLength >= offset + length)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Formatted printable string that contains details about this position.
	 */
	@Override
	public String toString() {
		// For example "[START BEGIN] " followed by the base position text; a null subType prints
		// as "null".
		return new StringBuilder("[").append(subType).append(" ").append(type).append("] ").append(super.toString())
				.toString();
	}
}
