/*
 * Describes the chat database to DBFlow. The constructor registers one model adapter per table
 * with the shared holder and attaches schema migrations keyed by version. The overrides report a
 * fixed name, version and feature flags. On upgrade, DBFlow runs the migrations whose keys lie
 * above the installed version and up to getDatabaseVersion, so a key above 19 would never run.
 */
package com.raizlabs.android.dbflow.config;

import com.solveno.im.FriendModel;
import com.solveno.im.FriendModel_Table;
import com.solveno.im.data.db.ChatDatabase;
import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.data.db.ChatListItem_Table;
import com.solveno.im.data.db.ChatMessage_Table;
import com.solveno.im.data.model.Message;
import com.solveno.im.data.model.Message_Table;
import com.solveno.im.data.model.RoomInfo_Table;

/**
 * This is generated code. Please do not modify.
 */
public final class ChatDatabaseChatDatabase_Database extends DatabaseDefinition {
  public ChatDatabaseChatDatabase_Database(DatabaseHolder holderDatabase) {
    addModelAdapter(new ChatListItem_Table(this), holderDatabase);
    addModelAdapter(new ChatMessage_Table(this), holderDatabase);
    addModelAdapter(new FriendModel_Table(this), holderDatabase);
    // Message_Table is the only adapter that also receives the holder, besides this definition.
    addModelAdapter(new Message_Table(holderDatabase, this), holderDatabase);
    addModelAdapter(new RoomInfo_Table(this), holderDatabase);
    // Migrations are stored per version key, so their listing order here does not set the order in
    // which versions run. Each migration gets the model class whose table it changes.
    addMigration(19, new ChatDatabase.MessageMigration19(FriendModel.class));
    addMigration(18, new ChatDatabase.MessageMigration18(ChatListItem.class));
    addMigration(17, new ChatDatabase.MessageMigration17(ChatListItem.class));
    addMigration(16, new ChatDatabase.MessageMigration16(ChatListItem.class));
    addMigration(15, new ChatDatabase.MessageMigration15(FriendModel.class));
    addMigration(14, new ChatDatabase.MessageMigration14(ChatListItem.class));
    addMigration(13, new ChatDatabase.MessageMigration13(ChatListItem.class));
    addMigration(12, new ChatDatabase.MessageMigration12(Message.class));
    addMigration(11, new ChatDatabase.MessageMigration11(FriendModel.class));
    addMigration(10, new ChatDatabase.MessageMigration10(ChatListItem.class));
    // Keys 9 and 8 use classes whose names say 7. The key, not the class name, decides when each
    // one runs.
    addMigration(9, new ChatDatabase.MessageMigration7(Message.class));
    addMigration(8, new ChatDatabase.MessageMigrationMessage7(Message.class));
    addMigration(6, new ChatDatabase.MessageMigration6(ChatListItem.class));
    addMigration(5, new ChatDatabase.MessageMigration2(Message.class));
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return ChatDatabase.class;
  }

  @Override
  public final boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public final boolean backupEnabled() {
    return false;
  }

  @Override
  public final String getDatabaseName() {
    // DBFlow derives the database file name from this value.
    return "ChatDatabase";
  }

  @Override
  public final int getDatabaseVersion() {
    // Installs on a lower version run every registered migration above their version, up to this
    // one.
    return 19;
  }

  @Override
  public final boolean areConsistencyChecksEnabled() {
    return false;
  }
}
