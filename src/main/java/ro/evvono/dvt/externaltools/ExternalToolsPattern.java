package ro.evvono.dvt.externaltools;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.externaltools.pattern.DVTHyperlinkCommand;

/**
 * Basic class for handling external language independent information. This
 * class stores informations about a particular pattern.
 * 
 */
public class ExternalToolsPattern
{
	/** ************************************* */
	/** The new(updated)/current values */
	/** ************************************* */

	private String						fKind;

	private String						fName;

	private String						fType;

	private String						fDescription;

	private String						fPatternString;

	private Pattern						fPattern;

	// maps each variable to the corresponding
	// capture group index
	private HashMap<String, Integer>	fVariablesMap;

	private boolean						fEnabled;

	private boolean						fModified;

	/** ************************************* */
	/** The old(savedInMemory)/original values */
	/** ************************************* */

	private String						fOldKind;

	private String						fOldName;

	private String						fOldType;

	private String						fOldDescription;

	private String						fOldPatternString;

	private Pattern						fOldPattern;

	private HashMap<String, Integer>	fOldVariablesMap;

	/**
	 * A Boolean rather than boolean, so null can mean the enabled flag was never changed and
	 * revert leaves it alone.
	 */
	private Boolean						fOldEnabled;
	
	private IPath						fWorkingDir;
	
	private HashMap<String, DVTHyperlinkCommand>	fHyperlinkCommandsMap;
	
	private HashMap<String, DVTHyperlinkCommand>	fOldHyperlinkCommandsMap;


	/**
	 * Builds a copy of the given pattern, recompiling its regular expression.
	 * 
	 * @param convention
	 */
	public ExternalToolsPattern(ExternalToolsPattern convention)
	{
		fKind = convention.getKind();
		fName = convention.getName();
		fType = convention.getType();
		fDescription = convention.getDescription();
		fPatternString = convention.getPatternString();
		fEnabled = convention.getEnabled();
		// The regex is recompiled from its source, but the variable and hyperlink maps are shared
		// with the copied pattern, not duplicated.
		fPattern = Pattern.compile(convention.getPattern().pattern());
		fVariablesMap = convention.getVariablesMap();
		fHyperlinkCommandsMap = convention.getHyperlinkCommandsMap();
	}


	public HashMap<String, Integer> getVariablesMap()
	{
		return fVariablesMap;
	}
	
	public HashMap<String, DVTHyperlinkCommand> getHyperlinkCommandsMap()
	{
		return fHyperlinkCommandsMap;
	}


	public Pattern getPattern()
	{
		return fPattern;
	}


	/**
	 * @param kind
	 * @param name
	 * @param type
	 * @param description
	 * @param patternString
	 *            is the format of the error/warning in the console: file name, line number and
	 *            warning/error message
	 * @param pattern
	 *            is the compiled version of the ("patternString")
	 * @param variablesMap
	 *            --> HashMap that represents the parameters of the pattern
	 * @param hyperlinkCommandsMap
	 * @param enabled
	 *            - tells if this pattern is ON/OFF <br>
	 */
	public ExternalToolsPattern(String kind, String name, String type, String description, String patternString, Pattern pattern, HashMap<String, Integer> variablesMap, HashMap<String, DVTHyperlinkCommand> hyperlinkCommandsMap, boolean enabled)
	{
		fKind = kind;
		fName = name;
		fType = type;
		fPatternString = patternString;
		fPattern = pattern;
		fVariablesMap = variablesMap;
		fHyperlinkCommandsMap = hyperlinkCommandsMap;
		fEnabled = enabled;
		fDescription = description;
	}


	/**
	 * Get group kind
	 * 
	 * @return
	 */
	public String getKind()
	{
		return fKind;
	}


	/**
	 * Get group name
	 * 
	 * @return
	 */
	public String getName()
	{
		return fName;
	}


	/**
	 * Get group type
	 * 
	 * @return
	 */
	public String getType()
	{
		return fType;
	}


	/**
	 * Get the rule that represent the pattern.
	 * 
	 * @return
	 */
	public String getPatternString()
	{
		return fPatternString;
	}


	/**
	 * Get the pattern description.
	 * 
	 * @return description
	 */
	public String getDescription()
	{
		return fDescription;
	}


	/**
	 * Get the enabled flag.
	 * 
	 * @return enabled
	 */
	public boolean getEnabled()
	{
		return fEnabled;
	}


	/**
	 * Check if the pattern was modified.
	 * 
	 * @return
	 */
	public boolean isModified()
	{
		return fModified;
	}


	// ======================================================= Setters

	/**
	 * Set the pattern as modified
	 */
	public void setModified()
	{
		fModified = true;
	}


	/**
	 * Revert all values for a pattern
	 */
	public void revert()
	{
		// Only fields changed since the last revert are restored, since an old value stays null
		// until its setter runs; the modified flag is cleared either way.
		if (fModified)
		{
			if (fOldKind != null)
			{
				fKind = fOldKind;
			}
			if (fOldName != null)
			{
				fName = fOldName;
			}
			if (fOldType != null)
			{
				fType = fOldType;
			}
			if (fOldDescription != null)
			{
				fDescription = fOldDescription;
			}
			if (fOldPatternString != null)
			{
				fPatternString = fOldPatternString;
			}
			if (fOldPattern != null)
			{
				fPattern = fOldPattern;
			}
			if (fOldVariablesMap != null)
			{
				fVariablesMap = fOldVariablesMap;
			}
			if (fOldHyperlinkCommandsMap != null)
			{
				fHyperlinkCommandsMap = fOldHyperlinkCommandsMap;
			}
			if (fOldEnabled != null)
			{
				fEnabled = fOldEnabled;
			}
		}
		fModified = false;
	}


	public void setKind(String kind)
	{
		// Each setter keeps only the value it replaces, so after two changes to one field revert
		// restores the middle value, not the original.
		fModified = true;
		fOldKind = fKind;
		fKind = kind;
	}


	public void setName(String name)
	{
		fModified = true;
		fOldName = fName;
		fName = name;
	}


	public void setType(String type)
	{
		fModified = true;
		fOldType = fType;
		fType = type;
	}


	public void setPatternString(String patternString)
	{
		fModified = true;
		fOldPatternString = fPatternString;
		fPatternString = patternString;
	}


	public void setPattern(Pattern pattern)
	{
		fModified = true;
		fOldPattern = fPattern;
		fPattern = pattern;
	}


	public void setVariablesMap(HashMap<String, Integer> variablesMap)
	{
		fModified = true;
		fOldVariablesMap = fVariablesMap;
		fVariablesMap = variablesMap;
	}
	
	public void setHyperlinkCommandsMap(HashMap<String, DVTHyperlinkCommand> hyperlinkCommandsMap)
	{
		fModified = true;
		fOldHyperlinkCommandsMap = fHyperlinkCommandsMap;
		fHyperlinkCommandsMap = hyperlinkCommandsMap;
	}


	public void setDescription(String description)
	{
		fModified = true;
		fOldDescription = fDescription;
		fDescription = description;
	}


	public void setEnabled(boolean status)
	{
		fModified = true;
		fOldEnabled = fEnabled;
		fEnabled = status;
	}


	/**
	 * @return Convention Pattern String
	 */
	@Override
	public String toString()
	{
		return new StringBuilder().append("[").append(fKind).append("][").append(fName).append("][").append(fPatternString).append("]").toString();
	}


	/**
	 * @param workDir
	 */
	public void setWorkingDir(IPath workDir)
	{
		// The working directory does not set the modified flag and is not restored by revert.
		fWorkingDir = workDir;
	}


	public IPath getWorkingDir()
	{
		return fWorkingDir;
	}

}
