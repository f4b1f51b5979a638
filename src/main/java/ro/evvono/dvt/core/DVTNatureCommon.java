package ro.evvono.dvt.core;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Common base for the DVT project natures, which are added to the list of
 * natures in the .project file.
 * 
 */
public abstract class DVTNatureCommon implements IProjectNature {
	public static final String NATURE_ID = "ro.evvono.dvt.dvtnature";
	
	/**
	 * Maps display names to nature ids. ImmutableMap keeps insertion order, so getProjectNatures
	 * returns names in this order. The C++ extension nature is not listed here, though the checks
	 * in DVTNature test it.
	 */
	protected static final Map<String, String> fAvailableNatures = new ImmutableMap.Builder<String, String>()
			.put("e Language", "ro.evvono.edt.enature")
			.put("SLN Language", "ro.evvono.slndt.slnnature")
			.put("M-SDL Language", "ro.evvono.msdldt.msdlnature")
			.put("PSS Language", "ro.evvono.pssdt.pssnature")
			.put("Verilog/SystemVerilog Language", "ro.evvono.vlogdt.VlogNature")
			.put("VHDL Language", "ro.evvono.vhdldt.VhdlNature")
			.put("Power Format Language", "ro.evvono.dvt.pfnature")
			.put("CPP Langauge", "ro.evvono.dvt.cdt.cppnature")
	.build();

	/**
	 * Keeps track of the project associated with this project nature,
	 */
	protected IProject fProject;

	@Override
	public IProject getProject() {
		return fProject;
	}

	@Override
	public void setProject(IProject project) {
		// Called by Eclipse framework.
		this.fProject = project;
	}

	/**
	 * Check if the given project has the given project nature.
	 * 
	 * @param project
	 *            the project to be verified
	 * @param natureId
	 *            the ID of the nature
	 * @return true if the project has one nature or false otherwise
	 */
	public static boolean hasNature(IProject project, String natureId) {
		// Any failure, including a null project, yields false.
		boolean projectHasNature = false;
		try {
			projectHasNature = project.hasNature(natureId);
		} catch (Exception exception) {
			// Matches on the class name, so any exception type whose name ends this way goes
			// unlogged.
			if(exception.getClass().getName().endsWith("ResourceException")){
			// a ResourceException is not logged
			}else{
				DVTLogger.INSTANCE.logError(exception);
			}
		}
		return projectHasNature;
	}

	/**
	 * Check if the given project has at least one of DVT natures (from the
	 * fAvailableNatures list).
	 * 
	 * @param project
	 *            the project to be verified
	 * @return true if the project has one nature or false otherwise
	 */
	public static boolean hasAnyDVTNatureEnabled(IProject project) {
		// Stops at the first enabled nature found; a null project gives false.
		try {
			for (String nature : fAvailableNatures.values()) {
				if (DVTNature.projectHasNature(project, nature)) {
					return true;
				}
			}
		} catch (Exception exception) {
			DVTLogger.INSTANCE.logError(exception);
		}

		return false;
	}

	/**
	 * Retrieves the names of the DVT languages whose natures are currently set
	 * for that project.
	 * 
	 * @param project
	 *            the IProject to check the natures for
	 */
	public static List<String> getProjectNatures(IProject project) {
		// Never returns null; on error the names collected so far are returned.
		List<String> projectNaturesList = new ArrayList<String>();
		try {
			for (Map.Entry<String, String> entry : fAvailableNatures.entrySet()) {
				if (DVTNature.projectHasNature(project, entry.getValue())) {
					projectNaturesList.add(entry.getKey());
				}
			}
		} catch (Exception exception) {
			DVTLogger.INSTANCE.logError(exception);
		}

		return projectNaturesList;
	}
}
