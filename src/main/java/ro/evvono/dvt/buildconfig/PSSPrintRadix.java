/*
 * Print radix choices, each carrying its numeric base: 10, 16 or 2.
 */
package ro.evvono.dvt.buildconfig;

public enum PSSPrintRadix implements IBuildConfigEnum {
	DEC(10),HEX(16),BIN(2);
	
	private int value;

	private PSSPrintRadix(int value) {
		this.value=value;
	}
	
	int value() {
		return value;
	}
}
