/*
 * Holds one bit field of a register diagram: its name, parent name, type, access, reset value, bit
 * position, width in bits, color and flags. A field comes either from the fluent BitfieldBuilder,
 * whose values are copied by the private constructor, or from the no-argument constructor followed
 * by setters. Fields sort by position. Equality and hashing use only width and position, so fields
 * that differ only in name or color count as equal.
 */
package ro.evvono.dvt.diagrams.wavedrom;

import java.util.Objects;

public class BitField implements Comparable<BitField> {

    /**
     * Each constant carries an explicit index, which getColor exposes instead of the enum itself;
     * the indexes shown run 0 to 7 and match the ordinals.
     */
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

        Color(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Only valid before PURPLE: ordinal 7 + 1 indexes past values() and throws
         * ArrayIndexOutOfBoundsException.
         */
        public Color next() {
            return values()[ordinal() + 1];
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
    /**
     * Each of these four int flags holds whatever its setter was given and starts at 0 on every
     * construction path.
     */
    private int hasReset;
    private int isVolatile;
    private int isRandomized;
    private int isAccessible;
    private boolean isUnused;

    /**
     * Only the builder's values are copied; access is set to the empty string, while reset stays
     * null and the int flags stay 0.
     */
    private BitField(BitfieldBuilder bitfieldBuilder) {
        name = bitfieldBuilder.name;
        position = bitfieldBuilder.position;
        bits = bitfieldBuilder.bits;
        color = bitfieldBuilder.color;
        type = bitfieldBuilder.type;
        access = "";
        parentName = bitfieldBuilder.parent;
        isUnused = bitfieldBuilder.isUnused;
    }

    /**
     * Leaves every field at its default, so color is null and getColor throws NullPointerException
     * until setColor is called.
     */
    public BitField()
    {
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
        this.access = fAccess;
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

    public int getColor() {
        return color.getIndex();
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
    public int compareTo(BitField o) {
        // Sorts ascending by bit position: positions 3 and 8 give 3 - 8 = -5, so the field at 3
        // comes first.
        return position - o.position;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so equal fields share a hash code; a
        // HashSet keeps one field per width and position pair.
        return Objects.hash(this.bits, this.position);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        // Compares exact classes rather than using instanceof, so a subclass instance never equals
        // a plain BitField.
        if(getClass() != obj.getClass()) {
            return false;
        }
        BitField other = (BitField) obj;
        if(this.bits != other.bits || this.position != other.position) {
            return false;
        }
        return true;
    }

    // fluent interface for bitfield

    public static class BitfieldBuilder {
        private final int bits;
        private final Color color;
        private String name;
        private String parent;
        private String type;
        private int position;
        private boolean isUnused;

        public static BitfieldBuilder of(int nrOfBits, Color color) {
            return new BitfieldBuilder(nrOfBits, color);
        }

        /**
         * Produces a black field with an empty name and the unused flag set; parent and type stay
         * null.
         */
        public static BitField createUnused(int nrOfBits, int position) {
            return of(nrOfBits, Color.BLACK).name("").position(position).unused(true).build();
        }

        /**
         * Width and color are final and fixed here; the other values are optional and default to
         * null, 0 or false.
         */
        public BitfieldBuilder(int nrOfBits, Color color) {
            bits = nrOfBits;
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
        // Maps null to the empty string so callers can concatenate the result without a null
        // check.
        if (parentName == null) {
            return "";
        }
        return parentName;
    }
    
    public String getParentName() {
        // Both null and empty give "", so no gray prefix is rendered.
        if (parentName == null || parentName.isEmpty()) {
            return "";
        }
        // For parent "CTRL" this yields <span style='color: gray;'>CTRL.</span>, with the dot kept
        // inside the span.
        StringBuilder sb = new StringBuilder("<span style='color: gray;'>");
        sb.append(parentName);
        sb.append(".");
        sb.append("</span>");
        return sb.toString();
    }

}
