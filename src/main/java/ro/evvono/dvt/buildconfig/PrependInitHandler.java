package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects directory tokens until disable() is called. After that, later records are dropped and
 * the ones already kept stay.
 */
public class PrependInitHandler {

  private List<DirTok> dirToks = new ArrayList<DirTok>();
  private boolean disable;


  /**
   * Add tokens to the prepend handler.
   * 
   * @param dirTok the token representing the dir
   */
  public void doRecord(DirTok dirTok) {
    if (!disable)
      dirToks.add(dirTok);
  }


  public List<DirTok> getPrependInitDirToks() {
    // This is the internal list, not a copy.
    return dirToks;
  }

  public void disable() {
    disable = true;
  }
}
