/*
 * Collects diagnostic figures for the running JVM and host: per-thread CPU, user and system times
 * and total garbage collection time from the management beans, plus system details from shell
 * commands. The command-based methods first check isUnixOS and otherwise return a fixed message.
 * On Unix-like systems getOutputOf runs the command, polls its streams through appendAvailable and
 * returns one text block headed by the command.
 */
package ro.evvono.dvt.utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;

public class DVTProfilingUtils {
	private static final String SYS_INFO_COMMAND = "uname -a";
	private static final String CPU_INFO_COMMAND = "cat /proc/cpuinfo";
	private static final String MEM_INFO_COMMAND = "cat /proc/meminfo";
    private static final String LOAD_INFO_COMMAND = "cat /proc/loadavg";
    private static final String X_VERSION_COMMAND = "X -version";

    private static final int MAX_READ_ATTEMPTS = 200;
    private static final int READ_ATTEMPT_INTERVAL = 100;
    
    /**
     * Nanoseconds of CPU time used by the calling thread, or 0 when the JVM does not support
     * per-thread CPU timing.
     */
    public static long getCpuTime() {
		ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		return bean.isCurrentThreadCpuTimeSupported() ?	bean.getCurrentThreadCpuTime() : 0L;
	}
	    
    public static long getUserTime() {
    	ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    	return bean.isCurrentThreadCpuTimeSupported() ?	bean.getCurrentThreadUserTime() : 0L;
    }
    
    public static long getSystemTime() {
    	ThreadMXBean bean = ManagementFactory.getThreadMXBean();
    	// System time is derived as CPU time minus user time for the current thread; 30,000,000 ns
    	// of CPU and 20,000,000 ns of user time give 10,000,000 ns.
    	return bean.isCurrentThreadCpuTimeSupported() ? bean.getCurrentThreadCpuTime() - bean.getCurrentThreadUserTime() : 0L;
    }
	
	/**
	 * Returns the total time spent in garbage collection, in milliseconds.
	 */
	public static long printGCStats() {
	    long garbageCollectionTime = 0;
	
	    for(GarbageCollectorMXBean gc :
	        ManagementFactory.getGarbageCollectorMXBeans()) {
	
	        gc.getCollectionCount();
	
	        long time = gc.getCollectionTime();
	
	        // A collector reports -1 when its time is undefined, so only non-negative values are
	        // added.
	        if(time >= 0) {
	           garbageCollectionTime += time;
	        }
	    }
	    return garbageCollectionTime;
	}
	
	public static boolean isUnixOS() {
		String osName = System.getProperty("os.name");
		// Case-insensitive substring match: "Linux" matches through "nux", while "Mac OS X"
		// matches neither and gives false.
		if (osName != null && (osName.toLowerCase().contains("nix") || osName.toLowerCase().contains("nux"))) { 	//checks if OS is UNIX or LINUX
			return true;
		}
		return false;
	}
	
	public static boolean isWinOS() {
		String osName = System.getProperty("os.name");
		// Any name containing "win" in any case, such as "Windows", gives true.
		if (osName != null && (osName.toLowerCase().contains("win"))) { 
			return true;
		}
		return false;
	}

	public static String cpuInfo() {
		if (!isUnixOS())
			return "CPU Info not available on this OS.";
		else
			return getOutputOf(CPU_INFO_COMMAND);
	}
	
	public static String memInfo() {
		if (!isUnixOS())
			return "Memory Info not available on this OS.";
		return getOutputOf(MEM_INFO_COMMAND);
	}
	
	public static String sysInfo() {
		if (!isUnixOS())
			return "System Info not available on this OS.";
		return getOutputOf(SYS_INFO_COMMAND);
	}

	public static String loadInfo() {
		if (!isUnixOS())
			return "Load Info not available on this OS.";
		return getOutputOf(LOAD_INFO_COMMAND);
	}

	public static String XVersion() {
		if (!isUnixOS())
			return "X version not available on this OS.";
		return getOutputOf(X_VERSION_COMMAND);
	}

	public static String dvtOsInformation() {
		if (!isUnixOS())
			return "dvt_os_information.sh is not available on this OS.";
		return getOutputOf(System.getenv("DVT_HOME") + "/bin/dvt_os_information.sh");
	}

	private static String getOutputOf(String command) {
		StringBuilder result = new StringBuilder();
		result.append("Output of '" + command + "'\n");
		try {
			Process process = Runtime.getRuntime().exec(command);
			// Polls up to MAX_READ_ATTEMPTS times, sleeping READ_ATTEMPT_INTERVAL ms before each
			// round, so at most 200 × 100 = 20000 ms are spent waiting; stdout and stderr are both
			// drained each round so neither pipe fills while the process runs.
			for(int i = 0; i < MAX_READ_ATTEMPTS; i++) {
				Thread.sleep(READ_ATTEMPT_INTERVAL);
				appendAvailable(process.getInputStream(), result);
				//in case of error
				appendAvailable(process.getErrorStream(), result);
				try {
					// Once exitValue() succeeds the remaining output is read and the loop ends;
					// a nonzero status is noted in the output.
					process.exitValue();
					appendAvailable(process.getInputStream(), result);
					appendAvailable(process.getErrorStream(), result);
					if (process.exitValue() != 0)
						result.append("\n!!! PROCESS '" + command  + "' EXITED WITH RETURN STATUS "
								+ process.exitValue() + " !!!");
					break;
				} catch(IllegalThreadStateException e) {
					// On the last attempt a note with the total wait is appended, and the loop
					// then ends.
					if (i == MAX_READ_ATTEMPTS - 1)
						result.append("\n!!! PROCESS '" + command  + "' DID NOT TERMINATE IN "
								+ MAX_READ_ATTEMPTS * READ_ATTEMPT_INTERVAL + "ms !!!");
					continue;
				}
			}
		} catch(Exception e) {
			// Any failure, including an exec error or an interrupted sleep, adds this note after
			// whatever output was already gathered.
			result.append("\n!!! FAILED TO EXECUTE '" + command  + "' !!!\n");
		}
		return result.toString();
	}

	/**
	 * Reads only as many bytes as available() reports, repeating until none remain or a read
	 * returns nothing; a short read is trimmed, and the bytes are decoded with the platform
	 * default charset.
	 */
	private static void appendAvailable(InputStream in, StringBuilder result) throws IOException {
		int availBytes;
		while ((availBytes = in.available()) > 0) {
			byte[] bytes = new byte[availBytes];
			int readBytes = in.read(bytes);
			if (readBytes <= 0)
				break;
			if (readBytes != availBytes)
				bytes = Arrays.copyOfRange(bytes, 0, readBytes);
			result.append(new String(bytes));
		}
	}
}
