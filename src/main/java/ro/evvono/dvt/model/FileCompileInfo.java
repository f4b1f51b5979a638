package ro.evvono.dvt.model;

import java.util.Objects;

import org.eclipse.core.resources.IFile;

/**
 * This class represents an information regarding a file compile status.
 */
public class FileCompileInfo {
	/**
	 * The changed/compiled file
	 */
	private IFile fFile;
	
	/**
	 * Represents if the file is incremental compiled or the build is a FULL one
	 */
	public boolean fIncrCompiled;
	

	/**
	 * Plain constructor
	 * 
	 * @param file
	 *            The changed/compiled file
	 */
	public FileCompileInfo(IFile file) {
		// The incremental flag starts true only when a file is given, so a null file marks a full
		// build.
		this.fFile = file;
		this.fIncrCompiled = (this.fFile != null) ? true : false;
	}

	/**
	 * Get's the compiled file
	 * 
	 * @return The changed/compiled file
	 */
	public IFile getFile() {
		return this.fFile;
	}

	/**
	 * Check if the file is incremental compiled
	 * 
	 * @return True if the file is incremental compiled
	 */
	public boolean isIncrCompiled() {
		return fIncrCompiled;
	}

	/**
	 * Set the incremental compiled status
	 * 
	 * @param incrCompiled
	 *            The new incremental compiled status
	 */
	public void setIncrCompiled(boolean incrCompiled) {
		// A null file always stays non-incremental; requests to set true are ignored so a
		// full-build entry never passes as incremental.
		this.fIncrCompiled = (this.fFile == null) ? false : incrCompiled;
	}

	@Override
	public int hashCode() {
		// Hash and equality both use the file and the flag, so the same file with different flags
		// gives two distinct set entries.
		return Objects.hash(fFile, fIncrCompiled);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		FileCompileInfo other = (FileCompileInfo) obj;
		// Files are compared with Objects.equals, so two entries with null files and equal flags
		// are equal.
		if((Objects.equals(fFile, other.fFile) && (fIncrCompiled == other.fIncrCompiled))) {
			return true;
		}
		return false;
	}

}
