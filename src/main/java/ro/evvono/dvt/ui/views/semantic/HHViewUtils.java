/*
 * Builds the tree of view wrappers shown for a hid holder, and turns qualifiers, access kinds and
 * operator types into display strings. getData makes up to two passes over the holder, one for
 * hids and one for operators, each with its own MakeWrapperVisitor. Both passes append top-level
 * wrappers to one shared result list and count collected objects in one shared one-element array,
 * so they draw on a single limit. Between visit calls the visitor keeps a current root wrapper:
 * hids and accesses attach under the nearest ancestor wrapping their parent, and operator operands
 * become children, with nested visitors for nested operators. The serialize methods are separate
 * conversions to strings.
 */
package ro.evvono.dvt.ui.views.semantic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolderConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.PlainElementWrapper;

public interface HHViewUtils {

  /**
   * Makes a flat list of wrapped {@link HHWrapper} elements - {@link PlainElementWrapper} type by calling
   * {@link IHidVisitor#visit} from {@link MakeWrapperVisitor}
   *
   * @param hidHolder - {@link IHidHolder}
   */
  static List<IDVTElementWrapper> getData(IHidHolder hidHolder, boolean showHids,
                                          boolean showOperators, boolean showOnlyComplete, boolean showPredefined) {
    // A null holder yields an immutable empty list rather than a new ArrayList.
    if (hidHolder == null) {
      return Collections.emptyList();
    }
    List<IDVTElementWrapper> toReturn = new ArrayList<>();
    // A one-element array lets both passes and every nested visitor they create increment the same
    // count, so the limit checked against MAX_NOF_HID_OBJECTS_SHOWN covers them all together.
    final int[] nofCollects = new int[1];
    if (showHids) {
      // The hid pass runs first, so hid wrappers come before operator wrappers in the returned
      // list.
      hidHolder.visitHidObject(null, new MakeWrapperVisitor(true,
                                                            false,
                                                            showOnlyComplete,
                                                            showPredefined,
                                                            toReturn, nofCollects));
    }
    if (showOperators) {
      hidHolder.visitHidObject(null, new MakeWrapperVisitor(false,
                                                            true,
                                                            showOnlyComplete,
                                                            showPredefined,
                                                            toReturn, nofCollects));
    }

    return toReturn;
  }


  /**
   * Visitor for making the list of {@link HHWrapper} elements
   *
   */
  class MakeWrapperVisitor implements IHidVisitor<IHidObject> {
    private final boolean showHids;
    private final boolean showOperators;
    private final boolean showPredefined;
    private final boolean showOnlyComplete;
    private final List<IDVTElementWrapper> wrappers;
    /**
     * The parser path and scope are set by the setParserPath and setHolder callbacks or by the
     * second constructor, and are stamped into every HHWrapper made.
     */
    private ParserPath parserPath;
    private IRfScopeElement scope;
    /**
     * The wrapper of the last operator, hid or access visited; later hids, accesses and implicit
     * objects attach relative to it, and it is null until one of those is visited.
     */
    private PlainElementWrapper currentRoot;
    private int[] nofCollects;

    public MakeWrapperVisitor(boolean showHids, boolean showOperators,
                              boolean showOnlyComplete,
                              boolean showPredefined,
                              List<IDVTElementWrapper> wrappers,
                              int[] nofCollects) {

      this.showHids = showHids;
      this.showOperators = showOperators;
      this.wrappers = wrappers;
      this.nofCollects = nofCollects;
      this.showOnlyComplete = showOnlyComplete;
      this.showPredefined = showPredefined;
    }

    /**
     * Used for nested operator visitors so they start with the enclosing visitor's scope and
     * parser path instead of null.
     */
    public MakeWrapperVisitor(boolean showHids, boolean showOperators,
                              List<IDVTElementWrapper> wrappers,
                              boolean showOnlyComplete,
                              boolean showPredefined,
                              int[] nofCollects,
                              IRfScopeElement scope,
                              ParserPath parserPath) {

      this(showHids, showOperators, showOnlyComplete, showPredefined, wrappers, nofCollects);
      this.scope = scope;
      this.parserPath = parserPath;
    }

    @Override
    public boolean enterBindInstances() {
      return true;
    }

    @Override
    public boolean enterDataTypes() {
      return true;
    }

    @Override
    public void setHolder(IHidHolder holder) {
      // Only a HidHolder supplies a scope; for any other holder the previous scope is kept.
      if (holder instanceof HidHolder) {
        scope = ((HidHolder) holder).getScope();
      }
    }

    @Override
    public void setParserPath(ParserPath parserPath) {
      this.parserPath = parserPath;
    }

    @Override
    public boolean visit(IHidObject hidObject) {
      // The test looks at the current scope, not at the object, so inside a predefined VHDL scope
      // every object is skipped while the visit itself continues by returning true.
      if (!showPredefined) {
        if (scope instanceof IRfNamedElement
            &&
            ((IRfNamedElement) scope).getLanguageKind() == LanguageKind.VHDL
            &&
            ((IRfNamedElement) scope).isPredefined()) {
          return true; // skip predefined VHDL scopes
        }
      }

      // The wrapper is built before the kind is checked, so filtered-out objects still create one
      // that is then discarded.
      PlainElementWrapper wrapper = PlainElementWrapper.of(new HHWrapper(hidObject, parserPath, scope));
      switch (hidObject.getHidKind()) {
      case OPERATOR:
        if (!showOperators) {
          break;
        }
        // Post-increment compares the old count: with a limit of 3, counts 0 to 3 pass and the
        // fifth operator stops the whole visit by returning false.
        if (nofCollects[0]++ > HidHolderView.MAX_NOF_HID_OBJECTS_SHOWN) {
          return false;
        }
        HidOperator operator = (HidOperator) hidObject;
        // The operator becomes the root even when it is not listed, so its operands are still
        // built under it.
        currentRoot = wrapper;
        if (!showOnlyComplete || operator.isComplete()) {
          wrappers.add(currentRoot);
        }
        IHidObject lhValue = operator.getLHValue();
        if (lhValue == null) {
          break;
        }
        if (lhValue.getHidKind() == IHidObject.HidKind.OPERATOR) {
          // The nested visitor has hids on and the complete-only filter off, fills a fresh list
          // and shares the counter; its top-level wrappers become children of this operator.
          MakeWrapperVisitor visitor = new MakeWrapperVisitor(true,
                                                              this.showOperators,
                                                              new ArrayList<>(),
                                                              false,
                                                              showPredefined,
                                                              nofCollects,
                                                              scope, parserPath);
          ((HidOperator) lhValue).visitHidObject(null, visitor);
          currentRoot.addChildren(visitor.getWrappers());

        } else if (operator.getOperatorKind() != IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {

          // A plain left operand is wrapped directly, except for variadic operators, whose left
          // value is not shown.
          IDVTElementWrapper childWrapper = PlainElementWrapper.of(new HHWrapper(lhValue, parserPath, scope));
          currentRoot.addChild(childWrapper);

        }

        ListContainer<IHidObject> rhValues = operator.getRHValues();
        if (rhValues == null || rhValues.isEmpty()) {
          break;
        }

        // Null entries among the right operands are skipped.
        for (IHidObject rhValue : rhValues) {
          if (rhValue == null) {
            continue;
          }

          // A nested right-hand operator is handled like a nested left one.
          if (rhValue.getHidKind() == IHidObject.HidKind.OPERATOR) {
            MakeWrapperVisitor visitor = new MakeWrapperVisitor(true,
                                                                this.showOperators,
                                                                new ArrayList<>(),
                                                                false,
                                                                showPredefined,
                                                                nofCollects,
                                                                scope, parserPath);
            ((HidOperator) rhValue).visitHidObject(null, visitor);
            currentRoot.addChildren(visitor.getWrappers());
            continue;
          }

          IDVTElementWrapper childWrapper = PlainElementWrapper.of(new HHWrapper(rhValue, parserPath, scope));
          currentRoot.addChild(childWrapper);
        }

        break;
      case HID:
        if (!showHids) {
          break;
        }
        Hid hid = (Hid) hidObject;
        HidAccess parentAccess = hid.getParentAccess();
        // A hid with no parent access is top-level and counts against the limit; otherwise it
        // attaches under the wrapper of its parent access, found by walking up from the current
        // root, and is dropped if none is found.
        if (parentAccess == null) {
          // accept
          if (nofCollects[0]++ > HidHolderView.MAX_NOF_HID_OBJECTS_SHOWN) {
            return false;
          }
          wrappers.add(wrapper);
        } else {
          IDVTElementWrapper findWrapperAncestor = MakeWrapperVisitor
              .findWrapperAncestor(currentRoot, parentAccess);

          if (findWrapperAncestor != null) {
            findWrapperAncestor.addChild(wrapper);
          }
        }
        // The hid becomes the root even when it was dropped, so following accesses look up from
        // it.
        currentRoot = wrapper;
        break;
      case ACCESS:
        if (!showHids) {
          break;
        }
        // An access attaches under the wrapper of its parent hid and does not count against the
        // limit.
        IDVTElementWrapper findWrapperAncestor = MakeWrapperVisitor
            .findWrapperAncestor(currentRoot,
                                 ((HidAccess) hidObject).getParentHid());
        if (findWrapperAncestor != null) {
          findWrapperAncestor.addChild(wrapper);
        }
        // Handle the parameter values of the data type
        IDataType dataType = ((HidAccess) hidObject).getDataType();
        if (dataType != null && dataType.getParamValuesHolder() != null) {
          IHidHolder hidHolder = dataType.getParamValuesHolder();
          // The data type's parameter values go through a fresh visitor with hids and operators on
          // that appends to the same top-level list. It is built with the first constructor, so it
          // does not inherit this visitor's scope and parser path.
          hidHolder.visitHidObject(null, new MakeWrapperVisitor(true,
                                                                true,
                                                                showOnlyComplete,
                                                                showPredefined,
                                                                wrappers,
                                                                nofCollects));
        }

        // Making the access the root lets hids whose parent access is this one find it.
        currentRoot = wrapper; // swap to access
        break;
      case IMPLICIT:
        // An implicit object attaches to the current root, so a visited operator, hid or access
        // must already have set it.
        currentRoot.addChild(wrapper);
        break;
      default:
        break;
      }
      return true;
    }

    public List<IDVTElementWrapper> getWrappers() {
      return wrappers;
    }

    /**
     * Walks from root up through its parents and compares each wrapped hid object by identity,
     * returning the first match or null. If root or hid is null, root is returned unchanged. Every
     * wrapper on the chain must hold an HHWrapper, or the cast fails.
     */
    public static IDVTElementWrapper findWrapperAncestor(IDVTElementWrapper root, IHidObject hid) {
      if (root == null || hid == null) {
        return root;
      }
      do {
        if (((HHWrapper) root.getRfElement()).getHidObject() == hid) {
          return root;
        }
        root = root.getParent();
      } while (root != null);
      return root;
    }

    @Override
    public Class<IHidObject> getType() {
      return IHidObject.class;
    }

  }

  /**
   * Serializes the access kind of an access or the qualifiers of an occurrence holder.
   *
   * @param hidObject - {@link IHidObject}
   */
  @NotNull
  static String serializeQualifiers(IHidObject hidObject) {
    // An access is shown by its access kind name, an occurrence holder by its qualifiers, and any
    // other object as an empty string.
    if (hidObject instanceof HidAccess) {
      return serializeAccessKind(((HidAccess) hidObject).getAccessKind());
    }

    if (!(hidObject instanceof IHidOccurrenceHolder)) {
      return "";
    }
    HidOccurrence occurrence = ((IHidOccurrenceHolder) hidObject).getOccurrence();
    if (occurrence == null) {
      return "";
    }
    String sqs;
    StringJoiner outer;
    // The outer joiner only ever gets one part, so the result is either sqs or an empty string.
    outer = new StringJoiner("; ");

    // Hids are read as hid qualifiers and every other occurrence holder as operator qualifiers.
    sqs = serializeQualifiers(occurrence,
                              HidUtils.isHid(hidObject)
                                  ? HidQualifier.class
                                  : HidOperatorQualifier.class);
    if (sqs != null && !sqs.isEmpty()) {
      outer.add(sqs);
    }

    return outer.toString();
  }

  /**
   * Serializes the qualifiers of the occurrence as the given qualifier class; null for any other class.
   *
   * @param hidOccurrence - {@link HidOccurrence }
   */
  @NotNull
  public static <T extends Enum<T>> String serializeQualifiers(HidOccurrence hidOccurrence,
                                                               Class clazz) {
    // Compares the Class objects; any class other than the two qualifier classes gives null, which
    // the caller checks for.
    if (HidQualifier.class.equals(clazz)) {
      return serializeQualifiers(HidUtils.toHidQualifiers(hidOccurrence.getQualifiers()));
    }
    if (HidOperatorQualifier.class.equals(clazz)) {
      return serializeQualifiers(HidUtils.toOperatorQualifiers(hidOccurrence.getQualifiers()));
    }
    return null;

  }

  /**
   * Joins the qualifiers with ", ".
   */
  @NotNull
  static String serializeQualifiers(List qualifiers) {

    // A null or empty list gives an empty string.
    if (qualifiers == null || qualifiers.isEmpty()) {
      return "";
    }
    StringJoiner inner = new StringJoiner(", ");
    for (Object hidOccurrenceQualifier : qualifiers) {
      // Each qualifier is shown by its toString, so a list of A and B becomes "A, B".
      inner.add(hidOccurrenceQualifier.toString());
    }
    return inner.toString();
  }

  /**
   * Serialize the custom operator type
   *
   * @param operatorType OR operator type, it can be either OperatorKind or CustomOperatorType
   * @return {@link String} representing the custom operator type, null if operator is no custom operator
   */
  static String serializeCustomOperatorType(int operatorType) {
    // Non-negative values are taken as plain operator kinds and give null; only negative values
    // are looked up as custom types.
    if (operatorType >= 0) {
      return null;
    }
    return IHidOperatorConstants.OperatorType.nameOf(operatorType);
  }

  @NotNull
  static String serializeAccessKind(int accessKind) {
    // Integer.MIN_VALUE stands for no access and becomes "NO_ACCESS"; unknown kinds give an empty
    // string.
    switch (accessKind) {
    case IHidHolderConstants.DOT_ACCESS:
      return "DOT_ACCESS";
    case IHidHolderConstants.RANDOMIZE_ACCESS:
      return "RANDOMIZE_ACCESS";
    case IHidHolderConstants.ARGUMENT_ACCESS:
      return "ARGUMENT_ACCESS";
    case IHidHolderConstants.COLON_COLON_ACCESS:
      return "COLON_COLON_ACCESS";
    case Integer.MIN_VALUE:
      return "NO_ACCESS";
    case IHidHolderConstants.COLON_ACCESS:
      return "COLON_ACCESS";
    case IHidHolderConstants.ATTRIBUTE_ACCESS:
      return "ATTRIBUTE_ACCESS";
    default:
      return ""; // should never happen
    }
  }
}
