package ro.evvono.dvt.debug.ui.model;

import org.eclipse.swt.graphics.Image;

//======================================================================================================================

public interface IDebugLabelProvider {
    /**
     * Supplies the label for debug elements shown by DebugModelPresentation, which checks this
     * type before the others.
     */
    Image getImage();
    String getText();
}

//======================================================================================================================
