/*
 * A placeholder top item named by the given text, with language VLOG and no project. Its equals
 * returns false for every argument, itself included.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

public class DummyTopSelectionHistoryItem extends HistoryItem {

	private String text;

	public DummyTopSelectionHistoryItem(String text) {
		super(text);
		this.text = text;
	}

	@Override
	public boolean equals(Object hi) {
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.VLOG;
	}

	@Override
	public IProject getProject() {
		return null;
	}

	@Override
	public String getElementName() {
		return text;
	}
}
