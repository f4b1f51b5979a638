/*
 * Builds tree paths for two files ending in .libfile that share compile index 0. It checks that
 * the compile-order comparator ranks them with opposite signs depending on argument order, so
 * neither direction reports them equal. The file helper wraps a stub parser file instance in a
 * basic element wrapper and sets it on a child of the top dummy path.
 */
package ro.evvono.dvt.ui.views.lazy.views.compileorder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

class CompileOrderModelCommonTest {

	/** An unindexed file (compile index 0) at the given path. */
	private static TreePath file(String path) {
		// Only the parser path and the zero index carry data; the other stub methods return fixed
		// answers.
		IDVTFileInstance instance = new IDVTFileInstance() {
			public CommentsTable getComments() {
				return null;
			}

			public ParserPath getParserPath() {
				return new ParserPath(path);
			}

			public void endDefElement(IRfDefElement defElem) {
			}

			public boolean isValid() {
				return true;
			}

			public int getIndex() {
				return 0;
			}

			public int getInvocNumber() {
				return 0;
			}

			public boolean isInstanceInScope(IRfNamedElement searchScope) {
				return false;
			}
		};
		TreePath treePath = TreePath.child(TreePath.TOP_DUMMY_TREE_PATH, path, 0);
		treePath.setElement(new BasicElementWrapper(instance));
		return treePath;
	}

	@Test
	void twoLibFilesAreOrderedOneWayOnly() {
		TreePath a = file("/lib/a.libfile");
		TreePath b = file("/lib/b.libfile");

		// a and b differ only in path, so the result rests on how the comparator breaks the index
		// tie.
		assertTrue(CompileOrderModelCommon.TreePathComparator.compare(a, b) < 0);
		assertTrue(CompileOrderModelCommon.TreePathComparator.compare(b, a) > 0);
	}
}
