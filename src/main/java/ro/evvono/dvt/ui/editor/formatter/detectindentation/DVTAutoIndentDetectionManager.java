/*
 * Keeps a per-document cache of detected indentation in a singleton, gated by the indentation
 * auto-detect preference. init must be called once to register the manager as a workbench listener
 * and to hook a preference-store listener. When the auto-detect preference changes, that listener
 * empties the cache, asks the active DVT editor to detect again and updates the inspect view.
 * While the preference is off, reads return null, and writes and removals do nothing.
 */
package ro.evvono.dvt.ui.editor.formatter.detectindentation;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.inspect.InspectView;
import ro.evvono.dvt.utils.DVTFileUtils;

public enum DVTAutoIndentDetectionManager implements IWorkbenchListener {
	INSTANCE;

	/**
	 * Kept so that dispose can remove the same listener instance it registered.
	 */
	private IPropertyChangeListener detectIndentationPreferenceListener;

	public void init() {
		PlatformUI.getWorkbench().addWorkbenchListener(this);
		installDetectIndentationPreferenceListener();
	}

	/**
	 * Holds one entry per document key of the HashMap; a missing entry means nothing was stored,
	 * or it was removed or cleared.
	 */
	private Map<IDocument, DVTAutoIndentDetector.DetectedIndentation> detectedIndentationMap;

	DVTAutoIndentDetectionManager() {

		this.detectedIndentationMap = new HashMap<>();
	}

	private void installDetectIndentationPreferenceListener() {
		try {
			detectIndentationPreferenceListener = new IPropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					if (!"format.indent.auto_detect".equals(event.getProperty())) {
						return;
					}

					// Emptying the cache before the refresh means no entry from before the toggle
					// survives into the new detection.
					DVTAutoIndentDetectionManager.INSTANCE.detectedIndentationMap.clear();

					// refresh active editor
					IEditorPart activeEditor = DVTFileUtils.getInstance().getActiveEditor();
					if (activeEditor instanceof DVTEditor) {
						((DVTEditor) activeEditor).detectIndentation();
					}
					InspectView.getInstance().updateOnDetectIndentationPref();
				}

			};
			DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(detectIndentationPreferenceListener);
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public DVTAutoIndentDetector.DetectedIndentation getDetectedIndentationForDocument(IDocument document) {
		// Returns null when the preference is off, when the document is null, or when no entry is
		// stored.
		if (!PrefConst.isDetectIndentationEnabled()) {
			// This has been disabled via preferences
			return null;
		}
		if (document == null) {
			return null;
		}
		if (!this.detectedIndentationMap.containsKey(document)) {
			return null;
		}
		return this.detectedIndentationMap.get(document);
	}

	public void setDetectedIndendationForDocument(IDocument document, DVTAutoIndentDetector.DetectedIndentation detectedIndendation) {
		if (!PrefConst.isDetectIndentationEnabled()) {
			// This has been disabled via preferences
			return;
		}
		// A null document or result is ignored, so the map never holds null keys or values.
		if (document == null || detectedIndendation == null) {
			return;
		}
		this.detectedIndentationMap.put(document, detectedIndendation);
	}

	public void removeDetectedIndendationDocument(IDocument document) {
		if (!PrefConst.isDetectIndentationEnabled()) {
			// This has been disabled via preferences
			return;
		}
		if (document == null) {
			return;
		}
		this.detectedIndentationMap.remove(document);
	}

	@Override
	public boolean preShutdown(IWorkbench workbench, boolean forced) {
		// Returning true lets shutdown proceed.
		return true;
	}

	@Override
	public void postShutdown(IWorkbench workbench) {

	}

	public void dispose() {

		this.detectedIndentationMap.clear();

		// The cache is cleared before the workbench check, so it is emptied even when no workbench
		// is available.
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}
		workbench.removeWorkbenchListener(this);

		DVTPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(detectIndentationPreferenceListener);
	}
}
