/*
 * Connects each console to workspace events: the console listens only for PRE_DELETE and
 * PRE_CLOSE, so resourceChanged runs when its project is about to be deleted or closed; the remove
 * method detaches it.
 */
package ro.evvono.dvt.interpreter.console;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;

public class XConsoleRegistry extends XConsoleRegistryCommon {

  private XConsoleRegistry() {
  }

  protected static void addResourceListenerForConsole(XConsole console) {
    ResourcesPlugin.getWorkspace().addResourceChangeListener(console, IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_CLOSE);
  }

  protected static void removeResourceListenerForConsole(XConsole console) {
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(console);
  }

}
