package ro.evvono.dvt.buildconfig;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A root given by +dvt_auto_link_root+alias=path: files under it are linked in the project under
 * "DVT Auto-Linked/alias". The path keeps the form it was written in (it may start with an
 * environment variable, in which case links go through the variable); the expanded path is the
 * resolved location on disk.
 */
public class AutoLinkRoot implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fAlias;

	/**
	 * The IPath fields are transient and written as portable strings in writeObject instead.
	 */
	private transient IPath fPath;

	private transient IPath fExpandedPath;

	public AutoLinkRoot(String alias, String path, String expandedPath) {
		fAlias = alias;
		fPath = path == null ? null : Path.fromOSString(path);
		fExpandedPath = expandedPath == null ? null : Path.fromOSString(expandedPath);
	}

	public String getAlias() {
		return fAlias;
	}

	public IPath getPath() {
		return fPath;
	}

	public void setPath(String path) {
		fPath = path == null ? null : Path.fromOSString(path);
	}

	public IPath getExpandedPath() {
		return fExpandedPath;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Read back by fromPortableString in readObject; the two paths must be written and read in
		// the same order.
		out.writeObject(fPath == null ? null : fPath.toPortableString());
		out.writeObject(fExpandedPath == null ? null : fExpandedPath.toPortableString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String path = (String) in.readObject();
		String expandedPath = (String) in.readObject();
		fPath = path == null ? null : Path.fromPortableString(path);
		fExpandedPath = expandedPath == null ? null : Path.fromPortableString(expandedPath);
	}

	@Override
	public int hashCode() {
		// Only the alias is hashed. Equal roots share the alias, so the contract holds; roots
		// differing only in path collide.
		return fAlias == null ? 0 : fAlias.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AutoLinkRoot)) {
			return false;
		}
		AutoLinkRoot other = (AutoLinkRoot) obj;
		return java.util.Objects.equals(fAlias, other.fAlias) && java.util.Objects.equals(fPath, other.fPath)
				&& java.util.Objects.equals(fExpandedPath, other.fExpandedPath);
	}

	@Override
	public String toString() {
		// Shows the path as written, not the expanded one; a null path prints as "alias=".
		return fAlias + "=" + (fPath == null ? "" : fPath.toOSString());
	}
}
