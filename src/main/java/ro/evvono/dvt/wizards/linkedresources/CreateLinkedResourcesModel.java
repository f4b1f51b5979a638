/*
 * Plain data holder shared by the linked-resource wizard pages; it performs no checks, and its
 * setters keep whatever reference they are given.
 */
package ro.evvono.dvt.wizards.linkedresources;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

public class CreateLinkedResourcesModel {
	/**
	 * Project-relative path ending in the folder name, as built by the first page.
	 */
	private String fLocationPath;
	private String fFolderName;
	/**
	 * Backs both getLinksToPath and getTargetPath, which return the same value.
	 */
	private String fTargetPath;
	private IProject fIProject;
	
	/**
	 * Starts as an empty set; the getter returns this set itself, not a copy.
	 */
	private Set<String> 	fFilteredPaths = new HashSet<String>();

	public String getLocationPath() {
		return fLocationPath;
	}

	public void setLocationPath(String targetPath) {
		this.fLocationPath = targetPath;
	}

	public String getFolderName() {
		return fFolderName;
	}

	public void setDirectoryName(String folderName) {
		this.fFolderName = folderName;
	}

	public String getLinksToPath() {
		return fTargetPath;
	}

	public void setTargetPath(String linksToPath) {
		this.fTargetPath = linksToPath;
	}
	
	public IProject getIProject() {
		return fIProject;
	}
	
	public void setIProject(IProject iProject) {
		fIProject = iProject;
	}
	
	public Set<String> getFilteredPaths() {
		return fFilteredPaths;
	}
	
	public void setFilteredPaths(Set<String> filteredPaths) {
		fFilteredPaths = filteredPaths;
	}

	public String getTargetPath() {
		return fTargetPath;
	}
}
