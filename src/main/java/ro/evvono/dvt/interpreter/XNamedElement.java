/*
 * Pairs a reflection element with its enclosing context, which is a computed enclosing element
 * (IRfNamedElement), a hierarchy path (ElementPath) or null. The create factories pick that
 * context from a type's computed element, the nearest enclosing type or class, or a value holder's
 * own context. getEnclosing derives the parent pair lazily and caches it. hashCode and equals
 * compare by identity, except for Verilog composite types, covergroups and incomplete types and
 * for path contexts, which are compared by value. This lets equal pairs serve as keys, for example
 * in the factory's static holder lookup.
 */
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfCovergroup;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInnerConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.QualifiedNameOptions;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * 'X' prefixed classes and interfaces are aimed to provide extended interface for the specified classes. Handy for objects which have
 * no long-time existence cycle.
 *
 */
public final class XNamedElement {

  /**
   * The context object must be an IRfNamedElement, an ElementPath or null; the constructor casts
   * any other non-null value to IRfNamedElement and so throws ClassCastException.
   */
  public static XNamedElement create(IRfNamedElement namedElement, Object enclosingComputedElementOrHierarchyPath) {
    return new XNamedElement(namedElement, enclosingComputedElementOrHierarchyPath, null);
  }

  public static XNamedElement create(final ELInstance instance) {
    // Uses the instance's binding (fetched with false) as the element and its hierarchy path as
    // the context.
    return new XNamedElement(instance.getBinding(false), instance.getHierarchyPath(), null);
  }

  public static XNamedElement create(IRfNamedElement namedElement, IHidEvaluator enclosingOrDescendantScope, boolean translateTypeAliases,
      boolean isLinterStaticAnalysisMode) {
    // Same as the full factory with no VHDL element constraints.
    return create(namedElement, enclosingOrDescendantScope, null, translateTypeAliases, isLinterStaticAnalysisMode);
  }
  
  public static XNamedElement create(final IRfNamedElement namedElement,
      final IHidEvaluator enclosingOrDescendantScope, final List<IHidObject> vhdlElementConstraints, final boolean translateTypeAliases,
      final boolean isLinterStaticAnalysisMode) {
    // Types, and type aliases when translateTypeAliases is set, are replaced by their computed
    // element in the given scope and carry no context.
    if ((namedElement instanceof IRfTypeElement || (translateTypeAliases && namedElement instanceof IRfTypeAliasElement))) {
      return new XNamedElement(namedElement.xGetComputedElement(enclosingOrDescendantScope, isLinterStaticAnalysisMode), null,
          vhdlElementConstraints);
    }

    // Without a value holder scope, declaration scopes are walked outward; the first enclosing
    // type, computed in the scope, becomes the context, and the walk stops with no context at the
    // first scope that is not a named element.
    if (!(enclosingOrDescendantScope instanceof XValueHolder)) {
      // enclosing or descendant scope extraction
      IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
      while (enclosingScope instanceof IRfNamedElement) {
        if (enclosingScope instanceof IRfTypeElement) {
          return new XNamedElement(namedElement, ((IRfTypeElement) enclosingScope).xGetComputedElement(enclosingOrDescendantScope,
              isLinterStaticAnalysisMode), vhdlElementConstraints);
        }
        enclosingScope = enclosingScope.getEnclosingScope();
      }
      return new XNamedElement(namedElement, null, vhdlElementConstraints);
    }

    final XNamedElement enclosingOrDescendantElement = ((XValueHolder) enclosingOrDescendantScope).xAssociatedType;
    // Methods whose name starts with "$" get no context, but their enclosing pair is set to the
    // scope's own pair, so getEnclosing returns it instead of deriving one.
    if (namedElement instanceof IRfMethodElement && namedElement.getName().startsWith("$")) {
      final XNamedElement element = new XNamedElement(namedElement, null, null);
      element.enclosing = enclosingOrDescendantElement;
      return element;
    }
    // In a class scope the nearest enclosing class, computed in the scope, becomes the context;
    // when no class encloses the element, control falls through to the default at the end.
    if (enclosingOrDescendantElement.namedElement instanceof IRfClassElement
        || enclosingOrDescendantElement.enclosingComputedElementOrHierarchyPath instanceof IRfClassElement) {
      // search the enclosing class element
      IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
      while (enclosingScope instanceof IRfNamedElement) {
        if (enclosingScope instanceof IRfClassElement) {
          return new XNamedElement(namedElement,
              ((IRfClassElement) enclosingScope).xGetComputedElement(enclosingOrDescendantScope, isLinterStaticAnalysisMode),
              vhdlElementConstraints);
        }
        enclosingScope = enclosingScope.getEnclosingScope();
      }
    } else if (enclosingOrDescendantElement.namedElement instanceof IRfTypeElement) {
      // In a type scope, the scope's type itself becomes the context.
      return new XNamedElement(namedElement, enclosingOrDescendantElement.namedElement, vhdlElementConstraints);
    } else if (namedElement instanceof IRfDesignElement && enclosingOrDescendantElement.namedElement instanceof IRfLibraryElement) {
      // top design unit
      final XValueHolderFactory factory = ((XValueHolder) enclosingOrDescendantScope).getFactory();
      // A design in a library scope gets a hierarchy path built from its own name split on ".";
      // that pair is used only when the factory already has a static holder for it, otherwise the
      // default below applies.
      final XNamedElement xTopDesign = new XNamedElement(namedElement, ElementPath.from(namedElement.getName(), "."), null);
      if (factory.getStaticValueHolder(xTopDesign) != null) {
        return xTopDesign;
      }
    }
    // Default case: the element inherits the scope pair's context unchanged.
    final XNamedElement computedElement = new XNamedElement(namedElement, enclosingOrDescendantElement.enclosingComputedElementOrHierarchyPath,
        vhdlElementConstraints);
    return computedElement;
  }

  private final IRfNamedElement namedElement;
  /**
   * Holds an IRfNamedElement, an ElementPath or null; every accessor branches on which one it is.
   */
  private final Object enclosingComputedElementOrHierarchyPath;
  private final List<IHidObject> vhdlElementConstraints;
  private final boolean notUseIdenityForElement;
  private final boolean notUseIdentityForEnclosing;
  /**
   * Guards the lazily computed hash; the fields the hash reads never change after construction, so
   * one computation suffices.
   */
  private boolean hasCachedHashCode;
  /**
   * Parent pair, either preset by create for "$" methods or filled on first use by getEnclosing.
   */
  private XNamedElement enclosing;
  private int hashCode;

  private XNamedElement(final IRfNamedElement namedElement, Object enclosingComputedElementOrHierarchyPath,
      final List<IHidObject> vhdlElementConstraints) {
    if (namedElement == null) {
      throw new IllegalArgumentException("XNamedElement with null named element!");
    }
    // An element given as its own context is stored with a null context, so it is equal to the
    // plain element.
    if (namedElement == enclosingComputedElementOrHierarchyPath) {
      enclosingComputedElementOrHierarchyPath = null;
    }
    this.namedElement = namedElement;
    this.enclosingComputedElementOrHierarchyPath = enclosingComputedElementOrHierarchyPath;
    this.vhdlElementConstraints = vhdlElementConstraints;
    // cached for hashCode() and equals()
    notUseIdenityForElement = namedElement.getLanguageKind() == LanguageKind.VLOG && (namedElement instanceof IRfCompositeTypeElement
            || namedElement instanceof IRfCovergroup || namedElement instanceof IRfTypeElement && !((IRfTypeElement) namedElement).isComplete());
    // A path context is always compared by value; a named context uses the same Verilog rule as
    // the element.
    notUseIdentityForEnclosing = enclosingComputedElementOrHierarchyPath instanceof ElementPath
        || (enclosingComputedElementOrHierarchyPath != null
            && ((IRfNamedElement) enclosingComputedElementOrHierarchyPath).getLanguageKind() == LanguageKind.VLOG
            && (enclosingComputedElementOrHierarchyPath instanceof IRfCompositeTypeElement
                || enclosingComputedElementOrHierarchyPath instanceof IRfCovergroup
                || enclosingComputedElementOrHierarchyPath instanceof IRfTypeElement
                    && !((IRfTypeElement) enclosingComputedElementOrHierarchyPath).isComplete()));
  }

  public IRfNamedElement getNamedElement() {
    return this.namedElement;
  }

  public ElementPath getHierarchyPath() {
    return this.enclosingComputedElementOrHierarchyPath instanceof ElementPath ? (ElementPath) enclosingComputedElementOrHierarchyPath : null;
  }

  public IRfNamedElement getEnclosingComputedElement() {
    return this.enclosingComputedElementOrHierarchyPath instanceof IRfNamedElement ? (IRfNamedElement) enclosingComputedElementOrHierarchyPath
        : null;
  }
  
  public List<IHidObject> getVHDLElementConstraints() {
    return this.vhdlElementConstraints;
  }

  /**
   * Returns the cached parent if present, and null when the declaration's enclosing scope is not a
   * named element; otherwise the parent is chosen by the kind of context and enclosing scope, then
   * cached.
   */
  public XNamedElement getEnclosing() {
    if (this.enclosing != null) {
      return enclosing;
    }
    final IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
    if (!(enclosingScope instanceof IRfNamedElement)) {
      return null;
    }
    if (enclosingComputedElementOrHierarchyPath instanceof ElementPath) {
      final ElementPath hierarchyPath;
      // A design nested in a design keeps the path with its last segment removed, while a library
      // parent gets no path; for other elements a package parent gets no path and any other parent
      // keeps the same path.
      if (namedElement instanceof IRfDesignElement && enclosingScope instanceof IRfDesignElement) {
        hierarchyPath = !(enclosingScope instanceof IRfLibraryElement) ? ((ElementPath) enclosingComputedElementOrHierarchyPath)
            .removeLastSegment() : null;
      } else {
        hierarchyPath = !(enclosingScope instanceof IRfPackageElement) ? (ElementPath) enclosingComputedElementOrHierarchyPath : null;
      }
      this.enclosing = create((IRfNamedElement) enclosingScope, hierarchyPath);
    } else if (enclosingScope instanceof IRfTypeElement) {
      // A type parent takes the computed context when present, else the declared enclosing type,
      // with no path.
      this.enclosing = create(enclosingComputedElementOrHierarchyPath != null ? (IRfNamedElement) enclosingComputedElementOrHierarchyPath: (IRfNamedElement) enclosingScope, null);
    } else if (enclosingScope instanceof IRfDesignElement) {
      // A design parent takes the hierarchy path of the computed context if that is a type, else
      // of this element if it is a type, else none.
      ElementPath hierarchyPath = null;
      if (enclosingComputedElementOrHierarchyPath instanceof IRfTypeElement) {
        hierarchyPath = ((IRfTypeElement) enclosingComputedElementOrHierarchyPath).getHierarchyPath();
      } else if (namedElement instanceof IRfTypeElement) {
        hierarchyPath = ((IRfTypeElement) namedElement).getHierarchyPath();
      }
      this.enclosing = create((IRfNamedElement) enclosingScope, hierarchyPath);
    } else {
      // In the remaining cases the parent inherits this context, or, lacking one, this element's
      // hierarchy path when it is a type.
      Object enclosingEnclosingComputedElementOrHierarchyPath = null;
      if (enclosingComputedElementOrHierarchyPath != null) {
        enclosingEnclosingComputedElementOrHierarchyPath = enclosingComputedElementOrHierarchyPath;
      } else if (namedElement instanceof IRfTypeElement) {
        enclosingEnclosingComputedElementOrHierarchyPath = ((IRfTypeElement) namedElement).getHierarchyPath();
      }
      this.enclosing = create((IRfNamedElement) enclosingScope, enclosingEnclosingComputedElementOrHierarchyPath);
    }
    return enclosing;
  }

  public ELParamValues getLocalElabConstantValues(final ELManager manager) {
    final IRfInnerConstantsHolderElement innerConstantsHolder;
    // The assignment inside the condition only binds a cast variable; the identity comparison
    // always holds, so the test reduces to the instanceof check.
    if (namedElement instanceof IRfInnerConstantsHolderElement
        && (innerConstantsHolder = (IRfInnerConstantsHolderElement) namedElement) == namedElement) {
      final IRfSpecializedTypeElement specializedElement;
      if (enclosingComputedElementOrHierarchyPath instanceof IRfSpecializedTypeElement
          && (specializedElement = (IRfSpecializedTypeElement) enclosingComputedElementOrHierarchyPath) == enclosingComputedElementOrHierarchyPath) {
        // A specialized context supplies the holder's inner constants directly.
        return (specializedElement.getInnerScopeElabConstantValues(innerConstantsHolder));
      } else {
        final ElementPath elementPath;
        if (enclosingComputedElementOrHierarchyPath instanceof ElementPath
            && (elementPath = (ElementPath) enclosingComputedElementOrHierarchyPath) == enclosingComputedElementOrHierarchyPath) {
          // A path context resolves its elaborated instance through the manager and uses that
          // instance's specialization; if no instance is found, or the context is of another kind,
          // the result is null.
          final ELInstance enclosingELInstance = manager.memInstanceFor(elementPath);
          if (enclosingELInstance != null) {
            return (enclosingELInstance.getSpecialization().getInnerScopeElabConstantValues(innerConstantsHolder));
          }
        }
        return null;
      }
    } else {
      // Elements that are not inner-constant holders answer from their own local values, whatever
      // the context.
      return namedElement.xGetLocalElabConstantValues();
    }
  }

  public IELParamValue getElabConstantValue(final String name) {
    // A computed context answers for the name in place of the element; path and null contexts fall
    // back to the element.
    if (enclosingComputedElementOrHierarchyPath instanceof IRfNamedElement) {
      return ((IRfNamedElement) enclosingComputedElementOrHierarchyPath).getElabConstantValue(name);
    }
    return namedElement.getElabConstantValue(name);
  }

  public XNamedElement getTypeWithRangeSelect(final XComputedSelect computedRangeSelect) {
    // Only list types have a range-select form; the result carries no context, and any other
    // element yields null.
    return namedElement instanceof IRfListType ? create(((IRfListType) namedElement).xGetTypeWithRangeSelect(computedRangeSelect), null)
        : null;
  }

  public String getQualifiedName(final boolean isFullyQualified) {
    // Option bits are passed through to getQualifiedName; WITHOUT_LIBRARY_PREFIX is added for a not
    // fully qualified name and WITH_GENERATED_NAMES for non-composite types.
    int options = QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS | QualifiedNameOptions.USE_DESIGN_PATHS_AS_SCOPE;
    if (!isFullyQualified) {
      options |= QualifiedNameOptions.WITHOUT_LIBRARY_PREFIX;
    }
    if (!(namedElement instanceof IRfCompositeTypeElement)) {
      options |= QualifiedNameOptions.WITH_GENERATED_NAMES;
    }
    return namedElement.getQualifiedName(
        enclosingComputedElementOrHierarchyPath instanceof IRfNamedElement ? (IRfNamedElement) enclosingComputedElementOrHierarchyPath
            : namedElement,
        enclosingComputedElementOrHierarchyPath instanceof ElementPath ? (ElementPath) enclosingComputedElementOrHierarchyPath : null,
        options);
  }

  public String getQualifiedName(final int options) {
    return namedElement.getQualifiedName(
        enclosingComputedElementOrHierarchyPath instanceof IRfNamedElement ? (IRfNamedElement) enclosingComputedElementOrHierarchyPath
            : namedElement,
        enclosingComputedElementOrHierarchyPath instanceof ElementPath ? (ElementPath) enclosingComputedElementOrHierarchyPath : null,
        options);
  }
  
  /**
   * Example: an identity-compared element with a null context hashes to identityHashCode(element)
   * plus 0, because identityHashCode(null) is 0; a value-compared element hashes only on itself,
   * so equal types hash alike whatever their context.
   */
  @Override
  public int hashCode() {
    if (!hasCachedHashCode) {
      hasCachedHashCode = true;
      if (!notUseIdenityForElement) {
        hashCode = System.identityHashCode(namedElement); 
        if (!notUseIdentityForEnclosing) {
          hashCode += System.identityHashCode(enclosingComputedElementOrHierarchyPath);
        } else {
          hashCode += enclosingComputedElementOrHierarchyPath.hashCode();
        }
      } else {
        hashCode = namedElement.hashCode();
      }
    }
    return hashCode;
  }
 
  public boolean isInsideEncrypted() {
    if ((namedElement != null) && namedElement.isInsideEncrypted()) {
      return (true);
    }
    return (false);
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof XNamedElement)) {
      return false;
    }
    // With no context here, only the named elements are compared, by equals or by identity
    // according to the cached flag.
    if (enclosingComputedElementOrHierarchyPath == null) {
      // hierarchy path/computed element are not interesting
      return notUseIdenityForElement ? namedElement.equals(((XNamedElement) obj).namedElement)
          : namedElement == ((XNamedElement) obj).namedElement;
    }
    // Otherwise the elements must be the same object, and the contexts are then compared by equals
    // for paths and value-compared types, or by identity.
    if (namedElement != ((XNamedElement) obj).namedElement) {
      return false;
    }
    if (notUseIdentityForEnclosing) {
      return enclosingComputedElementOrHierarchyPath.equals(((XNamedElement) obj).enclosingComputedElementOrHierarchyPath);
    }
    if (enclosingComputedElementOrHierarchyPath == ((XNamedElement) obj).enclosingComputedElementOrHierarchyPath) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    // Uses the fully qualified option set with generated names, so the library prefix is kept.
    return getQualifiedName(QualifiedNameOptions.WITH_SCOPE_PREFIX | QualifiedNameOptions.WITH_TYPE_ELEMS_PARAMS | QualifiedNameOptions.WITH_GENERATED_NAMES | QualifiedNameOptions.USE_DESIGN_PATHS_AS_SCOPE);
  }

}
