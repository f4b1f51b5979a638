package ro.evvono.dvt.externaltools.pattern;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of pattern context types, keyed by their ids.
 */
public class PatternContextTypeRegistry {
	/** The context types, mapped by their ids. */
	private final Map<String, PatternContextType> fContextTypes= new LinkedHashMap<String, PatternContextType>();
	
	public void addContextType(PatternContextType contextType) {
		// Re-adding an id replaces the stored type but keeps the position of the first insertion
		// in iteration order.
		fContextTypes.put(contextType.getId(), contextType);
	}
	
	public PatternContextType getContextType(String id) {
		return fContextTypes.get(id);
	}

	public Iterator<PatternContextType> contextTypes() {
		return fContextTypes.values().iterator();
	}
}
