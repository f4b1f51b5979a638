package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.DVTSplashMLT;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.specador.templates.ISpecadorContributor;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.utils.Utils;

/**
 * Singleton class for the Specador.
 *
 */
public enum SpecadorManager {

    INSTANCE;
    /**
     * File name for Specador preferences file.
     */
    public static final String DEFAULT_PREF_FILE_NAME = "specador_preferences.xml";
    /**
     * Default documentation title.
     */
    public static final String DEFAULT_DOCUMENTATION_TITLE = "API Specification";
    /**
     * Default overview file name (at this moment the same as readme file).
     */
    public static final String DEFAULT_OVERVIEW_FILE_NAME = "README.txt";
    /**
     * Empty until a location is set.
     */
    private String fCurrentDocumentationLocation = "";
    /**
     * Holds only projects whose last build did not succeed; a successful build removes the entry.
     */
    private HashMap<String, IBuildDoneListener.BuildFinishReason> buildCancelMap =
            new HashMap<>(1);

    /**
     * Returns the full path of the file that was last generated as
     * documentation.
     *
     * @return String containing the full path of the generated file.
     *
     */
    public String getCurrentDocumentationLocation() {
        return fCurrentDocumentationLocation;
    }

    /**
     * Updates the build cancellation status.
     *
     * @param projectName the project name.
     * @param reason cancel reason
     */
    public void buildCancelUpdate(String projectName,
            IBuildDoneListener.BuildFinishReason reason) {
        // Null names are ignored so the map never holds a null key.
        if (projectName == null) {
            return;
        }
        // Success clears the entry; any other reason replaces the stored one, so only the latest
        // reason is kept.
        if (IBuildDoneListener.BuildFinishReason.isSuccessful(reason)) {
            buildCancelMap.remove(projectName);
        } else {
            buildCancelMap.put(projectName, reason);
        }
    }

    /**
     * Returns the build cancelation for the specified project.
     *
     * @param project the project
     * @return whether the last build of the specified project was cancelled
     */
    public synchronized boolean wasBuildCanceled(IProject project) {
        // A null project or a missing or empty name counts as not cancelled.
        if (project == null) {
            return false;
        }
        String projectName = project.getName();
        if (projectName == null || projectName.isEmpty()) {
            return false;
        }
        return IBuildDoneListener.BuildFinishReason.isCanceled(
                buildCancelMap.get(projectName));
    }

    /**
     * Returns the version of the tool.
     *
     * @return A string representing the version of the tool.
     */
    public static String getVersion() {
        return Utils.getVersion();
    }

    /**
     * Returns the list of nature ids for a given project.
     *
     * @param project The project instance.
     * @return list of DVT nature ids
     */
    public static List<String> getProjectNatures(IProject project) {
        List<String> result = new LinkedList<>();
        try {
            // Each DVT nature found is added in this fixed order; a failure part way keeps the
            // natures found so far.
            if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
                result.add("ro.evvono.vlogdt.VlogNature");
            }
            if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
                result.add("ro.evvono.vhdldt.VhdlNature");
            }
            if (project.hasNature("ro.evvono.edt.enature")) {
                result.add("ro.evvono.edt.enature");
            }
            if (project.hasNature("ro.evvono.slndt.slnnature")) {
                result.add("ro.evvono.slndt.slnnature");
            }
            if (project.hasNature("ro.evvono.msdldt.msdlnature")) {
                result.add("ro.evvono.msdldt.msdlnature");
            }
            if (project.hasNature("ro.evvono.pssdt.pssnature")) {
                result.add("ro.evvono.pssdt.pssnature");
            }
        } catch (java.lang.Exception ex) {
            DVTLogger.INSTANCE.logError(ex);
        }
        return result;
    }

    /**
     * Removes all the files and subdirectories inside a directory.
     *
     * @param in the directory to clean
     */
    public static void recursiveClean(File in) {
        try {
            // A null listing, for example when the path is not a directory, leaves nothing to do.
            File[] baseFiles = in.listFiles();
            if (baseFiles == null) {
                return;
            }
            for (File file : baseFiles) {
                // Children are emptied before deletion because a directory must be empty to be
                // deleted.
                if (file.isDirectory()) {
                    recursiveClean(file);
                }
                // The first failed deletion stops the cleaning; the error is logged and the
                // remaining files stay.
                Files.delete(file.toPath());
            }
        } catch (java.lang.Exception ex) {
            // The given directory itself is never deleted, only its contents.
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    /**
     * Checks for a valid license.
     *
     * @param project the project
     * @return true if the license is valid, false if not
     */
    public static boolean checkLicense(IProject project) {
        String[] features = getFeatures(project);
        return DVTSplashMLT.INSTANCE.cc(features);
    }

    /**
     * Returned the necessary features for doing post compilation processing.
     *
     * @param project the current project
     * @return the features needed for file compile information generation
     */
    public static String[] getFeatures(IProject project) {

        ArrayList<String> features = new ArrayList<String>();

        try {
            // One feature is added per matching nature; a project with none of these natures gets
            // an empty array.
            if (project.hasNature("ro.evvono.edt.enature")) {
                features.add("F655F7370656361646F72");
            }
            if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
                features.add("F73765F7370656361646F72");
            }
            if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
                features.add("F7668646C5F7370656361646F72");
            }
        } catch (CoreException ex) {
            DVTLogger.INSTANCE.logError(ex);
            // Callers receive null here rather than an empty array.
            return null;
        }

        return features.toArray(new String[features.size()]);
    }

    /**
     * Computes the hyperlink to be used when pointing to a diagram for a given
     * class or block.
     *
     * @param element The class/block/interface element.
     * @param diagramNature the language of the diagram
     * @return The relative hyperlink for the diagram generated for the given
     * element
     */
    public static String getHyperlinkForDiagrams(IRfNamedElement element,
            LanguageKind diagramNature) {
        LanguageKind nature = element.getLanguageKind();
        // Elements without a language kind have no diagram link.
        if (nature == null) {
            return null;
        }
        ISpecadorContributor elementContributor = LanguageContributor.get(nature);
        SpecadorModel model = elementContributor.getModel();

        String fileHyperlink = SpecadorGenerator.getHyperlink(element, nature);
        // An empty link is returned as is instead of being prefixed with the output folder.
        if (fileHyperlink.isEmpty()) {
            return fileHyperlink;
        }
        // The link is prefixed with the output folder, using the platform separator.
        return new StringBuilder(File.separator).append(model.getOutputFolderName()).append(
                File.separator).append(fileHyperlink).toString();
    }

    /**
     * Function used when an exception happens.
     *
     * @param project The project.
     * @param e The exception.
     */
    public void logError(IProject project, Exception e) {
        String message = SpecadorConstants.getMessage(SpecadorConstants.errorMessage, e.getMessage());
        ProgressPrinter.INSTANCE.printProgressRaw(project, message);
        DVTLogger.INSTANCE.logError(e);
    }

    /**
     * Displays a fail message to the user.
     *
     * @param message The message to be displayed.
     */
    public static void displayFailMessage(String message) {
        SmartCopyUtils.updateStatusBarWithError(message);
    }
}
