/*
 * Helpers for the full-elaboration command. computeChangedFiles groups the project's currently
 * edited files by language kind. performFullDesignElaboration takes that grouping, decides whether
 * to elaborate directly, and notifies the build listeners.
 */
package ro.evvono.dvt.elaboration;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

public class FullElabUtils {

	public static void performFullDesignElaboration(EnumMap<LanguageKind, Set<FileCompileInfo>> changedFiles, IProject project) {
		try {
			Set<FileCompileInfo> changedVLOGFiles = changedFiles.get(LanguageKind.VLOG);
			Set<FileCompileInfo> changedVHDLFiles = changedFiles.get(LanguageKind.VHDL);
			
			// A direct FULL elaboration runs only when neither VLOG nor VHDL has changed files.
			// For example, one edited VLOG file gives {VLOG: {file}}, so this call is skipped and
			// only the notification below runs with that set.
			if ((changedVLOGFiles == null || changedVLOGFiles.isEmpty()) 
					&& (changedVHDLFiles == null || changedVHDLFiles.isEmpty())) {
				RfMixedLangManager.getInstance().incrementalElaborate(project, IncrementalElaborationKind.FULL);
			}
			
			// Listeners are notified in both cases, always with the FULL kind and the same map.
			DVTMixedLangModelManager.getInstance().notifyBuildListenersMixedLangPostIncrementalBuild(
					project, 
					changedFiles, 
					IncrementalElaborationKind.FULL);
		} catch (Exception e) {
			// Cancellation ends quietly without logging; any other exception is logged.
			if (e instanceof BuildCancelException) {
				return;
			}
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	public static EnumMap<LanguageKind, Set<FileCompileInfo>> computeChangedFiles(IProject project) {
		List<IFile> currentlyEditedFiles = Utils.getCurrentlyEditedFiles();
		
		// Null propagates to the caller, which then does nothing; an empty list instead yields an
		// empty map.
		if (currentlyEditedFiles == null) {
			return null;
		}
		
		EnumMap<LanguageKind, Set<FileCompileInfo>> changedFiles = new EnumMap<>(LanguageKind.class);
		
		currentlyEditedFiles.stream()
			.filter(f -> project.equals(f.getProject()))
			.forEach(f -> {
				String editorIdOrLanguageSyntax = PropertiesManager.getSessionProperty(f, PropertyTypes.QN_IMPORTED_FILE);
				
				if (editorIdOrLanguageSyntax == null) {
					// Files without this session property are left out of the result.
					return;
				}
				
				IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.from(editorIdOrLanguageSyntax);
				
				// The property may be an editor id or a language syntax name; files whose value
				// LanguageSyntax.from maps to null are skipped.
				if (languageSyntax == null) {
					return;
				}
				
				Set<FileCompileInfo> langChangedFiles = changedFiles.get(languageSyntax.languageKind);
				
				// Sets are created lazily, so a language kind is a key only if at least one file
				// of that language matched.
				if (langChangedFiles == null) {
					langChangedFiles = new HashSet<>();
					changedFiles.put(languageSyntax.languageKind, langChangedFiles);
				}
				
				langChangedFiles.add(new FileCompileInfo(f));
			});
		
		return changedFiles;
	}
}
