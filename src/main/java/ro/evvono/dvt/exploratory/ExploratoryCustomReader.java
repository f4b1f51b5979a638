package ro.evvono.dvt.exploratory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Abstract reader for XPL custom waivers. Subclasses provide the language and the scope strategies.
 */
public abstract class ExploratoryCustomReader {

  private static final String CUSTOM_XPL_WAIVERS = "custom-xpl-waivers";
  private static final String LANGUAGE = "language";
  private static final String XPL_KIND = "xpl-kind";
  private static final String ID = "id";
  private static final String FILEPATH = "filepath";
  private static final String SCOPE_STACK = "scope-stack";
  private static final String SCOPE_STACK_RECURSIVE = "scope-stack-recursive";

  /**
   * Parses the custom waivers data.
   *
   * @param dataFromWaiversFile map object
   * @return a list of ExploratoryCustomWaivers matching this reader's language.
   */
  @SuppressWarnings("unchecked")
  public List<ExploratoryCustomWaivers> getWaivers(Map<String, Object> dataFromWaiversFile) {
    List<ExploratoryCustomWaivers> waiversToReturn = new ArrayList<>();

    try {
      // The top-level custom-xpl-waivers value must be a list of maps; a missing key yields an
      // empty list, while any other shape ends parsing and returns the waivers read so far.
      List<LinkedHashMap<String, Object>> waiverList = (List<LinkedHashMap<String, Object>>) dataFromWaiversFile
          .get(CUSTOM_XPL_WAIVERS);
      if (waiverList == null) {
        return waiversToReturn;
      }
      for (LinkedHashMap<String, Object> waiverItem : waiverList) {
        // Only items whose language equals this reader's language are kept; null items and items
        // without a language are ignored.
        if (waiverItem != null && waiverItem.get(LANGUAGE) != null && waiverItem.get(LANGUAGE).equals(getLanguage())) {
          ExploratoryCustomWaivers waiver = new ExploratoryCustomWaivers();

          // Every key present adds its own strategy to one waiver, so an item with both id and
          // filepath carries two strategies.
          if (waiverItem.containsKey(XPL_KIND)) {
            waiver.setCommand(waiverItem.get(XPL_KIND).toString());
          }

          if (waiverItem.containsKey(ID)) {
            waiver.addStrategy(new IdCustomWaiversExploratoryStrategy(waiverItem.get(ID).toString()));
          }

          if (waiverItem.containsKey(FILEPATH)) {
            waiver.addStrategy(new FilepathCustomWaiversExploratoryStrategy(waiverItem.get(FILEPATH).toString()));
          }

          if (waiverItem.containsKey(SCOPE_STACK)) {
            List<LinkedHashMap<String, Object>> scopeListHashMap = (List<LinkedHashMap<String, Object>>) waiverItem
                .get(SCOPE_STACK);
            waiver.addStrategy(getScopeStrategy(scopeListHashMap));
          }

          if (waiverItem.containsKey(SCOPE_STACK_RECURSIVE)) {
            List<LinkedHashMap<String, Object>> scopeListHashMap = (List<LinkedHashMap<String, Object>>) waiverItem
                .get(SCOPE_STACK_RECURSIVE);
            waiver.addStrategy(getScopeRecursiveStrategy(scopeListHashMap));
          }

          // An item with none of the optional keys still produces a waiver with no strategies.
          waiversToReturn.add(waiver);
        }
      }
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError("Incorrect format for XPL custom waivers", e);
    }
    return waiversToReturn;
  }

  /**
   * Returns the language handled by this implementation.
   *
   * @return a string - the language.
   */
  protected abstract String getLanguage();

  /**
   * Returns the scope strategy for this implementation.
   *
   * @param scopeStack list of LinkedHashMaps with scope-stack entries.
   * @return the scope strategy
   */
  protected abstract CustomWaiversExploratoryStrategy getScopeStrategy(
      List<LinkedHashMap<String, Object>> scopeStack);

  /**
   * Returns the recursive scope strategy for this implementation.
   *
   * @param scopeStack list of LinkedHashMaps with scope-stack-recursive entries.
   * @return the scope-recursive strategy
   */
  protected abstract CustomWaiversExploratoryStrategy getScopeRecursiveStrategy(
      List<LinkedHashMap<String, Object>> scopeStack);
}
