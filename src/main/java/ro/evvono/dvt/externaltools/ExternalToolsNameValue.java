package ro.evvono.dvt.externaltools;

/**
 * A name/value pair, printed as "name = value".
 *
 */
class ExternalToolsNameValue
{
	String	fName;
	String	fValue;


	public ExternalToolsNameValue(String name, String value)
	{
		fName = name;
		fValue = value;
	}


	@Override
	public String toString()
	{
		// A null name or value prints as "null".
		return fName + " = " + fValue;
	}
}
