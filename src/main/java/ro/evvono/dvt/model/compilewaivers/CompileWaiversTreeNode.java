/*
 * Node of the waiver-file tree that CompileWaiversUtil builds. Each node holds a display name, the
 * file's absolute path, and the files included from it as children.
 */
package ro.evvono.dvt.model.compilewaivers;

import java.util.ArrayList;
import java.util.List;

public class CompileWaiversTreeNode {
	private String uiEntryName;
	
	/**
	 * Absolute path of the file represented by this node
	 */
	private String fileAbsolutePath;
	private List<CompileWaiversTreeNode> children;

	/**
	 * Used for the root node, whose name and path stay null.
	 */
	public CompileWaiversTreeNode() {
		children = new ArrayList<>(1);
	}
	
	public CompileWaiversTreeNode(String uiEntryName, String fileAbsolutePath) {
		this.fileAbsolutePath = fileAbsolutePath;
		this.uiEntryName = uiEntryName;
		this.children = new ArrayList<>(1);
	}

	public void addChild(CompileWaiversTreeNode child) {
		children.add(child);
	}
	
	public List<CompileWaiversTreeNode> getChildren() {
		return children;
	}

	public String getFileAbsolutePath() {
		return fileAbsolutePath;
	}
	
	public String getUiEntryName() {
		return uiEntryName;
	}
	
	/**
	 * Clears only this node's own fields and children list; CompileWaiversUtil recurses into the
	 * children first.
	 */
	public void clearNode() {
		uiEntryName = null;
		fileAbsolutePath = null;
		children.clear();
	}
	
}
