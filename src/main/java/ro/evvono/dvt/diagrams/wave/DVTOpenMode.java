package ro.evvono.dvt.diagrams.wave;

/*
 * This enum class is used for configuring the behavior of wave-icon mode when 
 * clicking about a signal in the WaveViewer
 */
public enum DVTOpenMode {
	//open modes for wave-icon, will open either the first connection from source-reader/driver, or the 
	//declaration of the variable 
	CONNECTION, DECLARATION;
}
