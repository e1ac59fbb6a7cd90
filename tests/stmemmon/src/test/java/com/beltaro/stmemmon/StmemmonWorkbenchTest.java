/*
 * Checks the status-line memory monitor that starts with the workbench and joins each window's
 * status line. Each test finds a monitor through the plugin's status line manager and finds its
 * canvas in the shell by tooltip. Settings go in through the plugin's preference store, through
 * SWT events sent straight to widgets, and through the preference dialog. Results are read from
 * MemoryView's static indicator flags and, by reflection, from private fields. The after-each
 * method resets the listed keys and both static flags, which otherwise carry over from one test to
 * the next.
 */
package com.beltaro.stmemmon;

import static com.beltaro.tests.WorkbenchTests.find;
import static com.beltaro.tests.WorkbenchTests.paintsDuring;
import static com.beltaro.tests.WorkbenchTests.repaint;
import static com.beltaro.tests.WorkbenchTests.restoreDefaults;
import static com.beltaro.tests.WorkbenchTests.textAfter;
import static com.beltaro.tests.WorkbenchTests.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 1-7: the status-line monitor as the workbench starts it (earlyStartup), driven through its widgets. */
public class StmemmonWorkbenchTest {

	/**
	 * The same store the monitors read, so values set here reach the running monitors.
	 */
	private final IPreferenceStore store = StmemmonPlugin.getDefault().getPreferenceStore();

	@AfterEach
	public void resetPreferences() {
		for (String key : new String[] { "showStatus", "refreshInterval", "useWarnMemIndicator", "warnMemSize",
				"useGcMemIndicator", "gcMemSize", "gcInterval", "warnMemColor" })
			store.setToDefault(key);
		// These indicator flags are static, so resetting the store alone would leave them set by
		// an earlier test.
		MemoryView.useWarnIndicator = false;
		MemoryView.useAutoGCIndicator = false;
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, so inherited fields are not found.
	 * setAccessible allows private fields to be read. The value comes back boxed, which is why
	 * callers cast to Long or compare with a boxed 3000 or 300.0.
	 */
	static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	/**
	 * Waits because the monitor joins the window's status line at startup and may not be there
	 * yet.
	 */
	private MemoryView monitor(IWorkbenchWindow window) {
		waitFor(() -> StmemmonPlugin.getDefault().getStatusLineManager(window).find(MemoryView.ID) != null,
				"memory view in the status line");
		return (MemoryView) StmemmonPlugin.getDefault().getStatusLineManager(window).find(MemoryView.ID);
	}

	private MemoryView monitor() {
		return monitor(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	/** The bar's canvas, found by the tooltip it sets on its first paint. */
	private Control bar() {
		// Makes sure the contribution exists before searching the shell for its canvas.
		monitor();
		Control[] bar = new Control[1];
		// The one-element array lets the lambda keep the control it found, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (bar[0] = find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				c -> c.getToolTipText() != null && c.getToolTipText().startsWith("Used "))) != null, "bar painted");
		return bar[0];
	}

	@Test
	public void startupAddsMonitorToOpenAndLaterWindows() throws Exception {
		assertNotNull(monitor());
		// A window opened after startup must also get a monitor; it is closed in finally so later
		// tests see one window.
		IWorkbenchWindow second = PlatformUI.getWorkbench().openWorkbenchWindow(null);
		try {
			assertNotNull(monitor(second));
		} finally {
			second.close();
		}
	}

	@Test
	public void barRepaintsWithMemoryTooltipAtRightEnd() {
		Control bar = bar();
		int paints = paintsDuring(bar, 3000);
		// Three seconds at a one-second interval gives about three paints; the range allows for
		// timing slack and layout paints.
		assertTrue(paints >= 2 && paints <= 12, paints + " paints in 3 s at a refresh interval of 1 s");
		assertTrue(bar.getToolTipText().matches("Used \\d+\\.\\d of \\d+\\.\\d MB / from \\d+\\.\\d MB max"),
				bar.getToolTipText());
		// The monitor's outer composite is the bar's grandparent; being the last child of its
		// parent puts it at the right end.
		Composite main = bar.getParent().getParent();
		waitFor(() -> {
			Control[] siblings = main.getParent().getChildren();
			return siblings[siblings.length - 1] == main;
		}, "monitor at the right end");

		// the ten blocks, painted into an image: the free ones first, then the used ones up to the last
		Image image = new Image(bar.getDisplay(), bar.getSize().x, bar.getSize().y);
		GC gc = new GC(image);
		try {
			Event paint = new Event();
			paint.gc = gc;
			// A paint event carrying this GC makes the bar's paint listener draw into the image
			// instead of the screen.
			bar.notifyListeners(SWT.Paint, paint);
			FontMetrics metrics = gc.getFontMetrics();
			// Each side section is taken as 80 pixels plus the font height, and the ten blocks
			// share what remains less one pixel. For example, a 400-pixel bar with ssW 96 gives
			// (400 − 192 − 1) / 10 = 20.
			int ssW = 80 + metrics.getAscent() + metrics.getDescent();
			int blockWidth = (bar.getSize().x - ssW * 2 - 1) / 10;
			ImageData data = image.getImageData();
			RGB used = new RGB(51, 255, 51);
			boolean usedSeen = false;
			for (int j = 0; j < 10; j++) {
				// Samples each block near its middle at y = 8; with the numbers above, block 0 is
				// read at x = 96 + 10 + 10 = 116.
				RGB block = data.palette.getRGB(data.getPixel(ssW + 10 + j * blockWidth + blockWidth / 2, 8));
				// Once a block in the used colour appears, every later block must be used too, and
				// the last one must be used.
				assertFalse(usedSeen && !used.equals(block), "free block " + j + " after a used one");
				usedSeen = used.equals(block);
			}
			assertTrue(usedSeen, "last block not used");
		} finally {
			gc.dispose();
			image.dispose();
		}
	}

	@Test
	public void toggleButtonSwitchesBetweenBarAndSettings() {
		MemoryView view = monitor();
		// Takes the first toggle-style button next to the bar.
		Button toggle = (Button) find(bar().getParent(), c -> c instanceof Button && (c.getStyle() & SWT.TOGGLE) != 0);
		assertTrue(view.showMonitorBar);
		Image arrow = toggle.getImage();
		toggle.notifyListeners(SWT.Selection, null);
		assertFalse(view.showMonitorBar);
		// The arrow image replaced on the toggle is expected to be disposed.
		assertTrue(arrow.isDisposed(), "the replaced arrow image was kept");
		assertEquals("Press to see memory bar", toggle.getToolTipText());
		toggle.notifyListeners(SWT.Selection, null);
		assertTrue(view.showMonitorBar);
		assertEquals("Press to see memory option setups", toggle.getToolTipText());
	}

	@Test
	public void gcButtonCollectsGarbage() throws Exception {
		MemoryView view = monitor();
		Control gcButton = find(bar().getParent(), c -> "Press to force GC".equals(c.getToolTipText()));
		// The array is reachable only through the weak reference, so it is cleared only if the
		// button ran a collection before returning.
		WeakReference<Object> garbage = new WeakReference<>(new Object[1000]);
		long before = System.currentTimeMillis();
		gcButton.notifyListeners(SWT.Selection, null);
		assertTrue(garbage.get() == null, "garbage survived the GC button");
		assertTrue((Long) field(view, "pastGcTime") >= before);
	}

	@Test
	public void indicatorsTurnOnAboveSizesAndAutoGcRuns() throws Exception {
		MemoryView view = monitor();
		store.setValue("useWarnMemIndicator", true);
		// Sizes of 0 put current use above both thresholds, and an interval of 0 lets auto GC run
		// on this paint.
		store.setValue("warnMemSize", 0);
		store.setValue("useGcMemIndicator", true);
		store.setValue("gcMemSize", 0);
		store.setValue("gcInterval", 0);
		long before = System.currentTimeMillis();
		repaint(bar());
		assertTrue(MemoryView.useWarnIndicator);
		assertTrue(MemoryView.useAutoGCIndicator);
		assertTrue((Long) field(view, "pastGcTime") >= before, "auto GC did not run");
		// With the interval raised to 5, the next paint falls inside it, so the GC time must not
		// change.
		store.setValue("gcInterval", 5);
		long lastGc = (Long) field(view, "pastGcTime");
		repaint(bar());
		assertEquals(lastGc, (Long) field(view, "pastGcTime"), "auto GC ran again within its interval");
		// 2000 MB is assumed to be above what the test JVM uses, so both indicators should turn
		// off.
		store.setValue("warnMemSize", 2000);
		store.setValue("gcMemSize", 2000);
		repaint(bar());
		assertFalse(MemoryView.useWarnIndicator);
		assertFalse(MemoryView.useAutoGCIndicator);
	}

	@Test
	public void colorChangeWhileHiddenIsTakenWhenShown() throws Exception {
		// Hiding the monitors before the second window opens means that window's monitor is never
		// shown.
		store.setValue("showStatus", false);
		IWorkbenchWindow second = PlatformUI.getWorkbench().openWorkbenchWindow(null);
		try {
			MemoryView neverShown = monitor(second);
			PreferenceConverter.setValue(store, "warnMemColor", new RGB(1, 2, 3));
			// called again directly, since the store logs what its own call throws: the monitor hidden since
			// its start, and the one hidden after it was shown
			neverShown.propertyChange(new PropertyChangeEvent(store, "warnMemColor", null, null));
			monitor().propertyChange(new PropertyChangeEvent(store, "warnMemColor", null, null));
			store.setValue("showStatus", true);
			// Once shown, the monitor that was never shown must carry the colour set while it was
			// hidden.
			assertEquals(new RGB(1, 2, 3), ((Color) field(neverShown, "warnMemColor")).getRGB());
		} finally {
			second.close();
		}
	}

	/** Sets a field's text as typing does, the key release being what the field editor validates on. */
	private static void type(Text text, String value) {
		text.setText(value);
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	@Test
	public void preferencePageChangesReachRunningMonitor() throws Exception {
		MemoryView view = monitor();
		// Opened without blocking, so the test can go on driving the page.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "com.beltaro.stmemmon.preferences", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			MemmonitorPreferencePage page = (MemmonitorPreferencePage) dialog.getSelectedPage();
			Composite control = (Composite) page.getControl();
			// The label text comes from the Resources bundle, which shows that the page takes its
			// labels from it.
			assertNotNull(find(control, c -> c instanceof Label
					&& Resources.getString("MemmonitorPreferencePage.refreshInterval").equals(((Label) c).getText())));
			Text refresh = textAfter(control, Resources.getString("MemmonitorPreferencePage.refreshInterval"));
			Text warnSize = textAfter(control, Resources.getString("MemmonitorPreferencePage.warnMemorySize"));
			Text gcInterval = textAfter(control, Resources.getString("MemmonitorPreferencePage.gcInterval"));
			Button show = (Button) find(control, c -> c instanceof Button
					&& Resources.getString("MemmonitorPreferencePage.showMonitor").equals(((Button) c).getText()));

			// A GC interval of 1 and then a warning size of 3000 must each make the page invalid.
			type(gcInterval, "1");
			assertFalse(page.isValid(), "a GC delay below 2 minutes was accepted");
			type(gcInterval, "5");
			type(warnSize, "3000");
			assertFalse(page.isValid(), "a warning size above 2024 MB was accepted");
			type(warnSize, "300");
			// The interval is entered in seconds, so 3 × 1000 gives the view's 3000 ms.
			type(refresh, "3");
			// Unchecking Show should hide the running monitor on OK.
			show.setSelection(false);
			assertTrue(page.isValid());
			assertTrue(page.performOk());
			assertEquals(3000, field(view, "refreshInterval"));
			assertEquals(300.0, field(view, "warnMemSize"));
			assertFalse(view.isVisible());

			// The defaults should bring the monitor back to 1000 ms and 128.0 MB and show it
			// again.
			restoreDefaults(control);
			assertTrue(page.performOk());
			assertEquals(1000, field(view, "refreshInterval"));
			assertEquals(128.0, field(view, "warnMemSize"));
			assertTrue(view.isVisible());
		} finally {
			dialog.close();
		}
	}

	@Test
	public void initializerGivesEveryKeyItsDefault() {
		// A new instance-scope store for the plugin's node sees only the defaults registered for
		// it, so it shows what the initializer sets.
		IPreferenceStore fresh = new ScopedPreferenceStore(InstanceScope.INSTANCE, StmemmonPlugin.PLUGIN_ID);
		assertTrue(fresh.getBoolean(PreferenceConstants.PREF_SHOW_STATUS));
		assertTrue(fresh.getBoolean(PreferenceConstants.PREF_WARP_TO_RIGHT));
		assertFalse(fresh.getBoolean(PreferenceConstants.PREF_USE_WARN_MEM));
		assertFalse(fresh.getBoolean(PreferenceConstants.PREF_USE_GC_MEM));
		assertEquals(1, fresh.getInt(PreferenceConstants.PREF_REFRESH_INTERVAL));
		assertEquals(128, fresh.getInt(PreferenceConstants.PREF_WARN_MEM_SIZE));
		assertEquals(128, fresh.getInt(PreferenceConstants.PREF_GC_MEM_SIZE));
		assertEquals(5, fresh.getInt(PreferenceConstants.PREF_GC_INTERVAL));
		assertEquals(new RGB(0, 0, 0), PreferenceConverter.getColor(fresh, PreferenceConstants.PREF_BACKGROUND_COLOR));
		assertEquals(new RGB(0, 100, 0), PreferenceConverter.getColor(fresh, PreferenceConstants.PREF_FREE_MEM_COLOR));
		assertEquals(new RGB(255, 0, 0), PreferenceConverter.getColor(fresh, PreferenceConstants.PREF_WARN_MEM_COLOR));
		assertEquals(new RGB(255, 127, 0), PreferenceConverter.getColor(fresh, PreferenceConstants.PREF_GC_MEM_COLOR));
		// These four colour keys share one default colour.
		for (String key : new String[] { PreferenceConstants.PREF_USED_MEM_COLOR, PreferenceConstants.PREF_USED_TEXT_COLOR,
				PreferenceConstants.PREF_FREE_TEXT_COLOR, PreferenceConstants.PREF_MAX_TEXT_COLOR })
			assertEquals(new RGB(51, 255, 51), PreferenceConverter.getColor(fresh, key), key);
	}
}
