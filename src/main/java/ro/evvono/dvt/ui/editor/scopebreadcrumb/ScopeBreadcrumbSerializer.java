package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;

/**
 * Serializer for the scope breadcrumb. Scope breadcrumb segments are not
 * serialized, so both operations return null.
 */
public class ScopeBreadcrumbSerializer extends IBreadcrumbSerializer {
    /**
     * Returns null, so no scope breadcrumb state is stored.
     */
    @Override
    public Object computeSerializationObject(List<BreadcrumbSegment> inputSegments) {
        return null;
    }

    /**
     * Always null; callers must handle a breadcrumb with no restored segments.
     */
    @Override
    public List<BreadcrumbSegment> restoreBreadcrumbSegments(Object serializedObject,
            IProject project) {
        return null;
    }
    
}
