/*
 * Tracks one state name per feature and turns the map into listener updates. The constructor
 * copies DFLI.I.o() into the map and passes DFLI.I.p a callback. That callback stores element 2 of
 * the String[] it receives under element 0, then calls update. update sends the global state and a
 * text summary to the single global listener, and the core state to the single core listener.
 * Adding a listener replaces the previous one and runs update at once.
 */
package ro.evvono.dvt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import ro.evvono.dvt.flclient.DFLI;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum DVTSplashInfo {

  INSTANCE;

  public enum State {
    /**
     * Declaration order is the priority: computeGlobalState picks the lowest ordinal. For example,
     * {ACQUIRED, QUEUED} gives QUEUED (2 < 5).
     */
    LICENSE_NOT_SET, ERROR, QUEUED, TIMEOUT, IDLE, ACQUIRED, INITIAL
  }
  
  /**
   * Sorted keys make computeInfo list features alphabetically.
   */
  private final TreeMap<String, String> featureStates;

  private final AtomicReference<BiConsumer<State, String>> globalStateListener;
  
  private final AtomicReference<Consumer<State>> coreStateListener;
  
  DVTSplashInfo() {
    this.featureStates = new TreeMap<>();
    this.globalStateListener = new AtomicReference<>();
    this.coreStateListener = new AtomicReference<>();
    
    this.featureStates.putAll(DFLI.I.o());
    DFLI.I.p((info) -> {
      // Element 1 of the received array is not used.
      this.featureStates.put(((String[]) info)[0], ((String[]) info)[2]);
      update();
    });
  }
  
  public void addGlobalStateListener(BiConsumer<State, String> listener) {
    this.globalStateListener.set(listener);
    update();
  }
  
  public void removeGlobalStateListener() {
    this.globalStateListener.set(null);
  }
  
  public void addCoreStateListener(Consumer<State> listener) {
    this.coreStateListener.set(listener);
    update();
  }
  
  public void removeCoreStateListener() {
    this.coreStateListener.set(null);
  }
  
  private String computeInfo() {
    StringBuilder sb = new StringBuilder();
    sb.append("DVT Checked-out License Status").append("\n\n");
    if (!DFLI.I.v()) {
      sb.append("    ").append("License not set.").append('\n');
    } else if (!this.featureStates.values().stream().anyMatch(s -> !s.equalsIgnoreCase("INITIAL"))) {
      sb.append("    ").append("No features checked-out.").append('\n');
    } else {
      this.featureStates.entrySet().stream().filter(e -> !e.getValue().equalsIgnoreCase("INITIAL")).forEach(entry -> {
        sb.append("    ").append(entry.getKey()).append(" : ").append(entry.getValue()).append('\n');
      });
    }
    return sb.toString();
  }
  
  public State computeGlobalState() {
    if (!DFLI.I.v()) {
      return State.LICENSE_NOT_SET;
    }
    // Starts at INITIAL, so an empty map yields INITIAL. A name that valueOf does not know throws,
    // which update catches and logs.
    int index = State.INITIAL.ordinal();
    for (String state : this.featureStates.values()) {
      index = Math.min(index, State.valueOf(state).ordinal());
    }
    return State.values()[index];
  }
  
  public List<String> getFeaturesWithState(State state) {
    List<String> result = new ArrayList<>();
    for (Map.Entry<String, String> entry : featureStates.entrySet()) {
      // Matches state names case-insensitively.
      if (state.toString().equalsIgnoreCase(entry.getValue())) {
        result.add(entry.getKey());
      }
    }
    return result;
  }
  
  private State computeCoreState() {
    if (!DFLI.I.v()) {
      return State.LICENSE_NOT_SET;
    }
    for (Map.Entry<String, String> entry : this.featureStates.entrySet()) {
      // Looks for the key equal to the decoded F636F7265; without one, the state is INITIAL.
      if (entry.getKey().equals(DVTPlugin.getDefault().collect().dec("F636F7265"))) {
        return State.valueOf(entry.getValue());
      }
    }
    return State.INITIAL;
  }
  
  private void update() {
    if (this.globalStateListener.get() != null) {
      // Separate try blocks mean a failing global listener does not stop the core listener.
      try {
        this.globalStateListener.get().accept(computeGlobalState(), computeInfo());
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
    if (this.coreStateListener.get() != null) {
      try {
        this.coreStateListener.get().accept(computeCoreState());
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
      }
    }
  }
}
