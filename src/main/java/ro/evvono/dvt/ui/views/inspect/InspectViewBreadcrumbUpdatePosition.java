package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IFile;

/**
 * This class is used to signal the inspect view to refresh the content with a new path
 */
public class InspectViewBreadcrumbUpdatePosition extends InspectViewPosition {

    private String fPath;

    /**
     * The path is kept as given; a null path is not checked here.
     */
    public InspectViewBreadcrumbUpdatePosition(int currentOffset, int length, IFile file, int line, String path) {
        super(currentOffset, length, file, line);
        fPath = path;
    }

    public String getPath() {
        return fPath;
    }
}
