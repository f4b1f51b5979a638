package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * A covergroup. Elaborated copies get distinct names, so caches keep them apart while still
 * pointing back to the source element.
 */
public interface IRfCovergroup extends IRfNamedElement {
	/**
	 * returns the expression in the "<b>covergroup</b> <name> (auto_bin_max=<b>expression</b>)" elementParts, 
	 * similar to the one in the ELParamValues.getAutoBinMax()
	 */
	public IHidObject getMaxAutoBinsOptionExpression();

		
	/**
	 * Returns the element of which the current covergroup element is a "resolved due" state.
	 * For example, this method is used when multiple info inside the current covergroup are computed based on some elaboration
	 * parameters (e.g. covergroup name, coverpoint bins, auto bin max etc.). Each covergroup element which is "semantically" 
	 * different (from the "actual point of view" of the covergroup) must have a different "name" to avoid cache conflicts, but also
	 * a reference to the initial covergroup, from which it was clones. This method returns this reference, or itself if the 
	 * initial covergroup could not be found.    
	 */
	public IRfCovergroup getOriginal();
}
