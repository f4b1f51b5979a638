/*
 * Runs a rename as a refactoring processor by handing nearly all work to a DVTRenameDelegate and
 * its DVTRenameRefactorInfo. Condition checks go straight to the delegate. createChange builds the
 * root DVTCompositeChange, named from the renamed element's kind, and lets the delegate fill it.
 * The delegate also receives a per-file text change map that the processor owns. Participants are
 * never loaded, so the resulting change holds only what the delegate adds.
 */
package ro.evvono.dvt.ui.refactor.rename;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RefactoringParticipant;
import org.eclipse.ltk.core.refactoring.participants.SharableParticipants;

import ro.evvono.dvt.ui.refactor.DVTRefactoringProcessor;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

public class DVTRenameProcessor extends DVTRefactoringProcessor {

	protected static final String CHANGES_IN_COMMENTS = "Changes in comments";

	/**
	 * Created once in the constructor and passed to the delegate on each createChange call;
	 * nothing in this class clears it between calls.
	 */
	protected Map<IFile, DVTTextFileChange> fTextChangesMap;

	protected final DVTRenameRefactorInfo fRenameInfo;

	private final DVTRenameDelegate fDelegate;

	public DVTRenameProcessor(DVTRenameDelegate delegate) {
		fDelegate = delegate;
		// Element listing, root change naming and the potential-match suffix all read this same
		// info object taken from the delegate.
		fRenameInfo = delegate.getRefactorInfo();
		fTextChangesMap = new HashMap<>();
	}

	@Override
	public Object[] getElements() {
		// Returns null until matches have been set on the info, because getResources does so.
		return fRenameInfo.getResources();
	}

	@Override
	public String getIdentifier() {
		// Uses the runtime class name, so each subclass reports its own identifier.
		return getClass().getName();
	}

	@Override
	public String getProcessorName() {
		return "Rename Refactoring";
	}

	@Override
	public boolean isApplicable() throws CoreException {
		return true;
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		return fDelegate.checkInitialConditions(pm);
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm, CheckConditionsContext context) {
		return fDelegate.checkFinalConditions(pm, context);
	}

	@Override
	public CompositeChange createChange(IProgressMonitor pm) {
		String rootChangeName = getRootChangeName();

		// Example: for a function with potential matches the root name becomes "Rename Function
		// Changes [Potential Matches Found]".
		if (fRenameInfo.hasPotentialMatches() == true) {
			rootChangeName += " [Potential Matches Found]";
		}

		DVTCompositeChange baseChange = new DVTCompositeChange(rootChangeName);

		fDelegate.createChanges(pm, baseChange, fTextChangesMap);

		return baseChange;
	}

	@Override
	public RefactoringParticipant[] loadParticipants(RefactoringStatus status, SharableParticipants sharedParticipants) {
		// An empty array means no other plug-in contributes changes or checks to this rename.
		return new RefactoringParticipant[0];
	}

	public DVTRenameDelegate getDelegate() {
		return fDelegate;
	}

	private String getRootChangeName() {
		// The info must return a non-null element here, or this call fails.
		String kindName = fRenameInfo.getElement().getKindName();
		if (kindName == null || kindName.isEmpty()) {
			return getProcessorName();
		} else {
			// Normalizes case, e.g. "TASK" or "task" becomes "Task", giving "Rename Task Changes";
			// a null or empty kind falls back to "Rename Refactoring".
			kindName = kindName.substring(0, 1).toUpperCase() + kindName.substring(1).toLowerCase();
			return "Rename " + kindName + " Changes";
		}
	}

	protected CompositeChange createSyntethicRootChange(CompositeChange... changes) {
		// The root has an empty name and is marked synthetic.
		CompositeChange rootChange = new CompositeChange("");
		rootChange.markAsSynthetic();
		for (CompositeChange change : changes) {
			// Null groups are skipped, so callers can pass optional groups without checking them
			// first.
			if (change != null) {
				rootChange.add(change);
			}
		}

		return rootChange;
	}
}
