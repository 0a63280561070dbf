/*
 * Static helpers used around material downloads: a network check, lookup of a task by material id
 * in the application's taskList, free-space queries for internal and external storage, and reading
 * a saved size from a sidecar file. refreshTaskStates turns each listed material's task state into
 * a code in the application's material state map. The static fields are shared by every caller:
 * initFlag limits the task-store load in refreshTaskStates to one per process, and lastFileSize
 * carries the last size read.
 */
package app.camera.ad;

import app.log.AppLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.gsonentity.Material;
import com.obsavel.videoeditor.gsonentity.SiteInfoBean;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DownloadEnvironment {

    /**
     * Stays 0 until refreshTaskStates first loads tasks from the store, then becomes -1 so that
     * load is not repeated even if the list is empty again.
     */
    private static int initFlag;
    /**
     * Last value read by readFileSize, returned again when a later read throws.
     */
    private static int lastFileSize;

    /**
     * A mobile network whose subtype name is "UNKNOWN" is refused. Otherwise the network counts
     * when its state is CONNECTED or isConnected() is true. No connectivity service or no active
     * network gives false.
     */
    public synchronized static boolean isNetworkAvailable(Context context) {
        ConnectivityManager m = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nw = null;
        if (m != null) {
            nw = m.getActiveNetworkInfo();
        }
        if (nw != null && nw.isAvailable()) {
            // 网络类型
            if (nw.getTypeName().equals("mobile")
                    && nw.getSubtypeName().equals("UNKNOWN")) {
                // UNKNOWN网络类型下不能联网
                return false;
            } else if (NetworkInfo.State.CONNECTED.compareTo(nw.getState()) == 0
                    || nw.isConnected()) {
                // state可能会是unknown，但是isConnected()工作正常的过渡状态
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 得到下载实体bean
     */
    public synchronized static SiteInfoBean getTaskBean(int id) {
        if (VideoEditorApplication.getInstance().taskList != null) {
            // Tasks are keyed by the material id as a decimal string; for example, id 42 looks up
            // "42".
            return VideoEditorApplication.getInstance().taskList.get(id + "");
        }
        return null;
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String filepath) {
        File file = new File(filepath);
        return file.exists();
    }

    /**
     * Free bytes on the data partition, computed as available blocks times block size; for
     * example, 1000 blocks of 4096 bytes give 4,096,000.
     */
    public static long getDataAvailableBytes() {
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = fs.getBlockSize();
        return (fs.getAvailableBlocks() * blockSize);
    }

    /**
     * Returns -1 when external storage is not mounted, and the same holds for
     * getExternalBlockSize.
     */
    public static long getExternalAvailableBlocks() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            return stat.getAvailableBlocks();
        }
        return -1;
    }

    public static long getExternalBlockSize() {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            return stat.getBlockSize();
        }
        return -1;
    }

    /**
     * 获取外部存储卡可用空间
     */
    public static long getExternalAvailableBytes() {
        // Product of the two helpers. If storage is not mounted, both return -1 and the result is
        // 1.
        long AvailableBlocks = getExternalAvailableBlocks();
        long ExternalBlockSize = getExternalBlockSize();
        return (AvailableBlocks * ExternalBlockSize);
    }

    /**
     * 读取文件的大小
     */
    public static int readFileSize(String filePath) {
        // Reads the first four bytes of filePath + ".size" as a big-endian int. An empty file
        // gives 0, while a missing or unreadable file returns the size from the previous call
        // rather than 0.
        int size = 0;
        try {
            File file = new File(filePath + ".size");
            DataInputStream fis = new DataInputStream(new FileInputStream(file));
            if (fis.available() != 0) {
                lastFileSize = fis.readInt();
                fis.close();
            } else {
                lastFileSize = 0;
            }
            size = lastFileSize;
        } catch (IOException e) {
            e.printStackTrace();
            size = lastFileSize;
        }
        return size;
    }

    public static void refreshTaskStates(Context context, List<Material> materilal_list) {
        AppLog.info("ServiceUtils",
                "VideoEditorApplication.getInstance().taskList.size()" + VideoEditorApplication.getInstance().getTaskList().size());
        // Loads the saved tasks only on the first call that finds the list empty; initFlag blocks
        // any second load.
        if (VideoEditorApplication.getInstance().getTaskList().size() == 0 && initFlag == 0) {
            initFlag = -1;
            VideoEditorApplication.getInstance().taskList = VideoEditorApplication.getInstance()
                    .getTaskController().taskStore.loadAll();
        }
        List<Material> materilal_list2 = materilal_list;
        // 获取列表中的id,对应bean
        if (materilal_list2 != null && materilal_list2.size() > 0) {
            SiteInfoBean bean = null;
            Map<String, Integer> materialMap = VideoEditorApplication.getInstance().getMaterialStateMap();
            for (Material item : materilal_list2) {
                // Materials already marked 1 in the state map are left unchanged.
                if (materialMap.containsKey(item.getId() + "")
                        && materialMap.get(item.getId() + "") == 1) {
                    continue;
                }
                bean = getTaskBean(item.getId());
                if (bean != null) {
                    AppLog.info("ServiceUtils", "bean.materialVerCode" + bean.materialVerCode);
                    AppLog.info("ServiceUtils", "item.getVer_code()" + item.getVer_code());
                    AppLog.info("ServiceUtils", "bean.state" + bean.state);
                }
                AppLog.info("ServiceUtils", "bean为空");
                // Task state maps to a state-map code as follows: 2→2; 3 with a nonzero bean
                // version lower than the item's version→4, and the bean is re-put in taskList;
                // other 3→3; 6→5; 1→5; 4→4; 0 or -1→1; any other state→1. With no bean, no entry
                // is written. For example, state 3 with bean version 2 and item version 5 gives 4,
                // while a bean version of 0 gives 3.
                int stateType = 0;
                if (bean != null && bean.state == 2) {
                    stateType = 2;
                    materialMap.put(item.getId() + "", stateType);
                    continue;
                } else if (bean != null && bean.state == 3
                        && bean.materialVerCode != 0
                        && bean.materialVerCode < item.getVer_code()) {
                    stateType = 4;
                    materialMap.put(item.getId() + "", stateType);
                    VideoEditorApplication.getInstance().taskList.remove(item.getId() + "");
                    VideoEditorApplication.getInstance().taskList.put(item.getId() + "", bean);
                } else if (bean != null && bean.state == 3) {
                    stateType = 3;
                    materialMap.put(item.getId() + "", stateType);
                } else if (bean != null && bean.state == 6) {
                    AppLog.info("ServiceUtils", "bean.state == 6,materialMap.put(item.getId(), 5)");
                    stateType = 5;
                    materialMap.put(item.getId() + "", stateType);
                } else if (bean != null && bean.state == 1) {
                    stateType = 5;
                    materialMap.put(item.getId() + "", stateType);
                    continue;
                } else if (bean != null && bean.state == 4) {
                    stateType = 4;
                    materialMap.put(item.getId() + "", stateType);
                } else if (bean != null
                        && (bean.state == 0 || bean.state == -1)) {
                    stateType = 1;
                    materialMap.put(item.getId() + "", stateType);
                } else if (bean != null) {
                    stateType = 1;
                    materialMap.put(item.getId() + "", stateType);
                    continue;
                }
                AppLog.info("ServiceUtils", "Material_name=" + item.getMaterial_name() + "  materialID=" + item.getId() + "   下载materialID=" + materialMap.get(item.getId() + ""));
                if (bean != null) {
                    AppLog.info("ServiceUtils", "  bean.state" + bean.state);
                }
            }

        }
    }
}
