/*
 * Stand-in for android.support.v4.content.FileProvider: the support-v4 r7 library that the app
 * builds against has no FileProvider (it came in a later release). Only getUriForFile, the one
 * call the app makes, is here; it builds the content URI and serves nothing.
 */
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    /** content://authority/path of the file, e.g. content://a.b/data/files/results/x.xml. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // The real FileProvider maps configured roots and throws for other files; this accepts any
        // file and uses its absolute path.
        return new Uri.Builder().scheme("content").authority(authority)
                .path(file.getAbsolutePath()).build();
    }
}
