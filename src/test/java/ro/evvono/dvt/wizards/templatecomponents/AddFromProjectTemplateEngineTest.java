/*
 * Builds a template folder holding a __MODULE__ directory and a template.config line
 * MODULE,my_mod,Module name. It checks that the engine stores my_mod as the default under the
 * lower-case key module, although the config spells the name MODULE.
 */
package ro.evvono.dvt.wizards.templatecomponents;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AddFromProjectTemplateEngineTest {

	@Test
	void upperCaseNameInTemplateConfigSetsDefaultValue(@TempDir Path dir) throws Exception {
		Path template = Files.createDirectory(dir.resolve("tpl"));
		Files.createDirectory(template.resolve("__MODULE__"));
		Files.writeString(template.resolve("template.config"), "MODULE,my_mod,Module name\n");
		AddFromProjectTemplateEngine engine = new AddFromProjectTemplateEngine();
		engine.setPaths(template.toString());
		engine.parseTemplate();
		// The config is read as a separate step after parseTemplate, from the same template
		// folder.
		engine.parseConfigFileAttributes(template.toString());
		assertEquals("my_mod", engine.getAttributes().get("module").getDefaultValue());
	}
}
