/*
 * Each test runs a Callable inside the running workbench through RunningWorkbench.inBundle and
 * compares the one string it returns with an expected summary. Every Callable builds its own
 * inputs: an FSM model, workspace projects and files, dynamic proxies, or a preference page in a
 * throwaway shell. It then drives the diagram, editor, WaveDrom or command code and encodes what
 * it observed as words and booleans. The CHD and VCD constants feed OpenFiles, and OpenFiles.ui
 * carries work and its exceptions across to the SWT display thread.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.diagrams.bitfield.BitFieldFactory;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.bitfield.IBitFieldRegister;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramBatch;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration;
import ro.evvono.dvt.diagrams.fsm.FSMDiagramConfiguration.FSMDiagramConfigurationKey;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTableData;
import ro.evvono.dvt.diagrams.fsm.model.FSMFactory;
import ro.evvono.dvt.diagrams.fsm.model.FSMInput;
import ro.evvono.dvt.diagrams.fsm.model.FSMModel;
import ro.evvono.dvt.diagrams.fsm.model.FSMState;
import ro.evvono.dvt.diagrams.preferences.DFSMPreferencesPage;
import ro.evvono.dvt.diagrams.wave.AbstractWaveformDiagramEditorInput;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.draw.debug.DNullDebug;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfDummyElement;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.utils.Utils;

/** The diagram jobs in the running workbench: FSM to SVG, .chd and .vcd editors, WaveDrom, preferences, Specador. */
class DiagramsJobsIT {

	/** An FSM diagram made as the editor makes it (its scene generator, default settings) and saved as SVG. */
	public static class FsmToSvg implements Callable<String> {
		@Override
		public String call() throws Exception {
			LanguageKind vlog = LanguageKind.VLOG;
			// The model is built for Verilog, and the same language kind is given to each state.
			FSMModel model = new FSMModel(vlog);
			// The states wrap dummy elements named IDLE and BUSY, and these names are the texts
			// later searched for in the exported SVG.
			FSMState idle = (FSMState) model.addState(FSMFactory.createState(new RfDummyElement("IDLE"), vlog));
			FSMState busy = (FSMState) model.addState(FSMFactory.createState(new RfDummyElement("BUSY"), vlog));
			// Two transitions with an empty input link IDLE to BUSY and back. They are made only
			// through the factory and are not passed to the model here.
			FSMFactory.createTransition(FSMInput.EMPTY, idle, busy, "state", "next_state");
			FSMFactory.createTransition(FSMInput.EMPTY, busy, idle, "state", "next_state");
			// IDLE is made the start state and the model is flagged as having transitions before
			// the diagram receives it.
			model.addStart(idle);
			model.setHasTransitions(true);
			// The table starts empty, is given to the diagram, and its row count is read back
			// after generation; the test expects 2.
			FSMTransitionTableData table = new FSMTransitionTableData();
			FSMDiagramBatch diagram = new FSMDiagramBatch(new RfDummyElement("state"), "state", model, table,
					FSMDiagramConfiguration.getDefault());
			List<String> messages = new ArrayList<>();
			// The monitor ignores progress but collects each message, so a null scene can be
			// reported together with the reasons given.
			DObject scene = diagram.getSceneGenerator()
					.generate(DProgressMonitor.wrap(new NullProgressMonitor(), messages::add, DNullDebug::new));
			if (scene == null) {
				return "no scene: " + messages;
			}
			// The SVG goes to a temporary file that is read back as text and deleted.
			File svg = File.createTempFile("fsm", ".svg");
			DExporter.SVG.export(svg, scene, 1.0, null);
			String text = Files.readString(svg.toPath());
			svg.delete();
			// The (?s) flag lets . cross line breaks, and each name must be the whole text between
			// a > and the next <, apart from whitespace. Output without <svg is returned whole so
			// the failed assertion shows it.
			return text.contains("<svg") ? "svg " + text.matches("(?s).*>\\s*IDLE\\s*<.*") + " "
					+ text.matches("(?s).*>\\s*BUSY\\s*<.*") + " rows " + table.getRows().size() : text;
		}
	}

	@Test
	void fsmDiagramWithDefaultSettingsIsSavedAsSvgWithItsStates() throws Exception {
		assertEquals("svg true true rows 2", RunningWorkbench.get().inBundle(FsmToSvg.class, true));
	}

	/**
	 * top holds agent, with analysis port ap, and sb, with implementation imp; one connection
	 * joins ap to imp. These five names are what OpenFiles looks for in the generated SVG.
	 */
	static final String CHD = "<chd>\n"
			+ " <component path=\"top\" name=\"top\" type=\"base_test\" svtype=\"base_test\" top-type=\"base_test\">\n"
			+ "  <component path=\"top.agent\" name=\"agent\" type=\"my_agent\" svtype=\"my_agent\">\n"
			+ "   <port path=\"top.agent.ap\" name=\"ap\" type=\"uvm_analysis_port\" svtype=\"uvm_analysis_port#(item)\" kind=\"port\"/>\n"
			+ "  </component>\n"
			+ "  <component path=\"top.sb\" name=\"sb\" type=\"my_scoreboard\" svtype=\"my_scoreboard\">\n"
			+ "   <port path=\"top.sb.imp\" name=\"imp\" type=\"uvm_analysis_imp\" svtype=\"uvm_analysis_imp#(item)\" kind=\"implementation\"/>\n"
			+ "  </component>\n"
			+ " </component>\n"
			+ " <connection source=\"top.agent.ap\" destination=\"top.sb.imp\"/>\n"
			+ "</chd>\n";

	/**
	 * A 1 ns timescale, a one-bit clk under identifier ! and an 8-bit data under identifier ". clk
	 * toggles every 5 time units and data changes at 0 and 10.
	 */
	static final String VCD = "$timescale 1ns $end\n$scope module top $end\n$var wire 1 ! clk $end\n"
			+ "$var wire 8 \" data [7:0] $end\n$upscope $end\n$enddefinitions $end\n"
			+ "#0\n0!\nb00000000 \"\n#5\n1!\n#10\n0!\nb00000001 \"\n#15\n1!\n";

	/**
	 * Files opened by the user: a .chd file in the diagram editor (the generation stops at the licence check and
	 * the canvas stays empty; the editor's diagram, generated as the editor would, shows the components and ports),
	 * a .sv file in the diagram editor (no diagram), a .vcd file in the waveform viewer (its signals are read, the
	 * canvas shows the licence refusal).
	 */
	public static class OpenFiles implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The project is reused if it already exists; create and open get null progress
			// monitors.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DiagramsJobsIT");
			if (!project.exists()) {
				project.create(null);
				project.open(null);
			}
			IFile chd = project.getFile("component_hierarchy_of_top.chd");
			// Each file is created from an in-memory UTF-8 stream, and true forces creation even
			// when the workspace and file system are out of sync.
			chd.create(new ByteArrayInputStream(CHD.getBytes(StandardCharsets.UTF_8)), true, null);
			IFile sv = project.getFile("top.sv");
			sv.create(new ByteArrayInputStream("module top; endmodule\n".getBytes(StandardCharsets.UTF_8)), true, null);
			IFile vcd = project.getFile("small.vcd");
			vcd.create(new ByteArrayInputStream(VCD.getBytes(StandardCharsets.UTF_8)), true, null);
			// The active page is fetched through ui because workbench window state belongs to the
			// display thread.
			IWorkbenchPage page = ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
			StringBuilder result = new StringBuilder();

			// IDE.openEditor picks the editor registered for .chd, and the two-second pause lets
			// the editor's own generation run before its canvas is read.
			IEditorPart part = ui(() -> IDE.openEditor(page, chd));
			Thread.sleep(2000);
			// Any other part ends the run with a message naming it, which makes the failed
			// assertion readable.
			if (!(part instanceof DDiagramEditor)) {
				return "chd opened in " + part;
			}
			DDiagramEditor editor = (DDiagramEditor) part;
			DDiagram diagram = editor.getInput().getDiagram();
			// The canvas content is read on the display thread; the expected null shows the editor
			// drew nothing.
			result.append(diagram.getClass().getSimpleName()).append(" canvas ").append(ui(() -> editor.getCanvas().getContent()));
			List<String> messages = new ArrayList<>();
			// The diagram held by the editor input is generated again here, outside the editor, so
			// its content can be checked even though the canvas is empty.
			DObject scene = diagram.getSceneGenerator()
					.generate(DProgressMonitor.wrap(new NullProgressMonitor(), messages::add, DNullDebug::new));
			ui(() -> page.closeEditor(editor, false));
			// With no scene, the collected messages are searched instead, so no name matches and
			// only the word shows is appended.
			String svg = scene == null ? messages.toString() : ui(() -> DExporter.SVG.export(scene, 1.0, null));
			result.append(" shows");
			// Each name found as the whole text of an element is appended in this order, which
			// gives top agent sb ap imp.
			for (String name : new String[] { "top", "agent", "sb", "ap", "imp" }) {
				result.append(svg.matches("(?s).*>\\s*" + name + "\\s*<.*") ? " " + name : "");
			}

			// The diagram editor is forced onto a plain .sv file, and whatever part opens is named
			// and closed. The expected value is ErrorEditorPart; an exception becomes the word
			// refused.
			result.append(" sv ").append(ui(() -> {
				try {
					IEditorPart other = page.openEditor(new FileEditorInput(sv), DDiagramEditor.ID);
					String opened = other == null ? null : other.getClass().getSimpleName();
					if (other != null) {
						page.closeEditor(other, false);
					}
					return opened;
				} catch (Exception e) {
					return "refused";
				}
			}));

			part = ui(() -> IDE.openEditor(page, vcd));
			if (!(part instanceof WaveDiagramEditor)) {
				return result + " vcd opened in " + part;
			}
			WaveDiagramEditor wave = (WaveDiagramEditor) part;
			// Polls up to 100 times at 100 ms, about ten seconds, while the canvas is a DCanvas
			// with no content yet. A WCanvas or a filled DCanvas ends the wait at once.
			for (int i = 0; i < 100 && ui(() -> wave.getCanvas() instanceof DCanvas && ((DCanvas) wave.getCanvas()).getContent() == null); i++) {
				Thread.sleep(100);
			}
			List<String> signals = new ArrayList<>();
			// Names come from the parsed VCD model behind the editor input, read off the display
			// thread. The expected order, clk then data, depends on the iteration order of the map
			// that getSignalsByModelId returns.
			for (DVTVCDSignalWrapper signal : ((AbstractWaveformDiagramEditorInput) wave.getEditorInput()).getDiagram()
					.getVcdParser().getVcdModel().getSignalsByModelId().values()) {
				signals.add(signal.getName(false));
			}
			// A WCanvas counts as drawn. Otherwise the DCanvas content is exported and searched
			// for the licence message, giving licence refused or blank.
			result.append(" vcd ").append(signals).append(ui(() -> wave.getCanvas() instanceof WCanvas ? " drawn"
					: DExporter.SVG.export(((DCanvas) wave.getCanvas()).getContent(), 1.0, null).contains("License not available.")
							? " licence refused" : " blank"));
			ui(() -> page.closeEditor(wave, false));
			return result.toString();
		}

		/**
		 * Runs a task synchronously on the SWT display thread and returns its value. syncExec
		 * takes a Runnable, which can neither return a value nor throw checked exceptions, so the
		 * two-slot array carries the result and any exception out. A caught exception is rethrown
		 * on the calling thread.
		 */
		static <T> T ui(Callable<T> task) throws Exception {
			Object[] result = new Object[2];
			Display.getDefault().syncExec(() -> {
				try {
					result[0] = task.call();
				} catch (Exception e) {
					result[1] = e;
				}
			});
			if (result[1] != null) {
				throw (Exception) result[1];
			}
			// The cast is unchecked, so a mismatched T only fails where the caller uses the value.
			@SuppressWarnings("unchecked")
			T value = (T) result[0];
			return value;
		}
	}

	@Test
	void chdSvAndVcdFilesOpenInTheirEditorsUpToTheLicenceCheck() throws Exception {
		assertEquals("CHDiagram canvas null shows top agent sb ap imp sv ErrorEditorPart vcd [clk, data] licence refused",
				RunningWorkbench.get().inBundle(OpenFiles.class, false));
	}

	/** WaveDrom text and a bit field register are drawn by the WaveDrom script through Rhino. */
	public static class WaveDromAndBitField implements Callable<String> {
		@Override
		public String call() throws Exception {
			// A WaveDrom source with a clock and an ack signal, rendered to SVG text; the check
			// looks for clk and ack as element text.
			String wave = Wavedrom.getInstance().generateSVG("{signal: [{name: 'clk', wave: 'p...'}, {name: 'ack', wave: '0.1.'}]}", false);
			// Both proxies use the loader that defines IBitFieldRegister, and every interface they
			// implement must be visible through that loader.
			ClassLoader loader = IBitFieldRegister.class.getClassLoader();
			// The declaration proxy answers only the parser path and a start offset of 0. Every
			// other method returns null, which fails for a method with a primitive return type, so
			// callers may use only those two.
			Object declaration = Proxy.newProxyInstance(loader, new Class<?>[] { IRfDefElement.class }, (proxy, method, args) -> {
						switch (method.getName()) {
						case "getParserPath":
							return new ParserPath("/ctrl.sv");
						case "getStartOffset":
							return 0;
						default:
							return null;
						}
					});
			// The register describes an 8-bit Verilog packed struct ctrl_t. Identity-based equals
			// and hashCode let it work as a map key, and any other method gets false, 0 or null by
			// its return type.
			Object register = Proxy.newProxyInstance(loader, new Class<?>[] { IRfNamedElement.class, IBitFieldRegister.class },
					(proxy, method, args) -> {
						switch (method.getName()) {
						case "getName":
							return "ctrl_t";
						case "getDeclaration":
							return declaration;
						case "getLanguageKind":
							return LanguageKind.VLOG;
						case "isInsideEncrypted":
							return false;
						case "getBitFieldKind":
							return IBitFieldRegister.BitFieldKind.VLOG_PACKED_STRUCT;
						case "getBitFieldDiagramHeader":
							return "struct packed ctrl_t";
						case "getBitFieldDiagramSize":
							return 8;
						case "getBitFields":
							// Lane 0 holds two fields, enable at position 0 and mode at position
							// 1, both with parent ctrl_t; the TreeMap keeps lanes in key order.
							Map<Integer, List<BitField>> lanes = new TreeMap<>();
							lanes.put(0, List.of(
									BitField.BitfieldBuilder.of(1, BitField.Color.RED).name("enable").parent("ctrl_t").position(0).build(),
									BitField.BitfieldBuilder.of(3, BitField.Color.BLUE).name("mode").parent("ctrl_t").position(1).build()));
							return lanes;
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						default:
							return method.getReturnType() == boolean.class ? false : method.getReturnType() == int.class ? 0 : null;
						}
					});
			// The model is built straight from the proxy register, and its SVG is checked only for
			// an <svg start and the two field names.
			BitFieldModel model = BitFieldFactory.getModel((IRfNamedElement) register, null);
			String bits = Wavedrom.getInstance().generateBitfieldSVG(model, false);
			return "wave " + wave.startsWith("<svg") + " " + wave.contains(">clk<") + " " + wave.contains(">ack<") + " bitfield "
					+ bits.startsWith("<svg") + " " + bits.contains(">enable<") + " " + bits.contains(">mode<");
		}
	}

	@Test
	void waveDromAndBitFieldsRenderThroughRhino() throws Exception {
		assertEquals("wave true true true bitfield true true true", RunningWorkbench.get().inBundle(WaveDromAndBitField.class, false));
	}

	/** The FSM preference page stores what the user picks, and the default FSM settings follow it. */
	public static class FsmPreferences implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The throwaway Shell hosts the page's controls and is disposed in finally, even on an
			// early return or an exception.
			Shell shell = new Shell();
			try {
				DFSMPreferencesPage page = new DFSMPreferencesPage();
				page.init(PlatformUI.getWorkbench());
				page.createControl(shell);
				// The direction combo is found by its items, searching the control tree for a
				// combo that offers Right.
				Combo direction = find(page.getControl(), "Right");
				if (direction == null) {
					return "no direction combo";
				}
				// select fires no event when called from code, so a Selection event is sent by
				// hand to let the page's listeners see the choice before performOk stores it.
				direction.select(direction.indexOf("Right"));
				direction.notifyListeners(SWT.Selection, new Event());
				page.performOk();
				// The default configuration is read after each performOk, and the expected RIGHT
				// DOWN shows it follows each stored pick.
				Object picked = FSMDiagramConfiguration.getDefault().get(FSMDiagramConfigurationKey.DIRECTION);
				direction.select(direction.indexOf("Down"));
				direction.notifyListeners(SWT.Selection, new Event());
				page.performOk();
				Object restored = FSMDiagramConfiguration.getDefault().get(FSMDiagramConfigurationKey.DIRECTION);
				return picked + " " + restored;
			} finally {
				shell.dispose();
			}
		}

		/**
		 * Depth-first search for the first combo, in child order, whose items include the text. A
		 * control that is not a composite ends its branch, and null means none was found.
		 */
		static Combo find(Control control, String item) {
			if (control instanceof Combo && ((Combo) control).indexOf(item) >= 0) {
				return (Combo) control;
			}
			if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					Combo found = find(child, item);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}

	@Test
	void fsmPreferencePageDrivesTheDefaultFsmSettings() throws Exception {
		assertEquals("RIGHT DOWN", RunningWorkbench.get().inBundle(FsmPreferences.class, true));
	}

	/** The Specador documentation commands stop at the licence check on a project of a DVT language. */
	public static class SpecadorCommands implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The project gets the PF nature, and the first word of the result reports
			// Utils.hasDvtNature on it.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("DiagramsJobsITDoc");
			if (!project.exists()) {
				IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
				description.setNatureIds(new String[] { LanguageKind.PF.NATURE_ID });
				project.create(description, null);
				project.open(null);
			}
			// The selection manager's last selected resource is set to this project before either
			// command runs.
			DVTPlugin.getSelectionManager().setLastSelectedResource(project);
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			// Comparing shell counts before and after shows whether a command opened a window. The
			// expected result has null from each executeCommand and 0 new shells.
			int shells = Display.getDefault().getShells().length;
			StringBuilder result = new StringBuilder(String.valueOf(Utils.hasDvtNature(project)));
			for (String command : new String[] { "ro.evvono.dvt.wizards.htmldoc.HtmlDocWizardHandler",
					"ro.evvono.dvt.wizards.specador.SpecadorPreviewHandler" }) {
				result.append(' ').append(handlers.executeCommand(command, null));
			}
			result.append(' ').append(Display.getDefault().getShells().length - shells);
			// The project is deleted with force, but only when every step before this one finished
			// without throwing.
			project.delete(true, null);
			return result.toString();
		}
	}

	@Test
	void specadorDocumentationStopsAtTheLicenceCheck() throws Exception {
		assertEquals("true null null 0", RunningWorkbench.get().inBundle(SpecadorCommands.class, true));
	}
}
