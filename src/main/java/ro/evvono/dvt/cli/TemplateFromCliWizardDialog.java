/*
 * Wizard dialog for a TemplateProjectWizard that moves straight to the wizard's attributes page
 * once its contents exist.
 */
package ro.evvono.dvt.cli;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.wizards.templates.TemplateProjectWizard;

public class TemplateFromCliWizardDialog extends WizardDialog {

	public TemplateFromCliWizardDialog(Shell parentShell, TemplateProjectWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected Control createContents(Composite parent) {
		// The controls must be built first; the cast assumes the wizard given to the constructor.
		Control result = super.createContents(parent);
		((TemplateProjectWizard) this.getWizard()).showAttributesPage();
		return result;
	}
}
