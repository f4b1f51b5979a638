package ro.evvono.dvt.model.reflection;

import java.io.Serializable;

/**
 * This class represents the location of an element in a source file: line and offset
 */
public class LineInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * INFINITE and UNKNOWN hold equal values, so equals() cannot tell them apart. Only a reference
	 * comparison can.
	 */
	public final static LineInfo INFINITE = new LineInfo(-1, -1, -1);
	public final static LineInfo UNKNOWN = new LineInfo(-1, -1, -1);
	public int line;
	public int realOffset;
	public int virtOffset;


	public LineInfo(int line, int realOffset, int virtOffset) {
		this.line = line;
		this.realOffset = realOffset;
		this.virtOffset = virtOffset;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + line;
		result = prime * result + realOffset;
		result = prime * result + virtOffset;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LineInfo other = (LineInfo) obj;
		if (line != other.line)
			return false;
		if (realOffset != other.realOffset)
			return false;
		if (virtOffset != other.virtOffset)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "[" + line + ":" + realOffset + ':'+ virtOffset + ']';
	}

	/**
	 * @return the real offset, or -1 when a positive virtual offset is set
	 */
	public int getOffset() {
		// Any positive virtual offset hides the real offset. For example, [3:40:55] returns -1 and
		// [3:40:0] returns 40.
		if(virtOffset > 0){
			return -1;
		}
		return realOffset;
	}
/**
 * 
 * @param name name of the element a given location info is carrying
 * @return the virtual offset when it lies less than 200 characters after the real offset, otherwise the real offset + the length
 *         of the string name
 */
	public int getEndOffset(String name) {
		// The virtual offset is used as the end only when it lies strictly inside (real,
		// real+200). For example, real 100 with virt 250 gives 250, but virt 300 falls back to 100
		// + name.length().
		if(virtOffset > realOffset && virtOffset < realOffset + 200){
			return virtOffset;
		}
		return realOffset + name.length();
	}
}
