package ro.evvono.dvt.ai;

import java.util.HashSet;
import java.util.Set;

/**
 * Each constant keeps its value in a single shared instance, so every listener sees changes from
 * every caller.
 */
public enum BooleanContextClauses implements ContextClause<Boolean> {
	/**	Holds a boolean value representing the fact that the chat is displaying a conversation as opposed to the main screen */
	IS_CONVERSATION_DISPLAYED(true);
	
	/** Holds the value of the context clause */
	private Boolean value;
	/** The set of {@link ContextChangeListener} that will be notified the context clause value is changed */
	private Set<ContextChangeListener<Boolean>> contextChangeListeners = new HashSet<>(1);
	
	BooleanContextClauses(Boolean defaultValue) {
		this.value = defaultValue;
	}

	@Override
	public void addContextChangeListener(ContextChangeListener<Boolean> contextChangedListener) {
		contextChangeListeners.add(contextChangedListener);
	}

	@Override
	public void removeContextChangeListener(ContextChangeListener<Boolean> contextChangeListener) {
		if(contextChangeListener == null) {
			return;
		}
		contextChangeListeners.remove(contextChangeListener);
	}
	
	/**
	 * Listeners are called before the field is assigned, so getValue() inside a listener still
	 * returns the old value. They are called even when the value does not change.
	 */
	@Override
	public void updateValue(Boolean value) {
		for(ContextChangeListener<Boolean> contextChangeListener : contextChangeListeners) {
			contextChangeListener.contextChanged(this.value, value);
		}
		
		this.value = value;
	}

	@Override
	public Boolean getValue() {
		return this.value;
	}

}
