package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A single factory override entry, which may be part of a chain and may have duplicates.
 */
public interface IXXVMFactoryOverrideElement {

    /**
     * The path corresponding to the factory override entry
     *
     * @param includeTop
     */
    public String getFullInstancePath(boolean includeTop);

    /**
     * The type of the object that is overridden
     */
    public String getOriginalTypeName();

    /**
     * The type that overrides the original one
     */
    public String getOverrideTypeName();
    
    public IRfNamedElement getOriginalType();
    
    public IRfNamedElement getOverrideType();

    public void addXXVMAffectedByFactoryOverride(IXXVMObject component);

    /**
     * When true, getOverridesInChain holds the overrides that make up the chain.
     */
    public boolean isChain();
    
    /**
     * Returns true if the override is obsolete
     */
    public boolean isObsolete();
    
    /**
     * Return the components affected by this override method
     */
    public List<IXXVMObject> getAppliedOnComponents();
    
    public GoToInfo getGoToInfo();
    
    public List<IXXVMFactoryOverrideElement> getOverridesInChain();
    
    /*
     * Utility to serialize factory override 
     */
    public void serializeFactoryOverride(StringBuilder sb, String tab);

    public List<String> getCompsAffectedNames();

    /**
     * The id given here is the one getId returns, so assign it before serializing.
     */
    public void assignSerializationId(int idCounter);

    public int getId();

    /**
     * Duplicates are kept apart from the main entry and read back through getDuplicates.
     */
    public void addDuplicatedOverride(IXXVMFactoryOverrideElement override);
    
    public List<IXXVMFactoryOverrideElement> getDuplicates();
}
