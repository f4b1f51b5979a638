/*
 * Declares the JSON-RPC messages one side of an LSP4J connection can receive, covering logging,
 * progress, settings, files, user prompts, snippet lookups and assistant message output. Methods
 * marked @JsonNotification are one-way messages with no response. Methods marked @JsonRequest send
 * an id, and their future completes when the matching response comes back. With no explicit name
 * in the annotation, LSP4J uses the Java method name as the wire method name. Renaming a method
 * here therefore changes the protocol, and both ends must be changed together.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.params.AssistantMessageStartParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStopParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams;
import ro.evvono.dvt.ai.model.params.CreateDirectoryParams;
import ro.evvono.dvt.ai.model.params.DeleteFileParams;
import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;
import ro.evvono.dvt.ai.model.params.FindFilesParams;
import ro.evvono.dvt.ai.model.params.GetActiveEditorInfoParams;
import ro.evvono.dvt.ai.model.params.GetEnvVarParams;
import ro.evvono.dvt.ai.model.params.GetLanguageInfoParams;
import ro.evvono.dvt.ai.model.params.GetSettingValueParams;
import ro.evvono.dvt.ai.model.params.GetSymbolsForAutocompleteParams;
import ro.evvono.dvt.ai.model.params.LogParams;
import ro.evvono.dvt.ai.model.params.ModifySettingValueParams;
import ro.evvono.dvt.ai.model.params.OpenFileParams;
import ro.evvono.dvt.ai.model.params.ReadFileParams;
import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.params.SSDHVHContextParams;
import ro.evvono.dvt.ai.model.params.SSDependenciesOfSelectedParams;
import ro.evvono.dvt.ai.model.params.SSDependenciesOfSymbolParams;
import ro.evvono.dvt.ai.model.params.SSEditorsHotspotsParams;
import ro.evvono.dvt.ai.model.params.SSExamplesOfParams;
import ro.evvono.dvt.ai.model.params.SSOutlineOfSelectedParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;
import ro.evvono.dvt.ai.model.params.SSSelectedParams;
import ro.evvono.dvt.ai.model.params.SSSymbolFilenameParams;
import ro.evvono.dvt.ai.model.params.SSSymbolOutlineParams;
import ro.evvono.dvt.ai.model.params.SSSymbolOutlineResponse;
import ro.evvono.dvt.ai.model.params.SSSymbolParams;
import ro.evvono.dvt.ai.model.params.SSUsagesOfParams;
import ro.evvono.dvt.ai.model.params.ShowCurrentModelInfoParams;
import ro.evvono.dvt.ai.model.params.ShowDropdownPickerParams;
import ro.evvono.dvt.ai.model.params.ShowHostSessionParams;
import ro.evvono.dvt.ai.model.params.ShowInputBoxParams;
import ro.evvono.dvt.ai.model.params.ShowProtectedFileAccessParams;
import ro.evvono.dvt.ai.model.params.SolveSymbolParams;
import ro.evvono.dvt.ai.model.params.StartProgressIndicatorParams;
import ro.evvono.dvt.ai.model.params.WriteFileParams;
import ro.evvono.dvt.ai.model.responses.CopilotModelsResponse;
import ro.evvono.dvt.ai.model.responses.CreateDirectoryResponse;
import ro.evvono.dvt.ai.model.responses.DeleteFileResponse;
import ro.evvono.dvt.ai.model.responses.FindFilesResponse;
import ro.evvono.dvt.ai.model.responses.GetActiveEditorInfoResponse;
import ro.evvono.dvt.ai.model.responses.GetEnvVarResponse;
import ro.evvono.dvt.ai.model.responses.GetLanguageInfoResponse;
import ro.evvono.dvt.ai.model.responses.GetSettingValueResponse;
import ro.evvono.dvt.ai.model.responses.GetSymbolsForAutocompleteResponse;
import ro.evvono.dvt.ai.model.responses.OpenFileResponse;
import ro.evvono.dvt.ai.model.responses.ReadFileResponse;
import ro.evvono.dvt.ai.model.responses.SSClipboardResponse;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;
import ro.evvono.dvt.ai.model.responses.SSDependenciesOfResponse;
import ro.evvono.dvt.ai.model.responses.SSFilenameOfSelectedFileResonse;
import ro.evvono.dvt.ai.model.responses.SSKindOfSelectedContainerResponse;
import ro.evvono.dvt.ai.model.responses.SSLanguageResponse;
import ro.evvono.dvt.ai.model.responses.SSNameOfSelectedContainerResponse;
import ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse;
import ro.evvono.dvt.ai.model.responses.SSSymbolFilenameResponse;
import ro.evvono.dvt.ai.model.responses.ShowDropdownPickerResponse;
import ro.evvono.dvt.ai.model.responses.ShowHostSessionResponse;
import ro.evvono.dvt.ai.model.responses.ShowInputBoxResponse;
import ro.evvono.dvt.ai.model.responses.WriteFileResponse;

public interface IHost {

	// notification messages
	@JsonNotification
	CompletableFuture<Void> log(LogParams params);

	/**
	 * Sent as a notification, so the returned future never carries a result from the other side
	 * and no failure is reported back.
	 */
	@JsonNotification
	CompletableFuture<Void> executeCodeAction(ExecuteCodeActionHostParams params);

	/**
	 * Has no parameters, so only the fact that the session changed is signalled and the receiver
	 * must fetch any details itself.
	 */
	@JsonNotification
	CompletableFuture<Void> sessionChanged();

	@JsonNotification
	CompletableFuture<Void> showCurrentModelInfo(ShowCurrentModelInfoParams params);

	@JsonNotification
	CompletableFuture<Void> showProtectedFileAccessNotification(ShowProtectedFileAccessParams params);

	/**
	 * Takes no parameters, so it cannot say which indicator to stop. It is a notification, unlike
	 * startProgressIndicator below, which is a request.
	 */
	@JsonNotification
	CompletableFuture<Void> stopProgressIndicator();

	// request messages

	@JsonRequest
	CompletableFuture<Void> modifySettingValue(ModifySettingValueParams params);

	/**
	 * A request, so the caller can wait for the reply before doing work that is reported through
	 * the indicator. That work is later closed with the notification stopProgressIndicator.
	 */
	@JsonRequest
	CompletableFuture<Void> startProgressIndicator(StartProgressIndicatorParams params);

	/**
	 * The reply type tells the caller how the session display request turned out.
	 */
	@JsonRequest
	CompletableFuture<ShowHostSessionResponse> showSession(ShowHostSessionParams params);

	/**
	 * Each file operation from here to writeFile is a request with its own response type, so the
	 * caller learns the outcome only by waiting on the future.
	 */
	@JsonRequest
	CompletableFuture<FindFilesResponse> findFiles(FindFilesParams params);

	@JsonRequest
	CompletableFuture<ReadFileResponse> readFile(ReadFileParams params);

	
	@JsonRequest
	CompletableFuture<DeleteFileResponse> deleteFile(DeleteFileParams params);

	@JsonRequest
	CompletableFuture<WriteFileResponse> writeFile(WriteFileParams params);

	/**
	 * Read-only lookup; settings are read here and changed through modifySettingValue, which
	 * completes with no value.
	 */
	@JsonRequest
	CompletableFuture<GetEnvVarResponse> getEnvVar(GetEnvVarParams params);

	@JsonRequest
	CompletableFuture<GetSettingValueResponse> getSettingValue(GetSettingValueParams params);

	/**
	 * Input prompts complete only when the reply message arrives, so a caller blocking on the
	 * future waits for as long as the receiving side takes to answer.
	 */
	@JsonRequest
	CompletableFuture<ShowInputBoxResponse> showInputBox(ShowInputBoxParams params);

	@JsonRequest
	CompletableFuture<ShowDropdownPickerResponse> showDropdownPicker(ShowDropdownPickerParams params);

	/**
	 * Returns a single CodeSnippet, while the examples, usages, hotspots and symbol lookups below
	 * return a CodeSnippetList.
	 */
	@JsonRequest
	CompletableFuture<CodeSnippet> solveSnippetSelected(SSSelectedParams params);

	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSnippetExamplesOf(SSExamplesOfParams params);

	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSnippetUsagesOf(SSUsagesOfParams params);

	@JsonRequest
	CompletableFuture<OutlineResult> solveSnippetOutlineOfSelected(SSOutlineOfSelectedParams params);

	/**
	 * Symbol outline and symbol filename lookups each have a dedicated response type rather than a
	 * snippet list.
	 */
	@JsonRequest
	CompletableFuture<SSSymbolOutlineResponse> solveSnippetSymbolOutline(SSSymbolOutlineParams params);

	@JsonRequest
	CompletableFuture<SSSymbolFilenameResponse> solveSnippetSymbolFilename(SSSymbolFilenameParams params);

	/**
	 * Parameterless lookups such as this one and solveSnippetLanguage can only answer from state
	 * already held by the receiving side.
	 */
	@JsonRequest
	CompletableFuture<SSFilenameOfSelectedFileResonse> solveSnippetFilenameOfSelectedFile();

	@JsonRequest
	CompletableFuture<SSLanguageResponse> solveSnippetLanguage();

	/**
	 * Unlike the other snippet lookups, this one answers with a MultiRootTree.
	 */
	@JsonRequest
	CompletableFuture<MultiRootTree> solveSnippetDHVHContext(SSDHVHContextParams params);

	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSnippetEditorsHotspots(SSEditorsHotspotsParams params);

	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSnippetSymbol(SSSymbolParams params);
	/**
	 * Returns the same list type as solveSnippetSymbol but takes SolveSymbolParams, so the two are
	 * separate wire methods with separate inputs.
	 */
	@JsonRequest
	CompletableFuture<CodeSnippetList> solveSymbol(SolveSymbolParams params);
	
	/**
	 * The dependency lookups for the selection and for a named symbol share
	 * SSDependenciesOfResponse and differ only in their parameter type.
	 */
	@JsonRequest
	CompletableFuture<SSDependenciesOfResponse> solveSnippetDependenciesOfSelected(SSDependenciesOfSelectedParams params);

	@JsonRequest
	CompletableFuture<SSDependenciesOfResponse> solveSnippetDependenciesOfSymbol(SSDependenciesOfSymbolParams params);

	@JsonRequest
	CompletableFuture<SSProblemsFromSelectedResponse> solveSnippetProblemsFromSelected(SSProblemsFromSelectedParams params);

	/**
	 * Code before and code after the selection use identical parameter and response types. Only
	 * the method name tells the receiver which side to return.
	 */
	@JsonRequest
	CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeBeforeSelection(SSCodeBeforeAfterSelectionParams codeBeforeAfterSelectionParams);

	@JsonRequest
	CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeAfterSelection(SSCodeBeforeAfterSelectionParams codeBeforeAfterSelectionParams);

	/**
	 * Clipboard and selected-container lookups take no parameters and rely on the receiver's
	 * current state.
	 */
	@JsonRequest
	CompletableFuture<SSClipboardResponse> solveSnippetClipboard();

	@JsonRequest
	CompletableFuture<SSNameOfSelectedContainerResponse> solveSnippetNameOfSelectedContainer();

	@JsonRequest
	CompletableFuture<SSKindOfSelectedContainerResponse> solveSnippetKindOfSelectedContainer();

	/**
	 * Autocomplete symbols are fetched with a request, so a completion list can only be built
	 * after the reply arrives.
	 */
	@JsonRequest
	CompletableFuture<GetSymbolsForAutocompleteResponse> getSymbolsForAutocomplete(GetSymbolsForAutocompleteParams params);

	@JsonRequest
	CompletableFuture<OpenFileResponse> openFile(OpenFileParams params);

	@JsonRequest
	CompletableFuture<CreateDirectoryResponse> createDirectory(CreateDirectoryParams params);

	/**
	 * Start, stream and stop of an assistant message are each requests completing with no value. A
	 * caller can await each reply before sending the next part of the same message.
	 */
	@JsonRequest
	CompletableFuture<Void> assistantMessageStart(AssistantMessageStartParams params);

	@JsonRequest
	CompletableFuture<Void> assistantMessageStream(AssistantMessageStreamParams params);

	@JsonRequest
	CompletableFuture<Void> assistantMessageStop(AssistantMessageStopParams params);

	/**
	 * Editor information is requested with explicit parameters rather than read from implicit
	 * state.
	 */
	@JsonRequest
	CompletableFuture<GetActiveEditorInfoResponse> getActiveEditorInfo(GetActiveEditorInfoParams getActiveEditorInfoParams);

	@JsonRequest
	CompletableFuture<GetLanguageInfoResponse> getLanguageInfo(GetLanguageInfoParams params);

	/**
	 * Parameterless request whose reply lists available models.
	 */
	@JsonRequest
	CompletableFuture<CopilotModelsResponse> copilotModels();

}
