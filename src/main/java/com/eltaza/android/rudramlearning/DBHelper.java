/*
 * Keeps one shared SQLite database holding, for each seeded line on pages 1 to 20, the start and
 * end time of that line in the page's audio, and answers which line spans a given play time.
 * getInstance records the file path and builds the single instance once. The constructor probes
 * the file and either opens it directly or lets the helper create it, which runs onCreate to build
 * and fill the table. getIndex then reopens the database through the helper, replacing the stored
 * handle, and runs a range query for one page. The helper is given version 2, and an upgrade
 * discards and refills the table.
 */
package com.eltaza.android.rudramlearning;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p> The SQL database helper handling all the database operations</p>
 * @see SQLiteOpenHelper
 */
public class DBHelper extends SQLiteOpenHelper{
    /**
     * Handle used for queries. It is set by the constructor or by onCreate, and replaced on each
     * getIndex call. It stays null if every open attempt in the constructor fails, until getIndex
     * assigns it.
     */
    private SQLiteDatabase myDataBase = null;
    private final Context myContext;
    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * return it whatever context they pass.
     */
    private static DBHelper mInstance;
    /**
     * Absolute path of the database file, filled in by getInstance before the constructor runs;
     * checkDataBase and openDataBase both read it, so they depend on getInstance having run first.
     */
    private static String DB_PATH = "";
    /**
     * Used both by the helper and to build DB_PATH, so both open routes reach the same file.
     */
    private static String DB_NAME = "highlightindex.db";

    /**
     * Private so that construction goes through getInstance, which sets DB_PATH before the probe
     * below reads it.
     */
    private DBHelper(Context context) {
        super(context, DB_NAME, null, 2);

        this.myContext = context;

        // Any failure here is printed and swallowed, so the instance is still built and myDataBase
        // may be left null.
        try {
            // An existing file is opened read-write directly, which skips the helper's version
            // check. A missing one is created by the helper, which runs onCreate.
            if (checkDataBase()) {
                openDataBase();
            } else {
                // For a missing file this creates it and calls onCreate, which already sets
                // myDataBase; the assignment here stores the same helper handle.
                this.myDataBase = this.getReadableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * <p> Singleton instance </p>
     * @param context Context of the application
     * @return Singleton object of DBHelper class
     */
    public static DBHelper getInstance(Context context) {
        // Refreshed on every call, even when the instance already exists, because the
        // constructor's probe needs it before anything else runs.
        DB_PATH = context.getDatabasePath(DB_NAME).getPath();
        // Only the first call constructs, so the context passed then is the one the instance
        // keeps.
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        return mInstance;
    }

    /**
     * Reports whether the file at DB_PATH opens read-only. Example: on first install no file
     * exists, openDatabase throws, the result is false, and the constructor then lets the helper
     * create the file.
     */
    private boolean checkDataBase() {
        Boolean result = true;
        SQLiteDatabase checkDB = null;

        try {
            // Read-only and without a create flag, so probing neither creates nor changes the
            // file.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            result = false;
        } catch (Exception e) {
            result = false;
        }
        // A successful probe handle is closed at once; an error while closing is ignored and
        // leaves the result true.
        if (checkDB != null) {
            try {
                checkDB.close();
            } catch (Exception e) {
            }
        } else {
            // Reached when opening threw or returned null, so the result is always false here.
            result = false;
        }
        return result;
    }

    /**
     * Opens the file read-write without the helper, so onCreate and onUpgrade do not run on this
     * route. A SQLiteException is printed and leaves myDataBase unchanged.
     */
    private void openDataBase() throws Exception {

        try {
            myDataBase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the helper, inside its transaction, when the file has no schema yet, and again
     * from onUpgrade. It creates the table and then inserts every seeded row. If any statement
     * throws, that transaction is not committed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder createTableQueryBuilder = new StringBuilder();
        String table1_name = "highlighttext";
        // Keeps the handle under construction so myDataBase is usable before getIndex reopens.
        myDataBase = db;

        // index_name is the primary key, so each seeded name must be unique or the insert fails.
        // page_no selects the page, and the two REAL columns bound the line's span in the audio.
        createTableQueryBuilder.append("CREATE TABLE ").append(table1_name).
                append(" (index_name TEXT NOT NULL, ").
                append("page_no INTEGER NOT NULL, startduration REAL NOT NULL, ").
                append("endduration REAL NOT NULL, PRIMARY KEY(index_name))");

        db.execSQL(createTableQueryBuilder.toString());

        StringBuilder stringBuilder = new StringBuilder();
        // One multi-row INSERT for pages 1 to 10, each tuple being (name, page, start, end).
        // Within a page, each line usually starts just after the previous one ends; for example,
        // page1_line_1 ends at 8.12 and page1_line_2 starts at 8.13.
        stringBuilder.append("INSERT INTO ").append(table1_name).
                append(" (index_name,page_no,startduration,endduration)").
                append(" VALUES ").
                append("('page1_line_1',1,0.0,8.12),").
                append("('page1_line_2',1,8.13,14.25),").
                append("('page1_line_3',1,14.26,20.12),").
                append("('page1_line_4',1,20.13,26.01),").
                append("('page1_line_5',1,26.02,32.02),").
                append("('page1_line_6',1,32.03,38.14),").
                append("('page1_line_7',1,38.15,43.24),").
                append("('page1_line_8',1,43.25,50.09),").
                append("('page1_line_9',1,50.1,55.21),").
                append("('page1_line_10',1,55.22,61.09),").
                append("('page1_line_11',1,61.1,66.24),").
                append("('page2_line_1',2,0.0,7.17),").
                append("('page2_line_2',2,7.18,13.03),").
                append("('page2_line_3',2,13.04,22.1),").
                append("('page2_line_4',2,22.11,27.08),").
                append("('page2_line_5',2,27.09,32.19),").
                append("('page2_line_6',2,32.2,38.13),").
                append("('page2_line_7',2,38.14,44.22),").
                append("('page2_line_8',2,44.23,50.25),").
                append("('page2_line_9',2,50.26,56.13),").
                append("('page2_line_10',2,56.14,62.01),").
                append("('page2_line_11',2,62.02,67.12),").
                append("('page2_line_12',2,67.13,73.07),").
                append("('page2_line_13',2,73.08,79.09),").
                append("('page2_line_14',2,79.1,84.10),").
                append("('page2_line_15',2,84.11,90.08),").
                append("('page2_line_16',2,90.09,95.28),").
                append("('page2_line_17',2,95.28,101.26),").
                append("('page2_line_18',2,101.27,107.18),").
                append("('page2_line_19',2,107.19,113.01),").
                append("('page2_line_20',2,113.02,118.22),").
                append("('page3_line_1',3,0.0,3.94),").
                append("('page3_line_2',3,3.95,8.94),").
                append("('page3_line_3',3,8.95,15.15),").
                append("('page3_line_4',3,15.16,22.24),").
                append("('page4_line_1',4,0.0,7.16),").
                append("('page4_line_2',4,7.17,13.01),").
                append("('page4_line_3',4,13.02,18.18),").
                append("('page4_line_4',4,18.19,23.15),").
                append("('page4_line_5',4,23.16,28.11),").
                append("('page4_line_6',4,28.12,32.13),").
                append("('page4_line_7',4,32.14,37.15),").
                append("('page4_line_8',4,37.16,44.05),").
                append("('page4_line_9',4,44.06,50.18),").
                append("('page4_line_10',4,50.19,58.05),").
                append("('page4_line_11',4,58.05,66.20),").
                append("('page4_line_12',4,66.21,75.20),").
                append("('page5_line_1',5,0.0,7.16),").
                append("('page5_line_2',5,7.17,14.16),").
                append("('page5_line_3',5,14.17,19.02),").
                append("('page5_line_4',5,19.03,23.04),").
                append("('page5_line_5',5,23.05,30.10),").
                append("('page5_line_6',5,30.11,34.23),").
                append("('page5_line_7',5,34.24,42.01),").
                append("('page5_line_8',5,42.02,51.01),").
                append("('page5_line_9',5,51.02,56.03),").
                append("('page5_line_10',5,56.04,62.13),").
                append("('page5_line_11',5,62.14,71.08),").
                append("('page5_line_12',5,71.09,77.01),").
                append("('page5_line_13',5,77.02,86.28),").
                append("('page6_line_1',6,0.0,7.21),").
                append("('page6_line_2',6,7.22,11.29),").
                append("('page6_line_3',6,11.3,15.23),").
                append("('page6_line_4',6,15.24,20.04),").
                append("('page6_line_5',6,20.05,23.17),").
                append("('page6_line_6',6,23.18,29.08),").
                append("('page6_line_7',6,29.09,37.12),").
                append("('page6_line_8',6,37.13,41.15),").
                append("('page6_line_9',6,41.16,46.03),").
                append("('page6_line_10',6,46.04,49.20),").
                append("('page6_line_11',6,49.21,53.10),").
                append("('page6_line_12',6,53.11,57.94),").
                append("('page6_line_13',6,57.95,62.24),").
                append("('page6_line_14',6,62.24,66.07),").
                append("('page6_line_15',6,66.08,68.94),").
                append("('page6_line_16',6,68.95,73.22),").
                append("('page7_line_1',7,0.0,5.11),").
                append("('page7_line_2',7,5.12,12.30),").
                append("('page7_line_3',7,12.31,18.11),").
                append("('page7_line_4',7,18.12,24.28),").
                append("('page7_line_5',7,24.29,31.16),").
                append("('page7_line_6',7,31.17,39.09),").
                append("('page7_line_7',7,39.1,43.15),").
                append("('page7_line_8',7,43.16,49.15),").
                append("('page7_line_9',7,49.16,57.17),").
                append("('page7_line_10',7,57.18,63.10),").
                append("('page7_line_11',7,63.11,69.19),").
                append("('page7_line_12',7,69.2,75.22),").
                append("('page7_line_13',7,75.23,81.22),").
                append("('page8_line_1',8,0.0,7.24),").
                append("('page8_line_2',8,7.25,16.14),").
                append("('page8_line_3',8,16.15,25.01),").
                append("('page8_line_4',8,25.02,31.06),").
                append("('page8_line_5',8,31.07,37.13),").
                append("('page8_line_6',8,37.14,43.01),").
                append("('page8_line_7',8,43.02,49.19),").
                append("('page8_line_8',8,49.20,56.22),").
                append("('page8_line_9',8,56.23,62.16),").
                append("('page8_line_10',8,62.17,69.22),").
                append("('page9_line_1',9,0.0,7.20),").
                append("('page9_line_2',9,7.21,12.16),").
                append("('page9_line_3',9,12.17,19.01),").
                append("('page9_line_4',9,19.02,23.29),").
                append("('page9_line_5',9,23.30,32.20),").
                append("('page9_line_6',9,32.21,39.05),").
                append("('page9_line_7',9,39.06,45.15),").
                append("('page9_line_8',9,45.16,52.01),").
                append("('page9_line_9',9,52.02,60.03),").
                append("('page9_line_10',9,60.04,65.21),").
                append("('page9_line_11',9,65.22,71.19),").
                append("('page9_line_12',9,71.20,78.10),").
                append("('page9_line_13',9,78.11,84.10),").
                append("('page10_line_1',10,0.0,12.03),").
                append("('page10_line_2',10,12.04,17.17),").
                append("('page10_line_3',10,17.18,30.25),").
                append("('page10_line_4',10,30.26,36.16),").
                append("('page10_line_5',10,36.17,45.05),").
                append("('page10_line_6',10,45.06,50.11),").
                append("('page10_line_7',10,50.12,55.20),").
                append("('page10_line_8',10,55.21,63.16),").
                append("('page10_line_9',10,63.17,71.18),").
                append("('page10_line_10',10,71.19,78.06),").
                append("('page10_line_11',10,78.07,85.12),").
                append("('page10_line_12',10,85.13,92.22),").
                append("('page10_line_13',10,92.23,100.15)");

                // Runs the first batch before the builder is reused.
                db.execSQL(stringBuilder.toString());

                // Empties the builder; without this the second statement would be appended to the
                // first text and would no longer be valid SQL.
                stringBuilder.setLength(0);
                // Second multi-row INSERT, for pages 11 to 20, using the same column order as the
                // first.
                stringBuilder.append("INSERT INTO ").append(table1_name).
                append(" (index_name,page_no,startduration,endduration)").
                append(" VALUES ").
                append("('page11_line_1',11,0.0,8.01),").
                append("('page11_line_2',11,8.02,15.13),").
                append("('page11_line_3',11,15.14,23.01),").
                append("('page11_line_4',11,23.02,30.08),").
                append("('page11_line_5',11,30.09,36.16),").
                append("('page11_line_6',11,36.17,43.25),").
                append("('page11_line_7',11,43.26,50.05),").
                append("('page11_line_8',11,50.06,56.10),").
                append("('page11_line_9',11,56.11,60.23),").
                append("('page11_line_10',11,60.24,68.10),").
                append("('page11_line_11',11,68.11,72.09),").
                append("('page11_line_12',11,72.10,78.02),").
                append("('page11_line_13',11,78.03,82.28),").
                append("('page11_line_14',11,82.29,88.16),").
                append("('page12_line_1',12,0.0,7.21),").
                append("('page12_line_2',12,7.22,12.20),").
                append("('page12_line_3',12,12.21,17.23),").
                append("('page12_line_4',12,17.24,24.06),").
                append("('page12_line_5',12,24.07,29.24),").
                append("('page12_line_6',12,29.25,35.08),").
                append("('page12_line_7',12,35.09,40.08),").
                append("('page12_line_8',12,40.09,45.14),").
                append("('page12_line_9',12,45.15,49.27),").
                append("('page12_line_10',12,49.28,55.09),").
                append("('page12_line_11',12,55.10,61.13),").
                append("('page12_line_12',12,61.14,66.09),").
                append("('page12_line_13',12,66.10,75.18),").
                append("('page12_line_14',12,75.19,83.07),").
                append("('page12_line_15',12,83.08,91.09),").
                append("('page13_line_1',13,0.0,4.25),").
                append("('page13_line_2',13,4.26,11.01),").
                append("('page13_line_3',13,11.02,20.01),").
                append("('page13_line_4',13,20.02,36.27),").
                append("('page14_line_1',14,0.0,5.27),").
                append("('page14_line_2',14,5.28,9.15),").
                append("('page14_line_3',14,9.16,15.07),").
                append("('page14_line_4',14,15.08,20.24),").
                append("('page14_line_5',14,20.25,26.01),").
                append("('page14_line_6',14,26.02,31.10),").
                append("('page14_line_7',14,31.11,36.18),").
                append("('page14_line_8',14,36.19,42.05),").
                append("('page14_line_9',14,42.05,46.25),").
                append("('page14_line_10',14,46.26,52.01),").
                append("('page14_line_11',14,52.02,58.11),").
                append("('page15_line_1',15,0.0,6.14),").
                append("('page15_line_2',15,6.15,11.12),").
                append("('page15_line_3',15,11.13,17.09),").
                append("('page15_line_4',15,17.1,22.27),").
                append("('page15_line_5',15,22.28,28.01),").
                append("('page15_line_6',15,28.02,34.05),").
                append("('page15_line_7',15,34.06,40.05),").
                append("('page15_line_8',15,40.06,45.19),").
                append("('page15_line_9',15,45.20,53.14),").
                append("('page15_line_10',15,53.15,58.20),").
                append("('page15_line_11',15,58.21,64.42),").
                append("('page15_line_12',15,64.43,69.29),").
                append("('page15_line_13',15,69.30,75.13),").
                append("('page15_line_14',15,75.14,80.28),").
                append("('page15_line_15',15,80.29,86.01),").
                append("('page15_line_16',15,86.02,91.06),").
                append("('page15_line_17',15,91.07,97.18),").
                append("('page15_line_18',15,97.19,103.05),").
                append("('page16_line_1',16,0.0,5.16),").
                append("('page16_line_2',16,5.17,10.16),").
                append("('page16_line_3',16,10.17,16.03),").
                append("('page16_line_4',16,16.04,21.06),").
                append("('page16_line_5',16,21.07,25.22),").
                append("('page16_line_6',16,25.23,31.20),").
                append("('page16_line_7',16,31.21,37.07),").
                append("('page16_line_8',16,37.08,43.24),").
                append("('page16_line_9',16,43.25,54.15),").
                append("('page16_line_10',16,54.16,60.06),").
                append("('page16_line_11',16,60.07,65.28),").
                append("('page16_line_12',16,65.29,71.01),").
                append("('page16_line_13',16,71.02,76.13),").
                append("('page16_line_14',16,76.14,83.21),").
                append("('page16_line_15',16,83.22,90.27),").
                append("('page16_line_16',16,90.28,95.21),").
                append("('page16_line_17',16,95.22,100.25),").
                append("('page17_line_1',17,0.0,5.11),").
                append("('page17_line_2',17,5.12,10.13),").
                append("('page17_line_3',17,10.14,15.28),").
                append("('page17_line_4',17,15.29,21.02),").
                append("('page17_line_5',17,21.03,25.28),").
                append("('page17_line_6',17,25.29,30.17),").
                append("('page17_line_7',17,30.18,36.19),").
                append("('page17_line_8',17,36.2,41.19),").
                append("('page17_line_9',17,41.20,46.10),").
                append("('page17_line_10',17,46.11,52.02),").
                append("('page17_line_11',17,52.03,57.29),").
                append("('page17_line_12',17,57.3,63.27),").
                append("('page17_line_13',17,63.28,70.04),").
                append("('page17_line_14',17,70.05,76.10),").
                append("('page17_line_15',17,76.11,83.12),").
                append("('page17_line_16',17,83.13,91.24),").
                append("('page17_line_17',17,91.25,102.11),").
                append("('page18_line_1',18,0.0,5.24),").
                append("('page18_line_2',18,5.25,10.08),").
                append("('page18_line_3',18,10.09,14.20),").
                append("('page18_line_4',18,14.3,20.01),").
                append("('page18_line_5',18,20.02,26.01),").
                append("('page18_line_6',18,26.02,31.01),").
                append("('page18_line_7',18,31.02,36.15),").
                append("('page18_line_8',18,36.16,41.22),").
                append("('page18_line_9',18,41.23,47.08),").
                append("('page18_line_10',18,47.09,53.01),").
                append("('page18_line_11',18,53.02,58.21),").
                append("('page18_line_12',18,58.22,63.09),").
                append("('page18_line_13',18,63.1,72.01),").
                append("('page18_line_14',18,72.02,78.05),").
                append("('page18_line_15',18,78.06,84.22),").
                append("('page18_line_16',18,84.23,91.04),").
                append("('page18_line_17',18,91.05,96.17),").
                append("('page18_line_18',18,96.18,104.11),").
                append("('page19_line_1',19,0.0,8.08),").
                append("('page19_line_2',19,8.09,16.18),").
                append("('page19_line_3',19,16.19,25.03),").
                append("('page19_line_4',19,25.04,35.01),").
                append("('page19_line_5',19,35.02,43.17),").
                append("('page19_line_6',19,43.18,51.25),").
                append("('page19_line_7',19,51.26,57.01),").
                append("('page19_line_8',19,57.02,65.28),").
                append("('page19_line_9',19,65.29,73.03),").
                append("('page19_line_10',19,73.04,84.25),").
                append("('page20_line_1',20,0.0,12.07),").
                append("('page20_line_2',20,12.08,20.17),").
                append("('page20_line_3',20,20.18,29.05),").
                append("('page20_line_4',20,29.06,45.14)");

        // After this batch the table holds rows for pages 1 to 20, and every page's first line
        // starts at 0.0.
        db.execSQL(stringBuilder.toString());
    }

    /**
     * The helper is given version 2, so it calls this method when it opens a file stored at an
     * older version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come first, because onCreate issues CREATE TABLE without IF NOT EXISTS and
        // would fail on an existing table.
        db.execSQL( "DROP TABLE IF EXISTS highlighttext" );
        // Recreates and reseeds the table, so every upgrade discards its previous contents.
        onCreate(db);
    }

    /**
     * <p> Returns a Cursor pointing towards the line's index in the sound file at {@code playtime} time on {@code pageno}th page</p>
     * @param pageno Page Number
     * @param playtime Time when audio file is being played
     * @return Cursor object pointing towards the data record at the correct line being played in current playlist(page audio) file at, {@code playtime} time.
     */
    public Cursor getIndex(int pageno, int playtime){
        StringBuilder queryBuilder = new StringBuilder();
        // Reopens through the helper, which may run onCreate or onUpgrade on first use. This
        // replaces whatever handle the constructor stored, and a handle it opened directly is
        // closed.
        SQLiteDatabase helperDataBase = this.getReadableDatabase();
        // The identity check keeps open the handle about to be used; closing it would leave
        // helperDataBase unusable.
        if (myDataBase != null && myDataBase != helperDataBase)
            myDataBase.close();
        myDataBase = helperDataBase;
        // Both arguments are ints, so only numeric literals enter the SQL. The comparisons are
        // strict: for page 1 and playtime 10, page1_line_2 matches because 8.13 < 10 and 14.25 >
        // 10. At playtime 0 no row matches, since every first line starts at 0.0.
        queryBuilder.append("select index_name,startduration,endduration from ").append("highlighttext where ").
                append("page_no = ").append(pageno).append(" and startduration < ").
                append(playtime).append(" and ").append("endduration > ").append(playtime);
        // The caller owns the returned cursor and must close it.
        Cursor rs = myDataBase.rawQuery(queryBuilder.toString(),null);
        // The boolean from moveToFirst is not kept, so an empty match still returns a cursor.
        // Callers should check getCount before reading columns, which come back as index_name,
        // startduration, endduration at indexes 0 to 2.
        if (rs !=null) {
            rs.moveToFirst();
        }
        return rs;
    }

}
