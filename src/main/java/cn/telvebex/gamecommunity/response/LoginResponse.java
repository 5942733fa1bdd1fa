/*
 * Reads a sign-in answer through getters that build fresh objects on every call. getUser converts
 * the "user" object, getCategoryVersion returns the version (0 when absent), and getCategories and
 * getModules turn their arrays into lists. A missing array gives an empty list, and each missing
 * field inside an entry becomes an empty string.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A sign-in answer: the user, and the category and module lists with their version.
 */
public class LoginResponse extends Response {

    /**
     * Package-private, so it is created by Response.parse, which picks this type when the answer
     * has a "user" key.
     */
    LoginResponse(JSONObject data) {
        super(data);
    }

    public User getUser() {
        return User.fromJson(getData().optJSONObject("user"));
    }

    public int getCategoryVersion() {
        return getData().optInt("categoryVersion");
    }

    public List<Category> getCategories() {
        List<Category> list = new ArrayList<Category>();
        JSONArray array = getData().optJSONArray("categories");
        // Checking for null in the loop condition turns a missing categories array into an empty
        // list instead of an exception.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            Category c = new Category();
            c.setCategoryId(o.optString("categoryId"));
            c.setParentId(o.optString("parentId"));
            c.setName(o.optString("name"));
            c.setKey(o.optString("key"));
            list.add(c);
        }
        return list;
    }

    public List<Module> getModules() {
        List<Module> list = new ArrayList<Module>();
        JSONArray array = getData().optJSONArray("modules");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            list.add(new Module(o.optString("moduleId"), o.optString("name")));
        }
        return list;
    }
}
