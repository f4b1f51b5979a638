/*
 * Produces icons and one-line labels for the HID holder tree. Icons come from the element's
 * language kind or HID kind. Labels start with the HID's own text and get suffixes only for the
 * show actions stored as additional info on each wrapper, which AbstractHHViewContributor attaches
 * to every node before filtering.
 */
package ro.evvono.dvt.ui.views.semantic;

import java.util.regex.Pattern;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class HHLabelProvider extends DVTBaseLabelProvider {

  private static String TWO_SPACES = "  ";
  private static final Pattern NEWLINE = Pattern.compile("\n");

  @Override
  public Image getImage(Object element) {
    // Anything that is not a wrapper, and any unknown language kind, falls back to the NONE image.
    if (!(element instanceof IDVTElementWrapper))
      return DVTImages.imageCache.getImage(DVTImages.NONE);

    Object obj = ((IDVTElementWrapper) element).getRfElement();
    if (obj instanceof LanguageKind) {
      LanguageKind languageKind = (LanguageKind) obj;

      switch (languageKind) {
      case E:
        return DVTImages.imageCache.getImage(DVTImages.E_LANGUAGE);
      case SLN:
        return DVTImages.imageCache.getImage(DVTImages.SLN_LANGUAGE);
      case VLOG:
        return DVTImages.imageCache.getImage(DVTImages.VLOG_LANGUAGE);
      case VHDL:
        return DVTImages.imageCache.getImage(DVTImages.VHDL_LANGUAGE);
      }
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    } else if (obj instanceof HHWrapper)
      return toImage(((HHWrapper) obj).getHidObject());
    return DVTImages.imageCache.getImage(DVTImages.NONE);
  }

  @Override
  public String getText(Object element) {
    if (!(element instanceof IDVTElementWrapper))
      return "";
    IDVTElementWrapper wrapper = (IDVTElementWrapper) element;
    Object obj = wrapper.getRfElement();
    // Non-HID nodes show the language's view name or a plain string, and anything else gets an
    // empty label.
    if (!(obj instanceof HHWrapper)) {
      if (obj instanceof LanguageKind)
        return ((LanguageKind) obj).VIEW_NAME;
      if (obj instanceof String)
        return (String) obj;
      return "";
    }

    // A wrapper carrying the MATCH attribute is drawn in bold.
    if (wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null)
      setBoldFont(wrapper);

    // Each flag is on only when the wrapper was tagged with that show action; the tag's value is
    // ignored.
    boolean showQualifiers = wrapper.getAdditionalInfo(HidHolderView.ShowActionKind.SHOW_QUALIFIERS) != null;
    boolean showCompletePath = wrapper.getAdditionalInfo(HidHolderView.ShowActionKind.SHOW_COMPLETE_PATH) != null;
    boolean showIsResolved = wrapper.getAdditionalInfo(HidHolderView.ShowActionKind.SHOW_UNRESOLVED) != null;
    boolean showScope = wrapper.getAdditionalInfo(HidHolderView.ShowActionKind.SHOW_SCOPE) != null;
    boolean showSecondaryScope = wrapper.getAdditionalInfo(HidHolderView.ShowActionKind.SHOW_SECONDARY_SCOPE) != null;

    IHidObject hidObject = ((HHWrapper) obj).getHidObject();

    // Collects the suffixes in a fixed order: qualifiers, then resolution state, then scope, then
    // secondary scope.
    StringBuilder sb = new StringBuilder();

    IHidObject.HidKind hidKind = hidObject.getHidKind();

    if (showQualifiers) {
      String qualfiers = null;
      switch (hidKind) {

      case HID:

        // For a method call HID, "()" comes first, so a label reads as the HID text, two spaces,
        // "()" and then " [qualifiers]".
        if (((Hid) hidObject).isMethodCall(false)) {
          sb.append("()");
        }

        qualfiers = HHViewUtils.serializeQualifiers(HidUtils.toHidQualifiers(((Hid) hidObject).getQualifiers()));
        if (!qualfiers.isEmpty())
          sb.append(" [").append(qualfiers).append("]");
        break;
      case ACCESS:
        String accessKindName = HHViewUtils.serializeAccessKind(((HidAccess) hidObject).getAccessKind());
        if (!accessKindName.isEmpty())
          sb.append(" [[").append(accessKindName).append("]]");
        break;
      case OPERATOR:
        // Operators show as two extra spaces plus "<kind>", then qualifiers in single brackets and
        // a custom operator type in double brackets, each only when present.
        sb.append(TWO_SPACES).append(" <").append(((HidOperator) hidObject).getOperatorKind()).append(">");

        qualfiers = HHViewUtils.serializeQualifiers(HidUtils.toOperatorQualifiers(((HidOperator) hidObject).getQualifiers()));
        if (!qualfiers.isEmpty())
          sb.append(" [").append(qualfiers).append("]");

        String customType = HHViewUtils.serializeCustomOperatorType(((HidOperator) hidObject).getOperatorType());
        if (customType != null)
          sb.append(" [[").append(customType).append("]]");
        break;
      default:
        break;
      }
    }

    // A resolved HID whose resolved element is still null is shown as "[resolved to: NULL]", which
    // is kept apart from "[not resolved]".
    if (showIsResolved && !HidUtils.isResolved(hidObject)) {
      sb.append(" [not resolved]");
    } else if (showIsResolved) {
      IRfNamedElement resolvedElement = HidUtils.getResolvedElement(hidObject);
      if (resolvedElement == null)
        sb.append(" [resolved to: NULL]");
      else
        sb.append(new StringBuilder(" [resolved to: ").append(resolvedElement.getSignature()).append("]").toString());
    }

    // Scope applies only to HID and OPERATOR kinds and is wrapped in single asterisks; the
    // secondary scope below applies only to HID kinds and uses double asterisks.
    if (showScope && (hidKind == IHidObject.HidKind.HID || hidKind == IHidObject.HidKind.OPERATOR)) {
      IRfScopeElement scope = ((HHWrapper) obj).getScope();
      if (scope != null)
        sb.append(" *").append(scope.getName()).append("*");
    }

    if (showSecondaryScope && hidKind == IHidObject.HidKind.HID) {
      IRfNamedElement ss = ((Hid) hidObject).getSecondaryScope();
      if (ss != null)
        sb.append(" **").append(ss.getName()).append("**");
    }

    // The suffixes always follow two spaces after the HID text, even when no suffix was added.
    String result = new StringBuilder(HidUtils.toString(hidObject, showCompletePath, false)).append(TWO_SPACES).append(sb.toString()).toString();
    // keep the label on a single line
    return NEWLINE.matcher(result).replaceAll(" ");

  }

  @NotNull
  private static Image toImage(IHidObject value) {
    Image img = null;
    if (value == null)
      img = DVTImages.imageCache.getImage(DVTImages.NONE);
    else {
      switch (value.getHidKind()) {
      case HID:
        img = DVTImages.imageCache.getImage(DVTImages.ASSUME);
        break;
      case IMPLICIT:
        img = DVTImages.imageCache.getImage(DVTImages.SHOW_PREDEFINED);
        break;
      case ACCESS:
        img = DVTImages.imageCache.getImage(DVTImages.ARROW_LEFT_RIGHT_IMG);
        break;
      case OPERATOR:
        img = DVTImages.imageCache.getImage(DVTImages.CHECK);
        break;
      default:
        img = DVTImages.imageCache.getImage(DVTImages.NONE);
      }
    }
    return img;
  }

}
