/*
 * Size-bounded byte container shared by EventBuffer and SubPackage; tryAppendRecord returns the
 * bytes added or throws ReachedMaxSizeException.
 */
package com.zaltavia.statistics.business.record;

import com.zaltavia.statistics.exception.ReachedMaxSizeException;

public interface PackageBuffer {
    int getCount();

    int getHeaderLength();

    byte[] toBytes();

    int tryAppendRecord(BaseRecord baseRecord, int maxSize) throws ReachedMaxSizeException;
}
