package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Serializer of the breadcrumbs whose segments are not stored (file system breadcrumb, class
 * hierarchy phases): nothing is written and nothing is restored.
 */
public class DummyBreadcrumbSerializer extends IBreadcrumbSerializer {

	@Override
	public Object computeSerializationObject(List<BreadcrumbSegment> segments) {
		// Null means nothing is stored. Restoring likewise gives null rather than a list.
		return null;
	}

	@Override
	public List<BreadcrumbSegment> restoreBreadcrumbSegments(Object path, IProject prj) {
		return null;
	}
}
