package ro.evvono.dvt.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.WhitespaceCharacterPainter;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * A source viewer without rulers for previews (formatter, templates, refactoring, inspect): it
 * takes the text font and the editor colors of a preference store and follows their changes, and
 * can show whitespace characters.
 */
public class DVTPreviewSourceViewer extends SourceViewer {

	private IPreferenceStore fPreferenceStore;

	/**
	 * A single listener instance, so exactly the object that was added can be removed.
	 */
	private final IPropertyChangeListener fPreferenceListener = this::handlePreferenceChange;

	private WhitespaceCharacterPainter fWhitespacePainter;

	public DVTPreviewSourceViewer(Composite parent, int style) {
		// No vertical ruler, no overview ruler, and no annotations shown.
		super(parent, null, null, false, style);
		getTextWidget().setFont(JFaceResources.getTextFont());
		// Detaching on dispose removes the listener, so the store keeps no reference to a dead
		// viewer.
		getTextWidget().addDisposeListener(e -> setPreferenceStore(null));
	}

	/**
	 * @return the presentation reconciler set by the configuration, or null before configure
	 */
	public IPresentationReconciler getReconciler() {
		return fPresentationReconciler;
	}

	/**
	 * Takes the colors of the viewer from the store and follows their changes; null detaches the
	 * viewer from its store.
	 */
	public void setPreferenceStore(IPreferenceStore store) {
		// The old store's listener is removed first, so switching stores never leaves two
		// listeners.
		if (fPreferenceStore != null) {
			fPreferenceStore.removePropertyChangeListener(fPreferenceListener);
		}
		fPreferenceStore = store;
		if (fPreferenceStore != null) {
			fPreferenceStore.addPropertyChangeListener(fPreferenceListener);
			// Colors are applied at once, not only on the next change.
			initializeColors();
		}
	}

	/**
	 * Shows or hides spaces, tabs and line ends.
	 */
	public void showInvisibleCharacters(boolean show) {
		// Repeated calls with the same value do nothing, so at most one painter is ever added.
		if (show && fWhitespacePainter == null) {
			fWhitespacePainter = new WhitespaceCharacterPainter(this);
			addPainter(fWhitespacePainter);
		} else if (!show && fWhitespacePainter != null) {
			removePainter(fWhitespacePainter);
			// deactivate(true) also redraws, so whitespace marks already drawn disappear.
			fWhitespacePainter.deactivate(true);
			fWhitespacePainter = null;
		}
	}

	private void handlePreferenceChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		// Only the editor color keys trigger a refresh. Other properties are ignored.
		if (AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND.equals(property)
				|| AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT.equals(property)
				|| AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND.equals(property)
				|| AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT.equals(property)
				|| AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND.equals(property)
				|| AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT.equals(property)
				|| AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND.equals(property)
				|| AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT.equals(property)) {
			initializeColors();
		}
	}

	private void initializeColors() {
		StyledText styledText = getTextWidget();
		// A store event may arrive after the widget is disposed or the store is detached.
		if (styledText == null || styledText.isDisposed() || fPreferenceStore == null) {
			return;
		}
		styledText.setForeground(getColor(AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND, AbstractTextEditor.PREFERENCE_COLOR_FOREGROUND_SYSTEM_DEFAULT));
		styledText.setBackground(getColor(AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND, AbstractTextEditor.PREFERENCE_COLOR_BACKGROUND_SYSTEM_DEFAULT));
		styledText.setSelectionForeground(
				getColor(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND, AbstractTextEditor.PREFERENCE_COLOR_SELECTION_FOREGROUND_SYSTEM_DEFAULT));
		styledText.setSelectionBackground(
				getColor(AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND, AbstractTextEditor.PREFERENCE_COLOR_SELECTION_BACKGROUND_SYSTEM_DEFAULT));
	}

	/**
	 * @return the color stored under the key, or null (the widget's default) when the store asks for
	 *         the system default or holds no color
	 */
	private Color getColor(String key, String systemDefaultKey) {
		// Null leaves the widget's own default color in place.
		if (fPreferenceStore.getBoolean(systemDefaultKey) || !fPreferenceStore.contains(key)) {
			return null;
		}
		RGB rgb = PreferenceConverter.getColor(fPreferenceStore, key);
		return new Color(getTextWidget().getDisplay(), rgb);
	}
}
