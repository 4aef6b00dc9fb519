/*
 * Maps RoomInfo objects to the SQLite table RoomInfo for the DBFlow library, with rid as the
 * primary key. Plain fields map one-to-one to columns. images and users are turned to and from
 * TEXT by the two converters held by this adapter, both when binding and when reading a cursor.
 * The SQL strings, ALL_COLUMN_PROPERTIES and every bind method share one column order: rid, name,
 * notice, remarks, count, maxUsers, createTime, images, users. A new column therefore has to go
 * into each of them at the same position.
 */
package com.solveno.im.data.model;

import android.content.ContentValues;

import com.solveno.im.data.db.Converter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is generated code. Please do not modify
 */
public final class RoomInfo_Table extends ModelAdapter<RoomInfo> {
  /**
   * Primary Key
   */
  public static final Property<Long> rid = new Property<Long>(RoomInfo.class, "rid");

  public static final Property<String> name = new Property<String>(RoomInfo.class, "name");

  public static final Property<String> notice = new Property<String>(RoomInfo.class, "notice");

  public static final Property<String> remarks = new Property<String>(RoomInfo.class, "remarks");

  public static final Property<Integer> count = new Property<Integer>(RoomInfo.class, "count");

  public static final Property<Integer> maxUsers = new Property<Integer>(RoomInfo.class, "maxUsers");

  public static final Property<Long> createTime = new Property<Long>(RoomInfo.class, "createTime");

  /**
   * Stored as a TEXT column. The static property has no converter of its own, so the getter
   * fetches the adapter registered for the model class and uses that adapter's images converter.
   */
  public static final TypeConvertedProperty<String, RoomInfo.RoomInfoImages> images = new TypeConvertedProperty<String, RoomInfo.RoomInfoImages>(RoomInfo.class, "images", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((RoomInfo_Table) FlowManager.getInstanceAdapter(modelClass)).typeConverterGroupImagesDBConverter ;
        }
      });

  /**
   * Same lookup as images, returning the users converter.
   */
  public static final TypeConvertedProperty<String, RoomInfo.RoomInfoUsers> users = new TypeConvertedProperty<String, RoomInfo.RoomInfoUsers>(RoomInfo.class, "users", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((RoomInfo_Table) FlowManager.getInstanceAdapter(modelClass)).typeConverterGroupUsersDBConverter ;
        }
      });

  /**
   * Same order as the INSERT and UPDATE column lists.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{rid,name,notice,remarks,count,maxUsers,createTime,images,users};

  /**
   * Instance fields, so each adapter owns its converters; the static properties reach them through
   * FlowManager.
   */
  private final Converter.GroupUsersDBConverter typeConverterGroupUsersDBConverter = new Converter.GroupUsersDBConverter();

  private final Converter.GroupImagesDBConverter typeConverterGroupImagesDBConverter = new Converter.GroupImagesDBConverter();

  public RoomInfo_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<RoomInfo> getModelClass() {
    return RoomInfo.class;
  }

  @Override
  public final RoomInfo newInstance() {
    return new RoomInfo();
  }

  @Override
  public final Property getProperty(String columnName) {
    // Quoting first lets both "rid" and "`rid`" match; for example, getProperty("count") becomes
    // "`count`" and returns the count property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`rid`":  {
        return rid;
      }
      case "`name`":  {
        return name;
      }
      case "`notice`":  {
        return notice;
      }
      case "`remarks`":  {
        return remarks;
      }
      case "`count`":  {
        return count;
      }
      case "`maxUsers`":  {
        return maxUsers;
      }
      case "`createTime`":  {
        return createTime;
      }
      case "`images`":  {
        return images;
      }
      case "`users`":  {
        return users;
      }
      default:
        // Any name outside the nine columns ends here.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, RoomInfo model) {
    // Keys are the quoted column names; a null rid is put as a null value.
    values.put("`rid`", model.rid);
    values.put("`name`", model.name);
    values.put("`notice`", model.notice);
    values.put("`remarks`", model.remarks);
    values.put("`count`", model.count);
    values.put("`maxUsers`", model.maxUsers);
    values.put("`createTime`", model.createTime);
    // A null holder is written as SQL NULL and is never passed to the converter.
    values.put("`images`", model.images != null ? typeConverterGroupImagesDBConverter.getDBValue(model.images) : null);
    values.put("`users`", model.users != null ? typeConverterGroupUsersDBConverter.getDBValue(model.users) : null);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, RoomInfo model, int start) {
    // Positions run from 1 to 9, each shifted by start, in INSERT column order. The nullable Long
    // and the Strings use the OrNull binds, while the int and long fields always bind a number.
    statement.bindNumberOrNull(1 + start, model.rid);
    statement.bindStringOrNull(2 + start, model.name);
    statement.bindStringOrNull(3 + start, model.notice);
    statement.bindStringOrNull(4 + start, model.remarks);
    statement.bindLong(5 + start, model.count);
    statement.bindLong(6 + start, model.maxUsers);
    statement.bindLong(7 + start, model.createTime);
    statement.bindStringOrNull(8 + start, model.images != null ? typeConverterGroupImagesDBConverter.getDBValue(model.images) : null);
    statement.bindStringOrNull(9 + start, model.users != null ? typeConverterGroupUsersDBConverter.getDBValue(model.users) : null);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, RoomInfo model) {
    // The nine SET values come first, in column order.
    statement.bindNumberOrNull(1, model.rid);
    statement.bindStringOrNull(2, model.name);
    statement.bindStringOrNull(3, model.notice);
    statement.bindStringOrNull(4, model.remarks);
    statement.bindLong(5, model.count);
    statement.bindLong(6, model.maxUsers);
    statement.bindLong(7, model.createTime);
    statement.bindStringOrNull(8, model.images != null ? typeConverterGroupImagesDBConverter.getDBValue(model.images) : null);
    statement.bindStringOrNull(9, model.users != null ? typeConverterGroupUsersDBConverter.getDBValue(model.users) : null);
    // Parameter 10 fills the WHERE rid=? of the update query, so the row is found by the model's
    // current rid. A null rid binds NULL, and rid = NULL matches no row in SQLite.
    statement.bindNumberOrNull(10, model.rid);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, RoomInfo model) {
    // The delete query has a single parameter, the rid in its WHERE clause.
    statement.bindNumberOrNull(1, model.rid);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, RoomInfo model) {
    // A missing or NULL rid column leaves rid null instead of a number.
    model.rid = cursor.getLongOrDefault("rid", null);
    model.name = cursor.getStringOrDefault("name");
    model.notice = cursor.getStringOrDefault("notice");
    model.remarks = cursor.getStringOrDefault("remarks");
    model.count = cursor.getIntOrDefault("count");
    model.maxUsers = cursor.getIntOrDefault("maxUsers");
    model.createTime = cursor.getLongOrDefault("createTime");
    // getColumnIndex gives -1 when the cursor lacks the column. In that case, as with a NULL
    // value, the converter receives null, so what images ends up holding depends on that
    // converter.
    int index_images= cursor.getColumnIndex("images");
    if(index_images != -1 && !cursor.isNull(index_images)) {
      model.images = typeConverterGroupImagesDBConverter.getModelValue(cursor.getString(index_images));
    } else  {
      model.images = typeConverterGroupImagesDBConverter.getModelValue(null);
    }
    // Same handling as images, for the users column.
    int index_users= cursor.getColumnIndex("users");
    if(index_users != -1 && !cursor.isNull(index_users)) {
      model.users = typeConverterGroupUsersDBConverter.getModelValue(cursor.getString(index_users));
    } else  {
      model.users = typeConverterGroupUsersDBConverter.getModelValue(null);
    }
  }

  @Override
  public final boolean exists(RoomInfo model, DatabaseWrapper wrapper) {
    // Runs a count query filtered by the primary-key clause against the given wrapper.
    return SQLite.selectCountOf()
    .from(RoomInfo.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(RoomInfo model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only rid identifies a row, so exists, update and delete all key on it.
    clause.and(rid.eq(model.rid));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // bindToInsertStatement fills these placeholders in this order, adding start to each position.
    return "INSERT INTO `RoomInfo`(`rid`,`name`,`notice`,`remarks`,`count`,`maxUsers`,`createTime`,`images`,`users`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op; images and users are TEXT because they hold
    // converter output.
    return "CREATE TABLE IF NOT EXISTS `RoomInfo`(`rid` INTEGER, `name` TEXT, `notice` TEXT, `remarks` TEXT, `count` INTEGER, `maxUsers` INTEGER, `createTime` INTEGER, `images` TEXT, `users` TEXT, PRIMARY KEY(`rid`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `RoomInfo` WHERE `rid`=?";
  }

  @Override
  public final String getTableName() {
    return "`RoomInfo`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // rid is also in the SET list, so parameter 1 rewrites the key while parameter 10 selects the
    // row.
    return "UPDATE `RoomInfo` SET `rid`=?,`name`=?,`notice`=?,`remarks`=?,`count`=?,`maxUsers`=?,`createTime`=?,`images`=?,`users`=? WHERE `rid`=?";
  }
}
