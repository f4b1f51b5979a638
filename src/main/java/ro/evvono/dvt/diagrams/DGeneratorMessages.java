package ro.evvono.dvt.diagrams;

/**
 * Single-element enum used only as a holder of message constants.
 */
public enum DGeneratorMessages {
	/**
	 * Constants holder type.
	 * This type shall be instantiated with a single instance encapsulated by an enum singleton.
	 * The {@link DGeneratorMessages} singleton shall NOT be used.
	 */
	INSTACE;
	
	public static final String FAILED_MESSAGE = "Diagram generation failed!";
	public static final String CANCELED_MESSAGE = "Diagram generation cancelled!";
	public static final String TIMEOUT_MESSAGE = "Diagram generation timed out!\n"
			+ "Go to Window > Preferences > DVT > Diagrams to change the timeout value.";
}
