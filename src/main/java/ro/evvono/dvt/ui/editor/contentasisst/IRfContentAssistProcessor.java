package ro.evvono.dvt.ui.editor.contentasisst;

/**
 * Marker interface for an Rf content assist processor
 *
 */
public interface IRfContentAssistProcessor {

}
