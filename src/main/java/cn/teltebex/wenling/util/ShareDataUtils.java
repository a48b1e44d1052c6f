/*
 * Builds and shows a OnekeyShare dialog for one piece of content: title, text, a fixed link, an
 * optional image, the silent flag and an optional target platform. ShareContentCustomizeDemo is
 * registered to adjust the content per platform.
 */
package cn.teltebex.wenling.util;

import android.content.Context;
import android.text.TextUtils;

import cn.teltebex.wenling.R;
import cn.teltebex.wenling.managerData.MyApplication;
import cn.teltebex.wenling.share.ShareContentCustomizeDemo;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;

public class ShareDataUtils {

    // 快捷分享
    public static void showShare(Context mContext, boolean silent, String platform, String title, String text,String imgurl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setNotification(R.drawable.ico_msg, mContext.getString(R.string.app_name));
        oks.setTitle(title);
        oks.setText(text);
        oks.setUrl("http://www.share-site.example/");
        if (!TextUtils.isEmpty(imgurl)) {
            // A locally cached copy is looked up under imgCachePath by the URL hash; when present
            // it is also set as a file path, but the remote URL is set whenever imgurl is
            // non-empty.
            String path = MyApplication.imgCachePath + File.separator + imgurl.hashCode();
            File file = new File(path);
            if (file.exists()) {
                oks.setImagePath(path);
            }
            oks.setImageUrl(imgurl);
        }
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());

        oks.show(mContext);
    }
}
