/*
 * Shows one page of a swipeable feature guide. Each fragment is created with a page index and
 * reads it back from its arguments when attached. On view creation it picks the image for that
 * index from the Chinese list when the locale is zh-CN and that list is not disabled, and
 * otherwise from the default list. The start button appears only on the last page and closes the
 * host activity.
 */
package app.music;

import app.log.AppLog;
import app.util.DeviceUtil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obsavel.vcamera.R;

/**
 * 引导界面的内容fragment
 */
public class FuncGuideFragment extends Fragment {
    private final String logTag = "FuncGuideFragment";
    private int page;
    private int defaultRes = R.drawable.bg_btn_func_guide_start_selector;
    private int focusRes = R.drawable.bg_btn_func_guide_start_selector;
    private static int[] zhPages = {};
    private static int[] pages = {};
    private boolean visible = true;
    private static boolean zhDisabled;
    Bitmap bitmap = null;

    /**
     * Returns how many guide pages exist for a locale, choosing between the two lists on the same
     * condition as onCreateView; a null locale falls back to the default list.
     */
    public static int pageCount(String locale) {
        int pageCount;
        if (locale != null && locale.equalsIgnoreCase("zh-CN") && !zhDisabled)
            pageCount = zhPages.length;
        else pageCount = pages.length;
        return pageCount;
    }

    /**
     * Stores the page index in the arguments bundle, which Android restores with the fragment;
     * onAttach reads it back.
     */
    public static FuncGuideFragment newInstance(int page) {
        FuncGuideFragment pageFragment = new FuncGuideFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("page", page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AppLog.info(logTag, "onAttach");
        // Defaults to the first page when no arguments were set.
        page = getArguments() != null ? getArguments().getInt("page") : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_func_guide, null);
        ImageView imageView = view.findViewById(R.id.func_image);
        Button buttonStart = view.findViewById(R.id.func_guide_start);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        int[] pagesRes;
        String locale = DeviceUtil.getLocale(getActivity());
        if ("zh-CN".equals(locale) && !zhDisabled) {
            pagesRes = zhPages;
        } else {
            pagesRes = pages;
        }
        // Only the final index shows the start button; with three pages, only page 2 shows it.
        // INVISIBLE keeps the button's space in the layout.
        if (page == pagesRes.length - 1) {
            buttonStart.setVisibility(View.VISIBLE);
        } else {
            buttonStart.setVisibility(View.INVISIBLE);
        }
        imageView.setBackgroundResource(pagesRes[page]);
        return view;
    }

    @Override
    public void onDestroy() {
        // Recycles the bitmap if one is held and clears the reference; onDetach runs the same
        // check, and the null test turns that second pass into a no-op.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDetach();
    }
}
