/*
 * Reads an ad reply into a list of AdRecord entries, each with a picture address, link, title and
 * iscert value. It sends the GET_AD request, with an AdQuery type as its body, through a new
 * NetworkProxy bound to the caller's handler.
 */
package unnamed;

import com.renvevan.stock.mode.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

public class AdListRes extends BaseRes
{

    public static class AdQuery implements Serializable
    {

        public String type;
    }

    public static class AdRecord implements Serializable
    {

        public int iscert;
        public String pic; // 图片地址
        public String link;
        public String title; // 标题
    }

    public ArrayList<AdRecord> records;

    public static void requestAd(AdQuery req, NetworkProxy.ResultHandler handle)
    {
        NetworkProxy proxy = new NetworkProxy(handle);
        proxy.requestWithClass(RequestType.GET_AD, req, AdListRes.class, 0, false);
    }
}
