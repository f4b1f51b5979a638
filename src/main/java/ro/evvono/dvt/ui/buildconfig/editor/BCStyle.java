package ro.evvono.dvt.ui.buildconfig.editor;

import java.util.HashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ui.utils.DVTColorUtil;

/**
 * Highlight consts. Encapsulates some semantic keys for certain
 * {@link Token}s and allows to return to clients a {@link Token} fully
 * initialized with preference settings by
 * {@link BCStyle#getToken(String)}.
 * 
 * Tokens are maintained in a table keyed by the semantic. Upon a preference
 * change the {@link BCStyle} class tries to determine which {@link Token}
 * is affected. If found in the map, the update is automatically done for
 * the keyed {@link Token}.
 * 
 *  
 */
public class BCStyle {
	/** A table of Tokens indexed by preference key */
	private static HashMap<String, Token> fTokenMap = 
		new HashMap<String, Token>();

	/** Property change listener for highlight preferences. */
	private HighlightPreferenceListener fPreferenceListener = 
		new HighlightPreferenceListener();

	/** Standard preferences. */
	private IPreferenceStore fStore = DVTPlugin.getDefault().
		getPreferenceStore();
	
	/**
	 * Volatile is needed for the double-checked locking in getInstance to publish a fully built
	 * instance.
	 */
	private static volatile BCStyle fInstance;

	private static final Object fSyncInstance = new Object();
	
	/**
	 * Singleton implementation for token factory.
	 * 
	 * @return highlight factory
	 */
	public static BCStyle getInstance() {
		// The first check avoids locking once the instance exists; the second stops two threads
		// from both creating one.
		if (fInstance == null) 
			synchronized (fSyncInstance) {
				if (fInstance == null)
					fInstance  = new BCStyle();
		}
		return fInstance;
	}
	
	private BCStyle() {
		// The listener keeps cached tokens in step with the store for the life of the singleton.
		fStore.addPropertyChangeListener(fPreferenceListener);
	}
	
	public void dispose() {
		// The map is static and set to null, so getToken after dispose throws instead of
		// rebuilding tokens.
		fTokenMap = null;		
		fStore.removePropertyChangeListener(fPreferenceListener);
		fPreferenceListener = null;
	}

	/**
	 * Returns a Token initialized with values from Preferences.
	 * 
	 * @param key
	 *            key from where token is indexed as well
	 * @return the newly created token for a certain key
	 */
	public IToken getToken(String key) {
		// Tokens are cached by key and changed in place on preference changes, so every scanner
		// holding a token sees the new style without asking again.
		Token res = fTokenMap.get(key);
		if (res != null) {
			// get from cache
			return res;
		}
		// search in preferences
		IPreferenceStore store = 
			DVTPlugin.getDefault().getPreferenceStore();

		// A key such as "highlight.string" reads "highlight.string.color", ".bold" and ".italic";
		// keys containing "highlight.comment_hyperlink" are also underlined.
		res = new Token(new TextAttribute(DVTColorUtil.INSTANCE.getColor(
			PreferenceConverter.getColor(store, key + ".color")),
			null, 
			(store.getBoolean(key + ".bold") ? SWT.BOLD : SWT.NONE) | 
				(store.getBoolean(key + ".italic") ? SWT.ITALIC : SWT.NONE) |  
					(key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE : SWT.NONE)));
		// store in cache
		fTokenMap.put(key, res);
		// return
		return res;
	}

	/**
	 * Preference listener translates preference changes into Tokens and
	 * assigns these to the semantics specified
	 * 
	 * 
	 */
	private class HighlightPreferenceListener implements
			IPropertyChangeListener {

		@Override
		public void propertyChange(final PropertyChangeEvent event) {
			// Only highlight keys can name a cached token, so other preference changes are
			// ignored.
			if (!event.getProperty().startsWith("highlight"))
				return;

			adaptToPreferenceChange(event);
		}
	}

	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		final String p = event.getProperty();
		// The unescaped dot matches any character; "highlight.string.bold" becomes
		// "highlight.string", the cache key.
		final String pp = p.replaceFirst(".((color)|(bold)|(italic))", "");

		if (p.endsWith(".color")) {
			adaptColorChange(fTokenMap.get(pp), event);
		} else if (p.endsWith(".bold")) {
			adaptToStyleChange(fTokenMap.get(pp), event, SWT.BOLD);
		} else if (p.endsWith(".italic")) {
			adaptToStyleChange(fTokenMap.get(pp), event, SWT.ITALIC);
		}
	}
	
	private void adaptColorChange(Token token, PropertyChangeEvent event) {
		if (token == null)
			return;
		
		RGB rgb = null;
		final Object value = event.getNewValue();
		// Stores may report colors either as RGB or as their string form, for example "255,0,0".
		if (value instanceof RGB)
			rgb = (RGB) value;
		else if (value instanceof String)
			rgb = StringConverter.asRGB((String) value);

		if (rgb != null) {
			final Object data = token.getData();
			if (data instanceof TextAttribute) {
				final TextAttribute oldAttr = (TextAttribute) data;
				token.setData(new TextAttribute(DVTColorUtil.INSTANCE
						.getColor(rgb), oldAttr.getBackground(), oldAttr
						.getStyle()));
			}
		}
	}
	
	private void adaptToStyleChange(Token token, PropertyChangeEvent event,
			int styleAttribute) {
		if (token == null)
			return;

		boolean eventValue = false;

		final Object value = event.getNewValue();
		// A boolean may arrive as Boolean or as the string "true"; anything else counts as false.
		if (value instanceof Boolean)
			eventValue = ((Boolean) value).booleanValue();
		else if ("true".equals(value))
			eventValue = true;

		final Object data = token.getData();
		if (data instanceof TextAttribute) {
			final TextAttribute oldAttr = (TextAttribute) data;
			// The attribute is replaced only when the flag actually changes; the color and other
			// style bits are kept.
			boolean activeValue = (oldAttr.getStyle() & styleAttribute) == styleAttribute;
			if (activeValue != eventValue) {
				token.setData(new TextAttribute(oldAttr.getForeground(),
						oldAttr.getBackground(),
						eventValue ? oldAttr.getStyle() | styleAttribute
								: oldAttr.getStyle() & ~styleAttribute));
			}
		}
	}
}
