/*
 * Single SQLiteOpenHelper for the gamecommunity.db file. getHelper creates one instance, bound to
 * the application context, on first use. onCreate builds every table when the file is first
 * created: users, categories, modules, movements, scores, the game lists with their paging status,
 * and achievements with per-user unlocks. Each read runs one query and closes its cursor in a
 * finally block, while each write goes straight to the writable database. lockDatabase and
 * unlockDatabase wrap a batch of writes in one transaction that is always marked successful.
 */
package cn.telvebex.gamecommunity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserAchievement;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's local cache: the signed-in users, the category and module lists sent at login, and
 * the movements and scores kept until the server has them.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * One instance per process, shared by every caller.
     */
    private static DBHelper sHelper;

    private DBHelper(Context context) {
        // The schema version stays 1, so onCreate runs only when the file does not exist yet.
        super(context, "gamecommunity.db", null, 1);
    }

    /**
     * synchronized, so two threads cannot each create a helper; the application context keeps it
     * from holding on to an activity.
     */
    public static synchronized DBHelper getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new DBHelper(context.getApplicationContext());
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // user_id is UNIQUE, so saveUser's REPLACE overwrites a user's row.
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT UNIQUE, name TEXT, profile BLOB)");
        // No uniqueness on categories, so the same key can be stored twice; findCategory returns
        // the lowest _id.
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, category_id TEXT, parent_id TEXT, name TEXT, cat_key TEXT, icon BLOB)");
        db.execSQL("CREATE TABLE modules (_id INTEGER PRIMARY KEY AUTOINCREMENT, module_id TEXT, name TEXT)");
        db.execSQL("CREATE TABLE movements (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, content TEXT)");
        db.execSQL("CREATE TABLE scores (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, board TEXT, score INTEGER)");
        // These helpers use IF NOT EXISTS, unlike the tables above.
        createScreenTables(db);
        createAchievementTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteMovements() {
        getWritableDatabase().delete("movements", null, null);
    }

    public void deleteScores() {
        getWritableDatabase().delete("scores", null, null);
    }

    /**
     * Clears what belongs to the previously signed-in user.
     */
    public void deleteData(Context context) {
        // Empties users, movements and scores. Categories, modules, games, list status and
        // achievements are left as they are.
        getWritableDatabase().delete("users", null, null);
        deleteMovements();
        deleteScores();
    }

    public User getUserById(String userId) {
        // Only the profile column is read.
        Cursor c = getReadableDatabase().query("users", new String[] { "profile" }, "user_id = ?",
            new String[] { userId }, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            User u = new User();
            // The returned User carries only the profile bytes; its id and name are not set.
            u.setProfileBlob(c.getBlob(0));
            return u;
        } finally {
            c.close();
        }
    }

    public long saveUser(User user) {
        ContentValues v = new ContentValues();
        v.put("user_id", user.getUserId());
        v.put("name", user.getName());
        v.put("profile", user.getProfileBlob());
        // With REPLACE, a row with the same user_id is deleted and a new one is inserted with a
        // new _id. Returns the new row id, or -1 on error.
        return getWritableDatabase().insertWithOnConflict("users", null, v,
            SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Category getCategory(String key) {
        // Matches any parent id; the two-argument form narrows the search to one parent.
        return findCategory("cat_key = ?", new String[] { key });
    }

    public Category getCategory(String key, String parentId) {
        return findCategory("cat_key = ? AND parent_id = ?", new String[] { key, parentId });
    }

    private Category findCategory(String where, String[] args) {
        Cursor c = getReadableDatabase().query("categories",
            new String[] { "category_id", "parent_id", "name", "cat_key", "icon" }, where, args, null,
            null, "_id");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Category category = new Category();
            category.setCategoryId(c.getString(0));
            category.setParentId(c.getString(1));
            category.setName(c.getString(2));
            category.setKey(c.getString(3));
            category.setBlob(c.getBlob(4));
            return category;
        } finally {
            c.close();
        }
    }

    public void deleteCategories() {
        getWritableDatabase().delete("categories", null, null);
    }

    public long insertCategory(Category category) {
        ContentValues v = new ContentValues();
        v.put("category_id", category.getCategoryId());
        v.put("parent_id", category.getParentId());
        v.put("name", category.getName());
        v.put("cat_key", category.getKey());
        v.put("icon", category.getBlob());
        // Plain insert with no duplicate check, returning -1 on error.
        return getWritableDatabase().insert("categories", null, v);
    }

    public void deleteModules() {
        getWritableDatabase().delete("modules", null, null);
    }

    public long insertModule(Module module) {
        ContentValues v = new ContentValues();
        v.put("module_id", module.getModuleId());
        v.put("name", module.getName());
        return getWritableDatabase().insert("modules", null, v);
    }

    public void lockDatabase() {
        // Must be paired with unlockDatabase on the same thread, or the transaction stays open.
        getWritableDatabase().beginTransaction();
    }

    public void unlockDatabase() {
        // Marks success without any condition, so every write since lockDatabase is committed.
        getWritableDatabase().setTransactionSuccessful();
        getWritableDatabase().endTransaction();
    }

    // Community screens: the game lists by type and their paging status.

    private void createScreenTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS games (_id INTEGER PRIMARY KEY AUTOINCREMENT, cache_type INTEGER, game_id TEXT, name TEXT, intro TEXT, url TEXT, icon BLOB)");
        db.execSQL("CREATE TABLE IF NOT EXISTS list_status (filter_key TEXT PRIMARY KEY, current_page INTEGER, page_count INTEGER)");
    }

    public List<Game> getGames(int gameType) {
        // The type is passed as text; the INTEGER column's affinity makes it compare as a number.
        return findGames("cache_type = ?", String.valueOf(gameType));
    }

    /** The first cached game with this id, whatever list it came in. */
    public Game getGame(String gameId) {
        List<Game> games = findGames("game_id = ?", gameId);
        // Returns null when no row has this id.
        return games.isEmpty() ? null : games.get(0);
    }

    private List<Game> findGames(String where, String arg) {
        List<Game> games = new ArrayList<Game>();
        Cursor c = getReadableDatabase().query("games",
            new String[] { "_id", "cache_type", "game_id", "name", "intro", "url", "icon" }, where,
            new String[] { arg }, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // Column indexes follow the projection order above: 2 is game_id and 6 is icon.
                Game game = new Game(c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getBlob(6));
                game.setId(c.getLong(0));
                game.setCacheType(c.getInt(1));
                games.add(game);
            }
        } finally {
            c.close();
        }
        return games;
    }

    public void deleteGames(int gameType) {
        // Clears only one list type; the others stay cached.
        getWritableDatabase().delete("games", "cache_type = ?", new String[] { String.valueOf(gameType) });
    }

    public long insertGame(Game game) {
        ContentValues v = new ContentValues();
        v.put("cache_type", game.getCacheType());
        v.put("game_id", game.getGameId());
        v.put("name", game.getGameName());
        v.put("intro", game.getIntro());
        v.put("url", game.getUrl());
        v.put("icon", game.getIcon());
        return getWritableDatabase().insert("games", null, v);
    }

    /** The page last fetched and the page count of a list, or null when none is stored. */
    public int[] getListStatus(String filterKey) {
        Cursor c = getReadableDatabase().query("list_status", new String[] { "current_page", "page_count" },
            "filter_key = ?", new String[] { filterKey }, null, null, null);
        try {
            // After saveListStatus(key, 2, 5), this returns {2, 5}.
            return c.moveToFirst() ? new int[] { c.getInt(0), c.getInt(1) } : null;
        } finally {
            c.close();
        }
    }

    public void saveListStatus(String filterKey, int currentPage, int pageCount) {
        ContentValues v = new ContentValues();
        v.put("filter_key", filterKey);
        v.put("current_page", currentPage);
        v.put("page_count", pageCount);
        // filter_key is the primary key, so saving again replaces both numbers.
        getWritableDatabase().insertWithOnConflict("list_status", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteListStatus(String filterKey) {
        getWritableDatabase().delete("list_status", "filter_key = ?", new String[] { filterKey });
    }

    // Achievements: the game's achievements as fetched at login, and the ones each
    // user has unlocked.

    private void createAchievementTables(SQLiteDatabase db) {
        // achievement_id is the primary key, so saveAchievement replaces the stored type.
        db.execSQL("CREATE TABLE IF NOT EXISTS achievements (achievement_id TEXT PRIMARY KEY, type INTEGER)");
        // The UNIQUE pair allows one row per user per achievement.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_achievements (user_id TEXT, achievement_id TEXT, unlock_date TEXT, UNIQUE (user_id, achievement_id))");
    }

    public long saveAchievement(Achievement achievement) {
        ContentValues v = new ContentValues();
        v.put("achievement_id", achievement.getAchievementId());
        v.put("type", achievement.getType());
        return getWritableDatabase().insertWithOnConflict("achievements", null, v,
            SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the user's unlocks of the achievements of the given type.
     */
    public void deleteUserAchievements(String userId, int type) {
        // Only unlocks whose achievement is in the achievements table with this type are matched;
        // unlocks of achievements missing from that table stay.
        getWritableDatabase().delete("user_achievements", "user_id = ? AND achievement_id IN "
            + "(SELECT achievement_id FROM achievements WHERE type = ?)",
            new String[] { userId, String.valueOf(type) });
    }

    public UserAchievement getUserAchievement(String userId, String achievementId) {
        Cursor c = getReadableDatabase().query("user_achievements", new String[] { "unlock_date" },
            "user_id = ? AND achievement_id = ?", new String[] { userId, achievementId }, null, null,
            null);
        try {
            // The unlock date comes back as the stored string, unparsed.
            return c.moveToFirst() ? new UserAchievement(userId, achievementId, c.getString(0)) : null;
        } finally {
            c.close();
        }
    }

    public long insertUserAchievement(UserAchievement userAchievement) {
        // IGNORE keeps an existing unlock and its date, and returns -1 when the row already
        // existed.
        return getWritableDatabase().insertWithOnConflict("user_achievements", null,
            values(userAchievement), SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void saveUserAchievement(UserAchievement userAchievement) {
        // REPLACE overwrites an existing unlock, including its date.
        getWritableDatabase().insertWithOnConflict("user_achievements", null, values(userAchievement),
            SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static ContentValues values(UserAchievement userAchievement) {
        ContentValues v = new ContentValues();
        v.put("user_id", userAchievement.getUserId());
        v.put("achievement_id", userAchievement.getAchievementId());
        v.put("unlock_date", userAchievement.getUnlockDate());
        return v;
    }
}
