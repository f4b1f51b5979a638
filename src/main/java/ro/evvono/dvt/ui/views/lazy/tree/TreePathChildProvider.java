package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Loads the children of one tree path on demand, keeping only one chunk of them in memory at a
 * time.
 */
public class TreePathChildProvider {
	/**
	 * contains the children model
	 */
	private IModel model;
	/**
	 * the chunk index
	 */
	private int chunk;
	/**
	 * the tree path
	 */
	private TreePath path;
	
	/**
	 * tells if this node has or not children
	 */
    private Boolean empty;
    
    /**
     * contains the children of the current node
     */
    private List<TreePath> childrenInMemory;
	public TreePathChildProvider(TreePath path, IModel model) {
		this.model = model;
		this.path = path;		
	}

	/**
	 * The answer is cached after the first call; a null model counts as having no children.
	 */
	public boolean isEmpty(IProgressMonitor monitor) {
        if(empty == null){
            empty = model == null || !model.hasChildren(path, monitor); 
        }
		return empty;
	}

    public TreePath getLast(IProgressMonitor monitor) {
        return model.getLastChild(path, monitor);
    }

	public TreePath get(int index, IProgressMonitor monitor) {
		if (index < 0 || model == null) {
			return null;
		}
		// Children are fetched in chunks of 150000: index 310000 falls in chunk 2, which loads
		// children 300000 to 450000 and returns entry 10000 of that list.
		int requestedChunk = index / 150000;
		// Chunk 0 is also the field default, so the first request also loads when nothing is in
		// memory and the node is not known to be empty.
		if (chunk != requestedChunk || (childrenInMemory == null && !empty)) {
			// constraint:
			// index / 150000 = chunk && index % 150000 < childrenInMemory.size()
			chunk = requestedChunk;
			childrenInMemory = model.getChildren(path, chunk * 150000, (chunk + 1) * 150000, monitor);
		}
		if (childrenInMemory == null || childrenInMemory.isEmpty()) {
			return null;
		}
		return (index % 150000) >= childrenInMemory.size() ? null : childrenInMemory.get(index % 150000);
	}
}
