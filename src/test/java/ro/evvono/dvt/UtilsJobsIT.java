/*
 * Two UI checks run inside the running workbench bundle: each Callable drives a real page or
 * dialog in the UI thread and joins what it sees into one string, and its test compares that
 * string with the expected text. NumberFields types values into the number fields of two DVT
 * preference pages and records validity, error messages and the stored value. FilteredSelection
 * fills a selection dialog, changes its filter text and records the list, the OK button state and
 * the result.
 */
package ro.evvono.dvt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.utils.ElementListSelectionDialog;

/** The utilities the pages and dialogs use, in the running workbench. */
class UtilsJobsIT {

	/**
	 * The number fields of the DVT preference pages: a value outside the range (or not a number) makes the
	 * page invalid with the field's message; a valid one is stored on OK.
	 */
	public static class NumberFields implements Callable<String> {
		@Override
		public String call() throws Exception {
			// Each check appends a value followed by a space or a newline, so the expected string
			// in the test spells out this exact order.
			StringBuilder out = new StringBuilder();
			Shell shell = new Shell();
			try {
				FieldEditorPreferencePage dvt = page("ro.evvono.dvt.ui.preferences.DVTPreferencePage", shell);
				out.append(dvt.isValid()).append(' ');
				Text lines = textOf(dvt.getControl(), "Number of context lines in Inspect View:");
				// 1001 is just past the field's range, so the page turns invalid with the message
				// "Value must be an integer between 0 and 1000".
				type(lines, "1001");
				out.append(dvt.isValid()).append(' ').append(dvt.getErrorMessage()).append('\n');
				// Only validity is recorded here; a value that is not a number also leaves the
				// page invalid.
				type(lines, "x");
				out.append(dvt.isValid()).append('\n');
				// 25 lies in range, so the page is valid again, its error message is null, and
				// performOk stores 25 under inspect.context.lines.
				type(lines, "25");
				out.append(dvt.isValid()).append(' ').append(dvt.getErrorMessage()).append(' ');
				dvt.performOk();
				out.append(dvt.getPreferenceStore().getInt("inspect.context.lines")).append('\n');
				// Puts the key back to its default so the 25 stored above does not stay in the
				// workbench's preference store.
				dvt.getPreferenceStore().setToDefault("inspect.context.lines");

				FieldEditorPreferencePage editors = page("ro.evvono.dvt.EditorsPreferencePage", shell);
				Text size = textOf(editors.getControl(), "Confirm opening files larger than (MB)");
				out.append(editors.isValid()).append(' ');
				// A unit suffix is rejected with "Value must be a number", while "1.5" below is
				// accepted, so this field takes fractional values.
				type(size, "1.5MB");
				out.append(editors.isValid()).append(' ').append(editors.getErrorMessage()).append(' ');
				type(size, "1.5");
				out.append(editors.isValid());
			} finally {
				shell.dispose();
			}
			return out.toString();
		}

		private static FieldEditorPreferencePage page(String id, Shell shell) {
			IPreferenceNode node = PlatformUI.getWorkbench().getPreferenceManager().find(
					id.equals("ro.evvono.dvt.ui.preferences.DVTPreferencePage") ? id : "ro.evvono.dvt.ui.preferences.DVTPreferencePage/" + id);
			// The page has to be created by its node before getPage can hand it back and its
			// controls can be built on the shell.
			node.createPage();
			FieldEditorPreferencePage page = (FieldEditorPreferencePage) node.getPage();
			page.createControl(shell);
			return page;
		}

		/** As the user types: the field checks its value when the key is released. */
		private static void type(Text text, String value) {
			text.setText(value);
			text.notifyListeners(SWT.KeyUp, new org.eclipse.swt.widgets.Event());
		}

		/** The text field next to the label with that text. */
		private static Text textOf(Control control, String label) {
			// Walks the tree depth first. A match needs the label to be followed directly by a
			// Text sibling; null comes back when no label matches.
			if (control instanceof Composite) {
				Control[] children = ((Composite) control).getChildren();
				for (int i = 0; i < children.length; i++) {
					if (children[i] instanceof Label && label.equals(((Label) children[i]).getText()) && i + 1 < children.length
							&& children[i + 1] instanceof Text) {
						return (Text) children[i + 1];
					}
					Text found = textOf(children[i], label);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}

	@Test
	void numberFieldsOfThePreferencePagesCheckTheirValues() throws Exception {
		assertEquals("true false Value must be an integer between 0 and 1000\nfalse\ntrue null 25\ntrue false Value must be a number true",
				RunningWorkbench.get().inBundle(NumberFields.class, true));
	}

	/**
	 * The list selection dialog the editors and views open to pick one of several elements: the filter
	 * text (wildcards, case ignored, a prefix) narrows the list, OK is enabled only while an element is
	 * selected, and OK hands the selected element back.
	 */
	public static class FilteredSelection implements Callable<String> {
		@Override
		public String call() throws Exception {
			ElementListSelectionDialog dialog = new ElementListSelectionDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), new LabelProvider());
			dialog.setTitle("Select");
			dialog.setElements(new Object[] { "tb_top", "bus_agent", "Env_agent", "bus_driver" });
			// Without blocking, open returns at once, so the code below can drive the dialog while
			// it stays open.
			dialog.setBlockOnOpen(false);
			dialog.open();
			StringBuilder out = new StringBuilder();
			// The first Text and the first Table found depth first are the filter field and the
			// element list.
			Text filter = find(dialog.getShell(), Text.class, c -> true);
			Table table = find(dialog.getShell(), Table.class, c -> true);
			Button ok = find(dialog.getShell(), Button.class, b -> b.getText().equals("OK"));
			out.append(items(table)).append(' ');
			// "BUS" keeps bus_agent and bus_driver: case is ignored and the text works as a
			// prefix. The list itself is sorted with case ignored.
			filter.setText("BUS");
			out.append(items(table)).append(' ');
			filter.setText("*agent");
			out.append(items(table)).append(' ');
			// No element matches "zz", so the list is empty and OK is disabled.
			filter.setText("zz");
			out.append(items(table)).append(ok.isEnabled()).append(' ');
			// Only Env_agent matches, and it becomes selected, which enables OK.
			filter.setText("env");
			out.append(ok.isEnabled()).append(' ');
			// Pressing OK closes the dialog with return code 0 and the selected element as its
			// result.
			ok.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
			return out.append(dialog.getReturnCode()).append(' ').append(Arrays.toString(dialog.getResult())).toString();
		}

		private static String items(Table table) {
			return Arrays.stream(table.getItems()).map(TableItem::getText).toList().toString();
		}

		/**
		 * Only the children are tested, never the parent itself. The first match in depth-first
		 * order is returned, or null if there is none.
		 */
		private static <T extends Control> T find(Composite parent, Class<T> type, java.util.function.Predicate<T> test) {
			for (Control c : parent.getChildren()) {
				if (type.isInstance(c) && test.test(type.cast(c))) {
					return type.cast(c);
				}
				if (c instanceof Composite) {
					T found = find((Composite) c, type, test);
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}

	@Test
	void selectionDialogFiltersItsListAndReturnsTheChoice() throws Exception {
		assertEquals("[bus_agent, bus_driver, Env_agent, tb_top] [bus_agent, bus_driver] [bus_agent, Env_agent] []false true 0 [Env_agent]",
				RunningWorkbench.get().inBundle(FilteredSelection.class, true));
	}
}
