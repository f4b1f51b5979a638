/*
 * Shows the problem location for a DVT file context in a refactoring status dialog.
 * createSourceViewer builds the DVT preview viewer. setInput loads the first listed file through
 * the shared file buffer manager, applies the context's viewer configuration and document setup
 * participant, and selects every region that fits in the document as one multi-selection. Contexts
 * of another type, or with no regions, leave the viewer as it was.
 */
package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.MultiTextSelection;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;
import org.eclipse.ltk.ui.refactoring.IStatusContextViewer;
import org.eclipse.ltk.ui.refactoring.TextStatusContextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;

public class RenameFileStatusContextViewer extends TextStatusContextViewer implements
		IStatusContextViewer {

	/**
	 * Assigned only in createSourceViewer, which the inherited createControl calls; setInput needs
	 * that to have run first.
	 */
	private DVTPreviewSourceViewer fSourceViewer;

	public RenameFileStatusContextViewer() {
	}

	@Override
	public void createControl(final Composite parent) {
		super.createControl(parent);
	}
	
	/**
	 * Only the first pair's file is displayed, and the regions of all pairs are applied to that
	 * one document.
	 */
	public void setInput(final RefactoringStatusContext context) {
		if (!(context instanceof DVTFileStatusContext)) {
			return;
		}
			
		final DVTFileStatusContext dvtFileContext = (DVTFileStatusContext) context;			
		
		final List<FileRegionPair> highlightedFileRegions = dvtFileContext.getFileRegions();
		
		if (highlightedFileRegions == null || highlightedFileRegions.isEmpty()) {
			return;
		}
		
		// Clears the previous configuration so the viewer can be reconfigured for each new input.
		fSourceViewer.unconfigure();
		
		// input doc
		final IFile file = highlightedFileRegions.get(0).getFile();
		final IDocument document = getDocument(file);
		
		fSourceViewer.configure(dvtFileContext.getSourceViewerConfiguration());
		fSourceViewer.setDocument(document);
		fSourceViewer.setInput(document);
		// The participant is applied to the document now held by the viewer, after it has been
		// set.
		dvtFileContext.getDocumentSetupParticipant().setup(fSourceViewer.getDocument());
		
		updateTitle(file);
		
		final List<IRegion> regions = new ArrayList<>();
		for (final FileRegionPair fileRegionPair : highlightedFileRegions) {
			final IRegion region = fileRegionPair.getRegion();
			
			// A region that ends past the document is not selected; for a 100-character document,
			// offset 95 with length 10 reaches 105 and is skipped.
			if (region == null || document.getLength() < region.getOffset() + region.getLength()) {
				// do not highlight anything
				setInput(document, new Region(0, 0));
			} else {
				setInput(document, region);
				regions.add(region);
			}
		}
		// Each call above replaces the selection of the one before; all the regions that fit are
		// selected together.
		if (!regions.isEmpty()) {
			// The boolean argument reveals the selection in the viewer.
			fSourceViewer.setSelection(new MultiTextSelection(document, regions.toArray(new IRegion[regions.size()])), true);
		}
	}

	/** @see org.eclipse.ltk.ui.refactoring.TextStatusContextViewer */
	protected SourceViewer createSourceViewer(final Composite parent) {
		fSourceViewer = new DVTPreviewSourceViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		fSourceViewer.setPreferenceStore(DVTPlugin.getDefault().getCombinedPreferenceStore());
		return fSourceViewer;
	}

	private IDocument getDocument(final IFile file) {
		// The buffer is connected only long enough to obtain its document, then disconnected.
		final ITextFileBufferManager manager= FileBuffers.getTextFileBufferManager();
		final IPath path= file.getFullPath();
		try {
			try {
				manager.connect(path, LocationKind.IFILE, new NullProgressMonitor());
				
				final ITextFileBuffer buffer = manager.getTextFileBuffer(path, LocationKind.IFILE);
				if (buffer != null) {
					return buffer.getDocument();
				}
			} finally {
				// Disconnecting in finally keeps connect and disconnect balanced even if fetching
				// the buffer throws.
				manager.disconnect(path, LocationKind.IFILE, new NullProgressMonitor());
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		// When the buffer is missing or reading fails, a document holding an error message and the
		// file's path is shown instead; the bounds check above then skips regions past its short
		// length.
		return new Document(new StringBuilder("Error reading ").append(path.toOSString()).toString());
	}
}
