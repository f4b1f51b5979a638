package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.utils.DVTPair;

/**
 * Holds a directive from the build file together with the full paths<br>
 * it resolves to.
 */
public class ResolvedDirective {

  private String directive;
  private List<DVTPair<String, List<String>>> fullPaths = new ArrayList<DVTPair<String, List<String>>>();
  private boolean isFromPrepend;
  private boolean hasWildcard;
  private boolean isInexistentPath;

  /**
   * Basic constructor. Takes in a directive eg: '+incdir+myDv'.
   *
   * @param directive the directive text
   */
  public ResolvedDirective(String directive) {
    this.directive = directive;
    // hasWildcard keeps its default of false.
    this.isFromPrepend = false;
    this.isInexistentPath = false;
  }

  public ResolvedDirective(String directive, boolean isPrepend) {
    this.directive = directive;
    // isInexistentPath keeps its default of false.
    this.isFromPrepend = isPrepend;
    this.hasWildcard = false;
  }

  public String getDirective() {
    return directive;
  }

  public void setDirective(String directive) {
    this.directive = directive;
  }

  public List<DVTPair<String, List<String>>> getFullPaths() {
    return fullPaths;
  }

  /**
   * Add a single full path for the given key.
   *
   * @param key the key of the entry
   * @param fullPathValue the full path
   */
  public void addFullPath(String key, String fullPathValue) {
    List<String> fullPathsList = new ArrayList<String>();
    fullPathsList.add(fullPathValue);
    fullPaths.add(new DVTPair<String, List<String>>(key, fullPathsList));
  }

  public void addFullPath(String key, List<String> fullPathValues) {
    // Any list-valued path marks the directive as a wildcard, even when nothing matched.
    hasWildcard = true;

    // add one entry per each matching directory
    List<String> fullPathsList = new ArrayList<String>();
    if (fullPathValues.isEmpty())
      fullPathsList.add(null);
    else
      fullPathsList.addAll(fullPathValues);
    fullPaths.add(new DVTPair<String, List<String>>(key, fullPathsList));
  }

  public boolean isFromPrepend() {
    return isFromPrepend;
  }

  public boolean hasWildcard() {
    return hasWildcard;
  }

  public boolean isInexistentPath() {
    return isInexistentPath;
  }

  public void setInexistentPath(boolean isInexistentPath) {
    this.isInexistentPath = isInexistentPath;
  }


  /**
   * Create a new directive object from an existing one, just changing the directive name
   *
   * @param newDirective the new directive name
   * @return the copy with the new directive name
   */
  public ResolvedDirective createDirectiveFromDirectiveName(String newDirective) {
    ResolvedDirective copyDirPath = new ResolvedDirective(newDirective, this.isFromPrepend);
    copyDirPath.hasWildcard = this.hasWildcard;
    // The outer list is copied, but the pairs and their path lists are shared with the source.
    copyDirPath.fullPaths = new ArrayList<DVTPair<String, List<String>>>(this.fullPaths);
    copyDirPath.isInexistentPath = this.isInexistentPath;
    return copyDirPath;
  }



}
