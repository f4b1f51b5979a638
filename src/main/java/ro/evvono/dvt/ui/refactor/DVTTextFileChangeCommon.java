/*
 * Shared base for text file changes that keeps, for each TextEdit, named categories of regions to
 * track. Edits are registered through the addEdit overloads with regions relative to the edit's
 * offset. performEdits rewrites them as absolute regions, and the getters then collect them across
 * all edits or for a single category. The tracked map holds state across these calls and is
 * emptied only by clearAbsoluteRegions.
 */
package ro.evvono.dvt.ui.refactor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

/**
 * Class that defines common methods and attributes of
 * DVTTextFileChange and DVTTextBufferChange
 */
public abstract class DVTTextFileChangeCommon extends TextFileChange
{
  /**
   * Maps each edit to its regions grouped by category; before performEdits the offsets are
   * relative to the edit, and afterwards they are absolute.
   */
  protected Map<TextEdit, Map<String, List<IRegion>>> tracked = new HashMap<TextEdit, Map<String,List<IRegion>>>();
  
  protected DVTTextFileChangeCommon(String name, IFile file)
  {
    super(name, file);
  }
  

  /**
   * Transforms tracking regions into absolute regions (while maintaining the categories)
   */
  protected void performEdits() throws MalformedTreeException
  {
    // update tracking from relative to absolute
    for(final Entry<TextEdit, Map<String, List<IRegion>>> entry : tracked.entrySet()) {
      final TextEdit ter = entry.getKey();
      final Map<String, List<IRegion>> trackedRelative = entry.getValue();
      // A LinkedHashMap keeps the categories in the order in which the relative map yields them.
      final Map<String, List<IRegion>> trackedAbsolute = new LinkedHashMap<String, List<IRegion>>();
      for(final Entry<String, List<IRegion>> entry2 : trackedRelative.entrySet()) {
          final String      category = entry2.getKey();
          final List<IRegion> tracks = new ArrayList<IRegion>();
      
        final List<IRegion> regions = entry2.getValue();
        for(final IRegion rrelative : regions) {
          // Only the offset is shifted; for example, an edit at offset 100 with a relative region
          // at offset 5 and length 3 gives an absolute region at offset 105 with length 3.
          final IRegion rabsolute = new Region(ter.getOffset() + rrelative.getOffset(), rrelative.getLength());
          tracks.add(rabsolute);
        }
        // Each category key is met once per relative map, so this creates a fresh list, and addAll
        // fills it with that category's converted regions.
        if(!trackedAbsolute.containsKey(category)) {
          trackedAbsolute.put(category, new ArrayList<IRegion>());
        }
        trackedAbsolute.get(category).addAll(tracks);  
      }
      // The key already exists, so put only replaces the value, which is not a structural change,
      // and the entrySet iteration stays valid.
      tracked.put(ter, trackedAbsolute);
    }
  }
  
  public void addEdit(TextEdit edit, IRegion track) throws MalformedTreeException
  {
    // A null track registers the edit without tracking anything for it.
    if(track != null) {
      Map<String, List<IRegion>> trackedMap = new LinkedHashMap<String, List<IRegion>>();
      ArrayList<IRegion> trackedList = new ArrayList<IRegion>(1);
      trackedList.add(track);
      // The single region becomes the only category for this edit, and it replaces any earlier
      // tracking for the same edit.
      trackedMap.put("", trackedList);
      tracked.put(edit, trackedMap);
    }
    // The single-argument addEdit is called last, so the edit is added to the change after its
    // tracking is recorded.
    addEdit(edit);
  }
  
  public void addEdit(TextEdit edit, Map<String, List<IRegion>> trackedMap) throws MalformedTreeException
  {
    // The given map is stored as it is and replaced by a new map in performEdits; a second call
    // for the same edit overwrites its earlier tracking.
    tracked.put(edit, trackedMap);
    addEdit(edit);
  }
  
  /**
   * Return tracked regions by ALL of the categories.
   */
  public Collection<IRegion> getAbsoluteRegions()
  {
    List<IRegion> result = new ArrayList<IRegion>();
    // Regions from every edit and every category are concatenated; the order across edits follows
    // the HashMap's iteration and is not fixed.
    for(final Map<String, List<IRegion>> artm : tracked.values()) {
      // Null or empty category maps and region lists are skipped, so an empty tracked map gives an
      // empty collection.
      if(artm == null || artm.isEmpty())
        continue;
      for(final List<IRegion> trl : artm.values()) {
        if(trl == null || trl.isEmpty())
          continue;
        result.addAll(trl);
      }
    }
    return result;
  }
  
  
  /**
   * Return tracked regions only by category.
   * @param category
   * @return
   */
  public Collection<IRegion> getAbsoluteRegionsByCategory(String category)
  {
    List<IRegion> result = new ArrayList<IRegion>();
    for(final Map<String, List<IRegion>> artm : tracked.values()) {
      if(artm == null || artm.isEmpty())
        continue;
      // An edit without this category, or with a null or empty list for it, adds nothing; an
      // unknown category gives an empty collection.
      if(artm.containsKey(category)) {
        final List<IRegion> trl = artm.get(category);
        if(trl == null || trl.isEmpty())
          continue;
        result.addAll(trl);
      }
    }
    return result;
  }

  /**
   * Clear all the tracked regions.
   */
  public void clearAbsoluteRegions()
  {
    tracked.clear();
  }
}
