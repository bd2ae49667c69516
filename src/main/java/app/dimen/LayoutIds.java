/*
 * Holds the layout resource ids of the SDK screens as int constants, each copied from R.layout of
 * the same name.
 */
package app.dimen;

import ekyccore.R;

/** Layout ids used by the SDK screens; each equals the matching R.layout field. */
public final class LayoutIds {
    /**
     * VnptIdentityActivity.getLayoutId returns R.layout.activity_vnpt_identity directly, so the
     * layout it uses is the same one this field names.
     */
    public static final int activity_vnpt_identity = R.layout.activity_vnpt_identity;
    public static final int fragment_ekyc_front = R.layout.fragment_ekyc_front;
    public static final int fragment_ekyc_main_result = R.layout.fragment_ekyc_main_result;
    public static final int fragment_ekyc_rear = R.layout.fragment_ekyc_rear;
    public static final int fragment_ekyc_select = R.layout.fragment_ekyc_select;
    public static final int fragment_help_card = R.layout.fragment_help_card;
    public static final int fragment_help_portrait_basic = R.layout.fragment_help_portrait_basic;
}
