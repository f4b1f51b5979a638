/*
 * Serves a tree read once from a dump file, where each line is a slash-separated path. The static
 * initializer groups every path under its parent in a shared QuickModel map. getChildren answers
 * chunked child requests by slicing the stored sibling lists. The remaining IModel methods return
 * fixed values (null, true) or do nothing.
 */
package ro.evvono.dvt.ui.views.lazy.tree.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.benchmark.StopWatch;

public class BenchmarkModel implements IModel {
	public static final String INPUT_FILE = "/tmp/dh_dump/dh_dump.txt";

	/**
	 * Maps each parent path to its children in the order they were read; repeated lines give
	 * repeated entries, since put only appends.
	 */
	public static class QuickModel {
	    public Map<TreePath, List<TreePath>> database = new HashMap<>();
	    private void put(TreePath treePath) {
	        var parent = treePath.parent();
	        var siblings = database.get(parent);
	        if (siblings == null) {
	            siblings = new ArrayList<TreePath>();
	            database.put(parent, siblings);
	        }
	        
	        siblings.add(treePath);
	    }
	    
	    public List<TreePath> getChildren(TreePath treePath) {
	        return database.get(treePath);
	    }
	}
    
    private static QuickModel quickModel = new QuickModel();
    
    static {
    	// A missing file is created empty, so the loop reads no lines and every later lookup finds
    	// no children; an IOException is logged and leaves the map holding whatever was read
    	// before it.
    	try {
			var inputFile = new File(INPUT_FILE);
			if(!inputFile.exists()) {
				inputFile.createNewFile();
			}
	        BufferedReader br = new BufferedReader(new FileReader(inputFile));
	        String line = "";
	        
	        StopWatch.start("READ_DH_DUMP");
	        while((line = br.readLine()) != null) {
	            var segmentsLine = line.split("/");    
	            var child = TreePath.of(null, segmentsLine, null);
	            
	            // The element of each path is its last segment; for example, the line a/b/c gets
	            // element c.
	            child.setElement(segmentsLine[segmentsLine.length - 1]);
	            
	            quickModel.put(child);
	        }
	        StopWatch.stop("READ_DH_DUMP").print("");
	        br.close();
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
    }
    
	@Override
	public List<TreePath> getChildren(TreePath treePath, int childStartIndex, int childEndIndex, IProgressMonitor monitor) {
		var childrenInternal =  getChildrenInternal(treePath, childStartIndex, childEndIndex, monitor);

		return childrenInternal;
	}
	
	
	public List<TreePath> getChildrenInternal(TreePath treePath, int startChunkIndex, int endChunkIndex, IProgressMonitor monitor) {
		// A null or empty path is the invisible root, answered with a single grand_top child
		// whatever range was requested.
		if (treePath == null || treePath .isEmpty()) {
			var childTreePath = TreePath.child(treePath, "grand_top", endChunkIndex);
			childTreePath.setElement("grand_top");
			return Collections.singletonList(childTreePath);
		}
		
	    if(startChunkIndex < 0 || endChunkIndex < 0) {
	        return null;
	    }
	    
	    var children = quickModel.getChildren(treePath); 
	    
	    if(children == null) {
	        return null;
	    }
	    
	    // A start equal to the size passes this check and yields an empty list. For 5 children,
	    // start 2 and end 10 give subList(2, 5), which is three paths backed by the stored list. A
	    // start above an end that is below the size makes subList throw.
	    if(startChunkIndex > children.size()) {
	        return null;
	    }
	    
	    return children.subList(startChunkIndex, Math.min(children.size(), endChunkIndex));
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
