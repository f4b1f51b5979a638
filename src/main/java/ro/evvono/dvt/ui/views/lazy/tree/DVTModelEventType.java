/*
 * The two ways a model computation can end: finished or canceled.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

public enum DVTModelEventType {

	MODEL_COMPUTING_DONE,
	MODEL_COMPUTING_CANCELED
	
}
