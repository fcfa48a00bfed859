/*
 * Writes a file or a whole folder tree into a new zip archive at a target path. Entry names are
 * relative to the folder passed in.
 */
package cn.quavilix.waiter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtils
{

    public ZipUtils()
    {
    }

    /**
     * base is the entry name for zipFile, empty only for the top call. A top-level file is stored
     * under its own name. A folder adds a base plus separator entry (just the separator at the
     * top), then recurses with child names prefixed by base. For example, a folder holding a.jpg
     * and b/c.jpg gives entries for a.jpg, b, and b/c.jpg.
     */
    private static void addToZip(ZipOutputStream zos, File zipFile, String base)
        throws IOException
    {
        if(!zipFile.isDirectory()) {
            byte buffer[] = new byte[2048];
            ZipEntry entry = new ZipEntry(base.length() == 0 ? zipFile.getName() : base);
            zos.putNextEntry(entry);
            int readLen = 0;
            FileInputStream is = new FileInputStream(zipFile);
            // The file is copied in 2048-byte chunks until read returns -1.
            while((readLen = is.read(buffer, 0, 2048)) != -1)
                zos.write(buffer, 0, readLen);
            is.close();
        } else {
            File listFiles[] = zipFile.listFiles();
            ZipEntry entry = new ZipEntry((new StringBuilder()).append(base).append(java.io.File.separator).toString());
            zos.putNextEntry(entry);
            String prefix = base.length() == 0 ? "" : (new StringBuilder()).append(base).append(java.io.File.separator).toString();
            for(int i = 0; i < listFiles.length; i++)
                addToZip(zos, listFiles[i], (new StringBuilder()).append(prefix).append(listFiles[i].getName()).toString());

        }
    }

    /**
     * Returns true only after everything is written and the stream closed. Any IOException,
     * including a target that cannot be created, gives false and may leave a partial file.
     */
    public static boolean zipFolder(File folder, String targetFile)
    {
        boolean bRet;
        bRet = false;
        try
        {
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetFile));
            addToZip(zos, folder, "");
            zos.flush();
            zos.close();
            bRet = true;
        }
        catch(FileNotFoundException e) { }
        catch(IOException e) { }
        return bRet;
    }
}
