/*
 * Re-exports eight drawable ids, as four pairs of a base image and its _en counterpart, as static
 * fields of this package.
 */
package idg.card.scan.sdk;

import ekyccore.R;

/** Guide image ids for the help screens; each equals the matching R.drawable field. */
public final class GuideStringIds {
    /**
     * The values are copied from R when the class is initialised, so they always follow the
     * resource ids of the packaged build.
     */
    public static final int guide_bang_lai_xe = R.drawable.guide_bang_lai_xe;
    public static final int guide_bang_lai_xe_en = R.drawable.guide_bang_lai_xe_en;
    public static final int guide_cmt = R.drawable.guide_cmt;
    public static final int guide_cmt_en = R.drawable.guide_cmt_en;
    public static final int guide_hochieu = R.drawable.guide_hochieu;
    public static final int guide_hochieu_en = R.drawable.guide_hochieu_en;
    public static final int guide_military = R.drawable.guide_military;
    public static final int guide_military_en = R.drawable.guide_military_en;
}
