/*
 * Models a component diagram centred on one selected port. It keeps that port plus two lists of
 * visible source and destination ports, and the constructor seeds those lists according to the
 * config's action kind. The shared scene generator runs three phases on this object: building the
 * action diagram, KNode layout, then scene creation. setWrapper derives the wrapper path and
 * element name through the model, so the model must already be assigned; both constructors assign
 * it first. getCopy yields a plain CHDiagram2, so port selection, visible lists and containers do
 * not carry over to copies.
 */
package ro.evvono.dvt.diagrams.ch;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DGenerator;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.model.CHContainer;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class CHActionDiagram implements ICHDiagram {

	/**
	 * One builder is shared by all instances, and getSceneGenerator binds it to a single diagram
	 * with build(this); the phases are chained in the order declared here.
	 */
	private static final DGenerator.Builder<CHActionDiagram, CHDScene> SCENE_GENERATOR = DGenerator.Builder
			.input(CHActionDiagram.class)
			.phase(CHPhases::makeComponentActionDiagram)
			.phase(DPhases::layoutKNode)
			.phase(CHPhases::createCHDScene);

	private CHConfig config;
	private final ICHModel model;
	private final IProject project;
	private IDVTElementWrapper wrapper;
	/**
	 * Path of the wrapped element, as given by the model.
	 */
	private String wrapperPath;
	/**
	 * Name of the element this diagram is built for
	 */
	private String elementName;
	private int depth;
	private CHPort portSelection;
	private ArrayList<CHPort> visibleSources;
	private ArrayList<CHPort> visibleDestinations;
	private Set<CHContainer> containersForAction;

	private CHUVMComponent topComponent;

	/**
	 * The given lists are stored as they are, not copied, so adding the selected port below also
	 * changes the caller's list; a null list is replaced by a new empty one.
	 */
	public CHActionDiagram(IDVTElementWrapper wrapper, IProject project, ICHModel model, CHConfig config, int depth,
			CHPort portSelection, ArrayList<CHPort> visibleDestinatons, ArrayList<CHPort> visibleSources) {
		this.project = project;
		this.model = model;
		this.config = config;
		this.depth = depth;
		this.portSelection = portSelection;
		
		// use the given destinations list, or a new one
		if (visibleDestinatons != null)this.visibleDestinations = visibleDestinatons;
		else this.visibleDestinations = new ArrayList<CHPort>();

		// use the given sources list, or a new one
		if (visibleSources != null) this.visibleSources = visibleSources;
		else this.visibleSources = new ArrayList<CHPort>();

		//add selected port to the sources-destinations
		switch (config.getActionKind()){
			// With SHOW_DESTINATIONS the selected port joins the sources list, and with
			// SHOW_SOURCES the destinations list. Any other kind adds it to neither list, and a
			// matching port already present is not added again.
			case SHOW_DESTINATIONS:
				if (!isDuplicatePort(portSelection,this.visibleSources))
					this.visibleSources.add(portSelection);
				break;
			case SHOW_SOURCES:
				if (!isDuplicatePort(portSelection, this.visibleDestinations))
					this.visibleDestinations.add(portSelection);
				break;
				default: break;
		}
		// Runs last because setWrapper reads the model field set above.
		setWrapper(wrapper);
	}

	/**
	 * Builds from another diagram's depth, model, project and wrapper; portSelection and both
	 * visible lists stay null here.
	 */
	public CHActionDiagram(ICHDiagram diagram, CHConfig config) {
		this.config = config;
		this.depth = diagram.getDepth();
		this.model = diagram.getModel();
		this.project = diagram.getProject();
		setWrapper(diagram.getWrapper());
	}

	/**
	 * Two ports match when their names are equal and either path contains the other as a
	 * substring. For example, name "ap" with paths "env.agent" and "env.agent.mon" matches, while
	 * different names never match.
	 */
	public Boolean isDuplicatePort (CHPort portSelection, ArrayList<CHPort> arrayToUpdate){

		for (CHPort port : arrayToUpdate) {
			if (port.getName().equals(portSelection.getName()) &&
					(port.getPath().contains(portSelection.getPath()) || portSelection.getPath().contains(port.getPath()))) return true;
		}

		return false;
	}
	@Override
	public DGenerator<? extends DDiagram, ? extends DObject> getSceneGenerator() {
		return SCENE_GENERATOR.build(this);
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public String getTitle() {
		return wrapper != null ? model.getNameFor(wrapper.getRfElement()) : "";
	}

	@Override
	public String getName() {
		return elementName != null ? "UVM Components of " + elementName : "";
	}

	@Override
	public ICHModel getModel() {
		return model;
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
	public int getDepth() {
		return depth;
	}

	@Override
	public CHConfig getConfig() {
		return config;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return model.getLanguageKind();
	}

	@Override
	public IDVTElementWrapper getWrapper() {
		return wrapper;
	}

	public void setWrapper(IDVTElementWrapper wrapper) {
		this.wrapper = wrapper;
		// Called on every wrapper change, so wrapperPath and elementName always follow the current
		// wrapper.
		this.wrapperPath = model.getPath(wrapper, "");
		this.elementName = model.getNameFor(wrapper.getRfElement());
	}

	@Override
	public ICHDiagram getCopy(CHConfig config, int depth, boolean isExplicitVifConnections) {
		// A null config falls back to this diagram's config, and the copy is a CHDiagram2 built
		// only from wrapper, project, model, config and depth.
		CHDiagram2 copy = new CHDiagram2(getWrapper(), getProject(), getModel(), config != null ? config : getConfig(),
				depth, isExplicitVifConnections);
		return copy;
	}

	/**
	 * @return the portSelection
	 */
	public CHPort getPortSelection() {
		return portSelection;
	}

	/**
	 * @return the containersForAction
	 */
	public Set<CHContainer> getContainersForAction() {
		return containersForAction;
	}

	/**
	 * @param containersForAction set the element from model that can have action in
	 *                            current path based on their TLM ports
	 */
	public void setContainersForAction(Set<CHContainer> containersForAction) {
		this.containersForAction = containersForAction;
	}

	@Override
	public int hashCode() {
		// containersForAction is left out here although equals compares it; equal objects still
		// hash alike because equals checks every hashed field.
		return Objects.hash(config, depth, elementName, model, portSelection, project, topComponent, visibleDestinations, visibleSources, wrapper, wrapperPath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CHActionDiagram other = (CHActionDiagram) obj;
		// The lists and the set are compared by content, so two diagrams can stop being equal
		// after a visible list is modified.
		if (Objects.equals(config, other.config) && depth == other.depth && Objects.equals(elementName, other.elementName) && Objects.equals(model, other.model)
				&& Objects.equals(portSelection, other.portSelection) && Objects.equals(project, other.project)
				&& Objects.equals(topComponent, other.topComponent) && Objects.equals(visibleDestinations, other.visibleDestinations) && Objects.equals(visibleSources, other.visibleSources)
				&& Objects.equals(wrapper, other.wrapper) && Objects.equals(wrapperPath, other.wrapperPath)
				&& Objects.equals(containersForAction, other.containersForAction)) {
			return true;
		}
		return false;
	}

	public ArrayList<CHPort> getVisibleDestinatons() {
		return this.visibleDestinations;
	}

	/**
	 * Stores the given list itself; later changes to it show up in this diagram and in its hash.
	 */
	public void setVisibleDestinatons(ArrayList<CHPort> visibleDestinatons) {
		this.visibleDestinations = visibleDestinatons;
	}

	public ArrayList<CHPort> getVisibleSources() {
		return this.visibleSources;
	}

	public void setVisibleSources(ArrayList<CHPort> visibleSources) {
		this.visibleSources = visibleSources;
	}
}
