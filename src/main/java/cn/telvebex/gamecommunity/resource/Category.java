package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import cn.telvebex.gamecommunity.utility.Const;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Category {

    private String mCategoryId;
    private String mParentId;
    private String mName;
    private String mKey;
    private byte[] mBlob;

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public byte[] getBlob() {
        return mBlob;
    }

    public void setBlob(byte[] blob) {
        mBlob = blob;
    }

    /**
     * Fetches the category's icon on the calling (worker) thread; when it arrives it is set as the
     * category's blob and the category is sent to the handler as msg.obj. A failed fetch sends
     * nothing, so the icon shown stays as it was.
     */
    public static void getCategoryIcon(Context context, Handler handler, Category category) {
        try {
            URL url = new URL(System.getProperty("gc.server", Const.BASE_SERVER_URL) + "/category_icon?categoryId="
                + URLEncoder.encode(category.getCategoryId(), Const.DEFAULT_CHAR_CODE));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject data = new JSONObject(body.toString(Const.DEFAULT_CHAR_CODE));
            category.setBlob(Base64.decode(data.getString("icon"), Base64.DEFAULT));
            handler.sendMessage(handler.obtainMessage(0, category));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
