/*
 * Global mutable download status shared by all callers, starting at zero.
 */
package app.download;

//下载状态
public class DownloadState {
    public static int state = 0;
}
