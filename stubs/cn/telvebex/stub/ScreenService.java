/*
 * Part of the plain community-server stand-in (see CommunityServer): the routes of the community
 * screens. Category icons, the personal settings of each user, the game lists by type, shares to
 * the community and to Sina Weibo (recorded in shares), and password change. In memory only.
 */
package cn.telvebex.stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenService {

    /** type (0 hot, 1 recommended), game id, name, introduction, icon colour */
    private static final String[][] GAMES = {
        { "0", "1001", "连连看", "消除相同的图块，考验眼力。", "E53935" },
        { "0", "1002", "泡泡龙", "三个同色泡泡相连就会落下。", "1E88E5" },
        { "0", "1003", "俄罗斯方块", "排满一行即可消除。", "43A047" },
        { "1", "2001", "五子棋", "先连成五子者胜。", "6D4C41" },
        { "1", "2002", "中国象棋", "楚河汉界，运筹帷幄。", "FB8C00" } };

    /** setting id, name, value for a new user */
    private static final String[][] CONFIGS = {
        { "1", "接收好友消息", "1" }, { "2", "允许他人查看我的资料", "1" }, { "3", "接收挑战邀请", "0" } };

    /** Each share sent: "community" or "sina", user id, game id, text. */
    public static final List<String> shares = Collections.synchronizedList(new ArrayList<String>());

    private static final Map<String, Map<String, Integer>> sConfigs = new HashMap<String, Map<String, Integer>>();

    public static void register(CommunityServer server) {
        shares.clear();
        sConfigs.clear();
        server.on("category_icon", call -> new JSONObject().put("icon",
            icon(Color.getHSBColor(Integer.parseInt(call.arg("categoryId")) / 7f, 0.7f, 0.9f))));
        server.on("config_list", call -> {
            Map<String, Integer> values = configsOf(call.user().userId);
            JSONArray configs = new JSONArray();
            for (String[] c : CONFIGS) {
                configs.put(new JSONObject().put("configId", c[0]).put("name", c[1]).put("value", values.get(c[0])));
            }
            return new JSONObject().put("configs", configs);
        });
        server.on("config_update", call -> {
            Map<String, Integer> values = configsOf(call.user().userId);
            if (!values.containsKey(call.arg("configId"))) {
                throw new CommunityServer.Fail(404, "没有这项设置");
            }
            values.put(call.arg("configId"), Integer.parseInt(call.arg("value")));
            return new JSONObject().put("message", "设置已保存");
        });
        server.on("game_list", call -> {
            JSONArray games = new JSONArray();
            for (String[] g : GAMES) {
                if (g[0].equals(call.arg("type"))) {
                    games.put(new JSONObject().put("gameId", g[1]).put("gameName", g[2]).put("intro", g[3])
                        .put("url", "http://gmc.example/game/" + g[1]).put("icon", icon(new Color(Integer.parseInt(g[4], 16)))));
                }
            }
            return new JSONObject().put("games", games).put("page", 1).put("pageCount", 1);
        });
        server.on("share", call -> {
            shares.add("community " + call.user().userId + " " + call.arg("gameId") + " " + call.arg("content"));
            return new JSONObject().put("message", "分享成功");
        });
        server.on("share_sina", call -> {
            String userId = call.user().userId;
            // Any non-empty account and password pass here, and nothing is posted to Sina Weibo,
            // which checks the account itself; the share is only added to shares.
            if (isEmpty(call.arg("account")) || isEmpty(call.arg("password"))) {
                throw new CommunityServer.Fail(401, "新浪微博帐号或密码错误");
            }
            shares.add("sina " + userId + " " + call.arg("gameId") + " " + call.arg("content"));
            return new JSONObject().put("message", "已分享到新浪微博");
        });
        server.on("password_change", call -> {
            CommunityServer.Account a = call.user();
            if (!Objects.equals(a.password, call.arg("old_pwd"))) {
                throw new CommunityServer.Fail(400, "原密码错误");
            }
            a.password = call.arg("new_pwd");
            return new JSONObject().put("message", "密码修改成功");
        });
    }

    private static Map<String, Integer> configsOf(String userId) {
        Map<String, Integer> values = sConfigs.get(userId);
        if (values == null) {
            values = new HashMap<String, Integer>();
            for (String[] c : CONFIGS) {
                values.put(c[0], Integer.valueOf(c[2]));
            }
            sConfigs.put(userId, values);
        }
        return values;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A 48x48 PNG of one colour, as base64. */
    private static String icon(Color color) throws Exception {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
