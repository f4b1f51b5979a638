/*
 * Toggle action for the Design Hierarchy tree that keeps a preference, the tree's label provider
 * and the tree's contents in step: the constructor takes its checked state from the preference,
 * and run stores the new state, passes it to the label provider, then asks the tree to apply
 * PREPEND_LIBRARY.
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

/**
 * Action that toggles prepend library
 */
public class PrependLibraryAction extends BooleanPropertyAction {

	/**
	 * Tree whose label provider is updated and which receives the PREPEND_LIBRARY command on each
	 * run.
	 */
	private LazyTree tree;
	
	public PrependLibraryAction(LazyTree tree) {
		super("Prepend Library", DVTPlugin.getDefault().getPreferenceStore(), "designhierarchyview.prependLibrary");
		
		setToolTipText("Prepend library to module and entity names");
		setImageDescriptor(DVTImages.PREPEND_LIBRARY);
		setChecked(PrefConst.getDHViewPrependLibrary());
		
		this.tree = tree;
	}

	@Override
	public void run() {
		//update the pref
		PrefConst.setDHViewPrependLibrary(isChecked());
		
		//update the label provider of the tree
		ILabelProvider labelProvider = tree.getLabelProvider();
		// Other label provider types are left unchanged, but the tree command below still runs for
		// them.
		if(labelProvider instanceof DVTDHLabelProvider) {
			((DVTDHLabelProvider)labelProvider).setPrependLibrary(PrefConst.getDHViewPrependLibrary());
		}
		
		//trigger prepend library;
		tree.doAction(LazyTreeAction.PREPEND_LIBRARY, new LazyTreeActionArguments(Objection.DESIGN_HIERARCHY));
	}

}
