/*
 * Static helpers lead from a drawing object to its KGraph element and on to the UML model object
 * wrapped in that element's data. getUMLElementFromDUMLObject chains the two lookups and filters
 * by type, and the selection helpers reuse that chain for DSelectable values.
 */
package ro.evvono.dvt.diagrams.uml.draw;

import de.cau.cs.kieler.core.kgraph.KGraphElement;

import ro.evvono.dvt.diagrams.klay.model.KLayWrapper;
import ro.evvono.dvt.diagrams.uml.draw.obj.DUMLObject;
import ro.evvono.dvt.diagrams.uml.model.IUMLElement;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable;
import ro.evvono.dvt.diagrams.uml.model.IUMLViewSelectable2;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;

public class UMLDrawUtils {
	 public static <T> T getUMLElementFromDUMLObject(DUMLObject umlObject, Class<T> resultClass) {
	        // A null from either lookup passes through, and isInstance(null) is false, so a
	        // missing element or wrapper yields null rather than an exception.
	        Object result = UMLDrawUtils.getUMLObjectFromKElement(UMLDrawUtils.getKElementFromUMLDObject(umlObject));
	        
	        if (!resultClass.isInstance(result)) {
	            return null;
	        }
	        
	        return resultClass.cast(result);            
	    }
	    
	    /** Extracts a KGraphElement from the DUML object. */
	    public static KGraphElement getKElementFromUMLDObject(DUMLObject umlObject) {
	        if (umlObject == null) {
	            return null;
	        }
	        
	        return umlObject.getProperty(DUMLObject.KELEMENT);
	    }

	    /** Extracts an UML element from the KLayWrapper inserted in the element's user data. */
	    public static Object getUMLObjectFromKElement(KGraphElement kElement) {
	        if (kElement == null) {
	            return null;
	        }
	        
	        // Elements whose data holds no KLayWrapper have no model origin, so null is returned.
	        KLayWrapper wrapper = kElement.getData(KLayWrapper.class);
	        if (wrapper == null) {
	            return null;
	        }
	        
	        return wrapper.getOrigin();
	    }

	    public static IUMLViewSelectable getUMLViewSelectable(DSelectable sel) {
	        return unwrapUMLSelection(sel, IUMLViewSelectable.class);
	    }

		public static IUMLViewSelectable2 getUMLViewSelectable2(DSelectable sel) {
			return unwrapUMLSelection(sel, IUMLViewSelectable2.class);
		}
	    
	    /**
	     * The result is narrowed twice, first to IUMLElement and then to clazz; a selection that
	     * is not a DUMLObject, or a model object failing either check, gives null.
	     */
	    static <T> T unwrapUMLSelection(DSelectable sel, Class<T> clazz) {
	        if (!(sel instanceof DUMLObject)) {
	            return null;
	        }
	        
	        Object obj = UMLDrawUtils.getUMLElementFromDUMLObject((DUMLObject) sel, IUMLElement.class);
	        return clazz.isInstance(obj) ? clazz.cast(obj) : null;
	    }

}
