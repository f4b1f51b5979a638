/*
 * Writes the layout graph root of a design, FSM or UML scene to a KGX file at the output's
 * canonical path through KLayDiagramDebug.saveToKgx. Content of any other type produces no file
 * and no error.
 */
package ro.evvono.dvt.draw.debug;

import java.io.File;
import java.io.IOException;

import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.klay.KLayDiagramDebug;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLScene;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.design.DDesignScene;
import ro.evvono.dvt.draw.obj.utils.DProperties;

public enum DDebugExporter implements DExporter.DExporterImplementation {
	INSTANCE;

	@Override
	public void export(File output, DObject content, double screenDPI, DProperties properties) throws IOException {
		// The three type checks are separate ifs, not else-ifs. Each matching scene type saves its
		// own graph root to the same path.
		if(content instanceof DDesignScene) {
			DDesignScene designScene = (DDesignScene) content;
			KLayDiagramDebug.saveToKgx(output.getCanonicalPath(), designScene.getKRoot());
		}
		
		if(content instanceof FSMDScene) {
			FSMDScene fsmScene = (FSMDScene) content;
			KLayDiagramDebug.saveToKgx(output.getCanonicalPath(), fsmScene.getKRoot());
		}
		
		if(content instanceof DUMLScene) {
			DUMLScene umlScene = (DUMLScene) content;
			KLayDiagramDebug.saveToKgx(output.getCanonicalPath(), umlScene.getKRoot());
		}
	}

	@Override
	public String export(DObject content, double screenDPI, DProperties properties) {
		// Only file output is supported. The string-returning export always throws.
		throw new UnsupportedOperationException();
	}
}
