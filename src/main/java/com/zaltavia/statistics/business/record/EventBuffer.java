/*
 * Builds one outgoing packet. create writes a header from PacketBuilder, tryAppendRecord sorts
 * records into SubPackages keyed by SubPackage.buildName, and toBytes appends every sub package
 * after the header and patches the header's last two bytes with the sub package count. Calls must
 * follow that order. The result is cached after the first non-empty toBytes, so records appended
 * later are not reflected.
 */
package com.zaltavia.statistics.business.record;

import android.content.Context;

import com.zaltavia.statistics.business.config.PacketBuilder;
import com.zaltavia.statistics.exception.ReachedMaxSizeException;
import com.zaltavia.statistics.util.ByteUtils;
import com.zaltavia.statistics.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EventBuffer implements PackageBuffer {
    private static final String TAG = EventBuffer.class.getSimpleName();
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int headerLength = 0;
    private byte[] mData = null;
    private int lengthOffset = 0;
    /**
     * Keyed by sub package name; because this is a HashMap, the order in which sub packages are
     * written follows its iteration order, not insertion order.
     */
    private HashMap subPackages = new HashMap();

    private EventBuffer() {}

    public static EventBuffer create(Context context, int maxSize, boolean includeBody) throws ReachedMaxSizeException, IOException {
        EventBuffer buffer = new EventBuffer();
        buffer.writeHeader(context, maxSize, includeBody);
        return buffer;
    }

    private int computeHeaderSize(Context context, boolean includeBody) {
        return PacketBuilder.computePacketLength(context, includeBody);
    }

    // The last two header bytes hold the number of sub packages.
    private void writeSubPackageCount(byte[] data) {
        System.arraycopy(ByteUtils.intToBytes(this.subPackages.size(), 2), 0, data, this.lengthOffset, 2);
    }

    @Override
    public int getHeaderLength() {
        return this.headerLength;
    }

    @Override
    public byte[] toBytes() {
        // With no sub packages nothing is returned at all, not even the header.
        if (this.subPackages.size() == 0) {
            return new byte[0];
        }
        if (this.mData != null) {
            return this.mData;
        }
        flushSubPackages();
        byte[] data = this.buffer.toByteArray();
        writeSubPackageCount(data);
        this.mData = data;
        return this.mData;
    }

    public void flushSubPackages() {
        // An IOException on one sub package is printed, and the remaining sub packages are still
        // written.
        for (Map.Entry entry : (Set<Map.Entry>) this.subPackages.entrySet()) {
            byte[] subPackageData = ((SubPackage) entry.getValue()).toBytes();
            try {
                this.buffer.write(subPackageData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int tryAppendRecord(BaseRecord record, int maxSize) throws ReachedMaxSizeException {
        PackageKey key = PackageKey.fromRecord(record);
        String subPackageName = SubPackage.buildName(key);
        LogUtils.logd(TAG, LogUtils.formatMessage("tryAppendOneRecord") + " eventsSubPackageName = " + subPackageName);
        // For an existing group, only the record bytes count toward the returned size.
        if (this.subPackages.containsKey(subPackageName)) {
            return ((SubPackage) this.subPackages.get(subPackageName)).tryAppendRecord(record, maxSize);
        }
        int writeSize = 0;
        try {
            SubPackage subPackage = SubPackage.create(key, maxSize);
            this.subPackages.put(subPackageName, subPackage);
            // A new group also costs its header; for example, a 23-byte sub package header plus an
            // 18-byte record returns 41.
            writeSize = subPackage.getHeaderLength() + subPackage.tryAppendRecord(record, maxSize);
            return writeSize;
        } catch (IOException e) {
            e.printStackTrace();
            return writeSize;
        }
    }

    /**
     * Rejects a maxSize smaller than the header before anything is written. The packet is built
     * with a count of 0, and lengthOffset assumes its length equals computeHeaderSize, so that its
     * last two bytes are the count that toBytes later overwrites.
     */
    public void writeHeader(Context context, int maxSize, boolean includeBody) throws ReachedMaxSizeException, IOException {
        this.headerLength = computeHeaderSize(context, includeBody);
        if (maxSize < this.headerLength) {
            throw new ReachedMaxSizeException("write header reached max size ");
        }
        this.buffer.write(PacketBuilder.buildPacket(context, includeBody, 0));
        this.lengthOffset = this.headerLength - 2;
    }

    @Override
    public int getCount() {
        return this.subPackages.size();
    }
}
