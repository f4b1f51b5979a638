package ro.evvono.dvt.ui.editor.pathmanager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfEntityComplement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

/**
 * Tree node used for the tree structure associated
 * with the design hierarchical representation
 */
class RegionTreeNode {
	/**
	 * The region's parent
	 */
	private RegionTreeNode parent;
	/**
	 * The node's children list
	 */
	private List<RegionTreeNode> children;
	/**
	 * The associated region used for initial checks
	 */
	private IRegion associatedRegion;
	/**
	 * Associated design definition element
	 */
	private IRfDefElement associatedDef;
	/**
	 * The file definition element associated with the
	 * node or with the file that was present to build
	 * the parent region
	 */
	private IRfFileDef fileDef;

	/**
	 * Should the path to the current region be stripped to the
	 * entity declaration ?
	 */
	private boolean stripToEntity;
	/**
	 * Is it an access through hierarchical reference ?
	 */
	private boolean isHierarchicalAccess;

	/**
	 * Simplified constructor used for creating child nodes strictly by
	 * providing a parent node and a definition element; the region is
	 * computed from the definition element's offsets.
	 * 
	 * @param parent
	 * @param def
	 */
	private RegionTreeNode(RegionTreeNode parent, IRfDefElement def) {
		// The children list keeps itself sorted by region start offset, so add() places each node
		// at its binary-search insertion point instead of at the end.
		children = new ArrayList<RegionTreeNode>() {
			private static final long serialVersionUID = 1L;

			private Comparator<RegionTreeNode> nodeComparator = new Comparator<RegionTreeNode>() {
				@Override
				public int compare(RegionTreeNode o1, RegionTreeNode o2) {
					// Plain subtraction assumes offsets are non-negative document positions; two
					// offsets far apart in sign could overflow the int result.
					return o1.getOffset() - o2.getOffset();
				}
			};

			@Override
			public boolean add(RegionTreeNode e) {
				// A node whose start offset is already present is treated as a duplicate and
				// rejected with false, even if its def element differs.
				int index = Collections.binarySearch(this, e, nodeComparator);
				if (index >= 0) {
					return false;
				}
				// computes the beginning of the insertion point for this element
				index = ((-index) - 1);
				super.add(index, e);
				return true;
			};
		};
		this.parent = parent;
		associatedDef = def;
		int startOffset = def.getStartOffset();
		int endOffset = def.getEndOffset();
		// Def end offsets are inclusive, hence the +1: a def spanning offsets 10 to 19 gives a
		// region of offset 10 and length 10.
		associatedRegion = new Region(startOffset, (endOffset - startOffset + 1));
		/*
		 * If we don't have an association to an entity complement, we will not
		 * be able to compute entity-related data (such as instance name and
		 * entity name).
		 */
		stripToEntity = !(def instanceof IRfEntityComplement);
		/*
		 * Parent REGION is the first-one that has an associated file definition
		 * entity. If this node doesn't provide one of his own, the above
		 * statement will be true.
		 */
		fileDef = parent.fileDef;
	}

	/**
	 * @param startOffset
	 * @param length
	 * @param def
	 * @param fileDef
	 */
	private RegionTreeNode(int startOffset, int length, IRfDefElement def, IRfFileDef fileDef) {
		// Root nodes use a plain unsorted list; only nodes built from a parent and a def keep
		// their children ordered by offset.
		children = new ArrayList<>(2);
		associatedDef = def;
		associatedRegion = new Region(startOffset, length);
		this.fileDef = fileDef;
	}

	/**
	 * @param parent
	 * @param startOffset
	 * @param length
	 */
	private RegionTreeNode(RegionTreeNode parent, int startOffset, int length) {
		// This node gets no children list, def or file definition; hasChildren and
		// onlyHasInstanceChildren handle the null list, but computeInstanceChildNode returns null
		// early only because associatedDef is null.
		associatedRegion = new Region(startOffset, (length - 1));
		this.parent = parent;
	}

	/**
	 * Create {@link RegionTreeNode} hierarchical nodes
	 * 
	 * @param parent
	 * @param startOffset
	 * @param length
	 */
	public static RegionTreeNode createHierarchicalTreeNode(
			RegionTreeNode parent, int startOffset, int length) {
		RegionTreeNode node = new RegionTreeNode(parent, startOffset, length);
		node.isHierarchicalAccess = true;
		return node;
	}

	/**
	 * Factory method for creating the initial node for the given source viewer
	 * 
	 * @param document
	 *            Document instance containing the associated text
	 * @param defElem
	 *            Associated element in the model (should be {@link IRfFileDef}
	 *            for the beginning of the tree chain)
	 * @param fileDef
	 *            The file definition element associated with this read file
	 * 
	 * @return Root node instance or null if <code>document</code> is null
	 */
	public static RegionTreeNode createRoot(IDocument document, IRfDefElement defElem, IRfFileDef fileDef) {
		if (document == null) {
			return null;
		}
		// The root covers the whole document, from offset 0 for document.getLength() characters.
		return new RegionTreeNode(0, document.getLength(),
				defElem, fileDef);
	}

	/**
	 * Factory method for assembling child nodes for the *parent*
	 * 
	 * @param parent
	 * @param def
	 * @return the child node or null if <code>parent</code> or
	 *         <code>def</code> is null
	 */
	public static RegionTreeNode getChildNode(RegionTreeNode parent, IRfDefElement def) {
		if (parent == null || def == null) {
			return null;
		}
		return new RegionTreeNode(parent, def);
	}

	/**
	 * Check if {@link RegionTreeNode#associatedRegion} contains
	 * <code>offset</code>
	 * 
	 * @param offset
	 *            text offset
	 */
	public boolean contains(int offset) {
		return DesignPathManager.getInstance().isOffsetInsideRegion(associatedRegion, offset);
	}

	/**
	 * @param child
	 *            Child node to be added in <code>children</code> list
	 */
	public void addChild(RegionTreeNode child) {
		if (child == null) {
			return;
		}
		// Passing an explicit index skips the sorted add(E) override; on a sorted list this
		// appends unordered, and duplicates are not rejected.
		children.add(children.size(), child);
	}

	/**
	 * @return true if the node has children
	 */
	public boolean hasChildren() {
		// Hierarchical-access nodes have a null children list, which counts as having no children.
		return children != null ? !children.isEmpty() : false;
	}

	/**
	 * @return the children
	 */
	public List<RegionTreeNode> getChildren() {
		return children;
	}

	/**
	 * @return the parent
	 */
	public RegionTreeNode getParent() {
		return parent;
	}

	/**
	 * @return the offset indicated by the current region
	 */
	public int getOffset() {
		return associatedRegion.getOffset();
	}

	/**
	 * @return the associatedDef
	 */
	public IRfDefElement getAssociatedDef() {
		return associatedDef;
	}

	/**
	 * @return the fileDef
	 */
	protected IRfFileDef getFileDef() {
		return fileDef;
	}

	/**
	 * @return the associatedRegion
	 */
	public IRegion getAssociatedRegion() {
		return associatedRegion;
	}

	/**
	 * @return the isHierarchicalAccess
	 */
	public boolean isHierarchicalAccess() {
		return isHierarchicalAccess;
	}

	/**
	 * Check if this node should be included in the final result. <br>
	 * Here we need to check <li>if it's not an instance</li> and <li>
	 * if it has no children OR it has instance-children only</li>
	 * 
	 * @param provider
	 *            IDesignPathProvider instance to use in order to distinguish
	 *            between instance and non-istances
	 * @return true if this node is a valid leaf node for our representation
	 */
	public boolean isValidLeaf(IDesignPathProvider provider) {
		if (provider == null) {
			return false;
		}
		if (provider.isInstanceDef(this.associatedDef)) {
			return false;
		}
		// A node whose children are all instances still counts as a leaf, because instance
		// children do not extend the path.
		if (this.hasChildren() && !onlyHasInstanceChildren(provider)) {
			return false;
		}
		return true;
	}

	private boolean onlyHasInstanceChildren(IDesignPathProvider provider) {
		if (children == null || provider == null) {
			return false;
		}
		for (RegionTreeNode child : children) {
			if (!provider.isInstanceDef(child.associatedDef)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the stripToEntity
	 */
	public boolean isStripToEntity() {
		return stripToEntity;
	}

	/**
	 * Method used to determine the child node containing the given
	 * <code>offset</code>. It will return <code>null</code> if we have an
	 * <code>offset</code> located outside the region containing the text
	 * associated with this node or located in a spot that has not been declared
	 * as an instance.
	 * <p>
	 * We need to mention that depending on the input <code>parentPath</code>,
	 * the <code>offset</code> might refer to the main file associated with this
	 * node or to a different file included in the main one
	 * 
	 * @param offset
	 *            Text offset
	 * @param designPathProvider
	 *            The associated design path provider that will help with
	 *            instance recognition
	 * @param parentPath
	 *            The entity path of the main file associated with this node; it
	 *            should be <code>null</code> if the text to be parsed is
	 *            included in the entry file (it's not in a different Verilog
	 *            file)
	 */
	public RegionTreeNode computeInstanceChildNode(int offset, IDesignPathProvider designPathProvider,
			ElementPath parentPath) {
		if (designPathProvider == null || offset < 0) {
			return null;
		}

		// Nodes made by createHierarchicalTreeNode have no def, so a child can never be computed
		// from them.
		if (associatedDef == null) {
			return null;
		}

		// A null parentPath means the offset is in the entry file itself and the def's own
		// children are searched; otherwise the elaborated instances under parentPath are searched.
		if (parentPath == null) {
			return computeSameFileChildren(offset, designPathProvider);
		} else {
			return computeIncludedFileChildren(offset, parentPath, designPathProvider);
		}
	}

	private RegionTreeNode computeSameFileChildren(int offset, IDesignPathProviderCommon designPathProvider) {
		// start by getting all kids from our def element
		Collection<?> defChildren = associatedDef.getChildren();
		if (defChildren == null) {
			return null;
		}
		Iterator<?> iterator = defChildren.iterator();
		while (iterator.hasNext()) {
			Object c = iterator.next();
			if (!(c instanceof IRfDefElement)) {
				continue;
			}
			IRfDefElement childDef = (IRfDefElement) c;
			// check if we have an instance
			if (!designPathProvider.isInstanceDef(childDef)) {
				continue;
			}
			/*
			 * skip instances that end before the offset; stop at the first
			 * instance that starts after it
			 */
			if (offset > childDef.getEndOffset()) {
				continue;
			} else if (offset < childDef.getStartOffset()) {
				return null;
			} else {
				// so we have an instance having its end after this offset
				RegionTreeNode newChild = new RegionTreeNode(RegionTreeNode.this,
						childDef);
				// On a list built by the parent-and-def constructor, a child with the same start
				// offset as an existing one is not stored again, yet it is still returned.
				children.add(newChild);
				return newChild;
			}
		}
		return null;
	}

	private RegionTreeNode computeIncludedFileChildren(int offset,
			ElementPath parentPath, IDesignPathProvider designPathProvider) {
		/*
		 * The description of thistree node is a file included in the entry
		 * file.
		 */
		if (fileDef == null) {
			return null;
		}
		if (associatedDef == null) {
			return null;
		}
		IRfSingleLangProject rfProject = associatedDef.getRfProject();
		if (rfProject == null) {
			return null;
		}
		IProject project = rfProject.getProject();
		if (project == null) {
			return null;
		}
		IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(project);
		if (elMemory == null) {
			return null;
		}
		// child instances of the parent path
		List<ELInstance> childInstances = ELUtils.getChildInstances(elMemory, parentPath, Integer.MAX_VALUE);
		if (childInstances == null || childInstances.isEmpty()) {
			return null;
		}
		for (ELInstance child : childInstances) {
			IRfNamedElement description = child.getDescription();
			if (description == null) {
				continue;
			}
			/*
			 * Declaration refers to a RfInstantiation object as the definition
			 * element associated to the current instantiation.
			 */
			IRfDefElement declaration = description.getDeclaration();
			if (declaration == null) {
				continue;
			}
			// check if the file containing this description is the current file
			IRfFileDef childDefFile = declaration.getDefFile();
			// Only instances declared in this node's file can contain the offset, since offsets
			// are only meaningful within one file.
			if (fileDef.equals(childDefFile)) {
				// having the same file definition element means they are the same file
				if (!designPathProvider.isInstanceDef(declaration)) {
					continue;
				}
				/*
				 * check if the offset is included in the current instantiation
				 * declaration
				 */
				if (offset <= declaration.getEndOffset() && offset >= declaration.getStartOffset()) {
					RegionTreeNode newChild = new RegionTreeNode(this,
							declaration);
					children.add(newChild);
					return newChild;
				}
			}
			continue;
		}
		return null;
	}
}
