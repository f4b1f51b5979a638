package ro.evvono.dvt.elaboration.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.elaboration.model.IELParamKeyValueCompact;
import ro.evvono.dvt.model.reflection.ArrayOfInstancesBlockElement;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;

/**
 * This class represents a specialization of a module, interface, program, component or package, etc. Specializations
 * should be different when there are different parameter values or if they are different based on port types.
 * You can also use this class to represent a design element with no parameters or ports (you should use ELSpecialization.of)
 */
public class ELSpecialization implements Comparable<ELSpecialization> {
	
	/**
	 * The empty, default, specialization
	 */
	public static final ELSpecialization EMPTY = new ELSpecialization(null, ELParamValues.EMPTY, null, null);

	/**
	 * The binding of this specialization - usually represents a type
	 */
	private final IELDesign binding;
	
	/**
	 * The parameter values - these are packed, so they are compact in memory.
	 * Note: you must unpack this to access it (see {@link #getParamValues(boolean)} or {@link #getParamValuesWithKeyFilter}).
	 */
	private final Object[] packedParamValues;
	
	/**
	 * Map of {@link ELInterfacePortInstance}s by the name of the port they specify.
	 */
	private Map<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> interfacePortInstances;
	
	/**
	 *  Map of parameter values by the scope in which they have been calculated
	 */
	private IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> innerScopeElabConstantValues;
	
	/**
	 * Full, private, constructor
	 * 
	 * @param binding
	 * @param paramValues
	 * @param interfacePortPaths
	 * @param innerScopeElabConstantValues
	 */
	private ELSpecialization(IELDesign binding, ELParamValues paramValues,
			Map<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> interfacePortPaths,
			IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> innerScopeElabConstantValues) {
		// The binding is compared by identity in equals and hashed by identity in hashCode. A
		// specialization therefore matches only one exact design object.
		this.binding = binding;
		
		// pack the param values
		this.packedParamValues = paramValues.pack();
		
		// The port map is kept by reference, not copied. Later addInterfacePortInstance calls
		// write into the caller's map.
		this.interfacePortInstances = interfacePortPaths;
		
		this.innerScopeElabConstantValues = innerScopeElabConstantValues;
	}
	
	/**
	 * Build a specialization containing no parameter or port binding
	 * @param binding general parameter type holder
	 * @return
	 */
	public static ELSpecialization of(IELDesign binding) {
		// A null port map and null inner-scope map mean "none". All readers in this class check
		// for null before use.
		return new ELSpecialization(binding, ELParamValues.EMPTY, null, null);
	}	
	
	/**
	 * Build a specialization based on several ELInterfacePortInstance.InterfacePortInstanceSupplier
	 * @param binding general parameter type holder
	 * @param interfacePortSuppliers
	 * @return
	 */
	public static ELSpecialization of(IELDesign binding, Map<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> interfacePortSuppliers) {
		return new ELSpecialization(binding, ELParamValues.EMPTY, interfacePortSuppliers, null);
	}
	
	/**
	 * Create a specialization from some parameter values
	 * @param binding general parameter type holder
	 * @param paramValues
	 * @return
	 */
	public static ELSpecialization packedOf(IELDesign binding, ELParamValues paramValues) {
		return packedOf(binding, paramValues, null, null);
	}
	
	/**
	 * Full creator method
	 * @param binding general parameter type holder
	 * @param paramValues
	 * @param interfacePortPaths
	 * @param innerScopeElabConstantValues
	 * @return
	 */
	public static ELSpecialization packedOf(IELDesign binding, ELParamValues paramValues,
			Map<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> interfacePortPaths,
			IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> innerScopeElabConstantValues) {
		// Only this path rejects a null binding. EMPTY and the of() factories go straight to the
		// constructor, so a specialization can still hold a null binding.
		if(binding == null) {
			throw new IllegalArgumentException("Binding cannot be null");
		}
		if(paramValues == null) {
			throw new IllegalArgumentException("Parameter values cannot be null");
		}
		
		return new ELSpecialization(binding, paramValues, interfacePortPaths, innerScopeElabConstantValues);
	}
	
	/**
	 * Gets the binding of this ELSpecialization
	 * @param stripToEntity if set to true and the binding is an architecture, the entity will be returned instead
	 */
	public IRfNamedElement getBinding(boolean stripToEntity) {
		// Without stripping, the binding is returned as stored, which may be an architecture.
		return stripToEntity ? ELUtils.unwrapArchitecture(binding) : binding;
	}
	
	/**
	 * Get the default nettype of the binding element - "wire" if there is none
	 */
	String getDefaultNettype() {
		if(this.binding instanceof IRfDesignElement) {
			// The binding is passed back as its own argument to the lookup.
			return ((IRfDesignElement)this.binding).getDefaultNetType(binding);
		}
		return "wire";
	}
	
	/**
	 * Set the property of language semantics of this instance's binding, if it is a design element
	 * @param semanticEnable the new value
	 */
	void setSemanticEnable(byte semanticEnable) {
		if(binding instanceof IRfDesignElement) {
			((IRfDesignElement)binding).setSemanticEnable(semanticEnable);
		}
	}
	
	/**
	 * Unpacks the param values for usage. To by-pass the unpack/repack process use the {@link #packedParamValues} field directly.
	 * 
	 * @param isVHDLDescription
	 * @return (copy) of the packed param values list, or null if there are no packed values
	 */
	ELParamValues getParamValues(boolean isVHDLDescription) {
		// Parameter keys are matched case-insensitively if either the binding is VHDL or the
		// caller says the description is VHDL. They are case-sensitive only when neither holds.
		boolean isCaseSensitive = !ELUtils.isVHDL(binding) && !isVHDLDescription;
		return packedParamValues != null ? ELParamValues.unpack(packedParamValues, isCaseSensitive) : null;
	}
	
	/**
	 * Unpacks the param values for usage. To by-pass the unpack/repack process use the {@link #packedParamValues} field directly.
	 * Note: only unpacks those parameters which have keys accepted by the keyFilter predicate
	 * 
	 * @param keyFilter filter to accept only some keys
	 * @param isVHDLDescription
	 * @return (copy) of the packed param values list, or null if there are no packed values
	 */
	ELParamValues getParamValuesWithKeyFilter(Predicate<String> keyFilter, boolean isVHDLDescription) {
		boolean isCaseSensitive = !ELUtils.isVHDL(binding) && !isVHDLDescription;
		return packedParamValues != null ? ELParamValues.unpackWithKeyFilter(packedParamValues, isCaseSensitive, keyFilter) : null;
	}
	
	/**
	 * Clean up the elaboration info of the binding, unless the binding has no definitions
	 */
	void deepClean() {
		if(binding != null) { 
			// Bindings reporting no definitions keep their elaboration info.
			if(!binding.hasNoDefs(true)) {
				binding.cleanElaborationInfo();
			}
		} 
	}
	
	/**
	 * @return true if this represents a {@link ArrayOfInstancesBlockElement}, false otherwise
	 */
	boolean isArrayOfInstancesBlock() {
		return binding instanceof ArrayOfInstancesBlockElement;
	}
	
	/**
	 * Tests by identity against the skipped instance type
	 * @return true if the binding is the skipped instance type
	 */
	boolean isSkipped() {
		// This is an identity test, so a separate object equal to the skipped marker does not
		// count as skipped.
		if(binding == ELConstants.SKIPPED_INSTANCE_TYPE) {
			return true;
		}
		return false;
	}

	/**
	 * Get an interface port instance toward an interface
	 * @param hierarchyPath
	 * @param port
	 * @return
	 */
	public ELInterfacePortInstance getInterfacePortInstance(ElementPath hierarchyPath, String port) {
		// A null port map means no supplier, so this returns null rather than throwing.
		if(interfacePortInstances == null) {
			return null;
		}
		
		ELInterfacePortInstance.InterfacePortInstanceSupplier portSupplier = interfacePortInstances.get(port);
		
		return portSupplier != null ? portSupplier.getInterfacePortInstance(hierarchyPath) : null;
	}
	
	/**
	 * Get a map of {@link ELInterfacePortInstance} by their port name
	 * @return
	 */
	public Map<String, ELInterfacePortInstance.InterfacePortInstanceSupplier> getInterfacePortInstances() {
		return interfacePortInstances;
	}
	
	/**
	 * Add an {@link ELInterfacePortInstance} to a port;
	 * If this is the first one of this kind, it will create a new container map first
	 * @param port
	 * @param portInstance
	 */
	public void addInterfacePortInstance(String port, ELInterfacePortInstance.InterfacePortInstanceSupplier portInstance) {
		// The map is created lazily. This object can change after being hashed, but interface
		// ports are not part of hashCode, so hash-keyed lookups stay stable.
		if(interfacePortInstances == null) {
			interfacePortInstances = new HashMap<>();
		}
		interfacePortInstances.put(port, portInstance);
	}
	
	/**
	 * Returns the parameter values calculated in the given inner scope
	 * @param innerScope
	 * @return
	 */
	@NotNull
	public ELParamValues getInnerScopeElabConstantValues(IRfInnerConstantsHolderElement innerScope) {
		// Never null: this returns the shared EMPTY values when there is no map or the scope has
		// no entry. Lookup is by scope identity.
		return innerScopeElabConstantValues != null ? 
				innerScopeElabConstantValues.getOrDefault(innerScope, ELParamValues.EMPTY) : 
				ELParamValues.EMPTY;
	}
	
	public IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> getInnerScopesWithConstants() {
		return innerScopeElabConstantValues;
	}
	
	public void setInnerScopesWithConstants(IdentityHashMap<? extends IRfConstantsHolderElement, ELParamValues> innerScopesWithConstants) {
		this.innerScopeElabConstantValues = innerScopesWithConstants;
	}
	
	@Override
	public int hashCode() {
		return hashCode(true);
	}
	
	/**
	 * Only binding identity and packed values feed the hash. Ports and inner-scope values are left
	 * out, which stays consistent with equals because equals only adds further checks. Pass
	 * checkBinding=false together with equals(obj, false, ...) so the two stay consistent.
	 */
	public int hashCode(boolean checkBinding) {
		final int prime = 31;
		int result = 1;
		result = prime * result + (binding != null && checkBinding ? System.identityHashCode(binding) : 0);
		if (this.packedParamValues != null) {
			for (Object paramValue : packedParamValues) {
				// Every packed element must be non-null here.
				result = prime * result + paramValue.hashCode();
			}
		}
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		return equals(obj, true, false, false);
	}
	
	/**
	 * The flags are: checkBinding requires the same binding object; checkOnlyParamValue is passed
	 * through to the element comparison; checkInterfacePorts makes any specialization with a port
	 * map, even an empty one, unequal to everything except itself.
	 */
	public boolean equals(Object obj, boolean checkBinding, boolean checkOnlyParamValue, boolean checkInterfacePorts) {
		if (this == obj) {
			return true;
		}
		
		if(!(obj instanceof ELSpecialization)) {
			return false;
		}
		
		ELSpecialization other = (ELSpecialization)obj;
		
		if(checkBinding && binding != other.binding) {
			return false;
		}
		if(checkInterfacePorts && (interfacePortInstances != null || other.interfacePortInstances != null)) {
			return false;
		}
		
		// first compare lengths of packed param values
		int length = packedParamValues.length;
		if (other.packedParamValues.length != length) {
			return false;
		}
		
		// then compare the two packed param values elementwise
		for (int i = 0; i < length; i++) {
			// Packed elements that are not IELParamKeyValueCompact are never treated as equal,
			// even when they are the same object.
			if(!(packedParamValues[i] instanceof IELParamKeyValueCompact) || !(other.packedParamValues[i] instanceof IELParamKeyValueCompact)) {
				return false;
			}
			IELParamKeyValueCompact o1 = (IELParamKeyValueCompact) packedParamValues[i];
			IELParamKeyValueCompact o2 = (IELParamKeyValueCompact) other.packedParamValues[i];

			if (!o1.internalEquals(o2, checkOnlyParamValue)) {
				return false;
			}
		}
		
		// finally, compare inner scope elab constant values, one by one, if these are present 
		if(innerScopeElabConstantValues != null) {
			if(other.innerScopeElabConstantValues == null) {
				return false;
			}
			int thisSize = innerScopeElabConstantValues.size();
			int otherSize = other.innerScopeElabConstantValues.size();
			if(thisSize != otherSize) {
				return false;
			}
			Iterator<? extends Map.Entry<? extends IRfConstantsHolderElement, ELParamValues>> iterator = innerScopeElabConstantValues.entrySet().iterator();
			while(iterator.hasNext()) {
				Map.Entry<? extends IRfConstantsHolderElement, ELParamValues> thisEntry = iterator.next();
				// Keys are matched by identity, so a missing scope in the other map returns null
				// and fails the comparison.
				ELParamValues otherValue = other.innerScopeElabConstantValues.get(thisEntry.getKey());
				if(otherValue == null || !otherValue.internalEquals(thisEntry.getValue())) {
					return false;
				}
			}
		} else if(other.innerScopeElabConstantValues != null) {
			return false;
		}
		
		return true;
	}

	@Override
	public int compareTo(ELSpecialization other) {
		// Any null binding or null packed values makes the pair compare as equal. This ordering
		// therefore does not match equals.
		if(binding == null || other.binding == null || packedParamValues == null || other.packedParamValues == null) {
			return 0;
		}
		
		// first compare the names
		int nameCmp = binding.getName().compareTo(other.binding.getName());
		if(nameCmp != 0) {
			return nameCmp;
		}
		
		// then compare the arguments
		int length = Math.min(packedParamValues.length, other.packedParamValues.length);
		for(int i=0; i<length; i++) {	
			IELParamKeyValueCompact o1 = (IELParamKeyValueCompact)packedParamValues[i];
			IELParamKeyValueCompact o2 = (IELParamKeyValueCompact)other.packedParamValues[i];	
			// The ordering is by each element's string form, not by its value.
			int cmp = o1.toString().compareTo(o2.toString());
			if(cmp != 0) {
				return cmp;
			}
		}
		
		// lastly compare by existence of interface ports
		{
			boolean hasInterfacePorts = interfacePortInstances != null;
			boolean otherHasInterfacePorts = other.interfacePortInstances != null;
			// A specialization with a port map sorts after one without. The contents of the map
			// play no part.
			return hasInterfacePorts == otherHasInterfacePorts ? 0 : (hasInterfacePorts ? 1 : -1);
		}
	}

}
