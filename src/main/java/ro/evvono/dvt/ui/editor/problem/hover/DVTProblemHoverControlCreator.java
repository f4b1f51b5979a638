package ro.evvono.dvt.ui.editor.problem.hover;

import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.EditorsUI;

import ro.evvono.dvt.ui.editor.hover.HTMLTextPresenter;

/**
 * Creates the problem hover shown while the mouse rests on a problem: not focused, with the
 * "Press F2 for focus" status; on focus it is replaced by the control of the presenter creator
 * (with a tool bar and the quick fixes).
 */
public class DVTProblemHoverControlCreator extends AbstractReusableInformationControlCreator {

	private final IInformationControlCreator fPresenterControlCreator;

	private final HTMLTextPresenter fHtmlTextPresenter;

	public DVTProblemHoverControlCreator(IInformationControlCreator presenterControlCreator, HTMLTextPresenter htmlTextPresenter) {
		fPresenterControlCreator = presenterControlCreator;
		fHtmlTextPresenter = htmlTextPresenter;
	}

	@Override
	public IInformationControl doCreateInformationControl(Shell parent) {
		// The superclass keeps the created control for reuse with the same parent shell. This
		// control hands back the creator and presenter given to this creator, so the focused
		// control and the HTML presentation come from the caller.
		return new DVTProblemHoverInformationControl(parent, EditorsUI.getTooltipAffordanceString()) {

			@Override
			public IInformationControlCreator getInformationPresenterControlCreator() {
				return fPresenterControlCreator;
			}

			@Override
			public HTMLTextPresenter getHtmlControlCreator() {
				return fHtmlTextPresenter;
			}
		};
	}
}
