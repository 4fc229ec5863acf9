/*
 * Static helpers that save bitmaps as JPEG in app-private or external storage, copy an input
 * stream into a file, write and read a whole string in a private app file, and list files by name
 * prefix in an external directory. The bitmap savers and saveStreamToFile create the target
 * directory first and report failure by returning null instead of throwing. Both stream copies go
 * through copyStreamOrThrow, which closes both streams whatever happens.
 */
package com.zenrinor.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.zenrinor.launcher.LauncherApp;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

public class FileUtils {
    /**
     * Writes to <filesDir>/<theme>/<fileName> at JPEG quality 100. Returns the file, or null when
     * compression reports failure or a write error occurs, deleting the partial file in those two
     * cases.
     */
    public static File saveBitmapToInternal(Bitmap image, String theme, String fileName) {
        Context context = LauncherApp.getInstance().getContext();
        File f = new File(context.getFilesDir(), theme);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(f, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            boolean saved = image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!saved) {
                f.delete();
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            f.delete();
            return null;
        }
        return f;
    }

    /**
     * Works like saveBitmapToInternal but is rooted at the shared external storage directory, e.g.
     * theme "x" and name "a.jpg" give <external>/x/a.jpg.
     */
    public static File saveBitmapToExternal(Bitmap image, String theme, String fileName) {
        File f = new File(Environment.getExternalStorageDirectory(), theme);
        if (!f.exists()) {
            f.mkdirs();
        }
        f = new File(f, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(f);
            boolean saved = image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            if (!saved) {
                f.delete();
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            f.delete();
            return null;
        }
        return f;
    }

    /**
     * Copies source into destDir/fileName and returns that path, or null if opening or copying
     * throws. Once the copy starts, both streams are closed, so the caller must not reuse source.
     */
    public static String saveStreamToFile(InputStream source, String destDir, String fileName) {
        String fileDir = null;
        File f = new File(destDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        try {
            f = new File(f, fileName);
            FileOutputStream out = new FileOutputStream(f);
            copyStreamOrThrow(source, out);
            fileDir = f.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileDir;
    }

    public static void writeStringToFile(Context context, String fileName, String content) {
        FileOutputStream fos = null;
        // Null or empty content writes nothing, so no file is created or truncated.
        if (!TextUtils.isEmpty(content)) {
            try {
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                fos.write(content.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Maps the whole file read-only and decodes it with the platform default charset. Returns null
     * when the file is missing or cannot be read.
     */
    public static String readFileAsString(Context context, String fileName) {
        FileInputStream fis = null;
        String content = null;
        try {
            fis = context.openFileInput(fileName);
            FileChannel fc = fis.getChannel();
            MappedByteBuffer mappedByteBuffer =
                    fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            content = Charset.defaultCharset().decode(mappedByteBuffer).toString();
        } catch (Exception e) {
            Log.d("FileUtils", "file not exist");
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public static void copyStream(InputStream is, FileOutputStream os) {
        try {
            copyStreamOrThrow(is, os);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. The nested finally closes the output even
     * if closing the input throws. Exceptions from reading or writing still propagate after both
     * closes.
     */
    private static void copyStreamOrThrow(InputStream is, FileOutputStream os) throws IOException {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } finally {
            try {
                is.close();
            } finally {
                os.close();
            }
        }
    }

    /**
     * Returns regular files under <external>/fileDir whose names start with prefix, or every
     * regular file when prefix is null or empty. listFiles gives null if the directory does not
     * exist or cannot be listed.
     */
    public static File[] listFilesMatching(final String prefix, String fileDir) {
        File src = new File(Environment.getExternalStorageDirectory(), fileDir);
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (TextUtils.isEmpty(prefix)) {
                    return pathname.isFile();
                }
                if (pathname.isFile() && pathname.getName().startsWith(prefix)) {
                    return true;
                }
                return false;
            }
        };

        File[] result = src.listFiles(fileFilter);
        return result;
    }
}
