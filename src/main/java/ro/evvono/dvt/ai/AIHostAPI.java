/*
 * Answers each call the core makes over the JSON-RPC connection, mostly by passing it to a manager
 * or solver and wrapping the result in the response type. Calls that show UI (model selection,
 * input box, picker, opening a file) run on the display thread through syncExec, so the calling
 * thread waits and reads the result filled in by the lambda. File calls resolve the core's path,
 * normalise it and report it to the protect manager, and after a change they refresh the
 * workspace. Snippet calls find the active editor, file and selection, and throw the typed
 * no-editor, no-selection or expansion-failure exceptions when one is missing. Setting calls
 * translate a setting id into a preference key and read or write it as text or as a switch.
 */
package ro.evvono.dvt.ai;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError;
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.model.AISettings;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.FileDetails;
import ro.evvono.dvt.ai.model.FileStats;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.exceptions.AIException;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AINoEditorException;
import ro.evvono.dvt.ai.model.exceptions.AINoSelectionException;
import ro.evvono.dvt.ai.model.exceptions.AISnippetExpansionFailureException;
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
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * The host side of the JSON-RPC connection: one method for each call the core makes, run by
 * {@link AIHostExecutor} on behalf of {@link AIHostLS}. Request methods take the cancellation
 * supplier and the params and return the response; a thrown exception becomes the error response
 * (an {@code AIException} carries its kind and message to the core).
 * <br>
 * Paths given by the core are absolute or relative to the active project. Every file read, written
 * or deleted here, and every file a snippet is taken from, goes through the protect rules first.
 */
public enum AIHostAPI {
	/**
	 * The only instance; the enum has no instance fields, only the static constants below, so
	 * calls on different threads share no mutable state here.
	 */
	INSTANCE;

	/**
	 * The two kinds that a non-empty params.kind is compared with in findFiles, also written into
	 * FileStats.kind when stats are asked for.
	 */
	private static final String FILE_KIND = "file";
	private static final String DIRECTORY_KIND = "directory";

	/**
	 * The status text that showSession sends back, chosen by whether EditorManager started the
	 * editor session.
	 */
	private static final String SESSION_STARTED_STATUS = "started";
	private static final String SESSION_NOT_STARTED_STATUS = "not-started";

	/** Preference keys of the settings the core may read or change, by setting id. */
	private static final Map<String, String> SETTING_PREFERENCE_KEYS = Map.of(
			AISettings.LANGUAGE_MODELS, "ai.languageModels",
			AISettings.EDITOR_INSERT_UNMODIFIED_REPLY, "ai.editorInsertUnmodifiedReplyEnable",
			AISettings.ADD_GENERATED_CODE_WATERMARK, "ai.addGeneratedCodeWatermarkEnable",
			AISettings.CLIPBOARD_SNIPPET, PrefConst.AIA_CLIPBOARD_PROMPT_SNIPPET_ENABLE,
			AISettings.CODE_COMPLETION, PrefConst.AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE_ENABLE,
			AISettings.AUTOMATICALLY_INCLUDE_RELEVANT_CONTEXT, "ai.automaticallyIncludeRelevantContextInChatPromptEnable",
			AISettings.TOOLTIP_MARKUP_LANGUAGE, PrefConst.TOOLTIP_MARKUP_LANGUAGE_NAME);

	/** The settings holding text; all the others are on/off switches. */
	private static final List<String> TEXT_SETTINGS = Arrays.asList(AISettings.LANGUAGE_MODELS,
			AISettings.TOOLTIP_MARKUP_LANGUAGE);

	// ----- Notifications -----

	public void log(BooleanSupplier isCanceled, LogParams params) {
		// The target, message, severity and popup flag are passed on unchanged; the cancellation
		// supplier is not consulted for this notification.
		AIUtils.getInstance().writeToAiConsole(params.target, params.message, params.severity, params.popup);
	}

	public void executeCodeAction(BooleanSupplier isCanceled, ExecuteCodeActionHostParams params) {
		// The whole params object is handed to the executor and the cancellation supplier is not
		// passed on.
		CodeActionExecutor.INSTANCE.executeCodeAction(params);
	}

	/**
	 * The core switched to a session, so the chat shows a conversation again.
	 */
	public void sessionChanged() {
		BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(true);
	}

	/**
	 * syncExec blocks the RPC thread until the model has been selected on the UI thread.
	 */
	public void showCurrentModelInformation(BooleanSupplier isCanceled, ShowCurrentModelInfoParams params) {
		// The model button lives in the workbench toolbar, which is only changed on the UI thread.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> ModelsManager.INSTANCE.selectModel(params.modelInfo));
	}

	public void showProtectedFileAccessNotification(BooleanSupplier isCanceled, ShowProtectedFileAccessParams params) {
		// The file name and the matching protect file line number from the core are shown as they
		// are.
		AIUtils.getInstance().showProtectedFileAccessNotification(params.fileName, params.protectFileLine);
	}

	public void stopProgressIndicator() {
		AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
	}

	// ----- Requests: workbench -----

	public Void startProgressIndicator(BooleanSupplier isCanceled, StartProgressIndicatorParams params) {
		// The manager's Void result is returned unchanged as the reply to the core.
		return AIProgressIndicatorManager.INSTANCE.startProgressIndicator(params.message);
	}

	/**
	 * Opens a session that streams the reply into the active editor; {@code params.type} is how the
	 * reply is applied ("insert", "replace", "insert-before-selection", "insert-after-selection").
	 */
	public ShowHostSessionResponse showSession(BooleanSupplier isCanceled, ShowHostSessionParams params) {
		ShowHostSessionResponse response = new ShowHostSessionResponse();
		// A true result from startEditorSession gives "started"; any false result gives
		// "not-started", and the core gets no other detail.
		response.status = EditorManager.INSTANCE.startEditorSession(params) ? SESSION_STARTED_STATUS
				: SESSION_NOT_STARTED_STATUS;
		return response;
	}

	/**
	 * Each of the three message calls answers with an empty result only after EditorManager has
	 * handled that part, so the reply tells the core the part was applied.
	 */
	public Void assistantMessageStart(BooleanSupplier isCanceled, AssistantMessageStartParams params) {
		EditorManager.INSTANCE.assistantMessageStart(params);
		return null;
	}

	public Void assistantMessageStream(BooleanSupplier isCanceled, AssistantMessageStreamParams params) {
		EditorManager.INSTANCE.assistantMessageStream(params);
		return null;
	}

	public Void assistantMessageStop(BooleanSupplier isCanceled, AssistantMessageStopParams params) {
		EditorManager.INSTANCE.assistantMessageStop(params);
		return null;
	}

	public GetActiveEditorInfoResponse getActiveEditorInfo(BooleanSupplier isCanceled, GetActiveEditorInfoParams params) {
		// A session id known to EditorManager takes precedence; its session answers instead of the
		// active editor.
		EditorSession editorSession = EditorManager.INSTANCE.getEditorSession(params.sessionId);
		if (editorSession != null) {
			return editorSession.getActiveEditorInfo();
		}

		// Without a session the active editor gives the comment syntax and the indentation of its
		// selection.
		IEditorPart activeEditor = getActiveEditor();
		// This also covers having no active editor at all, since instanceof is false for null; the
		// reply then has an empty comment prefix and an empty indent.
		if (!(activeEditor instanceof DVTEditor)) {
			return new GetActiveEditorInfoResponse("", "");
		}
		DVTEditor dvtEditor = (DVTEditor) activeEditor;
		IDocument document = DVTFileUtils.getInstance().getDocument(dvtEditor);
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(dvtEditor);
		// The indent is taken at the start offset of the selection, so a selection starting inside
		// a tab-indented line gives that line's leading whitespace; without a document or
		// selection it is empty.
		String indent = (document == null || textSelection == null) ? ""
				: DVTDocumentUtils.getIndent(textSelection.getOffset(), document);
		// The comment prefix is looked up from the editor's language kind, not from a language id
		// as in getLanguageInfo.
		return new GetActiveEditorInfoResponse(
				AIUtils.getInstance().getSingleLineCommentOfLanguageKind(dvtEditor.getLanguageKind()), indent);
	}

	public GetLanguageInfoResponse getLanguageInfo(BooleanSupplier isCanceled, GetLanguageInfoParams params) {
		// The comment prefix is looked up from the language id the core sends, with no editor
		// involved.
		return new GetLanguageInfoResponse(AIUtils.getInstance().getSingleLineCommentOfLanguageId(params.langId));
	}

	public ShowInputBoxResponse showInputBox(BooleanSupplier isCanceled, ShowInputBoxParams params) {
		// The response is created before syncExec so the lambda running on the UI thread can store
		// the dialog's value in it; syncExec returns only after the dialog closes.
		ShowInputBoxResponse response = new ShowInputBoxResponse();
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			InputDialog dialog = new InputDialog(DVTUiUtils.getActiveWorkbenchShell(), params.title, null,
					params.value, null);
			// A cancelled dialog answers with no value.
			if (dialog.open() == Window.OK) {
				// The value is set only on OK, so a cancelled dialog leaves it at the response's
				// default.
				response.value = dialog.getValue();
			}
		});
		return response;
	}

	public ShowDropdownPickerResponse showDropdownPicker(BooleanSupplier isCanceled, ShowDropdownPickerParams params) {
		List<String> selectedItems = new ArrayList<>();
		// With a null or empty item list no dialog is opened and the reply holds an empty
		// selection.
		if (params.getItems() == null || params.getItems().isEmpty()) {
			return new ShowDropdownPickerResponse(selectedItems);
		}
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(DVTUiUtils.getActiveWorkbenchShell(),
					new LabelProvider());
			dialog.setTitle(params.getTitle());
			// The items are shown by LabelProvider, which uses each element's toString.
			dialog.setElements(params.getItems().toArray());
			// The picker allows several choices only when the core set canPickMany.
			dialog.setMultipleSelection(params.isCanPickMany());
			// A cancelled dialog or a null result leaves the list empty, which the core receives
			// as nothing picked.
			if (dialog.open() != Window.OK || dialog.getResult() == null) {
				return;
			}
			for (Object selected : dialog.getResult()) {
				// Each chosen element is turned back into text with String.valueOf before being
				// returned.
				selectedItems.add(String.valueOf(selected));
			}
		});
		// The list is filled inside the lambda on the UI thread; syncExec has returned by this
		// point, so the list is complete.
		return new ShowDropdownPickerResponse(selectedItems);
	}

	/**
	 * This host offers no Copilot models.
	 */
	public CopilotModelsResponse copilotModels(BooleanSupplier isCanceled) {
		// The reply always carries an empty list.
		CopilotModelsResponse response = new CopilotModelsResponse();
		response.models = Collections.emptyList();
		return response;
	}

	// ----- Requests: settings and environment -----

	public GetSettingValueResponse getSettingValue(BooleanSupplier isCanceled, GetSettingValueParams params) {
		GetSettingValueResponse response = new GetSettingValueResponse();
		// The setting id is looked up in SETTING_PREFERENCE_KEYS; any id not in that map has no
		// preference key.
		String preferenceKey = SETTING_PREFERENCE_KEYS.get(params.settingId);
		// An unknown setting has no value.
		if (preferenceKey == null) {
			return response;
		}
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		// Ids in TEXT_SETTINGS are read with getString and all others with getBoolean, so asking
		// for CODE_COMPLETION gives a boolean from its PrefConst key.
		response.value = TEXT_SETTINGS.contains(params.settingId) ? store.getString(preferenceKey)
				: store.getBoolean(preferenceKey);
		return response;
	}

	public Void modifySettingValue(BooleanSupplier isCanceled, ModifySettingValueParams params) {
		// The same map and text list as in getSettingValue decide the key and the expected value
		// type.
		String preferenceKey = SETTING_PREFERENCE_KEYS.get(params.getSettingId());
		Object value = params.getValue();
		boolean isText = TEXT_SETTINGS.contains(params.getSettingId());
		// The request is rejected when the id is unknown or the value has the wrong type; for
		// example the string "true" sent for a switch setting fails because it is not a Boolean.
		if (preferenceKey == null || (isText && !(value instanceof String)) || (!isText && !(value instanceof Boolean))) {
			String message = String.format(AIExceptionKind.UNABBLE_TO_CHANGE_SETTING_VALUE.MESSAGE, params.getSettingId());
			// The error uses the RequestFailed code, and its data carries the
			// UNABBLE_TO_CHANGE_SETTING_VALUE kind and the formatted message at error severity.
			throw new ResponseErrorException(new ResponseError(ResponseErrorCode.RequestFailed, message,
					new AIExceptionData(AIExceptionKind.UNABBLE_TO_CHANGE_SETTING_VALUE.KIND, message, AIException.SEVERITY_ERROR)));
		}
		IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
		if (isText) {
			// The cast matches the instanceof check above, so the right setValue overload is
			// chosen for text or switch.
			store.setValue(preferenceKey, (String) value);
		} else {
			store.setValue(preferenceKey, (Boolean) value);
		}
		// The store is saved through the plugin after the value has been set.
		DVTPlugin.getDefault().savePreferences();
		return null;
	}

	/**
	 * The variable is read from the build environment of the active project, or from the process
	 * environment when no project is selected.
	 */
	public GetEnvVarResponse getEnvVar(BooleanSupplier isCanceled, GetEnvVarParams params) {
		// The active project decides where the variable is read from.
		IProject project = AIUtils.getInstance().getIProject();
		if (project == null) {
			// With no project the process environment is used; an unset variable gives a null
			// value.
			return new GetEnvVarResponse(System.getenv(params.variable));
		}
		// The project's build environment map is consulted; a name missing from it also gives a
		// null value.
		return new GetEnvVarResponse(BuildConfigManager.getenv(project).get(params.variable));
	}

	// ----- Requests: files -----

	/**
	 * Finds the files (kind "file"), the directories (kind "directory") or both (no kind) under
	 * {@code cwd} (the active project when not given) whose path relative to it matches the glob.
	 * Protected files are left out. The paths are given relative to the active project when inside
	 * it.
	 */
	public FindFilesResponse findFiles(BooleanSupplier isCanceled, FindFilesParams params) {
		FindFilesResponse response = new FindFilesResponse();
		// A null or empty cwd means the active project's path; any other cwd is resolved the same
		// way as other paths from the core.
		Path root = params.cwd == null || params.cwd.isEmpty() ? Utils.getActiveProjectPath()
				: AIUtils.getInstance().resolveFilePath(params.cwd);
		// An unresolved root, a root that is not a directory or a missing glob gives an empty file
		// list rather than an error.
		if (root == null || !Files.isDirectory(root) || params.glob == null) {
			return response;
		}
		// As in the protect file, "**/" also matches no directory at all ("**/*.sv" matches "a.sv").
		PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + params.glob.replace("**/", "**"));
		// An IOException from the walk itself ends the whole request; a failure on a single entry
		// is skipped in visitFileFailed.
		try {
			walkFiles(root, matcher, isCanceled, params, response);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return response;
	}

	private void walkFiles(Path root, PathMatcher matcher, BooleanSupplier isCanceled, FindFilesParams params,
			FindFilesResponse response) throws IOException {
		// The walk uses the default visitor options, so symbolic links to directories are not
		// followed.
		Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
				// Cancellation is checked only when entering a directory; TERMINATE stops the walk
				// and the entries found so far are still returned.
				if (isCanceled.getAsBoolean()) {
					return FileVisitResult.TERMINATE;
				}
				// The root directory is never reported, only what lies below it.
				if (!dir.equals(root)) {
					addIfMatching(dir, attrs, DIRECTORY_KIND);
				}
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
				// Each regular file goes through the same kind, glob and protect checks as
				// directories.
				addIfMatching(file, attrs, FILE_KIND);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) {
				// An entry that can't be read is skipped so one failure does not end the search.
				return FileVisitResult.CONTINUE;
			}

			private void addIfMatching(Path path, BasicFileAttributes attrs, String kind) {
				// An empty or null kind accepts both files and directories; "file" skips every
				// directory and "directory" skips every file.
				if (params.kind != null && !params.kind.isEmpty() && !params.kind.equals(kind)) {
					return;
				}
				// The glob is matched against the path relative to the root, so with root /p the
				// file /p/src/a.sv is tested as src/a.sv.
				if (!matcher.matches(root.relativize(path))) {
					return;
				}
				// The absolute, normalised path is what the protect rules are checked against.
				String fullPath = path.toAbsolutePath().normalize().toString();
				// Protected entries are left out silently; no access notification is raised for
				// them.
				if (AIProtectManager.INSTANCE.isFileProtected(fullPath)) {
					return;
				}
				FileDetails details = new FileDetails(AIUtils.getInstance().makePathRelativeToProject(fullPath));
				// A path outside the project has no relative form, so the full path is used
				// instead.
				if (details.path == null) {
					details.path = fullPath;
				}
				// Stats are filled only when the core asks for them; mtime is in milliseconds and
				// size is in bytes from the walk's attributes.
				if (params.stats) {
					details.stats = new FileStats();
					details.stats.kind = kind;
					details.stats.mtime = attrs.lastModifiedTime().toMillis();
					details.stats.size = attrs.size();
				}
				// Entries are added in the order the walk visits them, with no sorting.
				response.files.add(details);
			}
		});
	}

	public ReadFileResponse readFile(BooleanSupplier isCanceled, ReadFileParams params) {
		Path path = resolveAccessiblePath(params.path);
		// A binary file is still read; onDidExpandBinaryFile is only told about it before the
		// bytes are decoded.
		if (AIUtils.getInstance().isFileBinary(path.toFile())) {
			AIUtils.getInstance().onDidExpandBinaryFile(path.toString());
		}
		ReadFileResponse response = new ReadFileResponse();
		try {
			// The bytes are decoded as UTF-8, and malformed sequences become replacement
			// characters instead of failing.
			response.content = new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return response;
	}

	public WriteFileResponse writeFile(BooleanSupplier isCanceled, WriteFileParams params) {
		Path path = resolveAccessiblePath(params.path);
		try {
			// Missing parent directories are created first so writing to a new subfolder works.
			if (path.getParent() != null) {
				Files.createDirectories(path.getParent());
			}
			// A null content writes an empty file, and an existing file is truncated and
			// overwritten.
			Files.write(path, (params.content == null ? "" : params.content).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// The workspace is refreshed after the write so the new content is visible to the IDE.
		refreshWorkspace(path);
		return new WriteFileResponse();
	}

	public DeleteFileResponse deleteFile(BooleanSupplier isCanceled, DeleteFileParams params) {
		Path path = resolveAccessiblePath(params.path);
		try {
			// A file that does not exist is not an error, while a non-empty directory makes the
			// delete throw.
			Files.deleteIfExists(path);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		// After the delete the path is gone, so the refresh goes to its parent folder.
		refreshWorkspace(path);
		return new DeleteFileResponse();
	}

	public CreateDirectoryResponse createDirectory(BooleanSupplier isCanceled, CreateDirectoryParams params) {
		CreateDirectoryResponse response = new CreateDirectoryResponse();
		// An unresolvable path returns the response with success left at its default.
		Path path = AIUtils.getInstance().resolveFilePath(params.path);
		if (path == null) {
			return response;
		}
		try {
			// An existing directory is accepted, and missing parents are created too.
			Files.createDirectories(path);
			refreshWorkspace(path);
			response.success = true;
		} catch (IOException e) {
			// An I/O failure is reported as success false instead of an error response.
			response.success = false;
		}
		return response;
	}

	/**
	 * Opens {@code file} in an editor. When content is given, it is shown instead in an editor of
	 * its own whose title begins with {@code titlePrefix} (the prompt and message expansion editors
	 * are recognised by that title).
	 */
	public OpenFileResponse openFile(BooleanSupplier isCanceled, OpenFileParams params) {
		OpenFileResponse response = new OpenFileResponse();
		File fileToOpen;
		// Without content, only an existing regular file is opened; otherwise the response keeps
		// its default success value.
		if (params.content == null) {
			Path path = AIUtils.getInstance().resolveFilePath(params.file);
			if (path == null || !Files.isRegularFile(path)) {
				return response;
			}
			fileToOpen = path.toFile();
		} else {
			// Only the last segment of params.file names the editor, or "untitled" when no file is
			// given.
			String fileName = params.file == null ? "untitled" : new File(params.file).getName();
			// The title is the prefix, a space and the file name, so prefix "Prompt" with file
			// /a/b/x.sv gives "Prompt x.sv".
			String title = params.titlePrefix == null || params.titlePrefix.isEmpty() ? fileName
					: params.titlePrefix + " " + fileName;
			try {
				// A new temporary directory is made for each call, so two contents with the same
				// title don't overwrite each other.
				Path directory = Files.createTempDirectory("dvt-ai");
				fileToOpen = directory.resolve(title).toFile();
				Files.write(fileToOpen.toPath(), params.content.getBytes(StandardCharsets.UTF_8));
				// Delete-on-exit runs in the reverse order of registration, so the file registered
				// second is removed before its directory, which must be empty to be deleted.
				directory.toFile().deleteOnExit();
				fileToOpen.deleteOnExit();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		// The editor is opened on the UI thread and syncExec waits for it before success is set.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> DVTFileUtils.getInstance().openFile(fileToOpen));
		response.success = true;
		return response;
	}

	// ----- Requests: snippets -----

	/**
	 * Expands the selection of the active editor: the selected text (CODE), the whole file (FILE,
	 * with a cursor marker when asked), the port list or the enclosing element of the given kind.
	 */
	public CodeSnippet solveSnippetSelected(BooleanSupplier isCanceled, SSSelectedParams params) {
		IEditorPart activeEditor = getActiveEditor();
		// A prompt expansion editor is handled by its own solver path, before the file lookup and
		// protect check below.
		if (AIUtils.getInstance().isPromptExpansionEditor(activeEditor)) {
			return AISnippetSolver.getInstance().solveSnippetSelectedInsidePromptExpansionEditor((ITextEditor) activeEditor,
					params.selectionType);
		}

		// Anything that isn't a text editor, including no editor at all, makes the request fail
		// with the no-editor error.
		ITextEditor textEditor = getActiveTextEditor(activeEditor);
		IFile file = DVTFileUtils.getInstance().getEditorFile(textEditor);
		// checkAccess fails with the no-editor error when the editor's file is missing or has no
		// location, and reports the file if a protect rule matches it.
		String fullPath = checkAccess(file);
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(textEditor);
		if (textSelection == null) {
			throw noSelection();
		}
		// Cancellation is checked once here, before any text is expanded.
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "selected");

		if (params.selectionType == SnippetSelectionType.CODE) {
			// CODE needs a non-empty selection; an empty selection is a no-selection error, unlike
			// the other types, which only use the offset.
			if (textSelection.getLength() == 0) {
				throw noSelection();
			}
			return new CodeSnippet(AIExpansionUtils.INSTANCE.indentCodeSnippet(textSelection.getText(), fullPath),
					AIUtils.getInstance().makePathRelativeToProject(fullPath), textSelection.getStartLine() + 1,
					textSelection.getEndLine() + 1);
		}

		if (params.selectionType == SnippetSelectionType.FILE) {
			String code;
			// With a cursor marker the text comes from AIUtils; otherwise it is the whole document
			// without a marker.
			if (params.indicateCursorPosition) {
				code = AIUtils.getInstance().getEditorContentWithCursorPosition(textEditor, textSelection);
			} else {
				IDocument document = DVTFileUtils.getInstance().getDocument(textEditor);
				code = document == null ? null : document.get();
			}
			if (code == null) {
				throw expansionFailure("selected");
			}
			// Line numbers of -1 mark the snippet as the whole file rather than a range.
			return new CodeSnippet(code, AIUtils.getInstance().makePathRelativeToProject(fullPath), -1, -1);
		}

		// Other selection types are solved from the file and the selection's start offset, and the
		// editor is passed only when it is a DVTEditor.
		CodeSnippet codeSnippet = AISnippetSolver.getInstance().solveSnippetSelected(
				new EditorPosition(file, textSelection.getOffset()), params.selectionType,
				textEditor instanceof DVTEditor ? (DVTEditor) textEditor : null, isCanceled);
		if (codeSnippet == null) {
			throw expansionFailure("selected");
		}
		return codeSnippet;
	}

	public CodeSnippetList solveSnippetExamplesOf(BooleanSupplier isCanceled, SSExamplesOfParams params) {
		// An examples type that is not a known query key can not be searched for.
		if (params.getType() == null) {
			throw expansionFailure("examplesOf");
		}
		// The maximum number of examples and the cancellation supplier are passed through
		// unchanged.
		return new CodeSnippetList(AISnippetSolver.getInstance().solveSnippetExamplesOf(params.getType(),
				params.getMaxNumberOfExamples(), isCanceled));
	}

	/**
	 * Usages of the named symbol, or of the element under the cursor when no name is given.
	 */
	public CodeSnippetList solveSnippetUsagesOf(BooleanSupplier isCanceled, SSUsagesOfParams params) {
		// The editor position may be null here, for example when no text editor is active; the
		// solver receives it as it is.
		return new CodeSnippetList(AISnippetSolver.getInstance().solveSnippetUsagesOf(params.symbolName,
				getActiveEditorPosition(), params.maxNumberOfUsages, params.surroundingLines, isCanceled));
	}

	public OutlineResult solveSnippetOutlineOfSelected(BooleanSupplier isCanceled, SSOutlineOfSelectedParams params) {
		EditorPosition position = getActiveEditorPosition();
		// Unlike usagesOf, the outline needs a position, so a missing one is the no-editor error.
		if (position == null) {
			throw noEditor();
		}
		return AISnippetSolver.getInstance().solveSnippetOutlineOfSelected(params.selectedType, position, isCanceled);
	}

	public SSSymbolOutlineResponse solveSnippetSymbolOutline(BooleanSupplier isCanceled, SSSymbolOutlineParams params) {
		SSSymbolOutlineResponse response = new SSSymbolOutlineResponse();
		response.results = AISnippetSolver.getInstance().solveSnippetSymbolOutline(params.symbolName, isCanceled);
		return response;
	}

	public SSSymbolFilenameResponse solveSnippetSymbolFilename(BooleanSupplier isCanceled, SSSymbolFilenameParams params) {
		SSSymbolFilenameResponse response = new SSSymbolFilenameResponse();
		response.fileNames = AISnippetSolver.getInstance().solveSnippetSymbolFilename(params.symbolName, isCanceled);
		return response;
	}

	public SSFilenameOfSelectedFileResonse solveSnippetFilenameOfSelectedFile(BooleanSupplier isCanceled) {
		// Only the file name, without its folders, is returned.
		String fullPath = AIUtils.getInstance().getActiveEditorFullPath();
		if (fullPath == null) {
			throw noEditor();
		}
		SSFilenameOfSelectedFileResonse response = new SSFilenameOfSelectedFileResonse();
		response.fileName = new File(fullPath).getName();
		return response;
	}

	/**
	 * The language of the active editor, or the languages of the active project when the editor's
	 * language is not known.
	 */
	public SSLanguageResponse solveSnippetLanguage(BooleanSupplier isCanceled) {
		SSLanguageResponse response = new SSLanguageResponse();
		// The editor language is asked for only when an editor is active; a null answer falls back
		// to the languages of the active project.
		String editorLanguage = getActiveEditor() == null ? null : AISnippetSolver.getInstance().getLanguageFromActiveEditor();
		response.languages = editorLanguage != null ? Collections.singletonList(editorLanguage)
				: AISnippetSolver.getInstance().solveSnippetLanguage(isCanceled);
		return response;
	}

	public SSNameOfSelectedContainerResponse solveSnippetNameOfSelectedContainer(BooleanSupplier isCanceled) {
		EditorPosition position = getActiveEditorPosition();
		if (position == null) {
			throw noEditor();
		}
		return new SSNameOfSelectedContainerResponse(
				AISnippetSolver.getInstance().solveSnippetNameOfSelectedContainer(position, isCanceled));
	}

	public SSKindOfSelectedContainerResponse solveSnippetKindOfSelectedContainer(BooleanSupplier isCanceled) {
		EditorPosition position = getActiveEditorPosition();
		if (position == null) {
			throw noEditor();
		}
		return new SSKindOfSelectedContainerResponse(
				AISnippetSolver.getInstance().solveSnippetKindOfSelectedContainer(position, isCanceled));
	}

	public SSProblemsFromSelectedResponse solveSnippetProblemsFromSelected(BooleanSupplier isCanceled,
			SSProblemsFromSelectedParams params) {
		// getActiveTextEditor throws the no-editor error, so the selection lookup always gets a
		// text editor.
		ITextEditor textEditor = getActiveTextEditor(getActiveEditor());
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(textEditor);
		if (textSelection == null) {
			throw noSelection();
		}
		return AISnippetSolver.getInstance().solveSnippetProblemsFromSelected(params, textEditor, textSelection,
				isCanceled);
	}

	public MultiRootTree solveSnippetDHVHContext(BooleanSupplier isCanceled, SSDHVHContextParams params) {
		// The DH/VH context is built from the active DVT editor only; any other editor counts as
		// none.
		DVTEditor editor = AIUtils.getInstance().getActiveDVTEditor();
		if (editor == null) {
			throw noEditor();
		}
		return new MultiRootTree(AISnippetSolver.getInstance().solveSnippetDhVhContext(editor, params.dhContext,
				params.topExpandLevels, params.bottomExpandLevels, isCanceled));
	}

	public CodeSnippetList solveSnippetEditorsHotspots(BooleanSupplier isCanceled, SSEditorsHotspotsParams params) {
		// The active editor's path is excluded only when asked; null excludes nothing.
		String excludedFilePath = params.excludeActiveEditor ? AIUtils.getInstance().getActiveEditorFullPath() : null;
		return new CodeSnippetList(AISnippetSolver.getInstance().solveSnippetEditorsHotspots(params.maxNumberOfHotspots,
				params.onlyOpenEditors, excludedFilePath, isCanceled));
	}

	public SSDependenciesOfResponse solveSnippetDependenciesOfSelected(BooleanSupplier isCanceled,
			SSDependenciesOfSelectedParams params) {
		EditorPosition position = getActiveEditorPosition();
		if (position == null) {
			throw noEditor();
		}
		SSDependenciesOfResponse response = new SSDependenciesOfResponse();
		response.results = AISnippetSolver.getInstance().solveSnippetDependenciesOfSelected(position,
				params.selectedType, params.expansionStrategy, params.wrappingCharCount, params.separatorCharCount,
				params.charCountLimit, isCanceled);
		return response;
	}

	public SSDependenciesOfResponse solveSnippetDependenciesOfSymbol(BooleanSupplier isCanceled,
			SSDependenciesOfSymbolParams params) {
		SSDependenciesOfResponse response = new SSDependenciesOfResponse();
		response.results = AISnippetSolver.getInstance().solveSnippetDependenciesOfSymbol(params.symbolName,
				params.expansionStrategy, params.wrappingCharCount, params.separatorCharCount, params.charCountLimit,
				isCanceled);
		return response;
	}

	public CodeSnippetList solveSnippetSymbol(BooleanSupplier isCanceled, SSSymbolParams params) {
		return new CodeSnippetList(AISnippetSolver.getInstance().solveSnippetSymbol(params.symbolQuery,
				params.maxNumberOfSymbols, isCanceled));
	}

	public CodeSnippetList solveSymbol(BooleanSupplier isCanceled, SolveSymbolParams params) {
		// Integer.MAX_VALUE puts no limit on the number of symbols, unlike solveSnippetSymbol,
		// which takes its maximum from the params.
		return new CodeSnippetList(AISymbolSolver.INSTANCE.solveSymbol(params.symbolQuery, Integer.MAX_VALUE, isCanceled));
	}

	public GetSymbolsForAutocompleteResponse getSymbolsForAutocomplete(BooleanSupplier isCanceled,
			GetSymbolsForAutocompleteParams params) {
		GetSymbolsForAutocompleteResponse response = new GetSymbolsForAutocompleteResponse();
		response.symbolNames = AISymbolSolver.INSTANCE.getSymbolsForAutocomplete(params.symbolQuery, isCanceled);
		return response;
	}

	public SSCodeBeforeAfterSelectionResponse solveSnippetCodeBeforeSelection(BooleanSupplier isCanceled,
			SSCodeBeforeAfterSelectionParams params) {
		ITextEditor textEditor = getActiveTextEditor(getActiveEditor());
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(textEditor);
		if (textSelection == null) {
			throw noSelection();
		}
		return AISnippetSolver.getInstance().solveSnippetCodeBeforeSelection(params, textEditor, textSelection);
	}

	public SSCodeBeforeAfterSelectionResponse solveSnippetCodeAfterSelection(BooleanSupplier isCanceled,
			SSCodeBeforeAfterSelectionParams params) {
		ITextEditor textEditor = getActiveTextEditor(getActiveEditor());
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(textEditor);
		if (textSelection == null) {
			throw noSelection();
		}
		return AISnippetSolver.getInstance().solveSnippetCodeAfterSelection(params, textEditor, textSelection);
	}

	/**
	 * The text on the clipboard, when the '@clipboard' snippet is enabled in the preferences.
	 */
	public SSClipboardResponse solveSnippetClipboard(BooleanSupplier isCanceled) {
		// A disabled preference gives an expansion failure at warning severity, with "clipboard"
		// formatted into the message.
		if (!PrefConst.getAIAClipboardPromptSnippet()) {
			String message = String.format(AIExceptionKind.CLIPBOARD_NOT_ENABLED.MESSAGE, "clipboard");
			throw new AISnippetExpansionFailureException(
					new AIExceptionData(AIExceptionKind.CLIPBOARD_NOT_ENABLED.KIND, message, AIException.SEVERITY_WARNING));
		}
		String text = Utils.pasteFromClipboard();
		// A null or empty clipboard gives an empty list rather than a list holding an empty
		// string.
		return new SSClipboardResponse(text == null || text.isEmpty() ? Collections.emptyList()
				: Collections.singletonList(text));
	}

	// ----- Helpers -----

	private IEditorPart getActiveEditor() {
		// Null when there is no active page, so callers must handle a null editor.
		IWorkbenchPage activePage = DVTUiUtils.getActivePage();
		return activePage == null ? null : activePage.getActiveEditor();
	}

	private ITextEditor getActiveTextEditor(IEditorPart activeEditor) {
		// Null is not an ITextEditor either, so no editor and a non-text editor both give the
		// no-editor error.
		if (!(activeEditor instanceof ITextEditor)) {
			throw noEditor();
		}
		return (ITextEditor) activeEditor;
	}

	/**
	 * The position of the cursor (the start of the selection) in the active editor's file, or null.
	 */
	private EditorPosition getActiveEditorPosition() {
		IEditorPart activeEditor = getActiveEditor();
		// This helper returns null instead of throwing, so each caller chooses between failing and
		// passing null on.
		if (!(activeEditor instanceof ITextEditor)) {
			return null;
		}
		IFile file = DVTFileUtils.getInstance().getEditorFile(activeEditor);
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		// An editor without a workspace file or without a selection has no position.
		if (file == null || textSelection == null) {
			return null;
		}
		return new EditorPosition(file, textSelection.getOffset());
	}

	/**
	 * @return the full path of the file, once the protect rules allow it to be read
	 */
	private String checkAccess(IFile file) {
		// A file without a local location can't be checked against the protect rules, so it counts
		// as no editor.
		if (file == null || file.getLocation() == null) {
			throw noEditor();
		}
		// The OS-specific form of the path is what the protect manager is asked about.
		String fullPath = file.getLocation().toOSString();
		int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(fullPath);
		// A line number above zero is reported through onDidAccessProtectedFile; otherwise nothing
		// is reported, and the path is returned in both cases.
		if (protectFileLine > 0) {
			AIUtils.getInstance().onDidAccessProtectedFile(fullPath, protectFileLine);
		}
		return fullPath;
	}

	/**
	 * Resolves a path given by the core and checks it against the protect rules.
	 */
	private Path resolveAccessiblePath(String requestedPath) {
		Path path = AIUtils.getInstance().resolveFilePath(requestedPath);
		if (path == null) {
			// resolveFilePath gives null, for example for a relative path with no project
			// selected, and this becomes an error response.
			throw new IllegalArgumentException("Can not resolve path '" + requestedPath + "': no project is selected.");
		}
		// Normalising removes ".." and "." parts before the protect lookup, so /p/src/../x.sv is
		// checked as /p/x.sv.
		path = path.toAbsolutePath().normalize();
		int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(path.toString());
		if (protectFileLine > 0) {
			AIUtils.getInstance().onDidAccessProtectedFile(path.toString(), protectFileLine);
		}
		return path;
	}

	/**
	 * Lets the workspace see a change made on disk to one of its files or folders.
	 */
	private void refreshWorkspace(Path path) {
		// A deleted path no longer exists, so its parent is refreshed instead.
		Path existing = Files.exists(path) ? path : path.getParent();
		// A path with no parent has nothing to refresh.
		if (existing == null) {
			return;
		}
		try {
			// One location can map to several workspace resources, and each of them is refreshed.
			IResource[] resources = Files.isDirectory(existing)
					? ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(existing.toUri())
					: ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(existing.toUri());
			for (IResource resource : resources) {
				// The parent is refreshed with infinite depth so a newly created file or folder is
				// picked up together with its contents.
				IContainer parent = resource.getParent();
				(parent != null ? parent : resource).refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		} catch (CoreException e) {
			// A failed refresh is only logged to the AI console, so the write or delete that came
			// before still succeeds.
			AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE,
					"Failed to refresh " + path + ": " + e.getMessage(), LogSeverity.ERROR, null);
		}
	}

	/**
	 * The no-editor and no-selection errors are sent at error severity.
	 */
	private AINoEditorException noEditor() {
		return new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND,
				AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, AIException.SEVERITY_ERROR));
	}

	private AINoSelectionException noSelection() {
		return new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND,
				AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, AIException.SEVERITY_ERROR));
	}

	/**
	 * Expansion failures are sent at warning severity, with the snippet name formatted into the
	 * message.
	 */
	private AISnippetExpansionFailureException expansionFailure(String snippetName) {
		return new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND,
				String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, snippetName), AIException.SEVERITY_WARNING));
	}
}
