/*
 * Shows a help image with an understand button before card capture. newInstance stores the image
 * resource in the arguments bundle. onCreateView inflates the layout and calls bindViews, which
 * reads that bundle, picks the help text from the static EkycConfig document settings, applies
 * optional custom colors and trademark, and wires the button. After the double-click guard, a tap
 * calls understandListener, which the owner must set for the tap to have any effect.
 */
package ekyc.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dimen.ErrorStringIds;
import app.dimen.IdResource;
import app.dimen.LayoutIds;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.DocumentType;
import app.ocr.enums.YesNo;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;

public class HelpCardFragment extends BaseFragment {
    /**
     * Read from the arguments bundle when the views are bound, so a restored fragment keeps its image.
     */
    public int helpImageRes;

    public ImageView helpImage;

    public LinearLayout understandLayout;
    public TextView helpText;
    public LinearLayout tradeMarkStopLayout;

    public UnderstandListener understandListener;

    public interface UnderstandListener {
        void onUnderstand();
    }

    /**
     * The key written here must match the one bindViews reads back.
     */
    public static HelpCardFragment newInstance(int helpImage){
        Bundle args = new Bundle();
        HelpCardFragment fragment = new HelpCardFragment();
        args.putInt("helpImageRes", helpImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_help_card, container, false);
        bindViews(view);
        return view;
    }

    public final void bindViews(View view){
        helpImage = view.findViewById(IdResource.bgHelp);
        understandLayout = view.findViewById(IdResource.btnUnderstand);
        helpText = view.findViewById(IdResource.text);
        understandLayout.setOnClickListener(clickListener);
        tradeMarkStopLayout = view.findViewById(IdResource.llTradeMarkStop);

        // Identity cards get the front-side text. It is replaced by the QR scan text only when the
        // subtype is CCGC and scanQr is YES. Passports and driver licenses share the understand
        // text, and any other type keeps the layout's own text.
        if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()){
            helpText.setText(getString(ErrorStringIds.str_mat_truoc));
            if (EkycConfig.cardType == CardSubtype.CCGC.getValue()){
                if (EkycConfig.scanQr == YesNo.YES.getValue()){
                    helpText.setText(getString(ErrorStringIds.qr_code_scan));
                }
            }
        } else if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()) {
            helpText.setText(getString(ErrorStringIds.str_understand));
        } else if (EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()){
            helpText.setText(getString(ErrorStringIds.str_understand));
        }

        // Below API 16 this branch is skipped, so helpImageRes stays 0 and no image is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helpImageRes = getArguments().getInt("helpImageRes");
            helpImage.setImageResource(helpImageRes);
        }

        // thay doi mau
        if (EkycConfig.customUi && (EkycConfig.buttonColor) < 0 && (EkycConfig.textColor < 0) && (EkycConfig.backgroundColor < 0)){
            // An opaque ARGB color has its top bit set, so it is a negative int; for example,
            // 0xFF2196F3 is negative. This block runs only when all three colors are negative, so
            // a value of 0 leaves the layout's styling in place. The cast requires the button
            // background to be a GradientDrawable.
            GradientDrawable bgShape = (GradientDrawable)understandLayout.getBackground();
            bgShape.setColor(EkycConfig.buttonColor);
            helpText.setTextColor(EkycConfig.textColor);
            tradeMarkStopLayout.getLayoutParams().width = EkycUtils.dpToPx(EkycConfig.trademarkWidth);
            tradeMarkStopLayout.getLayoutParams().height = EkycUtils.dpToPx(EkycConfig.trademarkHeight);
            helpImage.setBackgroundColor(EkycConfig.backgroundColor);
        }
        // end thay doi mau

        if (EkycConfig.hideTrademark) {
            // INVISIBLE rather than GONE keeps the trademark's space in the layout. A custom logo
            // replaces the default only when customUi is on and the logo value is non-empty.
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        } else {
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            if (EkycConfig.customUi && !EkycUtils.isEmpty(EkycConfig.trademarkLogo)){
                EkycUtils.setTrademarkLogo(tradeMarkStopLayout, getActivity(), EkycConfig.trademarkLogo);
            }
        }

        // Raising the image first and the button second leaves the button drawn above the image.
        helpImage.bringToFront();
        understandLayout.bringToFront();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When isDoubleClick returns true, the tap is dropped.
            if(isDoubleClick()){
                return;
            }
            int id = view.getId();

            // Only the understand button uses this listener, so any other id is ignored.
            if (id == IdResource.btnUnderstand){
                if (understandListener != null) {
                    understandListener.onUnderstand();
                }
            }
        }
    };
}
