package ro.evvono.dvt.ai.model.adapters;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes an enum as its {@link IStringRepresentableEnum#getValue()} string and reads it back with
 * {@link EnumHelper#fromString(Class, String)}; null stays null.
 */
public class EnumTypeAdapter<E extends Enum<E> & IStringRepresentableEnum> extends TypeAdapter<E> {
	
	private final Class<E> enumClass;
	
	public EnumTypeAdapter(final Class<E> enumClass) {
		this.enumClass = enumClass;
	}

	@Override
	public void write(final JsonWriter out, final E value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}
		out.value(value.getValue());
	}

	@Override
	public E read(final JsonReader in) throws IOException {
		// A JSON null is consumed and returned as null, so EnumHelper never sees it.
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		// Any other token is read as a string; a number token is taken as its text.
		return EnumHelper.INSTANCE.fromString(enumClass, in.nextString());
	}
}
