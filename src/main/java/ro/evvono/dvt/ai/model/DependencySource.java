/*
 * Records where a dependency came from: either macro snippets (a signature and a definition) or a
 * definition element, along with a filtered flag and a distance to the cursor. Every field has a
 * setter, so instances can change after construction. equals and hashCode compare only defElement,
 * isMacro, isFiltered and macroDefinition.
 */
package ro.evvono.dvt.ai.model;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfDefElement;

public class DependencySource {
    private boolean isMacro;
    private boolean isFiltered;

    private CodeSnippet macroSignature;
    private CodeSnippet macroDefinition;

    private IRfDefElement defElement;

    private int distanceToCursor;

    public DependencySource(boolean isMacro, boolean isFiltered, CodeSnippet macroSignature,
            CodeSnippet macroDefinition, IRfDefElement defElement, int distanceToCursor) {
        this.isMacro = isMacro;
        this.isFiltered = isFiltered;
        this.macroSignature = macroSignature;
        this.macroDefinition = macroDefinition;
        this.defElement = defElement;
        this.distanceToCursor = distanceToCursor;
    }

    public boolean isMacro() {
        return isMacro;
    }

    /**
     * The setters for isMacro, isFiltered, macroDefinition and defElement change the hash, so an
     * instance should not be changed while it is a key in a HashSet or HashMap.
     */
    public void setMacro(boolean isMacro) {
        this.isMacro = isMacro;
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    public void setFiltered(boolean isFiltered) {
        this.isFiltered = isFiltered;
    }

    public CodeSnippet getMacroSignature() {
        return macroSignature;
    }

    public void setMacroSignature(CodeSnippet macroSignature) {
        this.macroSignature = macroSignature;
    }

    public CodeSnippet getMacroDefinition() {
        return macroDefinition;
    }

    public void setMacroDefinition(CodeSnippet macroDefinition) {
        this.macroDefinition = macroDefinition;
    }

    public IRfDefElement getDefElement() {
        return defElement;
    }

    public void setDefElement(IRfDefElement defElement) {
        this.defElement = defElement;
    }

    public int getDistanceToCursor() {
        return distanceToCursor;
    }

    public void setDistanceToCursor(int distanceToCursor) {
        this.distanceToCursor = distanceToCursor;
    }

    /**
     * Hashes the same fields that equals compares, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(defElement, isMacro, isFiltered, macroDefinition);
    }

    /**
     * Because macroSignature and distanceToCursor are left out, two sources that differ only in
     * those fields are equal. For example, the same element found at distance 3 and at distance 10
     * collapses to one entry in a set.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DependencySource other = (DependencySource) obj;
        if (Objects.equals(defElement, other.defElement) && isMacro == other.isMacro && isFiltered == other.isFiltered
                && Objects.equals(macroDefinition, other.macroDefinition))
            return true;
        return false;
    }
}
