/*
 * Enumerates two power-format kinds: UPF and CPF.
 */
package ro.evvono.dvt.power.format;

public enum PfType {
	UPF, CPF;
}
