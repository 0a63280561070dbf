/*
 * Shows an HTML string resource in a borderless popup below an anchor view, on a left- or
 * right-arrow background. The size is estimated before showing by measuring the plain text with
 * the TextView's paint. Width is capped at a maximum, the line count is how many maximum widths
 * the text spans, and the height is font-metric line height times lines, plus padding scaled by
 * density. Ten milliseconds after showing, the laid-out line count is compared with the estimate,
 * and on a mismatch the popup is shown again at the corrected height.
 */
package app.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obsavel.vcamera.R;

public class PopupTips {

    /**
     * Sets the TextView's paint to the tip text size before reading metrics, so later measuring
     * through the same paint uses that size. The height is descent minus ascent rounded up, so
     * ascent -22.4 and descent 5.9 give 29.
     */
    private static float measureTextHeight(String text, TextView textView) {
        TextPaint textPaint = textView.getPaint();
        textPaint.setTextSize(textView.getResources().getDimensionPixelSize(R.dimen.pop_tips_text_size));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Adds the lines and the spacing between them, rounded up, so 3 lines of 29 px with no extra
     * spacing give 87 px. Callers here always pass 0 spacing.
     */
    private static int computeTotalHeight(int lines, float textHeight, float lineSpacingExtra) {
        float totalHeight = lines * textHeight + (lines - 1) * lineSpacingExtra;
        return (int) Math.ceil(totalHeight);
    }

    /**
     * Estimates wrapped lines as text width over the maximum popup width, rounded up. 530 px of
     * text at a 200 px maximum gives 3 lines, and empty text gives 0.
     */
    private static int measureLineCount(String text, TextView textView) {
        final int maxWith = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);
        TextPaint textPaint = textView.getPaint();
        int textWidth = (int) textPaint.measureText(text);
        return (int) Math.ceil((float) textWidth / maxWith);
    }

    /**
     * Returns the text's own width, capped at the maximum popup width so the popup never grows
     * past it.
     */
    private static int measureTextWidth(String text, TextView textView) {
        final int maxWith = textView.getResources().getDimensionPixelSize(R.dimen.pop_tip_max_width);

        TextPaint textPaint = textView.getPaint();
        int textWidth = (int) textPaint.measureText(text);
        textWidth = (int) Math.ceil((float) textWidth);
        if (textWidth < maxWith) {
            return textWidth;
        }

        return maxWith;
    }


    /**
     * The popup is focusable and outside-touchable but not touchable itself. The transparent
     * ColorDrawable gives the window a background without painting anything, which PopupWindow
     * uses for dismissal on outside touches.
     */
    private static PopupWindow createPopupWindow(View layout,
                                                 int width, int height, PopupWindow.OnDismissListener listener) {
        PopupWindow popup = new PopupWindow(layout, width, height);
        popup.setAnimationStyle(R.style.popup_animation);
        popup.setFocusable(true);
        popup.setTouchable(false);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popup.update();
        popup.setOnDismissListener(listener);
        return popup;
    }

    /**
     * Returns null if the string cannot be read or parsed, and showPopupTips then returns null
     * without showing anything.
     */
    private static Spanned fromHtmlResource(Context context, int resId) {
        Spanned spanned = null;
        try {
            spanned = Html.fromHtml(context.getResources().getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return spanned;
    }

    /**
     * show message with arrow on anchor
     *
     * @param anchor        target view to show message
     * @param messageResId  message resource id
     * @param offsetX       horizontal offset added to the drop-down position
     * @param offsetY       vertical offset of the drop-down
     * @param arrowPosition arrow position, 2: left, 3: right
     * @return the popup window used to show message
     */
    @SuppressLint("NewApi")
    public static PopupWindow showPopupTips(
            final Context context, final View anchor, int messageResId,
            int offsetX, int offsetY, int arrowPosition,
            final PopupWindow.OnDismissListener listener) {
        // Returns null without showing anything when the anchor is missing, hidden or not yet laid
        // out (zero width or height), because the offsets below depend on its size.
        if (anchor == null)
            return null;

        if (anchor.getVisibility() != View.VISIBLE) {
            return null;
        }

        if (anchor.getWidth() == 0 || anchor.getHeight() == 0) {
            return null;
        }

        final float scale = anchor.getResources().getDisplayMetrics().density;
        final View popupView = LayoutInflater.from(context).inflate(
                R.layout.popup_tips_center, null);
        final TextView textView = popupView.findViewById(R.id.textView_poptipscenter);
        textView.setBackgroundResource(R.drawable.pop_up_right);

        anchor.getResources().getDimensionPixelSize(R.dimen.pop_tips_lay_padding);
        if (arrowPosition == 2) {
            textView.setBackgroundResource(R.drawable.pop_up_left);
        } else if (arrowPosition == 3) {
            textView.setBackgroundResource(R.drawable.pop_up_right);
        }

        Spanned spanned = fromHtmlResource(context, messageResId);
        if (spanned == null) {
            return null;
        }

        textView.setText(spanned);
        final int initialLines = measureLineCount(spanned.toString(), textView);
        int textWidth = measureTextWidth(spanned.toString(), textView);
        final float textHeight = measureTextHeight(spanned.toString(), textView);
        int totalHeight = computeTotalHeight(initialLines, textHeight, 0);
        // Padding scales with density / 1.5, so at density 3 the popup gets 40 px more width and
        // 70 px more height than the text.
        final int popupWidth = textWidth + (int) (20 * scale / 1.5f);
        final int popupHeight = totalHeight + (int) (35 * scale / 1.5f);

        final PopupWindow popup = createPopupWindow(popupView, popupWidth, popupHeight, listener);
        AppLog.info(null, ">>>>>>>>>>>>" + popupWidth + "====" + popupHeight + "---" + textHeight + "===" + totalHeight);
        // The offsets put the point spaceHorizon in from the popup's edge over the anchor's
        // centre. At density 3 spaceHorizon is 64, so with a 100 px anchor the left case gives x =
        // -(64 - 50) = -14, and 64 px in from there lands at 50. Otherwise a 240 px popup shifts
        // left by 240 - 64 - 50 = 126, so its right edge sits at 114 and 64 px in from that is
        // again 50.
        final float spaceHorizon = 32 * scale / 1.5f;
        int width = (int) (popupWidth - spaceHorizon - anchor.getWidth() / 2);
        if (arrowPosition == 2) {
            popup.showAsDropDown(anchor, -(int) (spaceHorizon - anchor.getWidth() / 2) + offsetX, offsetY);// 左
        } else {
            popup.showAsDropDown(anchor, -width + offsetX, offsetY);
        }
        // After 10ms the TextView has laid out; if the line estimate was wrong, the popup is
        // dismissed and shown again taller.
        anchor.postDelayed(new Runnable() {

            @Override
            public void run() {
                // getLineCount gives the TextView's real wrapping, which can differ from the
                // width-over-maximum estimate.
                int currentLines = textView.getLineCount();
                if (initialLines != currentLines) {
                    // The listener is removed before this internal dismiss so the caller is not
                    // told the tip closed while it is about to reappear.
                    popup.setOnDismissListener(null);
                    popup.dismiss();
                    // 重新计算高度
                    int newHeight = computeTotalHeight(currentLines, textHeight, 0);
                    int newPopupHeight = newHeight + (int) (35 * scale / 1.5f);
                    // The returned popup is shown again with the new height and keeps the
                    // caller's dismiss listener.
                    popup.setHeight(newPopupHeight);
                    popup.setOnDismissListener(listener);

                    int width = (int) (popupWidth - spaceHorizon - anchor.getWidth() / 2);
                    // Uses the same offset as the first show for the chosen arrow position.
                    if (arrowPosition == 2) {
                        popup.showAsDropDown(anchor, -(int) (spaceHorizon - anchor.getWidth() / 2) + offsetX, offsetY);
                    } else {
                        popup.showAsDropDown(anchor, -width + offsetX, offsetY);
                    }
                }
                AppLog.info("PopupWindowHelper", "new lines:" + currentLines);
            }
        }, 10);
        return popup;
    }

}
