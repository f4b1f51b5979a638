/*
 * Supplies text and images for example nodes in the Project Explorer and defers to the default
 * label provider for any other element. The text is the node's display name. The image comes from
 * the node's icon path, loaded as a file URL when the file exists and otherwise through a
 * descriptor built by a helper from the path, and is then fetched from a shared image cache.
 */
package ro.evvono.dvt.ui.views.projectexplorer;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;

/**
 *         Label provider for Project Explorer nodes corresponding to the examples
 */
public class PELabelProvider extends LabelProvider {

    @Override
    public String getText( Object element ) {
        if ( element instanceof PENode ) {
            PENode node = (PENode) element;
            return node.getDisplayName();
        }
        return super.getText( element );
    }

    @Override
    public Image getImage( Object element ) {
        if ( !( element instanceof PENode ) ) {
            return super.getImage( element );
        }

        PENode node = (PENode) element;

        String iconFileString = node.getIconFile();
        if ( iconFileString == null ) {
            return super.getImage( element );
        }

        File iconFile = new File( iconFileString );

        ImageDescriptor imageDesc = null;

        if ( iconFile.exists() ) {
            try {
                imageDesc = ImageDescriptor.createFromURL( iconFile.toURI().toURL() );
            }
            catch ( Exception e ) {
            }
        }

        // Reached when the file is absent or its URL could not be built, since that exception is
        // swallowed above.
        if ( imageDesc == null ) {
            imageDesc = Utils.createDescriptor( "", iconFile.toString() );
        }

        // No usable descriptor means no icon, so the default image is used.
        if ( imageDesc == null ) {
            return super.getImage( element );
        }

        Image image = DVTImages.imageCache.getImage( imageDesc );

        return image;
    }
}
