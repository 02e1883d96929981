package com.eltaza.android.rudramlearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** The highlight table: its seeding, its upgrade and the line windows that getIndex finds. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void firstUse() throws Exception {
		// The helper is a singleton for the process: each test starts as a new process does.
		Field instance = DBHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		app.deleteDatabase("highlightindex.db");
	}

	long count(DBHelper db, String query) {
		return DatabaseUtils.longForQuery(db.getReadableDatabase(), query, null);
	}

	String line(Cursor rs) {
		return rs.getCount() == 0 ? null : rs.getString(0);
	}

	@Test
	public void firstUseCreatesAndSeedsTheTable() {
		DBHelper db = DBHelper.getInstance(app);
		assertTrue(app.getDatabasePath("highlightindex.db").exists());
		assertEquals(253, count(db, "select count(*) from highlighttext"));
		assertEquals(20, count(db, "select count(distinct page_no) from highlighttext"));
	}

	@Test
	public void olderVersionIsDroppedAndReseeded() {
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("highlightindex.db"), null);
		old.execSQL("CREATE TABLE highlighttext (index_name TEXT, page_no INTEGER, startduration REAL, endduration REAL)");
		old.execSQL("INSERT INTO highlighttext VALUES ('page1_line_9', 1, 0.0, 99.0)");
		old.setVersion(1);
		old.close();
		DBHelper db = DBHelper.getInstance(app);
		assertEquals("page1_line_2", line(db.getIndex(1, 10)));
		assertEquals(253, count(db, "select count(*) from highlighttext"));
	}

	@Test
	public void getIndexFindsTheLineWhoseWindowHoldsTheTime() {
		DBHelper db = DBHelper.getInstance(app);
		Cursor rs = db.getIndex(1, 10);
		assertEquals("page1_line_2", rs.getString(0));
		assertEquals(8.13, rs.getDouble(1), 0);
		assertEquals(14.25, rs.getDouble(2), 0);
		// a page's first second is its first line
		assertEquals("page1_line_1", line(db.getIndex(1, 1)));
		// the windows leave out their end points: 0 s, where every first line starts, and after the last line
		assertNull(line(db.getIndex(1, 0)));
		assertEquals("page20_line_4", line(db.getIndex(20, 45)));
		assertNull(line(db.getIndex(20, 46)));
	}
}
