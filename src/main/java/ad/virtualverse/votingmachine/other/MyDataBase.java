/*
 * Keeps local SQLite data in three tables: admin credentials, the candidate list and one row per
 * cast vote. The constructor opens the writable database through the nested helper, which creates
 * the tables the first time the database file is made, and every method then reuses that one
 * connection. The insert, read and delete methods catch failures and return a default instead (0,
 * null, or an empty or partial list). Vote tallies are built by matching vote rows to candidates
 * by name.
 */
package ad.virtualverse.votingmachine.other;

import ad.virtualverse.votingmachine.model.Candidate;
import ad.virtualverse.votingmachine.model.Vote;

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

    /**
     * IF NOT EXISTS makes repeating these statements harmless; the admin table has no key, so a
     * single admin row relies on setAdmin clearing the table first.
     */
    static String cTableAdmin = " CREATE TABLE IF NOT EXISTS admin ( admin_email  TEXT NOT NULL, admin_password TEXT NOT NULL , time TEXT NOT NULL );",
            cTableCand = " CREATE TABLE IF NOT EXISTS candidates (number  INTEGER  PRIMARY KEY AUTOINCREMENT , cand_name  TEXT NOT NULL, cand_sign_url TEXT );",
            cTableVotingData = " CREATE TABLE IF NOT EXISTS voting_data ( id  INTEGER  PRIMARY KEY AUTOINCREMENT , time  TEXT NOT NULL , voter_name TEXT NOT NULL,cand_name  TEXT NOT NULL);";

    public static final String
            TableAdmin = "admin",
            admin_email = "admin_email",
            admin_password = "admin_password";

    public static final String
            TableVotingData = "voting_data",
            voter_name = "voter_name";

    public static final String
            TableCand = "candidates",
            cand_name = "cand_name",
            cand_sign_url= "cand_sign_url";

    public static final String nota = "nota";

    String tag = "MyDataBase";
    myDbHelper myhelper;
    SQLiteDatabase db;
    Context context;

    /**
     * Opening the writable database here runs the helper's onCreate the first time, so the tables
     * exist before any other method runs.
     */
    public MyDataBase(Context context) {
        myhelper = new myDbHelper(context);
        db = myhelper.getWritableDatabase();
        this.context = context;
    }

    /**
     * Names the database file Db1 at schema version 1; the stored context is used for the toast in
     * insertVotingData.
     */
    static class myDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "Db1";
        private static final int DATABASE_Version = 1;
        private Context context;

        public myDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_Version);
            this.context = context;
        }

        // create tables
        @Override
        public void onCreate(SQLiteDatabase db) {
            // create Admin table
            db.execSQL(cTableAdmin);
            // create candidates table
            db.execSQL(cTableCand);
            // create voting data table
            db.execSQL(cTableVotingData);
        }

        /**
         * No steps run on a version change.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Counts rows by loading the query's cursor and reading its size, as do the other two count
     * methods; none of the three catches exceptions.
     */
    public int countAdmin(){
        Cursor c_check = db.rawQuery("SELECT " + MyDataBase.admin_email + " FROM " + MyDataBase.TableAdmin,null);
        int result = c_check.getCount();
        c_check.close();
        return result;
    }

    public int countCandidate(){
        Cursor c_check = db.rawQuery("SELECT * FROM " + TableCand,null);
        int result = c_check.getCount();
        c_check.close();
        return result;
    }

    public int countVoting(){

        Cursor c_check = db.rawQuery("SELECT * FROM " + TableVotingData,null);
        int result = c_check.getCount();
        c_check.close();
        return result;
    }

    // AddAdmin details
    public long setAdmin(String time, String email, String password) {
        // The result stays 0 if an exception is thrown; otherwise SQLiteDatabase.insert returns
        // the new row id, or -1 when the insert fails.
        long result = 0;
        try {
            // Clearing the table first keeps only the newest admin row, so getEmail and
            // getPassword read the latest credentials.
            db.delete(MyDataBase.TableAdmin, null, null);
            ContentValues contentValues = new ContentValues();
            contentValues.put(MyDataBase.admin_email, email);
            contentValues.put(MyDataBase.admin_password, password);
            contentValues.put("time", time);
            // Inserting Row in table
            result = db.insert(MyDataBase.TableAdmin, null, contentValues);
        } catch (Exception e) {
            Log.e("DB", " problem set admin " + e);
        }
        return result;
    }

    /**
     * Returns the email from the first admin row, or null when the table is empty or the query
     * throws; try-with-resources closes the cursor.
     */
    public String getEmail() {
        String result = null ;
        try (Cursor c = db.rawQuery("SELECT " + MyDataBase.admin_email + " FROM " + MyDataBase.TableAdmin,null)) {
            if ((c != null) && (c.moveToFirst())) {
                result = c.getString(c.getColumnIndex(MyDataBase.admin_email));
            }
        } catch (Exception e) {
            Log.e(tag,""+e);
        }
        return result;
    }

    /**
     * Same as getEmail, for the password column.
     */
    public String getPassword() {
        String result = null ;
        try (Cursor c = db.rawQuery("SELECT " + MyDataBase.admin_password + " FROM " + MyDataBase.TableAdmin,null)) {
            if ((c != null) && (c.moveToFirst())) {
                result = c.getString(c.getColumnIndex(MyDataBase.admin_password));
            }
        } catch (Exception e) {
            Log.e(tag,""+e);
        }
        return result;
    }

    /**
     * Returns the new row id, -1 on insert failure or 0 on an exception; duplicate names are
     * accepted because cand_name is not unique.
     */
    public long setCand(String name, String sign_url) {
        long result = 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put(MyDataBase.cand_name, name);
            cv.put(MyDataBase.cand_sign_url, sign_url);
            result = db.insert(MyDataBase.TableCand, null, cv);
        } catch (Exception e) {
            Log.e("akm", " problem set Candidate: " + e);
        }
        return result;
    }

    /**
     * Stamps the vote with Utility.getDateTime and stores the names as given; an exception shows a
     * short toast through the helper's context and returns 0.
     */
    public  long insertVotingData (String voter_n,String cand_n){
        long result = 0;
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("time", Utility.getDateTime());
            contentValues.put(MyDataBase.voter_name, voter_n);
            contentValues.put(MyDataBase.cand_name, cand_n);
            // Inserting Row in table
            result = db.insert(MyDataBase.TableVotingData, null, contentValues);
        } catch (Exception e) {
            Toast.makeText(myhelper.context, " problem inserting voting table " + e, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /**
     * After this countAdmin returns 0 and getEmail returns null.
     */
    public void deleteAdmin(){
        try {
            db.delete(MyDataBase.TableAdmin, null, null);
        } catch (Exception e) {
            Log.e(tag,""+e);
        }
    }

    public void deleteVotingData(){
        try {
            db.delete(MyDataBase.TableVotingData, null, null);
        } catch (Exception e) {
            Log.e(tag,""+e);
        }
    }

    /**
     * Existing vote rows are kept, but getVotingDataTotal then returns an empty list because it
     * iterates candidates.
     */
    public void deleteCandData(){
        try {
            db.delete(TableCand, null, null);
        } catch (Exception e) {
            Log.e(tag,""+e);
        }
    }

    /**
     * Builds one Candidate per row in query order; an empty table or an error before the first row
     * gives an empty list, and a later error gives the rows read so far.
     */
    public ArrayList<Candidate> getCandData() {
        ArrayList<Candidate> list = new ArrayList<Candidate>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + TableCand,null)) {
            if ((c != null) && (c.moveToFirst())) {
                do {
                    String cand_name = c.getString(c.getColumnIndex(MyDataBase.cand_name));
                    String cand_url = c.getString(c.getColumnIndex(MyDataBase.cand_sign_url));
                    list.add(new Candidate(cand_name,cand_url));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(tag,""+e);
        }
        return list;
    }

    /**
     * Counts voting_data rows whose cand_name equals each candidate's name; each map holds
     * "cand_name" and "nvote" as text, so three matching votes give "3". Votes naming no stored
     * candidate are left out, and two candidates with the same name each get the shared count.
     */
    public ArrayList<HashMap<String, String>> getVotingDataTotal() {
        ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

        try {
            ArrayList<Candidate> listCand = getCandData();

            for(int i = 0; i < listCand.size(); i++){

                Cursor cursor = db.rawQuery("SELECT id FROM " + TableVotingData + " where " + MyDataBase.cand_name + " = ? ", new String[] {listCand.get(i).name} );
                int count = cursor.getCount();
                cursor.close();

                HashMap<String, String> row = new HashMap<String, String>();
                row.put("cand_name", listCand.get(i).name);
                row.put("nvote", String.valueOf(count));
                result.add(row);
            }

        } catch (Exception e) {
            Log.e(tag,""+e);
        }
        return result;
    }

    /**
     * Returns every vote row as a Vote, with the integer id turned into text; errors are handled
     * as in getCandData.
     */
    public ArrayList<Vote> getVotingDataFull() {
        ArrayList<Vote> list = new ArrayList<Vote>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + TableVotingData,null)) {
            if ((c != null) && (c.moveToFirst())) {
                do {
                    String id = String.valueOf( c.getInt( c.getColumnIndex( "id") ));
                    String time = c.getString(c.getColumnIndex("time"));
                    String cand_name = c.getString(c.getColumnIndex(MyDataBase.cand_name));
                    String voter_name = c.getString(c.getColumnIndex(MyDataBase.voter_name));
                    list.add(new Vote(id,time,cand_name,voter_name));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e(tag,""+e);
        }
        return list;
    }

}
