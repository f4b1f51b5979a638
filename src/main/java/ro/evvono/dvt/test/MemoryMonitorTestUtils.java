/*
 * Generates synthetic heap load for tests. One static timer allocates a block of objectSize
 * megabytes every objectCreationRate milliseconds and keeps each block in a list. This repeats
 * while the memory monitor reports the target process type and until it reaches endState, when the
 * blocks are released and the timer stops. A new call cancels any earlier load first.
 */
package ro.evvono.dvt.test;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;

@ForTestingOrDebuggingOnly
public class MemoryMonitorTestUtils {

  public static final String TEMP_FILE_NAME = "mem_monitor_test.temp";
  private static Timer testSynthenticLoadTimer;
  private static final int BYTE_TO_MEGA_CONVERTION = 1024 * 1024;
  private static final int NO_DELAY = 0;

  public static void loadMemory(
      MemoryMonitorState endState,
      MemoryMonitoringType targetProcessType,
      int objectCreationRate,
      int objectSize)
  {
    final List<byte[]> list = new LinkedList<>();
    if (testSynthenticLoadTimer != null) {
      testSynthenticLoadTimer.cancel();
    }
    // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule tasks again.
    testSynthenticLoadTimer = new Timer();
    testSynthenticLoadTimer.scheduleAtFixedRate(new TimerTask() {

      @Override
      public void run() {
        try {
          // Ticks while the monitor watches another process type allocate nothing but keep the
          // timer alive.
          if (!targetProcessType.equals(MemoryMonitor.getInstance().getProcessType())) {
            return;
          }
          if (!endState.equals(MemoryMonitor.getInstance().getMonitorState())) {
            // For example, objectSize 5 gives 5 * 1048576 = 5,242,880 bytes per tick.
            byte[] dummy = new byte[objectSize * BYTE_TO_MEGA_CONVERTION];
            list.add(dummy);
          } else {
            list.clear();
            testSynthenticLoadTimer.cancel();
            testSynthenticLoadTimer = null;
          }
        } catch (OutOfMemoryError e) {
          // heap exhausted: skip this allocation and retry on the next tick
        }
      }
    }, NO_DELAY, objectCreationRate);
  }

}
