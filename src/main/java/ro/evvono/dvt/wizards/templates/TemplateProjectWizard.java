/*
 * Runs the new-project-from-template flow: a paths page and an attributes page share one
 * TemplateProjectModel. Callers first call init or initForCli, and the Eclipse extension mechanism
 * may also call setInitializationData. On finish, the wizard records every attribute and the
 * template path in an XML history. It then has the model create the workspace project and saves
 * that history under the project's .dvt folder. Finishing is allowed once the attributes page is
 * complete.
 */
package ro.evvono.dvt.wizards.templates;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExecutableExtension;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLParser;
import ro.evvono.dvt.wizards.util.AttributeElement;

public class TemplateProjectWizard extends Wizard implements INewWizard, IExecutableExtension, IPageChangedListener {

	public static final String ID = "ro.evvono.dvt.wizards.NewProjectFromTemplateWizard";

	/**
	 * Single model shared by both pages, created before them so each page gets the same instance.
	 */
	private final TemplateProjectModel fModel = new TemplateProjectModel();

	private final TemplateProjectPathsPage fPathsPage = new TemplateProjectPathsPage(fModel);

	private final TemplateProjectAttributesPage fAttributesPage = new TemplateProjectAttributesPage(fModel);

	public TemplateProjectWizard() {
		super();
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setNeedsProgressMonitor(true);
		setWindowTitle("New Project From Template");
		fModel.setWorkbench(workbench);
	}

	/**
	 * Paths are stored in the model before the pages build their controls, so the paths page opens
	 * with both fields filled.
	 */
	public void initForCli(IWorkbench workbench, String templatePath, String targetPath) {
		fModel.setTemplatePath(templatePath);
		fModel.setTargetPath(targetPath);
		setNeedsProgressMonitor(true);
		setWindowTitle("New Project From Template");
		fModel.setWorkbench(workbench);
	}

	@Override
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data)
			throws CoreException {

		fModel.setConfigurationElement(config);
	}

	@Override
	public void addPages() {
		addPage(fPathsPage);
		addPage(fAttributesPage);
	}

	/**
	 * Completion of the paths page is not checked here.
	 */
	@Override
	public boolean canFinish() {
		return fAttributesPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {

		try {

			// When this check returns false, finish is refused and the wizard stays open.
			if (!DVTPlugin.getDefault().collect().ccc()) {
				return false;
			}

			Map<String, AttributeElement> attributes = fModel.getTemplateEngine().getAttributes();
			XMLParser parser = new XMLParser("attributes");
			for (AttributeElement ae : attributes.values()) {
				String attrName = ae.getName();
				String attrDefaultValue = ae.getDefaultValue();
				String attrReplVal = ae.getReplacement();

				// push inserts at the front, so a replacement that differs from the default comes
				// first. For example, default "a" and replacement "b" give ["b", "a"], while equal
				// values give just ["a"].
				LinkedList<String> params = new LinkedList<String>();
				params.push(attrDefaultValue);
				if (!attrDefaultValue.equals(attrReplVal)) {
					params.push(attrReplVal);
				}

				String[] arrParams = new String[params.size()];
				params.toArray(arrParams);
				parser.put(attrName, arrParams);
			}

			// The template path is stored as a single-value entry next to the attributes.
			parser.put("Template_Path", new String[] { fModel.getTemplatePath() });

			// The project is created before the history file, because the file's location comes
			// from the project path.
			fModel.createWorkspaceProject(this);
			File dest = new File(fModel.getProjectPath() + File.separator + ".dvt" + File.separator
					+ "template-history.xml");
			dest.createNewFile();
			parser.save(dest.getAbsolutePath());

		} catch (Exception e) {
			// Any exception is logged, and the method still returns true, so the dialog closes.
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	/**
	 * WizardDialog builds a page's control when that page is shown and its control is null.
	 * Clearing it on return to the paths page makes the attributes page build again.
	 */
	@Override
	public void pageChanged(PageChangedEvent event) {
		if (event.getSelectedPage() == fPathsPage) {
			fAttributesPage.setControl(null);
		}
	}

	/**
	 * Builds only the paths page here. The attributes page control is left to the dialog to create
	 * when that page is first shown.
	 */
	public void createPageControls(Composite pageContainer) {
		IWizardPage[] wizardPages = getPages();
		for (int i = 0; i < wizardPages.length; i++) {
			if (wizardPages[i] != fPathsPage) {
				continue;
			}

			wizardPages[i].createControl(pageContainer);
			Assert.isNotNull(wizardPages[i].getControl());
		}
	}

	public void showAttributesPage() {
		getContainer().showPage(fAttributesPage);
	}

	/**
	 * Test accessors expose the pages and model without going through the dialog.
	 */
	public TemplateProjectPathsPage testGetPathsPage() {
		return fPathsPage;
	}

	public TemplateProjectModel testGetModel() {
		return fModel;
	}

	public TemplateProjectAttributesPage testGetAttributesPage() {
		return fAttributesPage;
	}
}
