/*
 * Builds a header-only SWT table in its own zero-margin composite, stretched horizontally so it
 * can sit above a tree. Implementers supply the step that creates the table columns and keeps them
 * in step with the tree and a scrolled composite.
 */
package ro.evvono.dvt.ui.views.lazy.tree;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.startup.core.EclipseUtils;

public interface IDVTLazyTable {

	public default Table createTable(Composite tableAndTreeComposite) {
		Composite tableComposite = new Composite(tableAndTreeComposite, SWT.NONE);

		GridLayout tcLayout = new GridLayout();
		tcLayout.marginHeight = 0;
		tcLayout.marginWidth = 0;
		tcLayout.marginBottom = 0;
		tcLayout.marginLeft = 0;
		tcLayout.marginRight = 0;
		tcLayout.marginTop = 0;
		tableComposite.setLayout(tcLayout);

		// The composite fills horizontally but takes no extra vertical space in its parent.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tableComposite.setLayoutData(gridData);

		Table topTable = null;
		// When EclipseUtils.isAtLeastEclipse411 holds, the table is created plainly and its
		// horizontal scroll bar is disposed; otherwise NO_SCROLL removes the bars.
		if (EclipseUtils.isAtLeastEclipse411()) {
			topTable = new Table(tableComposite, SWT.NONE);
			topTable.getHorizontalBar().dispose();
		} else {
			topTable = new Table(tableComposite, SWT.NO_SCROLL);
		}
		GridLayout tableLayout = new GridLayout();
		tableLayout.marginHeight = 0;
		tableLayout.marginWidth = 0;
		tableLayout.marginBottom = 0;
		tableLayout.marginLeft = 0;
		tableLayout.marginRight = 0;
		tableLayout.marginTop = 0;
		topTable.setLayout(tableLayout);

		GridData tableGrd = new GridData(SWT.FILL, SWT.FILL, true, true);
		topTable.setLayoutData(tableGrd);
		topTable.setHeaderVisible(true);
		return topTable;
	}

	public abstract void createAndSyncTreeColumns(Table table, Tree tree, ScrolledComposite scrolledComposite);
}
