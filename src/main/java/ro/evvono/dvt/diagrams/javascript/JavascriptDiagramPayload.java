package ro.evvono.dvt.diagrams.javascript;

/**
 * The interface that simple json object implement correctly<br>
 * 
 */
public interface JavascriptDiagramPayload {

	/**
	 * @return true if the payload has no content, false otherwise
	 */
	boolean isEmpty();

	/**
	 * @return the kind of the payload, e.g. for simple diagram type it will return
	 *         the diagram type
	 */
	String getKind();
}
