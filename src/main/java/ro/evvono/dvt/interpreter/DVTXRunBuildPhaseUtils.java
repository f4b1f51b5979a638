/*
 * Holds the names, messages and resource helpers for the run-build-phase launch, and finds the
 * custom dialog file that launch uses. The dialog lookup reads the file from the DVT-Settings
 * project's user folder and keeps it when its first XML node matches the version marker. Otherwise
 * it replaces the file with a stub bundled next to this interface.
 */
package ro.evvono.dvt.interpreter;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.settings.DVTSConstants;

public interface DVTXRunBuildPhaseUtils {

	String UVM_ROOT = "uvm_root";
	String OVM_ROOT = "ovm_root";
	String UVM_PKG__UVM_ROOT = "uvm_pkg::uvm_root";
	String OVM_PKG__OVM_ROOT = "ovm_pkg::ovm_root";

	List<String> XVM_ROOT = Arrays.asList(UVM_ROOT, OVM_ROOT, UVM_PKG__UVM_ROOT, OVM_PKG__OVM_ROOT);

	String RUN_BUILD_PHASE_DEFAULT_CONFIG_TYPE = "ro.evvono.dvt.launch.DVTRunBuildPhaseConfigurationType";
	String SIM_DEBUG_CUSTOM_DIALOG = "RunAllDefaultCustomDialog.swtxml";
	String SIMULATION_CUSTOM_ARGS = "Runtime arguments:";
	String BUILD_PHASE_VERSION = "4";
	String DOT_SWTXML = ".swtxml";

	String ERROR_DVT_RUN_BUILD_PHASE = "DVT Run Build Phase Error";
	String ERROR_TEST_NAME_NOT_PROVIDED = "Must provide test name!";
	String ERROR_TEST_NOT_FOUND = "Could not find test class with name %s!";
	String ERROR_CUSTOM_DIALOG_TEST_NAME = "Custom dialog should include at least the test name";
	String DOT_DVT = ".dvt";
	/**
	 * The marker embeds BUILD_PHASE_VERSION, so raising that constant makes existing dialog files
	 * that carry the old marker fail the check in getOrCreateFileCustomDialog and be recreated
	 * from the stub.
	 */
	String DVT_DETAILS_CUSTOM_DIALOG = "[dvt_details: build_phase_dialog_version=\"" + BUILD_PHASE_VERSION + "\"]";


	/**
	 * Only builds workspace handles, so neither the project nor its .dvt folder has to exist for
	 * this to return.
	 */
	public static IFolder getDVTProjectFolder(String projectName) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();            
		IWorkspaceRoot root = workspace.getRoot();
		IProject project = root.getProject(projectName);
		IFolder dvtProjectFolder = project.getFolder(DOT_DVT);
		return dvtProjectFolder;
	}

	/**
	 * Provides or creates the custom swtxml dialog for default run all. If the existing dialog file does not
	 * carry the current dialog version marker, it is overwritten with the bundled default.
	 */
	public static IFile getOrCreateFileCustomDialog(String fileName) throws Exception {
		IFolder dvtUserSettingsFolder = ResourcesPlugin.getWorkspace().getRoot()
				.getProject("DVT-Settings").getFolder("user");
		// Refreshing first lets exists() below see a file that was created or removed outside
		// Eclipse.
		dvtUserSettingsFolder.refreshLocal(IResource.DEPTH_ONE, null);
		IFile file = dvtUserSettingsFolder.getFile(fileName);
		if(file.exists()) {
			File runAllCustomizedFile = new File(file.getLocation().toOSString());
			Document document = XVMBuildPhaseXMLParser.getDocument(runAllCustomizedFile);
			Node node = document.getFirstChild();
			// The first node's text must equal the marker exactly; any other first node, including
			// one with an older version number, causes a forced delete so the file is rebuilt from
			// the stub below.
			if(!DVT_DETAILS_CUSTOM_DIALOG.equals(node.toString())) {
				file.delete(true, null);
			} else {
				return file;
			}
		}

		String stubName = SIM_DEBUG_CUSTOM_DIALOG ;
		// Any file name other than the run-all dialog falls back to the elaboration stub, for
		// example a request for "MyDialog.swtxml" is filled from
		// UVM_Elaboration_CustomDialog.swtxml.
		if(!fileName.equals(SIM_DEBUG_CUSTOM_DIALOG)) {
			stubName = "UVM_Elaboration_CustomDialog.swtxml" ;
		}

		// The stub is resolved relative to this interface's package on the classpath, and the
		// workspace file is created with the settings-managed flag from DVTSConstants.
		try (InputStream inputStream = DVTXRunBuildPhaseUtils.class.getResource(stubName).openStream()) {
			file.create(inputStream, DVTSConstants.MANAGE_SETTINGS, null);
		}

		return file;
	}

}
