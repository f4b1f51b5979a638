/*
 * Component hierarchy diagram backed by a file. Its scene generator runs a parseXML phase, KNode
 * layout, then scene creation on this object. Unlike the wrapper-based diagrams it has no wrapper
 * and always reports LanguageKind.VLOG. Copies reuse the same project and file with a new config
 * and depth.
 */
package ro.evvono.dvt.diagrams.ch;

import java.io.File;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DFileDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class CHDiagram extends DFileDiagram {
	
	/**
	 * The parseXML phase replaces the model-driven first phase used by the wrapper-based diagrams;
	 * layout and scene creation are shared.
	 */
	private static final DGenerator.Builder<CHDiagram, CHDScene> SCENE_GENERATOR = DGenerator.Builder
			.input(CHDiagram.class)
		    .phase(CHPhases::parseXML)
			.phase(DPhases::layoutKNode)
			.phase(CHPhases::createCHDScene);
	
	private CHConfig config;
	private int depth;
	private CHUVMComponent topComponent;
	/**
	 * Starts as true for every instance, including copies, because getCopy does not pass its flag
	 * on.
	 */
	private boolean isExplicitVifConnections = true;
	
	private final static String EXTENSION = ".chd";
	private final static String PREFIX = "component_hierarchy_of_";

	public CHDiagram(IProject project, File file, CHConfig config, int depth) {
		// The file's name fills two of the superclass arguments, and the file itself is kept for
		// getFile.
		super(project, file.getName(), file.getName(), file);
		this.config = config;
		this.depth = depth;
	}

	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}
	
	/**
	 * Removes a trailing ".chd" and then a leading "component_hierarchy_of_". For example,
	 * "component_hierarchy_of_env.chd" gives "env", and "top.txt" is returned unchanged.
	 */
	private static String getNameFromFile(String file) {
		String name;
		if (file.endsWith(EXTENSION)) {
			name = file.substring(0, file.length() - EXTENSION.length());
		} else name = file;
		
		if (name.startsWith(PREFIX)) {
			name = name.substring(PREFIX.length());
		}
		
		return name;
	}

	@Override
	public int getDepth() {
		return depth;
	}
	
	@Override
	public CHConfig getConfig() {
		return config;
	}
	
	@Override
	public void setComponent(CHUVMComponent component) {
		this.topComponent = component;
	}
	
	@Override
	public CHUVMComponent getComponent() {
		return topComponent;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
	
	@Override
	public boolean isExplicitVifConnections() {
		return isExplicitVifConnections;
	}
	
	@Override
	public void setExplicitVifConnections(boolean isExplicitVifConnections) {
		this.isExplicitVifConnections = isExplicitVifConnections;
	}

	@Override
	public IDVTElementWrapper getWrapper() {
		return null;
	}
	
	@Override
	public ICHDiagram getCopy(CHConfig config, int depth, boolean isExplicitVifConnections) {
		// A null config falls back to this diagram's config; the isExplicitVifConnections argument
		// is not used.
		CHDiagram copy = new CHDiagram(getProject(), getFile(),
				config != null ? config : getConfig(), depth);
		return copy;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash and folds in config, depth and topComponent with the
		// usual 31 multiplier, matching the fields equals compares.
		int result = super.hashCode();
		result = prime * result + ((config == null) ? 0 : config.hashCode());
		result = prime * result + depth;
		result = prime * result + ((topComponent == null) ? 0 : topComponent.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass compares its own state first, and only then are this class's fields
		// checked.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CHDiagram other = (CHDiagram) obj;
		if (config == null) {
			if (other.config != null)
				return false;
		} else if (!config.equals(other.config))
			return false;
		if (depth != other.depth)
			return false;
		if (topComponent == null) {
			if (other.topComponent != null)
				return false;
		} else if (!topComponent.equals(other.topComponent))
			return false;
		return true;
	}
	
}
