/*
 * Twenty int arrays of attribute IDs. Each value's position in its array is its index, so
 * inserting or reordering values shifts the index of every later value. Several sets share values,
 * and the last one is empty.
 */
package com.ixrotix.app.contacts;

/**
 * <p>Attribute ID arrays for styleables.</p>
 */
public final class StyleableIds 
{
    /**
     * Eight consecutive values, 0x7f010043 through 0x7f01004a, in ascending order.
     */
    public static final int[] firstSet = {
        0x7f010043, 0x7f010044, 0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049, 0x7f01004a
    };

    public static final int[] secondSet = {
        0x7f010055
    };

    /**
     * Differs from thirteenthSet only in the last value kept at each end: this set has 0x7f01006e
     * and lacks 0x7f01005a.
     */
    public static final int[] thirdSet = {
        0x7f010029, 0x7f010059, 0x7f01005b, 0x7f01005c, 0x7f01006e
    };

    /**
     * Holds the same single value as eighthSet, but the two are separate arrays, so comparing them
     * with == is false.
     */
    public static final int[] fourthSet = {
        0x7f010041
    };

    /**
     * Holds the three ResourceIdsTripleAlt values at indices 0, 5 and 11.
     */
    public static final int[] fifthSet = {
        0x7f010062, 0x7f010063, 0x7f010064, 0x7f010065, 0x7f010066, 0x7f010067, 0x7f010068, 0x7f010069,
        0x7f01006a, 0x7f01006b, 0x7f01006c, 0x7f01006d
    };

    public static final int[] sixthSet = {
        0x7f01005d, 0x7f01005e
    };

    /**
     * Starts with 0x7f010029, as thirdSet and thirteenthSet also do, followed by ten consecutive
     * values.
     */
    public static final int[] seventhSet = {
        0x7f010029, 0x7f01004b, 0x7f01004c, 0x7f01004d, 0x7f01004e, 0x7f01004f, 0x7f010050, 0x7f010051,
        0x7f010052, 0x7f010053, 0x7f010054
    };

    public static final int[] eighthSet = {
        0x7f010041
    };

    public static final int[] ninthSet = {
        0x01010002, 0x010101e1
    };

    public static final int[] tenthSet = {
        0x7f010056, 0x7f010057
    };

    /**
     * Nineteen consecutive values, 0x7f01002e through 0x7f010040.
     */
    public static final int[] eleventhSet = {
        0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035,
        0x7f010036, 0x7f010037, 0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c, 0x7f01003d,
        0x7f01003e, 0x7f01003f, 0x7f010040
    };

    public static final int[] twelfthSet = {
        0x7f01002a
    };

    public static final int[] thirteenthSet = {
        0x7f010029, 0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c
    };

    /**
     * Forty-one consecutive values, 0x7f010000 through 0x7f010028.
     */
    public static final int[] fourteenthSet = {
        0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
        0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
        0x7f010010, 0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015, 0x7f010016, 0x7f010017,
        0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
        0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027,
        0x7f010028
    };

    public static final int[] fifteenthSet = {
        0x7f01005f
    };

    public static final int[] sixteenthSet = {
        0x7f01002b, 0x7f01002c, 0x7f01002d
    };

    public static final int[] seventeenthSet = {
        0x7f010060, 0x7f010061
    };

    public static final int[] eighteenthSet = {
        0x7f010058
    };

    public static final int[] nineteenthSet = {
        0x7f010042
    };

    /**
     * Has length 0, so reading any index from it throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] twentiethSet = new int[0];
}
