// KIELER stand-in (de.cau.cs.kieler): the registry of layout algorithms, kept by ELK.
package de.cau.cs.kieler.kiml;

import java.util.Collection;

import org.eclipse.elk.alg.layered.options.LayeredMetaDataProvider;
import org.eclipse.elk.alg.layered.options.LayeredOptions;
import org.eclipse.elk.core.data.LayoutAlgorithmData;

public final class LayoutMetaDataService {

    private static final LayoutMetaDataService INSTANCE = new LayoutMetaDataService();

    private LayoutMetaDataService() {
    }

    public static LayoutMetaDataService getInstance() {
        return INSTANCE;
    }

    /** The algorithms ELK knows; each keeps a pool of algorithm instances. */
    public Collection<LayoutAlgorithmData> getAlgorithmData() {
        return elkService().getAlgorithmData();
    }

    /** ELK's registry, with the layered algorithm registered when the platform did not do it. */
    static synchronized org.eclipse.elk.core.data.LayoutMetaDataService elkService() {
        org.eclipse.elk.core.data.LayoutMetaDataService service = org.eclipse.elk.core.data.LayoutMetaDataService
                .getInstance();
        if (service.getAlgorithmData(LayeredOptions.ALGORITHM_ID) == null) {
            service.registerLayoutMetaDataProviders(new LayeredMetaDataProvider());
        }
        return service;
    }
}
