/*
 * Contract for the object that AIHostContributorManager creates from the extension point's class
 * attribute; callers in this plugin reach the AI features only through it. It covers editor and
 * file notifications, console and view identifiers, content-assist hooks, preference-change
 * callbacks, problem and failure handling, live-preview description requests and MCP directories.
 * The methods return plain platform types or Object, so this contract does not depend on the
 * implementation's own classes.
 */
package ro.evvono.dvt.ai;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public interface IAIHostContributor {

	void addEditorHotspot(IFile file, int index);

	void addRecentFile(String filePath);

	List<Boolean> areFilesProtected(List<String> filenames, IProject project);

	String getChatViewId();

	String getNodeRuntimeId();

	String getMainConsoleContent();

	String getAIToolsConsoleContent();

	boolean isAICodeCompletionProcessorAndListener(IContentAssistProcessor aCompletionProcessor);

	ICompletionProposal[] computeCompletionProposalsForAIAssistantPage(IContentAssistProcessor aCompletionProcessor,
			ITextViewer viewer, int offset);

	/**
	 * Returns the combined content-assist processor and completion listener type from this
	 * package, so one object can serve both roles.
	 */
	ICompletionProcessorAndListener getCodeCompletionProcessorAndListener();

	boolean isAIModelsAvailable();
	
	/**
	 * SendKeyPrefChangeListener calls this only after the new stored string differs from the old
	 * one and has been parsed into a constant.
	 */
	void sendKeyPreferenceChange(ChatSendKeyPref newPref);

	void autoContextPreferenceChange(boolean isAutoContextEnabled);

	void notifyIncrementalLintDone(IProject project, List<String> absolutePaths);

	List<String> getBlueprintsForProblem(String problem);
	
	List<String> getVerissimoBlueprintsForHit();

	void autocorrectProblem(IMarker marker, String title, String prompt);

	Object autocorrectVerissimoFailure(List<?> hit, List<?> candidates, BooleanSupplier updateProgress, String title);

	void explainProblem(IMarker marker, String prompt);

	void explainVerissimoFailure(Object hit);

	void generateSpecadorLivePreviewDescription(String path, String description, String elementId);

	void brushUpSpecadorLivePreviewDescription(String path, String description, String briefDescription,
			String elementId);

	void improveSpecadorLivePreviewDescription(String fileName, String userPrompt, String userDescription);

	void stopSpecadorLivePreviewDescription(long projectId);

	File getMcpLogsDir();

	File getMcpRegistryDir();

	void invalidateAIToolsRegistryCache();

	void saveSpecadorLivePreviewDescriptions(IRfNamedElement resultData, Object[] descrInfo, SpecadorModel sModel);
}
