/*
 * Shows a help image for the portrait step, taken from the arguments bundle. It applies the
 * optional colors and trademark from EkycConfig, and the fragment itself listens for taps on the
 * understand button. A tap is dropped on a double click. It is also dropped, with a toast, when a
 * host activity exists but no network is available. Otherwise it reaches understandHandler, if one
 * is set.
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
import android.widget.Toast;

import app.dimen.ErrorStringIds;
import app.dimen.IdResource;
import app.dimen.LayoutIds;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;

public class HelpPortraitFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the arguments bundle when the views are bound, so a restored fragment keeps its image.
     */
    public int helpImageRes;

    public ImageView helpImage;

    public LinearLayout understandLayout;
    public LinearLayout tradeMarkStopLayout;
    public TextView helpText;

    public PortraitHost.HelpActionListener understandHandler;

    /**
     * The key written here must match the one bindViews reads back.
     */
    public static HelpPortraitFragment newInstance(int helpImage){
        Bundle args = new Bundle();
        HelpPortraitFragment fragment = new HelpPortraitFragment();
        args.putInt("helpImageRes", helpImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_help_portrait_basic, container, false);
        bindViews(view);
        return view;
    }

    public final void bindViews(View view){
        helpImage = view.findViewById(IdResource.bgHelp);
        understandLayout = view.findViewById(IdResource.btnUnderstand);
        tradeMarkStopLayout = view.findViewById(IdResource.llTradeMarkStop);
        helpText = view.findViewById(IdResource.text);
        understandLayout.setOnClickListener(this);

        // Below API 16 no image is set and helpImageRes stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            helpImageRes = getArguments().getInt("helpImageRes");
            helpImage.setImageResource(helpImageRes);
        }

        // thay doi mau
        if (EkycConfig.customUi && (EkycConfig.buttonColor) < 0 && (EkycConfig.textColor < 0) && (EkycConfig.backgroundColor < 0)){
            // Custom styling applies only when all three colors are negative, as an opaque alpha
            // byte such as 0xFF makes them. The cast requires the button background to be a
            // GradientDrawable.
            GradientDrawable bgShape = (GradientDrawable)understandLayout.getBackground();
            bgShape.setColor(EkycConfig.buttonColor);
            helpText.setTextColor(EkycConfig.textColor);
            tradeMarkStopLayout.getLayoutParams().width = EkycUtils.dpToPx(EkycConfig.trademarkWidth);
            tradeMarkStopLayout.getLayoutParams().height = EkycUtils.dpToPx(EkycConfig.trademarkHeight);
            helpImage.setBackgroundColor(EkycConfig.backgroundColor);
        }
        // end thay doi mau

        if (EkycConfig.hideTrademark) {
            // INVISIBLE keeps the trademark's space. The custom logo needs customUi on and a
            // non-empty logo value.
            tradeMarkStopLayout.setVisibility(View.INVISIBLE);
        } else {
            tradeMarkStopLayout.setVisibility(View.VISIBLE);
            if (EkycConfig.customUi && !EkycUtils.isEmpty(EkycConfig.trademarkLogo)){
                EkycUtils.setTrademarkLogo(tradeMarkStopLayout, getActivity(), EkycConfig.trademarkLogo);
            }
        }

        // Raising the image first and the button second leaves the button on top.
        helpImage.bringToFront();
        understandLayout.bringToFront();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == IdResource.btnUnderstand) {
            if(isDoubleClick()){
                return;
            }

            // The network check runs only when getHostActivity returns non-null. Without a host,
            // the tap goes straight to the handler.
            if(getHostActivity() != null){
                if(!EkycUtils.isNetworkAvailable(getHostActivity())){
                    Toast.makeText(getActivity(), getString(ErrorStringIds.no_connect_internet), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // With no handler set, a tap that passed both checks does nothing.
            if (this.understandHandler != null) {
                this.understandHandler.onHelpUnderstood();
            }
        }
    }
}
