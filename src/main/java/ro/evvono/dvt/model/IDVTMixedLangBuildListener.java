/*
 * Receives callbacks after a mixed-language build. Full and incremental builds each have a
 * pre-elaboration hook and a post-elaboration hook; the post-elaboration hooks default to empty
 * bodies, so implementers only need to supply the pre-elaboration ones.
 */
package ro.evvono.dvt.model;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.ChecksKindWrapper;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;

public interface IDVTMixedLangBuildListener {

	void postMixedLangFullBuildPreElab(IProject fProject);
	
	default void postMixedLangFullBuildPostElab(IProject fProject) {};

	/**
	 * changes maps each language kind to its set of changed files; a FileCompileInfo whose file is
	 * null always reports false from isIncrCompiled.
	 */
	void postIncrementalBuild(IProject fProject, Map<LanguageKind, Set<FileCompileInfo>> changes);

	void postMixedLangIncrementalBuildPreElab(IProject fProject, Map<LanguageKind, Set<FileCompileInfo>> changes,
			Set<String> updateViewIds);
	
	default void postMixedLangIncrementalBuildPostElab(IProject fProject, Map<LanguageKind, Set<FileCompileInfo>> changes,
			Set<String> updateViewIds) {};

	void postBuildConfigIncrementalBuild(IProject project);

	IRfSingleLangProject getRfProject(IProject fProject);

	void performExtendedChecks(IProject fProject, ChecksKindWrapper checksKindWrapper);
}
