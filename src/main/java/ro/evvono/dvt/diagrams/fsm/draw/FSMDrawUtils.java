/*
 * Static helpers that walk the chain from a drawn FSMDObject to its KGraph element, stored under
 * the KELEMENT property, and on to the FSM model object held as the origin of that element's
 * KLayWrapper. They also offer reverse lookups through an FSMDScene. Each step returns null as
 * soon as a link is missing, so the composed getters such as getFSMObjectFromFSMDObject pass a
 * null through instead of throwing. The selection helper sorts a model object's drivers and loads
 * into the three selection-name groups declared on FSMDObject, which the subclasses' select
 * methods compare against.
 */
package ro.evvono.dvt.diagrams.fsm.draw;

import de.cau.cs.kieler.core.kgraph.KEdge;
import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.KLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.EList;

import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDLabel;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDObject;
import ro.evvono.dvt.diagrams.fsm.draw.obj.FSMDScene;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable;
import ro.evvono.dvt.diagrams.fsm.model.IFSMViewSelectable2;
import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.fsm.model.IFSMBase;

public interface FSMDrawUtils {
  public static KGraphElement getKElementFromFSMDObject(FSMDObject fmsdObject) {
    if (fmsdObject == null)
      return null;

    return fmsdObject.getProperty(FSMDObject.KELEMENT);
  }

  /**
   * Fills up to three entries of the given map, keyed DRIVER, LOAD and DRIVER_AND_LOAD, each
   * mapping to the scene drawing objects of its elements. A group that ends up empty writes
   * nothing, so any existing entry for that key stays as it was. Example: drivers {A, B} and loads
   * {B, C} give DRIVER {A}, LOAD {C} and DRIVER_AND_LOAD {B}. A null map returns null before
   * fsmObject or scene are read.
   */
  public static Map<String, Set<DSelectable>> addDriverAndLoadObjectsToSelection(Map<String, Set<DSelectable>> selection,IFSMViewSelectable2 fsmObject, FSMDScene scene) {
  	if (selection == null)
			return null;

  	Set<KGraphElement> drivers = new LinkedHashSet<KGraphElement>(fsmObject.getDrivers());
  	Set<KGraphElement> loads = new LinkedHashSet<KGraphElement>(fsmObject.getLoads());

  	// elements that are both drivers and loads get their own selection group
  	Set<KGraphElement> driversAndLoads = new LinkedHashSet<KGraphElement>(drivers);
  	driversAndLoads.retainAll(loads);

  	// Removing the shared elements keeps the three groups disjoint, so each element lands in
  	// exactly one of them.
  	drivers.removeAll(driversAndLoads);
  	loads.removeAll(driversAndLoads);

  	if (!drivers.isEmpty()) {
  		Set<DSelectable> result = new HashSet<DSelectable>();
  		for (KGraphElement element : drivers) {
  			// The scene's drawing object is cast to DSelectable, so every driver or load element
  			// must map to a selectable drawing object or to null.
  			result.add((DSelectable) scene.getDObject(element));
  		}
  		selection.put(FSMDObject.DRIVER, result);
  	}

  	if (!loads.isEmpty()) {
  		Set<DSelectable> result = new HashSet<DSelectable>();
  		for (KGraphElement element : loads) {
  			result.add((DSelectable) scene.getDObject(element));
  		}
  		selection.put(FSMDObject.LOAD, result);
  	}

  	if (!driversAndLoads.isEmpty()) {
  		Set<DSelectable> result = new HashSet<DSelectable>();
  		for (KGraphElement element : driversAndLoads) {
  			result.add((DSelectable) scene.getDObject(element));
  		}
  		selection.put(FSMDObject.DRIVER_AND_LOAD, result);
  	}

  	return selection;
  }

  public static <T extends KGraphElement> T getKElementFromFSMDObject(FSMDObject fsmdObject, Class<T> resultClass) {
    if (fsmdObject == null)
      return null;

    KGraphElement kElement = fsmdObject.getProperty(FSMDObject.KELEMENT);
    // isInstance is false for null, so an unset KELEMENT also yields null.
    if (!resultClass.isInstance(kElement))
      return null;

    return (T) kElement;
  }

  public static Object getFSMObjectFromKElement(KGraphElement kElement) {
    if (kElement == null)
      return null;

    KLayWrapper wrapper = kElement.getData(KLayWrapper.class);
    if (wrapper == null)
      return null;

    return wrapper.getOrigin();
  }

  public static <T> T getFSMObjectFromKElement(KGraphElement kElement, Class<T> resultClass) {
    if (kElement == null)
      return null;

    KLayWrapper wrapper = kElement.getData(KLayWrapper.class);
    if (wrapper == null)
      return null;

    return wrapper.getOrigin(resultClass);
  }

  public static Object getFSMObjectFromFSMDObject(FSMDObject fsmdObject) {
    return getFSMObjectFromKElement(getKElementFromFSMDObject(fsmdObject));
  }

  public static <T> T getFSMObjectFromFSMDObject(FSMDObject fsmdObject, Class<T> resultClass) {
    Object result = getFSMObjectFromKElement(getKElementFromFSMDObject(fsmdObject));
    if (!resultClass.isInstance(result))
      return null;

    return (T) result;
  }

  public static String getFSMNameFromFSMDObject(FSMDObject fsmdObject) {
    IFSMBase fsmObject = getFSMObjectFromFSMDObject(fsmdObject, IFSMBase.class);
    if (fsmObject == null)
      return null;
    return fsmObject.toString();
  }

  public static KGraphElement getKElementFromFSMObject(FSMDScene scene, Object object) {
    if (scene == null || object == null)
      return null;

    // Linear scan over the scene's element-to-drawing entries. It compares the argument with each
    // drawing object and returns the element of the first match, or null when nothing matches.
    for (Map.Entry<KGraphElement, FSMDObject> entry : scene.getKDEntries())
      if (object.equals(entry.getValue()))
        return entry.getKey();
    return null;
  }

  public static FSMDObject getFSMDObjectFromFSMTransition(FSMDScene scene, FSMTransition object) {
    if (object == null || scene == null)
      return null;

    KEdge kEdge = object.getEdge();
    if (kEdge == null)
      return null;
    return scene.getDObject(kEdge);
  }
  
  public static List<FSMDLabel.FSMDSelectableLabel> getFSMDLabelsFromFSMTransition(FSMDScene scene, FSMTransition object) {
    if (object == null || scene == null)
      return null;

    KEdge kEdge = object.getEdge();
    if (kEdge == null)
      return null;
    
    EList<KLabel> labels = kEdge.getLabels();
    // A null result means a missing transition, scene or edge, while an edge without labels gives
    // an empty list.
    if (labels == null || labels.isEmpty())
    	return Collections.emptyList();
    
    List<FSMDLabel.FSMDSelectableLabel> result = new ArrayList<FSMDLabel.FSMDSelectableLabel>(labels.size());
    for (KLabel kLabel : labels) {
    	FSMDObject dLabel = scene.getDObject(kLabel);
    	// Labels with no drawing object in the scene, or whose drawing object is not a selectable
    	// label, are skipped, so the list can be shorter than the edge's labels.
    	if (dLabel instanceof FSMDLabel.FSMDSelectableLabel) {
      	result.add((FSMDLabel.FSMDSelectableLabel)dLabel);
      }
    }
    
    return result;
  }

  public static IFSMViewSelectable getFSMViewSelectable(DSelectable sel) {
    return unwrapFSMSelection(sel, IFSMViewSelectable.class);
  }

  public static <T> T unwrapFSMSelection(DSelectable sel, Class<T> clazz) {
    if (!(sel instanceof FSMDObject))
      return null;

    // The model object must be an IFSMBase and also an instance of clazz; if either check fails
    // the result is null.
    IFSMBase obj = getFSMObjectFromFSMDObject((FSMDObject) sel, IFSMBase.class);
    return clazz.isInstance(obj) ? ((T) obj) : null;
  }
}
