/*
 * Feeds a virtual TableViewer drop-down through ILazyContentProvider. inputChanged stores the
 * input array, and updateElement hands the viewer one element per requested index. filterInput
 * narrows the list by camel-case or regex matching against the drop-down label text and resets the
 * viewer's input and item count. wasFiltered records whether a reset is needed once the filter is
 * cleared. Disposal releases the drop-down model held by the VHBreadcrumbViewer.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class VHBCLazyDropDownContentProvider extends BCDropDownContentProvider implements ILazyContentProvider{

	private VHBreadcrumbViewer vhBreadcrumbViewer;
	private TableViewer dropdownViewer;
	/**
	 * Array currently backing the table; updateElement reads it by index.
	 */
	private Object[] elements;
	private String prefix;
	/**
	 * True while the viewer shows a filtered subset, so clearing the filter knows whether the full
	 * list must be restored.
	 */
	private boolean wasFiltered;

	public VHBCLazyDropDownContentProvider(TableViewer dropdownViewer, VHBreadcrumbViewer vhBreadcrumbViewer) {
		this.dropdownViewer = dropdownViewer;
		this.vhBreadcrumbViewer = vhBreadcrumbViewer;
	}

	@Override
	public void dispose() {
		try {
			if (vhBreadcrumbViewer != null)
				vhBreadcrumbViewer.disposeDropDownModel();
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The input must be an Object[]; any other type fails the cast here. TableViewer.setInput
		// in filterInput also reaches this method, so elements follows each new input.
		elements = (Object[]) newInput;
	}

	@Override
	public void updateElement(int index) {
		try {
			// Indices past the current array are skipped; for example, a request for index 5 after
			// filtering down to 3 elements does nothing.
			if (index >= elements.length)
				return;

			dropdownViewer.replace(elements[index], index);
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}

	@Override
	public String getPrefix() {
		return prefix;
	}

	@Override
	public void setPrefix(String text) {
		this.prefix = text;
	}

	public void filterInput(String text, List<IDVTElementWrapper> dropdownElements) {
		try {
			// An empty or null filter restores the full list, but only after an earlier filter;
			// otherwise the viewer already shows every element.
			if (text == null || text.equals("")) {

				if (!wasFiltered)
					return;

				wasFiltered = false;
				dropdownViewer.setInput(dropdownElements.toArray());
				dropdownViewer.setItemCount(dropdownElements.size());
				return;
			}
	
			
			// A null list leaves the current contents unchanged.
			if(dropdownElements == null)
				return;
			
			// The cast expects the viewer's drop-down label provider to be the VH one; any other
			// type throws and is logged.
			VHBCDropDownLabelProvider dropDownLabelProvider = (VHBCDropDownLabelProvider) vhBreadcrumbViewer.getDropDownLabelProvider();
			
			wasFiltered = true;
			
			// Matching runs on the same text the drop-down displays, including any '#' macro
			// prefix.
			StringMatcher localMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(text, true, false);
			List<IDVTElementWrapper> filteredList = new ArrayList<IDVTElementWrapper>();
			for(IDVTElementWrapper element: dropdownElements)
				if(ViewsUtils
						.matchCamelCaseOrRegex(localMatcher, dropDownLabelProvider.getText(element)))
					filteredList.add(element);
			
			// Element count and item count are set from the same filtered list, so every index the
			// viewer requests is within range.
			elements = filteredList.toArray();
			dropdownViewer.setInput(filteredList.toArray());
			dropdownViewer.setItemCount(filteredList.size());
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
		}
	}


}
