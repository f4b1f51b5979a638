/*
 * Keeps per-variable lists of earlier used values for the template wizard, stored as XML in a
 * template-history.xml file under the project's .dvt folder. loadHistory has to run first: it
 * remembers the project path that saveHistory later writes to and merges the stored lists into
 * memory. Values are pushed newest first, read back with popFromHistory, and keys match without
 * regard to case.
 */
package ro.evvono.dvt.wizards.templatecomponents;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.XMLParser;

public class TemplateHistory {
  
  /**
   * Set by loadHistory for any non-null path and reused by saveHistory to build the destination
   * file.
   */
  private String fProjectPath;
  
  /**
   * Keys are lowercased on put, get and containsKey, so "Template_Path" and "template_path" name
   * one list; entrySet is not overridden, but the stored keys are already lowercase.
   */
  private final Map<String,List<String>> fHistory = new HashMap<String,List<String>>() {
    @Override
    public List<String> put(String key, List<String> value) {
      return super.put(key.toLowerCase(), value);
    }
    @Override
    public List<String> get(Object key) {
      return super.get(key.toString().toLowerCase());
    }
    
    @Override
    public boolean containsKey(Object key) {
      return super.containsKey(key.toString().toLowerCase());
    }
    
    @Override
    public Set<String> keySet() {
      return super.keySet().stream().map(x -> x.toLowerCase()).collect(Collectors.toSet());
    }
  };
  
  /**
   * Returns false for a null path, a missing file or a read error; entries already in memory are
   * kept, and each loaded key replaces its own list.
   */
  public boolean loadHistory(String projectPath) {
    
    if(projectPath==null)
      return false;
    
    fProjectPath = projectPath;
    XMLParser parser = new XMLParser("attributes");
    try {
      
      File src = new File(projectPath
          + File.separator
          + ".dvt"
          + File.separator
          + "template-history.xml");
      parser.load(src.getAbsolutePath());
      Map<String,String[]> items = parser.getAllArrayItems();
      for(Map.Entry<String, String[]> entry : items.entrySet()) {
        LinkedList<String> list = new LinkedList<>();
        // Items keep their file order, so the value stored first stays first.
        for(String item : entry.getValue()) {
          list.addLast(item);
        }
        fHistory.put(entry.getKey(),list);
      }
      
    } catch (FileNotFoundException e) {
      /*
       * First time when the history is going to be saved,
       * so no sense to log anything
       */
      return false;
    } catch(IOException e) {
      return false;
    }
    
    return true;
  }
  
  public List<String> getAllHistory(String variableName) {
    if(variableName==null || variableName.isEmpty()) {
      return null;
    }
    
    if(fHistory.containsKey(variableName)) {
      return fHistory.get(variableName);
    }
    return null;
  }
  
  public void replace(String key, List<String> value) {
    if(value==null || key==null)
      return;
    
    fHistory.put(key, value);
  }
  
  /**
   * 
   * Push the value provided in the history
   * 
   * @param variableName variablename
   * @param replacementName replacement name
   */
  public void pushToHistory(String variableName, String replacementName) {
    // Null or empty names and values are ignored.
    if(variableName==null || replacementName==null || 
        variableName.isEmpty() || replacementName.isEmpty()) {
      return;
    }
    if(fHistory.containsKey(variableName)) {
      List<String> list = fHistory.get(variableName);
      // A value already in the list is not added again and keeps its place; a new value goes to
      // the front.
      if(!list.contains(replacementName)) {
        list.add(0,replacementName);
      }
    } else {
      List<String> l = new LinkedList<String>();
      l.add(0,replacementName);
      fHistory.put(variableName, l);
    }
  }
  
  /**
   * Returns the first, most recently pushed value without removing it; null when the name is empty
   * or unknown.
   */
  public String popFromHistory(String variableName) {
    
    if(variableName==null || variableName.isEmpty()) {
      return null;
    }
    
    if(fHistory.containsKey(variableName)) {
      return fHistory.get(variableName).get(0);
    }
    return null;
  }
  
  /**
   * Writes every list under its lowercase key and creates the file if it is absent; any failure is
   * logged, not thrown.
   */
  public void saveHistory() {
    
    try {
      
      XMLParser parser = new XMLParser("attributes");
      
      for(Map.Entry<String, List<String>> entry: fHistory.entrySet()) {
        List<String> vars = entry.getValue();
        parser.put(entry.getKey(),vars.toArray(new String[vars.size()]));
      }
      
      File dest = new File(fProjectPath
          + File.separator
          + ".dvt"
          + File.separator
          + "template-history.xml");
      
      if(!dest.exists()) {
        dest.createNewFile();
      }
      
      parser.save(dest.getAbsolutePath());
    } catch(Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }
}
