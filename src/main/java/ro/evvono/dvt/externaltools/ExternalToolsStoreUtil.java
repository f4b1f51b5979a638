/*
 * Keeps an in-memory list of external tool configurations per project and writes it to the
 * project's property file. load first rebuilds a shared map of common configurations from every
 * file DVTSFiles.EXTERNAL_BUILDERS returns. It then reads the project file against that map and
 * finally adds references for each common configuration the project file did not mention. add
 * keeps one entry per name in a project's list and drops references to unknown common
 * configurations. Both maps are static, so loading any project rebuilds the common map for all of
 * them, and getBuilderConfigurations reloads on every call.
 */
package ro.evvono.dvt.externaltools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;

public class ExternalToolsStoreUtil {

    /**
     * A project's list object is kept and cleared on reload rather than replaced, so a list
     * returned earlier changes when load runs again.
     */
    private static Map<IProject, List<IExternalToolsConfiguration>> fConfigurationsMap = new HashMap<>();

    /**
     * Keyed by configuration name; LinkedHashMap keeps the order files and entries were read,
     * which decides where the appended references end up.
     */
    private static Map<String, ExternalToolsConfiguration> fCommonConfigurationsMap = new LinkedHashMap<>();

    public static void save(IProject project, List<IExternalToolsConfiguration> builderConfigsWorkingCopy) throws IOException {
        // The given list becomes the stored list for the project before it is written.
        fConfigurationsMap.put(project, builderConfigsWorkingCopy);
        save(project);
    }

    public static void save(IProject project) throws IOException {
        ArrayList<IExternalToolsConfiguration> custom = new ArrayList<>();

        // Requires a list already stored for the project by load or the two-argument save;
        // otherwise get returns null and this throws NullPointerException.
        Iterator<IExternalToolsConfiguration> it = fConfigurationsMap.get(project).iterator();
        while (it.hasNext()) {
            IExternalToolsConfiguration data = it.next();
            custom.add(data);
        }

        File file = ExternalToolsUtil.getPropertyFile(project);

        // Without a property file nothing is written and no error is reported.
        if (file == null) {
            return;
        }
        ExternalToolsReaderWriter writer = new ExternalToolsReaderWriter();
        writer.save(custom.toArray(new IExternalToolsConfiguration[custom.size()]), file);
    }

    private static void add(IProject project, IExternalToolsConfiguration configuration, boolean insert) {
        if (configuration == null) {
            return;
        }

        // References are matched to common configurations only by name.
        if (configuration instanceof ExternalToolsReference &&
                fCommonConfigurationsMap.containsKey(configuration.getName()) == false) {
            // do not add a reference to a non existing common configuration
            return;
        }

        List<IExternalToolsConfiguration> configurations = null;
        if (fConfigurationsMap.containsKey(project) == false) {
            configurations = new ArrayList<>();
            fConfigurationsMap.put(project, configurations);
        } else {
            configurations = fConfigurationsMap.get(project);
        }

        // A configuration with an existing name replaces that entry in place and keeps its
        // position, e.g. [A, B] plus a new B gives [A, B'].
        int i = 0;
        for (; i < configurations.size(); i++) {
            IExternalToolsConfiguration existing = configurations.get(i);

            if (existing.getName().equals(configuration.getName())) {
                configurations.set(i, configuration);
                return;
            }
        }

        // Each insert goes to index 0, so common configurations A, B, C added in that order end up
        // as [C, B, A, ...] ahead of the project's own entries.
        if (insert) {
            // during load phase put common configurations as the first builders
            configurations.add(0, configuration);
        } else {
            configurations.add(configuration);
        }
    }

    public static List<IExternalToolsConfiguration> getBuilderConfigurations(IProject project) {
        try {
            // Load failures are only logged; the result is whatever list the map holds, which may
            // be null if loading failed before one was stored.
            load(project);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return fConfigurationsMap.get(project);
    }

    public static void load(IProject project) throws IOException{
        ExternalToolsReaderWriter reader = new ExternalToolsReaderWriter();
        IExternalToolsConfiguration[] datas = null;


        // load common configurations
        fCommonConfigurationsMap.clear();
        List<File> files = DVTSFiles.EXTERNAL_BUILDERS.getAllFiles(true);

        if(files!= null) {

            for (File file : files) {

                // A file that yields null is skipped.
                datas = reader.read(file);
                if (datas == null) {
                    continue;
                }

                for (IExternalToolsConfiguration data : datas) {
                    // Only full configurations become common entries; references found in these
                    // files are ignored.
                    if (data instanceof ExternalToolsConfiguration) {
                        fCommonConfigurationsMap.put(data.getName(), (ExternalToolsConfiguration)data);
                    }
                }
            }
        }
        // load file based configurations
        Set<ExternalToolsConfiguration> referencedCommonConfigurations = new HashSet<>();
        File file = ExternalToolsUtil.getPropertyFile(project);
        if (file != null && file.exists()) {
            datas = reader.read(file, fCommonConfigurationsMap);

            List<IExternalToolsConfiguration> configurations = null;
            if (fConfigurationsMap.containsKey(project) == false) {
                configurations = new ArrayList<>();
                fConfigurationsMap.put(project, configurations);
            } else {
                configurations = fConfigurationsMap.get(project);
                // Cleared instead of replaced so the same list object stays in the map.
                configurations.clear();
            }

            for (int i = 0; i < datas.length; i++) {
                if (datas[i] instanceof ExternalToolsReference) {
                    ExternalToolsConfiguration referencedConfiguration = fCommonConfigurationsMap.get(datas[i].getName());
                    if (referencedConfiguration == null) {
                        // do not add a reference to a non existing common configuration
                        continue;
                    }

                    // Records which common configurations the project file already references, so
                    // the final loop does not add them a second time.
                    referencedCommonConfigurations.add(referencedConfiguration);
                }
                // Appended in file order; a repeated name replaces the earlier entry.
                add(project, datas[i], false);
            }
        } else {
            // With no project file the list starts empty and ends up holding only references to
            // the common configurations.
            fConfigurationsMap.put(project, new ArrayList<>());
        }

        // finish by adding references to all common configurations not yet added
        for (ExternalToolsConfiguration commonConfiguration : fCommonConfigurationsMap.values()) {
            if (referencedCommonConfigurations.contains(commonConfiguration)) {
                continue;
            }

            add(project, new ExternalToolsReference(commonConfiguration), true);
        }
    }
}
