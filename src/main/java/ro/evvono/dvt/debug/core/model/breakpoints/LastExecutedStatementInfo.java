/*
 * Holds a parser path and a line, both as strings, set once by the constructor and returned
 * unchanged.
 */
package ro.evvono.dvt.debug.core.model.breakpoints;

public class LastExecutedStatementInfo
{
	private String parserpath;
	private String line;

	public LastExecutedStatementInfo(String parserpath, String line)
	{
		this.parserpath = parserpath;
		this.line = line;
	}

	public String getParserPath()
	{
		return parserpath;
	}

	public String getLine()
	{
		return line;
	}
}
