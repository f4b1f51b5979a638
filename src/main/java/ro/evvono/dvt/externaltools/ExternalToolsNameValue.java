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
		// String.valueOf prints a null name as "null"; append does the same for a null value.
		return new StringBuilder(String.valueOf(fName)).append(" = ").append(fValue).toString();
	}
}
