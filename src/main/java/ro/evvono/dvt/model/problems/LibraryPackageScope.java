package ro.evvono.dvt.model.problems;

import ro.evvono.dvt.model.reflection.RfElementPath;

/**
 * Class representing the scope of a problem (library, package, closest type container)
 */
public class LibraryPackageScope {
	private String libraryName, packageName;
	private RfElementPath closestTypeContainer;

	/**
	 * A null closest type container is replaced by the unknown element path, so the getter never
	 * returns null; library and package names are kept as given and may be null.
	 */
	public LibraryPackageScope(String libraryName, String packageName,
			RfElementPath closestTypeContainer) {
		super();
		this.libraryName = libraryName;
		this.packageName = packageName;
		this.closestTypeContainer = closestTypeContainer == null ? RfElementPath.UNKNOWN_ELEMENT_PATH
				: closestTypeContainer;
	}

	/**
	 * @return the library name
	 */
	public String getLibraryName() {
		return libraryName;
	}

	/**
	 * @return the package name
	 */
	public String getPackageName() {
		return packageName;
	}

	/**
	 * @return the closest type container, or the unknown element path if none was given
	 */
	public RfElementPath getClosestTypeContainer() {
		return closestTypeContainer;
	}
}
