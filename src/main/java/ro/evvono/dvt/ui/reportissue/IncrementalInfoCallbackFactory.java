/*
 * Builds delta-files callbacks, adding files changed in languages E and PSS to the entries the
 * inherited default extraction finds. createIncrementalDeltaFilesCallback stores the changed-files
 * map on the singleton, then calls the inherited overload. extractDeltaFiles later runs the
 * inherited extraction first and then wraps each E or PSS file from that map as a CHANGED delta.
 * Because the map is a field on a single enum instance, each new call replaces the map that every
 * later extraction reads.
 */
package ro.evvono.dvt.ui.reportissue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.DeltaFileKind;
import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

public enum IncrementalInfoCallbackFactory implements IIncrementalInfoCallbackFactoryCommon {
	INSTANCE;

	/**
	 * Changed files for these languages come from the stored map rather than from the inherited
	 * extraction.
	 */
	private final List<LanguageKind> nonDeltaContainerLanguages = Arrays.asList (LanguageKind.E, LanguageKind.PSS);
	private Map<LanguageKind, Set<FileCompileInfo>> changedFiles;

	public IncrementalDeltaFilesCallback createIncrementalDeltaFilesCallback (RfMixedLangProject rfMixedLangProject, Map<LanguageKind, Set<FileCompileInfo>> changedFiles) {
		this.changedFiles = changedFiles;
		return createIncrementalDeltaFilesCallback (rfMixedLangProject);
	}

	@Override
	public void extractDeltaFiles (RfMixedLangProject rfMixedLangProject, Set<DeltaFileWrapper> deltaFiles) {
		IIncrementalInfoCallbackFactoryCommon.super.extractDeltaFiles (rfMixedLangProject, deltaFiles);
		// Without a stored map, only the inherited entries are added.
		if (changedFiles == null) {
			return;
		}

		for (LanguageKind nonDeltaContainerLanguage : nonDeltaContainerLanguages) {
			if (!changedFiles.containsKey (nonDeltaContainerLanguage)) {
				continue;
			}
			deltaFiles.addAll (handleNonDeltaContainerChangedFiles (changedFiles, nonDeltaContainerLanguage));
		}
	}

	/**
	 * Maps each FileCompileInfo to at most one wrapper: one with a null file yields nothing, and
	 * so does one whose file has no local location.
	 */
	private Set<DeltaFileWrapper> handleNonDeltaContainerChangedFiles (Map<LanguageKind, Set<FileCompileInfo>> changedFiles, LanguageKind nonDeltaContainerLanguage) {
		Set<DeltaFileWrapper> changedFilesWrapper = changedFiles.get (nonDeltaContainerLanguage).stream ()
				.flatMap (fileCompileInfo -> {
					IFile file = fileCompileInfo.getFile ();
					if (file == null) {
						return Stream.empty ();
					}

					IPath fullPath = file.getLocation ();
					if (fullPath == null) {
						return Stream.empty ();
					}
					// The wrapper holds the OS-specific absolute path of the file, marked as
					// changed.
					return Stream.of (new DeltaFileWrapper (new ParserPath (fullPath.toOSString ()), DeltaFileKind.CHANGED));
				})
				.collect (Collectors.toSet ());

		return changedFilesWrapper;
	}
}
