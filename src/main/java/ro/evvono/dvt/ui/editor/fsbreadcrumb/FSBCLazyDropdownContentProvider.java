/*
 * Feeds a virtual table in the breadcrumb dropdown lazily from an array of FSBCResourceWrapper
 * rows. filterInput builds that array by matching names against a camel-case or regex pattern, and
 * caps it at 100 unless all rows are requested. It stores the array so that updateElement can fill
 * rows by index one at a time, greying filtered entries. The prefix holds filter text, and
 * filterInput uses it when it receives no text.
 */
package ro.evvono.dvt.ui.editor.fsbreadcrumb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BCDropDownContentProvider;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

public class FSBCLazyDropdownContentProvider extends BCDropDownContentProvider implements ILazyContentProvider {

  private TableViewer dropdownViewer;

  private FSBreadcrumbViewer breadcrumbViewer;

  private Object[] elements;

  private String prefix;

  public FSBCLazyDropdownContentProvider(TableViewer dropdownViewer, FSBreadcrumbViewer breadcrumbViewer) {
    super();
    this.dropdownViewer = dropdownViewer;
    this.breadcrumbViewer = breadcrumbViewer;
  }

  @Override
  public void dispose() {
    try {
      if (breadcrumbViewer != null) {
        breadcrumbViewer.disposeDropDownModel();
      }
    } catch (Throwable t) {
      DVTLogger.INSTANCE.logError(t);
    }
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    // The viewer input must be an Object array; updateElement reads this array by index.
    this.elements = (Object[]) newInput;
  }

  @Override
  public void updateElement(int index) {
    try {
      // Indexes beyond the current array are ignored.
      if (index >= elements.length) {
        return;
      }
      FSBCResourceWrapper element = (FSBCResourceWrapper) elements[index];
      // Unreadable entries and empty directories are shown in gray; the color is set on the
      // existing table item before replace fills in its data.
      if(element.isFiltered()) {
    	  Table table = dropdownViewer.getTable();
    	  if(table==null) {
    		  return;
    	  }
    	  TableItem item = table.getItem(index);
    	  if(item==null) {
    		  return;
    	  }
    	  item.setForeground(DVTUiUtils.COLOR_GRAY);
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

  public Object[] filterInput(List<?> dropdownElements, boolean showAll, String text) {
    try {
      if (dropdownElements == null) {
        // A null list yields a one-element array holding null, not an empty array.
        return new Object[1];
      }

      if (text == null) {
        // Falls back to the stored prefix when the caller passes no text.
        text = prefix;
      }
      final StringMatcher localMatcher = ViewsUtilsCommon.createCamelCaseOrRegexMatcher(text, true, false);

      Object[] filtered = dropdownElements.stream().filter(e -> {
        
        // Objects that are not wrappers are kept without matching.
        if(!(e instanceof FSBCResourceWrapper)) {
        	return true;
        }
        FSBCResourceWrapper rw = (FSBCResourceWrapper) e;
        if (ViewsUtilsCommon.matchCamelCaseOrRegex(localMatcher, rw.getName())) {
          return true;
        }
        return false;
        
      }).limit(showAll ? Integer.MAX_VALUE : 100).toArray();

      // Reaching 100 is treated as truncated. For example, 100 or more matches give 100 rows plus
      // a dummy hint at index 0, 101 entries in all; exactly 100 matches also get the hint.
      if (!showAll && filtered.length >= 100) {
        List<Object> list = new ArrayList<>(Arrays.asList(filtered));
        list.add(0, FSBreadcrumbUtils.createDummyItem("Showing 100. Search or click for more"));
        filtered = list.toArray();
      }

      // Stored so that later updateElement calls index into this same array.
      this.elements = filtered;
      return this.elements;
    } catch (Throwable t) {
      DVTLogger.INSTANCE.logError(t);
      // Any error gives the same one-element array as a null list.
      return new Object[1];
    }
  }

  // used in unit testing
  public Object[] testGetElements() {
    return (Object[]) dropdownViewer.getInput();
  }

}
