/*
 * Holds public arrays of resource ids, grouped by name. The arrays are final but their elements
 * are not, so writing an element changes it for every reader. Reading by index depends on the
 * order written here.
 */
package com.ixrotix.app.files;

public final class StyleableResources
{
	/**
	 * Eight consecutive ids.
	 */
	public static final int[] attrsGroupA=new int[] {
		0x7f010043,
		0x7f010044,
		0x7f010045,
		0x7f010046,
		0x7f010047,
		0x7f010048,
		0x7f010049,
		0x7f01004a
	};
	public static final int[] attrsGroupB=new int[] {
		0x7f010055
	};
	/**
	 * Five ids, whose first entry also begins groups G and M.
	 */
	public static final int[] attrsGroupC=new int[] {
		0x7f010029,
		0x7f010059,
		0x7f01005b,
		0x7f01005c,
		0x7f01006e
	};
	/**
	 * One id, the same as the one in group H.
	 */
	public static final int[] attrsGroupD=new int[] {
		0x7f010041
	};
	/**
	 * Twelve consecutive ids.
	 */
	public static final int[] attrsGroupE=new int[] {
		0x7f010062,
		0x7f010063,
		0x7f010064,
		0x7f010065,
		0x7f010066,
		0x7f010067,
		0x7f010068,
		0x7f010069,
		0x7f01006a,
		0x7f01006b,
		0x7f01006c,
		0x7f01006d
	};
	/**
	 * Two consecutive ids.
	 */
	public static final int[] attrsGroupF=new int[] {
		0x7f01005d,
		0x7f01005e
	};
	/**
	 * Eleven ids, beginning with the id shared with groups C and M.
	 */
	public static final int[] attrsGroupG=new int[] {
		0x7f010029,
		0x7f01004b,
		0x7f01004c,
		0x7f01004d,
		0x7f01004e,
		0x7f01004f,
		0x7f010050,
		0x7f010051,
		0x7f010052,
		0x7f010053,
		0x7f010054
	};
	public static final int[] attrsGroupH=new int[] {
		0x7f010041
	};
	/**
	 * Two ids which, unlike those in the other groups, don't begin with 0x7f.
	 */
	public static final int[] attrsGroupI=new int[] {
		0x01010002,
		0x010101e1
	};
	public static final int[] attrsGroupJ=new int[] {
		0x7f010056,
		0x7f010057
	};
	/**
	 * Nineteen consecutive ids.
	 */
	public static final int[] attrsGroupK=new int[] {
		0x7f01002e,
		0x7f01002f,
		0x7f010030,
		0x7f010031,
		0x7f010032,
		0x7f010033,
		0x7f010034,
		0x7f010035,
		0x7f010036,
		0x7f010037,
		0x7f010038,
		0x7f010039,
		0x7f01003a,
		0x7f01003b,
		0x7f01003c,
		0x7f01003d,
		0x7f01003e,
		0x7f01003f,
		0x7f010040
	};
	public static final int[] attrsGroupL=new int[] {
		0x7f01002a
	};
	/**
	 * Five ids, four of which also appear in group C.
	 */
	public static final int[] attrsGroupM=new int[] {
		0x7f010029,
		0x7f010059,
		0x7f01005a,
		0x7f01005b,
		0x7f01005c
	};
	/**
	 * Forty-one consecutive ids, the largest group here.
	 */
	public static final int[] attrsGroupN=new int[] {
		0x7f010000,
		0x7f010001,
		0x7f010002,
		0x7f010003,
		0x7f010004,
		0x7f010005,
		0x7f010006,
		0x7f010007,
		0x7f010008,
		0x7f010009,
		0x7f01000a,
		0x7f01000b,
		0x7f01000c,
		0x7f01000d,
		0x7f01000e,
		0x7f01000f,
		0x7f010010,
		0x7f010011,
		0x7f010012,
		0x7f010013,
		0x7f010014,
		0x7f010015,
		0x7f010016,
		0x7f010017,
		0x7f010018,
		0x7f010019,
		0x7f01001a,
		0x7f01001b,
		0x7f01001c,
		0x7f01001d,
		0x7f01001e,
		0x7f01001f,
		0x7f010020,
		0x7f010021,
		0x7f010022,
		0x7f010023,
		0x7f010024,
		0x7f010025,
		0x7f010026,
		0x7f010027,
		0x7f010028
	};
	public static final int[] attrsGroupO=new int[] {
		0x7f01005f
	};
	public static final int[] attrsGroupP=new int[] {
		0x7f01002b,
		0x7f01002c,
		0x7f01002d
	};
	public static final int[] attrsGroupQ=new int[] {
		0x7f010060,
		0x7f010061
	};
	public static final int[] attrsGroupR=new int[] {
		0x7f010058
	};
	public static final int[] attrsGroupS=new int[] {
		0x7f010042
	};
	/**
	 * A zero-length array.
	 */
	public static final int[] attrsEmpty=new int[] {
	};
}
