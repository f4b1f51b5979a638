/*
 * A table view listing the signals of the scope chosen in the waveform hierarchy, with a name
 * filter above it. customCreatePartControl builds the filter and a virtual multi-select table, and
 * initAndShow then fills it with the initial placeholder input. updateSignalsUsingTreePath loads
 * the children signals of a selected scope and shows them filtered, while cleanView falls back to
 * the placeholder or a no-matches list. The tree, build-event and coloring overrides are empty or
 * return null, as the view keeps no tree.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTMembersViewContentProvider;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class WaveViewerInstanceSignalsView extends WaveViewerInstanceSignalsViewCommon {
	@Override
	public void gotoSelectedElement(String treeId) {
	}

	@Override
	public void refreshSelection(IResource resource) {
	}

	@Override
	public TreeViewContentProvider getExpandableContentProvider() {
		return null;
	}

	@Override
	public void update(BuildEvents updateEvent) {
	}

	@Override
	public void clean() {
	}

	@Override
	public Control getControlToColorBg() {
		return null;
	}

	@Override
	public Control getControlToColorFg() {
		return null;
	}

	/**
	 * Set on the filter text so SWTBot UI tests can find it, built from this class's canonical
	 * name.
	 */
	public static final String TEXT_FILTER_SWTBOT_ID = WaveViewerInstanceSignalsView.class.getCanonicalName() + ".textFilterSWTBotId";

	@Override
	public void customCreatePartControl(Composite parent) {
		String filterId = "default-filter";
		String treeId = "default-tree";
		
		// The filter and the key listener share the "default-filter" and "default-tree" ids,
		// though getTree returns null for any id here.
		createTextFilter(filterId, parent, treeId, false);
		setTextFilterMessage(filterId, "Filter by: name");
		setTextFilterSWTBotId(filterId, TEXT_FILTER_SWTBOT_ID);

		Composite tableComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).indent(0, 0).applyTo(tableComposite);
		tableComposite.setLayout(new FillLayout(SWT.HORIZONTAL));

		// SWT.VIRTUAL lets the table create rows lazily as they come into view.
		tableViewer = new TableViewer(tableComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.VIRTUAL);

		tableViewer.setContentProvider(new DVTMembersViewContentProvider());

		labelProvider = new WaveViewerInstanceSignalsViewLabelProvider(this);
		tableViewer.setLabelProvider(labelProvider);

		this.getTableViewerControl().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				Object source = e.getSource();

				// Only clicks whose source is the table itself move focus to this view.
				if (!(source instanceof Table)) {
					return;
				}

				WaveViewerInstanceSignalsView.this.setFocus();
			}
		});

		this.getTableViewerControl().addKeyListener(this.getKeyListener(filterId, treeId));
	}

	@Override
	public Tree getTree(String treeId) {
		return null;
	}

	@Override
	public Object getTreeRootElement(String treeId) {
		return null;
	}

	public Control getTableViewerControl() {
		// Null before customCreatePartControl has run, which makes setFocus a no-op then.
		if (tableViewer == null) {
			return null;
		}
		return tableViewer.getControl();
	}

	@Override
	public void setFocus() {
		Control control = getTableViewerControl();
		if (control == null) {
			return;
		}
		control.setFocus();
	}

	/**
	 * createPartControl must run first, because setInitialMessage uses tableViewer without a null
	 * check.
	 */
	public void initAndShow(Composite parent) {
		createPartControl(parent);
		setInitialMessage();
	}

	public void setInitialMessage() {
		tableViewer.setInput(INPUT_WAVE_VIEWER_INSTANCE_SIGNALS);
		tableViewer.setSelection(null);
	}

	@Override
	public void cleanView() {
		// Cleared before the disposal check, so the scope is reset even when the table no longer
		// exists.
		selectedScope = null;

		if (tableViewer == null || tableViewer.getControl() == null || tableViewer.getControl().isDisposed()) {
			return;
		}

		List<DVTVCDHierarchicalVar> elements = INPUT_WAVE_VIEWER_INSTANCE_SIGNALS;

		// When isFiltered reports true, the no-matches list replaces the placeholder input.
		boolean noMatchesFound = isFiltered();
		if (noMatchesFound) {
			elements = WAVE_NO_MATCHES_FOUND;
		}

		tableViewer.setInput(elements);
		tableViewer.setSelection(null);
	}

	public void updateSignalsUsingTreePath(TreePath path, WaveDiagramEditor diagramEditor, StringMatcher portToPromote) {
		if (path != null && path.getElement() instanceof DVTVCDHierarchicalScope) {
			// The scope's children signals are loaded into the path before it becomes the selected
			// scope and the filtered list is shown.
			DVTVCDUtils.setChildrenSignalsInTreePath(path, diagramEditor);
			selectedScope = (DVTVCDHierarchicalScope) path.getElement();

			// update the signal view
			showFilteredSignals(portToPromote);
		} else {
			// A null path or an element that is not a scope resets the view to its placeholder
			// content.
			cleanView();
		}
	}
	
	public TableViewer getTable() {
		return tableViewer;
	}
	
	public void setBoldMatcher(StringMatcher portToPromote) {
		// Needs the label provider created in customCreatePartControl.
		labelProvider.setBoldMatcher(portToPromote);
	}
	
}
