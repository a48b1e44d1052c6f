/*
 * Downloads a remote audio file into the app cache once and then plays it from disk with one
 * MediaPlayer held by the instance. Both play overloads derive the cache path from the URL and
 * hand it to downFile. Only inside the download-success callback do they replace the player,
 * prepare it and start it; the richer overload also reports completion and errors to a PlayInter.
 * The player field and the isPlay flag are shared by play, getMediaPaly and stop, so each new play
 * or getMediaPaly call releases whatever player came before.
 */
package cn.teltebex.wenling.util;

import android.content.Context;
import android.media.MediaPlayer;

import cn.teltebex.wenling.managerData.FileDownInterFace;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.managerData.inter.PlayInter;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 公用的音频播放工具类
 */
public class MediaPlayerTools {
    /**
     * Tag passed to LogUtil.d by log, so every message from this class is grouped under one name.
     */
    private static final String TAG = "MediaPlayerTools";
    /**
     * Current player; null until the first play success or getMediaPaly call, and released and
     * replaced by createMedia each time after that.
     */
    private MediaPlayer mediaPaly;

    public boolean isPlay() {
        return isPlay;
    }

    /**
     * Set true when a downloaded file is about to be played and set false only by a completion
     * listener; stop leaves it unchanged.
     */
    public boolean isPlay=false;

    /**
     * 获取音频播放器实例
     */
    public MediaPlayer getMediaPaly() {
        // Releases any existing player and returns a fresh one, so a caller never gets the
        // instance that was playing before.
        createMedia();
        return mediaPaly;
    }

    private void createMedia() {
        // Release frees the old player's native resources before the reference is overwritten;
        // without it each play would leave one behind.
        if (mediaPaly != null) {// 释放上一个播放器
            mediaPaly.release();
        }
        mediaPaly = new MediaPlayer();
    }

    /**
     * 音频播放
     *
     * @param audUrl 音频的文件地址
     */
    public void play(final Context mContext, final String audUrl,final FileDownInterFace downInterFace,final PlayInter playInter) {
        // The cache name is the URL hash plus its extension: for a URL ending in song.mp3 with
        // hash 12345 this gives cacheDirPath + 12345.mp3, and a negative hash gives -12345.mp3.
        // audUrl must contain a dot, or substring(-1) throws.
        String path = MyApplication.cacheDirPath + audUrl.hashCode() + audUrl.substring(audUrl.lastIndexOf("."));
        String pathDir= MyApplication.cacheDirPath;
        File fileDir = new File(pathDir);
        // The cache directory is created first so the downloader can write into it; the other
        // overload skips this step.
        if(!fileDir.exists())
        {
            fileDir.mkdirs();
        }
        downFile(mContext, audUrl, path, new FileDownInterFace() {
            @Override
            public void success(String msg) {
                downInterFace.success(msg);
                // The flag is raised before preparing, so it is already true while prepare runs
                // and stays true if setDataSource or prepare throws.
                isPlay=true;
                createMedia();
                log( "音频 文件下载成功 地址为 : " + path);
                try {
                    // prepare is synchronous and runs on the thread that delivered the download
                    // callback; all listeners are attached before start, so no early event is
                    // missed.
                    mediaPaly.setDataSource(path);
                    mediaPaly.prepare();

                    // Reports the end of playback to the caller through playInter.onSucces after
                    // stopping the player and clearing isPlay.
                    mediaPaly.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            log("播放完成、、、");
                            mp.stop();
                            isPlay=false;
                            playInter.onSucces();
                        }
                    });

                    mediaPaly.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            log("正在缓冲音频ing" + percent);
                        }
                    });

                    mediaPaly.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mp.stop();
                            playInter.onFail();
                            log(what + " " + extra);
                            ToastUtil.show(mContext, "音频播放失败！" + extra);
                            // Returning false tells MediaPlayer the error was not handled, so it
                            // then calls the completion listener, and playInter can get onFail
                            // followed by onSucces.
                            return false;
                        }
                    });
                    mediaPaly.start();
                    log(">>"+mediaPaly.isPlaying());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long count, long current) {
                log("正在下载ing...");
            }

            @Override
            public void onFailure(String msg) {
                downInterFace.onFailure(msg);
            }
        });
    }

    /**
     * 音频播放
     *
     * @param audUrl 音频的文件地址
     */
    public void play(final Context mContext, final String audUrl,final FileDownInterFace downInterFace) {
        // Same cache path rule as the other overload; this version forwards download progress to
        // the caller and has no PlayInter, so completion and errors are only logged and toasted.
        final String path = MyApplication.cacheDirPath + audUrl.hashCode() + audUrl.substring(audUrl.lastIndexOf("."));
        downFile(mContext, audUrl, path, new FileDownInterFace() {
            @Override
            public void success(String msg) {
                downInterFace.success(msg);
                isPlay=true;
                createMedia();
                try {
                    mediaPaly.setDataSource(path);
                    mediaPaly.prepare();
                    // Here start comes before the listeners are attached, unlike the PlayInter
                    // overload.
                    mediaPaly.start();

                    mediaPaly.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            log("播放完成、、、");
                            mp.stop();
                            isPlay=false;
                        }
                    });

                    mediaPaly.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            log("正在缓冲音频ing" + percent);
                        }
                    });

                    mediaPaly.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            mp.stop();
                            log(what + " " + extra);
                            ToastUtil.show(mContext, "音频播放失败！" + extra);
                            return false;
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading(long count, long current) {
                downInterFace.onLoading(count, current);
            }

            @Override
            public void onFailure(String msg) {
                downInterFace.onFailure(msg);
            }
        });
    }

    /**
     * 音频文件存在时，直接返回音频文件路径；否则执行下载。
     *
     * @param audUrl 音频文件的远程地址
     */
    private static String downFile(final Context mContext, String audUrl, String path, final FileDownInterFace downInterFace) {
        FinalHttp fh = new FinalHttp();
        log("音频文件的下载到磁盘的位置" + path + " audUrl " + audUrl);
        File file = new File(path);
        // An existing file at path counts as downloaded, so success is called synchronously on the
        // caller's thread with no check on its size or contents.
        if (file.exists()) {// 文件已经下载好
            downInterFace.success("文件存在");
        } else {// 文件不存在，执行下载
            // Otherwise FinalHttp downloads asynchronously to path with true as its third
            // argument, and its callback maps the result to success or onFailure with fixed
            // messages.
            fh.download(audUrl, path, true, new AjaxCallBack<File>() {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    downInterFace.success("文件下载成功！");
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    downInterFace.onFailure("文件下载失败！");
                }

                @Override
                public void onLoading(long count, long current) {
                    super.onLoading(count, current);
                }
            });
        }

        // The path is returned before any download finishes, so it does not mean the file exists
        // yet.
        return path;
    }

    /**
     * 音频播放停止
     */
    public void stop() {
        // Before any player exists there is nothing to stop.
        if (mediaPaly == null) {// 还没有播放过
            return;
        }
        log(">>>>>>>>>>>"+mediaPaly.isPlaying());
        // Pauses only a playing player, then stops it without releasing; the next play or
        // getMediaPaly call releases it in createMedia.
        if (mediaPaly.isPlaying()) {
            mediaPaly.pause();
        }
        mediaPaly.stop();
    }

    /**
     * Log打印信息
     */
    private static void log(String msg) {
        LogUtil.d(TAG, msg);
    }
}
