/*
 * Keeps a command's name and description and builds HTML tooltip text from them: a bolded name
 * line, then one line per description line, all joined with <br>.
 */
package ro.evvono.dvt.power.format.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.DVTStringUtil;

public class DVTPFPredefinedCommandInfo {
	
	private String commandName;
	private String commandDescription;
	
	public DVTPFPredefinedCommandInfo(String commandName,
			String commandDescription) {
		this.commandName = commandName;
		this.commandDescription = commandDescription;
	}
	
	public String getTooltipFormatedText() {
		List<String> tooltipLines = new ArrayList<String>();
		String cName = new StringBuilder("<b>").append(commandName).append("</b>").toString();
		tooltipLines.add(cName);
		final String[] descLines = commandDescription.split("\n");
		for (String line : descLines) {
			// Bolds every UPF: and CPF: label, wherever it appears in the line.
			line = line.replace("UPF:", "<b>UPF:</b>").replace("CPF:", "<b>CPF:</b>");
			tooltipLines.add(line);
		}
		return DVTStringUtil.join(tooltipLines, "<br>");
	}

}
