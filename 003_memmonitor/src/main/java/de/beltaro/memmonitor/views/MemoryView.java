package de.beltaro.memmonitor.views;

import de.beltaro.memmonitor.MemmonitorPlugin;
import de.beltaro.memmonitor.MemmonitorPreferencePage;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;

/**
 * View that graphs used against allocated heap over time; a background thread asks for a repaint
 * every sleepAmount milliseconds.
 */
public class MemoryView extends ViewPart implements MouseListener
    {

    private Action gcAction;

    private static Display display;

    // Thread
    Thread updater;
    /**
     * Read by the updater thread and set from the UI thread; it is not volatile, so the thread may
     * see the change late.
     */
    boolean stopMemMon;

    // static data
    public static class MemoryData
        {
        // we keep track of our runtime memory information in here
        float currentUsage;
        float totalAlloc;

        // stop the monitoring if this is true
        boolean pauseMonitor = false;

        /**
         * Takes used bytes and total bytes; the names do not match what they hold.
         */
        public void setCurrentMemory(long current, long total)
            {
            // convert bytes to megabytes with one decimal place
            currentUsage = ((current * 10) / 1048576 / 10f);
            // Integer division keeps one decimal place: 157286400 bytes gives 1572864000 / 1048576
            // = 1500, then 150.0 MB.
            totalAlloc = (total * 10) / 1048576 / 10f;
            }
        } MemoryData memoryData;

    // the Top parent composite
    Composite theParent;
    /**
     * Static, so a later view instance replaces the earlier one for forceUpdate.
     */
    static MemoryView memmonInstance;

    // update the runtime stats and repaint
    public static void forceUpdate()
        {
        if (memmonInstance != null)
            memmonInstance.doUpdate();
        }

    // drawing state; no size yet, so the first paint reads the font metrics
    private int w = 0;
    private int h = 0;
    private GC big;
    private Runtime r = Runtime.getRuntime();
    private int columnInc;
    /**
     * Ring of samples one per pixel column of the graph; its length must equal the graph width
     * graphW, or the resize branch rebuilds it.
     */
    private int pts[];
    private float memvalues[];
    private int ptNum;
    private boolean gcindicator[];
    private boolean gcPerformed;
    boolean manualGcPerformed;
    private boolean warnindicator[];
    private boolean warnPerformed;
    // icon of the status line warning, made once and disposed with the view
    private Image warnImage;
    private int ascent;
    private int descent;
    long free;
    long used;
    long total;
    private String usedStr;
    private String totalStr;

    // flag to display warning message only once per instance
    private boolean warnFlag = false;

    // flag to tell if autoGC flag is on or off
    boolean autoGCFlag = false;

    // flag to hold the last state of the freeze button
    boolean freezeFlag = false;

    // interval (minutes) between automatic garbage collections
    public static long gcInterval = 5;
    /**
     * Also the time of the last collection; 0 at start, so the first auto GC is never held back by
     * the interval.
     */
    private long gcDelayTime;

    // var to hold last time GC was performed
    long pastGcTime;

    // keeps track of preferences for preference page
    public static String warnSize = "64";
    public static boolean useAutoGC = false;
    public static boolean useWarn = false;
    public static String autoGCSize = "64";
    public static long sleepAmount = 1000;
    /**
     * Refresh interval in milliseconds, shared by all instances because it is static.
     */
    static final long DEFAULT_SLEEP_AMOUNT = 1000;


    // keeps track of color preferences for preference pages
    static RGB backgroundColor = new RGB(0,0,0);
    static RGB freeColor = new RGB(0,100,0);
    static RGB usedColor = new RGB(51,255,51);
    static RGB lineColor = new RGB(255,255,0);
    static RGB gridColor = new RGB(0,64,0);
    static RGB freezeColor = new RGB(255,255,255);
    static RGB warnColor = new RGB(255,0,0);
    static RGB gcColor = new RGB(255,153,0);


    // keeps track of time (milliseconds) between repaint
    public static long getRefreshTime()
        {
        return sleepAmount;
        }

    // allows to set time (milliseconds) between repaints individually
    public static void setRefreshTime(long mseconds)
        {
        sleepAmount = mseconds;
        }

    // allows to get the garbage collection interval time
    public static long getGcIntervalTime()
        {
        return gcInterval;
        }

    // allows to set garbage collection interval individually
    public static void setGcIntervalTime(long minutes)
        {
        gcInterval = minutes;
        }


    // allows to get the line color
    public static RGB getLineColor()
        {
        return lineColor ;
        }

    // allows to set the line color
    public static void setLineColor(RGB color)
        {
        lineColor = color;
        }

    // allows to get the grid color
    public static RGB getGridColor()
        {
        return gridColor ;
        }

    // allows to set the grid color
    public static void setGridColor(RGB color)
        {
        gridColor = color;
        }

    // allows to get the background color
    public static RGB getBackgroundColor()
        {
        return backgroundColor ;
        }

    // allows to set the background color
    public static void setBackgroundColor(RGB color)
        {
        backgroundColor = color;
        }


    // allows to get the free color
    public static RGB getFreeColor()
        {
        return freeColor ;
        }
    // allows to get the used color
    public static RGB getUsedColor()
        {
        return usedColor;
        }

    // allows to get the freeze color
    public static RGB getFreezeColor()
        {
        return freezeColor;
        }


    // allows to get the gc color
    public static RGB getGcColor()
        {
        return gcColor;
        }


    // allows to get the warn color
    public static RGB getWarnColor()
        {
        return warnColor;
        }

    // setters
    public static void setFreeColor(RGB freeColor)
        {
        MemoryView.freeColor = freeColor;
        }
    public static void setUsedColor(RGB usedColor)
        {
        MemoryView.usedColor = usedColor;
        }
    public static void setFreezeColor(RGB freezeColor)
        {
        MemoryView.freezeColor = freezeColor;
        }
    public static void setGcColor(RGB gcColor)
        {
        MemoryView.gcColor = gcColor;
        }
    public static void setWarnColor(RGB warnColor)
        {
        MemoryView.warnColor = warnColor;
        }

    // allows to get the auto GC size
    public static String getAutoGCSize()
        {
        return autoGCSize;
        }

    // allows to get the warn size
    public static String getWarnSize()
        {
        return warnSize;
        }

    // allows to set auto GC size individually
    public static void setAutoGCSize(String autoGCSize)
        {
        MemoryView.autoGCSize = autoGCSize;
        }

    // allows to set warn size individually
    public static void setWarnSize(String warnSize)
        {
        MemoryView.warnSize = warnSize;
        }

    // allows to get the state of the checkbox for AutoGC
    public static boolean isUseAutoGC()
        {
        return useAutoGC;
        }

    // allows to get the state of the checkbox for Warn Measures
    public static boolean isUseWarn()
        {
        return useWarn;
        }

    // allows to set the state of auto GC checkbox individually
    public static void setUseAutoGC(boolean useAutoGC)
        {
        MemoryView.useAutoGC = useAutoGC;
        }

    // allows to set the state of warn checkbox individually
    public static void setUseWarn(boolean useWarn)
        {
        MemoryView.useWarn = useWarn;
        }


    // default ctor
    public MemoryView()
        {
        stopMemMon = false;
        memmonInstance = this;
        }

    // paint method
    void onPaint(PaintEvent event)
        {

        // get current client area
        Rectangle rect = theParent.getClientArea();
        // The paint GC is only valid during this event and must not be kept for later.
        big = event.gc;

        // resize - remember dimensions and font metrics
        if ((rect.width != w) || (rect.height != h))
            {
            w = rect.width;
            h = rect.height;

            // set up some font metrics
            ascent = big.getFontMetrics().getAscent();
            // Font metrics are read on the first paint and again whenever the size changes.
            descent = big.getFontMetrics().getDescent();
            }

        // constraint to prevent output that doesn't fit the window
        if (h < 60 || w < 100)
            return;

        // not initialized yet
        if (big == null)
            return;

        // The Colors made here and below are not disposed: SWT Colors hold no system handle and
        // need no disposal.
        // Set only when it changed: setting a background asks for another paint.
        if (!backgroundColor.equals(theParent.getBackground().getRGB()))
            theParent.setBackground(new Color(display, backgroundColor));
        big.setBackground(new Color(display, backgroundColor));

        long freeMemory = r.freeMemory();
        long totalMemory = r.totalMemory();

        // max runtime memory
        long maxVM = r.maxMemory();

        // free and allocated memory as floats for the ratio
        float freemem = r.freeMemory();
        float allocmem = r.totalMemory();

        // values set for graph (used, allocated and max megabytes)
        float usedMegs = (totalMemory - freeMemory) * 10 / 1048576 / 10f;
        float totalMegs = totalMemory * 10 / 1048576 / 10f;
        float maxMegs = maxVM * 10 / 1048576 / 10f;

        // build strings for the display
        usedStr = usedMegs + " MB used";
        totalStr = totalMegs + " MB allocated";
        // set partname(title) and tooltip
        String memInfoStr = usedMegs + " of " + totalMegs + " MB used";
        setPartName(memInfoStr);
        setContentDescription(maxMegs + " MB" + " max");
        setTitleToolTip(memInfoStr);

        // reset
        gcPerformed = false;
        if (manualGcPerformed)
            {
            gcPerformed = true;
            manualGcPerformed = false;
            }
        warnPerformed = false;

        // draw text
        big.setForeground(new Color(display, usedColor));
        big.drawString(totalStr, 4, 0 + ascent - 5);
        big.drawString(usedStr, 4, h - 20 - descent);

        // default OFF
        big.setForeground(new Color(display, warnColor));
        if (useWarn)
            {
            big.drawString(new Float(warnSize) + " MB warn", w - 80, 0 + ascent - 5);

            // display only once per instance of the dialog
            if (!warnFlag)
                {

                // show the warning in the status bar if the limit is reached
                if (usedMegs >= new Float(warnSize))
                    {
                    try
                        {
                        // Set before showStatusMessage so the warn mark is drawn even if that call
                        // throws.
                        warnPerformed = true;
                        showStatusMessage();

                        } catch (Exception ex)
                        {
                        ex.printStackTrace();
                        }

                    } else
                    {
                    clearStatusMessage();
                    }
                }
            }

        // default is OFF
        big.setForeground(new Color(display, gcColor));
        if (useAutoGC)
            {
            big.drawString(new Float(autoGCSize) + " MB aGC", w - 80, h - 20 - descent);
            if (usedMegs >= new Float(autoGCSize))
                {
                try
                    {

                    // check interval - auto GC
                    long timeNow = System.currentTimeMillis();
                    // Whole minutes since the last collection: 299999 ms counts as 4, so with the
                    // default 5 no collection is run yet.
                    long minutes = (timeNow - pastGcTime) / 60000;
                    if (minutes >= gcInterval)
                        {
                        gcPerformed = true;
                        System.runFinalization();
                        System.gc();
                        pastGcTime = System.currentTimeMillis();
                        }

                    // remember that auto GC is active
                    autoGCFlag = true;

                    } catch (Exception ex)
                    {
                    ex.printStackTrace();
                    }
                }
            }


        // put up freeze marker
        if (freezeFlag)
            {
            big.setForeground(new Color(display, freezeColor));
            big.drawString("*", (w / 2), (h - 20 - descent));
            }


        // START -> Update the graph

        // draw memory bar
        int ssH = ascent + descent + 5 + 6;
        int ssW = 20;
        int remainingHeight = h - 5 - ssH * 2 - 1;
        // The bar has ten equal cells; any rest of remainingHeight / 10 stays empty at the bottom.
        int blockHeight = remainingHeight / 10;

        big.setBackground(new Color(display, freeColor));

        int i;
        // Free share in tenths, rounded down: 30 MB free of 100 MB gives 3 free cells and 7 used
        // cells.
        int freeBlocks = (int) (freemem / allocmem * 10.0f);
        for (i = 0; i < freeBlocks; i++)
            {
            big.fillRectangle(5, ssH + i * blockHeight, ssW, blockHeight - 1);
            }

        big.setBackground(new Color(display, usedColor));
        for (; i < 10; i++)
            {
            big.fillRectangle(5, ssH + i * blockHeight, ssW, blockHeight - 1);
            }

        // draw grid
        big.setForeground(new Color(display, gridColor));
        int graphX = 30;
        int graphCols = 15;
        int graphY = ssH;
        int graphH = remainingHeight;
        int graphW = w - graphX - 5;
        big.drawRectangle(graphX, graphY, graphW, graphH);
        int rowY;
        // row step of at least one pixel so the loop terminates
        int graphRow = Math.max(graphH / 10, 1);
        for (rowY = graphY; rowY <= graphY + graphH; rowY += graphRow)
            big.drawLine(graphX, rowY, graphX + graphW, rowY);

        // Fifteen columns; with graphW under 15, graphColumn is 0 and the loop below no longer moves
        // on.
        int graphColumn = graphW / graphCols;
        if (columnInc == 0)
            columnInc = graphColumn;
        // columnInc falls by one each paint so the vertical lines slide left, and it is reset to
        // graphColumn when it reaches 0.
        for (int columnX = graphX + columnInc; columnX < graphX + graphW; columnX += graphColumn)
            big.drawLine(columnX, graphY, columnX, graphY + graphH);

        // scroll the vertical grid lines
        columnInc--;
        if (memvalues == null)
            {
            // The first paint only sizes the buffers; samples start on the next paint.
            memvalues = new float[graphW];
            gcindicator = new boolean[graphW];
            warnindicator = new boolean[graphW];
            ptNum = 0;


            }
        else if (memvalues.length == graphW)
            {
            big.setForeground(new Color(display, lineColor));
            big.setBackground(new Color(display, lineColor));
            // Stores the free ratio 0 to 1, so a higher share of free memory is drawn lower in the
            // graph.
            memvalues[ptNum] = freemem / allocmem;
            gcindicator[ptNum] = gcPerformed;
            warnindicator[ptNum] = warnPerformed;
            // The newest sample is drawn at the right edge, and older ones are drawn further left.
            int sampleX = graphX + graphW - ptNum;
            int sample = 0;
            for (; sample < ptNum; sample++)
                {
                // Sample 0 has no earlier point, so no line is drawn for it.
                if (sample != 0)
                    {
                    if (memvalues[sample] != memvalues[sample - 1])
                        {
                        big.drawLine(sampleX - 1, (int) (graphY + graphH * memvalues[sample - 1]), sampleX,
                                (int) (graphY + graphH * memvalues[sample]));
                        } else
                        big.fillRectangle(sampleX, (int) (graphY + graphH * memvalues[sample]), 1, 1);


                    // mark garbage collections with a dotted line
                    if (gcindicator[sample])
                        {
                        big.setForeground(new Color(display, gcColor));
                        big.setLineStyle(SWT.LINE_DOT);
                        // The GC mark runs from the earlier point down to the bottom of the graph.
                        big.drawLine(sampleX, (int) (graphY + graphH * memvalues[sample - 1]), sampleX, graphY + graphH);
                        // reset the colors for lines
                        big.setForeground(new Color(display, lineColor));
                        big.setLineStyle(SWT.LINE_SOLID);
                        }


                    // mark warnings with a line to the top
                    if (warnindicator[sample])
                        {
                        big.setForeground(new Color(display, warnColor));
                        big.drawLine(sampleX, (int) (graphY + graphH * memvalues[sample - 1]), sampleX, graphY);
                        // reset color
                        big.setForeground(new Color(display, lineColor));
                        }

                    }
                sampleX++;
                }

            // When the buffer is full, the samples are moved down one slot to free space for the
            // next one.
            if (ptNum + 1 == memvalues.length)
                {
                // The newest sample moves down too, and ptNum stays on the last slot, which the
                // next sample takes.
                for (int slot = 1; slot <= ptNum; slot++)
                    {
                    memvalues[slot - 1] = memvalues[slot];
                    gcindicator[slot - 1] = gcindicator[slot];
                    warnindicator[slot - 1] = warnindicator[slot];
                    }
                } else
                {
                ++ptNum;
                }
            } else
            {
            // graph width changed - keep the values that still fit
            float memvtmp[] = null;
            boolean gcvtmp[] = null;
            boolean warnvtmp[] = null;
            // The view got wider, or was never full, so the samples are kept from index 0 onward.
            if (ptNum < graphW)
                {
                memvtmp = new float[ptNum];
                System.arraycopy(memvalues, 0, memvtmp, 0, memvtmp.length);
                gcvtmp = new boolean[ptNum];
                System.arraycopy(gcindicator, 0, gcvtmp, 0, gcvtmp.length);
                warnvtmp = new boolean[ptNum];
                System.arraycopy(warnindicator, 0, warnvtmp, 0, warnvtmp.length);
                } else
                {
                memvtmp = new float[graphW];
                // The view got narrower, so the newest graphW samples at the end are kept.
                System.arraycopy(memvalues, memvalues.length - memvtmp.length, memvtmp, 0,
                        memvtmp.length);
                gcvtmp = new boolean[graphW];
                System.arraycopy(gcindicator, gcindicator.length - gcvtmp.length, gcvtmp, 0,
                        gcvtmp.length);
                warnvtmp = new boolean[graphW];
                System.arraycopy(warnindicator, warnindicator.length - warnvtmp.length, warnvtmp,
                        0, warnvtmp.length);
                // Leaves the last slot free for the next sample.
                ptNum = memvtmp.length - 1;
                }
            memvalues = new float[graphW];
            System.arraycopy(memvtmp, 0, memvalues, 0, memvtmp.length);
            gcindicator = new boolean[graphW];
            System.arraycopy(gcvtmp, 0, gcindicator, 0, gcvtmp.length);
            warnindicator = new boolean[graphW];
            System.arraycopy(warnvtmp, 0, warnindicator, 0, warnvtmp.length);

            // END -> Update the graph
            }
        }

    // ----------------------------------------------------------------------------
    // methods controlling operation of thread and painting on window
    // ----------------------------------------------------------------------------

    // this is called after asyncExec to provide the code life
    void updateCurrentMemory()
        {

        // no parent to paint to
        if (theParent.isDisposed() || theParent == null)
            return;

        // run time memory information
        long freemem = Runtime.getRuntime().freeMemory();
        long totalmem = Runtime.getRuntime().totalMemory();

        // set our memory data object
        memoryData.setCurrentMemory(totalmem - freemem, totalmem);

        // redraw the control
        theParent.redraw();
        }

    // this thread gets runtime memory usage at a desired interval
    // and uses that data to repaint the control
    void startUpdater()
        {
        updater = new Thread()
            {

                // default
                public void run()
                    {
                    while (true)
                        {

                        // wait for the refresh interval
                        try
                            {
                            // Reads sleepAmount on each pass, so a changed rate takes effect after
                            // the current sleep.
                            Thread.sleep(sleepAmount);

                            } catch (InterruptedException e)
                            {

                            // thread disturbed - stop it
                            stopMemMon = true;
                            }

                        if (stopMemMon)
                            break;

                        // check if we want to pause
                        if (!memoryData.pauseMonitor)
                            doUpdate();
                        }
                    }
            };

        // mark as daemon - when we exit, kill this
        updater.setDaemon(true);

        // run it !
        updater.setName("Memory Monitor");
        // Low priority so sampling does not compete with the UI.
        updater.setPriority(2);
        updater.start();
        }

    // this asyncExec's updateCurrentMemory() to paint on the control
    void doUpdate()
        {
        // Locks only while posting; the repaint itself runs later on the UI thread and does not
        // hold the lock.
        synchronized (memoryData)
            {
            try
                {

                // call run(async) to update the memory data object and repaint
                display.asyncExec(new Runnable()
                    {
                        public void run()
                            {
                            updateCurrentMemory();
                            }
                    });
                } catch (NullPointerException e)
                {
                // no display available
                }
            }
        }

    // ---------------------------------------------------------------------------
    // disposal
    // ---------------------------------------------------------------------------

    public void dispose()
        {

        // pause and stop
        memoryData.pauseMonitor = true;
        // The thread notices only after its current sleep ends.
        stopMemMon = true;
        if (warnImage != null)
            warnImage.dispose();
        super.dispose();
        }

    void onDispose(DisposeEvent e)
        {

        // pause and stop
        memoryData.pauseMonitor = true;
        // Paint and dispose both run on the UI thread, so this runs after the last paint.
        stopMemMon = true;

        // do a super.dispose() to clear all resources
        super.dispose();
        }

    // ---------------------------------------------------------------------------
    // MouseListener
    // ---------------------------------------------------------------------------

    /**
     * MouseListener.mouseDoubleClick
     */
    public void mouseDoubleClick(MouseEvent mouseevent)
        {
        theParent.redraw();
        }

    /**
     * MouseListener.mouseDown
     */
    public void mouseDown(MouseEvent e)
        {

        // freeze it up
        memoryData.pauseMonitor = !memoryData.pauseMonitor;
        // The view also adds a second mouse listener in createPartControl; this method is never
        // registered, so that listener is the one used.
        doUpdate();
        }

    /**
     * MouseListener.mouseUp
     */
    public void mouseUp(MouseEvent mouseevent)
        {
        }

    /**
     * display user warning dialog
     */
    public void popupWarnDialog()
        {
        float warnMBSize = new Float(warnSize);

        // toggle warnFlag
        warnFlag = !warnFlag;

        // this is a handy static method to do a messagebox
        MessageDialog.openInformation(getViewSite().getShell(), "Memory Monitor - Warning",
                "Critical memory usage of \n" + warnSize + " (" + warnMBSize + "MB) \nreached/exceeded!");
        }

    /**
     * display user warning in the status bar
     */
    public void showStatusMessage()
        {

        // try to get the status bar
        IActionBars actionBars = getViewSite().getActionBars();
        IStatusLineManager statusLineManager = actionBars.getStatusLineManager();

        // get an image
        if (warnImage == null)
            warnImage = MemmonitorPlugin.getDefault().getImageDescriptor(MemmonitorPlugin.MEMMON_ICON).createImage();

        float warnMBSize = new Float(warnSize);
        statusLineManager.setErrorMessage(warnImage, "Warning: memory usage of ("
                + warnMBSize + "MB) exceeded!");
        }

    /**
     * clear the user warning in the status bar
     */
    public void clearStatusMessage()
        {

        // try to get the status bar
        IActionBars actionBars = getViewSite().getActionBars();
        IStatusLineManager statusLineManager = actionBars.getStatusLineManager();

        statusLineManager.setErrorMessage(null);
        }

    public void setFocus()
        {
        }


    /**
     * creates the controls of the view
     */
    public void createPartControl(Composite parent)
        {

        // whenever we recreate the control reinit the default preferences
        MemmonitorPreferencePage.initializePreferences();

        // get the display
        display = parent.getDisplay();

        parent.setBackground(new Color(display, backgroundColor));

        parent.setLayout(new FillLayout());
        theParent = parent;

        // instantiate our MemoryData obj
        memoryData = new MemoryData();
        // Replaces the display taken from parent with the one from the view shell.
        display = getViewSite().getShell().getDisplay();

        // hook listeners
        theParent.addPaintListener(new PaintListener()
            {
                public void paintControl(PaintEvent event)
                    {
                    onPaint(event);
                    }
            });

        theParent.addDisposeListener(new DisposeListener()
            {
                public void widgetDisposed(DisposeEvent e)
                    {
                    onDispose(e);
                    }
            });

        theParent.addControlListener(new ControlAdapter()
            {

                // when the control moves or is resized
                // repaint and update the x-y graph box
                public void controlResized(ControlEvent e)
                    {
                    theParent.redraw();
                    theParent.layout();
                    }

                public void controlMoved(ControlEvent e)
                    {
                    theParent.redraw();
                    theParent.layout();
                    }
            });

        theParent.addMouseListener(new MouseAdapter()
            {
                public void mouseDown(MouseEvent e)
                    {

                    // toggle the freeze marker
                    freezeFlag = !freezeFlag;

                    // A click also clears the auto GC state, and it toggles freeze and pause
                    // together so the two stay in step.
                    autoGCFlag = false;

                    // freeze it up
                    memoryData.pauseMonitor = !memoryData.pauseMonitor;
                    doUpdate();
                    }
            });


        // initial paint
        updateCurrentMemory();

        // toolbar and updater thread
        createActionBar();
        startUpdater();
        }

    protected void createActionBar()
        {
        // garbage collection button code
        gcAction = new Action("Garbage Collection")
            {
                public void run()
                    {
                    manualGcPerformed = true;
                    System.runFinalization();
                    System.gc();
                    // Resets the auto GC interval, so a manual collection also delays the next
                    // automatic one.
                    pastGcTime = System.currentTimeMillis();
                    }
            };


        // tune with text
        gcAction.setText("Garbage Collection");
        gcAction.setToolTipText("Garbage Collection");

        // set the images to use
        setActionImageDescriptors(gcAction, "icons/gc.gif");

        // get the toolbar and add the button
        IActionBars actionBars = getViewSite().getActionBars();
        IToolBarManager toolBar = actionBars.getToolBarManager();
        toolBar.add(new Separator());
        toolBar.add(gcAction);

        }

    // sets the action's image from the plugin
    protected void setActionImageDescriptors(Action action, String imageName)
        {
        action.setImageDescriptor(MemmonitorPlugin.getDefault().getImageDescriptor(imageName));
        }

    }
