/*
 * Pairs attribute id arrays with index constants that read matching positions from them.
 */
package app.resources;

// Attribute id arrays for styled attributes, with the indices into them.
public final class StyleableAttrs {
    /**
     * The Fragment_* constants index the Fragment array. For example, Fragment_tag = 2 selects
     * 16842961.
     */
    public static final int Fragment_name = 0;
    public static final int Fragment_id = 1;
    public static final int Fragment_tag = 2;
    /**
     * The FragmentContainer_* constants index the shorter two-entry array, where the same id
     * 16842961 sits at position 1. The tag index therefore differs between the two arrays.
     */
    public static final int FragmentContainer_name = 0;
    public static final int FragmentContainer_tag = 1;
    public static final int[] ColorItem = new int[]{16843173, 16843551, 16844359, 2130968625, 2130969217};
    public static final int[] FontFamily = new int[]{2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093};
    public static final int[] FontEntry = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969085, 2130969094, 2130969095, 2130969096, 2130969954};
    public static final int[] Fragment = new int[]{16842755, 16842960, 16842961};
    public static final int[] FragmentContainer = new int[]{16842755, 16842961};
    public static final int[] Gradient = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] GradientStop = new int[]{16843173, 16844052};
}
