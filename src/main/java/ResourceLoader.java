/*
 * Reads data from classpath resources through DataInputStream: either one big-endian int, or one
 * indexed data block from a file of length-prefixed entries. Each reader closes its stream in a
 * finally block and ignores any error from close. Instances carry names and blobs arrays that
 * equals compares by content.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceLoader
{
    private String[] names = new String[0];
    private byte[][] blobs = new byte[0][];
    
    public static int readResourceInt(final String resourcePath) throws IOException {
        // resourcePath.getClass() is String.class. Under Class.getResourceAsStream a leading slash
        // resolves from the classpath root, and any other path is taken relative to String's
        // package.
        return readIntFrom(resourcePath.getClass().getResourceAsStream(resourcePath));
    }
    
    private static int readIntFrom(InputStream inputStream) throws IOException {
        DataInputStream dataInputStream;
        if (inputStream instanceof DataInputStream) {
            dataInputStream = (DataInputStream)inputStream;
        }
        else {
            dataInputStream = new DataInputStream(inputStream);
        }
        try {
            // readInt needs four bytes and throws EOFException if fewer remain.
            return dataInputStream.readInt();
        }
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    public static byte[] readResourceChunk(final String resourcePath, final int resourceIndex) throws IOException {
        return readChunkFrom(resourcePath.getClass().getResourceAsStream(resourcePath), resourceIndex);
    }
    
    // Layout: entry count, then per entry a length-prefixed name and a length-prefixed data block.
    private static byte[] readChunkFrom(InputStream inputStream, final int resourceIndex) throws IOException {
        DataInputStream dataInputStream;
        if (inputStream instanceof DataInputStream) {
            dataInputStream = (DataInputStream)inputStream;
        }
        else {
            dataInputStream = new DataInputStream(inputStream);
        }
        try {
            // Each entry skipped before resourceIndex costs one unsigned short name length and one
            // int data length. Example for index 1: entry 0's name and data are skipped, then
            // entry 1's name is skipped and its data read whole.
            final int intValue = dataInputStream.readInt();
            byte[] array = null;
            for (int i = 0; i < intValue; ++i) {
                if (i == resourceIndex) {
                    dataInputStream.skipBytes(dataInputStream.readUnsignedShort());
                    array = new byte[dataInputStream.readInt()];
                    dataInputStream.readFully(array);
                    break;
                }
                dataInputStream.skipBytes(dataInputStream.readUnsignedShort());
                dataInputStream.skipBytes(dataInputStream.readInt());
            }
            // null when resourceIndex is negative or not below the entry count.
            return array;
        }
        finally {
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                }
                catch (IOException ex) {}
            }
        }
    }
    
    /**
     * Names compare with String.equals and blobs byte by byte, both in order, so two instances
     * whose arrays are both empty are equal.
     */
    public final boolean equals(final Object o) {
        if (!(o instanceof ResourceLoader)) {
            return false;
        }
        final ResourceLoader resourceLoader = (ResourceLoader)o;
        if (this.names.length != resourceLoader.names.length) {
            return false;
        }
        for (int i = 0; i < this.names.length; ++i) {
            if (!this.names[i].equals(resourceLoader.names[i])) {
                return false;
            }
        }
        for (int j = 0; j < this.blobs.length; ++j) {
            if (this.blobs[j].length != resourceLoader.blobs[j].length) {
                return false;
            }
            for (int k = 0; k < this.blobs[j].length; ++k) {
                if (this.blobs[j][k] != resourceLoader.blobs[j][k]) {
                    return false;
                }
            }
        }
        return true;
    }
}
