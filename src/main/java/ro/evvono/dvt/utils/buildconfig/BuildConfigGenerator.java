package ro.evvono.dvt.utils.buildconfig;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import ro.evvono.dvt.startup.core.DVTLogger;

/**Base class for build configuration generators. Allows writing them on the filesystem or getting the
 * generated content in memory*/
public abstract class BuildConfigGenerator {

    /**
     * A new FreeMarker configuration is built on every call, so templates are never cached between
     * renders; the zero update delay also makes any lookup re-check the template source.
     */
    private Template getTemplate() throws IOException {
        BeansWrapper wrapper = new BeansWrapper();
        // Simple map wrapping exposes java.util.Map values to the template as plain hashes rather
        // than as beans with methods.
        wrapper.setSimpleMapWrapper(true);

        Configuration freeMarkerConfig = new Configuration();
        freeMarkerConfig.setTemplateUpdateDelay(0);
        freeMarkerConfig.setObjectWrapper(wrapper);
        // The empty prefix resolves template names relative to this class's package on the
        // classpath, so the .ftl file must sit beside this class.
        freeMarkerConfig.setClassForTemplateLoading(BuildConfigGenerator.class, "");

        return freeMarkerConfig.getTemplate(getTemplateFileName());
    }

    public String getContent() {
        try (StringWriter stringWriter = new StringWriter()){
            // The generator itself is the data model, so the template reads the subclass's public
            // getters (for example isVlog as vlog).
            getTemplate().process(this, stringWriter);

            return stringWriter.toString();
        } catch (IOException | TemplateException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        // Reached only after a logged failure; callers cannot tell an error from a template that
        // renders nothing.
        return "";
    }

    /** Write the file to its location on the filesystem. If the file already exists, it will be overwritten
     * @param projectLocation - the location of the project for which the file will be created
     * @param fileName - the name of the file to create in the project's .dvt directory
     */
    public void writeFile(File projectLocation, String fileName) {
        try {
            File dotDvt = new File(projectLocation, ".dvt");
            // Only the single .dvt level is created; mkdir's result is ignored, so a failure shows
            // up as an IOException when the writer opens.
            if (! dotDvt.exists()) {
                dotDvt.mkdir();
            }

            File activeBuildConfigFile = new File(dotDvt, fileName);
            // FileWriter truncates an existing file and uses the platform default charset; a
            // template error midway leaves a partly written file.
            try (Writer fileWriter = new BufferedWriter(new FileWriter(activeBuildConfigFile))){
                getTemplate().process(this, fileWriter);
            }
        } catch (TemplateException | IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public abstract String getTemplateFileName();
}
