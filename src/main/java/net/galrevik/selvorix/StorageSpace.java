/*
 * Gives the total and usable space of a path's volume; usable space counts only what this virtual
 * machine may write, not all free bytes.
 */
package net.galrevik.selvorix;

import java.io.File;

/**
 * Size and room left of the volume that holds a path, in bytes; 0 when the path does not exist.
 */
class StorageSpace
{
    static long getTotalBytes(String path)
    {
        return new File(path).getTotalSpace();
    }

    static long getFreeBytes(String path)
    {
        return new File(path).getUsableSpace();
    }
}
