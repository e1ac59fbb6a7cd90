/*
 * Opens the Memory Monitor view in the active workbench page before each test and hides it after.
 * Each test drives the view through SWT events, its toolbar action and the preference dialog, then
 * reads the view's fields and static settings directly. The warning, auto-GC and GC-delay settings
 * are static and outlive the view, so hideView puts them back after every test. The waits rely on
 * WorkbenchTests keeping the event loop running while they wait.
 */
package de.beltaro.memmonitor.views;

import static com.beltaro.tests.WorkbenchTests.find;
import static com.beltaro.tests.WorkbenchTests.paintsDuring;
import static com.beltaro.tests.WorkbenchTests.repaint;
import static com.beltaro.tests.WorkbenchTests.restoreDefaults;
import static com.beltaro.tests.WorkbenchTests.textAfter;
import static com.beltaro.tests.WorkbenchTests.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.beltaro.memmonitor.MemmonitorPlugin;

/** Jobs 11-15: the Memory Monitor view opened in the workbench and driven through its widgets and actions. */
public class MemoryViewWorkbenchTest {

	/**
	 * The id given to showView; the cast in showView assumes this id opens a MemoryView.
	 */
	private static final String VIEW_ID = "de.beltaro.memmonitor.views.MemoryView";
	private IWorkbenchPage page;
	private MemoryView view;

	@BeforeEach
	public void showView() throws Exception {
		page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		view = (MemoryView) page.showView(VIEW_ID);
		// Waits until the view's parent composite is at least 60 pixels high, so tests paint and
		// click a laid-out graph.
		waitFor(() -> view.theParent.getSize().y >= 60, "view laid out");
	}

	@AfterEach
	public void hideView() {
		page.hideView(view);
		// Static settings survive the hidden view, so they are reset to off, off and a delay of 5
		// for the next test.
		MemoryView.setUseWarn(false);
		MemoryView.setUseAutoGC(false);
		MemoryView.setGcIntervalTime(5);
	}

	@Test
	public void viewShowsMemoryAndUpdaterRepaints() {
		// Waited for, since the name appears only once the view has memory figures; for example
		// "12.3 of 256.0 MB used".
		waitFor(() -> view.getPartName().matches("\\d+\\.\\d of \\d+\\.\\d MB used"), "part name with memory use");
		assertTrue(view.getContentDescription().matches("\\d+\\.\\d MB max"), view.getContentDescription());
		assertEquals("Memory Monitor", view.updater.getName());
		assertTrue(view.updater.isAlive());
		int paints = paintsDuring(view.theParent, 3000);
		// Three seconds at a 1000 ms refresh gives about three paints. The range 2 to 12 allows
		// for timing slack and for extra paints from layout.
		assertTrue(paints >= 2 && paints <= 12, paints + " paints in 3 s at a refresh rate of 1000 ms");
	}

	@Test
	public void clickFreezesAndUnfreezes() {
		// A mouse-down on the graph freezes it and pauses the monitor; the same event again,
		// below, undoes both.
		view.theParent.notifyListeners(SWT.MouseDown, new Event());
		assertTrue(view.freezeFlag);
		assertTrue(view.memoryData.pauseMonitor);
		int paints = paintsDuring(view.theParent, 3000);
		// A few paints are still allowed while frozen, since other causes can repaint the canvas.
		assertTrue(paints <= 5, paints + " paints in 3 s of a frozen graph");
		view.theParent.notifyListeners(SWT.MouseDown, new Event());
		assertFalse(view.freezeFlag);
		assertFalse(view.memoryData.pauseMonitor);
	}

	@Test
	public void garbageCollectionActionRunsAndIsMarked() {
		// The loop keeps the last action contribution it meets, so the garbage collection action
		// is expected to be the last toolbar item.
		IAction gc = null;
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem)
				gc = ((ActionContributionItem) item).getAction();
		assertEquals("Garbage Collection", gc.getText());
		long before = System.currentTimeMillis();
		gc.run();
		// The time is taken before run, so this proves run recorded a new collection time.
		assertTrue(view.pastGcTime >= before);
		assertTrue(view.manualGcPerformed);
		// The next paint is expected to take the manual collection into the graph and clear the
		// flag.
		repaint(view.theParent);
		assertFalse(view.manualGcPerformed, "the collection was not taken into the graph");
	}

	@Test
	public void warningInStatusLineAndAutoGcAboveSizes() {
		MemoryView.setUseWarn(true);
		// Sizes of "0" put any current use above both thresholds, and a delay of 0 lets auto GC
		// run on the very next paint.
		MemoryView.setWarnSize("0");
		MemoryView.setUseAutoGC(true);
		MemoryView.setAutoGCSize("0");
		MemoryView.setGcIntervalTime(0);
		long before = System.currentTimeMillis();
		repaint(view.theParent);
		// The warning names its threshold, here formatted as 0.0MB, and is found anywhere in the
		// shell as a CLabel.
		CLabel message = (CLabel) find(view.getViewSite().getShell(), c -> c instanceof CLabel
				&& "Warning: memory usage of (0.0MB) exceeded!".equals(((CLabel) c).getText()));
		assertNotNull(message, "no warning in the status line");
		Image icon = message.getImage();
		assertNotNull(icon);
		assertTrue(view.autoGCFlag);
		assertTrue(view.pastGcTime >= before, "auto GC did not run");
		// With the delay raised, a second paint falls inside it, so the collection time must stay
		// the same.
		MemoryView.setGcIntervalTime(5);
		long lastGc = view.pastGcTime;
		repaint(view.theParent);
		assertEquals(lastGc, view.pastGcTime, "auto GC ran again within its delay");
		// The same image instance is expected on the second paint.
		assertSame(icon, message.getImage(), "a new warning icon on every paint");
		// Hiding the view here must dispose the icon; hideView in the after-each method then runs
		// on an already hidden view.
		page.hideView(view);
		assertTrue(icon.isDisposed(), "the warning icon outlived the view");
	}

	@Test
	public void preferencePageStoresPushesAndRestoresDefaults() {
		IPreferenceStore store = MemmonitorPlugin.getDefault().getPreferenceStore();
		// Set before the dialog opens, so the first performOk shows whether OK with no edits
		// overwrites the view's value.
		MemoryView.setWarnSize("100");
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(view.getViewSite().getShell(),
				"de.beltaro.memmonitor.preferences", null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try {
			org.eclipse.jface.preference.PreferencePage prefs = (org.eclipse.jface.preference.PreferencePage) dialog.getSelectedPage();
			Composite control = (Composite) prefs.getControl();
			Text refresh = textAfter(control, "Refresh Rate: ");
			Text gcDelay = textAfter(control, "Auto GC delay: ");
			// The size field is found by its tooltip, and its slider is the third child of the
			// same parent.
			Text warnSize = (Text) find(control, c -> c instanceof Text && c.getToolTipText() != null
					&& c.getToolTipText().startsWith("Specify the exact size in MB for the memory warning"));
			Slider warnSlider = (Slider) warnSize.getParent().getChildren()[2];
			// Takes the first check box in the page's tree, which the test treats as the warning
			// switch.
			Button warnSwitch = (Button) find(control, c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0);
			assertTrue(prefs.performOk());
			assertEquals("100", MemoryView.getWarnSize(), "OK without edits changed the view's warning size");
			assertEquals("100", store.getString("memmon.warn_size"));

			warnSize.setText("100");
			// The slider works in bytes: 100 MB × 1048576 = 104857600.
			assertEquals(100 * 1048576, warnSlider.getSelection(), "slider not kept in step with the size");
			// Setting the slider alone fires no event, so the selection event is sent by hand. The
			// field should then show 200 × 1048576 bytes as "200.0".
			warnSlider.setSelection(200 * 1048576);
			warnSlider.notifyListeners(SWT.Selection, new Event());
			assertEquals("200.0", warnSize.getText(), "size not kept in step with the slider");
			refresh.setText("500");
			gcDelay.setText("7");
			warnSwitch.setSelection(true);
			assertTrue(prefs.performOk());

			assertEquals(500, store.getLong("memmon.refresh_rate"));
			assertEquals("200.0", store.getString("memmon.warn_size"));
			assertTrue(store.getBoolean("memmon.use_warn"));
			assertEquals(500, MemoryView.getRefreshTime());
			assertEquals(7, MemoryView.getGcIntervalTime());
			assertEquals("200.0", MemoryView.getWarnSize());
			assertTrue(MemoryView.isUseWarn());

			// A blank refresh rate leaves the stored 500 in place, but the other fields must still
			// be saved, as the GC delay of 9 shows.
			refresh.setText("");
			gcDelay.setText("9");
			assertTrue(prefs.performOk());
			assertEquals(500, store.getLong("memmon.refresh_rate"));
			assertEquals(9, store.getLong("memmon.gc_interval"), "settings after a blank refresh rate not saved");

			// Restore Defaults should refill the fields with 1000, 5 and 64.0 and clear the
			// switch; performOk then pushes these to the store and the view.
			restoreDefaults(control);
			assertEquals("1000", refresh.getText());
			assertEquals("5", gcDelay.getText());
			assertEquals("64.0", warnSize.getText());
			assertFalse(warnSwitch.getSelection());
			assertTrue(prefs.performOk());
			assertEquals(1000, store.getLong("memmon.refresh_rate"));
			assertEquals("64.0", store.getString("memmon.warn_size"));
			assertFalse(store.getBoolean("memmon.use_warn"));
			assertEquals(1000, MemoryView.getRefreshTime());
			assertEquals("64.0", MemoryView.getWarnSize());
		} finally {
			// Closed in finally, so a failed assertion does not leave the dialog open over later
			// tests.
			dialog.close();
		}
	}
}
