package ro.evvono.dvt.externaltools;

import java.util.HashMap;
import java.util.Map;

/**
 * This class describes a problem and holds additional information about it.
 */
public class ExternalToolsProblem
{
	/**
	 * Severity codes returned by getSeverity; NONE, ERROR and WARNING are 0, 1 and 2.
	 */
	public static final int					NONE		= 0;

	public static final int					ERROR		= 1;

	public static final int					WARNING		= 2;

	private int								fSeverity;

	private String							fMessage;

	private String							fFileName;

	private int								fLineNumber;

	/*
	 * Additional attributes of the problem.
	 */
	private Map<String, String>				fAttributes	= new HashMap<String, String>();


	public ExternalToolsProblem(int severity, String fileName, int lineNumber, String message)
	{
		super();

		fSeverity = severity;
		fFileName = fileName;
		fLineNumber = lineNumber;
		fMessage = message;
	}


	/**
	 * Returns the line number in the source.
	 * 
	 * @return the line number where the problem is defined
	 */
	public int getLine()
	{
		return fLineNumber;
	}


	/**
	 * Returns the title of the problem.
	 * 
	 * @return the title of the problem
	 */
	public String getMessage()
	{
		return fMessage;
	}


	/**
	 * Returns the severity of the problem.
	 * 
	 * @return the severity of the problem (may be <code>NONE</code>,
	 *         <code>WARNING</code> or <code>ERROR</code>).
	 */
	public int getSeverity()
	{
		return fSeverity;
	}


	/**
	 * @return the fileName
	 */
	public String getFileName()
	{
		return fFileName;
	}


	/**
	 * Returns this so attribute calls can be chained.
	 */
	public ExternalToolsProblem setAttribute(String key, String value)
	{
		fAttributes.put(key, value);
		return this;
	}


	public ExternalToolsProblem addAttributes(Map<String, String> attributes)
	{
		// Keys already present are overwritten by those in the given map.
		fAttributes.putAll(attributes);
		return this;
	}


	public String getAttribute(String key)
	{
		return fAttributes.get(key);
	}


	public Map<String, String> getAllAttributes()
	{
		// The live map is returned, so changes made by the caller change this problem's
		// attributes.
		return fAttributes;
	}


	public ExternalToolsProblem removeAttribute(String key)
	{
		fAttributes.remove(key);
		return this;
	}


	public void clearAttributes()
	{
		fAttributes.clear();
	}

}
