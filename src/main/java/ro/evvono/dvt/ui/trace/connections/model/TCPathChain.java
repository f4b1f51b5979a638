package ro.evvono.dvt.ui.trace.connections.model;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.NotNull;

/**
 * Structure used to store the path starting from a queried source.
 * 
 *
 */
public class TCPathChain {

    public static class TCPathLink {
        public TCPathPoint cause, effect;
        
        public TCPathLink(TCPathPoint cause, TCPathPoint effect) {
            this.cause = cause;
            this.effect = effect;
        }

        public TCPathPoint getEffect() {
            return effect;
        }

        public TCPathPoint getCause() {
            return cause;
        }
        
        @Override
        public String toString() {
            return cause.toString();
        }
    }
    
    /**
     * Keyed by effect: each point has at most one incoming link, and the first link recorded for
     * an effect wins.
     */
    private Map<TCPathPoint, TCPathLink> links = new HashMap<TCPathPoint, TCPathLink>(); 

    /**
     * This will act as destructor the current object
     */
    public void clear() {
        links.clear();
    }
    
    /**
     * Checks if the initialize path served starts from nothing.
     */
    public boolean isEmpty() {
        return links.isEmpty();
    }
    
    /**
     * Gets the size of the chain regarding the number of elements in path.
     */
    public int size() {
        return links.size();
    }
    
    
    /**
     * Adds a link in the path chain, unless the effect is already linked.
     * @param effectPoint The point which is result of the action between the two
     * @param causePoint  The first node is the original source, the next Path points will refer to the previous TCPathPoint
     */
    public void addLink(TCPathPoint effectPoint, TCPathPoint causePoint) {
    	if (effectPoint == null)
    		return;
    	
        TCPathPoint potentialCause = causePoint;
        // An existing effect is left as it is, so a later path to the same point never replaces
        // the earlier cause.
        if (!links.containsKey(effectPoint)) {
            if (causePoint != null) {
                // The cause is replaced by the effect stored under the cause key when there is
                // one; with no link for it, the cause itself is kept.
                potentialCause = getEffectFromEffect(causePoint);
            }

            TCPathLink pair = new TCPathLink(potentialCause, effectPoint);
            links.put(effectPoint, pair);
        }
    }

    /**
     * Gets the cause linked to the given effect.
     */
    public TCPathPoint getCauseFromEffect(TCPathPoint effect) {
        TCPathLink pair = links.get(effect);
        if (pair != null)
            return pair.getCause();
        return null;
    }
    
    /**
     * Gets the lowest effect.
     */
    @NotNull
    public TCPathPoint getEffectFromEffect(TCPathPoint effect) {
        // A point that is not yet an effect maps to itself, so the result is never null for a
        // non-null argument.
        TCPathLink pair = links.get(effect);
        if (pair != null)
            return pair.getEffect();
        return effect;
    }

    public boolean hasEffect(TCPathPoint element) {
        return links.containsKey(element);
    }

    /**
     * Add all links from the provided TCPathChain to the previous existing ones.
     */
    public void addLinks(TCPathChain chain) {
        // Unlike addLink, entries from the other chain overwrite existing links with the same
        // effect.
        links.putAll(chain.links);
    }
}
