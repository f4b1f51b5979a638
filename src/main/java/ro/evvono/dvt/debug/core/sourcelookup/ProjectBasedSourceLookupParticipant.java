package ro.evvono.dvt.debug.core.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

import ro.evvono.dvt.debug.core.model.StackFrame;

/**
 * The participant that is looking for source element based on the current launch configuration
 *
 */
@SuppressWarnings("restriction")
public class ProjectBasedSourceLookupParticipant extends AbstractSourceLookupParticipant {

	@Override
	public String getSourceName(Object object) throws CoreException {
		String srcName = null;
		// check that we have a debug element
		if(!(object instanceof IDebugElement)){
			return null;
		}
		ILaunchConfiguration config = ((IDebugElement) object).getLaunch().getLaunchConfiguration();
		
		// An empty default means no project is configured, and the bare source path is returned.
		String projName = config.getAttribute("ro.evvono.dvt.launch.PROJECT_ATTR", "");
		
		// get the source path to look for
		if(object instanceof StackFrame){
			srcName = ((StackFrame) object).getSourceName();
		} else if(object instanceof ro.evvono.dvt.debug.core.model.Thread) {
			srcName = ((ro.evvono.dvt.debug.core.model.Thread)object).getSrcPath();
		}else{
			return null;
		}
		if(srcName == null){
			return null;
		}
		// if a project is configured the name is returned in format project;source
		if(!projName.isEmpty()){
			srcName = projName + CompiledSourcesContainer.SEPARATOR + srcName;
		}
		return srcName;
	}


}
