/*
 * Adds many positions to a document category at once. Without a lock object, it adds each position
 * through the inherited single-position call. With a lock, it works under that lock instead: it
 * reads the start-ordered and end-ordered position maps by reflection, merges the new positions
 * into fresh lists, sorts them, and swaps them in.
 */
package ro.evvono.dvt;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.filebuffers.SynchronizableDocument;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

@SuppressWarnings("restriction")
public class DVTSynchronizableDocument extends SynchronizableDocument implements IDocument {
	public DVTSynchronizableDocument() {
		super();
	}
	
	public DVTSynchronizableDocument(String content) {
		super();
		// Both the store and the line tracker get the content, so that line lookups match the
		// text.
		getStore().set(content);
		getTracker().set(content);
	}
	
	public void addPositions(String category, Collection<Position> positions) throws Exception {
		if(category == null)
			throw new BadPositionCategoryException();
		
		Object lockObject = getLockObject();

		if (lockObject == null) {
			for(Position p : positions)
				super.addPosition(category, p);
		} else {
			synchronized(lockObject) {							
				// The three hops count from the runtime class, so they reach the class that holds
				// the maps only for an instance of exactly this class.
				Class<?> docClass = this.getClass().getSuperclass().getSuperclass().getSuperclass();
				
				Field fPositionsField = docClass.getDeclaredField("fPositions");
				fPositionsField.setAccessible(true);
				@SuppressWarnings("unchecked")
				Map<String, List<Position>> fPositions = (Map<String, List<Position>>) fPositionsField.get(this);

				Field fEndPositionsField = docClass.getDeclaredField("fEndPositions");
				fEndPositionsField.setAccessible(true);
				@SuppressWarnings("unchecked")
				Map<String, List<Position>> fEndPositions = (Map<String, List<Position>>) fEndPositionsField.get(this);		
			
				List<Position> startPositions = fPositions.get(category);
				// If the category is missing from either map, the whole batch is rejected before
				// anything changes.
				if (startPositions == null) {
					throw new BadPositionCategoryException();
				} else {
					List<Position> endPositions = fEndPositions.get(category);
					
					if(endPositions == null)
						throw new BadPositionCategoryException();
					
					// store sorted copies of the position lists instead of modifying them in place
					startPositions = new ArrayList<>(startPositions.size() + positions.size());
					endPositions = new ArrayList<>(endPositions.size() + positions.size());
					
					startPositions.addAll(fPositions.get(category));
					startPositions.addAll(positions);
					
					endPositions.addAll(fEndPositions.get(category));
					endPositions.addAll(positions);
					
					startPositions.sort(new Comparator<Position>() {
						@Override
						public int compare(Position o1, Position o2) {
							// Sorts by start offset; for offsets 10 and 4 this returns 6, so 4
							// comes first.
							return o1.offset - o2.offset;
						}
					});
					
					endPositions.sort(new Comparator<Position>() {
						@Override
						public int compare(Position o1, Position o2) {
							// Sorts by end offset: offset 5 with length 3 ends at 8, so it comes
							// before offset 2 with length 10, which ends at 12.
							return (o1.offset + o1.length) - (o2.offset + o2.length);
						}
					});
					
					// Both lists are fully built before either map entry is replaced, so the two
					// entries change together while the lock is held.
					fPositions.put(category, startPositions);
					fEndPositions.put(category, endPositions);
				}		
			}
		}
	}
}
