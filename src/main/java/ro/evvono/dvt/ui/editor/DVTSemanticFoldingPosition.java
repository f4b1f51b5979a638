/*
 * Folding position tagged with a category string and ordered by its start offset alone.
 */
package ro.evvono.dvt.ui.editor;

public class DVTSemanticFoldingPosition extends DVTPosition implements Comparable<DVTSemanticFoldingPosition>{

	private String fCategory;
	
	
	public DVTSemanticFoldingPosition(int offset, int length,String category) {
		super(offset, length);
		fCategory= category;
	}
	
	@Override
	public int compareTo(DVTSemanticFoldingPosition spos) {
		// Equal offsets compare as 0 even when lengths or categories differ; this offset 5 against
		// 10 gives -1.
		if(spos.offset > this.offset){
			return -1;
		}else if(spos.offset < this.offset) {
			return 1;
		}
		return 0;
	}

	public String getCategory() {
		return fCategory;
	}

	public void setCategory(String category) {
		fCategory = category;
	}
	
	@Override
	public String toString() {		
		return "[category: "+fCategory+"] "+super.toString();
	}
}
