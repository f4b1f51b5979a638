/*
 * Pairs an object's name with its computed selects, where null means there are no selects. The
 * constructor that takes accesses gathers the raw selects from every access and has
 * XValueHolderFactory compute them; without both accesses and an evaluator, the selects stay null.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.optimized.collections.ArrayListContainer;
import ro.evvono.dvt.optimized.collections.ListContainer;

public class HidNameAndSelects {
	
	//the name of the object
	public final String name;
	//the actual selects of the object
	public final ListContainer<XComputedSelect> selects;
	
	public HidNameAndSelects(String name) {
		this(name, (ListContainer<XComputedSelect>)null);
	}
	
	public HidNameAndSelects(String name, ListContainer<XComputedSelect> selects) {
		this.name = name;
		this.selects = selects;
	}
	
	//requires the list of accesses to this object
	public HidNameAndSelects(String name, ListContainer<HidAccess> accesses, IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		this.name = name;
		if (accesses != null && evaluator != null) {
			// The capacity is sized to the number of accesses, although each access may add
			// several selects or none.
			ArrayListContainer<IHidObject> localSelects = new ArrayListContainer<>(accesses.size());
			
			for (HidAccess hidObject: accesses) {
				// An access's select container may be a list, a single object, or null; null
				// matches neither test below and is skipped.
				ListContainer<IHidObject> selects = hidObject.getSelectsContainer();

				if (selects instanceof ArrayListContainer)
					localSelects.addAll((ArrayListContainer<IHidObject>) selects);

				if (selects instanceof IHidObject)
					localSelects.add((IHidObject) selects);
			}
			
			// When no selects are found the field becomes null rather than an empty container,
			// matching the other constructors.
			this.selects = localSelects.isEmpty() ? null :
				XValueHolderFactory.computeSelects(localSelects, null, evaluator, false, guardian, null);					
		} else
			this.selects = null;
	}
	
	@Override
	public String toString() {
		// Produces "(name, selects)", for example "(a, null)" when there are no selects.
		StringBuilder buf = new StringBuilder().append("(").append(name).append(", ").append(selects != null ? selects.toString() : "null").append(")"); 
		return buf.toString();
	}
}
