/*
 * Starts AI sessions from blueprints and tracks editor sessions, the sessions whose output goes
 * into a text editor. startNewSession lets the user pick a blueprint, while the fixed-name methods
 * start one directly; both go through startNewSessionFromBlueprint. When the host asks for an
 * editor session, startEditorSession captures the active editor's document text, selection and
 * cursor into an EditorSession kept in activeEditorSessions, and start, stream and stop messages
 * are then routed to it by session id. stopCurrentEditorGeneration finds the session for the
 * active editor, or for the file shown in a compare editor, stops it and drops it from the list.
 */
package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.compare.internal.CompareEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.model.SessionBlueprint;
import ro.evvono.dvt.ai.model.params.AssistantMessageStartParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStopParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams;
import ro.evvono.dvt.ai.model.params.ShowHostSessionParams;
import ro.evvono.dvt.ai.model.params.StartNewSessionParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.compare.CompareInput;
import ro.evvono.dvt.ui.compare.FileCompareInputPart;
import ro.evvono.dvt.ui.compare.ICompareInputPart;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;

public enum EditorManager {
	// enum singleton instance
	INSTANCE;

	/**
	 * Sessions are kept in the order they were added; every lookup returns the first match, so
	 * when ids or editors repeat, the earlier session wins.
	 */
	private List<EditorSession> activeEditorSessions = new ArrayList<>();
	private IDocument activeEditorDocument;
	
	public void startNewSession() {
		AIManager.getInstance().thenAccept(aiManager -> {
			final AIHostLS host = aiManager.getHost();
			// The blueprint list is handled on the AI host executor, not the UI thread, which is
			// why the dialog is opened through syncExec.
			host.getCore().getSessionBlueprints().thenAcceptAsync(sessionBlueprintsResponse -> {
				try {
					// A null response or an empty blueprint list shows no dialog at all.
					if(sessionBlueprintsResponse == null) {
						return;
					}
	
					if(sessionBlueprintsResponse.blueprints == null || sessionBlueprintsResponse.blueprints.isEmpty()) {
						return;
					}
					
					ElementListSelectionDialog dialog = new ElementListSelectionDialog(DVTUiUtils.getActiveWorkbenchShell(), new LabelProvider() {
						@Override
						public String getText(Object element) {
							if(!(element instanceof SessionBlueprint)) {
								return super.getText(element);
							}
							
							SessionBlueprint sessionBlueprint = (SessionBlueprint)element;
							// A missing target is written back as "chat" onto the element itself,
							// so a blueprint labelled this way is later started with that target.
							if(sessionBlueprint.target == null) {
								sessionBlueprint.target = "chat";
							}
							// Example: name "Explain" with target "chat" gives the label "Explain
							// (chat) ", trailing space included.
							return sessionBlueprint.name + " (" + sessionBlueprint.target + ") ";
						}
					});
					dialog.setElements(sessionBlueprintsResponse.blueprints.toArray());
					dialog.setMultipleSelection(false);
					dialog.setTitle("Select Blueprint");
					PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
						dialog.open();
					});
					// The result is read only after syncExec has run open on the display thread.
					Object[] result = dialog.getResult();
					if(result == null || result.length == 0) {
						return;
					}
					
					if(result[0] == null || !(result[0] instanceof SessionBlueprint)) {
						return;
					}
					
					SessionBlueprint selectedBlueprint = (SessionBlueprint) result[0];
					// The blueprint is started by its name and target; any failure inside this
					// callback is logged and does not reach the future.
					startNewSessionFromBlueprint(selectedBlueprint.name, selectedBlueprint.target);
				} catch(Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
	
			}, AIHostExecutor.INSTANCE.getExecutorService());
		}).exceptionally(ex -> {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
	}


	/**
	 * Each of these starts a blueprint with a fixed name; only the "chat" target brings the chat
	 * view forward first.
	 */
	public void writeCommentsForSelectedElement() {
		startNewSessionFromBlueprint("Add comment to the selected element", "editor");
	}
	
	public void describeSelectedCode() {
		startNewSessionFromBlueprint("Explain the selected code", "chat");
	}
	
	public void improveSelectedCode() {
		startNewSessionFromBlueprint("Suggest improvements for the selected code", "editor");
	}
	
	public void fixSelectedCode() {
		startNewSessionFromBlueprint("Analyze and fix the selected code", "editor");
	}
	
	/**
	 * Focusing happens on the caller's thread, before the session request is sent. The request
	 * runs as a progress task whose message includes the target, so "editor" gives "Starting new
	 * editor session..."; 2500L is passed on as given.
	 */
	private void startNewSessionFromBlueprint(String name, String target) {
		if("chat".equals(target)) {
			ChatManager.INSTANCE.focusChat();
		}
		
		AIManager.getInstance().thenAccept(aiManager -> {
			AIUtils.getInstance().runTaskWithProgress(() -> {
				return aiManager.getHost().getCore().startNewSession(new StartNewSessionParams("blueprint", name));
			}, "Starting new " + target + " session...", 2500L);
		}).exceptionally(ex -> {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});		
	}
	
	
	
	/*
	 * This methods have access from within the package to the EditorSession class.
	 */

	boolean startEditorSession(ShowHostSessionParams params) {
		// Returns false and registers nothing when the active editor is not a text editor or no
		// session can be built; on true the session can receive routed messages.
		final IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		if(!(activeEditor instanceof ITextEditor)) {
			return false;
		}
		
		final EditorSession createEditorSession = createEditorSession(params.sessionId, (ITextEditor)activeEditor, params.type);
		if(createEditorSession == null) {
			return false;
		}
		activeEditorSessions.add(createEditorSession);
		return true;
	}

	/**
	 * Builds the session from the document text, the selection as a region and the cursor offset;
	 * a missing document or selection, or a BadLocationException from EditorSession, gives null.
	 */
	private EditorSession createEditorSession(long sessionId, ITextEditor activeEditor, String type) {
		final IDocument activeEditorDocument = DVTFileUtils.getInstance().getDocument(activeEditor);
		if(activeEditorDocument == null) {
			return null;
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		if(textSelection == null) {
			return null;
		}
		
		final IRegion region = new Region(textSelection.getOffset(), textSelection.getLength());
		
		// The cursor offset stays -1 for editors that are not a DVTEditor; the atomic holder lets
		// the display-thread lambda pass the value back.
		final AtomicInteger cursorOffset = new AtomicInteger(-1);
		if(activeEditor instanceof DVTEditor) {
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				cursorOffset.set(((DVTEditor)activeEditor).getCursor());
			});
		}
		try {
			return new EditorSession(sessionId, activeEditor, activeEditorDocument.get(), region, cursorOffset.get(), type);
		} catch (BadLocationException e) {
			return null;
		}
	}
	
	/**
	 * Messages for a session id with no matching session are dropped without notice; stop and
	 * stream do the same.
	 */
	void assistantMessageStart(AssistantMessageStartParams params) {
		final EditorSession editorSession = getEditorSession(params.sessionId);
		if(editorSession == null) {
			return;
		}
		
		editorSession.messageStart(params);
	}
	
	void assistantMessageStop(AssistantMessageStopParams params) {
		final EditorSession editorSession = getEditorSession(params.sessionId);
		if(editorSession == null) {
			return;
		}
		
		editorSession.messageStop(params);
	}
	
	void assistantMessageStream(AssistantMessageStreamParams params) {
		final EditorSession editorSession = getEditorSession(params.sessionId);
		if(editorSession == null) {
			return;
		}
		
		editorSession.messageStream(params);
	}
	
	
	/**
	 * Returns the first session with this id, found by a linear scan, or null.
	 */
	EditorSession getEditorSession(long sessionId) {
		Optional<EditorSession> optionalSession = activeEditorSessions.stream().filter(editorSession -> {
			return editorSession.getSessionId() == sessionId;
		}).findFirst();
		if(!optionalSession.isPresent()) {
			return null;
		}
		return optionalSession.get();
	}
	
	public void stopCurrentEditorGeneration() {
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		if(activeEditor == null) {
			return;
		}
		
		EditorSession editorSession = null;
		// For a compare editor the session is found by file: the left part is tried first, then
		// the right, and only a FileCompareInputPart supplies a file; without a file or a location
		// nothing is stopped.
		if(activeEditor instanceof CompareEditor) {
			final CompareEditor compareEditor = (CompareEditor) activeEditor;
			final IEditorInput editorInput = compareEditor.getEditorInput();
			if(!(editorInput instanceof CompareInput)) {
				return;
			}
			
			final CompareInput compareInput = (CompareInput) editorInput;
			
			FileCompareInputPart fileCompareInputPart = null;
			final ICompareInputPart leftCompareInputPart = compareInput.getLeftCompareInputPart();
			if(leftCompareInputPart instanceof FileCompareInputPart) {
				fileCompareInputPart = (FileCompareInputPart) leftCompareInputPart;
			} else {
				final ICompareInputPart rightCompareInputPart = compareInput.getRightCompareInputPart();
				if(rightCompareInputPart instanceof FileCompareInputPart) {
					fileCompareInputPart = (FileCompareInputPart) rightCompareInputPart;
				}			
			}
			
			if(fileCompareInputPart == null) {
				return;
			}

			final IFile file = fileCompareInputPart.getFile();
			if(file == null) {
				return;
			}
			
			final IPath location = file.getLocation();
			if(location == null) {
				return;
			}
			
			// Matching uses the OS path string, because the compare editor is a different editor
			// part from the one stored in the session.
			editorSession = getEditorSession(location.toOSString());
		} else {
			// Other editors are matched by equality with the editor the session was created on.
			editorSession = getEditorSession(activeEditor);
		}
		
		stopEditorGeneration(editorSession);
	}

	private EditorSession getEditorSession(String editorFileLocationOSString) {
		if(editorFileLocationOSString == null) {
			return null;
		}
		
		// Each session's editor is resolved to its file location and compared as an OS string; a
		// session whose editor has no file or no location never matches.
		Optional<EditorSession> optionalSession = activeEditorSessions.stream().filter(editorSession -> {
			IEditorPart editor = editorSession.getActiveEditor();
			IFile editorFile = DVTFileUtils.getInstance().getEditorFile(editor);
			if(editorFile == null) {
				return false;
			}
			IPath editorFileLocation = editorFile.getLocation();
			return editorFileLocation != null && editorFileLocationOSString.equals(editorFileLocation.toOSString());
		}).findFirst();
		if(!optionalSession.isPresent()) {
			return null;
		}
		return optionalSession.get();
	}

	/**
	 * Stops the session first and then removes it; a null session, meaning nothing matched, does
	 * nothing.
	 */
	private void stopEditorGeneration(EditorSession editorSession) {
		if(editorSession == null) {
			return;
		}
		editorSession.stopGeneration();
		removeEditorSession(editorSession);
	}
	
	private EditorSession getEditorSession(IEditorPart activeEditor) {
		if(activeEditor == null) {
			return null;
		}
		
		Optional<EditorSession> optionalSession = activeEditorSessions.stream().filter(editorSession -> {
			return editorSession.getActiveEditor().equals(activeEditor);
		}).findFirst();
		if(!optionalSession.isPresent()) {
			return null;
		}
		return optionalSession.get();
	}
	
	void removeEditorSession(EditorSession editorSession) {
		// indexOf relies on equals, and a session that is not in the list is ignored, so removing
		// it twice does no harm.
		int indexOf = activeEditorSessions.indexOf(editorSession);
		if(indexOf == -1) {
			return;
		}
		
		activeEditorSessions.remove(indexOf);
	}
	
	/**
	 * Returns the live list, not a copy, so callers see later additions and removals.
	 */
	public List<EditorSession> getEditorSessions() {
		return this.activeEditorSessions;
	}
}
