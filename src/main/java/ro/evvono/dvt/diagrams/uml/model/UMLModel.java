package ro.evvono.dvt.diagrams.uml.model;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.MembersOption;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.RelationOption;
import ro.evvono.dvt.diagrams.uml.UMLDiagramConfiguration.UMLConfigKey;
import ro.evvono.dvt.diagrams.uml.preferences.UMLFilterClass;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public abstract class UMLModel {

    public enum DiagramKind {NA, INHERITANCE, COLLABORATION, DIRECT, ARCHITECTURE, SEQUENCE};
    protected UMLDiagramConfiguration config;
    public Map<UMLNode, UMLNode> diagramNodes = new LinkedHashMap<UMLNode, UMLNode>();
    public Map<UMLAbstractEdge, UMLAbstractEdge> diagramEdges = new LinkedHashMap<UMLAbstractEdge, UMLAbstractEdge>();
    protected IProject project;
    private DiagramKind diagramKind = DiagramKind.NA;
    
    /** when set, only public fields produce association edges */
    public boolean publicAssociationsOnly;
    
    /** Check applied to the source path of an element */
    protected Predicate<Object> elementPathChecker;

    private String includePrefVal;
    private String excludePrefVal;
    
    /** Counters of added edges and nodes, reset when read by their getters */
    private int nofInheritanceEdges;
    private int nofAssociationEdges;
    private int nofNewNodes;
    
    // packages of the nodes added to the diagram, keyed by package name
    private Map<String, UMLPackage> packages = new LinkedHashMap<String, UMLPackage>();


    public UMLModel(UMLDiagramConfiguration config) {
        this.config = config;
    }

    /** Gets all the types of the given project, specific to the language the model is designed for */
    public abstract List<Object> getAllClasses(IProject selectedProject, IProgressMonitor monitor);
    protected abstract LanguageKind getLanguageKind();
    /** 
     * get the parents of this node 
     **/
    protected abstract List<UMLNode> getClassParents(UMLNode currentNode);
    /** 
     * get the children of this node 
     **/
    protected abstract List<UMLNode> getClassChildren(Object currentNode);
    /** get a list of fields as UMLNodeMembers for the current element */
    protected abstract List<UMLNodeMember> getFields(Object node, boolean const_funct);
    /** get a list of methods as UMLNodeMembers for the current element */
    protected abstract List<UMLNodeMember> getMethods(Object node, boolean const_funct);
    /** get a list of events as UMLNodeMembers for the current element */
    protected abstract List<UMLNodeMember> getEvents(Object node, boolean internalOnly);
    /** gets the string representation (label) for the passed node */
    protected abstract String getFieldLabelText(Object member);
    protected abstract String getMethodLabelText(Object member);
    /** gets the string representation (label) for the passed event */
    protected abstract String getEventLabelText(Object member);
    protected abstract String getFieldParameters(Object member);
    /** given a field NodeMember get the element defining the field's type */
    protected abstract Object getClassTypeOfField(UMLNodeMember child);
    /** gets the generic parameter string appended to the node names */
    protected abstract String getClassGenericParams(Object element);

    protected abstract GoToInfo getSourceMarker(Object sourceObject);
    /** 
     * Create a node for the given element
     **/
    public abstract UMLNode createNode(Object element);
    /** generates an ID for an object */
    public abstract String generateID(Object element);    
    public abstract String getNodeName(Object element);    
    public abstract String getFullNodeName(Object element);    
    /** gets the icon for the type to be used in the diagrams */
    public abstract Image getIcon(Object element);    

    public abstract String getDetails(Object element);
    public abstract UMLModel getCopy(UMLDiagramConfiguration copyConfig);

    /** given an object, tells us if the object is an internal type that must be left out of the diagrams */
    public abstract boolean internalStruct(Object struct);
    /** tells us if the object is a predefined type */
    public abstract boolean isPredefined(Object entry);
    /** is this object still valid? used for pruning old nodes */
    public abstract boolean isValid(Object entry);
    
    /** types that are not among the right types */
    protected Set<Object> leftTypes = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    
    /** types for which the diagram is generated, keyed by their generated ID */
    protected Map<String, Object> rightTypes = new LinkedHashMap<>();
    
    /** Get the diagram name */
    public String getName() {
        if (diagramKind == DiagramKind.ARCHITECTURE) {
            return "Architecture of " + (project != null ? project.getName() : "");
        } else if (diagramKind == DiagramKind.SEQUENCE) {
            return "Sequences of " + (project != null ? project.getName() : "");
        } else {
            if (rightTypes.isEmpty()) {
                return "UML";
            }
            
            String name = "UML of ";
            int counter = 0;
            for (Iterator<Object> iterator = rightTypes.values().iterator(); iterator.hasNext(); ) {
                // The counter reaches 3 only when a third type exists, so at most two names are
                // shown and "..." follows the second with no separator: A, B, C gives "UML of A,
                // B...".
                if (++ counter == 3) {
                    name += "...";
                    break;
                }
                // The separator is added before the second name only, so one type gives "UML of A"
                // and two give "UML of A, B".
                if (counter == 2) {
                    name += ", ";
                }
                name += getNodeName(iterator.next());
            }
            return name;
        }
    }
    
    /** Get the details for the current diagram (not individual nodes), used for tooltips */
    public String getTooltip() {
        if (diagramKind == DiagramKind.ARCHITECTURE || diagramKind == DiagramKind.SEQUENCE || rightTypes.isEmpty()) {
            return getName();
        } else {
            // Unlike getName, the tooltip lists every right type, in insertion order, because
            // rightTypes is a LinkedHashMap.
            Iterator iter = rightTypes.values().iterator();
            StringBuilder name = new StringBuilder("UML of ");
            if (iter.hasNext()) {
                name.append(getNodeName(iter.next()));
            } 
                
            while (iter.hasNext()) {
                name.append(", ").append(getNodeName(iter.next()));
            }
            return name.toString();
        }
    }

    /** Get the number of inheritance edges added since the previous call; the count is reset by the getter */
    public int getNofInheritanceEdges() { int result = nofInheritanceEdges; nofInheritanceEdges = 0; return result; }
    /** Get the number of association edges added since the previous call; the count is reset by the getter */
    public int getNofAssociations() { int result = nofAssociationEdges; nofAssociationEdges = 0; return result; }
    /** Get the number of new nodes added since the previous call; the count is reset by the getter */
    public int getNofNewNodes() { int result = nofNewNodes; nofNewNodes = 0; return result; }

    public DiagramKind getDiagramKind() {
        return diagramKind;
    }

    public void setDiagramKind(DiagramKind diagramKind) {
        this.diagramKind = diagramKind;
    }
    
    /** adds the given types to the right types, keyed by their generated ID */
    public void setRightTypes(Collection<Object> rightTypes) {
        if (rightTypes == null || rightTypes.isEmpty()) {
            return;
        } 
        
        for (Object type : rightTypes) {
            // Types with the same generated ID replace each other. Null or empty input leaves the
            // right types as they are.
            this.rightTypes.put(generateID(type), type);
        }
    }
    
    /** remove the given elements from the right types and add them to the left types */
    public void removeRightTypes(Collection<Object> rightElements) {
        for (Object element : rightElements) {
            rightTypes.remove(generateID(element));
        }
        // The elements are added to the left types even if they were not among the right types.
        leftTypes.addAll(rightElements);
    }

    /** replaces the left types with the given types, except the ones among the right types */
    public void updateLeftTypes(Collection<Object> typesSet) {
        // A new set replaces the old one, so a set obtained earlier from getLeftTypes is not
        // changed by this call.
        leftTypes = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        if (typesSet.isEmpty()) {
            return;
        }

        leftTypes.addAll(typesSet);
        
        // remove the current, rightTypes ones
        for (Object element : rightTypes.values()) {
            leftTypes.remove(element);
        }
    }
    
    public void setLeftTypes(Set<Object> leftTypes) {
        this.leftTypes = leftTypes;
    }

    public Map<String, Object> getRightTypes() {
        return rightTypes;
    }
    
    public Set<Object> getLeftTypes() {
        return leftTypes;
    }
    
    /** the packages for this project */
    public Map<String, UMLPackage> getPackages() {
        return packages;
    }
    
    /** add a new element to the structure as a node */
    public void addNode(UMLNode element) {
        // Already-known nodes are only un-dirtied and have their package refreshed. Their members,
        // names and the new-node counter are left as they were.
        if (diagramNodes.containsKey(element)) {
            element.setDirty(false); 
            
            // mapping already present, only the package is updated
            packages.put(element.getPackage().getName(), element.getPackage());
            return;
        } 

        /** selected nodes show their members as per user config */
        if (element.isSelected() && config.get(UMLConfigKey.MEMBERS) != MembersOption.NONE) {
            element.showMethods = config.get(UMLConfigKey.SHOW_METHODS);
            element.showFields = config.get(UMLConfigKey.SHOW_FIELDS);
            element.showEvents = config.get(UMLConfigKey.SHOW_EVENTS);
        }
        
        element.updateMembers(this, element.showFields, element.showEvents, element.showMethods);
        
        // add the full name and generics, so that we don't have to compute this during rendering
        if (element.getName() == null || element.getName().length() == 0) {
            element.setFullName(getFullNodeName(element.getElement()));
            element.setName(getNodeName(element.getElement()));
            String params = " " + getClassGenericParams(element.getElement());
            // The leading space makes the length 1 when the generic params are empty, so nothing
            // is appended then.
            if (params.length() > 1) {
                element.setFullName(element.getFullName() + params); 
                element.setName(element.getName() + params); 
            }
        }
        
        // This counts only truly new nodes. It is reset when getNofNewNodes reads it.
        nofNewNodes ++;
        diagramNodes.put(element, element);
        packages.put(element.getPackage().getName(), element.getPackage());   
    }
    
    /**
     * For e, add the inheritance edges from the extended determinant nodes to their parents that are already
     * in the diagram and gather children.
     * 
     * @param monitor
     */
    public void collectParentsForExtendedDeterminants(IProgressMonitor monitor) {
        // Only the E language has extended determinants.
        if (getLanguageKind() != LanguageKind.E) {
            return;
        }
        
        for (UMLNode structNode : diagramNodes.keySet() ) {    
            // On cancel the loop stops, and edges already added are kept.
            if (monitor.isCanceled()) {
                return;
            }

            if (structNode.isExtendedDeterminant) {
                List<UMLNode> parents = getClassParents(structNode);
                if (parents == null || parents.isEmpty()) {
                    continue;
                }
                
                for (UMLNode parentNode : parents ) {
                    // Dirty parents, parents not in the diagram, and parents that do not gather
                    // children get no edge. Edges therefore link only to live parents being
                    // expanded downwards.
                    if (parentNode.isDirty() || !diagramNodes.containsKey(parentNode) || !parentNode.shouldGatherChildren) {
                        continue;
                    }

                    addEdge(createInheritanceEdge(structNode, parentNode));
                }
            }
        }
    }
    
    /**
     * creates a node from the passed element, after resolving template struct instances; returns the existing
     * node of the diagram if there is one
     **/
    protected UMLNode createNode(Object element, boolean isPredefined) {
        // some classes appear as null. Ignore them
        if (element == null) {
            return null;
        }
        
        // The ID is generated from the resolved element, so a template instance and its resolved
        // struct map to the same key.
        element = resolveTemplateStructInstance(element); 
        UMLNode UMLElement = new UMLNode(generateID(element), element, isPredefined, getSourceMarker(element));
        // The instance already in the diagram is returned, so flags such as shouldGatherChildren
        // and distance set on it are kept.
        UMLNode existingElement = diagramNodes.get(UMLElement);
        if (existingElement != null) {
            UMLElement = existingElement;
        } 

        return UMLElement;
    }
    
    /** Returns the existing edge between the two nodes, or a new one if there is none **/
    private UMLInheritanceEdge createInheritanceEdge(UMLNode childNode, UMLNode parentNode) {
        if (childNode == null || parentNode == null) {
            return null;
        }
        UMLInheritanceEdge edge = new UMLInheritanceEdge(childNode, parentNode);
        UMLAbstractEdge existingEdge = diagramEdges.get(edge);
        if (existingEdge != null) {
            edge = (UMLInheritanceEdge) existingEdge;
        }
        // The replaced params are recomputed even when an existing edge is reused.
        edge.setReplacedParams(getClassReplacedParams(edge));
        return edge;
    }
    
    /** Returns the existing edge between the two nodes, or a new one if there is none **/
    private UMLAbstractEdge createAssociationEdge(UMLNode leftNode, UMLNode rightNode, String name, GoToInfo elementSource) {
        if (leftNode == null || rightNode == null || name == null) {
            return null;
        }
        String labelTxt = "";
        if (config.get(UMLConfigKey.SHOW_ASSOCIATION_LABELS)) {
            labelTxt = name;
        }
        UMLAssociationEdge edge = new UMLAssociationEdge(leftNode, rightNode, labelTxt, elementSource);
        UMLAbstractEdge existingEdge = diagramEdges.get(edge);
        if (existingEdge != null) {
            edge = (UMLAssociationEdge) existingEdge;
        }
        return edge;
    }
    
    /** only when we know both nodes of the structure exist */
    public boolean addEdge(UMLAbstractEdge edge) {
        // edge is null when it was discarded early on
        edge = filterEdges(edge, diagramKind);
        if (edge == null) {
            return false;
        }
        
        // the edge is already present
        if (diagramEdges.containsKey(edge)) {
            return true;
        }
          
        if (edge.isAssociation()) {
            nofAssociationEdges ++;
        } else {
            nofInheritanceEdges ++;
        }
        
        diagramEdges.put(edge, edge);
        return true;
    }

    /** get a reference to the owner project */
    public IProject getProject() {
        return project;
    }

    /**
     * Collect the association edges reachable from the given node through the fields, breadth-first,
     * up to the configured depth.
     **/
    public void collectFieldAssociationsOfNode(UMLNode element, Set<Object> visitedStructs ) {
        if (config.get(UMLConfigKey.ASSOCIATIONS) == RelationOption.NONE ) {
            return;
        }
        
        int testDepth;
        if (config.get(UMLConfigKey.ASSOCIATIONS) == RelationOption.CUSTOM_DEPTH) {
            testDepth = config.get(UMLConfigKey.ASSOCIATIONS_DEPTH);
        } else {
            testDepth = -1;
        }
        
        Queue<UMLNode> nodeQueue = new ArrayDeque<UMLNode>();
        nodeQueue.offer(element);
        
        do {
            element = nodeQueue.poll(); 
            // A depth of -1 means unlimited. With a depth of 2, the start node (distance 0) and
            // its field types (distance 1) are expanded. Types at distance 2 are added as nodes
            // and edges but their own fields are not read.
            if ((testDepth != -1) && (element.getDistance() >= testDepth)) {
                continue;
            }

            Object struct = element.getElement();
            // visitedStructs belongs to the caller and is filled here, so passing the same set
            // across several calls stops a type being expanded twice.
            if (visitedStructs.contains(struct)) {
                continue;
            }
            visitedStructs.add(struct);
            UMLNode anchorNode = element;
            
            // for an alias, the associations are collected from its first parent
            if (isAlias(element)) {
                List<UMLNode> parents = getClassParents(element);
                if (parents == null || parents.isEmpty()) {
                    continue;
                }
                
                anchorNode = parents.get(0);
                if (!addEdge(createInheritanceEdge(element, anchorNode))) {
                    continue;
                }

                addNode(anchorNode);
                anchorNode.setDistance(element.getDistance());
                // The parent is marked visited so it is not expanded again if it also turns up as
                // a field type.
                visitedStructs.add(anchorNode.getElement());
            } 
            
            for (final UMLNodeMember childRefAtt : getFields(anchorNode.getElement(), false)) {                  
                if (isPort(childRefAtt)) {
                    continue;
                }
                
                Object newNodeElement = getClassTypeOfField(childRefAtt);
                if ((newNodeElement == null) ||
                        ((newNodeElement instanceof IRfNamedElement) && (((IRfNamedElement) newNodeElement).isInsideEncrypted() )) ||   // skip types inside encrypted regions
                        internalStruct(newNodeElement) ) {                          // skip internal types
                    continue;
                }

                // Get a UML node for the field type
                UMLNode newNode = createNode(newNodeElement);
                if (newNode == null) {
                    continue;
                } else if (config.get(UMLConfigKey.ASSOCIATIONS) == RelationOption.SELECTED && !newNode.isSelected()) {
                    continue;
                } else if (publicAssociationsOnly && !childRefAtt.isPublic) { // filter ALL non-public attributes
                    continue;
                }

                // add edge to latest
                if (!addEdge(createAssociationEdge(anchorNode, newNode, childRefAtt.getID(),
                        childRefAtt.getMarker()))) {
                    continue;
                }
                
                // add field type as node
                addNode(newNode);
                
                boolean newNodeAdded = !visitedStructs.contains(newNode.getElement());
                // don't queue the node if it was already visited or an equally named node is already queued
                for (Iterator<UMLNode> iter = nodeQueue.iterator(); iter.hasNext();) {
                    UMLNode queuedNode = iter.next();

                    if (visitedStructs.contains(newNode.getElement())) {
                        newNodeAdded = false;
                        break;
                    } 
                    
                    if (queuedNode.getFullName().equals(newNode.getFullName())) {
                        newNodeAdded = false;
                        break;
                    }                        
                } 
                
                if (newNodeAdded) {
                    newNode.setDistance(anchorNode.getDistance() + 1);
                    nodeQueue.offer(newNode);
                }
                
                // an alias at the depth limit is still expanded to its first parent
                if (newNode.getDistance() == testDepth) {
                    if (isAlias(newNode)) {
                        List<UMLNode> parents = getClassParents(newNode);
                        if (parents ==null || parents.isEmpty()) {
                            continue;
                        }

                        UMLNode parent = parents.get(0);
                        if (parent != null && addEdge(createInheritanceEdge(newNode, parent))) {
                            addNode(parent);
                            parent.setDistance(newNode.getDistance());
                        }
                    }
                }
            }
        } while (!nodeQueue.isEmpty());
        
        // reset the distances for the next passes
        for (final UMLNode node : diagramNodes.keySet()) {
            node.setDistance(0);
        }
    }
    
    /** Collect the parents of the node, up to the given distance (-1 means unlimited) */
    private void collectParents(UMLNode element, int distance) {
        // distance is 0, so there's no need to add anything else
        if (distance == 0) {
            return;
        }
        
        List<UMLNode> parents = getClassParents(element);
        if (parents == null || parents.isEmpty()) {
            return;
        }
                
        for (Iterator<UMLNode> iter = parents.iterator(); iter.hasNext(); ) {
            UMLNode parentElement = iter.next();
            
            if (parentElement == null) {
                continue;
            }

            Object entry = parentElement.getElement();
            
            if (    internalStruct(entry) ||                                                // internal types
                    (entry instanceof IRfNamedElement) && (((IRfNamedElement) entry).isInsideEncrypted() ) || // types inside encrypted regions
                    ((config.get(UMLConfigKey.PARENTS) == RelationOption.SELECTED) && (!parentElement.isSelected()))) {                // check if we're interested in the corresponding parent element
                continue;
            }
            
            // Returning false here skips the parent entirely, so filtered edges never bring in
            // their parent nodes.
            UMLInheritanceEdge newestEdge = createInheritanceEdge(element, parentElement);
            if (!addEdge(newestEdge)) {
                continue;
            } 
            
            addNode(parentElement);
            
            if (config.get(UMLConfigKey.PARENTS) == RelationOption.ALL) {
                collectParents(parentElement, -1);
            }

            // With a depth of 2, the parent and grandparent are added. When the current element is
            // an alias, the depth is not decremented, so an alias link does not use up a level.
            if (config.get(UMLConfigKey.PARENTS) == RelationOption.CUSTOM_DEPTH) {
                if (distance > 0) {
                    // aliases don't count towards the depth
                    if (isAlias(element)) {
                        collectParents(parentElement, distance);
                    } else {                            
                        collectParents(parentElement, distance - 1);
                    }
                }
            }
        }
    }
    
    /** Collect the parents of the passed element, as configured, and add them to the model. */
    public void collectParents(UMLNode element) {
        if (config.get(UMLConfigKey.PARENTS) == RelationOption.NONE) {
            return;
        }

        collectParents(element, 
            config.get(UMLConfigKey.PARENTS) == RelationOption.CUSTOM_DEPTH ? config.get(UMLConfigKey.PARENTS_DEPTH) : -1);
    }
    
    /** Collect the children of the node, up to the given distance (-1 means unlimited), marking the nodes whose children are gathered */
    private void collectChildren(UMLNode element, int distance) {
        // distance is 0, so there's no need to add anything else
        if (distance == 0) {
            return;
        }

        // This is set before the children are read, so a node on the path is marked even when it
        // has no children.
        element.shouldGatherChildren = true;
        List<UMLNode> children = getClassChildren(element.getElement());
        if (children == null) {
            return;
        }
       
        for (UMLNode childRef : children) {
            Object childEntry = childRef.getElement();
            
            if (    internalStruct(childEntry) ||                                                // internal types
                    ((childEntry instanceof IRfNamedElement) && ((IRfNamedElement) childEntry).isInsideEncrypted() ) || // types inside encrypted regions
                    ((config.get(UMLConfigKey.CHILDREN) == RelationOption.SELECTED) && (!childRef.isSelected()))) {        // check if we're interested in the corresponding child element
                continue;
            }
            
            List<UMLNode> childsParents = getClassParents(childRef);
            if ((childsParents == null) || childsParents.isEmpty()) {
                continue;
            }
            
            // does the child have this node among its own parents ? 
            if (childsParents.contains(element)) {
                childRef.shouldGatherChildren = true;
                // At the last level, an unselected child does not gather its own children.
                if (distance == 1 && !childRef.isSelected()) {
                    childRef.shouldGatherChildren = false;
                }
                
                UMLInheritanceEdge inheritanceEdge = createInheritanceEdge(childRef, element);
                if (!addEdge(inheritanceEdge)) {
                    continue;
                }
                addNode(childRef);
                                                        
                // Recursively add children of the newly added node
                if (config.get(UMLConfigKey.CHILDREN) == RelationOption.ALL) {
                    collectChildren(childRef, -1);
                }

                if (config.get(UMLConfigKey.CHILDREN) == RelationOption.CUSTOM_DEPTH) {
                    if (distance > 0) {
                        collectChildren(childRef, distance - 1);
                    }
                }
            }
        }
    }
    
    /** Gather the children of the node as configured. When children are not collected, no node gathers children. */
    public void collectChildren(UMLNode element) {
        // With NONE, the flag is cleared on every node, including ones marked by earlier calls.
        if (config.get(UMLConfigKey.CHILDREN) == RelationOption.NONE) {
            for (final UMLNode node : diagramNodes.keySet()) {
                node.shouldGatherChildren = false;
            }
            return;
        }
        
        if (config.get(UMLConfigKey.CHILDREN) == RelationOption.CUSTOM_DEPTH) {
            collectChildren(element, config.get(UMLConfigKey.CHILDREN_DEPTH));
        } else {
            collectChildren(element, -1);
        }
    }
    
    /** Removes the dirty unselected nodes and the extended determinants, and updates the members of the other nodes */
    public void cleanUp(IProgressMonitor monitor) {
        Iterator<UMLNode> iter = diagramNodes.keySet().iterator();
        while (iter.hasNext()) {            
            // On cancel, nodes not yet visited are neither removed nor updated.
            if (monitor.isCanceled()) {
                return;
            }

            UMLNode nextNode = iter.next();
            
            // && binds before ||. Extended determinants are always removed, while dirty nodes are
            // removed only when they are unselected.
            if (nextNode.isDirty() && !nextNode.isSelected() || nextNode.isExtendedDeterminant) {
                iter.remove();
                continue;
            } else {
                // update members with the current options
                nextNode.updateMembers(this, nextNode.showFields, nextNode.showEvents, nextNode.showMethods);
            }
        }
    }

    public UMLDiagramConfiguration getConfig() {
        return config;
    }

    public void setConfig(UMLDiagramConfiguration config) {
        this.config = config;
    }

    public void setDirty() {
        Iterator<UMLNode> iter = diagramNodes.keySet().iterator();
        while (iter.hasNext()) {
            UMLNode node = iter.next();
            // Nodes with no element, or whose element is neither valid nor predefined, are dropped
            // right away. The others stay until cleanUp removes those not re-added.
            if (node.getElement() == null || (!isValid(node.getElement()) && !isPredefined(node.getElement()))) {
                iter.remove();
                continue;
            }
            
            // remaining nodes are marked dirty and unselected
            node.setDirty(true);
            node.setSelected(false);
            node.shouldGatherChildren = false;
        }
        // All edges are dropped and must be rebuilt by the collectors. Re-adding a node through
        // addNode clears its dirty flag.
        diagramEdges.clear();
    }

    public void setElementPathChecker(Predicate<Object> checkValid) {
        this.elementPathChecker = checkValid;
    }

    public void setProject(IProject project) {
        this.project = project;
    }

    /** copy the nodes of the given model into this one */
    public void copyNodes(UMLModel model) {
        for (final UMLNode oldNode : model.diagramNodes.keySet()) {
            // Copies are inserted directly, without addNode, so the counters and the packages map
            // are not updated.
            final UMLNode copyNode = oldNode.getCopy();
            copyNode.updateMembers(this, copyNode.showFields, copyNode.showEvents, copyNode.showMethods);
            diagramNodes.put(copyNode, copyNode);
        }
    }
    
    protected String getClassReplacedParams(UMLInheritanceEdge edge) {
        return "";
    }

    /** should check all values in includes if set and only add classes that match the pattern
     * then the excludes should delete the matching classes
     **/
    public Set<Object> getAllClassesForDiagram(Collection<UMLFilterClass> includes, Collection<UMLFilterClass> excludes, IProgressMonitor monitor) {
        Set<Object> elements = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Set<Object> veto = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Set<Object> white = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        Set<Object> black = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        
        /** typedefs grouped by the type they translate to, so that the typedefs of an included type are included too */
        List<Object> elementsForProject = getAllClasses(project, monitor);
        Map<Object, Set<Object>> typeDefsForType = getTypeDefsForAllTypes(elementsForProject);

        elementLabel:
        for (Object element : elementsForProject) {
            String elementUID = getFullNodeName(element);
            if (!white.contains(element)) {
                includesLabel:
                for (UMLFilterClass entry : includes) {
                    // Returns null, not an empty set, when cancelled, so callers must check for
                    // null.
                    if (monitor.isCanceled()) {
                        return null;
                    }

                    if (entry.getPattern().matcher(elementUID).matches()) {
                        boolean includeChildren = entry.withDescendants;
                        
                        Queue<Object> newObjs = new ArrayDeque<Object>();
                        newObjs.add(element);

                        // iterate through all the children (and their typedefs)
                        while (!newObjs.isEmpty()) {
                            if (monitor.isCanceled()) {
                                return null;
                            }

                            Object obj = newObjs.remove();
                            if (typeDefsForType.containsKey(obj)) {
                                // Typedefs of a matched type are always pulled in. Children are
                                // pulled in only when the filter has withDescendants.
                                newObjs.addAll(typeDefsForType.get(obj));
                            }
                            if (includeChildren && !white.contains(obj)) {
                                
                                for (final UMLNode child : getClassChildren(obj)) {
                                    newObjs.add(child.getElement());
                                }
                                white.add(obj);
                            }
                            
                            if (!veto.contains(obj)) {
                                elements.add(obj);
                            }
                        }    
                        
                        // The first include with descendants ends the include loop for this
                        // element. Includes without descendants let later patterns run.
                        if (includeChildren) {
                            break includesLabel;
                        }
                    }
                }
            }
            
            if (!black.contains(element)) {
                for (UMLFilterClass entry : excludes) {
                    if (monitor.isCanceled()) {
                        return null;
                    }

                    if (entry.getPattern().matcher(elementUID).matches()) {
                        boolean excludeChildren = entry.withDescendants;
                        
                        Queue<Object> newObjs = new ArrayDeque<Object>();
                        newObjs.add(element);

                        // iterate through all the children
                        while (!newObjs.isEmpty()) {
                            if (monitor.isCanceled()) {
                                return null;
                            }
                            
                            Object obj = newObjs.remove();
                            // evict immediately
                            elements.remove(obj);
                            veto.add(obj);

                            if (excludeChildren && !black.contains(obj)) {
                                for (final UMLNode child : getClassChildren(obj)) {
                                    newObjs.add(child.getElement());
                                }
                                black.add(obj);
                            }
                        }    
                        
                        // An exclude with descendants skips the remaining excludes and moves to
                        // the next element.
                        if (excludeChildren) {
                            continue elementLabel;
                        }
                    }
                }
            }
        }

        filterUVMClasses(elements);

        return elements;
    }
    
    /** Hook for filtering the collected classes; empty by default, to be overridden by a language-specific implementation.
     * @param elements
     */
    public void filterUVMClasses(Collection<Object> elements) {
   
    }

    /** maps each translated type to the typedefs that translate to it (only for Verilog) */
    private Map<Object, Set<Object>> getTypeDefsForAllTypes(List<Object> elementsForProject) {
        if (getLanguageKind() != LanguageKind.VLOG) {
            return Collections.<Object, Set<Object>>emptyMap();
        }
        
        // The map is keyed by identity, so two distinct type objects with equal values get
        // separate typedef sets.
        Map<Object, Set<Object>> typeDefsForType = new IdentityHashMap<Object, Set<Object>>();
        for (Object entry : elementsForProject) {
            Object structType = getTranslatedType(entry);
            if (structType != null) {
                if (!typeDefsForType.containsKey(structType)) {
                    typeDefsForType.put(structType, Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));
                }
                typeDefsForType.get(structType).add(entry);
            }
        }
        
        return typeDefsForType;
    }
    
    /**
     * If the element represents a typedef, returns the type it represents
     */
    protected Object getTranslatedType(Object entry) {
        return null;
    }

    /** tells us if the node is an alias, whose associations are collected from its first parent */
    protected boolean isAlias(UMLNode currentElement) {
        return false;
    }

    /** tells us if the field should be left out of the association edges
     **/
    protected boolean isPort(UMLNodeMember childRefAtt) {
        return false;
    }

    /** check if this edge should be kept (returned) or dropped (null). By default, all are kept. */
    protected UMLAbstractEdge filterEdges(UMLAbstractEdge edge, DiagramKind diagramKind) {
        return edge;
    }

    protected Object resolveTemplateStructInstance(Object newElement) {
        return newElement;
    }

    public boolean gatherAllTypes() {
        return gatherAllTypes;
    }
    
    public void setGatherAllTypes(boolean gatherAllTypes) {
        this.gatherAllTypes = gatherAllTypes;
    }
    
    protected boolean gatherAllTypes;

    public void setIncludePrefVal(String includePrefVal) {
        this.includePrefVal = includePrefVal;
    }

    public void setExcludePrefVal(String excludePrefVal) {
        this.excludePrefVal= excludePrefVal;
    }

    public String getIncludePrefVal() {
        return includePrefVal;
    }

    public String getExcludePrefVal() {
        return excludePrefVal;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Only config is hashed. This keeps the hash consistent with equals, which also compares
        // the right type keys.
        result = 31 * result + (config == null ? 0 : config.hashCode());
        return result;
    }

    /** models are equal when they have the same configuration and the same right type IDs */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        UMLModel other = (UMLModel) obj;
        if (config == null) {
            if (other.config != null) {
                return false;
            }
        } else if (!config.equals(other.config)) {
            return false;
        }
        // Only the right type IDs are compared, not the types stored under them. Models with the
        // same config and the same IDs are equal.
        if (rightTypes.size() != other.rightTypes.size()) {
            return false;
        }
        for (String key : rightTypes.keySet()) {
            if (other.rightTypes.get(key) == null) {
                return false;
            }
        }
        return true;
    }
}
