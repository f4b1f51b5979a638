/*
 * Checks that DVTEnvVariableResolver rewrites $NAME, ${NAME} and %NAME% references into
 * ${DVT_ENV-NAME} variables and leaves already rewritten text alone. It also checks that DVT_ENV-
 * names resolve to the environment value as a file URI, and that other names give null.
 */
package ro.evvono.dvt.startup.variableresolvers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.net.URI;

import org.eclipse.core.filesystem.URIUtil;
import org.junit.jupiter.api.Test;

class DVTEnvVariableResolverTest {

	@Test
	void referencesBecomeDvtEnvPathVariablesAndResolveToTheEnvironment() {
		// A name ends at the next / or :, and a $ inside a word still starts a reference, as in
		// a_$b.
		String converted = DVTEnvVariableResolver.toDvtEnvVariables("$PROJ/rtl:${LIB}/x:%TOOLS%/bin/a_$b");
		assertEquals("${DVT_ENV-PROJ}/rtl:${DVT_ENV-LIB}/x:${DVT_ENV-TOOLS}/bin/a_${DVT_ENV-b}", converted);
		// already converted text stays as it is
		assertEquals(converted, DVTEnvVariableResolver.toDvtEnvVariables(converted));

		String home = System.getenv("HOME");
		String value = new DVTEnvVariableResolver().getValue("DVT_ENV-HOME", null);
		// The value is a URI string, so it is turned back into a path before it is compared with
		// HOME.
		assertEquals(new File(home).getAbsolutePath(), URIUtil.toPath(URI.create(value)).toOSString());
	}

	@Test
	void unsetVariablesAndOtherNamesResolveToNothing() {
		DVTEnvVariableResolver resolver = new DVTEnvVariableResolver();
		assertNull(resolver.getValue("DVT_ENV-DVT_SURELY_UNSET_VARIABLE_4711", null));
		// A name without the DVT_ENV- prefix is not resolved and also gives null.
		assertNull(resolver.getValue("PARENT-1-HOME", null));
	}
}
