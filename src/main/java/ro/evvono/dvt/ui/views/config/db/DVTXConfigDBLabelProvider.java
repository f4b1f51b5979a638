/*
 * Supplies the per-column text and icons for config_db tree rows. Each row object is first
 * unwrapped from a TreePath to its element, then from an element wrapper to its reference element,
 * and is finally read as a set/get call record. getLabelInfo builds the raw text. getColumnText
 * trims that text to fit the column, and getColumnTextWithoutTrimming returns it unchanged.
 * getColumnImage picks a set or get icon for the first column only.
 */
package ro.evvono.dvt.ui.views.config.db;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class DVTXConfigDBLabelProvider
	extends DVTXInterpreterViewsLabelProvider
	implements IDVTXConfigDBLabelProviderCommon {

	@Override
	public String getColumnText(Object obj, int columnIndex) {
		// The limit passed to the trimming helper is the stored column size divided by ten with
		// integer division, so a size of 205 allows 20 characters.
		String content = getLabelInfo(obj, columnIndex);
		
		//Returns a text trimmed according to the column size
		return ViewsUtils.trimBeginningText(content, fColumnIndexesSizes.get(columnIndex) / 10);
	}

	@Override
	public String getLabelInfo(Object obj, int columnIndex) {
		
		if (obj instanceof TreePath) {
			obj = ((TreePath)obj).getElement();
		}
		if (obj instanceof IDVTElementWrapper) {
			obj = ((IDVTElementWrapper) obj).getRfElement();
		}
		// A plain string element shows its text in the first column and an empty string in every
		// other column.
		if (obj instanceof String) {
			if (columnIndex == 0) {
				return (String) obj;
			} 
			return "";
		}
		// Any other object that is not a set/get call record yields an empty label.
		if (!(obj instanceof IXXVMConfigDBSetGetCallInfo)) {
			return "";
		}
		
		IXXVMConfigDBSetGetCallInfo element = (IXXVMConfigDBSetGetCallInfo) obj;		
		String content = "";
		
		// Columns 2 to 5 pass the record's getter results through unchanged, and an index outside
		// 0 to 5 leaves content as the empty string.
		switch (columnIndex) {
			case 0:
				// Column 0 reads like "set [3]" for a setter whose evaluation id is 3, and a
				// record that is neither a setter nor a getter shows "<unknown>" before its id.
				content = element instanceof IXXVMConfigDBSetCallInfo ?
						"set" : element instanceof IXXVMConfigDBGetCallInfo ?
								"get" : "<unknown>";
				content = new StringBuilder(content).append(" ")
						.append("[")
						.append(String.valueOf(element.getIdEvaluation()))
						.append("]")
						.toString();
				break;
			case 1:
				String parameterizedType = element.getParameterizedTypeName();
				// A missing parameterized type name is shown as T.
				content = parameterizedType == null ? "T" : parameterizedType;
				break;
			case 2:
				content = element.getContext();
				break;
			case 3:
				content = element.getInstName();
				break;
			case 4:
				content = element.getFieldName();
				break;
			case 5:
				content = element.getValue();
		}

		return content;
	}

	@Override
	public Image getColumnImage(Object obj, int columnIndex) {

		if (obj instanceof TreePath) {
			obj = ((TreePath)obj).getElement();
		}
		if (obj instanceof IDVTElementWrapper) {
			obj = ((IDVTElementWrapper) obj).getRfElement();
		}
		
		if (obj instanceof String) return DVTImages.imageCache.getImage(DVTImages.NONE);
		if (!(obj instanceof IXXVMConfigDBSetGetCallInfo)) return DVTImages.imageCache.getImage(DVTImages.NONE);
		
		// Icons appear only in the first column, and getters are tested before setters.
		if (columnIndex == 0) {
			if (obj instanceof IXXVMConfigDBGetCallInfo) {
				return DVTImages.imageCache.getImage(DVTImages.XVM_CONFIG_DB_GET);
			} else if (obj instanceof IXXVMConfigDBSetCallInfo) {
				return DVTImages.imageCache.getImage(DVTImages.XVM_CONFIG_DB_SET);
			}
		}
		
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getColumnTextWithoutTrimming(Object parentNode, int columnIndex) {
		return getLabelInfo(parentNode, columnIndex);
	}
	
}
