package de.beltaro.memmonitor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class MemmonitorPlugin extends AbstractUIPlugin
    {

    //The shared instance.
    private static MemmonitorPlugin plugin;
    //Resource bundle.
    private ResourceBundle resourceBundle;

    public static final String MEMMON_ICON = "icons/memmon.gif";
    public static final String PLUGIN_ID = "de.beltaro.memmonitor";

    /**
     * The constructor.
     */
    public MemmonitorPlugin()
        {
        super();
        // Only one instance is expected; getDefault returns whichever instance was constructed
        // last.
        plugin = this;
        try
            {
            resourceBundle = ResourceBundle.getBundle("de.beltaro.memmonitor.MemmonitorPluginResources");
            } catch (MissingResourceException x)
            {
            // A missing bundle is allowed; getResourceString then returns the key itself.
            resourceBundle = null;
            }
        }

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception
        {
        super.start(context);
        }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception
        {
        super.stop(context);
        }

    /*
     * Returns the shared instance.
     */
    public static MemmonitorPlugin getDefault()
        {
        return plugin;
        }

    /**
     * Returns the workspace instance.
     */
    public static IWorkspace getWorkspace()
        {
        return ResourcesPlugin.getWorkspace();
        }

    /**
     * Returns an image descriptor for the image file at the given
     * plug-in relative path.
     *
     * @param imageName the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String imageName)
        {
        try
            {
            // Any failure to resolve the image is mapped to null, so callers must check for null.
            return imageDescriptorFromPlugin(PLUGIN_ID, imageName);
            } catch (Exception e)
            {
            // no image found
            return null;
            }
        }

    /**
     * Returns an image from the specified file
     *
     * @param imageName - the file to load
     * @return the Image
     */
    public static Image getImage(String imageName)
        {
        ImageDescriptor imageDescr = getImageDescriptor(imageName);
        if (imageDescr == null)
            {
            return null;
            }
        // createImage gives a new Image each call, and the caller owns and must dispose it.
        return imageDescr.createImage();
        }

    /**
     * Returns an image from the specified image descriptor
     *
     * @param imageDescriptor - the descriptor to create the image from
     * @return the Image
     */
    public static Image getImage(ImageDescriptor imageDescriptor)
        {
        if (imageDescriptor == null)
            {
            return null;
            }
        return imageDescriptor.createImage();
        }

    /**
     * Returns the string from the plugin's resource bundle,
     * or 'key' if not found.
     */
    public static String getResourceString(String key)
        {
        // Throws NullPointerException if called before the plugin instance exists.
        ResourceBundle bundle = MemmonitorPlugin.getDefault().getResourceBundle();
        try
            {
            // With no bundle, or a key not in it, the key text is shown as is.
            return (bundle != null) ? bundle.getString(key) : key;
            } catch (MissingResourceException e)
            {
            return key;
            }
        }

    /**
     * Returns the plugin's resource bundle,
     */
    public ResourceBundle getResourceBundle()
        {
        return resourceBundle;
        }
    }
