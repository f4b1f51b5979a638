/*
 * Background job that runs a rename-across-hierarchy search for the element being renamed.
 * Afterwards, on the UI thread, it opens a pinned refactoring diagram editor showing the preview
 * held by renameADHInfo. The UI runnable reads that preview only after the search call has
 * returned; if none is set, nothing opens. Hits are not gathered: the listener ignores each match.
 */
package ro.evvono.dvt.model.reflection.util;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.RefactoringDiagramDVTNotification;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.PreviewDiagramInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyUserSettings;
import ro.evvono.dvt.ui.search.SearchHit;

class RenameAcrossHierarchyPreviewJob extends Job {

	private final DVTRenameRefactorInfo refactorInfo;
	private final RenameAcrossHierarchyInfo renameADHInfo;
	private final IProject project;

	RenameAcrossHierarchyPreviewJob(String name, DVTRenameRefactorInfo refactorInfo, RenameAcrossHierarchyInfo renameADHInfo, IProject project) {
		super(name);
		this.refactorInfo = refactorInfo;
		this.renameADHInfo = renameADHInfo;
		this.project = project;
	}

	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask("Generating preview diagram...", IProgressMonitor.UNKNOWN);
		IRfNamedElement element = refactorInfo.getElement();

		// Stays empty because addMatch ignores every hit; getMatches hands back this same set.
		final Set<SearchHit> allMatches = new HashSet<>();

		IReportHitsListener<SearchHit> renameAcrossHierarchyHitsListener = new IReportHitsListener<SearchHit>() {
			@Override
			public void addMatch(SearchHit match) {
				// individual matches are not collected
			}

			@Override
			public Set<SearchHit> getMatches() {
				return allMatches;
			}
		};

		// The three trailing true flags and the monitor are passed through as they are.
		RfSearchUtils.searchAcrossDesignHierarchy(element, renameADHInfo, renameAcrossHierarchyHitsListener, project, monitor, true, true, true);

		// Editors must be opened on the SWT display thread; asyncExec queues the work, and the job
		// returns without waiting for the editor.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				PreviewDiagramInfo diagramPreview = renameADHInfo.getDiagramPreview();
				if (diagramPreview == null) return;
				DDesignEditorFactory factory = DDesignEditorFactory.getInstance();
				IEditorPart editor = factory.newRefactoringDiagram(project, diagramPreview).openNewEditor();

				// Each instanceof check stops quietly when the editor, its input or its diagram is
				// not the expected type; pinning comes before the later checks, so a
				// DDiagramEditor is pinned even if they fail.
				if (!(editor instanceof DDiagramEditor)) return;
				((DDiagramEditor) editor).setPinned(true);

				IEditorInput ddEditorInput = ((DDiagramEditor) editor).getEditorInput();
				if (!(ddEditorInput instanceof DDiagramEditorInput)) return;

				DDiagram dDiagram = ((DDiagramEditorInput) ddEditorInput).getDiagram();
				if (!(dDiagram instanceof DRefactoringDiagram)) return;

				((DRefactoringDiagram) dDiagram).setUserSettings(new RenameAcrossHierarchyUserSettings(refactorInfo));

				// The notification is laid out horizontally over the editor and refers to the same
				// preview.
				new RefactoringDiagramDVTNotification((DDiagramEditor) editor, SWT.HORIZONTAL,
						"Rename across hierarchy", diagramPreview).create();
			}
		});

		// The status is OK in every case, including after a cancel.
		return Status.OK_STATUS;
	}
}
