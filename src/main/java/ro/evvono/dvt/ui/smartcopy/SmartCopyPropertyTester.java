package ro.evvono.dvt.ui.smartcopy;

import org.eclipse.core.expressions.PropertyTester;

/**
 * A DVT property tester for enabling SmartCopy related commands
 */
public class SmartCopyPropertyTester extends PropertyTester {

  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Only the isInputSet property is answered; any other property tests false.
		if ("isInputSet".equals(property)) 
			return SmartCopyPrincipal.INSTANCE.isOrdered();
		return false;
  }

}
