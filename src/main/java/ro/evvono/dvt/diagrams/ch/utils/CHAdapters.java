package ro.evvono.dvt.diagrams.ch.utils;

import de.cau.cs.kieler.core.kgraph.KGraphElement;
import de.cau.cs.kieler.core.kgraph.impl.KLabelImpl;
import de.cau.cs.kieler.core.kgraph.impl.KPortImpl;

import java.util.Map;

import org.eclipse.emf.ecore.EObject;

import ro.evvono.dvt.diagrams.ch.draw.obj.CHDObject;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.klay.CHDataWrapper;
import ro.evvono.dvt.diagrams.ch.model.CHObject;

/**
 * Adapters to navigate between the different representation of a object that
 * appears in the Connectivity Hierarchy Diagram.
 * <p>
 * There are a lot of elements involved in the CH Diagram:
 * <ul>
 * <li>KLay/Draw2D: CHDScene and the direct children CHDObject</li>
 * <li>KGraph: KNode, KPort, KEdge, KLabel - bridge to the KLay part of the
 * diagram</li>
 * <li>CH-Model: entities that represent the hierarchy.</li>
 * </ul>
 * The converters are grouped by their method name to answer the question:
 * "How can I get X out of Y?"
 * For example:
 * <ul>
 * <li>"How can I get the CHObject out of a CHDObject": Use
 * {@link #getCHObjectFromCHDObject(CHDObject)}</li>
 * </ul>
 * All the methods are public static and free of any side-effects.
 */
@SuppressWarnings("restriction")
public abstract class CHAdapters {

	/**
	 * Returns the KGraphElement associated with the CHDObject.
	 * 
	 * @param chdObject
	 *            the {@link CHDObject} or <code>null</code>
	 * @return The {@link KGraphElement} associated with the specified
	 *         {@link CHDObject} or <code>null</code> if the parameter is null
	 *         or the property {@link CHDObject#KELEMENT} was not set for the
	 *         CHDObject.
	 */
	public static KGraphElement getKElementFromCHDObject(CHDObject chdObject) {
		// A null input yields null rather than an exception, so these adapters can be chained
		// without checks.
		if (chdObject == null) {
			return null;
		}
		return chdObject.getProperty(CHDObject.KELEMENT);
	}

	/**
	 * Returns the KGraphElement associated with the CHDObject, if it is an
	 * instance of the given class.
	 * 
	 * @param chdObject
	 *            the {@link CHDObject} or <code>null</code>
	 * @param resultClass
	 *            the expected class of the element
	 * @return The {@link KGraphElement} associated with the specified
	 *         {@link CHDObject} or <code>null</code> if the parameter is null,
	 *         the property {@link CHDObject#KELEMENT} was not set for the
	 *         CHDObject or the element is not of the expected class.
	 */
	public static <T extends KGraphElement> T getKElementFromCHDObject(CHDObject chdObject, Class<T> resultClass) {
		if (chdObject == null) {
			return null;
		}

		KGraphElement kElement = chdObject.getProperty(CHDObject.KELEMENT);
		// isInstance is false for null, so an unset KELEMENT property also returns null here.
		if (!resultClass.isInstance(kElement)) {
			return null;
		}

		return resultClass.cast(kElement);
	}

	/**
	 * Extracts the object associated with the {@link KGraphElement}
	 * trough the intermediary {@link CHDataWrapper}.
	 * 
	 * @param kElement
	 *            the {@link KGraphElement} or <code>null</code>
	 * @return The associated object or <code>null</code>
	 */
	public static Object getCHObjectFromKElement(KGraphElement kElement) {
		if (kElement == null) {
			return null;
		}

		// The model object is not stored on the element directly but through a CHDataWrapper
		// entry; elements without one yield null.
		CHDataWrapper chDataWrapper = kElement.getData(CHDataWrapper.class);
		if (chDataWrapper == null) {
			return null;
		}

		return chDataWrapper.getData();
	}

	/**
	 * Typed variant; the class check is delegated to CHDataWrapper.getData(Class).
	 */
	public static <T> T getCHObjectFromKElement(KGraphElement kElement, Class<T> resultClass) {
		if (kElement == null) {
			return null;
		}

		CHDataWrapper chDataWrapper = kElement.getData(CHDataWrapper.class);
		if (chDataWrapper == null) {
			return null;
		}

		return chDataWrapper.getData(resultClass);
	}

	/**
	 * Returns the object linked to the given {@link CHDObject} or
	 * <code>null</code> if the provided parameter is <code>null</code> or
	 * the {@link CHDObject} is not linked to any object.
	 */
	public static Object getCHObjectFromCHDObject(CHDObject chdObject) {
		return getCHObjectFromKElement(getKElementFromCHDObject(chdObject));
	}

	/**
	 * Returns the object linked to the given {@link CHDObject} or
	 * <code>null</code> if the provided parameter is <code>null</code> or the
	 * {@link CHDObject} is not linked to an instance of the given class.
	 */
	public static <T> T getCHObjectFromCHDObject(CHDObject chdObject, Class<T> resultClass) {
		// Example: asking for a CHObject when the linked object is a Map returns null instead of
		// throwing ClassCastException.
		Object result = getCHObjectFromKElement(getKElementFromCHDObject(chdObject));
		if (!resultClass.isInstance(result)) {
			return null;
		}
		return resultClass.cast(result);
	}
	
	/**
	 * Returns the port object parent of a selectable label if the CHDObject
	 * really represents the selection label of a port, otherwise <code>null</code>.
	 * @param chdObject the CHDObject
	 * @param resultClass the returned class
	 * @return the port object
	 */
	public static <T> T getCHPortFromCHDSelectableLabel(CHDObject chdObject, Class<T> resultClass) {
		// Handles a label whose wrapped data is itself a KLabelImpl; the actual port data is read
		// from the wrapper of the label's containing KPortImpl.
		Object result = getCHObjectFromKElement(getKElementFromCHDObject(chdObject));
		if (result instanceof KLabelImpl) {
			EObject portKElem = ((KLabelImpl)result).eContainer();
			if (portKElem instanceof KPortImpl) {
				// Dereferenced without a null check, so every port reached this way must carry a
				// CHDataWrapper.
				CHDataWrapper dataWrapper = ((KPortImpl)portKElem).getData(CHDataWrapper.class);
				if (!resultClass.isInstance(dataWrapper.getData())) {
					return null;
				}
				return resultClass.cast(dataWrapper.getData());
			}
		}
		return null;
	}

	/**
	 * Returns the name of the {@link CHObject} associated with the CHGraph
	 * element this {@link CHDObject} presents.
	 * 
	 * @param chdObject chdObject
	 * @return Name
	 */
	public static String getCHNameFromCHDObject(CHDObject chdObject) {
		Object chObject = getCHObjectFromCHDObject(chdObject);
		// The instanceof check also covers a null lookup result, so a missing link returns null.
		if (!(chObject instanceof CHObject)) {
			return null;
		}

		final CHObject chObj = (CHObject) chObject;
		return chObj.getName();
	}

	/**
	 * Returns the KGraphElement associated with the given object.
	 * 
	 * @param scene
	 *            the scene that holds this
	 * @param object
	 *            the given object or <code>null</code>
	 * @return The {@link KGraphElement} mapped to the given object in the
	 *         scene's root element or <code>null</code> if a parameter is null
	 *         or no such mapping exists.
	 */
	public static KGraphElement getKElementFromCHObject(CHDScene scene, Object object) {
		if(scene == null || object == null) {
			return null;
		}
		
		// The wrapper on the scene's root element holds a map from model objects to their KGraph
		// elements; this is the reverse lookup of getCHObjectFromKElement.
		final Object kElementMappingObj = getCHObjectFromKElement(scene.getKRoot());
		// Any non-map data on the root, including none, means no reverse mapping is available.
		if(!(kElementMappingObj instanceof Map<?, ?>)) {
			return null;
		}

		@SuppressWarnings("unchecked")
		final Object objRes = ((Map<Object, KGraphElement>)kElementMappingObj).get(object);
		// Guards against values that are not KGraphElement and against absent keys, both giving
		// null.
		if(!(objRes instanceof KGraphElement)) {
			return null;
		}
		
		return (KGraphElement)objRes;
	}

	/**
	 * Returns the {@link CHDObject} linked to the given object or
	 * <code>null</code> if the provided parameter is <code>null</code> or the
	 * object is not linked to an instance of {@link CHDObject}.
	 * @param scene CHDScene
	 * @param object CHObject
	 * @return CHDObject
	 */
	public static CHDObject getCHDObjectFromCHObject(CHDScene scene, Object object) {
		// Returns null before touching the scene, so a null scene never reaches getDObject.
		KGraphElement kElement = getKElementFromCHObject(scene, object);
		if (kElement == null) {
			return null;
		}
		return scene.getDObject(kElement);
	}
	
}
