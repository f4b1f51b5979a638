/*
 * Holds a forest as a list of TreeElement roots, which Dependency.getCharCount adds up root by
 * root. Equality and hashing delegate to the list, so two trees are equal when their roots match
 * element by element in order.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class MultiRootTree {
    @SerializedName("roots")
    private List<TreeElement> roots;

    /**
     * Leaves roots null; Dependency.getCharCount checks for null before reading it.
     */
    public MultiRootTree() {

    }

    /**
     * The list is stored by reference, so later changes to the caller's list show up here.
     */
    public MultiRootTree(List<TreeElement> roots) {
        this.roots = roots;
    }

    public List<TreeElement> getRoots() {
        return roots;
    }

    public void setRoots(List<TreeElement> roots) {
        this.roots = roots;
    }

    @Override
    public int hashCode() {
        return Objects.hash(roots);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MultiRootTree other = (MultiRootTree) obj;
        return Objects.equals(roots, other.roots);
    }

}
