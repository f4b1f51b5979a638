/*
 * Declares the JSON-RPC calls the plugin sends to the AI core, through LSP4J annotations. Each
 * method name becomes the remote method name. Methods marked @JsonNotification are one-way
 * messages with no reply, while @JsonRequest methods wait for the core's answer; some of those
 * answers are typed and others are Void. EditorSession reaches this interface through the AI
 * manager's host to cancel a streaming message.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.model.params.AssistantMessageParams;
import ro.evvono.dvt.ai.model.params.AutoContextChangeParams;
import ro.evvono.dvt.ai.model.params.GetSettingValueParams;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.ai.model.params.ModifySettingValueParams;
import ro.evvono.dvt.ai.model.params.OnDidSaveUserFileParams;
import ro.evvono.dvt.ai.model.params.SaveSessionAsBlueprintParams;
import ro.evvono.dvt.ai.model.params.SetCurrentLanguageModelParams;
import ro.evvono.dvt.ai.model.params.StartNewSessionParams;
import ro.evvono.dvt.ai.model.params.UpdateCoreLicenseStateParams;
import ro.evvono.dvt.ai.model.responses.GetAvailableLanguageModelsResponse;
import ro.evvono.dvt.ai.model.responses.GetSessionBlueprintsResponse;
import ro.evvono.dvt.ai.model.responses.GetSettingValueResponse;
import ro.evvono.dvt.ai.model.responses.InlineCompletionResponse;

public interface ICore
{
	// ----- Session -----

	@JsonNotification
	CompletableFuture<Void> browseSessionHistory();

	/**
	 * EditorSession.stopGeneration sends this with the message and session ids recorded for that
	 * session.
	 */
	@JsonNotification
	CompletableFuture<Void> assistantMessageStreamCancel(AssistantMessageParams params);

	@JsonRequest
	CompletableFuture<GetSessionBlueprintsResponse> getSessionBlueprints();

	/**
	 * A request, not a notification, so the returned future completes only when the core has
	 * answered.
	 */
	@JsonRequest
	CompletableFuture<Void> startNewSession(StartNewSessionParams params);

	@JsonNotification
	CompletableFuture<Void> showLastChatSession();

	@JsonNotification
	CompletableFuture<Void> saveSessionAsBlueprint(SaveSessionAsBlueprintParams params);

	@JsonNotification
	CompletableFuture<Void> createNewBlueprint();

	@JsonNotification
	CompletableFuture<Void> createNewSnippet();

	@JsonRequest
	CompletableFuture<GetAvailableLanguageModelsResponse> getAvailableLanguageModels();

	@JsonNotification
	CompletableFuture<Void> setCurrentLanguageModel(SetCurrentLanguageModelParams params);

	@JsonNotification
	CompletableFuture<Void> focusInput();

	@JsonNotification
	CompletableFuture<Void> insertTextInPrompt(InsertTextInPromptParams params);

	@JsonNotification
	CompletableFuture<Void> onDidSaveUserFile(OnDidSaveUserFileParams params);

	@JsonNotification
	CompletableFuture<Void> updateCoreLicenseState(UpdateCoreLicenseStateParams params);

	/**
	 * Takes no parameters; the completion result comes back in the response.
	 */
	@JsonRequest
	CompletableFuture<InlineCompletionResponse> inlineCompletion();

	@JsonNotification
	CompletableFuture<Void> editCodeCompletionBlueprint();

	@JsonNotification
	CompletableFuture<Void> editPredefinedBlueprint();

	@JsonNotification
	CompletableFuture<Void> editPredefinedSnippet();

	@JsonNotification
	CompletableFuture<Void> autoContextChange(AutoContextChangeParams params);

	/**
	 * A Void request lets the caller wait until the core has applied the setting.
	 */
	@JsonRequest
	CompletableFuture<Void> modifySettingValue(ModifySettingValueParams params);

	@JsonRequest
	CompletableFuture<GetSettingValueResponse> getSettingValue(GetSettingValueParams params);
}
