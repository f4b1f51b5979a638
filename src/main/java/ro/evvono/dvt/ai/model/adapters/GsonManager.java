/*
 * Registers an EnumTypeAdapter with a Gson builder for each of eight model enum types, so that
 * Gson reads and writes those enums through these adapters instead of its built-in enum handling.
 * INSTANCE holds no state, and configureGson changes only the builder it is given. It must run
 * before that builder's create() for the resulting Gson instance to use the adapters.
 */
package ro.evvono.dvt.ai.model.adapters;

import com.google.gson.GsonBuilder;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.LangId;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.ProblemsFromSelectedType;
import ro.evvono.dvt.ai.model.SnippetDependenciesOfSelectedType;
import ro.evvono.dvt.ai.model.SnippetOutlineOfSelectedType;
import ro.evvono.dvt.ai.model.SnippetSelectionType;

public enum GsonManager {
	
	INSTANCE;
	
	
	/**
	 * An enum type not listed here falls back to Gson's default name-based enum handling, so each
	 * new model enum needs a matching line.
	 */
	public void configureGson(final GsonBuilder gsonBuilder) {
		gsonBuilder.registerTypeAdapter(SnippetSelectionType.class, new EnumTypeAdapter<SnippetSelectionType>(SnippetSelectionType.class));
		gsonBuilder.registerTypeAdapter(SnippetOutlineOfSelectedType.class, new EnumTypeAdapter<SnippetOutlineOfSelectedType>(SnippetOutlineOfSelectedType.class));
		gsonBuilder.registerTypeAdapter(SnippetDependenciesOfSelectedType.class, new EnumTypeAdapter<SnippetDependenciesOfSelectedType>(SnippetDependenciesOfSelectedType.class));
		gsonBuilder.registerTypeAdapter(DependenciesExpansionStrategy.class, new EnumTypeAdapter<DependenciesExpansionStrategy>(DependenciesExpansionStrategy.class));
		gsonBuilder.registerTypeAdapter(ProblemsFromSelectedType.class, new EnumTypeAdapter<ProblemsFromSelectedType>(ProblemsFromSelectedType.class));
		gsonBuilder.registerTypeAdapter(LogSeverity.class, new EnumTypeAdapter<LogSeverity>(LogSeverity.class));
		gsonBuilder.registerTypeAdapter(LogTarget.class, new EnumTypeAdapter<LogTarget>(LogTarget.class));
		gsonBuilder.registerTypeAdapter(LangId.class, new EnumTypeAdapter<LangId>(LangId.class));
	}
}
