/*
 * Decides whether a project already carries auto-include filters and computes the CLI filters that
 * include the files a simulation uses. computeAutoFilters returns a present empty list when auto
 * filters already exist or the project has no location. In check-dirty mode it may show a dialog
 * and returns an empty Optional if the user declines; otherwise it forces a build-config parse. It
 * then turns the directories from computeBuildConfigDirs into filters. A filter counts as auto
 * when its type has bit 64 set and its matcher id is the DVT multi-filter id, and
 * deactivateFilters removes description filters only when at least one such filter is present.
 */
package ro.evvono.dvt.resourcefilters.autofilters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.internal.resources.Filter;
import org.eclipse.core.internal.resources.FilterDescription;
import org.eclipse.core.internal.resources.ProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.buildconfig.ActiveBuildConfig;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.persistence.PersistenceUtils;
import ro.evvono.dvt.resourcefilters.IFiltersManager;
import ro.evvono.dvt.resourcefilters.ResourceFilterUtils;
import ro.evvono.dvt.resourcefilters.ResourceFilters;
import ro.evvono.dvt.resourcefilters.ResourceFiltersManager;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Manager responsible for Auto include filters including all the used files for the simulation: source, x files etc.
 */
public enum AutoFiltersManager implements IFiltersManager {

    /**
     * The single constant gives one shared manager instance for all projects.
     */
    INSTANCE;

    /**
     * 1 << 6 is 64, so a filter whose type has bit 6 set, together with any other type bits,
     * passes the type half of isAutoFilter.
     */
    public static final int AUTO_RESOURCES_FILTER_TYPE = 1 << 6;


    @Override
    public List<ResourceFilters.CliFilter> computeFirstLevelFilters(IProject project, List<ResourceFilters.CliFilter> autoFilters) {
        //TODO determine really top specman modules
        return Collections.emptyList();
    }

    @Override
    public Optional<List<ResourceFilters.CliFilter>> computeAutoFilters(IProject project, boolean autoFiltersFirstLevel, BuildConfigParseMode parseMode) {
        // When auto filters are already present, nothing new is computed;
        // ReapplyIncludeAutoFiltersJob deactivates them before calling here.
        boolean hasAutoFilters = hasAutoFilters(project);
        if (hasAutoFilters) {
            return Optional.of(Collections.emptyList());
        }

        IPath projectLocation = project.getLocation();
        // Without a local location there is no directory tree to build filters against.
        if (projectLocation == null) {
            return Optional.of(Collections.emptyList());
        }

        // FORCE_PARSE starts out forced, and NO_PARSE reads stored directories only.
        // CHECK_DIRTY_PROJECT becomes forced only when the database is out of sync or no
        // invocations exist yet.
        boolean forceBuildConfigParse = parseMode.isForceParse();
        if (parseMode.isCheckDirty()) {
            boolean isDbOutOfSync = IFiltersManager.isDbOutOfSync(project);
            if (isDbOutOfSync || BuildConfigManager.getInvocations(project) == null) {
                //either we know for sure that we are out of sync (failure on previous process) or we haven't parsed the build config yet
                boolean shouldRebuild = PersistenceUtils.openIncludeAutoDbOutOfSyncDialog();
                if (!shouldRebuild) {
                    // The empty Optional lets callers tell a declined rebuild apart from an empty
                    // filter list.
                    return Optional.empty();
                }
                forceBuildConfigParse = true;
            }
        }

        List<String> buildConfigDirs = computeBuildConfigDirs(project, forceBuildConfigParse);
        // Builds the CLI filters from the project location and the collected directories, passing
        // autoFiltersFirstLevel through unchanged.
        List<ResourceFilters.CliFilter> toDeactivateFilters = ResourceFilters.getAutoIncludeFilters(500, projectLocation, buildConfigDirs,
                autoFiltersFirstLevel);
        return Optional.of(toDeactivateFilters);
    }


    /**
     * Returns directories by one of three routes: stored build-config data when parseBuildConfig
     * is false, an in-process parse for an accessible project, or an external helper run
     * otherwise.
     */
    public List<String> computeBuildConfigDirs(IProject project, boolean parseBuildConfig) {
        if (!parseBuildConfig) {
            return AutoFiltersUtils.INSTANCE.getBuildConfigDirs(project);
        }
        if (project.isAccessible()) {
            // The parse must finish before getBuildConfigDirs reads invocations, or it would
            // return the stale or empty result.
            BuildConfigManager.parse(project, false);
            return AutoFiltersUtils.INSTANCE.getBuildConfigDirs(project);
        }

        // For a project that is not accessible, the helper is run with the active build config
        // name. The directory strings are read from the JSON array under the given key.
        ActiveBuildConfig buildConfig = BuildConfigManager.getBuildConfig(project);
        List<String> resourceFilters = new ArrayList<>();
        try {
            JSONObject cliOutput = ResourceFilterUtils
                    .runAutoFiltersHelperMain(project.getLocation(), buildConfig.getName(), Collections.emptyList(), new DVTCliHandlerV1.ResultBuilder());
            JSONArray jsonArr = (JSONArray) cliOutput.get("RESOURCE_FILTERS_KEY");
            for (int i = 0; i < jsonArr.length(); i++) {
                resourceFilters.add((String) jsonArr.get(i));
            }
            return resourceFilters;
        } catch (DVTCliException | JSONException e) {
            // On a CLI or JSON failure the error is only logged, and the list is returned with
            // whatever was added before the failure, often empty.
            DVTLogger.INSTANCE.logError(e);
        }

        return resourceFilters;
    }


    @Override
    public void deactivateFilters(IProject project, ResourceFiltersManager.FiltersSelectionType filterType, boolean updateAutoLinked) {
        // A project without auto filters is left untouched.
        boolean hasAutoFilters = hasAutoFilters(project);
        if (!hasAutoFilters) {
            return;
        }

        removeProjectDescriptionFilters(project, filterType);
    }

    protected boolean hasAutoFilters(List<FilterDescription> filters) {
        // A null list counts the same as a list with no auto filter.
        if (filters != null) {
            boolean anyMatch = filters.stream().anyMatch(filter ->
                    isAutoFilter(filter)
            );

            if (anyMatch) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the filter is of type auto
     */
    public boolean isAutoFilter(FilterDescription filter) {
        // A filter is auto only if it has the auto type bit and its matcher id is
        // "ro.evvono.dvt.multiFilter".
        if ((filter.getType() & AUTO_RESOURCES_FILTER_TYPE) != 0 && "ro.evvono.dvt.multiFilter".equals(filter.getFileInfoMatcherDescription().getId())) {
            return true;
        }
        return false;
    }

    /**
     * Checks whether the filter is of type auto
     */
    public boolean isAutoFilter(Filter filter) {
        // This is the same test as the FilterDescription overload, but the matcher id is read from
        // the Filter itself.
        if ((filter.getType() & AUTO_RESOURCES_FILTER_TYPE) != 0 && "ro.evvono.dvt.multiFilter".equals(filter.getId())) {
            return true;
        }
        return false;
    }

    public boolean hasAutoFilters(IProject project) {
        ProjectDescription projectDescription = ResourceFilterUtils.getProjectDescription(project);
        // A missing description or filter map means no auto filters. The result is true as soon as
        // any path's filter list holds one.
        if (projectDescription == null) {
            return false;
        }

        HashMap<IPath, LinkedList<FilterDescription>> projectFilters = projectDescription.getFilters();
        if (projectFilters == null) {
            return false;
        }
        boolean hasAutoFilters = projectFilters.values().stream().anyMatch(filterDescription -> hasAutoFilters(filterDescription));
        return hasAutoFilters;
    }
}
