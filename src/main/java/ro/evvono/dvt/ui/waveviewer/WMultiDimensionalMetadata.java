package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Metadata for a certain aggregate (structure or record)
 * or a member of the aggregate (being the aggregate element itself if it is
 * pure bit vector/enum).
 * 
 */
public class WMultiDimensionalMetadata
{
	/**
	 * The name of the element
	 */
	private String name;
	/**
	 * Index corresponding to starting point in case
	 * of bit-vector signals.
	 */
	private int startIndex;
	/**
	 * Index corresponding to ending point in case
	 * of bit-vector signals.
	 */
	private int endIndex;

	/**
     * Flag to store if the multidimensional data structure represents a struct.
     */
    private boolean isStruct = true;
	/**
	 * List of members metadata in case the element is an aggregate.
	 */
	private List<WMultiDimensionalMetadata> members;


	/**
	 * The dimensions of the signal. This is a list with dimensions,
	 * each dimension in the list is on the same level and is separated by ","
	 * <p>b.ex: an array signal that has 3 values on 2 dimensions content
	 * of this attribute is 3,3</p>
	 */
	private String dimensions = "";
	/**
	 * Optional attribute that contains enum members with their integer value
	 * in case the multi-dimensional element metadata is an enumeration.
	 */
	private Map<String, String> enumItems;

	/**
	 * Constructor that creates metadata information for aggregate
	 * with no endianness mentioned: assuming Big_Endian in that case.
	 * 
	 * @param name
	 *      the full name of the element
	 * @param startIndex
	 *      the start index of the element (from the left)
	 * @param endIndex
	 *      the end index of the element (from the right)
	 * @param members
	 *      list of aggregate members metadata
	 */
	public WMultiDimensionalMetadata(String name, int startIndex, int endIndex, 
			List<WMultiDimensionalMetadata> members) {
		this.name = name;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.members = members;
	}

	/**
     * Constructor that creates metadata information that states
     * whether the element is a struct.
     *
     * @param name
     *      the full name of the element
     * @param startIndex
     *      the start index of the element (from the left)
     * @param endIndex
     *      the end index of the element (from the right)
     * @param members
     *      list of aggregate members metadata
     * @param isStruct
     *      the information if the complex signal represents a struct or not
     */
    public WMultiDimensionalMetadata(String name, int startIndex, int endIndex,
            List<WMultiDimensionalMetadata> members, boolean isStruct) {
        this.name = name;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.members = members;
        this.isStruct = isStruct;
    }

	/**
	 * Constructor that creates metadata for an enum values.
	 * 
	 * @param name
	 *      the full name of the element
	 * @param startIndex
	 *      the start index of the element (from the left)
	 * @param endIndex
	 *      the end index of the element (from the right)
	 * @param members
	 *      list of aggregate members metadata
	 * @param enumItems
	 * 	    enum items
	 */
	public WMultiDimensionalMetadata(String name, int startIndex, int endIndex, 
			List<WMultiDimensionalMetadata> members, Map<String, String> enumItems) {
		this.name = name;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		// Only this enum constructor realigns members; members already inside the range keep their
		// indexes.
		this.members = alignMembersIndexes(members);
		this.enumItems = enumItems;
	}

	/**
	 * Shifts the indexes of the members that fall outside the index range of this element
	 * by the start index of this element.
	 * <p>
	 * The members already inside the range are returned as they are.
	 * </p>
	 * 
	 * @param members
	 * 		All the members of the struct
	 * @return the list with the shifted members and the members already inside the range
	 */
	private List<WMultiDimensionalMetadata> alignMembersIndexes(List<WMultiDimensionalMetadata> members) {
		List<WMultiDimensionalMetadata> newMembers = new ArrayList<>();
		for (WMultiDimensionalMetadata member : members) {
			int memberStartIndex = member.getStartIndex();
			int memberEndIndex = member.getEndIndex();

			// Descending range of this element with the member outside of it
			if(startIndex >= endIndex && (startIndex < memberStartIndex || memberEndIndex < endIndex)) {
				int dif = startIndex - endIndex;
				memberStartIndex = startIndex - dif + memberStartIndex;
				memberEndIndex = startIndex - dif + memberEndIndex;
				newMembers.add(new WMultiDimensionalMetadata(member.getName(), 
						memberStartIndex, memberEndIndex, member.getMembers(), member.getEnumItems()));
				continue;
			}
			// Ascending range of this element with the member outside of it
			if (startIndex <= endIndex && (startIndex > memberStartIndex || memberEndIndex > endIndex)) {
				memberStartIndex = startIndex + memberStartIndex;
				memberEndIndex = startIndex + memberEndIndex;
			} else {
				// Members already inside this element's range are kept as they are.
				newMembers.add(member);
				continue;
			}

			newMembers.add(new WMultiDimensionalMetadata(member.getName(), 
					memberStartIndex, memberEndIndex, member.getMembers(), member.getEnumItems()));
		}
		return newMembers;
	}

	/**
     * @return the name of the signal metadata
     */
    public String getName() {
        return name;
    }

    /**
     * Set the start index 
     * 
     * @param startIndex
     * 			the new start index
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Set the end index
     * 
     * @param endIndex
     * 			the new end index
     */
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * @return the starting bit index of the item metadata
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * @return the ending bit index of the item metadata
     */
    public int getEndIndex() {
        return endIndex;
    }

    /**
     * @return the width of the item metadata in bits
     */
    public int getBitWidth() {
    	// Width is the same for either direction, e.g. [7:0] and [0:7] are both 8 bits.
    	if (endIndex > startIndex) {
    		return endIndex - startIndex + 1;
    	} else {
    		return startIndex - endIndex + 1;
    	}
    }

    public List<WMultiDimensionalMetadata> getMembers()
    {
        return members;
    }

    /**
     * @return true if the element has any members
     */
    public boolean hasMembers()
    {
        // Throws if members was given as null.
        return !members.isEmpty();
    }

    /**
     * Gets the aggregate member metadata value.
     * 
     * @param name
     *      the full name of the field/signal we want to look for and return
     * @return the metadata for the desired member or null if it has not been found
     */
    public WMultiDimensionalMetadata getMember(String name) {
        if (name == null) {
            return null;
        }
        
        /*
         * Iterate the members to find the one with the full given name
         */
        Iterator<WMultiDimensionalMetadata> iterator = members.iterator();
        while (iterator.hasNext()) {
            WMultiDimensionalMetadata member = iterator.next();
            // Matching is on the exact full name; the first match wins when names repeat.
            if (name.equals(member.name)){
                return member;
            }
        }
        
        return null;
    }

	@Override
	public String toString() {
		return "field_name: " + name + " | start_index: " + startIndex + " | " 
				+ "end_index: " + endIndex + System.lineSeparator();
	}

	/**
	 * Check if the metadata is a enum.
	 * @return - true if the metadata is a enum, else false
	 */
	public boolean isEnum() {
		// A null or empty enum map both count as not an enum.
		if (enumItems == null || enumItems.isEmpty()) {
			return false;
		}
		return true;
	}

	public Map<String, String> getEnumItems() {
		return enumItems;
	}

	public void setEnumItems(Map<String, String> enumItems) {
		this.enumItems = enumItems;
	}

    /**
     * Check if the current information represents the information 
     * of a struct or not.
     * 
     * @return the information if this data structure represents a struct or not.
     */
    public boolean isStruct() {
        return isStruct;
    }

    public String getDimensions() {
        return dimensions;
    }

    public void setDimensions(String dimensions) {
        this.dimensions = dimensions;
    }

}
