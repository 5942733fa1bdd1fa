/*
 * Plain holder of a category's ids, name, key and icon bytes. It offers one call that fetches the
 * icon from the category_icon route and reports the result through an Android Handler. That call
 * is a plain NetRequest, so it keeps the default wantsLogin of false.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;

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
     * Fetches the category's icon; when it arrives it is set as the category's blob and the
     * category is sent to the handler as msg.obj. A failed fetch sends nothing, so the icon shown
     * stays as it was.
     */
    public static void getCategoryIcon(Context context, final Handler handler, final Category category) {
        RequestArgs args = new RequestArgs();
        // Only the category id is sent as an argument.
        args.put("categoryId", category.getCategoryId());
        new NetRequest(args) {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("category_icon");
            }

            @Override
            public void onSuccess(Object response) {
                // A missing icon field makes optString return an empty string, which decodes to an
                // empty byte array instead of failing. The handler then still receives the
                // category, with an empty blob.
                category.setBlob(Base64.decode(((Response) response).getData().optString("icon"),
                    Base64.DEFAULT));
                // The message has what 0 and the category as obj. The handler processes it on its
                // own thread after this callback returns.
                handler.sendMessage(handler.obtainMessage(0, category));
            }
        }.launch();
    }
}
