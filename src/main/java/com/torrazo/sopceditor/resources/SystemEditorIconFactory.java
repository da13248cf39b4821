package com.torrazo.sopceditor.resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.MessageFormat;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This is a factory class for obtaining Icons (or Images) used by
 * the various components of the editor
 * 
 *
 */
public class SystemEditorIconFactory {

    /**
     * This is an enumeration for uniquely identifying the different
     * types of icons.
     * 
     *
     */
    public static enum IconType{
        EMPTY,
        EXPANDED,
        UNEXPANDED,
        LOCKED,
        UNLOCKED,
        RELATIVE_ADDRESS,
        INDENT,
        CONNECTED_DOT,
        CONNECTABLE_DOT,
        SLAVE_ARROW_EAST,
        SELECTED_SLAVE_ARROW_EAST,
        SLAVE_IRQ_ARROW_WEST,
        SLAVE_IRQ_ARROW_EAST,
        SELECTED_SLAVE_IRQ_ARROW_WEST,
        SELECTED_SLAVE_IRQ_ARROW_EAST,
        MASTER_IRQ_ARROW_WEST,
        MASTER_IRQ_ARROW_EAST,
        SELECTED_MASTER_IRQ_ARROW_WEST,
        SELECTED_MASTER_IRQ_ARROW_EAST,
        MASTER_ARROW_EAST,
        SELECTED_MASTER_ARROW_EAST,
        SLAVE_ARROW_WEST,
        SELECTED_SLAVE_ARROW_WEST,
        MASTER_ARROW_WEST,
        SELECTED_MASTER_ARROW_WEST,
        UNCONNECTED_MASTER_WEST,
        SELECTED_UNCONNECTED_MASTER_WEST,
        UNCONNECTED_MASTER_EAST,
        SELECTED_UNCONNECTED_MASTER_EAST,
        HORIZONTAL_LINE,
        SELECTED_HORIZONTAL_LINE,
        VERTICAL_LINE,
        SELECTED_VERTICAL_LINE,
        SQUARE_CORNER_E_TO_N,
        SQUARE_CORNER_S_TO_E,
        ROUND_CORNER_E_TO_N,
        ROUND_CORNER_S_TO_E,
        SQUARE_CORNER_W_TO_N,
        SQUARE_CORNER_S_TO_W,
        ROUND_CORNER_W_TO_N,
        ROUND_CORNER_S_TO_W,
        SELECTED_SQUARE_CORNER_E_TO_N,
        SELECTED_SQUARE_CORNER_S_TO_E,
        SELECTED_ROUND_CORNER_E_TO_N,
        SELECTED_ROUND_CORNER_S_TO_E,
        SELECTED_SQUARE_CORNER_W_TO_N,
        SELECTED_SQUARE_CORNER_S_TO_W,
        SELECTED_ROUND_CORNER_W_TO_N,
        SELECTED_ROUND_CORNER_S_TO_W,
        OK,
        SPLASH_SCREEN,
        SPLASH_SCREEN_SECONDARY,
        GLOBE,
        WEB_DOCUMENT,
        TEXT_DOCUMENT,
        MANUAL,
        HELP,
        FOLDER,
        SOPC_EDITOR_ICON,
        COMPONENT_EDITOR_ICON,
        CUSTOM_COMPONENT,
        ABOUT,
        COMPONENT_LIBRARY,
        MEGAWIZARD_ICON,
        MEGACORE_ICON,
        MOVE_TO_TOP_ARROW,
        MOVE_UP_ARROW,
        MOVE_DOWN_ARROW,
        MOVE_TO_BOTTOM_ARROW,
        LICENSED_MODULE,
        CLASSIC_MODULE,
        LIBRARY_HELP,
        MODULE_TABLE_HELP,
        NEXT_ARROW,
        PREVIOUS_ARROW,
        ADD_CLOCK,
        REMOVE_CLOCK,
        VALIDATING,
        PORT_BIDIR,
        PORT_INPUT,
        PORT_OUTPUT,
        BUS_BIDIR,
        BUS_INPUT,
        BUS_OUTPUT,
        CONNECTION_INPUT,
        CONNECTION_OUTPUT,
        MODULE,
        CONNECTION,
        SYSTEM,
        FIND
    }
    
    /**
     * The first call builds the icon for every IconType. A declared type never maps to null,
     * because missing files fall back to DefaultIcon.
     */
    public static Icon getEditorIcon( IconType key )
    {
        Icon icon = getIconCache().get(key);
        return icon;
    }        
    
    /**
     * Images are built from the icon cache, one pixel wider and taller than each icon.
     */
    public static Image getEditorImage( IconType key )
    {
        Image image = getImageCache().get(key);
        return image;
    }

    /**
     * This returns an image. The only difference is that the pixels of the 
     * image are mutiplied by the color passed-in. Instead of looking solely
     * at alpha channel, this will treat white as transparent and will scale 
     * target color by the pixel color.
     * 
     * @return The modified image
     */
    public static Image getEditorImage( IconType key, Color color )
    {
        // Caches are kept per Color, and Color compares by RGB value, so equal colors share one
        // cache.
        Image image = getImageCache(color).get(key);
        return image;
    }        

    
    //----------------------------------------------
    // Private Interface
    //----------------------------------------------

    private static EnumMap<IconType, Icon> iconCache = null;

    /**
     * The path is relative, so it resolves inside this class's package. For example, set "classic"
     * and SLAVE_ARROW_EAST give images/classic/slave_arrow_east.png. Lookup order is the chosen
     * set, then the default set, then DefaultIcon.
     */
    private static EnumMap<IconType, Icon> getIconCache ()
    {
        if (iconCache == null) {
            iconCache = new EnumMap<IconType, Icon>(IconType.class);            
            for (IconType type : IconType.values())
            {
                // Get the image icon file for the specified IconType
                String format = "images/{0}/{1}.png";
                String imagePath = MessageFormat.format(format, getIconSet(), type.name().toLowerCase());
                Icon icon = createImageIcon(imagePath);
                if (icon == null) {
                    // try to get the default image
                    imagePath = MessageFormat.format(format, defaultIconSet, type.name().toLowerCase());
                    icon = createImageIcon(imagePath);
                }
                if (icon == null) {
                    icon = new DefaultIcon();
                }
                iconCache.put(type, icon);                    
            }
        }
        return iconCache;
    }

    static private String defaultIconSet = "classic"; 
    static private String iconSet = defaultIconSet;

    static private String getIconSet() {
        return iconSet;
    }

    /**
     * Selects the icon set to load icons from and clears the caches.
     * @param newIconSet
     */
    static public void setIconSet(String newIconSet) {
        // Icons and images already handed to callers keep their old look; only later lookups use
        // the new set.
        iconSet = newIconSet;
        resetCache();
    }
    
    /**
     * If the iconSet has changed, we need to reset the cache
     */
    static private void resetCache () {
        iconCache = null;
        imageCache = null;
        // getImageCache(Color) recreates this map when it finds it null.
        imageCacheMap = null;
    }
    
    protected static Icon createImageIcon(String path) {
        // getResource returns null when no such file is packaged, which sends the caller to its
        // fallback.
        URL imgURL = SystemEditorIconFactory.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            return null;
        }
    }    
    
    private static EnumMap<IconType, Image> imageCache = null;

    private static EnumMap<IconType, Image> getImageCache ()
    {
        if (imageCache == null) {
            imageCache = new EnumMap<IconType, Image>(IconType.class);            

            for (IconType type : getIconCache().keySet()) {
                // Reads the field directly; this works because getIconCache() in the loop header
                // has just filled it.
                Image image = createBufferedImage(iconCache.get(type));

                imageCache.put(type, image);                    
            }
        }
        return imageCache;
    }
        
    private static Map<Color, EnumMap<IconType, Image>> imageCacheMap = new HashMap<Color, EnumMap<IconType,Image>>();
    
    private static EnumMap<IconType, Image> getImageCache (Color color)
    {
        // Null after resetCache(), so it is rebuilt here.
        if (imageCacheMap == null) {
            imageCacheMap = new HashMap<Color, EnumMap<IconType,Image>>();
        }
        EnumMap<IconType, Image> cache = imageCacheMap.get(color);
        if (cache == null) {
            cache = new EnumMap<IconType, Image>(IconType.class);            

            for (IconType type : getIconCache().keySet()) {
                Icon icon = iconCache.get(type);
                Image image = createColoredImage(icon, color);
                if (image != null) {
                    cache.put(type, image);                    
                }
            }

            imageCacheMap.put(color, cache);
        }
        return cache;
    }

    
    /**
     * The image is always a fresh copy, so recoloring never alters the shared cache entries.
     */
    private static Image createColoredImage (Icon icon, Color color)
    {
        if (icon == null) return null;

        BufferedImage image = createBufferedImage(icon);

        // Scan the input image for color. Keep the alpha value but scale the r,g,b values
        // by the target color
        for (int x = 0; x < image.getWidth(); x++)
        {
            for (int y = 0; y < image.getHeight(); y++)
            {
                int rgb = image.getRGB(x,y);
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >>  8) & 0xff;
                int b = (rgb      ) & 0xff;
                
                // Do nothing if the source pixel is white;
                // otherwise scale the target color by the darkness of the pixel
                if ((rgb & 0x00FFFFFF) != 0x00FFFFFF)
                {
                    // Dividing by 256 means blackness is never 0. Grey 128,128,128 gives 1 -
                    // 128/256 = 0.5, so target red 255,0,0 becomes 127,0,0. Black gives 1 and the
                    // full target color.
                    float blackness = 1 - (((float)(r + g + b) / 3) / 256);
                    // A component is at most 255 and blackness at most 1, so the masked result
                    // stays within one byte.
                    r = (int) (color.getRed() * blackness) & 0xFF;
                    g = (int) (color.getGreen() * blackness) & 0xFF;
                    b = (int) (color.getBlue() * blackness) & 0xFF;
                    // recompute rgb by combining the original alpha and scaled r,g,b
                    rgb = (rgb & 0xFF000000) | (r << 16) | (g << 8) | b;
                    image.setRGB(x, y, rgb);
                }
            }
        }
        return image;
    }

    private static BufferedImage createBufferedImage(Icon icon) {
        if (icon == null) return null;

        // The extra pixel per side means a 6x6 DefaultIcon yields a 7x7 image.
        int width = icon.getIconWidth() + 1;
        int height = icon.getIconHeight() + 1;

        // This needs a screen device; in a headless environment getDefaultScreenDevice throws
        // HeadlessException.
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice dev = env.getDefaultScreenDevice();
        GraphicsConfiguration config = dev.getDefaultConfiguration();

        // BITMASK keeps each pixel either fully opaque or fully transparent, so partial alpha in
        // the source is lost.
        BufferedImage image = config.createCompatibleImage(width, height, Transparency.BITMASK);        
        Graphics g = image.getGraphics();
        icon.paintIcon(null, g, 0,0);
        g.dispose();
        return image;
    }
    
    /**
     * If an icon is missing, the Factory returns a DefaultIcon which hilights
     * the missing icon
     */
    private static class DefaultIcon implements Icon {

        @Override
        public int getIconHeight() {
            return 6;
        }

        @Override
        public int getIconWidth() {
            return 6;
        }

        @Override
        public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
            // A black outline covering pixels 1 to 5 with a red 3x3 fill inside, within the
            // reported 6x6 size at (x, y).
            g.setColor(Color.black);
            g.drawRect(x + 1, y + 1, 4, 4);
            g.setColor(Color.red);
            g.fillRect(x + 2, y + 2, 3, 3);
        }
        
    }
}
