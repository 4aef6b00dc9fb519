/*
 * Holds DBFlow TypeConverter classes that store structured message and room values as JSON text in
 * a single string column. Each getDBValue serializes its model with the Gson instance from
 * GsonUtils, and each getModelValue parses the text back into one fixed class. No converter keeps
 * state of its own, so one instance can serve any number of rows. What survives a round trip
 * depends on how that shared Gson serializes each class.
 */
package com.solveno.im.data.db;

import com.solveno.im.data.model.Message;
import com.solveno.im.data.model.MessageAT;
import com.solveno.im.data.model.MessageCallEnd;
import com.solveno.im.data.model.MessageCallRequest;
import com.solveno.im.data.model.MessageCard;
import com.solveno.im.data.model.MessageImages;
import com.solveno.im.data.model.RoomInfo;
import com.solveno.im.utils.GsonUtils;
import com.raizlabs.android.dbflow.converter.TypeConverter;

/**
 * 自定义转换器
 * Converter
 */
public class Converter {

    /**
     * Stores a Message.Image as its JSON text and rebuilds it from that text.
     */
    public static class ImageDBConverter extends TypeConverter<String, Message.Image> {

        @Override
        public String getDBValue(Message.Image model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public Message.Image getModelValue(String data) {
            // Gson returns null for a null string, and text that is not valid JSON for this class
            // makes fromJson throw.
            return GsonUtils.INSTANCE.getGson().fromJson(data, Message.Image.class);
        }
    }

    /**
     * Same JSON round trip, for Message.Voice.
     */
    public static class VoiceDBConverter extends TypeConverter<String, Message.Voice> {
        @Override
        public String getDBValue(Message.Voice model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public Message.Voice getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, Message.Voice.class);
        }
    }

    /**
     * Same JSON round trip, for Message.Video.
     */
    public static class VideoDBConverter extends TypeConverter<String, Message.Video> {
        @Override
        public String getDBValue(Message.Video model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public Message.Video getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, Message.Video.class);
        }
    }

    /**
     * Stores a MessageCallRequest as JSON; changing its fields changes which stored text it can
     * read back.
     */
    public static class CallRequestConverter extends TypeConverter<String, MessageCallRequest> {
        @Override
        public String getDBValue(MessageCallRequest model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public MessageCallRequest getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, MessageCallRequest.class);
        }
    }

    /**
     * Same JSON round trip, for MessageCard.
     */
    public static class CardMessageConverter extends TypeConverter<String, MessageCard> {

        @Override
        public String getDBValue(MessageCard model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public MessageCard getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, MessageCard.class);
        }
    }


    /**
     * Same JSON round trip, for MessageCallEnd.
     */
    public static class CallEndConverter extends TypeConverter<String, MessageCallEnd> {

        @Override
        public String getDBValue(MessageCallEnd model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public MessageCallEnd getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, MessageCallEnd.class);
        }
    }

    /**
     * Despite its name, this converter reads and writes MessageImages, the whole object as one
     * JSON value.
     */
    public static class ListStringDBConverter extends TypeConverter<String, MessageImages> {

        @Override
        public String getDBValue(MessageImages model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public MessageImages getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, MessageImages.class);
        }
    }

    /**
     * Same JSON round trip, for MessageAT.
     */
    public static class MessageATDBConverter extends TypeConverter<String, MessageAT> {

        @Override
        public String getDBValue(MessageAT model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public MessageAT getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, MessageAT.class);
        }
    }

    /**
     * Stores a RoomInfo.RoomInfoImages value as JSON text and parses it back into that nested
     * class.
     */
    public static class GroupImagesDBConverter extends TypeConverter<String, RoomInfo.RoomInfoImages> {
        @Override
        public String getDBValue(RoomInfo.RoomInfoImages model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public RoomInfo.RoomInfoImages getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, RoomInfo.RoomInfoImages.class);
        }
    }

    /**
     * Same JSON round trip, for RoomInfo.RoomInfoUsers, the last converter in this holder class.
     */
    public static class GroupUsersDBConverter extends TypeConverter<String, RoomInfo.RoomInfoUsers> {
        @Override
        public String getDBValue(RoomInfo.RoomInfoUsers model) {
            return GsonUtils.INSTANCE.getGson().toJson(model);
        }

        @Override
        public RoomInfo.RoomInfoUsers getModelValue(String data) {
            return GsonUtils.INSTANCE.getGson().fromJson(data, RoomInfo.RoomInfoUsers.class);
        }
    }
}
