/*
 * Keeps the build configurations created for included build files as an ordered list plus a
 * pointer to the current one. addConfig appends a config and makes it current, and
 * setCurrentIncludedConfig can point elsewhere. getProjectPath and getBuildFilePath read from
 * whichever config is current and give null when there is none. shouldIncludeConfig turns true
 * once any config exists, and reset empties the list and clears the current config and the
 * generating flag.
 */
package ro.evvono.dvt.buildconfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.buildconfig.BuildConfigParser.InvocationState;

public class IncludeConfigHandler implements IBuildConfigParserConstants {
	
	private BuildConfig currentIncludedConfig;
	private List<BuildConfig> includedConfigs=new ArrayList<>(2);
	private boolean isGenerateing;
	private boolean isRecording;

	protected boolean isRecording() {
		return isRecording;
	}
	
	/**
	 * The paths go straight into the new config's fields, and appending keeps the list in the
	 * order the includes arrived.
	 */
	void addConfig(DirTok dirTok, String compilationRootConsideringMinusF, String buildFilePath, String projectPath) {
		BuildConfig config=new BuildConfig(dirTok,compilationRootConsideringMinusF);
		config.buildFilePath = buildFilePath;
		config.projectPath = projectPath;
		includedConfigs.add(config);
		// the current included file is always the last one
		currentIncludedConfig=config;
	}

	public List<BuildConfig> getIncludedConfigs() {
		return includedConfigs;
	}
	
	void setCurrentIncludedConfig(BuildConfig currentIncludedConfig) {
		this.currentIncludedConfig=currentIncludedConfig;
	}
	
	boolean shouldIncludeConfig() {
		return !includedConfigs.isEmpty();
	}
	
	/**
	 * Directives reported by shouldIgnoreDirective; isIn matches them as prefixes, so a directive
	 * that carries a value still counts.
	 */
	private static final List<String> IGNORED_DIRECTIVES = Arrays.asList(new String[]{
		"-top",
		"+nctop",
		"+xmtop",
	});
	
	boolean shouldIgnoreDirective(String fullDirective) {
		return isIn(fullDirective, IGNORED_DIRECTIVES);
	}
	
	/**
	 * Matches when fullDirective starts with a listed name and the next character, if there is
	 * one, is not a Java identifier part: "-top" and "-top work.tb" match "-top", while
	 * "-topmodule" is skipped because 'm' would continue the name.
	 */
	private boolean isIn(String fullDirective, List<String> directives) {
		for (String directive : directives) {
			if (fullDirective.startsWith(directive)) {
				if (fullDirective.length()!=directive.length()) {
					// Directive is a prefix of some other directive
					if (Character.isJavaIdentifierPart(fullDirective.charAt(directive.length()))) continue;
				}
				return true;
			}
		}
		return false;
	}
	
	
	
	/**
	 * The recording flag is left unchanged.
	 */
	public void reset() {
		includedConfigs.clear();
		currentIncludedConfig=null;
		isGenerateing=false;
	}

	public BuildConfig getCurrentIncludedConfig() {
		return currentIncludedConfig;
	}
	
	
	public boolean isGenerating() {
		return isGenerateing;
	}
	
	public void setGenerating(boolean isGenerateing) {
		this.isGenerateing=isGenerateing;
	}
	
	/**
	 * After addConfig this reads the most recently added config; it gives null before any config
	 * exists and after reset.
	 */
	public String getProjectPath() {
		return currentIncludedConfig==null ? null : currentIncludedConfig.projectPath;
	}
	
	public String getBuildFilePath() {
		return currentIncludedConfig==null ? null : currentIncludedConfig.buildFilePath;
	}
	
	public void setRecording(boolean isRecording) {
		this.isRecording=isRecording;
	}

	/**
	 * Data for one included build file: the directive token that started it, the compilation root
	 * in effect at that point, the paths set by addConfig, and an invocation state and token
	 * filled in through their setters.
	 */
	static class BuildConfig {
		DirTok startDirTok;
		private String buildFilePath;
		private String projectPath;
		String fCompilationRootConsideringMinusF;
		
		private InvocationState invocationState;
		public BuildConfigToken token;
		public BuildConfig(DirTok dirTok, String compilationRootConsideringMinusF) {
			startDirTok=dirTok;
			fCompilationRootConsideringMinusF=compilationRootConsideringMinusF;
		}
		
		public String getBuildFilePath() {
			return buildFilePath;
		}
		
		public void setBuildFilePath(String buildFilePath) {
			this.buildFilePath=buildFilePath;
		}
		
		public String getProjectPath() {
			return projectPath;
		}
		public void setProjectPath(String projectPath) {
			this.projectPath=projectPath;
		}
		
		public void setInvocationState(InvocationState invocationState) {
			this.invocationState = invocationState;
		}
		
		public InvocationState getInvocationState() {
			return invocationState;
		}
		
	}

}
