/*
 * Holds three static int arrays of attribute ids for styleable lookups: a ten-entry set and two
 * three-entry sets, each listed in ascending order. Every reader shares the same array instances.
 */
package app.colorpicker;

/**
 * Attribute id arrays used for styleable lookups.
 */
public abstract class ColorPickerAttrs {

    public static final int[] STYLEABLE_ATTRS = new int[]{
            2130968594,
            2130968956,
            2130969062,
            2130969063,
            2130969167,
            2130969466,
            2130969493,
            2130969546,
            2130969550,
            2130969551,
    };

    public static final int[] PRIMARY_ATTRS = new int[]{
            2130968697,
            2130968701,
            2130969548,
    };

    public static final int[] SECONDARY_ATTRS = new int[]{
            2130968698,
            2130968702,
            2130969549,
    };
}
