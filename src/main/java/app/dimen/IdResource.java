/*
 * Gathers the view ids of the ekyccore R class as int constants, each copied from the R.id field
 * of the same name, so a layout change that drops an id breaks compilation here.
 * VnptIdentityActivity reads R.id.cameraContainer and R.id.uiContainer directly. It adds the
 * camera fragment to the first and swaps each screen fragment in the second under the tag
 * "UIFragment".
 */
package app.dimen;

import ekyccore.R;

/** View ids used by the SDK screens; each equals the matching R.id field. */
public final class IdResource {
    /**
     * The fields run in ASCII order of their names, as in ErrorStringIds, so tv_description sorts
     * after tvTopResult. New ids keep that order.
     */
    public static final int animationDocumentResult = R.id.animationDocumentResult;
    public static final int bgHelp = R.id.bgHelp;
    public static final int blendedLayout = R.id.blendedLayout;
    public static final int btnCapture = R.id.btnCapture;
    public static final int btnExit = R.id.btnExit;
    public static final int btnExitSelectDocument = R.id.btnExitSelectDocument;
    public static final int btnForceExit = R.id.btnForceExit;
    public static final int btnList = R.id.btnList;
    public static final int btnNext = R.id.btnNext;
    public static final int btnRepeat = R.id.btnRepeat;
    public static final int btnSwitchCamera = R.id.btnSwitchCamera;
    public static final int btnUnderstand = R.id.btnUnderstand;
    /**
     * cameraContainer holds the camera fragment under the tag "CameraFragment", and uiContainer
     * holds the screen shown over it. showScan adds to the first and replaces the second.
     */
    public static final int cameraContainer = R.id.cameraContainer;
    public static final int guideLayout = R.id.guideLayout;
    public static final int imgCaptured = R.id.imgCaptured;
    public static final int imgTradeMark = R.id.imgTradeMark;
    public static final int llSelectDriverLicense = R.id.llSelectDriverLicense;
    public static final int llSelectIdentityCard = R.id.llSelectIdentityCard;
    public static final int llSelectMilitaryCard = R.id.llSelectMilitaryCard;
    public static final int llSelectPassport = R.id.llSelectPassport;
    public static final int llTradeMark = R.id.llTradeMark;
    public static final int llTradeMarkStop = R.id.llTradeMarkStop;
    public static final int tabResult = R.id.tabResult;
    public static final int text = R.id.text;
    public static final int textRepeat = R.id.textRepeat;
    public static final int tvGuideBottom = R.id.tvGuideBottom;
    public static final int tvGuideTop = R.id.tvGuideTop;
    public static final int tvGuildImage = R.id.tvGuildImage;
    public static final int tvTopResult = R.id.tvTopResult;
    public static final int tv_description = R.id.tv_description;
    public static final int txtChooseNext = R.id.txtChooseNext;
    public static final int txtSubTitleSelect = R.id.txtSubTitleSelect;
    public static final int txtTitleSelect = R.id.txtTitleSelect;
    public static final int uiContainer = R.id.uiContainer;
    public static final int viewCameraFocus = R.id.viewCameraFocus;
    public static final int viewCameraResult = R.id.viewCameraResult;
    public static final int view_pager = R.id.view_pager;
}
