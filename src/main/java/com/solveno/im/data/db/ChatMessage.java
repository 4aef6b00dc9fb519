/*
 * Declares the ChatMessage table in ChatDatabase, one row per cid holding the sender uid and
 * resource, uuid, mid, content and creation time.
 */
package com.solveno.im.data.db;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

//本地聊天信息
@Table(database = ChatDatabase.class, name = "ChatMessage")
public class ChatMessage extends BaseModel {

    /**
     * Primary key, so saving two messages with the same cid leaves a single row.
     */
    @Column
    @PrimaryKey
    public long cid;
    @Column
    public String uuid;
    @Column
    public long fromUid;
    @Column
    public long createTime;
    @Column
    public String content;
    @Column
    public String mid;
    @Column
    public String fromResource;

    public ChatMessage() {
        super();
    }
}
