/*
 * Shows the JVM's heap use as a small status control with two buttons, drawn by a paint listener
 * that reads Runtime on every redraw. The constructor loads thresholds and intervals from the
 * preference store and subscribes to its changes. createControl builds the widgets and colors,
 * then starts a self-rescheduling display timer that repositions and redraws the bar until the
 * main composite is disposed. Painting also compares used megabytes with the warn and auto-GC
 * thresholds, sets the shared indicator flags and may call System.gc. A toggle button swaps the
 * bar for a text line of the current settings, and dispose releases the colors, images and
 * listener.
 */
package com.beltaro.stmemmon;

import org.eclipse.jface.action.ControlContribution;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A toolbar contribution that also listens to its own preference store; each instance owns the SWT
 * resources it creates and frees them in dispose.
 */
public class MemoryView extends ControlContribution implements IPropertyChangeListener {
	public static final String ID = "memoryView";
	private Composite parent;
	private Composite mainComposite;
	private Composite innerComposite;	
	private Composite composite;
	Button toggleButton;
	private Button gcButton;
	/**
	 * When true, the bar is drawn with used and allocated figures; when false, the max heap and
	 * the warn and auto-GC settings are drawn instead. The toggle button flips it.
	 */
	boolean showMonitorBar = true;
	private int w;
	private int h;
	/**
	 * The GC of the paint event in progress, reassigned on every paint, so it is only meaningful
	 * inside paintControl.
	 */
	private GC big;
	private Runtime r = Runtime.getRuntime();
	private String warnString = "";
	private String gcString = "";
	private int ascent;
	private int descent;
	long free;
	long used;
	long total;
	private String usedStr;
	private String totalStr;
	private boolean warnFlag = false;
	private boolean autoGCFlag = false;
	private boolean freezeFlag = false;
	/**
	 * Static, so indicator state is shared by every MemoryView instance. Painting sets each flag
	 * when used memory reaches its threshold while the bar is shown, and clears it when memory
	 * falls below, whatever the view.
	 */
	public static boolean useAutoGCIndicator = false;
	public static boolean useWarnIndicator = false;
	private final IPreferenceStore prefStore;
	/**
	 * Re-arms itself with timerExec after each tick and reads refreshInterval anew each time, so a
	 * changed preference applies from the next tick. Once mainComposite is disposed it stops
	 * rescheduling.
	 */
	private final Runnable timer = new Runnable() {
		public void run() {
			if (!mainComposite.isDisposed()) {
				adjustPosition();
				composite.redraw();
				composite.getDisplay().timerExec(refreshInterval, this);
			}
		}
	};
	/**
	 * Milliseconds between timer ticks, set from a preference given in seconds.
	 */
	private int refreshInterval;
	/**
	 * Minimum whole minutes between automatic collections.
	 */
	private int gcInterval;
	private long gcDelayTime;
	/**
	 * Time in milliseconds of the last collection, set by gc() and by the automatic path. Its
	 * starting value of 0 makes the elapsed minutes huge, so the first automatic check always
	 * passes.
	 */
	private long pastGcTime;
	
	ImageDescriptor buttonImageDesc;
	private Color backgrMemColor;
	private Color warnMemColor;
	private Color gcMemColor;
	private Color freeMemColor;
	private Color usedMemColor;
	private Color maxTextColor;
	private Color freeTextColor;
	private Color usedTextColor;
	private Image gcImage;
	private Image toggleImage;
	private boolean useGcMem;
	private boolean useWarnMem;
	/**
	 * Thresholds in megabytes, compared against the used figure computed in each paint.
	 */
	private double warnMemSize;
	private double gcMemSize;

	/**
	 * Every setting is read through the setters before prefStore is stored, so these lines use the
	 * argument rather than the field. The listener registered here stays until dispose.
	 */
	public MemoryView(IPreferenceStore prefStore) {
		super(ID);			
		setVisible(prefStore.getBoolean(PreferenceConstants.PREF_SHOW_STATUS));
		setRefreshIntervalInSeconds(prefStore.getInt(PreferenceConstants.PREF_REFRESH_INTERVAL));		
		setWarnMemorySize(prefStore.getInt(PreferenceConstants.PREF_WARN_MEM_SIZE));
		setGcMemorySize(prefStore.getInt(PreferenceConstants.PREF_GC_MEM_SIZE));
		setGcIntervalInMinutes(prefStore.getInt(PreferenceConstants.PREF_GC_INTERVAL));
		useGcMem = prefStore.getBoolean(PreferenceConstants.PREF_USE_GC_MEM);
		useWarnMem = prefStore.getBoolean(PreferenceConstants.PREF_USE_WARN_MEM);
		this.prefStore = prefStore;
		prefStore.addPropertyChangeListener(this);
	}	 
	/**
	 * Acts only when the warp-to-right preference is on. The move is deferred with asyncExec, so
	 * it runs after the current event, such as control creation, has finished.
	 */
	private void adjustPosition() {
		if (prefStore.getBoolean(PreferenceConstants.PREF_WARP_TO_RIGHT)) {
			composite.getDisplay().asyncExec(new Runnable() {
				public void run() {
					adjustPosition0();
				}
			});
		}
	}
	/**
	 * moveBelow(null) puts mainComposite last in its parent's child order, and the relayout then
	 * places it after its siblings. The disposed check covers the control being gone by the time
	 * the async runnable runs.
	 */
	private void adjustPosition0() {
		if (!mainComposite.isDisposed()) {
			mainComposite.moveBelow(null);
			mainComposite.getParent().layout();
		}
	}
	/**
	 * initialize must run before the timer is started, because the first tick redraws composite,
	 * which initialize creates.
	 */
	protected Control createControl(Composite parent) {
		this.parent = parent;
		mainComposite = new Composite(parent, SWT.NONE);
		initialize();
		composite.getDisplay().timerExec(refreshInterval, timer);
		adjustPosition();
		return mainComposite;
	}
	/**
	 * Builds a one-column main composite holding innerComposite. Its three columns take, in
	 * creation order, the drawing area, the toggle button and the GC button.
	 */
	private void initialize() {
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.heightHint = 17;
		gridData2.widthHint = 20;
		
		GridData gridData1 = new GridData();
		gridData1.heightHint = 17;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.widthHint = 15;		
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		mainComposite.setLocation(new Point(0, 0));
		mainComposite.setSize(new Point(320, 17));
		mainComposite.setLayout(gridLayout);
		createComposite();
		toggleButton = new Button(innerComposite, SWT.TOGGLE);
		buttonImageDesc = StmemmonPlugin.getDefault().getImageDescriptor("icons/arrowup.gif");
		toggleImage = buttonImageDesc.createImage();
		toggleButton.setImage(toggleImage);
		toggleButton.setToolTipText("Press to see memory option setups");
		// Flips between the bar view and the settings view and swaps in the matching arrow image
		// and tooltip; the next paint draws the chosen view.
		toggleButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showMonitorBar = !showMonitorBar;
				// The arrow shown until now is released once the other one is set.
				Image shownImage = toggleImage;
				if (showMonitorBar) {
					buttonImageDesc = StmemmonPlugin.getDefault().getImageDescriptor("icons/arrowup.gif");
					toggleImage = buttonImageDesc.createImage();
					toggleButton.setImage(toggleImage);
					toggleButton.setToolTipText("Press to see memory option setups");
					toggleButton.redraw();
				} else {
					buttonImageDesc = StmemmonPlugin.getDefault().getImageDescriptor("icons/arrowdown.gif");
					toggleImage = buttonImageDesc.createImage();
					toggleButton.setImage(toggleImage);
					toggleButton.setToolTipText("Press to see memory bar");
					toggleButton.redraw();
				}
				shownImage.dispose();
			}
		});
		toggleButton.setLayoutData(gridData1);
		gcButton = new Button(innerComposite, SWT.PUSH);
		ImageDescriptor imageDesc = StmemmonPlugin.getDefault().getImageDescriptor("icons/gc.gif");
		gcImage = imageDesc.createImage();
		gcButton.setImage(gcImage);
		gcButton.setToolTipText("Press to force GC");
		// A manual collection also resets pastGcTime, which postpones the next automatic one by
		// gcInterval minutes.
		gcButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				gc();
			}
		});	
		gcButton.setLayoutData(gridData2);
	}
	/**
	 * All eight Colors are created first because the paint listener added below uses them. Each is
	 * an SWT resource that dispose releases or propertyChange replaces.
	 */
	private void createComposite() {
		backgrMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_BACKGROUND_COLOR));
		warnMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_WARN_MEM_COLOR));
		gcMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_GC_MEM_COLOR));
		usedMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_USED_MEM_COLOR));
		freeMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_FREE_MEM_COLOR));
		maxTextColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_MAX_TEXT_COLOR));
		freeTextColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_FREE_TEXT_COLOR));
		usedTextColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_USED_TEXT_COLOR));
		innerComposite = new Composite(mainComposite, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 0;
		
		GridData data = new GridData();
		data.widthHint = 310;
		data.heightHint = 17;
		data.horizontalAlignment = GridData.CENTER;
		data.verticalAlignment = GridData.CENTER;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
				
		innerComposite.setLayoutData(data);
		innerComposite.setSize(new Point(320, 17));
		innerComposite.setLayout(gridLayout);
		
		GridData gridData = new GridData();
		gridData.horizontalSpan = 1;
		gridData.widthHint = 280;	
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;						
		gridData.heightHint = 17;
		
		// The drawing area. Its paint listener does every memory reading and threshold check, so
		// those run only as often as the area is redrawn.
		composite = new Composite(innerComposite, SWT.NONE);
		composite.setBackground(backgrMemColor);
		
		composite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Rectangle rect = composite.getClientArea();
				big = e.gc;
				// w and h start at 200 by 17 on each paint and take the client area's size when it
				// differs; the font metrics are refreshed only in that case.
				w = 200;
				h = 17;
				if (rect.width != w || rect.height != h) {
					w = rect.width;
					h = rect.height;
					ascent = big.getFontMetrics().getAscent();
					descent = big.getFontMetrics().getDescent();
				}
				if (big == null)
					return;
				// Set only when it changed: setting a background asks for another paint.
				if (!backgrMemColor.equals(composite.getBackground()))
					composite.setBackground(backgrMemColor);
				big.setBackground(backgrMemColor);
				long freeMemory = r.freeMemory();
				long totalMemory = r.totalMemory();
				long maxMemory = r.maxMemory();
				float freeMem = r.freeMemory();
				float totalMem = r.totalMemory();
				// Keeps one decimal, truncated by integer division before the float divide:
				// 100,000,000 bytes used gives 1,000,000,000 / 1,048,576 = 953, so 95.3 MB.
				float usedMegs = (float) ((totalMemory - freeMemory) * 10 / 1048576) / 10f;
				float totalMegs = (float) (totalMemory * 10 / 1048576) / 10f;
				float maxMegs = (float) (maxMemory * 10 / 1048576) / 10f;
				usedStr = usedMegs + " MB used";
				totalStr = totalMegs + " MB alloc";
				String memInfoStr =	"Used " + usedMegs + " of " + totalMegs + " MB / from " +  maxMegs
						+ " MB max";
				// setToolTip skips the call when the text is unchanged, so repaints do not keep
				// resetting it.
				setToolTip(memInfoStr);
				big.setForeground(usedMemColor);
				if (showMonitorBar) {
					// The used text takes the warn or GC color from the indicator flags as the
					// previous paint left them, since they are updated further down. The GC color
					// wins when both are set.
					big.setForeground(usedTextColor);
					if (useWarnIndicator) big.setForeground(warnMemColor);
					if (useAutoGCIndicator) big.setForeground(gcMemColor);
					big.drawString(usedStr, 3, ascent - 8);
					big.setForeground(freeTextColor);
					big.drawString(totalStr, w - 70, ascent - 8);
				} else {
					big.setForeground(maxTextColor);
					big.drawString(maxMegs +  " MB max", 3, ascent - 8);
					big.setForeground(warnMemColor);
					// "+" marks a threshold that is switched on and "-" one that is off.
					String warnOnOff = useWarnMem ? "+ " : "- ";
					warnString = warnOnOff
							+ String.valueOf((new Float(warnMemSize)).floatValue()) + " MB warn";
					big.drawString(warnString, w / 2 - 55, ascent - 8);
					big.setForeground(gcMemColor);
					String gcOnOff = useGcMem ? "+ " : "- ";
					gcString = gcOnOff
							+ String.valueOf((new Float(gcMemSize)).floatValue()) + " MB aGC";
					big.drawString(gcString, w - 90, ascent - 8);
				}
				// With ascent 12 and descent 3, ssW is 95. A width of 280 leaves 280 - 190 - 1 =
				// 89, so each of the ten blocks is 8 pixels wide. Each is drawn 7 wide to leave a
				// 1-pixel gap, starting at x = 105.
				int ssW = 80 + ascent + descent;
				int remainingWidth = w - ssW * 2 - 1;
				int blockWidth = (remainingWidth) / 10;
				int blockHeight = 15;
				big.setForeground(warnMemColor);
				if (useWarnMem) {
					warnString = String.valueOf((new Float(warnMemSize)).floatValue())
							+ " MB warn";
					// Turns the indicator on only while the bar is shown, but turns it off in
					// either view.
					if (usedMegs >= (new Float(warnMemSize))) {
						try {
							if (showMonitorBar) useWarnIndicator = true;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						useWarnIndicator = false;
					}
				}
				big.setForeground(gcMemColor);
				if (useGcMem) {
					gcString = String.valueOf((new Float(gcMemSize)).floatValue())
							+ " MB aGC";
					if (usedMegs >= (new Float(gcMemSize))) {
						try {
							if (showMonitorBar) useAutoGCIndicator = true;
							long timeNow = System.currentTimeMillis();
							// Counts whole minutes since the last collection. With gcInterval 5
							// and a collection 4.9 minutes ago this gives 4, so none runs, though
							// the indicator and autoGCFlag are still set.
							long minutes = (timeNow - pastGcTime) / (60 * (1000));
							if (minutes >= gcInterval) {
								System.runFinalization();
								System.gc();
								pastGcTime = System.currentTimeMillis();
							}
							autoGCFlag = true;
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						useAutoGCIndicator = false;
					}
				}
				if (freezeFlag) {
					big.setForeground(warnMemColor);
					big.drawString("*", w - 85, h - descent);
				}
				if (showMonitorBar) {
					big.setBackground(freeMemColor);
					// Counts the truncated tenths of the allocated heap that are free: 30 MB free
					// of 100 MB gives 3 free blocks, followed by 7 used ones.
					int freeBlocks = (int) ((freeMem / totalMem) * 10);
					int j;
					int k;
					for (k = 0; k < freeBlocks; k++)
						big.fillRectangle(ssW + 10 + k * blockWidth, 1, blockWidth - 1, blockHeight);
					// Fills every block with the free color; k still holds the free block count,
					// which is where the used-color pass below starts.
					for (j = 0; j < 10; j++)
						big.fillRectangle(ssW + 10 + j * blockWidth, 1, blockWidth - 1, blockHeight);
					big.setBackground(usedMemColor);
					if (useWarnIndicator) big.setBackground(warnMemColor);
					if (useAutoGCIndicator) big.setBackground(gcMemColor);
					// remaining blocks continue from where the free blocks stopped
					for (; k < 10; k++)
						big.fillRectangle(ssW + 10 + k * blockWidth, 1, blockWidth - 1, blockHeight);
				}
			}
		});
		composite.setLayoutData(gridData);
	}
	/**
	 * Releases the preference listener, the GC button image, the arrow image shown on the toggle
	 * button and all eight Colors.
	 */
	public void dispose() {
		// Removed first, so later preference events no longer reach this object once its colors
		// are gone.
		prefStore.removePropertyChangeListener(this);
		if (gcImage != null) {
			gcImage.dispose();
			gcImage = null;
		}
		if (toggleImage != null) {
			toggleImage.dispose();
			toggleImage = null;
		}
		if (backgrMemColor != null) {
			backgrMemColor.dispose();
			backgrMemColor = null;
		}
		if (gcMemColor != null) {
			gcMemColor.dispose();
			gcMemColor = null;
		}
		if (warnMemColor != null) {
			warnMemColor.dispose();
			warnMemColor = null;
		}
		if (freeMemColor != null) {
			freeMemColor.dispose();
			freeMemColor = null;
		}
		if (usedMemColor != null) {
			usedMemColor.dispose();
			usedMemColor = null;
		}
		if (freeTextColor != null) {
			freeTextColor.dispose();
			freeTextColor = null;
		}
		if (usedTextColor != null) {
			usedTextColor.dispose();
			usedTextColor = null;
		}
		if (maxTextColor != null) {
			maxTextColor.dispose();
			maxTextColor = null;
		}
	}
	/**
	 * Runs finalization before collecting and records the time, which the automatic path in the
	 * paint listener measures its interval from.
	 */
	final void gc() {
		System.runFinalization();
		System.gc();
		pastGcTime = System.currentTimeMillis();
	}
	/**
	 * Unlike gc(), this leaves pastGcTime unchanged, so it does not delay the next automatic
	 * collection.
	 */
	public void performAutoGC() {
		System.runFinalization();
		System.gc(); 
	}
	private void setToolTip(String tip) {
		if (!tip.equals(composite.getToolTipText())) {
			composite.setToolTipText(tip);
		}
	}
	/**
	 * Each branch handles one key. A color key disposes the old Color and builds a new one from
	 * the store, which is used at the next redraw. Numeric keys take the event's new value and
	 * expect an Integer. Every event, matched or not, ends with an update of the parent
	 * contribution manager.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if (PreferenceConstants.PREF_SHOW_STATUS.equals(event.getProperty())) {
			setVisible(prefStore.getBoolean(PreferenceConstants.PREF_SHOW_STATUS));
		} else if ((mainComposite == null || mainComposite.isDisposed()) && event.getProperty().endsWith("Color")) {
			// No control now (the monitor is hidden): createComposite reads every color from the
			// store when the control is made.
		} else if (PreferenceConstants.PREF_BACKGROUND_COLOR.equals(event.getProperty())) {
			backgrMemColor.dispose();
			backgrMemColor = new Color(parent.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_BACKGROUND_COLOR)); 
		} else if (PreferenceConstants.PREF_WARN_MEM_COLOR.equals(event.getProperty())) {
			warnMemColor.dispose();
			warnMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_WARN_MEM_COLOR));
		} else if (PreferenceConstants.PREF_GC_MEM_COLOR.equals(event.getProperty())) {
			gcMemColor.dispose();
			gcMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_GC_MEM_COLOR));
		} else if (PreferenceConstants.PREF_USED_MEM_COLOR.equals(event.getProperty())) {
			usedMemColor.dispose();
			usedMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_USED_MEM_COLOR));
		} else if (PreferenceConstants.PREF_FREE_MEM_COLOR.equals(event.getProperty())) {
			freeMemColor.dispose();
			freeMemColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_FREE_MEM_COLOR));
		} else if (PreferenceConstants.PREF_FREE_TEXT_COLOR.equals(event.getProperty())) {
			freeTextColor.dispose();
			freeTextColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_FREE_TEXT_COLOR));
		} else if (PreferenceConstants.PREF_USED_TEXT_COLOR.equals(event.getProperty())) {
			usedTextColor.dispose();
			usedTextColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_USED_TEXT_COLOR));
		} else if (PreferenceConstants.PREF_MAX_TEXT_COLOR.equals(event.getProperty())) {
			maxTextColor.dispose();
			maxTextColor = new Color(mainComposite.getDisplay(), PreferenceConverter.getColor(prefStore, PreferenceConstants.PREF_MAX_TEXT_COLOR));
		} else if (PreferenceConstants.PREF_REFRESH_INTERVAL.equals(event.getProperty())) {
			setRefreshIntervalInSeconds(((Integer) event.getNewValue()).intValue());			
		} else if (PreferenceConstants.PREF_GC_INTERVAL.equals(event.getProperty())) {
			setGcIntervalInMinutes(((Integer) event.getNewValue()).intValue());
		} else if (PreferenceConstants.PREF_WARN_MEM_SIZE.equals(event.getProperty())) {
			setWarnMemorySize(((Integer) event.getNewValue()).intValue());
		} else if (PreferenceConstants.PREF_GC_MEM_SIZE.equals(event.getProperty())) {
			setGcMemorySize(((Integer) event.getNewValue()).intValue());
		} else if (PreferenceConstants.PREF_USE_WARN_MEM.equals(event.getProperty())) {
			useWarnMem = prefStore.getBoolean(PreferenceConstants.PREF_USE_WARN_MEM);
		} else if (PreferenceConstants.PREF_USE_GC_MEM.equals(event.getProperty())) {
			useGcMem = prefStore.getBoolean(PreferenceConstants.PREF_USE_GC_MEM);
		}
		if (getParent() != null) {
			getParent().update(true);
		}
	}
	/**
	 * Converts seconds to the milliseconds that timerExec takes: 5 becomes 5000.
	 */
	private void setRefreshIntervalInSeconds(int refreshInterval) {
		this.refreshInterval = refreshInterval * 1000;
	}
	private void setGcIntervalInMinutes(int gcInterval) {
		this.gcInterval = gcInterval;
	}
	/**
	 * Stores the whole-megabyte preference as a double, to compare with the fractional used
	 * figure.
	 */
	private void setWarnMemorySize(int size) {
		this.warnMemSize = size;
	}
	private void setGcMemorySize(int size) {
		this.gcMemSize = size;
	}
}
