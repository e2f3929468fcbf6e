/*
 * Loads a named image from the classpath folder /kara/images/, waiting until it has fully loaded
 * and printing progress to standard output.
 */
package kara.util;

import java.applet.Applet;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

/**
 * Helper class, loading an Image
 */
public final class ImageLoader
{
    /**
     * Singleton
     */
    private ImageLoader()
    {
        
    }
    
    /**
     * A single shared tracker, with a throwaway applet as its component; every image is added
     * under ID 0.
     */
    private static final MediaTracker mediaTracker = new MediaTracker(new Applet());
    private static final ImageLoader loader = new ImageLoader();

    public static Image loadImage(final String name)
    {
        System.out.print("Loading image[" + name + "]... ");
        final Image img = Toolkit.getDefaultToolkit().createImage(loader.getClass().getResource("/kara/images/" + name));
        mediaTracker.addImage(img, 0);
        try
        {
            // Waits for all images under ID 0; if interrupted, the trace is printed and the image
            // is still returned.
            mediaTracker.waitForID(0);
        }
        catch (final InterruptedException e)
        {
            e.printStackTrace();
        }
        if (img == null)
        {
            System.out.println("Failed.");
        }
        else
        {
            System.out.println("Succeed.");
        }
        return img;
    }
}
