/*
 * Runs Specador documentation generation as an Eclipse job in one of two modes fixed at
 * construction: full generation for a project, or an HTML preview of one element. run brackets the
 * work with workspace build events for the Specador phase start and stop, a memory monitor and
 * thread-local AWT fonts, and undoes all three in finally blocks whatever the outcome.
 * SpecadorGenerator does the generation and returns the index file location; for HTML output that
 * file is then opened on the UI thread, in the preview view or in a workbench browser editor.
 */
package ro.evvono.dvt.wizards.specador;

import java.io.File;
import java.net.URL;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.specador.SpecadorExitCode;
import ro.evvono.dvt.specador.SpecadorPreviewProgressMonitor;
import ro.evvono.dvt.specador.SpecadorProgressMonitor;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.specador.templates.SpecadorGenerator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.EclipseUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * Class responsible for running the documentation generation from the UI in a
 * Eclipse Job.
 */
public class SpecadorJob extends Job {

    /**
     * The job name used when generating a preview for HTML documentation.
     */
    public static final String JOB_NAME_PREVIEW = "Generate Specador Preview";
    /**
     * The job name used when generating documentation.
     */
    public static final String JOB_NAME_GENERATE = "Generate Specador Documentation";

    /**
     * Required: run returns CANCEL_STATUS at once when it is null. In preview mode
     * setPreferencesForPreview changes it in place, so a caller that shares the model sees those
     * settings afterwards.
     */
    private final SpecadorModel model;
    private IRfNamedElement element;
    private boolean generateHTMLPreview;

    /**
     * The Specador phase has started.
     */
    public static final int SPECADOR_PHASE_START = 2000;
    /**
     * The Specador phase has stopped.
     */
    public static final int SPECADOR_PHASE_STOP = -2000;

    /**
     * Default constructor.
     *
     * Will generate the documentation.
     *
     * @param model The Specador model containing preferences.
     */
    public SpecadorJob(SpecadorModel model) {
        super(JOB_NAME_GENERATE);

        this.model = model;
    }

    /**
     * Constructor used for HTML preview.
     *
     * @param model The Specador model containing preferences.
     * @param element The element for which the preview must be generated.
     */
    public SpecadorJob(SpecadorModel model, IRfNamedElement element) {
        super(JOB_NAME_PREVIEW);
        this.model = model;
        this.element = element;
        // The mode follows the element, so a null element gives full-generation behaviour while
        // the job still carries the preview name.
        this.generateHTMLPreview = (element != null);
    }

    /**
     * Generates the documentation and opens it in a browser.
     *
     * @param monitor The progress monitor.
     * @return {@link IStatus#OK}: status of the operation on success,
     * {@link IStatus#CANCEL} otherwise.
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            if (model == null) {
                return Status.CANCEL_STATUS;
            }

            ((Workspace) ResourcesPlugin.getWorkspace()).broadcastBuildEvent(
                    model.getProject(), IResourceChangeEvent.PRE_BUILD, SPECADOR_PHASE_START);

            // Fetched before the inner try so the finally block can loop over the same array for
            // the per-feature calls that mirror the check below.
            String[] features = SpecadorManager.getFeatures(model.getProject());
            try {
                MemoryMonitor.getInstance().startMemoryMonitor(MemoryMonitoringType.GEN_DOC_GUI,
                        model.getProject() == null ? null : model.getProject().getName());

                // Only full generation is gated by the cc call over the features; when it returns
                // false the job returns CANCEL_STATUS, and the finally blocks still run.
                if (!generateHTMLPreview && !DVTPlugin.getDefault().collect().cc(features)) {
                    return Status.CANCEL_STATUS;
                }

                if (!generateHTMLPreview) {
                    DVTBuildConsoleRegistry.getConsole(model.getProject()).printStartSection(
                            "Start generating Specador documentation");
                }
                // Switches this worker thread to AWT fonts for generation;
                // restoreDefaultFontsOnThisThread in the finally reverts this on every exit path,
                // including early returns.
                FontFactory.useAWTFontsOnThisThread();
                try {
                    String indexLocation = "";

                    SpecadorProgressMonitor pm = generateHTMLPreview ? new SpecadorPreviewProgressMonitor(model, monitor) : new SpecadorProgressMonitor(
                            model, monitor);

                    if (generateHTMLPreview) {
                        // Preview settings must be applied before generateDocumentation reads the
                        // model, because they move output to the listener's temporary folder and
                        // force HTML.
                        setPreferencesForPreview();
                        indexLocation = SpecadorGenerator.generateDocumentation(model, pm, element);
                        SpecadorPreviewListener.INSTANCE.setElementPath(element);
                    } else {
                        indexLocation = SpecadorGenerator.generateDocumentation(model, pm);
                    }

                    if (model.getOutputFormat() != SpecadorModel.OutputFormat.HTML) {
                        //for now we  only open the browser if html files are generated
                        return Status.OK_STATUS;
                    }

                    File indexFile = new File(indexLocation);
                    if (!indexFile.exists()) {
                        return Status.CANCEL_STATUS;
                    }

                    if (generateHTMLPreview || model.isOpenInBrowser()) {
                        openHTMLFileInBrowser(pm, indexFile);
                    }

                } catch (java.lang.Exception ex) {
                    // Any failure while generating or opening is logged, announced on the
                    // project's build console and turned into CANCEL_STATUS; the finally below
                    // still runs.
                    DVTLogger.INSTANCE.logError(ex);
                    DVTBuildConsoleRegistry.getConsole(model.getProject()).print(
                            SpecadorConstants.cancelGenerateDocumentation);
                    return Status.CANCEL_STATUS;
                }

            } finally {
                // The per-feature calls run only on the full-generation path, matching the check
                // that preview skips.
                if (!generateHTMLPreview) {
                    for (String feature : features) {
                        DVTPlugin.getDefault().collect().i(feature);
                    }
                }
                FontFactory.restoreDefaultFontsOnThisThread();
                // Monitoring stops, then the stop-phase event pairs the start event sent before
                // the inner try, whether the job returned early, failed or succeeded.
                MemoryMonitor.getInstance().stopMemoryMonitor();
                ((Workspace) ResourcesPlugin.getWorkspace()).broadcastBuildEvent(
                        model.getProject(), IResourceChangeEvent.PRE_BUILD, SPECADOR_PHASE_STOP);
            }
            return Status.OK_STATUS;
        } catch (java.lang.Exception ex) {
            // Reached for failures outside generation, such as the start broadcast; the method
            // then falls through to CANCEL_STATUS.
            DVTLogger.INSTANCE.logError(ex);
        } finally {
            ObjectionManager.getInstance().clear(Objection.SPECADOR);
        }
        return Status.CANCEL_STATUS;
    }

    /**
     * Sets the preferences needed for preview mode.
     */
    private void setPreferencesForPreview() {
        model.enablePreviewMode();
        model.setRawLocation(SpecadorPreviewListener.INSTANCE.getLocation().getAbsolutePath());
        model.setOutputFormat(SpecadorModel.OutputFormat.HTML);
        model.setExportSourceCode(false);

        // These defaults apply only when no user preferences file exists; otherwise the formatting
        // and diagram choices from the loaded file are kept.
        if (model.getPreferencesFile() == null || !model.getPreferencesFile().exists()) {
            //the preferences were not loaded from a file chosen by user
            model.setDocFormattingType(DVTComment.CommentFormat.parse(PrefConst.getTooltipMarkupLanguage()));
            model.setDesignBlockDiagram(true);
            model.setUMLCollaborationDiagram(true);
        }
    }

    /**
     * Opens the generated HTML file in the UI browser.
     *
     * @param pm The progress monitor.
     * @param indexFile The generated HTML file.
     */
    private void openHTMLFileInBrowser(final SpecadorProgressMonitor pm, final File indexFile) {
        // Runs asynchronously on the UI thread, so the job thread returns OK_STATUS without
        // waiting, and errors here are only logged.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            try {

                // Nothing opens when the user cancelled or the generator reported any exit code
                // other than SUCCESS; the exit code is logged instead.
                if (pm.isCanceled() || pm.getExitCodeValue() != SpecadorExitCode.SUCCESS) {
                    DVTLogger.INSTANCE.logError(
                            new StringBuilder("Specador HTML Preview exit code: ").append(
                                    pm.getExitCode()).toString());
                    return;
                }

                if (generateHTMLPreview) {
                    // Shows the preview view without activating it; if the returned part is not a
                    // SpecadorPreviewView, nothing is registered or opened.
                    IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(
                            "ro.evvono.dvt.wizards.htmldoc.SpecadorPreviewBrowser", null, IWorkbenchPage.VIEW_VISIBLE);
                    if (view instanceof SpecadorPreviewView) {
                        // Registering the listener makes later builds refresh this view; its model
                        // and view are set before openURL so those callbacks find them.
                        BuildEventManager.getInstance().registerListener(
                                SpecadorPreviewListener.INSTANCE);
                        SpecadorPreviewListener.INSTANCE.setModel(model);
                        SpecadorPreviewListener.INSTANCE.setView((SpecadorPreviewView) view);
                        ((SpecadorPreviewView) view).openURL(new StringBuilder("file://").append(
                                indexFile).toString());
                    }
                } else {
                    IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
                    if ((support == null) || !support.isInternalWebBrowserAvailable()
                            || !EclipseUtils.hasWorkingBrowser()) {
                        return;
                    }
                    // The browser id comes from the project name, so a project named core gives
                    // SpecadorBrowser_core; the browser opens as an editor with location,
                    // navigation and status bars.
                    IWebBrowser webBrowser = support.createBrowser(
                            IWorkbenchBrowserSupport.LOCATION_BAR
                            | IWorkbenchBrowserSupport.NAVIGATION_BAR
                            | IWorkbenchBrowserSupport.STATUS
                            | IWorkbenchBrowserSupport.AS_EDITOR,
                            "SpecadorBrowser_" + model.getProject().getName(),
                            null, null);
                    webBrowser.openURL(new URL(new StringBuilder("file://").append(
                            indexFile.getAbsolutePath()).toString()));
                }
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        });
    }

    /**
     * Lets Job manager queries that pass SpecadorJob.class as the family, such as join or cancel,
     * match every instance of this job.
     */
    @Override
    public boolean belongsTo(Object family) {
        return SpecadorJob.class.equals(family);
    }
}
