/*
 * Holds one incremental build record: timestamp, duration, changed file paths and other delta file
 * paths. It is built either from delta file wrappers, split by kind with only non-null parser
 * paths kept, or directly from values read back from JSON. Equality and hashing use only the two
 * file sets, so two builds touching the same files are equal whatever their time or duration.
 */
package ro.evvono.dvt.ui.reportissue;

import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.DeltaFileKind;
import ro.evvono.dvt.model.reflection.DeltaFileWrapper;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * Element used for storing the incremental stats.
 */
class DVTIncrementalStatsModel {
  /**
   * Stands in for the changed files when a build has none.
   */
  private static final String BUILD_CONFIG_LABEL = "Build Config";
  private LocalDateTime timestamp;
  private Set<String> changedFiles;
  private Set<String> otherDeltaFiles;
  private long durationMs;

  protected DVTIncrementalStatsModel( LocalDateTime timestamp, Set<DeltaFileWrapper> incrementalDeltaFiles, long durationMs ) {
    this( incrementalDeltaFiles );
    this.timestamp = timestamp;
    this.durationMs = durationMs;
  }

  protected DVTIncrementalStatsModel( Set<DeltaFileWrapper> incrementalFiles ) {
    changedFiles = extractDeltaFiles( incrementalFiles, DeltaFileKind.CHANGED );
    // For example, wrappers that are all of kind DELTA leave no changed paths, so changedFiles
    // becomes {"Build Config"}.
    if ( changedFiles.isEmpty() ) {
      // no changed files: use a special label standing for a build config change
      changedFiles.add( BUILD_CONFIG_LABEL );
    }
    otherDeltaFiles = extractDeltaFiles( incrementalFiles, DeltaFileKind.DELTA );
  }

  /**
   * Used when reading the stats back from JSON
   */
  protected DVTIncrementalStatsModel( LocalDateTime timestamp,
      Set<String> changedFiles,
      Set<String> otherDeltaFiles,
      long durationMs ) {
    this.timestamp = timestamp;
    this.changedFiles = changedFiles;
    this.otherDeltaFiles = otherDeltaFiles;
    this.durationMs = durationMs;
  }

  private Set<String> extractDeltaFiles( Set<DeltaFileWrapper> incrementalFiles, DeltaFileKind deltaFileKind ) {
    // Keeps wrappers of the requested kind and skips those with a null ParserPath or a null path;
    // equal paths collapse into one set entry.
    return incrementalFiles.stream()
        .filter( deltaFileWrapper -> deltaFileKind.equals( deltaFileWrapper.getKind() ) )
        .flatMap( deltaFileWrapper -> {
          ParserPath parserPath = deltaFileWrapper.getParserPath();
          if ( parserPath == null ) {
            return Stream.empty();
          }
          if ( parserPath.path == null ) {
            return Stream.empty();
          }
          return Stream.of( parserPath.path );
        } ).collect( Collectors.toSet() );
  }

  protected LocalDateTime getTimestamp() {
    return timestamp;
  }

  protected long getDurationMs() {
    return durationMs;
  }

  protected Set<String> getChangedFiles() {
    return changedFiles;
  }

  protected Set<String> getOtherDeltaFiles() {
    return otherDeltaFiles;
  }

  @Override
  public boolean equals( Object o ) {
    if ( this == o ) {
      return true;
    }
    // The class check means an instance of a subclass never equals one of this class.
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }
    DVTIncrementalStatsModel that = ( DVTIncrementalStatsModel ) o;
    return Objects.equals( changedFiles, that.changedFiles ) &&
        Objects.equals( otherDeltaFiles, that.otherDeltaFiles );
  }

  @Override
  public int hashCode() {
    return Objects.hash( changedFiles, otherDeltaFiles );
  }
}
