/*
 * Pairs a searched named element with a relative level, a mutable rename flag and an instance or
 * top-module element. Equality and hashing look only at the searched element, so wrappers for the
 * same element collapse into one entry in a hash set even when their level, flag or instance
 * differ.
 */
package ro.evvono.dvt.utils;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class SearchedElementWrapper {
	private IRfNamedElement searchedElement;
	private int relativeLevel;
	private boolean shouldBeRenamed;
	private IRfNamedElement instanceOrTopModule;
	
	public SearchedElementWrapper(IRfNamedElement element, int relativeLevel, boolean shouldBeRenamed, IRfNamedElement instance){
		this.searchedElement = element;
		this.relativeLevel = relativeLevel;
		this.shouldBeRenamed = shouldBeRenamed;
		this.instanceOrTopModule = instance;
	}
	
	public SearchedElementWrapper(IRfNamedElement element, int relativeLevel, IRfInstanceElement instance){
		// This form always sets the rename flag to true.
		this(element, relativeLevel, true,  instance);
	}
	
	public IRfNamedElement getElement() {
		return searchedElement;
	}
	
	public int getRelativeLevel(){
		return relativeLevel;
	}
	
	public boolean shouldBeRenamed(){
		return shouldBeRenamed;
	}
	
	/**
	 * The flag takes no part in hashCode or equals, so changing it does not move the wrapper
	 * within a hash-based set.
	 */
	public void setShouldBeRenamed(boolean renamed) {
		this.shouldBeRenamed = renamed;
	}
	
	public IRfNamedElement getInstance(){
		return instanceOrTopModule;
	}
	
	
	// hashCode() and equals(Object) depend only on the searched element
	
	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		// A null element hashes as 0, giving 31 * 1 + 0 = 31.
		result = prime * result + ((searchedElement == null) ? 0 : searchedElement.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj){
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SearchedElementWrapper other = (SearchedElementWrapper) obj;
		// Two wrappers that both hold a null element count as equal.
		if (searchedElement == null) {
			if (other.searchedElement != null)
				return false;
		} else if (!searchedElement.equals(other.searchedElement))
			return false;
		return true;
	}
}
