/*
 * Maps ChatListItem to its SQLite table for DBFlow. It exposes one typed Property per column for
 * building queries, writes model fields into ContentValues or prepared statements, and reads
 * cursor rows back into model fields. Every per-column list here (ALL_COLUMN_PROPERTIES,
 * getProperty, the bind methods, loadFromCursor and the SQL strings) covers the same 22 columns,
 * and the positional binds rely on their order matching the SQL text. cid alone is the key, used
 * in the WHERE clauses of update, delete and exists. Adding a column means editing each of these
 * lists together with a migration in ChatDatabase.
 */
package com.solveno.im.data.db;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is generated code. Please do not modify
 */
public final class ChatListItem_Table extends ModelAdapter<ChatListItem> {

    /**
     * Typed column handles for building queries, as in getPrimaryConditionClause's
     * cid.eq(model.cid).
     */
    public static final Property<Long> cid = new Property<Long>(ChatListItem.class, "cid");

    public static final Property<String> uuid = new Property<String>(ChatListItem.class, "uuid");

    public static final Property<Long> fromUid = new Property<Long>(ChatListItem.class, "fromUid");

    public static final Property<Long> friendUid = new Property<Long>(ChatListItem.class, "friendUid");

    public static final Property<String> fromResource =
            new Property<String>(ChatListItem.class, "fromResource");

    public static final Property<Integer> ctype = new Property<Integer>(ChatListItem.class, "ctype");

    public static final Property<Integer> proto = new Property<Integer>(ChatListItem.class, "proto");

    public static final Property<Integer> state = new Property<Integer>(ChatListItem.class, "state");

    public static final Property<Long> createTime = new Property<Long>(ChatListItem.class, "createTime");

    public static final Property<String> content = new Property<String>(ChatListItem.class, "content");

    public static final Property<String> mid = new Property<String>(ChatListItem.class, "mid");

    public static final Property<Long> updateTime = new Property<Long>(ChatListItem.class, "updateTime");

    public static final Property<Integer> readState = new Property<Integer>(ChatListItem.class, "readState");

    public static final Property<Integer> disturb = new Property<Integer>(ChatListItem.class, "disturb");

    public static final Property<Integer> hideLocal = new Property<Integer>(ChatListItem.class, "hideLocal");

    public static final Property<String> burn = new Property<String>(ChatListItem.class, "burn");


    public static final Property<String> draft = new Property<String>(ChatListItem.class, "draft");


    public static final Property<String> atPerson = new Property<String>(ChatListItem.class, "atPerson");

    public static final Property<Integer> spaceMode = new Property<Integer>(ChatListItem.class, "spaceMode");

    public static final Property<String> isopen = new Property<String>(ChatListItem.class, "isopen");

    public static final Property<String> reward = new Property<String>(ChatListItem.class, "reward");

    public static final Property<Integer> isAnony = new Property<Integer>(ChatListItem.class, "isAnony");


    /**
     * Kept in the same order as the columns in getCreationQuery and getCompiledStatementQuery, and
     * returned as is by getAllColumnProperties.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {cid, uuid, fromUid, friendUid, fromResource,
            ctype, proto, state, createTime, content, mid, updateTime, readState, disturb, hideLocal, burn, draft, atPerson, spaceMode, isopen, reward,isAnony};

    public ChatListItem_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<ChatListItem> getModelClass() {
        return ChatListItem.class;
    }

    @Override
    public final ChatListItem newInstance() {
        return new ChatListItem();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final Property getProperty(String name) {
        // quoteIfNeeded wraps a bare name in backticks and leaves an already quoted one alone, so
        // "readState" and "`readState`" both return readState. The String switch is
        // case-sensitive, so "ReadState" falls to the default.
        switch (QueryBuilder.quoteIfNeeded(name)) {
            case "`cid`":
                return cid;
            case "`uuid`":
                return uuid;
            case "`fromUid`":
                return fromUid;
            case "`friendUid`":
                return friendUid;
            case "`fromResource`":
                return fromResource;
            case "`ctype`":
                return ctype;
            case "`proto`":
                return proto;
            case "`state`":
                return state;
            case "`createTime`":
                return createTime;
            case "`content`":
                return content;
            case "`mid`":
                return mid;
            case "`updateTime`":
                return updateTime;
            case "`readState`":
                return readState;
            case "`disturb`":
                return disturb;
            case "`hideLocal`":
                return hideLocal;
            case "`burn`":
                return burn;
            case "`draft`":
                return draft;
            case "`atPerson`":
                return atPerson;
            case "`spaceMode`":
                return spaceMode;
            case "`isopen`":
                return isopen;
            case "`reward`":
                return reward;
            case "`isAnony`":
                return isAnony;
            default:
                // Any other name, including a column of a different table, is rejected instead of
                // returning null.
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final String getTableName() {
        // Returned already quoted, matching the backticked name in every SQL string below.
        return "`ChatListItem`";
    }

    @Override
    public final void bindToInsertValues(ContentValues values, ChatListItem model) {
        // Keys carry the same backticks as the SQL text. A null String field is stored as SQL
        // NULL, int fields go in as Integer and long fields as Long.
        values.put("`cid`", model.cid);
        values.put("`uuid`", model.uuid);
        values.put("`fromUid`", model.fromUid);
        values.put("`friendUid`", model.friendUid);
        values.put("`fromResource`", model.fromResource);
        values.put("`ctype`", model.ctype);
        values.put("`proto`", model.proto);
        values.put("`state`", model.state);
        values.put("`createTime`", model.createTime);
        values.put("`content`", model.content);
        values.put("`mid`", model.mid);
        values.put("`updateTime`", model.updateTime);
        values.put("`readState`", model.readState);
        values.put("`disturb`", model.disturb);
        values.put("`hideLocal`", model.hideLocal);
        values.put("`burn`", model.burn);
        values.put("`draft`", model.draft);
        values.put("`atPerson`", model.atPerson);
        values.put("`spaceMode`", model.spaceMode);
        values.put("`isopen`", model.isopen);
        values.put("`reward`", model.reward);
        values.put("`isAnony`", model.isAnony);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement databaseStatement, ChatListItem model, int start) {
        // start shifts every index so these 22 values can follow other bound arguments; with start
        // 0 they fill the 22 placeholders of getCompiledStatementQuery in order. bindStringOrNull
        // binds NULL for a null field, and int fields are widened to long.
        databaseStatement.bindLong(start + 1, model.cid);
        databaseStatement.bindStringOrNull(start + 2, model.uuid);
        databaseStatement.bindLong(start + 3, model.fromUid);
        databaseStatement.bindLong(start + 4, model.friendUid);
        databaseStatement.bindStringOrNull(start + 5, model.fromResource);
        databaseStatement.bindLong(start + 6, model.ctype);
        databaseStatement.bindLong(start + 7, model.proto);
        databaseStatement.bindLong(start + 8, model.state);
        databaseStatement.bindLong(start + 9, model.createTime);
        databaseStatement.bindStringOrNull(start + 10, model.content);
        databaseStatement.bindStringOrNull(start + 11, model.mid);
        databaseStatement.bindLong(start + 12, model.updateTime);
        databaseStatement.bindLong(start + 13, model.readState);
        databaseStatement.bindLong(start + 14, model.disturb);
        databaseStatement.bindLong(start + 15, model.hideLocal);
        databaseStatement.bindStringOrNull(start + 16, model.burn);
        databaseStatement.bindStringOrNull(start + 17, model.draft);
        databaseStatement.bindStringOrNull(start + 18, model.atPerson);
        databaseStatement.bindLong(start + 19, model.spaceMode);
        databaseStatement.bindStringOrNull(start + 20, model.isopen);
        databaseStatement.bindStringOrNull(start + 21, model.reward);
        databaseStatement.bindLong(start + 22, model.isAnony);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, ChatListItem model) {
        // Indexes 1–22 fill the SET list in column order and 23 fills WHERE `cid`=?, so both take
        // model.cid. The row keeps its key, and an item whose cid matches no row updates nothing.
        databaseStatement.bindLong(1, model.cid);
        databaseStatement.bindStringOrNull(2, model.uuid);
        databaseStatement.bindLong(3, model.fromUid);
        databaseStatement.bindLong(4, model.friendUid);
        databaseStatement.bindStringOrNull(5, model.fromResource);
        databaseStatement.bindLong(6, model.ctype);
        databaseStatement.bindLong(7, model.proto);
        databaseStatement.bindLong(8, model.state);
        databaseStatement.bindLong(9, model.createTime);
        databaseStatement.bindStringOrNull(10, model.content);
        databaseStatement.bindStringOrNull(11, model.mid);
        databaseStatement.bindLong(12, model.updateTime);
        databaseStatement.bindLong(13, model.readState);
        databaseStatement.bindLong(14, model.disturb);
        databaseStatement.bindLong(15, model.hideLocal);
        databaseStatement.bindStringOrNull(16, model.burn);
        databaseStatement.bindStringOrNull(17, model.draft);
        databaseStatement.bindStringOrNull(18, model.atPerson);
        databaseStatement.bindLong(19, model.spaceMode);
        databaseStatement.bindStringOrNull(20, model.isopen);
        databaseStatement.bindStringOrNull(21, model.reward);
        databaseStatement.bindLong(22, model.isAnony);
        databaseStatement.bindLong(23, model.cid);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, ChatListItem model) {
        // Only the key is bound, so this removes at most the one row whose cid equals model.cid.
        databaseStatement.bindLong(1, model.cid);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, ChatListItem model) {
        // Each getXOrDefault call yields 0 for numbers or null for text when the column is NULL or
        // absent. For example, a row from before the version-14 migration has NULL spaceMode and
        // loads as 0 rather than the field default 1. Likewise, a NULL reward loads as null, not
        // "".
        model.cid = cursor.getLongOrDefault("cid");
        model.uuid = cursor.getStringOrDefault("uuid");
        model.fromUid = cursor.getLongOrDefault("fromUid");
        model.friendUid = cursor.getLongOrDefault("friendUid");
        model.fromResource = cursor.getStringOrDefault("fromResource");
        model.ctype = cursor.getIntOrDefault("ctype");
        model.proto = cursor.getIntOrDefault("proto");
        model.state = cursor.getIntOrDefault("state");
        model.createTime = cursor.getLongOrDefault("createTime");
        model.content = cursor.getStringOrDefault("content");
        model.mid = cursor.getStringOrDefault("mid");
        model.updateTime = cursor.getLongOrDefault("updateTime");
        model.readState = cursor.getIntOrDefault("readState");
        model.disturb = cursor.getIntOrDefault("disturb");
        model.hideLocal = cursor.getIntOrDefault("hideLocal");
        model.burn = cursor.getStringOrDefault("burn");
        model.draft = cursor.getStringOrDefault("draft");
        model.atPerson = cursor.getStringOrDefault("atPerson");
        model.spaceMode = cursor.getIntOrDefault("spaceMode");
        model.isopen = cursor.getStringOrDefault("isopen");
        model.reward = cursor.getStringOrDefault("reward");
        model.isAnony = cursor.getIntOrDefault("isAnony");
    }

    @Override
    public final boolean exists(ChatListItem model, DatabaseWrapper databaseWrapper) {
        // Counts the rows matching the key clause, so the answer depends only on cid; the model's
        // save() uses it to choose between update and insert.
        return SQLite.selectCountOf()
                .from(ChatListItem.class).where(getPrimaryConditionClause(model)).hasData(databaseWrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(ChatListItem model) {
        // A single cid equality, built fresh on each call so no clause is shared between models.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(cid.eq(model.cid));
        return clause;
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS means this only shapes new databases; an existing table keeps its old
        // columns until the ChatDatabase migrations add them. model.cid is a primitive bound as
        // is, so an item whose cid was never set is stored under cid 0.
        return "CREATE TABLE IF NOT EXISTS `ChatListItem`(`cid` INTEGER, `uuid` TEXT, `fromUid` INTEGER, `friendUid` INTEGER, `fromResource` TEXT, `ctype` INTEGER, `proto` INTEGER, `state` INTEGER, `createTime` INTEGER, `content` TEXT, `mid` TEXT, `updateTime` INTEGER, `readState` INTEGER, `disturb` INTEGER, `hideLocal` INTEGER, `burn` TEXT, `draft` TEXT, `atPerson` TEXT, `spaceMode` INTEGER, `isopen` TEXT, `reward` TEXT, `isAnony` INTEGER, PRIMARY KEY(`cid`))";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Plain INSERT with no conflict clause: inserting a cid that already exists violates the
        // primary key, so existing rows are changed through the update query instead.
        return "INSERT INTO `ChatListItem`(`cid`,`uuid`,`fromUid`,`friendUid`,`fromResource`,`ctype`,`proto`,`state`,`createTime`,`content`,`mid`,`updateTime`,`readState`,`disturb`,`hideLocal`,`burn`,`draft`,`atPerson`,`spaceMode`,`isopen`,`reward`,`isAnony`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `ChatListItem` SET `cid`=?,`uuid`=?,`fromUid`=?,`friendUid`=?,`fromResource`=?,`ctype`=?,`proto`=?,`state`=?,`createTime`=?,`content`=?,`mid`=?,`updateTime`=?,`readState`=?,`disturb`=?,`hideLocal`=?,`burn`=?,`draft`=?,`atPerson`=?,`spaceMode`=?,`isopen`=?,`reward`=?,`isAnony`=? WHERE `cid`=?";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `ChatListItem` WHERE `cid`=?";
    }
}
