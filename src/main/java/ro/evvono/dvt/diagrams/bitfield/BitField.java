package ro.evvono.dvt.diagrams.bitfield;

import java.util.Objects;

import ro.evvono.dvt.diagrams.tables.ITableRowData;

/**
 * Holds bitfield information
 */
public class BitField implements Comparable<BitField>, ITableRowData{

	public static enum Color {
		PADDING(0),
		BLACK(1),
		RED(2),
		GREEN(3),
		BLUE(4),
		ORANGE(5),
		DARK_GREEN(6),
		PURPLE(7);

		private int index;

		private Color(int index) {
			this.index = index;
		}
		
		public int getIndex() {
			return index;
		}
		
		/**
		 * Get the next color from the enum list
		 */
		public Color next() {
			// The last constant, PURPLE, has no successor, so calling next on it throws
			// ArrayIndexOutOfBoundsException; callers cycling colors must wrap around themselves.
			return Color.values()[ordinal() + 1];
		}
	}

	private String name;
	private String parentName;
	private String type;
	private String access;
	private String reset;
	private int position;
	private int bits;
	private Color color;

	private int hasReset;
	private int isVolatile;
	private int isRandomized;
	private int isAccessible;
	private boolean isUnused;

	/**
	 * Used by the builder.
	 */
	private BitField(BitfieldBuilder builder) {
		this.name = builder.name;
		this.position = builder.position;
		this.bits = builder.bits;
		this.color = builder.color;
		this.type = builder.type;
		// Access starts empty rather than null, so getAccess never yields null for builder-made
		// fields until setAccess is called.
		this.access = "";
		this.parentName = builder.parent;
		this.isUnused = builder.isUnused;
	}

	/**
	 * Default empty {@link BitField}
	 */
	public BitField() {
	}

	public void setName(String fName) {
		this.name = fName;
	}

	public void setParentName(String fName) {
		this.parentName = fName;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return bits;
	}

	public int getPosition() {
		return position;
	}

	public void setAccess(String fAccess) {
		access = fAccess;

	}

	public void setPosition(int fPosition) {
		this.position = fPosition;
	}

	public void setSize(int fSize) {
		this.bits = fSize;
	}

	public void setHasReset(int fHasReset) {
		this.hasReset = fHasReset;
	}

	public void setAccessible(int fAccessible) {
		this.isAccessible = fAccessible;
	}

	public void setVolatile(int fVolatile) {
		this.isVolatile = fVolatile;
	}

	public void setRandomized(int fRandomized) {
		this.isRandomized = fRandomized;
	}

	public int getHasReset() {
		return hasReset;
	}

	public int getAccessible() {
		return isAccessible;
	}

	public int getVolatile() {
		return isVolatile;
	}

	public int getRandomized() {
		return isRandomized;
	}

	/**
	 * Throws NullPointerException on a field made with the no-argument constructor before setColor
	 * is called.
	 */
	public int getColor() {
		return this.color.getIndex();
	}

	public void setResetValue(String fResetValue) {
		this.reset = fResetValue;
	}
	
	public void setColor(Color color) {
		this.color = color;
	}
	
	public String getName() {
		return name;
	}

	public String getAccess() {
		return access;
	}

	public String getResetValue() {
		return reset;
	}

	public boolean isUnused() {
		return isUnused;
	}
	
	public void setUnused(boolean isUnused) {
		this.isUnused = isUnused;
	}

	@Override
	public int compareTo(BitField other) {
		// Orders by position only, so fields at the same position compare as equal even when their
		// names differ.
		return this.position - other.position;
	}
	@Override
	public int hashCode() {
		return Objects.hash(bits, position);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BitField other = (BitField) obj;
		if (bits != other.bits)
			return false;
		if (position != other.position)
			return false;
		return true;
	}
	public static class BitfieldBuilder {
		private final int bits;
		private final Color color;
		private String name;
		private String parent;
		private String type;
		private int position;
		private boolean isUnused;

		/**
		 * Short hand for creating new {@link BitfieldBuilder}.
		 * @param bits
		 * 			Number of bits taken by the {@link BitField}.
		 * @param color
		 * 			The color of the {@link BitField} - used for UI.
		 */
		public static BitfieldBuilder of (int bits, Color color) {
			return new BitfieldBuilder(bits, color);
		}

		/**
		 * Creates unused bit field on the given position with the
		 * given number of bits.
		 * @param bits
		 * 			Number of bits taken by the {@link BitField}.
		 * @param position
		 * 			The position of the bit fields.
		 */
		public static BitField createUnused(int bits, int position) {
			// Unused fields get an empty name, which makes shouldFilterRow true for them and drops
			// them from tables.
			return of (bits, Color.BLACK)
					.name("")
					.position(position)
					.unused(true)
					.build();
		}

		/**
		 * 
		 * @param bits
		 * 			Number of bits taken by the {@link BitField}.
		 * @param color
		 * 			The color of the {@link BitField} - used for UI.
		 */
		public BitfieldBuilder(int bits, Color color) {
			this.bits = bits;
			this.color = color;
			this.isUnused = false;
		}

		public BitfieldBuilder name(String name) {
			this.name = name;
			return this;
		}

		public BitfieldBuilder parent(String parent) {
			this.parent = parent;
			return this;
		}

		public BitfieldBuilder position(int position) {
			this.position = position;
			return this;
		}

		public BitfieldBuilder type(String type) {
			this.type = type;
			return this;
		}

		public BitfieldBuilder unused(boolean isUnused) {
			this.isUnused = isUnused;
			return this;
		}

		public BitField build() {
			return new BitField(this);
		}

	}
	
	public String getParentNameRaw() {
		if (parentName == null) {
			return "";
		}
		else {
			return parentName;
		}
	}
	
	public String getParentName() {
		// Null and empty parents both give an empty string, so no lone "." prefix is shown.
		if (parentName == null || parentName.isEmpty()) {
			return "";
		}
		else {
			// Gray HTML prefix, e.g. parent "CTRL" gives "<span style='color:
			// gray;'>CTRL.</span>".
			return new StringBuilder("<span style='color: gray;'>").append(parentName).append(".").append("</span>").toString();
		}
	}
	
	
	@Override
	public boolean shouldFilterRow() {
		// Throws NullPointerException when name was never set.
		return getName().isEmpty();
	}
}
