/*
 * Default methods build callbacks that gather incremental-build information from each
 * single-language project inside a mixed-language project. Each callback does its work when
 * invoked, not when created, so it reflects the delta at that moment. One callback collects the
 * parser-path delta files into a set, and the other joins each project's delta log into one
 * string.
 */
package ro.evvono.dvt.ui.reportissue;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.IIncrementalDeltaContainer;
import ro.evvono.dvt.model.reflection.IIncrementalDeltaContainer.LogOption;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

interface IIncrementalInfoCallbackFactoryCommon {
	
	default IncrementalDeltaFilesCallback createIncrementalDeltaFilesCallback(RfMixedLangProject rfMixedLangProject) {
		return () -> {
			Set<DeltaFileWrapper> deltaFiles = new HashSet<>();
			extractDeltaFiles(rfMixedLangProject, deltaFiles);
			return deltaFiles;
		};
	}
	
	default void extractDeltaFiles(RfMixedLangProject rfMixedLangProject, Set<DeltaFileWrapper> deltaFiles) {
		// A null project gives an empty set rather than an error.
		if (rfMixedLangProject == null) {
			return;
		}
		
		// Projects without a delta container are skipped; a file found in several projects appears
		// once, by set equality.
		for (IRfSingleLangProject rfProject : rfMixedLangProject.getSingleLangProjects()) {
			IIncrementalDeltaContainer incrementalDeltaContainer = rfProject.getIncrementalDeltaContainer();
			if (incrementalDeltaContainer == null) {
				continue;
			}
			deltaFiles.addAll(incrementalDeltaContainer.getDeltaFilesParserPath(true));
		}
	}
	
	default IncrementalDeltaInfoCallback createIncrementalDeltaInfoCallback(RfMixedLangProject rfMixedLangProject) {
		return () -> {
			StringBuilder deltaInfoBuilder = new StringBuilder();
			for (IRfSingleLangProject rfProject : rfMixedLangProject.getSingleLangProjects()) {
				IIncrementalDeltaContainer incrementalDeltaContainer = rfProject.getIncrementalDeltaContainer();
				if (incrementalDeltaContainer == null) {
					continue;
				}
				
				// Logs everything except the named-element snapshots before and after the
				// incremental build and the changed type names; null or empty logs add nothing.
				String projectDeltaInfo = incrementalDeltaContainer.logDelta(LogOption.ALL
						.exclude(LogOption.BEFORE_INCREMENTAL_NAMED_ELEMENTS)
						.exclude(LogOption.AFTER_INCREMENTAL_NAMED_ELEMENTS)
						.exclude(LogOption.CHANGED_TYPE_NAMES));
				if (projectDeltaInfo != null && projectDeltaInfo.isEmpty() == false) {
					deltaInfoBuilder.append(projectDeltaInfo);
				}
			}
			return deltaInfoBuilder.toString();
		};
	}
	
}
