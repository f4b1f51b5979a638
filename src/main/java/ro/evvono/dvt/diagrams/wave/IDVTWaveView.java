/*
 * Lists the names of the child signals under a scope's tree path, after first filling those
 * signals in through the editor that each implementer supplies.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalVar;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;

public interface IDVTWaveView {

	default List<String> getPortsLabels(TreePath path) {
		// The cast requires the path's element to be a hierarchical scope; any other element type
		// throws a ClassCastException.
		DVTVCDHierarchicalScope pathElement = 
				(DVTVCDHierarchicalScope) path.getElement();
		
		List<String> portsLabels = new ArrayList<String>();
		
		WaveDiagramEditor vcdDiagramEditor = getVcdDiagramEditor();
		// Make sure the signals of this scope are computed
		DVTVCDUtils.setChildrenSignalsInTreePath(path, vcdDiagramEditor);
		
		Set<DVTVCDHierarchicalVar> signals = pathElement.getChildSignals();
		if (signals == null || signals.isEmpty()) {
			// A scope with no signals gives null rather than an empty list, so callers must check
			// for null.
			return null;
		}
		
		for (DVTVCDHierarchicalVar signal : signals) {
			portsLabels.add(signal.getName());
		}
		
		return portsLabels;
	}
	
	public WaveDiagramEditor getVcdDiagramEditor();
	
}
