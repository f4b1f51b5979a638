/*
 * Holds per-project frozen flags and a map from breadcrumb hosts to region trees, and answers
 * path, region and element queries from those trees. A host must be registered through
 * registerEditor before queries return data. A new tree starts dirty, and each query's
 * computeIfDirty flag decides whether a dirty tree may be read. A frozen or null project cuts a
 * query short with FROZEN_MANAGER_EL_PATH, null or false. Further helpers combine tree lookups
 * with the project's elaboration memory: they strip trailing generate-block segments, decide
 * whether an instance scope is appended, and turn a path into its design elements.
 */
package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

public abstract class DesignPathManagerCommon {
	/**
	 * Keyed by project name. A missing entry means not frozen, so remove and unfreeze give the
	 * same isFrozen answer.
	 */
	private Map<String, Boolean> isFrozenMap;

	/**
	 * One tree per host; a non-null entry is what isRegistered checks.
	 */
	private Map<IDVTBreadcrumbTextHost, RegionTreeCommon> bcHostMapping = new HashMap<>();

	/**
	 * Path queries on a frozen project return this empty path instead of null.
	 */
	public static final ElementPath FROZEN_MANAGER_EL_PATH = ElementPath.EMPTY_PATH;

	protected DesignPathManagerCommon() {
		isFrozenMap = new ConcurrentHashMap<>();
	}

	/**
	 * Is the <i>Frozen</i> flag set for the given {@link IProject}
	 *
	 * @param project
	 * @return true - if the flag is set or no project is given<br>
	 * 		false - otherwise
	 */
	public boolean isFrozen(IProject project) {
		// A null project counts as frozen, so queries for a host without a project return the
		// frozen result.
		if(project == null)
			return true;
		Boolean isFrozen = isFrozenMap.get(project.getName());
		if (isFrozen == null)
			return false;
		return isFrozen;
	}

	public void freeze(IProject project) {
		if (project == null)
			return;
		isFrozenMap.put(project.getName(), true);
	}

	public void unfreeze(IProject project) {
		if (project == null)
			return;
		isFrozenMap.put(project.getName(), false);
	}

	public void remove(IProject project) {
		if (project == null)
			return;
		isFrozenMap.remove(project.getName());
	}

	/**
	 * Returns the live entry view, so changes made through it change the registrations.
	 */
	protected Set<Map.Entry<IDVTBreadcrumbTextHost, RegionTreeCommon>> getEntrySet() {
		return bcHostMapping.entrySet();
	}

	protected RegionTreeCommon getTree(IDVTBreadcrumbTextHost bcHost) {
		return bcHostMapping.get(bcHost);
	}

	protected void putTree(IDVTBreadcrumbTextHost bcHost, RegionTreeCommon tree) {
		bcHostMapping.put(bcHost, tree);
	}

	public boolean isRegistered(IDVTBreadcrumbTextHost bcHost) {
		if (bcHostMapping.get(bcHost) != null)
			return true;

		return false;
	}

	public void setDirty(IDVTBreadcrumbTextHost bcHost, boolean isDirty) {
		RegionTreeCommon editorTree = bcHostMapping.get(bcHost);
		if (editorTree == null) {
			return;
		}
		editorTree.setDirty(isDirty);
	}

	/**
	 * Eligible means a DVTEditor that has both a current file and a design path provider.
	 */
	public boolean isEligible(IDVTBreadcrumbHost bcHost) {
		if (!(bcHost instanceof DVTEditor dvtEditor))
			return false;
		IFile currentFile = dvtEditor.getCurrentFile();
		if (currentFile == null)
			return false;
		if (dvtEditor.getDesignPathProvider() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Every outcome, whether ineligible, already registered or newly registered, clears the ready
	 * objection. A new tree starts dirty, so queries with computeIfDirty false return null until
	 * it has been computed.
	 */
	public void registerEditor(IDVTBreadcrumbTextHost bcHost) {
		if (!isEligible(bcHost)) {
			ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
			return;
		}
		RegionTreeCommon editorTree = bcHostMapping.get(bcHost);
		if (editorTree != null) {// this editor is already registered
			ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
			return;
		}
		editorTree = new RegionTree(bcHost);
		editorTree.setDirty(true);
		bcHostMapping.put(bcHost, editorTree);
		ObjectionManager.getInstance().clear(Objection.DESIGN_PATH_MANAGER_READY);
	}

	public void unregister(IDVTBreadcrumbTextHost bcHost) {
		if (!isEligible(bcHost)) {
			return;
		}
		RegionTreeCommon editorTree = bcHostMapping.get(bcHost);
		if (editorTree == null) {// this editor is not registered/already deregistered
			return;
		}
		// The tree is cleaned before its mapping is dropped.
		editorTree.clean();
		bcHostMapping.remove(bcHost);
	}

	/**
	 * Uses offset 0 and parentIfNotElab true, and never reads a dirty tree.
	 */
	public ElementPath getPathFor(IDVTBreadcrumbTextHost bcHost) {
		return getPathFor(bcHost, 0, true, false);
	}

	/**
	 * Checks run in a fixed order: frozen project first, then a missing tree, then a dirty tree
	 * the caller won't accept.
	 */
	public ElementPath getPathFor(IDVTBreadcrumbTextHost bcHost, int offset, boolean parentIfNotElab,
			boolean computeIfDirty) {
		if (isFrozen(bcHost.getProject()))
			return FROZEN_MANAGER_EL_PATH;
		RegionTreeCommon editorTree = bcHostMapping.get(bcHost);
		if (editorTree == null)
			return null;
		if (editorTree.isDirty() && !computeIfDirty)
			return null;
		return editorTree.getPathFromOffset(offset, parentIfNotElab, false, false);
	}

	/**
	 * A null host, a frozen project, a missing tree or an unaccepted dirty tree all give null.
	 */
	public IRegion getRegionFor(IDVTBreadcrumbHost bcHost, int offset, boolean computeIfDirty) {
		if (bcHost == null)
			return null;
		if (isFrozen(bcHost.getProject()))
			return null;
		RegionTreeCommon hostTree = bcHostMapping.get(bcHost);
		if (hostTree == null)
			return null;
		if (hostTree.isDirty() && !computeIfDirty)
			return null;
		return hostTree.getRegion(offset);
	}

	public boolean hasElaboratedDesignElements(IDVTBreadcrumbHost bcHost) {
		if (isFrozen(bcHost.getProject()))
			return false;
		RegionTreeCommon hostTree = bcHostMapping.get(bcHost);
		if (hostTree == null)
			return false;
		return hostTree.hasElaboratedDesignElements();
	}

	public abstract void updateFor(IDVTBreadcrumbTextHost bcHost, ElementPath path);

	/**
	 * Walks up from the end of the path while the elaborated instance's binding is not the
	 * element's enclosing scope, removing the last segment only while the current path is a
	 * generate block. Example: if x.u1.g[0] is a generate block whose binding differs, and x.u1 is
	 * bound to the scope, the result is x.u1. Null or empty paths, a missing project, block
	 * elements, no memory or no instance leave the path unchanged.
	 */
	public ElementPath removeTrailingGenerateSegments(IProject project, IRfNamedElement element,
			ElementPath pathFromOffset) {
		if (element == null || pathFromOffset == null || pathFromOffset.isEmpty() || project == null
				|| element instanceof IRfBlockElement) {
			return pathFromOffset;
		}

		IELMemory memory = RfMixedLangManager.getInstance().getELMemory(project);
		if(memory == null)
			return pathFromOffset;
		ELInstance instance = memory.instanceFor(pathFromOffset);

		if (instance == null)
			return pathFromOffset;

		IRfScopeElement enclosingScope = element.getEnclosingScope();
		// When the enclosing scope is a VHDL entity, the binding is requested with stripToEntity
		// set, so it can equal that entity scope.
		boolean stripToEntity = IRfNamedElement.ElementKind.VHDL_ENTITY == DesignUtils.getDesignKind(enclosingScope);
		IRfNamedElement binding = instance.getBinding(stripToEntity);

		// strip generate block segments until the binding matches the element's enclosing scope
		while(binding != enclosingScope) {
			// Stripping stops at the first segment that is not a generate block, even if the
			// binding still differs.
			if (!memory.isGenerateBlock(pathFromOffset))
				return pathFromOffset;
			pathFromOffset = pathFromOffset.removeLastSegment();
			if(pathFromOffset.isEmpty())
				return pathFromOffset;
			// A prefix with no elaborated instance ends the stripping.
			instance = memory.instanceFor(pathFromOffset);
			if (instance == null)
				return pathFromOffset;

			binding = instance.getBinding(stripToEntity);
		}

		return pathFromOffset;
	}

	/**
	 * True for instance elements. A hierarchical element is judged by its first segment, and a def
	 * scope is replaced by its named element. For an instance scope, the enclosing scopes are
	 * walked upward. At each design element the answer is false when the element is a field, port
	 * or parameter, or a hierarchical instance, declared directly in that design, or is that
	 * design itself. Otherwise the answer is true. Scopes that are not instances give false.
	 */
	public boolean appendInstanceScope(IRfNamedElement element, IRfScopeElement scopeElement) {
		if (element instanceof IRfInstanceElement)
			return true;
		boolean isHierarchical = false;
		if (element instanceof HierarchicalElement) {
			element = ((HierarchicalElement)element).getFirstSegment();
			isHierarchical = true;
		}
		if (scopeElement instanceof IRfDefElement)
			scopeElement = ((IRfDefElement)scopeElement).getNamedElement();
		if (scopeElement instanceof IRfInstanceElement && element != null) {
			IRfScopeElement enclosingScopeElement = scopeElement.getEnclosingScope();
			while (enclosingScopeElement != null) {
				if (enclosingScopeElement instanceof IRfDesignElement) {
					if (((isHierarchical && element instanceof IRfInstanceElement) ||
							(element instanceof IRfFieldElement) || RfSearchUtils.isPortOrParameterElement(element))
							&& enclosingScopeElement.equals(element.getEnclosingScope()))
						return false;
					if (element instanceof IRfDesignElement) {
						if (enclosingScopeElement.equals(element))
							return false;
					}
				}
				enclosingScopeElement = enclosingScopeElement.getEnclosingScope();
			}
			return true;
		}
		return false;

	}

	/**
	 * After the frozen, missing-tree and dirty checks, the tree path is computed with the
	 * appendInstanceScope result, and trailing generate segments are then stripped. A null result
	 * falls back to the tree's scope path.
	 */
	public ElementPath getPathFor(DVTEditor editor, int offset, IRfNamedElement element, IRfScopeElement scope,
			boolean parentIfNotElab, boolean computeIfDirty, boolean appendHierarchicalAccess) {

		if (editor == null || element == null)
			return null;

		if (isFrozen(editor.getProject()))
			return FROZEN_MANAGER_EL_PATH;
		RegionTreeCommon editorTree = getTree(editor);
		if(!(editorTree instanceof RegionTree))
			return null;
		if (editorTree.isDirty() && !computeIfDirty)
			return null;
		ElementPath pathFromOffset = editorTree.getPathFromOffset(offset, parentIfNotElab,
				appendInstanceScope(element, scope), appendHierarchicalAccess);
		pathFromOffset = removeTrailingGenerateSegments(editor.getProject(), element, pathFromOffset);

		return pathFromOffset != null ? pathFromOffset : ((RegionTree)editorTree).getPathFromScope();
	}

	/**
	 * The path for an element at an offset, with hierarchical accesses appended.
	 */
	public ElementPath getPathFor(DVTEditor editor, int offset, IRfNamedElement element, IRfScopeElement scope,
			boolean parentIfNotElab, boolean computeIfDirty) {
		return getPathFor(editor, offset, element, scope, parentIfNotElab, computeIfDirty, true);
	}

	/**
	 * Looks the element up directly in the RegionTree rather than by offset; checks run in the
	 * same order as the offset-based queries.
	 */
	public ElementPath getPathFor(DVTEditor editor, IRfNamedElement designElement, boolean computeIfDirty) {
		if (editor == null)
			return null;
		if (isFrozen(editor.getProject()))
			return FROZEN_MANAGER_EL_PATH;
		RegionTreeCommon editorTree = getTree(editor);
		if(!(editorTree instanceof RegionTree))
			return null;
		if (editorTree.isDirty() && !computeIfDirty)
			return null;
		return ((RegionTree)editorTree).getPathFromElement(designElement);
	}

	/**
	 * Works on the elaboration form of the path and visits ever-shorter prefixes from the full
	 * path down. Each prefix's instance description, or the design of a DummyInstance, is
	 * prepended, so the list runs root first. Example: a.b.c with instances for all three gives
	 * [a's, b's, c's]. Prefixes without an instance or description are skipped, and a missing
	 * elaboration manager gives an empty list.
	 */
	public List<IRfNamedElement> getDesignSegmentsFromElementPath(IProject project, ElementPath elementPath){
		if(elementPath == null || elementPath.isEmpty())
			return Collections.emptyList();
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if(elManager == null)
			return Collections.emptyList();

		elementPath = elementPath.toElaborationForm();
		IELMemory memory = elManager.getMemory();
		List<IRfNamedElement> designSegments = new LinkedList<>();
		while(elementPath != null && !elementPath.isEmpty()) {
			ELInstance instanceFor = memory.instanceFor(elementPath);
			elementPath = elementPath.removeLastSegment();
			if(instanceFor == null)
				continue;
			IRfInstanceElement description = instanceFor.getDescription();
			if(description == null)
				continue;
			IRfNamedElement segment =
					(description instanceof DummyInstance) ? ((DummyInstance) description).design
							: description;
			// Prepending keeps root-first order; on a LinkedList this is constant time.
			designSegments.add(0,segment);
		}
		return designSegments;
	}

	public boolean isOffsetInsideRegion(IRegion region, int offset) {
		if (region == null)
			return false;
		// Both ends are inclusive and one extra position is allowed past the end: offset 10 and
		// length 5 accept offsets 10 through 16.
		if ((offset >= region.getOffset() && offset <= (region.getOffset() + region.getLength() + 1)))
			return true;
		else
			return false;
	}
}
