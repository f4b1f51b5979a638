package ro.evvono.dvt.utils;

import java.util.HashSet;

import ro.evvono.dvt.model.problems.DVTProblemKind;
import ro.evvono.dvt.model.problems.DVTProblemKinds;
import ro.evvono.dvt.model.problems.PSSProblemKinds;

class BaseUtils$2$5
  extends HashSet<DVTProblemKind>
{
  private static final long serialVersionUID = 1L;
  
  final BaseUtils$2 owner;
  
  BaseUtils$2$5(BaseUtils$2 owner, int initialCapacity)
  {
    super(initialCapacity);
    this.owner = owner;
    // Holds the shared external tools error plus the PSS syntax and semantic errors; the initial
    // capacity of 4 fits these three.
    add(DVTProblemKinds.EXTERNALTOOLS_ERROR);
    add(PSSProblemKinds.SYNTAX_ERROR);
    add(PSSProblemKinds.SEMANTIC_ERROR);
  }
}
