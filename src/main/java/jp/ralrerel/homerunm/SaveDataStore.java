/*
 * Keeps the game's binary save data in private files named after the save plus ".dat", and opens
 * PNG resources. A read loads the file from an offset into a 1 MB buffer and wraps it as a
 * DataInputStream. A write has two steps that share static state. beginWrite records the file name
 * and offset and returns a stream into memory; flushToFile then splices those bytes into the file
 * at that offset. So only one write can be pending, and beginWrite must come first. Errors are
 * swallowed, which leaves null streams or unchanged files.
 */
package jp.ralrerel.homerunm;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SaveDataStore {
    public static InputStream openPreferringHighRes(String name) {
        InputStream in = null;
        int id = -1;
        try {
            // Every dot is replaced, so "bat.png" becomes "bat-i2x.png" and "a.b.png" becomes
            // "a-i2x.b-i2x.png". BitmapLoader.useHighResolution records which name was found, and
            // any failure returns null.
            String highResName = name.replaceAll("\\.", "-i2x\\."); // "-i2x."
            id = PngResources.getPngResourceId(highResName);
            if (id != -1) {
                BitmapLoader.useHighResolution = true;
            } else {
                id = PngResources.getPngResourceId(name);
                BitmapLoader.useHighResolution = false;
            }
            in = GameView.context.getResources().openRawResource(id);
        } catch (Exception e) {
        }
        return in;
    }

    // Reads until the stream ends or the buffer is full (one read may return less); returns the bytes read
    public static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        // Stops when read returns 0 or -1, so an empty stream gives 0.
        for (int got; total < buffer.length && (got = in.read(buffer, total, buffer.length - total)) > 0; total += got) {
        }
        return total;
    }

    private static ByteArrayOutputStream pendingBytes;

    private static String fileName;

    private static int fileOffset;

    /**
     * Example: with a 100-byte file, offset 10 and 8 new bytes, it writes bytes 0–9, then the 8
     * new bytes. It then shifts bytes 18–99 to the front and writes those 82, keeping the length
     * at 100. New data running past the old end grows the file.
     */
    public static void flushToFile() {
        try {
            byte[] originalBuffer = new byte[1024 * 1024];
            byte[] newBuffer = pendingBytes.toByteArray();
            int nextOffset = fileOffset + newBuffer.length;
            String datFileName = fileName + ".dat";
            InputStream is = GameView.context.openFileInput(datFileName);
            int originalLength = readFully(is, originalBuffer);
            is.close();
            OutputStream fout;
            fout = GameView.context.openFileOutput(datFileName, Context.MODE_PRIVATE);
            if (fileOffset > 0) {
                fout.write(originalBuffer, 0, fileOffset);
            }
            fout.write(newBuffer);
            if (nextOffset < originalLength) {
                for (int i = nextOffset, j = 0; i < originalLength; i++, j++) {
                    originalBuffer[j] = originalBuffer[i];
                }
                fout.write(originalBuffer, 0, originalLength - nextOffset);
            }
            fout.close();
        } catch (Exception e) {
        }
    }

    /**
     * Only a FileNotFoundException creates the file, filled with the given number of zero bytes.
     * An existing file is left untouched whatever its size.
     */
    public static void createIfMissing(String name, int length) {
        int i;
        String datFileName = name + ".dat";
        InputStream is;
        try {
            is = GameView.context.openFileInput(datFileName);
            is.close();
        } catch (FileNotFoundException notFound) {
            try {
                OutputStream fout;
                fout = GameView.context.openFileOutput(datFileName, Context.MODE_PRIVATE);
                byte[] buff = new byte[length];
                for (i = 0; i < length; i++) {
                    buff[i] = '\0';
                }
                fout.write(buff, 0, buff.length);
                fout.close();
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
        }
    }

    public static DataInputStream readFile(String name, int offset) {
        DataInputStream din = null;
        try {
            byte[] buff = new byte[1024 * 1024];
            String datFileName = name + ".dat";
            InputStream in = null;
            in = GameView.context.openFileInput(datFileName);
            // Buffer bytes past the end of the file stay zero in the returned stream; null is
            // returned if the file cannot be read.
            in.skip(offset);
            readFully(in, buff);
            in.close();
            din = new DataInputStream(new ByteArrayInputStream(buff));
        } catch (Exception e) {
        }
        return din;
    }

    public static DataOutputStream beginWrite(String name, int offset) {
        fileName = name;
        fileOffset = offset;
        pendingBytes = new ByteArrayOutputStream();
        return new DataOutputStream(pendingBytes);
    }
}
