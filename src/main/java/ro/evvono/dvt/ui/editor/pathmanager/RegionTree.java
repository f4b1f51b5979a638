/*
 * Builds a tree of region nodes that mirrors the definition elements of the file open in a DVT
 * editor, then attaches an elaborated design path to each node so that editor offsets can be
 * resolved to design bindings. computeAndPopulateRegionTree checks its preconditions, picks the
 * file instance and include-scope path, builds the node tree, and collects the bindings of
 * top-level definitions. When the file instance is unchanged it replays still-valid old leaf
 * paths; findAndAssociateNewPaths then searches paths for the remaining top bindings. The fields
 * fileInstance and pathFromInclude are shared by these steps. Cancellation of the running
 * DPMNotificationJob's monitor aborts the work through internalClean.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Region tree that maps the definitions of the edited file to elaborated design paths.
 */
@SuppressWarnings("restriction")
class RegionTree extends RegionTreeCommon {

	/**
	 * File instance chosen by updateFileInstance; it scopes every binding lookup and filters leaf
	 * paths, and it is reset to null by clean or when found invalid after path association.
	 */
	private IDVTFileInstance fileInstance;
	/**
	 * Once updateFor sets this, a file instance obtained for the first time is not reported as a
	 * change, so old leaf paths get replayed instead of discarded.
	 */
	private boolean isDeprecatedFileInstance;
	/**
	 * Elaborated path of the scope that includes the edited file; returned by getPathFromScope and
	 * cleared by internalClean, so a cancelled run leaves it null.
	 */
	private ElementPath pathFromInclude;
	/**
	 * Cached at construction and refreshed from the editor on every computation; served by
	 * getCachedEditorInput.
	 */
	private IEditorInput editorInput;
	
	public RegionTree(IDVTBreadcrumbTextHost breadcrumbTextHost) {
		super(breadcrumbTextHost);
		editorInput = breadcrumbTextHost.getEditorInput();
	}
	
	@Override
	protected boolean computeAndPopulateRegionTree() {
		try {
			
			// A monitor exists only when this runs inside a DPMNotificationJob; otherwise it stays
			// null and every cancellation check below is skipped.
			IProgressMonitor monitor = null;
			Job currentJob = Job.getJobManager().currentJob();
			if(currentJob instanceof DPMNotificationJob){
				monitor = ((DPMNotificationJob)currentJob).getMonitor();
			}
			
			IDVTBreadcrumbTextHost bcHost = getBcHost();
			// Each failed precondition clears the DESIGN_PATH_MANAGER_READY objection before
			// returning false; the cancellation exit below returns without clearing it.
			if (!(bcHost instanceof DVTEditor)) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return false;
			}
			DVTEditor dvtEditor = (DVTEditor) bcHost;
			
			editorInput = dvtEditor.getEditorInput();
			
			IFile editorFile = dvtEditor.getCurrentFile();
			if (editorFile == null) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return false;
			}
			
			IProject project = editorFile.getProject();
			if (project == null) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return false;
			}
			
			IDesignPathProvider dpProvider = getDesignPathProvider();
			if (dpProvider == null) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return false;
			}
			
			if (!DVTPlugin.getDefault().collect().c(project, dpProvider.getLangNature())) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return false;
			}
			
			IRfFileDef fileDef = dpProvider.getFileDef(project, editorFile);
			if (fileDef == null) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return false;
			}
			
			IDocument document = dvtEditor.getDocument();
			if (document == null) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return false;
			}
			
			if(monitor != null && monitor.isCanceled()){
				return false;
			}
			
			// Must run before the include-path fallback, which reads fileInstance; the returned
			// flag later decides whether old leaf paths are replayed.
			boolean fileInstanceChanged = updateFileInstance(project, editorFile, fileDef);
			Collection<?> rfChildren = fileDef.getChildren();

			// The include scope of the file is tried first; if it gives nothing, the first design
			// path of the file instance's scope is used.
			pathFromInclude = dpProvider.getPathFromIncludeScope(editorFile, true);
			if (pathFromInclude == null && fileInstance != null) {
				IRfNamedElement fileInstanceScope = dpProvider.getScopeFromFileInstance(fileInstance);
				pathFromInclude = dpProvider.getFirstPathFor(fileInstanceScope, project);
			}
			
			// A file definition without children is reported as a success with an empty tree and
			// the dirty flag cleared.
			if (rfChildren == null) {
				setDirty(false);
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return true;
			}
			
			// getRootDef reads pathFromInclude, so it has to follow the assignment above; an
			// encrypted root stops the build.
			IRfDefElement root = getRootDef(fileDef);
			if (root != null && root.isInsideEncrypted()) {
				return false;
			}
	    	
	    	// These three calls set up a fresh root and empty path and node maps before the tree
	    	// is rebuilt.
	    	createRoot(document, root, fileDef);	    	
	    	initializePaths();
	    	initializeNodes();

	    	if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return false;
			}
	    	
	    	// The root definition is appended after the file's own children so it is also placed
	    	// under the root node and contributes a top binding.
	    	Collection<Object> children = new ArrayList<Object>(rfChildren);
	    	children.add(root);
	    	
	    	// top bindings will either be add at class level or at this.fileInstance scope 
	    	Set<IRfNamedElement> topBindings = new LinkedHashSet<IRfNamedElement>();
			if (!buildActualTree(children, getRoot(), topBindings, monitor)) {
				return false;
			}
			setDirty(false);
			
			Set<RegionTreeNode> visited = new HashSet<RegionTreeNode>();
			// With an unchanged file instance, old leaf paths are replayed and the nodes they
			// reach are marked visited; after a change the search starts from an empty visited
			// set.
			if (!fileInstanceChanged) {
				visited = preserveOldPaths(topBindings, monitor);
			}
			
			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return false;
			}

			// Nothing left to search when preserveOldPaths removed every top binding and at least
			// one path is stored.
			if (topBindings.isEmpty() && hasPaths()) {
				ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
				return true;
			}
			
			findAndAssociateNewPaths(editorFile, topBindings, visited, monitor);
			
			ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
			return true;
			
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}
	
	/**
	 * Without an include path the file definition itself is the root; otherwise the root is the
	 * declaration bound to the elaborated instance at pathFromInclude, and any missing step yields
	 * null.
	 */
	private IRfDefElement getRootDef(IRfFileDef fileDef) {
		if (pathFromInclude == null) {
			return  (fileDef instanceof IRfDefElement) ? (IRfDefElement) fileDef : null;
		}
		
		IProject project = getProject();
		if (project == null) {
			return null;
		}
		
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(project);
		if (elMemory == null) {
			return null;
		}
		
		ELInstance instanceFor = elMemory.instanceFor(pathFromInclude);
		if (instanceFor == null) {
			return null;
		}
		
		IRfNamedElement binding = instanceFor.getBinding(false);
		if (binding == null) {
			return null;
		}
		
		return binding.getDeclaration();
	}
	
	private void findAndAssociateNewPaths(IFile editorFile, Set<IRfNamedElement> topBindings, 
			Set<RegionTreeNode> visited, IProgressMonitor monitor) {

		try {
			IDesignPathProvider dpProvider= getDesignPathProvider();
			if (dpProvider == null) {
				return;
			}

			Map<IRfDefElement, ElementPath> paths = getPaths();

			IRfNamedElement scopeFromFileInstance = dpProvider.getScopeFromFileInstance(fileInstance);
			ElementPath pathFromIncludeScope = dpProvider.getPathFromIncludeScope(editorFile, true);
			// With both a file-instance scope and an include path, the scope's declaration is
			// mapped directly and dropped from the search; with the scope alone it is added to the
			// bindings to search.
			if (scopeFromFileInstance != null && pathFromIncludeScope != null) {
				topBindings.remove(scopeFromFileInstance);
				paths.put(scopeFromFileInstance.getDeclaration(), pathFromIncludeScope);
			} else if (scopeFromFileInstance != null) {
				topBindings.add(scopeFromFileInstance);
			}

			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return;
			}
			
			// The shared paths map and the remaining top bindings go to the provider; the lookups
			// below read path entries from this same map.
			dpProvider.populateInstanceMap(paths, topBindings, pathFromInclude, getProject());

			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return;
			}
			
			// pathFromInclude falls back first to the include-scope path, then to the path stored
			// for the file-instance scope's declaration.
			if (pathFromInclude == null) {
				pathFromInclude = pathFromIncludeScope;
			}

			if (pathFromInclude == null && scopeFromFileInstance != null) {
				pathFromInclude = paths.get(scopeFromFileInstance.getDeclaration());
			}
			
			for (IRfNamedElement topElement: topBindings) {
				if (monitor != null && monitor.isCanceled()) {
					internalClean();
					return;
				}
				
				if (topElement == null) {
					continue;
				}
				if (topElement.isInsideEncrypted()) {
					continue;
				}

				IRfDefElement topDeclaration= topElement.getDeclaration();
				if (topDeclaration == null) {
					continue;
				}

				// Declarations whose nodes were already reached while replaying old paths are
				// skipped.
				if (visited.contains(getNode(topDeclaration))) {
					continue;
				}
				// add paths from sub-tree of top segment
				HashSet<RegionTreeNode> tempVisited = new HashSet<RegionTreeNode>();
				// A fresh visited set per top element keeps one element's walk from blocking
				// another's; leaf paths are computed here.
				addElementPath(topDeclaration, paths.get(topDeclaration), tempVisited, true, monitor);
			}

			IELMemory elMemory= RfMixedLangManager.getInstance().getELMemory(getProject());
			if (elMemory == null) {
				return;
			}

			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return;
			}
			
			// Dropping leaves without an elaborated instance also guarantees instanceFor is
			// non-null for the entries the next filter dereferences.
			getLeafPaths().entrySet().removeIf(
					e-> elMemory.instanceFor(e.getValue()) == null);

			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return;
			}
			
			
			// A valid file instance keeps only leaves whose instance description lies in its
			// scope; an invalid one is discarded.
			if (fileInstance != null && fileInstance.isValid()) {
				// remove from leaf paths those that don't have file index within scope
				getLeafPaths().entrySet().removeIf(
						e-> !fileInstance.isInstanceInScope(elMemory.instanceFor(e.getValue()).getDescription()));

			} else {
				fileInstance= null;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Updates the {@link #fileInstance} field for the given file.
	 * @return whether the file instance is considered changed.
	 */
	private boolean updateFileInstance(IProject project, IFile file, IRfFileDef fileDef) {
		
		try {
			if (project == null || file == null || fileDef == null) {
				return false;
			}
			
			IDesignPathProvider dpProvider= getDesignPathProvider();
			if (dpProvider == null) {
				return  false;
			}		

			boolean fileInstanceChanged = false;
			// First lookup counts as a change unless updateFor has marked the instance deprecated.
			if (fileInstance == null) {
				fileInstance= dpProvider.getFileInstance(file, true);
				fileInstanceChanged = !isDeprecatedFileInstance;
			} else if (!fileInstance.isValid()) {
				List<? extends IDVTFileInstance> fileInstances= 
						RfMixedLangManager.getInstance().getFileInstances(project, fileDef.getParserPath());
				if (fileInstances == null || fileInstances.isEmpty()) {
					return false;
				} else {
					for(IDVTFileInstance fi : fileInstances) {
						if (fi.getIndex() == fileInstance.getIndex()) {
							fileInstance= fi;
							break;
						}
					}

					if (!fileInstance.isValid()) {
						fileInstance= fileInstances.get(0);
					}
				}
			} else {
				// A valid instance is replaced only by a different valid candidate object, which
				// counts as a change.
				IDVTFileInstance fileInstanceCandidate= dpProvider.getFileInstance(file, false);
				if (fileInstanceCandidate != null && fileInstanceCandidate.isValid() && 
						fileInstanceCandidate != fileInstance) {
					fileInstance= fileInstanceCandidate;
					fileInstanceChanged = true;
				}
			}

			// The FILE_INSTANCE_QN session property is cleared after each update that reaches this
			// point.
			file.setSessionProperty(IDVTConstants.FILE_INSTANCE_QN, null);
			return fileInstanceChanged;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}

	@Override
	protected boolean buildActualTree(Collection<?> children, RegionTreeNode parent, Set<IRfNamedElement> bindingsToFind, IProgressMonitor monitor) {
		try {
			if (children == null || children.isEmpty()) {
				return true;
			}
			
			IDesignPathProvider dpProvider= getDesignPathProvider();
			if (dpProvider == null) {
				return  false;
			}
			
			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return false;
			}
			
			for(Object child: children) {
				if (monitor != null && monitor.isCanceled()) {
					internalClean();
					return false;
				}
				
				if (!(child instanceof IRfDefElement)) {
					continue;
				} 
				
				if (!dpProvider.validDesignScope(child)) {
					continue;
				}

				IRfDefElement childDef = (IRfDefElement)child;
				if (childDef.isInsideEncrypted()) {
					continue;
				}
				if (monitor != null && monitor.isCanceled()) {
					internalClean();
					return false;
				}
				
				RegionTreeNode childNode = RegionTreeNode.getChildNode(parent, childDef);
				parent.addChild(childNode);
			
				addNode(childDef, childNode);

				if (isRoot(parent) && bindingsToFind != null) {
					bindingsToFind.add(dpProvider.getBindingInScope(childDef, fileInstance));
				}
				
				if (monitor != null && monitor.isCanceled()) {
					internalClean();
					return false;
				}
				
				Collection<?> childrenDefs= childDef.getChildren();
				if (childrenDefs != null) {
					if (!buildActualTree(childrenDefs, childNode, bindingsToFind, monitor)) {
						return false;
					}
				}
			}
			
			return true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}

	@Override
	protected void addElementPath(IRfDefElement def, ElementPath path, Set<RegionTreeNode> visited, boolean computeLeafs, IProgressMonitor monitor) {
		try {
			if (getPaths() == null || path == null || visited == null) {
				return;
			}
			
			RegionTreeNode node = getNode(def);
			if (node == null) {
				return;
			}

			// Paths are normalized to elaboration form before they are stored or trimmed.
			path= path.toElaborationForm();

			addPath(def, path);
			visited.add(node);

			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return;
			}
			
			if (node.isValidLeaf(getDesignPathProvider()) && computeLeafs) {
				addLeafPath(node, path);
			}
			
			List<RegionTreeNode> children = node.getChildren();
			for(RegionTreeNode child: children) {
				if (monitor != null && monitor.isCanceled()) {
					internalClean();
					return;
				}
				
				computeSubtreeFromPath(path, visited, child, false, computeLeafs, monitor);
			}
	
			path = (path == null) ? null : path.removeLastSegment();
			computeSubtreeFromPath(path, visited, node.getParent(), true, computeLeafs, monitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	private boolean computeSubtreeFromPath(ElementPath path, Set<RegionTreeNode> visited, 
			RegionTreeNode node, boolean recomputePath, boolean computeLeafs, IProgressMonitor monitor) {

		try {
			if (node == null || isRoot(node)){
				return true;
			}
			if (getPaths() == null) {
				return true;
			}
			
			IDesignPathProvider dpProvider= getDesignPathProvider();
			if (dpProvider == null) {
				return true;
			}

			if (visited.contains(node)) {
				return true;
			}
			
			visited.add(node);
			
			// Hierarchical access nodes get a path computed from their offset and are stored as
			// leaves when leaf computation is on; false stops the upward walk from this branch.
			if (node.isHierarchicalAccess()) {
				if (computeLeafs) {
					ElementPath pathFor = computeHierarchicalAccessNodePath(node, node.getOffset());
					getLeafPaths().put(node, pathFor);
				}
				return false;
			}
			
			IRfDefElement associatedDef = node.getAssociatedDef();
			if (associatedDef == null) {
				return false;
			}
	
			// Going down, the path is derived from the parent's prefix; going up, the already
			// trimmed path is used as is.
			if (!recomputePath && path != null) {
				path = findPathFromPrefix(path, associatedDef, dpProvider, monitor);
			}
			addPath(associatedDef, path);
			
			if (path != null && computeLeafs && node.isValidLeaf(dpProvider)) {
				addLeafPath(node, path);
			}
			
			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return false;
			}
			
			// Without a path, the node's subtree is marked unelaborated, and the null path is
			// carried on to the children and the parent.
			if (path == null) {
				markUnelabSubtreeFor(node, computeLeafs);
			}
			
			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return false;
			}
	
			List<RegionTreeNode> children = node.getChildren();
			for(RegionTreeNode child: children) {
				computeSubtreeFromPath(path, visited, child, false, computeLeafs, monitor);
			}
	
			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return false;
			}			
			
			path = (path == null) ? null : path.removeLastSegment();
			return computeSubtreeFromPath(path, visited, node.getParent(), true, computeLeafs, monitor);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}


	@Override
	protected Set<RegionTreeNode> preserveOldPaths(Set<IRfNamedElement> topBindings, IProgressMonitor monitor) {
		Set<RegionTreeNode> visited = new HashSet<RegionTreeNode>();
		
		try {
			IELMemory elMemory= RfMixedLangManager.getInstance().getELMemory(getProject());
			if (elMemory == null) {
				return visited;
			}

			LinkedHashMap<RegionTreeNode, ElementPath> newLeafPaths = new LinkedHashMap<RegionTreeNode, ElementPath>();

			Set<Entry<RegionTreeNode, ElementPath>> leafsEntrySet = getLeafPaths().entrySet();

			for(Entry<RegionTreeNode, ElementPath> e: leafsEntrySet) {
				if (monitor != null && monitor.isCanceled()) {
					internalClean();
					return null;
				}
				
				ElementPath oldLeafPath = e.getValue();
				ELInstance instance = elMemory.instanceFor(oldLeafPath);
				if (instance == null) {
					continue;
				}

				
				IRfNamedElement binding=  instance.getBinding(e.getKey().isStripToEntity());
				if (binding == null) {
					continue;
				}
				
				IRfDefElement def= binding.getDeclaration();
				if (def == null) {
					continue;
				}
				
				boolean hasSamePath= hasSamePath(oldLeafPath, def);
				if (hasNodeFor(def) && !hasSamePath) {
					addElementPath(def, oldLeafPath, visited, false, monitor);
					newLeafPaths.put(getNode(def), oldLeafPath);
				}
				
				if (hasSamePath) {
					visited.add(getNode(def));
				}
			}
			// The leaf map is replaced by only the entries re-spread above.
			setLeafPaths(newLeafPaths);

			// Top bindings whose declaration nodes were reached need no new search and are
			// removed.
			for(Iterator<IRfNamedElement> it= topBindings.iterator(); it.hasNext();) {
				if (monitor != null && monitor.isCanceled()) {
					internalClean();
					return null;
				}
				
				IRfNamedElement topBinding= it.next();
				
				if (topBinding == null) {
					continue;
				}

				IRfDefElement bindingDeclaration= topBinding.getDeclaration();
				if (bindingDeclaration != null && visited.contains(getNode(bindingDeclaration))) {
					it.remove();
				}
			}

			// Remaining bindings are left for findAndAssociateNewPaths; only when none remain does
			// the root get its include path here.
			if (!topBindings.isEmpty()) {
				return visited;
			}

			if (monitor != null && monitor.isCanceled()) {
				internalClean();
				return null;
			}
			
			IDesignPathProvider dpProvider= getDesignPathProvider();
			if (dpProvider == null) {
				return visited;
			}
			
			IDVTBreadcrumbTextHost bcHost= getBcHost();
			if (!(bcHost instanceof DVTEditor)) {
				return visited;
			}
			
			RegionTreeNode root= getRoot();
			if (root == null) {
				return visited;
			}
			
			IRfDefElement rootDef= root.getAssociatedDef();
			if (rootDef == null) {
				return visited;
			}

			
			// A stored include path with an elaborated instance is reused for the root; otherwise
			// the include path is fetched again from the editor's provider.
			if (elMemory.hasInstanceFor(pathFromInclude, 1)) {
				addPath(rootDef, pathFromInclude);
			} else {
				DVTEditor editor= (DVTEditor)bcHost;
				pathFromInclude = editor.getDesignPathProvider().getPathFromIncludeScope(editor.getCurrentFile(), true);
				if (pathFromInclude != null) {
					addPath(rootDef, pathFromInclude);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return visited;
	}

	@Override
	public synchronized void updateFor(ElementPath path) {
		try {
			super.updateFor(path);

			isDeprecatedFileInstance = true;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	public ElementPath getPathFromScope() {
		return pathFromInclude;
	}

	/**
	 * Recomputes the tree first when it has no paths or is dirty, then returns the binding of the
	 * node at the offset. Hierarchical access nodes resolve to their parent, and encrypted
	 * definitions give null.
	 */
	public synchronized IRfNamedElement getElementFor(int offset) {
		if  (!hasPaths() || isDirty()) {
			if (!computeAndPopulateRegionTree()) {
				return null;
			}
		} 
		
		IDesignPathProvider dpProvider= getDesignPathProvider();
		if (dpProvider == null) {
			return null;
		}

		RegionTreeNode root= getRoot();
		if (root == null) {
			return null;
		}
		
		RegionTreeNode node = getNodeAtOffset(root, offset);
		if (node == null) {
			return null;
		} else {
			if (node.isHierarchicalAccess()) {
				node = node.getParent();
			}
		}
		
		boolean rootHasChildren = root.hasChildren();
		// An offset that lands on the root resolves to the first child's binding when it lies at
		// or before that child or when the root has one child. For example, with children at
		// offsets 10 and 50, offset 5 gives the first child's binding and offset 30 gives the root
		// definition's binding.
		if (isRoot(node) && rootHasChildren) {
			List<RegionTreeNode> rootChildren= root.getChildren();
			RegionTreeNode firstChild= rootChildren.get(0);
			if (firstChild == null) {
				return null;
			}

			IRfDefElement nodeAssociatedDef= getNodeAssociatedDef(firstChild, false);
			if (nodeAssociatedDef != null && 
					nodeAssociatedDef.isInsideEncrypted()) {
				return null;
			}
			
			if (offset <= firstChild.getOffset()) {
				return dpProvider.getBindingInScope(nodeAssociatedDef, fileInstance);
			} 
			
			if (rootChildren.size() == 1) {
				return dpProvider.getBindingInScope(nodeAssociatedDef, fileInstance);
			} 
		
			IRfDefElement associatedDef= node.getAssociatedDef();
			
			return  (associatedDef == null || !associatedDef.isInsideEncrypted()) ?
					dpProvider.getBindingInScope(associatedDef, fileInstance) : null;
		}

		IRfDefElement nodeAssociatedDef= getNodeAssociatedDef(node, false);
		return (nodeAssociatedDef == null || !nodeAssociatedDef.isInsideEncrypted()) ?
				dpProvider.getBindingInScope(nodeAssociatedDef, fileInstance) : null;
	}
	
	public IDVTFileInstance getFileInstance() {
		return fileInstance;
	}

	public IEditorInput getCachedEditorInput() {
		return editorInput;
	}
	
	@Override
	public synchronized void clean() {
		// The INHIBIT_DPM_UPDATE_QN session property is cleared before the base clean, and a
		// failure doing so is ignored.
		IDVTBreadcrumbTextHost bcHost= getBcHost();
		if (bcHost instanceof DVTEditor) {
			IFile currentFile= ((DVTEditor)bcHost).getCurrentFile();
			if (currentFile != null) {
				try {
					currentFile.setSessionProperty(IDVTConstants.INHIBIT_DPM_UPDATE_QN, null);
				} catch (CoreException e) {
					// silent catch
				}
			}
		}
		super.clean();
		fileInstance= null;
	}

	@Override
	protected void internalClean() {
		// Also drops the include path, so a cancelled computation leaves getPathFromScope
		// returning null.
		super.internalClean();
		pathFromInclude = null;
	}
}
