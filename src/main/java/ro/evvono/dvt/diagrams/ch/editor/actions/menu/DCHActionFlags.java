package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

/**
 * Known flags for the actions of component hierarchy diagrams.
 * 
 * @see CHActionDiagram
 */
public enum DCHActionFlags {
	
	/**
	 * Action kind stored on a copied CHConfig to tell the action diagram what to build.
	 */
	SHOW_DESTINATIONS,
	SHOW_SOURCES,
	SHOW_CONNECTIONS,
	EXPAND,
	COLLAPSE;
	
}
