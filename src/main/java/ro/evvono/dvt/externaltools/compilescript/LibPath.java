package ro.evvono.dvt.externaltools.compilescript;

import java.util.Objects;

/**
 * A library of the compile model with the compilation root its invocations compile in; the
 * script template reads them as <code>libName</code> and <code>path</code>. Equal pairs count
 * once in the model's set.
 */
public class LibPath {

	private final String libName;
	private final String path;

	/**
	 * Either part may be null; equals and hashCode accept null in both.
	 */
	public LibPath(String libName, String path) {
		this.libName = libName;
		this.path = path;
	}

	public String getLibName() {
		return libName;
	}

	public String getPath() {
		return path;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is by value of both strings, so two entries for the same library in different
		// roots stay apart.
		if (!(obj instanceof LibPath)) {
			return false;
		}
		LibPath other = (LibPath) obj;
		return Objects.equals(libName, other.libName) && Objects.equals(path, other.path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(libName, path);
	}
}
