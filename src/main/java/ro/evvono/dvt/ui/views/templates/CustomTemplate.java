package ro.evvono.dvt.ui.views.templates;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.templates.Template;

/**
 * Custom template class containing extended template informations
 */
public class CustomTemplate extends Template {

	/** The nature for which the template is available */
	private String fNature = "";
	/** The project which this template is assigned to, can be <code>null</code> */
	private IProject fProject = null;

	/**
	 * Creates custom template from template and project
	 * 
	 * @param templ
	 *            the template
	 * @param prj
	 *            the project, can be <code>null</code>
	 */
	public CustomTemplate(Template templ, IProject prj) {
		super(templ);
		// The nature is worked out once from the context type id here and is not kept in step if
		// the context changes later.
		fNature = TemplatesViewUtilsCommon.getNatureFromContextId(templ.getContextTypeId());
		fProject = prj;
	}

	public String getNature() {
		return fNature;
	}

	public IProject getProject() {
		return fProject;
	}

	public String getProjectName() {
		// A null project means the template is global, and it is shown under the "[global]" label
		// that the edit dialog also uses.
		if (fProject == null) {
			return "[global]";
		}
		return fProject.getName();
	}

	public boolean isGlobal() {
		if (fProject == null) {
			return true;
		}

		return false;
	}
}
