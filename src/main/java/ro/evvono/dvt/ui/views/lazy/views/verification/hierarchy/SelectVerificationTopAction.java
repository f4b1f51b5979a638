/*
 * An Eclipse action that lets the user pick a verification top for the last selected project. On
 * run it first refuses to act while any job whose name starts with "Rebuilding_", "Cleaning_" or
 * "Restoring" is present. Otherwise it shows the select-top menu and reads the UVMRuntimeSettings
 * the menu creator holds. If those settings ask for elaboration, they go to the VLOG elaboration
 * starter. If not, the settings' history item either opens the verification hierarchy view or has
 * the starter load its saved model. setIProject keeps the action enabled only for an open project
 * with a select-top nature.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * Action to select a verification top
 */
public class SelectVerificationTopAction extends Action
{
	/**
	 * Builds the popup menu and afterwards holds the UVM settings that run() reads from it.
	 */
	private AbstractSelectTopMenu topMenuCreator;

	private Shell shell;
	private IProject iProject;

	public SelectVerificationTopAction( IProject iProject, Shell shell )
	{
		super( VHViewMessages.fVHSelectTopDialogTitle );

		this.iProject = iProject;
		this.shell = shell;

		topMenuCreator = new SelectTopMenu( this.iProject );
		setImageDescriptor( DVTImages.VERIFICATION_HIERARCHY_TOP );
		setToolTipText( VHViewMessages.fVHSelectTopDialogTitle );
	}

	@Override
	public void run()
	{
		// A null family matches every job, so this scans all jobs known to the job manager.
		Job[] allJobs = Job.getJobManager().find( null );
		for( Job job : allJobs )
		{
			if( job.getName().startsWith( "Rebuilding_" ) || job.getName().startsWith( "Cleaning_" ) || job.getName().startsWith( "Restoring" ) )
			{
				MessageDialog.openInformation( DVTUiUtils.getActiveWorkbenchShell(), "Project build/restore in progress", "Please wait for the project build/restore operation to finish before selecting a verification top." );
				return;
			}
		}
		// The project comes from the selection manager on each run, not from the constructor or
		// setIProject, and iProject is updated so both starter calls below use the same project.
		topMenuCreator.project = DVTPlugin.getSelectionManager().getLastSelectedProject();
		iProject = topMenuCreator.project;
		Menu menu = topMenuCreator.getMenu( shell );
		UVMRuntimeSettings uvmElabInfo = topMenuCreator.getUVMElabInfo();
		if( menu != null )
		{
			menu.setVisible( true );
		}
		// With no settings there is nothing to elaborate or load, so the action stops after
		// showing the menu.
		if( uvmElabInfo == null )
			return;
		if( uvmElabInfo.isPerformElaboration() )
		{
			IXUVMElaborationStarter xUVMElaborationManager = XUVMElaborationStarters.getStarter( LanguageKind.VLOG );
			if( xUVMElaborationManager == null )
			{
				return;
			}
			{
				if( xUVMElaborationManager.generate( iProject, uvmElabInfo ) == Status.CANCEL_STATUS )
				{
					return;
				}
			}
		}
		else
		{
			HistoryItem historyItem = uvmElabInfo.getHistoryItem();
			if( historyItem == null )
			{
				return;
			}
			boolean hasUVMElabModel = historyItem.hasUVMElabModel();
			// Without a saved model, the history item is handed to the hierarchy view to set up;
			// with one, the starter loads it by the item's element name.
			if( !hasUVMElabModel )
			{
				try
				{
					IViewPart vhView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView( "ro.evvono.dvt.ui.views.VerificationHierarchyView" );
					if( vhView instanceof VerificationHierarchyView )
					{
						( ( VerificationHierarchyView )vhView ).setUpAndUpdate( historyItem, true );
					}
				}
				catch( PartInitException e )
				{
					DVTLogger.INSTANCE.logError( e );
				}
			}
			else
			{
				IXUVMElaborationStarter xUVMElaborationManager = XUVMElaborationStarters.getStarter( LanguageKind.VLOG );
				if( xUVMElaborationManager == null )
				{
					return;
				}
				{
					if( xUVMElaborationManager.loadModelAction( iProject, historyItem.getElementName() ) == Status.CANCEL_STATUS )
					{
						return;
					}
				}
			}
		}
	}

	public void setIProject( IProject iProject )
	{
		this.iProject = iProject;
		// A closed or null project always disables the action.
		if( iProject != null && iProject.isOpen() )
		{
			setEnabled( VHViewUtils.hasAnySelectTopNature( iProject ) );
		}
		else
		{
			setEnabled( false );
		}
	}

}
