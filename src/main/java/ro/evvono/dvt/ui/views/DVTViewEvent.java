package ro.evvono.dvt.ui.views;

import org.eclipse.ui.IViewPart;

/**
 * event is used to inform views of actions started in editors or wrapper select to make them take action 
 *
 */
public class DVTViewEvent {
	
	/**
	 * TRIGGER events are handled by the views on their own; CUSTOM ones run through
	 * fCustomImplementation.
	 */
	public static enum EventKind { 
		//use this for events that must be handled automatically by the views
		TRIGGER,
		//use this for any other events (to implement)
		CUSTOM		
	};
	
	//common used constant string to avoid redundant writing
	public static final String VLOGDT_EDITOR = "ro.evvono.vlogdt.ui.editor.VlogEditor"; //$NON-NLS-1$
	/**
	 * Editor ids recognised by isSourceEditor; a new editor must be added both here and there.
	 */
	public static final String VHDLDT_EDITOR = "ro.evvono.vhdldt.ui.editor.VhdlEditor"; //$NON-NLS-1$
	public static final String EDT_EDITOR= "ro.evvono.edt.ui.editor.EEditor";
	public static final String PSSDT_EDITOR= "ro.evvono.pssdt.ui.editor.PSSEditor";
	public static final String SLNDT_EDITOR= "ro.evvono.slndt.ui.editor.SLNEditor";
	public static final String MSDLDT_EDITOR= "ro.evvono.msdldt.ui.editor.MSDLEditor";
	/**
	 * Source id for events started from a context menu; it is not one of the editor ids.
	 */
	public static final String CONTEXT_MENU = "context_menu"; //$NON-NLS-1$
	//end constant string;
	
	public EventKind fKind;
	public ViewDataContainer fDataContainer;
	public String fSourceId;
	public boolean fForceOverride;
	/**
	 * Code for a CUSTOM event; setUp must hand over the target view before run uses it.
	 */
	public static abstract class CustomEventImplementation{
		protected IViewPart view;
		public void setUp(IViewPart view) {
			this.view=view;		
		}
		public abstract void run();
	}
	public CustomEventImplementation fCustomImplementation;
	
	/**
	 * Force override defaults to true and there is no custom implementation.
	 */
	public DVTViewEvent(EventKind eventKind, String sourceId, ViewDataContainer dataContainer) {
		this.fKind = eventKind;
		this.fSourceId = sourceId;
		this.fDataContainer = dataContainer;
		this.fForceOverride = true;
		this.fCustomImplementation = null;
	}
	
	/**
	 * Constructor for force override event while others view is open and pointed to an parameter to set custom item in dvt view
	 */
	public DVTViewEvent(EventKind eventKind, ViewDataContainer dataContainer, 
			String sourceId,boolean fForceOverride,CustomEventImplementation fCustomImplementation) {
		this.fKind = eventKind;
		this.fSourceId = sourceId;
		this.fDataContainer = dataContainer;
		this.fForceOverride = fForceOverride;
		this.fCustomImplementation = fCustomImplementation;
	}
	
	public EventKind getKind() {
		return fKind;
	}
	
	public String getSourceId() {
		return fSourceId;
	}
	
	public ViewDataContainer getDataContainer() {
		return fDataContainer;
	}
	
	public boolean hasDataContainer() {
		return !(fDataContainer == null);
	}
	
	/**
	 * Throws NullPointerException when the event was built with a null source id.
	 */
	public boolean isSourceEditor() {
		return (fSourceId.equals(VLOGDT_EDITOR) || fSourceId.equals(EDT_EDITOR) || fSourceId.equals(VHDLDT_EDITOR) || fSourceId.equals(SLNDT_EDITOR) ||
		        fSourceId.equals(MSDLDT_EDITOR) || fSourceId.equals(PSSDT_EDITOR));
	}
	
	/**
	 * Whether or not to force to show the event in the right view, even if the focus is in another editor/view.
	 */
	public boolean isForceOverride(){
		return fForceOverride;
	}
	
	
	/**
	 * Whether or not to force to show the event in the right view, even if the focus is in another editor/view.
	 */
	public void setOverrideView(boolean autoShowView){
		fForceOverride=autoShowView;
	}
	
	public CustomEventImplementation getCustomImplementation() {
		return fCustomImplementation;
	}
	
	public void setCustomImplementation(CustomEventImplementation fCustomImplementation) {
		this.fCustomImplementation = fCustomImplementation;
	}
	
}
