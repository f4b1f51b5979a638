package ro.evvono.dvt.diagrams.wave;

/**
 * Defines how the wave view will be open 
 *
 */
public enum DVTWaveWiewOpenMode {

	/**
	 * An instance will be created for the current open file.
	 */
	INSTANCE,

	/**
	 * A view will be associated with an open declaration.
	 */
	DECLARATION;
}
