package ro.evvono.dvt.ui.views.lazy.tree;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Cache holding the match results at the end of every slide. Once a new page is
 * requested, this class is queried for searching if the next element is found.
 * If the cache does not have a match for the next search, it will return the
 * next anchor and the next anchor's match.
 */
public class MatchCache {

    /** Cache of anchor to match. */
    private TreeMap<TreePath, TreePath> matchCache;

    /**
     * Result of a query to the MatchCache.
     */
    public class MatchCacheResult {

        /** Anchor from where the slide happened. */
        TreePath anchor;
        /** The anchor's match. */
        TreePath match;

        /** Next anchor - used to start searching if we dont have the match. */
        TreePath nextAnchor;
        /**
         * Next's anchor match - used to calculate the offset for the next search.
         */
        TreePath nextAnchorMatch;

        /**
         * Replaces the next anchor with a new one, keeping its match.
         * 
         * @param anchor
         *                   TreePath will replace the existing anchor
         */
        public void extendNextAnchor(TreePath anchor) {
            // remove the old next anchor
            matchCache.remove(nextAnchor);

            // add the new entry
            matchCache.put(anchor, nextAnchorMatch);

        }

        @Override
        public String toString() {
            StringBuilder res = new StringBuilder();

            // Shows the found pair then the next pair, with null for whichever pair was not set.
            res.append("[").append(anchor).append(" -> ").append(match).append("]");
            res.append("[").append(nextAnchor).append(" -> ").append(nextAnchorMatch).append("]");

            return res.toString();
        }

    }

    /**
     * Constructor.
     */
    public MatchCache() {
        this.matchCache = new TreeMap<TreePath, TreePath>();

    }

    /**
     * Constructor.
     *
     * @param comparator
     *                       the {@link TreePath} comparator
     */
    public MatchCache(Comparator<TreePath> comparator) {
        this.matchCache = new TreeMap<TreePath, TreePath>(comparator);

    }

    /**
     * Decides if the new slided node is cached or not. If it has a match in the
     * cache, the match will be returned; if it does not have a cached match, it
     * will give us the next anchor's match from where we can start the next search.
     * 
     * @param sliderStart
     *                        the start of the slide
     * @return wrapper containing the needed data
     */
    public MatchCacheResult nextMatch(TreePath sliderStart) {
        MatchCacheResult result = new MatchCacheResult();
        /*
         * a) if the closest anchor not after the sliderStart has a match that is not
         * before the sliderStart, return that anchor and its match;
         * b) otherwise return the next anchor after the sliderStart and its match,
         * used to start the next search.
         */
        /* get the greatest lower bound of the sliderStart */
        Map.Entry<TreePath, TreePath> anchorEntry = this.matchCache.floorEntry(sliderStart);

        // The floor anchor covers sliderStart only when its match lies at or after it; for example
        // anchor A1 with match M5 covers start S3 but not S7.
        if (anchorEntry != null && anchorEntry.getValue().compareTo(sliderStart) >= 0) {
            result.anchor = anchorEntry.getKey();
            result.match = anchorEntry.getValue();

            return result;
        }

        /* get the least node that is bigger than sliderStart */
        anchorEntry = this.matchCache.higherEntry(sliderStart);

        // An empty cache, or a start beyond every anchor, yields a result with all fields null.
        if (anchorEntry == null) {
            // we have nowhere to start from, we'll start from the newCursor
            return result;
        }

        result.nextAnchor = anchorEntry.getKey();
        result.nextAnchorMatch = anchorEntry.getValue();

        return result;
    }

    /**
     * Caches the anchor and the corresponding match.
     * 
     * @param newAnchor
     *                      the new anchor node
     * @param anchorMatch
     *                      the new match
     */
    public void put(TreePath newAnchor, TreePath anchorMatch) {

        // The cache holds at most about 8001 entries; when full the smallest anchor is evicted, so
        // matches near the top of the tree are lost first.
        if (matchCache.size() > 8000) {
            // remove the first element
            matchCache.pollFirstEntry();
        }

        matchCache.put(newAnchor, anchorMatch);
    }

    /**
     * Clears the cache.
     */
    public void clear() {
        matchCache.clear();
    }

    /**
     * Return the cache size.
     *
     * @return size of the cache as integer
     */
    public int getCacheSize() {
        return this.matchCache.size();
    }

    /**
     * Method that decides if a TreePath is contained in the cache. Method is used
     * for moving the navigation out of the search scope.
     *
     * @param newCursor
     *                      the path that will be checked for existence in the cache
     * @return true if the current slide match or if is a child or the match
     */
    public boolean checkMatch(TreePath newCursor) {
        /* get the greatest lower bound of the newSlider */
        Map.Entry<TreePath, TreePath> anchorEntry = this.matchCache.floorEntry(newCursor);

        // No anchor at or before the cursor means the cursor was never covered by a cached slide.
        if (anchorEntry == null) {
            return false;
        }
        // we need to check if the newSlider is part of the the match
        if ((anchorEntry.getValue().compareTo(newCursor) == 0)
                || (TreePath.isParent(newCursor, anchorEntry.getValue()))) {
            return true;
        }

        return false;

    }
}
