package ro.evvono.dvt.diagrams.wavedrom;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon.EnvVarReplacementPriorityPolicy;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.JavascriptDiagramTrigger;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.ParserError;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.ParserErrorType;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramCommentParser.ParserResult;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.DVTUtilsCommon.ReplaceSysvarsPolicy;

public abstract class WaveDromManagerCommon {

    public static final String WAVE_DROM_FILE_WRONG_EXT = "WaveDrom description file does not have a valid extension!";

    public static final String WAVE_DROM_FILE_NOT_FOUND = "WaveDrom description file not found!";

    public static final String WAVE_DROM_DESCRIPTION_EXCEEDS = "WaveDrom description exceeds";

    public ParserResult<WavedromPayload> searchWaveformInFileLocations(String unexpanded) {
        try {
            // Variables that cannot be resolved are left as written, so the path check below sees
            // the raw text.
            final String fileLocation = DVTUtilsCommon.INSTANCE.replaceAllSystemVariables(unexpanded,
                    ReplaceSysvarsPolicy.LEAVE_UNREPLACED,
                    varName -> BuildConfigManager.getUserDefinedEnvVar(RfMixedLangManager.getInstance().getProject(),
                            varName, EnvVarReplacementPriorityPolicy.LAST_INVOCATION));

            String content = "";
            Path path;

            // Only names ending in a dot plus a configured extension are accepted; with no
            // configured extensions every name is rejected.
            if (BuildConfigManager.getWavedromFileExtensions(RfMixedLangManager.getInstance().getProject()).stream()
                    .filter(ext -> fileLocation.endsWith('.' + ext)).findAny().isPresent()) {
                path = Paths.get(fileLocation);
            } else {
                return ParserResult.error(new ParserError(ParserErrorType.WRONG_FILE_EXT, WAVE_DROM_FILE_WRONG_EXT));
            }

            // If is aplicable, put to the wave diagram the content of the json file
            if (path != null && path.isAbsolute()) {
                return ParserResult.success(new WavedromPayload(new String(Files.readAllBytes((path)))));
            } else {
                // Verify for the json file in the wavedromfiles_location
                for (String location : BuildConfigManager.getWavedromFilesLocations(RfMixedLangManager.getInstance().getProject())) {
                    File wavedromInFile = new File(location + File.separator + fileLocation);

                    if (wavedromInFile.exists()) {
                        try {
                            content = new String(Files.readAllBytes(Paths.get(wavedromInFile.getCanonicalPath())));

                        } catch (IOException e) {
                            DVTLogger.INSTANCE.logError(e);
                            // A read failure in one location moves on to the next location instead
                            // of failing the search.
                            continue;
                        }

                        return ParserResult.success(new WavedromPayload(content));
                    }
                }

                // Verify also for the json file in the project root folder
                if (RfMixedLangManager.getInstance().getProject().getLocation() == null) {
                    return ParserResult.error(new ParserError(ParserErrorType.FILE_NOT_FOUND, WAVE_DROM_FILE_NOT_FOUND));
                }

                File projectWavedromFile = new File(RfMixedLangManager.getInstance().getProject().getLocation().toOSString()
                        + File.separator + fileLocation);

                if (!projectWavedromFile.exists()) {
                    return ParserResult.error(new ParserError(ParserErrorType.FILE_NOT_FOUND, WAVE_DROM_FILE_NOT_FOUND));
                }

                try {
                    return ParserResult.success(new WavedromPayload(new String(Files.readAllBytes(projectWavedromFile.toPath()))));
                } catch (IOException e) {
                    DVTLogger.INSTANCE.logError(e);
                }

            }
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        // Reached when an IOException occurs, which is reported as a plain failure rather than a
        // typed error.
        return ParserResult.fail();
    }

    /**
     * Read a wavedrom file and include the content inside the WAVEDROM pragmas.
     *
     * @param comment the comment
     * @return comment with wavedrom content inside pragmas, if a corresponding wavedrom file was found
     */
    public String getCommentWithExtractedWaveformFile(String comment) {

        final Matcher matcher = JavascriptDiagramCommentParser.WAVEDROM_FILE_PATTERN.matcher(comment);
        // Each match is replaced by its text, so one reference appearing several times is resolved
        // once per match; a reference that cannot be loaded is removed from the comment.
        while (matcher.find()) {
            final String fileName = matcher.group(1);
            final ParserResult<WavedromPayload> waveform = searchWaveformInFileLocations(fileName);

            if (waveform.isSuccess()) {
                String pragmaWrapped = "@WAVEDROM_START\n"
                        + waveform.content().content()
                        + "@WAVEDROM_END";

                comment = comment.replace(matcher.group(0), pragmaWrapped);
            } else {
                comment = comment.replace(matcher.group(0), "");
            }
        }

        return comment;
    }

    /**
     * Get the WaveDrom description threshold error message with
     * WaveDrom preference that allows him to change it
     *
     * @param javascriptDiagramTrigger The {@link JavascriptDiagramTrigger} used to determine the threshold.
     */
    public String getWavedromTooLargeErrorMessage(JavascriptDiagramTrigger javascriptDiagramTrigger) {
        // The link target is an internal action handled by the tooltip viewer, opening the editors
        // preference dialog.
        return WAVE_DROM_DESCRIPTION_EXCEEDS + " the " + getWaveformMaxLength(javascriptDiagramTrigger) + " characters threshold.<br>"
                + "You can change the threshold value"
                + " from <a href=\"" + "ro.evvono.dvt.EditorsPreferencePage" + "?" + "openPreferenceDialog" + "\">"
                + "Editors Preference Page</a>.";
    }

    /**
     * Returns true if the file name has an extension specified in Build Config Manager for Wavedrom diagram
     *
     * @param project the project whose build configuration provides the extensions
     * @param fileName the file name to check
     * @return true if the file name ends with one of the configured extensions
     */
    public boolean hasValidExtension(IProject project, String fileName) {
        Set<String> wavedormExtensions = BuildConfigManager.getWavedromFileExtensions(project);

        for (final String ext : wavedormExtensions) {
            if (fileName.endsWith("." + ext)) {
                return true;
            }
        }

        return false;
    }

    public abstract int getWaveformMaxLength(JavascriptDiagramTrigger trigger);
}
