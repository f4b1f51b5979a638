/*
 * Feeds a virtual drop-down table on demand. The table asks for one row at a time through
 * updateElement, which reads from the elements array. inputChanged replaces that array whenever
 * the viewer gets new input, and filterInput replaces it with the entries whose names match the
 * typed text, then resets the table's input and item count. The array must stay in step with the
 * item count, because rows are read from it by index.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Lazy content provider for the breadcrumb drop down table. Items are updated
 * only when accessed, so the filtered elements are kept in an array shared
 * between the filter and the updater.
 * 
 */
public class ScopeBCLazyDropDownContentProvider extends
        BCDropDownContentProvider implements ILazyContentProvider {

    private ScopeBreadcrumbViewer scopeBreadcrumbViewer;
    private ScopeBreadcrumbUtils bcUtils;
    private TableViewer dropdownViewer;
    /**
     * Rows currently backing the table, indexed by table row; written by inputChanged and
     * filterInput.
     */
    private Object[] elements;
    /**
     * Only stored and returned; nothing in this class reads it.
     */
    private String prefix;

    /**
     * Creates a DropDownContentProvider
     * 
     * @param viewer
     *            the table viewer to populate
     */
    public ScopeBCLazyDropDownContentProvider(TableViewer viewer,
            ScopeBreadcrumbViewer scopeBreadcrumbViewer,
            ScopeBreadcrumbUtils scopeBreadcrumbUtils) {
        dropdownViewer = viewer;
        this.scopeBreadcrumbViewer = scopeBreadcrumbViewer;
        this.bcUtils = scopeBreadcrumbUtils;
    }

    /**
     * Delegates cleanup to the breadcrumb viewer's drop-down model, and logs instead of throwing
     * if that fails.
     */
    public void dispose() {

        try {

            if (scopeBreadcrumbViewer != null) {
                scopeBreadcrumbViewer.disposeDropDownModel();
            }

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

        // The input must be an Object[]; any other non-null type throws ClassCastException here,
        // outside any catch block.
        elements = (Object[]) newInput;

    }

    /**
     * Called by the lazy table for each row it needs to show. Rows the utilities mark as
     * GUI-filtered are greyed before the element is put into the row.
     */
    public void updateElement(int index) {

        try {

            // An index past the current array is ignored instead of raising an out-of-bounds
            // exception.
            if (index >= elements.length) {
                return;
            }

            if (bcUtils == null) {
                return;
            }

            if (bcUtils.isGUIFiltered(elements[index])) {
                dropdownViewer.getTable().getItem(index).setForeground(
                        DVTUiUtils.COLOR_GRAY);
            }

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
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * A null or empty list or null text leaves both the array and the table unchanged. Otherwise
     * each breadcrumb element whose name matches the camel-case or regex matcher is kept, in list
     * order, and any other object is dropped.
     */
    public void filterInput(String text, List<?> dropdownElements) {

        try {

            if (bcUtils == null) {
                return;
            }

            if (dropdownElements == null || dropdownElements.isEmpty()) {
                return;
            }

            if (text == null) {
                return;
            }
            StringMatcher localMatcher = ViewsUtils.createCamelCaseOrRegexMatcher(text, true, false);

            List<Object> filteredList = new ArrayList<Object>();

            for (Object element : dropdownElements) {
                if (!(element instanceof IRfBreadcrumbElement)) {
                    continue;
                }

                if (ViewsUtils.matchCamelCaseOrRegex(localMatcher, bcUtils.getElementName((IRfBreadcrumbElement) element))) {
                    filteredList.add(element);
                }
            }

            // The array is assigned before setInput; setInput then passes a second copy through
            // inputChanged. The item count is set last so the table requests exactly rows 0 to
            // size-1. For example, if 3 of 10 elements match, updateElement is asked for rows 0, 1
            // and 2.
            elements = filteredList.toArray();
            dropdownViewer.setInput(filteredList.toArray());
            dropdownViewer.setItemCount(filteredList.size());

        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }

    }

    /**
     * This method supports tests only
     */
    public Object[] testGetElements() {
        return (Object[]) dropdownViewer.getInput();
    }
}
