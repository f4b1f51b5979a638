package ro.evvono.dvt.logging;

//marker interface for exceptions that don't need to be logged
public interface UnloggableException {

}
