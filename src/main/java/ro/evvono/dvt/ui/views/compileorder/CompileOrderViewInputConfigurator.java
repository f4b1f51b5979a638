/*
 * Carries the search settings for one compile order query (project, per-segment matchers and
 * strictness flags, display options, owning view and an optional map of parsed files) and answers
 * whether the query was canceled. It can be built directly from view settings, or from a symbol
 * collector configurator, which BaseCompileOrderViewContributor.getSymbolsPrerequisites does
 * before passing it to getInput.
 */
package ro.evvono.dvt.ui.views.compileorder;

import java.util.Map;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.symbolcollector.BaseSymbolInputConfigurator;
import ro.evvono.dvt.symbolcollector.SymbolCollectorConfigurator;
import ro.evvono.dvt.ui.views.UpdateJob;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.utils.StringMatcher;

public class CompileOrderViewInputConfigurator extends BaseSymbolInputConfigurator {

	private final IProject fProject;
	private final StringMatcher[] fSearchSegments;
	private final boolean[] fSearchStrictness;
	private final boolean fShowLanguageNameAsRoot;
	private final boolean fShowFilesWithErrors;
	private final IRfFilterableTreeAccessor fView;
	private final Map<String, BCFileInstance> fParsedBCFiles;

	/**
	 * Same as the full constructor, but with no parsed-file map, so getParsedBCFiles returns null.
	 */
	public CompileOrderViewInputConfigurator(final IProject project,
							  				 final StringMatcher[] segmentMatchers,
											 final boolean[] areSegmentsStrict,
											 final boolean showLanguageNameAsRoot,
											 final boolean hasShowFilesWithErrors,
											 final IRfFilterableTreeAccessor view) {
		this(project, segmentMatchers, areSegmentsStrict, showLanguageNameAsRoot, hasShowFilesWithErrors, view, null);
	}

	/**
	 * The arrays and map are stored by reference, so later changes by the caller are seen here.
	 */
	public CompileOrderViewInputConfigurator(final IProject project,
							  				 final StringMatcher[] segmentMatchers,
											 final boolean[] areSegmentsStrict,
											 final boolean showLanguageNameAsRoot,
											 final boolean hasShowFilesWithErrors,
											 final IRfFilterableTreeAccessor view,
											 final Map<String, BCFileInstance> parsedBCFiles) {

		this.fProject = project;
		this.fSearchSegments = segmentMatchers;
		this.fSearchStrictness = areSegmentsStrict;
		this.fShowLanguageNameAsRoot = showLanguageNameAsRoot;
		this.fShowFilesWithErrors = hasShowFilesWithErrors;
		this.fView = view;
		this.fParsedBCFiles = parsedBCFiles;
	}

	/**
	 * Maps a symbol query onto a single search segment: the query pattern matcher, with project
	 * and view taken from the superclass.
	 */
	protected CompileOrderViewInputConfigurator(final SymbolCollectorConfigurator symbolConfigurator) {

		super(symbolConfigurator);

		this.fProject = super.getProject();
		this.fSearchSegments = new StringMatcher[] {super.getQueryPatternMatcher()};
		// A new boolean array holds false, so the single segment is not strict.
		this.fSearchStrictness = new boolean[1];
		this.fShowLanguageNameAsRoot = false;
		this.fShowFilesWithErrors = false;
		this.fView = super.getView();
		this.fParsedBCFiles = null;
	}

	public StringMatcher[] getSearchSegments() {
		return fSearchSegments;
	}

	public boolean[] getSearchStrictness() {
		return fSearchStrictness;
	}

	@Override
	public IProject getProject() {
		return fProject;
	}

	public boolean isShowLanguageNameAsRootElement() {
		return fShowLanguageNameAsRoot;
	}

	public boolean hasShowFilesWithErrors() {
		return fShowFilesWithErrors;
	}

	@Override
	public IRfFilterableTreeAccessor getView() {
		return fView;
	}

	public Map<String, BCFileInstance> getParsedBCFiles() {
		return fParsedBCFiles;
	}

	/**
	 * Returns null when no view was given.
	 */
	public UpdateJob getUpdateJob() {

		if (fView == null) {
			return null;
		}

		return fView.getUpdateJob();
	}

	public boolean isCanceled() {
		// True if either the view's update job or the symbol collection reports cancellation.
		return ViewsUtils.isCanceled(getUpdateJob()) || isSymbolCollectionCanceled();
	}

}
