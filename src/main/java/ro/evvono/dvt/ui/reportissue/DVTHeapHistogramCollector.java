package ro.evvono.dvt.ui.reportissue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.text.CharacterIterator;
import java.text.MessageFormat;
import java.text.StringCharacterIterator;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTBuildConsoleRegistry;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.Utils;

/**
 * Collects histograms taken via the diagnostic mbean. Histograms are saved as entries of a zip file.<br>
 * Usage:
 * <ul>
 * <li>Call {@link #startSession(String, boolean)} to start collecting histograms in a file</li>
 * <li>Call {@link #collectHistogram()} whenever you want to collect a histogram</li>
 * <li>Call {@link #endSession()} to end the histogram collecting session and close the corresponding file</li>
 * </ul>
 * All the work is done on a single threaded {@link ScheduledThreadPoolExecutor}; histogram collection is waited on only for
 * automatically started sessions.
 */
public class DVTHeapHistogramCollector {

  public static final String FILE_PREFIX = "dvt_heap_histo_";
  public static final String LOG_EXTENSION = ".log";
  public static final String ARCHIVE_EXTENSION = ".zip";
  public static final String BASE_SAVE_LOCATION = "/.dvt/.profiling/";

  /**
   * Heap histograms collected success info message format. First argument is a prefix for the message, second argument is the
   * name or path of the file in which the histograms have been saved
   */
  public static final String HEAP_HISTOGRAMS_COLLECTED_MESSAGE_FORMAT = "{0}Histograms collected in file: {1}";
  private static final String DIAGNOSTICS_CMD_MBEAN_NAME = "com.sun.management:type=DiagnosticCommand";
  private static final String MEMORY_HISTOGRAM_CMD = "gcClassHistogram";
  /**
   * Millisecond precision keeps archive names distinct, e.g.
   * dvt_heap_histo_2024-01-31_12-00-00.123.zip.
   */
  private static final String TIME_PATTERN = "u-MM-dd_HH-mm-ss.SSS";

  /**
   * Formats a size in the form of <code>1000000</code> to the form of <code>1.000MB</code>. Small sizes, like <code>512</code> will
   * be formatted to <code>512B</code>.
   */
  private static String formatSize( long size ) {
    // The absolute value picks the unit so negative sizes format like positive ones with a minus
    // sign.
    long sizeAbs = Math.abs( size );
    if ( sizeAbs < 1000 ) {
      return size + "B";
    }
    // Each loop step moves one unit up; for 1500000, exp reaches 1000000 and the result is
    // 1.500MB.
    CharacterIterator ci = new StringCharacterIterator( "KMGTPE" );
    long exp = 1000;
    while ( true ) {
      long nexp = exp * 1000;
      if ( sizeAbs < nexp ) {
        return String.format( "%.3f%cB", ( double ) size / exp, ci.current() );
      }
      exp = nexp;
      ci.next();
    }
  }

  /**
   * Takes a heap histogram in the form:
   * 
   * <pre>
   *  num     #instances         #bytes  class name (module)
   * -------------------------------------------------------
   *    1:       6160727       27846912  [C (java.base@17.0.2)
   *    2:        678974       10863584  java.lang.String (java.base@17.0.2)
   *    3:         93644        9160952  [B (java.base@17.0.2)
   *    4:          5698        1409232  [I (java.base@17.0.2)
   *    5:         77412        1239392  java.lang.Class (java.base@17.0.2)
   * Total        7047585      384597032
   * </pre>
   * and gets the amount of bytes stored on the last line, which shows the total heap size at that moment. In the example above, the
   * returned long would be <code>384597032</code>
   */
  private static long getTotalMemoryFromHistogram( String histogram ) {
    try {
      // Reads the 15 characters before the final character, assumed to hold the total byte count
      // right-aligned; unparsable text yields 0.
      return Long.parseLong( histogram.substring( histogram.length() - 16, histogram.length() - 1 ).replace( " ", "" ) );
    } catch ( NumberFormatException e ) {
      return 0;
    }
  }

  /**
   * Generates a unique archive name using the current local time
   */
  private static String getUniqueArchiveName() {
    return FILE_PREFIX +
        Instant.now().atZone( ZoneId.systemDefault() ).format( DateTimeFormatter.ofPattern( TIME_PATTERN ) ) +
        ARCHIVE_EXTENSION;
  }

  /**
   * Returns the name that the log file will have inside the archive. It needs to be informative (e.g. total memory, trigger).
   */
  private static String getArchivedLogName( int prefixNumber,
      String content,
      long totaMemory ) {
    // An empty prefix drops the extra segment, giving names like 3_384.597MB.log.
    if ( !content.isEmpty() ) {
      return prefixNumber + "_" + content + "_" + formatSize( totaMemory ) + LOG_EXTENSION;
    } else {
      return prefixNumber + "_" + formatSize( totaMemory ) + LOG_EXTENSION;
    }
  }

  /**
   * Returns the save to location of the heap histograms.
   */
  public static String getSaveToLocation( String dirInBaseLocation ) {
    String projectLocation = ".";
    IPath workspaceLocation = Utils.getWorkspaceLocation();
    if ( workspaceLocation != null ) {
      projectLocation = workspaceLocation.toOSString();

    }

    // if a project is selected, then save the histograms there
    IProject currentProject = DVTThreadDumpCollectorUIDelegate.getCurrentProject();
    // A selected project takes precedence over the workspace location, which in turn replaces the
    // current directory.
    if ( currentProject != null ) {
      projectLocation = currentProject.getLocation().toOSString();
    }

    StringBuilder saveLocation = new StringBuilder();
    saveLocation.append( projectLocation ).append( BASE_SAVE_LOCATION ).append( dirInBaseLocation );

    File saveToLocationFile = new File( saveLocation.toString() );
    // Directories are created on demand; a failed mkdirs is not reported here and surfaces when
    // the file is opened.
    if ( !saveToLocationFile.exists() ) {
      saveToLocationFile.mkdirs();
    }

    return saveLocation.toString();
  }

  /**
   * Updates the status bar with the name of the file holding the histograms
   */
  public static void updateStatusBar( final String fileName ) {
    DVTHeapHistogramCollectorDelegate.updateStatusBar(
        MessageFormat.format( HEAP_HISTOGRAMS_COLLECTED_MESSAGE_FORMAT, "DVT Heap Histogram Collector: ", fileName ) );
  }

  /**
   * Singleton instance for this class
   */
  private static final DVTHeapHistogramCollector INSTANCE = new DVTHeapHistogramCollector();

  public static DVTHeapHistogramCollector getInstance() {
    return INSTANCE;
  }

  /**
   * Shutdown hook to close open i/o streams
   */
  public class StopHook extends Thread {
    public void run() {
      if ( zipOutStream != null ) {
        try {
          zipOutStream.closeEntry();
          zipOutStream.close();
        } catch ( Exception e ) {
          DVTLogger.INSTANCE.logError( e );
        }
      }
    }
  }

  static {
    // Closes the archive on JVM exit so an open session still leaves a readable zip.
    Runtime.getRuntime().addShutdownHook( getInstance().new StopHook() );
  }

  private AtomicBoolean isSessionInProgress = new AtomicBoolean( false );

  /**
   * Platform mbean server used for invoking the diagnostic command
   */
  private static MBeanServer platformBeanServer;

  /**
   * Executor which has a single thread that handles heap histogram requests
   */
  private static ScheduledThreadPoolExecutor executor;

  /**
   * The id of the histogram currently saved. Resets to 1 at the {@link #startSession(String, boolean)} method.
   */
  private int histogramId;

  /**
   * A specific identifier for the heap histogram session, currently as timestamp, such as:
   * <code>dvt_heap_histo_1999-01-01_23-59-59.999.zip</code>
   */
  private String fileOrArchiveName;
  private String fileOrArchivePath;

  /**
   * Output stream used for archiving the heap histograms
   */
  private ZipOutputStream zipOutStream;

  /**
   * Flag used for identifying if the session was automatically started. Automatic sessions wait for each histogram to be collected
   * and print the file location to the build console; manual sessions show the file name in the status bar.
   */
  private boolean wasAutomaticallyStarted;

  static {
    platformBeanServer = ManagementFactory.getPlatformMBeanServer();
    // One worker thread runs start, collect and end tasks in submission order, so they never
    // overlap and need no locking on the session fields.
    executor = new ScheduledThreadPoolExecutor( 1 );
  }

  // singleton
  private DVTHeapHistogramCollector() {}

  /**
   * Starts a new histogram session. The histograms will be saved in a file.
   * 
   * @param dirInBaseSaveLocation
   *          the directory inside the base save location in which to save the file
   * @param wasAutomaticallyStarted
   *          whether the session was started automatically
   * @return true if the session was successfully started
   */
  public boolean startSession( String dirInBaseSaveLocation,
      boolean wasAutomaticallyStarted ) {
    // Only one session at a time; a second start returns false without scheduling anything.
    if ( !isSessionInProgress.compareAndSet( false, true ) ) {
      return false;
    }

    executor.schedule(
        () -> {
          try {
            this.wasAutomaticallyStarted = wasAutomaticallyStarted;
            histogramId = 1;
            fileOrArchiveName = getUniqueArchiveName();
            fileOrArchivePath = new StringBuilder( getSaveToLocation( dirInBaseSaveLocation ) )
                .append( File.separator ).append( fileOrArchiveName ).toString();
            zipOutStream = new ZipOutputStream( new BufferedOutputStream( new FileOutputStream( fileOrArchivePath ) ) );
          } catch ( Exception e ) {
            DVTLogger.INSTANCE.logError( e );
            zipOutStream = null;
          }
        },
        0,
        TimeUnit.MILLISECONDS );

    // True means the session was scheduled, not that the archive was opened.
    return true;
  }

  public boolean isSessionInProgress() {
    return isSessionInProgress.get();
  }

  /**
   * Collects a heap histogram and adds it in archived log. Can be called only after starting a histogram session using
   * {@link #startSession(String, boolean)}.
   * 
   * @return true if the histogram collecting was successful
   */
  public boolean collectHistogram() {
    return collectHistogram( "" );
  }

  /**
   * Collects a heap histogram and adds it in archived log. Can be called only after starting a histogram session using
   * {@link #startSession(String, boolean)}.
   * 
   * @param archivedLogNamePrefix
   *          the reason behind recording this histogram
   * @return true if the histogram collecting was successful
   */
  public boolean collectHistogram( String archivedLogNamePrefix ) {
    // Checks only the flag; the open task may still be queued, but the single thread runs it
    // first.
    if ( !isSessionInProgress.get() ) {
      return false;
    }

    ScheduledFuture<?> future = executor.schedule(
        () -> {
          String histogram = null;
          try {
            // Passes one null argument array to the diagnostic command, whose signature takes a
            // String array.
            histogram =
                ( String ) platformBeanServer.invoke( new ObjectName( DIAGNOSTICS_CMD_MBEAN_NAME ),
                    MEMORY_HISTOGRAM_CMD,
                    new Object[ 1 ],
                    new String[] { "[Ljava.lang.String;" } );
          } catch ( Exception e ) {
            DVTLogger.INSTANCE.logError( e );
            return;
          }

          if ( histogram == null ) {
            return;
          }

          if ( zipOutStream != null ) {
            try {
              zipOutStream.putNextEntry( new ZipEntry( getArchivedLogName( histogramId,
                  archivedLogNamePrefix,
                  getTotalMemoryFromHistogram( histogram ) ) ) );
              zipOutStream.write( histogram.getBytes( StandardCharsets.UTF_8 ) );
              zipOutStream.closeEntry();
              zipOutStream.flush();
              // The id advances only after a successful write, so entry numbers stay contiguous.
              histogramId++;
            } catch ( Exception e ) {
              DVTLogger.INSTANCE.logError( e );
            }
          }
        },
        0,
        TimeUnit.MILLISECONDS );

    // Read on the caller thread while the task may not yet have set it, so the first collect may
    // see the previous session's value.
    if ( wasAutomaticallyStarted ) {
      try {
        future.get();
      } catch ( InterruptedException | ExecutionException e ) {
        DVTLogger.INSTANCE.logError( e );
        return false;
      }
    }
    return true;
  }

  /**
   * Ends the current histogram session.
   */
  public void endSession() {
    // Clears the flag immediately, so a new session can be requested while this close task is
    // still queued behind it.
    if ( !isSessionInProgress.compareAndSet( true, false ) ) {
      return;
    }
    executor.schedule(
        () -> {
          if ( zipOutStream == null ) {
            return;
          }
          // Reporting happens before closing, while the path fields are still set.
          if ( wasAutomaticallyStarted ) {
            logHeapHistogramFileLocation();
          } else {
            updateStatusBar( fileOrArchiveName );

          }
          try {
            zipOutStream.closeEntry();
            zipOutStream.close();
          } catch ( Exception e ) {
            DVTLogger.INSTANCE.logError( e );
          }
          zipOutStream = null;
          fileOrArchiveName = null;
          fileOrArchivePath = null;
        },
        0,
        TimeUnit.MILLISECONDS );
  }

  /**
   * Prints the location of the heap histograms file into the build console.
   * 
   */
  public void logHeapHistogramFileLocation() {
    // name of project from which the histograms were taken
    String projectName = "";

    // check if current project name is still applicable
    IProject currentProject = DVTThreadDumpCollectorUIDelegate.getCurrentProject();
    if ( currentProject != null ) {
      projectName = currentProject.getName();
    }

    // Null once the session has ended, so calling this afterwards prints nothing.
    if ( fileOrArchivePath == null ) {
      return;
    }

    File file = new File( fileOrArchivePath );
    if ( file.exists() ) {
      DVTBuildConsole buildConsole = DVTBuildConsoleRegistry.getConsole( Utils.getProject( projectName ) );
      if ( buildConsole == null ) {
        return;
      }
      buildConsole.print( MessageFormat.format( HEAP_HISTOGRAMS_COLLECTED_MESSAGE_FORMAT,
          System.lineSeparator(),
          fileOrArchivePath ) );
    }
  }

}
