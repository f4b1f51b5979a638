/*
 * Answers false when there is no active perspective ID or when any String argument is '!' followed
 * by that exact ID, e.g. "!x" while x is active; otherwise, including with no arguments, answers
 * true.
 */
package ro.evvono.dvt.utils;

import org.eclipse.core.expressions.PropertyTester;

public class DVTPerspectivePropertyTester extends PropertyTester {

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		String id = Utils.getDVTActivePerspectiveID();
		if(id == null)
			return false;
		
		if((args != null) && (args.length > 0)) {
			for(int i = 0; i < args.length; i++) {
				if((args[i] == null) || !(args[i] instanceof String))
					continue;
				String arg = (String) args[i];
				if(!arg.isEmpty() && (arg.charAt(0) == '!') 
						&& arg.substring(1).equals(id))
					return false;
			}
			
			return true;
		} else // no constraints enabled test will say true
			return true;
	}

}
