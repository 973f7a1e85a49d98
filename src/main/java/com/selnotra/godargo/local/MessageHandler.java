/*
 * Static helpers over the user-message table, each opening its own UMessageDao from the given
 * Context, so callers need no DAO setup and no state is kept between calls.
 */
package com.selnotra.godargo.local;

import android.content.ContentValues;
import android.content.Context;

import com.selnotra.godargo.bean.UMessageBean;
import com.selnotra.godargo.db.dao.UMessageDao;

import java.util.List;

public class MessageHandler{
    public static void insertMessage(Context context,UMessageBean message){
        UMessageDao dao=new UMessageDao(context);
        dao.insert(message);
    }

    public static void markRead(Context context,String msgId){
        UMessageDao dao=new UMessageDao(context);
        ContentValues values=new ContentValues();
        values.put("isRead",1);
        // Only rows whose _id matches msgId get isRead set to 1, through the bound placeholder.
        dao.update(values,"_id=?",new String[]{msgId});
    }

    public static List<UMessageBean> queryAll(Context context){
        UMessageDao dao=new UMessageDao(context);
        return dao.queryList();
    }

    public static List<UMessageBean> queryLimit(Context context,int pageIndex,int pageSize){

        UMessageDao dao=new UMessageDao(context);
        // pageIndex and pageSize go straight to the DAO unchanged.
        return dao.queryListByLimit(pageIndex,pageSize);
    }
}
