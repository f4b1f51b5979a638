package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

/**
 * This interface exposes methods for getting information necessary for computing the values and
 * status of multi-dimensional elements (aggregate types which require more dimensions, such as
 * packed/unpacked arrays or an array of structs: unions/structs, classes) 
 * before drawing them in the waveform viewer.
 * <p>
 * Multi-dimensional elements contain scalar expandable elements as children
 * for the waveform viewer. For example: a struct holds as children all its members, which can 
 * be further divided in members or scalar signals.
 * </p>
 * 
 */
public interface IWaveViewerComputedMultiDimensionalElement {

    /**
     * @return the bit size of this element 
     */
    public int getBitSize();

    /**
     * Gets the multi-dimensional metadata for this element.
     * 
     * @param memberName
     *      original name of the element
     * @param isLittleEndian
     *      flag marking endianness for this element
     * @param widthOffset
     *      offset of upper limit for this element with respect to its parent element
     * @return the all necessary metadata for this element
     */
    public WMultiDimensionalMetadata getMultiDimensionalMetadata(String memberName, boolean isLittleEndian, int widthOffset);
    
    /**
     * Gets the Big_Endian members metadata for this element.
     * 
     * @param memberName
     *      name of element
     * @param widthOffset
     *      offset of upper limit for this element with respect to its parent element
     * @return the Big_Endian members metadata of this element
     */
    public List<WMultiDimensionalMetadata> getBigEndianMembersMetadata(String memberName, int widthOffset);
    
    /**
     * Gets the Little_Endian members metadata for this element.
     * 
     * @param memberName
     *      name of element
     * @param widthOffset
     *      offset of upper limit for this element with respect to its parent element
     * @return the Little_Endian members metadata of this element
     */
    public List<WMultiDimensionalMetadata> getLittleEndianMembersMetadata(String memberName, int widthOffset);
    
}
