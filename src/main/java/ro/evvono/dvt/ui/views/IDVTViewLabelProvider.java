/*
 * Merges the JFace table and plain label provider contracts into one type.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;

public interface IDVTViewLabelProvider extends ITableLabelProvider, ILabelProvider {

}
