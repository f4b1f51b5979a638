/*
 * Eclipse project nature for power-format files. Configure adds a dirty reason so the out-of-sync
 * database widgets repaint, and looks up the mixed-language project. Deconfigure detaches the
 * power-format model, removes its dirty reason, refreshes the widgets, signals a full build and
 * deletes domain markers and properties.
 */
package ro.evvono.dvt.power.format;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.floatingwidgets.FDirtyScriptingEditorResource;
import ro.evvono.dvt.model.floatingwidgets.FIncrementalNotificationTracker;
import ro.evvono.dvt.model.floatingwidgets.FNotificationDirtyReason;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetFactory;
import ro.evvono.dvt.ui.editor.floatingwidgets.FWidgetType;
import ro.evvono.dvt.ui.views.BuildEventManager;

public class DVTPFNature extends DVTNature {

	
	/** The id of this nature */
	public static final String NATURE_ID = "ro.evvono.dvt.pfnature";

	public DVTPFNature()
	{
		super();
	}

	@Override
	public void configure() throws CoreException
	{
		// The dirty resource is registered before the repaint is queued, so the repaint sees the
		// project as out of sync.
		FIncrementalNotificationTracker.INSTANCE.addDirtyResource(getProject(), 
				new FDirtyScriptingEditorResource(FNotificationDirtyReason.TCL_FILE_RESTORED));
		// repaint the DB out of sync widgets based on last state
		Display.getDefault().asyncExec(
		() ->
		{
			FWidgetFactory.INSTANCE.paint(false, FWidgetType.DB_OUT_OF_SYNC);
		}
				);
		// The return value is ignored; the call is made only for its effect on the manager.
		RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
		super.configure();
	}


	@Override
	public void deconfigure() throws CoreException
	{
		IProject project = getProject();
		RfMixedLangProject rfMLP = RfMixedLangManager.getInstance().getRfMixedLangProject(getProject(), false);
		// Clears the power-format model so the project no longer holds results from this nature.
		rfMLP.setPFModel(null);
		
		FIncrementalNotificationTracker.INSTANCE.removePFDirtyReason(project);
		
		// Widgets are disposed only when no other dirty reason remains after the power-format
		// reason was removed.
		if(!FIncrementalNotificationTracker.INSTANCE.isDirty(project)) {
			FWidgetFactory.INSTANCE.disposeAll(FWidgetType.DB_OUT_OF_SYNC);
		}
		// repaint the DB out of sync widgets based on last state
		Display.getDefault().asyncExec(
				() ->
				{
					FWidgetFactory.INSTANCE.paint(true, FWidgetType.DB_OUT_OF_SYNC);
				} );

		// notify that the build was invalidated
		BuildEventManager.getInstance().notifyFullBuild(project);
		
		// delete pd markers and properties
		DVTPFBuildContributor.deleteMarkersAndProperties(project, true);
		
		super.deconfigure();
	}
}
