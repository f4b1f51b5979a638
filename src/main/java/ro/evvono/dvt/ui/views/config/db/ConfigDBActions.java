/*
 * Groups the actions of the ConfigDB view: copying a call's instance or field name, toggling sort
 * by execution, inspecting a value or context, and opening a type declaration. Each tree action
 * reads only the first selected tree item and narrows its data step by step, from TreePath to
 * IDVTElementWrapper to the wrapped IXXVMConfigDBSetGetCallInfo, returning quietly at the first
 * step that fails. The sort toggle instead writes its state to the preferences and asks the view
 * to rebuild.
 */
package ro.evvono.dvt.ui.views.config.db;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.BooleanPropertyAction;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.Utils;

/**
 * Place for grouping all the ConfigDB actions
 */
public class ConfigDBActions {
	
	public static class ConfigDBCopyInstanceFieldName extends Action {

		private final Tree tree;
		private final boolean isCopyInstance;
		
		public ConfigDBCopyInstanceFieldName(Tree tree, boolean isCopyInstance) {
			// One class serves two menu items; the flag picks the label, the tooltip and which
			// name is copied.
			super(isCopyInstance? "Copy instance name":"Copy field name");
			this.tree = tree;
			this.isCopyInstance = isCopyInstance;
			setToolTipText(new StringBuilder("Copy resource ").
					append(isCopyInstance ? "instance name": "field name").
					append(" to clipboard").toString());
		}

		@Override
		public void run() {
			// SWT throws when a disposed widget is queried, so the tree is checked before
			// getSelection.
			if(tree == null || tree.isDisposed()) {
				return;
			}

			TreeItem[] sel = tree.getSelection();
			if(sel == null || sel.length == 0){
				return;
			}
			
			// With several items selected, only the first is used.
			Object data = sel[0].getData();
			if (!(data instanceof TreePath)) {
				return;
			}
			Object call = ((TreePath) data).getElement();
			if (!(call instanceof IDVTElementWrapper)) {
				return;
			}
			call = ((IDVTElementWrapper)call).getRfElement();
			if (!(call instanceof IXXVMConfigDBSetGetCallInfo)) {
				return;
			}
			
			// For example, with isCopyInstance set to false, the field name of the selected call
			// is copied.
			String content = isCopyInstance? ((IXXVMConfigDBSetGetCallInfo)call).getInstName() :((IXXVMConfigDBSetGetCallInfo)call).getFieldName();
			Utils.copyToClipboard(content, 3);
		}

	}

	/**
	 * Checkbox action bound to the sortByExec key of the plugin preference store.
	 */
	public static class ConfigDBSortByExecution extends BooleanPropertyAction {
		ConfigDBView view;

		public ConfigDBSortByExecution(ConfigDBView configDBView) {
			super("Execution sort", DVTPlugin.getDefault().getPreferenceStore(),
					"configDBView.sortByExec");
			this.view = configDBView;
			setImageDescriptor(DVTImages.SORT_EXEC);
			// The initial checked state comes from the saved preference; the overridden setChecked
			// also sets the tooltip to match.
			setChecked(PrefConst.getConfigDBViewVlogSortByExecution());
			setToolTipText(new StringBuilder("Sort By Execution: ")
					.append(isChecked() ? "On" : "Off").toString());
		}

		@Override
		public void run() {
			// The preference is written before the view update, so the rebuild sees the new sort
			// setting.
			PrefConst.setConfigDBViewVlogSortByExecution(isChecked());
			view.update(BuildEvents.INTERPRETER_ACTION_VIEW);
		}

		/**
		 * Keeps the tooltip text, e.g. "Sort By Execution: On", in step with every checked-state
		 * change made through setChecked.
		 */
		@Override
		public void setChecked(boolean checked) {
			super.setChecked(checked);
			this.setToolTipText(new StringBuilder("Sort By Execution: ")
					.append(checked ? "On": "Off").toString());
		}
	}

	/**
	 * The flag picks between the value and context variants of the label and tooltip.
	 */
	public static class ConfigDBInspectElement extends Action {
		
		private final IProject project;
		private final Tree tree;
		private final boolean isInspectValue;

		public ConfigDBInspectElement(Tree tree, IProject project, boolean isInspectValue) {
			super(isInspectValue? "Inspect Value" : "Inspect Context");
			this.project = project;
			this.tree = tree;
			this.isInspectValue = isInspectValue;
			setToolTipText(new StringBuilder("Quick inspect view for ")
					.append(isInspectValue ? "value" : "context")
					.toString());
		}

		@Override
		public void run() {
			if (tree == null || tree.isDisposed()) {
				return;
			}
			
			// Same selection guards as the copy action, in the same order.
			TreeItem[] sel = tree.getSelection();
			if(sel == null || sel.length == 0){
				return;
			}
			
			Object data = sel[0].getData();
			if (!(data instanceof TreePath)) {
				return;
			}
			Object call = ((TreePath) data).getElement();
			if (!(call instanceof IDVTElementWrapper)) {
				return;
			}
			call = ((IDVTElementWrapper) call).getRfElement();
			if (!(call instanceof IXXVMConfigDBSetGetCallInfo)) {
				return;
			}
		}
	}
	
	/**
	 * Menu action labelled to jump in the editor to the declaration of the selected call's type.
	 */
	public static class ConfigDBOpenType extends Action {

		private final IProject project;
		private final Tree tree;

		public ConfigDBOpenType(Tree tree, IProject project) {
			super("Open Type Declaration");
			this.project = project;
			this.tree = tree;
			setToolTipText("Jump in the editor to the type declaration");
		}

		@Override
		public void run() {
			if (tree == null || tree.isDisposed()) {
				return;
			}

			TreeItem[] sel = tree.getSelection();
			if (sel == null || sel.length == 0) {
				return;
			}

			// The selected item's data must be a TreePath whose element wraps a ConfigDB set/get
			// call.
			Object data = sel[0].getData();
			if (!(data instanceof TreePath)) {
				return;
			}
			
			Object call = ((TreePath) data).getElement();
			if (!(call instanceof IDVTElementWrapper)) {
				return;
			}
			call = ((IDVTElementWrapper) call).getRfElement();
			if (!(call instanceof IXXVMConfigDBSetGetCallInfo)) {
				return;
			}
		}

	}
}
