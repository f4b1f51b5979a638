/*
 * Refreshes the Inspect View from update events. update() filters out null, replay and
 * project-gated events, then passes the rest to a subclass's inspect job. computeInspectInput()
 * turns an event into fInput by its type, using the shared utilities or a per-language
 * contributor. Both methods share lastUpdateEvent: update() clears it on reset and replay, and
 * computeInspectInput() stores each accepted event there and drops one equal to it.
 */
package ro.evvono.dvt.ui.views.inspect;

import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon.TYPE;

public abstract class InspectViewComponentCommon extends Composite {

	/**
	 * Filled once at class load with one contributor per language kind; if two contributors report
	 * the same kind, the later one in the list replaces the earlier.
	 */
	private static final Map<LanguageKind, IInspectViewContributor> fAllContributorsByLanguageKind;
	
	static {
		fAllContributorsByLanguageKind = new EnumMap<>(LanguageKind.class);
		
		List<IInspectViewContributor> allContributors = DVTViewContributors.getInstance().getAllInstanceOf(IInspectViewContributor.class);
		for (IInspectViewContributor contributor : allContributors) {
			fAllContributorsByLanguageKind.put(contributor.getLanguageKind(), contributor);
		}
	}
	
	/**
	   * The input for the viewer.
	   * */
	protected InspectViewInput fInput;
	  
	/**
	   * Keeps track of the InspectView's input content.
	   * */
	protected String fInputString;
	
	/**
	 * The last event computeInspectInput accepted, used both to drop repeats and to replay the
	 * previous event.
	 */
	protected InspectViewUpdateEvent lastUpdateEvent;
	
	  /**
	   * Constructor.
	   * 
	   * @param parent
	   *          The parent composite.
	   */
	protected InspectViewComponentCommon(Composite parent, long updateDelay) {
	    super(parent, SWT.BORDER);
	}
	  
	public void update(InspectViewUpdateEvent updateEvent) {
	    try {
			if (updateEvent == null) {
				/**
				 * A null event resets the view to its default state and forgets the last event.
				 * */
				resetViewToDefault();
				ObjectionManager.getInstance().clear(Objection.INSPECT);
				lastUpdateEvent = null;
				return;
			}
		
			// An identity check against a marker event. A replay takes the stored event and clears
			// the field, so the equality check in computeInspectInput does not treat the replay as
			// a repeat and discard it.
			if (updateEvent == InspectView.LAST_EVENT_UPDATE) {
				if (lastUpdateEvent == null) {
					ObjectionManager.getInstance().clear(Objection.INSPECT);
					return;
				}else {
					updateEvent = lastUpdateEvent;
					lastUpdateEvent = null;
				}
			}
		  
			IProject project = updateEvent.getProject();
			// When this call returns false for the event's project, the INSPECT objection is
			// cleared and no job is started.
			if (!DVTPlugin.getDefault().collect().c(project, "F636F7265")) {
				ObjectionManager.getInstance().clear(Objection.INSPECT);
				return;
			}
	    
			triggerInspectJob(updateEvent);
	    } catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
	    }
	}
	
	/**
	* Computes the InspectViewInput that has to be displayed depending on the update event's type.
	* */
	protected InspectViewUpdateEvent computeInspectInput(InspectViewUpdateEvent updateEvent) {
		// Returns null when there is nothing new to show, otherwise the event whose input is now
		// in fInput. An event with no contributor for its language, or with an element of the
		// wrong type, comes back unchanged and leaves fInput as it was.
		TYPE eventType = updateEvent.getType();
		IInspectViewContributor viewContributor = getViewContributor(updateEvent);
		if (viewContributor == null) {
			return updateEvent;
		}
		
		// A null derived event ends processing with null; type and contributor are read again
		// because the derived event may carry another language.
		if (eventType == TYPE.PRELIMINARY_EDITOR) {
			// Calculate the initial update event from the editor
			updateEvent = viewContributor.createEventFromPreliminary(updateEvent);
			if (updateEvent == null) {
				return updateEvent;
			}
			
			eventType = updateEvent.getType();
			/**
			 * Also recalculate the view contributor
			 * */
			viewContributor = getViewContributor(updateEvent);
		}
		
		updateEventWithProblemsAtCursor(updateEvent);
	
		// AUTO_DETECT_INDENTATION is processed even when equal to the last event, so the same
		// file's indentation can be refreshed repeatedly.
		if (updateEvent.equals(lastUpdateEvent) && eventType != TYPE.AUTO_DETECT_INDENTATION) {
			// don't do anything when not needed
			return null;
		}
		
		// This is stored before the switch, so an event that yields no input is still remembered,
		// and an identical follow-up returns null above.
		lastUpdateEvent = updateEvent;
		  
		switch (eventType) {
			case FSM_TRANSITIONS:
			case FSM_TRANSITIONS_WITH_LOOPBACK:
				fInput = DVTInspectViewUtils.getInstance().processFSMTransitions(
						(Collection<FSMTransition>) updateEvent.getElement(), updateEvent.getInfos(), eventType == TYPE.FSM_TRANSITIONS_WITH_LOOPBACK,
						updateEvent.getProject(), updateEvent.getLanguage());
				break;
			case FILE:
			case AUTO_DETECT_INDENTATION:
				Object element = updateEvent.getElement();
				if (!(element instanceof IFile)) {
					return updateEvent;
				}
			
				fInput = DVTInspectViewUtils.getInstance().processFile((IFile) element, PrefConst.isDetectIndentationEnabled());
				break;
			case PROJECT:
				element = updateEvent.getElement();
				if (!(element instanceof IProject)) {
					return updateEvent;
				}
			
				fInput = DVTInspectViewUtils.getInstance().processProject((IProject) element);
				break;
			case FOLDER:
				element = updateEvent.getElement();
				if (!(element instanceof IFolder)) {
					return updateEvent;
				}
			
				fInput = DVTInspectViewUtils.getInstance().processFolder((IFolder) element);
				break;
			case NUMBER:
				LanguageKind language = updateEvent.getLanguage();
				element = updateEvent.getElement();
				// Numbers are handled only for VLOG, VHDL and E; other languages or non-string
				// elements leave fInput unchanged.
				if (!(element instanceof String) || (language != LanguageKind.VLOG && language != LanguageKind.VHDL && language != LanguageKind.E)) {
					break;
				}
				fInput = DVTInspectViewUtils.getInstance().processNumber((String) element, language);
				break;
			case PROBLEM_MARKER:
				fInput = DVTInspectViewUtils.getInstance().processProblemsView((Map) updateEvent.getElement(), updateEvent.getProject());
				break;
			case WRAPPER:
				fInput = DVTInspectViewUtils.getInstance().getInputFromContributors(updateEvent);
				/**
				 * If no input came from the contributors,
				 * fall back to the contributor of the event's language
				 * */
				if (fInput == null && viewContributor != null) {
					fInput = viewContributor.getInput(updateEvent);
				}
				break;
			default:
				// The null check matters after a preliminary event, where the contributor read
				// again may be missing.
				if (viewContributor != null) {
					fInput = viewContributor.getInput(updateEvent);
				}
				break;
		}
		  
		if (fInput == null) {
			return null;
		}
		  
		/**
		 * Also set the current input string
		 * */
		fInputString = fInput.getContent();
	  
		return updateEvent;
	}
	
	/**
	 * A null item, or a language with no registered contributor, gives null.
	 */
	protected static IInspectViewContributor getViewContributor(HistoryItem historyItem) {
		if (historyItem == null) {
			return null;
		}
		return fAllContributorsByLanguageKind.get(historyItem.getLanguage());
	}
	
	/**
	* Updates the UpdateEvent's infos with the found problems at the current cursor.
	* */
	protected abstract void updateEventWithProblemsAtCursor(InspectViewUpdateEvent event);
	
	protected abstract void triggerInspectJob(InspectViewUpdateEvent updateEvent);
	
	protected abstract void resetViewToDefault();
}
