package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.text.ITextViewer;

/**
 * The platform's presentation reconciler that keeps the viewer it is installed on, for the DVT
 * reconcilers that also compute the folding structure of that viewer.
 */
public class PresentationReconciler extends org.eclipse.jface.text.presentation.PresentationReconciler {

	/** The viewer this reconciler is installed on, or null. */
	protected ITextViewer fViewer;

	@Override
	public void install(ITextViewer viewer) {
		super.install(viewer);
		// Kept so subclasses can reach the viewer they work on.
		fViewer = viewer;
	}

	@Override
	public void uninstall() {
		super.uninstall();
		// Cleared so the reconciler holds no viewer it has left.
		fViewer = null;
	}
}
