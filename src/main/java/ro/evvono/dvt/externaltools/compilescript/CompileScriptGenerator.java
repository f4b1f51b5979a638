/*
 * Renders a FreeMarker template file against a data model and returns the output as a string. Each
 * getContent call builds a fresh configuration in getTemplate and loads the file by absolute path
 * through FreemarkerFileTemplateLoader. It wraps the model with a bean wrapper that uses simple
 * map wrapping, then processes the template into an in-memory writer.
 */
package ro.evvono.dvt.externaltools.compilescript;

import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

/**
 * Generate the compile script as a string
 *
 */
public enum CompileScriptGenerator {
	INSTANCE;

	private Template getTemplate( File templateLocation) throws IOException {
		BeansWrapperBuilder wrapperBuilder = new BeansWrapperBuilder(Configuration.VERSION_2_3_26);
		wrapperBuilder.setSimpleMapWrapper(true);
		Configuration freeMarkerConfig = new Configuration(Configuration.VERSION_2_3_26);
		freeMarkerConfig.setObjectWrapper(wrapperBuilder.build());
		// Localized lookup is off, so the loader is asked only for the exact absolute path and
		// never for locale-suffixed variants of the file name.
		freeMarkerConfig.setLocalizedLookup(false);
		freeMarkerConfig.setTemplateLoader(new FreemarkerFileTemplateLoader());
		return freeMarkerConfig.getTemplate(templateLocation.getAbsolutePath());
	}

	public String getContent(File templateLocation, Object dataModel) throws TemplateException, IOException {
		StringWriter stringWriter = new StringWriter();
		Template template = getTemplate(templateLocation);
		// Template or model errors surface here as TemplateException and propagate to the caller
		// unchanged.
		template.process(dataModel, stringWriter);
		stringWriter.close();
		return stringWriter.toString();
	}
}
