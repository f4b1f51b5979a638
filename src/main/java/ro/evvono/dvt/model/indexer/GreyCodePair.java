/*
 * Serializable record of one identifier occurrence: a file index with a line and a column.
 * Equality and hashing cover all three fields, so a set keeps one entry per distinct position.
 * Only the file index can change, which lets a merge renumber files.
 */
package ro.evvono.dvt.model.indexer;

import java.io.Serializable;

public class GreyCodePair implements Serializable {
    
    private static final long serialVersionUID = 1L;
    private int fFileIndex;
    private int fLine;
    private int fColumn;
    
    /**
     * Column comes before line, the reverse of the field order.
     */
    public GreyCodePair(int fileIndex, int column, int line) {
        this.fFileIndex = fileIndex;
        this.fColumn = column;
        this.fLine = line;        
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + fColumn;
        result = prime * result + fFileIndex;
        result = prime * result + fLine;
        return result;
    }



    @Override
    public boolean equals(Object element) {
        if(!(element instanceof GreyCodePair)) {
            return false;
        }else {
            GreyCodePair greyElement = (GreyCodePair) element;
            if((greyElement.fFileIndex == fFileIndex) && (greyElement.fLine == fLine) && (greyElement.fColumn == fColumn) ) {
                return true;
            }
            return false;
        }
    }

    /**
     * Change this only while the pair is in no hash set, since the hash depends on it.
     */
    public void setFileIndex(int fileIndex) {
        this.fFileIndex = fileIndex;        
    }
    
    public int getFileIndex() {
        return fFileIndex;
    }
    
    public int getLine() {
        return fLine;
    }
    
    public int getColumn() {
        return fColumn;
    }
    
}
