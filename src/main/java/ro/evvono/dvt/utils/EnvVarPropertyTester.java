/*
 * Tests the "isTrue" property: true only if every argument is a String naming an environment
 * variable whose value Boolean.parseBoolean reads as true. Any other property, no arguments, a
 * non-String argument or an unset variable gives false.
 */
package ro.evvono.dvt.utils;

import org.eclipse.core.expressions.PropertyTester;

public class EnvVarPropertyTester extends PropertyTester {

  @Override
  public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
    if ("isTrue".equals(property)) {
      
      if (args == null || args.length <= 0) {
        return false;
      }
      
      for (Object arg : args) {
        if (!(arg instanceof String)) {
          return false;
        }
        
        String value = System.getenv((String) arg);
        if (null == value || !Boolean.parseBoolean(value)) {
          return false;
        }
      }
      
      return true;
      
    } else {
      return false;
    }
  }

}
