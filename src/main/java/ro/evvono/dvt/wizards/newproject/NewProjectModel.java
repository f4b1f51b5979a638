/*
 * Holds what the new-project wizard gathers before it creates or imports a project: name,
 * location, nature ids, filtered paths, filter selection, the autoconfig flag and an optional
 * existing project description. NewProjectWizard reads these in canFinish, performFinish and its
 * creation runnables. When the description is non-null the wizard imports that project; otherwise
 * it builds a new one from name and location.
 */
package ro.evvono.dvt.wizards.newproject;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.resourcefilters.ResourceFiltersManager.FiltersSelectionType;

public class NewProjectModel {
	private String fName;
	private IPath fLocation;
	/**
	 * Starts empty, so NewProjectWizard.canFinish stays false until at least one nature is set.
	 */
	private String[] fNatures = new String[0];
	/**
	 * The setter accepts null, and performFinish then returns false and keeps the dialog open.
	 */
	private Set<String> fFilteredPaths = new HashSet<>();
	/**
	 * Defaults to true; the default build config generator reads it through isAutoconfig.
	 */
	private boolean fAutoconfig = true;
	private IProjectDescription fProjectDescription;

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

	public IPath getLocation() {
		return fLocation;
	}

	public void setLocation(IPath location) {
		fLocation = location;
	}

	private FiltersSelectionType filtersSelection = FiltersSelectionType.NONE;

	public void setProjectDescription(IProjectDescription projectDescription) {
		this.fProjectDescription = projectDescription;
	}

	public IProjectDescription getProjectDescription() {
		return fProjectDescription;
	}

	public void setFilteredPaths(Set<String> paths) {
		this.fFilteredPaths = paths;
	}

	public Set<String> getFilteredPaths() {
		return fFilteredPaths;
	}

	public String[] getNatures() {
		return fNatures;
	}

	public void setNatures(String[] natures) {
		this.fNatures = natures;
	}

	public boolean isAutoconfig() {
		return fAutoconfig;
	}

	public void setAutoconfig(boolean autoconfig) {
		this.fAutoconfig = autoconfig;
	}

	public FiltersSelectionType getFiltersSelection() {
		return filtersSelection;
	}

	public void setFiltersSelection(FiltersSelectionType filtersSelection) {
		this.filtersSelection = filtersSelection;
	}

}
