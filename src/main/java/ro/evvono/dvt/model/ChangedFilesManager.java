package ro.evvono.dvt.model;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IReflectionContributor;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Collects file changes that arrive during a build so they can be processed after a cancel.
 */
public class ChangedFilesManager {

	/**
	 * This is a buffer for storing changes when some files suddenly gets
	 * changed while parsing them. This buffer will be then released for change
	 * processing when received a cancel event.
	 * */
	private Set<FileCompileInfo> backlogElements = new LinkedHashSet<FileCompileInfo>();

	public void addBacklogElements(Set<FileCompileInfo> paramChangedElements) {
		backlogElements.addAll(paramChangedElements);
	}
	
	/**
     * Discover the active build job and cancel it.
     *
     */
	
	public static void cancelBuildJob() {
        // Manual builds are searched first; auto builds are used only when no manual build job
        // exists. Only the first job found is considered.
        Job[] activeBuildJob = Job.getJobManager().find(ResourcesPlugin.FAMILY_MANUAL_BUILD);
        if(activeBuildJob == null || activeBuildJob.length == 0) {
            activeBuildJob = Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD);
        }

        if(activeBuildJob != null && activeBuildJob.length != 0  && activeBuildJob[0] != null) {
        	Job buildJob = activeBuildJob[0];

        	// Jobs carrying the builder's kind property are retryable builds and are left running.
        	if(buildJob.getProperty(DVTMixedLangBuilder.BUILD_KIND_QNAME) != null) {
            	// the property was set by our builder and we don't want to cancel
            	// retryable builds because they don't give up and will restart 
            	// immediately making this task skipped.
        		return;
        	}

        	buildJob.cancel();
        }
	}
	
	public void clear() {
		backlogElements.clear();
	}
	
	public Set<FileCompileInfo> getBacklogElements() {
		// Returns the live set, not a copy; callers share its state.
		return backlogElements;
	}

	/**
     * Called when a cancel request on NC is detected. 
     * 
     * @param filesUndergoingIncremental
     * @param languageKind
     * @param project
     * @param monitor
     * @param changedFiles
     */
    public static void handleCanceledIncremental(Set<FileCompileInfo> filesUndergoingIncremental, LanguageKind languageKind, IProject project, IProgressMonitor monitor, Map<LanguageKind, Set<FileCompileInfo>> changedFiles) {
        // Nothing to hand back when no files were being compiled.
        if(filesUndergoingIncremental == null || filesUndergoingIncremental.isEmpty()) {
        	return;
        }

        // Editor documents are looked up once so unsaved contents can be passed to each
        // contributor.
        Map<ParserPath, IDocument> documentsInEditors = DVTFileUtils.getInstance().evalNonFileBufferParserPathDocuments();

        try {
            Map<IReflectionContributor, Set<FileCompileInfo>> changedElementsMap = RfMixedLangManager.getInstance().getBacklogElements(project);
            for (Map.Entry<IReflectionContributor, Set<FileCompileInfo>> entry: changedElementsMap.entrySet()) {
                Set<FileCompileInfo> changedElements = entry.getValue();
                if(changedElements != null && !changedElements.isEmpty()) {
                    IReflectionContributor contributor = entry.getKey();
                    for (FileCompileInfo changedElement : changedElements) {
                        // Files already in this build are skipped here; they are returned to the
                        // backlog in the finally block.
                        if(!filesUndergoingIncremental.contains(changedElement)) {
                            //the file was not processed in this build. So we try to process the element later
                            changedFiles.computeIfAbsent(LanguageKind.from(contributor.getNature()), x -> new LinkedHashSet<FileCompileInfo>()).add(changedElement);
                            //next line is wrong - should not scan for parsePaths
                            ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(changedElement.getFile());
                            contributor.cbIncrementalBuild(monitor, changedElement, documentsInEditors.get(parserPath), project);
                        }
                    }
                }
            }
        } finally {
            //flush all the backlog changes and release the elements in undergoing compile
            IReflectionContributor fileContributor = RfMixedLangManager.getInstance().getEnabledContributor(project, languageKind);
            // The finally block runs even if reprocessing throws, so in-flight files are always
            // queued again when a contributor is enabled. If none is enabled for this language,
            // they are dropped.
            if(fileContributor != null) {
                for (FileCompileInfo compileInfo : filesUndergoingIncremental) {
                    fileContributor.addBacklogElement(project, compileInfo);
                }
            }
        }
    }
}
