package ro.evvono.dvt.buildconfig;

/**
 * Analog/mixed-signal modes the build configuration can select.
 */
public enum AmsMode {
	WREAL, // WREAL mode
	FULL_AMS, // Full AMS mode
	SV_AMS; // SystemVerilog AMS mode
}
