/*
 * Wraps the command attached to the selected example node as a JFace action. The constructor reads
 * the site's current selection once. If the first element is a node whose command id resolves in
 * the command service, it builds a parameterized command from the node's name/value parameters. It
 * then captures that command, with the workbench handler service, in a runnable. run executes the
 * runnable, and the action does nothing when any check returns early or throws.
 */
package ro.evvono.dvt.ui.views.projectexplorer;

import java.util.HashMap;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.dvtcommand.DVTCommand;
import ro.evvono.dvt.dvtcommand.DVTCommandParameter;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 *         Provides functionality for the Project Explorer's context and title bar menu entries
 */
public class PENodeAction extends Action {

    /**
     * Stays null unless the constructor passes every check; run treats null as nothing to do.
     */
    private Runnable runnable;

    public PENodeAction( IWorkbenchPartSite site ) {
        
        try {
            ISelection selection = site.getSelectionProvider().getSelection();
            if ( selection.isEmpty() ) {
                return;
            }
            
            IStructuredSelection structSel = (IStructuredSelection) selection;
            if ( structSel.isEmpty() || !( structSel.getFirstElement() instanceof PENode ) ) {
                return;
            }
            
            PENode selectedNode = (PENode) structSel.getFirstElement();
            
            DVTCommand nodeCommand = selectedNode.getCommand();
            if(nodeCommand==null)
            {
                return;
            }
    
            String commandId = nodeCommand.getCommandId();
    
    
            ICommandService commandService =  site.getService(ICommandService.class);
            if (commandService == null)
            {
                return;
            }
            
            // The command service returns a command object for an id even when that command is not
            // defined, so this check only guards a null result.
            Command command = commandService.getCommand( commandId );
            if (command==null)
            {
                return;
            }
            
    
            // Get the parameters of the command, and add them from the XML node to parametersValues
            List<DVTCommandParameter> commandParams = nodeCommand.getDVTCommandParameters();
            final HashMap<String, String> parametersValues = new HashMap<String, String>();
    
            // Parameters are keyed by name, so a duplicate name keeps the value of its last
            // occurrence, because HashMap.put replaces the earlier value.
            for ( DVTCommandParameter p : commandParams ) {
                parametersValues.put( p.getName(), p.getValue() );
            }
    
    
            // A null result means no parameterized command could be formed from this command and
            // map, and the action is then left without a runnable.
            final ParameterizedCommand paramCommand = ParameterizedCommand.generateCommand( command, parametersValues );
            
            if (paramCommand==null)
            {
                return;
            }
            
    
    
            // We need an IHandlerService to execute the command
            final IHandlerService handlerService = PlatformUI.getWorkbench().getService( IHandlerService.class );
            
            if (handlerService==null)
            {
                return;
            }
            
    
            // Runnable which will be executed when the action will be performed
            runnable = new Runnable()
            {
                @Override
                public void run() {
                    try {
                        // No trigger event is passed. Handler failures are logged here instead of
                        // reaching the caller of run.
                        handlerService.executeCommand( paramCommand, null );
                    }
                    catch ( Exception e ) {
                        DVTLogger.INSTANCE.logError(e);
                    }
                }
            };
    
            // The label is set only after the runnable exists, so an action that returned early
            // also has no text, tooltip or description.
            setText( command.getName() );
            setToolTipText( command.getDescription() );
            setDescription( command.getDescription() );
        }
        catch(Exception e)
        {
            DVTLogger.INSTANCE.logError(e);
        }
    }


    @Override
    public void run() {
        try {
            if ( runnable != null ) {
                runnable.run();
            }
        }
        catch ( Exception e ) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

}
