/*
 * Runs Specador documentation generation as an Eclipse background job, either as full
 * documentation for a model or as an HTML preview of one element. run first broadcasts a start
 * build event. It then starts memory monitoring, switches the worker thread to AWT fonts and calls
 * SpecadorGenerator. A finally block undoes those steps and broadcasts a stop event. For HTML
 * output whose index file exists, openHTMLFileInBrowser moves the display step to the UI thread,
 * where either the preview view or the workbench internal browser loads the index. Preview mode
 * also rewrites settings on the given model and records state in the SpecadorPreviewListener
 * singleton.
 */
package ro.evvono.dvt.wizards.htmldoc;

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
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

@SuppressWarnings("restriction")
public class SpecadorJob extends Job
{
	public static final String JOB_NAME = "Generate Specador Preview";
	private final SpecadorModel model;
	private IRfNamedElement element;
	/**
	 * Set only by the second constructor: true exactly when an element is given. It selects the
	 * preview progress monitor and forced HTML output, skips the feature check and console
	 * section, and opens the preview view instead of the internal browser.
	 */
	private boolean generateHTMLPreview;
	/**
	 * Passed as the last argument of broadcastBuildEvent with PRE_BUILD: START before generation,
	 * STOP from the finally block that follows, so STOP is also sent on early returns or failures
	 * inside that block.
	 */
	public static final int SPECADOR_PHASE_START = 0x7d0;
	public static final int SPECADOR_PHASE_STOP = 0xfffff830;
	
	/**
	 * Full documentation mode: element stays null and generateHTMLPreview stays false.
	 */
	public SpecadorJob(SpecadorModel model)
	{
		super("Generate Specador Documentation");
		this.model = model;
	}
	
	public SpecadorJob(SpecadorModel model, IRfNamedElement element)
	{
		super(JOB_NAME);
		this.model = model;
		this.element = element;
		generateHTMLPreview = element != null;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		try
		{
			// A null model cancels before any event or monitor starts; the outer finally still
			// clears the SPECADOR objection.
			if(model == null)
			{
				return Status.CANCEL_STATUS;
			}
			
			((Workspace) ResourcesPlugin.getWorkspace()).broadcastBuildEvent(model.getProject(), IResourceChangeEvent.PRE_BUILD, SPECADOR_PHASE_START);
			
			// Computed before the inner try so the finally block can iterate the same feature
			// list.
			String[] features = SpecadorManager.getFeatures(model.getProject());
			try
			{
				MemoryMonitor.getInstance().startMemoryMonitor(MemoryMonitoringType.GEN_DOC_GUI, model.getProject() == null ? null : model.getProject().getName());
				
				// Only full generation is gated by the cc check; returning here still runs the
				// finally cleanup and STOP broadcast.
				if(!generateHTMLPreview && !DVTPlugin.getDefault().collect().cc(features))
				{
					return Status.CANCEL_STATUS;
				}
				
				if(!generateHTMLPreview)
				{
					DVTBuildConsoleRegistry.getConsole(model.getProject()).printStartSection("Start generating Specador documentation");
				}
				// Fonts are switched per thread and restored in the finally block.
				FontFactory.useAWTFontsOnThisThread();
				
				try
				{
					String ind = "";
					SpecadorProgressMonitor pmonitor;
					if(generateHTMLPreview)
					{
						pmonitor = new SpecadorPreviewProgressMonitor(model, monitor);
					}
					else
					{
						pmonitor = new SpecadorProgressMonitor(model, monitor);
					}
					
					if(generateHTMLPreview)
					{
						// If the preview mode is active then use the generator
						// listener's location as the root folder for the html
						// documentation
						model.setRawLocation(SpecadorPreviewListener.INSTANCE.getLocation().getAbsolutePath());
						
						// These setters change the caller's model, so after a preview it keeps the
						// temporary location, HTML format and disabled source export.
						model.setOutputFormat(SpecadorModel.OutputFormat.HTML);
						model.setExportSourceCode(false);
						// The returned string is the index path checked and opened below.
						ind = SpecadorGenerator.generateDocumentation(model, pmonitor, element);
						SpecadorPreviewListener.INSTANCE.setElementPath(element);
					}
					else
					{
						ind = SpecadorGenerator.generateDocumentation(model, pmonitor);
					}
					
					// Non-HTML output ends here with OK and never opens a browser.
					if(model.getOutputFormat() != SpecadorModel.OutputFormat.HTML)
					{
						return Status.OK_STATUS;
					}
					// open browser with the specador index if the documentation was
					// generated
					
					final File index = new File(ind);
					// No index file on disk means cancel, with nothing opened.
					if(!index.exists())
					{
						return Status.CANCEL_STATUS;
					}
					
					// open the browser only if
					// - preview mode is active
					// - option "Open documentation in the default browser was selected
					// 		and the exit code is SUCCESS
					if(generateHTMLPreview || model.isOpenInBrowser())
					{
						// The exit-code check happens later on the UI thread, not here.
						openHTMLFileInBrowser(pmonitor, index);
					}
					
				}
				catch(Exception e)
				{
					// if there are errors don't open browser
					DVTLogger.INSTANCE.logError(e);
					// Printed to the project console in preview mode too.
					DVTBuildConsoleRegistry.getConsole(model.getProject()).print(SpecadorConstants.cancelGenerateDocumentation);
					return Status.CANCEL_STATUS;
				}
			}
			finally
			{
				if(!generateHTMLPreview)
				{
					for(String backend : features)
					{
						// Runs per feature only in full mode, pairing with the cc check above.
						DVTPlugin.getDefault().collect().i(backend);
					}
				}
				FontFactory.restoreDefaultFontsOnThisThread();
				MemoryMonitor.getInstance().stopMemoryMonitor();
				
				((Workspace) ResourcesPlugin.getWorkspace()).broadcastBuildEvent(model.getProject(), IResourceChangeEvent.PRE_BUILD, SPECADOR_PHASE_STOP);
			}
			
			// Reached only after an HTML index was found and, where requested, the browser step
			// was queued.
			return Status.OK_STATUS;
		}
		catch(Exception e)
		{
			// Catches failures outside the inner catch, such as the start broadcast, and falls
			// through to CANCEL_STATUS.
			DVTLogger.INSTANCE.logError(e);
		}
		finally
		{
			// Runs on every exit path, including the null-model return.
			ObjectionManager.getInstance().clear(Objection.SPECADOR);
		}
		return Status.CANCEL_STATUS;
	}
	
	private void openHTMLFileInBrowser(final SpecadorProgressMonitor pmonitor, final File indexFile)
	{
		// Runs later on the display thread, so the job has already returned; failures there are
		// only logged.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			try
			{
				// A canceled or unsuccessful generation logs the exit code and opens nothing.
				if(pmonitor.isCanceled() || pmonitor.getExitCodeValue() != SpecadorExitCode.SUCCESS)
				{
					DVTLogger.INSTANCE.logError("Specador HTML Preview exit code: " + pmonitor.getExitCode());
					return;
				}
				
				if(generateHTMLPreview)
				{
					// open the view if it is not already opened
					IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ro.evvono.dvt.wizards.htmldoc.SpecadorPreviewBrowser", null, IWorkbenchPage.VIEW_VISIBLE);
					// If the shown part is not a SpecadorPreviewView, nothing is registered or
					// opened.
					if(!(view instanceof SpecadorPreviewView))
					{
						return;
					}
					
					// Lets later full and incremental builds of the model's project rerun
					// post-compile processing and refresh the view.
					BuildEventManager.getInstance().registerListener(SpecadorPreviewListener.INSTANCE);
					
					// set the current model and view
					SpecadorPreviewListener.INSTANCE.setModel(model);
					SpecadorPreviewListener.INSTANCE.setView((SpecadorPreviewView) view);
					
					((SpecadorPreviewView) view).openURL("file://" + indexFile);
				}
				else
				{
					// open in the internal web browser
					IWorkbenchBrowserSupport support = PlatformUI.getWorkbench().getBrowserSupport();
					// Without browser support, an internal browser or a working browser, nothing
					// is opened and no message is shown.
					if(support == null || !support.isInternalWebBrowserAvailable() || !EclipseUtils.hasWorkingBrowser())
					{
						return;
					}
					
					// The browser id includes the project name, so each project uses its own id.
					IWebBrowser browser = support.createBrowser(IWorkbenchBrowserSupport.AS_VIEW | IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.STATUS,
							"SpecadorBrowser_" + model.getProject().getName(), null, null);
					browser.openURL(new URL("file://" + indexFile.getAbsolutePath()));
				}
			}
			catch(Exception e)
			{
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}
	
	@Override
	public boolean belongsTo(Object family)
	{
		// Matches only the SpecadorJob class object, so job-manager queries with that family cover
		// every instance.
		return SpecadorJob.class.equals(family);
	}
	
}
