/*
 * Assigns each distinct key a token dvt_1, dvt_2 and so on, in the order keys are first requested,
 * and keeps both directions of the mapping. Any token named through ban is skipped.
 */
package ro.evvono.dvt.debug.core.util.comm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class WordMap {

  private static final String DVT_PREFIX = "dvt_";

  /**
   * LinkedHashMap, so getMap and getReverseMap iterate in the order tokens were assigned.
   */
  private HashMap<String, String> map = new LinkedHashMap<String, String>();
  private HashMap<String, String> reverseMap = new LinkedHashMap<String, String>();

  private Set<String> bans = new HashSet<String>();
  private int next;

  public void ban(final String name) {
    bans.add(name);
  }

  /**
   * Also resets the counter and bans, so numbering restarts at dvt_1.
   */
  public void clear() {
    next = 0;
    map.clear();
    reverseMap.clear();
    bans.clear();
  }

  /**
   * A repeated key gets its existing token back. It throws IllegalArgumentException when the new
   * token is itself one of the keys, after the new entry is already in map.
   */
  public String makeReplacement(final String key) {
    String tok = map.get(key);
    if (tok == null) {
      genNextString();
      tok = DVT_PREFIX + next;
      map.put(key, tok);

      if (map.containsKey(tok)) {
        throw new IllegalArgumentException();
      }

      reverseMap.put(tok, key);
    }
    return tok;

  }

  /**
   * Recurses past banned numbers. With dvt_1 and dvt_2 banned, the first key gets dvt_3.
   */
  private void genNextString() {
    next++;
    if (bans.contains(DVT_PREFIX + next)) {
      genNextString();
      return;
    }
  }

  public Map<String, String> getMap() {
    return map;
  }

  public Map<String, String> getReverseMap() {
    return reverseMap;
  }

}
