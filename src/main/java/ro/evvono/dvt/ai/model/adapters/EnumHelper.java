package ro.evvono.dvt.ai.model.adapters;

public enum EnumHelper {
	
	INSTANCE;
	
	
	/**
	 * This method is useful to translate a {@link String} into an {@link Enum}.
	 */
	public <E extends IStringRepresentableEnum> E fromString(Class<E> enumClass, final String text) {
		// Matching ignores case and compares against each constant's getValue(), not its Java
		// name; the first match in declaration order wins.
		for (final E enumConstant : enumClass.getEnumConstants()) {
			if (text.equalsIgnoreCase(enumConstant.getValue())) {
				return enumConstant;
			}
		}
		
		// Unknown text throws rather than returning null; a null text throws NullPointerException
		// on the first constant instead.
		throw new IllegalArgumentException("Unknown " + enumClass.getSimpleName() + ": " + text);
	}
}
