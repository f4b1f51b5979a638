package ro.evvono.dvt.ui.editor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import lombok.SneakyThrows;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTProcessRunner;

/**
 * Formats the given text by running an external command on a temporary file
 * holding it.
 */
public class ExternalCodeFormatJob extends Job {

    private String inputText;
    private String command;
    private String formattedText;

    /**
     * @param name the job name
     * @param text the text to format
     * @param command the external command; "%f" is replaced by the temporary file path
     */
    public ExternalCodeFormatJob(String name, String text, String command) {
        super(name);
        this.inputText = text;
        this.command = command;
    }

    @Override
    @SneakyThrows
    protected IStatus run(IProgressMonitor monitor) {
        // The amount of work is unknown since it depends on the external command.
        monitor.beginTask(this.getName(), IProgressMonitor.UNKNOWN);
        File tempFile;
        try {
            tempFile = File.createTempFile("DvtFormatSource", null);
            // The temporary file is only removed when the JVM exits, not when this job ends.
            tempFile.deleteOnExit();
            try (BufferedWriter out = new BufferedWriter(new FileWriter(tempFile))) {
                out.write(inputText);
            }
        } catch (IOException e) {
            // Failures return OK_STATUS and put the error message in formattedText, so callers get
            // that message instead of the formatted code.
            formattedText = getName() + ": " + e.getMessage();
            return Status.OK_STATUS;
        }
        // Every "%f" in the command is replaced by the temporary file's absolute path; the command
        // is expected to rewrite that file in place.
        DVTProcessRunner processRunner = new DVTProcessRunner(command.replace("%f", tempFile.getAbsolutePath()));
        try {
            processRunner.run(monitor);
        } catch (IOException e) {
            formattedText = "Could not execute: " + processRunner.getCommandLine();
            return Status.OK_STATUS;
        }
        // A non-zero exit code counts as failure, and stderr is returned as the text.
        if (processRunner.getExitValue() != 0) {
            formattedText = "External program terminated with error: " + processRunner.getErrorOutput();
            return Status.OK_STATUS;
        }
        // On success the result is whatever the command left in the temporary file.
        formattedText = DVTFileUtils.getInstance().readFileContent(tempFile);
        return Status.OK_STATUS;
    }

    /**
     * This method must be used after the job ends for retrieving the formatted
     * text.
     * 
     * @return the formatted text
     */
    public String getFormattedText() {
        // Null until run has finished.
        return formattedText;
    }
}
