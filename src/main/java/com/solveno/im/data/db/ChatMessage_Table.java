/*
 * Maps ChatMessage objects to and from rows of the ChatMessage SQLite table for DBFlow. Inserts
 * bind the seven fields in column order to the placeholders of getCompiledStatementQuery. Updates
 * bind the same seven and then cid again for the WHERE clause, deletes bind only cid, and
 * loadFromCursor reads each field back by column name. The static Property fields serve query
 * building and the getProperty lookup, and every bind order must stay in step with the column
 * order written in the SQL strings.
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
 * DBFlow model adapter for ChatMessage; maps the seven columns below, and `cid` alone is the
 * primary key that identifies a row for update, delete and exists.
 */
public final class ChatMessage_Table extends ModelAdapter<ChatMessage> {
  /**
   * Holds the database property for the uuid
   */
  public static final Property<String> uuid =
      new Property<String>(ChatMessage.class,"uuid");

  /**
   * Holds the database property for the mid
   */
  public static final Property<String> mid =
     new Property<String>(ChatMessage.class,"mid");

  /**
   * Holds the database property for the cid
   */
  public static final Property<Long> cid =
      new Property<Long>(ChatMessage.class,"cid");

  /**
   * Holds the database property for the fromUid
   */
  public static final Property<Long> fromUid =
      new Property<Long>(ChatMessage.class,"fromUid");

  /**
   * Holds the database property for the fromResource
   */
  public static final Property<String> fromResource =
      new Property<String>(ChatMessage.class,"fromResource");

  /**
   * Holds the database property for the createTime
   */
  public static final Property<Long> createTime =
      new Property<Long>(ChatMessage.class,"createTime");

  /**
   * Holds the database property for the content
   */
  public static final Property<String> content =
      new Property<String>(ChatMessage.class,"content");

  /**
   * Kept in the same column order as the SQL strings below; getAllColumnProperties returns this
   * very array, so every caller shares one instance.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES={uuid,mid,cid,fromUid,fromResource,createTime,content};

  public ChatMessage_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ChatMessage> getModelClass() {
    return ChatMessage.class;
  }

  @Override
  public final ChatMessage newInstance() {
    return new ChatMessage();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded adds backticks to a bare name, so both "cid" and "`cid`" reach the "`cid`"
    // case; matching is case-sensitive, so "CID" or a column of another table falls to the default
    // and throws.
    switch(QueryBuilder.quoteIfNeeded(name)) {
      case "`uuid`": {
        return uuid;
      }
      case "`mid`": {
        return mid;
      }
      case "`cid`": {
        return cid;
      }
      case"`fromUid`": {
        return fromUid;
      }
      case "`fromResource`": {
        return fromResource;
      }
      case "`createTime`": {
        return createTime;
      }
      case "`content`": {
        return content;
      }

      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ChatMessage model) {
    // Keys carry the same backtick quoting as the SQL strings, and each field goes under its own
    // column name, so put order does not matter here.
    values.put("`uuid`",model.uuid);
    values.put("`mid`",model.mid);
    values.put("`cid`",model.cid);
    values.put("`fromUid`",model.fromUid);
    values.put("`fromResource`",model.fromResource);
    values.put("`createTime`",model.createTime);
    values.put("`content`",model.content);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ChatMessage model,
      int start) {
    // Positions are shifted by start so this row's values can follow parameters already bound;
    // with start 0, uuid fills placeholder 1 and content placeholder 7, matching the column list
    // of the insert query. bindStringOrNull binds SQL NULL for a null string.
    statement.bindStringOrNull(1+start, model.uuid);
    statement.bindStringOrNull(2+start, model.mid);
    statement.bindLong(3+start, model.cid);
    statement.bindLong(4+start, model.fromUid);
    statement.bindStringOrNull(5+start, model.fromResource);
    statement.bindLong(6+start,model.createTime);
    statement.bindStringOrNull(7+start, model.content);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ChatMessage model) {
    // Positions 1 to 7 follow the SET list of getUpdateStatementQuery, so cid is rewritten with
    // its own value and the row stays under the same key.
    statement.bindStringOrNull(1, model.uuid);
    statement.bindStringOrNull(2, model.mid);
    statement.bindLong(3,model.cid);
    statement.bindLong(4, model.fromUid);
    statement.bindStringOrNull(5, model.fromResource);
    statement.bindLong(6,model.createTime);
    statement.bindStringOrNull(7, model.content);
    // Position 8 fills the WHERE clause with the model's cid, the primary key.
    statement.bindLong(8, model.cid);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ChatMessage model) {
    // Fills the single placeholder of getDeleteStatementQuery, so a delete removes whichever row
    // holds this cid, whatever the other fields contain.
    statement.bindLong(1, model.cid);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ChatMessage model) {
    // Each column is looked up by name, so the cursor's column order does not matter; the
    // OrDefault getters fall back to a default value instead of reading the column directly.
    model.uuid = cursor.getStringOrDefault("uuid");
    model.mid = cursor.getStringOrDefault("mid");
    model.cid = cursor.getLongOrDefault("cid");
    model.fromUid = cursor.getLongOrDefault("fromUid");
    model.fromResource = cursor.getStringOrDefault("fromResource");
    model.createTime = cursor.getLongOrDefault("createTime");
    model.content = cursor.getStringOrDefault("content");
  }

  @Override
  public final boolean exists(ChatMessage model, DatabaseWrapper wrapper) {
      // Only cid decides existence: a model whose other fields differ from the stored row still
      // counts as existing if its cid matches.
      return SQLite.selectCountOf().from(ChatMessage.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ChatMessage model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The single primary-key column is the only condition, and exists, update and delete all key
    // on it.
    clause.and(cid.eq(model.cid));
    return clause;
  }

  @Override
  public final  String getCompiledStatementQuery() {
    // The seven placeholders are filled in this order by bindToInsertStatement.
    return "INSERT INTO `ChatMessage`(`uuid`,`mid`,`cid`,`fromUid`,`fromResource`,`createTime`,`content`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final  String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation harmless, and the primary key makes a second plain
    // insert with the same cid conflict.
    return "CREATE TABLE IF NOT EXISTS `ChatMessage`(`uuid` TEXT, `mid` TEXT, `cid` INTEGER, `fromUid` INTEGER, `fromResource` TEXT, `createTime` INTEGER, `content` TEXT, PRIMARY KEY(`cid`))";
  }

  @Override
  public final  String getDeleteStatementQuery() {
    // Uses the same cid key as getPrimaryConditionClause, so delete and exists address the same
    // row.
    return "DELETE FROM `ChatMessage` WHERE `cid`=?";
  }

  @Override
  public final  String getTableName() {
    // Returned already wrapped in backticks, like every table name in the SQL strings here.
    return "`ChatMessage`";
  }

  @Override
  public final  String getUpdateStatementQuery() {
    // Eight placeholders: seven for SET in column order and the last for the WHERE key, bound by
    // bindToUpdateStatement.
    return "UPDATE `ChatMessage` SET `uuid`=?,`mid`=?,`cid`=?,`fromUid`=?,`fromResource`=?,`createTime`=?,`content`=? WHERE `cid`=?";
  }
}
