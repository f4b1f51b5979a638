/*
 * Holds the HTML preview state in one enum instance: the temporary output folder, the preview
 * model, the previewed element, the preferences file and the preview view. SpecadorJob sets the
 * view, model and element path after generating a preview; once registered with BuildEventManager,
 * full and incremental builds of the model's project rerun post-compile processing and refresh the
 * view on the UI thread. The view also receives streamed comment descriptions, and insertComment
 * writes a comment near the previewed element's declaration.
 */
package ro.evvono.dvt.wizards.specador;

import com.github.eclipsecolortheme.ColorTheme;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.specador.LanguageContributor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Build listener that updates the documentation when build events are fired.
 */
public enum SpecadorPreviewListener implements IBuildEventManagerListener {

    INSTANCE;

    /**
     * The folder location in which the generated documentation is stored.
     */
    private static File location;
    /**
     * Null until SpecadorJob opens the preview view; the build callbacks return early while it is
     * null, whereas getBrowser, refresh and the stream methods use it directly.
     */
    private SpecadorPreviewView view;
    private SpecadorModel model;
    private RfElementPath elementPath;
    private IRfNamedElement namedElement;
    private File preferenceFile;
    private String backgroundColor;
    private String foregroundColor;

    static {
        try {
            // Created once, when the enum class initializes; if creation fails, location stays
            // null and the error is only logged.
            location = Files.createTempDirectory("specador_docs").toFile();
            location.deleteOnExit();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public Browser getBrowser() {
        return view.getBrowser();
    }

    public boolean isRegistered() {
        return BuildEventManager.getInstance().isRegistered(this);
    }

    public File getLocation() {
        return location;
    }

    public void clearLocation() {
        try {
            // Empties the folder and then removes it; getLocation keeps returning the same path
            // afterwards.
            FileUtils.cleanDirectory(getLocation());
            FileUtils.deleteDirectory(getLocation());
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    public void refresh() {
        Display.getDefault().asyncExec(() -> {
            view.refresh();
        });
    }

    protected void setModel(SpecadorModel model) {
        this.model = model;
    }

    public SpecadorModel getModel() {
        // Lazily creates a model with defaults, so a non-null model is returned even after
        // clearPreferenceFile drops it.
        if (model == null) {
            model = new SpecadorModel();
            model.initDefaults();
        }
        return model;
    }

    void setView(SpecadorPreviewView view) {
        this.view = view;
    }

    void setElementPath(IRfNamedElement element) {
        elementPath = RfElementPath.path(element);
        namedElement = element;
    }

    public IRfNamedElement getElement() {
        if (elementPath == null) {
            return null;
        }
        // The path is resolved in the model's current project; the element captured at preview
        // time is returned only when that lookup yields null.
        IRfNamedElement e = elementPath.toNamedElement(getModel().getProject());
        if (e != null) {
            return e;
        }
        return namedElement;
    }

    public void clearPreferenceFile() {
        this.preferenceFile = null;
        if (model != null) {
            // For each nature of the model, the preview listener is detached from that language's
            // build listeners before the model is discarded.
            for (String nature : model.getProjectNatures()) {
                LanguageContributor.get(LanguageKind.from(nature)).removeSpecadorPreviewListenerFromBuildListeners();
            }
            model = null;
        }
    }

    private void setTheme() {
        ColorTheme theme = DVTThemeUtils.getActiveTheme();
        // Colors are read as hex strings from the active theme's background and foreground entries
        // and cached; the getters compute them only while still null.
        backgroundColor = theme.getEntries().get("background").getColor().asHex();
        foregroundColor = theme.getEntries().get("foreground").getColor().asHex();
    }

    public String getBackgroundColor() {
        if (backgroundColor == null) {
            setTheme();
        }
        return backgroundColor;
    }

    public String getForegroundColor() {
        if (foregroundColor == null) {
            setTheme();
        }
        return foregroundColor;
    }

    void setPreferenceFile(File preferenceFile) {
        this.preferenceFile = preferenceFile;
    }

    public File getPreferenceFile() {
        return preferenceFile;
    }

    /**
     * If we have a previously selected preference file for the specified
     * project, it loads it and restores it.
     *
     * @param project The specified project.
     */
    void loadExistingPreferenceFile(IProject project) {
        if (project == null) {
            return;
        }
        ScopedPreferenceStore store = new ScopedPreferenceStore(new ProjectScope(project), "ro.evvono.dvt");
        String prefLocation = store.getString("specadorPreferenceFile");
        File preferenceFile = new File(prefLocation);
        // The stored path comes first; if it does not exist, the project's default preferences
        // file is tried, else any previously set file is cleared.
        if (!preferenceFile.exists()) {
            // Example: a project located at /work/chip yields
            // /work/chip/.dvt/specador_preferences.xml.
            preferenceFile = project.getLocation().append(".dvt").append("specador_preferences.xml").toFile();
            if (!preferenceFile.exists()) {
                setPreferenceFile(null);
                return;
            }
        }
        setPreferenceFile(preferenceFile);
    }

    @Override
    public void notifyFullBuild(IProject project) {
        if (view == null) {
            return;
        }
        // Builds of other projects are ignored; post-compile processing runs on the notifying
        // thread, then the view refresh is queued to the UI thread.
        if (!project.equals(model.getProject())) {
            return;
        }
        model.doPostCompileProcessing();
        Display.getDefault().asyncExec(() -> {
            view.refresh();
        });
    }

    /**
     * Handled the same way as a full build; the changed file map and updated compile info are not
     * consulted.
     */
    @Override
    public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> fileMap, Set<String> updatedCompileInfo) {
        if (view == null) {
            return;
        }
        if (!project.equals(model.getProject())) {
            return;
        }
        model.doPostCompileProcessing();
        Display.getDefault().asyncExec(() -> {
            view.refresh();
        });
    }

    @Override
    public void notifyCleanBuild(IProject project) {
    }

    /**
     * Each stream call forwards its request id unchanged to the matching view method.
     */
    public void startCommentDescription(long requestId) {
        view.startStream(requestId);
    }

    public void streamCommentDescription(String description, long requestId) {
        view.streamChunk(description, requestId);
    }

    public void stopCommentDescription(long requestId) {
        view.endStream(requestId);
    }

    public void insertComment(String comment) {
        IRfNamedElement ne = getElement();
        if (ne == null) {
            return;
        }
        IRfDefElement defElement = ne.getDeclaration();
        ParserPath parserPath = defElement.getParserPath();
        DVTFileUtils.getInstance().addComment(ne.getRfProject().getProject(), parserPath.toString(), defElement.getStartLine() - 1, comment, true, false);
    }
}
