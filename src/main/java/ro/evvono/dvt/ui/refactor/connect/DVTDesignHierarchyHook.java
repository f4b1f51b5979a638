package ro.evvono.dvt.ui.refactor.connect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IDVTJob;
import ro.evvono.dvt.ui.views.ViewsUtils;

public class DVTDesignHierarchyHook {

  private static final int INITIAL_CAPACITY = 4;
  /**
   * Shared counter only read and written through getNext and setNext.
   */
  private static long next=0;
  /**
   * Associates each instance element with its connect component and its design.
   */
  public static final HashMap<IRfInstanceElement, AssociatedElements> relations = new HashMap<IRfInstanceElement, AssociatedElements>();
  public static boolean gatherAndDisplayTestInfo = false;
  public static IDVTElementWrapper elementWrapperRoot;
  
  
  /**
   * Depth-first search; returns the first node with the matching id or null.
   */
  public static DVTNode getNodeById(DVTNode root, long id)
  {
    if(root==null) return null;

    if(root.wrapperID==id)
      return root;

    if(root.fChildren!=null){
      for (DVTNode child : root.fChildren) {
        DVTNode res = getNodeById(child, id);
          if(res!=null) return res;
      }
    }

    //reached only if not found
    return null;
  }
  
  
  /**
   * This function will create a tree by copying the needed infos from the Instance view tree i.e. IDVTElementWrapper.</br>
   * During the copy time it will also build a relation between: </br>
   * 1. Instance element and its connect component and design</br>
   * which is stored into #relations. </br> 
   * It takes as parameter the root of the tree.
   * @param t
   * @return the root of a tree of instances
   */
  public static DVTNode processInstanceTreeBegin(IDVTElementWrapper t, IDVTJob connectJob)
  {
    //stop if the job was canceled
    if(ViewsUtils.isCanceled(connectJob))
      return null;
    
    elementWrapperRoot = t;
    
    DVTNode root = new DVTNode();
    root.wrapperID = t.getUniqueID();
    root.fChildren = new ArrayList<DVTNode>(INITIAL_CAPACITY);
    
    //clear the previous existing relations
    relations.clear();
    
    //start building the tree
    processInstanceTree(root, t, connectJob);
    
    //filter the blocks
    filterBlocks(root, connectJob); 
    
    // A cancel during building or filtering yields null instead of a partial tree.
    if(ViewsUtils.isCanceled(connectJob))
      return null;
    
    return root;
  }
  private static void processInstanceTree(DVTNode node, IDVTElementWrapper tree, IDVTJob connectJob)
  {
    //in the middle of canceling operation
    if(ViewsUtils.isCanceled(connectJob))
      return;
    
    //tree can be null
    if(tree == null) return;

    //check if the object in the tree is a named element
    Object obj = tree.getRfElement();
    // Non-named wrappers leave the node with only the defaults, but it is still added to its
    // parent.
    if(!(obj instanceof IRfNamedElement))
      return;
    
    //set mandatory fields
    node.element = (IRfNamedElement) obj;
    node.wrapperID = tree.getUniqueID();
    node.instanceType = tree.getInstanceType();
    
    //keep the relation between the name element and the correlating connect info wrapper
    AssociatedElements trio = new AssociatedElements();
    trio.fConnectComponent = tree.getConnectComponent();
    trio.fConnectDesign = node.instanceType;
    // Only instance elements get an entry; other named elements are in the tree without a
    // relation.
    if(node.element instanceof IRfInstanceElement)
      relations.put((IRfInstanceElement) node.element, trio);
    
    //analyze each children of the actual node
    //and update its subtree
    List<IDVTElementWrapper>  children = tree.getChildren();
    if(children == null) return;
    
    try{
      for (IDVTElementWrapper elem : children) {

        //in the middle of canceling operation
        if(ViewsUtils.isCanceled(connectJob))
          return;

        //create child and process it accordingly
        DVTNode child = new DVTNode();
        processInstanceTree(child, elem, connectJob);

        //add the child to the list
        if(node.fChildren == null) 
          node.fChildren = new ArrayList<DVTNode>(INITIAL_CAPACITY);
        node.fChildren.add(child);
        child.fParent = node;

        //the parent is a gen_block
        if(isFilterable(node)){
          // Marks children of generate or VHDL blocks, which filterBlocks later lifts to the
          // block's parent.
          child.insideGenBlock = true;
        }
      }
    }catch( Exception ex){
      DVTLogger.INSTANCE.logError(ex);
    }
  }
  
  private static boolean isFilterable(DVTNode node) {
    if(node.element instanceof IRfBlockElement) {
      IRfBlockElement be = (IRfBlockElement)node.element;
      if(be.getKind() == IRfNamedElement.ElementKind.VHDL_BLOCK ||
              be.getKind() == IRfNamedElement.ElementKind.VLOG_GENERATE){
        return true;
      }
      return false;
    }
    return false;
  }
  private static void filterBlocks(DVTNode node, IDVTJob connectJob) {

    // in the middle of canceling operation
    if (ViewsUtils.isCanceled(connectJob))
      return;

    boolean filter = isFilterable(node);

    if (filter) {
      // A filtered node always has a parent here; a filterable root would throw on the null
      // parent.
      node.fParent.fChildren.remove(node);
    }

    // Iterates a copy because the filtered node's children are moved while it is being walked.
    ArrayList<DVTNode> children = node.fChildren != null ? new ArrayList<DVTNode>(node.fChildren)
        : new ArrayList<DVTNode>(INITIAL_CAPACITY);
    
    for (DVTNode child : children) {

      // in the middle of canceling operation
      if (ViewsUtils.isCanceled(connectJob))
        return;

      // move the children of a filtered block up to its parent
      if(filter) {
        node.fParent.fChildren.add(child);
        child.fParent = node.fParent;
      }
      // Recursing into lifted children filters nested blocks in turn, flattening chains of blocks.
      filterBlocks(child, connectJob);
    }
  }
  
  public static long getNext(){
    return next;
  }
  
  public static long setNext(long next){
    DVTDesignHierarchyHook.next = next;
    return next;
  }

  public static void remove()
  {
    if(relations != null)
      relations.clear();
    elementWrapperRoot = null;
  }
}
