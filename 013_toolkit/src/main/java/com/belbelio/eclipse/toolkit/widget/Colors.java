/*
 * Hands out SWT colors from two caches: platform system colors, looked up once per SWT constant
 * and kept in a static map, and custom colors, created on demand per RGB value in the shared
 * COLORS instance, which owns and later disposes them. Static RGB helpers derive new RGB values,
 * and the static getters pass those results to COLORS.create, so the same RGB always yields the
 * same Color object. System colors are never put in the owned map, so dispose() releases only
 * colors this class allocated.
 */
package com.belbelio.eclipse.toolkit.widget;

import gnu.trove.TIntObjectHashMap;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("boxing")
public class Colors
{
    /**
     * Shared cache behind every static getter below; colors it creates stay alive until its
     * dispose() is called.
     */
    public static final Colors COLORS = new Colors();
    public static final RGB BLACK = new RGB(0, 0, 0);
    public static final RGB WHITE = new RGB(255, 255, 255);
    public static final RGB RED = new RGB(255, 0, 0);
    public static final RGB DARK_RED = new RGB(128, 0, 0);
    public static final RGB GREEN = new RGB(0, 255, 0);
    public static final RGB DARK_GREEN = new RGB(0, 128, 0);
    public static final RGB YELLOW = new RGB(255, 255, 0);
    public static final RGB DARK_YELLOW = new RGB(128, 128, 0);
    public static final RGB BLUE = new RGB(0, 0, 255);
    public static final RGB DARK_BLUE = new RGB(0, 0, 128);
    public static final RGB MAGENTA = new RGB(255, 0, 255);
    public static final RGB DARK_MAGENTA = new RGB(128, 0, 128);
    public static final RGB CYAN = new RGB(0, 255, 255);
    public static final RGB DARK_CYAN = new RGB(0, 128, 128);
    public static final RGB GRAY = new RGB(192, 192, 192);
    public static final RGB DARK_GRAY = new RGB(128, 128, 128);
    
    /**
     * Fixed palette for the named getters further down; each value becomes a Color only when
     * COLORS.create is first asked for it.
     */
    private static final     RGB SECONDARY_BANDING = new RGB(232, 248, 255);
    private static final     RGB NON_EDITABLE_CELL = new RGB(244, 244, 244);
    private static final     RGB OUTLINE_DIVIDER = new RGB(224, 224, 224);
    private static final     RGB OUTLINE_HIERARCHY = new RGB(170, 170, 170);
    private static final     RGB GRID = new RGB(232, 248, 255);
    private static final     RGB GROUP_TITLE = new RGB(0, 70, 213);
    private static final     RGB PROGRESS_BAR_FILL = new RGB(0, 208, 0);
    private static final     RGB FUNCTION_FILL_RGB = new RGB(232, 232, 232);
    private static final     RGB INSTRUCTION_HIGHLIGHT_RGB = new RGB(216, 255, 216);
    private static final     RGB TEXT_BORDER = new RGB(127, 157, 185);

    /**
     * Hue endpoints in degrees for getColorForPercentage; the hue moves from 50 down toward 10 as
     * the value rises.
     */
    private static final float HUE_START = 50;
    private static final float HUE_END = 10;
    
    /**
     * Keyed by SWT color constant and guarded by the class lock taken in getSystemColor.
     */
    private static final TIntObjectHashMap<Color> SYSTEM_COLORS = new TIntObjectHashMap<Color>();
    
    /**
     * Owned colors keyed by RGB value; the map has no lock of its own.
     */
    private HashMap<RGB,Color> mColors = new HashMap<RGB,Color>();
    
    public static Color getSystemBlack()                         { return getSystemColor(SWT.COLOR_BLACK); }
    public static Color getSystemBlue()                          { return getSystemColor(SWT.COLOR_BLUE); }
    public static Color getSystemCyan()                          { return getSystemColor(SWT.COLOR_CYAN); }
    public static Color getSystemDarkBlue()                      { return getSystemColor(SWT.COLOR_DARK_BLUE); }
    public static Color getSystemDarkCyan()                      { return getSystemColor(SWT.COLOR_DARK_CYAN); }
    public static Color getSystemDarkGray()                      { return getSystemColor(SWT.COLOR_DARK_GRAY); }
    public static Color getSystemDarkGreen()                     { return getSystemColor(SWT.COLOR_DARK_GREEN); }
    public static Color getSystemDarkMagenta()                   { return getSystemColor(SWT.COLOR_DARK_MAGENTA); }
    public static Color getSystemDarkRed()                       { return getSystemColor(SWT.COLOR_DARK_RED); }
    public static Color getSystemDarkYellow()                    { return getSystemColor(SWT.COLOR_DARK_YELLOW); }
    public static Color getSystemGray()                          { return getSystemColor(SWT.COLOR_GRAY); }
    public static Color getSystemGreen()                         { return getSystemColor(SWT.COLOR_GREEN); }
    public static Color getSystemMagenta()                       { return getSystemColor(SWT.COLOR_MAGENTA); }
    public static Color getSystemRed()                           { return getSystemColor(SWT.COLOR_RED); }
    public static Color getSystemWhite()                         { return getSystemColor(SWT.COLOR_WHITE); }
    public static Color getSystemYellow()                        { return getSystemColor(SWT.COLOR_YELLOW); }
    
    public static Color getSystemInfoBackground()                { return getSystemColor(SWT.COLOR_INFO_BACKGROUND); }
    public static Color getSystemInfoForeground()                { return getSystemColor(SWT.COLOR_INFO_FOREGROUND); }
    public static Color getSystemListBackground()                { return getSystemColor(SWT.COLOR_LIST_BACKGROUND); }
    public static Color getSystemListForeground()                { return getSystemColor(SWT.COLOR_LIST_FOREGROUND); }
    public static Color getSystemListSelection()                 { return getSystemColor(SWT.COLOR_LIST_SELECTION); }
    public static Color getSystemListSelectionText()             { return getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT); }
    public static Color getSystemTitleBackground()               { return getSystemColor(SWT.COLOR_TITLE_BACKGROUND); }
    public static Color getSystemTitleBackgroundGradient()       { return getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT); }
    public static Color getSystemTitleForeground()               { return getSystemColor(SWT.COLOR_TITLE_FOREGROUND); }
    public static Color getSystemTitleInactiveBackground()       { return getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND); }
    public static Color getSystemTitleInactiveBackgroundGradient(){return getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT); }
    public static Color getSystemTitleInactiveForeground()       { return getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND); }
    public static Color getSystemWidgetBackground()              { return getSystemColor(SWT.COLOR_WIDGET_BACKGROUND); }
    public static Color getSystemWidgetBorder()                  { return getSystemColor(SWT.COLOR_WIDGET_BORDER); }
    public static Color getSystemWidgetDarkShadow()              { return getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW); }
    public static Color getSystemWidgetForeground()              { return getSystemColor(SWT.COLOR_WIDGET_FOREGROUND); }
    public static Color getSystemWidgetHighlightShadow()         { return getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW); }
    public static Color getSystemWidgetLightShadow()             { return getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW); }
    public static Color getSystemWidgetNormalShadow()            { return getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW); }
    
    /**
     * On a cache miss, asks the workbench display for the color and caches it only if it is
     * non-null. If the workbench or its display is null it returns null, and a later call tries
     * again. These colors belong to the display, which is why they are kept apart from mColors and
     * dispose() leaves them alone.
     */
    private synchronized static Color getSystemColor(int swtSystemColorConstant)
    {
        Color color = SYSTEM_COLORS.get(swtSystemColorConstant);
        if (color == null)
        {
            IWorkbench workbench = PlatformUI.getWorkbench();
            if (workbench != null)
            {
                Display display = workbench.getDisplay();
                
                if (display != null)
                {
                    color = display.getSystemColor(swtSystemColorConstant);
                    if (color != null)
                    {
                        SYSTEM_COLORS.put(swtSystemColorConstant, color);
                    }
                }
            }
        }
        return color;
    }
    
    /**
     * Weighted average of two channel values, with percentage as the weight of the second: 200 and
     * 0 at 25 gives (200*75 + 0*25)/100 = 150. The clamp keeps out-of-range percentages inside
     * 0..255; 0 and 255 at 150 gives 382, which is returned as 255.
     */
    private static final int blend(int first, int second, int percentage)
    {
        int blendedValue = (first * (100 - percentage) + second * percentage) / 100;
        return Math.max(0, Math.min(blendedValue, 0xFF));
    }

    /**
     * Blends each channel separately; 0 reproduces rgb1's values and 100 reproduces rgb2's, each
     * as a new RGB.
     */
    public static final RGB blend(RGB rgb1, RGB rgb2, int percentage)
    {
        return new RGB(blend(rgb1.red, rgb2.red, percentage),
                       blend(rgb1.green, rgb2.green, percentage),
                       blend(rgb1.blue, rgb2.blue, percentage));

    }
    
    /**
     * Luma with 0.3/0.59/0.11 weights, truncated by the cast: pure red (255,0,0) gives 76.5, which
     * is stored as 76 in all three channels.
     */
    public static final RGB toGrayscale(RGB rgb)
    {
        int luma = (int)((0.3 * rgb.red) + (0.59 * rgb.green) + (0.11 * rgb.blue));
        return new RGB(luma, luma, luma);
    }
    
    /**
     * Moves the color the given percentage toward black; (200,100,50) at 50 becomes (100,50,25).
     */
    public static final RGB darker(RGB rgb, int percentage)
    {
        return blend(rgb, BLACK, percentage);
    }

    /**
     * Moves toward white; (0,0,0) at 50 becomes (127,127,127) because 255*50/100 truncates.
     */
    public static final RGB lighter(RGB rgb, int percentage)
    {
        return blend(rgb, WHITE, percentage);
    }
    
    /**
     * Returns a value from 0 to 1. Gray colors skip the formula and return red/255. Other colors
     * use the square root of the weighted squared channels, and since the weights sum to 1, white
     * gives 1 on either path.
     */
    public static double perceivedBrightness(Color color)
    {
        double r = color.getRed() / 255.0;
        if (!isMonochrome(color))
        {
            double g = color.getGreen() / 255.0;
            double b = color.getBlue() / 255.0;;
            return Math.sqrt(r*r*0.241 + g*g*0.691 + b*b*0.068);
        }
        return r;
    }
    
    public static boolean isMonochrome(Color color)
    {
        return color.getRed() == color.getGreen() && color.getGreen() == color.getBlue();
    }

    /**
     * An inactive selection is the list selection color lightened halfway to white; the result is
     * created in and owned by COLORS.
     */
    public static Color getSystemSelection(boolean active)
    {
        Color color = getSystemListSelection();
        if (!active)
        {
            color = COLORS.createLighter(color, 50);
        }
        return color;
    }
    
    public static Color getSystemDivider()
    {
        return getSystemWidgetNormalShadow();
    }
    
    public static Color getOutlineDivider()
    {
        return COLORS.create(OUTLINE_DIVIDER);
    }
    
    public static Color getOutlineHierarchy()
    {
        return COLORS.create(OUTLINE_HIERARCHY);
    }

    public static Color getNonEditableCellBackground()
    {
        return COLORS.create(NON_EDITABLE_CELL);
    }

    public static Color getTextBorder()
    {
        return COLORS.create(TEXT_BORDER);
    }
    
    public static Color getSystemText(boolean selectedAndActive)
    {
        return selectedAndActive ? getSystemListSelectionText() : getSystemListForeground();
    }
    
    public static Color getPrimaryBanding()
    {
        return getSystemWhite();
    }
    
    public static Color getSecondaryBanding()
    {
        return COLORS.create(SECONDARY_BANDING);
    }
    
    /**
     * Lightens the active selection color 75% toward white.
     */
    public static Color getSystemDragFill()
    {
        return COLORS.createLighter(getSystemSelection(true), 75);
    }

    public static Color getNonSelectedGraphLine()
    {
        return COLORS.createLighter(getSystemGray(), 50);
    }
    
    /**
     * Blue and cyan at 50 give (0,127,255), and lightening that by 70 gives (178,216,255), which
     * is then cached.
     */
    public static Color getFrozenBackground()
    {
        return COLORS.create(lighter(blend(Colors.BLUE, Colors.CYAN, 50), 70));
    }
    
    public static Color getProgressBarFill()
    {
        return COLORS.create(PROGRESS_BAR_FILL);
    }
    
    public static Color getGrid()
    {
        return COLORS.create(GRID);
    }
    
    public static Color getGroupTitle()
    {
        return COLORS.create(GROUP_TITLE);
    }
    
    public static Color getFunctionBoxFill()
    {
        return COLORS.create(FUNCTION_FILL_RGB);
    }
    
    public static Color getInstructionHighlight()
    {
        return COLORS.create(INSTRUCTION_HIGHLIGHT_RGB);
    }
    
    /**
     * Values up to 0.9 use hue 50 faded toward white by (1 - value) * 80 percent, so 0.5 fades by
     * 40 and 0 fades by 80. Larger values take the whole-number part, capped at 9, as a step from
     * hue 50 toward hue 10 in tenths: 5.0 gives 50 + 5*(-40)/10 = 30, and 9 or more gives 14. The
     * float RGB constructor reads its three arguments as hue, saturation and brightness.
     */
    public static Color getColorForPercentage(double percentage)
    {
        Color color;
        if (percentage <= 0.9)
        {
            color = COLORS.create(blend(new RGB(HUE_START, 1, 1), Colors.WHITE, (int) Math.floor((1.0 - percentage) * 80)));
        }
        else
        {
            int index = Math.min((int) Math.floor(percentage), 9);
            color = COLORS.create(new RGB(HUE_START + index * (HUE_END - HUE_START) / 10, 1, 1));
        }
        return color;
    }
    
    /**
     * At 0 and 100 this returns the input Color objects themselves and bypasses the cache, so the
     * result may be a system color or a color owned elsewhere; any other percentage yields a
     * cached color.
     */
    public Color blend(Color color1, Color color2, int percentage)
    {
        if (percentage == 0)
        {
            return color1;
        }
        else if (percentage == 100)
        {
            return color2;
        }
        
        return create(Colors.blend(color1.getRGB(), color2.getRGB(), percentage));
    }
    
    /**
     * The same RGB value always returns the same Color instance. A miss creates the color on the
     * current thread's display and keeps it until dispose(), so a caller that disposed a returned
     * color would leave a disposed entry for later callers.
     */
    public Color create(RGB rgb)
    {
        Color color = mColors.get(rgb);
        
        if (color == null)
        {
            color = new Color(Display.getCurrent(), rgb);
            mColors.put(rgb, color);
        }
        
        return color;
    }
    
    /**
     * Creates a color from an HTML-style 0xRRGGBB value.
     */
    public Color create(int htmlColor)
    {
        // The shifts and masks pick out the three bytes, so 0x1E90FF gives r 30, g 144 and b 255;
        // bits above the low 24 are ignored.
        int r = (htmlColor >> 16) & 0xFF;
        int g = (htmlColor >> 8) & 0xFF;
        int b = htmlColor & 0xFF;
        return this.create(new RGB(r, g, b));
    }
    
    public Color createDarker(Color color, int percentage)
    {
        return this.create(darker(color.getRGB(), percentage));
    }
    
    public Color createLighter(Color color, int percentage)
    {
        return create(lighter(color.getRGB(), percentage));
    }
    
    /**
     * Disposes every owned color and empties the map, so later create calls start a fresh cache.
     */
    public void dispose()
    {
        for (Color color : mColors.values())
        {
            color.dispose();
        }
        mColors.clear();
    }
}
