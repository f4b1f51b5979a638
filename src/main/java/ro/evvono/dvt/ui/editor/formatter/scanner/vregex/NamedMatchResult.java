/*
 * Extends MatchResult with lookups by group name for value, start and end, plus ordered group
 * names and alternative named-group values.
 */
package ro.evvono.dvt.ui.editor.formatter.scanner.vregex;

import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;

public interface NamedMatchResult extends MatchResult {
	
	public List<String> orderedGroups();
	public Map<String, String> alternativeNamedGroups();
	
	public String group(String groupName);	    
    public int start(String groupName);	    
    public int end(String groupName);
}
