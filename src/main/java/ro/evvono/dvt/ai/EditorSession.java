/*
 * Streams assistant-generated text into one open text editor for a session. It places each chunk
 * at a tracked offset and shows the file beside its initial content in a compare editor. The
 * constructor picks the starting offset from the action type and gets the editor's IRewriteTarget.
 * Calls are expected as messageStart, then one messageStream per chunk, then messageStop. Start
 * opens a compound change, each stream call writes a chunk and moves the offset forward, and stop
 * closes the compound change and removes the session from EditorManager.
 */
package ro.evvono.dvt.ai;

import org.eclipse.compare.CompareUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.params.AssistantMessageParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStartParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStopParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams;
import ro.evvono.dvt.ai.model.params.LogParams;
import ro.evvono.dvt.ai.model.responses.GetActiveEditorInfoResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.compare.CompareInput;
import ro.evvono.dvt.ui.compare.FileCompareInputPart;
import ro.evvono.dvt.ui.compare.TextCompareInputPart;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class EditorSession
{
	private long sessionId;
	private ITextEditor activeEditor;
	private String initialContent;
	private String actionType;
	private CompareInput compareInput;
	private IRewriteTarget rewriteTarget;
	/**
	 * Kept after construction so getActiveEditorInfo can read the indent at the selection start.
	 */
	private IRegion activeSelection;
	/**
	 * Counts chunks written to the document; messageStream uses it to limit how often the compare
	 * input is refreshed.
	 */
	private long editNumber;
	private long messageId;
	/**
	 * Where the next chunk goes; only the "replace" case starts with a nonzero length, so the
	 * first chunk overwrites the selection.
	 */
	private IRegion currentRangeToEdit;
	private boolean isDiffDisplayed;

	public EditorSession(long sessionId, ITextEditor activeEditor, String initialContent, IRegion activeSelection, int cursorOffset, String actionType)
		throws BadLocationException
	{
		this.sessionId = sessionId;
		this.activeEditor = activeEditor;
		this.initialContent = initialContent;
		this.actionType = actionType;
		this.activeSelection = activeSelection;

		// Any other action type, such as "refactor", leaves currentRangeToEdit null, and addEdit
		// then writes nothing.
		switch(actionType)
		{
			case "insert":
				// A negative cursorOffset means no cursor position was given, so insertion starts
				// at the selection start instead.
				currentRangeToEdit = new Region(cursorOffset >= 0 ? cursorOffset : activeSelection.getOffset(), 0);
				break;

			case "replace":
				currentRangeToEdit = activeSelection;
				break;

			case "insert-before-selection":
				// Inserts at the first non-indent column of the selection's first line: a line at
				// offset 100 with a four-character indent gives offset 104.
				IDocument document = activeEditor.getDocumentProvider().getDocument(activeEditor.getEditorInput());
				int startLineOffset = document.getLineInformationOfOffset(activeSelection.getOffset()).getOffset();
				currentRangeToEdit = new Region((startLineOffset + DVTDocumentUtils.getIndent(activeSelection.getOffset(), document).length()), 0);
				break;

			case "insert-after-selection":
				IDocument documentInsertAfter = activeEditor.getDocumentProvider().getDocument(activeEditor.getEditorInput());
				IRegion endLineInformation = documentInsertAfter.getLineInformationOfOffset(activeSelection.getOffset() + activeSelection.getLength());
				int endLine = documentInsertAfter.getLineOfOffset(activeSelection.getOffset() + activeSelection.getLength());
				int endLineOffset;
				// If the selection ends on the last line there is no next line, so insertion goes
				// to the end of that line (line length excludes the delimiter); otherwise it goes
				// after the next line's indent.
				if(endLine + 1 > (documentInsertAfter.getNumberOfLines() - 1))
				{
					endLineOffset = endLineInformation.getOffset() + endLineInformation.getLength();
				}
				else
				{
					endLineOffset = documentInsertAfter.getLineOffset(endLine + 1) + DVTDocumentUtils.getIndent(documentInsertAfter.getLineOffset(endLine + 1), documentInsertAfter).length();
				}

				currentRangeToEdit = new Region(endLineOffset, 0);
				break;

			default:
				break;
		}

		if(activeEditor == null)
		{
			return;
		}

		// A null rewrite target makes addEdit a no-op and skips the compound change in
		// messageStart and messageStop.
		rewriteTarget = activeEditor.getAdapter(IRewriteTarget.class);
	}

	public long getSessionId()
	{
		return sessionId;
	}

	public IEditorPart getActiveEditor()
	{
		return activeEditor;
	}

	/**
	 * Runs on the UI thread and blocks until the compare editor is open; the left side is the
	 * editor's file, and the right side is initialContent with the same type.
	 */
	private void showDiffEditor()
	{
		Display.getDefault().syncExec(() ->
		{
			FileCompareInputPart left = new FileCompareInputPart(DVTFileUtils.getInstance().getEditorFile(activeEditor));
			TextCompareInputPart right = new TextCompareInputPart(left.getType(), initialContent);
			compareInput = new CompareInput(left, right);
			CompareUI.openCompareEditor(compareInput);
		});

	}

	/**
	 * Ending the compound change groups every edit since messageStart into one undo step; the
	 * final reuseEditor call covers chunks that messageStream no longer refreshed.
	 */
	void messageStop(AssistantMessageStopParams params)
	{
		if(compareInput != null)
		{
			compareInput.reuseEditor();
			compareInput = null;
		}

		if(rewriteTarget != null)
		{
			rewriteTarget.endCompoundChange();
		}

		EditorManager.INSTANCE.removeEditorSession(this);
	}

	/**
	 * The compare editor opens only after the first chunk is written.
	 */
	void messageStream(AssistantMessageStreamParams params)
	{
		addEdit(params.content);

		if(!isDiffDisplayed)
		{
			showDiffEditor();
			isDiffDisplayed = true;
		}

		// reuseEditor is called only while editNumber is at most 2, so long streams do not refresh
		// the compare input on every chunk.
		if(editNumber > 2)
		{
			return;
		}

		if(compareInput == null)
		{
			return;
		}

		compareInput.reuseEditor();
	}

	void messageStart(AssistantMessageStartParams params)
	{
		messageId = params.message.id;

		if(rewriteTarget != null)
		{
			rewriteTarget.beginCompoundChange();
		}
	}

	/**
	 * Sends a cancel for the current messageId and sessionId to the core; any failure in that
	 * future chain is logged and swallowed.
	 */
	void stopGeneration()
	{
		AIManager.getInstance().thenAccept((aiManager) -> aiManager.getHost().getCore().assistantMessageStreamCancel(new AssistantMessageParams(messageId, sessionId))).exceptionally(ex ->
		{
			DVTLogger.INSTANCE.logError(ex);
			return null;
		});
	}

	private void addEdit(String content)
	{
		if(activeEditor == null)
		{
			return;
		}

		if(rewriteTarget == null)
		{
			return;
		}

		IDocument activeEditorDocument = rewriteTarget.getDocument();

		if(activeEditorDocument == null)
		{
			return;
		}

		switch(actionType)
		{
			// Both selection-relative actions fall through to plain insertion, because the
			// constructor already turned them into a zero-length range.
			case "insert-after-selection":
				/**
				 * 	insert-after-selection translates to insert in the logic from EditorSession
				 */
			case "insert-before-selection":
				/**
				 *  insert-before-selection translates to insert in the logic from EditorSession
				 */
			case "insert":
				try
				{
					Display.getDefault().syncExec(() ->
					{
						try
						{
							// A length of 0 removes nothing; the chunk is inserted at the tracked
							// offset.
							activeEditorDocument.replace(currentRangeToEdit.getOffset(), 0, content);
							editNumber++;
						}
						catch(BadLocationException e1)
						{
							DVTLogger.INSTANCE.logError(e1);
						}
					});
				}
				catch(Exception e)
				{
					AIManager.getInstance().thenAccept((aiManager) -> aiManager.getHost().log(new LogParams(LogTarget.AI_CONSOLE, "Failed to insert content " + content + " in file " + activeEditor, LogSeverity.ERROR, "")))
						.exceptionally(ex ->
						{
							DVTLogger.INSTANCE.logError(ex);
							return null;
						});

					return;
				}

				updateCurrentRangeToEdit(content);
				break;

			case "replace":
				try
				{
					// Unlike insert, this runs asynchronously, so the offset update happens inside
					// the runnable right after the replace.
					Display.getDefault().asyncExec(() ->
					{
						try
						{
							activeEditorDocument.replace(currentRangeToEdit.getOffset(), currentRangeToEdit.getLength(), content);
							editNumber++;
							updateCurrentRangeToEdit(content);
						}
						catch(BadLocationException e1)
						{
							DVTLogger.INSTANCE.logError(e1);
						}
					});
				}
				catch(Exception e)
				{
					AIManager.getInstance().thenAccept((hostManger) -> hostManger.getHost().log(new LogParams(LogTarget.AI_CONSOLE, "Failed to replace content " + content + " in file " + activeEditor, LogSeverity.ERROR, "")));
					return;
				}

				// Once the selection has been replaced, the following chunks are inserted after it
				this.actionType = "insert";
				break;

			case "refactor":
				// Do nothing
				break;

			default:
				break;
		}
	}

	/**
	 * Returns the single-line comment marker for the editor's language and the indent at the
	 * selection start; both are empty strings unless the editor is a DVTEditor with a document.
	 */
	GetActiveEditorInfoResponse getActiveEditorInfo()
	{
		// Without an IRewriteTarget there is no document, so the empty response below is used.
		IDocument activeEditorDocument = rewriteTarget != null ? rewriteTarget.getDocument() : null;

		if(activeEditorDocument != null && activeEditor instanceof DVTEditor)
		{
			return new GetActiveEditorInfoResponse(
					AIUtils.getInstance().getSingleLineCommentOfLanguageKind(((DVTEditor) activeEditor).getLanguageKind()),
					DVTDocumentUtils.getIndent(activeSelection.getOffset(), activeEditorDocument)
			);
		}
		else
		{
			return new GetActiveEditorInfoResponse("", "");
		}
	}

	// Moves the edit position right after the given content
	private void updateCurrentRangeToEdit(String content)
	{
		// For example, range (10,5) replaced by "abc" becomes (13,0), and a following "de" is
		// inserted at 13, giving (15,0).
		currentRangeToEdit = new Region(currentRangeToEdit.getOffset() + content.length(), 0);
	}
}
