package cn.telvebex.gamecommunity.resource;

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
}
