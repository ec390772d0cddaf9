/*
 * Stores post drafts and recent search terms in a local SQLite database opened through
 * SparkDBHelper. Each method gets its own handle from the helper and closes it before returning,
 * so no connection is held between calls and callers need no open or close step. Drafts live in
 * post_drafts, keyed by the text drafts_id and tied to a user_id. Search terms live in
 * search_records, keyed by the integer _id and carrying content, type and user_id. Reads map each
 * cursor row into a new model object by column name.
 */
package com.branovo.spark.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branovo.spark.model.DraftsModel;
import com.branovo.spark.model.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class SparkDB {

    private SparkDBHelper helper;

    public SparkDB(Context context) {
        helper = new SparkDBHelper(context);
    }

    /**
     * 根据用户id查询草稿列表
     * @param user_id 用户id
     */
    public List<DraftsModel> getDrafts(int user_id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<DraftsModel> list = new ArrayList<>();
        // Rows come back newest first by the date column and only for the given user; the result
        // is an empty list when none match.
        Cursor c = db.rawQuery("select * from post_drafts where user_id="+user_id+" ORDER BY date DESC", null);
        while (c.moveToNext()) {
            DraftsModel draftsModel = new DraftsModel();
            draftsModel._id = c.getInt(c.getColumnIndex("_id"));
            draftsModel.drafts_id = c.getString(c.getColumnIndex("drafts_id"));
            draftsModel.title = c.getString(c.getColumnIndex("title"));
            draftsModel.source = c.getInt(c.getColumnIndex("source"));
            draftsModel.interestJson = c.getString(c.getColumnIndex("interestjson"));
            draftsModel.postJson = c.getString(c.getColumnIndex("postjson"));
            draftsModel.description = c.getString(c.getColumnIndex("description"));
            draftsModel.date = c.getString(c.getColumnIndex("date"));
            draftsModel.show_type = c.getInt(c.getColumnIndex("show_type"));
            list.add(draftsModel);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * 根据草稿id查询草稿
     * @param drafts_id 草稿id
     */
    public DraftsModel getDraftsById(String drafts_id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // With no matching row the caller gets this blank model with default field values, not
        // null. Only the first row is read, and description and date are not filled here.
        DraftsModel draftsModel = new DraftsModel();
        Cursor c = db.rawQuery("select * from post_drafts where drafts_id = ?",new  String[]{drafts_id});
        if (c.moveToNext()) {
            draftsModel._id = c.getInt(c.getColumnIndex("_id"));
            draftsModel.drafts_id = c.getString(c.getColumnIndex("drafts_id"));
            draftsModel.title = c.getString(c.getColumnIndex("title"));
            draftsModel.source = c.getInt(c.getColumnIndex("source"));
            draftsModel.interestJson = c.getString(c.getColumnIndex("interestjson"));
            draftsModel.postJson = c.getString(c.getColumnIndex("postjson"));
            draftsModel.show_type = c.getInt(c.getColumnIndex("show_type"));
        }
        c.close();
        db.close();
        return draftsModel;
    }

    /**
     * 根据显示的类型查询草稿
     */
    public List<DraftsModel> getDraftsByType(int type,int userID) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<DraftsModel> list = new ArrayList<>();
        // Both numbers are passed as string arguments, and no ordering is requested, unlike
        // getDrafts.
        Cursor c = db.rawQuery("select * from post_drafts where show_type = ? and user_id=?", new String[]{type+"",userID+""});
        while (c.moveToNext()) {
            DraftsModel draftsModel = new DraftsModel();
            draftsModel._id = c.getInt(c.getColumnIndex("_id"));
            draftsModel.drafts_id = c.getString(c.getColumnIndex("drafts_id"));
            draftsModel.title = c.getString(c.getColumnIndex("title"));
            draftsModel.source = c.getInt(c.getColumnIndex("source"));
            draftsModel.interestJson = c.getString(c.getColumnIndex("interestjson"));
            draftsModel.postJson = c.getString(c.getColumnIndex("postjson"));
            draftsModel.show_type = c.getInt(c.getColumnIndex("show_type"));
            list.add(draftsModel);
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * 添加草稿
     * @param draftsModel 草稿对象
     */
    public void addDrafts(DraftsModel draftsModel) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Acts as insert-or-update: an existing row with the same drafts_id is overwritten,
        // otherwise a new row is created.
        Cursor c = db.rawQuery("select * from post_drafts where drafts_id = ?", new String[]{draftsModel.drafts_id});
        if (c.moveToNext()) {
            // An update sets date to the device's local current time, which getDrafts sorts by;
            // the stored user_id is left unchanged.
            db.execSQL("update post_drafts set title=?,description=?,source=?,interestjson=?,postjson=?,show_type =?,date=datetime('now','localtime') where drafts_id=?",
                    new Object[]{draftsModel.title, draftsModel.description, draftsModel.source, draftsModel.interestJson, draftsModel.postJson,draftsModel.show_type, draftsModel.drafts_id});
        } else {
            // Only the insert writes user_id; date is not given here, so it takes whatever value
            // the table assigns.
            db.execSQL("insert into post_drafts (title,description,source,interestjson,postjson,drafts_id,user_id,show_type) values(?,?,?,?,?,?,?,?)", new Object[]{draftsModel.title, draftsModel.description, draftsModel.source, draftsModel.interestJson, draftsModel.postJson, draftsModel.drafts_id,draftsModel.user_id,draftsModel.show_type});
        }
        c.close();
        db.close();
    }

    /**
     * 删除草稿
     *
     * @param drafts_id 草稿id
     */
    public void  delDrafts(String drafts_id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Errors from the delete are printed and swallowed, and the finally block closes the
        // database in either case; an unknown id simply deletes nothing.
        try {
            db.execSQL("delete from post_drafts where drafts_id=?", new Object[]{drafts_id});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

    }

    /**
     * 更新草稿
     *
     * @param draftsModel 草稿箱对象
     */
    public void updateDrafts(DraftsModel draftsModel) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Unlike addDrafts, a drafts_id with no row makes this change nothing rather than
        // inserting.
        db.execSQL("update post_drafts set title=?,description=?,source=?,interestjson=?,postjson=?,show_type =?,date=datetime('now','localtime') where drafts_id=?",
                new Object[]{draftsModel.title, draftsModel.description, draftsModel.source, draftsModel.interestJson, draftsModel.postJson, draftsModel.show_type, draftsModel.drafts_id});
        db.close();
    }

    /**
     * 查询最近搜索对象
     *
     * @param nType 搜索对象类型
     */
    public List<SearchItem> getSearchReconds(int nType, int user_id) {
           SQLiteDatabase db = helper.getWritableDatabase();
           List<SearchItem> list = new ArrayList<>();
           // Only the given type and user are returned, with the highest _id first.
           Cursor c = db.rawQuery("select * from search_records where type = ? and user_id = ? ORDER BY _id DESC", new String[]{nType+"",user_id+""});
           while (c.moveToNext()) {
               SearchItem searchItem = new SearchItem();
               searchItem._id = c.getInt(c.getColumnIndex("_id"));
               searchItem.content = c.getString(c.getColumnIndex("content"));
               searchItem.type = c.getInt(c.getColumnIndex("type"));
               list.add(searchItem);
           }
           c.close();
           db.close();
           return list;
    }

    /**
     * 添加搜索记录
     *
     * @param item 搜索实体类
     */
    public void addSearchRecond(SearchItem item) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = db.rawQuery("select * from search_records where user_id = ? and content = ? and type = ?", new String[]{item.user_id+"", item.content, item.type+""});
        //如果数据库中存在，先删除
        if (c.moveToNext()) {
            // The _id is read while the cursor is still open, since the cursor is closed only
            // after the insert.
            db.execSQL("delete from search_records where _id=?", new Object[]{c.getInt(c.getColumnIndex("_id"))});
        }
        db.execSQL("insert into search_records (content,type,user_id) values(?,?,?)", new Object[]{item.content, item.type, item.user_id});
        c.close();
        db.close();
    }

    /**
     * 删除搜索记录
     *
     * @param _id 数据id
     */
    public void delSearchRecond(int _id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes the single row with this _id; an unknown id changes nothing.
        db.execSQL("delete from search_records where _id=?", new Object[]{_id});
        db.close();
    }

    /**
     * 删除所有搜索记录
    */
    public void deleteAllSerchRecord(){
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause removes every row, for all users and types.
        db.delete("search_records",null,null);
        db.close();
    }

    /**
     * 清空user表数据
     */
    public void delete() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Clears the user table, which no other method in this class reads or writes.
        db.execSQL("delete from user");
        db.close();
    }

}
