package ro.evvono.dvt.wizards.htmldoc;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.wizards.AbstractWizardPage;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * This class is an abstract class to be used by all wizard pages. It implements IProjectChangeListener to be able to
 * listen to project changes (for example: when a project is added to or remove from SpecadorModel)
 * 
 * @see #projectChanged(IProject)
 * 
 */
public class HDWAbstractWizardPage extends AbstractWizardPage implements SpecadorModel.IProjectChangeListener {

	protected HDWAbstractWizardPage(String pageName) {
		super(pageName);
	}

	// gives access to model belonging to HtmlDocWizard
	protected SpecadorModel getModel() {
		// Assumes the page belongs to an HtmlDocWizard; any other wizard raises ClassCastException
		// here.
		return ((HtmlDocWizard) getWizard()).getModel();
	}

	/**
	 * Empty by default so subclasses only override it when they need to react to project changes.
	 */
	@Override
	public void projectChanged(IProject project) {
		// override this method to react to project changes
	}

}
