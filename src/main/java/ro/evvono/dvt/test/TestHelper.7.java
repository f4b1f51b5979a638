package ro.evvono.dvt.test;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import ro.evvono.dvt.comment.formatter.DVTComment.CommentFormat;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.PortConnectionOperatorVisitor;
import ro.evvono.dvt.model.reflection.util.PortConnectionUtils;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.dvt.wizards.specador.SpecadorXMLParser;

@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon {
	/**
	 * A value of 1 selects connecting to the existing socket and 0 selects a new connection;
	 * setConnectToExisting and setNewConnection write these values.
	 */
	@ProductSafe
	public static int fSocketFileExistsDialogReturnCode = 1;
	/**
	 * The Vlog and Vhdl preference generators read this shared project. It must be assigned before
	 * they are called, or the hasNature call throws NullPointerException.
	 */
	public static IProject project;

	/**
	 * Copies the given project file to `project/.dvt/content_filters.xml` and
	 * waits for the given objections.
	 */
	@Override
	public void setContentFiltersXml(IProject project, String string, Objection... objections) throws CoreException {
		IFile f = project.getFile(string);
		IFile destination = project.getFile(".dvt/content_filters.xml");
		// IFile.create fails if the file already exists and setContents fails if it does not, so
		// the branch picks whichever applies. FORCE lets the write go ahead even when the
		// workspace is out of sync with the disk.
		if (!destination.exists()) {
			destination.create(f.getContents(), IResource.FORCE, null);
		} else {
			destination.setContents(f.getContents(), IResource.FORCE, null);
		}
		// The wait happens after the write so that the objections raised by the filter change are
		// the ones being awaited.
		ObjectionManager.getInstance().waitFor(objections);
	}

	/**
	 * Deletes file `project/.dvt/content_filters.xml`.
	 */
	@Override
	public void deleteContentFiltersXml(String fullProjectPath) {
		new File(fullProjectPath, ".dvt/content_filters.xml").delete();
	}

	/**
	 * Deletes file `project/.dvt/naming_conventions.xml`.
	 */
	public static void deleteNameCheckXml(String fullProjectPath) {
		new File(fullProjectPath, ".dvt/naming_conventions.xml").delete();
	}
	
	public static void deleteBuildConfigXml(String fullProjectPath) {
		File file = new File(fullProjectPath, ".dvt/build_config.xml");
		if (file.exists())
			file.delete();
	}
	
	public static void deleteDirectory(File directory) {
		if (directory == null || !directory.exists())
			return;
		
		// Only direct children are deleted. A non-empty subdirectory is left in place, and then
		// the final delete of the parent also fails without reporting it.
		File[] listFiles = directory.listFiles();
		if (listFiles != null) {
			for (File f : listFiles) {
				f.delete();
			}
		}
		directory.delete();
	}
	
	/**
	 * Checks whether <code>instance</code> has a port <code>port</code> connected
	 * to a signal <code>signal</code>.
	 */
	public static boolean hasInstancePort(IRfNamedElement instance, final String port, final String signal) {
		// With both port and signal null, every positional empty port would match, so this
		// overload refuses and points callers to the indexed variant.
		if (port == null && signal == null)
			throw new RuntimeException("Please use addVlogInstancePort or hasInstancePort with portIndex for " +
					"positional empty ports.");
		return hasInstancePort(instance, port, signal, -1);
	}
	
	/**
	 * Checks whether <code>instance</code> has a port <code>port</code> connected
	 * to a signal <code>signal</code>.
	 * If <code>portIndex</code> is other than -1 then only the port connection at
	 * the 1-based position <code>portIndex</code> is checked for port
	 * <code>port</code> connected to signal <code>signal</code>.
	 */
	public static boolean hasInstancePort(IRfNamedElement instance, final String port, final String signal,
			int portIndex) {
		// No connections, whether null or empty, means no port can match.
		List<IHidOperator> portConnections = PortConnectionOperatorVisitor.getPortConnections(instance, false);
		if (portConnections == null || portConnections.isEmpty())
			return false;
		
		// With -1 the first connection that matches both port and signal wins. A port that matches
		// by name but not by signal does not stop the search.
		if (portIndex == -1) {
			// find any port connection that matches name and signal
			for(IHidOperator pc : portConnections) {
				String portName = PortConnectionUtils.getPortName(pc);
				// An empty port name stands for a positional connection. It is normalised to null
				// so that a null expected port matches it through equalString.
				if (portName.isEmpty())
					portName = null;
				if (equalString(port, portName)) {
					// matched port name, now match signal
					IHidObject signalObj = PortConnectionUtils.getSignal(pc);
					
					// A null or empty expected signal matches a connection that has no signal
					// object at all, such as an empty positional port.
					if ((signal == null || signal.isEmpty()) &&
							signalObj == null)
						return true;

					Set<IHid> signalHids = PortConnectionUtils.getSignalHids(pc, EnumSet.noneOf(HidFlatteningOption.class));
					for (IHid signalHid : signalHids) {
						if (equalString(signal, signalHid.getName()))
							return true;
					}
					// "open" is accepted as an expected signal for a connection that
					// PortConnectionUtils reports as open or unconnected, even when no signal hid
					// carries that name.
					if("open".equals(signal) &&
							PortConnectionUtils.isOpenUnconnected(pc))
						return true;
				}
			}
			return false;
		} else {
			// portIndex is 1-based, so position 1 reads element 0. A value of 0, or one past the
			// number of connections, throws IndexOutOfBoundsException.
			IHidOperator pc = portConnections.get(portIndex - 1);
			String portName = PortConnectionUtils.getPortName(pc);
			if (portName.isEmpty())
				portName = null;
			if (!equalString(port, portName))
				return false;
			
			IHidObject signalObj = PortConnectionUtils.getSignal(pc);
			
			if ((signal == null || signal.isEmpty()) &&
					signalObj == null)
				return true;
			
			Set<IHid> signalHids = PortConnectionUtils.getSignalHids(pc, EnumSet.noneOf(HidFlatteningOption.class));
			for (IHid signalHid : signalHids) {
				if (equalString(signal, signalHid.getName()))
					return true;
			}
			
			if("open".equals(signal) &&
					PortConnectionUtils.isOpenUnconnected(pc))
				return true;
			
			return false;
		} 
	}
	
	/**
	 * Checks string equality.
	 * Returns true if 'a' equals 'b' or both are null.
	 */
	public static boolean equalString(String a, String b) {
		if (a == null) {
			if (b == null)
				return true;
			return false;
		} else {
			return a.equals(b);
		}
	}
	
	/**
	 * Calls a method action on first debug target.
	 */
	public static void doDebugAction(int targetIndex, String actionName) {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		try {
			// Only the first debug target is ever used and targetIndex is ignored. An empty target
			// list throws ArrayIndexOutOfBoundsException, which is wrapped in a RuntimeException
			// along with any reflection failure.
			Method m = debugTargets[0].getClass().getDeclaredMethod(actionName);
			// The action methods may be non-public on the concrete target class, so access checks
			// are turned off before the reflective call.
			m.setAccessible(true);
			m.invoke(debugTargets[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Calls reqCommDoResume(0) on first debug target.
	 */
	public static void doDebugResume(int targetIndex) {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		
		try {
			// The resume request takes an int argument, so it cannot go through doDebugAction,
			// which looks up only no-argument methods. The argument is always 0.
			Method m = debugTargets[0].getClass().getDeclaredMethod("reqCommDoResume", int.class);
			m.setAccessible(true);
			m.invoke(debugTargets[0], 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Resumes the debug session for interpreters.
	 */
	public static void doInterpreterDebugResume() {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		// Unlike the step helpers, this returns quietly when there is no debug target. It does not
		// require an interpreter target either, because it uses the generic IDebugTarget.resume().
		if (debugTargets != null && debugTargets.length != 0) {
			try {
				debugTargets[0].resume();
			} catch (DebugException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Calls reqCommDoStepInto() on first debug target.
	 */
	public static void doDebugStepInto(int targetIndex) {
		doDebugAction(targetIndex, "reqCommDoStepInto");
	}
	
	/**
	 * Step into for interpreter.
	 */
	public static void doInterpreterDebugStepInto() {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		// No empty check is done here, so calling this without a launched target throws
		// ArrayIndexOutOfBoundsException. A target that is not an interpreter target is ignored.
		IDebugTarget target = debugTargets[0];
		if (!(target instanceof IntrpDebugTarget))
			return;
		
		IntrpDebugTarget interpreterTarget = (IntrpDebugTarget) target;
		interpreterTarget.getActiveThread().stepInto();
	}
	
	/**
	 * Calls reqCommDoStepOver() on first debug target.
	 */
	public static void doDebugStepOver(int targetIndex) {
		doDebugAction(targetIndex, "reqCommDoStepOver");
	}
	
	/**
	 * Step over for interpreter.
	 */
	public static void doInterpreterDebugStepOver() {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		// This is the only interpreter step helper that tolerates an empty target list.
		if (debugTargets == null || debugTargets.length == 0)
			return; // there is no debug target
		
		IDebugTarget target = debugTargets[0];
		if (!(target instanceof IntrpDebugTarget))
			return;
		
		IntrpDebugTarget interpreterTarget = (IntrpDebugTarget) target;
		interpreterTarget.getActiveThread().stepOver();
	}
	
	/**
	 * Calls reqCommDoStepReturn() on first debug target.
	 */
	public static void doDebugStepReturn(int targetIndex) {
		doDebugAction(targetIndex, "reqCommDoStepReturn");
	}
	
	/**
	 * Step return for interpreter.
	 */
	public static void doInterpreterDebugStepReturn() {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		IDebugTarget target = debugTargets[0];
		if (!(target instanceof IntrpDebugTarget))
			return;
		
		IntrpDebugTarget interpreterTarget = (IntrpDebugTarget) target;
		interpreterTarget.getActiveThread().stepReturn();
	}
	
	/**
	 * Calls disconnect() on first debug target.
	 */
	public static void doDebugDisconnect(int targetIndex) {
		doDebugAction(targetIndex, "disconnect");
	}

	/**
	 * Calls startDebug() on first debug target.
	 */
	public static void doDebugReconnect(int targetIndex) {
		doDebugAction(targetIndex, "startDebug");
	}

	/**
	 * Calls reqCommDoSuspend() on first debug target.
	 */
	public static void doDebugSuspend(int targetIndex) {
		doDebugAction(targetIndex, "reqCommDoSuspend");
	}

	/**
	 * Calls getActiveThread() and getLastExecuteStatement() on first interpreter
	 * debug target.
	 */
	public static IHidObject getInterpreterLastExecutedStatement() {
		IDebugTarget[] debugTargets = DebugPlugin.getDefault().getLaunchManager().getDebugTargets();
		// Returns null when the first target is not an interpreter target, and throws when there
		// are no targets.
		IDebugTarget target = debugTargets[0];
        if (!(target instanceof IntrpDebugTarget))
            return null;
        
        IntrpDebugTarget interpreterTarget = (IntrpDebugTarget) target;
        return interpreterTarget.getActiveThread().getLastExecuteStatement();
	}

	/**
	 * Terminates all debug targets.
	 */
	public static void doDebugExit() {
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		IDebugTarget[] targets = launchManager.getDebugTargets();
		for (IDebugTarget target : targets) {
			terminate(target);
		}
	}

	private static void terminate(IDebugTarget target) {
		if (target == null)
			return;

		ILaunch launch = target.getLaunch();
		IProcess[] processes = launch.getProcesses();

		// The loop repeats until the target reports terminated, so a target that never terminates
		// keeps this method spinning. The launch processes are terminated before the target on
		// every pass.
		while(!target.isTerminated()) {
	        try {
	        	for (IProcess process : processes) {
	        		process.terminate();
				}
	            target.terminate();
            } catch (DebugException e) {
	            throw new RuntimeException(e);
            }
        }
	}

	public static void setConnectToExisting() {
		fSocketFileExistsDialogReturnCode = 1;
	}

	public static void setNewConnection() {
		fSocketFileExistsDialogReturnCode = 0;
	}

	
	public static long getTotalBuildTime() {
		return StopWatch.get("[BUILD]  total").timeMillisGCInvariant();
	}
	
	/** Writes the Specador preference file into the given project directory. */
	public static void generateBatchSpecadorPreferenceXmlFile(File projDir) throws Exception {
		File directory = projDir;

		// Create preferences file.
		File file = new File(directory, "specador_preferences.xml");
		SpecadorXMLParser.newParser(file, true).saveDoc();
	}
	
	/**
	 * Writes the Specador preferences of <code>project</code>, applying the
	 * language specific options for each nature the project has.
	 */
	public static void generateMixedSpecadorPreferenceXmlFile(IProject project,
			String rawLocation, boolean cleanLocation, boolean openInBrowser,
			String titleName, String overviewFile, boolean enhanceComments,
			String formattingType, String userDefinedHtml, boolean createdByWatermark, 
			boolean publicOnly, String filtersString, String filterPath, boolean justEnclosing, 
			String externalDocPath,  boolean showExternalDocs, 
			boolean exportVlogModules, boolean exportVlogInterfaces, boolean exportVlogPrograms,
			boolean exportVlogMacros, boolean exportVlogGuards, boolean exportVlogControlDefines, 
			boolean exportVlogGlobalScope, boolean exportVlogPackages, String exportVlogPackageName,
			boolean exportVlogAssertions, boolean exportVlogCovergroups, boolean hideInterfSignals,
			
			boolean exportVhdlLibraries, String selectedVhdlLibrary,
			
			boolean exportEdtMacros, boolean exportEdtPackages, String selectedEdtPackageName,
			boolean exportEdtCovergroups, boolean exportEdtChecks) 
					throws Exception {
		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		// The clean-location flag is first set to true and then overwritten by the argument, so
		// only cleanLocation takes effect.
		model.setCleanLocation(true);
		model.setRawLocation(rawLocation);
		model.setCleanLocation(cleanLocation);
		model.setTitleText(titleName);
		model.setOpenInBrowser(openInBrowser);
		if (overviewFile != null && !overviewFile.isEmpty()) {
			model.setOverviewFile(overviewFile);
		}
		model.setEnhanceComments(enhanceComments);
		if (formattingType != null && !formattingType.isEmpty()) {
			// Any non-empty formatting name other than "auto", "javadoc" and "naturaldocs" falls
			// back to OLD_VERBATIM. Null or empty leaves the model default in place.
			if( "auto".equals(formattingType))
				model.setDocFormattingType(CommentFormat.AUTO);
			else if ("javadoc".equals(formattingType))
				model.setDocFormattingType(CommentFormat.JAVADOC);
			else if( "naturaldocs".equals(formattingType))
				model.setDocFormattingType(CommentFormat.NATURAL_DOCS);
			else
				model.setDocFormattingType(CommentFormat.OLD_VERBATIM);
		}
		if (filterPath != null && !filterPath.isEmpty()) {
			model.addFilterPath(filterPath);
		}
		model.setCreatedByWatermark(createdByWatermark);
		
		model.setPublicOnlyAPI(publicOnly);
		// filtersString, exportVlogPackageName, selectedVhdlLibrary and selectedEdtPackageName are
		// not null-checked, so callers must pass "" to mean none.
		if (!filtersString.isEmpty()) {
			model.setFiltersString(filtersString);
		}
		model.setJustProjectFiles(justEnclosing);
		model.setShowExternalDocRefs(showExternalDocs);
		// An external doc path is added only when external references are shown. Otherwise the
		// path is dropped.
		if (showExternalDocs && externalDocPath != null && !externalDocPath.isEmpty()) {
			model.addExternalDocPath(externalDocPath);
		}
		
		// Language options are applied only for the natures the project has. A project with
		// several natures gets each applicable set.
		if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
			model.setExportVlogMacros(exportVlogMacros);
			model.setExportVlogControlDefines(exportVlogControlDefines);
			model.setExportVlogModules(exportVlogModules);
			model.setExportVlogInterfaces(exportVlogInterfaces);
			model.setExportVlogPrograms(exportVlogPrograms);
			model.setExportVlogGlobalScope(exportVlogGlobalScope);
			model.setExportVlogPackages(exportVlogPackages);
			if (!exportVlogPackageName.isEmpty()) {
				model.setVlogSelectedPackageNames(Collections.singletonList(exportVlogPackageName));
			}
			model.setExportVlogAssertions(exportVlogAssertions);
			model.setExportVlogCovergroups(exportVlogCovergroups);
			model.setHideVlogInterfSignals(hideInterfSignals);
			model.setExportVlogIfndefGuards(exportVlogGuards);
		}
		if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
			model.setExportVhdlLibraries(exportVhdlLibraries);
			if (!selectedVhdlLibrary.isEmpty()) {
				model.setVhdlSelectedLibraryNames(Collections.singleton(selectedVhdlLibrary));
			}
		}
		if (project.hasNature("ro.evvono.edt.enature")) {
			model.setExportEdtChecks(exportEdtChecks);
			model.setExportEdtCovergroups(exportEdtCovergroups);
			model.setExportEdtMacros(exportEdtMacros);
			model.setExportEdtPackages(exportEdtPackages);
			if (!selectedEdtPackageName.isEmpty()) {
				model.setEdtSelectedPackageNames(Collections.singletonList(selectedEdtPackageName));
			}
		}
		
		// Projects with this nature share the EDT export options, so the same values are applied
		// again.
		if (project.hasNature("ro.evvono.slndt.slnnature")) {
			model.setExportEdtChecks(exportEdtChecks);
			model.setExportEdtCovergroups(exportEdtCovergroups);
			model.setExportEdtMacros(exportEdtMacros);
			model.setExportEdtPackages(exportEdtPackages);
			if (!selectedEdtPackageName.isEmpty()) {
				model.setEdtSelectedPackageNames(Collections.singletonList(selectedEdtPackageName));
			}
		}
		
		// This variant saves through the test save path, while the Vlog and Vhdl variants call
		// saveToFile.
		model.saveFileForTest();
	}
	
	public static void generateVlogSpecadorPreferenceXmlFile(
			String rawLocation, boolean cleanLocation, boolean openInBrowser,
			String titleName, String overviewFile, boolean enhanceComments,
			String formattingType, String userDefinedHtml, boolean createdByWatermark, 
			boolean publicOnly, String filtersString, String filterPath, boolean justEnclosing, 
			String externalDocPath,  boolean showExternalDocs, 
			boolean exportVlogModules, boolean exportVlogInterfaces, boolean exportVlogPrograms,
			boolean exportVlogMacros, boolean exportVlogGuards, boolean exportVlogControlDefines, 
			boolean exportVlogGlobalScope, boolean exportVlogPackages, String exportVlogPackageName,
			boolean exportVlogAssertions, boolean exportVlogCovergroups, boolean hideInterfSignals) throws CoreException {
		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		model.setCleanLocation(true);
		model.setRawLocation(rawLocation);
		model.setCleanLocation(cleanLocation);
		model.setTitleText(titleName);
		model.setOpenInBrowser(openInBrowser);
		if (overviewFile != null && !overviewFile.isEmpty()) {
			model.setOverviewFile(overviewFile);
		}
		model.setEnhanceComments(enhanceComments);
		if (formattingType != null && !formattingType.isEmpty()) {
			if( "auto".equals(formattingType))
				model.setDocFormattingType(CommentFormat.AUTO);
			else if ("javadoc".equals(formattingType))
				model.setDocFormattingType(CommentFormat.JAVADOC);
			else if( "naturaldocs".equals(formattingType))
				model.setDocFormattingType(CommentFormat.NATURAL_DOCS);
			else
				model.setDocFormattingType(CommentFormat.OLD_VERBATIM);
		}
		if (filterPath != null && !filterPath.isEmpty()) {
			model.addFilterPath(filterPath);
		}
		model.setCreatedByWatermark(createdByWatermark);
		
		model.setPublicOnlyAPI(publicOnly);
		if (!filtersString.isEmpty()) {
			model.setFiltersString(filtersString);
		}
		model.setJustProjectFiles(justEnclosing);
		model.setShowExternalDocRefs(showExternalDocs);
		if (showExternalDocs && externalDocPath != null && !externalDocPath.isEmpty()) {
			model.addExternalDocPath(externalDocPath);
		}
		
		if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
			model.setExportVlogMacros(exportVlogMacros);
			model.setExportVlogControlDefines(exportVlogControlDefines);
			model.setExportVlogModules(exportVlogModules);
			model.setExportVlogInterfaces(exportVlogInterfaces);
			model.setExportVlogPrograms(exportVlogPrograms);
			model.setExportVlogGlobalScope(exportVlogGlobalScope);
			model.setExportVlogPackages(exportVlogPackages);
			if (!exportVlogPackageName.isEmpty()) {
				model.setVlogSelectedPackageNames(Collections.singletonList(exportVlogPackageName));
			}
			model.setExportVlogAssertions(exportVlogAssertions);
			model.setExportVlogCovergroups(exportVlogCovergroups);
			model.setHideVlogInterfSignals(hideInterfSignals);
			model.setExportVlogIfndefGuards(exportVlogGuards);
		}
		
		model.saveToFile();
	}
	
	public static void generateVhdlSpecadorPreferenceXmlFile(
			String rawLocation, boolean cleanLocation, boolean openInBrowser,
			String titleName, String overviewFile, boolean enhanceComments,
			String formattingType, String userDefinedHtml, boolean createdByWatermark, 
			boolean publicOnly, String filtersString, String filterPath, boolean justEnclosing, 
			String externalDocPath,  boolean showExternalDocs, 
			boolean exportVhdlLibraries, String selectedVhdlLibrary
			) throws CoreException {
		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		model.setCleanLocation(true);
		model.setRawLocation(rawLocation);
		model.setCleanLocation(cleanLocation);
		model.setTitleText(titleName);
		model.setOpenInBrowser(openInBrowser);
		if (overviewFile != null && !overviewFile.isEmpty()) {
			model.setOverviewFile(overviewFile);
		}
		model.setEnhanceComments(enhanceComments);
		if (formattingType != null && !formattingType.isEmpty()) {
			if( "auto".equals(formattingType))
				model.setDocFormattingType(CommentFormat.AUTO);
			else if ("javadoc".equals(formattingType))
				model.setDocFormattingType(CommentFormat.JAVADOC);
			else if( "naturaldocs".equals(formattingType))
				model.setDocFormattingType(CommentFormat.NATURAL_DOCS);
			else
				model.setDocFormattingType(CommentFormat.OLD_VERBATIM);
		}
		if (filterPath != null && !filterPath.isEmpty()) {
			model.addFilterPath(filterPath);
		}
		model.setCreatedByWatermark(createdByWatermark);
		
		model.setPublicOnlyAPI(publicOnly);
		if (!filtersString.isEmpty()) {
			model.setFiltersString(filtersString);
		}
		model.setJustProjectFiles(justEnclosing);
		model.setShowExternalDocRefs(showExternalDocs);
		if (showExternalDocs && externalDocPath != null && !externalDocPath.isEmpty()) {
			model.addExternalDocPath(externalDocPath);
		}
		
		if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
			model.setExportVhdlLibraries(exportVhdlLibraries);
			if (!selectedVhdlLibrary.isEmpty()) {
				model.setVhdlSelectedLibraryNames(Collections.singleton(selectedVhdlLibrary));
			}
		}
		
		model.saveToFile();
	}
}
