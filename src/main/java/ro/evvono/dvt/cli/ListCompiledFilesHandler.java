/*
 * Prints the files that registered contributors report as compiled for one open workspace project.
 * Contributors come from the extension registry and are filtered to the languages whose nature the
 * project has, then optionally narrowed by the lang option. Their files are concatenated in
 * registry order and mapped either to paths or to parent directories. The list is optionally
 * deduplicated and appended to the result with a separator between entries. Every input error ends
 * in a DVTCliException before anything is appended: a missing, nonexistent or closed project, an
 * unknown or unsupported language, or no files.
 */
package ro.evvono.dvt.cli;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.utils.CompiledFilesContributorsExtensionRegistry;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.ICompiledFilesContributor;

/**
 * Class defining the functionality for the "listCompiledFiles" CLI command.
 * 
 */
public class ListCompiledFilesHandler extends AbstractCliHandlerDelegate {

    public String getCommandName() {
        return "listCompiledFiles";
    }

    @SuppressWarnings("TooBroadScope")
    @Override
    public void handle(IProgressMonitor monitor, DVTCliHandlerV1.ResultBuilder result, String cwd,
            CommandLine commandLine) throws DVTCliException, CoreException {

        // read command parameters
        String projectName = commandLine.getOptionValue(PROJECT); // project name
        // PROJECT is required in getOptions, but a null value is still rejected here with a
        // readable message.
        if (projectName == null) {
            throw new DVTCliException("You must specify for which project you want "
                    + "to list the compiled files.");
        }
        // getProject returns a handle even for a name with no project behind it, so existence is
        // checked separately with exists().
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if (project == null || !project.exists()) {
            throw new DVTCliException("Project '" + projectName + "' does not exist in the workspace.");
        }
        // Closed projects are rejected here because hasNature below needs an open project.
        if (!project.isOpen()) {
            throw new DVTCliException("Project '" + projectName + "' is not open.");
        }

        boolean unique = false; // show all files
        if (commandLine.hasOption(UNIQUE)) {
            unique = true; // show only one instance per file
        }

        // A mutable holder is used because the flag is read inside the lambda at the output step,
        // and a conditionally reassigned local would not be effectively final.
        AtomicBoolean dirs = new AtomicBoolean(false); // show file names
        if (commandLine.hasOption(DIRS)) {
            dirs.set(true); // show parent directory instead
        }

        // The separator is placed only between entries and never after the last one.
        String separator = "\n"; // put each file path on a new line
        if (commandLine.hasOption(SEPARATOR)) {
            separator = commandLine.getOptionValue(SEPARATOR); // separate the file paths by this string instead
        }

        // What languages does the given project support?
        Set<LanguageKind> availLangs = EnumSet.noneOf(LanguageKind.class);
        // The EnumSet keeps each language once, even when several contributors share a kind.
        for (ICompiledFilesContributor delegate : CompiledFilesContributorsExtensionRegistry.getDelegates()) {

            LanguageKind kind = delegate.getKind();
            if (!project.hasNature(kind.NATURE_ID)) {
                continue;
            }

            availLangs.add(kind);
        }

        // What languages should we use to list files?
        Set<LanguageKind> selectedLangs = new LinkedHashSet<>();
        if (commandLine.hasOption(LANG)) {
            // Names are upper-cased before valueOf, so the option is case-insensitive. An unknown
            // name makes valueOf throw IllegalArgumentException. A known but unavailable language
            // is thrown as the same type, so both cases give one message listing the valid
            // languages.
            for (String lang : commandLine.getOptionValues(LANG)) {
                try {
                    LanguageKind selectedLang = LanguageKind.valueOf(lang.toUpperCase());
                    if (!availLangs.contains(selectedLang)) {
                        throw new IllegalArgumentException(); // delegate to exception handler below
                    }
                    selectedLangs.add(selectedLang);
                } catch (IllegalArgumentException e) {
                    throw new DVTCliException("Invalid language " + lang + ". Valid are: "
                            + DVTStringUtil.join(availLangs, ", ") + ".");
                }
            }
        }
        // The set can only be empty when no lang was given, since each given name is either added
        // or throws. If the project has no matching nature, it stays empty and the no-files error
        // below is raised.
        if (selectedLangs.isEmpty()) {
            // if none specified, get them all
            selectedLangs.addAll(availLangs);
        }

        // get files from the contributors of the selected languages
        List<File> initialFiles = new ArrayList<>();
        // Each contributor of a selected language adds its files, so the same path can appear more
        // than once; the unique option removes such repeats.
        for (ICompiledFilesContributor delegate : CompiledFilesContributorsExtensionRegistry.getDelegates()) {
            if (selectedLangs.contains(delegate.getKind())) {
                initialFiles.addAll(delegate.getCompiledFiles(project));
            }
        }

        if (initialFiles.isEmpty()) {
            throw new DVTCliException("There are no files compiled in project " + projectName + ".");
        }

        // build output array
        ArrayList<String> tmpFiles = new ArrayList<>();
        // With dirs, each file is reduced to its directory part, e.g. a/x and a/y both give "a".
        // That yields repeated entries, which unique collapses to one.
        initialFiles.stream().forEach(file
                -> tmpFiles.add(dirs.get() ? file.getParent() : file.getPath()));

        Collection<String> finalFiles;
        if (unique) {
            // The first occurrence keeps its position, so output order still follows registry and
            // contributor order.
            finalFiles = new LinkedHashSet<>(tmpFiles); // eliminate duplicates and preserve order
        } else {
            finalFiles = tmpFiles;
        }

        // OK, let's show the output!
        Iterator<String> outputIterator = finalFiles.iterator();
        // For entries [p, q, r] and separator "," this appends "p,q,r"; a single entry is appended
        // with no separator.
        while (outputIterator.hasNext()) {
            result.append(outputIterator.next());
            // is this the last one?
            if (outputIterator.hasNext()) {
                // no, it is not
                result.append(separator);
            }
        }
    }


    @Override
    public Options getOptions() {
        final Options options = new Options();
        options.addOption(OptionBuilder.create(UNIQUE));
        options.addOption(OptionBuilder.create(DIRS));
        // Only PROJECT is required; SEPARATOR and LANG take a value but may be left out, falling
        // back to newline and all available languages.
        options.addOption(OptionBuilder.hasArg().isRequired().create(PROJECT));
        options.addOption(OptionBuilder.hasArg().create(SEPARATOR));
        options.addOption(OptionBuilder.hasArg().create(LANG));
        return options;
    }

    private static final String SEPARATOR = "separator";

    private static final String UNIQUE = "unique";

    private static final String DIRS = "dirs";

    private static final String PROJECT = "project";

    private static final String LANG = "lang";

    public boolean isAvailable() {
        return DVTPlugin.getDefault().collect().c();
    }
}
