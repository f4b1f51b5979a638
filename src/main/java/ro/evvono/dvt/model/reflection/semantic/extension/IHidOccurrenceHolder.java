/*
 * Read-only access to an object's source occurrence and its line, offset and virtual offset,
 * including lookup by a long qualifier set.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

public interface IHidOccurrenceHolder {
	public boolean hasOccurrence(long qualifiersIntSet);

	public HidOccurrence getOccurrence();

	public HidOccurrence getOccurrence(long qualifiersIntSet);

	public int getLine();

	public int getOffset();

	public int getVirtualOffset();
}
