/*
 * Declares the DBFlow database shared by the chat list, message and friend tables, together with
 * the steps that bring an older on-device copy up to VERSION. Each nested class is an
 * AlterTableMigration bound to one table class and one version number. Its onPreMigrate queues ADD
 * COLUMN steps, which the library runs when an upgrade passes that version. Model adapters such as
 * ChatListItem_Table create new tables with every current column, while these migrations only add
 * columns to tables made under earlier versions, so the two must stay in step.
 */
package com.solveno.im.data.db;

import com.solveno.im.FriendModel;
import com.solveno.im.data.model.Message;
import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Migration;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;

@Database(name = ChatDatabase.NAME, version = ChatDatabase.VERSION)
public class ChatDatabase {

    public static final String NAME = "ChatDatabase";
    /**
     * Stored schema version, and raising it is what triggers migrations. On upgrade, each
     * migration whose version is above the device's stored version and at most this value applies.
     * For example, a database at 16 gets 17 (reward), 18 (isAnony) and 19 (photos), but not 14 or
     * 15.
     */
    public static final int VERSION = 19;

    /**
     * Alters the FriendModel table, as do the version-15 and version-11 migrations; the type
     * parameter, not the class name, picks the table.
     */
    @Migration(version = 19, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration19 extends AlterTableMigration<FriendModel> {

        /**
         * DBFlow builds each migration with the model class from its type parameter, and the base
         * class uses it to resolve which table to alter.
         */
        public MessageMigration19(Class<FriendModel> table) {
            super(table);
        }

        /**
         * Only queues the column here; the base class runs the ALTER TABLE statements afterward in
         * its migrate step.
         */
        @Override
        public void onPreMigrate() {
            // Every existing row gets NULL in the new column, since SQLite's ADD COLUMN is given
            // no default here.
            addColumn(SQLiteType.TEXT, "photos");
        }
    }


    @Migration(version = 18, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration18 extends AlterTableMigration<ChatListItem> {

        public MessageMigration18(Class<ChatListItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "isAnony");
        }
    }


    @Migration(version = 17, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration17 extends AlterTableMigration<ChatListItem> {

        public MessageMigration17(Class<ChatListItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "reward");
        }
    }

    @Migration(version = 16, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration16 extends AlterTableMigration<ChatListItem> {

        public MessageMigration16(Class<ChatListItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.REAL, "isopen");
        }
    }

    @Migration(version = 15, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration15 extends AlterTableMigration<FriendModel> {

        public MessageMigration15(Class<FriendModel> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "spaceMode");
        }
    }

    @Migration(version = 14, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration14 extends AlterTableMigration<ChatListItem> {

        public MessageMigration14(Class<ChatListItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Versions 14 and 15 each add a spaceMode column, one to ChatListItem and one to
            // FriendModel; the tables are separate, so the names don't clash.
            addColumn(SQLiteType.INTEGER, "spaceMode");
        }
    }


    @Migration(version = 13, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration13 extends AlterTableMigration<ChatListItem> {

        public MessageMigration13(Class<ChatListItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // A database at 12 gains both draft and atPerson in one step when it passes 13.
            addColumn(SQLiteType.TEXT, "draft");
            addColumn(SQLiteType.REAL, "atPerson");
        }
    }

    @Migration(version = 12, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration12 extends AlterTableMigration<Message> {

        public MessageMigration12(Class<Message> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.REAL, "translate");
        }
    }


    @Migration(version = 11, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration11 extends AlterTableMigration<FriendModel> {

        public MessageMigration11(Class<FriendModel> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "burnEnum");
        }
    }


    @Migration(version = 10, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration10 extends AlterTableMigration<ChatListItem> {

        public MessageMigration10(Class<ChatListItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "mid");
        }
    }


    @Migration(version = 7, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration7 extends AlterTableMigration<Message> {

        public MessageMigration7(Class<Message> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.REAL, "messageAT");
            addColumn(SQLiteType.INTEGER, "readMessageTime");
            addColumn(SQLiteType.INTEGER, "burnIndex");
        }
    }

    /**
     * A second version-7 migration on the Message table with the same priority 0, so an upgrade
     * passing 7 applies both; their column sets don't overlap.
     */
    @Migration(version = 7, database = ChatDatabase.class, priority = 0)
    public static class MessageMigrationMessage7 extends AlterTableMigration<Message> {

        public MessageMigrationMessage7(Class<Message> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.INTEGER, "ctype");
        }
    }


    @Migration(version = 6, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration6 extends AlterTableMigration<ChatListItem> {

        public MessageMigration6(Class<ChatListItem> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            addColumn(SQLiteType.TEXT, "burn");
        }
    }

    @Migration(version = 2, database = ChatDatabase.class, priority = 0)
    public static class MessageMigration2 extends AlterTableMigration<Message> {

        public MessageMigration2(Class<Message> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            // Adds six Message columns in one step, and rows older than version 2 hold NULL in
            // each.
            addColumn(SQLiteType.REAL, "messageCard");
            addColumn(SQLiteType.INTEGER, "serverStatus");
            addColumn(SQLiteType.INTEGER, "saveLocal");
            addColumn(SQLiteType.INTEGER, "hideLocal");
            addColumn(SQLiteType.INTEGER, "deleteLocal");
            addColumn(SQLiteType.TEXT, "link");
        }
    }
}
