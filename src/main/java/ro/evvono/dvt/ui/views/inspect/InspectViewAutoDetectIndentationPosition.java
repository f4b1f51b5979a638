package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IFile;

/**
 * Inspect view position used for auto-detect indentation updates; it always starts at line 1.
 */
public class InspectViewAutoDetectIndentationPosition extends InspectViewPosition {

    public InspectViewAutoDetectIndentationPosition(int currentOffset, int length, IFile file) {
        // The line is fixed at 1 whatever the offset is.
        super(currentOffset, length, file, 1);
    }

}
