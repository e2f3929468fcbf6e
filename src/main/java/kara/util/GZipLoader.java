/*
 * Reads a whole GZip stream into memory and returns the decompressed bytes as an in-memory stream,
 * closing the source.
 */
package kara.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

/**
 * Helper class, loading a GZip InputStream to a ByteArrayInputStream
 */
public final class GZipLoader
{
    private GZipLoader()
    {
        
    }
    
    public static InputStream loadGZip(final InputStream is) throws Exception
    {
        final GZIPInputStream gzi = new GZIPInputStream(new BufferedInputStream(is));

        int i;
        int p = 0;
        byte[] bs = new byte[32];
        while((i = gzi.read()) != -1)
        {
            if(p >= bs.length)
            {
                // Doubling the capacity when full (32, then 64, then 128) keeps the number of
                // copies small.
                bs = Arrays.copyOf(bs, p << 1);
            }
            bs[p++] = (byte)i;
        }
        gzi.close();
        // Only the first p bytes are data; the rest of the array is spare capacity.
        return new ByteArrayInputStream(bs, 0, p);
    }
}
