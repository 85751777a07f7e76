package net.pelnonor.komutta.database;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a database file from the app assets into the app's database directory.
 */
public class PreBakedDbInstaller {
    private Context context;

    public PreBakedDbInstaller(Context context)
    {
        this.context = context;
    }

    /**
     * The parent directories and an empty file are created first so the sink has a path to open.
     * A failed copy deletes the partial file and returns false.
     */
    private boolean copyAsset(File dbFile, String assetPath)
    {
        AssetManager am = context.getResources().getAssets();
        try
        {
            Log.d("PreBakedDBInstaller","Installing db from: "+assetPath);

            if( ! dbFile.exists()) {
                String parent = dbFile.getParent();
                File parentFile = new File(parent);
                parentFile.mkdirs();
                dbFile.createNewFile();
            }

            InputStream is = am.open(assetPath);
            try {
                // buffered copy of the asset stream into the database file
                BufferedSource source = Okio.buffer(Okio.source(is));
                BufferedSink sink = Okio.buffer(Okio.sink(dbFile));
                try {
                    sink.writeAll(source);
                } finally {
                    sink.close();
                }
                source.close();
            } finally {
                is.close();
            }
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            dbFile.delete();
            return false;
        }
        Log.d("PreBakedDBInstaller","Finished Installing db from: "+assetPath);
        return true;
    }

    /**
     * The asset path is db/ plus the same name, e.g. "city.db" becomes "db/city.db" where the
     * separator is '/'. Returns false when the copy failed.
     */
    public boolean install(String dbName) {
        Log.i("PreBakedDBInstaller", "Installing DB...");
        File dbFile = context.getDatabasePath(dbName);
        String assetName = "db"+File.separator+dbName;
        return copyAsset(dbFile, assetName);
    }
}
