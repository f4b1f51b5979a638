package ro.evvono.dvt.buildconfig;

import antlr.Token;

import java.io.File;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.resources.LinkDescription;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.splitinvocation.SplitInvocationUtils;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.externaltools.ExternalToolsUtil;
import ro.evvono.dvt.model.DVTMixedLangBuilder;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.IDVTBuildContributor;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversManager;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDirtyFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalDummyFile;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.resourcefilters.IFiltersManager;
import ro.evvono.dvt.resourcefilters.autofilters.BuildConfigParseMode;
import ro.evvono.dvt.resources.properties.LazyPersistentPropertiesManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.ui.DeprecatedBuildConfigurationDialog;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.decorators.DVTAbstractDecorator;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdater;
import ro.evvono.dvt.ui.problems.DVTProblemsUiUpdaterRegistry;
import ro.evvono.dvt.utils.BuildConsolePipe;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTProcessRunner;
import ro.evvono.dvt.utils.DVTStringUtil;

/***********************************************************************************************************************
 * <p>
 * Builder that deals with the build configuration files. It parses the
 * compilation lists and creates the DVT Auto-Linked folder if the option exists.
 */
public class BuildConfigBuilder extends BuildConfigBuilderCommon {

    /**
     * Files created by collectAndMarkParsedFiles for each include property, without nulls. At the
     * start of the next build each one still existing is flagged dirty-autolinked before the list
     * is cleared and rebuilt.
     */
    private List<IResource> fParsedResources = new ArrayList<>(); // updates autolink when build is called.

    // files imported through special build config commands
    private List<IResource> fUserSpecifiedAutoLinkResources = new ArrayList<>(); // this is a list of autolinked files specified
    // by the user: svp2sv links,
    // preprocessor file (.vrh .vm)
    // links.
    private boolean fAutoLinkedResourcesEnable;

    /**
     * Auto-link roots re-read from the active configuration on every build and passed to
     * createAutoLink by createResource; null until the first build assigns it.
     */
    private Map<String, AutoLinkRoot> fAutoLinkedRoots;

    private Set<IPath> changedBcFiles = new HashSet<IPath>();

    static {
        // Registers the BUILDCONFIG problems updater once per class load; reportProblems later
        // looks it up by the category id, so the lookup depends on this registration.
        DVTProblemsUiUpdaterRegistry.register(new DVTProblemsUiUpdater(DVTProblemCategories.BUILDCONFIG));
    }

    /**
     * <p>
     * Method build.
     * </p>
     *
     * @param kind      a int.
     * @param args      a {@link java.util.Map} object.
     * @param monitor   a {@link org.eclipse.core.runtime.IProgressMonitor} object.
     * @param changedSV not used for Build Configurations.
     * @return a {@link org.eclipse.core.resources.IProject} object.
     * @throws org.eclipse.core.runtime.CoreException if any.
     */
    @Override
    public IProject[] build(int kind, @SuppressWarnings("rawtypes") Map args, IProgressMonitor monitor,
                            Map<LanguageKind, Set<FileCompileInfo>> changedSV)
            throws CoreException {

        // The monitor stays registered with BuildConfigManager for the duration of monitoredBuild.
        // The change check must run first, because monitoredBuild clears changedBcFiles when it
        // completes.
        IProject project = getProject();
        BuildConfigManager.setProgressMonitor(project, monitor);

        checkActiveBuildConfigContentChanges(project);

        IProject[] result = monitoredBuild(kind, args, monitor);

        monitor.done();
        BuildConfigManager.removeProgressMonitor(project);
        return result;
    }

    /**
     * Adds a dirty entry, with a dummy file and the BUILD_CONFIG_CHANGED reason, to the
     * incremental notification tracker whenever changedBcFiles is non-empty. The one exception is
     * when its only member is .dvt/build.config.xml: the set {.dvt/build.config.xml} yields no
     * notification, while {.dvt/build.config.xml, top.f} does.
     */
    private void checkActiveBuildConfigContentChanges(IProject project) {
        if (project == null) {
            return;
        }

        if (changedBcFiles.isEmpty()) {
            return;
        }

        if (changedBcFiles.size() == 1
                && changedBcFiles.contains(Path.fromOSString(".dvt/build.config.xml"))) { //$NON-NLS-1$
            return;
        }

        FIncrementalNotificationTracker.INSTANCE.addDirtyResource(project,
                new FIncrementalDirtyFile(new FIncrementalDummyFile(),
                        FNotificationDirtyReason.BUILD_CONFIG_CHANGED, getFNotificationProvider()));
    }

    /**
     * Always returns null. Every early return skips the problem reporting at the end, and so does
     * the prebuild command list, which is only collected on the full-build path.
     */
    private IProject[] monitoredBuild(int kind, @SuppressWarnings("rawtypes") Map args, IProgressMonitor monitor)
            throws CoreException {

        if (changedBcFiles
                .contains(Path.fromOSString(".dvt/" //$NON-NLS-1$
                        + DVTSFiles.CUSTOM_PRAGMAS.getName()))) {
            BuildConfigManager.loadCustomPragmas(getProject());

            if (changedBcFiles.size() == 1) {
                changedBcFiles.clear();
                return null;
            }
        }

        monitor.subTask("Analyzing build configuration"); //$NON-NLS-1$
        IProject project = getProject();

        // cleanInternal is run again before each later reparse: after the prebuild commands and
        // before a split parse.
        cleanInternal(project, kind);

        // When this plugin check returns false, the build ends here, before any parse or report.
        if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) { //$NON-NLS-1$
            return null;
        }

        // A false result means there is no active configuration; an error marker has already been
        // placed on the project.
        if (!performActiveBuildConfigCheck()) {
            return null;
        }

        // prepare to parse BC
        BuildConfigManager.parse(project, kind == IncrementalProjectBuilder.FULL_BUILD);

        // Failures of prebuild commands are gathered here and reported only at the end, together
        // with the configuration's own problems.
        List<DVTProblem> preFullBuildProblems = new LinkedList<DVTProblem>();
        List<PreFullBuildCommandValue> fullBuildCmds = BuildConfigManager.getPreFullBuildCommands(project);

        // Prebuild commands run only on full builds. Afterwards the state is cleaned, the active
        // configuration checked again and the configuration parsed a second time, so the parse
        // sees the files as they are after the commands.
        if (kind == IncrementalProjectBuilder.FULL_BUILD && !fullBuildCmds.isEmpty()) {

            DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole(project);
            buildConsole.printSection("Running prebuild commands");

            for (PreFullBuildCommandValue cmd : fullBuildCmds) {
                // Each command gets its own console pipe, closed by try-with-resources. It runs
                // through cmd.exe /c on Windows and /bin/sh -c elsewhere, in the project's
                // directory, with stdout and stderr both piped to the build console.
                try (OutputStream consolePipe = new BuildConsolePipe(buildConsole)) {
                    buildConsole.print("Command: " + cmd.command());
                    DVTProcessRunner processRunner = new DVTProcessRunner(
                            ExternalToolsUtil.IS_WINDOWS ? "cmd.exe" : "/bin/sh", //$NON-NLS-1$ //$NON-NLS-2$
                            ExternalToolsUtil.IS_WINDOWS ? "/c" : "-c", cmd.command()); //$NON-NLS-1$ //$NON-NLS-2$
                    processRunner.setWorkingDir(project.getLocation().toFile());
                    processRunner.pipeStdOutTo(consolePipe);
                    processRunner.pipeStdErrTo(consolePipe);
                    processRunner.run(monitor);
                    // A non-zero exit becomes a BUILDCONFIG_ERROR at the command's file and line;
                    // exit code 2 gives "Command terminated with exit code 2!". An exception is
                    // printed and logged, and the loop moves on to the next command.
                    if (processRunner.getExitValue() != 0) {
                        preFullBuildProblems.add(new DVTProblem(project, DVTProblemKinds.BUILDCONFIG_ERROR, cmd.file(),
                                true, cmd.line(), new String[]{"Command terminated with exit code " //$NON-NLS-1$
                                + processRunner.getExitValue() + "!"})); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    buildConsole.print("*** Error: " + e.getMessage());
                    DVTLogger.INSTANCE.logError(e);
                }
            }

            cleanInternal(project, kind);

            if (!performActiveBuildConfigCheck()) {
                return null;
            }

            BuildConfigManager.parse(project, kind == IncrementalProjectBuilder.FULL_BUILD);
        }

        // A false result, from a failed session property write or from a missing active
        // configuration after the split, ends the build.
        if (!switchToSplitBuildConfiguration(project, kind)) {
            return null;
        }

        // precompile db checks
        PrecompiledDBUtils.checkForPrecompileInfiniteLoop(project);

        // Precompiled library integrity, autolink mode syncing, auto-filter reapplication,
        // autolink preparation, console printing and the .dvt refresh happen only on full builds.
        if (kind == IncrementalProjectBuilder.FULL_BUILD) {

            PrecompiledDBUtils.checkManualPrecompiledLibrariesIntegrity(project);

            // keep the project's "autolink using links" setting in sync with the build configuration
            // and drop the existing autolink when it no longer matches
            final boolean descriptionContainsAutoLinked = DVTAutoLinkManager.getInstance()
                    .projectDescriptionContainsAutolink(project);
            final boolean buildAutolinkUsingLinks = BuildConfigManager.autolinkUsingLinks(project);
            // The cached value is read before setProjectAutolinkUsingLinks overwrites it, so the
            // comparison below sees the previous setting.
            final boolean cachedAutolinkUsingLinks = DVTAutoLinkManager.getInstance()
                    .autolinkUsingLinksForProject(project);
            DVTAutoLinkManager.getInstance().setProjectAutolinkUsingLinks(project, buildAutolinkUsingLinks);
            // The autolink is dropped in two cases. The first is when the cached and configured
            // link modes differ, for example cached true and configured false. The second is when
            // links are not configured but the project description still contains the autolink,
            // for example cached false, configured false and the description containing it.
            if ((cachedAutolinkUsingLinks && !buildAutolinkUsingLinks)
                    || (!cachedAutolinkUsingLinks && buildAutolinkUsingLinks)
                    || (!buildAutolinkUsingLinks && descriptionContainsAutoLinked)) {

                final IFile projectFile = project.getFile(".project"); //$NON-NLS-1$

                // A read-only .project file cannot be rewritten, so the user gets a message
                // instead and the existing autolink is kept.
                if (projectFile.isReadOnly()) {
                    Utils.popMessage(2, "Cannot Update The DVT Auto-Linked", //$NON-NLS-1$
                            "DVT was unable to update the DVT Auto-Linked folder for project '" + project.getName() //$NON-NLS-1$
                                    + "' because project description" + " file '.project' is read only. Please make the " //$NON-NLS-1$ //$NON-NLS-2$
                                    + "'.project' file writable and issue a full build."); //$NON-NLS-1$
                } else {
                    DVTAutoLinkManager.getInstance().removeAutolink(project);
                }
            }

            // Include auto-filters are reapplied with NO_PARSE only when the filters database is
            // out of sync with the project.
            if (IFiltersManager.isDbOutOfSync(project)) {
                BuildConfigManager.reapplyIncludeAutoFilters(project, BuildConfigParseMode.NO_PARSE);
            }

            DVTAutoLinkManager.getInstance().prepareFullBuildAutoLink(project);

            printIncludeTreeAndInvocations(project);

            refreshDotDVT(monitor, project);
        }

        // Both values must be read before the two collect steps below, because createResource
        // reads them while those steps run.
        fAutoLinkedResourcesEnable = BuildConfigManager.isAutoLinkedResources(project);
        fAutoLinkedRoots = BuildConfigManager.getAutoLinkedRoots(project);

        // The previous build's files are flagged dirty before the collect methods clear and refill
        // the lists; marking them afterwards would flag the new files instead.
        markDirtyAutoLinked(fParsedResources);
        markDirtyAutoLinked(fUserSpecifiedAutoLinkResources);

        collectAndMarkParsedFiles(project);

        collectAndMarkUserSpecifiedAutoLinkFiles(project);

        // Waivers are loaded before they are applied to the project's problems, and both happen
        // before reporting.
        CompileWaiversManager.INSTANCE.loadWaivers(project);

        DVTProblemManager.getInstance().applyWaivers(project);

        PrecompiledDBUtils.createPrecompiledDbDirectory(kind, getProject());

        reportProblems(project, preFullBuildProblems, kind == IncrementalProjectBuilder.FULL_BUILD);

        // No need to keep the content changes
        changedBcFiles.clear();

        return null;
    }

    /**
     * Returns false only when no active configuration exists after the update; in that case the
     * deprecation check runs and an error marker is created on the project. A changed active
     * configuration triggers refreshActiveBuildConfig, which re-enters build on each enabled
     * BuildConfigBuilder contributor, followed by a full clean. A CoreException is logged and the
     * method returns true.
     */
    private boolean performActiveBuildConfigCheck() {
        IProject project = getProject();

        //
        // Update the active build config first and then check its existence.
        // If there is no active build config, run the deprecation check as well.
        //

        try {
            if (BuildConfigManager.updateActiveBuildConfig(project)) {
                BuildConfigBuilder.refreshActiveBuildConfig(project);
                BuildConfigManager.clean(project, IncrementalProjectBuilder.FULL_BUILD);
            }

            if (!BuildConfigManager.hasActiveBuildConfig(project)) {
                DeprecatedBuildConfigurationDialog.runCheck();
                IMarker noBuildConfigMarker = project.createMarker(DVTProblemCategories.BUILDCONFIG.getMarkerId());
                noBuildConfigMarker.setAttribute(IMarker.MESSAGE,
                        "DVT project '" + project.getName() + "' does not have a Build Configuration");
                noBuildConfigMarker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                return false;
            }
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return true;
    }

    /**
     * Print the list of invocations and the include tree of this project.
     */
    private void printIncludeTreeAndInvocations(IProject project) {

        // Each include property gives one REPORT line: its directive (defaulting to "Build
        // configuration file: " when none is stored) and its value, indented by call depth.
        DVTBuildConsole console = DVTBuildConsoleRegistry.getConsole(project);
        List<BuildConfigProperty> cmdFileCalls = BuildConfigManager.getIncludeProperties(project);

        if (!cmdFileCalls.isEmpty()) {
            console.printSection("List of included argument files", DVTBuildConsoleCommon.MessageSink.CONSOLE);

            for (BuildConfigProperty cmdFileCall : cmdFileCalls) {

                final Integer callDepth = (Integer) cmdFileCall.getAttribute("ATTRIBUTE_CALL_DEPTH"); //$NON-NLS-1$
                String directive = (String) cmdFileCall
                        .getAttribute("ATTRIBUTE_CMD_FILE_CALL_DIRECTIVE"); //$NON-NLS-1$
                final Token token = (Token) cmdFileCall.getAttribute("ATTRIBUTE_TOKEN"); //$NON-NLS-1$

                directive = directive == null ? "Build configuration file: " : directive; //$NON-NLS-1$
                // Only "+dvt_include_config+" is written without a separating space. Directive
                // "-f" with value "a.f" gives "-f a.f", while "+dvt_include_config+" with
                // "b.build" gives "+dvt_include_config+b.build".
                final String spacing = directive.startsWith("+dvt_include_config+") ? "" : " "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                final String indent = DVTStringUtil.makeIndent("", "    ", callDepth); //$NON-NLS-1$ //$NON-NLS-2$

                StringBuilder message = new StringBuilder(indent);
                message.append(directive + spacing + cmdFileCall.getValue());

                // In debug mode a second, further-indented line names the file and line of the
                // token that included the argument file.
                if (token != null && DVTLogger.INSTANCE.isDebugMode()) {
                    message.append("\n").append("    " + indent); //$NON-NLS-1$ //$NON-NLS-2$
                    message.append("included by " + token.getFilename() + " at line " + token.getLine()); //$NON-NLS-1$//$NON-NLS-2$
                }

                console.print(message.toString(), DVTBuildConsoleCommon.MessageSink.REPORT);
            }
        }

        List<Invocation> activeBuildConfigCachedInfo = BuildConfigManager.getInvocations(project);

        // The invocation list is printed only when there are two or more invocations; a null or
        // single-invocation list prints nothing.
        if (activeBuildConfigCachedInfo == null || activeBuildConfigCachedInfo.size() <= 1) {
            return;
        }

        console.printSection("List of invocations");

        int invocationCounter = 1;
        // The label follows the invocation kind: MAKELIB gives "-makelib <lib>", MAKELIBPOST gives
        // "-makelibpost <lib>", MAKELIB_UVM gives "-uvm (makelib)", both precompiled DB kinds give
        // "+dvt_init_precompiled_db_load", REUSE_CONFIG gives "+dvt_include_config", and any other
        // kind gives "+dvt_init+" plus the tool compat. For example, the second invocation, a
        // MAKELIB for lib work, reads "Invocation #2 -makelib work in ...".
        for (Invocation invocation : activeBuildConfigCachedInfo) {
            console.print(MessageFormat.format("Invocation #{0} {1} in {2} at line {3}", invocationCounter,
                    invocation.getState().fKind == BuildConfigParser.InvocationKind.MAKELIB
                            ? "-makelib " + invocation.getLibName() //$NON-NLS-1$
                            : invocation.getState().fKind == BuildConfigParser.InvocationKind.MAKELIBPOST
                            ? "-makelibpost " + invocation.getLibName() //$NON-NLS-1$
                            : invocation.getState().fKind == BuildConfigParser.InvocationKind.MAKELIB_UVM
                            ? "-uvm (makelib)" //$NON-NLS-1$
                            : invocation.getState().fKind == BuildConfigParser.InvocationKind.PRECOMPILED_DB_LOAD
                            || invocation.getState().fKind == BuildConfigParser.InvocationKind.PRECOMPILED_DB_LOAD_GLUE
                            ? "+dvt_init_precompiled_db_load" //$NON-NLS-1$
                            : invocation.getState().fKind == BuildConfigParser.InvocationKind.REUSE_CONFIG
                            ? "+dvt_include_config" //$NON-NLS-1$
                            : "+dvt_init+" + invocation.getToolCompat(), //$NON-NLS-1$
                    invocation.getFilename(), invocation.getLine()), DVTBuildConsoleCommon.MessageSink.REPORT);

            invocationCounter++;
        }
    }

    /**
     * Sets the dirty-autolinked session property on each non-null, existing resource; null and
     * missing entries are skipped silently.
     */
    private void markDirtyAutoLinked(List<IResource> resources) throws CoreException {
        for (IResource resource : resources) {
            if (resource == null || !resource.exists()) {
                continue;
            }

            resource.setSessionProperty(DVTAutoLinkManager.QN_DIRTY_AUTOLINKED_FILE, Boolean.valueOf(true));
        }
    }

    /**
     * <p>
     * Add autolinked resources specified by the user using build config options.
     * </p>
     *
     * @param project a {@link org.eclipse.core.resources.IProject} object.
     * @throws org.eclipse.core.runtime.CoreException if any.
     */
    private void collectAndMarkUserSpecifiedAutoLinkFiles(final IProject project) throws CoreException {

        // Cleared before the operation runs, so the list holds only what this build resolves.
        fUserSpecifiedAutoLinkResources.clear();

        DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {

            @Override
            public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
                // Files come from three sources: auto-link files named in the configuration, svp
                // files from the svp2sv map, and compile-waiver files by absolute path. Each goes
                // through createResource, and its result, possibly null, is appended to
                // fUserSpecifiedAutoLinkResources.
                List<String> autoLinkFiles = BuildConfigManager.getAutoLinkFiles(project);
                if (autoLinkFiles != null) {
                    createAndAddResource(autoLinkFiles, cachedLinksMap);
                }

                createAndAddPVerilogResources(project, cachedLinksMap);

                Set<File> bcFileList = BuildConfigManager.getCompileWaiversFiles(project);
                if (null != bcFileList && !bcFileList.isEmpty()) {
                    List<String> buildConfigFilePaths = new ArrayList<>(5);
                    for (File file : bcFileList) {
                        buildConfigFilePaths.add(file.getAbsolutePath());
                    }
                    if (buildConfigFilePaths != null) {
                        createAndAddResource(buildConfigFilePaths, cachedLinksMap);
                    }
                }
            }

            private void createAndAddResource(Collection<String> filesToBeLinked,
                                              Map<IPath, LinkDescription> cachedLinksMap) {
                for (String file : filesToBeLinked) {
                    IFile resource = createResource(Path.fromOSString(file), cachedLinksMap);
                    fUserSpecifiedAutoLinkResources.add(resource);
                }
            }

            private void createAndAddPVerilogResources(IProject project, Map<IPath, LinkDescription> cachedLinksMap) {
                // The svp files are linked only when preprocessor support is disabled for the
                // project.
                if (PreprocUtils.getInstance().isPreprocSupportEnabled(project)) {
                    return;
                }
                final Svp2SvDirectMap svp2SvDirectMap = BuildConfigManager.getSvp2SvDirectMap(project);
                Set<String> preprocAutoLinkFiles = svp2SvDirectMap.getAllSvps();
                if (preprocAutoLinkFiles != null) {
                    createAndAddResource(preprocAutoLinkFiles, cachedLinksMap);
                }
            }
        };

        DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, BC_BUILDER_CALLER_NAME, op, true);
    }

    /**
     * Caller name passed to modifyWorkspaceOperation by all three autolink operations in this
     * class.
     */
    private static final String BC_BUILDER_CALLER_NAME = "Build Config Builder"; //$NON-NLS-1$

    private void collectAndMarkParsedFiles(final IProject project) throws CoreException {

        // For each include property, the operation does three things: it removes the old
        // BUILDCONFIG problems for the file's canonical path, resolves the file through
        // createResource, and marks it and its ancestors as imported by the build config editor.
        fParsedResources.clear();

        DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {

            @Override
            public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {
                List<BuildConfigProperty> includeProperties = BuildConfigManager.getIncludeProperties(project);
                for (BuildConfigProperty cmdFileCall : includeProperties) {
                    // remove all the problems related to the compilation list file
                    DVTProblemManager.getInstance().removeProblemsWithCategoryAndPath(getProject(),
                            DVTProblemCategories.BUILDCONFIG,
                            ro.evvono.dvt.utils.Utils.canonicPath(Path.fromOSString(cmdFileCall.getValue())));

                    IFile resource = createResource(Path.fromOSString(cmdFileCall.getValue()), cachedLinksMap);
                    PropertiesManager.addSessionProperty(resource, PropertyTypes.QN_IMPORTED_FILE,
                            "ro.evvono.dvt.ui.editor.BuildConfigEditor"); // parser resource marked as imported file
                    if (resource != null) {
                        IResource parent = resource;
                        // Climbs the parent chain and stops at the first ancestor that already has
                        // the property. For a/b/c.f where a is already marked, c.f and b get the
                        // property and the walk stops at a. Marking up to the project matters,
                        // because deleteMarkersAndProperties only descends through marked
                        // resources.
                        while ((parent = parent.getParent()) != null) {
                            if (PropertiesManager.getSessionProperty(parent,
                                    PropertyTypes.QN_IMPORTED_FILE) == null) {
                                // make sure that the parents of the compilation list are marked as imported
                                PropertiesManager.addSessionProperty(parent, PropertyTypes.QN_IMPORTED_FILE,
                                        "ro.evvono.dvt.ui.editor.BuildConfigEditor");
                            } else {
                                break;
                            }
                        }
                        fParsedResources.add(resource);
                    }
                }
            }
        };

        DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, BC_BUILDER_CALLER_NAME, op, false);
    }

    /**
     * Report the build configuration problems.
     */
    public static void reportProblems(IProject project, boolean reportToConsole) {
        reportProblems(project, Collections.<DVTProblem>emptyList(), reportToConsole);
    }

    /**
     * Reports the extra problems first, then the common build-configuration problems. The
     * registered BUILDCONFIG updater then refreshes the UI for the project and schedules its
     * objections to be cleared.
     */
    public static void reportProblems(IProject project, List<DVTProblem> additionalProblems, boolean reportToConsole) {

        additionalProblems.forEach(problem -> DVTProblemManager.getInstance().reportProblem(problem));

        BuildConfigBuilderCommon.reportProblems(project, reportToConsole);

        DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.BUILDCONFIG.getId()).update(project);
        DVTProblemsUiUpdaterRegistry.get(DVTProblemCategories.BUILDCONFIG.getId()).scheduleObjectionsClear(project);
    }

    /**
     * Refreshes the whole .dvt folder. Cancellation is swallowed and other exceptions are logged,
     * so the build never fails here.
     */
    private void refreshDotDVT(IProgressMonitor monitor, IProject project) {
        try {
            project.getFolder(".dvt").refreshLocal(IResource.DEPTH_INFINITE, //$NON-NLS-1$
                    new NullProgressMonitor());
        } catch (OperationCanceledException e) {
            // cancellation is ignored
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public boolean notifyAfterIncremental() {
        return true;
    }

    /**
     * Clean the build configuration state of the project.
     */
    @Override
    public void clean(IProgressMonitor monitor) throws CoreException {
        // Uses CLEAN_BUILD as the kind for the inherited cleanInternal.
        cleanInternal(this.getProject(), IncrementalProjectBuilder.CLEAN_BUILD);
    }

    /**
     * Delete the build configuration markers and problems and refresh the imported files decorations.
     *
     * @param project the project to clean
     */
    public static void deleteMarkersAndProperties(IProject project) {
        // Deletes BUILDCONFIG markers at every depth and drops the category's problems, then
        // refreshes the compiled-file decorator for imported resources. The visitor descends only
        // into resources carrying QN_IMPORTED_FILE, so an unmarked folder hides its whole subtree;
        // the property itself is left in place.
        try {
            if (project == null) {
                return;
            }

            project.deleteMarkers(DVTProblemCategories.BUILDCONFIG.getMarkerId(), true, IProject.DEPTH_INFINITE);

            // remove all problems
            DVTProblemManager.getInstance().removeProblemsWithCategory(project, DVTProblemCategories.BUILDCONFIG);

            final ArrayList<IResource> refreshList = new ArrayList<IResource>();
            project.accept(new IResourceVisitor() {
                @Override
                public boolean visit(IResource resource) throws CoreException {
                    if (PropertiesManager.getSessionProperty(resource, PropertyTypes.QN_IMPORTED_FILE) != null) {
                        refreshList.add(resource);
                        return true;
                    }
                    return false;
                }
            });
            // Refresh the decorator selectively only for the files that have
            // property "QN_IMPORTED_FILE" set
            DVTAbstractDecorator.refresh("ro.evvono.dvt.CompiledFileDecorator", refreshList.toArray()); //$NON-NLS-1$
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Called to determine if the builder is active.
     *
     * @return the builder status
     */
    @Override
    public boolean isEnabled(IProject project) {
        try {
            // Enabled only for projects with the DVT nature; any exception while checking counts
            // as disabled.
            return ro.evvono.dvt.utils.Utils.hasDvtNature(project);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean hasNothingToCompile() {
        return false;
    }

    @Override
    public IRfSingleLangProject getIRfProject() {
        return null;
    }

    /**
     * <p>
     * Returns IFile from local file system for the path specified in the build
     * config file. If there is an IFile in the workspace for the specified path, it
     * is returned. If there is no IFile for the specified path, a new auto linked
     * folder at top level is created and an IFile in this folder is returned.
     *
     * @param filePath a {@link org.eclipse.core.runtime.IPath} object.
     * @return a {@link org.eclipse.core.resources.IFile} object.
     */
    private IFile createResource(IPath filePath, Map<IPath, LinkDescription> cachedLinksMap) {
        // The lookup has two paths. If the workspace already has the file, it is validated and
        // returned when autolinking is on; when autolinking is off it is returned unless it sits
        // under "DVT Auto-Linked". If the workspace lacks the file, the result is null when
        // autolinking is off, and also when error 1 or 2 is already recorded. Otherwise a second
        // lookup runs, and an autolink is created unless .project is read-only and links are used.
        // Any exception is logged, records error 2 and yields null.
        try {
            String parserPath = filePath.toOSString();

            IFile file = DVTFileUtils.getInstance().findProjectFileAndRegister(getProject(), parserPath,
                    "createResource");

            if (file != null && file.exists() && file.getLocation() != null) {
                if (fAutoLinkedResourcesEnable) {
                    DVTAutoLinkManager.getInstance().validateAutoLink(getProject(), file);
                    return file;
                } else {
                    // not necessary to keep the autolink if we don't want autolink
                    if (file.getProjectRelativePath().segment(0).equals("DVT Auto-Linked")) { //$NON-NLS-1$
                        return null;
                    } else {
                        return file;
                    }
                }
            } else if (fAutoLinkedResourcesEnable) {

                IProject project = getProject();

                if (DVTAutoLinkManager.getInstance().hasError(project, 2)
                        || DVTAutoLinkManager.getInstance().hasError(project, 1)) {
                    return null;
                }

                // check if it exists now
                file = DVTFileUtils.getInstance().findProjectFileAndRegister(project, parserPath, "createResource");
                if (file == null || file.getLocation() == null) {
                    IFile projectFile = getProject().getFile(".project"); //$NON-NLS-1$

                    final boolean autolinkUsingLinks = DVTAutoLinkManager.getInstance()
                            .autolinkUsingLinksForProject(project);

                    final boolean readOnly = projectFile.getResourceAttributes().isReadOnly();
                    // With a read-only .project, link-based autolinks cannot be added, so error 1
                    // is recorded and the file stays null.
                    if (readOnly && autolinkUsingLinks) {
                        // if the project file is read only then we can't add
                        // any of the autolinks
                        DVTAutoLinkManager.getInstance().reportError(project, 1);
                    } else {
                        file = DVTAutoLinkManager.getInstance().createAutoLink(project, filePath, fAutoLinkedRoots,
                                cachedLinksMap, true);
                    }
                } else {
                    DVTAutoLinkManager.getInstance().validateAutoLink(project, file);
                }

                // The parser path is mapped to the project-relative path of the file that was
                // found or created.
                if (file != null) {
                    String resourcePath = file.getProjectRelativePath().toOSString();
                    PropertiesManager.addParser2ResourceMapProperty(getProject(), parserPath, resourcePath);
                }
                return file;
            } else {
                return null;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            DVTAutoLinkManager.getInstance().reportError(getProject(), 2);
            return null;
        }
    }

    @Override
    public String getDisplayName() {
        return "Build Configuration";
    }

    @Override
    public boolean hasNature(String natureID) {
        return true;
    }

    @Override
    public int analyzeDelta(IResourceDelta delta, IProgressMonitor monitor,
                            Map<LanguageKind, Set<FileCompileInfo>> changedSV) throws CoreException {

        // Clearing first means the set describes only this delta; a null delta reports zero
        // changes.
        changedBcFiles.clear();

        if (delta == null) {
            return 0;
        }

        List<IPath> managedProjectRelativePaths = new ArrayList<>();

        managedProjectRelativePaths.add(Path.fromOSString(".dvt/" //$NON-NLS-1$
                + DVTSFiles.CUSTOM_PRAGMAS.getName()));
        if (BuildConfigManager.getInvocations(getProject()) != null) {
            for (BuildConfigProperty p : BuildConfigManager.getIncludeProperties(getProject())) {
                IFile pFile = DVTFileUtils.getInstance().findProjectFile(getProject(), p.getValue());

                if (pFile == null) {
                    continue;
                }

                managedProjectRelativePaths.add(pFile.getProjectRelativePath());
            }
        }

        for (IPath managedPath : managedProjectRelativePaths) {
            IResourceDelta pDelta = delta.findMember(managedPath);
            if (pDelta == null) {
                continue;
            }

            final int deltaFlags = pDelta.getFlags();
            // A managed file counts only when its delta has the CONTENT bit and is not purely an
            // encoding change: CONTENT|ENCODING counts, while MARKERS alone does not.
            if (deltaFlags == IResourceDelta.ENCODING || (deltaFlags & IResourceDelta.CONTENT) == 0) {
                continue;
            }

            changedBcFiles.add(managedPath);
        }

        IPath buildConfigPath = Path.fromOSString(".dvt/build.config.xml"); //$NON-NLS-1$
        IResourceDelta buildConfigDelta = delta.findMember(buildConfigPath);
        // build.config.xml counts for any delta whose flags are not exactly ENCODING, including a
        // marker-only change or an add or remove with no flags.
        if (buildConfigDelta != null && buildConfigDelta.getFlags() != IResourceDelta.ENCODING) {
            changedBcFiles.add(buildConfigPath);
        }

        // The return value is the number of distinct changed paths.
        return changedBcFiles.size();
    }

    /**
     * After a build configuration update, we have to refresh the project in order
     * to update various stuff within DVT: clear various markers/sessions
     * properties, run a new parse on all build commands and possibly more
     *
     * @param project the current project
     */
    public static void refreshActiveBuildConfig(IProject project) {
        refreshActiveBuildConfig(project, new NullProgressMonitor());
    }

    /**
     * After a build configuration update, we have to refresh the project in order
     * to update various stuff within DVT: clear various markers/sessions
     * properties, run a new parse on all build commands and possibly more
     *
     * @param project the current project
     */
    public static void refreshActiveBuildConfig(IProject project, IProgressMonitor monitor) {

        // Runs in a fixed order: delete markers, rebuild through each enabled BuildConfigBuilder
        // contributor with AUTO_BUILD and null args, reload lazy properties, refresh autolinks,
        // reload problems, clean and update every problems updater, and finally notify the
        // mixed-language project. Build failures per contributor are logged and the rest still
        // runs.
        deleteMarkersAndProperties(project);

        final List<IDVTBuildContributor> contributors = DVTMixedLangBuilder.getEnabledContributors(project);
        if (contributors != null && !contributors.isEmpty()) {
            for (IDVTBuildContributor contributor : contributors) {
                if (contributor instanceof BuildConfigBuilder) {
                    try {
                        contributor.build(IncrementalProjectBuilder.AUTO_BUILD, null, monitor, null);
                    } catch (CoreException e) {
                        DVTLogger.INSTANCE.logError(e);
                    }
                }
            }
        }

        // Properties are reloaded first because refreshAutoLinkedResources iterates them.
        LazyPersistentPropertiesManager.INSTANCE.reload(project);

        refreshAutoLinkedResources(project);

        // reload the problems
        //
        DVTProblemManager.getInstance().reload(project);

        for (DVTProblemsUiUpdater updater : DVTProblemsUiUpdaterRegistry.getAll()) {
            updater.clean(project);
            updater.update(project);
        }

        // notify other parts of DVT that the build configuration has changed
        //
        RfMixedLangManager.getInstance().getRfMixedLangProject(project, false).changeBuildConfig();
    }

    /**
     * Marks everything under "DVT Auto-Linked" dirty, then walks the stored pairs of filesystem
     * path and project-relative path. For each pair it recreates any missing link, using freshly
     * read roots, and validates it. Links still dirty after the pass are removed. Pairs with an
     * empty or null path are skipped, and CoreExceptions are logged rather than thrown.
     */
    public static void refreshAutoLinkedResources(final IProject project) {

        try {
            // cleaning autolinks
            //
            DVTAutoLinkManager.getInstance().dirtyAutoLink(project, "DVT Auto-Linked"); //$NON-NLS-1$

            // refreshing autolinks
            //
            DVTAutoLinkManager.IAutoLinkOperation op = new DVTAutoLinkManager.IAutoLinkOperation() {

                @Override
                public void run(Map<IPath, LinkDescription> cachedLinksMap) throws CoreException {

                    LazyPersistentPropertiesManager.INSTANCE.accept(project, (filesystemPath, projectRelativePath) -> {
                        if (filesystemPath == null || filesystemPath.isEmpty() || projectRelativePath == null
                                || projectRelativePath.isEmpty()) {
                            return null;
                        }

                        IFile file;
                        try {

                            // recreate autolinks
                            //
                            file = project.getFile(projectRelativePath);
                            if (!file.exists() || file.getLocation() == null) {
                                Map<String, AutoLinkRoot> currAutoLinkedRoots = BuildConfigManager
                                        .getAutoLinkedRoots(project);
                                file = DVTAutoLinkManager.getInstance().createAutoLink(project, new Path(filesystemPath),
                                        currAutoLinkedRoots, cachedLinksMap, true);
                            }
                            DVTAutoLinkManager.getInstance().validateAutoLink(project, file);

                        } catch (CoreException e1) {
                            DVTLogger.INSTANCE.logError(e1);
                        }

                        return projectRelativePath;
                    });

                    // remove the autolinks that are still dirty
                    //
                    DVTAutoLinkManager.getInstance().removeDirtyAutoLink(project, "DVT Auto-Linked", //$NON-NLS-1$
                            cachedLinksMap);
                }
            };

            DVTAutoLinkManager.getInstance().modifyWorkspaceOperation(project, BC_BUILDER_CALLER_NAME, op, true);
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Acts only on full builds that SplitInvocationUtils says should switch. It first sets the
     * don't-restore session property; failing to set it is logged and aborts the build. It then
     * cleans, rechecks the active configuration and parses after the split; a missing
     * configuration also returns false.
     */
    private boolean switchToSplitBuildConfiguration(IProject project, int kind) {

        if (kind == IncrementalProjectBuilder.FULL_BUILD
                && SplitInvocationUtils.shouldSwitchToSplitBuildConfiguration(project)) {
            // Avoid BC restore
            try {
                project.setSessionProperty(DVTStartupConstants.QN_DVT_DONT_RESTORE, true);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
                return false;
            }

            cleanInternal(project, kind);

            if (!performActiveBuildConfigCheck()) {
                return false;
            }

            BuildConfigManager.parseAfterSplit(project, kind == IncrementalProjectBuilder.FULL_BUILD);
        }

        return true;
    }

}
