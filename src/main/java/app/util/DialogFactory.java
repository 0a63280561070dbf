/*
 * Builds the app's modal dialogs: tip and confirm prompts, GDPR consent, a progress spinner, a
 * star rating prompt, photo details, a single-choice list and a subscription-retention prompt.
 * Most methods inflate a layout into a FullWidthDialog. The rating prompt and the single-choice
 * list use an AlertDialog instead. Each method wires buttons to dismiss the dialog and then
 * forward the click to optional caller listeners, and most return the dialog. Several cast the
 * context to Activity and skip show() when that Activity is finishing or destroyed, and two return
 * the dialog without showing it. There are no fields, so calls share no state beyond the context
 * and preferences they touch.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.BaseActivity;
import com.obsavel.videoeditor.activity.Tools;

import app.log.AppLog;
import app.log.DensityUtil;
import app.log.FullWidthDialog;
import app.log.Prefs;
import app.log.ToastHelper;
import app.camera.media.UserPrefs;
import app.image.ImageUtils;
import app.util.FileUtils;

import java.text.DecimalFormat;

/**
 * Holds only static factory methods, so each call builds an independent dialog; callers keep the
 * returned Dialog when they need to dismiss it later.
 */
public class DialogFactory {
    /**
     * Returns the dialog without showing it, so the caller must call show(). onOkListener is
     * invoked without a null check and must not be null; ok runs it before dismissing, while
     * cancel only dismisses.
     */
    public static Dialog showGdprDeletePrivacyDialog(Context mContext, final View.OnClickListener onOkListener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_gdpr_delete_privacy, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkListener.onClick(v);
                dialog.dismiss();//After the click, the dialog disappears
            }
        });
        Button cancle = dialog.findViewById(R.id.bt_dialog_cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//After the click, the dialog disappears
            }
        });
        return dialog;
    }


    /**
     * Builds the dialog_tips prompt with the title drawn in the accent color and shows it only
     * while the Activity is alive; mContext must be an Activity because it is cast for that check.
     */
    public static Dialog showTipsDialog(final Context mContext, String title, String Content, String okTip, String cancelTip, boolean isTitleShow, boolean isButtonShow,
                                        final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener, final DialogInterface.OnKeyListener onBackListener, final boolean isDismissOnOk) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        TextView dialog_title_top = dialog.findViewById(R.id.dialog_title);
        dialog_title_top.setText(title);
        dialog_title_top.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        if (isTitleShow) {
            dialog_title_top.setVisibility(View.VISIBLE);
        } else {
            dialog_title_top.setVisibility(View.GONE);
        }
        TextView dialog_contect_tip = dialog.findViewById(R.id.dialog_content_tip);
        dialog_contect_tip.setText(Content);
        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        // A null or empty okTip keeps the label that the layout defines; cancelTip below follows
        // the same rule.
        if(okTip != null && !okTip.equals("")){
            ok.setText(okTip);
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever isDismissOnOk holds, the dialog ends up dismissed after the listener
                // runs; the flag only decides whether it is also dismissed before the listener is
                // called.
                if (isDismissOnOk) {
                    dialog.dismiss();//After the click, the dialog disappears
                }
                if (onOkListener != null) {
                    onOkListener.onClick(v);
                }
                dialog.dismiss();
            }
        });

        Button cancle = dialog.findViewById(R.id.bt_dialog_cancel);
        if(cancelTip != null && !cancelTip.equals("")){
            cancle.setText(cancelTip);
        }
        // When isButtonShow is true the cancel button is hidden and only ok remains; when it is
        // false cancel stays as the layout defines it.
        if (isButtonShow) {
            cancle.setVisibility(View.GONE);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses first and only then calls the listener, so the listener always
                // sees this dialog already closed.
                dialog.dismiss();//After the click, the dialog disappears
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, android.view.KeyEvent event) {
                // The down and up events of one back press both have repeat count 0, so both are
                // consumed here and the dialog's own back handling never closes it; the dialog
                // stays open unless onBackListener dismisses it. Other keys and repeats return
                // false and get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (onBackListener != null) {
                        onBackListener.onKey(dialogInterface, keyCode, event);
                    }
                    return true;
                }
                return false;// return false to the default;
            }
        });
        // Adding a dialog window to a finishing or destroyed Activity can throw, so show() is
        // skipped then and the dialog is returned unshown.
        if (!((Activity)mContext).isFinishing()&&!VideoEditorApplication.isActivityDestroyed((Activity)mContext)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Delegates with no back listener and dismiss-on-ok set, so ok always closes the dialog, while
     * the back key is consumed by the key listener and does nothing.
     */
    public static Dialog showTipsDialogSimple(Context mContext, String title, String Content, boolean isTitleShow, boolean isButtonShow, final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener) {
        return showTipsDialogWithKeyListener(mContext, title, Content, isTitleShow, isButtonShow, onOkListener, onCancelListener, null, true);
    }

    /**
     * Same dialog_tips prompt as showTipsDialog, but with no title color and no custom labels.
     * With isDismissOnOk false, ok only calls onOkListener and leaves the dialog open, so that
     * listener decides when to dismiss it.
     */
    public static Dialog showTipsDialogWithKeyListener(final Context mContext, String title, String Content, boolean isTitleShow, boolean isButtonShow, final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener, final DialogInterface.OnKeyListener onBackListener, final boolean isDismissOnOk) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        TextView dialog_title_top = dialog.findViewById(R.id.dialog_title);
        dialog_title_top.setText(title);

        if (isTitleShow) {
            dialog_title_top.setVisibility(View.VISIBLE);
        } else {
            dialog_title_top.setVisibility(View.GONE);
        }
        TextView dialog_contect_tip = dialog.findViewById(R.id.dialog_content_tip);
        dialog_contect_tip.setText(Content);

        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDismissOnOk) {
                    dialog.dismiss();//After the click, the dialog disappears
                }
                if (onOkListener != null) {
                    onOkListener.onClick(v);
                }
            }
        });

        Button cancle = dialog.findViewById(R.id.bt_dialog_cancel);
        if (isButtonShow) {
            cancle.setVisibility(View.GONE);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//After the click, the dialog disappears
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (onBackListener != null) {
                        onBackListener.onKey(dialogInterface, keyCode, event);
                    }
                    return true;
                }
                return false;// return false to the default;
            }
        });
        if (mContext != null) {
            // As in showTipsDialog, mContext must be an Activity for this cast, and the dialog is
            // left unshown when that Activity is finishing or destroyed.
            if (!((Activity)mContext).isFinishing()&&!VideoEditorApplication.isActivityDestroyed((Activity)mContext)) {
                dialog.show();
            }
        }
        return dialog;
    }


    /**
     * Content-only prompt with an empty, hidden title and no listeners, so ok and cancel both just
     * dismiss it.
     */
    public static Dialog showContentTipsDialog(Context mContext, String content, boolean isButtonShow) {
        return showTipsDialogSimple(mContext, "", content, false, isButtonShow, null, null);
    }

    /**
     * Same as showContentTipsDialog, except that ok also calls onOkListener after dismissing.
     */
    public static Dialog showContentTipsDialogWithListener(Context mContext, String content, boolean isButtonShow, final View.OnClickListener onOkListener) {
        return showTipsDialogSimple(mContext, "", content, false, isButtonShow, onOkListener, null);
    }

    /**
     * Returned without being shown, so the caller calls show(). Both buttons dismiss before
     * calling their optional listener, and back follows the same consume-and-forward rule as
     * showTipsDialog.
     */
    public static Dialog showGoogleConnFailDialog(Context mContext, boolean isButtonShow, final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener, final DialogInterface.OnKeyListener onBackListener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips_google_conn_fail, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        Button ok = (Button) dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//After the click, the dialog disappears
                if (onOkListener != null) {
                    onOkListener.onClick(v);
                }
            }
        });

        Button cancle = (Button) dialog.findViewById(R.id.bt_dialog_cancel);
        if (isButtonShow) {
            cancle.setVisibility(View.GONE);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//After the click, the dialog disappears
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (onBackListener != null) {
                        onBackListener.onKey(dialogInterface, keyCode, event);
                    }
                    return true;
                }
                return false;// return false to the default;
            }
        });
        return dialog;
    }

    /**
     * Variant of showTipsDialogWithKeyListener on the dialog_tips_gray layout, which adds a second
     * text, Content_gray. The button, back key and Activity-alive show rules are the same.
     */
    public static Dialog showGrayTipsDialog(final Context mContext, String title, String Content, String Content_gray, boolean isTitleShow, boolean isButtonShow,
                                        final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener, final DialogInterface.OnKeyListener onBackListener, final boolean isDismissOnOk) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips_gray, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        TextView dialog_title_top = dialog.findViewById(R.id.dialog_title);
        dialog_title_top.setText(title);
        if (isTitleShow) {
            dialog_title_top.setVisibility(View.VISIBLE);
        } else {
            dialog_title_top.setVisibility(View.GONE);
        }
        TextView dialog_contect_tip = dialog.findViewById(R.id.dialog_content_tip);
        dialog_contect_tip.setText(Content);
        TextView dialog_content_tip_gray = dialog.findViewById(R.id.dialog_content_tip_gray);
        dialog_content_tip_gray.setText(Content_gray);

        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isDismissOnOk) {
                    dialog.dismiss();//After the click, the dialog disappears
                }
                if (onOkListener != null) {
                    onOkListener.onClick(v);
                }
            }
        });

        Button cancle = dialog.findViewById(R.id.bt_dialog_cancel);
        if (isButtonShow) {
            cancle.setVisibility(View.GONE);
        }
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss(); //After the click, the dialog disappears
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    if (onBackListener != null) {
                        onBackListener.onKey(dialogInterface, keyCode, event);
                    }
                    return true;
                }
                return false;// return false to the default;
            }
        });
        if (mContext != null) {
            if (!((Activity)mContext).isFinishing()&&!VideoEditorApplication.isActivityDestroyed((Activity)mContext)) {
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Consent prompt that can't be closed by touching outside. Declining takes two steps. The
     * first refusal, while the stored refuse count is zero, only sets the count to 1 and shows a
     * toast, leaving the dialog up. The next refusal calls onCancelListener, closes the dialog,
     * resets the count, clears the app running flag and ends the process.
     */
    public static Dialog showGdprKnowDialog(final Context mContext, final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_gdpr_know, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        TextView dialog_contect_tip = dialog.findViewById(R.id.dialog_content_tip1);
        // When the text read for the notice is empty, the text that the layout defines stays in
        // place.
        String noticeContent = Tools.readGdprText(mContext);
        if (!noticeContent.isEmpty()) {
            dialog_contect_tip.setText(noticeContent);
        }
        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The authorization is stored before the listener runs, so anything the listener
                // starts already sees consent as granted.
                UserPrefs.setGdprEuAuthorized(mContext, true);
                if (onOkListener != null) {
                    onOkListener.onClick(v);
                }
                dialog.dismiss();//After the click, the dialog disappears
            }
        });
        Button cancle = dialog.findViewById(R.id.bt_dialog_cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserPrefs.isGdprRefuseNumberZero(mContext)) {
                    UserPrefs.setGdprRefuseNumber(mContext, 1);
                    ToastHelper.showText(mContext.getString(R.string.gdpr_refuse_number));
                } else {
                    if (onCancelListener != null) {
                        onCancelListener.onClick(v);
                    }
                    dialog.dismiss();//After the click, the dialog disappears
                    // Resetting the count to 0 before exiting means the next launch starts again
                    // at the warning toast rather than exiting on the first refusal.
                    UserPrefs.setGdprRefuseNumber(mContext, 0);
                    Prefs.setAppRunningFlag(mContext, "false");
                    AppLog.info("MainActivity", "exitRender");
                    // System.exit(0) ends the process immediately, so every step meant to happen
                    // on refusal has to stay above this line.
                    System.exit(0);
                }
            }
        });
        if (mContext != null) {
            if (!((Activity) mContext).isFinishing() && !VideoEditorApplication.isActivityDestroyed((Activity) mContext)) {
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Shows a spinner dialog straight away, without the Activity-alive check that the tips dialogs
     * use.
     */
    public static Dialog showProgressDialog(Context mContext) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        // Non-cancelable blocks outside touches and the default back cancel, but the key listener
        // below still dismisses the dialog on the first back press.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, android.view.KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialogInterface.dismiss();
                    return true;
                }
                return false;// return false to the default;
            }
        });
        dialog.show();
        return dialog;

    }

    /**
     * Star rating prompt built on an AlertDialog. Sizes derive from the screen width, an animated
     * finger plays once and then hides, and tapping a star lights it and every lower star. After
     * 200 ms the tap closes the dialog and calls onOkListener for stars 1 to 4 or onCancelListener
     * for star 5. mContext must be an Activity, and the method must run on a thread with a Looper
     * because it creates a Handler.
     */
    public static Dialog showRateUsDialog(Context mContext, final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // This Handler drives both the finger-hide timer and the delayed close after a rating; the
        // dismiss listener clears every callback on it.
        final Handler handler = new Handler();

        final View view = mInflater.inflate(R.layout.dialog_vertical_button_tips_rate_us, null);
        final ImageView iv_bg = view.findViewById(R.id.iv_bg);
        final FrameLayout layout_bg = view.findViewById(R.id.layout_iv_bg);
        final RelativeLayout layout_bottom = view.findViewById(R.id.layout_bottom);

        final ImageView iv_rate1 = view.findViewById(R.id.rate1);
        final ImageView iv_rate2 = view.findViewById(R.id.rate2);
        final ImageView iv_rate3 = view.findViewById(R.id.rate3);
        final ImageView iv_rate4 = view.findViewById(R.id.rate4);
        final ImageView iv_rate5 = view.findViewById(R.id.rate5);
        final ImageView iv_finger = view.findViewById(R.id.iv_rate_finger);

        // The dialog width is the display width less a 50 margin value; for example, a 1080
        // display with a margin value of 150 gives 930.
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - DensityUtil.dip2px(mContext, 50);

        // The header frame keeps a 470:169 width-to-height ratio, so a 930 width gives 930*169/470
        // = 334.
        int bgHeight = width * 169 / 470;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bgHeight);
        layout_bg.setLayoutParams(layoutParams);
        // The image is shorter than its frame by the 18 value and keeps a 260:158 ratio. For
        // example, 334 less 54 leaves 280, and 280*260/158 gives 460 wide, pinned bottom-center.
        bgHeight = bgHeight - DensityUtil.dip2px(mContext, 18);
        FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(bgHeight * 260 / 158, bgHeight);
        bgLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        iv_bg.setLayoutParams(bgLayoutParams);

        // Stars are square and scale from 96 on a 1080-wide screen, so a 720 screen gives
        // 720*96/1080 = 64. This uses VideoEditorApplication.screenWidth, not the display width
        // read above.
        int starHeight = VideoEditorApplication.screenWidth * 96 / 1080;
        iv_rate1.getLayoutParams().height = starHeight;
        iv_rate1.getLayoutParams().width = starHeight;
        iv_rate2.getLayoutParams().height = starHeight;
        iv_rate2.getLayoutParams().width = starHeight;
        iv_rate3.getLayoutParams().height = starHeight;
        iv_rate3.getLayoutParams().width = starHeight;
        iv_rate4.getLayoutParams().height = starHeight;
        iv_rate4.getLayoutParams().width = starHeight;
        iv_rate5.getLayoutParams().height = starHeight;
        iv_rate5.getLayoutParams().width = starHeight;

        // The finger keeps a 96:231 width-to-height ratio, so a star size of 96 gives 231 high and
        // 64 gives 154.
        iv_finger.getLayoutParams().height = starHeight * 231 / 96;
        iv_finger.getLayoutParams().width = starHeight;


        // For the language codes ar, iw and fa, which are right-to-left languages, the finger's
        // offset goes on the right margin instead of the left. The offset is two star widths plus
        // twice the 10 spacing value plus 1; with stars of 96 and a spacing value of 30 that is
        // 96*2 + 60 + 1 = 253.
        if (DeviceUtil.getLanguage().equalsIgnoreCase("ar") || DeviceUtil.getLanguage().equalsIgnoreCase("iw") || DeviceUtil.getLanguage().equalsIgnoreCase("fa")) {
            ((LinearLayout.LayoutParams) iv_finger.getLayoutParams()).leftMargin = 0;
            ((LinearLayout.LayoutParams) iv_finger.getLayoutParams()).rightMargin = iv_rate5.getLayoutParams().width * 2 + (int) DensityUtil.dip2px(mContext, 10) * 2 + 1;
        } else {
            ((LinearLayout.LayoutParams) iv_finger.getLayoutParams()).leftMargin = iv_rate1.getLayoutParams().width * 2 + (int) DensityUtil.dip2px(mContext, 10) * 2 + 1;
            ((LinearLayout.LayoutParams) iv_finger.getLayoutParams()).rightMargin = 0;
        }
        // The negative top margin pulls the finger up over the star row by one star width plus the
        // 35 value; for example, -(96 + 105) = -201.
        int topMargin = -(iv_rate5.getLayoutParams().width + DensityUtil.dip2px(mContext, 35));
        ((LinearLayout.LayoutParams) iv_finger.getLayoutParams()).topMargin = topMargin;

        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(view).create();
        final Window window = alertDialog.getWindow();
        // A transparent window background removes the default dialog backdrop, so only the
        // inflated view is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setAttributes(wlp);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // The width is set on the window after show(), once the dialog window exists, and matches
        // the width used for the header sizing; the height follows the content.
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);


        // The finger's drawable must be an AnimationDrawable or this cast fails. Summing the frame
        // durations gives the length of one pass; for example, 10 frames of 100 ms make 1000 ms.
        // After that delay the runnable stops the animation and hides the finger with INVISIBLE,
        // which keeps its space in the layout.
        final AnimationDrawable animationDrawable = (AnimationDrawable) iv_finger.getDrawable();
        animationDrawable.start();
        int timeCount = 0;
        for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {  //count animation time
            timeCount += animationDrawable.getDuration(i);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationDrawable.stop();
                iv_finger.setVisibility(View.INVISIBLE);
            }
        }, timeCount);

        // Lights up every star up to the clicked one
        View.OnClickListener rateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // No case above rate1 has a break, so a tap falls through every lower case.
                // Tapping rate3, for example, lights rate3, rate2 and rate1, and only the rate1
                // branch schedules the close.
                switch (view.getId()) {
                    case R.id.rate5:
                        iv_rate5.setImageResource(R.drawable.dialog_rate_on);
                    case R.id.rate4:
                        iv_rate4.setImageResource(R.drawable.dialog_rate_on);
                    case R.id.rate3:
                        iv_rate3.setImageResource(R.drawable.dialog_rate_on);
                    case R.id.rate2:
                        iv_rate2.setImageResource(R.drawable.dialog_rate_on);
                    case R.id.rate1:
                        iv_rate1.setImageResource(R.drawable.dialog_rate_on);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The close runs 200 ms after the tap, so it first checks that the
                                // Activity is still present and not finishing; otherwise the
                                // dialog is left alone.
                                if (null == mContext || ((Activity) mContext).isFinishing()) {
                                    return;
                                }
                                alertDialog.dismiss();
                                // view is the tapped star captured by the closure, so its id picks
                                // the callback: rate5 goes to onCancelListener, and rate1 to rate4
                                // go to onOkListener.
                                if (view.getId() != R.id.rate5) {
                                    if (onOkListener != null) {
                                        onOkListener.onClick(view);
                                    }
                                } else {
                                    if (onCancelListener != null) {
                                        onCancelListener.onClick(view);
                                    }
                                }
                            }
                        }, 200);
                        break;
                }
            }
        };
        iv_rate1.setOnClickListener(rateClickListener);
        iv_rate2.setOnClickListener(rateClickListener);
        iv_rate3.setOnClickListener(rateClickListener);
        iv_rate4.setOnClickListener(rateClickListener);
        iv_rate5.setOnClickListener(rateClickListener);

        // Stopping the animation and removing every pending Handler callback on dismiss ensures
        // neither the finger timer nor a queued rating close runs after the dialog is gone,
        // whatever closed it.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (animationDrawable != null) {
                    animationDrawable.stop();
                }
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
            }
        });
        alertDialog.show();
        return alertDialog;

    }

    /**
     * Two-button prompt on dialog_tips in which both buttons dismiss and then call their optional
     * listener. It is shown without any Activity-state check and sets no key listener of its own.
     */
    public static Dialog showConfirmTipsDialog(Context mContext, String title, String content,
                                               boolean isTitleShow, final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        TextView dialog_title_top = dialog.findViewById(R.id.dialog_title);
        dialog_title_top.setText(title);

        if (isTitleShow) {
            dialog_title_top.setVisibility(View.VISIBLE);
        } else {
            dialog_title_top.setVisibility(View.GONE);
        }
        TextView dialog_contect_tip = dialog.findViewById(R.id.dialog_content_tip);
        dialog_contect_tip.setText(content);

        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onOkListener != null) {
                    onOkListener.onClick(v);
                }
            }
        });

        Button cancle = dialog.findViewById(R.id.bt_dialog_cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//After the click, the dialog disappears
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Display the photo details dialog box
     */
    public static Dialog showPhotoDetailDialog(Context mContext, ImageDetailInfo imageDetailInfo, final View.OnClickListener onClickListener) {
        // Shows the path, size, resolution and date of one album item; mContext must be an
        // Activity for the show check at the end.
        View view = LayoutInflater.from(mContext).inflate(R.layout.album_pop_detail, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        TextView pathView = view.findViewById(R.id.pathView);
        TextView sizeView = view.findViewById(R.id.sizeView);
        TextView resolutionView = view.findViewById(R.id.resolutionView);
        TextView dateView = view.findViewById(R.id.dateView);
        // Location information
        pathView.setText(" " + imageDetailInfo.path);
        // The size is treated as bytes and shown in megabytes with one decimal; for example,
        // 524288 bytes gives 0.5 and the label " 0.5M".
        float mbSize = imageDetailInfo.size / 1024f / 1024f;
        DecimalFormat df = new DecimalFormat("##0.0");
        sizeView.setText(" " + df.format(mbSize) + "M");
        int width = 0;
        int height = 0;
        // Type 0 takes its values from ImageUtils.getVideoSize. When the third value is a multiple
        // of 180, such as 0 or 180, the first two are used as width and height; a value like 90
        // swaps them. Any other type is read as an image file.
        if (imageDetailInfo.type == 0) {
            int[] wh = ImageUtils.getVideoSize(imageDetailInfo.path);
            if (wh[2] % 180 == 0) {
                width = wh[0];
                height = wh[1];
            } else {
                width = wh[1];
                height = wh[0];
            }
        } else {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and
            // allocates no pixel data.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageDetailInfo.path, opts);
            opts.inJustDecodeBounds = false;

            width = opts.outWidth;
            height = opts.outHeight;

        }
        // Rendered as width*height after a leading space, for example " 1920*1080".
        resolutionView.setText(" " + width + "*" + height);
        // Time
        dateView.setText(" " + FileUtils.formatDate(imageDetailInfo.addedTime, "MM/dd/yyyy HH:mm"));

        // Rename and ok both dismiss and then pass their own view to the same onClickListener, so
        // the caller tells them apart by v.getId().
        Button rename = dialog.findViewById(R.id.bt_dialog_rename);
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });

        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        if (mContext != null) {
            if (!((Activity)mContext).isFinishing()&&!VideoEditorApplication.isActivityDestroyed((Activity)mContext)) {
                dialog.show();
            }

        }
        return dialog;
    }

    /**
     * Single choice list
     */
    public static void showSingleChoiceDialog(Context mContext, String title, String[] items, int checkItem, DialogInterface.OnClickListener onItemClickListener) {
        // An item tap only updates the selection and calls onItemClickListener, which must dismiss
        // the dialog itself if a choice should close it. A checkItem of -1 starts with nothing
        // selected. The dialog is not returned, so only the cancel button or the listener's
        // DialogInterface can close it.
        AlertDialog.Builder singleChoiceDialog =
                new AlertDialog.Builder(mContext);
        singleChoiceDialog.setTitle(title);
        // The second parameter is the default selection
        singleChoiceDialog.setSingleChoiceItems(items, checkItem, onItemClickListener);
        singleChoiceDialog.setNegativeButton(mContext.getResources().getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        singleChoiceDialog.create().show();
    }

    /**
     * Informational prompt in which ok only dismisses and nothing is reported back. Here
     * isButtonShow true makes the cancel button visible and false hides it, and no click listener
     * is attached to cancel.
     */
    public static Dialog showOkTipsDialog(final Context mContext, String title, String Content,
                                          boolean isTitleShow, boolean isButtonShow, String tips) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_tips, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        TextView dialog_title_top = dialog.findViewById(R.id.dialog_title);
        dialog_title_top.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        dialog_title_top.setText(title);

        if (isTitleShow) {
            dialog_title_top.setVisibility(View.VISIBLE);
        } else {
            dialog_title_top.setVisibility(View.GONE);
        }
        TextView dialog_contect_tip = dialog.findViewById(R.id.dialog_content_tip);
        dialog_contect_tip.setText(Content);

        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//After the click, the dialog disappears
            }
        });

        Button cancle = dialog.findViewById(R.id.bt_dialog_cancel);

        if (isButtonShow) {
            cancle.setVisibility(View.VISIBLE);
        } else {
            cancle.setVisibility(View.GONE);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // Same Activity-alive show check as showTipsDialog, so mContext must be an Activity.
        if (!((Activity)mContext).isFinishing()&&!VideoEditorApplication.isActivityDestroyed((Activity)mContext)) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Two-button prompt on the dialog_vertical_button_tips_stars layout, with the same
     * dismiss-then-callback buttons as showConfirmTipsDialog. It is also shown with no
     * Activity-state check.
     */
    public static Dialog showVerticalStarsDialog(Context mContext, String title, String content,
                                                 boolean isTitleShow, final View.OnClickListener onOkListener, final View.OnClickListener onCancelListener) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_vertical_button_tips_stars, null);
        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setContentView(view);
        TextView dialog_title_top = dialog.findViewById(R.id.dialog_title);
        dialog_title_top.setText(title);

        if (isTitleShow) {
            dialog_title_top.setVisibility(View.VISIBLE);
        } else {
            dialog_title_top.setVisibility(View.GONE);
        }
        TextView dialog_contect_tip = dialog.findViewById(R.id.dialog_content_tip);
        dialog_contect_tip.setText(content);

        Button ok = dialog.findViewById(R.id.bt_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onOkListener != null) {
                    onOkListener.onClick(v);
                }
            }
        });

        Button cancle = dialog.findViewById(R.id.bt_dialog_cancel);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//After the click, the dialog disappears
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Retention prompt over a BaseActivity that back and outside touches can't close, leaving buy
     * and quit as the only exits. Buy cancels the dialog and calls onBuyClick, which is not
     * null-checked and must be non-null. Quit cancels the dialog and finishes the Activity.
     */
    public static Dialog showVipKeepDialog(final String temp, final Context mContext, final View.OnClickListener onBuyClick){
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_google_vip_keep_dialog, null);

        ImageView mIvPicRetain = (ImageView)view.findViewById(R.id.iv_pic_retain);
        TextView mtvCancal = (TextView)view.findViewById(R.id.tv_keep_vip_quit);
        TextView mtvBtnBuy = (TextView)view.findViewById(R.id.btn_keep_buy);

        // The image spans 5/6 of the screen width at an 840:515 ratio; on a 1080 screen that is
        // 900 wide and 900*515/840 = 551 high.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (VideoEditorApplication.screenWidth * 5/6) * 515/840);
        mIvPicRetain.setLayoutParams(layoutParams);

        // A null or empty temp shows "----" on the buy button instead of a blank label.
        mtvBtnBuy.setText(TextUtils.isEmpty(temp) ? "----" : temp);

        final Dialog dialog = new FullWidthDialog(mContext, R.style.fade_dialog_style);
        dialog.setCancelable(false);
        dialog.setContentView(view);

        mtvBtnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() notifies any cancel listener and then dismisses, so the purchase flow
                // starts with the prompt already closed.
                dialog.cancel();
                onBuyClick.onClick(v);
            }
        });

        mtvCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be a BaseActivity, since quitting the prompt also finishes that
                // Activity.
                dialog.cancel();
                 ((BaseActivity) mContext).finish();
            }
        });

        // The window width is set to the same 5/6 of the screen that the image height was derived
        // from, so on a 1080 screen both use 900.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = VideoEditorApplication.screenWidth * 5/6;
        window.setAttributes(params);

        dialog.show();
        return dialog;
    }
}
