package ro.evvono.dvt.ui.trace.connections.model;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Supplier;

import ro.evvono.dvt.model.reflection.semantic.extension.IHid;

/**
 * Class that holds the logic gathered from the Trace:<br>
 * <li> the drivers of each load.
 * <li> the drivers common to all loads.
 * 
 * @deprecated DO NOT USE
 */
@Deprecated
public class TCLogic {
	
	/** a linked map is used to keep the order in which the loads were added */
	private final Map<IHid,Collection<IHid>> loadDrivers = new LinkedHashMap<>(2);
	private final Collection<IHid> commonDrivers;
	
	/** a factory is used to get what kind of collection is used (list, set, ...) */
	private Supplier<Collection<IHid>> driversSupplier;

	/**
	 * The supplier decides the collection type for the common drivers and for each load's drivers,
	 * so a list keeps duplicates while a set drops them.
	 */
	public TCLogic(Supplier<Collection<IHid>> driversSupplier) {
		this.driversSupplier = driversSupplier;
		commonDrivers = driversSupplier.get();
	}
	
	public TCLogic() {
		driversSupplier = () -> (new LinkedHashSet<>(4));
		commonDrivers = driversSupplier.get();
	}
	
	public void addLoad(IHid load, Collection<IHid> drivers) {
		if (load == null || drivers == null)
			return;
		// Drivers of a load that is added again are merged into the existing collection instead of
		// replacing it.
		if (!loadDrivers.containsKey(load)) {
			loadDrivers.put(load, driversSupplier.get());
		}
		loadDrivers.get(load).addAll(drivers);
	}
	
	public Map<IHid, Collection<IHid>> getLoadDrivers() {
		return loadDrivers;
	}
	
	public boolean hasLoads() {
		return !loadDrivers.isEmpty();
	}

	public void addCommonDrivers(Collection<IHid> drivers) {
		if (drivers == null)
			return;
		commonDrivers.addAll(drivers);
	}
	
	public Collection<IHid> getCommonDrivers() {
		return commonDrivers;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Logic: ").append(loadDrivers).append(" | ").append(commonDrivers).toString();
	}

}
