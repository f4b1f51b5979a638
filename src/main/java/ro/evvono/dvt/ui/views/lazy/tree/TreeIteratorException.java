package ro.evvono.dvt.ui.views.lazy.tree;

/**
 * Runtime exception thrown when something gets wrong at lazy tree iterator level
 */
public class TreeIteratorException extends RuntimeException {

}
