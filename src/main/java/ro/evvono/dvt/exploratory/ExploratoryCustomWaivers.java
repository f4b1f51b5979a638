/*
 * Holds one waiver: the command kind it targets, an ordered list of strategies that must all
 * match, and a text description built from lexer tokens.
 */
package ro.evvono.dvt.exploratory;

import antlr.Token;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.exploratory.contentassist.BaseContentAssistCommand;
import ro.evvono.dvt.exploratory.hyperlink.BaseHyperlinkCommand;
import ro.evvono.dvt.exploratory.incremental.BaseIncrementalCommand;
import ro.evvono.dvt.exploratory.references.BaseReferencesCommand;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Encapsulates the strategies describing user indicated elements that should be ignored.
 */
public class ExploratoryCustomWaivers {
	
	/**
	 * Compared in isApplicable with the names hyperlink, incremental, content-assist and
	 * references.
	 */
	private String command;
	
	private StringBuilder description = new StringBuilder();
	
	private List<CustomWaiversExploratoryStrategy> waivingStrategies = new ArrayList<>();
	
	
	/**
	 * For a BaseExplorationCommand command, tests that the command kind matches this waiver
	 * and that all strategies of this waiver are applicable.
	 * @param dvtEditor passed on to the strategies
	 * @return true if the waiver applies
	 */
	public boolean isApplicable(BaseExplorationCommand command, IFile file, IRfNamedElementAndScope elementAndScope, DVTEditor dvtEditor, Token token) {
		// Each check rejects only a mismatched kind; a command that is none of these four types
		// passes the kind test whatever this string holds.
		if (command instanceof BaseHyperlinkCommand && !this.command.equals("hyperlink")) {
			return false;
		}
		if (command instanceof BaseIncrementalCommand && !this.command.equals("incremental")) {
			return false;
		}
		if (command instanceof BaseContentAssistCommand && !this.command.equals("content-assist")) {
			return false;
		}
		if (command instanceof BaseReferencesCommand && !this.command.equals("references")) {
			return false;
		}
		
		// Strategies are ANDed in list order, and the first failure stops evaluation; with no
		// strategies, the waiver applies as soon as the kind matches.
		for (CustomWaiversExploratoryStrategy strategy : waivingStrategies) {
			if (! strategy.isApplicable(file, elementAndScope, dvtEditor, token)) {
				return false;
			}
		}
		
		return true;
	}

	public void addStrategy(CustomWaiversExploratoryStrategy waiving) {
		this.waivingStrategies.add(waiving);
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}
	
	public List<CustomWaiversExploratoryStrategy> getStrategies() {
		return waivingStrategies;
	}

	public void addToDescription(Token token) {
		description.append(token.getText());
		description.append("@");
		description.append(token.getLine());
		description.append(",");
		description.append(token.getColumn());
		description.append(";");
	}
	
	public String getDescription() {
		return description.toString();
	}
}
