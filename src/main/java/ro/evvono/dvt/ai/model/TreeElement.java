/*
 * Models a labelled tree node that Gson reads and writes under the names in its SerializedName
 * annotations. Children are added one at a time through addChild. Equality and hashing walk the
 * whole subtree, because the child lists compare element by element.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A node of an outline or hierarchy tree: a text label and its children (null while it has none).
 */
public class TreeElement {
    @SerializedName("element")
    private String element;

    @SerializedName("children")
    private List<TreeElement> children;

    public TreeElement() {

    }

    public TreeElement(String element, List<TreeElement> children) {
        this.element = element;
        this.children = children;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }

    public List<TreeElement> getChildren() {
        return children;
    }

    /**
     * getChildren returns null until the first child is added, so a leaf has no list and callers
     * must check for null.
     */
    public void addChild(TreeElement child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }

    @Override
    public int hashCode() {
        // The hash includes the child list and so recurses through every descendant; deep trees
        // cost a full walk.
        return Objects.hash(children, element);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TreeElement other = (TreeElement) obj;
        // Trees are equal only when labels and child order match at every depth; a null child list
        // is not equal to an empty one.
        return Objects.equals(children, other.children) && Objects.equals(element, other.element);
    }
}
