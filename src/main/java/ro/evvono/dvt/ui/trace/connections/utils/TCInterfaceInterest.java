/*
 * Names the ways an interface, modport or clocking block can be involved; NO_INTEREST marks no
 * involvement.
 */
package ro.evvono.dvt.ui.trace.connections.utils;

/**
 * The interface (modport reference) interest category
 *
 */
public enum TCInterfaceInterest {
	NO_INTEREST, INTERFACE_AS_PORT, MODPORT_AS_PORT, PORT_OF_INTERFACE, FIELD_OF_INTERFACE, MODPORT_OF_INTERFACE,
	PORT_OF_MODPORT_OR_CLOCKING_BLOCK, INTERFACE_AS_INSTANCE, VIRTUAL_INTERFACE, VIRTUAL_MODPORT;
}
