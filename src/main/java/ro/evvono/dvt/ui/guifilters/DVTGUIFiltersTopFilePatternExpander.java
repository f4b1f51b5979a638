/*
 * Rewrites GUI filters in place so that top-file patterns in their path sets become concrete paths
 * of the files those tops include. Every pattern goes into one shared map keyed by a
 * StringMatcher. Each language project present in the workspace project then fills in that map.
 * Finally, each pattern with a non-empty result is swapped for its file paths.
 */
package ro.evvono.dvt.ui.guifilters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.utils.StringMatcher;

public class DVTGUIFiltersTopFilePatternExpander {

	public static void expand(List<GUIFilter> guiFilters, IProject project) {
		
		// A null or closed project leaves the filters unchanged.
		if(project==null || !project.isOpen()) {
			return;
		}
		
		Map<StringMatcher, Set<String>> computedIncludedFilesByTopFile = new HashMap<>();
		
		for (GUIFilter guiFilter : guiFilters) {
			PathSet pathSet = guiFilter.getPathSet();
			if(pathSet== null) {
				continue;
			}
			Set<String> patterns = pathSet.getPathTopFilePatterns();
			for (String pattern : patterns) {
				computedIncludedFilesByTopFile.put(new StringMatcher(pattern, false, false, true), new HashSet<>());
			}
		}
		List<String> langIds = Arrays.asList("ro.evvono.edt.enature", 
				"ro.evvono.slndt.slnnature", "ro.evvono.msdldt.msdlnature", "ro.evvono.pssdt.pssnature", 
				"ro.evvono.vlogdt.VlogNature", "ro.evvono.vhdldt.VhdlNature", "ro.evvono.dvt.cdt.cppnature");
		
		for (String langId : langIds) {
			// Languages whose nature the project lacks are skipped.
			if(!DVTNature.hasNature(project, langId)) {
				continue;
			}
			IRfSingleLangProject rfsingleLangProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, langId, true);
			if(rfsingleLangProject==null) {
				continue;
			}
			rfsingleLangProject.computeFilesIncludedByMatchingTop(computedIncludedFilesByTopFile);
		}
		
		// Replace each top file pattern that matched files with the files it includes
		for (GUIFilter guiFilter : guiFilters) {
			PathSet pathSet = guiFilter.getPathSet();
			if(pathSet== null) {
				continue;
			}
			Iterator<String> itr = pathSet.getPathTopFilePatterns().iterator();
			while(itr.hasNext()) {
				String topFilePattern = itr.next();
				// Patterns that matched no files stay as patterns and are not replaced.
				if(computedIncludedFilesByTopFile.get(new StringMatcher(topFilePattern, false, false, true)).isEmpty()) {
					continue;
				}
				// Removal goes through the iterator so the pattern set can shrink during the loop;
				// the included files are then added as plain paths.
				itr.remove();
				for (String filePath : computedIncludedFilesByTopFile.get(new StringMatcher(topFilePattern, false, false, true))) {
					pathSet.addPath(filePath);
				}
			}
		}
	}
}
