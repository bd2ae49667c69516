/*
 * Runs the front-side capture screen for an identity document. bindViews looks up every view,
 * applies the EkycConfig colour, trademark and logo settings, puts the screen into FRONT and
 * attaches the listeners. setCapturedImages keeps copies of the captured bitmaps and switches to
 * FRONT_STOP on the UI thread to show the crop. From there, next saves the crop as "front_preview"
 * and passes both copies to callback, and repeat frees them and returns to FRONT. The texts shown
 * depend on EkycConfig.documentType and cardType, and fullImage and cropImage are freed by
 * releaseBitmaps on repeat and in onDestroyView.
 */
package ekyc.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import storage.ImageStorage;
import app.dimen.ErrorStringIds;
import app.dimen.IdResource;
import app.dimen.LayoutIds;
import app.ocr.enums.CaptureSide;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.DocumentType;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;

public class EkycFrontFragment extends BaseFragment {

    /**
     * Receives the kept full and cropped copies when the user presses next. callback must be
     * assigned before then, because the click handler calls it without checking for null.
     */
    public interface CaptureCallback {
        void onCapture(Bitmap fullImage, Bitmap cropImage);
    }

    public LinearLayout cameraFocusLayout;
    public TextView guideImageText;
    public LinearLayout guideLayout;
    public TextView guideTopText;
    public TextView guideBottomText;

    public ImageView captureButton;
    public Button forceExitButton;
    public LinearLayout tradeMarkLayout;
    public LinearLayout tradeMarkStopLayout;
    public LinearLayout listLayout;
    public LinearLayout blendedLayout;

    public LottieAnimationView documentResultAnimation;
    public TextView topResultText;
    public TextView chooseNextText;
    public ImageView capturedImage;
    public RelativeLayout cameraResultLayout;

    public TextView descriptionText;
    public LinearLayout repeatLayout;
    public LinearLayout nextLayout;
    public TextView nextText;
    public TextView repeatText;

    public CaptureCallback callback;
    /**
     * Copies made in setCapturedImages, not the caller's bitmaps. They stay referenced after
     * onCapture and are recycled only by releaseBitmaps, on repeat or when the view is destroyed.
     */
    public Bitmap fullImage;
    public Bitmap cropImage;

    /**
     * The arguments Bundle is empty and nothing in this class reads it.
     */
    public static EkycFrontFragment newInstance() {
        Bundle args = new Bundle();
        EkycFrontFragment fragment = new EkycFrontFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * FRONT is live capture with guide texts and the capture button. FRONT_STOP shows the captured
     * crop with the next and repeat buttons.
     */
    public enum CaptureState {
        FRONT,
        FRONT_STOP,
    }

    /**
     * A bitmap is recycled and its field nulled only when EkycUtils.isBitmapInvalid reports it
     * valid. A field the check rejects is left exactly as it was.
     */
    public final void releaseBitmaps() {
        if (!EkycUtils.isBitmapInvalid(fullImage)) {
            fullImage.recycle();
            fullImage = null;
        }
        if (!EkycUtils.isBitmapInvalid(cropImage)) {
            cropImage.recycle();
            cropImage = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system attaches the view. bindViews fills
        // every view field, so they can be used once this returns.
        View view = inflater.inflate(LayoutIds.fragment_ekyc_front, container, false);
        bindViews(view);
        return view;
    }

    // Keeps copies of the captured bitmaps, shows the preview and recycles the originals.
    public void setCapturedImages(final Bitmap full, final Bitmap crop) {
        // If either bitmap is rejected, nothing is copied, the state stays in FRONT and the inputs
        // are not recycled.
        if (EkycUtils.isAnyBitmapInvalid(full, crop))
            return;

        // The copies are immutable ARGB_8888 and are taken before the originals are recycled
        // below. The preview and the callback only ever see these copies.
        cropImage = crop.copy(Bitmap.Config.ARGB_8888, false);
        fullImage = full.copy(Bitmap.Config.ARGB_8888, false);
        // runOnUiThread lets this be called from any thread. With no host activity, the copies are
        // still stored but the screen stays in FRONT.
        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateViewForState(CaptureState.FRONT_STOP);
                    capturedImage.setImageBitmap(cropImage);
                }
            });
        }
        // The originals can be recycled at once, because the posted runnable reads the cropImage
        // field, which holds the copy.
        full.recycle();
        crop.recycle();
    }

    /**
     * Texts are chosen by comparing EkycConfig.documentType with DocumentType values. A value
     * matching none of the four branches leaves whatever texts the views already held.
     */
    public final void updateViewForState(CaptureState state) {
        switch (state) {
            case FRONT:
                nextLayout.setEnabled(false);

                blendedLayout.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                forceExitButton.setVisibility(View.VISIBLE);
                // For an identity card, the top guide is set first and then replaced by the CCGC
                // text when cardType matches that subtype.
                if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    guideImageText.setText(getString(ErrorStringIds.str_mat_truoc));
                    // Below API 24 (N), only the one-argument Html.fromHtml exists. From N on, the
                    // overload with FROM_HTML_MODE_COMPACT is used, and every text in this method
                    // follows the same split.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card)));
                        this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_mat_truoc_cmt)));
                        if (EkycConfig.cardType == CardSubtype.CCGC.getValue())
                            this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_ccgc)));
                    } else {
                        this.guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_mat_truoc_cmt), Html.FROM_HTML_MODE_COMPACT));
                        if (EkycConfig.cardType == CardSubtype.CCGC.getValue())
                            this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_ccgc), Html.FROM_HTML_MODE_COMPACT));
                    }
                    chooseNextText.setText(getString(ErrorStringIds.txt_choose_next_front));
                } else if (EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    guideImageText.setText(getString(ErrorStringIds.str_mat_truoc));
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card)));
                        this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_mat_truoc_cmt_quandoi)));
                    } else {
                        this.guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_mat_truoc_cmt_quandoi), Html.FROM_HTML_MODE_COMPACT));
                    }
                    chooseNextText.setText(getString(ErrorStringIds.txt_choose_next_front));
                } else if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {
                    // Passport and driver licence have no side label, so the guide image text is
                    // cleared. Their choose-next text is choose_next_rear rather than
                    // txt_choose_next_front.
                    guideImageText.setText("");
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_passport)));
                        this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_thong_tin_ho_chieu)));
                    } else {
                        this.guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_passport), Html.FROM_HTML_MODE_COMPACT));
                        this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_thong_tin_ho_chieu), Html.FROM_HTML_MODE_COMPACT));
                    }
                    chooseNextText.setText(getString(ErrorStringIds.choose_next_rear));

                } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                    guideImageText.setText("");
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card)));
                        this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_thong_tin_driver)));
                    } else {
                        this.guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        this.guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_thong_tin_driver), Html.FROM_HTML_MODE_COMPACT));
                    }
                    chooseNextText.setText(getString(ErrorStringIds.choose_next_rear));
                }
                captureButton.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                // Resets the next button label to ekyc_next, replacing the per-document label that
                // FRONT_STOP may have set.
                TextView layoutName = nextLayout.findViewById(IdResource.text);
                layoutName.setText(ErrorStringIds.ekyc_next);
                cameraResultLayout.setVisibility(View.GONE);
                break;
            case FRONT_STOP:
                // Next is enabled only here; FRONT disables it, so it can be pressed only while a
                // captured image is shown.
                nextLayout.setEnabled(true);
                documentResultAnimation.playAnimation();
                this.guideTopText.setText("");
                this.guideBottomText.setText("");
                captureButton.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                forceExitButton.setVisibility(View.GONE);

                if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_id_card, getString(ErrorStringIds.ekyc_front))));
                    } else {
                        this.descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_id_card, getString(ErrorStringIds.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    }
                    // Identity and military cards show topResultText and label next with
                    // str_mat_sau. Passport and driver licence hide it and label next with
                    // ekyc_next.
                    this.topResultText.setVisibility(View.VISIBLE);
                    nextText.setText(getResources().getString(ErrorStringIds.str_mat_sau));
                } else if (EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_military_card, getString(ErrorStringIds.ekyc_front))));
                    } else {
                        this.descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_military_card, getString(ErrorStringIds.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    }
                    this.topResultText.setVisibility(View.VISIBLE);
                    nextText.setText(getResources().getString(ErrorStringIds.str_mat_sau));

                } else if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_passport)));
                    } else {
                        this.descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_passport), Html.FROM_HTML_MODE_COMPACT));
                    }
                    this.topResultText.setVisibility(View.GONE);
                    nextText.setText(getResources().getString(ErrorStringIds.ekyc_next));
                } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                        this.descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_driver, getString(ErrorStringIds.ekyc_front))));
                    } else {
                        this.descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_driver, getString(ErrorStringIds.ekyc_front)), Html.FROM_HTML_MODE_COMPACT));
                    }
                    this.topResultText.setVisibility(View.GONE);
                    nextText.setText(getResources().getString(ErrorStringIds.ekyc_next));
                }
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                    this.repeatText.setText(Html.fromHtml(getString(ErrorStringIds.ekyc_repeat)));
                } else {
                    this.repeatText.setText(Html.fromHtml(getString(ErrorStringIds.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                }

                // The image itself is set by setCapturedImages right after this state change,
                // inside the same runnable.
                capturedImage.setVisibility(View.VISIBLE);
                cameraResultLayout.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    public final void bindViews(View view) {
        // initialStatus, inherited from BaseFragment, is set to the CaptureSide.FRONT value.
        initialStatus = CaptureSide.FRONT.getValue();
        blendedLayout = view.findViewById(IdResource.blendedLayout);
        cameraFocusLayout = view.findViewById(IdResource.viewCameraFocus);
        guideImageText = view.findViewById(IdResource.tvGuildImage);
        guideLayout = view.findViewById(IdResource.guideLayout);
        guideTopText = view.findViewById(IdResource.tvGuideTop);
        forceExitButton = view.findViewById(IdResource.btnForceExit);
        guideBottomText = view.findViewById(IdResource.tvGuideBottom);
        captureButton = view.findViewById(IdResource.btnCapture);
        tradeMarkLayout = view.findViewById(IdResource.llTradeMark);
        listLayout = view.findViewById(IdResource.btnList);
        documentResultAnimation = view.findViewById(IdResource.animationDocumentResult);
        // Raised above its sibling views so the result animation draws on top of them.
        documentResultAnimation.bringToFront();
        cameraResultLayout = view.findViewById(IdResource.viewCameraResult);
        topResultText = view.findViewById(IdResource.tvTopResult);
        // Hidden from the start; only FRONT_STOP for identity and military cards shows it.
        topResultText.setVisibility(View.GONE);
        repeatLayout = view.findViewById(IdResource.btnRepeat);
        capturedImage = view.findViewById(IdResource.imgCaptured);
        descriptionText = view.findViewById(IdResource.tv_description);
        nextLayout = view.findViewById(IdResource.btnNext);
        nextText = view.findViewById(IdResource.text);
        repeatText = view.findViewById(IdResource.textRepeat);
        tradeMarkStopLayout = view.findViewById(IdResource.llTradeMarkStop);
        chooseNextText = view.findViewById(IdResource.txtChooseNext);
        if (EkycConfig.customUi) {
            // Custom colours apply only when both values are negative. For example, an opaque
            // colour 0xFF2196F3 has its top bit set and is negative as an int, while one with
            // alpha below 0x80 is not. The next button's background must be a GradientDrawable, or
            // the cast throws.
            if (EkycConfig.buttonColor < 0 && EkycConfig.textColor < 0) {
                ((GradientDrawable) nextLayout.getBackground()).setColor(EkycConfig.buttonColor);
                nextText.setTextColor(EkycConfig.textColor);
                repeatText.setTextColor(EkycConfig.textColor);

                // Trade mark sizes from EkycConfig are passed through EkycUtils.dpToPx before
                // being set on the layout params.
                tradeMarkLayout.getLayoutParams().width = EkycUtils.dpToPx(EkycConfig.trademarkWidth);
                tradeMarkLayout.getLayoutParams().height = EkycUtils.dpToPx(EkycConfig.trademarkHeight);
                tradeMarkStopLayout.getLayoutParams().width = EkycUtils.dpToPx(EkycConfig.trademarkWidth);
                tradeMarkStopLayout.getLayoutParams().height = EkycUtils.dpToPx(EkycConfig.trademarkHeight);
            }
        }
        // Hidden trademarks use INVISIBLE, so the layouts keep their space. A logo is set only
        // with customUi and a non-empty trademarkLogo.
        if (!EkycConfig.hideTrademark) {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            if (EkycConfig.customUi) {
                if (!EkycUtils.isEmpty(EkycConfig.trademarkLogo)) {
                    EkycUtils.setTrademarkLogo(tradeMarkLayout, getHostActivity(), EkycConfig.trademarkLogo);
                    EkycUtils.setTrademarkLogo(tradeMarkStopLayout, getHostActivity(), EkycConfig.trademarkLogo);
                }
            }
        } else {
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        }
        // Must run after every lookup above, because FRONT touches most of the bound views.
        updateViewForState(CaptureState.FRONT);
        // Each helper listener gets this fragment so it can reach the host activity or fragment
        // state when it fires.
        cameraFocusLayout.setOnTouchListener(new CameraFocusTouchListener(EkycFrontFragment.this));
        captureButton.setOnClickListener(new CaptureClickListener(EkycFrontFragment.this));
        forceExitButton.setOnClickListener(new FinishClickListener(EkycFrontFragment.this));
        nextLayout.setOnClickListener(clickListener);
        repeatLayout.setOnClickListener(clickListener);
    }

    /**
     * Shared by the next and repeat buttons and dispatched on the view id. isDoubleClick from
     * BaseFragment drops rapid repeated taps.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isDoubleClick()) {
                return;
            }
            int id = v.getId();
            if (id == IdResource.btnNext) {
                // Disabling next first stops a second tap from resending. It is enabled again only
                // when FRONT_STOP is entered.
                nextLayout.setEnabled(false);
                ImageStorage.saveBitmap(getHostActivity(), cropImage, "front_preview");
                callback.onCapture(fullImage, cropImage);

            } else if (id == IdResource.btnRepeat) {
                // Recycles the copies and returns to FRONT, which hides the result view and
                // disables next until a new capture arrives.
                releaseBitmaps();
                updateViewForState(CaptureState.FRONT);
            }
        }

    };

    @Override
    public void onDestroyView() {
        // Frees the copies before the base class tears down the view, so they are not kept after
        // the screen goes away.
        releaseBitmaps();
        super.onDestroyView();
    }
}
