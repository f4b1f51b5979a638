package ro.evvono.dvt.ui.views;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;

/**
 * This class needs to be implemented by all classes which want
 * to have a callback called each time a build is performed
 */
public interface IBuildEventManagerListener {

	/** 
	 * Performs actions after the entire project is built.
	 * @param project
	 */
	void notifyFullBuild(IProject project);
	
	/**
	 * Performs actions after the project is built incrementally.
	 * @param project
	 * @param changes
	 * @param viewIds 
	 */
	void notifyIncrementalBuild(IProject project,Map<LanguageKind, Set<FileCompileInfo>> changes, Set<String> viewIds);
	
	/**
	 * Performs actions after the project was cleaned.
	 * @param project
	 */
	void notifyCleanBuild(IProject project);


}
