/*
 * Lists five reuse variants: UVM, OVM and three UVM-based ones.
 */
package ro.evvono.dvt.buildconfig;

public enum UvmReuseEnum {

	UVM,
	OVM,
	UVM_ML,
	UVM_QUESTA,
	UVM_CDNS;
}
