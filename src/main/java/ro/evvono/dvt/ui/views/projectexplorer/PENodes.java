/*
 * Maps the XML root "nodes". Its "node" children appear inline under it, and the required
 * "version" attribute is read over the default of 1.
 */
package ro.evvono.dvt.ui.views.projectexplorer;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 *         A collection of nodes (eventually belonging to different XMLs)
 */
@Root( name = "nodes" )
public class PENodes {
    @ElementList( entry = "node", inline = true )
    private List<PENode> nodes = new ArrayList<PENode>();

    @Attribute( name = "version")
    private String version="1";
    
    public String getVersion() {
        return version;
    }

    public List<PENode> getNodes() {
        return nodes;
    }
}
