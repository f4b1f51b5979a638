package ro.evvono.dvt.ui.preferences.language;

import java.util.Arrays;

/**
 * Class to represent symbols included in the a table.
 * Designed to be generic: it takes the entries as a string array. 
 */
public class TableSymbol implements Comparable<TableSymbol> 
{
	/**
	 * The table info to be displayed.
	 */
	public String[] fSymbolInfo;
	
	/**
	 * Constructor for the class.
	 * @param args Any number of Strings used to specify the values for all the symbol entries.
	 */
	public TableSymbol(String... args)
	{
		// The array is stored as given, not copied, so a caller's array and this symbol share
		// changes.
		fSymbolInfo = args;
	}
	
	/**
	 * Returns the text of the given column.
	 * @return the text of the given column.
	 */

	public String getColumnText(int ind)
	{
		return fSymbolInfo[ind];
	}
	
	/**
	 * Sets the text of the given column.
	 */
	public void setColumnText(int ind, String text)
	{
		fSymbolInfo[ind] = text;
	}
	
	/*
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(TableSymbol other) {
		if (other instanceof TableSymbol == false) {
			return -1;
		} else {
			// Compares other against this, so sorting gives descending order by column 0, e.g. "b"
			// before "a". Column 0 must not be null.
			return other.getColumnText(0).compareTo(getColumnText(0));
		}
	}
	
	
	@Override
	public String toString() {
		return "TableSymbol [" //$NON-NLS-1$
				 + "fSymbolInfo=" + Arrays.toString(fSymbolInfo) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}


}
