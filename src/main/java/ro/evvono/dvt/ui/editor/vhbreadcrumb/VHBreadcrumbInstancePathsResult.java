/*
 * Holds a list of instance paths, initially empty, together with a public limitExceeded flag.
 */
package ro.evvono.dvt.ui.editor.vhbreadcrumb;

import java.util.ArrayList;
import java.util.List;

public class VHBreadcrumbInstancePathsResult {
	
	public List<VHBreadcrumbInstancePath> instancePaths = new ArrayList<VHBreadcrumbInstancePath>(0);
	public boolean limitExceeded;

	public boolean isEmpty() {
		return instancePaths.isEmpty();
	}
	
}
