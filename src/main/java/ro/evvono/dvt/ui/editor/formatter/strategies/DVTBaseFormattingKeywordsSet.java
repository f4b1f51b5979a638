package ro.evvono.dvt.ui.editor.formatter.strategies;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the character sets used for vertical alignment during formatting.
 *
 */
public enum DVTBaseFormattingKeywordsSet {
	
	INSTANCE;
	
	// Characters that can be vertically aligned without boundary chars
	protected final Set<Character> WITHOUT_BOUNDARY_ALIGN_CHARS = new HashSet<Character>(Arrays.asList(
			';', '{', '}'
	));
	
	// Characters accepted as boundary for vertical alignment
	protected final Set<Character> BOUNDARY_ALIGN_CHARS = new HashSet<Character>(Arrays.asList(
			
		';', '{', '}'
		
	));

}
