/*
 * Part of the plain community-server stand-in (see CommunityServer): scores, challenges and
 * achievements, kept in memory per user. Not the carrier's server.
 */
package cn.telvebex.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScoreService {

    /** The challenges this game offers: id and number of crosses (stages), played in order. */
    static final Map<String, Integer> CHALLENGES = new LinkedHashMap<>();
    /** The game's achievements: id and name. */
    static final Map<String, String> ACHIEVEMENTS = new LinkedHashMap<>();
    static {
        CHALLENGES.put("1", 3);
        CHALLENGES.put("2", 1);
        ACHIEVEMENTS.put("1", "初次消除");
        ACHIEVEMENTS.put("2", "连消高手");
        ACHIEVEMENTS.put("3", "全部通关");
    }
    private static final int RANK_SIZE = 10;

    private final CommunityServer server;
    /** leaderboard id -> user id -> best score */
    private final Map<String, Map<String, Long>> boards = new HashMap<>();
    /** user id -> challenge id -> cross id -> best score */
    private final Map<String, Map<String, Map<String, Long>>> challengeScores = new HashMap<>();
    /** user id -> ended challenge ids */
    private final Map<String, Set<String>> ended = new HashMap<>();
    /** user id -> achievement id -> unlock date */
    private final Map<String, Map<String, String>> unlocked = new HashMap<>();

    private ScoreService(CommunityServer server) {
        this.server = server;
    }

    public static void register(CommunityServer server) {
        ScoreService s = new ScoreService(server);
        server.on("score_submit", s::submitScore);
        server.on("challenge_submit", s::submitChallenge);
        server.on("challenge_end", s::endChallenge);
        server.on("achievements", s::achievements);
        server.on("achievement_unlock", s::unlock);
    }

    private static long number(CommunityServer.Call call, String key) {
        try {
            return Long.parseLong(call.arg(key));
        } catch (NumberFormatException e) {
            throw new CommunityServer.Fail(400, key + " is not a number");
        }
    }

    private synchronized JSONObject submitScore(CommunityServer.Call call) throws Exception {
        String userId = call.user().userId;
        String board = call.arg("leaderboardId");
        long score = number(call, "score");
        if (board == null) {
            throw new CommunityServer.Fail(400, "no leaderboardId");
        }
        Map<String, Long> best = boards.computeIfAbsent(board, k -> new HashMap<>());
        Long old = best.get(userId);
        boolean record = old == null || score > old;
        if (record) {
            best.put(userId, score);
        }
        List<Map.Entry<String, Long>> ranked = new ArrayList<>(best.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JSONArray list = new JSONArray();
        JSONObject mine = null;
        for (int i = 0; i < ranked.size(); i++) {
            Map.Entry<String, Long> e = ranked.get(i);
            JSONObject entry = new JSONObject().put("rank", i + 1)
                    .put("userName", server.findAccount(e.getKey()).name).put("score", e.getValue());
            if (i < RANK_SIZE) {
                list.put(entry);
            }
            if (e.getKey().equals(userId)) {
                mine = entry;
            }
        }
        String message = record ? "成绩 " + score + " 已提交，新纪录！"
                : "成绩 " + score + " 已提交，最好成绩仍是 " + old;
        return new JSONObject().put("message", message).put("rankList", list).put("myScore", mine);
    }

    private Integer challenge(String userId, String challengeId) {
        Integer crosses = challengeId == null ? null : CHALLENGES.get(challengeId);
        if (crosses == null) {
            throw new CommunityServer.Fail(404, "没有这个挑战");
        }
        if (ended.computeIfAbsent(userId, k -> new HashSet<>()).contains(challengeId)) {
            throw new CommunityServer.Fail(409, "挑战已经结束");
        }
        return crosses;
    }

    /** Records the score for a cross; a challenge with a further cross answers it as the follow-up. */
    private synchronized JSONObject submitChallenge(CommunityServer.Call call) throws Exception {
        String userId = call.user().userId;
        String challengeId = call.arg("challengeId");
        int crosses = challenge(userId, challengeId);
        String crossArg = call.arg("challengeCrossId");
        int cross;
        try {
            cross = crossArg == null ? 1 : Integer.parseInt(crossArg);
        } catch (NumberFormatException e) {
            cross = 0;
        }
        if (cross < 1 || cross > crosses) {
            throw new CommunityServer.Fail(404, "没有这一关");
        }
        long score = number(call, "challenge_score");
        Map<String, Long> best = challengeScores.computeIfAbsent(userId, k -> new HashMap<>())
                .computeIfAbsent(challengeId, k -> new HashMap<>());
        best.merge(String.valueOf(cross), score, Math::max);
        JSONObject answer = new JSONObject();
        if (cross < crosses) {
            answer.put("message", "第" + cross + "关成绩 " + score + " 已记录，继续挑战第" + (cross + 1) + "关吗？");
            answer.put("challenge", new JSONObject().put("challengeId", challengeId)
                    .put("challengeCrossId", String.valueOf(cross + 1)));
        } else {
            ended.get(userId).add(challengeId);
            answer.put("message", "挑战完成，成绩 " + score + " 已记录");
        }
        return answer;
    }

    private synchronized JSONObject endChallenge(CommunityServer.Call call) throws Exception {
        String userId = call.user().userId;
        String challengeId = call.arg("challengeId");
        challenge(userId, challengeId);
        ended.get(userId).add(challengeId);
        return new JSONObject().put("message", "挑战已结束");
    }

    private synchronized JSONObject achievements(CommunityServer.Call call) throws Exception {
        call.user(); // signed-in callers only
        String userId = call.arg("userId");
        if (userId == null || server.findAccount(userId) == null) {
            throw new CommunityServer.Fail(404, "没有这个用户");
        }
        Map<String, String> dates = unlocked.getOrDefault(userId, new HashMap<>());
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> a : ACHIEVEMENTS.entrySet()) {
            list.put(new JSONObject().put("achievementId", a.getKey()).put("name", a.getValue())
                    .put("unlocked", dates.containsKey(a.getKey()))
                    .put("unlockDate", dates.getOrDefault(a.getKey(), "")));
        }
        return new JSONObject().put("achievements", list);
    }

    private synchronized JSONObject unlock(CommunityServer.Call call) throws Exception {
        String userId = call.user().userId;
        String id = call.arg("achievementId");
        String name = id == null ? null : ACHIEVEMENTS.get(id);
        if (name == null) {
            throw new CommunityServer.Fail(404, "没有这个成就");
        }
        Map<String, String> dates = unlocked.computeIfAbsent(userId, k -> new HashMap<>());
        if (dates.containsKey(id)) {
            return new JSONObject().put("message", "成就「" + name + "」早已解锁");
        }
        dates.put(id, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        return new JSONObject().put("message", "解锁成就「" + name + "」");
    }
}
