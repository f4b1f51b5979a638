/*
 * Builds source names of the form "project;path" for interpreter stack frames, so
 * CompiledSourcesContainer can first search inside that project. The project comes from the launch
 * configuration or, if that is unset, from the last selected project.
 */
package ro.evvono.dvt.debug.core.sourcelookup;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.startup.core.DVTLogger;

public class ProjectBasedSourceLookupParticipantDVTSim extends AbstractSourceLookupParticipant {

	@Override
	public String getSourceName(Object object) throws CoreException {
		String srcName = null;
		// check that we have a debug element
		if(!(object instanceof IDebugElement)){
			return null;
		}
		ILaunchConfiguration config = ((IDebugElement) object).getLaunch().getLaunchConfiguration();
		
		String projName = config.getAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", "");
		// An empty project attribute means the launch names no project, so the last project the
		// user selected is used.
		if("".equals(projName)){
			IProject project = DVTPlugin.getSelectionManager().getLastSelectedProject();
			if(project == null){
				// Without any project the lookup stops here, so no source is found for this frame.
				DVTLogger.INSTANCE.logError("Unable to compute last project selected");
				return null;
			}
			projName = project.getName();
		}
		
		// get the source path to look for
		if(object instanceof IntrpStackFrame){
			// Only interpreter stack frames are handled; threads and other elements return null.
			srcName = ((IntrpStackFrame) object).getParserPath().path;
		}else{
			return null;
		}
		if(srcName == null){
			return null;
		}
		
		// if a project is known the name is returned in format project;source
		if(!projName.isEmpty()){
			// For project "p" and path "src/a.sv" the result is "p;src/a.sv", which the container
			// splits back into the two parts.
			srcName = projName + CompiledSourcesContainer.SEPARATOR + srcName;
		}
		return srcName;
	}


}
