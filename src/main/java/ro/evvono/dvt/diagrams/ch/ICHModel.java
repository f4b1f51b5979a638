/*
 * Language-specific engine that builds CHRoot trees for diagrams. CHPhases calls checkInput on the
 * diagram's wrapper before makeComponentDiagramFor, and the default checkInput accepts every
 * wrapper by doing nothing.
 */
package ro.evvono.dvt.diagrams.ch;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.IDiagramEngine;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public interface ICHModel extends IDiagramEngine {
	
	default void checkInput(IDVTElementWrapper wrapper) {
		
	}
	
	CHRoot makeComponentDiagramFor(ICHDiagram diagram, DProgressMonitor monitor) throws DCanceledException;

	String getNameFor(Object object);
	
	LanguageKind getLanguageKind();
	
	String getPath(IDVTElementWrapper wrapper, String uvmPath);
}
