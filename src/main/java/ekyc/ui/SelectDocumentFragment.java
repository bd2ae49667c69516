/*
 * Shows the document-type picker. onCreateView inflates the select layout and keeps it in
 * rootView, then initViews finds the title, subtitle, four document rows, trademark image and
 * close button. Text and branding come from static EkycConfig values read at that moment, so they
 * must be set before the view is created. Clicks go to separate listener classes that each receive
 * this fragment.
 */
package ekyc.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dimen.IdResource;
import app.dimen.LayoutIds;
import ekyc.common.EkycConfig;
import ekyc.common.EkycUtils;

public class SelectDocumentFragment extends BaseFragment {
  public LinearLayout identityCardLayout;
  public LinearLayout passportLayout;
  public LinearLayout militaryCardLayout;
  public LinearLayout driverLicenseLayout;
  public View rootView;
  public TextView titleView;
  public TextView subtitleView;

  public ImageView tradeMarkImage;
  public ImageView closeImage;
  public SelectListener listener;

  public static SelectDocumentFragment newInstance() {
    Bundle arg = new Bundle();
    SelectDocumentFragment fragment = new SelectDocumentFragment();
    fragment.setArguments(arg);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(LayoutIds.fragment_ekyc_select, container, false);

    initViews(rootView);
    return rootView;
  }

  /**
   * Expects the freshly inflated select layout; each lookup assumes the matching view exists in
   * it.
   */
  public final void initViews(View view) {
    titleView = view.findViewById(IdResource.txtTitleSelect);
    subtitleView = view.findViewById(IdResource.txtSubTitleSelect);
    identityCardLayout = view.findViewById(IdResource.llSelectIdentityCard);
    passportLayout = view.findViewById(IdResource.llSelectPassport);
    militaryCardLayout = view.findViewById(IdResource.llSelectMilitaryCard);
    driverLicenseLayout = view.findViewById(IdResource.llSelectDriverLicense);
    tradeMarkImage = view.findViewById(IdResource.imgTradeMark);
    closeImage = view.findViewById(IdResource.btnExitSelectDocument);

    // EkycConfig.subtitleHtml and titleHtml must be non-null; an empty value keeps the text from
    // the layout. From Android N the compact HTML mode is used, and older releases fall back to
    // the single-argument fromHtml.
    if (!EkycConfig.subtitleHtml.isEmpty()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        subtitleView.setText(Html
            .fromHtml(EkycConfig.subtitleHtml, Html.FROM_HTML_MODE_COMPACT));
      } else {
        subtitleView.setText(Html
            .fromHtml(EkycConfig.subtitleHtml));
      }
    }

    // Unlike the subtitle, the title is trimmed before parsing, so surrounding whitespace does not
    // reach the view.
    if (!EkycConfig.titleHtml.isEmpty()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        titleView.setText(Html
            .fromHtml(EkycConfig.titleHtml.trim(), Html.FROM_HTML_MODE_COMPACT));
      } else {
        titleView.setText(Html
            .fromHtml(EkycConfig.titleHtml.trim()));
      }
    }

    if (!EkycConfig.hideTrademark) {
      tradeMarkImage.setVisibility(View.VISIBLE);
      // Loads only when customUi is set and the logo is not empty. Only then is the size
      // overridden, from dp values converted to pixels.
      if (EkycConfig.customUi && !EkycUtils.isEmpty(EkycConfig.trademarkLogo)) {
        EkycUtils.setTrademarkLogo(tradeMarkImage, getActivity(), EkycConfig.trademarkLogo);
        tradeMarkImage.getLayoutParams().width = EkycUtils.dpToPx(EkycConfig.trademarkWidth);
        tradeMarkImage.getLayoutParams().height = EkycUtils.dpToPx(EkycConfig.trademarkHeight);
      }
    } else {
      // INVISIBLE rather than GONE, so the logo's space stays in the layout and the views around
      // it do not shift.
      tradeMarkImage.setVisibility(View.INVISIBLE);
    }

    // Each document row gets its own listener holding this fragment; the close image finishes the
    // host activity through BackClickListener.
    identityCardLayout.setOnClickListener(new IdentityCardClickListener(this));
    passportLayout.setOnClickListener(new PassportClickListener(this));
    militaryCardLayout.setOnClickListener(new MilitaryClickListener(this));
    driverLicenseLayout.setOnClickListener(new DriverLicenseClickListener(this));
    closeImage.setOnClickListener(new BackClickListener(this));
  }

  /**
   * Callback that takes the chosen document type as an int; the listener field holds the
   * implementation.
   */
  public interface SelectListener {
    void onDocumentSelected(int documentType);
  }
}
