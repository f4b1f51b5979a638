package ro.evvono.dvt.cli;

import org.eclipse.compare.ITypedElement;
import org.eclipse.team.internal.ui.synchronize.SaveablesCompareEditorInput;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Adaptation of {@link SaveablesCompareEditorInput}. It returns true when
 * {@link #canRunAsJob()} is called.
 */
public class ResourceCompareInput extends SaveablesCompareEditorInput {

	public ResourceCompareInput(ITypedElement ancestor, ITypedElement left, ITypedElement right,
			IWorkbenchPage page) {
		super(ancestor, left, right, page);
	}

	/**
	 * Returning true lets the compare input be prepared in a background job.
	 */
	@Override
	public boolean canRunAsJob() {
		return true;
	}

}
