/*
 * Holds one command and the regex that triggers it, as cut from a cmd token by PatternTranslator.
 */
package ro.evvono.dvt.externaltools.pattern;

public class DVTHyperlinkCommand {
	String command;
	String pattern;
	
	public DVTHyperlinkCommand(String command, String pattern) {
		this.command = command;
		this.pattern = pattern;
	}
	
	public String getCommand() {
		return command;
	}
	
	public String getPattern() {
		return pattern;
	}
}
