/*
 * Checks that removing the lazy filters of folder src from set All also drops the nested src/a but
 * keeps src2.
 */
package ro.evvono.dvt.resourcefilters.lazyfilters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Removing the lazy filters of a folder from the model (no backing file).
 */
class LazyResourcesModelTest {

	@Test
	void removingFolderKeepsSiblingWithSamePrefix() {
		LazyResourcesModel model = new LazyResourcesModel(Collections.emptyList());
		model.addFilter("All", "  -include *,lazy,root=src", 10);
		model.addFilter("All", "  -include *,lazy,root=src/a", 40);
		model.addFilter("All", "  -include *,lazy,root=src2", 70);

		// src2 only shares the text prefix, so removal goes by folder, not by string prefix.
		model.removeFilters("All", "src", LazyResourcesType.ALL);

		List<String> roots = model.getFilters("All").stream().map(LazyResourcesWrapper::getRootDirectory)
				.collect(Collectors.toList());
		assertEquals(List.of("src2"), roots);
	}
}
