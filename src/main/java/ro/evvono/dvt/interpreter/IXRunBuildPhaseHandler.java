/*
 * Contract through which a build-phase run gets its elaboration setup, diagram file name and
 * serialization choices, and is told when generation has finished.
 */
package ro.evvono.dvt.interpreter;

public interface IXRunBuildPhaseHandler {

	XUVMElaborationSetup getCurrJobUvmRESetup();

	void generatorFinished(IXSim xSim);

	String getCHSDiagramFileName();

	boolean useDummyBuilder();

	boolean shouldSerializeModel();
	
}
