package ro.evvono.dvt.debug.core.util.comm;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;

import ro.evvono.dvt.debug.core.util.xml.XMLMessageConstants;

/**
 * Util class for the enter mechanism. 
 * It creates a series of maps based on constants defined in {@link XMLMessageConstants}
 * Using these maps the translation is made using {@link CommEnterUtils#translate(String, boolean, String)}
 */
public class CommEnterUtils {
	private final static String PARAM = "PARAM_";
	private static final String CONTAINER = "_CONTAINER";
	private static final String COMMAND = "COMMAND_";
	// these maps are filled when the class is loaded by the JVM
	private static final WordMap fParamMap = new WordMap();
	private static final WordMap fContainerMap = new WordMap();
	private static final WordMap fCommandMap = new WordMap();
	
	/**
	 * Initialize the maps using the constants from {@link XMLMessageConstants}
	 * This code is static and will be executed only once when this class is loaded by JVM
	 */
	static{
		initMaps();
	}
	
	/**
	 * Fields are sorted by name so that the replacements made by WordMap always come out in the
	 * same order, whatever order reflection returns them in.
	 */
	public static void initMaps(){
		// make sure the attributes will be processed in order
		Field[] fields = XMLMessageConstants.class.getFields();
		Arrays.sort(fields, new Comparator<Field>() {
			
			@Override
			public int compare(Field o1, Field o2) {				
				return o1.getName().compareTo(o2.getName());
			}
		});
		// put each constant in the map of its kind: params, containers or commands
		for(Field f : fields){
			// Non-String constants fail the cast and are skipped. A field name matching both
			// PARAM_ and _CONTAINER goes only to the param map.
			f.setAccessible(true); // make sure other classes can access it
            String val = null;
            try{
            	// value of the field
            	val = (String)f.get(null);
            }catch(Exception e){
            	continue;
            }
            if(f.getName().startsWith(PARAM)){
            	fParamMap.makeReplacement(val);
            } else if(f.getName().endsWith(CONTAINER)) {
            	fContainerMap.makeReplacement(val);
            } else if(f.getName().startsWith(COMMAND)){
            	fCommandMap.makeReplacement(val);
            }
		}
	}
	
	/**
	 * The main function of enter. It will decode or encode a string that is received or send to TCL server.
	 * 
	 * It takes into consideration the context of the element that is translated.
	 * Only container tag names, attribute names followed by '=' and a quote, and quoted command names are replaced 
	 * @param messageString the string that will be translated. It is expected to be a string that is send by DVT to TCL or received by DVT from TCL
	 * @param isSend true if the direction of translation is DVT to TCL
	 * @param part the text appended after each replaced element
	 * @return the string that was translated
	 */
	public static String translate(String messageString, boolean isSend, String part){
		String encodedStr = messageString;
		
		// Decoding uses the reverse maps, so encode followed by decode gives back the original
		// only if every replacement is unique.
		Map<String, String> contMap = isSend ? fContainerMap.getMap() : fContainerMap.getReverseMap();
		Map<String, String> paramMap = isSend ? fParamMap.getMap() : fParamMap.getReverseMap();
		Map<String, String> cmdMap = isSend ? fCommandMap.getMap() : fCommandMap.getReverseMap();
		
		for(Entry<String, String> e : contMap.entrySet()){
			String tag = e.getKey();
			int tagLen = tag.length();
			// Starting at minus the tag length makes the first search begin at index 0. Each later
			// search resumes right after the previous hit.
			int ind = -tagLen;
			do {
				ind = encodedStr.indexOf(tag, ind + tagLen);
				// Replaces only whole tag names: an opening "<tag " or a closing "</tag>". Hits at
				// the very start of the string are never replaced.
				if ((ind > 0 && encodedStr.charAt(ind - 1) == '<' && encodedStr
						.length() > ind + tagLen
						&& encodedStr.charAt(ind + tagLen) == ' ')
						|| (ind > 1 && encodedStr.charAt(ind - 1) == '/'
								&& encodedStr.charAt(ind - 2) == '<'
								&& encodedStr.length() > ind + tagLen && encodedStr
								.charAt(ind + tagLen) == '>')) {
					String asciiStr = e.getValue();
					// The index is not moved past the inserted text. The next search starts at ind
					// plus the old tag length, which may land inside the replacement.
					encodedStr = encodedStr.substring(0, ind) + asciiStr
							+ part + encodedStr.substring(ind + tag.length());
				}
			} while (ind >= 0);		
		}
		for(Entry<String, String> e : paramMap.entrySet()){
			String param = e.getKey();
			int tagLen = param.length();
			int ind = -tagLen;
			do {
				ind = encodedStr.indexOf(param, ind + tagLen);
				// Replaces an attribute name only when a space comes before it and it is followed
				// by '=' and a quote. The quote may be escaped once or twice, as in name=\" or
				// name=\\\".
				if (ind > 0
						&& encodedStr.charAt(ind - 1) == ' '
						&& ((ind + tagLen + 1 < encodedStr.length()
								&& encodedStr.charAt(ind + tagLen) == '=' && encodedStr
								.charAt(ind + tagLen + 1) == '\"')
						|| (ind + tagLen + 2 < encodedStr.length()
								&& encodedStr.charAt(ind + tagLen) == '='
								&& encodedStr.charAt(ind + tagLen + 1) == '\\' && encodedStr
								.charAt(ind + tagLen + 2) == '\"')
						|| (ind + tagLen + 3 < encodedStr.length()
								&& encodedStr.charAt(ind + tagLen) == '='
								&& encodedStr.charAt(ind + tagLen + 1) == '\\'
								&& encodedStr.charAt(ind + tagLen + 2) == '\\' && encodedStr
								.charAt(ind + tagLen + 3) == '\"'))) {
					String asciiStr = e.getValue();
					encodedStr = encodedStr.substring(0, ind) + asciiStr
							+ part + encodedStr.substring(ind + param.length());
				}
			} while (ind >= 0);		
		}
		for(Entry<String, String> e : cmdMap.entrySet()){
			String command = e.getKey();
			int tagLen = command.length();
			int ind = -tagLen;
			do {
				ind = encodedStr.indexOf(command, ind + tagLen);
				// Replaces a command only when it is quoted, as in "cmd" or "cmd\".
				if (ind > 0
						&& encodedStr.charAt(ind - 1) == '\"'
						&& ((ind + tagLen < encodedStr.length() && encodedStr
								.charAt(ind + tagLen) == '\"')
						|| (ind + tagLen + 1 < encodedStr.length()
								&& encodedStr.charAt(ind + tagLen) == '\\' && encodedStr
								.charAt(ind + tagLen + 1) == '\"'))) {
					String asciiStr = e.getValue();
					encodedStr = encodedStr.substring(0, ind) + asciiStr
							+ part + encodedStr.substring(ind + command.length());
				}
			} while (ind >= 0);		
		}
		return encodedStr;
	}
	
}
