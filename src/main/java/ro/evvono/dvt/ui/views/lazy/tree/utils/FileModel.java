/*
 * Browses the local file system as a tree: a path's segments are joined under the root directory,
 * and each directory entry becomes a child path. Every other IModel method returns a fixed value
 * or does nothing.
 */
package ro.evvono.dvt.ui.views.lazy.tree.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class FileModel implements IModel {

	@Override
	public List<TreePath> getChildren(TreePath treePath, int chunkStartIndex, int chunkEndIndex, IProgressMonitor monitor) {
		if(treePath == null) {
			treePath = TreePath.of(treePath, new String[0], null);
		}
		// A null path was replaced by an empty one above, so it lists the root; segments usr and
		// lib resolve to /usr/lib.
		var root = Paths.get("/", treePath.getSegments()).toFile();
		
		try {
			// Paths that differ from their canonical form, such as ones through symbolic links or
			// with dot segments, yield no children, as do resolution failures.
			if(!root.getAbsolutePath().equals(root.getCanonicalPath())) {
				return Collections.emptyList();
			}
		} catch (IOException e) {
			return Collections.emptyList();
		}
		
		var listFiles = root.listFiles();
		// listFiles returns null for a non-directory or on an I/O error, and its entry order is
		// unspecified.
		if(listFiles == null) {
			return Collections.emptyList();
		}
		var result = new ArrayList<TreePath>();
		for(var file : listFiles) {
			result.add(TreePath.child(treePath, file.getName(), chunkEndIndex));
		}
		return result;
	}

	public void createToolBar() {
	}

	@Override
	public TreePath getLastChild(TreePath path, IProgressMonitor monitor) {
		return null;
	}

	@Override
	public Boolean hasChildren(TreePath path, IProgressMonitor monitor) {
		return true;
	}

	public IProject getProject() {
		return null;
	}

	public void setCancelActionEnabled(boolean enable) {
	}

	@Override
	public TreePath getEndTreePath(TreePath path, IProgressMonitor monitor) {
		return null;
	}

	public void swapToSelectRootMessageComposite() {
	}

	public void swapToTreeComposite() {
	}

	@Override
	public void clearModelCaches() {

	}
}
