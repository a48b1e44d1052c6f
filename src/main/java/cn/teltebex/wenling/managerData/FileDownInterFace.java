/*
 * Callback for a download: saved path on success, failure message, and total/current progress
 * counts.
 */
package cn.teltebex.wenling.managerData;

public interface FileDownInterFace {
    //成功
    public void success(String path);
    //失败
    public void onFailure(String message);
    //下载进度
    public void onLoading(long total, long current);
}
