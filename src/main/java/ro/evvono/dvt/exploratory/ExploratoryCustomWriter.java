/*
 * Turns waivers into ordered maps ready for YAML dumping, leaving the language name and
 * scope-stack rendering to subclasses. convertWaiversToYamlFormat calls the five getters for each
 * waiver and fills one LinkedHashMap. Its insertion order fixes the key order in the dumped
 * output. The id and the file path come from the first strategy of each kind, and the description
 * defaults to the waiver's accumulated token text.
 */
package ro.evvono.dvt.exploratory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Encapsulates the behavior of "writing" the information about custom waivers (rendering as a yaml)
 */
public abstract class ExploratoryCustomWriter {
	
	/**
	 * Keys written for each waiver entry.
	 */
	private static final String XPL_KIND = "xpl-kind";
	private static final String LANGUAGE = "language";
	private static final String DESCRIPTION = "description";
	private static final String ID = "id";
	private static final String FILEPATH = "filepath";
	private static final String SCOPE_STACK = "scope-stack";
	private static final String SCOPE_STACK_RECURSIVE = "scope-stack-recursive";

	// Name of the language
	abstract protected String getLanguage(); 
	
	// Description of the waiver
	protected String getDescription(ExploratoryCustomWaivers waiver) {
		// Never null by default because it comes from a StringBuilder, so a waiver with no tokens
		// still gets an empty description key.
		return waiver.getDescription();
	}
	
	// ID of the first id strategy
	protected String getId(List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver) {
		// Only the first id strategy counts: for strategies [filepath a, id x, id y] this returns
		// x; with none it returns null and the id key is left out.
		for(CustomWaiversExploratoryStrategy strategy : listOfStrategiesPerWaiver) {
			if (strategy instanceof IdCustomWaiversExploratoryStrategy) {
				return ((IdCustomWaiversExploratoryStrategy) strategy).getId();
			}
		}
		return null;
	}
	
	// File path of the first file path strategy
	protected String getFilepath(List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver) {
		for(CustomWaiversExploratoryStrategy strategy : listOfStrategiesPerWaiver) {
			if (strategy instanceof FilepathCustomWaiversExploratoryStrategy) {
				return ((FilepathCustomWaiversExploratoryStrategy) strategy).getFilepath();
			}
		}
		return null;
	}

	/**
	 * Returning null leaves the scope-stack key out of the entry; the recursive variant below
	 * behaves the same way for its own key.
	 */
	abstract protected List<LinkedHashMap<String, Object>> getScopeStack(List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver);

	abstract protected List<LinkedHashMap<String, Object>> getScopeStackRecursive(List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver);

	/**
	 * Converts the given waivers. 
	 * @return a List of Maps of all formatted waivers, or null on error
	 */
	public List<LinkedHashMap<String, Object> > convertWaiversToYamlFormat(List<ExploratoryCustomWaivers> generatedWaivers) {
		try {
			
			List<LinkedHashMap<String, Object> > listOfWaivers = new ArrayList<LinkedHashMap<String, Object> >();
			
			for (ExploratoryCustomWaivers waiver : generatedWaivers) {
				
				List<CustomWaiversExploratoryStrategy> listOfStrategiesPerWaiver = waiver.getStrategies();
				LinkedHashMap<String, Object> listOfStrategiesForGeneratedWaivers = new LinkedHashMap<String, Object>();
				
				String description = getDescription(waiver);
				String waiverID = getId(listOfStrategiesPerWaiver);
				String filepath = getFilepath(listOfStrategiesPerWaiver);
				List<LinkedHashMap<String, Object>> scopeStack = getScopeStack(listOfStrategiesPerWaiver);
				List<LinkedHashMap<String, Object>> scopeStackRecursive = getScopeStackRecursive(listOfStrategiesPerWaiver);
				
				// xpl-kind and language are always written, even when their values are null; the
				// other five keys appear only when non-null, in this order.
				listOfStrategiesForGeneratedWaivers.put(XPL_KIND, waiver.getCommand());
				listOfStrategiesForGeneratedWaivers.put(LANGUAGE, getLanguage());
				
				if (description != null) {
					listOfStrategiesForGeneratedWaivers.put(DESCRIPTION, description);
				}
				
				if (waiverID != null) {
					listOfStrategiesForGeneratedWaivers.put(ID, waiverID);
				}
				
				if (filepath != null) {
					listOfStrategiesForGeneratedWaivers.put(FILEPATH, filepath);
				}
				
				if (scopeStack != null) {
					listOfStrategiesForGeneratedWaivers.put(SCOPE_STACK, scopeStack);
				}
				
				if (scopeStackRecursive != null) {
					listOfStrategiesForGeneratedWaivers.put(SCOPE_STACK_RECURSIVE, scopeStackRecursive);
				}
				listOfWaivers.add(listOfStrategiesForGeneratedWaivers);
			}
			return listOfWaivers;
		}catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
}
