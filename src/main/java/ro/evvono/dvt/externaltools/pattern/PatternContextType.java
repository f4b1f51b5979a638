package ro.evvono.dvt.externaltools.pattern;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A context type of the builder patterns (one per tool category): it holds the variables the
 * patterns of that category may use.
 */
public class PatternContextType {

	private final String fId;
	/** The resolvers, by variable type, in the order they were added. */
	private final Map<String, PatternVariableResolver> fResolvers = new LinkedHashMap<String, PatternVariableResolver>();

	public PatternContextType(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}

	public void addResolver(PatternVariableResolver resolver) {
		// A resolver whose type is already present replaces the earlier one but keeps that one's
		// place in the iteration order.
		fResolvers.put(resolver.getType(), resolver);
	}

	public Iterator<PatternVariableResolver> resolvers() {
		// Iterates the live map; adding a resolver while iterating fails the iteration.
		return fResolvers.values().iterator();
	}

}
