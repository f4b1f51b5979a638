package ro.evvono.dvt.wizards.htmldoc;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Constants;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class HtmlDocBatchUtils extends HtmlDocBatchUtilsCommon{

	// uses eclipse dependent code (can't be used in console mode)
	public static void maximizeEditor(IWorkbenchPart editorPart) {
		// Every missing link in the part, site, page, reference chain ends the call quietly, and
		// any exception is only logged, so callers never see a failure.
		try {
			if (editorPart == null) {
				return;
			}

			IWorkbenchPartSite site = editorPart.getSite();
			if (site == null) {
				return;
			}

			IWorkbenchPage page = site.getPage();
			if (page == null) {
				return;
			}

			IWorkbenchPartReference partReference = page.getActivePartReference();

			if (partReference == null) {
				return;
			}

			// Maximizes the active part of the page, which is not necessarily the part passed in.
			page.setPartState(partReference, IWorkbenchPage.STATE_MAXIMIZED);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	// Used for displaying the correct version found in the bundle of DVTPlugin - declared in META-INF\MANIFEST.MF
	// uses eclipse dependent code (can't be used in console mode)
	public static String getVersion() {
		// Reads the Bundle-Version manifest header and casts it to String; it is null if the
		// header is absent.
		return DVTPlugin.getDefault().getBundle().getHeaders().get(Constants.BUNDLE_VERSION);
	}

	// pop up a message with title and Ok action
	public static void popUp(final String title, final String content){
		// Runs the dialog later on the UI thread, so this returns at once and may be called from
		// any thread.
		PlatformUI.getWorkbench().getDisplay()
		.asyncExec(
				() -> {
					MessageDialog dialog = new MessageDialog(PlatformUI
							.getWorkbench().getActiveWorkbenchWindow().getShell(), title, null, content,
							MessageDialog.ERROR, new String[] { "OK" }, 0);
					dialog.open();
				});

	}


	/** Used for creating images from bundle resources */
	public static URL getBundleURL(String path) {
		// Fails with NullPointerException if the bundle is not installed; returns null if the
		// entry is missing.
		return Platform.getBundle("ro.evvono.dvt").getEntry(path);
	}

	public static String[] getFileExtensions(String contentType){
		return DVTFileUtils.getInstance().getExtensionsForContentType(contentType, true);
	}

	protected static String getProjectLocation(SpecadorModel model) {
		return model.getProject().getLocation().toOSString();
	}
	

}
