/*
 * Gathers the string resource ids of the ekyccore R class into one class of int constants, so
 * screens can refer to them by these fields. Each field copies the R.string id of the same name,
 * so a string resource that is renamed or removed stops this class from compiling until the field
 * is changed too. The values are resource ids, not the text itself.
 */
package app.dimen;

import ekyccore.R;

/** String resource ids used by the SDK screens; each equals the matching R.string field. */
public final class ErrorStringIds {
    /**
     * The fields run in ASCII order of their names, with upper case before underscore, so
     * str_thongBao comes before str_thong_tin_driver. Keep new ids in that order so each one is
     * easy to find and none is added twice.
     */
    public static final int back_pressed_guide_msg = R.string.back_pressed_guide_msg;
    public static final int back_pressed_guide_no = R.string.back_pressed_guide_no;
    public static final int back_pressed_guide_yes = R.string.back_pressed_guide_yes;
    public static final int choose_next_rear = R.string.choose_next_rear;
    public static final int description_capturing_driver = R.string.description_capturing_driver;
    public static final int description_capturing_id_card = R.string.description_capturing_id_card;
    public static final int description_capturing_military_card = R.string.description_capturing_military_card;
    public static final int description_capturing_passport = R.string.description_capturing_passport;
    public static final int document_illegal = R.string.document_illegal;
    public static final int ekyc_add_face_success = R.string.ekyc_add_face_success;
    public static final int ekyc_front = R.string.ekyc_front;
    public static final int ekyc_next = R.string.ekyc_next;
    public static final int ekyc_rear = R.string.ekyc_rear;
    public static final int ekyc_repeat = R.string.ekyc_repeat;
    public static final int ekyc_title_info = R.string.ekyc_title_info;
    public static final int ekyc_title_validation = R.string.ekyc_title_validation;
    /**
     * Both version fields hold resource ids, not version text, so a screen has to resolve them
     * through getString and fill in any value itself.
     */
    public static final int ekyc_version_sdk = R.string.ekyc_version_sdk;
    public static final int ekyc_version_server = R.string.ekyc_version_server;
    public static final int guide_for_capturing_id_card = R.string.guide_for_capturing_id_card;
    public static final int guide_for_capturing_passport = R.string.guide_for_capturing_passport;
    public static final int no_connect_internet = R.string.no_connect_internet;
    public static final int ocr_not_match_qr_code = R.string.ocr_not_match_qr_code;
    public static final int qr_code = R.string.qr_code;
    public static final int qr_code_scan = R.string.qr_code_scan;
    public static final int request_permission = R.string.request_permission;
    public static final int request_permission_denied = R.string.request_permission_denied;
    public static final int result_ocr_qrcode = R.string.result_ocr_qrcode;
    /**
     * The str_ names are kept exactly as they appear in the R class, because each field must match
     * its resource name letter for letter.
     */
    public static final int str_ccgc = R.string.str_ccgc;
    public static final int str_mat_sau = R.string.str_mat_sau;
    public static final int str_mat_sau_cmt = R.string.str_mat_sau_cmt;
    public static final int str_mat_sau_cmt_quandoi = R.string.str_mat_sau_cmt_quandoi;
    public static final int str_mat_truoc = R.string.str_mat_truoc;
    public static final int str_mat_truoc_cmt = R.string.str_mat_truoc_cmt;
    public static final int str_mat_truoc_cmt_quandoi = R.string.str_mat_truoc_cmt_quandoi;
    public static final int str_thongBao = R.string.str_thongBao;
    public static final int str_thong_tin_driver = R.string.str_thong_tin_driver;
    public static final int str_thong_tin_ho_chieu = R.string.str_thong_tin_ho_chieu;
    public static final int str_understand = R.string.str_understand;
    public static final int title_request_permission = R.string.title_request_permission;
    public static final int title_validation_count = R.string.title_validation_count;
    public static final int txt_choose_next_front = R.string.txt_choose_next_front;
}
