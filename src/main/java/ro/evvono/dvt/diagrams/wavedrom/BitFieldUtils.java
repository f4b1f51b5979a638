/*
 * Builds a BitFieldModel for the named element under the editor cursor. The element is first
 * unwrapped to a bit field register where possible. Registers of two kinds are modelled with an
 * empty element path. Every other element gets a path from DesignPathManager, redirected through
 * its aliased type when it is a type-parameter field, and BitFieldFactory then builds the model.
 * The enum keeps no state, and all work goes through its static methods.
 */
package ro.evvono.dvt.diagrams.wavedrom;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoWrapper;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.TypeParametersUtils;

/**
 * <p>
 * Utils for {@link BitFieldModel}
 * </p>
 */

public enum BitFieldUtils
{
    INSTANCE;
    
    /**
     * Each unwrapping step runs at most once and in this order: field to its type, alias to its
     * translated type, list to its element type. A field typed as an alias of a list of registers
     * therefore resolves, but a list of aliases does not. A null element, or any non-register
     * result, gives null.
     */
    public static IBitFieldRegister getBitFieldRegisterElement(IRfNamedElement namedElement){
        
        if(namedElement instanceof IRfFieldElement) {
            namedElement = ((IRfFieldElement) namedElement).getAssociatedType();
        }
        if(namedElement instanceof IRfTypeAliasElement) {
            namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
        }
        if(namedElement instanceof IRfListType) {
            namedElement = ((IRfListType) namedElement).getAssociatedType();
        }
        if(namedElement instanceof IBitFieldRegister) {
            return (IBitFieldRegister) namedElement;
        }
        
        
        return null;
    }
    
    private static boolean hasElementPath(IRfNamedElement namedElement) {
        
        IBitFieldRegister register = getBitFieldRegisterElement(namedElement);
        if(register == null) {
            // Elements that are not registers also report true, so they still go through path
            // computation.
            return true;
        }
        
        if(register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.ELANG_VR_AD
            || register.getBitFieldKind() == IBitFieldRegister.BitFieldKind.VLOG_UVM_REG) {
            return false;
        }
        
        return true;
    }
    
    public static BitFieldModel getModelForEditor(final DVTEditor editor, final IRfNamedElementAndScope complex,
        final int cursor) {
        // A missing complex or a missing element gives no model, and no path lookup is attempted.
        if ((complex == null) || (complex.getIRfNamedElement() == null)) {
            return null;
        }

        IRfNamedElement namedElement = complex.getIRfNamedElement();
        ElementPath path = ElementPath.EMPTY_PATH;

        // Registers of these two kinds are modelled from the declaration alone, so EMPTY_PATH is
        // passed and no cursor-based lookup happens.
        if(!hasElementPath(namedElement)) {
            return BitFieldFactory.getModel(namedElement, path);
        }

        // An alias declared in a design element gets its path from its declaration's element
        // within its own enclosing scope, not from the scope the complex reports.
        if ((namedElement instanceof IRfTypeAliasElement)
            && (namedElement.getEnclosingScope() instanceof IRfDesignElement)) {
            path = DesignPathManager.getInstance().getPathFor(editor, cursor,
                    namedElement.getDeclaration().getNamedElement(), namedElement.getEnclosingScope(), false, false);
        } else {
            path = DesignPathManager.getInstance().getPathFor(editor, cursor, namedElement, complex.getScope(),
                    false, false);
        }

        // For a type-parameter field, the element and path are swapped for those of the type the
        // parameter resolves to; if no wrapper is found, both are kept unchanged.
        if ((namedElement instanceof IRfFieldElement) && ((IRfFieldElement) namedElement).isTypeParameter()) {

            ITypeParametersInfoWrapper typeParametersWrapper = TypeParametersUtils.computeAssociatedAliasedTypeWrapper(
                namedElement.getRfProject(), null, path, namedElement);

            if (typeParametersWrapper != null) {
                namedElement= typeParametersWrapper.getNamedElement();
                path= typeParametersWrapper.getBcPath();
            }
        }

        return BitFieldFactory.getModel(namedElement, path);
    }

}
