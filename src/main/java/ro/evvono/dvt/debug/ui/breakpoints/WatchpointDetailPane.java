/*
 * Watchpoint detail pane: the constructor passes its title and DETAIL_PANE_POINT id to the base
 * class and lists the property ids that autosave, and createEditor supplies a composite of the
 * watchpoint and condition editors.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.swt.widgets.Composite;

/**
 * Implementation of the watchpoint detail pane
 */
public class WatchpointDetailPane extends DVTAbstractDetailPane {
	
	public static final String DETAIL_PANE_POINT = "DVT_DETAIL_PANE_WATCHPOINT";
	
	public WatchpointDetailPane() {
		super("Watchpoint", "", DETAIL_PANE_POINT);
		
		// VlogBreakpointEditor.PROP_HIT_COUNT, fired on each edit of the hit-count text, is not in
		// this list.
		addAutosaveProperties(new int[] { VlogBreakpointEditor.PROP_HIT_COUNT_ENABLED, VlogBreakpointEditor.PROP_TRIGGER_POINT,
				WatchpointEditor.PROP_ACCESS, WatchpointEditor.PROP_MODIFICATION, VlogBreakpointConditionEditor.PROP_CONDITION_ENABLED, VlogBreakpointConditionEditor.PROP_CONDITION_SUSPEND_POLICY });
	}

	@Override
	protected DVTAbstractBreakpointEditor createEditor(Composite parent) {
		return new CompositeBreakpointEditor(new DVTAbstractBreakpointEditor[] {new WatchpointEditor(), new VlogBreakpointConditionEditor()});
	}
}
