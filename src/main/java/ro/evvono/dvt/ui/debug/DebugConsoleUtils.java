package ro.evvono.dvt.ui.debug;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Utility class -- gives access to some useful methods for debug
 * consoles.
 * 
 */
public class DebugConsoleUtils {

	/**
	 * Get the existing message debug console with the given title or create a new one
	 * 
	 * @param title Console title
	 * @param clazz class related to the console
	 * @return Created console 
	 */
	public static MessageConsole getOrCreate(String title, Class<? extends IDebugConsole> clazz) {
		try {
			// Looked up by title, so repeated opens reuse one console instead of registering
			// duplicates.
			MessageConsole result = findMessageConsole(title);
			if (result == null) {
				// The class must declare a (String, ImageDescriptor) constructor; any other
				// signature leads to a logged error and a null return.
				Constructor<?> ctor = clazz.getDeclaredConstructor(new Class[] { String.class, ImageDescriptor.class });
				ctor.setAccessible(true);
				// A null image descriptor is passed, so the console has no icon.
				result = (MessageConsole) ctor.newInstance(new Object[] { title, null });
				ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { result });
			}

			return result;
		} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	private static MessageConsole findMessageConsole(String title) {
		for (IConsole iConsole : ConsolePlugin.getDefault().getConsoleManager().getConsoles()) {
			// A console with this title but of another type would fail the cast with
			// ClassCastException, which is not caught here.
			if (iConsole.getName().equals(title)) {
				return (MessageConsole) iConsole;
			}
		}
		return null;
	}

}
