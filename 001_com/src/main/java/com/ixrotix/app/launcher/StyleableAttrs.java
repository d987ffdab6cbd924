/*
 * Groups attribute id values into int arrays for use as styleable attribute sets. It also exposes
 * the HandleView and IconPreference arrays from R.styleable under other names. Each array lists
 * its values in ascending order.
 */
package com.ixrotix.app.launcher;

import com.ixrotix.divide.enterprise.R;

public final class StyleableAttrs {
    /**
     * Eight consecutive values, so the range in the name matches the contents.
     */
    public static final int[] ATTRS_2130772035_TO_2130772042 = new int[]{2130772035, 2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041, 2130772042};
    public static final int[] ATTR_2130772053 = new int[]{2130772053};
    /**
     * Five values that are not consecutive, despite the range in the name. It differs from
     * ATTRS_2130772009_TO_2130772060 only in holding 2130772078 where that array holds 2130772058.
     */
    public static final int[] ATTRS_2130772009_TO_2130772078 = new int[]{2130772009, 2130772057, 2130772059, 2130772060, 2130772078};
    public static final int[] ATTR_2130772033 = new int[]{2130772033};
    public static final int[] ATTRS_2130772066_TO_2130772077 = new int[]{2130772066, 2130772067, 2130772068, 2130772069, 2130772070, 2130772071, 2130772072, 2130772073, 2130772074, 2130772075, 2130772076, 2130772077};
    public static final int[] ATTRS_2130772061_TO_2130772062 = new int[]{2130772061, 2130772062};
    /**
     * Starts with 2130772009, then jumps to the consecutive run 2130772043 to 2130772052, giving
     * eleven values in all.
     */
    public static final int[] ATTRS_2130772009_TO_2130772052 = new int[]{2130772009, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772051, 2130772052};
    /**
     * Holds the same single value as ATTR_2130772033 but is a separate array object, so the two
     * compare unequal with ==.
     */
    public static final int[] ATTR_2130772033_OTHER = new int[]{2130772033};
    /**
     * The only pair of values far below all the others.
     */
    public static final int[] ATTRS_16842754_TO_16843233 = new int[]{16842754, 16843233};
    public static final int[] ATTRS_2130772054_TO_2130772055 = new int[]{2130772054, 2130772055};
    public static final int[] ATTRS_2130772014_TO_2130772032 = new int[]{2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027, 2130772028, 2130772029, 2130772030, 2130772031, 2130772032};
    public static final int[] ATTR_2130772010 = new int[]{2130772010};
    public static final int[] ATTRS_2130772009_TO_2130772060 = new int[]{2130772009, 2130772057, 2130772058, 2130772059, 2130772060};
    /**
     * Forty-one consecutive values, the largest array here.
     */
    public static final int[] ATTRS_2130771968_TO_2130772008 = new int[]{2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008};
    public static final int[] ATTR_2130772063 = new int[]{2130772063};
    public static final int[] ATTRS_2130772011_TO_2130772013 = new int[]{2130772011, 2130772012, 2130772013};
    public static final int[] ATTRS_2130772064_TO_2130772065 = new int[]{2130772064, 2130772065};
    public static final int[] ATTR_2130772056 = new int[]{2130772056};
    public static final int[] ATTR_2130772034 = new int[]{2130772034};
    /**
     * An empty array with no attribute values.
     */
    public static final int[] NO_ATTRS = new int[0];
    /** HandleView: its direction (1 opens downwards). */
    public static final int[] handleView = R.styleable.HandleView;
    /** The icon preferences: their icon. */
    public static final int[] ICON_PREFERENCE = R.styleable.IconPreference;
}
