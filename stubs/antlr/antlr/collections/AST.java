// Stand-in for antlr.collections.AST of the ANTLR 2.7.7 runtime variant that this plug-in and its language
// plug-ins share: the members of the served interface plus the offset of the node in its document, which the
// language plug-ins' tree nodes provide. It shadows the interface of lib/antlr.jar.
package antlr.collections;

import antlr.Token;

public interface AST {

	void addChild(AST c);

	boolean equals(AST t);

	boolean equalsList(AST t);

	boolean equalsListPartial(AST t);

	boolean equalsTree(AST t);

	boolean equalsTreePartial(AST t);

	ASTEnumeration findAll(AST tree);

	ASTEnumeration findAllPartial(AST subtree);

	AST getFirstChild();

	AST getNextSibling();

	String getText();

	int getType();

	int getLine();

	int getColumn();

	int getNumberOfChildren();

	void initialize(int t, String txt);

	void initialize(AST t);

	void initialize(Token t);

	void setFirstChild(AST c);

	void setNextSibling(AST n);

	void setText(String text);

	void setType(int ttype);

	String toString();

	String toStringList();

	String toStringTree();

	/** Offset of the node's first character in its document. */
	int getOffset();
}
