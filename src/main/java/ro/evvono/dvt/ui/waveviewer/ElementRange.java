package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * An inclusive index range such as [7:0], with left and right kept in the declared order.
 */
public class ElementRange {
	private int left;
	private int right;
	
	
	public ElementRange(int left, int right) {
		super();
		this.left = left;
		this.right = right;
	}
	
	/**
	 * Steps from left toward right, including both ends. Example: left 3, right 0 gives step -1
	 * and yields "[3]", "[2]", "[1]", "[0]"; when left equals right it yields a single index.
	 */
	protected List<String> getIndices() {
		List<String> indices = new ArrayList<>();
		
		int step = left >= right ? -1 : 1;
		
		for(int i = left;;i += step) 
		{
			indices.add("[" + i + "]");
			if(i == right) {
				break;
			}
		}
		
		return indices;
	}
	
	

	protected int getLeft() {
		return left;
	}

	protected int getRight() {
		return right;
	}

	@Override
	public String toString() {
		return "[" + left + ":" + right + "]";
	}
}
