package ro.evvono.dvt.ui.editor.formatter.model;

import org.eclipse.jface.text.Position;

/**
 * <pre>
 * Class for wrapping a position objects and give the ability to modify 
 * some additional information about it.
 * </pre>
 */
public class CFPositionReference {

	//================================================================================================
	//============================ - INSTANCE VARIABLES - ============================================
	//================================================================================================
	/**
	 * The position object represented by this class.
	 */
	private Position fPosition;

	/**
	 * The category of the position.
	 */
	private String fCategory;
	
	/**
	 * The offset of the position.
	 */
	public int fNewOffset;

	/**
	 * The length of the position.
	 */
	public int fNewLength;
	
	/**
	 * The offset delta for the position.
	 */
	public int fNewOffsetDelta;

	/**
	 * The length delta for the position.
	 */
	public int fNewLengthDelta;
	
	//================================================================================================
	//============================== - CONSTRUCTORS - ================================================
	//================================================================================================
	/**
	 * The method creates a PositionObject.
	 * @param  position The position object
	 * @param  category The category
	 */
	public CFPositionReference(Position position, String category) {
		// initialize the instance variables
		fPosition = position;
		// fNewOffset and fNewLength start as snapshots of the wrapped position. Changes made
		// through the setters later do not update them.
		fCategory = category;

		// The position must be non-null here, or construction fails with a NullPointerException.
		fNewOffset = fPosition.getOffset();
		fNewLength = fPosition.getLength();
	}

	//================================================================================================
	//============================== - PUBLIC METHODS - ==============================================
	//================================================================================================
	/**
	 * The method returns the offset of the position.
	 * @return  The offset of the position 
	 */
	public int getOffset() {
		// This reads the wrapped position, not fNewOffset. The two may differ once edits are being
		// tracked.
		return fPosition.getOffset();
	}

	/**
	 * The method sets the offset for the position.
	 * @param  offset The new offset
	 */
	public void setOffset(int offset) {
		fPosition.setOffset(offset);
	}
	
	/**
	 * The method returns the length of the position.
	 * @return  The length of the position
	 */
	public int getLength() {
		return fPosition.getLength();
	}
	
	/**
	 * The method sets the length of the position.
	 * @param  length The length of the positino
	 */
	public void setLength(int length) {
		fPosition.setLength(length);
	}

	/**
	 * The method returns the category for the position.
	 * @return  The position category
	 */
	public String getCategory() {
		return fCategory;
	}
	
	/**
	 * The method returns the position represented by this class.
	 * @return  The position
	 */
	public Position getPosition() {
		return fPosition;
	}

} // End of class
