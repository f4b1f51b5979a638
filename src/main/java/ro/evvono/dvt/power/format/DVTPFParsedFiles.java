/*
 * One include record: including file, included file, offset and command.
 */
package ro.evvono.dvt.power.format;

public class DVTPFParsedFiles {
	public String including;
	public int offset;
	public String included;
	public String includeCommand;	
}
