package com.beltaro.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/** Helpers of the workbench tests, run on the UI thread: waiting with the event loop running, and finding widgets. */
public class WorkbenchTests {

	/** Runs the event loop until the condition holds; fails after 30 s. */
	public static void waitFor(BooleanSupplier condition, String what) {
		// Only the UI thread has a current display; on any other thread this is null and the loop
		// fails.
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only between events, so one long event handler can overrun
			// 30 s.
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			// sleep blocks until some event arrives, so a purely time-based condition is seen only
			// at the next event.
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/** Runs the event loop for the given time and counts the control's paints meanwhile. */
	public static int paintsDuring(Control control, long millis) {
		long end = System.currentTimeMillis() + millis;
		return paintsUntil(control, paints -> System.currentTimeMillis() >= end);
	}

	/** Redraws the control and waits for its paint. */
	public static void repaint(Control control) {
		control.redraw();
		paintsUntil(control, paints -> paints > 0);
	}

	/** Runs the event loop until done holds for the count of the control's paints so far; returns that count. */
	private static int paintsUntil(Control control, IntPredicate done) {
		// A one-element array, because the listener lambda may only capture effectively final
		// locals.
		int[] paints = new int[1];
		PaintListener counter = e -> paints[0]++;
		control.addPaintListener(counter);
		try {
			waitFor(() -> done.test(paints[0]), "paint");
		} finally {
			// Removed even when waiting fails, so later counts are not inflated by stale
			// listeners.
			control.removePaintListener(counter);
		}
		return paints[0];
	}

	/** The first control under root, root included, that passes the test; null if none. */
	public static Control find(Control root, Predicate<Control> test) {
		if (test.test(root))
			return root;
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren()) {
				Control found = find(child, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The text field placed right after the label with the given text. */
	public static Text textAfter(Composite root, String label) {
		// Fails with a NullPointerException when no such label exists; the field must be the
		// label's next sibling.
		Control[] children = find(root, c -> c instanceof Label && label.equals(((Label) c).getText())).getParent()
				.getChildren();
		for (int i = 0; i < children.length - 1; i++)
			if (children[i] instanceof Label && label.equals(((Label) children[i]).getText()))
				return (Text) children[i + 1];
		return null;
	}

	/** Presses the Restore Defaults button of the preference page whose control is given. */
	public static void restoreDefaults(Composite page) {
		// The "&" marking the mnemonic is stripped before comparing; a page without the button
		// fails here.
		find(page.getParent(), c -> c instanceof Button && "Restore Defaults".equals(((Button) c).getText().replace("&", "")))
				.notifyListeners(SWT.Selection, new Event());
	}
}
