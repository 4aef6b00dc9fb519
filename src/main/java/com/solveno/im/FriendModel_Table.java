package com.solveno.im;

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
 * Maps FriendModel to the `FriendModel` table. Column positions 1 to 15 must stay in the same
 * order in ALL_COLUMN_PROPERTIES, the insert, create and update queries, and every bind method, or
 * values land in the wrong columns.
 */
public final class FriendModel_Table extends ModelAdapter<FriendModel> {

    /**
     * Primary Key
     **/
    public static final Property<Long> id = new Property<>(FriendModel.class, "id");
    public static final Property<String> headImg = new Property<>(FriendModel.class, "headImg");
    public static final Property<String> username = new Property<>(FriendModel.class, "username");
    public static final Property<String> nick = new Property<>(FriendModel.class, "nick");
    public static final Property<Integer> sex = new Property<>(FriendModel.class, "sex");
    public static final Property<Long> fid = new Property<>(FriendModel.class, "fid");
    public static final Property<String> noteNick = new Property<>(FriendModel.class, "noteNick");
    public static final Property<Integer> ship = new Property<>(FriendModel.class, "ship");
    public static final Property<Integer> state = new Property<>(FriendModel.class, "state");
    public static final Property<Integer> isInPhones = new Property<>(FriendModel.class, "isInPhones");
    public static final Property<String> birthday = new Property<>(FriendModel.class, "birthday");
    public static final Property<Integer> disturb = new Property<>(FriendModel.class, "disturb");
    public static final Property<String> burnEnum = new Property<>(FriendModel.class, "burnEnum");
    public static final Property<Integer> spaceMode = new Property<>(FriendModel.class, "spaceMode");
    public static final Property<String> photos = new Property<>(FriendModel.class, "photos");

    /**
     * Same order as the placeholders in getCompiledStatementQuery and the SET list in
     * getUpdateStatementQuery.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = {id, headImg, username, nick, sex, fid, noteNick, ship, state, isInPhones, birthday, disturb, burnEnum, spaceMode, photos};

    public FriendModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<FriendModel> getModelClass() {
        return FriendModel.class;
    }

    @Override
    public final FriendModel newInstance() {
        return new FriendModel();
    }

    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded wraps bare names in backticks, so both "id" and "`id`" match. Names of
        // other tables' columns fall through to the exception.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`":
                return id;
            case "`headImg`":
                return headImg;
            case "`username`":
                return username;
            case "`nick`":
                return nick;
            case "`sex`":
                return sex;
            case "`fid`":
                return fid;
            case "`noteNick`":
                return noteNick;
            case "`ship`":
                return ship;
            case "`state`":
                return state;
            case "`isInPhones`":
                return isInPhones;
            case "`birthday`":
                return birthday;
            case "`disturb`":
                return disturb;
            case "`burnEnum`":
                return burnEnum;
            case "`spaceMode`":
                return spaceMode;
            case "`photos`":
                return photos;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, FriendModel model) {

        values.put("`id`", model.getId());
        values.put("`headImg`", model.getHeadImg() != null ? model.getHeadImg() : "");
        values.put("`username`", model.getUsername() != null ? model.getUsername() : "");
        values.put("`nick`", model.getNick() != null ? model.getNick() : "");
        values.put("`sex`", model.getSex());
        // fid and ship are written as-is and may be stored as NULL. They are the only nullable
        // non-string columns.
        values.put("`fid`",model.getFid());
        values.put("`noteNick`", model.getNoteNick() != null ? model.getNoteNick() : "");
        values.put("`ship`",model.getShip());
        values.put("`state`", model.getState());
        values.put("`isInPhones`", model.getIsInPhones());
        values.put("`birthday`", model.getBirthday() != null ? model.getBirthday() : "");
        values.put("`disturb`", model.getDisturb());
        values.put("`burnEnum`", model.getBurnEnum() != null ? model.getBurnEnum() : "");
        values.put("`spaceMode`", model.getSpaceMode());
        values.put("`photos`", model.getPhotos() != null ? model.getPhotos() : "");
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, FriendModel model, int start) {
        // start shifts every index, so these bindings work when this row's placeholders do not
        // begin at 1. Index 1 + start is id.
        statement.bindLong(1 + start, model.getId());
        if (model.getHeadImg() != null) {
            statement.bindString(2 + start, model.getHeadImg());
        } else {
            statement.bindString(2 + start, "");
        }
        if (model.getUsername() != null) {
            statement.bindString(3 + start, model.getUsername());
        } else {
            statement.bindString(3 + start, "");
        }
        if (model.getNick() != null) {
            statement.bindString(4 + start, model.getNick());
        } else {
            statement.bindString(4 + start, "");
        }
        statement.bindLong(5 + start, model.getSex());
        // Unlike the string columns, fid and ship bind SQL NULL when absent instead of a default.
        statement.bindNumberOrNull(6 + start,model.getFid());
        if (model.getNoteNick() != null) {
            statement.bindString(7 + start, model.getNoteNick());
        } else {
            statement.bindString(7 + start, "");
        }
        statement.bindNumberOrNull(8 + start,model.getShip());
        statement.bindLong(9 + start, model.getState());
        statement.bindLong(10 + start, model.getIsInPhones());
        if (model.getBirthday() != null) {
            statement.bindString(11 + start, model.getBirthday());
        } else {
            statement.bindString(11 + start, "");
        }
        statement.bindLong(12 + start,model.getDisturb());
        if(model.getBurnEnum()!=null){
            statement.bindString(13+start,model.getBurnEnum());
        }else {
            statement.bindString(13+start,"");
        }
        statement.bindLong(14 + start,model.getSpaceMode());
        if(model.getPhotos()!=null){
            statement.bindString(15+start,model.getPhotos());
        }else {
            statement.bindString(15+start,"");
        }
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, FriendModel model) {
        // Indices 1 to 15 fill the SET list in column order.
        statement.bindLong(1, model.getId());
        if (model.getHeadImg() != null) {
            statement.bindString(2, model.getHeadImg());
        } else {
            statement.bindString(2, "");
        }
        if (model.getUsername() != null) {
            statement.bindString(3, model.getUsername());
        } else {
            statement.bindString(3, "");
        }
        if (model.getNick() != null) {
            statement.bindString(4, model.getNick());
        } else {
            statement.bindString(4, "");
        }
        statement.bindLong(5, model.getSex());
        statement.bindNumberOrNull(6,model.getFid());
        if (model.getNoteNick() != null) {
            statement.bindString(7, model.getNoteNick());
        } else {
            statement.bindString(7, "");
        }
        statement.bindNumberOrNull(8,model.getShip());
        statement.bindLong(9, model.getState());
        statement.bindLong(10, model.getIsInPhones());
        if (model.getBirthday() != null) {
            statement.bindString(11, model.getBirthday());
        } else {
            statement.bindString(11, "");
        }
        statement.bindLong(12,model.getDisturb());
        if(model.getBurnEnum()!=null){
            statement.bindString(13, model.getBurnEnum());
        }else {
            statement.bindString(13,"");
        }
        statement.bindLong(14,model.getSpaceMode());
        if(model.getPhotos()!=null){
            statement.bindString(15,model.getPhotos());
        }else {
            statement.bindString(15,"");
        }
        // Index 16 is the WHERE id=? placeholder. It uses the same id as index 1, so an update
        // rewrites the row in place and never moves it to another key.
        statement.bindLong(16, model.getId());
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, FriendModel model) {
        // Deletion matches on id alone, the only primary key column.
        statement.bindLong(1, model.getId());
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, FriendModel model) {
        // Integer and long columns without an explicit default load as 0 when NULL. A stored 0 and
        // a missing value cannot be told apart for these columns.
        model.setId(cursor.getLongOrDefault("id"));
        model.setHeadImg(cursor.getStringOrDefault("headImg", ""));
        model.setUsername(cursor.getStringOrDefault("username", ""));
        model.setNick(cursor.getStringOrDefault("nick", ""));
        model.setSex(cursor.getIntOrDefault("sex"));
        // The explicit null default keeps a missing fid distinct from 0; ship below does the same.
        model.setFid(cursor.getLongOrDefault("fid",null));
        model.setNoteNick(cursor.getStringOrDefault("noteNick", ""));
        model.setShip(cursor.getIntOrDefault("ship",null));
        model.setState(cursor.getIntOrDefault("state"));
        model.setIsInPhones(cursor.getIntOrDefault("isInPhones"));
        model.setBirthday(cursor.getStringOrDefault("birthday", ""));
        model.setDisturb(cursor.getIntOrDefault("disturb"));
        model.setBurnEnum(cursor.getStringOrDefault("burnEnum",""));
        model.setSpaceMode(cursor.getIntOrDefault("spaceMode"));
        model.setPhotos(cursor.getStringOrDefault("photos",""));
    }

    @Override
    public final boolean exists(FriendModel model, DatabaseWrapper wrapper) {
        // A row exists when any row shares the model's id; the other fields are not compared.
        return SQLite.selectCountOf()
                .from(FriendModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(FriendModel model) {
        OperatorGroup clause = OperatorGroup.clause();
        // The primary key is id alone; this clause drives exists() and save-or-update decisions.
        clause.and(id.eq(model.getId()));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // 15 placeholders; their order must match the indices in bindToInsertStatement.
        return "INSERT INTO `FriendModel`(`id`,`headImg`,`username`,`nick`,`sex`,`fid`,`noteNick`,`ship`,`state`,`isInPhones`,`birthday`,`disturb`,`burnEnum`,`spaceMode`,`photos`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS leaves an existing table untouched. A column added here does not appear on
        // installs that already have the table unless a migration adds it.
        return "CREATE TABLE IF NOT EXISTS `FriendModel`(`id` INTEGER, `headImg` TEXT, `username` TEXT, `nick` TEXT, `sex` INTEGER, `fid` INTEGER, `noteNick` TEXT, `ship` INTEGER, `state` INTEGER, `isInPhones` INTEGER, `birthday` TEXT, `disturb` INTEGER, `burnEnum` TEXT, `spaceMode` INTEGER, `photos` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `FriendModel` WHERE `id`=?";
    }

    @Override
    public final String getTableName() {
        // The name is returned already quoted with backticks, matching the quoting in the SQL
        // strings above.
        return "`FriendModel`";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `FriendModel` SET `id`=?,`headImg`=?,`username`=?,`nick`=?,`sex`=?,`fid`=?,`noteNick`=?,`ship`=?,`state`=?,`isInPhones`=?,`birthday`=?,`disturb`=?,`burnEnum`=?,`spaceMode`=?,`photos`=? WHERE `id`=?";
    }
}
