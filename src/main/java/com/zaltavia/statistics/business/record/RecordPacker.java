/*
 * Contract for moving one table's records into a PackageBuffer within maxSize, noting identifiers
 * in a map.
 */
package com.zaltavia.statistics.business.record;

import java.util.HashMap;

public interface RecordPacker {
    int getCurrentPosition();

    int getPackSize();

    String getTableName();

    int packRecords(PackageBuffer packageBuffer, int maxSize, HashMap identifierMap);
}
