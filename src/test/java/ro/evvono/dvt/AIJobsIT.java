package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ai.AIConsole;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AIHostAPI;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.BooleanContextClauses;
import ro.evvono.dvt.ai.ModelsManager;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.params.SSSelectedParams;
import ro.evvono.dvt.ai.ui.ChatView;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * The AI assistant: the chat view loads the core page (stubs/aicore, served from resources/ai/) in its browser
 * and the core connects back over the WebSocket; the commands reach the core from their handlers, and every
 * request that needs a language model is refused by the licence check (the licence client refuses), with the
 * message in the AI console. The browser needs WebKitGTK (Debian: libwebkit2gtk-4.1-0).
 */
class AIJobsIT {

	/**
	 * call() takes no arguments, so the step travels in a JVM-wide system property. Steps must
	 * therefore not run at the same time.
	 */
	private static final String STEP = "ro.evvono.dvt.AIJobsIT.step";

	/** Runs one step of the probe in the bundle (the probe is defined there alone, so it holds all steps). */
	private static String probe(String step) throws Exception {
		RunningWorkbench eclipse = RunningWorkbench.get();
		System.setProperty(STEP, step);
		return eclipse.inBundle(Probe.class, false);
	}

	public static class Probe implements Callable<String> {
		static final String PROJECT = "AIJobsProject";

		@Override
		public String call() throws Exception {
			// An unset property makes this switch throw NullPointerException. Any unknown step
			// name, such as "blueprints", runs editBlueprints.
			switch (System.getProperty(STEP)) {
			case "chat":
				return chatLoads();
			case "refused":
				return commandsRefused();
			case "sessions":
				return sessions();
			case "prompt":
				return toPrompt();
			case "protect":
				return protect();
			case "expand":
				return expand();
			default:
				return editBlueprints();
			}
		}

		/**
		 * Runs the task on the UI thread and returns its result here. Runtime exceptions are
		 * rethrown as they are, and checked ones are wrapped in IllegalStateException. Arrays hold
		 * the result because lambda captures must be effectively final.
		 */
		static <T> T ui(Callable<T> task) {
			Object[] result = new Object[1];
			RuntimeException[] failure = new RuntimeException[1];
			Display.getDefault().syncExec(() -> {
				try {
					result[0] = task.call();
				} catch (Exception e) {
					failure[0] = e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
				}
			});
			if (failure[0] != null) {
				throw failure[0];
			}
			@SuppressWarnings("unchecked")
			T t = (T) result[0];
			return t;
		}

		static IWorkbenchPage page() {
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		}

		/** Runs a command from its handler, as its menu entry does; the answer is the handler's exception, if any. */
		static String run(String commandId) {
			// A failure comes back as the exception's simple name, for example
			// "NotEnabledException" for stopping a generation that is not running.
			return ui(() -> {
				try {
					PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
					return "ran";
				} catch (Exception e) {
					return e.getClass().getSimpleName();
				}
			});
		}

		/** The chat's browser, once the core page has loaded in it and connected back. */
		static Browser chat() throws Exception {
			if (!AIManager.getInstance().isDone()) {
				// without a browser engine (WebKitGTK) this fails at once with SWT's message
				ui(() -> {
					new Browser(page().getWorkbenchWindow().getShell(), SWT.NONE).dispose();
					return null;
				});
			}
			ui(() -> page().showView(ChatView.ID));
			// Waits up to 120 s for the manager to finish before taking its browser.
			return AIManager.getInstance().get(120, TimeUnit.SECONDS).getBrowser();
		}

		static String js(Browser browser, String expression) {
			// The expression becomes a function body. String.valueOf turns a null result into
			// "null".
			return ui(() -> String.valueOf(browser.evaluate("return " + expression + ";")));
		}

		static String console() {
			String content = AIConsole.MAIN.getContent();
			return content == null ? "" : content;
		}

		static int count(String text, String part) {
			int n = 0;
			// Searches again from i + 1, so overlapping matches count. For example, "aa" in "aaa"
			// gives 2.
			for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
				n++;
			}
			return n;
		}

		/** Waits up to 30 s for the condition. */
		static boolean await(Callable<Boolean> condition) throws Exception {
			// Polls every 200 ms. A timeout returns false instead of throwing, so the asserted
			// answers show it; exceptions from the condition propagate.
			for (long deadline = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < deadline; Thread.sleep(200)) {
				if (condition.call()) {
					return true;
				}
			}
			return false;
		}

		/** The test project, selected as the active project, with a.txt (three lines). */
		static IProject project() throws Exception {
			// The project is reused across steps, and a.txt is rewritten to its three lines each
			// time.
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT);
			if (!project.exists()) {
				project.create(null);
			}
			project.open(null);
			file(project, "a.txt", "line1\nline2\nline3\n");
			ui(() -> {
				DVTPlugin.getSelectionManager().setLastSelectedResource(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), project);
				return null;
			});
			return project;
		}

		static IFile file(IProject project, String path, String content) throws Exception {
			IFile file = project.getFile(path);
			// Parent folders are created first so that IFile.create finds them.
			mkdirs(file.getParent());
			if (file.exists()) {
				file.setContents(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, false, null);
			} else {
				file.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, null);
			}
			return file;
		}

		static void mkdirs(IContainer folder) throws Exception {
			if (folder instanceof IFolder && !folder.exists()) {
				// Recurses before creating, so the outermost missing folder is made first.
				mkdirs(folder.getParent());
				((IFolder) folder).create(true, true, null);
			}
		}

		/** Opens the file in a text editor with lines first..last (1-based) selected. */
		static ITextEditor select(IFile file, int first, int last) {
			return ui(() -> {
				ITextEditor editor = (ITextEditor) IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor");
				org.eclipse.jface.text.IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				int start = document.getLineOffset(first - 1);
				org.eclipse.jface.text.IRegion end = document.getLineInformation(last - 1);
				editor.selectAndReveal(start, end.getOffset() + end.getLength() - start);
				page().activate(editor);
				return editor;
			});
		}

		static List<Table> tables(Control control, List<Table> into) {
			if (control instanceof Table) {
				into.add((Table) control);
			} else if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					tables(child, into);
				}
			}
			return into;
		}

		/** The items of the list in a dialog. */
		static List<String> items(Shell dialog) {
			return ui(() -> {
				List<String> items = new ArrayList<>();
				// Takes the first table found depth-first; a dialog without one throws
				// IndexOutOfBoundsException.
				for (TableItem item : tables(dialog, new ArrayList<>()).get(0).getItems()) {
					items.add(item.getText());
				}
				return items;
			});
		}

		/** The open shell with this title, or null. */
		static Shell shell(String title) {
			return ui(() -> {
				for (Shell shell : Display.getDefault().getShells()) {
					// Disposed shells are skipped, and the first open shell with that title wins.
					if (!shell.isDisposed() && title.equals(shell.getText())) {
						return shell;
					}
				}
				return null;
			});
		}

		/** The chat view shows the core page, the core got the licence state; the AI tool bar has the command picker and the model button. */
		static String chatLoads() throws Exception {
			Browser browser = chat();
			// The result is not checked here; the status and shell check in the answer show
			// whether the wait succeeded.
			await(() -> js(browser, "document.getElementById('status').textContent").contains("LICENSE_NOT_SET")
					&& ui(() -> browser.getShell() == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()));
			return ui(() -> {
				List<String> viewActions = new ArrayList<>();
				for (IContributionItem item : ((ChatView) page().findView(ChatView.ID)).getViewSite().getActionBars()
						.getToolBarManager().getItems()) {
					viewActions.add(item.getId());
				}
				List<String> aiToolbar = new ArrayList<>();
				for (IContributionItem item : DVTUiUtils.getToolbarManager(ModelsManager.TOOLBAR_ID).getItems()) {
					aiToolbar.add(item instanceof ActionContributionItem ? ((ActionContributionItem) item).getAction().getText() : item.getId());
				}
				return "in the view: " + (browser.getShell() == PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell())
						+ "\n" + browser.getText().contains("<title>AI Core and Chat</title>")
						+ "\n" + js(browser, "document.getElementById('status').textContent")
						+ "\n" + viewActions.contains(ChatView.START_A_NEW_CHAT_SESSION_ACTION_ID)
						+ "\n" + aiToolbar;
			});
		}

		static final String REFUSAL = "AI Assistant is not licensed (license state: LICENSE_NOT_SET).";

		/**
		 * The commands that ask the model (describe, fix, improve, comment, run the last session again, a session from
		 * a blueprint picked in the dialog) reach the core, whose licence check refuses each, with the message in the
		 * AI console; stopping an editor generation is disabled while none runs.
		 */
		static String commandsRefused() throws Exception {
			chat();
			// The console accumulates across steps, so refusals are counted from this baseline.
			int before = count(console(), REFUSAL);
			List<String> answers = new ArrayList<>();
			for (String command : new String[] { "ro.evvono.dvt.ai.commands.DescribeSelectedCodeHandler",
					"ro.evvono.dvt.ai.commands.FixSelectedCodeHandler", "ro.evvono.dvt.ai.commands.ImproveSelectedCodeHandler",
					"ro.evvono.dvt.ai.commands.WriteCommentsForElementHandler", "ro.evvono.dvt.ai.RunLastSessionInChat",
					"ro.evvono.dvt.ai.commands.StopEditorGenerationHandler" }) {
				answers.add(run(command));
			}
			// the blueprints come from the core; the first one is picked in the dialog
			answers.add(run("ro.evvono.dvt.ai.commands.StartNewSessionFromBlueprintHandler"));
			await(() -> shell("Select Blueprint") != null);
			Shell dialog = shell("Select Blueprint");
			answers.add(String.valueOf(items(dialog)));
			ui(() -> {
				Table list = tables(dialog, new ArrayList<>()).get(0);
				// A selection followed by a default selection picks the first blueprint as a
				// double-click would.
				list.setSelection(0);
				list.notifyListeners(SWT.Selection, new Event());
				list.notifyListeners(SWT.DefaultSelection, new Event());
				return null;
			});
			// Six refusals: the four editor commands, running the last session again, and the
			// blueprint session. Stopping a generation adds none.
			await(() -> count(console(), REFUSAL) - before >= 6);
			answers.add("refused " + (count(console(), REFUSAL) - before));
			return String.join("\n", answers);
		}

		/**
		 * The chat's sessions: the history hides the conversation, a new session reaches the host as sessionChanged
		 * and shows it again (the view's tool bar follows), an empty session is not saved as a blueprint, and the
		 * command picker lists the AI commands without their "DVT AI: " prefix.
		 */
		static String sessions() throws Exception {
			chat();
			List<String> answers = new ArrayList<>();
			answers.add(run("ro.evvono.dvt.ai.ShowHistory"));
			answers.add("history: " + await(() -> !BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()));
			answers.add(run("ro.evvono.dvt.ai.OpenNewSession"));
			answers.add("conversation: " + await(() -> BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()));
			answers.add(run("ro.evvono.dvt.ai.SaveChatSessionAsBlueprint"));
			answers.add("not saved: " + await(() -> console().contains("The session has no messages to save.")));
			// Posted rather than run through ui, so this thread can read and close the picker
			// while the command is still open.
			Display.getDefault().asyncExec(() -> run("ro.evvono.dvt.ai.SelectCommand"));
			await(() -> shell("AI Assistant Commands") != null);
			Shell picker = shell("AI Assistant Commands");
			List<String> commands = items(picker);
			ui(() -> {
				picker.close();
				return null;
			});
			answers.add("picker: " + commands.contains("New Chat Session") + " " + commands.contains("Describe Selected Code")
					+ " " + commands.stream().anyMatch(c -> c.startsWith("DVT AI") || c.startsWith("Select AI Command")));
			return String.join("\n", answers);
		}

		/** A file, its selected lines as a reference and as a code block are sent to the chat's prompt. */
		static String toPrompt() throws Exception {
			Browser browser = chat();
			IFile a = project().getFile("a.txt");
			select(a, 2, 3);
			List<String> prompts = new ArrayList<>();
			for (String command : new String[] { "ro.evvono.dvt.ai.SendFileToPrompt", "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsAnchor",
					"ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock" }) {
				// The prompt is cleared first so that the wait sees this command's text and not
				// the previous one.
				ui(() -> browser.execute("document.getElementById('prompt').value = '';"));
				run(command);
				await(() -> !js(browser, "document.getElementById('prompt').value").isEmpty());
				prompts.add(js(browser, "document.getElementById('prompt').value"));
			}
			return String.join("\n", prompts);
		}

		/**
		 * The protect file of the active project (.dvt/ai/protect): "Open Protect File" logs that it is missing, then opens
		 * it; its rules (the last matching line wins, '!' unprotects, a malformed pattern is skipped) keep a protected file
		 * out of the prompt and out of a snippet, with the message in the AI console; another file is expanded.
		 */
		static String protect() throws Exception {
			chat();
			IProject project = project();
			IFile secret = file(project, "secret/key.txt", "k1\nk2\n");
			IFile open = file(project, "secret/open.txt", "o1\n");
			IFile protect = project.getFile(".dvt/ai/protect");
			// Deleted so that the first open reports the missing file.
			if (protect.exists()) {
				protect.delete(true, null);
			}
			List<String> answers = new ArrayList<>();
			run("ro.evvono.dvt.ai.commands.OpenProtectFileHandler");
			answers.add("missing: " + await(() -> console().contains("AI Assistant protect file was not found!")));
			// Created empty first, so the rules below arrive as a change to an existing file.
			file(project, ".dvt/ai/protect", "");
			// saved in an editor: the rules are read again at once
			file(project, ".dvt/ai/protect", "# protected\nsecret/*\n!secret/open.txt\nsecret/[unclosed\n");
			run("ro.evvono.dvt.ai.commands.OpenProtectFileHandler");
			answers.add("opened: " + ui(() -> page().getActiveEditor().getTitle()));
			String dir = project.getLocation().toOSString() + "/";
			answers.add("lines: " + AIProtectManager.INSTANCE.getProtectLineNumber(dir + "secret/key.txt") + " "
					+ AIProtectManager.INSTANCE.getProtectLineNumber(dir + "secret/open.txt") + " "
					+ AIProtectManager.INSTANCE.getProtectLineNumber(dir + "a.txt"));
			select(secret, 1, 1);
			run("ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock");
			answers.add("prompt: " + await(() -> console().contains("File 'key.txt' is protected and can not be accessed by AI Assistant!")));
			SSSelectedParams code = new SSSelectedParams();
			code.selectionType = SnippetSelectionType.CODE;
			try {
				AIHostAPI.INSTANCE.solveSnippetSelected(() -> false, code);
				answers.add("snippet: not refused");
			} catch (RuntimeException e) {
				answers.add("snippet: " + e.getClass().getSimpleName());
			}
			select(open, 1, 1);
			answers.add("snippet: " + AIHostAPI.INSTANCE.solveSnippetSelected(() -> false, code).getCode());
			return String.join("\n", answers);
		}

		/** A selected range grows by the surrounding lines, cut at the start and the end of the file. */
		static String expand() throws Exception {
			IFile file = file(project(), "e.txt", "l1\nl2\nl3\nl4\nl5\n");
			List<String> answers = new ArrayList<>();
			for (int surrounding : new int[] { 1, 3 }) {
				// Expected results are "1..3 l1|l2|l3" with surrounding 1 and "-1..5" with all
				// five lines with surrounding 3.
				CodeSnippet snippet = AIExpansionUtils.INSTANCE.increaseEditorRange(new EditorRange(file, 3, 4), surrounding);
				answers.add(snippet.getStartLine() + ".." + snippet.getEndLine() + " " + snippet.getCode().replace('\n', '|'));
			}
			return String.join("\n", answers);
		}

		/** A predefined definition is written into the project, opened, and read back by the core when it is saved. */
		static String editBlueprints() throws Exception {
			chat();
			IProject project = project();
			run("ro.evvono.dvt.ai.commands.EditPredefefinedBlueprintHandler");
			IFile blueprints = project.getFile(".dvt/ai/blueprints.ts");
			boolean written = await(() -> {
				// Refreshed on each poll, so exists() also sees a file that reached the disk
				// without going through the workspace.
				blueprints.refreshLocal(0, null);
				return blueprints.exists() && ui(() -> page().getActiveEditor() != null
						&& "blueprints.ts".equals(page().getActiveEditor().getTitle()));
			});
			String content = new String(blueprints.getContents().readAllBytes(), StandardCharsets.UTF_8);
			// Changes the first empty description to "edited" and saves, which should make the
			// core log the reload.
			file(project, ".dvt/ai/blueprints.ts", content.replaceFirst("\"description\": \"\"", "\"description\": \"edited\""));
			return "written and opened: " + written + "\nreloaded: " + await(() -> console().contains("Reloaded blueprints.ts."));
		}
	}

	@Test
	void theChatViewLoadsTheCoreWhichGetsTheLicenceState() throws Exception {
		assertEquals("in the view: true\ntrue\nLicense state: LICENSE_NOT_SET | Language model: none\ntrue\n[ro.evvono.dvt.ai.SelectCommand, additions, Disabled]",
				probe("chat"));
	}

	@Test
	void theModelCommandsReachTheCoreAndItsLicenceCheckRefusesThem() throws Exception {
		// Five commands ran, stopping a generation is not enabled, the blueprint command ran, then
		// come the four blueprints listed in the dialog and the six refusals.
		assertEquals("ran\nran\nran\nran\nran\nNotEnabledException\nran\n"
				+ "[Add comment to the selected element (editor) , Analyze and fix the selected code (editor) , "
				+ "Explain the selected code (chat) , Suggest improvements for the selected code (editor) ]\nrefused 6",
				probe("refused"));
	}

	@Test
	void aNewSessionReachesTheHostAndTheCommandPickerListsTheCommands() throws Exception {
		assertEquals("ran\nhistory: true\nran\nconversation: true\nran\nnot saved: true\npicker: true true false",
				probe("sessions"));
	}

	@Test
	void aFileAndItsSelectedLinesAreSentToThePrompt() throws Exception {
		String fence = "```";
		// The fence lines end with the platform line separator, while the code between them keeps
		// the file's "\n".
		assertEquals("#file:a.txt\n#file:a.txt:2-3\n" + fence + System.lineSeparator() + "line2\nline3" + System.lineSeparator() + fence,
				probe("prompt"));
	}

	@Test
	void theProtectRulesKeepAProtectedFileOutOfARequest() throws Exception {
		assertEquals("missing: true\nopened: protect\nlines: 2 0 0\nprompt: true\nsnippet: AIProtectException\nsnippet: o1",
				probe("protect"));
	}

	@Test
	void aSelectionIsExpandedWithItsSurroundingLines() throws Exception {
		assertEquals("1..3 l1|l2|l3\n-1..5 l1|l2|l3|l4|l5", probe("expand"));
	}

	@Test
	void aPredefinedBlueprintIsEditedInTheProject() throws Exception {
		// "blueprints" matches no case, so the probe's default branch runs editBlueprints.
		assertEquals("written and opened: true\nreloaded: true", probe("blueprints"));
	}
}
