/*
 * Supplies icons and text for the factory overrides table by reducing each row to an
 * IXXVMFactoryOverrideElement and choosing content by column: 0 instance path, 1 original type, 2
 * override type, 3 the related object's name, 4 the override chain. Rows may arrive as a TreePath,
 * as an IDVTElementWrapper whose "object" extra info holds the related IXXVMObject, or as a bare
 * String label. getColumnText trims the result of getLabelInfo to fit the column, while
 * getColumnTextWithoutTrimming returns it whole.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class DVTXFactoryOverridesLabelProvider extends DVTXInterpreterViewsLabelProvider {

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    if (element == null) {
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    }

    // These flags are set from the wrapper's extra info before the wrapper is replaced by its
    // element, because column 3's icon depends on them; a component sets only hasComponents.
    boolean hasComponents = false;
    boolean hasObjects = false;

    //extract data
    if (element instanceof IDVTElementWrapper) {
      Object xvmObjectInfo = ((IDVTElementWrapper) element).getAdditionalInfo("object");
      if (xvmObjectInfo instanceof IXXVMObject && !(xvmObjectInfo instanceof IXXVMComponent)) {
        hasObjects = true;
      } else if (xvmObjectInfo instanceof IXXVMComponent) {
        hasComponents = true;
      }

      element = ((IDVTElementWrapper) element).getRfElement();
    }

    // These three plain strings get no icon; any other string falls through to the error log
    // below.
    if (element instanceof String
            && (element.equals("Direct")
            || element.equals("Chain")
            || element.equals("Unused"))) {
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    }

    if (!(element instanceof IXXVMFactoryOverrideElement)) {
      DVTLogger.INSTANCE.logError("Illegal element, should be IXXVMFactoryOverride");
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    }

    if (columnIndex == 0) {
      // The path is fetched with false here, unlike the true used for column 0 text, and a path
      // equal to "Override Chain" selects the chain icon.
      if ("Override Chain".equals(((IXXVMFactoryOverrideElement) element).getFullInstancePath(false))) {
        return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);
      } else {
        return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE);
      }
    } else if (columnIndex == 1 || columnIndex == 2) {
      return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
    } else if (columnIndex == 3) {
      // The component check comes first, and a row that had no wrapper info gets no icon.
      if (hasComponents) {
        return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
      } else if (hasObjects) {
        return DVTImages.imageCache.getImage(DVTImages.XVM_OBJECT_INSTANCE);
      } else {
        return DVTImages.imageCache.getImage(DVTImages.NONE);
      }
    } else if (columnIndex == 4) {
      if (!(element instanceof IXXVMFactoryOverrideElement)) {
        DVTLogger.INSTANCE.logError("Illegal element, should be IXXVMFactoryOverride");
      } else {
        if (!((IXXVMFactoryOverrideElement) element).isChain()) {
          return DVTImages.imageCache.getImage(DVTImages.NONE);
        } else {
          return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);
        }
      }
    }

    return DVTImages.imageCache.getImage(DVTImages.NONE);
  }

  @Override
  public Image getImage(Object element) {
    // Unlike getColumnImage, this unwraps a TreePath but not an IDVTElementWrapper, so the icon
    // depends only on the chain flag or the component type.
    if (element instanceof TreePath) {
      element = ((TreePath) element).getElement();
    }

    if (element instanceof IXXVMFactoryOverrideElement) {
      if (((IXXVMFactoryOverrideElement) element).isChain()) {
        return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);
      } else {
        return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE);
      }
    } else if (element instanceof IXXVMComponent) {
      return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
    } else {
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    }
  }


  @Override
  public String getColumnText(Object obj, int columnIndex) {
    String dataContent = getLabelInfo(obj, columnIndex);
    // The limit passed is the recorded column size divided by ten; for example, a size of 200
    // gives 20.
    return ViewsUtils.trimBeginningText(dataContent, fColumnIndexesSizes.get(columnIndex) / 10);
  }

  @Override
  public String getColumnTextWithoutTrimming(Object obj, int columnIndex) {
    String dataContent = getLabelInfo(obj, columnIndex);
    return dataContent;
  }

  @Override
  public String getLabelInfo(Object obj, int columnIndex) {
    IXXVMObject xvmObject = null;
    if (obj instanceof TreePath) {
      obj = ((TreePath) obj).getElement();
    }
    if (obj instanceof IDVTElementWrapper) {
      xvmObject = (IXXVMObject) ((IDVTElementWrapper) obj).getAdditionalInfo("object");
      obj = ((IDVTElementWrapper) obj).getRfElement();
    }

    // String rows show their text in column 0 only and are blank in the other columns; anything
    // that is not an override is blank in every column.
    if (obj instanceof String) {
      if (columnIndex == 0) {
        return (String) obj;
      } else
        return "";
    } else if (!(obj instanceof IXXVMFactoryOverrideElement)) {
      return "";
    }

    IXXVMFactoryOverrideElement factoryOverride = (IXXVMFactoryOverrideElement) obj;

    String dataContent = "";
    switch (columnIndex) {
      case 0:
        dataContent = factoryOverride.getFullInstancePath(true);
        break;
      case 1:
        dataContent = factoryOverride.getOriginalTypeName();
        break;
      case 2:
        dataContent = factoryOverride.getOverrideTypeName();
        break;
      case 3:
        // Column 3 is blank when the row came without a wrapper or its wrapper held no object.
        dataContent = (xvmObject == null) ? "" : xvmObject.getSanitizedFullName();
        break;
      case 4:
        // Non-chain overrides leave column 4 empty. For a chain, the first link's original type
        // starts the text and each link adds " > " plus its override type, so links A->B and B->C
        // give "A > B > C".
        if (!factoryOverride.isChain()) {
          break;
        }
        StringBuilder sb = new StringBuilder();
        List<IXXVMFactoryOverrideElement> overridesInCompositionRecursively = factoryOverride.getOverridesInChain();
        sb.append(overridesInCompositionRecursively.get(0).getOriginalTypeName());
        for (int i = 0; i < overridesInCompositionRecursively.size(); i++) {
          sb.append(" > ").append(overridesInCompositionRecursively.get(i).getOverrideTypeName());
        }
        dataContent = sb.toString();
        break;
    }
    return dataContent;
  }


}
