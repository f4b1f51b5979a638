package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.LanguageKind;

/**
 * Utility that contain methods which get specific implementations of the {@link IDVTViewContributor} interface
 * so the views can easily distinguish and take actions on different elements<br>
 * <br>
 * Invariances: 1. for a same wrapper there might be more than one corresponding view contributor<br>
 *              2. for a same languageKind there might be more than one corresponding view contributor<br>
 */
public abstract class DVTViewContributorsCommon {
	
  /**
   * May return null; every lookup below then yields an empty list or null.
   */
  protected abstract List<IDVTViewContributor> getAllContributors();
	
  // <------------------------------------------ VIEW CONTRIBUTORS --------------------------------------------->
	
@SuppressWarnings("unchecked")
  public <T extends IDVTViewContributor> List<T> getAllInstanceOf(Class<T> clazz) {
	  List<T> result = new ArrayList<>();
	  List<IDVTViewContributor> allContributors = getAllContributors();
	  if (allContributors == null)
	    return result;
	  for (IDVTViewContributor vc : allContributors)
	    if (clazz.isInstance(vc))
	      result.add((T) vc);
	  return result;
	}

@SuppressWarnings("unchecked")
public <T extends IDVTViewContributor> T getViewContributor(Object wrapper, Class<T> clazz) {
	  List<IDVTViewContributor> allContributors = getAllContributors();
	  if (allContributors == null)
	    return null;
	  for (IDVTViewContributor vc : allContributors)
	    if (clazz.isInstance(vc) && vc.adaptsTo(wrapper))
	      return (T) vc;
	  return null;
	}
	
@SuppressWarnings("unchecked")
  public <T extends IDVTViewContributor> T getViewContributor(LanguageKind languageKind, Class<T> clazz) {
	  List<IDVTViewContributor> allContributors = getAllContributors();
	  if (allContributors == null)
	    return null;
	  for (IDVTViewContributor vc : allContributors)
	    if (clazz.isInstance(vc) && vc.getLanguageKind() == languageKind)
	      return (T) vc;
	  return null;
	}

}
