/*
 * Resolves the element under the editor cursor to a register and builds its bitfield model.
 * getBitFieldRegisterElement unwraps fields, aliases and lists down to an IBitFieldRegister.
 * getModelForEditor uses that result to choose the design path: UVM and vr_ad registers get the
 * empty path, and other elements get a path from DesignPathManager. Type-parameter fields are
 * first swapped for their aliased type, and the element and path then go to
 * BitFieldFactory.getModel.
 */
package ro.evvono.dvt.diagrams.bitfield;

import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister.BitFieldKind;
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

public enum BitFieldUtils {

	INSTANCE;
	/**
	 * Returns the IBitFieldRegister part of "bitfield" if it exists and is not
	 * encrypted
	 * 
	 * @param namedElement the base field
	 * @return IBitFieldRegister containing the register part, if requirements are met
	 */
	public static IBitFieldRegister getBitFieldRegisterElement(IRfNamedElement namedElement) {
		// The steps run in order, so a field typed by an alias of a list unwraps through all
		// three.
		if (namedElement instanceof IRfFieldElement)
			namedElement = ((IRfFieldElement) namedElement).getAssociatedType();

		if (namedElement instanceof IRfTypeAliasElement)
			namedElement = ((IRfTypeAliasElement) namedElement)
					.getTranslatedType(namedElement.getEnclosingScope());
		
		if (namedElement instanceof IRfListType)
			namedElement = ((IRfListType) namedElement).getAssociatedType();
		// An encrypted element yields null even when it is a register.
		if (namedElement != null && namedElement.isInsideEncrypted())
			return null;
		if (namedElement instanceof IBitFieldRegister)
			return (IBitFieldRegister) namedElement;
		return null;
	}

	private static boolean hasElementPath(IRfNamedElement namedElement) {
		IBitFieldRegister register = BitFieldUtils.getBitFieldRegisterElement(namedElement);
		// An element with no register still takes the design-path route, leaving the outcome to
		// the factory.
		if(register == null) {
			return true;
		}
		// Only UVM and vr_ad registers skip the design path; every other register kind needs one.
		if(register.getBitFieldKind() != BitFieldKind.ELANG_VR_AD && register.getBitFieldKind() != BitFieldKind.VLOG_UVM_REG){
			return true;
		} 
		return false;
	}


	public static BitFieldModel getModelForEditor(DVTEditor editor, IRfNamedElementAndScope cursorElement, int cursor) {
		if (cursorElement == null || cursorElement.getIRfNamedElement() == null) {
			return null;
		}

		IRfNamedElement namedElement = cursorElement.getIRfNamedElement();
		ElementPath path = ElementPath.EMPTY_PATH;
		
		if(!hasElementPath(namedElement)) {
			return BitFieldFactory.getModel(namedElement, path);
		} 
			
		// For an alias declared inside a design element, the path uses the alias declaration's
		// element and enclosing scope instead of the cursor scope.
		if (namedElement instanceof IRfTypeAliasElement && namedElement.getEnclosingScope() instanceof IRfDesignElement) {
			
			path = DesignPathManager.getInstance().getPathFor(editor, cursor, namedElement.getDeclaration().getNamedElement(), namedElement.getEnclosingScope(),false,false, true);
		} else {
			path = DesignPathManager.getInstance().getPathFor(editor, cursor, namedElement, cursorElement.getScope(),false,false, true);
		}

		// A type-parameter field is replaced by its aliased type and that type's path when the
		// wrapper is found; otherwise the original element and path are kept.
		if (namedElement instanceof IRfFieldElement && ((IRfFieldElement) namedElement).isTypeParameter()) {
			ITypeParametersInfoWrapper typeParametersWrapper = TypeParametersUtils.computeAssociatedAliasedTypeWrapper(namedElement.getRfProject(), null, path, namedElement);
			if (typeParametersWrapper != null) {
				namedElement = typeParametersWrapper.getNamedElement();
				path = typeParametersWrapper.getBcPath();
			}
		}

		return BitFieldFactory.getModel(namedElement, path);
	}


}
