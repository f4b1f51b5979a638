/*
 * Source lookup director whose only participant is ProjectBasedSourceLookupParticipantDVTSim, so
 * source names come only from interpreter stack frames.
 */
package ro.evvono.dvt.debug.core.sourcelookup;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class SourceLookupDirectoryDVTSim extends AbstractSourceLookupDirector {

	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[]{
				new ProjectBasedSourceLookupParticipantDVTSim()
		});
		
	}

}
