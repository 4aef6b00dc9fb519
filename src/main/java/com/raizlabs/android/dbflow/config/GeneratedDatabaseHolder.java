package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.DateConverter;
import com.solveno.im.data.db.Converter;
import com.solveno.im.data.model.Message;
import com.solveno.im.data.model.MessageCallEnd;
import com.solveno.im.data.model.MessageCallRequest;
import com.solveno.im.data.model.MessageCard;

import java.util.Date;

/**
 * What DBFlow's annotation processor would generate: the converters shared by the tables, then
 * ChatDatabase, whose Message_Table takes those converters from this holder while it is built.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    typeConverters.put(Date.class, new DateConverter());
    typeConverters.put(Message.Image.class, new Converter.ImageDBConverter());
    typeConverters.put(Message.Voice.class, new Converter.VoiceDBConverter());
    typeConverters.put(Message.Video.class, new Converter.VideoDBConverter());
    typeConverters.put(MessageCallEnd.class, new Converter.CallEndConverter());
    typeConverters.put(MessageCallRequest.class, new Converter.CallRequestConverter());
    typeConverters.put(MessageCard.class, new Converter.CardMessageConverter());
    new ChatDatabaseChatDatabase_Database(this);
  }
}
