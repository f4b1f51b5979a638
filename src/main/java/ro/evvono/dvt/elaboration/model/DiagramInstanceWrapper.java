/*
 * Pairs an elaborated instance with a generate-block prefix and builds the label shown for it in a
 * diagram. The description, hierarchy path, binding and toString all delegate to the wrapped
 * instance; only the label and equality use the prefix. Because equals and hashCode cover both
 * fields, two wrappers of the same instance with different prefixes are distinct keys.
 */
package ro.evvono.dvt.elaboration.model;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * This class wraps an {@link ELInstance} object and adds some
 * information used when displaying it in a diagram.
 */
public class DiagramInstanceWrapper
{
    /**
     * The actual elaborated instance
     */
    private ELInstance instance;

    /**
     * Useful for producing short(er) hierarchy path labels,
     * for items underneath a Verilog "generate" block.
     */
    private String genblockPrefixForDiagram = "";

    public DiagramInstanceWrapper(ELInstance instance)
    {
        this.instance = instance;
    }
    
    /**
     * The prefix takes part in hashCode, so setting it on a wrapper already stored in a hash-based
     * collection leaves that wrapper under its old hash.
     */
    public void setGenblockPrefixPrefixForDiagram(String prefix) {
        genblockPrefixForDiagram = prefix;
    }
    
    public ELInstance getInstance()
    {
        return instance;
    }

    public String getGenblockPrefixForDiagram()
    {
        return genblockPrefixForDiagram;
    }
    /**
     * Similar to {@link IRfNamedElement#getNameForDiagram()}, but prefixes the label with the
     * Verilog "generate" block prefix.
     */
    public String getNameForDiagram()
    {
        IRfInstanceElement description = getDescription();
        // Without a description there is nothing to label, so an empty string is returned.
        if (description == null) return "";
        // Dummy instances never get the generate-block prefix; their label comes from their own
        // name or from their design.
        if (description instanceof DummyInstance)
        {
            DummyInstance genInstance = (DummyInstance) description;
            if (genInstance.isGenerateInstance())
            {
                String dummyInstanceName = genInstance.getName();
                // A generate instance name containing "<" is kept as it is; otherwise the design's
                // plain name is used, not its diagram name.
                return dummyInstanceName.contains("<") ? dummyInstanceName : genInstance.design.getName();
            }
            else
            {
                return genInstance.design.getNameForDiagram();
            }
        }
        // Arrays take the last segment of the instance's hierarchy path rather than the
        // description's diagram name; for example, prefix "g." before segment "u" gives "g.u".
        if (description.isArray()) {
            return genblockPrefixForDiagram + instance.getHierarchyPath().lastSegment();
        }
        return genblockPrefixForDiagram + description.getNameForDiagram();
    }

    public IRfInstanceElement getDescription()
    {
        return instance.getDescription();
    }

    public ElementPath getHierarchyPath()
    {
        return instance.getHierarchyPath();
    }

    public IRfNamedElement getBinding(boolean stripToEntity) {
        return instance.getBinding(stripToEntity);
    }
    
    @Override
    public String toString()
    {
        return instance.toString();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((genblockPrefixForDiagram == null) ? 0 : genblockPrefixForDiagram.hashCode());
        result = prime * result + ((instance == null) ? 0 : instance.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes means a subclass object is never equal to a plain wrapper.
        if (getClass() != obj.getClass())
            return false;
        DiagramInstanceWrapper other = (DiagramInstanceWrapper) obj;
        if (genblockPrefixForDiagram == null)
        {
            if (other.genblockPrefixForDiagram != null)
                return false;
        }
        else if (!genblockPrefixForDiagram.equals(other.genblockPrefixForDiagram))
            return false;
        if (instance == null)
        {
            if (other.instance != null)
                return false;
        }
        else if (!instance.equals(other.instance))
            return false;
        return true;
    }

}
