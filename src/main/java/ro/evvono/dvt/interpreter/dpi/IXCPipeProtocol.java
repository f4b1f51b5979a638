package ro.evvono.dvt.interpreter.dpi;

/**
 * One instance of this kind will provide all C command necessary to resolve the current VPI callback. The instance
 * of this interface instance is received in the context of command thread and must be called only from that thread.
 */
public interface IXCPipeProtocol {

}
