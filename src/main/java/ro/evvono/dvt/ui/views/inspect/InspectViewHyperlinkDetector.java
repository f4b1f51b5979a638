/*
 * Turns a click in the Inspect View into one hyperlink, built from the first position in the
 * document's "INSPECT_VIEW" category that covers the offset and has a file and a line of at least
 * 1. A breadcrumb position opens the file and updates the design path. An auto-detect-indentation
 * position reruns indentation detection. Any other position opens the file at its line. Null is
 * returned when nothing matches or the category is missing.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.util.Objects;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetectionManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Hyperlink detector for the Inspect View.
 * 
 */
class InspectViewHyperlinkDetector implements IHyperlinkDetector {

	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		if (region == null || textViewer == null) {
			return null;
		}

		IDocument doc = textViewer.getDocument();
		int offset = region.getOffset();
		try {
			// If the document has no such category, the exception is logged and null is returned.
			Position[] positions = doc.getPositions("INSPECT_VIEW");
			for (final Position p : positions) {
				// Skipped positions let a later overlapping position that does qualify still
				// match.
				if (!(p instanceof final InspectViewPosition ivp) || !ivp.includes(offset) || ivp.getFile() == null
						|| ivp.getLine() < 1) {
					continue;
				}
				
				// The subclass checks come before the generic fallback, and each branch returns at
				// once, so only one link is offered whatever canShowMultipleHyperlinks says.
				if(p instanceof final InspectViewBreadcrumbUpdatePosition position) {
					return new IHyperlink[] { new IHyperlink() {
						@Override
						public IRegion getHyperlinkRegion() {
							return new Region(ivp.getOffset(), ivp.getLength());
						}
						
						@Override
						public String getTypeLabel() {
							return null;
						}
						
						@Override
						public String getHyperlinkText() {
							return "Update breadcrumb";
						}
						
						@Override
						public void open() {
							DVTFileUtils.getInstance().openEditor(ivp.getFile(), ivp.getLine(), "");
							// This runs synchronously on the UI thread after openEditor, so the
							// active editor read here is whichever one openEditor left active. The
							// position's path string is split on "." into an ElementPath.
							Utils.safeRunSynchInUIThread(() -> {
								ElementPath path = ElementPath.from(position.getPath(), ".");
								IEditorPart activeEditor = PlatformUI.getWorkbench()
										.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
								if(activeEditor instanceof DVTEditor) {
									DesignPathManager.getInstance().updateFor((DVTEditor) activeEditor, path);
								}
							});
						}
					} };
				}else if(p instanceof final InspectViewAutoDetectIndentationPosition position) {
					return new IHyperlink[] { new IHyperlink() {
						@Override
						public IRegion getHyperlinkRegion() {
							return new Region(ivp.getOffset(), ivp.getLength());
						}
						
						@Override
						public String getTypeLabel() {
							return null;
						}
						
						@Override
						public String getHyperlinkText() {
							return "Auto-detect Indentation";
						}
						
						@Override
						public void open() {
							IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
							DVTEditor dvtActiveEditor;
							if (!(activeEditor instanceof DVTEditor)) {
								return;
							}else {
								dvtActiveEditor = (DVTEditor) activeEditor;
							}
							
							// Detection is applied only when the active editor shows the file the
							// link belongs to; distinct handles of the same file compare equal.
							if (!Objects.equals(ivp.getFile(), dvtActiveEditor.getCurrentFile())) {
								return;
							}
							
							// The document's entry is removed from the detection manager before
							// detectIndentation runs on the editor.
							DVTAutoIndentDetectionManager.INSTANCE.removeDetectedIndendationDocument(dvtActiveEditor.getDocument());
							dvtActiveEditor.detectIndentation();
							// Refreshes the view with an AUTO_DETECT_INDENTATION event, a type
							// that computeInspectInput processes even when it equals the last
							// event.
							InspectView.getInstance().update(new InspectViewUpdateEvent(position.getFile(), InspectViewUpdateEventCommon.TYPE.AUTO_DETECT_INDENTATION));
						}
					}};
				}else {
					return new IHyperlink[] { new IHyperlink() {
						@Override
						public IRegion getHyperlinkRegion() {
							return new Region(ivp.getOffset(), ivp.getLength());
						}
						
						@Override
						public String getTypeLabel() {
							return null;
						}
						
						@Override
						public String getHyperlinkText() {
							return "Go To File";
						}
						
						@Override
						public void open() {
							DVTFileUtils.getInstance().openEditor(ivp.getFile(), ivp.getLine(), "");
						}
					} };
				}
			}
		} catch (BadPositionCategoryException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

}
