/*
 * Builds the input of a compare editor from two parts, with both sides read only and the labels
 * and title taken from the part names. prepareInput wraps the two parts in one diff node, and the
 * compare framework then reads the texts from the parts. Later, reuseEditor looks on the UI thread
 * for the open editor whose input is this very object and loads the input into it again, so
 * current texts are shown.
 */
package ro.evvono.dvt.ui.compare;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The input of a compare editor showing two texts side by side, read only.
 */
public class CompareInput extends CompareEditorInput {

	private final ICompareInputPart fLeft;

	private final ICompareInputPart fRight;

	public CompareInput(ICompareInputPart left, ICompareInputPart right) {
		// A new configuration for each input, so the settings below touch only this editor.
		super(new CompareConfiguration());
		fLeft = left;
		fRight = right;
		CompareConfiguration configuration = getCompareConfiguration();
		configuration.setLeftEditable(false);
		configuration.setRightEditable(false);
		configuration.setLeftLabel(left.getName());
		configuration.setRightLabel(right.getName());
		setTitle("Compare " + left.getName() + " with " + right.getName()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public ICompareInputPart getLeftCompareInputPart() {
		return fLeft;
	}

	public ICompareInputPart getRightCompareInputPart() {
		return fRight;
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// No parent and no ancestor: a two-way comparison, marked as a change between left and
		// right.
		return new DiffNode(null, Differencer.CHANGE, null, fLeft, fRight);
	}

	/**
	 * Shows the current texts of the two sides again in the compare editor open on this input.
	 */
	public void reuseEditor() {
		// Run later on the UI thread, so callers on any thread return at once; the editor is
		// looked up only when the runnable runs.
		Display.getDefault().asyncExec(() -> {
			IEditorPart editor = findEditor();
			if (editor instanceof IReusableEditor) {
				CompareUI.reuseCompareEditor(this, (IReusableEditor) editor);
			}
		});
	}

	private IEditorPart findEditor() {
		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference reference : page.getEditorReferences()) {
					IEditorPart editor = reference.getEditor(false);
					// Identity, not equals: only an editor opened on this very input object is
					// reused.
					if (editor != null && editor.getEditorInput() == this) {
						return editor;
					}
				}
			}
		}
		// No editor is open on this input; reuseEditor then does nothing.
		return null;
	}
}
