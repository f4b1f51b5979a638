/*
 * Groups the JFace actions behind the verification hierarchy view's toolbar, menus and history.
 * Each action keeps a reference to the view. When run, it either stores a preference and refreshes
 * the view, or passes the current selection or project to the view's current contributor. History
 * entries are reopened through the UVM elaboration starter or through the first contributor that
 * accepts them. The ports action toggles the ports pane and offers a drop-down of radio items for
 * the three placement modes.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.preference.BooleanPropertyAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.IXVHContributor;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryAction;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTLabelProviderProxy;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeAction;
import ro.evvono.dvt.ui.views.lazy.tree.commands.LazyTreeActionArguments;

/**
 * Actions shared by VerificationHierarchyView.
 */
public class VerificationHierarchyActions {

	
	/**
	 * Base action for a menu item that selects a top element
	 */
	protected static abstract class AbstractSelectTopItemAction extends Action {
		/**
		 * The history item this menu entry stands for, exposed through getSelectedTop.
		 */
		protected HistoryItem selectedTop;

		/**
		 * The label text and the icon both come from the same label provider for the given top,
		 * and the icon is resolved before the constructor returns.
		 */
		protected AbstractSelectTopItemAction(HistoryItem top, 
				DVTLabelProviderProxy<IVHViewContributor> topLabelProvider) {
			super(topLabelProvider.getText(top));
			this.selectedTop = top;
			
			setImageDescriptor(getTopImage(top, topLabelProvider));
		}
		
		/**
		 * Falls back to the Verilog perspective icon when the provider has no image for the item;
		 * otherwise it wraps the provider's image in a descriptor.
		 */
		public ImageDescriptor getTopImage(HistoryItem top, DVTLabelProviderProxy<IVHViewContributor> topLabelProvider) {
			Image image = topLabelProvider.getImage(top);			
			
			if (image == null) {
				return DVTImages.VLOG_PERSPECTIVE;
			}
			
			return ImageDescriptor.createFromImage(image);
		}
		
		public HistoryItem getSelectedTop() {
			return selectedTop;
		}

		@Override
		public abstract void run();
	}
	
	protected static class SelectTopItemAction extends AbstractSelectTopItemAction {
		protected SelectTopItemAction(HistoryItem top, 
				DVTLabelProviderProxy<IVHViewContributor> topLabelProvider) {
			super(top, topLabelProvider);
		}

		@Override
		public void run() {
		}
	} 
	
	protected static class SelectTopUVMElabItemAction extends AbstractSelectTopItemAction {
		protected SelectTopUVMElabItemAction(HistoryItem top, 
				DVTLabelProviderProxy<IVHViewContributor> topLabelProvider) {
			super(top, topLabelProvider);
		}

		@Override
		public void run() {
		}		
	}
	
	
	protected static class VHHistoryAction extends HistoryAction {
		VerificationHierarchyView view;
		
		public VHHistoryAction(VerificationHierarchyView view) {
			this.view = view;
		}
		
		/**
		 * Null items are ignored. Items with a UVM elaboration model are handled entirely by the
		 * elaboration branch and never reach the contributor loop.
		 */
		@Override
		public void openHistoryItem(HistoryItem item) {
			if (item == null) {
				return;
			}
			
			if (item.hasUVMElabModel()) {
				new SelectTopUVMElabItemAction(item, new DVTLabelProviderProxy<IVHViewContributor> (IVHViewContributor.class, "default-top-dialog")).run(); //$NON-NLS-1$
				// The starter is looked up for VLOG only. If none is registered, the method
				// returns without loading the model and without trying the contributors.
				IXUVMElaborationStarter xUVMElaborationManager = XUVMElaborationStarters.getStarter(LanguageKind.VLOG);
				if(xUVMElaborationManager == null) return;
				xUVMElaborationManager.loadModelAction(item.getProject(), item.getElementName());
				return;
			}
			
			IVHViewContributor c;
			// Only the first contributor that accepts the item triggers setUpAndUpdate, and the
			// break keeps the view from being set up again by later contributors. If none accepts
			// the item, nothing happens.
			for (Iterator<IVHViewContributor> iterator = view.getViewContributors().iterator(); iterator.hasNext();) {
				c = iterator.next();
				if (c.acceptsHistoryItem(item)) {
					view.setUpAndUpdate(item, true);
					break;
				}
			}			
		}

		/**
		 * Returning true makes every history item count as valid.
		 */
		@Override
		public boolean checkHistoryItem(HistoryItem item) {
			return true;
		}
	}
	
	
	
	/**
	 * Plug-in preference action that toggles alphabetical sort in the view
	 * 
	 *
	 */
	protected static class AlphabeticalSortAction extends BooleanPropertyAction {
		
		VerificationHierarchyView view;
		
		/**
		 * The checked state is read from PrefConst, so the toggle shows the stored preference as
		 * soon as it is created.
		 */
		public AlphabeticalSortAction(VerificationHierarchyView view) {
			super("Alphabetical Sort", 
					DVTPlugin.getDefault().getPreferenceStore(), "verificationhierarchyview.sortAlphabetically"); //$NON-NLS-1$
			this.view = view;
			setToolTipText("Alphabetical Sort");
			setImageDescriptor(DVTImages.ALPHAB_SORT);
			this.setChecked(PrefConst.getVHViewSortAlphabetically());
		}
		
		/**
		 * Stores the new checked state, then rebuilds the view with update(null). When the current
		 * contributor is an IXVHContributor, the preference is still saved but the view is left as
		 * is.
		 */
		public void run() {
			PrefConst.setVHViewSortAlphabetically(this.isChecked());
			
			//the view is not refreshed for IXVHContributor contributors
			if(view.getCurrentContributor() instanceof IXVHContributor) {
				return;
			}
			
			view.update(null);
		}
	}

	/**
	 * Plug-in preference action that toggles prepend package in the view
	 * 
	 *
	 */
	protected static class PrependPackageAction extends BooleanPropertyAction {
		
		VerificationHierarchyView view;
		
		public PrependPackageAction(VerificationHierarchyView view) {
			super("Prepend Package Name", 
				DVTPlugin.getDefault().getPreferenceStore(), "verificationhierarchyview.prependPackage"); //$NON-NLS-1$
			this.view = view;
			setDescription("Prepend Package Name");
			setToolTipText("Prepend Package Name");
			setImageDescriptor(DVTImages.PREPEND_PACKAGE);
			this.setChecked(PrefConst.getVHViewPrependPackage());
		}
		
		/**
		 * This toggle does not rebuild the view the way the sort and components toggles do. It
		 * asks the lazy tree to apply the prepend-package action, tagged with the verification
		 * hierarchy objection, and it does so for every contributor kind.
		 */
		@Override
		public void run() {
			PrefConst.setVHViewPrependPackage(this.isChecked());
			view.getLazyTree().doAction(LazyTreeAction.PREPEND_PACKAGE, 
					new LazyTreeActionArguments(Objection.VERIFICATION_HIERARCHY));
		}
		
	}
	
	/**
	 * Plug-in preference action that toggles show only verification components in the view
	 * 
	 *
	 */
	protected static class ShowOnlyComponentsAction extends BooleanPropertyAction {
		
		VerificationHierarchyView view;
		
		public ShowOnlyComponentsAction(VerificationHierarchyView view) {
			super("Show only UVM Components", 
				DVTPlugin.getDefault().getPreferenceStore(), "verificationhierarchyview.showComponentsOnly"); //$NON-NLS-1$
			this.view = view;
			setDescription("Show only UVM Components");
			setToolTipText("Show only UVM Components");
			setImageDescriptor(DVTImages.XVM_COMPONENT_INSTANCE);
			this.setChecked(PrefConst.getVHViewShowComponentsOnly());
		}
		
		/**
		 * Follows the same steps as the alphabetical sort toggle: it saves the preference, then
		 * calls update(null) unless the contributor is an IXVHContributor.
		 */
		public void run() {
			PrefConst.setVHViewShowComponentsOnly(this.isChecked());
			
			//the view is not refreshed for IXVHContributor contributors
			if(view.getCurrentContributor() instanceof IXVHContributor) {
				return;
			}
			view.update(null);
		}
	}
	
	/**
	 * Copies the hierarchy path of the selected element
	 */
	protected static class CopyHierarchyPath extends Action {
		
		VerificationHierarchyView view;
		
		public CopyHierarchyPath(VerificationHierarchyView view) {
			super("Copy Hierarchy Path");
			this.view = view;
			
			setDescription("Copy Hierarchy Path");
			setToolTipText("Copy the hierarchy path of the element");
		}
		
		public String getId() {
			return "ro.evvono.dvt.ui.views.verification.hierarchy.copyHierarchyPath"; //$NON-NLS-1$
		}
		
		/**
		 * The current contributor does the actual copying. This method only hands it the lazy
		 * tree's selection, with null as the second argument.
		 */
		public void run() {
			TreePath selectedElement = view.getLazyTree().getSelection();

			view.getCurrentContributor().copyHierarchyPathAction(selectedElement, null);
		}
		
	}
	
	/**
	 * Saves the components diagram in .chd format
	 * 
	 *
	 */
	public static class XModelSaveCHDDiagram extends Action {
		
		VerificationHierarchyView view;
		
		public XModelSaveCHDDiagram(VerificationHierarchyView view) {
			super("Save CHD Diagram");
			this.view = view;
			setDescription("Save CHD Diagram");
			setToolTipText("Save Components Diagram in .chd format");
		}
		
		/**
		 * Does nothing unless the current contributor is an IXVHContributor. It passes null for
		 * the file name, whereas testRun supplies one explicitly.
		 */
		public void run() {
			IVHViewContributor xContributor = view.getCurrentContributor();
			
			if (!(xContributor instanceof IXVHContributor))
				return;
			
			IXVHContributor iXVHViewContributor = ((IXVHContributor)xContributor);
			
			iXVHViewContributor.saveCHDDiagram(view.getProject(), null);
		}
		
		/**
		 * Takes the same path as run but passes the given file name to saveCHDDiagram instead of
		 * null.
		 */
		public void testRun(String fileNameChd) {
			IVHViewContributor xContributor = view.getCurrentContributor();
			
			if (!(xContributor instanceof IXVHContributor))
				return;
			
			IXVHContributor iXVHViewContributor = ((IXVHContributor)xContributor);
			
			iXVHViewContributor.saveCHDDiagram(view.getProject(), fileNameChd);
		}
		
		
	}
	
	/**
	 * Go to the source code of a type (class, struct, etc) declaration.
	 * 
	 *
	 */
	protected static class OpenTypeDeclarationAction extends Action {

		VerificationHierarchyView view;
		
		public OpenTypeDeclarationAction (VerificationHierarchyView view) {
			super("Open Type Declaration");
			this.view = view;
			
			setDescription("Open Type Declaration");
			setToolTipText("Jump in the editor to the type declaration");
		}
		
		@Override
		public String getId() {
			return "ro.evvono.dvt.ui.views.verification.hierarchy.OpenTypeDeclaration"; //$NON-NLS-1$
		}
		
		@Override
		public void run() {
			// With no selection the method returns early, so the contributor is only asked to open
			// a declaration for an actual element, together with the view's project.
			Object selectedWrapper = view.getSelectedElement();
			//there is no selected wrapper
			if (selectedWrapper == null) {
				return;
			}
			
			view.getCurrentContributor().openTypeDeclarationAction(selectedWrapper, view.getProject());
		}
	}
	
	/**
	 * Go to the source code of an UVM component field create call.
	 * 
	 *
	 */
	protected static class OpenCreateCallAction extends Action {

		VerificationHierarchyView view;
		
		public OpenCreateCallAction (VerificationHierarchyView view) {
			super("Open Create Call");
			this.view = view;
			
			setDescription("Open Create Call");
			setToolTipText("Jump in the editor to the create call of the field");
		}
		
		@Override
		public String getId() {
			return "ro.evvono.dvt.ui.views.verification.hierarchy.OpenCreateCall"; //$NON-NLS-1$
		}
		
		@Override
		public void run() {
			// Matches OpenTypeDeclarationAction's guard, but passes null instead of the project as
			// the second argument.
			Object selectedWrapper = view.getSelectedElement();
			//there is no selected wrapper
			if (selectedWrapper == null) {
				return;
			}

			view.getCurrentContributor().openCreateCallAction(selectedWrapper, null);
		}
	}

	public static class PortsViewAction extends Action  {
		
		private VerificationHierarchyView view;
		
		public PortsViewAction(VerificationHierarchyView view) {
			super("Show/Hide Ports", 5);
			setImageDescriptor(DVTImages.SHOW_HIDE_PORTS);
			
			// The menu creator supplies the drop-down list of placement modes, while clicking the
			// button itself goes through run.
			setMenuCreator(new PortsViewMenuCreator(view));
			this.view = view;
		}
		
		@Override
		public void run() {
			// Any mode other than HIDE closes the pane. From HIDE, the pane reopens in the mode
			// read back from preferences by getPortsModeFromPref(true), so a plain click restores
			// the last placement instead of picking a fixed one.
			PortsViewMode currentMode = view.getPortsViewMode();
			if(currentMode != PortsViewMode.HIDE) {
				view.hidePortsView();
			} else {
				view.showPortsView(view.getPortsModeFromPref(true));
			}
			
			// The button is forced checked after every toggle, whether the pane was just shown or
			// hidden.
			setChecked(true);
		}
		
		@Override
		public void runWithEvent(Event event) {
			// The checked state is set true both before and after the superclass dispatch, so the
			// button ends every click checked, whatever state is set along the way.
			setChecked(true);
			super.runWithEvent(event);
			setChecked(true);
		}
	}
	
	/**
	 * Builds the drop-down for PortsViewAction, with one radio item each for BELOW, RIGHT and
	 * HIDE, all acting on the same view.
	 */
	static class PortsViewMenuCreator implements IMenuCreator {

		VerificationHierarchyView view;
				
		public PortsViewMenuCreator(VerificationHierarchyView view) {
			super();
			this.view = view;
		}

		@Override
		public void dispose() {}

		@Override
		public Menu getMenu(Control parent) {
			// A fresh menu is built on every call, and each radio item is pre-checked only if it
			// matches the view's current mode. Filling at index -1 appends the items, giving the
			// order below, right, hide.
			Menu menu = new Menu(parent);
			
			Action vertAction = new Action(PortsViewMode.BELOW.getLabel(), Action.AS_RADIO_BUTTON) {
				public void run() {
					// Choosing one radio item also unchecks the previously checked one, and both
					// actions run. This guard lets only the item that ends up checked change the
					// view.
					if(!isChecked()) {
						return;
					}
					
					view.showPortsView(PortsViewMode.BELOW);
				}
			};
			vertAction.setChecked(view.getPortsViewMode() == PortsViewMode.BELOW);
			ActionContributionItem vertItem = new ActionContributionItem (vertAction);
			vertItem.fill(menu, -1);
			
			Action horizAction = new Action(PortsViewMode.RIGHT.getLabel(), Action.AS_RADIO_BUTTON) {
				public void run() {
					if(!isChecked()) {
						return;
					}
					
					view.showPortsView(PortsViewMode.RIGHT);
				}
			};
			horizAction.setChecked(view.getPortsViewMode() == PortsViewMode.RIGHT);
			ActionContributionItem horizItem = new ActionContributionItem (horizAction);
			horizItem.fill(menu, -1);
			
			Action hideAction = new Action(PortsViewMode.HIDE.getLabel(), Action.AS_RADIO_BUTTON) {
				public void run() {
					if(!isChecked()) {
						return;
					}
					
					view.hidePortsView();
				}
			};
			// At most one of the three items starts checked, since getPortsViewMode returns a
			// single mode.
			hideAction.setChecked(view.getPortsViewMode() == PortsViewMode.HIDE);
			ActionContributionItem hideItem = new ActionContributionItem (hideAction);
			hideItem.fill(menu, -1);
			
			return menu;
		}

		/**
		 * Returning null means this creator offers no cascading submenu when the action is placed
		 * inside another menu; only the control-parented drop-down exists.
		 */
		@Override
		public Menu getMenu(Menu parent) {
			return null;
		}
		
	}

}
