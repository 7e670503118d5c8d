/*
 * Helpers for an Android app that read, write, age-check and copy files in the app's private files
 * directory, serialize objects there, download through G2Http, extract zip archives and send a
 * launcher badge broadcast. Methods report failure through their return value instead of throwing.
 * Most return false or null, while DownloadFile and unzip return an empty string on success and a
 * message otherwise. unzip checks every entry with isWithinDirectory before writing and calls
 * mkDir for directory entries, and setBadge depends on getLauncherClassName.
 */
package com.garrorex.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.App;
import com.g2.lib.G2Http;
import com.g2.lib.G2HttpCallResults;
import com.garrorex.esporta.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Util {

    /**
     * The boolean from Context.deleteFile is not read, so the result is false only when the call
     * throws, and true even when no file had that name.
     */
    public Boolean deleteFile(Context context, String fileName ) {

        try {
            context.deleteFile(fileName);
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * An empty string means success; a failed HTTP result gives its HttpMessage and an exception
     * gives its message, so callers test for the empty string.
     */
    public String DownloadFile(String url, Context ctx, String override_filename) {
        String ok = "";

        try {
            G2Http g2Http = new G2Http(ctx);

            G2HttpCallResults results = g2Http.DownloadFile(url, override_filename, "", "", "");

            if (!results.HttpSuccess) {
                ok = results.HttpMessage;
            }

        }
        catch (Exception ex)
        {
            ok = ex.getMessage();
        }

        return ok;

    }

    /**
     * Reads one serialized object from a private file as written by SaveObject; any failure, such
     * as a missing file or a class that does not match the stream, returns null, which a stored
     * null would also return.
     */
    public Object LoadObject(Context context, String fileName) {
        Object inflated;
        FileInputStream fis;

        try {
            fis = context.openFileInput(fileName);
            ObjectInputStream is = new ObjectInputStream(fis);
            inflated = is.readObject();
            is.close();

            return inflated;
        } catch (Exception ex) {
            return null;
        }

    }

    /**
     * Lines are joined with no separator, so line breaks are dropped; a missing or unreadable file
     * gives an empty string.
     */
    public String LoadFile(Context context, String fileName) {
        String content = "";

        try {
            InputStream instream = new FileInputStream(new File(context.getFilesDir().getPath() + "/" + fileName));

            if (instream != null) {

                StringBuilder buf = new StringBuilder();
                InputStreamReader inputStreamReader = new InputStreamReader(instream);
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String line;
                while ((line = reader.readLine()) != null) {
                    buf.append(line);
                }

                instream.close();
                content = buf.toString();


            }
        } catch (Exception e) {

        }


        return content;
    }

    /**
     * Whole minutes since last modification, truncated: 150000 ms gives 2. A missing file makes
     * lastModified return 0, so the count runs from the epoch and is very large; 9999999 comes
     * back only when the calculation throws.
     */
    public int fileAge(Context context, String fileName) {

        int min = 9999999;

        try {

            File file = new File(context.getFilesDir().getPath() + "/" + fileName);

            long age = Calendar.getInstance().getTimeInMillis() - file.lastModified();

            min = (int) (age / 60000);

            return min;

        } catch (Exception ex) {
            return min;
        }

    }

    public boolean fileExists(Context context, String fileName) {

        try {

            File file = new File(context.getFilesDir().getPath() + "/" + fileName);

            return file.exists();

        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * Copies in 2048-byte chunks; read returns -1 at end of stream, which ends the loop. The
     * finally block still closes both streams after return true, and when opening fails the close
     * on a null stream throws inside its own empty catch.
     */
    public boolean copyFile(String sFile, String dFile) {

        InputStream in = null;
        OutputStream out = null;

        try {

            File src = new File(sFile);
            File dest = new File(dFile);

            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[2048];
            int length;

            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

            return true;

        } catch (Exception ex) {
        } finally {
            try {
                in.close();
            } catch (Exception ex) {
            }
            try {
                out.close();
            } catch (Exception ex) {
            }
        }

        return false;
    }

    /**
     * The result of mkdirs is not read, so true only means nothing threw.
     */
    public boolean mkDir(String path) {

        try {

            File pathFile = new File(path);

            if(!pathFile.isDirectory()){
                pathFile.mkdirs();
            }

            return true;

        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * Pairs with LoadObject. The thread id in the temporary name keeps two threads saving the same
     * name on separate files: cache on thread 12 becomes cache.12 before the rename. Only
     * IOException is caught, and the result of renameTo is not read.
     */
    public Boolean SaveObject(Context context, String fileName, Object obj) {

        try {
            // written beside and then renamed over the file, so a reader on another thread never
            // finds it half written
            String part = fileName + "." + Thread.currentThread().getId();
            FileOutputStream fos = context.openFileOutput(part, Context.MODE_PRIVATE);

            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(obj);
            oos.close();
            new File(context.getFilesDir(), part).renameTo(new File(context.getFilesDir(), fileName));


        } catch (IOException e) {
            return false;
        }

        return true;

    }

    /**
     * LocalBroadcastManager delivers only to receivers registered inside this app's process; any
     * failure, including one from getLauncherClassName, is swallowed.
     */
    public void setBadge(Context context, int count) {
        try {
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", count);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", getLauncherClassName(context));
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception e) {

        }
    }

    private static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // When the package has no launch intent, launchIntent is null and the next call throws,
        // which setBadge catches.
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = launchIntent.resolveActivity(pm);

        return componentName.getClassName();
    }

    /**
     * True only when the package has a launchable activity.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * Prefixes the first entry of the package_paths array resource: an entry pkg.ui with name Home
     * loads pkg.ui.Home. Returns null when the array is empty or the class is not found.
     */
    public Class<?> getActivityClass(String name)  {

        try {
            TypedArray packageNames = App.AppContext().getResources().obtainTypedArray(R.array.package_paths);

            if (packageNames.length() > 0) {
                return Class.forName(packageNames.getString(0) + "." + name);
            }

        } catch (Exception ex) {

        }

        return null;

    }


    /**
     * Reads the archive from the app's files directory. Returns an empty string once any entry was
     * read, a fixed message for an empty archive, and the exception message on failure, including
     * an entry rejected by isWithinDirectory, which stops extraction with earlier entries already
     * written.
     */
    public String unzip(Context context, String file, String outputDirectory) {
        boolean fileFound = false;
        try {

            InputStream instream = context.openFileInput(file);

            ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(instream));

            ZipEntry entry = null;

            while ((entry = zipIn.getNextEntry()) != null) {

                if (!isWithinDirectory(outputDirectory, entry.getName())) {
                    throw new IOException("Archive entry is outside of the output directory: " + entry.getName());
                }

                if(!entry.isDirectory()){

                    String outPath = outputDirectory + "/" + entry.getName();
                    FileOutputStream output = new FileOutputStream(outPath);

                    byte[] buffer = new byte[1024];
                    BufferedOutputStream bufferOut = new BufferedOutputStream(output, buffer.length);

                    int read = 0;

                    while ((read = zipIn.read(buffer, 0, buffer.length)) != -1) {
                        bufferOut.write(buffer, 0, read);
                    }


                    bufferOut.flush();
                    bufferOut.close();
                    zipIn.closeEntry();
                    output.close();
                }
                else{

                    mkDir(outputDirectory + "/" + entry.getName());
                }

                //-- any entry, file or directory, counts as content
                fileFound = true;

            }



            zipIn.close();

            if (fileFound) return "";

            return "No files in archive.";

        } catch (Exception ex) {

            return ex.getMessage();
        }
    }

    /**
     * Canonical paths resolve .. segments and links. The trailing separator keeps a sibling such
     * as /data/outside from counting as inside /data/out, and an entry ../x under /data/out
     * resolves to /data/x and is rejected.
     */
    private static boolean isWithinDirectory(String baseDirectory, String entryName) throws IOException {
        String base = new File(baseDirectory).getCanonicalPath();
        String target = new File(baseDirectory, entryName).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

}
