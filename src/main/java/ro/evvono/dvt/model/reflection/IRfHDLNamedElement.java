package ro.evvono.dvt.model.reflection;

import java.util.List;

/**
 * Interface for named elements from an HDL.
 */
public interface IRfHDLNamedElement extends IRfNamedElement
{
  /**
   * Returns an immutable view of the local members of the current
   * named elements, of a given type. If <tt>clazz</tt> is <tt>null</tt>,
   * all members are returned.
   *
   * HDL-specific members are, namely, a scope's members. The purpose
   * is to avoid getting all members of a scope when only some of
   * them are of interest. As the result is an immutable view, good
   * performance is expected. That is, it is ok to call the method
   * multiple times.
   */
  default <T extends IRfNamedElement> List<T> getLocalMembers( Class<T> clazz )
  {
    // Null by default, not an empty view. Callers must check for null.
    return null;
  }
  
}
