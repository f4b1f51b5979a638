package ro.evvono.dvt.ui.editor.problem.hover;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.ui.editor.hover.HTMLTextPresenter;

/**
 * Creator of a problem hover information control.
 */
public class DVTProblemHoverPresenterControlCreator extends AbstractReusableInformationControlCreator {

	/**
	 * The html control creator
	 */
	HTMLTextPresenter htmlTextPresenter;

	/**
	 * Creates a new sdvt problem hover presenter
	 * 
	 * @param htmlTextPresenter the html text presenter
	 */
	public DVTProblemHoverPresenterControlCreator(HTMLTextPresenter htmlTextPresenter) {
		this.htmlTextPresenter = htmlTextPresenter;
	}

	public IInformationControl doCreateInformationControl(Shell parent) {

		// Every created control gets a flat toolbar, so fillToolbar always finds a manager here.
		ToolBarManager tbm= new ToolBarManager(SWT.FLAT);	
		// The anonymous subclass returns this creator's presenter so the extra tooltip text is
		// rendered as styled HTML.
		return new DVTProblemHoverInformationControl(parent, tbm) {

			@Override
			public HTMLTextPresenter getHtmlControlCreator() {
				return htmlTextPresenter;
			}
		};
	}
}
