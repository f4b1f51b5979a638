package ro.evvono.dvt.ui.smartcopy.model;

/**
 * Interface for any object that can contain elements, either code elements, either other types of containers
 * 
 */
public interface ISCDesign {
}
