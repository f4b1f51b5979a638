/*
 * Keeps a project's DVT umbrella nature and its mixed-language builder in step with the DVT
 * language natures set on an Eclipse project. The configure and deconfigure methods add the
 * "ro.evvono.dvt.MixedLangBuilder" command to the build spec once, and take it out only when no
 * language nature remains. The addNature and removeNature methods edit the nature id list: they
 * put NATURE_ID in front when more than one language nature is present and drop it when at most
 * one is left. For the power format nature they also handle the DLTK Tcl nature, writing it into
 * the .project text directly when the Tcl bundle is absent. The static methods log failures
 * instead of throwing them.
 */
package ro.evvono.dvt.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.buildconfig.BuildConfigBuilder;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * DVT Nature contains common added value that must be available in all DVT
 * languages.
 * 
 */
public class DVTNature extends DVTNatureCommon {

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.resources.IProjectNature#configure()
	 */
	public void configure() throws CoreException {
		IProject project = getProject();
		IProjectDescription description = project.getDescription();
		List<ICommand> commandList = new ArrayList<ICommand>(
				Arrays.asList(description.getBuildSpec()));
		// An early return when the builder is already listed means a repeated configure call never
		// adds a duplicate command and never reaches the marker cleanup.
		for (ICommand command : commandList) {
			if (command.getBuilderName().equals("ro.evvono.dvt.MixedLangBuilder")) {
				return;
			}
		}

		ICommand command = description.newCommand();
		command.setBuilderName("ro.evvono.dvt.MixedLangBuilder");
		commandList.add(command);

		ICommand[] newCommands = new ICommand[commandList.size()];
		description.setBuildSpec(commandList.toArray(newCommands));
		// The builder is appended after the existing commands, so it runs after them; a null
		// monitor means no progress is reported.
		getProject().setDescription(description, null);

		// Reached only when the builder was actually added in this call.
		BuildConfigBuilder.deleteMarkersAndProperties(project);
	}

	public void deconfigure() throws CoreException {

		IProject project = getProject();
		IProjectDescription description = project.getDescription();
		List<ICommand> commandList = new ArrayList<ICommand>(
				Arrays.asList(description.getBuildSpec()));
		// This list also holds the cppext nature, which fAvailableNatures lacks; if any of these
		// natures remains, the build spec is left untouched.
		if (description.hasNature("ro.evvono.edt.enature")
				|| description.hasNature("ro.evvono.slndt.slnnature")
				|| description.hasNature("ro.evvono.msdldt.msdlnature")
				|| description.hasNature("ro.evvono.pssdt.pssnature")
				|| description.hasNature("ro.evvono.vlogdt.VlogNature")
				|| description.hasNature("ro.evvono.vhdldt.VhdlNature")
				|| description.hasNature("ro.evvono.dvt.pfnature")
				|| description.hasNature("ro.evvono.dvt.cdt.cppnature")
				|| description.hasNature("ro.evvono.dvt.cdt.cppextnature")) {
			// keep the MixedLang builder while a DVT language nature is still
			// active
		} else {
			// Removing through the iterator drops every matching command, including duplicates,
			// without a ConcurrentModificationException.
			for (Iterator<ICommand> iterator = commandList.iterator(); iterator
					.hasNext();) {
				ICommand command = iterator.next();
				if (command.getBuilderName().equals("ro.evvono.dvt.MixedLangBuilder")) {
					iterator.remove();
				}
			}

			ICommand[] newCommands = new ICommand[commandList.size()];
			description.setBuildSpec(commandList.toArray(newCommands));
			getProject().setDescription(description, null);
		}
	}

	/**
	 * Check if the given project description has DVT project nature(or at least
	 * one of them).
	 * 
	 * @param description
	 *            the project description to be verified
	 * 
	 * @return true if the project has one nature or false otherwise
	 */
	public static boolean hasAnyDVTNature(IProjectDescription description) {
		boolean res = false;
		try {
			// Only the eight ids in fAvailableNatures are checked, and the loop stops at the first
			// one present; if hasNature throws before a match, the error is logged and false is
			// returned.
			for (String natureId : fAvailableNatures.values()) {
				if (description.hasNature(natureId)) {
					res = true;
					break;
				}
			}
		} catch (Exception e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
		return res;
	}

	/**
	 * Check if the given IProject has the given project nature.
	 * 
	 * @param project
	 *            the project to be verified
	 * @param natureID
	 *            the ID of the nature
	 * @return true if the project has the nature enabled or false otherwise
	 */
	public static boolean projectHasNature(IProject project, String natureID) {
		boolean res = false;
		try {
			// A null project gives false; for a closed or missing project, isNatureEnabled throws
			// a CoreException, which is logged and also gives false.
			if (project!=null && project.isNatureEnabled(natureID)) {
				res = true;
			}
		} catch (CoreException e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
		return res;
	}

	/**
	 * Adds a nature to the project.
	 * 
	 * @param project
	 *            the project to which the nature will be added
	 * @param natureID
	 *            the nature ID
	 * @param monitor
	 *            the progress monitor
	 */
	public static void addNature(IProject project, String natureID,
			IProgressMonitor monitor) {
		try {
			// Adding a nature the project already has does nothing.
			if (project!=null && !project.hasNature(natureID)) {
				IProjectDescription description = project.getDescription();
				List<String> newIds = new ArrayList<String>(
						Arrays.asList(description.getNatureIds()));
				// The new id goes to the front of the list.
				newIds.add(0, natureID);
				boolean insertExtraTclNatureTag = false;
				// The DLTK Tcl nature can go through the description only when the Tcl core bundle
				// is installed; otherwise it is written into the file after the description is
				// saved.
				boolean tclDltkNewVersion = Platform.getBundle("org.eclipse.dltk.tcl.core")!=null;
				if ("ro.evvono.dvt.pfnature".equals(natureID)) {
					if (tclDltkNewVersion) {
						newIds.add(0, "org.eclipse.dltk.tcl.core.nature");
					} else {
						insertExtraTclNatureTag = true;
					}
				}
				// The umbrella id is taken out before counting and put back only for more than one
				// language nature. Adding VhdlNature to a project with only VlogNature gives the
				// list [VhdlNature, VlogNature], so count is 2 and the result is [dvtnature,
				// VhdlNature, VlogNature]. Adding a first language nature gives count 1, so no
				// umbrella nature is set.
				newIds.remove(DVTNature.NATURE_ID);
				int count = 0;
				for (int i = 0; i < newIds.size(); i++) {
					String nature = newIds.get(i);
					if (nature.equals("ro.evvono.edt.enature")
							|| nature.equals("ro.evvono.slndt.slnnature")
							|| nature.equals("ro.evvono.msdldt.msdlnature")
							|| nature.equals("ro.evvono.pssdt.pssnature")
							|| nature.equals("ro.evvono.vlogdt.VlogNature")
							|| nature.equals("ro.evvono.vhdldt.VhdlNature")
							|| nature.equals("ro.evvono.dvt.pfnature")
							|| nature.equals("ro.evvono.dvt.cdt.cppnature")
							|| nature.equals("ro.evvono.dvt.cdt.cppextnature")) {
						count++;
					}
				}
				if (count > 1) {
					if (!newIds.contains(DVTNature.NATURE_ID))
						newIds.add(0, DVTNature.NATURE_ID);
				}

				description.setNatureIds(newIds.toArray(new String[newIds
						.size()]));

				// If Eclipse rejects the new nature set, the CoreException is caught below and
				// logged, and the project keeps its old natures.
				project.setDescription(description, monitor);
				// Without the DLTK Tcl plugin, write the Tcl nature directly
				// into the .project file
				if (insertExtraTclNatureTag) {
					String projectDescriptionFilePath = project.getLocation().toOSString() + "/.project";
					
					BufferedReader reader = null;
					BufferedWriter writer = null;
					ArrayList<String> lines = new ArrayList<String>();
					try {
						reader = new BufferedReader(new FileReader(projectDescriptionFilePath));
						String line = null;
						// Each line is copied unchanged, and the Tcl nature line is put in front
						// of every line that contains the closing natures tag; a file with no such
						// line is rewritten as it was.
						while((line = reader.readLine()) != null) {
							if(line.contains("</natures>")){
								lines.add("\t\t<nature>org.eclipse.dltk.tcl.core.nature</nature>");
							}
							lines.add(line);
						}
						
						// The reader is closed before a FileWriter truncates the same path for the
						// rewrite.
						DVTUtilsCommon.INSTANCE.closeClosable(reader);
						
						writer = new BufferedWriter(new FileWriter(projectDescriptionFilePath));
						for (String saveLine : lines) {
							writer.write(saveLine);
							writer.newLine();
						}
						
						DVTUtilsCommon.INSTANCE.closeClosable(writer);
					} catch (IOException e) {
						DVTUtilsCommon.INSTANCE.closeClosable(reader);
						DVTUtilsCommon.INSTANCE.closeClosable(writer);
					} finally {
						DVTUtilsCommon.INSTANCE.closeClosable(reader);
						DVTUtilsCommon.INSTANCE.closeClosable(writer);
					}
					// the workspace takes the rewritten file, so later description changes find it in sync
					project.getFile(".project").refreshLocal(IResource.DEPTH_ZERO, monitor);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Removes a nature from the project.
	 * 
	 * @param project
	 *            the project from which the nature will be removed
	 * @param natureID
	 *            the ID of the nature
	 * @param monitor
	 *            the progress monitor
	 */
	public static void removeNature(IProject project, String natureID,
			IProgressMonitor monitor) {
		try {
			// Removing a nature the project lacks does nothing.
			if (project!=null && project.hasNature(natureID)) {
				IProjectDescription description = project.getDescription();
				List<String> newIds = new ArrayList<String>(
						Arrays.asList(description.getNatureIds()));
				newIds.remove(natureID);
				if ("ro.evvono.dvt.pfnature".equals(natureID)) {
					// Removing the power format nature also drops the Tcl nature that addNature
					// added with it.
					newIds.remove("org.eclipse.dltk.tcl.core.nature");
				}

				int totalCount = 0;
				for (String nature : newIds) {
					if (nature.equals("ro.evvono.edt.enature")
							|| nature.equals("ro.evvono.slndt.slnnature")
							|| nature.equals("ro.evvono.msdldt.msdlnature")
							|| nature.equals("ro.evvono.pssdt.pssnature")
							|| nature.equals("ro.evvono.vlogdt.VlogNature")
							|| nature.equals("ro.evvono.vhdldt.VhdlNature")
							|| nature.equals("ro.evvono.dvt.pfnature")
							|| nature.equals("ro.evvono.dvt.cdt.cppnature")
							|| nature.equals("ro.evvono.dvt.cdt.cppextnature"))
						totalCount++;
				}

				// This is the inverse of the rule in addNature. Removing VhdlNature from
				// [dvtnature, VhdlNature, VlogNature] leaves one language nature, so the result is
				// [VlogNature].
				if (totalCount <= 1) {
					newIds.remove(DVTNature.NATURE_ID);
				}

				description.setNatureIds(newIds.toArray(new String[newIds
						.size()]));
				project.setDescription(description, monitor);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Registers the mixed-language builder on projects with the e, Verilog or VHDL nature that
	 * lack it. It returns true when nothing was needed or the description was saved. It returns
	 * false for a null or inaccessible project, when the user aborts, or after a logged exception.
	 * It has to run on the UI thread, because it may open a dialog on the active workbench
	 * window's shell.
	 */
	public static boolean updateDeprecatedProject(IProject project) {
		try {
			if (project!= null && project.isAccessible()) {
				
			
				IProjectDescription description = project.getDescription();
				List<ICommand> previousProjectBuildSpec = Arrays
						.asList(description.getBuildSpec());

				List<ICommand> commandList = new ArrayList<ICommand>(
						previousProjectBuildSpec);
				// Projects without one of these three natures need no update and return true
				// below.
				if (project.hasNature("ro.evvono.edt.enature")
						|| project.hasNature("ro.evvono.vlogdt.VlogNature")
						|| project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
					boolean builderRegistered = false;
					for (ICommand command : commandList) {
						if (command.getBuilderName().equals(
								"ro.evvono.dvt.MixedLangBuilder")) {
							builderRegistered = true;
							break;
						}
					}

					if (!builderRegistered) {
						ICommand command = description.newCommand();
						command.setBuilderName("ro.evvono.dvt.MixedLangBuilder");
						commandList.add(command);

						ICommand[] newCommands = new ICommand[commandList
								.size()];
						description.setBuildSpec(commandList.toArray(newCommands));

						IFile projectFile = project.getFile(".project");
						// The file is refreshed first so that its read-only attribute reflects the
						// disk.
						projectFile.refreshLocal(IResource.DEPTH_ONE,
								new NullProgressMonitor());
						boolean readOnly = projectFile.getResourceAttributes()
								.isReadOnly();
						// The dialog repeats until the file becomes writable. Abort (index 0)
						// returns false without saving. Retry (index 1) refreshes the file and
						// checks it again. Any other result leaves readOnly unchanged, so the
						// dialog opens again.
						while (readOnly) {
							// popup and let user change file status
							MessageDialog messageDialog = new MessageDialog(
									PlatformUI.getWorkbench()
											.getActiveWorkbenchWindow()
											.getShell(),
									"",
									null,
									"The project description file must be updated in order to restore the project."
											+ "Rebuild the project after removing the write access restrictions on: \n"
											+ projectFile.getLocation()
													.toOSString(),
									MessageDialog.ERROR, new String[] {
											IDialogConstants.ABORT_LABEL,
											IDialogConstants.RETRY_LABEL }, 0);

							int result = messageDialog.open();
							if (result == 0)
								return false;
							else if (result == 1) {
								projectFile.refreshLocal(IResource.DEPTH_ONE,
										new NullProgressMonitor());
								readOnly = projectFile.getResourceAttributes()
										.isReadOnly();
							}
						}

						// This is saved only once the file is writable; the refresh after it
						// brings the workspace in line with the rewritten file.
						project.setDescription(description,
								new NullProgressMonitor());
						
						projectFile.refreshLocal(IResource.DEPTH_ONE,
								new NullProgressMonitor());
						return true;
					} else {
						return true;
					}
				}
				return true;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// Reached for a null or inaccessible project, or after an exception has been logged.
		return false;
	}
}
