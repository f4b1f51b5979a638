package ro.evvono.dvt.model.preproc;

/** 
	Region describing the difference between P and G documents. 
 	It defines the offset in P and shift vs to G
*/
public class DiffRegion {

    // representing the start offset in the P document where the diff occurred
    private int oldStartOffset;

    // representing the end offset in the P document where the diff occurred
    private int oldEndOffset;

    // representing the shift in characters of the region
    private int shiftNoOfChars;

    /**
     * oldEndOffset is inclusive. shiftNoOfChars is the new size minus the old size.
     */
    public DiffRegion(int oldStartOffset, int oldEndOffset, int shiftNoOfChars) {
        this.oldStartOffset = oldStartOffset;
        this.oldEndOffset = oldEndOffset;
        this.shiftNoOfChars = shiftNoOfChars;
    }

    public int getOldStartOffset() {
        return oldStartOffset;
    }

    public int getOldEndOffset() {
        return oldEndOffset;
    }

    public int getShiftNoOfChars() {
        return shiftNoOfChars;
    }

}
