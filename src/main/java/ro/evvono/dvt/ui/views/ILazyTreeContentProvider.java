/*
 * Lazy tree contract: a list of wrappers is set for a given level, and tree items get data by node
 * index.
 */
package ro.evvono.dvt.ui.views;

import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public interface ILazyTreeContentProvider<T extends IDVTElementWrapper> {
	void updateItemWrapperData(TreeItem item, int nodeIndex);

  void setInput(List<T> data, int level);
}
