package ro.evvono.dvt.ui.trace.connections.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.DummyPort;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;

/**
 * 
 * Basic node type for the Trace Connections tree.
 * 
 *
 */
public class TCNode {

    public enum TCNodeType {
        /**
         * Node represents component instance.
         */
        INSTANCE,
        /**
         * Node represents design unit.
         */
        DESIGN,
        /**
         * Node represents a named block of statements.
         */
        BLOCK,
        /**
         * Node represents 'danger' element for which it is detected
         * that it can create infinite recurrences.<br/>
         * <br/>
         * <b>Try 'drivenBy' of output interface of instance having the same kind of interface as its parent.</b>
         */
        RECURRENCE_DETECTED
    }

    protected static final int INITIAL_CAPACITY = 4;

    /**
     * Hierarchical parent node of this node in the tree.
     */
    public TCNode parent;

    // ~~~~~~~~~ helper types on which the node relies
    @NotNull
    public TCNodeType type;

    // ~~~~~~~~~ possible set of members
    public IRfNamedElement namedElement;
    public String genBlockPrefixForDiagram;

    public IRfNamedElement designHint;
    public IRfNamedElement component;
    
    /**
     * Direct Preferences-configured ports and the instances which
     * have this ports
     */
    public Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap;
    
    // ~~~~~~~~~~ members that respond only for HOT graph
    
    /**
     * List of child nodes.<br/>
     * <i>Maintains the order of node insertion</i>.
     */
    private List<TCNode> hotChildren;
    /**
     * Set of signals that intersect with the farther ancestor of this node.
     */
    private Map<IRfNamedElement, Long> hotSignals;

    /**
     * Cached by hashCode(); zero means not yet computed, so a result that is truly zero is
     * recomputed on every call.
     */
    private int hashCode = 0;
    private String genBlockLabel;
    
    /**
     * Guards every HOT signal mutation: RECURRENCE_DETECTED or cleaned (null type) nodes reject it
     * with UnsupportedOperationException, and a null signal is an IllegalStateException rather
     * than a silent no-op.
     */
    private void ensureHotApplicable(IRfNamedElement signal) {
        if (!hotApplicable())
            throw new UnsupportedOperationException("HOT signals not applicable to Trace Connections node of type: " + type);

        if (signal == null)
            throw new IllegalStateException();
    }

    /**
     * Factory method for creating node type based on the type of the {@link IRfNamedElement}.
     */
    public static TCNode of(final IRfNamedElement namedElem,
            Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap)
    {
        if (namedElem == null)
            throw new IllegalArgumentException("The node cannot have a NULL element.");
        // Checked by identity before the instanceof tests, so the recurrence marker never falls
        // through to another node type.
        if (namedElem == DummyElement.RECURRENCE_NODE)
            return new TCNode(TCNodeType.RECURRENCE_DETECTED, namedElem, dummyPortMap);

        // A generate instance becomes a BLOCK node wrapping its design, not an INSTANCE node, so
        // this test must stay ahead of the IRfInstanceElement check.
        if (namedElem instanceof DummyInstance &&
            ((DummyInstance) namedElem).isGenerateInstance())
            return new TCNode(TCNodeType.BLOCK, ((DummyInstance) namedElem).design, dummyPortMap);

        if (namedElem instanceof IRfInstanceElement)
            return new TCNode(TCNodeType.INSTANCE, namedElem, dummyPortMap);

        // VHDL architectures are block elements too; excluding them here lets them reach the
        // DESIGN branch below.
        if (namedElem instanceof IRfBlockElement &&
            DesignUtils.getDesignKind(namedElem) != IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)
            return new TCNode(TCNodeType.BLOCK, namedElem, dummyPortMap);

        if (namedElem instanceof IRfDesignElement)
            return new TCNode(TCNodeType.DESIGN, namedElem, dummyPortMap);

        throw new IllegalArgumentException("Unknown node type");
    }

    @Deprecated
    public TCNode(TCNodeType type, TCNode parent, IRfNamedElement namedElem,
            Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap, boolean do_not_copy_port_map)
    {
        if (type == null)
            throw new IllegalArgumentException("The node cannot have NULL item type.");

        this.type = type;
        
        // Exactly one source for the port map: a child shares its parent's map object, a root gets
        // its own map.
        if ((parent == null && dummyPortMap == null) || (parent != null && dummyPortMap != null))
            throw new IllegalArgumentException("Exactly one of 'parent' and 'dummyPortMap' must be non-NULL in node constructor.");
        // With a parent the map is shared, so changes through any node are seen by the whole tree;
        // a root copies the given map unless do_not_copy_port_map is set.
        this.dummyPortMap = (parent != null) ? parent.dummyPortMap :
            (do_not_copy_port_map) ? dummyPortMap :
                new HashMap<IRfInstanceElement, Set<DummyPort>>(dummyPortMap);
        
        switch (type) {
        case INSTANCE:
            if (!(namedElem instanceof IRfInstanceElement))
                throw new IllegalArgumentException("Tried to create node with " + type + " item type but invalid namedElement.");
            break;
        case DESIGN:
            if (!(namedElem instanceof IRfDesignElement))
                throw new IllegalArgumentException("Tried to create node with " + type + " item type but invalid namedElement");
            break;
        case BLOCK:
            if (!(namedElem instanceof IRfBlockElement))
                throw new IllegalArgumentException("Tried to create node with " + type + " item type but invalid namedElement.");
            break;
        case RECURRENCE_DETECTED:
            if (parent == null) {
                throw new IllegalArgumentException("Tried to create node of type " + type + " with NULL parent.");
            }
            // A recurrence node keeps no element, so getLabel() falls back to an empty string for
            // it.
            this.parent = parent;
            namedElement = null;
            return;
            
        default:
            throw new IllegalArgumentException("Unknown node type " + type);
        }

        this.parent = parent;
        this.namedElement = namedElem;
    }

    /**
     * Performs none of the checks of the deprecated constructor; the parent is left null until
     * addChild sets it.
     */
    public TCNode(TCNodeType type, IRfNamedElement namedElem, Map<IRfInstanceElement, Set<DummyPort>> dummyPortMap) {
    	this.type = type;
    	this.namedElement = namedElem;
    	this.dummyPortMap = dummyPortMap;
	}

	public void addChild(TCNode child) {
        if (child == null) return;

        if (hotChildren == null)
            hotChildren = new ArrayList<TCNode>(INITIAL_CAPACITY);

        hotChildren.add(child);
        // Parent is set after insertion; because hashCode is cached and includes the parent, a
        // node should be attached before it is hashed.
        child.setParent(this);
    }

    public void setParent(TCNode parent) {
        this.parent = parent;
    }

    public boolean removeChild(TCNode child) {
        if (child == null || hotChildren == null) return false;
        boolean hasChild = hotChildren.remove(child);
        // The list is dropped when it empties, so a null list and an empty list both mean no
        // children.
        if (hotChildren.isEmpty())
            hotChildren = null;
        return hasChild;
    }

    @NotNull
    public List<TCNode> getChildren() {
        if (hotChildren == null)
            return Collections.emptyList();

        return hotChildren;
    }

    public boolean hasChildren() {
        if (hotChildren == null) return false;

        return !hotChildren.isEmpty();
    }

    public boolean hotApplicable() {
        if (type == null) return false;
        if (type == TCNodeType.RECURRENCE_DETECTED) return false;
        return true;
    }

    /**
     * Checks if this node can be seen on the graph.<br/>
     * The criteria for seeing a node are:
     * <ul>
     * <li>node must have <b>hot signals</b> on itself or, for blocks, on its sub-nodes</li>
     * <li>without hot signals of its own, a configuration or architecture node is never visible</li>
     * </ul>
     */
    public boolean hotVisible() {
        // Any HOT signal makes the node visible, even for architectures and configurations.
        if (hasHotSignals()) return true;

        IRfNamedElement.ElementKind designKind = DesignUtils.getDesignKind(namedElement);
        if (designKind == IRfNamedElement.ElementKind.VHDL_ARCHITECTURE)
            return false; // architectures are never hot-visible

        if (designKind == IRfNamedElement.ElementKind.VHDL_CONFIGURATION)
            return false; // configurations can never be hot visible

        // Only BLOCK nodes inherit visibility from descendants; the check recurses through nested
        // blocks.
        if (type == TCNodeType.BLOCK && hasChildren()) {
            for (TCNode child: hotChildren) {
                if (child.hotVisible()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns TRUE if the set of HOT signals of this node has that signal.
     */
    public boolean hasHotSignal(IRfNamedElement signal) {
        if (hotSignals == null) return false;
        return hotSignals.containsKey(signal);
    }

    /**
     * Add's this interface signal to the set of hot signals for this node.<br/>
     * Signals set ensures elements uniqueness.
     */
    public boolean addHotSignal(IRfNamedElement signal, TCOperation role) {
        ensureHotApplicable(signal);

        // Elements inside encrypted regions are never recorded, and the call reports false.
        if (signal.isInsideEncrypted())
            return false;

        // Only DRIVE and LOAD roles are stored; every other operation is ignored without error.
        if (!(role == TCOperation.DRIVE || role == TCOperation.LOAD))
            return false;

        if (hotSignals == null)
            hotSignals = new LinkedHashMap<IRfNamedElement, Long>();

        // Roles are bit flags ORed per signal, so one signal can hold both DRIVE and LOAD; false
        // means every requested bit was already present.
        long newRoles = role.value();
        Long rolesCurrent = hotSignals.get(signal);
        long rolesOld = rolesCurrent == null ? 0 : rolesCurrent;
        if ((rolesOld & newRoles) == newRoles) {
            return false;
        }
        // The map keeps insertion order, so getHotSignals and the port and field views list
        // signals in the order first added.
        hotSignals.put(signal, rolesOld | newRoles);
        return true;
    }


    public boolean removeHotSignal(IRfNamedElement signal) {
        ensureHotApplicable(signal);

        if (hotSignals == null) return false;

        boolean removed = hotSignals.remove(signal) != null;
        // An emptied map is released because hasHotSignals() tests only for a non-null map.
        if (hotSignals.isEmpty())
            hotSignals = null;

        return removed;
    }

    /**
     * Removes the operation role on the specified element.<br/>
     * This way, the same element can push and pull data in the same time. 
     * @param signal Named element to remove the role
     * @param role The role to remove
     * @return TRUE if the element had the role
     */
    public boolean removeRole(IRfNamedElement signal, TCOperation role) {
        ensureHotApplicable(signal);

        if (hotSignals == null) return false;

        Long rolesCurrent = hotSignals.get(signal);
        if (rolesCurrent == null) return false;
        long oldRoles = rolesCurrent;
        long tmpRole = role.value();
        // The role bits are cleared only if all of them were set; a partial overlap leaves the
        // entry unchanged and returns false.
        boolean contained = (oldRoles & tmpRole) == tmpRole;
        if (contained)
            oldRoles = oldRoles & (~tmpRole);
        // A signal left with no role bits is removed entirely, keeping the rule that stored role
        // masks are never zero.
        if (oldRoles == 0)
            removeHotSignal(signal);
        else if (contained)
            hotSignals.put(signal, oldRoles);
        return contained;
    }

    public boolean hasHotPorts() {
        return !getHotPorts().isEmpty();
    }
    public boolean hasHotFields() {
        return !getHotFields().isEmpty();
    }
    /**
     * Relies on the map being nulled whenever it becomes empty; an empty non-null map would count
     * as having signals.
     */
    public boolean hasHotSignals() {
        if (hotSignals != null)
            return true;

        return false;
    }

    /**
     * Gets the ports of this element's set of HOT signals.<br/>
     * <i>The result will never contain duplicates, because the computation process was done
     * only adding elements structurally different in the original signals list.</i>
     */
    @NotNull
    public Set<IRfPortElement> getHotPorts() {
        if (hotSignals == null)
            return Collections.emptySet();

        Set<IRfPortElement> result = new LinkedHashSet<IRfPortElement>(hotSignals.size());
        for (IRfNamedElement elem: hotSignals.keySet()) {
            // Hierarchical signals are classified by their first segment, so several signals under
            // one port collapse to that single port in the set.
            if (elem instanceof HierarchicalElement) {
                elem = ((HierarchicalElement) elem).getFirstSegment();
            }

            if (elem instanceof IRfPortElement)
                result.add((IRfPortElement) elem);
        }

        return result;
    }

    /**
     * Gets the fields of this element's set of HOT signals.<br/>
     * <i>The result will never contain duplicates, because the computation process was done
     * only adding elements structurally different in the original signals list.</i>
     */
    @NotNull
    public Set<IRfNamedElement> getHotFields() {
        if (hotSignals == null)
            return Collections.emptySet();

        Set<IRfNamedElement> result = new LinkedHashSet<IRfNamedElement>(hotSignals.size());
        for (IRfNamedElement elem: hotSignals.keySet()) {
            if (elem instanceof HierarchicalElement) {
                elem = ((HierarchicalElement) elem).getFirstSegment();
            }
            // The complement of getHotPorts: every first segment that is not a port is a field.
            if (!(elem instanceof IRfPortElement))
                result.add(elem);
        }

        return result;
    }

    /**
     * Gets the elements of this element's set of HOT signals.<br/>
     * 
     */
    @NotNull
    public List<IRfNamedElement> getHotSignals() {
        if (hotSignals == null || hotSignals.isEmpty())
            return Collections.emptyList();

        return new ArrayList<IRfNamedElement>(hotSignals.keySet());
    }

    /**
     * Gets the HOT signals of this element mapped to their roles.<br/>
     * 
     */
    @NotNull
    public Map<IRfNamedElement, Long> getHotSignalsMap() {
        if (hotSignals == null)
            return Collections.emptyMap();
        // Returns the live map, not a copy; edits through it bypass the role and encryption checks
        // of addHotSignal.
        return hotSignals;
    }

    public void clearHotData() {
        hotSignals = null;
    }
    
    public void setAdditionalInfo(String string) {
	}

	public void setDesignHint(IRfNamedElement designHint) {
		this.designHint = designHint;
	}

	public void setComponent(IRfNamedElement component) {
		this.component = component;
	}

	public HierarchicalElement isInterfaceShell() {
        // Only a node with exactly one HOT signal can qualify, and only when that signal is
        // hierarchical.
        if (hotSignals == null || hotSignals.size() > 1) return null;

        // only on the only entry
        for (IRfNamedElement signal: hotSignals.keySet()) {
            if (signal instanceof HierarchicalElement)
                return (HierarchicalElement) signal;
        }

        return null;
    }

    /**
     * Recursively clears the whole subtree; afterwards hotApplicable() is false because the type
     * is null.
     */
    public void deepClean() {
        type = null;
        if (hotChildren != null) {
            for (TCNode child: hotChildren) {
                child.deepClean();
            }
        }

        hotChildren = null;

        parent = null;
        namedElement = null;
        designHint = null;

        hotSignals = null;
        
        // Children share this map with their parent, so only the reference is dropped and the map
        // itself is left intact for other holders.
        dummyPortMap = null;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public int hashCode() {
        // The cached value is never reset, so later changes to designHint, namedElement, parent or
        // type leave the hash stale and break lookup in hash-based collections.
        if (this.hashCode != 0)
            return this.hashCode;

        final int prime = 31;
        int result = 1;
        result = prime * result + ((designHint == null) ? 0 : designHint.hashCode());
        result = prime * result + ((namedElement == null) ? 0 : namedElement.hashCode());
        // Includes the parent's hash, so hashing a node hashes and caches every ancestor up to the
        // root.
        result = prime * result + ((parent == null) ? 0 : parent.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());

        this.hashCode = result;

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;

        TCNode other = (TCNode) obj;
        if (designHint == null) {
            if (other.designHint != null)
                return false;
        }
        else if (designHint != other.designHint)
            return false;

        if (namedElement == null) {
            if (other.namedElement != null)
                return false;
        }
        else if (namedElement != other.namedElement)
            return false;

        if (parent == null) {
            if (other.parent != null)
                return false;
        }
        else if (parent != other.parent)
            return false;

        if (type != other.type)
            return false;

        return true;
    }

    /**
     * Returns the closest descendants of type BLOCK nodes.
     */
    @NotNull
    public List<TCNode> getDirectDescendantBlocks() {
        if (!hasChildren()) return Collections.emptyList();

        List<TCNode> result = new ArrayList<TCNode>();
        for (TCNode node: getChildren()) {
            if (node.type == TCNodeType.BLOCK)
                result.add(node);
        }

        return result;
    }

    /**
     * Returns the first sub-nodes of type INSTANCE skipping all the blocks.
     * <p>
     * <i>The parent of all the returned nodes will be the <code>this</code> node of the method.</i>
     * </p>
     */
    @NotNull
    public List<TCNode> getDirectDescendantsSkippingBlocks() {
        if (!hasChildren()) return Collections.emptyList();

        List<TCNode> result = new ArrayList<TCNode>();
        Queue<TCNode> searchQueue = new ArrayDeque<TCNode>();

        // Breadth-first, so instances are returned level by level across nested blocks; recurrence
        // markers are skipped.
        searchQueue.addAll(hotChildren);
        while (!searchQueue.isEmpty()) {
            TCNode node = searchQueue.remove();

            switch (node.type) {
            case INSTANCE:
                result.add(node);
                break;
            case BLOCK:
                for (TCNode child: node.getChildren()) {
                    searchQueue.add(child);
                }
                break;
            case RECURRENCE_DETECTED:
                break;
            default:
                // Any DESIGN node under the subtree makes the whole result empty, even if
                // instances were already collected.
                return Collections.emptyList(); // found node of wrong type
            }
        }

        return result;
    }

    /**
     * Returns the closest descendants of type INSTANCE nodes.
     */
    @NotNull
    public List<TCNode> getDirectDescendantInstances() {
        if (!hasChildren()) return Collections.emptyList();

        List<TCNode> result = new ArrayList<TCNode>();
        for (TCNode node: getChildren()) {
            if (node.type == TCNodeType.INSTANCE)
                result.add(node);
        }

        return result;
    }

    /**
     * Gets the closest ancestor which is an instance node, skipping all
     * the block nodes.<br/>
     * If it is parentless or another node type is met, the <b>NULL</b> value is returned.
     */
    public TCNode getClosestAncestorInstanceSkippingBlocks() {
        // An instance node is its own closest instance ancestor.
        if (type == TCNodeType.INSTANCE) return this;

        TCNode parent = this.parent;
        while (parent != null) {
            switch (parent.type) {
            case INSTANCE:
                return parent;
            case BLOCK:
                parent = parent.parent;
                break;
            default:
                // found node of incorrect type
                return null;
            }
        }

        return null;
    }
    public TCNode getFarthestHotAncestor() {
        TCNode result = this;
        TCNode parent = this.parent; 
        // Stops at the first invisible ancestor, so visibility gaps cut the chain even if higher
        // nodes are visible; returns this when the parent is not visible.
        while (parent != null && parent.hotVisible()) {
            result = parent;
            
            parent = parent.parent;
        }
        
        return result;
    }

    public DesignUtils.DesignRequest designRequest() {
        return DesignUtils.DesignRequest.of(namedElement, designHint);
    }

    public IRfInstanceElement getInstance() {
        return type == TCNodeType.INSTANCE ? (IRfInstanceElement) namedElement : null;
    }

    /**
     * Gets the model element path based on this node location.
     */
    public ElementPath getElementPath() {
        // 1. fills the collection with nodes
        List<TCNode> parents = new ArrayList<TCNode>();
        for (TCNode tmp = this; tmp != null; tmp = tmp.parent) {
            parents.add(tmp);
        }

        // 2. scans the collection in reverse and creates the path properly
        ElementPath instancePath = ElementPath.EMPTY_PATH; // starting with the absolute path
        // The parents list runs from this node to the root, so walking it backwards builds the
        // path root first, using labels, which may be generate-block overrides.
        for (int i = parents.size() - 1; i >= 0; i--) {
            instancePath = ElementPath.join(instancePath, parents.get(i).getLabel());
        }

        return instancePath;
    }

    /**
     * Gets the ELInstance associated to the node path.
     */
    public ELInstance getELInstance() {
        // Assumes a node with an element; recurrence or cleaned nodes have a null namedElement
        // here.
        IRfSingleLangProject project = namedElement.getRfProject();
        if (project == null)
            return null;

        ELManager manager = project.getELManager();
        if (manager == null)
            return null;

        return manager.getMemory().instanceFor(getElementPath());
    }

    public String getLabel() {
    	// A set generate-block label overrides the element name both for display and for
    	// getElementPath.
    	if (genBlockLabel != null)
    		return genBlockLabel;
    	if (namedElement != null)
    		return namedElement.getName();
    	return "";
	}

	public void setLabel(String genBlockLabel) {
		this.genBlockLabel = genBlockLabel;
    }

    public void setGenblockPrefixPrefixForDiagram(String string) {
    	this.genBlockPrefixForDiagram = string;
    }
}
