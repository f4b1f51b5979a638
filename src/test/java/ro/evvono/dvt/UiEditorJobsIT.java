/*
 * Runs editor-side features of the bundle inside a live workbench and reduces what each one does
 * to strings. Each public nested Callable does one job, and its @Test passes that class to
 * RunningWorkbench.get().inBundle, then compares the returned list, in order, with the expected
 * values. The jobs share the bundle's preference store and the workspace. A job that changes a
 * preference sets it back before returning, so later jobs see the defaults. Each workspace job
 * creates its own project under its own name, because creating one that already exists throws.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.eclipse.compare.CompareUI;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.spelling.ISpellingProblemCollector;
import org.eclipse.ui.texteditor.spelling.SpellingContext;
import org.eclipse.ui.texteditor.spelling.SpellingProblem;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.floatingwidgets.FMissingPluginNotificationTracker;
import ro.evvono.dvt.resources.properties.PropertiesManager;
import ro.evvono.dvt.resources.properties.PropertyTypes;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.compare.CompareInput;
import ro.evvono.dvt.ui.compare.FileCompareInputPart;
import ro.evvono.dvt.ui.custompragma.CustomPragma;
import ro.evvono.dvt.ui.custompragma.CustomPragmaPosition;
import ro.evvono.dvt.ui.custompragma.CustomPragmaStoreUtil;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.ui.editor.DVTBaseScanner;
import ro.evvono.dvt.ui.editor.DVTSemanticFoldingPosition;
import ro.evvono.dvt.ui.editor.DVTTclEditorDummy;
import ro.evvono.dvt.ui.editor.LargeFileEditor;
import ro.evvono.dvt.ui.editor.MissingPrecompiledFileEditor;
import ro.evvono.dvt.ui.editor.formatter.ForceFormatterDialog;
import ro.evvono.dvt.ui.editor.rules.CustomPragmaRule;
import ro.evvono.dvt.ui.editor.spelling.AddWordProposal;
import ro.evvono.dvt.ui.editor.spelling.SpellCheckEngine;
import ro.evvono.dvt.ui.editor.spelling.WordIgnoreProposal;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.language.TableSymbol;
import ro.evvono.dvt.ui.smartcopy.SmartCopyMruTemplatesDynamicMenu;
import ro.evvono.dvt.ui.smartcopy.SmartCopyPickTemplateHandler;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.typehierarchy.ITHViewContributor;
import ro.evvono.dvt.ui.views.typehierarchy.QuickTypeHierarchyView;
import ro.evvono.dvt.ui.views.typehierarchy.THViewInput;

/**
 * The editor part's jobs: spelling in a comment, task tags, the preference pages, custom pragma regions, the
 * compare editor, this bundle's own editors and the editor association override, smart paste.
 */
class UiEditorJobsIT {

	/**
	 * Spell checking of a comment through the spelling engine plugin.xml registers as the default: the misspelled word of the
	 * comment is marked (the code beside it is not), with ranked corrections; "add to dictionary" writes the user
	 * dictionary and "ignore" drops the word. The word list is the system one (Debian package wamerican).
	 */
	public static class SpellingInAComment implements Callable<List<String>> {
		/**
		 * Hands the whole document to the workbench spelling service as one region, from offset 0
		 * to its length. Each reported problem goes into a fresh list, in the order the collector
		 * receives it. The begin and end callbacks have nothing to do because the list is new on
		 * every call.
		 */
		private static List<SpellingProblem> check(IDocument document) {
			// the workbench's spelling service, as text editors use it (the DVT engine is its default)
			List<SpellingProblem> problems = new ArrayList<>();
			EditorsUI.getSpellingService().check(document, new IRegion[] { new Region(0, document.getLength()) }, new SpellingContext(),
					new ISpellingProblemCollector() {
						public void accept(SpellingProblem problem) {
							problems.add(problem);
						}

						public void beginCollecting() {
						}

						public void endCollecting() {
						}
					}, new NullProgressMonitor());
			return problems;
		}

		/**
		 * Renders each problem as its text, '@' and its offset, separated by spaces. In "// the
		 * countr is reset when wrng", "countr" starts at 7 and "wrng" at 28, giving "countr@7
		 * wrng@28". The trim drops the trailing space, and a document with no problems gives an
		 * empty string.
		 */
		private static String words(IDocument document) throws Exception {
			StringBuilder words = new StringBuilder();
			for (SpellingProblem problem : check(document)) {
				words.append(document.get(problem.getOffset(), problem.getLength())).append('@').append(problem.getOffset()).append(' ');
			}
			return words.toString().trim();
		}

		@Override
		public List<String> call() throws Exception {
			// Deleting the new temp file keeps its unique path but leaves no file, so the file
			// read later holds only what "add to dictionary" writes.
			File dictionary = File.createTempFile("dvt-user", ".dic");
			dictionary.delete();
			IPreferenceStore preferences = DVTPlugin.getDefault().getPreferenceStore();
			preferences.setValue(PrefConst.SPELLING_USER_DICTIONARY, dictionary.getPath());
			// The code line repeats the misspelled word, and the expected result lists it only at
			// offset 7, so the word outside the comment must not be marked.
			Document document = new Document("// the countr is reset when wrng\nwire countr;\n");
			// The single rule gives text from "//" to the end of the line the single-line comment
			// content type; all other text keeps the default type.
			RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
			scanner.setPredicateRules(new IPredicateRule[] { new EndOfLineRule("//", new Token("__vlog_singleline_comment")) });
			FastPartitioner partitioner = new FastPartitioner(scanner, new String[] { "__vlog_singleline_comment" });
			// The partitioner is registered under the partitioning name first; connect then makes
			// it partition the current text.
			document.setDocumentPartitioner("__vlog_partitioning", partitioner);
			partitioner.connect(document);
			List<String> result = new ArrayList<>();
			result.add(words(document));

			// The first problem is "countr", the one at the lower offset, as the first expected
			// entry shows.
			SpellingProblem countr = check(document).get(0);
			List<String> proposals = new ArrayList<>();
			for (ICompletionProposal proposal : countr.getProposals()) {
				proposals.add(proposal.getDisplayString());
			}
			// Only membership among the first three proposals is checked, so the exact rank of
			// "counter" among close words may vary.
			result.add(String.valueOf(proposals.subList(0, 3).contains("Change to 'counter'")));
			// The last two proposals are the add and ignore actions, which the casts below rely
			// on.
			result.add(proposals.get(proposals.size() - 2) + " | " + proposals.get(proposals.size() - 1));

			// A proposal array in any other order makes these casts throw ClassCastException.
			ICompletionProposal[] fixes = countr.getProposals();
			((AddWordProposal) fixes[fixes.length - 2]).apply(document);
			// After the add, only "wrng@28" is reported and the dictionary file holds the single
			// line "countr".
			result.add(words(document) + " | " + Files.readAllLines(dictionary.toPath()));
			// The first problem is now "wrng", so its ignore action removes the last marked word
			// and the final check prints "[]".
			fixes = check(document).get(0).getProposals();
			((WordIgnoreProposal) fixes[fixes.length - 1]).apply(document);
			result.add("[" + words(document) + "]");
			// Only the preference is reset; the dictionary file written above stays on disk.
			preferences.setToDefault(PrefConst.SPELLING_USER_DICTIONARY);
			return result;
		}
	}

	@Test
	void aMisspelledWordInACommentIsMarkedWithRankedCorrections() throws Exception {
		assertEquals(List.of("countr@7 wrng@28", "true", "Add 'countr' to dictionary | Always ignore: 'countr'", "wrng@28 | [countr]",
				"[]"), RunningWorkbench.get().inBundle(SpellingInAComment.class, true));
	}

	/**
	 * Each preference page of the part, as plugin.xml registers it, stores a changed value on OK and restores the
	 * default with Restore Defaults; a task tag added on its page is taken as a word by the spell checker; the
	 * licence page tells that no licence is there (the licence client refuses).
	 */
	public static class PreferencePagesStoreAndRestore implements Callable<List<String>> {
		/** Closes the dialogs a page opens on OK or Restore Defaults (the rebuild and restart questions) as "No". */
		static void closeDialogsWhile(Runnable action) {
			// A timer fires every 100 ms and closes each visible shell whose data is a JFace
			// dialog. A modal dialog opened by the action runs its own event loop on this thread,
			// so the timer still fires there and closes it. After the action returns, events are
			// dispatched for one more second so that dialogs opened later are closed too. The
			// one-element array lets the anonymous Runnable read a flag that is changed
			// afterwards.
			Display display = Display.getCurrent();
			boolean[] running = { true };
			Runnable closer = new Runnable() {
				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.getData() instanceof org.eclipse.jface.dialogs.Dialog && shell.isVisible()) {
							shell.close();
						}
					}
					// Once the flag is cleared, at most one pending run still fires, and it does
					// not reschedule itself.
					if (running[0]) {
						display.timerExec(100, this);
					}
				}
			};
			display.timerExec(100, closer);
			action.run();
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			running[0] = false;
		}

		/**
		 * performDefaults is protected on PreferencePage, so it is reached by reflection.
		 * getDeclaredMethod finds the declaration on PreferencePage, and invoke still runs the
		 * page's own override. performOk then writes the restored values to the store, with
		 * dialogs closed as for OK.
		 */
		private static void restoreDefaults(PreferencePage page) {
			closeDialogsWhile(() -> {
				try {
					java.lang.reflect.Method defaults = PreferencePage.class.getDeclaredMethod("performDefaults");
					defaults.setAccessible(true);
					defaults.invoke(page);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				page.performOk();
			});
		}

		/**
		 * Order 1 is PreferenceManager.POST_ORDER, so every node of the tree is searched, nested
		 * pages included. The matching page is created and its control is built under the given
		 * parent. An id that is not registered throws IllegalStateException.
		 */
		private static IPreferencePage page(String id, Composite parent) {
			for (Object element : PlatformUI.getWorkbench().getPreferenceManager().getElements(1)) {
				IPreferenceNode node = (IPreferenceNode) element;
				if (node.getId().equals(id)) {
					node.createPage();
					node.getPage().createControl(parent);
					return node.getPage();
				}
			}
			throw new IllegalStateException(id);
		}

		/**
		 * Collects the control and all its descendants depth-first, each parent before its
		 * children.
		 */
		private static List<Control> all(Control control, List<Control> into) {
			into.add(control);
			if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					all(child, into);
				}
			}
			return into;
		}

		/**
		 * The instance-scope node lists only keys that were set explicitly, not defaults. Reading
		 * each key through the store gives a snapshot that is taken before and after OK to find
		 * what the page wrote.
		 */
		private static Map<String, String> explicit(IPreferenceStore store) throws Exception {
			Map<String, String> values = new HashMap<>();
			for (String name : org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE.getNode("ro.evvono.dvt").keys()) {
				values.put(name, store.getString(name));
			}
			return values;
		}

		@SuppressWarnings("unchecked")
		@Override
		public List<String> call() throws Exception {
			IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
			Shell shell = new Shell();
			List<String> result = new ArrayList<>();
			for (String id : new String[] { "ro.evvono.dvt.ui.preferences.DVTPreferencePage", "ro.evvono.dvt.EditorsPreferencePage",
					"ro.evvono.dvt.FloatingWidgetsPreferencePage", "ro.evvono.dvt.ui.preferences.TaskTagsPreferencePage",
					"ro.evvono.dvt.ui.preferences.theme.DVTThemePreferencePage" }) {
				PreferencePage page = (PreferencePage) page(id, shell);
				Map<String, String> before = explicit(store);
				// The first enabled check box is taken; get() throws if a page has none. The
				// Selection event lets the page's listeners react as they would to a click.
				Button check = (Button) all(page.getControl(), new ArrayList<>()).stream()
						.filter(c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0 && c.isEnabled()).findFirst().get();
				check.setSelection(!check.getSelection());
				check.notifyListeners(SWT.Selection, new Event());
				if (!id.endsWith("DVTThemePreferencePage")) {
					// a choice too (the theme page's choices switch the workbench theme)
					all(page.getControl(), new ArrayList<>()).stream()
							.filter(c -> c instanceof Combo && c.isEnabled() && ((Combo) c).getItemCount() > 1).findFirst().ifPresent(c -> {
								Combo combo = (Combo) c;
								// Moves to the next item and wraps around. With 3 items, index 2
								// becomes 0; with no selection, -1 becomes 0.
								combo.select((combo.getSelectionIndex() + 1) % combo.getItemCount());
								combo.notifyListeners(SWT.Selection, new Event());
							});
				}
				closeDialogsWhile(page::performOk);
				Set<String> changed = new LinkedHashSet<>();
				// A key counts as changed if it is new after OK or its value differs from before.
				// A key that OK removed is not seen, because only the keys present after OK are
				// iterated.
				explicit(store).forEach((name, value) -> {
					if (!value.equals(before.get(name))) {
						changed.add(name);
					}
				});
				if (id.endsWith("DVTThemePreferencePage")) {
					// its Restore Defaults also rewrites the GTK theme file of the user's DVT settings: the check box
					// is turned back by hand
					check.setSelection(!check.getSelection());
					page.performOk();
				} else {
					restoreDefaults(page);
				}
				List<String> notRestored = new ArrayList<>();
				for (String name : changed) {
					// Both lists are split on ';' and sorted, so a value holding the default
					// entries in another order counts as restored. For example, "b;a" against the
					// default "a;b" is not reported.
					List<String> entries = new ArrayList<>(Arrays.asList(store.getString(name).split(";")));
					List<String> defaults = new ArrayList<>(Arrays.asList(store.getDefaultString(name).split(";")));
					entries.sort(null);
					defaults.sort(null);
					// the task tag table keeps its rows sorted: its defaults come back in the table's order
					if (!store.isDefault(name) && !entries.equals(defaults)) {
						notRestored.add(name);
					}
				}
				// The page's simple id, taken after its last dot, is followed by "a value" or
				// "nothing" and by the names whose defaults did not come back.
				result.add(id.substring(id.lastIndexOf('.') + 1) + ": " + (changed.isEmpty() ? "nothing" : "a value") + " stored, not restored "
						+ notRestored);
				page.dispose();
			}
			// task tags: a tag added on the page is stored, and the spell checker takes it as a word
			PreferencePage tags = (PreferencePage) page("ro.evvono.dvt.ui.preferences.TaskTagsPreferencePage", shell);
			// The row list is a field declared on the page's superclass. Adding to it directly
			// skips the table's add dialog, and OK stores the list as the task tags.
			java.lang.reflect.Field symbols = tags.getClass().getSuperclass().getDeclaredField("fTableSymbols");
			symbols.setAccessible(true);
			((List<TableSymbol>) symbols.get(tags)).add(new TableSymbol("fixlater", "High"));
			closeDialogsWhile(tags::performOk);
			// A new spell checker is created after each store change, so it reads the current tag
			// list. The priority is looked up by the upper-case name, and the expected result is
			// "High".
			SpellCheckEngine engine = SpellCheckEngine.getInstance();
			List<String> names = new ArrayList<>(Arrays.asList(PrefConst.getTaskTagsNames()));
			names.sort(null);
			result.add(names + " " + PrefConst.getTaskTagPriority("FIXLATER") + " "
					+ engine.createSpellChecker(engine.getLocale(), store).isCorrect("fixlater"));
			// Restoring the defaults drops the added tag, and a checker created afterwards no
			// longer accepts the word.
			restoreDefaults(tags);
			names = new ArrayList<>(Arrays.asList(PrefConst.getTaskTagsNames()));
			names.sort(null);
			result.add(names + " " + engine.createSpellChecker(engine.getLocale(), store).isCorrect("fixlater"));
			tags.dispose();

			PreferencePage licence = (PreferencePage) page("ro.evvono.dvt.ui.preferences.LPreferencesPage", shell);
			// The first Text control of the licence page carries its status message, and only its
			// prefix is checked.
			String text = ((Text) all(licence.getControl(), new ArrayList<>()).stream().filter(c -> c instanceof Text).findFirst().get())
					.getText();
			result.add("licence page: " + text.startsWith("License not set."));
			// Disposing the shell disposes the controls of every page created under it.
			shell.dispose();
			return result;
		}
	}

	@Test
	void eachPreferencePageStoresAValueAndRestoresItsDefault() throws Exception {
		assertEquals(List.of("DVTPreferencePage: a value stored, not restored []", "EditorsPreferencePage: a value stored, not restored []",
				"FloatingWidgetsPreferencePage: a value stored, not restored []", "TaskTagsPreferencePage: a value stored, not restored []",
				"DVTThemePreferencePage: a value stored, not restored []", "[FIXME, HINT, TODO, XXX, fixlater] High true",
				"[FIXME, HINT, TODO, XXX] false", "licence page: true"),
				RunningWorkbench.get().inBundle(PreferencePagesStoreAndRestore.class, true));
	}

	/**
	 * A custom pragma of the project's .dvt/custom_pragmas.xml is recognised: its markers are highlighted by the
	 * pragma rule, and a start/end pair makes a custom pragma region (folded, with the pragma's name for its
	 * colour).
	 */
	public static class CustomPragmaRegion implements Callable<List<String>> {
		@Override
		public List<String> call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("uieditor-pragmas");
			project.create(null);
			project.open(null);
			CustomPragma pragma = new CustomPragma("generated", "// begin_gen", "// end_gen", true, true, "200;220;255", true);
			CustomPragmaStoreUtil.save(List.of(pragma), project);
			BuildConfigManager.loadCustomPragmas(project);

			// The end marker has extra spaces after "//", and the expected tokens show that the
			// rule still matches it.
			Document document = new Document("module m;\n// begin_gen\nwire a;\n//   end_gen\nendmodule\n");
			IToken pragmaToken = new Token("pragma");
			DVTBaseScanner scanner = new DVTBaseScanner();
			scanner.setRules(new IRule[] { new CustomPragmaRule(pragmaToken, project) });
			List<String> result = new ArrayList<>();
			// the comment of each line, as a language scanner hands it on
			for (int line = 0; line < document.getNumberOfLines(); line++) {
				IRegion region = document.getLineInformation(line);
				int comment = document.get(region.getOffset(), region.getLength()).indexOf("//");
				if (comment < 0) {
					continue;
				}
				scanner.setRange(document, region.getOffset() + comment, region.getLength() - comment);
				for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
					if (token == pragmaToken) {
						result.add(document.get(scanner.getTokenOffset(), scanner.getTokenLength()));
					}
				}
			}

			// The expected region runs from the start of the second line to the end of the fourth,
			// newline included, which matches 2 and 4 as 1-based line numbers of the markers.
			CustomPragmaUsage start = new CustomPragmaUsage(CustomPragmaUsage.Kind.START, 2, BuildConfigManager.getCustomPragmas(project).get(0), false);
			CustomPragmaUsage end = new CustomPragmaUsage(CustomPragmaUsage.Kind.END, 4, BuildConfigManager.getCustomPragmas(project).get(0), false);
			start.setValid();
			end.setValid();
			// The category has to exist before positions are added under it; otherwise IDocument
			// throws BadPositionCategoryException.
			document.addPositionCategory("CUSTOM_PRAGMA");
			Set<DVTSemanticFoldingPosition> folding = new LinkedHashSet<>();
			Utils.addCustomPragmasPositions(List.of(start, end), folding, document);
			for (org.eclipse.jface.text.Position position : document.getPositions("CUSTOM_PRAGMA")) {
				CustomPragmaPosition region = (CustomPragmaPosition) position;
				result.add(region.getPragmaName() + " " + region.isReadOnly() + ": "
						+ document.get(region.getOffset(), region.getLength()).replace('\n', '|'));
			}
			// The start/end pair adds exactly one folding position.
			result.add(folding.size() + " folding");
			return result;
		}
	}

	@Test
	void aCustomPragmaIsRecognisedAndMakesARegion() throws Exception {
		assertEquals(List.of("// begin_gen", "//   end_gen", "// begin_gen true: // begin_gen|wire a;|//   end_gen|", "1 folding"),
				RunningWorkbench.get().inBundle(CustomPragmaRegion.class, true));
	}

	/**
	 * Two files open in the compare editor; a side shows the file as it is in its open editor, unsaved changes
	 * included.
	 */
	public static class CompareTwoFiles implements Callable<List<String>> {
		/**
		 * Creates the file from UTF-8 bytes. The call throws if the file already exists, so each
		 * name is used once per project.
		 */
		private static IFile file(IProject project, String name, String text) throws CoreException {
			IFile file = project.getFile(name);
			file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
			return file;
		}

		@Override
		public List<String> call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("uieditor-compare");
			project.create(null);
			project.open(null);
			IFile left = file(project, "left.txt", "a\nb\n");
			IFile right = file(project, "right.txt", "a\nc\n");
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			ITextEditor editor = (ITextEditor) IDE.openEditor(page, left);
			// Replaces the first character, "a", with "x" in the editor's buffer without saving,
			// so the file on disk still reads "a\nb\n".
			editor.getDocumentProvider().getDocument(editor.getEditorInput()).replace(0, 1, "x");
			CompareInput input = new CompareInput(new FileCompareInputPart(left), new FileCompareInputPart(right));
			CompareUI.openCompareEditor(input);
			IEditorPart compare = page.getActiveEditor();
			// The left side's contents read back as "x|b|", the editor's unsaved text, not the
			// file on disk.
			DiffNode diff = (DiffNode) input.getCompareResult();
			String leftText = new String(((FileCompareInputPart) diff.getLeft()).getContents().readAllBytes(), StandardCharsets.UTF_8);
			List<String> result = List.of(compare.getTitle(), String.valueOf(compare.getEditorInput() == input),
					leftText.replace('\n', '|'));
			// Both editors close without saving, so the edit never reaches the file.
			page.closeEditor(compare, false);
			page.closeEditor(editor, false);
			return result;
		}
	}

	@Test
	void twoFilesOpenInTheCompareEditor() throws Exception {
		assertEquals(List.of("Compare left.txt with right.txt", "true", "x|b|"), RunningWorkbench.get().inBundle(CompareTwoFiles.class, true));
	}

	/**
	 * This bundle's editors, as the editor association override picks them: a file over the size threshold opens
	 * in the large-file editor and "Open Anyway" opens it in its own editor; a file the build compiled opens in the
	 * editor of its language syntax (here an editor id); the missing precompiled file editor shows its message; the Tcl editor without DLTK is a text editor that asks for the missing plug-in.
	 */
	public static class EditorsOfThisBundle implements Callable<List<String>> {
		/**
		 * Same creation as in the compare job: UTF-8 bytes, and a failure if the name already
		 * exists.
		 */
		private static IFile file(IProject project, String name, String text) throws CoreException {
			IFile file = project.getFile(name);
			file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
			return file;
		}

		@Override
		public List<String> call() throws Exception {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("uieditor-editors");
			project.create(null);
			project.open(null);
			// The file is 200 characters long, above the threshold set below as the expected
			// large-file editor shows.
			IFile big = file(project, "big.txt", "0123456789".repeat(20));
			IFile readme = file(project, "readme.txt", "text\n");
			IFile tcl = file(project, "run.tcl", "puts hello\n");
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			List<String> result = new ArrayList<>();

			IPreferenceStore store = DVTPlugin.getDefault().getPreferenceStore();
			// The key must match the store key exactly as spelled here, or the threshold would not
			// change.
			store.setValue("editor.maxiumSizeOfFile", 0.0001f);
			IEditorPart large = IDE.openEditor(page, big);
			result.add(large.getClass().getSimpleName());
			Button openAnyway = null;
			List<Control> controls = new ArrayList<>();
			// The whole shell tree is searched, and the last undisposed button labelled "Open
			// Anyway" is kept. If none is found, openAnyway stays null and the click below throws.
			collect(((LargeFileEditor) large).getSite().getShell(), controls);
			for (Control c : controls) {
				if (c instanceof Button && "Open Anyway".equals(((Button) c).getText()) && !c.isDisposed()) {
					openAnyway = (Button) c;
				}
			}
			openAnyway.notifyListeners(SWT.Selection, new Event());
			// After "Open Anyway", the active editor is a plain text editor and the page holds one
			// editor reference, so the large-file editor was replaced rather than kept beside it.
			result.add(page.getActiveEditor().getClass().getSimpleName() + " " + page.getEditorReferences().length);
			store.setToDefault("editor.maxiumSizeOfFile");
			page.closeAllEditors(false);

			// a file the build compiled carries its language syntax or editor
			PropertiesManager.addSessionProperty(readme, PropertyTypes.QN_IMPORTED_FILE, "ro.evvono.dvt.ui.editor.BuildConfigEditor");
			result.add(IDE.getEditorDescriptor(readme, true, false).getId());
			// Opened by id, the editor is used directly, and its title is the file's name.
			IEditorPart missing = page.openEditor(new FileEditorInput(readme), MissingPrecompiledFileEditor.ID);
			result.add(missing.getClass().getSimpleName() + " " + missing.getTitle());
			IEditorPart tclEditor = page.openEditor(new FileEditorInput(tcl), "ro.evvono.dvt.tcl.ui.editor.DVTTclEditor");
			// The dummy Tcl editor still loads the file's text, and the tracker reports the
			// project as dirty for the missing plug-in notification.
			result.add(((DVTTclEditorDummy) tclEditor).getDocumentProvider().getDocument(tclEditor.getEditorInput()).get().trim() + " "
					+ FMissingPluginNotificationTracker.INSTANCE.isDirty(project));
			page.closeAllEditors(false);
			return result;
		}

		/**
		 * Collects the control and all descendants, each parent before its children.
		 */
		private static void collect(Control control, List<Control> into) {
			into.add(control);
			if (control instanceof Composite) {
				for (Control child : ((Composite) control).getChildren()) {
					collect(child, into);
				}
			}
		}
	}

	@Test
	void theEditorAssociationOverridePicksThisBundlesEditors() throws Exception {
		assertEquals(List.of("LargeFileEditor", "TextEditor 1", "ro.evvono.dvt.ui.editor.BuildConfigEditor",
				"MissingPrecompiledFileEditor readme.txt", "puts hello true"), RunningWorkbench.get().inBundle(EditorsOfThisBundle.class, true));
	}

	/**
	 * Smart paste without a copied module (copying one needs a language plug-in's design model): the paste
	 * commands are disabled, and the Smart Paste menu lists the most recently used templates.
	 */
	public static class SmartPaste implements Callable<List<String>> {
		@Override
		public List<String> call() throws Exception {
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			List<String> result = new ArrayList<>();
			for (String id : new String[] { "ro.evvono.dvt.ui.smartcopy.pasteFromTemplate",
					"ro.evvono.dvt.ui.smartcopy.SmartCopyEditorPasteActionHandler", "ro.evvono.dvt.ui.smartcopy.SmartCopyPickTemplateHandler" }) {
				Command command = commands.getCommand(id);
				// Each entry reads "defined handled enabled"; the expected result has all three
				// commands defined and handled but disabled.
				result.add(command.isDefined() + " " + command.isHandled() + " " + command.isEnabled());
			}
			// The temp name has a random middle part. Its base name is replaced by "<template>"
			// below, so the expected text does not depend on it.
			File template = File.createTempFile("module_tb", ".ftl");
			SmartCopyPickTemplateHandler.injectMru(template.getPath());
			SmartCopyMruTemplatesDynamicMenu menu = new SmartCopyMruTemplatesDynamicMenu();
			org.eclipse.swt.widgets.Menu swtMenu = new org.eclipse.swt.widgets.Menu(new Shell(), SWT.POP_UP);
			// Fills the popup menu from index 0 with one item per recently used template; the
			// single item is expected to be disabled.
			menu.fill(swtMenu, 0);
			for (org.eclipse.swt.widgets.MenuItem item : swtMenu.getItems()) {
				result.add(item.getText().replace(template.getName().replace(".ftl", ""), "<template>") + " " + item.isEnabled());
			}
			// Disposing the menu's shell disposes the menu with it.
			swtMenu.getShell().dispose();
			return result;
		}
	}

	@Test
	void smartPasteWithoutACopiedModuleIsDisabled() throws Exception {
		assertEquals(List.of("true true false", "true true false", "true true false", "Create from '<template>' false"),
				RunningWorkbench.get().inBundle(SmartPaste.class, true));
	}

	/**
	 * The quick type hierarchy outside test mode (a stub contributor gives one type): the test helper's list of
	 * elements is left as it was.
	 */
	public static class QuickTypeHierarchyOutsideTestMode implements Callable<List<String>> {
		@Override
		public List<String> call() throws Exception {
			QuickTypeHierarchyView view = new QuickTypeHierarchyView(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null);
			// The history item is replaced by an anonymous one with identity equality, the UNKNOWN
			// language and no project, so lookups by language use the UNKNOWN key.
			java.lang.reflect.Field item = QuickTypeHierarchyView.class.getDeclaredField("fHistoryItem");
			item.setAccessible(true);
			item.set(view, new HistoryItem("t") {
				public boolean equals(Object obj) {
					return obj == this;
				}

				public LanguageKind getLanguage() {
					return LanguageKind.UNKNOWN;
				}

				public IProject getProject() {
					return null;
				}
			});
			java.lang.reflect.Field byKind = QuickTypeHierarchyView.class.getDeclaredField("fAllHierarchyContributorsByLanguageKind");
			byKind.setAccessible(true);
			THViewInput input = new THViewInput(null, List.of(new BasicElementWrapper("t")), List.of(), false);
			@SuppressWarnings("unchecked")
			Map<LanguageKind, ITHViewContributor> contributors = (Map<LanguageKind, ITHViewContributor>) byKind.get(view);
			// The proxy contributor returns the one-element input from getInput, false from any
			// boolean method and null from all others.
			contributors.put(LanguageKind.UNKNOWN, (ITHViewContributor) java.lang.reflect.Proxy.newProxyInstance(
					ITHViewContributor.class.getClassLoader(), new Class<?>[] { ITHViewContributor.class },
					(proxy, method, args) -> method.getName().equals("getInput") ? input : method.getReturnType() == boolean.class ? false : null));
			// The size difference across updateNonGuiPart shows whether the view added elements to
			// the shared list; the expected result is 0 with test mode off.
			int before = TestHelper.fQuickHierarchyElements.size();
			view.updateNonGuiPart(null);
			String result = TestHelper.isTestMode() + " " + (TestHelper.fQuickHierarchyElements.size() - before);
			view.close();
			return List.of(result);
		}
	}

	@Test
	void theQuickTypeHierarchyKeepsNoElementsOutsideTestMode() throws Exception {
		assertEquals(List.of("false 0"), RunningWorkbench.get().inBundle(QuickTypeHierarchyOutsideTestMode.class, true));
	}

	/**
	 * The formatter threshold question, answered by the link to the editor preference page (the page it opens is
	 * closed): answers whether formatting is aborted.
	 */
	public static class ThresholdQuestionLink implements Callable<String> {
		@Override
		public String call() throws Exception {
			// The timer polls every 100 ms. The first time the formatter dialog appears, the timer
			// reschedules itself and then clicks the link. That click opens the preference dialog
			// modally and blocks the run, so the rescheduled run finds the preference dialog,
			// closes it and stops polling. forceFormatter waits in its dialog while the timer
			// drives it, and its answer is returned as text.
			Display display = Display.getCurrent();
			display.timerExec(100, new Runnable() {
				boolean clicked;

				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.getData() instanceof PreferenceDialog && shell.isVisible()) {
							((PreferenceDialog) shell.getData()).close();
							return;
						}
						if (shell.getData() instanceof ForceFormatterDialog && !clicked) {
							clicked = true;
							// The rescheduling must come before the click, because the click does
							// not return until the preference dialog is closed.
							display.timerExec(100, this);
							TestHelper.findControl(shell, Link.class).notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
					display.timerExec(100, this);
				}
			});
			return String.valueOf(Utils.forceFormatter(10));
		}
	}

	@Test
	void theThresholdQuestionsPreferenceLinkDoesNotFormat() throws Exception {
		assertEquals("true", RunningWorkbench.get().inBundle(ThresholdQuestionLink.class, true));
	}
}
