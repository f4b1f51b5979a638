/*
 * Holds released features for a minimum time before they are really checked in. cc with wait=true
 * records the checkout time, and i with wait=true queues the feature instead of releasing it. A
 * thread started in the constructor checks once a second and calls collect().i for each queued
 * feature whose MINIMUM_LICENSE_TIME since its last checkout has passed. The thread runs until
 * DVTPlugin reports shutdown.
 */
package ro.evvono.dvt;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTJobsUtils;

/**
 * Manage minimum license time.
 */
public enum DVTSplashMLT {

   INSTANCE;

   private static final boolean TEST_MODE = false;

   /**
    * Constant to define minimum license lock time (ms)
    */
   public static final long MINIMUM_LICENSE_TIME = TEST_MODE ? 5000 : 60 * 1000;

   /**
    * Constant to define batch minimum license lock time (ms)
    */
   public static final long BATCH_MINIMUM_LICENSE_TIME = TEST_MODE ? 5000 : 3 * 1000;

   /**
    * Contains keys of the elements with minimum license time
    */
   private Set<String> checkedInFeatures;

   /**
    * Contains time when each minimum check-out lock time was last checked-out
    */
   private Map<String, Long> fLastFeatureCheckoutTime;

   private DVTSplashMLT() {
      // Synchronized wrappers, because the timer thread and the callers share these collections.
      this.checkedInFeatures = Collections.synchronizedSet(new HashSet<String>());
      this.fLastFeatureCheckoutTime = Collections.synchronizedMap(new HashMap<String, Long>());

      new Thread(() -> {
        while (!DVTPlugin.getDefault().isShuttingDown()) {
          try {
            if (!checkedInFeatures.isEmpty()) {
              for (Map.Entry<String, Long> entry : fLastFeatureCheckoutTime.entrySet()) {
                if (checkedInFeatures.contains(entry.getKey())) {
                  // Example: a feature checked out at time T and queued at T+20 s has 40 s left,
                  // so it is released on the first pass at or after T+60 s, up to about a second
                  // late.
                  long remainingTime = getRemainingTime(entry.getValue());
                  if (remainingTime <= 0) {
                    // Remove from the list
                    checkedInFeatures.remove(entry.getKey());
                    
                    // Check-in the element
                    DVTPlugin.getDefault().collect().i(entry.getKey());
                  }
                }
              }
            }
            
            // Sleep for 1 second
            DVTJobsUtils.delay(1000);
            
          } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
          }
        }
      }).start();
   }
   
   public boolean cc(boolean wait, String... features) {
     // Features stay encoded here; recorded times and queued entries use the same encoded keys
     // that i receives.
     boolean result = DVTPlugin.getDefault().collect().cc(features);
     if (result && wait) {
       addLicenseCheckoutTime(features);
     }
     return result;
   }
   
   public boolean cc(BooleanSupplier isCanceled, boolean wait, String... features) {
     boolean result = DVTPlugin.getDefault().collect().cc(isCanceled, features);
     if (result && wait) {
       addLicenseCheckoutTime(features);
     }
     return result;
   }

   public boolean cc(String... features) {
     // Calls the delay overload with 0, which skips the 500 ms wait, and records no checkout time.
     return DVTPlugin.getDefault().collect().cc(0, features);
   }
   

   protected void addLicenseCheckoutTime(String... features) {
     for (String feature : features) {
       // A new checkout cancels a pending release and restarts the minimum period.
       this.checkedInFeatures.remove(feature);
       this.fLastFeatureCheckoutTime.put(feature, System.currentTimeMillis());
     }
   }

   public void i(boolean wait, String feature) {
     if (wait) {
       this.checkedInFeatures.add(feature);
     } else if (!this.checkedInFeatures.contains(feature)) {
       DVTPlugin.getDefault().collect().i(feature);
     }
   }

   private long getRemainingTime(Long lastCheckoutTime) {
     // Example: a checkout 45000 ms ago leaves 60000 - 45000 = 15000 ms.
     return MINIMUM_LICENSE_TIME - (System.currentTimeMillis() - lastCheckoutTime);
   }

}
