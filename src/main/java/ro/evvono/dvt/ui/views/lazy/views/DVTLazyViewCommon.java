package ro.evvono.dvt.ui.views.lazy.views;

import java.util.EnumSet;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.IFilterableView;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * Shared base for lazy views; the filtering queries all go through the filter registered under
 * DEFAULT_FILTER_ID.
 */
public abstract class DVTLazyViewCommon extends ViewPart
implements IFilterableView, IDVTView, IDVTLazyView, IRfFilterableTreeAccessor, ISelectionProvider
{
   /**
    * The default filter ID, used to categorize the filters
    */
   public static final String DEFAULT_FILTER_ID = "default-filter";
   /**
    * The default tree id, used to distinguish the tree/filter pairs
    */
   public static final String DEFAULT_TREE_ID = "default-tree";

   /**
    * What kind of view it is
    */
   public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(
      ViewKind.DYNAMIC_ELEMENT_INFORMATION,
      ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS,
      ViewKind.CAN_HANDLE_GUI_FILTERS
  );


   @Override
   public UpdateJob getUpdateJob() {
      return null;
   }

   @Override
   public boolean isFiltered() {
      // With no default filter, as before creation or after dispose, the view counts as
      // unfiltered.
      TextFilterObject filterObject = getTextFilterObject(DEFAULT_FILTER_ID);
      if (filterObject == null) {
         return false;
      }

      return filterObject.isFiltered();
   }

   @Override
   public StringMatcher[] getTreeSearchSegments() {
      TextFilterObject filterObject = getTextFilterObject(DEFAULT_FILTER_ID);
      if (filterObject == null) {
         // Empty arrays instead of null let callers loop over segments and strictness without
         // checks; the two arrays are meant to line up by index.
         return new StringMatcher[0];
      }

      return filterObject.getSearchSegments();
   }

   @Override
   public boolean[] getTreeSearchStrictness() {
      TextFilterObject filterObject = getTextFilterObject(DEFAULT_FILTER_ID);
      if (filterObject == null) {
         return new boolean[0];
      }

      return filterObject.getSearchTextStrictness();
   }

   /**
    * This method will return the text filter object which contains a specific filter.
    *
    * @param filterId The id of the filter for which we need the filter object.
    * @return The {@link TextFilterObject} associated to the given filter id.
    */
   abstract protected TextFilterObject getTextFilterObject(String filterId);

}
