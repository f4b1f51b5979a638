package ro.evvono.dvt.debug.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

/**
 * The source lookup director that uses several participants for retrieving the source element
 *
 */
public class SourceLookupDirector extends AbstractSourceLookupDirector {

	/**
	 * Participants are asked in order. The project-qualified name is tried before the bare base
	 * name.
	 */
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[]{
				new ProjectBasedSourceLookupParticipant(), 
				new BaseNameSourceLookupParticipant()
		});
		
	}

}
