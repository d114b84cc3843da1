/*
 * Stores quiz results in one SQLite database and reads them back as cursors or String arrays. The
 * add methods write rows into five tables, all keyed by idfield; the query methods read them back,
 * and the formatting methods copy each cursor into a String array and close it. Results2 and
 * Results3 take plain inserts, and their rows are summed per idfield and namefield in SQL.
 * Results1 and Results3 are also written with conflict-replace inserts stamped with a formatted
 * time. DataSmart and LastResult try an insert first and update when it fails. Every method shares
 * the one handle opened in the constructor, so close() must come last.
 */
package me.alrino.smarteach.zh;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.text.DateFormat;
import java.util.Date;

/**
 * Implementing BaseColumns brings in the _id column name that the remove methods match on.
 */
public class ScoreModel implements BaseColumns {
	public static final String TABLE_NAME1 = "Results1";
	public static final String TABLE_NAME2 = "Results2";
	public static final String TABLE_NAME3 = "Results3";
    public static final String TABLE_NAME5 = "DataSmart";
    public static final String TABLE_NAME6 = "LastResult";
	public static final String KEY_ID = "idfield";
	public static final String KEY_NAME = "namefield";
	public static final String KEY_err = "errfield";
	public static final String KEY_ALL = "allfield";
    public static final String KEY_game = "gamefield";
    public static final String KEY_level = "levelfield";
    /**
     * The time column holds different things per table: add1 and add3 store a locale-formatted
     * date-time string, while add5 stores epoch milliseconds as a long.
     */
    public static final String KEY_TIME = "time";

	/**
	 * Opened once in the constructor and used by every method; it stays open until close().
	 */
	protected final SQLiteDatabase database;

	// конструктор
	public ScoreModel(Context context, String db_name) {
		// Asks for a writable handle up front, so both reads and writes go through the same
		// connection.
		database = new ScoreDatabase(context, db_name).getWritableDatabase();
	}

	// получение всех значений 1й таблицы
	public Cursor getAllOrdered1() {
		// Casting idfield to a number sorts ids numerically rather than as text, so 10 comes after
		// 9.
		return database.query(TABLE_NAME1,
				null, null, null, null, null,
				"cast(" + KEY_ID + " as number)");
	}	

	// получение всех значений 2й таблицы
	public Cursor getAllOrdered2() {
		// Rows are grouped by idfield and namefield, so each pair becomes one row. The "*" columns
		// come from a row inside that group, and the three aggregates are appended after them. The
		// rows are sorted by percentage ascending, then by total. If both sums are integers,
		// SQLite divides them as integers: with 30 answers and 7 errors, 100 - 700/30 gives 100 -
		// 23 = 77.
		return database
				.query(TABLE_NAME2,
						new String[] {
								"*",
								"" + "SUM(" + ScoreModel.KEY_ALL + ") as SUMALL, "
										+ "SUM(" + ScoreModel.KEY_err
										+ ") as SUMERR, " + "100-SUM("
										+ ScoreModel.KEY_err + ")*100 / SUM("
										+ ScoreModel.KEY_ALL
										+ ") as SUMPERC" }, null, null,
						KEY_ID + "," + KEY_NAME, null,
						"100-SUM(" + ScoreModel.KEY_err + ")*100 / SUM("
								+ ScoreModel.KEY_ALL + "), SUM(" + KEY_ALL
								+ ")");
	}

	// получение всех значений 3й таблицы
    public Cursor getAllOrdered3new() {
        // Same grouping, aggregates and ordering as getAllOrdered2, applied to the per-attempt
        // rows in Results3.
        return database
                .query(TABLE_NAME3,
                        new String[] {
                                "*",
                                "" + "SUM(" + ScoreModel.KEY_ALL + ") as SUMALL, "
                                        + "SUM(" + ScoreModel.KEY_err
                                        + ") as SUMERR, " + "100-SUM("
                                        + ScoreModel.KEY_err + ")*100 / SUM("
                                        + ScoreModel.KEY_ALL
                                        + ") as SUMPERC" }, null, null,
                        KEY_ID + "," + KEY_NAME, null,
                        "100-SUM(" + ScoreModel.KEY_err + ")*100 / SUM("
                                + ScoreModel.KEY_ALL + "), SUM(" + KEY_ALL
                                + ")");
    }

	/**
	 * Reads the same Results3 table as getAllOrdered3new, but returns raw rows in numeric id order
	 * instead of grouped sums.
	 */
	public Cursor getAllOrdered3() {
		return database.query(TABLE_NAME3,
                null, null, null, null, null,
                "cast(" + KEY_ID + " as number)");
	}	

    // получение всех значений 5й таблицы
    public Cursor getAllOrdered5() {
        // Casting time to a number orders DataSmart rows by their millisecond stamps. Rows with no
        // time sort first, so later-stamped rows are read last.
        return database.query(TABLE_NAME5,
                null, null, null, null, null,
                "cast(" + KEY_TIME + " as number)");
    }

    // получение суммы в 1й таблице
    public Cursor getAllSum1(int igs) {
        // An aggregate query with no GROUP BY always yields exactly one row, even when idfield
        // matches nothing.
        return database.query(TABLE_NAME1, new String[] { "SUM(" + KEY_ALL + ") as SUMALL, "
                + "SUM(" + KEY_err + ") as SUMERR, " + "100-SUM(" + KEY_err + ")*100 / SUM("
                + KEY_ALL + ") as SUMPERC" }, "idfield="+igs, null, null, null, null);
    }

    public String[] getRes1(int igs) {
        Cursor cs1=getAllSum1(igs);
        // The array is sized by the column count: the one projection string holds the three
        // aggregates, so the cursor has three columns. Their sums are null when no rows match.
        String[] s= new String[cs1.getColumnCount()];
        // The query returns a single row, so the loop fills the three slots once.
        int rcou1=cs1.getCount();
        for (int i=0;i<rcou1;i++){
            if (!cs1.moveToPosition(i)) break;
            s[0]=cs1.getString(cs1.getColumnIndex("SUMALL"));
            s[1]=cs1.getString(cs1.getColumnIndex("SUMERR"));
            s[2]=cs1.getString(cs1.getColumnIndex("SUMPERC"));
        }
        cs1.close();
        return s;
    }

    // получение последнего результата из таблицы LastResult
    public Cursor getAllLast(int igse) {
        // The id is concatenated into the WHERE clause, so only rows whose idfield equals it are
        // returned.
        return database.query(TABLE_NAME6, null, "idfield="+igse, null, null, null, null);
    }

    public String[] getLast(int igsi) {
        // Stays null when no LastResult row exists for the id, so callers get null rather than an
        // empty array.
        String[] s=null;
        Cursor cs=getAllLast(igsi);
        int rcs=cs.getCount();
        for (int i=0;i<rcs;i++){
            if (!cs.moveToPosition(i)) break;
            // Jumps back to the first row on every pass, so the result always comes from row 0
            // whatever the loop index.
            cs.moveToPosition(0);
            // The stored errfield is a space-separated string written by add6. For example, "3 0
            // 5" splits into three elements.
            s = cs.getString(cs.getColumnIndex("errfield")).split(" ");
        }
        cs.close();
        return s;
    }

    // получение суммы во 2й таблице
    public Cursor getAllSum2(int igs) {
        // -1 and every non-negative id filter on idfield; only -2 and below sum the whole table.
        if (igs > -2) {
            return database.query(TABLE_NAME2, new String[]{"SUM(" + KEY_ALL + ") as SUMALL, "
                    + "SUM(" + KEY_err + ") as SUMERR, " + "100-SUM(" + KEY_err + ")*100 / SUM("
                    + KEY_ALL + ") as SUMPERC"}, "idfield=" + igs, null, null, null, null);
        } else {
            return database.query(TABLE_NAME2, new String[]{"SUM(" + KEY_ALL + ") as SUMALL, "
                    + "SUM(" + KEY_err + ") as SUMERR, " + "100-SUM(" + KEY_err + ")*100 / SUM("
                    + KEY_ALL + ") as SUMPERC"}, null, null, null, null, null);
        }
    }

    public String[] getRes2(int igs) {
        Cursor cs2=getAllSum2(igs);
        String[] s= new String[cs2.getColumnCount()];
        int rcou2=cs2.getCount();
        for (int i=0;i<rcou2;i++){
            if (!cs2.moveToPosition(i)) break;
            s[0]=cs2.getString(cs2.getColumnIndex("SUMALL"));
            s[1]=cs2.getString(cs2.getColumnIndex("SUMERR"));
            s[2]=cs2.getString(cs2.getColumnIndex("SUMPERC"));
        }
        cs2.close();
        return s;
    }

    // получение суммы в 3й таблице
    public Cursor getAllSum3(int igs) {
        // Uses the same split as getAllSum2: ids from -1 upward filter on idfield, while -2 and
        // below aggregate every row of Results3.
        if (igs > -2) {
            return database.query(TABLE_NAME3, new String[]{"SUM(" + KEY_ALL + ") as SUMALL, "
                    + "SUM(" + KEY_err + ") as SUMERR, " + "100-SUM(" + KEY_err + ")*100 / SUM("
                    + KEY_ALL + ") as SUMPERC"}, "idfield=" + igs, null, null, null, null);
        } else {
            return database.query(TABLE_NAME3, new String[]{"SUM(" + KEY_ALL + ") as SUMALL, "
                    + "SUM(" + KEY_err + ") as SUMERR, " + "100-SUM(" + KEY_err + ")*100 / SUM("
                    + KEY_ALL + ") as SUMPERC"}, null, null, null, null, null);
        }
    }

    public String[] getRes3(int igs) {
        Cursor cs3=getAllSum3(igs);
        // As in getRes2, the slots end up holding null strings when the summed table has no
        // matching rows.
        String[] s= new String[cs3.getColumnCount()];
        int rcou3=cs3.getCount();
        for (int i=0;i<rcou3;i++){
            if (!cs3.moveToPosition(i)) break;
            s[0]=cs3.getString(cs3.getColumnIndex("SUMALL"));
            s[1]=cs3.getString(cs3.getColumnIndex("SUMERR"));
            s[2]=cs3.getString(cs3.getColumnIndex("SUMPERC"));
        }
        cs3.close();
        return s;
    }

    // Форматирование вывода результатов 1й таблицы
    public String[][] getAllFormated1() {
        Cursor curs = getAllOrdered1();
        int percent;
        // Each row becomes five strings: id, name, percentage, error count and time.
        String[][] results = new String[curs.getCount()][5];
        // getCount() is re-read on every pass; the cursor is not changed inside the loop, so the
        // bound stays fixed.
        for (int i = 0; i < curs.getCount(); i++) {
            if (!curs.moveToPosition(i)) break;
            results[i][0] = curs.getString(curs.getColumnIndex("idfield"));
            results[i][1] = curs.getString(curs.getColumnIndex("namefield"));
            // The allfield > 0 guard yields 0% for rows with no total, such as those inserted by
            // add1i. Otherwise the value comes from Java integer division: with 20 answers and 3
            // errors, 300/20 = 15, giving 85.
            percent = curs.getInt(curs.getColumnIndex("allfield")) >0
                    ? 100 - curs.getInt(curs.getColumnIndex("errfield"))*100
                    / curs.getInt(curs.getColumnIndex("allfield"))
                    : 0;
            results[i][2] = percent + "";
            results[i][3] = curs.getString(curs.getColumnIndex("errfield"));
            results[i][4] = curs.getString(curs.getColumnIndex("time"));
        }
        curs.close();
        return results;
    }

    // Форматирование вывода результатов 2й таблицы
    public String[][] getAllFormated2() {
        Cursor curs = getAllOrdered2();
        // One array row per id and name group; the percentage comes from SQL here, not from Java.
        String[][] results = new String[curs.getCount()][5];
        for (int i = 0; i < curs.getCount(); i++) {
            if (!curs.moveToPosition(i)) break;
            results[i][0] = curs.getString(curs.getColumnIndex("idfield"));
            results[i][1] = curs.getString(curs.getColumnIndex("namefield"));
            results[i][2] = curs.getString(curs.getColumnIndex("SUMALL"));
            results[i][3] = curs.getString(curs.getColumnIndex("SUMERR"));
            results[i][4] = curs.getString(curs.getColumnIndex("SUMPERC"));
        }
        curs.close();
        return results;
    }

    // Форматирование вывода сумм результатов 3й таблицы
    public String[][] getAllFormated3new() {
        Cursor curs = getAllOrdered3new();
        // Mirrors getAllFormated2 for the grouped Results3 sums.
        String[][] results = new String[curs.getCount()][5];
        for (int i = 0; i < curs.getCount(); i++) {
            if (!curs.moveToPosition(i)) break;
            results[i][0] = curs.getString(curs.getColumnIndex("idfield"));
            results[i][1] = curs.getString(curs.getColumnIndex("namefield"));
            results[i][2] = curs.getString(curs.getColumnIndex("SUMALL"));
            results[i][3] = curs.getString(curs.getColumnIndex("SUMERR"));
            results[i][4] = curs.getString(curs.getColumnIndex("SUMPERC"));
        }
        curs.close();
        return results;
    }

    // Форматирование вывода результатов 3й таблицы
    public String[][] getAllFormated3() {
        Cursor curs = getAllOrdered3();
        int percent;
        String[][] results = new String[curs.getCount()][5];
        for (int i = 0; i < curs.getCount(); i++) {
            if (!curs.moveToPosition(i)) break;
            results[i][0] = curs.getString(curs.getColumnIndex("idfield"));
            results[i][1] = curs.getString(curs.getColumnIndex("namefield"));
            // Uses the same zero-total guard and integer percentage as getAllFormated1.
            percent = curs.getInt(curs.getColumnIndex("allfield")) > 0
                    ? 100 - curs.getInt(curs.getColumnIndex("errfield"))*100
                    / curs.getInt(curs.getColumnIndex("allfield"))
                    : 0;
            results[i][2] = percent + "";
            results[i][3] = curs.getString(curs.getColumnIndex("errfield"));
            results[i][4] = curs.getString(curs.getColumnIndex("time"));
        }
        curs.close();
        return results;
    }

    // Форматирование вывода результатов 5й таблицы
    public String[][] getAllFormated5() {
        Cursor curs = getAllOrdered5();
        // Fixed 100 by 11 grid indexed by idfield and gamefield, so idfield must be 0–99 and
        // gamefield 0–10 or the write throws. Cells that no row fills stay null.
        String[][] results = new String[100][11];
        int group,game,percent;
        for(int i=0; i<curs.getCount(); i++) {
            if (!curs.moveToPosition(i)) break;
            group = curs.getInt(curs.getColumnIndex("idfield"));
            game = curs.getInt(curs.getColumnIndex("gamefield"));
            // There is no zero check here, so a row with allfield 0 throws ArithmeticException.
            // With 40 answers and 10 errors, the stored value is 75.
            percent = 100-curs.getInt(curs.getColumnIndex("errfield"))*100 / curs.getInt(curs.getColumnIndex("allfield"));
            results[group][game] = percent + ""; // save all results
            // Rows are read in time order, so columns 9 and 10 end up holding the time and level
            // of the last-stamped row with game above 0. Column 8 holds the total of the game-0
            // row.
            if (game > 0) {
                results[group][9] = curs.getString(curs.getColumnIndex("time"));
                results[group][10] = curs.getString(curs.getColumnIndex("levelfield"));
            } else {
                results[group][8] = curs.getString(curs.getColumnIndex("allfield"));
            }
        }
        curs.close();
        return results;
    }

    // заполнение 1 таблицы
	public void add1(int id, int name, int all, int err) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_err, err);
		initialValues.put(KEY_ALL, all);
        // The time is stored as text in the default locale's date-time format, not as a sortable
        // number.
        initialValues.put(KEY_TIME, DateFormat.getDateTimeInstance().format(new Date()));
		// When the insert hits a uniqueness conflict, SQLite deletes the clashing row and inserts
		// this one, so the latest result replaces the earlier one.
		database.insertWithOnConflict(TABLE_NAME1, null, initialValues,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
	public void add1i(int id, int name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_NAME, name);
		// With conflict-ignore, an existing row for the key stays untouched. Only a missing one is
		// created, without counts or time.
		database.insertWithOnConflict(TABLE_NAME1, null, initialValues,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

    // заполнение 2 таблицы
	public void add2(int id, int name, int all, int err) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_err, err);
		initialValues.put(KEY_ALL, all);
		// Each call adds a new row rather than replacing one, so getAllOrdered2 and getRes2 sum
		// every attempt per id.
		database.insert(TABLE_NAME2, null, initialValues);
	}	

    // заполнение 3 таблицы
    public void add3new(int id, int name, int all, int err) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_err, err);
        initialValues.put(KEY_ALL, all);
        // Appends per-attempt rows to Results3, which getAllOrdered3new and getRes3 sum.
        database.insert(TABLE_NAME3, null, initialValues);
    }

	public void add3(int id, int name, int all, int err) {
        ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_err, err);
		initialValues.put(KEY_ALL, all);
        initialValues.put(KEY_TIME, DateFormat.getDateTimeInstance().format(new Date()));
        // Writes to the same Results3 table as add3new, but with a formatted time and
        // conflict-replace semantics.
        database.insertWithOnConflict(TABLE_NAME3, null, initialValues,
                SQLiteDatabase.CONFLICT_REPLACE);
	}
	public void add3i(int id, int name) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_ID, id);
		initialValues.put(KEY_NAME, name);
		database.insertWithOnConflict(TABLE_NAME3, null, initialValues,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

    // заполнение 5 таблицы
    public void add5(int id, int name2, int level, int all, int err, int err2) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_game, name2);
        initialValues.put(KEY_level, level);
        initialValues.put(KEY_err, err);
        initialValues.put(KEY_ALL, all);
        long timeStamp = new Date().getTime();
        // The time is only set when err2 differs from level. On an update, the time column is then
        // omitted, so the earlier stamp is kept.
        if (err2 != level) initialValues.put(KEY_TIME, timeStamp);
        // insert returns -1 instead of throwing when it fails, and that failure is what triggers
        // the update of the row with the same idfield and gamefield.
        if (database.insert(TABLE_NAME5, null, initialValues) < 0) {
            database.update(TABLE_NAME5, initialValues, KEY_ID + "=" + String.valueOf(id) +
                    " and " + KEY_game + "=" + String.valueOf(name2), null);
        }
    }

    // заполнение 6 таблицы
    public void add6(int id, String errfield) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ID, id);
        initialValues.put(KEY_err, errfield);
        // Same insert-then-update pattern as add5, keyed on idfield alone, so each id keeps one
        // stored string.
        if (database.insert(TABLE_NAME6, null, initialValues) < 0) {
            database.update(TABLE_NAME6, initialValues, KEY_ID + "=" + String.valueOf(id), null);
        }
    }

    // методы удаления записей таблиц
	public void remove1() {
		// The condition matches every row whose _id is not -1.
		database.delete(TABLE_NAME1, "_id <> -1", null);
	}

	public void remove2() {
		database.delete(TABLE_NAME2, "_id <> -1", null);
	}

	public void remove3() {
		database.delete(TABLE_NAME3, "_id <> -1", null);
	}

    public void remove3new() {
        // Does exactly what remove3 does, since both clear Results3.
        database.delete(TABLE_NAME3, "_id <> -1", null);
    }

	// закрытие соединения
	public void close() {
		// The isOpen check makes a repeated close harmless; after it, the other methods cannot use
		// the handle.
		if (database.isOpen())
			database.close();
	}
}
