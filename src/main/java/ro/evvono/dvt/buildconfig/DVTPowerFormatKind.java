/*
 * Lists the two power-format kinds, UPF and CPF, stored by DVTPowerFormatBCInfo.
 */
package ro.evvono.dvt.buildconfig;

public enum DVTPowerFormatKind {
	UPF,
	CPF;
	
}
