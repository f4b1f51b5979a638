/*
 * Feeds the Inspect view for PF diagram editors. createHistoryItemForElementAtCursor wraps the
 * diagram editor and its resource in a DIAGRAM-type event tied to the resource's project. getInput
 * accepts only PF events whose project is accessible and has the PF nature, then fills the content
 * through getInspectFromDiagram. updatePreviewer sets up a read-only PF preview on the UI thread.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseCodeFormattingStrategy;
import ro.evvono.dvt.ui.editor.formatter.strategies.DVTBaseFormattingStrategy;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;

public class PDDiagramInspectViewContributor extends BaseInspectViewContributor {

	@Override
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int cursorLocation) {
		try {
			if (!(editor instanceof DDiagramEditor)) {
				return null;
			}
			DDiagramEditor diagramEditor = (DDiagramEditor) editor;
			IEditorInput input = diagramEditor.getEditorInput();
			if (input == null) {
				return null;
			}
			IResource res = input.getAdapter(IResource.class);
			if (res == null) {
				return null;
			}
			IProject project = res.getProject();
			if (project == null) {
				return null;
			}
			List<Object> lst = Arrays.asList(diagramEditor, res);
			InspectViewUpdateEvent event = new InspectViewUpdateEvent(lst, LanguageKind.PF, 0, null, project,
					InspectViewUpdateEventCommon.TYPE.DIAGRAM);
			return event;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public InspectViewUpdateEvent createEventFromPreliminary(InspectViewUpdateEvent info) {
		return null;
	}

	@Override
	public InspectViewInput getInput(InspectViewUpdateEvent in) {
		InspectViewInput ret = null;
		try {
			if (!in.getLanguage().equals(LanguageKind.PF) ) {
				return null;
			}
			IProject project = in.getProject();
			if (project == null || !project.isAccessible() || !project.hasNature("ro.evvono.dvt.pfnature")) {
				return null;
			}

			if (!DVTPlugin.getDefault().collect().c(project, "F7376")) {
				return null;
			}
			ret = getInspectContent(in);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return ret;
	}

	private InspectViewInput getInspectContent(InspectViewUpdateEvent in) {
		// An event with no infos yields no input. Otherwise two context lines are set on the event
		// before the diagram content is built from it.
		if (!in.hasInfos()) {
			return null;
		}
		// set context number of lines
		in.setNofContextLine(2);
		return getInspectFromDiagram(in);
	}

	@Override
	public void updatePreviewer(DVTPreviewSourceViewer previewer, final IHyperlinkDetector hyperlinkDetector, boolean suppressErrors) {
		DVTUiUtils.getActiveWorkbenchShell().getDisplay().syncExec(() -> {
			final SourceViewerConfiguration cfgr = new DVTSourceViewerConfiguration(null) {

				@Override
				public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {
					return new IHyperlinkDetector[] { hyperlinkDetector };
				}

				@Override
				protected boolean isInspectView() {
					return true;
				}

				@Override
				public void setupDocumentPartitioner(IDocument document) {
				}

				public int getHyperlinkStateMask(ISourceViewer sourceViewer) {
					return 0;
				}

				@Override
				public LanguageKind getLanguageKind() {
					return LanguageKind.PF;
				}

				@Override
				public DVTBaseFormattingStrategy getSLCommentFormattingStrategy() {
					return null;
				}

				@Override
				public DVTBaseCodeFormattingStrategy getCodeFormattingStrategy() {
					return null;
				}

				@Override
				public DVTEditor getEditor() {
					return null;
				}

				@Override
				public void detectIndentation() {
				}

				@Override
				public void detectIndentation(IDocument document) {
				}
			};

			// The previewer is unconfigured before configure, because a source viewer must be
			// unconfigured before it can take a new configuration. The document is then set to a
			// new empty one.
			previewer.unconfigure();
			previewer.setEditable(false);

			previewer.setPreferenceStore(DVTPlugin.getDefault().getCombinedPreferenceStore());
			previewer.configure(cfgr);
			previewer.setDocument(new Document());
		});
	}

	/**
	 * This contributor supplies no compile info for any file.
	 */
	@Override
	public FileCompileInfo getCompileInfo(IFile file) {
		return null;
	}

	@Override
	public boolean adaptsTo(Object obj) {
		return obj instanceof IDVTElementWrapper;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.PF;
	}
}
