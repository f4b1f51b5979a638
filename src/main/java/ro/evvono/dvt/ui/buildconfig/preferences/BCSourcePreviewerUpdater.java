/*
 * Keeps a preview source viewer in step with font and preference changes by registering two
 * listeners and removing both when the viewer's text widget is disposed. The font registry
 * listener swaps in the new text font. The preference store listener lets the configuration adapt
 * to the change, updates the viewer's presentation reconciler and invalidates the shown text so it
 * is redrawn.
 */
package ro.evvono.dvt.ui.buildconfig.preferences;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

import ro.evvono.dvt.ui.buildconfig.editor.BCSourceViewerConfiguration;
import ro.evvono.dvt.ui.preferences.DVTPreviewSourceViewer;

public class BCSourcePreviewerUpdater {

	/**
	 * The class has only a static method and cannot be instantiated.
	 */
	private BCSourcePreviewerUpdater () {
	}
	
	public static void registerPreviewer(final SourceViewer viewer, final BCSourceViewerConfiguration configuration, 
			final IPreferenceStore preferenceStore) {
		Assert.isNotNull(viewer);
		Assert.isNotNull(configuration);
		Assert.isNotNull(preferenceStore);

		IPropertyChangeListener fontChangeListener = new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				// Changes to any other font registry entry are ignored.
				if (event.getProperty().equals(JFaceResources.TEXT_FONT)) {
					Font font = JFaceResources.getTextFont();
					viewer.getTextWidget().setFont(font);
				}
			}
		};
		JFaceResources.getFontRegistry().addListener(fontChangeListener);
		
		final IPropertyChangeListener propertyChangeListener= new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					configuration.adaptToPreferenceChange(event);
					// The cast requires the viewer to be a DVTPreviewSourceViewer; any other
					// SourceViewer throws ClassCastException on the first preference change.
					BCSourceViewerConfiguration.updatePresentationReconciler(((DVTPreviewSourceViewer) viewer).getReconciler());
					viewer.invalidateTextPresentation();
				}
			};

		preferenceStore.addPropertyChangeListener(propertyChangeListener);

		// Both listeners sit in registries that outlive the widget, so they are removed on
		// disposal; otherwise they would keep the viewer reachable and act on a disposed widget.
		viewer.getTextWidget().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				preferenceStore.removePropertyChangeListener(propertyChangeListener);
				JFaceResources.getFontRegistry().removeListener(fontChangeListener);
			}
		});
	}
}
