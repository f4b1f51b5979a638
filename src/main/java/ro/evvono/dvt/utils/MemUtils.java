/*
 * Measures JVM heap use for diagnostics. forceGC requests collections until used memory stops
 * dropping, and computeUsedMemory can call it first so that a reading excludes collectable
 * garbage. dumpHeap writes a heap dump through the HotSpot diagnostic MXBean, which it reaches by
 * reflection and caches in a static field. isPossibleMemoryLeak flags two readings that fall
 * outside a tolerance band, and the band narrows as the start value grows.
 */
package ro.evvono.dvt.utils;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;

import javax.management.MBeanServer;

import ro.evvono.dvt.startup.core.DVTLogger;

public class MemUtils {
	public static final String COLLECT_STATS_VAR = "DVT_COLLECT_MEMORY_STATISTICS";
	/**
	 * Boolean.parseBoolean gives false for an unset variable, so statistics are collected only
	 * when the variable equals true, ignoring case.
	 */
	public static final boolean COLLECT_STATS = Boolean.parseBoolean(System.getenv(COLLECT_STATS_VAR));

	public static final void forceGC() {
		try {
			// Starting the previous reading at Long.MAX_VALUE makes the first check pass; the loop
			// then runs until a round fails to lower used memory, with a cap of 1000 rounds.
			long usedMem1 = computeUsedMemory(), usedMem2 = Long.MAX_VALUE;
			int i = 0;
			while (((usedMem1 < usedMem2) && (i < 1000))) {
				long before = getGcCount();
				System.runFinalization();
				// The count is read again after finalization, so the wait below looks for a
				// collection started by System.gc.
				before = getGcCount();
				System.gc();
				// wait, for at most 1000 rounds, until the collection has actually run
				for (int w = 0; (getGcCount() == before) && (w < 1000); w++) {
					Thread.yield();
				}
				Thread.yield();
				usedMem2 = usedMem1;
				usedMem1 = computeUsedMemory();
				i++;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public static final long computeUsedMemory(final boolean doGCFirst) {
		if (doGCFirst) {
			forceGC();
		}
		return computeUsedMemory();
	}

	private static long computeUsedMemory() {
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	private static long getGcCount() {
		long sum = 0;
		for (GarbageCollectorMXBean b : ManagementFactory.getGarbageCollectorMXBeans()) {
			long count = b.getCollectionCount();
			if (count != -1) {
				sum += count;
			}
		}
		return sum;
	}
	
	
	
	private static final String HOTSPOT_BEAN_NAME = "com.sun.management:type=HotSpotDiagnostic";
	private static final String CLASS_HOTSPOT_BEAN = "com.sun.management.HotSpotDiagnosticMXBean";

	private static final String METHOD_DUMP_HEAP = "dumpHeap";
	
	// field to store the hotspot diagnostic MBean
	private static Object hotspotMBean;
	
	/*
	 * This method can be used to trigger a heap dump from an application. The output file name has to be suplied.
	 */
	public static void dumpHeap(String fileName) {
	    // initialize hotspot diagnostic MBean
	    if(hotspotMBean == null) {
	    	hotspotMBean = getHotspotMBean();
	    }
	    try {
	        Class<?> clazz = Class.forName(CLASS_HOTSPOT_BEAN);
	        if (clazz == null) {
				DVTLogger.INSTANCE.logError("Could not load class " + CLASS_HOTSPOT_BEAN);
				return;
			}
	        Method m = clazz.getMethod(METHOD_DUMP_HEAP, String.class, boolean.class);
	        if (m==null) {
				DVTLogger.INSTANCE.logError("Could not find method " + METHOD_DUMP_HEAP);
				return;
			}
	        // The false argument asks HotSpot to dump all objects, not only the reachable ones.
	        m.invoke(hotspotMBean, fileName, false);
	    } catch (Exception e) {
	        DVTLogger.INSTANCE.logError(e);
	    }
	}

	// get diagnostic mbean
	private static Object getHotspotMBean() {
		try {
			Class<?> clazz = Class.forName(CLASS_HOTSPOT_BEAN);
			MBeanServer server = ManagementFactory.getPlatformMBeanServer();
			return ManagementFactory.newPlatformMXBeanProxy(
				server, HOTSPOT_BEAN_NAME, clazz
		    );
  		} catch (Exception e) {
  			return null;
		}
	}

	public static boolean isPossibleMemoryLeak(long startMem, long finalMem) {
		// startMem must be nonzero. Example: startMem 640 and finalMem 960 give a percentage of
		// 150; factor1024 is 25*128/512 = 6, so the band is 56 to 144, the difference of 320
		// exceeds 16, and the result is true.
		long percentage = finalMem * 100 / startMem;
		long factor1024 = Math.max(25 * (startMem - 512) / 512, 0), factor128 = Math.max(50 * (startMem - 64) / 64, 0);
		if (Math.abs(startMem - finalMem) > 16 && ((startMem > 1024)
					? ((percentage < 75) || (125 < percentage))
					: (startMem > 128)
						?  ((percentage < (50+factor1024)) || ((150-factor1024) < percentage))
						: ((percentage < (0+factor128)) || ((200-factor128) < percentage)))) {
			return true;
		}
		return false;
	}
}
