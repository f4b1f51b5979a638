/*
 * Maps editor offsets and declared elements to elaborated design paths by keeping a tree of text
 * regions (RegionTreeNode) rooted at the edited file, plus maps from definitions to their
 * ElementPath, from definitions to lazily created instance nodes, and from hierarchical-access
 * nodes to resolved paths. Subclasses build the tree and fill the path map in
 * computeAndPopulateRegionTree. The public queries getPathFromOffset, getPathFromElement and
 * updateFor first rebuild through it when the map is missing or the dirty flag is set. They then
 * walk the tree by offset and add instance or hierarchical-access child nodes on demand. clean
 * releases all state, while internalClean resets it and marks it dirty so the next query rebuilds.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

/**
 * Subclasses supply the tree construction, the preservation of earlier paths and the insertion of
 * element paths; the query logic here reads and lazily extends what they build.
 */
public abstract class RegionTreeCommon {
	
	private IDVTBreadcrumbTextHost bcHost;
	private RegionTreeNode root;
	/**
	 * Insertion-ordered map; a key mapped to null is known but unelaborated, so hasPathFor is true
	 * for it while isElaborated is false.
	 */
	private Map<IRfDefElement, ElementPath> paths;
	/**
	 * Null until initializeNodes runs and again after internalClean, so getNode, addNode and
	 * hasNodeFor need initializeNodes to have been called first.
	 */
	private Map<IRfDefElement, RegionTreeNode> nodes;
	/**
	 * Holds resolved paths for leaf nodes, including the hierarchical-access children created in
	 * addHierarchicaPathNode; getPathFromOffset answers straight from it for such nodes.
	 */
	private Map<RegionTreeNode, ElementPath> leafPaths;
	/**
	 * Volatile because isDirty() is also read from updateFor, which is not synchronized.
	 */
	private volatile boolean isDirty;
	
	protected RegionTreeCommon(IDVTBreadcrumbTextHost breadcrumbTextHost) {
		this.bcHost = breadcrumbTextHost;
		// Starts as an empty, non-null map, so hasPaths is false and the first offset query
		// triggers a rebuild.
		paths = new LinkedHashMap<IRfDefElement, ElementPath>(1);
		leafPaths = new LinkedHashMap<RegionTreeNode, ElementPath>(1);
	}
	
	protected IDVTBreadcrumbTextHost getBcHost() {
		return bcHost;
	}
	
	protected IDesignPathProvider getDesignPathProvider() {
		return bcHost != null ? bcHost.getDesignPathProvider() : null;
	}

	protected IProject getProject() {
		return bcHost != null ? bcHost.getProject() : null;
	}
	
	protected RegionTreeNode createHierarchicalNode(RegionTreeNode parent, int startOffset, int length) {
		return  RegionTreeNode.createHierarchicalTreeNode(parent, startOffset, length);
	}
	
	protected void createRoot(IDocument doc, IRfDefElement def, IRfFileDef fileDef) {
		root = RegionTreeNode.createRoot(doc, def, fileDef);
	}
	
	protected RegionTreeNode getRoot() {
		return root;
	}
	
	protected boolean isRoot(RegionTreeNode node) {
		// Identity comparison: only the exact root instance counts, not an equal node.
		if (node == root) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A root counts as coming from an include when its associated definition exists and is
	 * something other than the file definition itself.
	 */
	protected boolean isRootFromInclude(RegionTreeNode node) {
		if (!isRoot(node)) {
			return false;
		}
		IRfDefElement assocDefElem = node.getAssociatedDef();
		if (assocDefElem != null && !(assocDefElem instanceof IRfFileDef)) {
			return true;
		}
		return false;
	}
	
	/**
	 * A node is treated as part of an including-file chain exactly when it carries a file
	 * definition.
	 */
	private boolean isNodeInIncludingFileChain(RegionTreeNode node) {
		if (node.getFileDef() != null) {
			return true;
		}
		return false;
	}
	
	protected void initializePaths() {
		paths = new LinkedHashMap<IRfDefElement, ElementPath>();
	}
	
	protected boolean hasPaths() {
		if (paths == null || paths.isEmpty()) {
			return false;
		}
		return true;
	}
	
	protected Map<IRfDefElement, ElementPath> getPaths() {
		return paths;
	}
	

	/**
	 * Refreshes stored paths after an elaboration change. It converts the path to elaboration
	 * form, finds the instance, and skips encrypted instances. It rebuilds the tree if needed,
	 * then re-adds the path for each of the instance's two binding declarations that is already
	 * tracked but mapped to a different path.
	 */
	public void updateFor(ElementPath path) {
		if (path == null) {
			return;
		}
		
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(getProject());
		if (memory == null) {
			return;
		}
		
		path = path.toElaborationForm();
		ELInstance instance = memory.instanceFor(path);
		if (instance == null || instance.isEncrypted()) {
			return;
		}
		
		// preserve old nodes and compute paths
		if (getPaths() == null || isDirty()) {
			boolean succ = computeAndPopulateRegionTree();
			if (!succ) {
				return;
			}
		}
		
		IRfDefElement entDef, archDef;
		entDef = instance.getBinding(true).getDeclaration();
		archDef = instance.getBinding(false).getDeclaration();
		if (entDef == null && archDef == null) {
			return;
		}
		
		// hasPathFor is true for unelaborated (null-valued) entries and hasSamePath is false for
		// them, so such entries are filled in here too.
		if (hasPathFor(entDef) && !hasSamePath(path, entDef)) {
			addElementPath(entDef, path, new HashSet<RegionTreeNode>(), true, null);
		}
		if (hasPathFor(archDef) && !hasSamePath(path, archDef)) {
			addElementPath(archDef, path, new HashSet<RegionTreeNode>(), true, null);
		}
	}
	
	protected void addPath(IRfDefElement defElem, ElementPath path) {
		paths.put(defElem, path);
	}
	
	protected boolean hasSamePath(ElementPath path, IRfDefElement defElem) {
		if (path == null || paths == null) {
			return false;
		}
		// A missing or null stored path never equals a non-null path, so this returns false for
		// unknown and unelaborated definitions.
		return path.equals(paths.get(defElem));
	}
	
	protected boolean hasPathFor(IRfDefElement defElem) {
		return paths != null ? paths.containsKey(defElem) : false;
	}
	
	protected ElementPath getPathFor(IRfDefElement defElement) {
		return paths.get(defElement);
	}
	
	protected void initializeNodes() {
		nodes = new HashMap<IRfDefElement, RegionTreeNode>();
	}

	protected RegionTreeNode getNode(IRfDefElement defElem) {
		return nodes.get(defElem);
	}
	
	protected void addNode(IRfDefElement defElem, RegionTreeNode node) {
		nodes.put(defElem, node);
	}
	
	protected boolean hasNodeFor(IRfDefElement defElem) {
		return nodes.containsKey(defElem);
	}
	
	protected Map<RegionTreeNode, ElementPath> getLeafPaths() {
		return leafPaths;
	}
	
	protected void setLeafPaths(Map<RegionTreeNode, ElementPath> paths) {
		this.leafPaths = paths;
	}
	
	protected void addLeafPath(RegionTreeNode node, ElementPath path) {
		leafPaths.put(node, path);
	}

	protected void removeLeafPath(RegionTreeNode node) {
		leafPaths.remove(node);
	}

	/**
	 * Returns null when the offset resolves to the root itself, meaning no top-level child
	 * contains it, or when the tree has not been built.
	 */
	public synchronized IRegion getRegion(int offset) {
		RegionTreeNode current = getNodeAtOffset(root, offset);
		return (current != null && current != root) ? current.getAssociatedRegion() : null;
	}
	
	/**
	 * Searches the named elements bound to associatedDef for an elaborated path under prefix. For
	 * a block element it joins prefix with the block name and checks the elaborated instance's two
	 * bindings, then the description's VHDL pre-elaboration design. Other elements go through
	 * getPathPrefixedBy. Cancellation resets all state through internalClean.
	 */
	protected ElementPath findPathFromPrefix(ElementPath prefix, IRfDefElement associatedDef,
			IDesignPathProvider designPathProvider, IProgressMonitor monitor) {
		
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(getProject());
		if (memory == null) {
			return null;
		}
		for (IRfNamedElement currDesign : designPathProvider.getNamedElementsSet(associatedDef)) {
			if (currDesign == null) {
				continue;
			}
			// internalClean marks the tree dirty, so a cancelled search forces a full rebuild on
			// the next query.
			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return null;
			}
			
			IRfNamedElement currDef = currDesign; // TODO look up the declaration design element
			if (currDef instanceof IRfBlockElement) {
				IRfBlockElement block = (IRfBlockElement) currDef;
				if (block != currDef) {
					continue;
				}
				ELInstance curr = null;
				ElementPath path = ElementPath.join(prefix, block.getName());
				// Loop generates exist in memory once per iteration, so the first entry of the
				// subtree under prefix.blockName is taken; its key replaces the joined path.
				if (block.isLoopGenerate()) {
					Map.Entry<ElementPath, ELInstance> tmp = memory.getSubtreeFirstEntry(path);
					if (tmp != null) {
						path = tmp.getKey();
						curr = tmp.getValue();
					}
				} else {
					curr = memory.instanceFor(path);
				}
				// A block with no elaborated instance ends the whole search with null instead of
				// trying the remaining elements.
				if (curr == null) {
					return null;
				}
				IRfNamedElement design = curr.getBinding(false);
				if (currDesign.equals(design)) {
					return path;
				}
				design = curr.getBinding(true);
				if (currDesign.equals(design)) {
					return path;
				}
				IRfInstanceElement desc = curr.getDescription();
				if (desc == null) {
					return null;
				}
				// TODO match using reference to declaration from the description
				design = desc.getVHDLPreElaborationDesign();
				if (currDesign.equals(design)) {
					return path;
				}
			} else {
				ElementPath path = IDesignPathProviderCommon.getPathPrefixedBy(memory, prefix, currDesign, true);
				if (path != null) {
					return path;
				}
			}
		}
		return null;
	}
	
	/**
	 * Descends into the first child whose range contains the offset until a leaf is reached. If no
	 * child contains the offset, the current node is the answer. For example, with a root whose
	 * only child spans 10–50, offset 5 returns the root.
	 */
	protected RegionTreeNode getNodeAtOffset(RegionTreeNode startNode, int offset) {
		if (startNode == null) {
			return null;
		}
		if (!startNode.hasChildren()) {
			return startNode;
		}
		for (RegionTreeNode child : startNode.getChildren()) {
			if (child.contains(offset)) {
				return getNodeAtOffset(child, offset);
			}
		}
		return startNode;
	}

	protected void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}

	protected boolean isDirty() {
		return isDirty;
	}
	
	/**
	 * Compute the path of the node; when node is the root node of this tree, the first child
	 * is used if the offset is before it or if it is the only child.
	 * @param offset
	 * @param node
	 */
	protected ElementPath getNodePath(int offset, RegionTreeNode node, boolean appendInstanceScope) {
		// Needs root to be non-null; callers reach this only after a successful rebuild.
		boolean hasChildren = root.hasChildren();
		if (isRoot(node) && hasChildren) {
			List<RegionTreeNode> children = root.getChildren();
			RegionTreeNode firstChild = children.get(0);
			if (firstChild == null) {
				return null;
			}
			// For example, first child at offset 120 and a query at offset 40: the cursor is
			// before any design element, so the first element's path is used.
			if (offset <= firstChild.getOffset()) {
				// the first child begins after the given offset, so no child will be found for this offset 
				return internalGetPath(firstChild, appendInstanceScope);
			} else {
				if (children.size() == 1) {
					return internalGetPath(firstChild, appendInstanceScope);
				} else {
					// With several top-level children and the offset past the first, no single
					// element is chosen and the root's own definition is looked up.
					return internalGetPath(node, appendInstanceScope);
				}
			}
		} else {
			return internalGetPath(node, appendInstanceScope);
		}
	}
	
	private ElementPath internalGetPath(RegionTreeNode node, boolean appendInstanceScope) {
		IRfDefElement defToSearch = getNodeAssociatedDef(node, appendInstanceScope);
		if (defToSearch == null) {
			return null;
		}
		// Yields null both for definitions never tracked and for those marked unelaborated.
		ElementPath elementPath = paths.get(defToSearch);
		if (elementPath == null) {
			return null;
		}
		return elementPath;
	}
	
	/**
	 * According to the appendInstanceScope option it will return the instance declaration or
	 * the declaration of the element containing the instance.  
	 * 
	 * @param node
	 * @param appendInstanceScope
	 * @return the node's associated def if appendInstanceScope is true or the node is not an instance,
	 * otherwise the associated def of the parent node; null if the node, the design path provider
	 * or the parent is null.
	 */
	protected IRfDefElement getNodeAssociatedDef(RegionTreeNode node, boolean appendInstanceScope) {
		if (node == null) {
			return null;
		}
		IDesignPathProvider designPathProvider = getDesignPathProvider();
		if (designPathProvider == null) {
			return null;
		}
		
		IRfDefElement nodeAssocDef = node.getAssociatedDef();
		if (appendInstanceScope) {
			return nodeAssocDef;
		} else {
			// Without instance scope, an instance resolves to its enclosing element, so the path
			// shown is the container's rather than the instance's.
			if (!designPathProvider.isInstanceDef(nodeAssocDef)) {
				return nodeAssocDef;
			} else {
				RegionTreeNode parent = node.getParent();
				if (parent == null) {
					return null;
				}
				return parent.getAssociatedDef();
			}
		}
	}
	
	/**
	 * @param current mark current and all its children as unelaborated. 
	 */
	protected void markUnelabSubtreeFor(RegionTreeNode current, boolean computeLeafs) {
		if (current == null) {
			return;
		}
		addPath(current.getAssociatedDef(), null);
		if (current.isValidLeaf(getDesignPathProvider()) && computeLeafs) {
			removeLeafPath(current);
		}
		if (current.getChildren() == null) {
			return;
		}
		for (RegionTreeNode child : current.getChildren()) {
			markUnelabSubtreeFor(child, computeLeafs);
		}
	}
	
	/**
	 * Resolves the path at an offset in a fixed order. It rebuilds if needed and finds the deepest
	 * node. It tries hierarchical access, then root or instance handling. Otherwise it lazily adds
	 * an instance child and, if parentIfNotElab is set, climbs to the nearest elaborated ancestor.
	 */
	public synchronized ElementPath getPathFromOffset(int offset, boolean parentIfNotElab, boolean appendInstanceScope ,boolean appendHierarchicalAccess) {
		if (shouldRecompute()) {
			boolean succ = computeAndPopulateRegionTree();
			if (!succ) {
				return null;
			}
		}
		
		RegionTreeNode node = getNodeAtOffset(getRoot(), offset);
		if (node == null) {
			return null;
		}
		
		IDesignPathProvider designPathProvider = getDesignPathProvider();
		if (designPathProvider == null) {
			return null;
		}
		
		// A node that already is a hierarchical access answers from its cached leaf path;
		// otherwise resolving may create such a node as a side effect.
		if (appendHierarchicalAccess) {
			if (node.isHierarchicalAccess()) {
				return leafPaths.get(node);
			} else {
				ElementPath path = computeHierarchicalAccessNodePath(node, offset);
				if (path != null) {
					return path;
				}
			}
		}
		
		// Past this point hierarchical-access nodes are not used for lookups; their enclosing
		// element stands in.
		if (node.isHierarchicalAccess()) {
			node = node.getParent();
		}
		
		// first check if offset is on the root node, continue searching only if there is
		// an include statement on the root node
		if ((isRoot(node) && !isRootFromInclude(node)) 
			|| (designPathProvider.isInstanceDef(node.getAssociatedDef()) && appendInstanceScope)) {
			// The offset sits on a plain file root, or on an instance while instance scope is
			// requested, so getNodePath decides between the root and its first child.
			return getNodePath(offset, node, appendInstanceScope);
		} else {
			IRfDefElement nodeDef = node.getAssociatedDef();
			if (nodeDef == null) {
				return null;
			}
			
			if (appendInstanceScope) {
				// check for instances
				RegionTreeNode instanceNode = getInstanceNodeChild(node, offset, designPathProvider);
				if (instanceNode != null) {
					// register the instance node and try to associate its path
					addNode(instanceNode.getAssociatedDef(), instanceNode);
					associateInstancePath(instanceNode);
					
					// the first node we can find will be the instance itself
					node = instanceNode;
				}
			}
			
			if (!parentIfNotElab) {
				return getNodePath(offset, node, appendInstanceScope);
			} else {
				// walk up the hierarchy to the nearest elaborated node
				IRfDefElement associatedDef = node.getAssociatedDef();
				// Stops at the root even if it is unelaborated. For example, an unelaborated
				// generate inside an elaborated module yields the module's path.
				while (!isElaborated(associatedDef) && node.getParent() != null) {
					node = node.getParent();
					associatedDef = node.getAssociatedDef();
				}
				return getNodePath(offset, node, appendInstanceScope);
			}
		}
	}

	/**
	 * Applies only to an editor host on Verilog sources. It resolves the element at the offset
	 * and, if it is a hierarchical access, takes the enclosing node's path as base. It asks the
	 * hierarchical identifier for the target path and resolves that to an elaborated instance. Any
	 * exception is logged and gives null.
	 */
	protected ElementPath computeHierarchicalAccessNodePath(RegionTreeNode node, int offset){
		try { 
			if (!(getBcHost() instanceof DVTEditor)) return null;
			DVTEditor getHost = (DVTEditor)getBcHost();
			
			if (getHost.getLanguageKind() != LanguageKind.VLOG) return null;

			IRfNamedElementAndScope rfNamedElementAndScope = RfMixedLangManager.getInstance().
					getRfElement(getHost.getCurrentFile(), getHost.getDocument(), offset, true);
			// the element is not a hierarchical access so do nothing 
			
			if (!DVTRfUtils.isHierarchicalAccess(rfNamedElementAndScope,offset)) {
				return null;
			} 
			boolean hasHierarchicalAccess = node.isHierarchicalAccess();
			ElementPath originalPath;
			if (hasHierarchicalAccess) {
				//gets the parent path if the current node is the hierarchical access
				originalPath = internalGetPath(node.getParent(), false);
			} else {
				originalPath = internalGetPath(node, false);
			}
			ELManager manager = RfMixedLangManager.getInstance().getELManager(getProject());
			Hid associatedHidObject = rfNamedElementAndScope.getHid();
			if (associatedHidObject == null)return null;
			IHidObject hidObject = associatedHidObject;
			
			final IRfNamedElement namedElementToBeSearched;
			Hid originalHid = rfNamedElementAndScope.getOriginalHid();
			
			//if the original hid has accesses and the element is a design or instance, a copy of the first access is used instead
			if (originalHid != null && originalHid.hasAccesses()) {
				if (rfNamedElementAndScope.getIRfNamedElement() instanceof IRfDesignElement || 
						rfNamedElementAndScope.getIRfNamedElement() instanceof IRfInstanceElement) {
					hidObject = originalHid.getFirstAccess().hidObjectCopy();
				}
			}
			
			namedElementToBeSearched = rfNamedElementAndScope.getIRfNamedElement();
			ElementPath hierarchicalPath = hidObject.getHierarchicalPath(namedElementToBeSearched,originalPath, manager);
			if (hierarchicalPath == null) return null;
			
			ELInstance resolved = ELUtils.resolvePathToInstance(originalPath, hierarchicalPath, manager,false);
			if (resolved == null) return null;

			// A new child is cached only the first time, meaning not when the node already is such
			// a child, and never for identifiers qualified as hidden.
			if (!hasHierarchicalAccess && !associatedHidObject.hasQualifier(HidQualifierCache.HIDDEN)) {
				addHierarchicaPathNode(node, associatedHidObject, resolved);
			}
			return resolved.getHierarchyPath();
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}		
	}

	/**
	 * The new child covers the identifier's name from its offset; an identifier at offset 200
	 * named u_core gives a region of length 6. It is added straight into the node's children list
	 * and mapped to the instance's hierarchy path.
	 */
	private void addHierarchicaPathNode(RegionTreeNode node, Hid associatedHidObject, ELInstance resolvedInstance) {
		ElementPath pathFor = resolvedInstance.getHierarchyPath();
		RegionTreeNode newChild = createHierarchicalNode(node, associatedHidObject.getOffset(), associatedHidObject.getName().length());
		node.getChildren().add(newChild);
		leafPaths.put(newChild, pathFor);
	}
	
	/**
	 * Rebuild when the path map is null or empty or the tree is dirty; updateFor and
	 * getPathFromElement check only for null, so an empty map does not trigger a rebuild there.
	 */
	protected boolean shouldRecompute() {
		if (hasPaths() && !isDirty()) {
			return false;
		}
		return true;
	}
	
	protected RegionTreeNode getInstanceNodeChild(RegionTreeNode parentNode, int offset,
			IDesignPathProvider designPathProvider) {

		// The parent's path, without instance scope, is passed as context only for nodes in an
		// including-file chain; otherwise null is passed.
		return parentNode.computeInstanceChildNode(offset, 
					designPathProvider, 
					isNodeInIncludingFileChain(parentNode) ? internalGetPath(parentNode, false) : null);
	}
	
	/**
	 * Associates the corresponding design path for the node if it is a valid one.
	 * @param node
	 */
	protected void associateInstancePath(RegionTreeNode node) {
		IDesignPathProvider designPathProvider = getDesignPathProvider();
		if (designPathProvider == null) {
			return;
		}
		if (node == null || !designPathProvider.isInstanceDef(node.getAssociatedDef())) {
			return;
		}
		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(getProject());
		if (memory == null) {
			return;
		}
		
		RegionTreeNode parentNode = node.getParent();
		if (parentNode == null) {
			return;
		}
		if (isRoot(parentNode) 
				&& !isRootFromInclude(parentNode)) {
			return;
		}
		ElementPath prefix = getPathFor(parentNode.getAssociatedDef());
		if (prefix == null) {
			return;
		}
		ElementPath instancePath = null; 
		for (IRfNamedElement designElem : designPathProvider.getNamedElementsSet(node.getAssociatedDef())) {
			instancePath = IDesignPathProviderCommon.getPathPrefixedBy(memory, prefix, designElem, true);
			if (instancePath != null) {
				break;
			}
		}
		addPath(node.getAssociatedDef(), instancePath);
	}
	
	protected boolean isElaborated(IRfDefElement associatedDef) {
		if (getPathFor(associatedDef) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when the built tree has at least one top-level design element, whether elaborated or
	 * not.
	 */
	public boolean hasDesignElements() {
		if (root == null || !root.hasChildren()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Checks only the root's direct children for a non-null stored path.
	 */
	public boolean hasElaboratedDesignElements() {
		if (root != null && root.hasChildren()) {
			for (RegionTreeNode child : root.getChildren()) {
				if (paths.get(child.getAssociatedDef()) != null) {
					return true;
				}
			}
		}
		return false;
	}

	
	public abstract ElementPath getPathFromScope();
	
	/**
	 * Drops every reference including the host; isDirty is left unchanged.
	 */
	public synchronized void clean() {
		bcHost = null;
		root = null;
		paths = null;
		nodes = null;
		leafPaths = null;
	}
	
	/**
	 * Replaces the maps with empty ones and sets the dirty flag, so shouldRecompute forces a
	 * rebuild. nodes is left null until initializeNodes runs again.
	 */
	protected void internalClean()
	{
		isDirty = true;
		root = null;
		paths = new LinkedHashMap<IRfDefElement, ElementPath>(1);
		leafPaths = new LinkedHashMap<RegionTreeNode, ElementPath>(1);
		nodes = null;
	}

	/**
	 * The build result is ignored, and the returned collection is a live view of the map's values.
	 */
	public synchronized Collection<ElementPath> testGetAllPaths()
	{
		if (paths == null || paths.isEmpty() || isDirty)
		{
			computeAndPopulateRegionTree();
		}
		
		return paths.values();
	}
	
	public synchronized boolean testIsDirty()
	{
		return isDirty;
	}

	/**
	 * Returns the stored path for an element declared in the editor's current file. Instance
	 * declarations without a registered node get one computed from the enclosing node at the
	 * declaration's start offset and their path associated first. Declarations whose enclosing
	 * node is the root yield null.
	 */
	public synchronized ElementPath getPathFromElement(	IRfNamedElement namedElementForName)
	{
		if (getPaths() == null || isDirty()) {
			boolean succ = computeAndPopulateRegionTree();
			if (!succ) {
				return null;
			}
		}
		
		if (namedElementForName == null || getPaths() == null) {
			return null;
		}
		
		IDVTBreadcrumbTextHost bcHost = getBcHost();
		DVTEditor editor = null;
		if (bcHost instanceof DVTEditor) {
			editor = (DVTEditor) bcHost;
		} else {
			return null;
		}
		
		IRfDefElement nameDefElement = namedElementForName.getDeclaration();
		if (nameDefElement == null || editor.getCurrentFile() == null 
				|| !editor.getCurrentFile().equals(nameDefElement.getFileAdapter())) {
			return null;
		}
		
		IDesignPathProvider designPathProvider = getDesignPathProvider();
		if (designPathProvider == null) {
			return null;
		}
		
		if (designPathProvider.isInstanceDef(nameDefElement) && !hasNodeFor(nameDefElement)) {
			// find the node associated to the instance
			RegionTreeNode parent = getNodeAtOffset(getRoot(), nameDefElement.getStartOffset());
			if (parent == null || isRoot(parent)) {
				return null;
			}
			IRfDefElement parentElement = parent.getAssociatedDef();
			if (parentElement == null) {
				return null;
			}
			RegionTreeNode instanceNode = parent.computeInstanceChildNode(nameDefElement.getStartOffset(), 
					designPathProvider, null);
			if (instanceNode != null) {
				addNode(instanceNode.getAssociatedDef(), instanceNode);
				associateInstancePath(instanceNode);
			}
		}
		
		ElementPath elementPath = getPathFor(nameDefElement);
		if (elementPath == null) {
			return null;
		}

		return elementPath;
	}
	
	/**
	 * Builds the tree and path map; a false result makes each query that needs a rebuild return
	 * null.
	 */
	protected abstract boolean computeAndPopulateRegionTree();
	
	protected abstract boolean buildActualTree(Collection<?> namedElements,
			RegionTreeNode parent, Set<IRfNamedElement> processedElements, IProgressMonitor monitor);
	
	protected abstract Set<RegionTreeNode> preserveOldPaths(Set<IRfNamedElement> processedElements, IProgressMonitor monitor);
	
	/**
	 * updateFor calls this with a fresh node set, includeLeafPath set to true and no monitor.
	 */
	protected abstract void addElementPath(IRfDefElement defElem, ElementPath path, Set<RegionTreeNode> nodesReference,
			boolean includeLeafPath, IProgressMonitor monitor);
}
