/*
 * Groups records that share a PackageKey. The constructor turns the key into bytes, create writes
 * a header ending in a two-byte record count, and tryAppendRecord appends each record's toBytes
 * output. toBytes patches the real count into a copy of the buffer. That result is cached on the
 * first non-empty toBytes, so records appended later are not included.
 */
package com.zaltavia.statistics.business.record;

import com.zaltavia.statistics.exception.ReachedMaxSizeException;
import com.zaltavia.statistics.util.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SubPackage implements PackageBuffer {
    private static final String SEPARATOR = "/";
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private byte[] cachedBytes = null;
    private int eventCount = 0;
    private int headerLength = 0;
    private PackageKey key;
    /**
     * Fixed 12-byte mac field; a shorter mac is padded with zero bytes, and a mac longer than 12
     * bytes makes the constructor's arraycopy throw.
     */
    private byte[] macBytes = new byte[12];
    private byte[] packageNameBytes;
    private byte[] paramBytes;
    private int lengthOffset = 0;
    private byte[] versionBytes;

    // Header: version length byte, version, package name, 12 mac bytes, param length byte, params, 2 count bytes.
    private int computeHeaderLength() {
        // Example: version 1.0 (3 bytes), package name wifi (4 bytes) and empty params give
        // 3+1+4+12+1+0+2 = 23.
        return (((((versionBytes.length + 1) + packageNameBytes.length) + 12) + 1) + paramBytes.length) + 2;
    }

    private void writeEventCount() {
        System.arraycopy(ByteUtils.intToBytes(this.eventCount, 2), 0, this.cachedBytes, this.lengthOffset, 2);
    }

    private SubPackage(PackageKey key) {
        this.key = key;
        this.packageNameBytes = key.getPackageName().getBytes();
        this.versionBytes = key.getVersion().getBytes();
        byte[] macOriginBytes = key.getWifiHotSpotMac().getBytes();
        System.arraycopy(macOriginBytes, 0, this.macBytes, 0, macOriginBytes.length);
        this.paramBytes = key.getBaseStationInfo().getBytes();
    }

    protected static SubPackage create(PackageKey key, int maxSize) throws ReachedMaxSizeException, IOException {
        SubPackage subPackage = new SubPackage(key);
        subPackage.writeHeader(maxSize);
        return subPackage;
    }

    public static String buildName(PackageKey key) {
        // Equal names make EventBuffer reuse the same sub package.
        return key.getPackageName() + "/" + key.getVersion() + "/" + key.getWifiHotSpotMac() + "/" + key.getBaseStationInfo();
    }

    private void writeHeader(int maxSize) throws ReachedMaxSizeException, IOException {
        this.headerLength = computeHeaderLength();
        if (this.headerLength > maxSize) {
            throw new ReachedMaxSizeException("append event reached max size");
        }
        // Only the low eight bits of each length are written, so the version and params must stay
        // under 256 bytes for their lengths to be read back correctly.
        this.buffer.write((byte) this.versionBytes.length);
        this.buffer.write(this.versionBytes);
        this.buffer.write(this.packageNameBytes);
        this.buffer.write(this.macBytes);
        this.buffer.write((byte) this.paramBytes.length);
        this.buffer.write(this.paramBytes);
        // The count position is recorded before the placeholder 1 is written, so that toBytes can
        // overwrite it.
        this.lengthOffset = this.buffer.size();
        this.buffer.write(ByteUtils.intToBytes(1, 2));
    }

    @Override
    public int getHeaderLength() {
        return this.headerLength;
    }

    @Override
    public byte[] toBytes() {
        if (eventCount == 0) {
            return new byte[0];
        }
        if (cachedBytes != null) {
            return cachedBytes;
        }
        cachedBytes = buffer.toByteArray();
        writeEventCount();
        return cachedBytes;
    }

    @Override
    public int tryAppendRecord(BaseRecord record, int maxSize) throws ReachedMaxSizeException {
        byte[] bytes = record.toBytes();
        int eventSize = bytes.length;
        // The check covers the record alone; the sub package header is not counted here, and a
        // rejected record writes no bytes.
        if (eventSize > maxSize) {
            throw new ReachedMaxSizeException("append event reached max size");
        }
        try {
            buffer.write(bytes);
            // The count rises only after a successful write; an IOException returns 0 and leaves
            // the count unchanged.
            eventCount = eventCount + 1;
            return eventSize;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getCount() {
        return this.eventCount;
    }

    protected String getName() {
        return buildName(this.key);
    }
}
