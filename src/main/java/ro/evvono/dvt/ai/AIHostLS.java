/*
 * Implements IHost by forwarding each host request to the AIHostAPI method of the same name,
 * reached through AIHostAPI.INSTANCE and handed to AIHostExecutor.INSTANCE.run. Requests that
 * carry a parameter object pass it to run along with the method reference. Parameterless requests
 * use the single-argument form of run. Most methods return the future that run produces, so the
 * caller's result comes through the executor. Six notification-style methods (log,
 * executeCodeAction, sessionChanged, showProtectedFileAccessNotification, showCurrentModelInfo,
 * stopProgressIndicator) drop run's result and return a future created locally instead. The only
 * state is an ICore reference set and read through its accessors.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;

import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.responses.SSClipboardResponse;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;

/**
 * Apart from core, each IHost call is mapped one-to-one onto an AIHostAPI method reference with
 * the same name, except showCurrentModelInfo, whose target is named differently.
 */
public class AIHostLS implements IHost {

    /**
     * Starts as null and changes only through setCore; none of the request methods below read it,
     * so replacing it does not change how calls are dispatched.
     */
    private ICore core;

    public ICore getCore() {
        return core;
    }

    public void setCore(ICore core) {
        this.core = core;
    }

    @Override
    public CompletableFuture<Void> log(
        ro.evvono.dvt.ai.model.params.LogParams params) {
        // The reference AIHostAPI.INSTANCE::log binds to the INSTANCE object when this line runs,
        // and run receives it together with params; whatever run returns is not kept.
        AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::log, params);
        // Callers get a new future created here, not linked to the dispatched call, and nothing in
        // this class completes it, so actions chained on it are not tied to when log finishes.
        return new CompletableFuture<>();
    }

    @Override
    public CompletableFuture<Void> executeCodeAction(
        ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams params) {
        // Same shape as log: params reach executeCodeAction through the executor, and the
        // executor's result is dropped in favour of the local future returned next.
        AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::executeCodeAction, params);
        return new CompletableFuture<>();
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.ShowHostSessionResponse> showSession(
        ro.evvono.dvt.ai.model.params.ShowHostSessionParams params) {
        // Returns run's future directly, so the ShowHostSessionResponse reaches the caller only
        // through that future; every method that returns run's result follows this pattern.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showSession, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.GetEnvVarResponse> getEnvVar(
        ro.evvono.dvt.ai.model.params.GetEnvVarParams params) {
        // The params object is passed on unchanged; this class does no null or content checks, so
        // a null params goes to run as null.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getEnvVar, params);
    }

    @Override
    public CompletableFuture<Void> sessionChanged() {
        // With no parameter object, the single-argument overload of run is chosen; its result is
        // again not returned to the caller.
        AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::sessionChanged);
        return new CompletableFuture<>();
    }

    @Override
    public CompletableFuture<Void> showProtectedFileAccessNotification(
        ro.evvono.dvt.ai.model.params.ShowProtectedFileAccessParams params) {
        // Notification-style as well: the executor's result is discarded and a fresh future is
        // returned below.
        AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showProtectedFileAccessNotification,
                                    params);
        return new CompletableFuture<>();
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.FindFilesResponse> findFiles(
        ro.evvono.dvt.ai.model.params.FindFilesParams params) {
        // The file operations from here (find, read, write, delete, open, create directory) each
        // pass their params straight to the matching AIHostAPI method and return run's future
        // typed with that method's response.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::findFiles, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.ReadFileResponse> readFile(
        ro.evvono.dvt.ai.model.params.ReadFileParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::readFile, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.WriteFileResponse> writeFile(
        ro.evvono.dvt.ai.model.params.WriteFileParams params) {
        // Write, delete and create-directory requests differ from read only in their AIHostAPI
        // target and response type; the dispatch path is identical.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::writeFile, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.DeleteFileResponse> deleteFile(
        ro.evvono.dvt.ai.model.params.DeleteFileParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::deleteFile, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.OpenFileResponse> openFile(
        ro.evvono.dvt.ai.model.params.OpenFileParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::openFile, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.CreateDirectoryResponse> createDirectory(
        ro.evvono.dvt.ai.model.params.CreateDirectoryParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::createDirectory, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.CodeSnippet> solveSnippetSelected(
        ro.evvono.dvt.ai.model.params.SSSelectedParams params) {
        // The solveSnippet family begins here; each member differs only in parameter and result
        // type, forwarding params as they are and returning run's future.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetSelected, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.CodeSnippetList> solveSnippetExamplesOf(
        ro.evvono.dvt.ai.model.params.SSExamplesOfParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetExamplesOf, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.CodeSnippetList> solveSnippetUsagesOf(
        ro.evvono.dvt.ai.model.params.SSUsagesOfParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetUsagesOf, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.OutlineResult> solveSnippetOutlineOfSelected(
        ro.evvono.dvt.ai.model.params.SSOutlineOfSelectedParams params) {
        // The result type here is OutlineResult, while the symbol outline request below returns
        // SSSymbolOutlineResponse, which lives in the params package rather than responses.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetOutlineOfSelected,
                                           params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.params.SSSymbolOutlineResponse> solveSnippetSymbolOutline(
        ro.evvono.dvt.ai.model.params.SSSymbolOutlineParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetSymbolOutline, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.SSSymbolFilenameResponse> solveSnippetSymbolFilename(
        ro.evvono.dvt.ai.model.params.SSSymbolFilenameParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetSymbolFilename, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.SSFilenameOfSelectedFileResonse> solveSnippetFilenameOfSelectedFile() {
        // Parameterless query, so the single-argument run overload is used and its future is
        // returned directly.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetFilenameOfSelectedFile);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.SSLanguageResponse> solveSnippetLanguage() {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetLanguage);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse> solveSnippetProblemsFromSelected(
        ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetProblemsFromSelected,
                                           params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.MultiRootTree> solveSnippetDHVHContext(
        ro.evvono.dvt.ai.model.params.SSDHVHContextParams params) {
        // MultiRootTree is returned as produced by the AIHostAPI handler; nothing in this class
        // reshapes it.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetDHVHContext, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.CodeSnippetList> solveSnippetEditorsHotspots(
        ro.evvono.dvt.ai.model.params.SSEditorsHotspotsParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetEditorsHotspots, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.SSDependenciesOfResponse> solveSnippetDependenciesOfSelected(
        ro.evvono.dvt.ai.model.params.SSDependenciesOfSelectedParams params) {
        // The selected-code and symbol variants share SSDependenciesOfResponse as their result
        // type but take different params types and target different AIHostAPI methods.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetDependenciesOfSelected,
                                           params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.SSDependenciesOfResponse> solveSnippetDependenciesOfSymbol(
        ro.evvono.dvt.ai.model.params.SSDependenciesOfSymbolParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetDependenciesOfSymbol,
                                           params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.CodeSnippetList> solveSnippetSymbol(
        ro.evvono.dvt.ai.model.params.SSSymbolParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetSymbol, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.SSNameOfSelectedContainerResponse> solveSnippetNameOfSelectedContainer() {
        // The container name and kind requests take no input and use the single-argument run form.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetNameOfSelectedContainer);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.SSKindOfSelectedContainerResponse> solveSnippetKindOfSelectedContainer() {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetKindOfSelectedContainer);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.CodeSnippetList> solveSymbol(
        ro.evvono.dvt.ai.model.params.SolveSymbolParams params) {
        // Though not prefixed with solveSnippet, solveSymbol uses the same forwarding and returns
        // a CodeSnippetList future.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSymbol, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.GetSymbolsForAutocompleteResponse> getSymbolsForAutocomplete(
        ro.evvono.dvt.ai.model.params.GetSymbolsForAutocompleteParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getSymbolsForAutocomplete, params);
    }

    @Override
    public CompletableFuture<java.lang.Void> assistantMessageStart(
        ro.evvono.dvt.ai.model.params.AssistantMessageStartParams params) {
        // Unlike the notification methods above, the assistant message start, stream and stop
        // calls return run's Void future, so callers can chain on the executor's future for each
        // step.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::assistantMessageStart, params);
    }

    @Override
    public CompletableFuture<java.lang.Void> assistantMessageStream(
        ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::assistantMessageStream, params);
    }

    @Override
    public CompletableFuture<java.lang.Void> assistantMessageStop(
        ro.evvono.dvt.ai.model.params.AssistantMessageStopParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::assistantMessageStop, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.GetSettingValueResponse> getSettingValue(
        ro.evvono.dvt.ai.model.params.GetSettingValueParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getSettingValue, params);
    }

    @Override
    public CompletableFuture<Void> showCurrentModelInfo(
        ro.evvono.dvt.ai.model.params.ShowCurrentModelInfoParams params) {
        // The interface name showCurrentModelInfo maps onto AIHostAPI's
        // showCurrentModelInformation; run's result is discarded and a new future is returned
        // below.
        AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showCurrentModelInformation, params);
        return new CompletableFuture<>();
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.ShowInputBoxResponse> showInputBox(
        ro.evvono.dvt.ai.model.params.ShowInputBoxParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showInputBox, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.ShowDropdownPickerResponse> showDropdownPicker(
        ro.evvono.dvt.ai.model.params.ShowDropdownPickerParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::showDropdownPicker, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.CopilotModelsResponse> copilotModels() {
        // No params, so the one-argument run form is used; the CopilotModelsResponse arrives
        // through the returned future.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::copilotModels);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.GetActiveEditorInfoResponse> getActiveEditorInfo(
        ro.evvono.dvt.ai.model.params.GetActiveEditorInfoParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getActiveEditorInfo, params);
    }

    @Override
    public CompletableFuture<ro.evvono.dvt.ai.model.responses.GetLanguageInfoResponse> getLanguageInfo(
        ro.evvono.dvt.ai.model.params.GetLanguageInfoParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::getLanguageInfo, params);
    }

    @Override
    public CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeBeforeSelection(
        SSCodeBeforeAfterSelectionParams params) {
        // Before and after selection share one params and response type; only the AIHostAPI target
        // differs, so the method reference alone decides the direction.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetCodeBeforeSelection,
                                           params);
    }

    @Override
    public CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeAfterSelection(
        SSCodeBeforeAfterSelectionParams params) {
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetCodeAfterSelection,
                                           params);
    }

    @Override
    public CompletableFuture<SSClipboardResponse> solveSnippetClipboard() {
        // Clipboard content is fetched with no input, through the parameterless run form.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::solveSnippetClipboard);
    }

    @Override
    public CompletableFuture<Void> startProgressIndicator(
        ro.evvono.dvt.ai.model.params.StartProgressIndicatorParams params) {
        // startProgressIndicator returns run's future, while stopProgressIndicator below returns a
        // locally created one instead.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::startProgressIndicator, params);
    }

    @Override
    public CompletableFuture<Void> stopProgressIndicator() {
        // The single-argument run form is used and its result dropped, so the returned future is
        // independent of the stop call.
        AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::stopProgressIndicator);
        return new CompletableFuture<>();
    }

    @Override
    public CompletableFuture<java.lang.Void> modifySettingValue(
        ro.evvono.dvt.ai.model.params.ModifySettingValueParams params) {
        // Returns run's future, matching getSettingValue, so a caller can read a setting again
        // after this future completes.
        return AIHostExecutor.INSTANCE.run(AIHostAPI.INSTANCE::modifySettingValue, params);
    }

}
