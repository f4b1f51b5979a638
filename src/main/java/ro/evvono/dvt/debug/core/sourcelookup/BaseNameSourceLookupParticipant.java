package ro.evvono.dvt.debug.core.sourcelookup;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

import ro.evvono.dvt.debug.core.model.StackFrame;

/**
 * This participant search source elements by base name of source elements paths
 *
 */
public class BaseNameSourceLookupParticipant extends AbstractSourceLookupParticipant {

	@Override
	public String getSourceName(Object object) throws CoreException {
		if (object instanceof StackFrame) {
			return (new Path(((StackFrame)object).getSourceName())).lastSegment();
		}
		return null;
		
	}

}
