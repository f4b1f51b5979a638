package ro.evvono.dvt.ui.rebuild.kind;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.IParameterValues;

/**
 * This class defines the available command parameters for the Rebuild action.
 * These allow for the user to choose the rebuilder kind 
 *
 */
public class ParameterValues implements IParameterValues
{
  public Map getParameterValues(){
		Map<String, String> parameters = new HashMap<String, String>();
		// Keys are the labels shown to the user and values are the identifiers passed as the
		// command parameter; a HashMap gives no fixed display order.
		parameters.put("Internal Builder", "internal");
		parameters.put("External Builder", "external");
		return parameters;
  }
}
