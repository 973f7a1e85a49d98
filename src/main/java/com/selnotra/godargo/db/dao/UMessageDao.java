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

    public boolean insert(UMessageBean rssFeedBean) {
        boolean bool = false;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("id", rssFeedBean.id);
            values.put("title", rssFeedBean.title);
            values.put("ticker", rssFeedBean.ticker);
            values.put("text", rssFeedBean.text);
            values.put("after_open", rssFeedBean.after_open);
            values.put("url", rssFeedBean.url);
            values.put("display_type", rssFeedBean.display_type);
            values.put("g_time", rssFeedBean.g_time);
            values.put("open_url",rssFeedBean.open_url);
            values.put("isRead", rssFeedBean.isRead);

            if (db.insert("tab_umeng_msg", null, values) != -1L) {
                bool = true;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bool;
    }

    public boolean delete(String whereClause, String[] whereArgs) {
        boolean bool = false;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();

            if (db.delete("tab_umeng_msg", whereClause, whereArgs) > 0) {
                bool = true;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bool;
    }

    public boolean update(ContentValues values, String whereClause, String[] whereArgs) {
        boolean bool = false;
        SQLiteDatabase db = null;
        try {
            db = this.helper.getWritableDatabase();

            if (db.update("tab_umeng_msg", values, whereClause, whereArgs) > 0) {
                bool = true;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return bool;
    }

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

            Cursor cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                UMessageBean b2 = new UMessageBean();
                b2.id = cursor.getString(cursor.getColumnIndex("_id"));
                b2.title = cursor.getString(cursor.getColumnIndex("title"));
                b2.ticker = cursor.getString(cursor.getColumnIndex("ticker"));
                b2.text = cursor.getString(cursor.getColumnIndex("text"));
                b2.after_open = cursor.getString(cursor.getColumnIndex("after_open"));
                b2.url = cursor.getString(cursor.getColumnIndex("url"));
                b2.display_type = cursor.getString(cursor.getColumnIndex("display_type"));
                b2.g_time = cursor.getString(cursor.getColumnIndex("g_time"));

                b2.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                b2.open_url = cursor.getString(cursor.getColumnIndex("open_url"));

                beanList.add(b2);
            }
            cursor.close();
        } catch (Exception localException) {
            localException.printStackTrace();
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

            Cursor cursor = db.query(false, "tab_umeng_msg", new String[]{"*"}, null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                UMessageBean b2 = new UMessageBean();
                b2.id = cursor.getString(cursor.getColumnIndex("_id"));
                b2.title = cursor.getString(cursor.getColumnIndex("title"));
                b2.ticker = cursor.getString(cursor.getColumnIndex("ticker"));
                b2.text = cursor.getString(cursor.getColumnIndex("text"));
                b2.after_open = cursor.getString(cursor.getColumnIndex("after_open"));
                b2.url = cursor.getString(cursor.getColumnIndex("url"));
                b2.display_type = cursor.getString(cursor.getColumnIndex("display_type"));
                b2.g_time = cursor.getString(cursor.getColumnIndex("g_time"));

                b2.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                b2.open_url = cursor.getString(cursor.getColumnIndex("open_url"));

                beanList.add(b2);
            }
            cursor.close();
        } catch (Exception localException) {
            localException.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return beanList;
    }

    public void clearFeedTable() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.execSQL("DELETE FROM tab_umeng_msg;");

        revertSeq();

        db.close();
    }


    private void revertSeq() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        String sql = "update sqlite_sequence set seq=0 where name='tab_umeng_msg'";
        db.execSQL(sql);
        db.close();
    }
}
