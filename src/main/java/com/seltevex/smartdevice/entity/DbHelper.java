/*
 * Wraps one xUtils DbManager for the local database with write-ahead logging turned on, and offers
 * save, delete and query helpers over it. The manager sits in a static field that only the
 * constructor fills, so getInstance or getDB must run before any instance method touches it. Each
 * helper catches DbException and prints it instead of throwing; findById then returns null, and
 * loadAll and queryForEq return an empty list. isWifiSaved builds on findById to test whether a
 * WifiRouter row exists for an SSID.
 */
package com.seltevex.smartdevice.entity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Database dao <br>
 */
public class DbHelper {

    private static DbHelper helper;

    /**
     * 数据库管理器只能有一个
     */
    private static DbManager db;

    /**
     * 初始化数据库
     */
    public DbHelper() {
        // Each construction replaces the static db; getInstance guards this so it normally happens
        // once. Version 1 is set with no upgrade listener.
        db = x.getDb(new DbManager.DaoConfig().setDbName("smartdevice.db").setDbVersion(1).setDbOpenListener(new DbManager.DbOpenListener() {
            @Override
            public void onDbOpened(DbManager db) {
                // 开启WAL
                db.getDatabase().enableWriteAheadLogging();
            }
        }));
    }

    /**
     * Synchronized so two threads making the first call cannot build two helpers and two managers.
     */
    public static synchronized DbHelper getInstance() {
        if (helper == null) {
            helper = new DbHelper();
        }
        return helper;
    }

    /**
     * Not synchronized itself, but it creates the manager only through the synchronized
     * getInstance.
     */
    public static DbManager getDB() {
        if (db == null) {
            getInstance();
        }
        return db;
    }

    /**
     * 保存Model
     *
     * @param model
     */
    public void save(Object model) {
        try {
            // saveOrUpdate matches on the id column, so saving a WifiRouter whose SSID is already
            // stored overwrites its password.
            db.saveOrUpdate(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除Model
     *
     * @param model
     */
    public <T> void delete(Object model) {
        try {
            db.delete(model);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据id (主键) 查询model
     *
     * @param clazz
     * @param id
     * @param <T>
     * @return
     */
    public <T> T findById(Class<T> clazz, String id) {
        // Stays null both when no row matches and when the query fails, so callers cannot tell
        // these apart.
        T t = null;
        try {
            t = db.findById(clazz, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 删除数据库中该bean下所有数据
     *
     * @param clazz
     * @param <T>
     */
    public <T> void deleteAll(Class<T> clazz) {
        try {
            db.delete(clazz);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取数据库中该bean下所有数据
     */
    public <T> List<T> loadAll(Class<T> clazz) {
        List<T> list = null;
        try {
            list = db.findAll(clazz);
        } catch (DbException e) {
            e.printStackTrace();
            // The empty list is only the failure fallback; on success the caller gets whatever
            // findAll returned.
            list = new ArrayList<T>();
        }

        return list;
    }

    /**
     * 根据条件查找Model
     *
     * @param clazz
     * @param field
     * @param value
     * @param <T>
     * @return
     */
    public <T> List<T> queryForEq(Class<T> clazz, String field, Object value) {
        List<T> list = null;
        try {
            // field is a column name, e.g. queryForEq(WifiRouter.class, "ssid", "home") selects
            // the rows whose ssid column equals "home".
            list = db.selector(clazz).where(field, "=", value).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            list = new ArrayList<T>();
        }
        return list;
    }

    /**
     * 判断Wifi的账号密码是否已经存在
     * @param ssid 判断条件 SSID
     * @return 是否保存
     */
    public boolean isWifiSaved(String ssid) {
        // ssid is the primary key of tb_router, so a lookup by id is a lookup by SSID.
        WifiRouter wifiRouter = findById(WifiRouter.class, ssid);
        return wifiRouter != null ? true : false;
    }

}
