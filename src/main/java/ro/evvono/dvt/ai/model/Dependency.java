/*
 * Holds one unit of context that is either an outline or a code snippet, chosen by the isOutline
 * flag, and measures its size in characters. Gson maps the three fields by the names in their
 * annotations, and equality and hashing cover all three.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.ai.AIUtils;

public class Dependency {
    /**
     * Chooses which of the two fields below getCharCount reads; the other field is ignored there
     * even when it is non-null.
     */
    @SerializedName("isOutline")
    private boolean isOutline;

    @SerializedName("outlineResult")
    private OutlineResult outlineResult;

    @SerializedName("codeSnippet")
    private CodeSnippet codeSnippet;


    public Dependency(boolean isOutline, OutlineResult outlineResult, CodeSnippet codeSnippet) {
        this.isOutline = isOutline;
        this.outlineResult = outlineResult;
        this.codeSnippet = codeSnippet;
    }

    public boolean isOutline() {
        return isOutline;
    }

    public OutlineResult getOutlineResult() {
        return outlineResult;
    }

    public CodeSnippet getCodeSnippet() {
        return codeSnippet;
    }

    @Override
    public int hashCode() {
        return Objects.hash(codeSnippet, isOutline, outlineResult);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Dependency other = (Dependency) obj;
        if (Objects.equals(codeSnippet, other.codeSnippet) && isOutline == other.isOutline
                && Objects.equals(outlineResult, other.outlineResult))
            return true;
        return false;
    }

    /**
     * For a snippet this returns the code's length, and 0 when the snippet or its code is null.
     * For an outline it asks AIUtils for each root's tree count and adds them up; a null result,
     * null outline, null roots or empty roots give 0. For example, an outline dependency that also
     * carries a 50-character snippet still counts only its tree.
     */
    public int getCharCount() {
        if(isOutline==false){
            return codeSnippet!=null && codeSnippet.getCode() != null ? codeSnippet.getCode().length(): 0;
        } else {
            if(outlineResult == null || outlineResult.getOutline() == null)
                return 0;
            List<TreeElement> roots = outlineResult.getOutline().getRoots();
            if(roots==null || roots.isEmpty())
                return 0;
            // The reduce starts at 0 and adds each root's count, so roots counting 120 and 30 give
            // 150.
            return roots.stream().map((root)-> AIUtils.getInstance().getCharCountOfTree(root)).reduce(0, Integer::sum);
        }
    }
}
