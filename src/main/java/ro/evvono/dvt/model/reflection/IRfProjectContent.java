/*
 * Serializable project content that is attached to a single-language project scope; per-path
 * invocation indices default to null.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface IRfProjectContent extends Serializable {

  void setEnclosingScope(IRfSingleLangProject scope) throws Exception;

  default public Map<ParserPath, Set<Integer>> getInvocationIndicesByPath() {
    return null;
  }

}
