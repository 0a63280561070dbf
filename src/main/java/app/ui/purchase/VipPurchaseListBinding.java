/*
 * Wraps the inflated purchase screen layout and holds typed references to its child views: the
 * back button, the month and year purchase buttons, the restore link, the subscription and expiry
 * texts, the progress bar and the container layouts. Callers either inflate the layout through one
 * of the two inflate methods or pass an already inflated view to bind. Both paths end in bind,
 * which looks up every child by id and constructs the object only once all of them are found. A
 * missing child stops binding with an exception naming that view's id.
 */
package app.ui.purchase;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.view.RobotoRegularTextView;

import app.binding.ViewBinder;

/**
 * Instances come only from bind, since the constructor is private; every field is non-null because
 * bind checks each lookup before calling it.
 */
public final class VipPurchaseListBinding {
  /**
   * Root of the bound tree; bind casts the passed view to RelativeLayout, so the layout's top
   * element must be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final AppCompatTextView btnPurchaseMonth;

  @NonNull
  public final AppCompatTextView btnPurchaseYear;

  @NonNull
  public final TextView btnRestore;

  @NonNull
  public final ImageView ivVipIcon;

  @NonNull
  public final LinearLayout llCancelAnytime;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout rlBottom;

  @NonNull
  public final RelativeLayout rlBtnPurchaseYear;

  @NonNull
  public final RelativeLayout rlTitleBar;

  @NonNull
  public final RelativeLayout rlTop;

  @NonNull
  public final RobotoRegularTextView tvCancelSub;

  @NonNull
  public final RobotoRegularTextView tvCancelSub2;

  @NonNull
  public final TextView tvExpireDate;

  @NonNull
  public final AppCompatTextView tvPerYearDes;

  @NonNull
  public final RobotoRegularTextView tvVipPurchaseHint;

  @NonNull
  public final TextView tvVipState;

  private VipPurchaseListBinding(@NonNull RelativeLayout rootView, @NonNull ImageView btnBack,
      @NonNull AppCompatTextView btnPurchaseMonth, @NonNull AppCompatTextView btnPurchaseYear,
      @NonNull TextView btnRestore, @NonNull ImageView ivVipIcon,
      @NonNull LinearLayout llCancelAnytime, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout rlBottom, @NonNull RelativeLayout rlBtnPurchaseYear,
      @NonNull RelativeLayout rlTitleBar, @NonNull RelativeLayout rlTop,
      @NonNull RobotoRegularTextView tvCancelSub, @NonNull RobotoRegularTextView tvCancelSub2,
      @NonNull TextView tvExpireDate, @NonNull AppCompatTextView tvPerYearDes,
      @NonNull RobotoRegularTextView tvVipPurchaseHint, @NonNull TextView tvVipState) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPurchaseMonth = btnPurchaseMonth;
    this.btnPurchaseYear = btnPurchaseYear;
    this.btnRestore = btnRestore;
    this.ivVipIcon = ivVipIcon;
    this.llCancelAnytime = llCancelAnytime;
    this.progressBar = progressBar;
    this.rlBottom = rlBottom;
    this.rlBtnPurchaseYear = rlBtnPurchaseYear;
    this.rlTitleBar = rlTitleBar;
    this.rlTop = rlTop;
    this.tvCancelSub = tvCancelSub;
    this.tvCancelSub2 = tvCancelSub2;
    this.tvExpireDate = tvExpireDate;
    this.tvPerYearDes = tvPerYearDes;
    this.tvVipPurchaseHint = tvVipPurchaseHint;
    this.tvVipState = tvVipState;
  }

  /**
   * Returns the view that was passed to bind, which is the top of the inflated layout.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VipPurchaseListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VipPurchaseListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false here even when attachToParent is true, because with true the
    // inflater would return the parent rather than the layout root, and bind needs the root;
    // passing parent still lets the inflater build layout parameters suited to it.
    View root = inflater.inflate(R.layout.activity_google_purchase_list, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VipPurchaseListBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so after a break it still holds the id of the view that
    // failed.
    int id;
    // Lookups run in field order, and the first that yields null breaks out of the labeled block,
    // skipping the constructor so a partial binding is never built; if the restore link is absent,
    // the first three lookups succeed, id stays at R.id.btn_restore and control falls through to
    // the exception below.
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBinder.findChildView(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_purchase_month;
      AppCompatTextView btnPurchaseMonth = ViewBinder.findChildView(rootView, id);
      if (btnPurchaseMonth == null) {
        break missingId;
      }

      id = R.id.btn_purchase_year;
      AppCompatTextView btnPurchaseYear = ViewBinder.findChildView(rootView, id);
      if (btnPurchaseYear == null) {
        break missingId;
      }

      id = R.id.btn_restore;
      TextView btnRestore = ViewBinder.findChildView(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.iv_vip_icon;
      ImageView ivVipIcon = ViewBinder.findChildView(rootView, id);
      if (ivVipIcon == null) {
        break missingId;
      }

      id = R.id.ll_cancel_anytime;
      LinearLayout llCancelAnytime = ViewBinder.findChildView(rootView, id);
      if (llCancelAnytime == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBinder.findChildView(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rl_bottom;
      LinearLayout rlBottom = ViewBinder.findChildView(rootView, id);
      if (rlBottom == null) {
        break missingId;
      }

      id = R.id.rl_btn_purchase_year;
      RelativeLayout rlBtnPurchaseYear = ViewBinder.findChildView(rootView, id);
      if (rlBtnPurchaseYear == null) {
        break missingId;
      }

      id = R.id.rl_title_bar;
      RelativeLayout rlTitleBar = ViewBinder.findChildView(rootView, id);
      if (rlTitleBar == null) {
        break missingId;
      }

      id = R.id.rl_top;
      RelativeLayout rlTop = ViewBinder.findChildView(rootView, id);
      if (rlTop == null) {
        break missingId;
      }

      id = R.id.tv_cancel_sub;
      RobotoRegularTextView tvCancelSub = ViewBinder.findChildView(rootView, id);
      if (tvCancelSub == null) {
        break missingId;
      }

      id = R.id.tv_cancel_sub2;
      RobotoRegularTextView tvCancelSub2 = ViewBinder.findChildView(rootView, id);
      if (tvCancelSub2 == null) {
        break missingId;
      }

      id = R.id.tv_expire_date;
      TextView tvExpireDate = ViewBinder.findChildView(rootView, id);
      if (tvExpireDate == null) {
        break missingId;
      }

      id = R.id.tv_per_year_des;
      AppCompatTextView tvPerYearDes = ViewBinder.findChildView(rootView, id);
      if (tvPerYearDes == null) {
        break missingId;
      }

      id = R.id.tv_vip_purchase_hint;
      RobotoRegularTextView tvVipPurchaseHint = ViewBinder.findChildView(rootView, id);
      if (tvVipPurchaseHint == null) {
        break missingId;
      }

      id = R.id.tv_vip_state;
      TextView tvVipState = ViewBinder.findChildView(rootView, id);
      if (tvVipState == null) {
        break missingId;
      }

      // Reached only when all seventeen child lookups succeeded; the cast throws
      // ClassCastException if the root is not a RelativeLayout.
      return new VipPurchaseListBinding((RelativeLayout) rootView, btnBack, btnPurchaseMonth,
          btnPurchaseYear, btnRestore, ivVipIcon, llCancelAnytime, progressBar, rlBottom,
          rlBtnPurchaseYear, rlTitleBar, rlTop, tvCancelSub, tvCancelSub2, tvExpireDate,
          tvPerYearDes, tvVipPurchaseHint, tvVipState);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message names
    // the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
