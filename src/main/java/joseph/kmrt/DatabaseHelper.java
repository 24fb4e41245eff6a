/*
 * Gives the screens the bundled database: on first use the SQLite file in assets is copied into
 * the app's database path, and each openDataBase() opens that copy read-write.
 */
package joseph.kmrt;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {
	private static final String DB_NAME = "kmrt.db";
	private final Context context;
	private SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		this.context = context;
	}

	/** Copies the bundled database from assets unless a copy is already in place. */
	public void createDataBase() throws IOException {
		File target = context.getDatabasePath(DB_NAME);
		if (target.exists())
			return;
		target.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(target);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}

	public SQLiteDatabase openDataBase() throws SQLException {
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		return db;
	}

	public void close() {
		if (db != null)
			db.close();
	}
}
