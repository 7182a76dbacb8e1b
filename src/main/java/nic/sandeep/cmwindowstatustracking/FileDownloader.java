package nic.sandeep.cmwindowstatustracking;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Copies the body of a URL into dst and tells whether that worked. Any IOException ends the copy
 * and gives false; dst may then be empty or partial.
 */
public class FileDownloader {
    public static boolean downloadToFile(String fileUrl, File dst) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.connect();
            try (InputStream is = con.getInputStream();
                 FileOutputStream fos = new FileOutputStream(dst)) {
                byte[] buffer = new byte[4096576];
                int len1 = 0;

                // read returns -1 at end of stream, which ends the loop.
                while ((len1 = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, len1);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
