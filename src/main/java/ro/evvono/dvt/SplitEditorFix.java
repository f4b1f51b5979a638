/*
 * Makes split DVT editors show the editor's title image. install attaches a part listener to the
 * page that is active at that moment. For each DVT editor reference, already open or opened later,
 * the part listener adds one property listener and keeps it in a map keyed by the reference, and
 * it removes that listener when the editor closes. On every title change, the property listener
 * uses reflection to go from the reference's model up two parents. If their runtime classes match
 * the expected E4 implementations, it stores the editor's title image in the grandparent's
 * transient data under the override-icon key.
 */
package ro.evvono.dvt;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchPartSite;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.projectcolors.ProjectColorUtils;

public class SplitEditorFix {

	/**
	 * Attach the auxiliary listeners so that split DVT editors show the
	 * editor's title image.
	 */
	public static void install() {
		IWorkbenchPage activePage = DVTUiUtils.getActivePage();
		// Without an active page nothing is installed, and editors on pages other than the one
		// active now are never tracked.
		if (activePage == null) {
			return;
		}

		SplitPartListener pageListener = new SplitPartListener(activePage);
		// Editors that are already open are registered first, because the part listener added next
		// only hears about parts opened afterwards.
		pageListener.addListenerOnExistingEditors();
		activePage.addPartListener(pageListener);
	}

	/**
	 * Listens for opened and closed DVT editors in order to attach and detach
	 * the property listeners which in turn correct the corresponding entry in
	 * the model transient data
	 */
	private static class SplitPartListener implements IPartListener {

		/**
		 * Keyed by part reference so that partClosed can find the exact listener instance to
		 * remove, and so that a reference is not given a second listener.
		 */
		private final Map<IWorkbenchPartReference, SplitPropertyListener> splitListeners = new HashMap<>();

		private final IWorkbenchPage activePage;

		public SplitPartListener(IWorkbenchPage activePage) {
			this.activePage = activePage;
		}

		/**
		 * Go through the currently open editors and register listeners on them
		 */
		public void addListenerOnExistingEditors() {
			for (IEditorReference editorRef : Utils.getCurrentlyOpenEditorReferences()) {
				if (splitListeners.containsKey(editorRef)) {
					return;
				}

				// Passing false does not restore the editor, so editors that have not been
				// restored yet return null and are skipped.
				IEditorPart editor = editorRef.getEditor(false);
				if (editor != null && editor instanceof DVTEditor) {
					SplitPropertyListener splitListener = new SplitPropertyListener(editorRef);
					editorRef.addPropertyListener(splitListener);
					splitListeners.put(editorRef, splitListener);
				}
			}
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
			if ((part == null) || !(part instanceof DVTEditor)) {
				return;
			}

			// The part is resolved back to its reference through its site and the page, because
			// property listeners are attached to references and the map is keyed by them.
			IWorkbenchPartSite site = part.getSite();
			if (site == null) {
				return;
			}

			IWorkbenchPart sitePart = site.getPart();
			if (sitePart == null) {
				return;
			}

			IWorkbenchPartReference reference = activePage.getReference(sitePart);
			if (reference == null) {
				return;
			}

			// A reference that addListenerOnExistingEditors already registered is not given a
			// second listener.
			if (splitListeners.containsKey(reference)) {
				return;
			}

			SplitPropertyListener splitListener = new SplitPropertyListener(reference);
			reference.addPropertyListener(splitListener);
			splitListeners.put(reference, splitListener);
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			if ((part == null) || !(part instanceof DVTEditor)) {
				return;
			}

			IWorkbenchPartSite site = part.getSite();
			if (site == null) {
				return;
			}

			IWorkbenchPart sitePart = site.getPart();
			if (sitePart == null) {
				return;
			}

			// This uses the same lookup as partOpened, so closing the editor finds the key under
			// which its listener was stored.
			IWorkbenchPartReference reference = activePage.getReference(sitePart);
			if (reference == null) {
				return;
			}

			// DVT editors that were never registered close without any effect here.
			if (splitListeners.containsKey(reference)) {
				reference.removePropertyListener(splitListeners.get(reference));
				splitListeners.remove(reference);
			}
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {

		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {

		}

		@Override
		public void partActivated(IWorkbenchPart part) {

		}

	}

	/**
	 * These listeners, one for each open DVT editor, are attached to the
	 * corresponding IWorkbenchPartReference and listen for title changes in
	 * order to set the editor's title image as the override icon in the
	 * transient data of the enclosing composite part model.
	 */
	private static class SplitPropertyListener implements IPropertyListener {

		/**
		 * The E4 implementation classes are matched by fully qualified name. The update only goes
		 * ahead when the editor's model sits in a sash container inside a composite part.
		 */
		private static final String parentClass = "org.eclipse.e4.ui.model.application.ui.basic.impl.PartSashContainerImpl";
		private static final String grandParentClass = "org.eclipse.e4.ui.model.application.ui.basic.impl.CompositePartImpl";

		private final IWorkbenchPartReference editorReference;

		public SplitPropertyListener(IWorkbenchPartReference editorReference) {
			this.editorReference = editorReference;
		}

		@Override
		public void propertyChanged(Object source, int propId) {
			try {
				// Only title changes matter; every other property id returns at once.
				if (propId != IWorkbenchPart.PROP_TITLE) {
					return;
				}

				if (!(source instanceof DVTEditor)) {
					return;
				}
				DVTEditor editor = (DVTEditor)source;

				// Each step looks up a method by name on the runtime object. A missing method or a
				// null result at any level silently ends the update, leaving the transient data
				// unchanged.
				Method getModelMethod = ProjectColorUtils.getDeclaredMethodRecursive(editorReference, "getModel");
				if (getModelMethod == null) {
					return;
				}

				Object model = getModelMethod.invoke(editorReference);
				if (model == null) {
					return;
				}

				Method getParentMethod = ProjectColorUtils.getDeclaredMethodRecursive(model, "getParent");
				if (getParentMethod == null) {
					return;
				}

				Object parent = getParentMethod.invoke(model);
				if (parent == null) {
					return;
				}

				// this code expects the parent to be of a certain type
				if (!isClass(parent, parentClass)) {
					return;
				}

				// getParent is looked up again on the parent because its runtime class differs
				// from the model's.
				getParentMethod = ProjectColorUtils.getDeclaredMethodRecursive(parent, "getParent");
				if (getParentMethod == null) {
					return;
				}

				Object grandParent = getParentMethod.invoke(parent);
				if (grandParent == null) {
					return;
				}

				// this code expects the grandparent to be of a certain type
				if (!isClass(grandParent, grandParentClass)) {
					return;
				}

				Method getTransientDataMethod = ProjectColorUtils
					.getDeclaredMethodRecursive(grandParent, "getTransientData");
				if (getTransientDataMethod == null) {
					return;
				}

				Object transientDataObj = getTransientDataMethod.invoke(grandParent);
				if (transientDataObj == null || !(transientDataObj instanceof Map<?, ?>)) {
					return;
				}

				@SuppressWarnings("unchecked")
				Map<String, Object> transientData = (Map<String, Object>)transientDataObj;
				// The entry is overwritten on every title change, so the override-icon entry keeps
				// up with the editor's current title image.
				transientData.put("e4_override_icon_image_key", editor.getTitleImage());

			} catch (Throwable t) {
				// Any failure, including exceptions thrown from the reflective invoke calls, is
				// logged and swallowed so that the title-change notification still completes.
				DVTLogger.INSTANCE.logError(t);
			}
		}

		/**
		 * Requires an exact class name match, so subclasses of the expected classes are rejected.
		 */
		private static boolean isClass(Object object, String className) {
			Class<? extends Object> objectClass = object.getClass();
			return objectClass.getName().equals(className);
		}

	}
}
