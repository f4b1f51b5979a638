/*
 * Drives the connect refactoring by asking each contributed connect algorithm, in turn, to
 * validate and then build edits for the source and destination ports chosen in the connect view.
 * Condition checking and change creation both read the last selected project and the view's source
 * and destination paths and ports. Each algorithm gets the project, is skipped if it does not
 * support that project, and otherwise receives the wizard input before use. Change creation turns
 * wrapper sets into text changes, groups them by file, and packs each file's replacements under
 * one MultiTextEdit inside a composite change.
 */
package ro.evvono.dvt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.DVTRefactorConnectWizardInput;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.dvt.ui.refactor.rename.DVTCompositeChange;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;

public class DVTRefactorConnectProcessor extends DVTRefactoringProcessor {

	/**
	 * Wizard input given to each algorithm through setRefactorInput and passed again to
	 * validateWrappers.
	 */
	DVTRefactorConnectWizardInput refactorInput;
	

	public DVTRefactorConnectProcessor(DVTRefactorConnectWizardInput refactorInput) {
		super();
		this.refactorInput = refactorInput;
	}

	@Override
	public Object[] getElements() {
		return new Object[0];
	}

	@Override
	public String getIdentifier() {
		return "DVTRefactorConnectProcessor";
	}

	@Override
	public String getProcessorName() {
		return "Refactor Connect";
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return true;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException,
			OperationCanceledException {
		return null;
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context)
			throws CoreException, OperationCanceledException {
		
		// Validation stops at the first algorithm that reports a problem: its non-null message
		// becomes a fatal error status and later algorithms are not validated. If every algorithm
		// returns null, the result is null.
		IProject proj = DVTPlugin.getSelectionManager().getLastSelectedProject();
		List<IRefactorConnectAlgorithm> algs = ConnectContributors.getAll();
		for (IRefactorConnectAlgorithm alg: algs) {
			alg.setProject(proj);
			if(alg.isSupportedProject() == false)
				continue;
			alg.setRefactorInput(refactorInput);
				RefactoringConnectView view =
					(RefactoringConnectView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RefactoringConnectView", true);
			// Without the connect view there are no paths or ports to check, so no status is
			// returned.
			if (view == null) {
				return null;
			}
			String status = alg.validateWrappers(view.getSrcPath(), view.getSrcPort(),
					view.getDstPath(), view.getDstPort(), proj, refactorInput, new NullProgressMonitor());
		    if(status != null)
			   return RefactoringStatus.createFatalErrorStatus(status);
		}
  		
		return null;
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants)
			throws CoreException {
		return null;
	}
	
	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		try {
			IProject proj = DVTPlugin.getSelectionManager().getLastSelectedProject();
			DVTCompositeChange allChanges = new DVTCompositeChange("all changes");
			List<IRefactorConnectAlgorithm> algs = ConnectContributors.getAll();
			for (IRefactorConnectAlgorithm alg: algs) {
				alg.setProject(proj);
				if(alg.isSupportedProject() == false)
					continue;
				alg.setRefactorInput(refactorInput);
					RefactoringConnectView view =
						(RefactoringConnectView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.RefactoringConnectView", true);
				if (view == null) {
					return null;
				}
				Set<RefactorInputWrapper> tempTreeChgs =
						alg.computeChangeWrappers(view.getSrcPath(), view.getSrcPort(),
								view.getDstPath(), view.getDstPort(), proj, new NullProgressMonitor());	
				
				// A null wrapper set means this algorithm contributes no edits, so the next
				// algorithm is tried.
				if(tempTreeChgs == null)
					continue;
					
				Set<TextChange> textChgs = alg.computeChangesFromWrappers(tempTreeChgs, pm);
				// Grouping is per algorithm, so a file changed by two algorithms ends up in two
				// separate TextFileChange entries. For example, changes c1 and c2 on file A and c3
				// on file B give {A:[c1,c2], B:[c3]} and two entries.
				Map<IFile, List<TextChange>> textChgsByFile = new HashMap<>();
				for(TextChange textChg : textChgs) {
					IFile key = textChg.file;
					List<TextChange> listChgs = textChgsByFile.get(key);
					if(listChgs == null) {
						listChgs = new ArrayList<>();
						textChgsByFile.put(key, listChgs);
					}
					listChgs.add(textChg);
				}
				
				/* add changes to "allChanges" datastructure */
				for(Map.Entry<IFile, List<TextChange>> entry : textChgsByFile.entrySet()) {
					IFile file = entry.getKey();
					TextFileChange txc = alg.getPreviewHDLColoring(file);
					
					/* set initial edit */
					txc.setEdit(new MultiTextEdit());
					for(TextChange textChg : entry.getValue()) {
						// Changes with a negative offset are dropped. The replace edits kept for
						// one file must not overlap, since MultiTextEdit rejects overlapping
						// children and that exception would reach the generic catch below.
						if(textChg.offset < 0)
							continue;
						txc.getEdit().addChild(new ReplaceEdit(textChg.offset, textChg.length, textChg.text));	
					}
					allChanges.add(txc);
				}
			}
			
			return allChanges;
	      }
		catch (OperationCanceledException e) {}
		catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
}
