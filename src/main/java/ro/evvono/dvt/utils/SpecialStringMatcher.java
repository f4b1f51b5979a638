package ro.evvono.dvt.utils;

public class SpecialStringMatcher extends StringMatcher{
    
    private SpecialStringMatcher(String pattern, boolean ignoreCase,
                                 boolean ignoreWildCards) {
        super(pattern, ignoreCase, ignoreWildCards, false);
    }
    
    private SpecialStringMatcher(String pattern, boolean ignoreCase,
                                 boolean ignoreWildCards, boolean ignoreEscaping) {
        super(pattern, ignoreCase, ignoreWildCards, ignoreEscaping);
    }
    
    /**
     * Turns anchor syntax into wildcards: "^" and "$" anchor the start and end, and unanchored
     * ends get '*'. Example: "^abc" becomes "abc*" and "abc" becomes "*abc*".
     */
    public static SpecialStringMatcher make(String text, boolean ignoreCase, boolean ignoreWildCards){
    	// if the pattern is equal to "^" or "$" then use it as is
    	if ("^".equals(text) || "$".equals(text)){
        	return new SpecialStringMatcher(text, ignoreCase, ignoreWildCards);
        }
        
    	// if the pattern starts with ^, remove it 
    	if (text.startsWith("^"))
    		text = text.substring(1);
    	// if the pattern doesn't start with ^, add * at the beginning  
    	else text = "*"+ text;
    	
        // the same for the ending of the string
        if (text.endsWith("$"))
            text = text.substring(0, text.length()-1 );
        else text = text+ "*";
        
        // collapse consecutive * (text may already contain * at the beginning or end)  
        text = text.replaceAll("\\*+", "*");
    	return new SpecialStringMatcher(text, ignoreCase, ignoreWildCards);
    }
    
}
