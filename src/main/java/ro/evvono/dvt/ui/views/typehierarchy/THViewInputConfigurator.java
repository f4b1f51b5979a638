package ro.evvono.dvt.ui.views.typehierarchy;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Class used to configure the computation of the input data for building
 * the Type Hierarchy View
 * 
 */
public class THViewInputConfigurator {
	
	/**
	 * Both matchers are stored as passed, with no null check; the getters hand back the same
	 * instances.
	 */
	private final StringMatcher fMembersMatcher;
	private final StringMatcher fHierarchyMatcher;
	private final UpdateJob fUpdateJob;
	private final HistoryItem fHistoryItem;
	/**
	 * Read back through getUpdateOnlyMembers, so only the getter name shows the corrected
	 * spelling.
	 */
	private final boolean fUpdateOnlyMemebers;
	private final boolean fEdtOverrideShowPredefined;
	
	/** if this input is being retrieved for the "Quick view" */
	private final boolean fTriggeredForQuickView;

	/**
	 * Every field is final, so one configurator describes one computation; a changed filter or
	 * history item needs a new instance.
	 */
	public THViewInputConfigurator(HistoryItem historyItem, StringMatcher hierarchyMatcher, StringMatcher membersMatcher,
			boolean updateOnlyMembers, boolean edtOverrideShowPredefined, boolean triggeredForQuickView, UpdateJob monitor) {
		this.fHistoryItem = historyItem;
		this.fMembersMatcher = membersMatcher;
		this.fHierarchyMatcher = hierarchyMatcher;
		this.fUpdateOnlyMemebers = updateOnlyMembers;
		// The update job is passed in as "monitor" and returned unchanged by getUpdateJob.
		this.fUpdateJob = monitor;
		this.fEdtOverrideShowPredefined = edtOverrideShowPredefined;
		this.fTriggeredForQuickView = triggeredForQuickView;
	}

	public HistoryItem getHistoryItem() {
		return fHistoryItem;
	}

	public StringMatcher getMembersStringMatcher() {
		return fMembersMatcher;
	}
	
	public StringMatcher getHierarchyStringMatcher() {
		return fHierarchyMatcher;
	}

	public UpdateJob getUpdateJob() {
		return fUpdateJob;
	}

	public boolean getUpdateOnlyMembers() {
		return fUpdateOnlyMemebers;
	}
	
	public boolean getEdtOverrideShowPredefined() {
		return fEdtOverrideShowPredefined;
	}
	
	/**
	 * 
	 * @return if this input is being retrieved for the "Quick view"
	 */
	public boolean isTriggeredForQuickView(){
		return fTriggeredForQuickView;
	}

}
