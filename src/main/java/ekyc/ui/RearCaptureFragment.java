/*
 * Screen for capturing the rear side of an identity or military card and confirming the shot. It
 * moves between two states. REAR shows the camera guide and capture button, and REAR_STOP shows
 * the captured crop with repeat and next buttons. setCapturedImages keeps private copies of the
 * images and switches to REAR_STOP on the UI thread. Next saves a preview and hands both copies to
 * captureListener, while repeat frees them and returns to REAR. onDestroyView frees the copies
 * too.
 */
package ekyc.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import app.dimen.ErrorStringIds;
import app.dimen.IdResource;
import app.dimen.LayoutIds;
import app.ocr.enums.CaptureSide;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.DocumentType;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;
import storage.ImageStorage;

public class RearCaptureFragment extends BaseFragment {
    public LinearLayout blendedLayout;
    public LinearLayout cameraFocusLayout;
    public TextView guideImageText;
    public LinearLayout tradeMarkLayout;
    public LinearLayout guideLayout;
    public TextView guideTopText;
    public Button forceExitButton;
    public TextView guideBottomText;
    public ImageButton captureButton;
    public ImageButton switchCameraButton;
    public LinearLayout listLayout;

    public LottieAnimationView documentAnimation;
    public RelativeLayout cameraResultLayout;
    public TextView topResultText;
    public LinearLayout repeatLayout;
    public ImageView capturedImage;
    public TextView descriptionText;
    public LinearLayout nextLayout;
    public TextView repeatText;
    public TextView nextText;
    public LinearLayout tradeMarkStopLayout;

    /**
     * These are copies owned by the fragment, made in setCapturedImages. They are null after
     * releaseBitmaps, and next passes them on unchanged.
     */
    public Bitmap cropBitmap;
    public Bitmap fullBitmap;

    /**
     * Called without a null check when next is tapped, so it must be set before the user can reach
     * REAR_STOP.
     */
    public CaptureListener captureListener;

    /**
     * updateState applies each state by setting the visibility and text of the views involved.
     */
    public enum CaptureState {
        REAR,
        REAR_STOP
    }

    public interface CaptureListener {
        void onCaptured(Bitmap fullBitmap, Bitmap cropBitmap);
    }

    /**
     * The arguments bundle stays empty, because everything the screen shows is read from
     * EkycConfig.
     */
    public static RearCaptureFragment newInstance(){
        Bundle args = new Bundle();
        RearCaptureFragment fragment = new RearCaptureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_ekyc_rear, container, false);

        bindViews(view);

        return view;
    }

    public void setCapturedImages(Bitmap full, Bitmap crop) {
        // An invalid pair is ignored entirely: no copy is kept, the state does not change and the
        // inputs are not recycled.
        if (EkycUtils.isAnyBitmapInvalid(full, crop)){
            return;
        }
        // The copies are made first because the inputs are recycled at the end of this method. The
        // runnable reads only the copies, so it still works if it runs after that recycle.
        cropBitmap = crop.copy(Bitmap.Config.ARGB_8888, false);
        fullBitmap = full.copy(Bitmap.Config.ARGB_8888, false);

        // With no attached activity, the copies are still stored but the screen stays in its
        // current state.
        Activity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateState(CaptureState.REAR_STOP);
                    capturedImage.setImageBitmap(cropBitmap);
                }
            });
        }

        // Both arguments are recycled here, so callers must not use them after this call.
        full.recycle();
        crop.recycle();
    }

    /**
     * REAR disables next, so it cannot fire without a captured pair; only REAR_STOP enables it
     * again. Each branch sets the views it needs, so the screen can switch back and forth.
     */
    public final void updateState(CaptureState state) {
        switch (state) {
            case REAR:
                nextLayout.setEnabled(false);
                guideImageText.setText(getString(ErrorStringIds.str_mat_sau));
                guideTopText.setText("");
                forceExitButton.setVisibility(View.VISIBLE);
                // Identity and military cards get their own guide texts. Any other document type
                // keeps the earlier bottom text and the top text that was just cleared.
                if (EkycConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                    // The two-argument fromHtml and FROM_HTML_MODE_COMPACT exist only from API 24
                    // (N), so older devices use the single-argument form.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_mat_sau_cmt)));
                        // For the CCGC subtype, this replaces the top text set just above.
                        if (EkycConfig.cardType == CardSubtype.CCGC.getValue()) {
                            guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_ccgc)));
                        }
                    } else {
                        guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_mat_sau_cmt), Html.FROM_HTML_MODE_COMPACT));
                        if (EkycConfig.cardType == CardSubtype.CCGC.getValue()) {
                            guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_ccgc), Html.FROM_HTML_MODE_COMPACT));
                        }
                    }
                } else if (EkycConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card)));
                        guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_mat_sau_cmt_quandoi)));
                    } else {
                        guideBottomText.setText(Html.fromHtml(getString(ErrorStringIds.guide_for_capturing_id_card), Html.FROM_HTML_MODE_COMPACT));
                        guideTopText.setText(Html.fromHtml(getString(ErrorStringIds.str_mat_sau_cmt_quandoi), Html.FROM_HTML_MODE_COMPACT));
                    }
                }
                captureButton.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                cameraResultLayout.setVisibility(View.GONE);
                break;
            case REAR_STOP:
                // next becomes usable only once a captured pair has been shown, and the animation
                // replays each time this state is entered.
                nextLayout.setEnabled(true);
                documentAnimation.playAnimation();
                blendedLayout.setVisibility(View.VISIBLE);
                guideLayout.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.GONE);
                guideTopText.setText("");
                guideBottomText.setText("");
                forceExitButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                // The description is a format string filled with the rear-side label. Identity and
                // military cards use different format strings, and other types keep the previous
                // description.
                if (EkycConfig.documentType.intValue() == DocumentType.IDENTITY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_id_card, getString(ErrorStringIds.ekyc_rear))));
                    } else {
                        descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_id_card, getString(ErrorStringIds.ekyc_rear)), Html.FROM_HTML_MODE_COMPACT));
                    }
                } else if (EkycConfig.documentType.intValue() == DocumentType.MILITARY_CARD.getValue()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_military_card, getString(ErrorStringIds.ekyc_rear))));
                    } else {
                        descriptionText.setText(Html.fromHtml(getString(ErrorStringIds.description_capturing_military_card, getString(ErrorStringIds.ekyc_rear)), Html.FROM_HTML_MODE_COMPACT));
                    }
                }
                // The repeat label is set the same way for every document type.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    repeatText.setText(Html.fromHtml(getString(ErrorStringIds.ekyc_repeat), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    repeatText.setText(Html.fromHtml(getString(ErrorStringIds.ekyc_repeat)));
                }
                topResultText.setVisibility(View.VISIBLE);
                capturedImage.setVisibility(View.VISIBLE);
                cameraResultLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void bindViews(View view) {
        // initialStatus is inherited from BaseFragment and is set to the rear-side value before
        // any view work.
        initialStatus = CaptureSide.REAR.getValue();

        blendedLayout = view.findViewById(IdResource.blendedLayout);
        cameraFocusLayout = view.findViewById(IdResource.viewCameraFocus);
        guideImageText = view.findViewById(IdResource.tvGuildImage);
        guideLayout = view.findViewById(IdResource.guideLayout);
        guideTopText = view.findViewById(IdResource.tvGuideTop);
        forceExitButton = view.findViewById(IdResource.btnForceExit);
        guideBottomText = view.findViewById(IdResource.tvGuideBottom);
        captureButton = view.findViewById(IdResource.btnCapture);
        switchCameraButton = view.findViewById(IdResource.btnSwitchCamera);

        tradeMarkLayout = view.findViewById(IdResource.llTradeMark);

        listLayout = view.findViewById(IdResource.btnList);

        documentAnimation = view.findViewById(IdResource.animationDocumentResult);
        // Raised once here so the result animation draws above its sibling views.
        documentAnimation.bringToFront();
        cameraResultLayout = view.findViewById(IdResource.viewCameraResult);
        topResultText = view.findViewById(IdResource.tvTopResult);
        // Hidden until the first REAR_STOP makes it visible.
        topResultText.setVisibility(View.GONE);
        repeatLayout = view.findViewById(IdResource.btnRepeat);
        capturedImage = view.findViewById(IdResource.imgCaptured);
        descriptionText = view.findViewById(IdResource.tv_description);
        nextLayout = view.findViewById(IdResource.btnNext);
        repeatText = view.findViewById(IdResource.textRepeat);
        nextText = view.findViewById(IdResource.text);
        tradeMarkStopLayout = view.findViewById(IdResource.llTradeMarkStop);

        // thay doi mau
        if (EkycConfig.customUi && (EkycConfig.buttonColor) < 0 && (EkycConfig.textColor < 0)){
            // Unlike the help screens, only the button and text colors must be negative here; the
            // background color is neither checked nor used. The cast requires next's background to
            // be a GradientDrawable.
            GradientDrawable bgShape = (GradientDrawable)nextLayout.getBackground();
            bgShape.setColor(EkycConfig.buttonColor);
            nextText.setTextColor(EkycConfig.textColor);
            repeatText.setTextColor(EkycConfig.textColor);
            tradeMarkLayout.getLayoutParams().width = EkycUtils.dpToPx(EkycConfig.trademarkWidth);
            tradeMarkLayout.getLayoutParams().height = EkycUtils.dpToPx(EkycConfig.trademarkHeight);
            tradeMarkStopLayout.getLayoutParams().width = EkycUtils.dpToPx(EkycConfig.trademarkWidth);
            tradeMarkStopLayout.getLayoutParams().height = EkycUtils.dpToPx(EkycConfig.trademarkHeight);
        }
        // end thay doi mau

        if (EkycConfig.hideTrademark) {
            // The live and review trademark views follow the same hide and logo rules.
            tradeMarkLayout.setVisibility(View.INVISIBLE);
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        } else {
            tradeMarkLayout.setVisibility(View.VISIBLE);
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            if (EkycConfig.customUi && !EkycUtils.isEmpty(EkycConfig.trademarkLogo)){
                EkycUtils.setTrademarkLogo(tradeMarkLayout, getActivity(), EkycConfig.trademarkLogo);
                EkycUtils.setTrademarkLogo(tradeMarkStopLayout, getActivity(), EkycConfig.trademarkLogo);
            }
        }
        // This must come after every view is bound, because updateState touches most of them. It
        // puts the screen in capture mode before any listener can fire.
        updateState(CaptureState.REAR);

        // Each of these listeners receives this fragment as its host.
        cameraFocusLayout.setOnTouchListener(new CameraFocusTouchListener(this));
        captureButton.setOnClickListener(new CaptureClickListener(this));
        forceExitButton.setOnClickListener(new FinishClickListener(this));
        nextLayout.setOnClickListener(clickListener);
        repeatLayout.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A detected double click drops the tap before either button acts.
            if(isDoubleClick()){
                return;
            }

            int id = view.getId();
            if (id == IdResource.btnNext) {
                // Disabled at once, so a second tap cannot save and deliver the same pair twice.
                // It is enabled again only when REAR_STOP is entered.
                nextLayout.setEnabled(false);
                // The crop is saved under the fixed name rear_preview before the listener receives
                // the bitmaps.
                ImageStorage.saveBitmap(getContext(), cropBitmap, "rear_preview");
                // The copies are handed over, not transferred: onDestroyView still recycles them,
                // so the listener must not rely on them after the view is destroyed.
                captureListener.onCaptured(fullBitmap, cropBitmap);
            } else if (id == IdResource.btnRepeat) {
                // Frees the current pair before returning to capture. A new pair arrives through
                // setCapturedImages.
                releaseBitmaps();
                updateState(CaptureState.REAR);
            }
        }
    };

    @Override
    public void onDestroyView(){
        releaseBitmaps();
        super.onDestroyView();
    }

    /**
     * Each field is recycled and set to null only when isBitmapInvalid does not flag it, so repeat
     * and onDestroyView can both call this.
     */
    public final void releaseBitmaps(){
        if (!EkycUtils.isBitmapInvalid(this.fullBitmap)){
            this.fullBitmap.recycle();
            this.fullBitmap = null;
        }
        if (!EkycUtils.isBitmapInvalid(this.cropBitmap)){
            this.cropBitmap.recycle();
            this.cropBitmap = null;
        }
    }
}
