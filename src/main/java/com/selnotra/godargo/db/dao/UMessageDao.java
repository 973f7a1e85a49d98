/*
 * Stores and reads push message records in the SQLite table tab_umeng_msg through a helper created
 * per DAO instance. Each method opens its own database handle and closes it before returning, so
 * no connection is kept between calls. Insert, delete, update and both queries catch every
 * exception, print it and report failure as false or as an empty or partly filled list, while
 * clearFeedTable catches nothing, so its errors reach the caller. Both query methods map rows to
 * UMessageBean fields in the same column-by-column way.
 */
package com.selnotra.godargo.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.isif.alibs.utils.ALog;

import com.selnotra.godargo.bean.UMessageBean;
import com.selnotra.godargo.db.SQLiteDBHelperImp;

import java.util.ArrayList;
import java.util.List;

/**
 友盟消息
 */
public class UMessageDao {
    private SQLiteDBHelperImp helper = null;

    public UMessageDao(Context context) {
        this.helper = new SQLiteDBHelperImp(context);
    }

    public boolean insert(UMessageBean message) {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", message.id);
            values.put("title", message.title);
            values.put("ticker", message.ticker);
            values.put("text", message.text);
            values.put("after_open", message.after_open);
            values.put("url", message.url);
            values.put("display_type", message.display_type);
            values.put("g_time", message.g_time);
            values.put("open_url",message.open_url);
            values.put("isRead", message.isRead);

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so
            // success means a row was written.
            if (db.insert("tab_umeng_msg", null, values) != -1L) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return success;
    }

    public boolean delete(String whereClause, String[] whereArgs) {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();

            // True only when at least one row matched; a null whereClause removes every row in the
            // table.
            if (db.delete("tab_umeng_msg", whereClause, whereArgs) > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return success;
    }

    public boolean update(ContentValues values, String whereClause, String[] whereArgs) {
        boolean success = false;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();

            // False covers both an error and an update whose where clause matched no row.
            if (db.update("tab_umeng_msg", values, whereClause, whereArgs) > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return success;
    }

    /**
     * pageIndex counts from 1: page 3 with pageSize 20 gives offset 40 and the clause LIMIT 40 ,
     * 20, which returns rows 41 to 60 in descending g_time order.
     */
    public List<UMessageBean> queryListByLimit(int pageIndex, int pageSize) {
        int offset = (pageIndex - 1) * pageSize;
        int length = pageSize;
        StringBuffer sb = new StringBuffer();
        sb.append("select * from tab_umeng_msg");
        sb.append(" ORDER BY ");
        sb.append("g_time");
        sb.append(" DESC LIMIT ");
        sb.append(offset);
        sb.append(" , ");
        sb.append(length);

        String sql = sb.toString();

        ALog.d(sql);

        List<UMessageBean> beanList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = this.helper.getReadableDatabase();

            // The SQL text is already complete, with only the two computed ints inserted, so no
            // selection arguments are passed.
            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                UMessageBean bean = new UMessageBean();
                bean.id = cursor.getString(cursor.getColumnIndex("_id"));
                bean.title = cursor.getString(cursor.getColumnIndex("title"));
                bean.ticker = cursor.getString(cursor.getColumnIndex("ticker"));
                bean.text = cursor.getString(cursor.getColumnIndex("text"));
                bean.after_open = cursor.getString(cursor.getColumnIndex("after_open"));
                bean.url = cursor.getString(cursor.getColumnIndex("url"));
                bean.display_type = cursor.getString(cursor.getColumnIndex("display_type"));
                bean.g_time = cursor.getString(cursor.getColumnIndex("g_time"));

                bean.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                bean.open_url = cursor.getString(cursor.getColumnIndex("open_url"));

                beanList.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return beanList;
    }

    public List<UMessageBean> queryList() {
        List<UMessageBean> beanList = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            db = this.helper.getReadableDatabase();

            // Asking for "*" with no selection, grouping, ordering or limit returns every row, in
            // whatever order SQLite produces.
            Cursor cursor = db.query(false, "tab_umeng_msg", new String[]{"*"}, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                UMessageBean bean = new UMessageBean();
                bean.id = cursor.getString(cursor.getColumnIndex("_id"));
                bean.title = cursor.getString(cursor.getColumnIndex("title"));
                bean.ticker = cursor.getString(cursor.getColumnIndex("ticker"));
                bean.text = cursor.getString(cursor.getColumnIndex("text"));
                bean.after_open = cursor.getString(cursor.getColumnIndex("after_open"));
                bean.url = cursor.getString(cursor.getColumnIndex("url"));
                bean.display_type = cursor.getString(cursor.getColumnIndex("display_type"));
                bean.g_time = cursor.getString(cursor.getColumnIndex("g_time"));

                bean.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                bean.open_url = cursor.getString(cursor.getColumnIndex("open_url"));

                beanList.add(bean);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return beanList;
    }

    public void clearFeedTable() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Deleting rows leaves the table's AUTOINCREMENT counter untouched, which is why revertSeq
        // runs next.
        db.execSQL("DELETE FROM tab_umeng_msg;");

        revertSeq();

        db.close();
    }


    private void revertSeq() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // sqlite_sequence holds the last AUTOINCREMENT value for each table, so setting it to 0
        // makes the next inserted row start again at id 1.
        String sql = "update sqlite_sequence set seq=0 where name='tab_umeng_msg'";
        db.execSQL(sql);
        db.close();
    }
}
