/*
 * Holds either an incremental checks kind paired with the file being checked, or a full checks
 * kind with no file, behind one Enum-typed accessor. Library and package name lookups go through
 * the project's full-compile checks, whichever kind is stored.
 */
package ro.evvono.dvt.buildconfig;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class ChecksKindWrapper {

	private Enum<?> checksKind;

	private IFile currentFile;

	public ChecksKindWrapper(IncrementalChecksKind incrementalChecksKind,
			IFile currentFile) {
		this.checksKind = incrementalChecksKind;
		this.currentFile = currentFile;
	}

	/**
	 * Leaves currentFile null, so getResource returns null for full checks.
	 */
	public ChecksKindWrapper(FullChecksKind fullChecksKind) {
		this.checksKind = fullChecksKind;
	}

	public Enum<?> getChecksKind() {
		return checksKind;
	}

	public IFile getResource() {
		return currentFile;
	}

	public Map<String, Set<String>> getLibraryAndPackageNames(IProject project,
			boolean isLintingEnabled) {
		FullChecksAndLibs fullCompileChecks = BuildConfigManager
				.getFullCompileChecks(project);
		if (fullCompileChecks == null) {
			return null;
		}

		return fullCompileChecks.getLibraryAndPackageNames(isLintingEnabled);
	}

}
