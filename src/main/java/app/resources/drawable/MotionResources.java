/*
 * Declares named int compile-time constants for animator, interpolator and motion spec names, in a
 * block of values lying entirely below every value in DrawableResources, so constants from both
 * classes can share one switch without duplicate labels.
 */
package app.resources.drawable;

public final class MotionResources {
    public static final int design_appbar_state_list_animator = 2130837504;
    public static final int design_fab_hide_motion_spec = 2130837505;
    public static final int design_fab_show_motion_spec = 2130837506;
    /**
     * Numbering skips 2130837507 and 2130837508 here, after the first three consecutive values,
     * then runs without a break for 16 constants to 2130837524.
     */
    public static final int linear_indeterminate_line1_head_interpolator = 2130837509;
    public static final int linear_indeterminate_line1_tail_interpolator = 2130837510;
    public static final int linear_indeterminate_line2_head_interpolator = 2130837511;
    public static final int linear_indeterminate_line2_tail_interpolator = 2130837512;
    public static final int mtrl_btn_state_list_anim = 2130837513;
    public static final int mtrl_btn_unelevated_state_list_anim = 2130837514;
    public static final int mtrl_card_state_list_anim = 2130837515;
    public static final int mtrl_chip_state_list_anim = 2130837516;
    public static final int mtrl_extended_fab_change_size_motion_spec = 2130837517;
    public static final int mtrl_extended_fab_hide_motion_spec = 2130837518;
    public static final int mtrl_extended_fab_show_motion_spec = 2130837519;
    public static final int mtrl_extended_fab_state_list_animator = 2130837520;
    public static final int mtrl_fab_hide_motion_spec = 2130837521;
    public static final int mtrl_fab_show_motion_spec = 2130837522;
    public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837523;
    /**
     * Highest value in this class, 2130837524, which is still 393322 below the lowest value in
     * DrawableResources.
     */
    public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837524;
}
