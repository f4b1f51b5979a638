/*
 * Contract for starting UVM elaboration runs: building a setup from arguments, starting, saving,
 * loading and generating models, and notifying contributors of success or error. Two static
 * helpers back it. The default getUVMBuildPhaseSerializedModels lists the serialized XML model
 * files found under one of two project folders. computeArgumentValue pulls an option's value out
 * of a command-line argument list.
 */
package ro.evvono.dvt.interpreter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.dpi.types.IXDPITypePackerManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface IXUVMElaborationStarter {

	/**
	 * File extension compared against each file's extension to choose serialized models.
	 */
	public static final String XML = "xml";
	/**
	 * Project-relative folder names: the first holds reference build-phase models, the second
	 * elaboration models.
	 */
	public static final String DVT_UVM_BUILD_PHASE_REFERENCE_MODELS = "dvt_uvm_build_phase_reference_models";
	public static final String DVT_UVM_ELABORATION_MODELS = "dvt_uvm_elaboration_models";

	/**
	 * Option prefixes for the test name.
	 */
	public static final String UVM_TESTNAME = "UVM_TESTNAME";
	public static final String OVM_TESTNAME = "OVM_TESTNAME";

	public void notifyContributorsSuccessMode(XUVMElaborationSetup currJobUvmRESetup);

	public void notifyContributorsErrorMode(XUVMElaborationSetup currJobUvmRESetup);

	public void setLoadModelSuccesfully(IProject project, String xModelFileFullPath);

	public IXDPITypePackerManager getDPICPackerManager();

	public default List<File> getUVMBuildPhaseSerializedModels(IProject project, boolean searchForReference) {	
		try {
			IFolder uvmBuildPhaseObjectFolder = null;
			// searchForReference chooses between the reference-model folder and the
			// elaboration-model folder.
			if(searchForReference) {
				uvmBuildPhaseObjectFolder = project.getFolder(DVT_UVM_BUILD_PHASE_REFERENCE_MODELS);
			} else {
				uvmBuildPhaseObjectFolder = project.getFolder(DVT_UVM_ELABORATION_MODELS);
			}
			
			// A missing folder gives an empty list rather than an error.
			if(!uvmBuildPhaseObjectFolder.exists()) {
				return Collections.emptyList();
			}
			// Refreshes the workspace view one level deep before the filesystem is read.
			uvmBuildPhaseObjectFolder.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			// Files.walk goes through every subfolder, and try-with-resources closes the stream.
			try (Stream<Path> walk = Files.walk(Paths.get(uvmBuildPhaseObjectFolder.getLocation().toOSString()))) {
				// Keeps only regular files with an xml extension and turns each path into a File.
				return walk.filter(pathToFile -> XML.equals(FilenameUtils.getExtension(pathToFile.toFile().getName())) 
							&& pathToFile.toFile().isFile()).map(pathToFile -> pathToFile.toFile()).collect(Collectors.toList());
			}
		} catch (IOException | CoreException e) {
			// IO and workspace failures are logged and reported as an empty list.
			DVTLogger.INSTANCE.logError(e);
			return Collections.emptyList();
		}
	}


	public default UVMRuntimeSettings getRuntimeSettings(IProject project, String uvmTestName) {
		return null;
	}

	public XUVMElaborationSetup buildSetup(String[] customArgs, IProject project, String commandLineMessage, boolean isUVMRELazyStart, boolean isGenerateMode, boolean isLoadModel, boolean isSaveDiagram);

	public XUVMElaborationSetup buildSetupFromCustomArgs(String[] customArgs, IProject project, String commandLineMessage, boolean isUVMRELazyStart, boolean isGenerateMode, boolean isLoadModel, boolean isSaveDiagram);

	public void start(XUVMElaborationSetup uvmRESetup);

	public IStatus saveModel(XUVMElaborationSetup currJobUvmRESetup);

	public IStatus loadModelAction(IProject project, String existingZipFileAbsolutePath);

	public void loadModel(IProject project, File zipModelFile);

	public IBuildEventManagerListener getXModelEventListener();

	public LanguageKind getLanguageKind();

	public IStatus generate(IProject project, UVMRuntimeSettings runtimeSettings);

	public IStatus generateDPICHeader(IProject project);
	
	/**
	 * Returns the value of the first argument starting with one of the expected prefixes,
	 * optionally removing that argument from the list.
	 */
	public static String computeArgumentValue(List<String> customArgs, List<String> expectedValues, boolean removeArgument) {
		try {
			// A null or empty argument list returns null straight away.
			if ((customArgs != null) && !customArgs.isEmpty()) {
				
				// Use an explicit iterator to allow removal
				Iterator<String> customArgsIterator = customArgs.iterator();
				while (customArgsIterator.hasNext()) {
					String arg = customArgsIterator.next();
					// Null entries are skipped.
					if (arg == null) {
						continue;
					}
	                Iterator<String> expectedValuesIterator = expectedValues.iterator();
	                while (expectedValuesIterator.hasNext()) {
	                    String expectedValue = expectedValuesIterator.next();
						// The first argument that starts with any expected prefix decides the
						// result, and later arguments are never examined.
						if (arg.startsWith(expectedValue)) {
							if(removeArgument) {
								// Removal happens before the value is parsed, so the argument is
								// removed even when null is then returned.
								customArgsIterator.remove();
							}
							// With UVM_TESTNAME=base_test, the split gives two parts and base_test
							// is returned.
							String[] optionAndValue = DVTStringUtil.split("=", arg);
							
							// A null or empty split result returns null.
							if (optionAndValue == null || optionAndValue.length == 0) {
								return null;
							}
							
							if (optionAndValue.length == 2) {
								return optionAndValue[1];
							}
							
							// Any part count other than two returns the first part; for example, a
							// three-part split of a=b=c returns a.
							return optionAndValue[0];
						}
					}
				}				
			}
			return null;
		}
		catch (Exception e) {
			// Any exception, such as one from a null expectedValues list, is logged and leads to
			// null.
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
}
