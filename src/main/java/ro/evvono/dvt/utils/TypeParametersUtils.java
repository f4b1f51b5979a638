package ro.evvono.dvt.utils;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoContributor;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoWrapper;
import ro.evvono.dvt.typeparametersinfo.TypeParametersInfoContributor;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;

public class TypeParametersUtils {

  /**
   * For a parameterized type from the "class #(.param1(type1), .param2(type2), ...)" collects its associated aliased type "type1", "type2"
   * and tries to expand the coordinates for the coordinates contained in the path of the given named element.
   * 
   * @param rfProject
   * @param memory
   * @param dvtEditor
   * @param namedElement
   * @param hyperlinkAction
   * @return the aliased type associated to the named element, or null if it cannot be computed
   */
  public static IRfNamedElement computeAssociatedAliasedType(IRfSingleLangProject rfProject, IELMemory memory, DVTEditor dvtEditor, IRfNamedElement namedElement,
      IActionHyperlink hyperlinkAction) {
    // Only fields that are type parameters are handled; every other element gives null.
    if ((namedElement instanceof IRfFieldElement) && ((IRfFieldElement) namedElement).isTypeParameter()) {
      ITypeParametersInfoContributor contributor = TypeParametersInfoContributor.INSTANCE.get(rfProject.getLanguageKind());
      if (contributor == null) {
        return null;
      }
      IRegion region = hyperlinkAction.getHyperlinkRegion();
      if (region == null) {
        return null;
      }
      // The path is computed at the start offset of the hyperlink region, in the hyperlink's
      // scope, and is passed on to the contributor.
      ElementPath bcPath = DesignPathManager.getInstance().<IRfNamedElement
          > getPathFor(dvtEditor, region.getOffset(), namedElement, hyperlinkAction.getScope(), false, false, true);
      ITypeParametersInfoWrapper typeParametersWrapper = contributor.computeAssociatedAliasedTypeWrapper(memory, bcPath, namedElement, rfProject);
      if (typeParametersWrapper == null) {
        return null;
      }
      return typeParametersWrapper.getNamedElement();
    }
    return null;
  }

  /**
   * For a parameterized type from the "class #(.param1(type1), .param2(type2), ...)" collects its associated aliased type "type1", "type2"
   * and tries to expand the coordinates for the coordinates contained in the given path.
   * 
   * @param rfProject
   * @param memory
   * @param bcPath
   * @param namedElement
   * @return the wrapper of the aliased type associated to the named element, or null if it cannot be computed
   */
  public static ITypeParametersInfoWrapper computeAssociatedAliasedTypeWrapper(IRfSingleLangProject rfProject, IELMemory memory, ElementPath bcPath, IRfNamedElement namedElement) {
    if ((namedElement instanceof IRfFieldElement) && ((IRfFieldElement) namedElement).isTypeParameter()) {
      // The contributor is chosen by the project's language kind; a language without one gives
      // null rather than an error.
      ITypeParametersInfoContributor contributor = TypeParametersInfoContributor.INSTANCE.get(rfProject.getLanguageKind());
      if (contributor == null) {
        return null;
      }
      return contributor.computeAssociatedAliasedTypeWrapper(memory, bcPath, namedElement, rfProject);
    }
    return null;
  }
}
