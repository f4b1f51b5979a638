/*
 * Mutable node of a sequence tree, holding a label, a source position as line and offset, a parser
 * path, a node kind and a link to its parent. Links go only upward; no child list is kept here.
 */
package ro.evvono.dvt.ui.views.uvmsequencetree;

import ro.evvono.dvt.model.reflection.ParserPath;

public class DVTSequenceTreeNode {
	protected int line;
	protected int offset;
	protected ParserPath parserPath;
	protected String label;
	protected SequenceTreeNodeType nodeType;
	protected DVTSequenceTreeNode parent;

	/**
	 * Every field starts at its default, zero or null, until the setters fill it.
	 */
	public DVTSequenceTreeNode() {

	}
	
	public String getLabel() {
		return this.label;
	}

	public void setLabel(String fLabel) {
		this.label = fLabel;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int fLine) {
		this.line = fLine;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int fOffset) {
		this.offset = fOffset;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public void setParserPath(ParserPath fParserPath) {
		this.parserPath = fParserPath;
	}

	public SequenceTreeNodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(SequenceTreeNodeType fNodeType) {
		this.nodeType = fNodeType;
	}
	
	/**
	 * Sets only this node's side of the link; the parent object is not updated.
	 */
	public void setParent(DVTSequenceTreeNode parent){
		this.parent = parent;
	}

	public DVTSequenceTreeNode getParent(){
		return this.parent;
	}
	
}
