/*
 * Lets the user pick a destination folder for a set of images passed in the fragment arguments,
 * then copies or moves the images there. onResume reads the images and the action type ("copy" or
 * "move") from the arguments and fills the adapter with the current folders plus a trailing
 * create-folder entry. createView wires the list so that tapping that last row opens the
 * new-folder dialog and tapping any other row calls startTransfer. startTransfer asks for
 * confirmation and runs the copy through AlbumManager; for a move it also updates stored paths and
 * deletes the originals before popping back. The progressDialog field is shared by all of these
 * callbacks.
 */
package album.folder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.album.AlbumDbManager;
import app.album.AlbumManager;
import app.album.ResultCallback;
import app.album.adapter.FolderSelectAdapter;
import app.util.DialogFactory;

import com.obsavel.album.vo.ImageDetailInfo;
import com.obsavel.album.vo.ImageInfo;
import com.obsavel.vcamera.R;

import binding.BindView2;
import app.ui2.ViewInjector;
import common.AppState;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件夹选择界面
 */
public class FolderPickerFragment extends BaseFragment {
    /**
     * Filled by ViewInjector.inject in createView and null before that call.
     */
    @BindView2(R.id.folderListView)
    private ListView folderList;

    /**
     * folder adapter
     */
    private FolderSelectAdapter folderAdapter;
    /**
     * image manager
     */
    private AlbumManager imageManager;

    /**
     * Images to copy or move, read from the "images" argument on every onResume and passed whole
     * to AlbumManager.
     */
    private List<ImageDetailInfo> images;

    /**
     * Either "copy" or "move", from the "type" argument. With any other value, row taps do nothing
     * and the toolbar title is left unchanged.
     */
    private String actionType;

    /**
     * Shared by the confirm handler and the async callbacks; each callback checks for null before
     * dismissing it.
     */
    private ProgressDialog progressDialog;

    /**
     * 将所选图片复制或移动到目标文件夹
     */
    private void startTransfer(final ImageInfo info) {
        // Records the time of this attempt in shared app state before any check, so it is set even
        // when the destination is refused.
        AppState.operationTime = System.currentTimeMillis();
        // On API 19 and above, a destination path that does not start with the primary external
        // storage root is refused with a toast worded for copy or for move, and nothing is
        // transferred.
        if (Build.VERSION.SDK_INT >= 19) {
            String rootPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();

            if (!info.path.startsWith(rootPath)) {
                int id = R.string.info_alert2;
                if ("copy".equals(actionType)) {
                    id = R.string.info_alert3;
                }
                Toast.makeText(AppState.context, id,
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The transfer starts only inside the click listener passed to this tips dialog.
        DialogFactory.showTipsDialog(hostActivity, "",
                getString(R.string.info_alert4),
                getString(R.string.btn_yes),
                getString(R.string.btn_no), false, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog = ProgressDialog.show(hostActivity, "",
                                hostActivity.getText(R.string.info_loading));
                        // Copy: on success the code records operationType 1 in AppState, shows
                        // success and pops one back-stack entry. On failure only the progress
                        // dialog is closed.
                        if ("copy".equals(actionType)) {
                            AlbumManager.getInstance().copyImages(hostActivity, images,
                                    info.path, new ResultCallback() {
                                        @Override
                                        public void onSuccess(Object data1, Object data2) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            AppState.operationType = 1;
                                            Toast.makeText(AppState.context,
                                                    R.string.info_success,
                                                    Toast.LENGTH_SHORT).show();

                                            hostActivity
                                                    .popBackStack(1);

                                        }

                                        @Override
                                        public void onFailure() {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    });
                        } else {
                            // A move is done as a copy followed by a delete. The source images are
                            // deleted and database paths updated only after the copy succeeds, so
                            // a failed copy leaves the originals in place.
                            AlbumManager.getInstance().copyImages(hostActivity, images,
                                            info.path, new ResultCallback() {
                                                @Override
                                                public void onSuccess(Object data1,
                                                                      Object data2) {
                                                    // data1 is taken as the list of destination paths;
                                                    // favourite and detail records are pointed at those
                                                    // paths before the originals are removed.
                                                    List destPaths = (List) data1;
                                                    AlbumDbManager.getInstance().updateFavouritePaths(
                                                            destPaths);
                                                    AlbumDbManager.getInstance().updateDetailPaths(
                                                            destPaths);
                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                    }
                                                    // 批量删除
                                                    AlbumManager
                                                            .getInstance()
                                                            .deleteImages(
                                                                    hostActivity,
                                                                    images,
                                                                    new ResultCallback() {

                                                                        @Override
                                                                        public void onSuccess(
                                                                                Object data1,
                                                                                Object data2) {
                                                                            // operationType 2 marks a completed move, as against
                                                                            // 1 for a copy.
                                                                            AppState.operationType = 2;
                                                                            if (progressDialog != null) {
                                                                                progressDialog
                                                                                        .dismiss();
                                                                            }

                                                                            Toast.makeText(
                                                                                            getActivity(),
                                                                                            R.string.info_success,
                                                                                            Toast.LENGTH_SHORT)
                                                                                    .show();
                                                                            // Pops back only after the delete succeeds; the
                                                                            // progress dialog was already closed before the
                                                                            // delete started.
                                                                            hostActivity.popBackStack(1);
                                                                        }

                                                                        @Override
                                                                        public void onFailure() {
                                                                        }
                                                                    });
                                                }

                                                @Override
                                                public void onFailure() {
                                                    if (progressDialog != null) {
                                                        progressDialog
                                                                .dismiss();
                                                    }
                                                }
                                            });
                        }
                    }
                }, null, null, false);
    }

    /**
     * 显示新建文件夹Dialog
     */
    private void showNewFolderDialog() {
        // Each call inflates a fresh layout, so the name field starts empty.
        View rootView = LayoutInflater.from(hostActivity).inflate(R.layout.album_pop_new_folder, null);
        final EditText folderName = rootView.findViewById(R.id.folderNameView);
        new AlertDialog.Builder(hostActivity)
                .setTitle(R.string.info_enter_name)
                .setView(rootView)
                .setPositiveButton(R.string.btn_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // The dialog is marked as not showing before validation, so the
                                // dialog's own dismiss after this click does nothing. Each early
                                // return below therefore keeps it open for another try, and only
                                // the success path sets the flag back to true so that it closes.
                                setDialogShowing(dialog, false);
                                String sdRoot = Environment
                                        .getExternalStorageDirectory()
                                        .getAbsolutePath();
                                String name = folderName.getText().toString();
                                // An empty name or a name of only spaces is rejected with a prompt
                                // to enter a name.
                                if (name == null || name.trim().length() == 0) {
                                    Toast.makeText(AppState.context,
                                            R.string.info_enter_name,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // 正则表达式，验证是否符合windows文件命名规则
                                Pattern p = Pattern.compile("[\\\\/:*?\"<>|]");
                                // Rejects any name containing a backslash, slash, colon, asterisk,
                                // question mark, double quote, angle bracket or pipe; for example
                                // "a:b" is refused and "my photos" passes.
                                Matcher m = p.matcher(name);
                                if (m.find()) {
                                    Toast.makeText(AppState.context,
                                            R.string.info_enter_alert1,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // Duplicate check against an existing directory under DCIM on
                                // external storage; a plain file with that name does not block the
                                // name.
                                File filePath = new File(sdRoot + "/DCIM/" + name);
                                if (filePath.exists() && filePath.isDirectory()) {
                                    Toast.makeText(AppState.context,
                                            R.string.info_enter_alert2,
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Only a list entry is added here and no directory is created. Its
                                // path under DCIM becomes the copy target when the row is tapped.
                                ImageInfo folder = new ImageInfo();
                                folder.name = name.trim();
                                folder.path = sdRoot + "/DCIM/" + folder.name;
                                // Inserted at size()-1 so the create-folder entry stays last,
                                // which onItemClick depends on. For example, with 3 folders plus
                                // that entry (size 4), the new folder goes to index 3 and the
                                // entry moves to index 4.
                                folderAdapter.folders.add(
                                        folderAdapter.folders.size() - 1,
                                        folder);
                                folderAdapter.notifyDataSetChanged();
                                Toast.makeText(AppState.context,
                                        R.string.info_enter_alert3,
                                        Toast.LENGTH_SHORT).show();
                                setDialogShowing(dialog, true);
                            }
                        })
                .setNegativeButton(R.string.btn_no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Restores the flag so Cancel closes the dialog normally, even
                                // after a rejected attempt.
                                setDialogShowing(dialog, true);
                            }
                        }).create().show();
    }

    /**
     * Uses reflection to set the private mShowing field declared on the dialog's superclass. Any
     * reflection failure is only printed, and in that case the dialog closes after each click as
     * usual.
     */
    private void setDialogShowing(DialogInterface dialog, boolean isShow) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.album_fragment_select_folder, container, false);
        // Must run before folderList is used, because the list view is bound by this injection.
        ViewInjector.getInstance().inject(this, rootView);
        folderAdapter = new FolderSelectAdapter(getActivity());
        folderList.setAdapter(folderAdapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is the create-folder entry appended in onResume and kept last by
                // showNewFolderDialog.
                if (position == folderAdapter.getCount() - 1) {
                    // 显示新建文件夹Dialog
                    showNewFolderDialog();
                } else {
                    View info = view.findViewById(R.id.titleView);
                    // Reads the ImageInfo stored as the tag of the row's title view.
                    ImageInfo imageInfo = (ImageInfo) info.getTag();
                    if ("copy".equals(actionType) || "move".equals(actionType)) {
                        startTransfer(imageInfo);
                    }
                }
            }
        });

        // Stored for onResume, which runs after this method and uses it to list folders.
        imageManager = AlbumManager.getInstance();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arguments are re-read on each resume; a missing key gives null for images or actionType.
        Bundle bundle = getArguments();
        images = bundle.getParcelableArrayList("images");
        actionType = bundle.getString("type");
        if ("copy".equals(actionType)) {
            hostActivity.getToolbar().setTitle(R.string.album_action_copy);
        } else if ("move".equals(actionType)) {
            hostActivity.getToolbar().setTitle(R.string.album_action_move);
        }
        // If refreshCovers returns null, the adapter keeps its previous folders.
        List<ImageInfo> folders = imageManager.refreshCovers();

        if (folders != null) {
            // Copies into a new list so that appending the create entry does not change the list
            // AlbumManager returned. Collections.copy needs a destination at least as long as the
            // source, so the list is first padded with folders.size() nulls. For example, 5
            // folders give 5 nulls, which the copy overwrites, and the create entry then makes 6.
            List<ImageInfo> newFolders = new ArrayList<>();
            Collections.addAll(newFolders, new ImageInfo[folders.size()]);
            Collections.copy(newFolders, folders);
            // This entry has a name but no path, and it must stay last for the click handling.
            ImageInfo create_folder = new ImageInfo();
            create_folder.name = hostActivity.getResources().getString(R.string.album_create_album);
            newFolders.add(create_folder);
            folderAdapter.setFolders(newFolders);
        }
    }
}
