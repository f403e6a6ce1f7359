/*
 * Reads a three-level category tree from the bundled SQLite database novin.db and maps its rows
 * into CategoryList objects. The levels are the tables maincategory, category and subcategory, and
 * each row's ParentID holds the ID of its parent row one level up. Every returned item records its
 * source table name, so a caller can pass an item's ID and table back into getItemByID or getlist
 * to move down the tree. Each method opens a readable database and closes its own cursors, and
 * none of them writes.
 */
package caldedex.ir.caldedex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;

public class MyDatabase extends SQLiteAssetHelper {
    public MyDatabase(Context context) {
        // SQLiteAssetHelper copies novin.db from the app's assets the first time it is opened, and
        // 4 is the database version it checks against.
        super(context, "novin.db", null, 4);
    }

    @SuppressLint("Range")
    public ArrayList<CategoryList> SearchCategory(String Query) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String name;

        ArrayList<CategoryList> mainslist = new ArrayList<>();

        sqLiteQueryBuilder.setTables("maincategory");
        Cursor cursormain = sqLiteQueryBuilder.query(sqLiteDatabase, null, null, null, null, null,
                null);
        if (cursormain.moveToFirst()) {
            while (cursormain.isAfterLast() == false) {
                name = cursormain.getString(cursormain.getColumnIndex("Title"));
                // String.contains is a case-sensitive substring test, and an empty Query matches
                // every title.
                if (name.contains(Query)) {
                    final CategoryList categoryList = new CategoryList();
                    categoryList.setID(cursormain.getString(cursormain.getColumnIndex("ID")));
                    categoryList.setTitle(name);
                    categoryList.setParentID(cursormain.getString(cursormain.getColumnIndex("ParentID")));
                    categoryList.setTableName("maincategory");
                    mainslist.add(categoryList);
                }
                cursormain.moveToNext();
            }
        }

        sqLiteQueryBuilder.setTables("category");
        Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                name = cursor.getString(cursor.getColumnIndex("Title"));
                if (name.contains(Query)) {
                    final CategoryList categoryList = new CategoryList();
                    categoryList.setID(cursor.getString(cursor.getColumnIndex("ID")));
                    categoryList.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
                    // Rescans every main row for the one whose ID equals this category's ParentID,
                    // and on a match the title becomes "parent --> name". If nothing matches,
                    // setTitle is never called for this item.
                    if (cursormain.moveToFirst()) {
                        while (cursormain.isAfterLast() == false) {
                            if (categoryList.getParentID().equals(cursormain.getString(cursormain.getColumnIndex("ID")))) {
                                categoryList.setTitle(cursormain.getString(cursormain.getColumnIndex("Title")) + " --> " + name);
                            }
                            cursormain.moveToNext();
                        }
                    }
                    categoryList.setTableName("category");
                    mainslist.add(categoryList);
                }
                cursor.moveToNext();
            }
        }

        sqLiteQueryBuilder.setTables("subcategory");
        // Wrapping Query in % on both sides makes LIKE a substring match too. Unlike contains
        // above, SQLite's LIKE ignores case for ASCII letters, and any % or _ inside Query still
        // act as wildcards.
        String WHERE = "Title LIKE ?";
        Cursor cursor_subcategory = sqLiteQueryBuilder.query(sqLiteDatabase, null, WHERE,
                new String[]{"%" + Query + "%"}, null, null,
                null);
        if (cursor_subcategory.moveToFirst()) {
            while (cursor_subcategory.isAfterLast() == false) {
                final CategoryList categoryList = new CategoryList();
                categoryList.setID(cursor_subcategory.getString(cursor_subcategory.getColumnIndex("ID")));
                categoryList.setParentID(cursor_subcategory.getString(cursor_subcategory.getColumnIndex("ParentID")));
                // For each subcategory, finds its parent in the category cursor and then that
                // category's parent in the main cursor. The add below sits inside this if, so
                // subcategory hits are added only when the category table has at least one row.
                if (cursor.moveToFirst()) {
                    while (cursor.isAfterLast() == false) {
                        if (categoryList.getParentID().equals(cursor.getString(cursor.getColumnIndex("ID")))) {
                            name = cursor.getString(cursor.getColumnIndex("Title"));
                            if (cursormain.moveToFirst()) {
                                while (cursormain.isAfterLast() == false) {
                                    if (cursor.getString(cursor.getColumnIndex("ParentID")).equals(cursormain.getString(cursormain.getColumnIndex("ID")))) {
                                        categoryList.setTitle(cursormain.getString(cursormain.getColumnIndex("Title")) + " --> " + name + " --> " + cursor_subcategory.getString(cursor_subcategory.getColumnIndex("Title")));
                                    }
                                    cursormain.moveToNext();
                                }
                            }
                        }
                        cursor.moveToNext();
                    }
                    categoryList.setTableName("subcategory");
                    mainslist.add(categoryList);
                }
                cursor_subcategory.moveToNext();
            }
        }
        // The first two cursors stay open until here because the later passes reuse them for title
        // lookups.
        cursormain.close();
        cursor.close();
        cursor_subcategory.close();
        return mainslist;
    }

    @SuppressLint("Range")
    public CategoryList getItemByID(String id, String tablename) {
        Cursor cursor = null;
        CategoryList categoryList;
        try {
            SQLiteDatabase sqLiteDatabase = getReadableDatabase();
            SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
            categoryList = new CategoryList();
            sqLiteQueryBuilder.setTables(tablename);
            cursor = sqLiteQueryBuilder.query(sqLiteDatabase, null, "ID=?", new String[]{id}, null, null,
                    null);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                categoryList.setID(cursor.getString(cursor.getColumnIndex("ID")));
                categoryList.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                categoryList.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
                categoryList.setTableName(tablename);
            }
        } catch (Exception ex) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return categoryList;
    }

    @SuppressLint("Range")
    public ArrayList<CategoryList> getlist(String ID, String tableName, String Title) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        ArrayList<CategoryList> list = new ArrayList<>();
        if (!TextUtils.isEmpty(Title)) {
            final CategoryList categoryList = new CategoryList(Title, tableName, "-1", "-1");
            list.add(categoryList);
        } else {
            if (tableName.equals("industry")) {
                final CategoryList categoryList = new CategoryList("خارج از شهرک ها و نواحی صنعتی", tableName, "-1", "-1");
                list.add(categoryList);
            }
        }
        sqLiteQueryBuilder.setTables(tableName);
        Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, null, "ParentID=?", new String[]{ID}, null, null,
                null);
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                final CategoryList categoryList = new CategoryList();
                categoryList.setID(cursor.getString(cursor.getColumnIndex("ID")));
                categoryList.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                categoryList.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
                categoryList.setTableName(tableName);
                list.add(categoryList);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }

    @SuppressLint("Range")
    public ArrayList<CategoryList> getmaincategory(String tableName, String Title) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        ArrayList<CategoryList> list = new ArrayList<>();
        if (!TextUtils.isEmpty(Title)) {
            final CategoryList categoryList = new CategoryList(Title, tableName, "-1", "-1");
            list.add(categoryList);
        }
        sqLiteQueryBuilder.setTables(tableName);
        Cursor cursor = sqLiteQueryBuilder.query(sqLiteDatabase, null, null, null, null, null,
                null);
        if (cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                final CategoryList categoryList = new CategoryList();
                categoryList.setID(cursor.getString(cursor.getColumnIndex("ID")));
                categoryList.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
                categoryList.setParentID(cursor.getString(cursor.getColumnIndex("ParentID")));
                categoryList.setTableName(tableName);
                list.add(categoryList);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }
}
