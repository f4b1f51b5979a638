package ro.evvono.dvt.diagrams.uml.model;

/**
 * an uml element that can be selected in diagram view
 */
public interface IUMLViewSelectable extends IUMLInspectViewSelectable {
}
