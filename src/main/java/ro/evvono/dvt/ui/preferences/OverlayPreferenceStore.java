/*
 * Keeps an in-memory layer of values over a parent store: every setter writes into the overlay,
 * and each typed getter reads the overlay when it holds the name and the parent otherwise.
 * Defaults are read from and written to the parent directly. Listeners added here hear only
 * changes made through this overlay, by setValue or reset, never changes made in the parent.
 * propagate copies the overlaid values into the parent as strings, and reset drops them so the
 * parent's values show again.
 */
package ro.evvono.dvt.ui.preferences;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * A preference store laid over another one: values set here stay here (so a preview can show them)
 * and every other value is read from the underlying store, which only changes on
 * {@link #propagate()}.
 */
public class OverlayPreferenceStore implements IPreferenceStore {

	/**
	 * Receives defaults at once but values only through propagate.
	 */
	private final IPreferenceStore fParent;

	/** The values set on the overlay. */
	private final PreferenceStore fOverlay = new PreferenceStore();

	/**
	 * Not registered with the parent, so changes made there reach none of these listeners.
	 */
	private final ListenerList<IPropertyChangeListener> fListeners = new ListenerList<>();

	public OverlayPreferenceStore(IPreferenceStore parent) {
		fParent = parent;
	}

	public IPreferenceStore getParent() {
		return fParent;
	}

	/**
	 * Writes the values set on the overlay to the underlying store.
	 */
	public void propagate() {
		// The overlay keeps its values after copying, so reads still come from it; the parent's
		// typed getters parse the copied strings.
		for (String name : fOverlay.preferenceNames()) {
			fParent.setValue(name, fOverlay.getString(name));
		}
	}

	/**
	 * Drops the values set on the overlay, so the underlying values show again.
	 */
	public void reset() {
		for (String name : fOverlay.preferenceNames()) {
			// Read before the value is dropped; afterwards the name shows the parent's value, so
			// an overlay "4" over a parent "8" fires 4 to 8, even when both are equal.
			Object oldValue = fOverlay.getString(name);
			fOverlay.setToDefault(name);
			firePropertyChangeEvent(name, oldValue, fParent.getString(name));
		}
	}

	/** The overlay has no defaults, so it contains exactly the values set on it. */
	private boolean isOverlaid(String name) {
		return fOverlay.contains(name);
	}

	@Override
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		fListeners.add(listener);
	}

	@Override
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		fListeners.remove(listener);
	}

	@Override
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
		// The event's source is the overlay, not the parent.
		PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldValue, newValue);
		for (IPropertyChangeListener listener : fListeners) {
			listener.propertyChange(event);
		}
	}

	@Override
	public boolean contains(String name) {
		return isOverlaid(name) || fParent.contains(name);
	}

	@Override
	public boolean getBoolean(String name) {
		// The overlay holds strings only; its typed getters parse them.
		return isOverlaid(name) ? fOverlay.getBoolean(name) : fParent.getBoolean(name);
	}

	@Override
	public double getDouble(String name) {
		return isOverlaid(name) ? fOverlay.getDouble(name) : fParent.getDouble(name);
	}

	@Override
	public float getFloat(String name) {
		return isOverlaid(name) ? fOverlay.getFloat(name) : fParent.getFloat(name);
	}

	@Override
	public int getInt(String name) {
		return isOverlaid(name) ? fOverlay.getInt(name) : fParent.getInt(name);
	}

	@Override
	public long getLong(String name) {
		return isOverlaid(name) ? fOverlay.getLong(name) : fParent.getLong(name);
	}

	@Override
	public String getString(String name) {
		return isOverlaid(name) ? fOverlay.getString(name) : fParent.getString(name);
	}

	@Override
	public boolean getDefaultBoolean(String name) {
		// Defaults come only from the parent, so an overlaid value never changes what a default
		// is.
		return fParent.getDefaultBoolean(name);
	}

	@Override
	public double getDefaultDouble(String name) {
		return fParent.getDefaultDouble(name);
	}

	@Override
	public float getDefaultFloat(String name) {
		return fParent.getDefaultFloat(name);
	}

	@Override
	public int getDefaultInt(String name) {
		return fParent.getDefaultInt(name);
	}

	@Override
	public long getDefaultLong(String name) {
		return fParent.getDefaultLong(name);
	}

	@Override
	public String getDefaultString(String name) {
		return fParent.getDefaultString(name);
	}

	@Override
	public boolean isDefault(String name) {
		// Compares the value in effect with the parent's default: an overlaid "4" over a default
		// "4" counts as default.
		return getString(name).equals(getDefaultString(name));
	}

	@Override
	public boolean needsSaving() {
		// Only changes made on the overlay count; the parent's unsaved changes are not reported.
		return fOverlay.needsSaving();
	}

	@Override
	public void putValue(String name, String value) {
		// Stores into the overlay without firing any event.
		fOverlay.putValue(name, value);
	}

	@Override
	public void setDefault(String name, double value) {
		// Goes straight to the parent at once, without waiting for propagate.
		fParent.setDefault(name, value);
	}

	@Override
	public void setDefault(String name, float value) {
		fParent.setDefault(name, value);
	}

	@Override
	public void setDefault(String name, int value) {
		fParent.setDefault(name, value);
	}

	@Override
	public void setDefault(String name, long value) {
		fParent.setDefault(name, value);
	}

	@Override
	public void setDefault(String name, String defaultObject) {
		fParent.setDefault(name, defaultObject);
	}

	@Override
	public void setDefault(String name, boolean value) {
		fParent.setDefault(name, value);
	}

	@Override
	public void setToDefault(String name) {
		// Writes the default into the overlay rather than dropping the value, so propagate later
		// copies it to the parent.
		setValue(name, getDefaultString(name));
	}

	@Override
	public void setValue(String name, double value) {
		setValue(name, Double.toString(value));
	}

	@Override
	public void setValue(String name, float value) {
		setValue(name, Float.toString(value));
	}

	@Override
	public void setValue(String name, int value) {
		setValue(name, Integer.toString(value));
	}

	@Override
	public void setValue(String name, long value) {
		setValue(name, Long.toString(value));
	}

	@Override
	public void setValue(String name, String value) {
		// The old value is the one in effect, from the overlay or the parent; setting the parent's
		// value stores it here but fires nothing.
		String oldValue = getString(name);
		fOverlay.putValue(name, value);
		// Value must not be null, since equals is called on it.
		if (!value.equals(oldValue)) {
			firePropertyChangeEvent(name, oldValue, value);
		}
	}

	@Override
	public void setValue(String name, boolean value) {
		setValue(name, Boolean.toString(value));
	}
}
