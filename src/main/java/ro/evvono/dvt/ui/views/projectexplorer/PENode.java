package ro.evvono.dvt.ui.views.projectexplorer;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import ro.evvono.dvt.dvtcommand.DVTCommand;

/**
 *         Represents a Project Explorer node (associated with an example project)
 */
@Root( name = "node" )
public class PENode {

    /**
     * Not serialized; the manager resets it to false on every load.
     */
    private boolean isHidden; // whether this node should not be shown anymore

    /**
     * Child nodes are inline "node" elements and may be absent, leaving the list empty.
     */
    @ElementList( entry = "node", inline = true, required = false )
    private List<PENode> children = new ArrayList<PENode>();

    @Attribute( name = "name" )
    private String displayName;

    /**
     * Not serialized; filled by setParentsRecursive after reading, and null for root nodes.
     */
    private PENode parent;

    /**
     * The icon attribute is required when parsing XML, though the one-argument constructor leaves
     * it null.
     */
    @Attribute( name = "icon" )
    private String iconFile;

    @Element( name = "command", required = false )
    private DVTCommand doubleClickAction;

    @Attribute( name = "id", required = false )
    private String id;

    /**
     * No-argument constructor used by the XML reader.
     */
    public PENode() {
        // Required by simple-xml
    }

    /**
     * @param displayName
     *            The node's display name
     */
    public PENode( String displayName ) {
        this.displayName = displayName;
    }

    /**
     * @param displayName
     *            The node's display name
     * @param iconFile
     *            The path of the icon file that will be used for this node
     */
    public PENode( String displayName, String iconFile ) {
        this( displayName );
        setIconFile( iconFile );
    }

    /**
     * @param n
     *            The child to add
     */
    public void addChild( PENode n ) {
        children.add( n );
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PENode> getChildren() {
        return this.children;
    }

    public PENode getParent() {
        return parent;
    }

    /**
     * Must be called on roots with null after deserialization, since the parent link is not stored
     * in XML.
     */
    public void setParentsRecursive( PENode parent ) {
        this.parent = parent;

        if ( children == null || children.isEmpty() ) {
            return;
        }

        for ( PENode child : children ) {
            child.setParentsRecursive( this );
        }
    }

    public String getIconFile() {
        return iconFile;
    }

    public void setIconFile( String iconFile ) {
        this.iconFile = iconFile;
    }

    public DVTCommand getCommand() {
        return doubleClickAction;
    }

    public void setDoubleClickAction( DVTCommand doubleClickAction ) {
        this.doubleClickAction = doubleClickAction;
    }

    public String getId() {
        return id;
    }

    public void setId( String id ) {
        this.id = id;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden( boolean isHidden ) {
        this.isHidden = isHidden;
    }
}
