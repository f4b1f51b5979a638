package ro.evvono.dvt.launch;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IProcessFactory;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * The process factory the DVT launch configurations and external builders name (id
 * <code>ro.evvono.dvt.launch.DVTProcessFactory</code>): wraps the started tool in a runtime process
 * whose output goes to the console.
 */
public class DVTProcessFactory implements IProcessFactory {

	/**
	 * Launch configurations select this factory by id through DebugPlugin.ATTR_PROCESS_FACTORY_ID.
	 * The process it returns is a plain RuntimeProcess with the given attributes.
	 */
	@Override
	public IProcess newProcess(ILaunch launch, Process process, String label, Map<String, String> attributes) {
		return new RuntimeProcess(launch, process, label, attributes);
	}
}
