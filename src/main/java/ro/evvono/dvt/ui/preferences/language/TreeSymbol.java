package ro.evvono.dvt.ui.preferences.language;

import java.util.ArrayList;

/**
 * Class to represent symbols included in a tree.
 */
public class TreeSymbol {

	/**
	 * Parent symbol.
	 */
	TreeSymbol fParent;

	/**
	 * Children symbols.
	 */
	ArrayList<TreeSymbol> fCildren;

	/**
	 * Symbol content (text).
	 */
	String fText;

	/**
	 * Root symbol default text.
	 */
	public static final String ROOT_SYMBOL = "root";

	/**
	 * Default constructor.
	 * 
	 * @param text
	 *            of the current node.
	 */
	public TreeSymbol(String text) {
		fText = text;
	}

	/**
	 * Return the parent of the current node/ symbol.
	 * 
	 * @return the parent node
	 */
	public TreeSymbol getParent() {
		return fParent;
	}

	/**
	 * Return an array of the symbol children.
	 * 
	 * @return array of children
	 */
	public TreeSymbol[] getChildren() {
		if (fCildren != null) {
			// Returns a new array, so changing it does not change the children.
			return fCildren.toArray(new TreeSymbol[fCildren.size()]);
		} else {
			return new TreeSymbol[0];
		}

	}

	/**
	 * Has current node any children.
	 * 
	 * @return <code>true</code> if it has at least one child in the tree
	 */
	public boolean hasChildren() {
		if ((fCildren == null) || fCildren.isEmpty()) {
			return false;
		}

		return true;
	}

	/**
	 * Adds the argument to the internal list of children.
	 * 
	 * @param _ts
	 *            - the child to be added
	 * @return <code>true</code> it succeeded
	 */
	public boolean add(TreeSymbol _ts) {
		if (fCildren == null) {
			fCildren = new ArrayList<TreeSymbol>();
		}

		// If the word was not already added, do so.
		if (!fCildren.contains(_ts)) {
			// The parent is set only when the child is actually added.
			_ts.fParent = this;
			return fCildren.add(_ts);
		} else {
			return false;
		}
	}

	/**
	 * Remove the argument from the list of children.
	 * 
	 * @param _ts
	 *            - the child to be removed
	 */
	public void remove(TreeSymbol _ts) {
		if (fCildren == null) {
			return;
		}

		// Removal also matches by text. The removed node keeps its fParent reference.
		fCildren.remove(_ts);
	}

	/**
	 * Return the text of the current node.
	 * 
	 * @return the node text
	 */
	public String getText() {
		return fText;
	}

	/**
	 * If the argument is the same as the current symbol; the text is used as
	 * identifier.
	 * 
	 * @param o
	 *            - the object to compare against
	 * @return <code>true</code> if they can be considered the same
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (o instanceof TreeSymbol) {
			TreeSymbol input = (TreeSymbol) o;

			// A node with null text equals only itself. When this text is non-null, the other
			// node's text must not be null.
			if ((fText == null) || !input.getText().equals(fText)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns a hashcode based on the text. Used to mirror the behavior of
	 * equals.
	 * 
	 * @return text hashcode
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends only on fText, matching equals, e.g. a null text gives 31.
		result = prime * result + (fText == null ? 0 : fText.hashCode());
		return result;
	}
}
