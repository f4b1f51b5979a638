package ro.evvono.dvt.diagrams.ch.editor.actions.menu;

import org.eclipse.osgi.util.NLS;

/**
 * Set of names to be used for menu items.
 */
public class DMenuActionMessages extends NLS {
    
    /** The Constant BUNDLE_NAME. */
	private static final String BUNDLE_NAME = DMenuActionMessages.class.getName();

	/** The go to instance title. */
	public static String goToInstanceTitle;

	/** The go to create call title. */
	public static String goToCreateCallTitle;

	/** The goto type title. */
	public static String goToTypeTitle;

	/** The step into title. */
	public static String stepIntoTitle;

	/** The step out title. */
	public static String stepOutTitle;

	/** The show destinations. */
	public static String showDestinations;

	/** The show sources. */
	public static String showSources;

	/** The show connections. */
	public static String showConnections;

	/** The show design diagram title. */
	public static String showDesignDiagramTitle;

	/** The expand title. */
	public static String expandTitle;

	/** The collapse title. */
	public static String collapseTitle;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, DMenuActionMessages.class);
	}

	/**
	 * Instantiates a new d menu action messages.
	 */
	private DMenuActionMessages() {
	}
}
