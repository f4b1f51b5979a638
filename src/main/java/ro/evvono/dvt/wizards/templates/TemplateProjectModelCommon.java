package ro.evvono.dvt.wizards.templates;

/**
 * Shared generation state; subclasses set the engine's paths before generateProject is called.
 */
public abstract class TemplateProjectModelCommon {

	// object used to parse and replace the attributes in the template
	protected final TemplateEngine fTemplateEngine = new TemplateEngine();

	protected String fProjectPath;
	protected boolean fIsGenerated;

	protected TemplateProjectModelCommon() {
		super();
	}
	/**
	 * Generates the project paths and contents from the template, once, and
	 * remembers the first generated path as the project path.
	 */
	public void generateProject() {

		// Guarded so repeated calls never regenerate or overwrite files already written.
		if (!fIsGenerated) {
			// Generate the replaced and renamed resources
			fTemplateEngine.generateProjectPaths();

			// on top of the replaced files also save the renamed files and
			// directories
			fTemplateEngine.generateProjectContents();
			
			// The project path is the engine's first generated path, so its location depends on
			// the engine's generation order.
			this.fProjectPath = fTemplateEngine.getFirstGeneratedPath();
			fIsGenerated = true;
		}
	}
	
	public TemplateEngine getTemplateEngine() {
		return fTemplateEngine;
	}

}
