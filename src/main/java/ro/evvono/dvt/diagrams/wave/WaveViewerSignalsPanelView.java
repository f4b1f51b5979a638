/*
 * Abstract base for the wave viewer signals panel, a lazy tree view bound to one
 * WaveDiagramEditor. It fixes the view ID, kind, iterator type and objection, and answers most
 * DVTLazyView hooks with null, false or no action. Its real behaviour is limited to a few points:
 * refreshing labels together with the wave diagram, cleaning the lazy tree, reporting the shared
 * tree item height, and borrowing the workbench site from the editor. The subclass provides the
 * containers and the remaining view behaviour.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPartSite;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.AbstractTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;
import ro.evvono.dvt.ui.views.lazy.tree.utils.LazyTreeUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public abstract class WaveViewerSignalsPanelView extends DVTLazyView {

	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "ro.evvono.dvt.ui.views.WaveViewerSignalsPanelView";
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.NO_INFORMATION);
	protected Composite controlParent;
	protected Composite sashChildTree;
	protected WaveDiagramEditor diagramEditor;
	/**
	 * Created once per view during field initialization, with this view as its target; its
	 * isLazyViewValid accepts the view because it is a WaveViewerSignalsPanelView.
	 */
	private final WaveViewerSignalsPanelTestUtils lazyTreeTestUtils = new WaveViewerSignalsPanelTestUtils(this);

	protected WaveViewerSignalsPanelView(WaveDiagramEditor diagramEditor) {
		this.diagramEditor = diagramEditor;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	public void updateLabelsAndDiagram(WCanvas wCanvas) {
		// Labels are refreshed before the canvas is redrawn through DVTVCDUtils.
		updateLabels(null);
		DVTVCDUtils.refreshWaveDiagram(wCanvas);
	}

	@Override
	protected void createCustomContextMenu(IMenuManager menuMgr) {
		// NOP
	}

	public int getItemHeight() {
		// Returns the same static height from LazyTreeUtils used by every lazy tree, rather than a
		// height measured for this panel.
		return LazyTreeUtils.treeItemHeight;
	}

	@Override
	public void selectionChanged() {
		// NOP
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_WAVE_VIEW_SIGNAL_PANEL;
	}

	@Override
	public Objection getObjection() {
		// The panel uses the signal table's objection rather than one of its own, and clean passes
		// the same value to the lazy tree.
		return Objection.WAVEFORM_VIEWER_SIGNAL_TABLE;
	}

	@Override
	public WaveViewerSignalsPanelTestUtils getLazyTreeTestUtils() {
		return lazyTreeTestUtils;
	}

	@Override
	public String getMessageText() {
		return null;
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setInput(ViewDataContainer dataContainer) {
		// NOP
	}

	@Override
	public void setDirty(boolean isDirty) {
		// NOP
	}

	@Override
	public void addViewSpecificListeners(AbstractTreeIterator tree) {
		// NOP
	}

	@Override
	public boolean supportsDecorations() {
		return false;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return null;
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		// NOP
	}

	@Override
	public String prepareText(String textFilterId, String text) {
		return text;
	}

	@Override
	public void update(BuildEvents updateEvent) {
		// NOP
	}

	@Override
	public void clean() {
		// The lazy tree may not exist yet, and without it there is nothing to clean.
		if (getLazyTree() != null) {
			getLazyTree().doAction(LazyTreeAction.CLEAN, new LazyTreeActionArguments(Objection.WAVEFORM_VIEWER_SIGNAL_TABLE));
		}
	}

	@Override
	public Control getControlToColorBg() {
		return null;
	}

	@Override
	public Control getControlToColorFg() {
		return null;
	}

	@Override
	public IProject getProject() {
		return null;
	}

	@Override
	public void setCancelActionEnabled(boolean enable) {
		// NOP
	}

	@Override
	public void createToolBar() {
		// NOP
	}

	@Override
	public IWorkbenchPartSite getSite() {
		// The panel has no site of its own and reports the site of the editor it was built for.
		WaveDiagramEditor dEditor = diagramEditor;
		return dEditor.getSite();
	}
}
