/*
 * Declares the "memmon."-prefixed string keys under which the memory monitor's settings are stored
 * and looked up: display type, frame and status-bar use, refresh rate, warning and automatic
 * garbage collection thresholds, window geometry and colors. Every key must stay distinct, or two
 * settings would share one stored value.
 */
package de.beltaro.memmonitor;

/**
 * Constants used for preferences
 */
public interface IPreferenceConstants
    {

    /**
     * Constants used to identify the memory display type
     */
    public static final String MUSETYPE = "memmon.use_type";

    /**
     * Constants used to identify whether we use a frame
     */
    public static final String MUSEFRAME = "memmon.use_frame";

    /**
     * Constants used to identify whether we use status in status bar
     */
    public final static String MUSESTATUS = "memmon.use_status";

    /**
     * Key for the refresh rate.
     */
    public static final String MREFRESH = "memmon.refresh_rate";

    public static final String MUSEWARN = "memmon.use_warn";

    public static final String MWARNBOOL = "memmon.warn_bool";

    /**
     * Key for the warning size.
     */
    public static final String MWARNSIZE = "memmon.warn_size";

    public static final String MUSEAGC = "memmon.use_agc";

    public static final String MAGCBOOL = "memmon.agc_bool";

    public static final String MAGCSIZE = "memmon.agc_size";

    /**
     * Key for the interval between automatic garbage collections.
     */
    public static final String MGCINTERVAL = "memmon.gc_interval";

    /**
     * The four window keys hold position and size.
     */
    public static final String MWINX = "memmon.win_x";

    public static final String MWINY = "memmon.win_y";

    public static final String MWINW = "memmon.win_width";

    public static final String MWINH = "memmon.win_height";

    /**
     * One key per drawn element's color.
     */
    public static final String MBACKCOLOR= "memmon.back_color";
    public static final String MGRAPHCOLOR= "memmon.graph_color";
    public static final String MFREECOLOR= "memmon.free_color";
    public static final String MUSEDCOLOR= "memmon.used_color";
    public static final String MLINECOLOR= "memmon.line_color";
    public static final String MWARNCOLOR= "memmon.warn_color";
    public static final String MGCCOLOR= "memmon.gc_color";
    public static final String MFREEZECOLOR= "memmon.freeze_color";

    }
