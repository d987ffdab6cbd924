/*
 * Mutable holder for one virtual-disk entry; ids of -1 and type 0 mark an unresolved entry.
 */
package ixrotix.data;

public final class FileRecord {

    public int recordId = -1;
    public String name = null;
    public String realPath = null;
    public int parentId = -1;
    public int type = 0;

}
