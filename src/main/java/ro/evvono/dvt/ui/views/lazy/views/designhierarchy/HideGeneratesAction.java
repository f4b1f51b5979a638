/*
 * Toggle action that saves a hide-generates preference, passes it to the design hierarchy label
 * provider, and then asks the lazy tree to apply the change.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import org.eclipse.jface.preference.BooleanPropertyAction;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;

public class HideGeneratesAction extends BooleanPropertyAction {
	public static final String HIDE_GENERATES_WITHOUT_INSTANCES_TOOLTIP = "Hide generates without instances";
	private LazyTree tree;

	public HideGeneratesAction(LazyTree tree) {
		super("Hide Generates", DVTPlugin.getDefault().getPreferenceStore(), "designhierarchyview.hideGenerates");
		setToolTipText(HIDE_GENERATES_WITHOUT_INSTANCES_TOOLTIP);
		setImageDescriptor(DVTImages.HIDE_GENERATES);
		// The initial check state comes from the stored preference, so the button matches the last
		// saved choice.
		setChecked(PrefConst.getDHViewHideGenerates());
		this.tree = tree;
	}

	@Override
	public void run() {
		// The preference is saved first so that the label provider update below reads the new
		// value back from it.
		PrefConst.setDHViewHideGenerates(isChecked());

		ILabelProvider lp = tree.getLabelProvider();
		// Other label providers are left unchanged, but the tree action still runs.
		if (lp instanceof DVTDHLabelProvider) {
			((DVTDHLabelProvider) lp).setHideGenerates(PrefConst.getDHViewHideGenerates());
		}

		tree.doAction(LazyTreeAction.HIDE_GENERATES, new LazyTreeActionArguments(Objection.DESIGN_HIERARCHY));
	}
}
