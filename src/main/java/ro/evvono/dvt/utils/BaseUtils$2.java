package ro.evvono.dvt.utils;

import java.util.EnumMap;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.DVTProblemKind;

/**
 * Maps each language kind to the set of problem kinds listed for it; kinds not put here have no
 * entry, so lookups for them return null.
 */
class BaseUtils$2
  extends EnumMap<LanguageKind, Set<DVTProblemKind>>
{
  private static final long serialVersionUID = 1L;
  
  BaseUtils$2(Class keyType)
  {
    super(keyType);
    
    put(LanguageKind.E, new BaseUtils$2$1(this, 4));
    put(LanguageKind.VLOG, new BaseUtils$2$2(this, 4));
    put(LanguageKind.VHDL, new BaseUtils$2$3(this, 4));
    put(LanguageKind.SLN, new BaseUtils$2$4(this, 4));
    
    put(LanguageKind.PSS, new BaseUtils$2$5(this, 4));
    put(LanguageKind.MSDL, new BaseUtils$2$6(this, 4));
  }
}
