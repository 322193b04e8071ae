/*
 * Wraps one SQLite table keyed by imageId, created on first open, and turns list and score
 * operations into inserts, updates, deletes and queries on it. Inserting an existing id replaces
 * the whole row, so downloading an image again resets its score and time. Each method opens the
 * readable or writable database on demand through the helper.
 */
package com.bradelix.utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The score table of downloaded index images. A download inserts its ids with a clear score (50
 * after a cloud hit, 30 for a prefetch); a local recognition sets the score to 0. Rows whose score
 * is at least a given clear score are the ones to clear.
 */
public class ScoreTableServer extends SQLiteOpenHelper {
	private static final String TABLE = "score";

	public ScoreTableServer(Context context) {
		// Database file name and schema version 1; a higher version passed here makes the helper
		// call onUpgrade.
		super(context, "hsar_score.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// imageId as the primary key keeps each image to one row; the replacing insert depends on
		// it.
		db.execSQL("CREATE TABLE " + TABLE + " (imageId TEXT PRIMARY KEY, lastRecoTime TEXT, score INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public List<Score> select() {
		return query(null, null);
	}

	/**
	 * With clearScore 30, rows scored 30 and 50 match, while a recognised row at 0 does not.
	 */
	public List<Score> select(int clearScore) {
		return query("score >= ?", new String[] { String.valueOf(clearScore) });
	}

	/**
	 * Rows are written one by one without a transaction; a failed row makes insertWithOnConflict
	 * return -1 and the loop goes on.
	 */
	public void insert(List<Score> list) {
		SQLiteDatabase db = getWritableDatabase();
		for (Score s : list) {
			ContentValues values = new ContentValues();
			values.put("imageId", s.getImageId());
			values.put("lastRecoTime", s.getLastRecoTime());
			values.put("score", s.getScore());
			// CONFLICT_REPLACE removes the old row with that id and writes the new one, so all
			// three columns are replaced.
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/**
	 * Sets the score of a recognised image and stamps its recognition time.
	 */
	public void update(String imageId, int score) {
		ContentValues values = new ContentValues();
		values.put("score", score);
		values.put("lastRecoTime", String.valueOf(System.currentTimeMillis()));
		// An id that is not in the table updates nothing and is not inserted.
		getWritableDatabase().update(TABLE, values, "imageId = ?", new String[] { imageId });
	}

	/**
	 * Only the score changes here; lastRecoTime keeps its old value.
	 */
	public void update(List<Score> list, int score) {
		SQLiteDatabase db = getWritableDatabase();
		for (Score s : list) {
			ContentValues values = new ContentValues();
			values.put("score", score);
			db.update(TABLE, values, "imageId = ?", new String[] { s.getImageId() });
		}
	}

	public void delete(int clearScore) {
		// Same condition as select(int), so selecting and then deleting with one clear score touch
		// the same rows unless rows change between the calls.
		getWritableDatabase().delete(TABLE, "score >= ?", new String[] { String.valueOf(clearScore) });
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	private List<Score> query(String where, String[] args) {
		List<Score> list = new ArrayList<Score>();
		// A null where and null args select every row.
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "imageId", "lastRecoTime", "score" }, where, args,
				null, null, null);
		// Column indexes follow the projection order: 0 imageId, 1 lastRecoTime, 2 score.
		while (c.moveToNext()) {
			Score s = new Score();
			s.setImageId(c.getString(0));
			s.setLastRecoTime(c.getString(1));
			s.setScore(c.getInt(2));
			list.add(s);
		}
		c.close();
		return list;
	}
}
