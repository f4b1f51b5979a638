/*
 * Builds the lazy scope tree on the left side of the wave viewer from the editor's ordered map of
 * scope paths to scope infos. The tree asks getChildren for each node. The dummy top path gets the
 * single-segment scopes. Any other node gets the scopes exactly one level below its own path,
 * found by walking the map from that path onward. The model reads the editor's parser and VCD
 * model again on each request and keeps no state of its own.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDHierarchicalScope;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;

public class WaveViewerLeftSignalsPanelModel extends WaveViewerSignalsPanelModel {

    /**
     * Sorts sibling scopes by segment name, then by their index arrays compared element by
     * element, where a shorter prefix sorts first; for example "mem" with [0] comes before "mem"
     * with [1], and both come after "core". Scopes that compare equal count as one entry in the
     * TreeSets below.
     */
    private static final Comparator<DVTVCDHierarchicalScope> CHILD_SCOPES_COMPARATOR = (scope1, scope2) -> {

        var path1 = scope1.getPath();
        var path2 = scope2.getPath();

        var scopeName1 = path1.getSegmentName();
        var scopeName2 = path2.getSegmentName();

        var result = scopeName1.compareTo(scopeName2);
        if (result != 0) {
            return result;
        }

        var scopeIndices1 = path1.getSegmentIndices();
        var scopeIndices2 = path2.getSegmentIndices();
        return Arrays.compare(scopeIndices1, scopeIndices2);
    };

    public WaveViewerLeftSignalsPanelModel(WaveDiagramEditor diagramEditor) {
        super(diagramEditor);
    }

    @Override
    public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex, IProgressMonitor monitor) {
        // A cancelled request, a missing path or editor, or an editor with no scope infos all give
        // an empty list rather than null.
        if(monitor.isCanceled()) {
            return Collections.emptyList();
        }

        if (treePath == null) {
            return Collections.emptyList();
        }
        if (editor == null) {
            return Collections.emptyList();
        }

        var orderedScopeInfos = DVTVCDUtils.getOrderedScopeInfos(editor);
        if (orderedScopeInfos.isEmpty()) {
            return Collections.emptyList();
        }

        //  root has a special top tree path
        if (treePath == TreePath.TOP_DUMMY_TREE_PATH) {
            // The dummy top path is matched by reference, so only that exact instance gets the
            // top-level scopes.
            return getTopTreePath(treePath, orderedScopeInfos);
        }

        return getChildScopesTreePaths(treePath, orderedScopeInfos, childStartIndex, childEndIndex, monitor);
    }

    /**
     * Builds children of the dummy top path from every non-empty key with at most one segment.
     * Each one becomes a scope typed by the VCD model, and each tree path is numbered from 0 in
     * comparator order.
     */
    private List<TreePath> getTopTreePath(TreePath treePath, TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> orderedScopeInfos) {

        DVTVCDParser parser = this.editor.getParser();
        if (parser == null) {
            return Collections.emptyList();
        }

        DVTVCDModel model = parser.getVcdModel();
        if (model == null) {
            return Collections.emptyList();
        }

        var scopeInfosIterator = orderedScopeInfos.keySet().iterator();
        if (!scopeInfosIterator.hasNext()) {
            return Collections.emptyList();
        }

        // collect every scope whose path has a single segment
        var topScopes = new TreeSet<DVTVCDHierarchicalScope>(CHILD_SCOPES_COMPARATOR);
        while (scopeInfosIterator.hasNext()) {
            var topScopePath = scopeInfosIterator.next();

            if (topScopePath == null || topScopePath.isEmpty()) {
                continue;
            }

            // Together with the isEmpty check above, this means the path has exactly one segment.
            if (topScopePath.length() <= 1) {
                String topScopeName = topScopePath.lastSegment();
                if (topScopeName == null || topScopeName.isBlank()) {
                    continue;
                }

                // A scope with no type in the VCD model is left out of the tree.
                var topScopeType = model.getScopeType(topScopePath);
                if (topScopeType == null) {
                    // something went wrong, skip
                    continue;
                }

                // A second key that gives the same name and indices adds nothing, because the set
                // already holds an equal scope.
                topScopes.add(new DVTVCDHierarchicalScope(topScopeName, topScopePath, topScopeType));
            }
        }
        List<TreePath> topTreePaths = new ArrayList<>();

        int idx = 0;
        for (var scope : topScopes) {

            var topTreePath = TreePath.child(treePath, scope.getName(), idx++);
            topTreePath.setElement(scope);

            topTreePaths.add(topTreePath);
        }

        return topTreePaths;
    }

    private List<TreePath> getChildScopesTreePaths(TreePath treePath, TreeMap<ElementPath, DVTWaveHierarchicalScopeInfo> orderedScopeInfos, int childStartIndex, int childEndIndex, IProgressMonitor monitor) {
        var element = treePath.getElement();
        if (!(element instanceof DVTVCDHierarchicalScope)) {
            return Collections.emptyList();
        }

        var currentScopePath = ((DVTVCDHierarchicalScope) element).getPath();
        if (currentScopePath == null || currentScopePath.isEmpty()) {
            return Collections.emptyList();
        }

        DVTVCDParser parser = this.editor.getParser();
        if (parser == null) {
            return Collections.emptyList();
        }

        DVTVCDModel model = parser.getVcdModel();
        if (model == null) {
            return Collections.emptyList();
        }

        // we start from the scope where the current scope name is lexicographically fitting
        var nextScopes = orderedScopeInfos.tailMap(currentScopePath, false);
        if (nextScopes == null) {
            return Collections.emptyList();
        }

        var currentPathLength = currentScopePath.length();

        int childIdx = 0;
        var childScopes = new TreeSet<DVTVCDHierarchicalScope>(CHILD_SCOPES_COMPARATOR);
        for (var entry : nextScopes.entrySet()) {

            if(monitor.isCanceled()) {
                return Collections.emptyList();
            }

            if(childIdx < childStartIndex) {
                childIdx++;
                continue;
            }

            if (childIdx >= childEndIndex) {
                break;
            }

            var nextScopePath = entry.getKey();
            if (nextScopePath == null) {
                continue;
            }

            var nextPathLength = nextScopePath.length();

            // The loop stops at the first following key that is not deeper than the current path.
            // Only children that come before such a key in the map's order are found.
            if(nextPathLength - currentPathLength < 1) {
                // we have reached scopes which are not nested in the current scope
                break;
            }

            if( nextPathLength - currentPathLength > 1 ) {
                // we have reached deeper scopes, currently we are interested in only the first level
                continue;
            }

            var parentScopePath = ELUtils.upperPathOf(nextScopePath);
            if (parentScopePath == null || parentScopePath.isEmpty()) {
                continue;
            }

            // Being one level deeper is not enough on its own: a path of the same depth under a
            // sibling scope has to be skipped here.
            if(!currentScopePath.equals(parentScopePath)) {
                continue;
            }

            var scopeName = nextScopePath.lastSegment();
            if (scopeName.isEmpty()) {
                continue;
            }

            var scopeType = model.getScopeType(nextScopePath);

            childScopes.add(new DVTVCDHierarchicalScope(scopeName, nextScopePath, scopeType));
            childIdx++;
        }

        // The children are numbered again from 0 in comparator order, which may differ from the
        // order of the map walk.
        childIdx = 0;
        List<TreePath> childScopesTreePaths = new ArrayList<>();
        for (var childScope : childScopes) {
            var childScopeTreePath = TreePath.child(treePath, childScope.getName(), childIdx);
            childScopeTreePath.setElement(childScope);
            childIdx++;

            childScopesTreePaths.add(childScopeTreePath);
        }

        return childScopesTreePaths;
    }
}
