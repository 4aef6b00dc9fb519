/*
 * Maps Message objects to and from rows of the SQLite `Message` table through DBFlow's
 * ModelAdapter contract. Static Property fields stand for the 25 columns in queries, and
 * getProperty resolves a column name to one of them. The insert, update and delete bind methods
 * copy model fields into statement parameters in the same column order as the SQL strings returned
 * by the query getters, and loadFromCursor does the reverse mapping. Structured values such as the
 * date, image, voice, video, call and card data pass through type converters: two are created per
 * adapter and the rest come from the DatabaseHolder in the constructor. Rows are keyed by the text
 * column `id`.
 */
package com.solveno.im.data.model;

import android.content.ContentValues;

import com.solveno.im.data.db.Converter;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.stfalcon.chatkit.messages.MessageStatus;

import java.util.Date;

@SuppressWarnings("ALL")
public final class Message_Table extends ModelAdapter<Message> {
  /**
   * Primary key column; getPrimaryConditionClause, the DELETE statement and the UPDATE WHERE
   * clause all match on it.
   */
  public static final Property<String> id = new Property<String>(Message.class, "id");

  public static final Property<Long> remoteId = new Property<Long>(Message.class, "remoteId");

  public static final Property<Long> chatId = new Property<Long>(Message.class, "chatId");

  public static final Property<Long> senderUserId = new Property<Long>(Message.class, "senderUserId");

  /**
   * Stored as INTEGER; the converter is fetched lazily from the adapter instance that FlowManager
   * holds for Message, so it only resolves once that adapter has been constructed.
   */
  public static final TypeConvertedProperty<Long, Date> createdAt = new TypeConvertedProperty<Long, Date>(Message.class, "createdAt", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          // The cast requires the adapter registered for modelClass to be a Message_Table; any
          // other adapter type throws ClassCastException here.
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterDateConverter;
        }
      });

  public static final Property<Integer> messageType = new Property<Integer>(Message.class, "messageType");

  /**
   * Persisted as the enum constant's name() text, as the bind methods show, and read back with
   * MessageStatus.valueOf.
   */
  public static final WrapperProperty<String, MessageStatus> messageStatus = new WrapperProperty<String, MessageStatus>(Message.class, "messageStatus");

  /**
   * Stored as INTEGER: the bind methods write 1 for true and 0 for false.
   */
  public static final Property<Boolean> isOutgoing = new Property<Boolean>(Message.class, "isOutgoing");

  public static final Property<String> text = new Property<String>(Message.class, "text");

  public static final TypeConvertedProperty<String, Message.Image> image = new TypeConvertedProperty<String, Message.Image>(Message.class, "image", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterImageDBConverter;
        }
      });

  public static final TypeConvertedProperty<String, Message.Voice> voice = new TypeConvertedProperty<String, Message.Voice>(Message.class, "voice", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterVoiceDBConverter;
        }
      });

  /**
   * Unlike most converted columns, this one uses the converter the adapter creates itself rather
   * than one looked up from the holder.
   */
  public static final TypeConvertedProperty<String, MessageImages> messageImages = new TypeConvertedProperty<String, MessageImages>(Message.class, "messageImages", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).typeConverterListStringDBConverter;
        }
      });

  public static final TypeConvertedProperty<String, MessageAT> messageAT = new TypeConvertedProperty<String, MessageAT>(Message.class, "messageAT", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).typeConverterMessageATDBConverter;
        }
      });

  public static final TypeConvertedProperty<String, Message.Video> video = new TypeConvertedProperty<String, Message.Video>(Message.class, "video", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterVideoDBConverter;
        }
      });

  public static final TypeConvertedProperty<String, MessageCallEnd> callEnd = new TypeConvertedProperty<String, MessageCallEnd>(Message.class, "callEnd", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterCallEndConverter;
        }
      });

  public static final TypeConvertedProperty<String, MessageCallRequest> callRequest = new TypeConvertedProperty<String, MessageCallRequest>(Message.class, "callRequest", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterCallRequestConverter;
        }
      });

  public static final TypeConvertedProperty<String, MessageCard> messageCard = new TypeConvertedProperty<String, MessageCard>(Message.class, "messageCard", true,
      new TypeConvertedProperty.TypeConverterGetter() {
        @Override
        public TypeConverter getTypeConverter(Class<?> modelClass) {
          return ((Message_Table)FlowManager.getInstanceAdapter(modelClass)).global_typeConverterCardMessageConverter;
        }
      });

  public static final Property<String> link = new Property<String>(Message.class, "link");

  public static final Property<Integer> serverStatus = new Property<Integer>(Message.class, "serverStatus");

  public static final Property<Integer> saveLocal = new Property<Integer>(Message.class, "saveLocal");

  public static final Property<Integer> deleteLocal = new Property<Integer>(Message.class, "deleteLocal");

  public static final Property<Long> readMessageTime = new Property<Long>(Message.class, "readMessageTime");

  public static final Property<Integer> burnIndex = new Property<Integer>(Message.class, "burnIndex");

  public static final Property<Integer> ctype = new Property<Integer>(Message.class, "ctype");

  public static final Property<Integer> translate = new Property<Integer>(Message.class, "translate");

  /**
   * Holds 25 entries in the same order as the columns in the INSERT and UPDATE strings and the
   * bind positions 1 to 25; a column added or moved must be changed in all of these places
   * together.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,remoteId,chatId,senderUserId,createdAt,messageType,messageStatus,isOutgoing,text,image,voice,messageImages,messageAT,video,callEnd,callRequest,messageCard,link,serverStatus,saveLocal,deleteLocal,readMessageTime,burnIndex,ctype,translate};

  /**
   * This converter and the next are built by the adapter itself, while the global_ fields below
   * are taken from the holder in the constructor.
   */
  private final Converter.MessageATDBConverter typeConverterMessageATDBConverter = new Converter.MessageATDBConverter();

  private final Converter.ListStringDBConverter typeConverterListStringDBConverter = new Converter.ListStringDBConverter();

  /**
   * The global_ converters are final and are set only in the constructor, so they exist before any
   * bind or load method runs.
   */
  private final Converter.CallEndConverter global_typeConverterCallEndConverter;

  private final DateConverter global_typeConverterDateConverter;

  private final Converter.VideoDBConverter global_typeConverterVideoDBConverter;

  private final Converter.CallRequestConverter global_typeConverterCallRequestConverter;

  private final Converter.VoiceDBConverter global_typeConverterVoiceDBConverter;

  private final Converter.ImageDBConverter global_typeConverterImageDBConverter;

  private final Converter.CardMessageConverter global_typeConverterCardMessageConverter;

  /**
   * Each cast requires the holder's converter for that model class to be exactly the named
   * Converter type; a converter of another class registered for the same type makes construction
   * throw ClassCastException.
   */
  public Message_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
    global_typeConverterCallEndConverter = (Converter.CallEndConverter)holder.getTypeConverterForClass(MessageCallEnd.class);
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
    global_typeConverterVideoDBConverter = (Converter.VideoDBConverter)holder.getTypeConverterForClass(Message.Video.class);
    global_typeConverterCallRequestConverter = (Converter.CallRequestConverter)holder.getTypeConverterForClass(MessageCallRequest.class);
    global_typeConverterVoiceDBConverter = (Converter.VoiceDBConverter)holder.getTypeConverterForClass(Message.Voice.class);
    global_typeConverterImageDBConverter = (Converter.ImageDBConverter)holder.getTypeConverterForClass(Message.Image.class);
    global_typeConverterCardMessageConverter = (Converter.CardMessageConverter)holder.getTypeConverterForClass(MessageCard.class);
  }

  @Override
  public final Class<Message> getModelClass() {
    return Message.class;
  }

  @Override
  public final Message newInstance() {
    return new Message();
  }

  /**
   * quoteIfNeeded wraps a bare name in backticks so that both "chatId" and "`chatId`" reach the
   * "`chatId`" case and return chatId; any name not listed, including one from another table,
   * falls to the default and throws IllegalArgumentException.
   */
  @Override
  public final Property getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch(columnName) {
      case "`id`": {
        return id;
      }
      case "`remoteId`": {
        return remoteId;
      }
      case "`chatId`": {
        return chatId;
      }
      case "`senderUserId`": {
        return senderUserId;
      }
      case "`createdAt`": {
        return createdAt;
      }
      case "`messageType`": {
        return messageType;
      }
      case "`messageStatus`": {
        return messageStatus;
      }
      case "`isOutgoing`": {
        return isOutgoing;
      }
      case "`text`": {
        return text;
      }
      case "`image`": {
        return image;
      }
      case "`voice`": {
        return voice;
      }
      case "`messageImages`": {
        return messageImages;
      }
      case "`messageAT`": {
        return messageAT;
      }
      case "`video`": {
        return video;
      }
      case "`callEnd`": {
        return callEnd;
      }
      case "`callRequest`": {
        return callRequest;
      }
      case "`messageCard`": {
        return messageCard;
      }
      case "`link`": {
        return link;
      }
      case "`serverStatus`": {
        return serverStatus;
      }
      case "`saveLocal`": {
        return saveLocal;
      }
      case "`deleteLocal`": {
        return deleteLocal;
      }
      case "`readMessageTime`": {
        return readMessageTime;
      }
      case "`burnIndex`": {
        return burnIndex;
      }
      case "`ctype`": {
        return ctype;
      }
      case "`translate`": {
        return translate;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Returns the shared static array itself, so callers that modify it change it for every user of
   * this adapter.
   */
  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  /**
   * Fills ContentValues with backtick-quoted keys; null object fields are written as null without
   * calling their converters, the enum is stored by name and the boolean is stored as 1 or 0.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, Message model) {
    values.put("`id`", model.id);
    values.put("`remoteId`", model.remoteId);
    values.put("`chatId`", model.chatId);
    values.put("`senderUserId`", model.senderUserId);
    // The null check keeps a null Date away from the converter, so a missing timestamp becomes a
    // NULL column value.
    values.put("`createdAt`", model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
    values.put("`messageType`", model.messageType);
    values.put("`messageStatus`", model.messageStatus != null ? model.messageStatus.name() : null);
    values.put("`isOutgoing`", model.isOutgoing ? 1 : 0);
    values.put("`text`", model.text);
    values.put("`image`", model.image != null ? global_typeConverterImageDBConverter.getDBValue(model.image) : null);
    values.put("`voice`", model.voice != null ? global_typeConverterVoiceDBConverter.getDBValue(model.voice) : null);
    values.put("`messageImages`", model.messageImages != null ? typeConverterListStringDBConverter.getDBValue(model.messageImages) : null);
    values.put("`messageAT`", model.messageAT != null ? typeConverterMessageATDBConverter.getDBValue(model.messageAT) : null);
    values.put("`video`", model.video != null ? global_typeConverterVideoDBConverter.getDBValue(model.video) : null);
    values.put("`callEnd`", model.callEnd != null ? global_typeConverterCallEndConverter.getDBValue(model.callEnd) : null);
    values.put("`callRequest`", model.callRequest != null ? global_typeConverterCallRequestConverter.getDBValue(model.callRequest) : null);
    values.put("`messageCard`", model.messageCard != null ? global_typeConverterCardMessageConverter.getDBValue(model.messageCard) : null);
    values.put("`link`", model.link);
    values.put("`serverStatus`", model.serverStatus);
    values.put("`saveLocal`", model.saveLocal);
    values.put("`deleteLocal`", model.deleteLocal);
    values.put("`readMessageTime`", model.readMessageTime);
    values.put("`burnIndex`", model.burnIndex);
    values.put("`ctype`", model.ctype);
    values.put("`translate`", model.translate);
  }

  /**
   * Parameter positions are 1-based and shifted by start, so with start 0 id binds at 1 and
   * translate at 25, matching the 25 placeholders of getCompiledStatementQuery; a caller with
   * earlier parameters passes their count as start.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, Message model, int start) {
    statement.bindStringOrNull(1 + start, model.id);
    statement.bindLong(2 + start, model.remoteId);
    statement.bindLong(3 + start, model.chatId);
    statement.bindLong(4 + start, model.senderUserId);
    // createdAt goes through bindNumberOrNull, so a null Date is bound as SQL NULL rather than as
    // a number.
    statement.bindNumberOrNull(5 + start, model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
    statement.bindLong(6 + start, model.messageType);
    // The enum is bound by name; renaming a MessageStatus constant leaves old rows unreadable by
    // valueOf in loadFromCursor, where they load as null.
    statement.bindStringOrNull(7 + start, model.messageStatus != null ? model.messageStatus.name() : null);
    statement.bindLong(8 + start, model.isOutgoing ? 1 : 0);
    statement.bindStringOrNull(9 + start, model.text);
    statement.bindStringOrNull(10 + start, model.image != null ? global_typeConverterImageDBConverter.getDBValue(model.image) : null);
    statement.bindStringOrNull(11 + start, model.voice != null ? global_typeConverterVoiceDBConverter.getDBValue(model.voice) : null);
    statement.bindStringOrNull(12 + start, model.messageImages != null ? typeConverterListStringDBConverter.getDBValue(model.messageImages) : null);
    statement.bindStringOrNull(13 + start, model.messageAT != null ? typeConverterMessageATDBConverter.getDBValue(model.messageAT) : null);
    statement.bindStringOrNull(14 + start, model.video != null ? global_typeConverterVideoDBConverter.getDBValue(model.video) : null);
    statement.bindStringOrNull(15 + start, model.callEnd != null ? global_typeConverterCallEndConverter.getDBValue(model.callEnd) : null);
    statement.bindStringOrNull(16 + start, model.callRequest != null ? global_typeConverterCallRequestConverter.getDBValue(model.callRequest) : null);
    statement.bindStringOrNull(17 + start, model.messageCard != null ? global_typeConverterCardMessageConverter.getDBValue(model.messageCard) : null);
    statement.bindStringOrNull(18 + start, model.link);
    statement.bindLong(19 + start, model.serverStatus);
    statement.bindLong(20 + start, model.saveLocal);
    statement.bindLong(21 + start, model.deleteLocal);
    statement.bindLong(22 + start, model.readMessageTime);
    statement.bindLong(23 + start, model.burnIndex);
    statement.bindLong(24 + start, model.ctype);
    statement.bindLong(25 + start, model.translate);
  }

  /**
   * Positions 1 to 25 fill the SET list of getUpdateStatementQuery in column order, and position
   * 26 fills its WHERE clause.
   */
  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, Message model) {
    statement.bindStringOrNull(1, model.id);
    statement.bindLong(2, model.remoteId);
    statement.bindLong(3, model.chatId);
    statement.bindLong(4, model.senderUserId);
    statement.bindNumberOrNull(5, model.createdAt != null ? global_typeConverterDateConverter.getDBValue(model.createdAt) : null);
    statement.bindLong(6, model.messageType);
    statement.bindStringOrNull(7, model.messageStatus != null ? model.messageStatus.name() : null);
    statement.bindLong(8, model.isOutgoing ? 1 : 0);
    statement.bindStringOrNull(9, model.text);
    statement.bindStringOrNull(10, model.image != null ? global_typeConverterImageDBConverter.getDBValue(model.image) : null);
    statement.bindStringOrNull(11, model.voice != null ? global_typeConverterVoiceDBConverter.getDBValue(model.voice) : null);
    statement.bindStringOrNull(12, model.messageImages != null ? typeConverterListStringDBConverter.getDBValue(model.messageImages) : null);
    statement.bindStringOrNull(13, model.messageAT != null ? typeConverterMessageATDBConverter.getDBValue(model.messageAT) : null);
    statement.bindStringOrNull(14, model.video != null ? global_typeConverterVideoDBConverter.getDBValue(model.video) : null);
    statement.bindStringOrNull(15, model.callEnd != null ? global_typeConverterCallEndConverter.getDBValue(model.callEnd) : null);
    statement.bindStringOrNull(16, model.callRequest != null ? global_typeConverterCallRequestConverter.getDBValue(model.callRequest) : null);
    statement.bindStringOrNull(17, model.messageCard != null ? global_typeConverterCardMessageConverter.getDBValue(model.messageCard) : null);
    statement.bindStringOrNull(18, model.link);
    statement.bindLong(19, model.serverStatus);
    statement.bindLong(20, model.saveLocal);
    statement.bindLong(21, model.deleteLocal);
    statement.bindLong(22, model.readMessageTime);
    statement.bindLong(23, model.burnIndex);
    statement.bindLong(24, model.ctype);
    statement.bindLong(25, model.translate);
    // The id is bound a second time for `WHERE id=?`; because the row is found by the model's
    // current id, changing id in memory makes the update match a different row or none.
    statement.bindStringOrNull(26, model.id);
  }

  /**
   * Binds the key to the single placeholder of getDeleteStatementQuery.
   */
  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, Message model) {
    statement.bindStringOrNull(1, model.id);
  }

  /**
   * Reads each column by name rather than position, so the cursor's column order does not matter;
   * the OrDefault getters fall back to a default when a column is absent from the projection or
   * NULL.
   */
  @Override
  public final void loadFromCursor(FlowCursor cursor, Message model) {
    model.id = cursor.getStringOrDefault("id");
    model.remoteId = cursor.getLongOrDefault("remoteId");
    model.chatId = cursor.getLongOrDefault("chatId");
    model.senderUserId = cursor.getLongOrDefault("senderUserId");
    // getColumnIndex gives -1 when the cursor lacks the column; that case and a NULL value both
    // fall through to the else branch.
    int index_createdAt = cursor.getColumnIndex("createdAt");
    if(index_createdAt != -1 && !cursor.isNull(index_createdAt)) {
      model.createdAt = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdAt));
    } else {
      // A missing or NULL value is passed to the converter as null, so the converter decides what
      // the model field receives.
      model.createdAt = global_typeConverterDateConverter.getModelValue(null);
    }
    model.messageType = cursor.getIntOrDefault("messageType");
    int index_messageStatus = cursor.getColumnIndex("messageStatus");
    if(index_messageStatus != -1 && !cursor.isNull(index_messageStatus)) {
      // valueOf throws IllegalArgumentException for a stored name that is not a MessageStatus
      // constant; the catch turns it into a null status so that one unknown value does not abort
      // loading the whole row.
      try {
        model.messageStatus = MessageStatus.valueOf(cursor.getString(index_messageStatus));
      } catch (java.lang.IllegalArgumentException ignore) {
        model.messageStatus = null;
      }

    } else {
      model.messageStatus = null;
    }
    int index_isOutgoing = cursor.getColumnIndex("isOutgoing");
    if(index_isOutgoing != -1 && !cursor.isNull(index_isOutgoing)) {
      model.isOutgoing = cursor.getBoolean(index_isOutgoing);
    } else {
      // A missing or NULL isOutgoing column loads as false.
      model.isOutgoing = false;
    }
    model.text = cursor.getStringOrDefault("text");
    // Each converted text column follows the same pattern as createdAt: the stored string goes to
    // the converter when present, otherwise null goes to it.
    int index_image = cursor.getColumnIndex("image");
    if(index_image != -1 && !cursor.isNull(index_image)) {
      model.image = global_typeConverterImageDBConverter.getModelValue(cursor.getString(index_image));
    } else {
      model.image = global_typeConverterImageDBConverter.getModelValue(null);
    }
    int index_voice = cursor.getColumnIndex("voice");
    if(index_voice != -1 && !cursor.isNull(index_voice)) {
      model.voice = global_typeConverterVoiceDBConverter.getModelValue(cursor.getString(index_voice));
    } else {
      model.voice = global_typeConverterVoiceDBConverter.getModelValue(null);
    }
    int index_messageImages = cursor.getColumnIndex("messageImages");
    if(index_messageImages != -1 && !cursor.isNull(index_messageImages)) {
      model.messageImages = typeConverterListStringDBConverter.getModelValue(cursor.getString(index_messageImages));
    } else {
      model.messageImages = typeConverterListStringDBConverter.getModelValue(null);
    }
    int index_messageAT = cursor.getColumnIndex("messageAT");
    if(index_messageAT != -1 && !cursor.isNull(index_messageAT)) {
      model.messageAT = typeConverterMessageATDBConverter.getModelValue(cursor.getString(index_messageAT));
    } else {
      model.messageAT = typeConverterMessageATDBConverter.getModelValue(null);
    }
    int index_video = cursor.getColumnIndex("video");
    if(index_video != -1 && !cursor.isNull(index_video)) {
      model.video = global_typeConverterVideoDBConverter.getModelValue(cursor.getString(index_video));
    } else {
      model.video = global_typeConverterVideoDBConverter.getModelValue(null);
    }
    int index_callEnd = cursor.getColumnIndex("callEnd");
    if(index_callEnd != -1 && !cursor.isNull(index_callEnd)) {
      model.callEnd = global_typeConverterCallEndConverter.getModelValue(cursor.getString(index_callEnd));
    } else {
      model.callEnd = global_typeConverterCallEndConverter.getModelValue(null);
    }
    int index_callRequest = cursor.getColumnIndex("callRequest");
    if(index_callRequest != -1 && !cursor.isNull(index_callRequest)) {
      model.callRequest = global_typeConverterCallRequestConverter.getModelValue(cursor.getString(index_callRequest));
    } else {
      model.callRequest = global_typeConverterCallRequestConverter.getModelValue(null);
    }
    int index_messageCard = cursor.getColumnIndex("messageCard");
    if(index_messageCard != -1 && !cursor.isNull(index_messageCard)) {
      model.messageCard = global_typeConverterCardMessageConverter.getModelValue(cursor.getString(index_messageCard));
    } else {
      model.messageCard = global_typeConverterCardMessageConverter.getModelValue(null);
    }
    // The plain text and number columns after the converted block use the OrDefault getters again.
    model.link = cursor.getStringOrDefault("link");
    model.serverStatus = cursor.getIntOrDefault("serverStatus");
    model.saveLocal = cursor.getIntOrDefault("saveLocal");
    model.deleteLocal = cursor.getIntOrDefault("deleteLocal");
    model.readMessageTime = cursor.getLongOrDefault("readMessageTime");
    model.burnIndex = cursor.getIntOrDefault("burnIndex");
    model.ctype = cursor.getIntOrDefault("ctype");
    model.translate = cursor.getIntOrDefault("translate");
  }

  /**
   * Runs a count query restricted by the primary key clause on the given wrapper and returns
   * whether it finds a row with the model's id.
   */
  @Override
  public final boolean exists(Message model, DatabaseWrapper wrapper) {
    return SQLite.selectCountOf()
    .from(Message.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Message model) {
    // Builds a one-condition clause `id = model.id`; the same clause drives exists and is the
    // basis for matching a model to its row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // 25 placeholders, in the order bindToInsertStatement fills them with start 0.
    return "INSERT INTO `Message`(`id`,`remoteId`,`chatId`,`senderUserId`,`createdAt`,`messageType`,`messageStatus`,`isOutgoing`,`text`,`image`,`voice`,`messageImages`,`messageAT`,`video`,`callEnd`,`callRequest`,`messageCard`,`link`,`serverStatus`,`saveLocal`,`deleteLocal`,`readMessageTime`,`burnIndex`,`ctype`,`translate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // `id` is the only primary key column; IF NOT EXISTS means an existing table is left as it is,
    // so changing this column list does not alter a table already on disk.
    return "CREATE TABLE IF NOT EXISTS `Message`(`id` TEXT, `remoteId` INTEGER, `chatId` INTEGER, `senderUserId` INTEGER, `createdAt` INTEGER, `messageType` INTEGER, `messageStatus` TEXT, `isOutgoing` INTEGER, `text` TEXT, `image` TEXT, `voice` TEXT, `messageImages` TEXT, `messageAT` TEXT, `video` TEXT, `callEnd` TEXT, `callRequest` TEXT, `messageCard` TEXT, `link` TEXT, `serverStatus` INTEGER, `saveLocal` INTEGER, `deleteLocal` INTEGER, `readMessageTime` INTEGER, `burnIndex` INTEGER, `ctype` INTEGER, `translate` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Deletes at most the single row whose key equals the bound id.
    return "DELETE FROM `Message` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    // Returns the name quoted with backticks, the same quoting used in the SQL strings above.
    return "`Message`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // The SET list also writes `id`, with the same value as the WHERE key bound at position 26,
    // giving 26 placeholders in all.
    return "UPDATE `Message` SET `id`=?,`remoteId`=?,`chatId`=?,`senderUserId`=?,`createdAt`=?,`messageType`=?,`messageStatus`=?,`isOutgoing`=?,`text`=?,`image`=?,`voice`=?,`messageImages`=?,`messageAT`=?,`video`=?,`callEnd`=?,`callRequest`=?,`messageCard`=?,`link`=?,`serverStatus`=?,`saveLocal`=?,`deleteLocal`=?,`readMessageTime`=?,`burnIndex`=?,`ctype`=?,`translate`=? WHERE `id`=?";
  }
}
