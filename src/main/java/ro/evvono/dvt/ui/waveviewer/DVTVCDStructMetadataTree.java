package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to store information about aggregate types such as SystemVerilog structs, classes, unions, etc
 */
public class DVTVCDStructMetadataTree {
	/**
	 * A helper class, which stores the name and indices range for a field
	 */
	private static class StructInfoData {
		String name;
		int startIndex;
		int endIndex;
		
		public StructInfoData(String name, int startIndex) {
			this.name = name;
			this.startIndex = startIndex;
		}
	}
	
	/**
	 * A node in the tree. It's the same as a struct field
	 */
	private static class Node {
		StructInfoData data;
		Node parent;
		List<Node> children;
		
		public Node() {
			children = new ArrayList<Node>();
		}
		
		public Node(StructInfoData data) {
			this.data = data;
			children = new ArrayList<Node>();
		}
		
		public void addChild(Node node) {
			children.add(node);
		}
		
		public void computeElementBounds() {
			if (children.isEmpty())
				return;
			
			// A child's end is its parent's start plus the next sibling's start; e.g. parent at 8,
			// siblings at 0 and 4, give the first child 8..12.
			for (int i = 0; i < children.size() - 1; i++) {
				Node child = children.get(i);
				// Child start indices are stored relative to the parent and become absolute here,
				// so this may run only once per tree.
				child.data.startIndex += this.data.startIndex;
				child.data.endIndex = this.data.startIndex + children.get(i + 1).data.startIndex;
				child.computeElementBounds();
				
			}
			
			Node child = children.get(children.size() - 1);
			child.data.startIndex += this.data.startIndex;
			// The last child inherits the parent's end, so the parent's endIndex must be set
			// before its children are bounded.
			child.data.endIndex = this.data.endIndex;
			
			child.computeElementBounds();		
		}
	}
	
	private Node root;
	private Node currentNode;
	
	private int startIndex, endIndex;
	private String name;
	
	/**
	 * Root constructor
	 * @param name The name of the struct
	 */
	public DVTVCDStructMetadataTree(String name) {
		// The root keeps start 0, so the first level of offsets stays as given.
		root = new Node();
		currentNode = root;
		this.name = name;
		root.data = new StructInfoData(name, 0);
	}
	
	/**
	 * Wraps an existing node as the root of a sub-tree
	 * @param root The node to use as root
	 */
	private DVTVCDStructMetadataTree(Node root) {
		this.root = root;
		currentNode = root;
		name = root.data.name;
		// Copies the bounds at wrap time; the wrapper does not see later changes to the node.
		startIndex = root.data.startIndex;
		endIndex = root.data.endIndex;
	}
	
	/**
	 * adds an aggregate type as a child of the current node
	 * 
	 * @param name The name of the aggregate type
	 * @param startIndex The index in the variable value, corresponding to this aggregate type
	 */
	public void increaseLevel(String name, int startIndex) {
		StructInfoData structInfoData = new StructInfoData(name, startIndex);
		Node node = new Node(structInfoData);
		
		node.parent = currentNode;
        
        currentNode.addChild(node);
        currentNode = node;
	}
	
	/**
	 * goes back to the parent of the current aggregate type
	 */
	public void decreaseLevel() {
		// Calls must pair with increaseLevel; one extra call at the root leaves currentNode null
		// and later adds fail.
		currentNode = currentNode.parent;
	}
	
	/**
	 * adds a field to the current aggregate type
	 * @param name The name of the field
	 * @param startIndex The index in the variable value, corresponding to this field
	 */
	public void addField(String name, int startIndex) {
		StructInfoData structInfoData = new StructInfoData(name, startIndex);
		
		// Fields are added as leaves without moving currentNode; siblings must come in ascending
		// start order for the bounds to hold.
		currentNode.addChild(new Node(structInfoData));
	}
	
	/**
	 * Returns new wrappers on each call, built over the same shared nodes.
	 */
	public List<DVTVCDStructMetadataTree> getChildren() {
		ArrayList<DVTVCDStructMetadataTree> children = new ArrayList<DVTVCDStructMetadataTree>();
		
		for (Node node : root.children) {
			children.add(new DVTVCDStructMetadataTree(node));
		}
		
		return children;
	}
	
	public boolean isLeaf() {
		return root.children.isEmpty();
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	
	public void computeElementBounds() {
		// The root end comes from setEndIndex; it must be set before this call, or the last
		// children end at 0.
		root.data.endIndex = endIndex;
		root.computeElementBounds();
	}

	public String getName() {
		return name;
	}
}
