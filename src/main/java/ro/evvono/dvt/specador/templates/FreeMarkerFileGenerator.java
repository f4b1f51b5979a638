/*
 * Renders FreeMarker templates into files through one shared configuration whose object wrapper is
 * FreeMarkerAdapter and whose templates load from the classpath beside SpecadorGenerator.
 * generateFile checks for cancellation and, for a SpecadorProgressMonitor, the project license,
 * then shows a subtask and renders the template into memory. It hands the text to
 * writeFileContent, which rewrites the file only when its content changed and then advances the
 * monitor. createDataModel builds data hashes with the same wrapper, so values put into them pass
 * the adapter's checks.
 */
package ro.evvono.dvt.specador.templates;

import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.wizards.specador.SpecadorManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public enum FreeMarkerFileGenerator {
	INSTANCE;
	
	private static final Configuration FREEMARKER_CONFIGURATION;
	
	static {
		// Built once in the static initializer and shared by every call, so the wrapper and
		// template loader set below apply to all generated files.
		FREEMARKER_CONFIGURATION = new Configuration(Configuration.VERSION_2_3_26);
		
		// Every value a template reads is wrapped here, so objects from the internal packages are
		// rejected unless they implement IFreeMarkerWrapper.
		FREEMARKER_CONFIGURATION.setObjectWrapper(new FreeMarkerAdapter(Configuration.VERSION_2_3_26));
					
		// An empty base path resolves template names relative to the package of SpecadorGenerator.
		FREEMARKER_CONFIGURATION.setClassForTemplateLoading(SpecadorGenerator.class, "");
	}
	
	private FreeMarkerFileGenerator() {}
	
	public static void generateFile(SpecadorModel model, String templateFile, File file, SimpleHash data, String type, IProgressMonitor monitor) throws SpecadorCancelException {
		// Passing 0 still shows the subtask message but advances the monitor by nothing.
		generateFile(model, templateFile, file, data, type, monitor, 0);
	}

	/**
	 * A worked value of -1 skips both the subtask message and the progress step.
	 */
	public static void generateFile(SpecadorModel model, String templateFile, File file, SimpleHash data, String type, IProgressMonitor monitor, int worked) throws SpecadorCancelException {
		if (monitor.isCanceled()) {
			throw new SpecadorCancelException("Documentation generation cancelled!");
		}
		
		// The license check applies only when the monitor's exact class is
		// SpecadorProgressMonitor, not a subclass, and a failed check raises the same cancel
		// exception.
		if (monitor != null && monitor.getClass() == SpecadorProgressMonitor.class && !SpecadorManager.checkLicense(model.getProject()))
			throw new SpecadorCancelException("Documentation generation cancelled!");
		
		if (worked != -1) {
			monitor.subTask(SpecadorConstants.getMessage(SpecadorConstants.generateFileMessage, type, file.getName()));
		}
		
		// The whole template is rendered into memory first, so a template error leaves the
		// existing file untouched.
		StringWriter stringWriter = new StringWriter();
		
		try {
			Template template = FREEMARKER_CONFIGURATION.getTemplate(templateFile);
			
			template.process(data, stringWriter);
			
			writeFileContent(model, file, stringWriter.toString(), monitor, worked);
		} catch (IOException | TemplateException e) {
			DVTLogger.INSTANCE.logError("Error while generating file " + file.getName());
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
		}
	}

    /**
     * Create a new SimpleHash from current FREEMARKER_CONFIGURATION object wrapper
     */
    public static SimpleHash createDataModel() {
        SimpleHash h = new SimpleHash(FREEMARKER_CONFIGURATION.getObjectWrapper());
        return h;
    }

	/**
	 * Returns false only when reading or writing throws an IOException; the finally block reports
	 * progress even then.
	 */
	public static boolean writeFileContent(SpecadorModel model, File file, String fileContent, IProgressMonitor monitor, int worked) {
		try {
			// Comparing with the current content skips writing files whose text is unchanged.
			if (!readOriginalFileContent(model, file).equals(fileContent)) {
				FileUtils.write(file, fileContent);
			}
		} catch (IOException e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
			return false;
		} finally {
			if (monitor instanceof SpecadorProgressMonitor && worked != -1) {
				((SpecadorProgressMonitor) monitor).worked(worked);
			}
		}

		return true;
	}

	/**
	 * A missing file or a failed read yields an empty string, and the read failure is logged.
	 */
	private static String readOriginalFileContent(SpecadorModel model, File file) {
		try {
			if (!file.exists()) {
				return "";
			} else {
				return FileUtils.readFileToString(file);
			}
		} catch (Exception e) {
			SpecadorManager.INSTANCE.logError(model.getProject(), e);
			return "";
		}
	}

}
