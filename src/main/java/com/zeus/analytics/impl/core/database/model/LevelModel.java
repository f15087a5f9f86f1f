/*
 * Holds one row of the level table: a level id, a scene, how many times the level has been
 * entered, its state, and a record time. Setters fill it, and toContentValues turns it into a
 * column map that leaves the id out.
 */
package com.zeus.analytics.impl.core.database.model;

import android.content.ContentValues;

/**
 * @desc : 关卡数据表
 */
public class LevelModel {

    /**
     * Values for levelState: 0 when a level starts, 1 when finished, -1 when failed and -2 when
     * given up. setLevelState accepts any int and does not check it against these.
     */
    public static final int STATE_START = 0;
    public static final int STATE_FINISH = 1;
    public static final int STATE_FAILED = -1;
    public static final int STATE_GIVE_UP = -2;

    public static final String TABLE_NAME = "zeus_level_info";
    public static final String ID = "_id";
    public static final String LEVEL_ID = "level_id";//关卡ID
    public static final String SCENE = "scene";//场景
    public static final String LEVEL_COUNT = "level_count";//第几次进入该关卡
    public static final String LEVEL_STATE = "level_state";//关卡状态
    public static final String TIMESTAMP = "timestamp";//记录时间戳

    private int id;
    private String levelId;
    /**
     * Starts as an empty string, so the scene column gets a value even if setScene is never called
     * (a null passed to setScene is kept).
     */
    private String scene = "";
    private int levelCount;
    private int levelState;
    private long timestamp;

    public LevelModel() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLevelId() {
        return levelId;
    }

    public void setLevelId(String levelId) {
        this.levelId = levelId;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public void setLevelCount(int levelCount) {
        this.levelCount = levelCount;
    }

    public int getLevelState() {
        return levelState;
    }

    public void setLevelState(int levelState) {
        this.levelState = levelState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A zero timestamp becomes the current time and is written back to the field, so repeat calls
     * give one stable time.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(LEVEL_ID, levelId);
        contentValues.put(SCENE, scene);
        contentValues.put(LEVEL_COUNT, levelCount);
        contentValues.put(LEVEL_STATE, levelState);
        if (timestamp == 0) {
            this.timestamp = System.currentTimeMillis();
        }
        contentValues.put(TIMESTAMP, timestamp);
        return contentValues;
    }

}
