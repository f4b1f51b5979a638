package ro.evvono.dvt.externaltools.ui;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.externaltools.ExternalToolsPattern;

/**
 * Labels of the builder patterns table: the name, the category (kind) and the type (ERROR,
 * WARNING or NOTE) columns.
 */
public class ExternalToolsLabelProvider extends LabelProvider implements ITableLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (!(element instanceof ExternalToolsPattern)) {
			return null;
		}
		ExternalToolsPattern pattern = (ExternalToolsPattern) element;
		// Columns are 0 name, 1 kind, 2 type; any other column and any element that is not a
		// pattern get null.
		switch (columnIndex) {
		case 0:
			return pattern.getName();
		case 1:
			return pattern.getKind();
		case 2:
			return pattern.getType();
		default:
			return null;
		}
	}
}
