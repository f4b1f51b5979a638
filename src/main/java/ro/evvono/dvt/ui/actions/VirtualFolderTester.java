/*
 * Property tester for "isVirtualFolder": it is true only for a virtual IFolder not named "DVT
 * Auto-Linked". Any other property or receiver gives false.
 */
package ro.evvono.dvt.ui.actions;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.resources.IFolder;

import ro.evvono.dvt.startup.core.DVTLogger;

public class VirtualFolderTester extends PropertyTester {
  @Override
  public boolean test(Object receiver, String property, Object[] args,
      Object expectedValue) {
    // Exceptions, for example from a null property name, are logged and then answered with false.
    try {
      if (!property.equals("isVirtualFolder")) {
        return false;
      }

      if (!(receiver instanceof IFolder)) {
        return false;
      }

      IFolder folder = (IFolder) receiver;
      if (!folder.isVirtual()
          || folder.getName().equals("DVT Auto-Linked")) {
        return false;
      }

      return true;
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
    return false;
  }
}
