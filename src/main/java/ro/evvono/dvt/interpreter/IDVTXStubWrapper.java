package ro.evvono.dvt.interpreter;

/**
 * Marker interface implemented by DPI stub element wrappers.
 */
public interface IDVTXStubWrapper {

}
