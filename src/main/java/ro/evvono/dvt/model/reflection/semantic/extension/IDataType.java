package ro.evvono.dvt.model.reflection.semantic.extension;

public interface IDataType {

	/**
	 * @return the offset where the dataType definition starts in the file 
	 */
	default int getOffset() {
		// -1 means the offset is unknown; implementations that know where the definition starts
		// override this.
		return -1;
	};

	default boolean isEscaped() {
		return false;
	}

	default IHidHolder getParamValuesHolder() {
		return null;
	}
	default String getNetType() {
		return null;
	}

	default boolean hasImplicitType() {
		return false;
	}

	default boolean hasPackedDimension() {
		return false;
	}

	/**
	 * Get the sign of the data type.
	 */
	default byte getSign() {
		// The default sign is 0. Other values are defined by implementations.
		return 0;
	}

	/**
	 * Get value that defines if this is a normal data types or a virtual interface data type.
	 */
	default boolean isVirtualInterface() {
		return false;
	}
}
