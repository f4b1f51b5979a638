/*
 * Describes a port as a field element that also carries a comment block, a context signature and a
 * direction string. The interface, modport, generic, alias and coerced-inout queries default to
 * false or null, so an implementer overrides only what applies. An implicit non-ANSI port is
 * recognised purely by its name prefix.
 */
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 *
 * The Interface IRfPortElement
 *
 */
public interface IRfPortElement extends IRfFieldElement {

  public static final String NON_ANSI_IMPLICIT_PORT_PREFIX = "<port_";

  public CommentBlock getCommentBlock();

  public default boolean isInterfacePort() {
    return false;
  }

  public default boolean isModportPort() {
    return false;
  }

  public default IRfNamedElement getDesignUnitPort() {
    return null;
  }

  public default boolean isGenericInterfacePort() {
    return false;
  }

  public default boolean isGenericModportPort() {
    return false;
  }

  public default String getGenericModportName() {
    return null;
  }

  public default boolean isUnderAlias() {
    return false;
  }

  public default boolean isNonANSIImplicitPort() {
    String name = getName();
    // A null name counts as not implicit, so this check never throws for unnamed ports.
    if (name != null && name.startsWith(NON_ANSI_IMPLICIT_PORT_PREFIX)) {
      return true;
    } else {
      return false;
    }
  }

  public default void setCoerceInout() {};

  public default boolean isCoerceInout() {
    return false;
  }

  String getContextInformationSignature();

  String getDirectionString();

}
