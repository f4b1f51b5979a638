package ro.evvono.dvt.buildconfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Stores, for each structure and package, the set of methods to translate.
 *
 */
public class AsComputedMethodsToTranslate {
	
	/**
	 * Keyed by structure first, then package, so has() can answer for a structure across all
	 * packages.
	 */
	private Map<String, Map<String, Set<String>>> fMethodsByStructAndPackage = new HashMap<>();
	/**
	 * Compared by identity in isUpdated, not equals.
	 */
	private Object fUpdateKey;
	
	public AsComputedMethodsToTranslate(Object updateKey) {
		fUpdateKey = updateKey;
	}
	
	/**
	 * Add a method to the set kept for the given structure and package.
	 * 
	 * @param structName
	 * @param packageName
	 * @param method
	 */
	public void put(String structName, String packageName, String method) {
		// Inner map and set are created on first use; adding a duplicate method is a no-op.
		Map<String, Set<String>> methodsByPackage = fMethodsByStructAndPackage.get(structName);
		if(methodsByPackage == null) {
			methodsByPackage = new HashMap<>();
			fMethodsByStructAndPackage.put(structName, methodsByPackage);
		}
		
		Set<String> methods = methodsByPackage.get(packageName);
		if(methods == null) {
			methods = new HashSet<>();
			methodsByPackage.put(packageName, methods);
		}
		methods.add(method);
	}
	
	/**
	 * Check if this was created for the specified update key (identity comparison).
	 * 
	 * @param autoconfigObject
	 * @return
	 */
	public boolean isUpdated(Object autoconfigObject) {
		if(fUpdateKey == autoconfigObject) {
			return true;
		}
		return false;
	}
	
	/**
	 * Add a method (+package, +structure) specifier; the package defaults to "main".
	 * 
	 * @param speficier (+package, +structure) specifier for a method DVT_AS_COMPUTED_TRANSLATE_METHOD_PATTERN
	 */
	public void add(String speficier) {
		Matcher m = IBuildConfigParserConstants.DVT_AS_COMPUTED_TRANSLATE_METHOD_PATTERN.matcher(speficier);
		// The find result is not checked; a specifier that does not match makes group() throw
		// IllegalStateException.
		m.find();
		
		// Missing package group means the "main" package, so "S.m" is stored under main.
		String pkg = m.group(1) == null ? "main" : m.group(1);
		String struct = m.group(2);
		String method = m.group(3);
		
		put(struct, pkg, method);
	}
	
	/**
	 * Get the methods that correspond to that package and structure, or null if there are none.
	 * 
	 * @param packageName
	 * @param structName
	 * @return
	 */
	public Set<String> get(String packageName, String structName) {
		// Argument order here is package then struct, the reverse of put.
		Map<String, Set<String>> methodsByPackage = fMethodsByStructAndPackage.get(structName);
		if(methodsByPackage == null) {
			return null;
		}
		return methodsByPackage.get(packageName);
	}
	
	/**
	 * Used for checking if there are any methods identified for this structure, by any package.
	 * 
	 * @param structName
	 * @return
	 */
	public boolean has(String structName) {
		return fMethodsByStructAndPackage.containsKey(structName);
	}
	
}
