/*
 * Declares storage for deleted-record ids with their app id and record type: bulk insert, delete
 * by app or by ids, an existence check and a lookup by type.
 */
package com.cysavex.room.dao;

import com.cysavex.Models.NamedValue;

import java.util.List;

/**
 * deletedRecord: ids of records deleted on the server. NamedValue name = deleted_id, value =
 * app_id, code = record_type.
 */
public interface DeletedRecordDao {

    void insertAll(List<NamedValue> records);

    int deleteByAppId(int appId);

    int deleteByIds(List<String> deletedIds);

    boolean existsByDeletedId(String deletedId);

    List<String> findIdsByType(String recordType);
}
