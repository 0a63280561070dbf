/*
 * Shows the music category grid with a horizontal tag strip as a list header, loading categories
 * page by page from the server or, for the first page, from a cached JSON copy in UserPrefs. The
 * first load waits until the view exists and the fragment is visible. loadData fetches on a worker
 * thread and posts the JSON to the handler, which parses it and then replaces the grid and tags
 * (requestMode 0) or appends (requestMode 1). Refresh, reload and load-more set requestPage,
 * nextStartId and requestMode before calling loadData.
 */
package app.music;

import app.adapter.MusicCategoryAdapter;
import app.adapter.MusicTagHeaderAdapter;
import app.camera.media.UserPrefs;
import app.dialog.ActivityNavigator;
import app.download.DownloadReporter;
import app.download.DownloadState;
import app.log.AppLog;
import app.log.ToastHelper;
import app.log.WheelProgressDialog;
import app.ralrivan.MaterialCategoryHelper;
import app.util.NetworkUtils;
import app.widget.PullRefreshListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.obsavel.vcamera.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.MaterialMusicAllTagActivity;
import com.obsavel.videoeditor.gsonentity.MaterialCategory;
import com.obsavel.videoeditor.gsonentity.MaterialMusicCategoryResult;
import com.obsavel.videoeditor.gsonentity.MusicTag;
import com.obsavel.videoeditor.util.superlistviewandgridview.SuperHeaderGridview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own grid item, swipe-refresh and load-more listener, so all three routes share the
 * paging fields below.
 */
public class MaterialMusicCategoryFragment extends Fragment implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, PullRefreshListener {
    private Context context;

    private SuperHeaderGridview gridView;

    private MusicTagHeaderAdapter tagAdapter;

    private MusicCategoryAdapter categoryAdapter;

    private WheelProgressDialog loadingDialog;

    private View noDataView;

    private Button reloadButton;

    private Activity activity;

    /**
     * Count of pages requested so far, starting at 1; onLoadMore compares it with the number of
     * full pages shown, while the request itself is keyed by nextStartId.
     */
    private int requestPage = 1;

    /**
     * Server cursor sent as startId; 0 asks for the first page, and the handler advances it only
     * when a response carries a positive nextStartId.
     */
    private int nextStartId;

    /**
     * Expected page size, used only in onLoadMore to tell whether the last page came back full.
     */
    private int pageSize = 50;

    /**
     * Last raw JSON received, written by the worker thread in loadData or copied from the cache in
     * loadIfReady.
     */
    private String requestData;

    /**
     * 0 makes the handler replace the categories and rebuild the tags; 1 makes it append.
     */
    private int requestMode;

    private int type;

    private boolean pushOpen;

    private MaterialCategoryHelper categoryDb;

    private View tagHeader;

    /**
     * When 1, music lists are opened for a result; any other value opens them normally.
     */
    private int showAddIcon;

    /**
     * Together with visibleToUser this gates loadIfReady, so the first load waits for whichever of
     * onCreateView and setUserVisibleHint comes last.
     */
    private boolean viewCreated = false;

    private boolean visibleToUser = false;

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that creates the fragment; the worker thread in loadData reaches the views only through this
     * handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled; both the network path and the cache path send it, with the
            // JSON under request_data.
            if (msg.what == 1) {
                dismiss();
                String requestData = msg.getData().getString("request_data");
                // An empty message from a failed fetch has no request_data, so getData returns an
                // empty bundle and this branch runs; the no-data view and toast appear only when
                // nothing is shown yet, so a failed load-more keeps the existing grid.
                if (requestData == null || requestData.equals("")) {
                    if (categoryAdapter == null
                            || categoryAdapter.getCount() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        ToastHelper.showText(R.string.network_bad);
                    }
                    return;
                }
                noDataView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObj = new JSONObject(requestData);
                    int nextStartId = jsonObj.getInt("nextStartId");
                    if (nextStartId > 0) {
                        MaterialMusicCategoryFragment.this.nextStartId = nextStartId;
                    }
                    // retCode 1 marks success; any other code only shows a toast and leaves the
                    // grid as it is.
                    if (jsonObj.getInt("retCode") == 1) {
                        Gson gson = new Gson();
                        MaterialMusicCategoryResult result = gson.fromJson(
                                requestData, MaterialMusicCategoryResult.class);
                        List<MaterialCategory> materialArray = result
                                .getMusicTypelist();
                        // 设置old_code
                        for (int i = 0; i < materialArray.size(); i++) {
                            // Each category gets the version code last saved in categoryDb, so it
                            // can be compared with ver_code; onItemClick updates both when they
                            // differ.
                            MaterialCategory category = materialArray.get(i);
                            int old_code = categoryDb.getOldCode(category.getId());
                            category.setOld_code(old_code);
                        }

                        // First-page loads cache the raw JSON and the current DownloadState.state
                        // code, which loadIfReady later matches to skip the network.
                        if (requestMode == 0) {
                            UserPrefs.setMusicCategoryList(activity, requestData);
                            categoryAdapter.setCategories(materialArray);

                            // 加载tagList
                            List<MusicTag> tagList = new ArrayList<MusicTag>();
                            // The tag with id 0 is always inserted first, so index 0 in the tag
                            // strip means all tags in the click listener.
                            MusicTag allTag = new MusicTag();
                            allTag.setId(0);
                            allTag.setName(getString(R.string.all_tags));
                            tagList.add(allTag);
                            if (result.getMusicTaglist() != null && result.getMusicTaglist().size() > 0) {
                                tagList.addAll(result.getMusicTaglist());
                            }
                            // The header stays INVISIBLE from onCreateView until a first page has
                            // been parsed.
                            tagHeader.setVisibility(View.VISIBLE);
                            tagAdapter.setTags(tagList);
                            UserPrefs.setMusicCategoryCacheCode(activity, DownloadState.state);
                        } else {
                            categoryAdapter.appendCategories(materialArray);
                        }

                    } else {
                        ToastHelper.showText(R.string.network_bad, -1, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Fetches one page starting at nextStartId. With a network, it runs the request off the
     * calling thread and always posts message 1, carrying either the JSON or, after an exception,
     * nothing. Without a network, it reports failure only when the grid is empty, stopping the
     * refresh spinner and closing the dialog.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            UserPrefs.setMusicCategoryCacheCode(activity, DownloadState.state);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request parameters are serialized as JSON and passed to
                        // DownloadReporter together with the action path.
                        JSONObject params = new JSONObject();
                        params.put("startId", nextStartId);
                        params.put("lang", VideoEditorApplication.language);
                        params.put("versionCode", VideoEditorApplication.versionCode);
                        params.put("versionName", VideoEditorApplication.versionName);
                        params.put("actionId", "/musicClient/getMusicTypeList.htm?");
                        params.put("osType", 1);
                        params.put("pkgName", VideoEditorApplication.appPackageName);
                        String cVoteListUrl = params.toString();

                        requestData = DownloadReporter.fetchZoneResponse("/musicClient/getMusicTypeList.htm?",
                                cVoteListUrl);
                        // A null response is logged as "null" and passed on, so the handler shows
                        // the failure and closes the loading dialog.
                        AppLog.error("MaterialMusicCategoryFragment", String.valueOf(requestData));
                        Message msg = new Message();
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("request_data", requestData);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Sent without data, so the handler treats it like an empty response and
                        // closes the loading dialog.
                        handler.sendEmptyMessage(1);
                    }
                }
            }).start();
        } else {
            if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
                if (gridView != null) {
                    gridView.getSwipeToRefresh().setRefreshing(false);
                }
                ToastHelper.showText(R.string.network_bad);
                dismiss();
            }
        }
    }

    /**
     * The argument readers return defaults when no bundle is set; newInstance sets the bundle
     * before calling them.
     */
    private int getShowAddIconArg() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("is_show_add_icon", 0);
    }

    private boolean getPushOpenArg() {
        if (getArguments() == null) {
            return false;
        }
        return getArguments().getBoolean("pushOpen", false);
    }

    private int getTypeArg() {
        if (getArguments() == null) {
            return 0;
        }
        return getArguments().getInt("type", 0);
    }

    /**
     * For the first page, it reuses the cached JSON when its saved code equals DownloadState.state
     * and the cache is non-empty, posting it through the handler just like a network reply;
     * requestMode is left untouched, so from its initial 0 the cache replaces the list. Otherwise
     * it fetches only while the adapter is empty, so becoming visible again does not reload data
     * already shown.
     */
    private void loadIfReady() {
        if (!viewCreated || !visibleToUser) {
            return;
        }

        // 缓存版本一致且请求第一页时，直接使用缓存的分类数据
        if (DownloadState.state == UserPrefs.getMusicCategoryCacheCode(activity)
                && nextStartId == 0 && !UserPrefs.getMusicCategoryList(activity).isEmpty()) {
            requestData = UserPrefs.getMusicCategoryList(activity);
            AppLog.error("MaterialMusicCategoryFragment", requestData.toString());
            Message msg = new Message();
            msg.what = 1;
            Bundle bundle = new Bundle();
            bundle.putString("request_data", requestData);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else {
            if (NetworkUtils.isNetworkAvailable(context)) {
                noDataView.setVisibility(View.GONE);
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    nextStartId = 0;
                    loadingDialog.show();
                    requestPage = 1;
                    requestMode = 0;
                    loadData();
                }
            } else {
                if (categoryAdapter == null || categoryAdapter.getCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                    ToastHelper.showText(R.string.network_bad);
                }
                // Unlike the branch above, dismiss runs here even when data is already shown.
                dismiss();
            }
        }
    }

    /**
     * 创建该fragment，参数保存在arguments中
     */
    public static MaterialMusicCategoryFragment newInstance(Context context,
                                                            int type, Boolean pushOpen, int showAddIcon) {

        AppLog.info("MaterialMusicCategoryFragment", type + "===>initFragment");
        MaterialMusicCategoryFragment materialMusicCategoryFragment = new MaterialMusicCategoryFragment();
        materialMusicCategoryFragment.context = context;
        // The context must be an Activity, since it is cast here; onAttach later replaces both
        // fields with the activity actually attached.
        materialMusicCategoryFragment.activity = (Activity) context;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon", showAddIcon);
        materialMusicCategoryFragment.setArguments(bundle);
        // type, pushOpen and showAddIcon are read back from the bundle just set, so the fields and
        // the arguments agree.
        materialMusicCategoryFragment.type = materialMusicCategoryFragment.getTypeArg();
        materialMusicCategoryFragment.pushOpen = materialMusicCategoryFragment.getPushOpenArg();
        materialMusicCategoryFragment.showAddIcon = materialMusicCategoryFragment
                .getShowAddIconArg();
        return materialMusicCategoryFragment;
    }

    /**
     * Closes the loading dialog only while the owning activity is neither finishing nor destroyed,
     * since the dialog's window belongs to it, and always hides the load-more footer, which needs
     * gridView to exist.
     */
    private void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            if (activity != null && !activity.isFinishing()
                    && !VideoEditorApplication.isActivityDestroyed(activity)) {
                loadingDialog.dismiss();
            }
        }
        gridView.hideMoreProgress();
    }

    /**
     * Requests another page only when the items shown fill every page asked for so far. With
     * pageSize 50, a listSize of 50 gives 1 >= requestPage 1, so requestPage becomes 2 and the new
     * page is appended. A listSize of 80 gives 1 < 2, so the last page was short and only the
     * footer is hidden.
     */
    @Override
    public void onLoadMore(int listSize, int totalPage, int currentPage) {
        int countPageCount = listSize / pageSize;
        if ((countPageCount) >= requestPage) {

            if (NetworkUtils.isNetworkAvailable(context)) {
                requestPage++;
                gridView.showMoreProgress();
                requestMode = 1;
                loadData();
            } else {
                ToastHelper.showText(R.string.network_bad, -1, 0);
                gridView.hideMoreProgress();
            }
        } else {
            gridView.hideMoreProgress();
        }
    }

    /**
     * Pull-to-refresh restarts from the first page and replaces the list; unlike reload, it opens
     * no loading dialog.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestPage = 1;
            nextStartId = 0;
            requestMode = 0;
            loadData();
        } else {
            if (gridView != null) {
                gridView.getSwipeToRefresh().setRefreshing(false);
            }
            ToastHelper.showText(R.string.network_bad, -1, 0);
        }

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        AppLog.info("MaterialMusicCategoryFragment", type
                + "===>onActivityCreated");
        super.onActivityCreated(bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores the attached activity as both context and activity, and opens the category database
     * that the handler and adapter need before any view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        AppLog.info("MaterialMusicCategoryFragment", type + "===>onAttach");
        this.activity = activity;
        this.context = activity;
        super.onAttach(activity);
        categoryDb = new MaterialCategoryHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppLog.info("MaterialMusicCategoryFragment", type + "===>onCreateView");
        View view = inflater.inflate(R.layout.fragment_material_music, container, false);
        gridView = (SuperHeaderGridview) view
                .findViewById(R.id.gv_material_music_category);

        gridView.setOnItemClickListener(this);
        gridView.setRefreshListener(this);
        // 绑定刷新时，进度条的标准颜色
        gridView.setRefreshingColor(getResources().getColor(R.color.orange),
                getResources().getColor(R.color.blue), getResources()
                        .getColor(R.color.green), getResources().getColor(
                        R.color.red));

        gridView.setupMoreListener(this, 1);
        gridView.getList().setSelector(
                R.drawable.listview_select);

        // The tag strip is a header of the inner list; INVISIBLE keeps its height until the
        // handler shows it.
        tagHeader = LayoutInflater.from(activity).inflate(R.layout.layout_tag_header, null);
        gridView.getList().addHeaderView(tagHeader);
        tagHeader.setVisibility(View.INVISIBLE);
        RecyclerView tagRecyclerView = this.tagHeader.findViewById(R.id.hlv_music_tag);
        tagAdapter = new MusicTagHeaderAdapter(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagRecyclerView.setLayoutManager(layoutManager);
        tagRecyclerView.setAdapter(tagAdapter);
        tagAdapter.setOnTagClickListener(new MusicTagHeaderAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int i) {
                // Index 0 is the all-tags entry that the handler inserts first.
                if (i == 0) {
                    // 全部标签
                    Intent intent = new Intent(context, MaterialMusicAllTagActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putBoolean("pushOpen", pushOpen);
                    bundle2.putInt("is_show_add_icon", showAddIcon);
                    intent.putExtras(bundle2);
                    // With showAddIcon 1, the tag activity is started for a result on the host
                    // activity with request code 0.
                    if (showAddIcon == 1) {
                        ((Activity) context).startActivityForResult(intent, 0);
                    } else {
                        context.startActivity(intent);
                    }
                } else {
                    // The clicked tag is read from the object stored on the holder's tag layout
                    // rather than looked up by index.
                    MusicTagHeaderAdapter.TagHeaderHolder holder = (MusicTagHeaderAdapter.TagHeaderHolder) view.getTag();
                    MusicTag tag = (MusicTag) holder.tagLayout.getTag();

                    Bundle bundle = new Bundle();
                    bundle.putString("material_music_tag_from", "materialMusicHeaderTag");
                    bundle.putInt("category_type", tag.getId());
                    bundle.putString("categoryTitle", "#" + tag.getName());
                    bundle.putString("tag_name", tag.getName());
                    bundle.putBoolean("pushOpen", pushOpen);
                    bundle.putInt("is_show_add_icon", showAddIcon);
                    if (showAddIcon == 1) {
                        ActivityNavigator.openMaterialMusicForResult(context, bundle, 0);
                    } else {
                        ActivityNavigator.openMaterialMusic(context, bundle);
                    }
                }
            }
        });

        noDataView = view.findViewById(R.id.rl_nodata_material);
        reloadButton = view.findViewById(R.id.btn_reload_material_list);
        // Can be cancelled with back but not by touching outside.
        loadingDialog = WheelProgressDialog.create(getActivity());
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        reloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reload shows the dialog and restarts from the first page, replacing the list.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    loadingDialog.show();
                    requestPage = 1;
                    nextStartId = 0;
                    requestMode = 0;
                    loadData();
                } else {
                    ToastHelper.showText(R.string.network_bad, -1, 0);
                }

            }
        });

        // The adapter shares categoryDb with the handler and the item click; viewCreated is set
        // only after the adapter exists, because loadIfReady reads its count at once.
        categoryAdapter = new MusicCategoryAdapter(getActivity(), pushOpen, showAddIcon, categoryDb);
        gridView.setAdapter(categoryAdapter);
        viewCreated = true;
        loadIfReady();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.info("MaterialMusicCategoryFragment", type
                + "===>onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLog.info("MaterialMusicCategoryFragment", type
                + "===>onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        AppLog.info("MaterialMusicCategoryFragment", type
                + "===>onDetach");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The grid position is shifted down by two to get the adapter index, so position 2 reads
        // the first category.
        MaterialCategory materialCategory = categoryAdapter
                .getItem(position - 2);
        if (materialCategory != null) {
            // When the server version differs from the saved one, the new version is stored in
            // categoryDb and copied into old_code, and the adapter redraws; the next click finds
            // the two equal and skips this.
            if (materialCategory.getVer_code() != materialCategory.getOld_code()) {
                categoryDb.saveCategoryVersion(materialCategory);
                materialCategory.setOld_code(materialCategory.getVer_code());
                categoryAdapter.notifyDataSetChanged();
            }
        }
        if (materialCategory == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("material_music_tag_from", "materialMusicCategory");
        // This runs only when the lookup returned a category.
        bundle.putInt("category_type", materialCategory.getId());
        bundle.putString("categoryTitle", materialCategory.getName());
        bundle.putBoolean("pushOpen", pushOpen);
        bundle.putInt("is_show_add_icon", showAddIcon);
        if (showAddIcon == 1) {
            ActivityNavigator.openMaterialMusicForResult(getActivity(), bundle, 0);
        } else {
            ActivityNavigator.openMaterialMusic(getActivity(), bundle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        AppLog.info("MaterialMusicCategoryFragment", type
                + "===>setUserVisibleHint" + "=" + isVisibleToUser);
        // Records the flag; loading is started through loadIfReady once the view exists.
        if (isVisibleToUser) {
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }

        // The hint reaches the base class before loadIfReady, which may start the first load if
        // the view already exists.
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();
    }

}
