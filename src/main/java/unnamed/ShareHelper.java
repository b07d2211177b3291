/*
 * Shares a ShareInfo link to QQ, to a WeChat chat or to the WeChat timeline, or copies its short
 * URL to the clipboard. The WeChat path builds a webpage message with a 150x150 PNG thumbnail
 * decoded from a drawable. The QQ path needs a local image file, so a bundled asset is copied once
 * into a persistent directory on external storage. Both SDK clients are created from the
 * application context on first use and kept on the single instance returned by getInstance.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import com.renvevan.stock.App;
import com.renvevan.stock.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShareHelper
{
    private Tencent tencentApi;
    private IWXAPI wxApi;
    /**
     * This path is built when the class initializes, so App's instance must already exist then;
     * asset names are appended directly to it.
     */
    private static final String FOREVER_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + App.getInstance().getString(R.string.cache_forever_path);

    private ShareHelper()
    {
    }

    private SendMessageToWX.Req buildWeChatRequest(ShareInfo shareInfo, int scene)
    {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = shareInfo.url;
        WXMediaMessage msg = new WXMediaMessage(webpageObject);

        msg.title = shareInfo.title;
        msg.description = ResUtil.formatText(shareInfo.desc);
        Bitmap thumb = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.share);
        // The scaled copy is separate from the decoded source, which is recycled right away; the
        // scaled copy is recycled later, inside bitmapToPngBytes.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
        thumb.recycle();
        if (thumbBmp != null)
        {
            // 设置缩略图
            msg.thumbData = bitmapToPngBytes(thumbBmp, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds as text, so requests sent in
        // different milliseconds get distinct ids.
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        return req;
    }

    private IWXAPI getWxApi(Context context)
    {
        // Each call creates a new client; the share methods check wxApi for null first, so only
        // the first share creates one.
        wxApi = WXAPIFactory.createWXAPI(context, context.getString(R.string.weixin_app_id), true);
        return wxApi;
    }

    public static ShareHelper getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns the cached file's path and copies the asset only when that file is absent, so an
     * existing file is never overwritten. An IOException during the copy returns null instead of a
     * path.
     */
    private String copyAssetToCache(String assetFile)
    {

        String destFile = FOREVER_CACHE_DIR + assetFile;

        if (!new File(destFile).exists())
        {
            File parent = new File(destFile).getParentFile();
            if (!new File(destFile).exists() && !parent.exists())
            {
                parent.mkdirs();
            }

            InputStream in = null;
            OutputStream out = null;
            try
            {
                in = App.getInstance().getAssets().open(assetFile);
                out = new FileOutputStream(destFile);

                byte[] buf = new byte[1024];
                int len;
                // Copies in chunks of up to 1024 bytes until read signals end of stream with -1.
                while ((len = in.read(buf)) >= 0)
                {
                    out.write(buf, 0, len);
                }

                return destFile;
            }
            catch (IOException e)
            {
                return null;
            }
            finally
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException e)
                    {
                    }
                }

                if (in != null)
                {
                    try
                    {
                        in.close();
                    }
                    catch (IOException e)
                    {
                    }
                }
            }
        }
        return destFile;
    }


    static class SingletonHolder
    {
        /**
         * The holder class defers creating the instance until getInstance first touches it, and
         * class initialization makes that creation happen once.
         */
        private static final ShareHelper INSTANCE = new ShareHelper();
    }

    private byte[] bitmapToPngBytes(Bitmap thumbBmp, boolean recycle)
    {
        // 将Bitmap转换成字节数组
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Passing true frees the source bitmap after compression, so the caller must not use it
        // afterwards.
        if (recycle)
        {
            thumbBmp.recycle();
        }

        byte[] result = output.toByteArray();

        try
        {
            output.close();
        }
        catch (Exception e)
        {
        }
        return result;
    }

    private Tencent getTencent(Context context)
    {
        tencentApi = Tencent.createInstance(context.getString(R.string.tencent_app_id), context);
        return tencentApi;
    }

    public void shareToQq(Activity activity, ShareInfo shareInfo)
    {
        if (tencentApi == null)
        {
            tencentApi = getTencent(App.getInstance().getApplicationContext());
        }

        final Bundle bundle = new Bundle();

        bundle.putInt("req_type", 1);
        bundle.putString("title", shareInfo.title);
        bundle.putString("summary", ResUtil.formatText(shareInfo.desc));
        bundle.putString("targetUrl", shareInfo.url);
        // This may pass null if copying the asset failed.
        bundle.putString("imageLocalUrl", copyAssetToCache("share.png"));
        tencentApi.shareToQQ(activity, bundle, null);
    }

    public void copyToClipboard(Context context, ShareInfo shareInfo)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        String text = ResUtil.formatText(shareInfo.shorturl);
        // The same text serves as both the clip label and the clip content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public void shareToTimeline(ShareInfo shareInfo)
    {
        if (wxApi==null)
        {
            wxApi = getWxApi(App.getInstance().getApplicationContext());
        }

        // The scene value decides whether the same request goes to the timeline or to a chat
        // session.
        wxApi.sendReq(buildWeChatRequest(shareInfo, SendMessageToWX.Req.WXSceneTimeline));
    }

    public void shareToSession(ShareInfo shareInfo)
    {
        if (wxApi==null)
        {
            wxApi = getWxApi(App.getInstance().getApplicationContext());
        }

        wxApi.sendReq(buildWeChatRequest(shareInfo, SendMessageToWX.Req.WXSceneSession));
    }
}
