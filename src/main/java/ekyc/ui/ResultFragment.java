/*
 * Shows the result screen as tabs backed by a ViewPager. onCreateView inflates the layout, and
 * initViews binds the TabLayout to a ResultPagerAdapter. The adapter's page count, titles and
 * fragments all depend on the static EkycConfig document type, QR flag and card subtype, and pages
 * come from fragments cached on a BaseActivity host when present. updateValidationTitle later
 * rewrites the validation tab title from the shared EkycConfig.validationCount and then clears
 * that count. The exit button hands the result back through the callback and closes the activity.
 */
package ekyc.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dimen.ColorResource;
import app.dimen.ErrorStringIds;
import app.dimen.IdResource;
import app.dimen.LayoutIds;
import app.ocr.enums.CardSubtype;
import app.ocr.enums.DocumentType;
import app.ocr.enums.YesNo;
import com.google.android.material.tabs.TabLayout;
import com.telviren.idg.sdk.activity.VnptIdentityActivity;
import ekyc.activity.BaseActivity;
import ekyc.common.EkycConfig;

/**
 * Result screen with a validation tab at index 1. A third tab (QR) exists only for an identity
 * card with scanQr enabled and subtype CCGC.
 */
public class ResultFragment extends BaseFragment {
  public TabLayout tabLayout;
  public ViewPager viewPager;
  public Button exitButton;
  public ResultCallback callback;
  /**
   * Denominator and cap for the pass count of identity and military cards; passports and driver
   * licenses use the next field, 9.
   */
  public int maxValidationCount = 10;
  public int maxPassportValidationCount = 9;

  public static ResultFragment newInstance() {
    Bundle arg = new Bundle();
    ResultFragment fragment = new ResultFragment();
    fragment.setArguments(arg);
    return fragment;
  }

  /**
   * Must run after initViews, since it writes to tab 1, which exists because the adapter reports
   * at least two pages. The shared count is capped at the document's maximum, shown as count/max,
   * and then reset to 0, so a second call shows 0. Example: an identity card with count 12 is
   * capped to 10 and shown as 10/10 in green; a passport with count 7 shows 7/9 in red.
   */
  public void updateValidationTitle() {
    // The count after the colon is green when every check passed, red otherwise.
    if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue()) {
      if (EkycConfig.validationCount > maxValidationCount) {
        EkycConfig.validationCount = maxValidationCount;
      }

      String title = String.format(getResources().getString(ErrorStringIds.title_validation_count),
          EkycConfig.validationCount + "/" + maxValidationCount);
      SpannableString content = new SpannableString(title);
      // If the formatted title has no colon, indexOf gives -1, so the span starts at 0 and colors
      // the whole title.
      int startPosition = title.indexOf(":") + 1;
      int endPosition = title.length();
      ForegroundColorSpan foregroundSpan = EkycConfig.validationCount == maxValidationCount ?
          new ForegroundColorSpan(getResources().getColor(ColorResource.md_green_600))
          : new ForegroundColorSpan(getResources().getColor(ColorResource.md_red_600));
      content.setSpan(foregroundSpan, startPosition, endPosition,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      tabLayout.getTabAt(1).setText(content);
    } else if (EkycConfig.documentType == DocumentType.MILITARY_CARD.getValue()) {
      if (EkycConfig.validationCount > maxValidationCount) {
        EkycConfig.validationCount = maxValidationCount;
      }

      String title = String.format(getString(ErrorStringIds.title_validation_count),
          EkycConfig.validationCount + "/" + maxValidationCount);
      SpannableString content = new SpannableString(title);
      int startPosition = title.indexOf(":") + 1;
      int endPosition = title.length();
      ForegroundColorSpan foregroundSpan = EkycConfig.validationCount == maxValidationCount ?
          new ForegroundColorSpan(getResources().getColor(ColorResource.md_green_600))
          : new ForegroundColorSpan(getResources().getColor(ColorResource.md_red_600));
      content.setSpan(foregroundSpan, startPosition, endPosition,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      tabLayout.getTabAt(1).setText(content);
    } else if (EkycConfig.documentType == DocumentType.PASSPORT.getValue()
        || EkycConfig.documentType == DocumentType.DRIVER_LICENSE.getValue()) {
      if (EkycConfig.validationCount > maxPassportValidationCount) {
        EkycConfig.validationCount = maxPassportValidationCount;
      }

      String title = String.format(getString(ErrorStringIds.title_validation_count),
          EkycConfig.validationCount + "/" + maxPassportValidationCount);
      SpannableString content = new SpannableString(title);
      int startPosition = title.indexOf(":") + 1;
      int endPosition = title.length();
      ForegroundColorSpan foregroundSpan = EkycConfig.validationCount == maxPassportValidationCount ?
          new ForegroundColorSpan(getResources().getColor(ColorResource.md_green_600))
          : new ForegroundColorSpan(getResources().getColor(ColorResource.md_red_600));
      content.setSpan(foregroundSpan, startPosition, endPosition,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      tabLayout.getTabAt(1).setText(content);
    }
    // Reached for every document type; for a type that matches none of the branches, the title is
    // left unchanged but the count is still cleared.
    EkycConfig.validationCount = 0;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(LayoutIds.fragment_ekyc_main_result, container, false);

    initViews(rootView);
    return rootView;
  }

  public final void initViews(View view) {
    tabLayout = view.findViewById(IdResource.tabResult);
    viewPager = view.findViewById(IdResource.view_pager);
    exitButton = view.findViewById(IdResource.btnExit);

    // The adapter gets the activity's fragment manager and the activity itself as context, which
    // lets getItem reuse fragments cached on a BaseActivity.
    ResultPagerAdapter adapter = new ResultPagerAdapter(getActivity().getSupportFragmentManager(), getActivity());
    if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue() &&
        EkycConfig.scanQr == YesNo.YES.getValue() && EkycConfig.cardType
        == CardSubtype.CCGC.getValue()) {
      // With three pages, ViewPager's default limit of one would drop the page two steps away from
      // the current one; a limit of 2 keeps all three alive.
      viewPager.setOffscreenPageLimit(2);
    }

    viewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(viewPager);
    exitButton.setOnClickListener(exitClickListener);
  }

  /**
   * Assigned as a field initializer, so it already exists at construction, before initViews
   * attaches it to the button.
   */
  public View.OnClickListener exitClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // callback must be set, and must be an instance of the host activity class, before exit is
      // clicked; otherwise the cast or the call throws before the activity finishes.
      if (v.getId() == IdResource.btnExit) {
        ((VnptIdentityActivity) callback).setDataResult();
        // When getActivity() returns null, finish is skipped.
        if (getActivity() != null) {
          getActivity().finish();
        }
      }
    }
  };

  /**
   * Builds the result pages from the static EkycConfig values; the same QR condition that
   * initViews checks decides whether there are two pages or three.
   */
  public static class ResultPagerAdapter extends FragmentPagerAdapter {
    public Context context;

    public ResultPagerAdapter(FragmentManager fm, Context context) {
      super(fm);
      this.context = context;
    }

    @Override
    public int getCount() {
      if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue() &&
          EkycConfig.scanQr == YesNo.YES.getValue() && EkycConfig.cardType
          == CardSubtype.CCGC.getValue()) {
        return 3;
      }
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      // Any position other than 0 and 1 gets the QR title; that happens only when getCount returns
      // 3.
      if (position == 0) {
        return context.getString(ErrorStringIds.ekyc_title_info);
      } else if (position == 1) {
        return context.getString(ErrorStringIds.ekyc_title_validation);
      }
      return context.getString(ErrorStringIds.qr_code);
    }

    @Override
    public Fragment getItem(int position) {
      // Each page prefers the fragment instance held by a BaseActivity host, and creates a new one
      // when that field is null or the context is not a BaseActivity.
      switch (position) {
        case 0:
          if (context instanceof BaseActivity) {
            DocumentFragment faceVerifyFragment = ((BaseActivity) context).faceVerifyFragment;
            if (faceVerifyFragment != null) {
              return faceVerifyFragment;
            }
          }
          return DocumentFragment.newInstance();
        case 1:
          if (context instanceof BaseActivity) {
            EkycValidationFragment validationFragment =
                ((BaseActivity) context).validationFragment;
            if (validationFragment != null) {
              return validationFragment;
            }
          }
          return EkycValidationFragment.newInstance();
        case 2:
          // Rechecks the three-page condition; if it does not hold, the switch falls through and
          // null is returned, as it is for any position above 2.
          if (EkycConfig.documentType == DocumentType.IDENTITY_CARD.getValue() &&
              EkycConfig.scanQr == YesNo.YES.getValue() && EkycConfig.cardType
              == CardSubtype.CCGC.getValue()) {
            if (context instanceof BaseActivity) {
              QrFragment qrFragment = ((BaseActivity) context).qrFragment;
              if (qrFragment != null) {
                return qrFragment;
              }
            }
            return QrFragment.newInstance();
          }
      }
      return null;
    }
  }

  /**
   * Declares no methods; the exit handler reaches setDataResult by casting the callback to the
   * host activity class.
   */
  public interface ResultCallback {
  }
}
