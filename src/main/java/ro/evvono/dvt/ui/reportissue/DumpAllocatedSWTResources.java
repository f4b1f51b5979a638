/*
 * Command handler that asks SWT to dump its allocated resources, enabled only when the
 * DVT_DUMP_ALLOCATED_SWT_RESOURCES environment variable is set.
 */
package ro.evvono.dvt.ui.reportissue;

import java.lang.reflect.Method;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;

import ro.evvono.dvt.startup.core.DVTLogger;

public class DumpAllocatedSWTResources extends AbstractHandler {
	
	@Override
	public boolean isEnabled() {
		if (System.getenv("DVT_DUMP_ALLOCATED_SWT_RESOURCES") != null) {
			return true;
		}
		return false;
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// Looked up and invoked reflectively as a static method; any Throwable, including a
			// missing method, is logged with one fixed message.
			Method method = SWT.class.getDeclaredMethod("dumpAllocatedSWTResources");
			method.invoke(null);
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError("DVT: could not dump allocated SWT resources!");
		}
		return null;
	}
	
}
