/*
 * Converts between the tree paths used by lazy tree views, the element paths of the elaboration
 * model, and lists of breadcrumb segments. Several methods walk a TreePath's ancestors through
 * TreePath.parentsList and then reverse what they collected, so the results run from top to
 * bottom. Paths for elaborated instances are built one segment at a time. The longest prefix
 * shared with an existing tree path is reused, and each further segment is looked up in the
 * ELManager memory and turned into a child path by createTreePathFromElInstance. Restoring
 * expanded state walks down from a matching top path through the model's children and moves toggle
 * paths between two sets owned by the caller.
 */
package ro.evvono.dvt.ui.views.lazy.tree.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.DummyDesignElement;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.ErrorDesignElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DHTrimmedTreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;

public class TreePathUtils {

	/**
	 * When a segment is turned into an element path, this marker and all text after it are cut
	 * from every segment except the last.
	 */
	public static final String DUPLICATE_TREE_PATH_INDICATIOR_PREF = "@(";
	public static final String DUPLICATE_TREE_PATH_INDICATIOR_SUF = ")@";

	/**
	 * Collects the breadcrumb elements along the given path, ordered from top to bottom.
	 *
	 * @param leaf the bottom path
	 * @param addLeaf whether the element of the leaf itself is included
	 */
	public static List<IRfVHBreadcrumbElement> getElementsFromVHPath(TreePath leaf, boolean addLeaf) {
		// The leaf is added first, then the parents in the order parentsList gives, and the whole
		// list is reversed at the end.
		List<IRfVHBreadcrumbElement> res = new ArrayList<>();
		Object elem = leaf.getElement();
		// A leaf of another kind yields an immutable empty list, even if its parents would
		// qualify.
		if (!(elem instanceof IRfVHBreadcrumbElement)) {
			return Collections.emptyList();
		}
		if (addLeaf) {
			res.add((IRfVHBreadcrumbElement) elem);
		}
		List<TreePath> pParents = TreePath.parentsList(leaf, false);
		if (pParents == null || pParents.isEmpty()) {
			return res;
		}
		for (TreePath pTreePathAux : pParents) {
			Object pElem = pTreePathAux.getElement();
			// Parents of other kinds are skipped and the walk goes on, so the result can have
			// gaps.
			if (!(pElem instanceof IRfVHBreadcrumbElement)) {
				continue;
			}
			res.add((IRfVHBreadcrumbElement) pElem);
		}
		Collections.reverse(res);
		return res;

	}

	/**
	 * Works the same way as getElementsFromVHPath, but keeps IRfNamedElement entries.
	 */
	public static List<IRfNamedElement> getElementsFromPath(TreePath leaf, boolean addLeaf) {
		List<IRfNamedElement> res = new ArrayList<>();
		Object elem = leaf.getElement();
		if (!(elem instanceof IRfNamedElement)) {
			return Collections.emptyList();
		}
		if (addLeaf) {
			res.add((IRfNamedElement) elem);
		}
		List<TreePath> pParents = TreePath.parentsList(leaf, false);
		if (pParents == null || pParents.isEmpty()) {
			return res;
		}
		for (TreePath pTreePathAux : pParents) {
			Object pElem = pTreePathAux.getElement();
			if (!(pElem instanceof IRfNamedElement)) {
				continue;
			}
			res.add((IRfNamedElement) pElem);
		}
		Collections.reverse(res);
		return res;
	}

	/**
	 * Returns one element path for each prefix, with the root first; e.g. leaf "a.b.c" with
	 * addLeaf gives ROOT, ROOT.a, ROOT.a.b, ROOT.a.b.c, and without addLeaf the last one is
	 * dropped. ROOT is always present, even when no segment is left.
	 */
	public static List<ElementPath> getELElementsFromPath(TreePath leaf, boolean addLeaf) {
		LinkedList<ElementPath> res = new LinkedList<>();
		ElementPath pTreePathAux = ElementPath.from(leaf.toString("."), ".");
		if (!addLeaf) {
			pTreePathAux = pTreePathAux.removeLastSegment();
		}
		while (!pTreePathAux.isEmpty()) {
			// addFirst while the path shrinks from the end keeps the list ordered from the
			// shortest prefix to the longest.
			res.addFirst(ElementPath.join(ElementPath.$ROOT_NAME_PATH, pTreePathAux));
			pTreePathAux = pTreePathAux.removeLastSegment();
		}
		res.addFirst(ElementPath.$ROOT_NAME_PATH);
		return res;
	}

	public static ElementPath getElementPathFromTreePath(TreePath p) {
		if (p == null) {
			return null;
		}
		// Trimming is done on a copy, so it never writes into the array that getSegments returns.
		String[] segs = Arrays.copyOf(p.getSegments(), p.getSegments().length);
		// The last segment is left as it is; e.g. "u@(1)@", "x@(2)@" becomes "u", "x@(2)@".
		for (int i = 0; i < segs.length - 1; i++) {
			String sg = segs[i];
			int indx = sg.indexOf(DUPLICATE_TREE_PATH_INDICATIOR_PREF);
			if (indx >= 0) {
				segs[i] = sg.substring(0, indx);
			}
		}
		return ElementPath.create(segs);
	}

	/**
	 * With getRealPath and a trimmed path that has a relative-to path, only the part of p from the
	 * last segment of that path onward is returned. E.g. relative-to a.b (length 2) and p a.b.c.d
	 * copy indexes 1 to 4, giving b.c.d. In every other case the full trimmed path is returned.
	 */
	public static ElementPath getElementPathFromTreePath(TreePath p, boolean getRealPath) {

		if (p == null) {
			return null;
		}

		if (!getRealPath || !(p instanceof DHTrimmedTreePath) || ((DHTrimmedTreePath) p).getRelativeToPath() == null) {
			return getElementPathFromTreePath(p);
		}

		TreePath relativeToPath = ((DHTrimmedTreePath) p).getRelativeToPath();
		if (relativeToPath == null)
			return null;
		ElementPath elementPath = getElementPathFromTreePath(relativeToPath);

		ElementPath currPath = getElementPathFromTreePath(p);

		String[] elemRelativeToSegs = Arrays.copyOfRange(currPath.getSegments(), elementPath.length() - 1,
				currPath.length());

		return ElementPath.create(elemRelativeToSegs);
	}

	public static String[] getSegmentsFromTreePath(TreePath p) {
		return getSegmentsFromTreePath(p, false);
	}

	/**
	 * With addTopDummySegs, the segments of TOP_DUMMY_TREE_PATH are put in front, unless p is that
	 * path itself, so they never appear twice. E.g. one dummy segment plus three of p gives four,
	 * with p's copied from index 1.
	 */
	public static String[] getSegmentsFromTreePath(TreePath p, boolean addTopDummySegs) {

		if (p == null) {
			return null;
		}

		String[] segs = null;
		int length = p.getSegments().length;
		if (addTopDummySegs && p != TreePath.TOP_DUMMY_TREE_PATH) {
			length += TreePath.TOP_DUMMY_TREE_PATH.getSegments().length;
		}
		segs = new String[length];

		if (addTopDummySegs && p != TreePath.TOP_DUMMY_TREE_PATH) {
			System.arraycopy(TreePath.TOP_DUMMY_TREE_PATH.getSegments(), 0, segs, 0,
					TreePath.TOP_DUMMY_TREE_PATH.getSegments().length);
		}
		int startFromIndex = addTopDummySegs && p != TreePath.TOP_DUMMY_TREE_PATH
				? TreePath.TOP_DUMMY_TREE_PATH.getSegments().length : 0;

		System.arraycopy(p.getSegments(), 0, segs, startFromIndex, p.getSegments().length);

		// Trimming runs over the combined array, so the dummy segments are trimmed too; only the
		// final segment keeps its marker.
		for (int i = 0; i < segs.length - 1; i++) {
			String sg = segs[i];
			int indx = sg.indexOf(DUPLICATE_TREE_PATH_INDICATIOR_PREF);
			if (indx >= 0) {
				segs[i] = sg.substring(0, indx);
			}
		}
		return segs;
	}

	/**
	 * Turns breadcrumb segments into a chain of tree paths labelled by the label provider and
	 * returns the deepest one, with each path holding the element of its breadcrumb segment. It
	 * returns null for null or empty input.
	 */
	public static TreePath getTreePathFromBreadcrumb(List<BreadcrumbSegment> bcSegments, IVHLabelProvider labelProvider) {
		if (bcSegments == null || bcSegments.isEmpty()) {
			return null;
		}
		String[] segs = bcSegments.stream()
				.map(bcSegm -> labelProvider.getText(bcSegm.getElement()))
				.toArray(String[]::new);

		// The top path has no parent and an index array of one zero.
		TreePath top = TreePath.of(null, new String[] { segs[0] }, new int[1]);
		top.setElement(bcSegments.get(0).getElement());

		if (bcSegments.size() <= 1) {
			return top;
		}

		TreePath currTP = top;
		for (int i = 1; i < bcSegments.size(); i++) {
			// Each new path gets the previous path as parent and the full label prefix; e.g.
			// labels A, B, C give [A], then [A,B] with index {1}, then [A,B,C] with index {2}.
			currTP = TreePath.of(top, Arrays.copyOfRange(segs, 0, i + 1), new int[] { i });
			currTP.setElement(bcSegments.get(i).getElement());
			top = currTP;
		}
		return currTP;
	}

	/**
	 * Returns null for a null instance or a cancelled monitor. Parts of the instance's hierarchy
	 * path that topTp already covers reuse topTp's paths, and each further segment becomes a new
	 * child. If any lookup or creation gives null, the next step returns null, so the whole result
	 * is null.
	 */
	public static TreePath getTreePathFromELInstance(TreePath topTp, ELInstance elInstance, ELManager manager,
			boolean check, IProgressMonitor monitor) {

		TreePath result = null;

		if (elInstance == null || monitor.isCanceled()) {
			return result;
		}

		ElementPath elInstanceHierarchyPath = elInstance.getHierarchyPath();
		TreePathAndDiffSegments commonParentAndRemainingSegments = TreePathUtils.getCommonParentAndDiffSegments(topTp,
				elInstanceHierarchyPath);

		TreePath commonParent = commonParentAndRemainingSegments.getTreePath();
		String[] segmentsToAdd = commonParentAndRemainingSegments.getDiffSegments();

		// No segments left means topTp already reaches or passes the instance, so the common
		// parent itself is the answer.
		if (segmentsToAdd == null || segmentsToAdd.length == 0) {
			result = commonParent;
			return result;
		}

		TreePath lastParent = commonParent;
		for (String diffSegment : segmentsToAdd) {
			if (lastParent == null) {
				return result;
			}
			// The dummy top path contributes no segments, so its children start from a
			// single-segment path.
			String[] lastParentSegments = lastParent == TreePath.TOP_DUMMY_TREE_PATH ? null : lastParent.getSegments();
			String[] currPathSegments = addSegment(lastParentSegments, diffSegment);
			ElementPath currSegmentPath = ElementPath.create(currPathSegments);
			ELInstance currParentElInstance = manager.getMemory().instanceFor(currSegmentPath);
			TreePath currTreePath = TreePathUtils.createTreePathFromElInstance(lastParent, currParentElInstance, check);
			result = currTreePath;
			lastParent = currTreePath;
		}

		return result;
	}

	/**
	 * Returns a new array one longer, with the segment last; null or empty input gives a
	 * one-element array.
	 */
	private static String[] addSegment(String[] treeSegments, String segment) {
		String[] result = null;
		if (treeSegments == null || treeSegments.length == 0) {
			result = new String[] { segment };
		} else {
			result = new String[treeSegments.length + 1];
			System.arraycopy(treeSegments, 0, result, 0, treeSegments.length);
			result[treeSegments.length] = segment;
		}
		return result;
	}

	/**
	 * Compares segments by index. At the first mismatch at i, the diff is elSegs from i on. If
	 * every tree segment matches, the diff is the rest of elSegs after them. lastEqualSegmentIndex
	 * ends as the number of matches minus one. E.g. tree a.b.c and element a.b.x mismatch at 2,
	 * giving diff [x] and index 1. No match gives TOP_DUMMY_TREE_PATH with every segment. An
	 * element path shorter than a fully matching tree leaves the diff null.
	 */
	private static TreePathAndDiffSegments getCommonParentAndDiffSegments(TreePath root, ElementPath elPath) {

		if (root == null) {
			return new TreePathAndDiffSegments(TreePath.TOP_DUMMY_TREE_PATH, elPath.getSegments());
		}

		String[] diffSegments = null;
		TreePath commonParentTreePath = null;

		String[] treeSegs = root.getSegments();
		String[] elSegs = elPath.getSegments();

		int lastEqualSegmentIndex = -1;

		for (int i = 0; i < treeSegs.length && i < elSegs.length; i++) {
			if (!treeSegs[i].equals(elSegs[i])) {
				diffSegments = new String[elSegs.length - i];
				System.arraycopy(elSegs, i, diffSegments, 0, elSegs.length - i);
				break;
			} else if (i == treeSegs.length - 1 && i < elSegs.length) {
				diffSegments = new String[elSegs.length - i - 1];
				System.arraycopy(elSegs, i + 1, diffSegments, 0, elSegs.length - i - 1);
			}
			lastEqualSegmentIndex++;
		}
		if (lastEqualSegmentIndex >= 0) {
			List<TreePath> parents = TreePath.parentsList(root, false);
			if (lastEqualSegmentIndex < parents.size()) {
				// Picks the ancestor counted back from the end of parentsList by the number of
				// matches; when the index is past the list, all of root matched and root is the
				// parent.
				commonParentTreePath = parents.get(parents.size() - 1 - lastEqualSegmentIndex);
			} else {
				commonParentTreePath = root;
			}
		}
		if (commonParentTreePath == null) {
			commonParentTreePath = TreePath.TOP_DUMMY_TREE_PATH;
		}

		return new TreePathAndDiffSegments(commonParentTreePath, diffSegments);
	}

	/**
	 * Returns null for a null instance, a null parent or an encrypted instance. Recurrence
	 * instances become a plain child holding DummyElement.RECURRENCE_NODE whatever check says.
	 * Otherwise the element is the binding when the description is a DummyInstance, else the
	 * description. With check, the child is a DHTrimmedTreePath that takes on the parent's
	 * relative-to path, or null if the parent is not trimmed.
	 */
	public static TreePath createTreePathFromElInstance(TreePath parent, ELInstance elInstance, boolean check) {
		if (elInstance == null || parent == null || elInstance.isEncrypted()) {
			return null;
		}

		IRfNamedElement binding = elInstance.getBinding(false);
		String elPathSeg = elInstance.getHierarchyPath().lastSegment();

		TreePath result;

		if (binding == ELConstants.RECURRENCE_INSTANCE_TYPE) {
			result = TreePath.child(parent, elPathSeg, 0);
			result.setElement(DummyElement.RECURRENCE_NODE);
			return result;
		}

		IRfNamedElement rfElement = elInstance.getDescription() instanceof DummyInstance? binding
				: elInstance.getDescription();

		TreePath parentRelativeToPath = parent instanceof DHTrimmedTreePath ? ((DHTrimmedTreePath) parent).getRelativeToPath() : null;

		result = check ? DHTrimmedTreePath.child(parent, elPathSeg, 0, parentRelativeToPath) : TreePath.child(parent, elPathSeg, 0);
		result.setElement(rfElement);

		return result;
	}

	/**
	 * Finds the design of topEl, mapping a VHDL architecture or configuration to its entity. If an
	 * instance exists at the design's own element path, it returns a trimmed path to it. Otherwise
	 * it uses the first instance path that memory reports for the design. The trimmed path to that
	 * instance and its trimmed ancestors are made relative to it, so getElementPathFromTreePath
	 * with getRealPath starts at that instance's last segment.
	 */
	public static TreePath getElabTopTrimmedTreePath(IProject project, IRfNamedElement topEl) {

		RfMixedLangProject mixedProj = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mixedProj == null) {
			return null;
		}
		TreePath top = null;
		ELManager manager = mixedProj.getELManager();
		if (manager == null) {
			return null;
		}

		IRfDesignElement elDesign = DesignUtils.getDesign(DesignUtils.DesignRequest.of(topEl));
		IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(elDesign);
		if (designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE
				|| designKind == IRfNamedElement.ElementKind.VHDL_CONFIGURATION) {
			elDesign = ((IRfEntityComplement) elDesign).getEntity();
		}
		if (elDesign == null) {
			return null;
		}

		IELMemory memory = manager.getMemory();

		ELInstance topInstance = memory.instanceFor(ElementPath.from(elDesign.elementPathName(), "."));
		if (topInstance != null) {
			// check is true, so each path created on the way is a DHTrimmedTreePath unless an
			// instance is a recurrence node.
			TreePath topPathCandidate = getTreePathFromELInstance(null /*so that it uses toptreepath*/,
					topInstance, manager, true, new NullProgressMonitor());
			top = topPathCandidate;
		} else{
			List<ElementPath> instancePathsFor = memory.getInstancePathsFor(elDesign, 1);
			if (instancePathsFor == null || instancePathsFor.isEmpty()){
				return top;
			}
			ElementPath elementPath = instancePathsFor.get(0);
			ELInstance elInstance = memory.instanceFor(elementPath);
			// This single-segment path named after topEl, relative to itself, is the fallback
			// returned when no instance or path can be built.
			top = DHTrimmedTreePath.of(TreePath.TOP_DUMMY_TREE_PATH, new String[] {topEl.getName()}, new int[1], null, null);
			top.setElement(topEl);
			((DHTrimmedTreePath) top).setRelativeToPath(top);
			if (elInstance == null){
				return top;
			}
			TreePath topPathCandidate = getTreePathFromELInstance(null /*so that it uses toptreepath*/,
					elInstance, manager, true, new NullProgressMonitor());
			
			if (topPathCandidate == null) {
				return top;
			}
			((DHTrimmedTreePath) topPathCandidate).setRelativeToPath(topPathCandidate);
			TreePath currentTp = topPathCandidate;
			// Every trimmed ancestor up to the root gets the same relative-to path; the dummy top
			// and untrimmed paths are skipped.
			while((currentTp = currentTp.getParent()) != null){
				if (currentTp == TreePath.TOP_DUMMY_TREE_PATH){
					continue;
				}
				if (!(currentTp instanceof DHTrimmedTreePath)){
					continue;
				}
				((DHTrimmedTreePath) currentTp).setRelativeToPath(topPathCandidate);
			}
			top = topPathCandidate;
		}

		return top;
	}

	/**
	 * Builds plain, untrimmed paths prefix by prefix from TOP_DUMMY_TREE_PATH. A prefix with no
	 * instance gives null, and the null parent then makes every later step null. An empty path
	 * returns TOP_DUMMY_TREE_PATH.
	 */
	public static TreePath computeTreePathFromBreadrumbElementPath(ElementPath ePath, IProject project) {
		RfMixedLangProject mixedProj = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (mixedProj == null) {
			return null;
		}
		ELManager manager = mixedProj.getELManager();
		if (manager == null) {
			return null;
		}
		String[] pathSegments = ePath.getSegments();
		TreePath lastParent = TreePath.TOP_DUMMY_TREE_PATH;
		for (int i = 0; i < pathSegments.length; i++) {
			String[] newSegments = new String[i + 1];
			System.arraycopy(pathSegments, 0, newSegments, 0, i + 1);
			TreePath currPath = createTreePathFromElInstance(lastParent,
					manager.getMemory().instanceFor(ElementPath.create(newSegments)), false);
			lastParent = currPath;
		}
		return lastParent;
	}

	/**
	 * The last entry of parentsList is taken as the topmost ancestor; a path with no parents maps
	 * to itself.
	 */
	public static ElementPath getTopParentElementPath(TreePath path, boolean check) {
		if (path == null) {
			return null;
		}
		List<TreePath> parentsList = TreePath.parentsList(path, check);
		if (parentsList == null || parentsList.isEmpty()) {
			return getElementPathFromTreePath(path);
		}
		TreePath topParent = parentsList.get(parentsList.size() - 1);
		if (topParent == null) {
			return null;
		}
		return getElementPathFromTreePath(topParent);
	}

	/**
	 * Finds the view's own top path equal to the first ancestor of rootTreePath and follows the
	 * model's children down to rootTreePath. It returns the model's matching path, or null on
	 * cancel or when any level has no match.
	 */
	public static TreePath restorePathsStartingFromRootPath(TreePath rootTreePath, List<TreePath> tops,
			Set<TreePath> pathsToRestoreCopy, Set<TreePath> restoredPaths, IDVTLazyView lazyView, IProgressMonitor monitor) {
		if (rootTreePath == null || tops == null || monitor.isCanceled()) {
			return null;
		}

		List<TreePath> parentsList = TreePath.parentsList(rootTreePath, true);
		if (parentsList == null) {
			return null;
		}
		// After reversing, the list runs top-first, and rootTreePath is appended as the last step.
		Collections.reverse(parentsList);
		parentsList.add(rootTreePath);

		TreePath firstParent = parentsList.get(0);
		int indexOfFirstParentInTop = tops.indexOf(firstParent);
		if (indexOfFirstParentInTop < 0) {
			return null;
		}
		TreePath firstPathRestored = tops.get(indexOfFirstParentInTop);

		// A mutable copy is needed because the recursion removes entries from its front.
		List<TreePath> remainigParents = parentsList.size() == 1 ? Collections.emptyList()
				: new ArrayList<>(parentsList.subList(1, parentsList.size()));

		return restorePathsStartingFromRootPathRecursively(firstPathRestored, remainigParents, restoredPaths,
				pathsToRestoreCopy, lazyView, monitor);
	}

	/**
	 * At each level, children found in toggleStatePathsCopy are moved into restoredTogglePaths
	 * before the search goes deeper, so expanded siblings along the way are restored too. The
	 * method returns null if the model is not an IModel, a level has no children, or the next path
	 * is not among them.
	 */
	private static TreePath restorePathsStartingFromRootPathRecursively(TreePath currentParent,
			List<TreePath> remainingParents, Set<TreePath> restoredTogglePaths, Set<TreePath> toggleStatePathsCopy,
			IDVTLazyView lazyView, IProgressMonitor monitor) {
		if (monitor.isCanceled()) {
			return null;
		}

		if (remainingParents == null || remainingParents.isEmpty()) {
			return currentParent;
		}

		IDVTModel dvtModel = lazyView.getModel(IModel.class);
		if (!(dvtModel instanceof IModel)) {
			return null;
		}
		IModel iModel = (IModel) dvtModel;

		// Fetches all children at once, from index 0 up to Integer.MAX_VALUE, so that indexOf can
		// search the whole level.
		List<TreePath> children = iModel.getChildren(currentParent, 0, Integer.MAX_VALUE, monitor);
		if (children == null || children.isEmpty()) {
			return null;
		}

		List<TreePath> childrenCopy = new ArrayList<>(children);
		childrenCopy.retainAll(toggleStatePathsCopy);
		restoredTogglePaths.addAll(childrenCopy);
		toggleStatePathsCopy.removeAll(childrenCopy);

		TreePath searchedPath = remainingParents.get(0);
		int indexOfSearchedPathInChildren = children.indexOf(searchedPath);

		if (indexOfSearchedPathInChildren < 0) {
			return null;
		}
		// Dropping the head makes the next call look for the following ancestor.
		remainingParents.remove(0);
		return restorePathsStartingFromRootPathRecursively(children.get(indexOfSearchedPathInChildren), remainingParents,
				restoredTogglePaths, toggleStatePathsCopy, lazyView, monitor);
	}

	/**
	 * Returns breadcrumb segments from the top down to the selection, or null for a null path or
	 * an element that is neither an IXXVMComponent nor an IRfBreadcrumbElement. For components,
	 * the walk stops at a parent that is null or a DummyDesignElement, or when the selected
	 * element is an ErrorDesignElement. Any other parent that is not a component makes the whole
	 * result null.
	 */
	public static List<BreadcrumbSegment> getAllElementsToRoot(TreePath selectedTreePath, boolean addSelf, boolean forVH) {
		if (selectedTreePath == null) {
			return null;
		}

		Object element = selectedTreePath.getElement();
		IRfBreadcrumbElement selectedElement = null;
		if (element instanceof IXXVMComponent) {
			IXXVMComponent parentXVMComponent = (IXXVMComponent) element;

			List<BreadcrumbSegment> elementsList = new ArrayList<>();

			if (addSelf) {
				addSegment(parentXVMComponent, elementsList, forVH);
			}

			TreePath parentTreePath = selectedTreePath.getParent();

			while (parentTreePath != null) {
				Object elementTreePath = parentTreePath.getElement();
				if (!(elementTreePath instanceof IXXVMComponent)) {
					if (elementTreePath == null || elementTreePath instanceof DummyDesignElement
							|| element instanceof ErrorDesignElement) {
						Collections.reverse(elementsList);
						return elementsList;
					} else {
						return null;
					}
				}

				addSegment((IRfBreadcrumbElement) elementTreePath, elementsList, forVH);

				parentXVMComponent = (IXXVMComponent) elementTreePath;
				parentTreePath = parentTreePath.getParent();
			}
			Collections.reverse(elementsList);
			return elementsList;
		} else if (element instanceof IRfBreadcrumbElement) {
			selectedElement = (IRfBreadcrumbElement) element;
		} else {
			return null;
		}

		List<BreadcrumbSegment> elementsList = new ArrayList<>();

		if (addSelf) {
			addSegment(selectedElement, elementsList, forVH);
		}

		TreePath parentTreePath = selectedTreePath.getParent();

		while (parentTreePath != null) {
			// Each parent element is expected to be an IRfBreadcrumbElement or null, since it is
			// cast without a check.
			selectedElement = (IRfBreadcrumbElement) parentTreePath.getElement();

			if (selectedElement == null || selectedElement instanceof DummyDesignElement
					|| element instanceof ErrorDesignElement) {
				// When nothing was collected, the element where the walk stopped is added, so this
				// branch never returns an empty list.
				if (elementsList.isEmpty()) {
					addSegment(selectedElement, elementsList, forVH);
				}
				Collections.reverse(elementsList);
				return elementsList;
			}
			addSegment(selectedElement, elementsList, forVH);
			parentTreePath = parentTreePath.getParent();
		}

		if (elementsList.isEmpty()) {
			addSegment(selectedElement, elementsList, forVH);
		}

		Collections.reverse(elementsList);
		return elementsList;
	}

	/**
	 * For views with forVH set, a named element is replaced by its declaration, cast to a
	 * breadcrumb element, before it is wrapped.
	 */
	private static void addSegment(IRfBreadcrumbElement rfBreadcrumbElement, List<BreadcrumbSegment> elementsList, boolean forVH) {
		if (!forVH) {
			elementsList.add(new BreadcrumbSegment(rfBreadcrumbElement));
		} else {
			if (rfBreadcrumbElement instanceof IRfNamedElement) {
				rfBreadcrumbElement = (IRfBreadcrumbElement) ((IRfNamedElement) rfBreadcrumbElement).getDeclaration();
			}
			elementsList.add(new BreadcrumbSegment(rfBreadcrumbElement));
		}
	}

}
