/*
 * Contract for delegates that MenuCommandDelegatesManager loads from an extension point and picks
 * per element wrapper through canHandle. Every method takes the wrapper and returns a boolean. The
 * show, add and copyInView methods form one group, and the can methods, most of them matched by
 * name to one in that group, form the other. What the boolean results mean is left to the
 * implementations.
 */
package ro.evvono.dvt.ui.actions;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public interface IMenuCommandDelegate {

	/**
	 * The manager returns the first loaded delegate whose canHandle is true for a node, so a
	 * delegate that accepts broadly hides the ones loaded after it.
	 */
	public abstract boolean canHandle(IDVTElementWrapper node);

	public abstract boolean showConnectedTLMPorts(IDVTElementWrapper node);

	public abstract boolean showUsages(IDVTElementWrapper node);

	public abstract boolean showLayers(IDVTElementWrapper node);

	/**
	 * Unlike most methods here this one also takes a view id string; showDiagram, copyInView,
	 * showActivityDiagram and showScenarioDiagram take one as well.
	 */
	public abstract boolean showDesignHierarchy(IDVTElementWrapper node, String viewId);

	public abstract boolean showVerificationHierarchy(IDVTElementWrapper node);

	public abstract boolean showInFactoryOverrides(IDVTElementWrapper node);

	public abstract boolean showTypeHierarchy(IDVTElementWrapper node);

	/**
	 * canShowDiagram also takes a view id, matching this method.
	 */
	public abstract boolean showDiagram(IDVTElementWrapper node, String viewId);

	public abstract boolean showConnectionsDiagram(IDVTElementWrapper node);

	public abstract boolean showPDDefinition(IDVTElementWrapper node);

	public abstract boolean showSNDiagram(IDVTElementWrapper node);

	public abstract boolean copyInView(IDVTElementWrapper node, String viewId);

	public abstract boolean showImports(IDVTElementWrapper node);

	public abstract boolean showUVMSequenceTree(IDVTElementWrapper node);

	public abstract boolean showConstraints(IDVTElementWrapper node);

	public abstract boolean showEmitters(IDVTElementWrapper node);

	public abstract boolean showReadersUsages(IDVTElementWrapper node);

	public abstract boolean showWritersUsages(IDVTElementWrapper node);

	public abstract boolean showInstances(IDVTElementWrapper node);

	public abstract boolean showInstancesInDH(IDVTElementWrapper node);

	public abstract boolean showAllInstancesInDH(IDVTElementWrapper node);

	public abstract boolean showCallHierarchy(IDVTElementWrapper node);

	/**
	 * canShowActivityDiagram takes no view id, while this method does; the same holds for
	 * showScenarioDiagram and canShowScenarioDiagram.
	 */
	public abstract boolean showActivityDiagram(IDVTElementWrapper node, String viewId);

	public abstract boolean showScenarioDiagram(IDVTElementWrapper node, String viewId);

	public abstract boolean addToWaveViewer(IDVTElementWrapper node);

	public abstract boolean addWithDriversToWaveViewer(IDVTElementWrapper node);

	public abstract boolean addWithLoadsToWaveViewer(IDVTElementWrapper node);

	public abstract boolean addInstancePortsToWaveViewer(IDVTElementWrapper node);

	public abstract boolean addAllInstanceSignalsToWaveViewer(IDVTElementWrapper node);

	/**
	 * From here on the methods are the can group; their parameter is named wrapper rather than
	 * node.
	 */
	public abstract boolean canShowConnectedTLMPorts(IDVTElementWrapper wrapper);

	public abstract boolean canShowUsages(IDVTElementWrapper wrapper);

	public abstract boolean canShowLayers(IDVTElementWrapper wrapper);
	
	public abstract boolean canShowDesignHierarchy(IDVTElementWrapper wrapper);

	public abstract boolean canShowVerificationHierarchy(IDVTElementWrapper wrapper);

	public abstract boolean canShowInFactoryOverrides(IDVTElementWrapper wrapper);

	public abstract boolean canShowTypeHierarchy(IDVTElementWrapper wrapper);

	public abstract boolean canShowDiagram(IDVTElementWrapper wrapper, String viewId);

	/**
	 * Takes a string named viewIds, while showConnectionsDiagram takes only the node.
	 */
	public abstract boolean canShowConnectionsDiagram(IDVTElementWrapper wrapper, String viewIds);

	public abstract boolean canShowImports(IDVTElementWrapper wrapper);

	/**
	 * Takes no view id, while copyInView does.
	 */
	public abstract boolean canCopyInView(IDVTElementWrapper wrapper);

	public abstract boolean canShowUVMSequenceTree(IDVTElementWrapper wrapper);

	/**
	 * Takes a view id, while showConstraints takes only the node.
	 */
	public abstract boolean canShowConstraints(IDVTElementWrapper wrapper, String viewId);

	public abstract boolean canShowEmitters(IDVTElementWrapper wrapper);

	public abstract boolean canShowInstances(IDVTElementWrapper wrapper);

	public abstract boolean canShowInstancesInDH(IDVTElementWrapper wrapper);

	public abstract boolean canShowAllInstancesInDH(IDVTElementWrapper wrapper);

	/**
	 * Matched by name to showReadersUsages; canShowWriters below matches showWritersUsages.
	 */
	public abstract boolean canShowReaders(IDVTElementWrapper wrapper);

	public abstract boolean canShowWriters(IDVTElementWrapper wrapper);

	public abstract boolean canShowCallHierarchy(IDVTElementWrapper wrapper);
	
	public abstract boolean canShowPDDefinition(IDVTElementWrapper wrapper);

	public abstract boolean canShowSNDiagram(IDVTElementWrapper wrapper);

	public abstract boolean canShowActivityDiagram(IDVTElementWrapper wrapper);

	public abstract boolean canShowScenarioDiagram(IDVTElementWrapper wrapper);

	public abstract boolean canShowWaveViewerFieldActions(IDVTElementWrapper wrapper);

	public abstract boolean canShowWaveViewerInstanceActions(IDVTElementWrapper wrapper);
}
