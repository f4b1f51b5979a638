package ro.evvono.dvt.ui.editor.breadcrumb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Holds one serializer instance per language and serializer class, created on first request.
 */
public final class BreadcrumbSerializerRepo {

	private static final Map<LanguageKind, Map<Class<? extends IBreadcrumbSerializer>, IBreadcrumbSerializer>> SERIALIZERS = new ConcurrentHashMap<>();

	private BreadcrumbSerializerRepo() {
	}

	/**
	 * @return the serializer of the given class for the language, created with its no-argument
	 *         constructor the first time; null if it cannot be created
	 */
	public static IBreadcrumbSerializer getSerializer(LanguageKind language, Class<? extends IBreadcrumbSerializer> serializerClass) {
		// Both map levels are concurrent, so lookups and inserts need no lock.
		Map<Class<? extends IBreadcrumbSerializer>, IBreadcrumbSerializer> byClass = SERIALIZERS.computeIfAbsent(language,
				l -> new ConcurrentHashMap<>());
		IBreadcrumbSerializer serializer = byClass.get(serializerClass);
		if (serializer != null) {
			return serializer;
		}
		try {
			// Two threads may each create an instance here. putIfAbsent keeps the first one stored
			// and returns it to both callers, so each language holds one instance per class.
			serializer = serializerClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// A failed creation is not stored, so the next request tries again.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		IBreadcrumbSerializer previous = byClass.putIfAbsent(serializerClass, serializer);
		return previous != null ? previous : serializer;
	}
}
