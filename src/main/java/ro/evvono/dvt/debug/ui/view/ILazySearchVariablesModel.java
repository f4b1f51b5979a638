package ro.evvono.dvt.debug.ui.view;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;

/**
 * Required interface for a valid model for Lazy DVT Search Variables View.
 */
public interface ILazySearchVariablesModel extends IModel {
}
