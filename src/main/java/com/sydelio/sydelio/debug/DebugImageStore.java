/*
 * Writes debug bitmaps as PNG files into a SydelioDebug folder under external storage, through one
 * eagerly created shared instance. Callers pass a DebugFigure to saveFigure, which hands its
 * bitmap to saveBitmap; clearDebugFolder is static and empties the same folder.
 */
package com.sydelio.sydelio.debug;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class DebugImageStore {
    /**
     * Created when the class loads; the private constructor keeps getInstance the only way to
     * reach it.
     */
    private static final DebugImageStore instance = new DebugImageStore();
    public static boolean enabled = false;

    private ArrayList entries = new ArrayList();

    private DebugImageStore() {};

    /**
     * Creates the folder first so list() sees an existing directory; when it cannot be made,
     * list() gives null and nothing is deleted. Only direct children are deleted; File.delete
     * fails on a non-empty subfolder.
     */
    public static void clearDebugFolder() {
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SydelioDebug";
        File dir = new File(filename);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        String[] children = dir.list();
        for (int i = 0; children != null && i < children.length; i++) {
            new File(dir, children[i]).delete();
        }
    }

    private void saveBitmap(Bitmap bitmap) {
        FileOutputStream fOut = null;
        String filename = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SydelioDebug";
        File dir = new File(filename);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        // The name uses a random int, which may be negative (for example figure-42.png or
        // figure-7.png); drawing a number already used overwrites that earlier file.
        File file = new File(dir, "figure" + (new Random()).nextInt() + ".png");
        try {
            fOut = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 85 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static DebugImageStore getInstance() {
        return instance;
    }

    public void saveFigure(DebugFigure fig) {
        saveBitmap(fig.getBitmap());
    }
}
