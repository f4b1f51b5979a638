/*
 * Converts sets of incremental build stats to an indented JSON array and back. Each model becomes
 * an object with a timestamp formatted by the handler's DATE_TIME_FORMATTER, its duration, its
 * changed files and, when present, its other delta files. Parsing reverses this, keeping array
 * order in a LinkedHashSet and dropping entries that cannot be read. Errors are logged and give
 * null or a partial set rather than an exception.
 */
package ro.evvono.dvt.ui.reportissue;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Helper class for converting incremental build stats to and from JSON.
 */
enum DVTIncrementalStatsJsonHelper {
  INSTANCE;

  private final String TIMESTAMP_LABEL = "timestamp";
  private final String DURATION_LABEL = "durationMs";
  private final String CHANGED_FILES_LABEL = "changedFiles";
  private final String DELTA_FILES_LABEL = "otherDeltaFiles";

  private final int INDENT_FACTOR = 4;

  /**
   * A null set gives null. A model that fails to serialize is skipped. Each model is serialized to
   * text and re-parsed into a JSONObject before being added.
   */
  String toJson( Set<DVTIncrementalStatsModel> statsSet ) {
    if ( statsSet == null ) {
      return null;
    }
    try {
      JSONArray jsonArray = new JSONArray();
      for ( DVTIncrementalStatsModel model : statsSet ) {
        String jsonObj = toJson( model );
        if ( jsonObj == null ) {
          continue;
        }
        jsonArray.put( new JSONObject( jsonObj ) );
      }
      return jsonArray.toString( INDENT_FACTOR );
    } catch ( JSONException e ) {
      DVTLogger.INSTANCE.logError( e );
    }
    return null;
  }

  private String toJson( DVTIncrementalStatsModel statsModel ) {
    if ( statsModel == null ) {
      return null;
    }
    try {
      JSONObject json = new JSONObject();
      json.put( TIMESTAMP_LABEL, statsModel.getTimestamp().format( IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER ) );
      json.put( DURATION_LABEL, statsModel.getDurationMs() );
      json.put( CHANGED_FILES_LABEL, new JSONArray( statsModel.getChangedFiles() ) );
      // The key is left out when the set is empty; toStatsObject reads a missing key back as an
      // empty set.
      if ( !statsModel.getOtherDeltaFiles().isEmpty() ) {
        json.put( DELTA_FILES_LABEL, new JSONArray( statsModel.getOtherDeltaFiles() ) );
      }
      return json.toString( INDENT_FACTOR );
    } catch ( JSONException e ) {
      DVTLogger.INSTANCE.logError( e );
    }
    return null;
  }

  /**
   * Never returns null. Once the top-level array parses, an element that cannot be read is logged
   * by toStatsObject and dropped, and the rest are kept. Invalid top-level JSON gives an empty set
   * without logging. Entries equal by file sets collapse: two entries with the same files but
   * different timestamps keep only the first.
   */
  Set<DVTIncrementalStatsModel> toStatsSet( String json ) {
    LinkedHashSet<DVTIncrementalStatsModel> statsSet = new LinkedHashSet<DVTIncrementalStatsModel>();
    if ( json == null ) {
      return statsSet;
    }
    try {
      JSONArray jsonArray = new JSONArray( json );
      for ( int i = 0; i < jsonArray.length(); i++ ) {
        DVTIncrementalStatsModel statsObject = toStatsObject( jsonArray.getJSONObject( i ).toString() );
        if ( statsObject != null ) {
          statsSet.add( statsObject );
        }
      }
      return statsSet;
    } catch ( JSONException e ) {
      return statsSet;
    } catch ( Exception e ) {
      DVTLogger.INSTANCE.logError( e );
      return statsSet;
    }
  }

  private DVTIncrementalStatsModel toStatsObject( String json ) {
    if ( json == null ) {
      return null;
    }
    try {
      JSONObject jsonObject = new JSONObject( json );
      // The timestamp must match the handler's formatter; otherwise the exception is logged and
      // the entry is dropped.
      LocalDateTime timestamp =
          LocalDateTime.parse( jsonObject.getString( TIMESTAMP_LABEL ), IncrementalBuildThreadDumpHandler.DATE_TIME_FORMATTER );
      long duration = jsonObject.getLong( DURATION_LABEL );
      Set<String> changedFiles = jsonArrayToSet( jsonObject.getJSONArray( CHANGED_FILES_LABEL ) );
      Set<String> otherDeltaFiles;
      try {
        otherDeltaFiles = jsonArrayToSet( jsonObject.getJSONArray( DELTA_FILES_LABEL ) );
      } catch ( JSONException e ) {
        // there are no delta files, so there is no label for them
        otherDeltaFiles = Collections.emptySet();
      }
      return new DVTIncrementalStatsModel( timestamp, changedFiles, otherDeltaFiles, duration );
    } catch ( Exception e ) {
      DVTLogger.INSTANCE.logError( e );
      return null;
    }
  }

  /**
   * A null array gives null. Any JSONException while reading the elements is logged and also gives
   * null.
   */
  private LinkedHashSet<String> jsonArrayToSet( JSONArray jsonArray ) {
    if ( jsonArray == null ) {
      return null;
    }
    try {
      LinkedHashSet<String> set = new LinkedHashSet<String>();
      for ( int i = 0; i < jsonArray.length(); i++ ) {
        set.add( jsonArray.getString( i ) );
      }
      return set;
    } catch ( JSONException e ) {
      DVTLogger.INSTANCE.logError( e );
      return null;
    }
  }
}
