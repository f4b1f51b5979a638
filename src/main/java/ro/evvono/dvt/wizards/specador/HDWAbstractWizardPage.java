/*
 * Base page for the Specador wizard. projectChanged is an empty hook, and getModel reaches the
 * shared SpecadorModel by casting getWizard to SpecadorWizard.
 */
package ro.evvono.dvt.wizards.specador;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.wizards.AbstractWizardPage;

public class HDWAbstractWizardPage extends AbstractWizardPage implements SpecadorModel.IProjectChangeListener {


	protected HDWAbstractWizardPage(String pageName) {
		super(pageName);
	}

	@Override
	public void projectChanged(IProject project) {

	}

	protected SpecadorModel getModel() {
		return ((SpecadorWizard) getWizard()).getModel();
	}

}
