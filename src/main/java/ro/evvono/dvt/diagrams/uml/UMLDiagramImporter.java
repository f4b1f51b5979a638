package ro.evvono.dvt.diagrams.uml;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.core.kgraph.KPort;
import de.cau.cs.kieler.kiml.options.EdgeType;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.uml.model.UMLAbstractEdge;
import ro.evvono.dvt.diagrams.uml.model.UMLModel;
import ro.evvono.dvt.diagrams.uml.model.UMLNode;
import ro.evvono.dvt.diagrams.uml.model.UMLPackage;

/**
 * <p>This is the importer for UML diagrams. It creates the KNodes using an already setup {@link UMLDiagramAdapter}<br/>
 * Having the adapter separated makes it easier to create models with different
 * properties</p>
 *
 */
public class UMLDiagramImporter {
	private final UMLDiagramAdapter adapter;
	/**
	 * Package KNodes keyed by package, filled only when grouping by package so class nodes can be
	 * nested inside them.
	 */
	private Map<UMLPackage, KNode> pkgNodes = new LinkedHashMap<UMLPackage, KNode>();

	public UMLDiagramImporter(UMLDiagramAdapter adapter){
		this.adapter = adapter;
	}

	/**
	 *
	 * Groups what needs to be passed deep down the stack<br/>
	 * Keeps things cleaner and easier to refactor
	 *
	 *
	 */
	public static class Bundle{
		public final DProgressMonitor monitor;
		public final Map<String, KNode>kNodes;
		/**
		 * Read once from the configuration; unboxed when tested, so a missing value would fail
		 * there.
		 */
		public final Boolean groupByPackage;
		public final KNode root;
		public int nofKNodes;
		public int nofKEdges;
		public final UMLDiagramConfiguration config;

		private Bundle(UMLDiagramConfiguration config,
				KNode root,
				Map<String, KNode> kNodes,
				DProgressMonitor monitor){
			this.config = config;
			this.groupByPackage = config.get(UMLDiagramConfiguration.UMLConfigKey.GROUP_BY_PACKAGE);
			this.root = root;
			this.monitor = monitor;
			this.kNodes = kNodes;
		}

		public static Bundle of(
				UMLDiagramConfiguration config,
				KNode root,
				Map<String, KNode> kNodes,
				DProgressMonitor monitor){
			return new Bundle(config, root, kNodes, monitor);
		}
	}

	/**
	 * Creates a KGraph from the UMLModel that has been created, using
	 * the adapter to set the info
	 * @param title the title of the final KGraph
	 * @param umlModel the model holding the nodes and edges to convert
	 * @param monitor the progress monitor used for cancellation
	 * @return the root KNode of the created KGraph
	 * @throws DCanceledException if the operation was canceled
	 */
	public KNode toKLay(String title, UMLModel umlModel, DProgressMonitor monitor) throws DCanceledException {
		Bundle bundle = Bundle.of(
				umlModel.getConfig(),
				KimlUtil.createInitializedNode(),
				new LinkedHashMap<String, KNode>(),
				monitor);
		bundle.monitor.checkCanceled();
		// Package nodes are made first so class nodes created later can be attached to them.
		if (bundle.groupByPackage) {
			for (UMLPackage p : umlModel.getPackages().values()) {
				//create package nodes as necessary
				KNode pkgNode = KimlUtil.createInitializedNode();
				adapter.setPackageNodeInfo(pkgNode, p);
				pkgNodes.put(p, pkgNode);
				bundle.root.getChildren().add(pkgNode);
				// Package nodes share the KNode map with class nodes, so a package ID must not
				// equal a class ID.
				bundle.kNodes.put(p.getID(), pkgNode);
			}
		}

		// create KNodes from the model
		// all of them are specific (without subprogramHeader, for instance)
		for (UMLNode n : umlModel.diagramNodes.keySet()) {
			createOrGetKnode(n, n.getID(), bundle);
		}
		// create KEdges from the model
		for (UMLAbstractEdge e : umlModel.diagramEdges.keySet()) {
			createKEdge(e, bundle);
		}

		bundle.monitor.setDebugTimeoutInfo("Nodes: " + bundle.nofKNodes + "\nEdges: " + bundle.nofKEdges);
		adapter.setRootKNodeInfo(title, bundle.root);
		adapter.setKNodesSpacingInfo(bundle.kNodes);

		// Packages whose classes were all missing stay empty and are removed so the layout shows
		// no empty boxes.
		if(umlModel.getConfig().get(UMLDiagramConfiguration.UMLConfigKey.GROUP_BY_PACKAGE)){
			//remove empty package nodes
			Iterator<KNode> iter = bundle.root.getChildren().iterator();
			while(iter.hasNext()){
				KNode kNode = iter.next();
				if(kNode.getChildren() == null || kNode.getChildren().isEmpty()){
					iter.remove();
					continue;
				}
			}
		}

		return bundle.root;
	}

	/**
	 * Returns the KNode registered under the given key, or creates a new one for the UMLNode
	 *
	 * @param umlNode the UMLNode for which a representation KNode is requested
	 * @param kMapKey the ID associated with this KNode
	 * @param bundle the shared conversion state
	 * @return the existing or newly created KNode, or null if umlNode is null
	 */
	private KNode createOrGetKnode(UMLNode umlNode, String kMapKey, Bundle bundle) {
		if (umlNode==null){
			return null;
		}
		// The key may be a package ID, which returns the package KNode for routing edges between
		// packages.
		if (bundle.kNodes.containsKey(kMapKey)){
			return bundle.kNodes.get(kMapKey);
		}else{
			KNode node = KimlUtil.createInitializedNode();
			// Registered under the node's own ID, not the key given, so a call with a package key
			// that is absent still caches the class node under its own ID.
			bundle.kNodes.put(umlNode.getID(),node);
			bundle.nofKNodes++;			
			if (bundle.groupByPackage){
				UMLPackage pkg = umlNode.getPackage();
				KNode kPkgNode = pkgNodes.get(pkg);
				// With grouping on but no package node found, the class node is attached to
				// nothing and not added to the root.
				if (kPkgNode != null) kPkgNode.getChildren().add(node);
			}
							

			// create a child node holding the main information of the passed node
			KNode childNode = KimlUtil.createInitializedNode();
			node.getChildren().add(childNode);
			childNode.getData().add(KLayWrapper.of(umlNode));
			adapter.setKMainNodeInfo(childNode, umlNode, bundle.config);

			// assign the wrapped structure model to the KGraph
			// also create a child node for fields, events and methods
			if(umlNode.showFields && !umlNode.fields.isEmpty()) {
				KNode fieldsNode = KimlUtil.createInitializedNode();
				node.getChildren().add(fieldsNode);                    
				fieldsNode.getData().add(KLayWrapper.of(umlNode));
				adapter.setKFieldsNodeInfo(fieldsNode, umlNode);
			}

			if(umlNode.showEvents && !(umlNode.events.isEmpty())) {							
				KNode eventsNode = KimlUtil.createInitializedNode();
				node.getChildren().add(eventsNode);                    
				eventsNode.getData().add(KLayWrapper.of(umlNode));
				adapter.setKEventsNodeInfo(eventsNode, umlNode);
			}

			if(umlNode.showMethods && !(umlNode.methods.isEmpty())) {
				KNode methodsNode = KimlUtil.createInitializedNode();
				node.getChildren().add(methodsNode);                    
				methodsNode.getData().add(KLayWrapper.of(umlNode));
				adapter.setKMethodsNodeInfo(methodsNode, umlNode);
			}

			umlNode.setNode(node);
			node.getData().add(KLayWrapper.of(umlNode));
			if(!bundle.groupByPackage) bundle.root.getChildren().add(node);
			// Main node info is set on both the container and the title child.
			adapter.setKMainNodeInfo(node, umlNode, bundle.config);
			return node;
		}
	}

	/**
	 * Adds an edge to the model. The edge is required to have a source and destination node in the set
	 * @param umlEdge the edge that is added to the model
	 */
	private void createKEdge(UMLAbstractEdge umlEdge, Bundle bundle){
		if (umlEdge.getSource()==null || umlEdge.getDestination()==null){
			return;
		}
		KEdge kEdge;

		// Edges across packages are split in three: source node to its package, package to the
		// target package, and that package to the target node, sharing ports at the joins.
		if(bundle.groupByPackage && !umlEdge.getSource().getPackage().equals(umlEdge.getDestination().getPackage())){
			KNode kSrcNode = createOrGetKnode(umlEdge.getSource(), umlEdge.getSource().getID(), bundle);
			KNode kSrcPackage = createOrGetKnode(umlEdge.getSource(), umlEdge.getSource().getPackage().getID(), bundle);
			if (kSrcNode == null || kSrcPackage == null) return;
			kEdge = KimlUtil.createInitializedEdge();
			bundle.nofKEdges++;
			kEdge.getData().add(KLayWrapper.of(umlEdge));
			umlEdge.addKEdge(kEdge);
			kEdge.setSource(kSrcNode);
			KPort kSourcePort = KimlUtil.createInitializedPort();
			kSrcNode.getPorts().add(kSourcePort);
			kEdge.setSourcePort(kSourcePort);
			adapter.setKPortInfo(kSourcePort, umlEdge.getID()+".source", true);
			kEdge.setTarget(kSrcPackage);
			KPort kSrcTargetPort = KimlUtil.createInitializedPort();
			kSrcPackage.getPorts().add(kSrcTargetPort);
			kEdge.setTargetPort(kSrcTargetPort);
			adapter.setKPortInfo(kSrcTargetPort, umlEdge.getID()+".target1", true);
			// Only the last segment is directed, so one arrowhead is drawn at the real target.
			adapter.setKEdgeInfo(kEdge, umlEdge, EdgeType.NONE, true);

			KNode kDestPackage = createOrGetKnode(umlEdge.getDestination(), umlEdge.getDestination().getPackage().getID(), bundle);
			if (kDestPackage == null) return;
			kEdge = KimlUtil.createInitializedEdge();
			bundle.nofKEdges++;
			kEdge.getData().add(KLayWrapper.of(umlEdge));
			umlEdge.addKEdge(kEdge);
			kEdge.setSource(kSrcPackage);
			kEdge.setSourcePort(kSrcTargetPort);
			KPort kDestPackageTargetPort = KimlUtil.createInitializedPort();
			kDestPackage.getPorts().add(kDestPackageTargetPort);
			kEdge.setTarget(kDestPackage);
			kEdge.setTargetPort(kDestPackageTargetPort);
			adapter.setKPortInfo(kDestPackageTargetPort, umlEdge.getID()+".target2", false);
			adapter.setKEdgeInfo(kEdge, umlEdge, EdgeType.NONE, false);

			KNode kDstNode = createOrGetKnode(umlEdge.getDestination(), umlEdge.getDestination().getID(), bundle);
			if (kDstNode == null) return;
			kEdge = KimlUtil.createInitializedEdge();
			bundle.nofKEdges++;
			kEdge.getData().add(KLayWrapper.of(umlEdge));
			umlEdge.addKEdge(kEdge);
			kEdge.setSource(kDestPackage);
			kEdge.setSourcePort(kDestPackageTargetPort);
			KPort kFinalTargetPort = KimlUtil.createInitializedPort();
			kDstNode.getPorts().add(kFinalTargetPort);
			kEdge.setTarget(kDstNode);
			kEdge.setTargetPort(kFinalTargetPort);
			adapter.setKPortInfo(kFinalTargetPort, umlEdge.getID()+"finalTarget", false);
			adapter.setKEdgeInfo(kEdge, umlEdge, EdgeType.DIRECTED, false);			
		}else{
			// The edge is counted before its endpoints are checked, so the count can exceed the
			// edges really added.
			kEdge = KimlUtil.createInitializedEdge();
			bundle.nofKEdges++;
			KNode sourceNode = createOrGetKnode(umlEdge.getSource(), umlEdge.getSource().getID(), bundle);
			KNode destinationNode = createOrGetKnode(umlEdge.getDestination(), umlEdge.getDestination().getID(), bundle);
			if (sourceNode == null || destinationNode == null) return;
			kEdge.getData().add(KLayWrapper.of(umlEdge));
			umlEdge.addKEdge(kEdge);
			kEdge.setSource(sourceNode);
			KPort kSourcePort = KimlUtil.createInitializedPort();
			sourceNode.getPorts().add(kSourcePort);
			kEdge.setSourcePort(kSourcePort);
			adapter.setKPortInfo(kSourcePort, umlEdge.getID()+".source", true);
			kEdge.setTarget(destinationNode);
			KPort kDestTargetPort = KimlUtil.createInitializedPort();
			destinationNode.getPorts().add(kDestTargetPort);
			kEdge.setTargetPort(kDestTargetPort);
			adapter.setKPortInfo(kDestTargetPort, umlEdge.getID()+".target", false);
			adapter.setKEdgeInfo(kEdge, umlEdge, null, true);
		}
	}
}
