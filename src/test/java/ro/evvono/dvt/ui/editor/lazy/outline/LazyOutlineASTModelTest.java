/*
 * Checks that LazyOutlineASTModel does not add an element's children to its wrapper twice when
 * hasChildren and getChildren both expand the same tree path. A stub outline provider serves a
 * hand-built AST of a file holding one module with two children. The stub accepts every element,
 * with no filter, category or sorting.
 */
package ro.evvono.dvt.ui.editor.lazy.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import antlr.CommonAST;
import antlr.collections.AST;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

class LazyOutlineASTModelTest {

	/**
	 * Makes an AST node with the given text whose getOffset returns the given value.
	 */
	private static CommonAST node(String text, int offset) {
		CommonAST ast = new CommonAST() {
			@Override
			public int getOffset() {
				return offset;
			}
		};
		ast.setText(text);
		return ast;
	}

	@Test
	void repeatedChildLookupsDoNotDuplicateWrapperChildren() {
		CommonAST file = node("file", 0);
		CommonAST module = node("module", 0);
		// The two children get distinct offsets, 10 and 20.
		module.addChild(node("a", 10));
		module.addChild(node("b", 20));
		file.addChild(module);

		// Every element counts as an outline element and a possible parent, so the module and both
		// of its children are shown.
		AbstractLazyOutlineProvider provider = new AbstractLazyOutlineProvider(null) {
			@Override
			public IDVTElementWrapper createElementTreeWrapper(Object e) {
				// Each element gets a BasicElementWrapper, and the test checks the children
				// recorded on the module's wrapper.
				return new BasicElementWrapper(e);
			}

			@Override
			public AST getRootAST() {
				return file;
			}

			@Override
			public IRfFileDef getFileDef() {
				return null;
			}

			@Override
			public boolean isOutlineElement(IRfDefElement rfElement) {
				return true;
			}

			@Override
			public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement def) {
				return null;
			}

			@Override
			public boolean isUnnamedBlock(IRfDefElement rfElement) {
				return false;
			}

			@Override
			public boolean isPossibleOutlineParent(IRfDefElement rfElement) {
				return true;
			}

			@Override
			public int getCategory(IRfDefElement rfElement) {
				return 0;
			}

			@Override
			public boolean isLexicallySorted() {
				return false;
			}

			@Override
			public boolean isCategoricallySorted() {
				return false;
			}
		};

		LazyOutlineASTModel model = new LazyOutlineASTModel(provider);
		// The top level holds a single entry, the module, and its path is reused for both child
		// lookups below.
		TreePath modulePath = model.getChildren(TreePath.TOP_DUMMY_TREE_PATH, 0, Integer.MAX_VALUE, null).get(0);

		// hasChildren and getChildren both compute the children of the same path
		model.hasChildren(modulePath, null);
		// The children are requested over the whole range, 0 to Integer.MAX_VALUE.
		List<TreePath> children = model.getChildren(modulePath, 0, Integer.MAX_VALUE, null);

		// The two children are a and b.
		assertEquals(2, children.size());
		IDVTElementWrapper moduleWrapper = (IDVTElementWrapper) modulePath.getElement();
		// The wrapper must also hold exactly two children; recording them once per lookup would
		// give four.
		assertEquals(2, moduleWrapper.getChildren().size());
	}
}
