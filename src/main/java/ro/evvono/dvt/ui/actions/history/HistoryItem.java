package ro.evvono.dvt.ui.actions.history;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfElementPath;

/**
 * Generic class that holds a reference to an history element. It provides basic facilities like equals and 
 * hashing.
 */
public abstract class HistoryItem {

	private String fText;
	private String timestamp;
	
	public HistoryItem(String text) {
		fText = text;
	}

	/**
	 * @return Text
	 */
	public String getText() {
		return fText;
	}

	/**
	 * Sets text.
	 * 
	 * @param text
	 *            text to be set
	 */
	public void setText(String text) {
		fText = text;
	}

	public int hashCode() {
		// Hashes on text only, so subclass equals must treat equal objects as having equal text.
		return fText.hashCode();
	}

	public abstract boolean equals(Object obj);

	public abstract LanguageKind getLanguage();

	public abstract IProject getProject();

	protected RfElementPath objectQName;
	
	/**
	 * Returns null here; subclasses that support copying override it.
	 */
	public HistoryItem copy(boolean isInterpreter, boolean staticUVM){
		return null;
	}
	
	public boolean isInterpreterActive(){
		return false;
	}

	/**
	 * When true, menu and list labels get a "[UVM Runtime Elaboration] " prefix.
	 */
	public boolean hasUVMElabModel(){
		return false;
	}
	public String getElementName(){
		return null;
	}
	

	public void addTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}	
	
	public String getTimestamp() {
		return this.timestamp;
	}
	
	public RfElementPath getObjectQName(){
		return null;
	}

	public void markAsXVMAlreadyRegistered() {
		// NOP
	}
}
