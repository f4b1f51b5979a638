package ro.evvono.dvt.ui.search.text;

/**
 * A line node in the search result tree.
 */
public interface ILineElement {

	/**
	 * @return the line number represented by this node
	 */
	public int getLine();

	public Object getParent();

}
