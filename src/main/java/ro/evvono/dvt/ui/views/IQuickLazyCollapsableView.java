/*
 * Implementations hand out their lazy tree model, chosen by class.
 */
package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;

public interface IQuickLazyCollapsableView {

  IDVTModel getModel(Class<? extends IDVTModel> clazz);
}
