/*
 * Keeps the voting machine's local data in an SQLite file with three tables: one admin login, the
 * candidate list, and one row per vote. The constructor opens the file through the nested helper,
 * whose onCreate runs the static CREATE strings when the file is first created. After that, every
 * method shares that one writable connection. Most methods catch exceptions, log them and return a
 * default such as 0, null or a partial list rather than throwing. Tallies are built by reading the
 * candidates first and then counting vote rows by matching name.
 */
package ad.virtualverse.votingmachine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDataBase {

    private static final String DATABASE_NAME = "Db1";
    private static final int DATABASE_Version = 1;
    public static final String TableVotingData ="voting_data";
    public static final String TableCand ="candidates";
    public static final String TableAdmin ="admin";
    public static final String admin_email ="admin_email";
    public static final String admin_password ="admin_password";
    public static final String nota ="nota";
    public static final String voter_name ="voter_name";
    public static final String cand_name ="cand_name";
    public static final String cand_sign_url ="cand_sign_url";
    Context context;
    SQLiteDatabase db;
    myDbHelper myhelper;
    String tag = "MyDataBase";

/**
 * Schema run by myDbHelper.onCreate. The admin table has no key, so it stays at one row only
 * because setAdmin clears it before inserting. Vote rows point to candidates only by matching name
 * text, not by the candidate number.
 */
static String
        cTableAdmin =" CREATE TABLE IF NOT EXISTS "+TableAdmin+" ( "
        +admin_email +"  TEXT NOT NULL, "
        +admin_password +" TEXT NOT NULL , "
        +"time TEXT NOT NULL );",

        cTableCand =" CREATE TABLE IF NOT EXISTS "+TableCand+" (number  INTEGER "
        +" PRIMARY KEY AUTOINCREMENT , "
        +cand_name +"  TEXT NOT NULL, "
        +cand_sign_url +" TEXT );",

        cTableVotingData =" CREATE TABLE IF NOT EXISTS "+TableVotingData+" ( id  "
        +"INTEGER  PRIMARY KEY AUTOINCREMENT , "
        +"time  TEXT NOT NULL , "
        +voter_name +" TEXT NOT NULL,"
        +cand_name +"  TEXT NOT NULL);";

    public MyDataBase(Context context){
//        local database
        myhelper = new myDbHelper(context);
        // Opening a writable database on a fresh install triggers myDbHelper.onCreate, so the
        // tables exist before any method below runs.
        db = myhelper.getWritableDatabase();
        this.context = context;

    }

//    table admin

    public int countAdmin(){
        // Counts come from the cursor size, and try-with-resources closes the cursor once the
        // count has been read.
        try (Cursor cursor = db.rawQuery("SELECT "+admin_email+" FROM "+TableAdmin,null)) {
            return cursor.getCount();
        }
    }

    public int countCandidate(){
        try (Cursor cursor = db.rawQuery("SELECT * FROM "+TableCand,null)) {
            return cursor.getCount();
        }
    }

    public int countVoting(){
        try (Cursor cursor = db.rawQuery("SELECT * FROM "+TableVotingData,null)) {
            return cursor.getCount();
        }
    }

    /**
     * Replaces the admin login by deleting every row before inserting, so a successful call leaves
     * exactly one row. Returns the new row id, -1 if insert reports failure, or 0 if an exception
     * is thrown.
     */
    public long setAdmin(String time, String email, String password){
        long id=0;
        try {
            db.delete(TableAdmin,null,null);
            ContentValues values = new ContentValues();
            values.put(admin_email, email);
            values.put(admin_password, password);
            values.put("time", time);
            id = db.insert(TableAdmin, null, values);
        }catch (Exception e){
            Log.e("DB", " problem set admin "+e);
        }
        return id;
    }

    /**
     * Returns the first admin row's email, or null when the table is empty or the query throws.
     */
    public String getEmail(){
        String email = null;
        try (Cursor cursor = db.rawQuery("SELECT "+admin_email+" FROM "+TableAdmin,null)) {
            if(cursor != null){
                if(cursor.moveToFirst()){
                    email = cursor.getString(cursor.getColumnIndex(admin_email));
                }
            }
        }catch (Exception e){
            Log.e(tag, ""+e);
        }
        return email;
    }

    public String getPassword(){
        String password = null;
        try (Cursor cursor = db.rawQuery("SELECT "+admin_password+" FROM "+TableAdmin,null)) {
            if(cursor != null){
                if(cursor.moveToFirst()){
                    password = cursor.getString(cursor.getColumnIndex(admin_password));
                }
            }
        }catch (Exception e){
            Log.e(tag, ""+e);
        }
        return password;
    }


//    table candidate

    public long setCand(String name, String sign_url){
        long id=0;
        try {
            ContentValues values = new ContentValues();
            values.put(cand_name, name);
            values.put(cand_sign_url, sign_url);

            id = db.insert(TableCand, null, values);
        }catch (Exception e){
            Log.e("akm", " problem set Candidate: "+e);
        }
        return id;
    }

    /**
     * Stamps each vote with Other.getDateTime. An exception is shown as a toast through the
     * helper's context rather than logged, and 0 is returned.
     */
    public long insertVotingData(String voter, String candidate){
        long id=0;
        try {
            ContentValues values = new ContentValues();
            values.put("time", Other.getDateTime());
            values.put(voter_name, voter);
            values.put(cand_name, candidate);

            id = db.insert(TableVotingData, null, values);
        }catch (Exception e){
            Toast.makeText(myhelper.context, " problem inserting voting table " + e, Toast.LENGTH_SHORT).show();
        }
        return id;
    }

    /**
     * Clears all votes. A DELETE does not reset the AUTOINCREMENT counter, so later ids keep
     * rising.
     */
    public void deleteVotingData(){
        try {
            db.delete(TableVotingData, null, null);
        }catch(Exception e){
            Log.e(tag, ""+e);
        }
    }

    public void deleteCandData(){
        try {
            db.delete(TableCand, null, null);
        }catch(Exception e){
            Log.e(tag, ""+e);
        }
    }

    /**
     * Builds a Candidate for each row in turn. An empty table gives an empty list, and an
     * exception returns whatever was read so far.
     */
    public ArrayList<Candidate> getCandData(){
        ArrayList<Candidate> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + TableCand, null)) {
            if(cursor!=null) {
                if (cursor.moveToFirst()) {
                    do {
                        String name = cursor.getString(cursor.getColumnIndex(cand_name));
                        String url = cursor.getString(cursor.getColumnIndex(cand_sign_url));

                        Candidate candidate = new Candidate(name, url);
                        list.add(candidate);
                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            Log.e(tag, ""+e);
        }
    return list;
    }


    /**
     * For each candidate from getCandData, counts the vote rows with that name and adds a map with
     * keys cand_name and nvote, holding the count as text. Example: candidates A and B with votes
     * A, A, B give [{A, 2}, {B, 1}]. Votes for names not in the candidate table are left out, and
     * duplicate candidate names each get the same full count.
     */
    public ArrayList<HashMap<String, String>> getVotingDataTotal(){
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        try {

            ArrayList<Candidate> list = getCandData();
            for(int i=0; i<list.size(); i++){

                // Binding the name as an argument keeps quotes in a candidate name from breaking
                // the SQL.
                Cursor cursor = db.rawQuery("SELECT id FROM " + TableVotingData+" where cand_name = ? ", new String[]{list.get(i).name});
                int n = cursor.getCount();
                cursor.close();
                HashMap<String, String> hm = new HashMap<>();
                hm.put(cand_name, list.get(i).name);
                hm.put("nvote", String.valueOf(n));

                result.add(hm);

            }
        }catch (Exception e){
            Log.e(tag, ""+e);
        }

        return result;
    }

    /**
     * Returns every vote row as a Vote, turning the integer id into text and passing candidate
     * before voter as the constructor expects.
     */
    public ArrayList<Vote> getVotingDataFull(){
        ArrayList<Vote> list = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + TableVotingData, null)) {
            if(cursor != null){
                if(cursor.moveToFirst()){
                    do {
                        String id = String.valueOf(cursor.getInt(cursor.getColumnIndex("id")));
                        String time = cursor.getString(cursor.getColumnIndex("time"));
                        String candidate = cursor.getString(cursor.getColumnIndex(cand_name));
                        String voter = cursor.getString(cursor.getColumnIndex(voter_name));

                        Vote vote = new Vote(id, time, candidate, voter);
                        list.add(vote);

                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception e){
            Log.e(tag, ""+e);
        }

        return list;
    }

/**
 * Creates the three tables when the file is first created. Its stored context is the one
 * insertVotingData uses for the error toast.
 */
static class myDbHelper extends SQLiteOpenHelper
{
    private Context context;


    public myDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_Version);
        this.context =context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(cTableAdmin);
        db.execSQL(cTableCand);
        db.execSQL(cTableVotingData);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

}
