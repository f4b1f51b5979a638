/*
 * Identifies a source file by a normalized, interned path string and carries its MD5, size and
 * last-modified metadata. Plain instances hash and compare by that path only. The nested
 * ParserPathCanonical compares by the resolved canonical string instead and forwards all metadata
 * reads and writes to the ParserPath it wraps, so both views share one set of metadata. The
 * canonical form is resolved lazily and cached until resetCanonical. In precompiled-database load
 * mode, deserialization replaces both path and canonical with a precompiled substitute.
 */
package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.builders.DVTAutoLinkManager;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceInputStream;
import ro.evvono.dvt.precompiled.PrecompiledDBUtilsCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.Utils;

public class ParserPath implements Serializable{
	private static final long serialVersionUID = 1L;
	public String path;
	private byte[] md5;
	private long lastModified;
	private long size;
	/**
	 * Null until getCanonicalPath resolves it; toCanonical and readObject also assign it directly.
	 */
	protected String canonical;

	public static class ParserPathCanonical extends ParserPath{
		private static final long serialVersionUID = 1L;
		/**
		 * Wrapped original; the metadata accessors below use its fields, not the ones this wrapper
		 * inherits.
		 */
		private ParserPath parserPath;

		public ParserPathCanonical(ParserPath parserPath){
			super(parserPath);
			this.parserPath = parserPath;
		}

		public String getCanonicalPath() {
			return canonical;
		}
		
		public ParserPath.ParserPathCanonical toCanonical() {
			return this;
		}

		/**
		 * Requires canonical to be set, as toCanonical does before handing out the wrapper.
		 */
		public int hashCode() {
			return canonical.hashCode();
		}

		public byte[] getMd5() {
			return parserPath.md5;
		}
		
		public long getSize() {
			return parserPath.size;
		}

		public void setMd5(byte[] md5) {
			parserPath.md5 = md5;
		}

		public long getLastModified() {
			return parserPath.lastModified;
		}

		public void setLastModified(long lastModified) {
			parserPath.lastModified = lastModified;
		}

		public void setSize(long size) {
			parserPath.size = size;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			ParserPathCanonical other = (ParserPathCanonical) obj;
			// Two canonical views are equal when their resolved strings match, even if their raw
			// paths differ, e.g. a link and its target.
			if (canonical == null) {
				if (other.canonical != null)
					return false;
			} else if (!canonical.equals(other.canonical))
				return false;
			return true;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Compares raw path strings only, so subclass instances also match when their paths are
		// equal.
		if (!(obj instanceof ParserPath))
			return false;
		ParserPath other = (ParserPath) obj;
		return path.equals(other.path);
	}

	public int hashCode() {
		return path.hashCode();
	}
	

	public ParserPath(String path) {
		this.path = DVTStringUtil.intern(Utils.canonicPath(path));
	}
	
	public ParserPath(ParserPath other){
		// Copies only path; md5, size, lastModified and canonical start at their defaults.
		this.path = other.path;
	}

	public byte[] getMd5() {
		return md5;
	}
	
	public long getSize() {
		return size;
	}

	public void setMd5(byte[] md5) {
		this.md5 = md5;
	}
	
	public void setSize(long size) {
		this.size = size;
	}

	public String toString() {
		return path;
	}

	public boolean isEmpty() {
		return path.isEmpty();
	}

	public int compareTo(ParserPath p2) {
		return path.compareTo(p2.path);
	}

	public ParserPathCanonical toCanonical() {
		ParserPathCanonical newPath = new ParserPathCanonical(this);
		// getCanonicalPath also caches the result on this instance before it is copied to the
		// wrapper.
		newPath.canonical = this.getCanonicalPath();
		return newPath;
	}
	public String getCanonicalPath(){
		try {
			// Resolved once; later calls return the cached string until resetCanonical clears it.
			if (canonical == null) {
				IPath path = Path.fromOSString(this.path);
				IFileInfo info = DVTAutoLinkManager.getInstance().fetchFileInfo(path);
				if (info != null) {
					// The ATTRIBUTE_LINK_TARGET of the file info is read as the canonical string. When it is
					// absent, the original path is used.
					canonical = info.getStringAttribute(EFS.ATTRIBUTE_LINK_TARGET);
					if (canonical == null) {
						canonical = this.path;
					} else {
						// getStringAttribute may return only the last path segment (e.g. for symlinks at a drive root),
						// which cannot be used as canonical path; in this case it is resolved against the opened path's parent
						IPath canonicalPath = Path.fromOSString(canonical);
						if (!canonicalPath.isAbsolute()) {
							// A relative link target is appended to the opened path's parent, e.g.
							// /a/b/link with target "t" gives /a/b/t.
							canonical = path.removeLastSegments(1).append(canonical).toOSString();
						}
					}
				} else {
					// Without file info from the auto-link manager, java.io.File resolves the
					// canonical path through the file system.
					File fileRef = new File(this.path);
					canonical = fileRef.getCanonicalPath();
				}
			}
		} catch (IOException e) {
			// On I/O failure the raw path is used and cached.
			canonical = this.path;
		}
		return canonical;
	}
	public void resetCanonical(){
		canonical = null;
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        // Deserialization through any other stream type keeps the stored fields unchanged.
        if(!(in instanceof PersistenceInputStream)) {
        	return;
        }
        PersistenceBase persistence = ((PersistenceInputStream)in).getPersistence();
        
		if(((PersistenceInputStream)in).getPersistenceModeWrapper().persistenceMode
				!= BuildConfigManagerCommon.PersistenceMode.PRECOMPILED_DB_LOAD) {
			return;
		}
		IProject project = persistence.getProject();
		String precompiledPath = PrecompiledDBUtilsCommon.resolvePrecompiledParserPathSubstitution(project,
				this);
		if (precompiledPath == null) {
			//we did not find any precompiled equivalent mapping
			return;
		}
		IFileInfo file = DVTAutoLinkManager.getInstance().fetchFileInfo(Path.fromOSString(precompiledPath));
		// The warning is only printed when the substitute does not exist and the path contains
		// neither "__vlog__" nor "<predefined>"; the substitution below happens either way.
		if (!file.exists() && !path.contains("__vlog__") && !path.contains("<predefined>")) {
			DVTBuildConsoleRegistry.getConsole(project).print(
					"Missing source for precompiled file: " + precompiledPath,
					DVTBuildConsoleCommon.MessageSink.CONSOLE);
		}
		path = precompiledPath;
		// Setting canonical as well keeps getCanonicalPath from resolving the substituted path
		// again.
		canonical = precompiledPath;
    }

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
}
