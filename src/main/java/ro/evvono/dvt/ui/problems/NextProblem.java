package ro.evvono.dvt.ui.problems;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.markers.MarkerItem;
import org.eclipse.ui.views.markers.MarkerViewUtil;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Handler that opens the next (or previous) marker shown in the Problems view.
 * 
 */
public class NextProblem extends AbstractHandler {

	public static final String PROBLEMS_VIEW_ID = "org.eclipse.ui.views.ProblemView";

	IStructuredSelection getSelection(ExecutionEvent event) {
		IWorkbenchSite wbSite = HandlerUtil.getActiveSite(event);
		if (wbSite == null)
			return null;
		ISelectionProvider selProvider = wbSite.getSelectionProvider();
		if (selProvider == null)
			return null;

		ISelection sel = selProvider.getSelection();
		if (sel instanceof IStructuredSelection)
			return (IStructuredSelection) sel;

		return null;
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			List<IMarker> visibleMarkers = getCurrentlyVisibleMarkersFromView(PROBLEMS_VIEW_ID);
			if (visibleMarkers == null || visibleMarkers.isEmpty())
				return null;

			IMarker initialMarker = getInitialMarker(event);

			// A null marker falls back to the first visible marker when no error exists.
			if (initialMarker == null) { // nothing selected: open the first error marker,
											// or the first marker if there is no error
				IMarker firstMarker = visibleMarkers
						.stream()
						.filter(m -> m.getAttribute(IMarker.SEVERITY, -1) == IMarker.SEVERITY_ERROR).findFirst()
						.orElse(visibleMarkers.get(0));

				openMarker(firstMarker);
			} else {
				String direction = event.getParameter("direction");
				// With no "direction" parameter, the class decides it: PreviousProblem goes
				// backwards and every other class goes forwards.
				direction = (direction == null ? ((this instanceof PreviousProblem) ? "previous" : "next") : direction);

				// If the selected marker is no longer visible, indexOf gives -1, so "next" lands
				// on index 0.
				int idxCurrMarker = visibleMarkers.indexOf(initialMarker);

				int idxNextMarker = idxCurrMarker + (direction.equals("next") ? +1 : -1);
				// This wraps around in both directions, for example with 5 markers, -1 becomes 4
				// and 5 becomes 0.
				idxNextMarker = (idxNextMarker + visibleMarkers.size()) % visibleMarkers.size();

				openMarker(visibleMarkers.get(idxNextMarker));
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e.toString());
		}
		return null;
	}

	private void openMarker(IMarker marker) throws PartInitException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IDE.openEditor(page, marker);

		MarkerViewUtil.showMarker(page, marker, true);
	}

	private IMarker getInitialMarker(ExecutionEvent event) {
		IStructuredSelection selection = getSelection(event);
		if (selection != null && selection.getFirstElement() != null) {
			// This assumes the Problems view selection holds MarkerItem entries; anything else
			// throws and is logged by execute.
			return ((MarkerItem) selection.getFirstElement()).getMarker();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static List<IMarker> getCurrentlyVisibleMarkersFromView(String viewId) {
		try {
			// showView opens or activates the view, so calling this may bring the Problems view to
			// the front.
			IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId);

			// The viewer is not public API, so it is fetched by reflection. Any other viewer type
			// gives null.
			Object viewer = invokePrivateMethod(view, "getViewer", new Class<?>[0]);
			if (!(viewer instanceof TreeViewer))
				return null;

			IContentProvider contentProvider = ((TreeViewer) viewer).getContentProvider();
			if (!(contentProvider instanceof ITreeContentProvider))
				return null;

			// Only leaf elements are markers; category and group rows have children and are
			// expanded instead.
			List<Object> elements = collectLeaves((ITreeContentProvider) contentProvider);
			if (elements == null)
				return null;

			List<IMarker> visibleMarkers = new ArrayList<IMarker>();

			for (Object element : elements) {
				if (!(element instanceof MarkerItem))
					continue;

				visibleMarkers.add(((MarkerItem) element).getMarker());
			}

			return visibleMarkers;
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}

	/**
	 * Walks the tree breadth-first with a work list, so markers come out level by level rather
	 * than in displayed depth-first order.
	 */
	private static List<Object> collectLeaves(ITreeContentProvider contentProvider) {
		List<Object> result = new ArrayList<Object>();
		List<Object> elements = new ArrayList<Object>(Arrays.asList(contentProvider.getElements(null)));

		while (!elements.isEmpty()) {
			Object currElem = elements.remove(0);

			if (contentProvider.hasChildren(currElem))
				elements.addAll(Arrays.asList(contentProvider.getChildren(currElem)));
			else
				result.add(currElem);
		}

		return result;
	}

	/**
	 * Utility method that used reflection to invoke a method from a class even
	 * though it is a private method. This method will first try to get the class
	 * from the object received as argument and search for the given method.If
	 * the method is not found, it will get the superclass and do this again
	 * until it finds en declared method.
	 * 
	 * @param o
	 *            the object on which the method is to be invoked; if
	 *            <code>null</code>, nothing is invoked and <code>null</code> is returned
	 * @param methodName
	 *            the {@code String} containing the method name.
	 * @param params
	 *            the {@code Class<?>[]} array containing the class of each
	 *            parameter; if <code>null</code>, nothing is invoked and
	 *            <code>null</code> is returned
	 * @return the object containing the value returned by the method
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 */
	public static Object invokePrivateMethod(Object o, String methodName, Class<?>[] params)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, SecurityException,
			NoSuchMethodException {
		if (o == null || methodName == null || params == null)
			return null;

		Class<?> c = o.getClass();
		while (c != null) {
			try {
				// Any failure, including NoSuchMethodException or an exception thrown by the
				// method itself, moves on to the superclass. The method returns null only after
				// Object has been tried.
				Method m = c.getDeclaredMethod(methodName, params);
				m.setAccessible(true);
				return m.invoke(o, params);
			} catch (Throwable e) {
				c = c.getSuperclass();
			}
		}

		return null;
	}
}
