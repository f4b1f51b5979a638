package ro.evvono.dvt.ui.search.text;

/**
 * A search match that is either exact or possible and points at one line.
 */
public interface IFileMatch {
	/**
	 * 
	 * @return If this file match is a possible match, as opposed to an exact
	 *         match.
	 */
	boolean isPossibleMatch();

	/**
	 * @return lineElement to which this object refers
	 */
	ILineElement getLineElement();
}
