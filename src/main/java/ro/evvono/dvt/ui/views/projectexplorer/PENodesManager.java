package ro.evvono.dvt.ui.views.projectexplorer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import ro.evvono.dvt.settings.DVTSFiles;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 *         Reads the XML files containing the example projects hierarchy.
 */
public enum PENodesManager {

    INSTANCE;

    public static final String XML_NAME = "project_explorer_nodes.xml";

    // The model representing both the XML from plugin and the additional project explorer nodes XMLs
    private List<PENode> fModel;

    /**
     * Constructs a new nodes manager. Reads both the XML included in the plugin and the
     * additional project explorer nodes XMLs.
     */
    private PENodesManager() {
        // Loading happens once when the enum constant is first used; call load again to re-read
        // the files.
        load();
    }

    /**
     * Searches for the various XMLs containing the example projects hierarchies.<br>
     * First, it parses the XML included in the plugin.<br>
     * Secondly, it reads the additional project explorer nodes XMLs, if any.<br>
     */
    public void load() {
        // The model is replaced before reading, so a missing bundled XML leaves it empty and extra
        // files are never read.
        fModel = new ArrayList<PENode>();

        try {
            URL xmlURL = PENode.class.getResource( XML_NAME );
            if ( xmlURL == null ) {
                return;
            }

            // A parse error skips stream.close and stops reading the remaining files, keeping
            // nodes loaded so far.
            InputStream stream = xmlURL.openStream();
            load( stream, null );
            stream.close();

            List<File> allNodesFiles = DVTSFiles.PROJECT_EXPLORER_NODES.getAllFiles( true );
            if ( allNodesFiles == null ) {
                return;
            }

            for ( File f : allNodesFiles ) {
                stream = f.toURI().toURL().openStream();
                load( stream, f );
                stream.close();
            }
        }
        catch ( Exception e ) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * file is null for the bundled XML, which makes generated ids bare display names.
     */
    private void load( InputStream stream, File file ) throws Exception, IOException {
        Serializer serializer = new Persister();
        PENodes content = serializer.read( PENodes.class, stream );

        List<PENode> nodes = content.getNodes();

        for ( PENode node : nodes ) {

            // Set the ID to the node
            String id = node.getId();
            // Example: a node named "UVM" read from /x/n.xml with no id becomes "UVM in /x/n.xml".
            if ( id == null || id.isEmpty() ) {
                // If the ID is missing, set it equal with the
                // display name + file the node was read from
                id = node.getDisplayName() + ( file == null ? "" : " in " + file.getAbsolutePath() );
            }
            node.setId( id );
            node.setHidden( false );

            // Make sure nodes parents are correctly set up
            node.setParentsRecursive( null );

            fModel.add( node );
        }
    }

    public List<PENode> getModel() {
        return fModel;
    }
}
