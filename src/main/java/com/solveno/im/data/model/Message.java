/*
 * Converts chat messages between three forms: the wire-level ServerMessage, a flat Message row
 * that DBFlow persists, and the IMessage view that the chat UI reads. parseServerMessages branches
 * on the incoming proto, sets a numeric messageType and fills the matching payload field.
 * getServerMessage branches on messageType to rebuild proto and JSON content for sending. The id
 * field links the two directions: it is sent as the uuid and read back from it, and equals and
 * hashCode use only id. The nested classes are Gson shapes for each content body, plus the local
 * Image, Voice and Video payloads.
 */
package com.solveno.im.data.model;

import com.google.gson.JsonElement;
import com.solveno.im.Head;
import com.solveno.im.RoomUser;
import com.solveno.im.data.db.ChatListItem;
import com.solveno.im.data.pipeline.ServerMessage;
import com.solveno.im.ui.chat.MessageCenter;
import com.solveno.im.ui.user.UserCache;
import com.solveno.im.utils.GsonUtils;
import com.solveno.im.utils.Utils;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.messages.MessageStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One persisted message. Each payload field (voice, image, messageImages, video, callRequest,
 * callEnd, messageAT, messageCard) is only meaningful for the messageType that uses it, and the
 * others stay at their defaults. messageImages and messageAT are never null after construction.
 */
@com.raizlabs.android.dbflow.annotation.Table(database = com.solveno.im.data.db.ChatDatabase.class)
public class Message extends BaseModel implements IMessage, MessageContentType.Image, MessageContentType {

    /**
     * Maps each group-system proto to the Gson class its content is parsed into.
     * parseServerMessages checks this map before any other proto branch, and turns every match
     * into messageType 143 with text taken from the parsed object's toString. The map is static
     * and mutable, so an entry added at runtime changes parsing for every later message.
     */
    public static Map<Integer, Class> systemMessageGroup = new HashMap<>();
    public boolean needSave = true;

    static {
        // Each key comes from a ServerMessage constant, so a change to those constants changes
        // which protos are treated as group system events.
        systemMessageGroup.put(ServerMessage.Companion.getINVITE_GROUP(), ServerInviteGroupContent.class);
        systemMessageGroup.put(ServerMessage.Companion.getCHANGE_GROUP_NAME(), ServerChangeGroupNameContent.class);
        systemMessageGroup.put(ServerMessage.Companion.getDISMISS_GROUP_CHAT(), ServerDismissGroupChatContent.class);
        systemMessageGroup.put(ServerMessage.Companion.getKICKS_GROUP_CHAT(), ServerKickMembersChatContent.class);
    }

    /**
     * Both a locally generated UUID and, on parsed messages, the server's uuid; getServerMessage
     * sends it as uuid, so an echoed message parses back to an equal Message.
     */
    @PrimaryKey
    public String id;
    /**
     * The server's mid, copied in both directions; it stays 0 on a message built locally until
     * something else assigns it.
     */
    @Column
    public long remoteId;
    /**
     * Sent as the string form of the number, and parsed back with Long.parseLong.
     */
    @Column
    public long chatId;
    @Column
    public String text;
    @Column
    public Date createdAt;
    /**
     * The nested Voice fields are private, but getServerMessage reads voice.url and voice.size
     * directly, which is allowed because Voice is nested in Message.
     */
    @Column
    public Voice voice;
    @Column
    public Image image;
    @Column
    public MessageImages messageImages;
    /**
     * Video.duration is held in milliseconds: getServerMessage divides it by 1000 for the wire,
     * and parseServerMessages multiplies the wire value by 1000.
     */
    @Column
    public Video video;
    @Column
    public boolean isOutgoing;
    /**
     * A Message built without setting a type is encoded by getServerMessage as proto 1 with a text
     * body.
     */
    @Column
    public int messageType = 131;
    @Column
    public MessageStatus messageStatus = MessageStatus.FINISHED;
    @Column
    public long senderUserId;

    /**
     * statusSaved reports true only for exactly 1, so any other value counts as unsaved.
     */
    @Column
    public int saveLocal = 0; // 1  save to db,

    @Column
    public MessageCallRequest callRequest;
    @Column
    public MessageCallEnd callEnd;
    /**
     * Starts at -1, which no other code in this class reads or writes.
     */
    @Column
    public long readMessageTime = -1;
    @Column
    public MessageAT messageAT;
    @Column
    public int deleteLocal = 0; // 1 is  to deleted
    /**
     * Seeded per chat by MessageCenter.getBurnIndex during parsing, then overwritten with 7 when a
     * group is dismissed or the current user is kicked.
     */
    @Column
    public int burnIndex = 0;
    @Column
    public int ctype = 1;//0=sys,1=custom
    @Column
    public int translate = 0;
    @Column
    public MessageCard messageCard;
    @Column
    public String link;

    /**
     * Copied from ServerMessage.getState on parse and never sent back by getServerMessage.
     */
    @Column
    public int serverStatus;


    @Override
    public String getId() {
        return id;
    }

    /**
     * System-group messages (type 143) report -1 instead of their real sender, so UI code that
     * keys on the sender cannot link them to a user.
     */
    @Override
    public long getMessageSenderID() {
        return messageType == 143 ? -1 : senderUserId;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * Boxes the primitive chatId into a Long, so the result is never null.
     */
    public Long getChatId() {
        return chatId;
    }

    @Override
    public int getMessageType() {
        return messageType;
    }


    @Override
    public boolean isOutgoing() {
        return isOutgoing;
    }

    /**
     * Returns null when no Image is attached; multi-image messages keep their URLs in
     * messageImages instead.
     */
    @Override
    public String getImageUrl() {
        if (image == null) {
            return null;
        }
        return image.url;
    }

    public Voice getVoice() {
        return voice;
    }

    /**
     * Each new instance gets a fresh random id and the current time. parseServerMessages replaces
     * both with the server's uuid and create_time.
     */
    public Message() {
        messageImages = new MessageImages();
        messageAT = new MessageAT();
        createdAt = new Date();
        id = UUID.randomUUID().toString();


    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }


    public List<String> getImages() {
        return messageImages.images;
    }

    /**
     * Only saveLocal == 1 counts as saved; the default 0 does not.
     */
    @Override
    public boolean statusSaved(){
        return saveLocal==1;
    }

    /**
     * Skips the database write, and still reports success, when needSave is false or the type is
     * 137. So call-request messages are never written by this method.
     */
    @Override
    public boolean save() {
        if(!needSave||messageType==137){
            return  true;
        }
        return super.save();
    }

    /**
     * Replaces messageImages with a fresh holder, not appending to the old one; a null list throws
     * from addAll.
     */
    public void setImages(List<String> images) {
        messageImages = new MessageImages();
        messageImages.images.addAll(images);
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public static class Image {
        public String url;

        public Image(String url) {
            this.url = url;
        }

    }

    /**
     * Builds the outbound envelope. Common fields are always set; proto and content are set only
     * by the branch matching messageType. Types with no branch, such as 140 or 143, return an
     * envelope without proto or content. Each branch reads its own payload field, which must be
     * non-null for that type.
     */
    public ServerMessage getServerMessage() {
        ServerMessage sm = new ServerMessage();
        sm.setCid(chatId + "");
        sm.setFromUid(senderUserId);
        sm.setUuid(id);
        sm.setMid(remoteId);
        // Always attaches a new empty Head; no header values are carried over from this message.
        sm.setHead(new Head());
        sm.setCtype(ctype);
        sm.setCreate_time(createdAt.getTime());

        // For @ messages the mention list is rebuilt from messageAT.atUids into uid and nick
        // pairs, and the text comes from messageAT.text, not from the text field.
        if (messageType == 144) {
            sm.setProto(ServerMessage.Companion.getMESSAGE_PROTO_AT());
            SeverAtMessageContent severAtMessageContent = new SeverAtMessageContent();
            severAtMessageContent.txt = messageAT.text;
            List<ServerATMessageUser> atUids = new ArrayList<>();
            for (RoomUser roomUser : messageAT.atUids) {
                ServerATMessageUser serverATMessageUser = new ServerATMessageUser();
                serverATMessageUser.id = roomUser.getUid();
                serverATMessageUser.nick = roomUser.getNick();
                atUids.add(serverATMessageUser);
            }
            severAtMessageContent.atUids = atUids;
            // Serialising to a string and parsing it back turns the POJO into a Gson JsonElement
            // tree, which is the type setContent takes. The same round trip is used in every
            // branch.
            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(severAtMessageContent), JsonElement.class));
        } else if ((messageType == 11219) || (messageType == 131)) {
            sm.setProto(1);
            ServerTextContent content = new ServerTextContent(text);
            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(content), JsonElement.class));
        } else if (messageType == 145) {
            sm.setProto(11);
            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(text, JsonElement.class));
        } else if (messageType == 135) {
            sm.setProto(ServerMessage.Companion.getMESSAGE_PROTO_PIC());
            List<ImageModel> images = new ArrayList<>();
            // Only URLs are kept locally, so each outgoing photo uses the same URL as its
            // thumbnail and a fixed 100 by 100 size.
            for (String url : messageImages.images) {
                ImageModel imageModel = new ImageModel();
                imageModel.url = url;
                imageModel.thumbUrl = url;
                imageModel.width = 100;
                imageModel.height = 100;
                images.add(imageModel);
            }
            ImageModels imageModels = new ImageModels();
            imageModels.photos = images;
            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(imageModels), JsonElement.class));
        } else if (messageType == 133) {
            sm.setProto(ServerMessage.Companion.getMESSAGE_PROTO_VOICE());
            ServerVoiceContent serverVoiceContent = new ServerVoiceContent();
            serverVoiceContent.url = voice.url;
            serverVoiceContent.fileName = "voice";
            serverVoiceContent.size = voice.size;
            serverVoiceContent.desc = "voice";
            serverVoiceContent.duration = voice.duration;
            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(serverVoiceContent), JsonElement.class));
        } else if (messageType == 136) {
            sm.setProto(ServerMessage.Companion.getMESSAGE_PROTO_VIDEO());
            ServerVideoContent serverVideoContent = new ServerVideoContent();
            serverVideoContent.url = video.url;
            serverVideoContent.screenshot = video.cover;
            serverVideoContent.fileName = "video";
            serverVideoContent.size = video.size + "";
            serverVideoContent.desc = "video";
            // Converts milliseconds to whole seconds with truncation, then clamps to a minimum of
            // 1. For example, 2500 ms gives 2, and 400 ms gives 0, which is raised to 1.
            serverVideoContent.duration = (int) (video.duration / 1000f);
            if (serverVideoContent.duration < 1) {
                serverVideoContent.duration = 1;
            }

            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(serverVideoContent), JsonElement.class));
        } else if (messageType == 138) {
            sm.setProto(ServerMessage.Companion.getMESSAGE_PROTO_CALL_END());
            ServerCallEndContent serverVideoContent = new ServerCallEndContent();

            serverVideoContent.duration = callEnd.duration;
            serverVideoContent.type = callEnd.type;

            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(serverVideoContent), JsonElement.class));
        } else if (messageType == 137) {
            sm.setProto(ServerMessage.Companion.getMESSAGE_PROTO_CALL_REQUEST());
            ServerCallRequestContent serverVideoContent = new ServerCallRequestContent();

            serverVideoContent.id = callRequest.id;
            serverVideoContent.headImg = callRequest.headImg;
            serverVideoContent.nick = callRequest.nick;
            serverVideoContent.type = callRequest.type;

            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(serverVideoContent), JsonElement.class));
        } else if (messageType == 141) {
            sm.setProto(ServerMessage.Companion.getMESSAGE_PROTO_SCREEN_SHOT());
            ServerMessageScreenShot ss = new ServerMessageScreenShot();
            ss.tip = "已截图";
            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(ss), JsonElement.class));
        } else if (messageType == 142) {
            sm.setProto(ServerMessage.Companion.getMESSAGE_PROTO_SCREEN_RECORD());
            ServerMessageScreenShot ss = new ServerMessageScreenShot();
            ss.tip = "已录屏";
            sm.setContent(GsonUtils.INSTANCE.getGson().fromJson(GsonUtils.INSTANCE.getGson().toJson(ss), JsonElement.class));
        }
        return sm;
    }


    /**
     * Wire shape of a mentioned user: the id is boxed, and parsing passes it straight into
     * RoomUser.
     */
    public static class ServerATMessageUser {
        public String nick;
        public Long id;
    }

    public static class SeverAtMessageContent {
        public String txt;
        public List<ServerATMessageUser> atUids;
    }

    public static class ServerMessageScreenShot {
        public String tip;
    }

    public static class ServerImagesContent extends BaseServerContent {
        public List<ImageModel> photos;
    }

    public static class ServerMessageStatusChange {
        public String mid;
        public int state;
    }

    /**
     * Same JSON shape, a photos list, as ServerImagesContent. The outbound side serialises this
     * class and the inbound side parses into the other.
     */
    public static class ImageModels {
        public List<ImageModel> photos;
    }

    public static class ServerVoiceContent extends BaseServerContent {
        public String url;
        public long size;
        public int duration;
        public String desc;
        public String fileName;
        public String secret;
    }

    /**
     * The wire size is a string; parsing reads it with Double.parseDouble, so decimal strings such
     * as "1024.0" also load, as 1024.
     */
    public static class ServerVideoContent {
        public String url;
        public String desc = "video";
        public int duration;
        public String screenshot;
        public String size;
        public String fileName = "video";
        public String secret = "secret";
    }

    public static class ImageModel {
        public String url;
        public String thumbUrl;
        public int width;
        public int height;
    }

    public static class BaseServerContent {

    }

    /**
     * Not registered in systemMessageGroup, so parseServerMessages never produces it. Its text
     * shows the numeric uid, not a name, ahead of the new nickname.
     */
    public static class ServerChangeGroupNIKINameContent extends BaseServerContent {
        public Long uid;
        public String nick;

        public String toString() {
            return uid + " 修改本群昵称为：" + nick;
        }
    }

    public static class ServerInviteGroupContent extends BaseServerContent {
        public String nick;
        public Long uid;
        public List<RoomUser> invites;

        /**
         * Renders the inviter's nick, then the invited nicks joined by the full-width comma, then
         * the join suffix. For example, inviter A with invites [B, C] gives "A 邀请 B，C 加入群聊".
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(nick + " 邀请 ");
            // Calls remove on the invites list itself, so rendering changes the list; whether the
            // inviter's entry matches depends on RoomUser equality.
            invites.remove(new RoomUser(uid, 1, "", "", ""));
            for (int i = 0; i < invites.size(); i++) {
                // A second guard against the inviter appearing in the list. It compares boxed Long
                // values with ==.
                if (invites.get(i).getUid() == uid) {
                    continue;
                }
                sb.append(invites.get(i).getNick());
                if (i != (invites.size() - 1)) {
                    sb.append("，");
                }
            }
            sb.append(" 加入群聊");
            return sb.toString();
        }
    }

    public static class ServerChangeGroupNameContent extends BaseServerContent {
        public String name;
        public String nick;

        public String toString() {
            return nick + " 修改了群聊名称：" + name;
        }
    }

    public static class ServerKickMembersChatContent extends BaseServerContent {
        public List<RoomUser> kicks;

        /**
         * Compares the cached current user id string with each kicked uid turned into a string; an
         * empty kicks list gives false.
         */
        public boolean includeMe() {
            boolean includesMe = false;
            for (int i = 0; i < kicks.size(); i++) {
                if (UserCache.INSTANCE.getUserId().equals(kicks.get(i).getUid() + "")) {
                    includesMe = true;
                }

            }
            return includesMe;
        }

        /**
         * Joins the kicked nicks with the full-width comma and appends the removal suffix. If the
         * current user is among them, the whole list is replaced by a single second-person notice.
         * For example, kicks [A, B] without the current user gives "A，B 被移出群聊".
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            boolean includesMe = false;
            for (int i = 0; i < kicks.size(); i++) {
                if (UserCache.INSTANCE.getUserId().equals(kicks.get(i).getUid() + "")) {
                    includesMe = true;
                }
                sb.append(kicks.get(i).getNick());
                if (i != (kicks.size() - 1)) {
                    sb.append("，");
                }
            }
            sb.append(" 被移出群聊");

            return includesMe ? "您已被移出群聊" : sb.toString();
        }
    }

    /**
     * Has no fields; Gson just creates the instance, and toString returns a fixed notice.
     */
    public static class ServerDismissGroupChatContent extends BaseServerContent {

        public String toString() {
            return "该群聊已解散";
        }
    }

    public static class ServerTextContent extends BaseServerContent {
        public String txt;

        public ServerTextContent(String txt) {
            this.txt = txt;
        }
    }

    /**
     * Parsed in the gift branch only to check the body; the Message keeps the raw JSON text, not
     * this object.
     */
    public static class ServerGiftContent {
        public String uuid;
        public int state;
        public String giftid;
        public Integer mType;
    }

    public static class ServerCallRequestContent {
        public int id;
        public String headImg;
        public String nick;
        public String type;

    }

    public static class ServerCallEndContent {
        public int duration;// 通话持续时长
        public String type;

    }

    /**
     * The local video payload; duration is in milliseconds and size in bytes as a long.
     */
    public static class Video {
        public Video(String url, long duration, String cover, long size) {
            this.url = url;
            this.duration = duration;
            this.cover = cover;
            this.size = size;
        }

        public String url;
        public long duration;
        public String cover;
        public long size;

        public String getUrl() {
            return url;
        }

        public long getDuration() {
            return duration;
        }

        public String getCover() {
            return cover;
        }

        public long getSize() {
            return size;
        }
    }

    /**
     * The local voice payload. Size has no getter, and it is only read inside Message when
     * building the outbound content.
     */
    public static class Voice {
        private String url;
        private int duration;
        private long size;

        public Voice(String url, int duration,long size) {
            this.url = url;
            this.duration = duration;
            this.size = size;
        }

        public String getUrl() {

            return url;
        }

        public int getDuration() {
            return duration;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Returns null for a null input or any proto with no branch. Envelope fields are copied before
     * the try block, so a non-numeric cid throws NumberFormatException to the caller. Inside the
     * try, any exception is printed and the partly built message is returned, with text replaced
     * by the raw content.
     */
    public static Message parseServerMessages(ServerMessage serverMessage) {

        if (serverMessage == null) {
            return null;
        }
        Message mes = new Message();
        mes.id = serverMessage.getUuid();
        mes.remoteId = serverMessage.getMid();
        // Direction is decided by comparing the sender uid, as a string, with the cached current
        // user id; it decides isOutgoing for both local echoes and remote messages.
        mes.isOutgoing = UserCache.INSTANCE.getUserId().equals(serverMessage.getFromUid() + "");
        mes.chatId = Long.parseLong(serverMessage.getCid());
        mes.createdAt = new Date(serverMessage.getCreate_time());
        mes.senderUserId = serverMessage.getFromUid();
        mes.serverStatus = serverMessage.getState();

        // Read before any branch runs, so group-exit cases can overwrite it with 7 afterwards.
        mes.burnIndex = MessageCenter.INSTANCE.getBurnIndex(mes.chatId);
        try {
            if (systemMessageGroup.containsKey(serverMessage.getProto())) {
                mes.messageType = 143;
                // Content is expected to be a JSON string holding JSON, hence getAsString. The
                // concrete class comes from the map, and its toString becomes the displayed text.
                Object obj = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), systemMessageGroup.get(serverMessage.getProto()));
                mes.text = obj.toString();
                // Both a dismissed group and a kick that includes the current user set burnIndex
                // to 7; a kick of other members keeps the per-chat value.
                if (serverMessage.getProto() == ServerMessage.Companion.getDISMISS_GROUP_CHAT()) {
                    mes.burnIndex = 7;
                } else if (serverMessage.getProto() == ServerMessage.Companion.getKICKS_GROUP_CHAT()) {
                    ServerKickMembersChatContent sk = (ServerKickMembersChatContent) obj;

                    if (sk.includeMe()) {
                        mes.burnIndex = 7;
                    }
                }
            } else if (serverMessage.getProto() == ServerMessage.Companion.getREWARD_GIFT()) {
                mes.messageType = 143;
                try {
                    ServerMessageReward serverMessageGift = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerMessageReward.class);
                    if (serverMessage.getFromUid() == Long.parseLong(UserCache.INSTANCE.getUserId())) {
                        mes.text = serverMessageGift.senderOfInfo;
                    } else {
                        mes.text = serverMessageGift.receiverOfInfo;
                    }
                } catch (Exception e) {
                    ServerMessageReward serverMessageGift = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().toString(), ServerMessageReward.class);
                    if (serverMessage.getFromUid() == Long.parseLong(UserCache.INSTANCE.getUserId())) {
                        mes.text = serverMessageGift.senderOfInfo;
                    } else {
                        mes.text = serverMessageGift.receiverOfInfo;
                    }
                }
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_TEXT()) {
                try {
                    ServerTextContent serverTextContent = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerTextContent.class);
                    mes.text = serverTextContent.txt;
                } catch (Exception e) {
                    ServerTextContent serverTextContent = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().toString(), ServerTextContent.class);
                    mes.text = serverTextContent.txt;
                }

                // Emoji text becomes 11219 and plain text 131; getServerMessage sends both back as
                // proto 1.
                if (Utils.containsEmoji(mes.text)) {
                    mes.messageType = 11219;
                } else {
                    mes.messageType = 131;
                }

            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_GIFT()) {
                mes.messageType = 145;
                try {
                    ServerGiftContent serverMessageGift = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerGiftContent.class);
                    // Stores the raw gift JSON as text, in whichever of the two forms parsed, so
                    // getServerMessage can send it back unchanged.
                    mes.text = serverMessage.getContent().getAsString();
                } catch (Exception e) {
                    ServerGiftContent serverMessageGift = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().toString(), ServerGiftContent.class);
                    mes.text = serverMessage.getContent().toString();
                }
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_PIC()) {
                mes.messageType = 135;
                ServerImagesContent serverTextContent = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerImagesContent.class);
                MessageImages mis = new MessageImages();
                mis.images = new ArrayList<>();
                // Only each photo's url is kept; thumbUrl, width and height from the server are
                // dropped. A null photos list throws and falls to the outer catch.
                for (ImageModel imageModel : serverTextContent.photos) {
                    mis.images.add(imageModel.url);
                }
                mes.messageImages = mis;
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_VOICE()) {
                mes.messageType = 133;
                ServerVoiceContent serverVoiceContent = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerVoiceContent.class);
                mes.setVoice(new Voice(serverVoiceContent.url, serverVoiceContent.duration,serverVoiceContent.size));
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_VIDEO()) {
                mes.messageType = 136;
                ServerVideoContent serverVideoContent = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerVideoContent.class);
                // Seconds on the wire become milliseconds locally, and the string size is parsed
                // as a double and truncated. For example, duration 3 with size "2048" gives a
                // Video of 3000 ms and 2048 bytes.
                mes.setVideo(new Video(serverVideoContent.url, serverVideoContent.duration * 1000, serverVideoContent.screenshot, (long) Double.parseDouble(serverVideoContent.size)));
            } else if ((serverMessage.getProto() == ServerMessage.Companion.getSYSTEM_ADD_FRIEND_AGREE()) || (serverMessage.getProto() == ServerMessage.Companion.getSYSTEM_ADD_FRIEND_REQUEST())) {
                mes.messageType = 131;
                mes.text = serverMessage.getContent().getAsString();
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_CALL_REQUEST()) {
                mes.messageType = 137;
                ServerCallRequestContent serverVideoContent = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerCallRequestContent.class);

                MessageCallRequest messageCallRequest = new MessageCallRequest();
                messageCallRequest.id = serverVideoContent.id;
                messageCallRequest.headImg = serverVideoContent.headImg;
                messageCallRequest.nick = serverVideoContent.nick;
                messageCallRequest.type = serverVideoContent.type;

                mes.callRequest = messageCallRequest;
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_CALL_END()) {
                mes.messageType = 138;
                ServerCallEndContent serverVideoContent = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerCallEndContent.class);

                MessageCallEnd messageCallEnd = new MessageCallEnd();
                messageCallEnd.type = serverVideoContent.type;
                messageCallEnd.duration = serverVideoContent.duration;

                mes.callEnd = messageCallEnd;
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_SCREEN_SHOT()) {
                mes.messageType = 141;
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_SCREEN_RECORD()) {
                mes.messageType = 142;
            } else if (serverMessage.getProto() == ServerMessage.Companion.getSYSTEM_MESSAGE_WITHDRAW()) {
                ServerMessageStatusChange statusChange = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerMessageStatusChange.class);
                mes.messageType = 140;
            } else if (serverMessage.getProto() == ServerMessage.Companion.getMESSAGE_PROTO_AT()) {
                SeverAtMessageContent serverVideoContent = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), SeverAtMessageContent.class);
                mes.messageType = 144;
                mes.text = serverVideoContent.txt;
                mes.messageAT = new MessageAT();
                mes.messageAT.text = serverVideoContent.txt;
                List<RoomUser> atUids = new ArrayList<>();
                for (ServerATMessageUser roomUser : serverVideoContent.atUids) {
                    // Each mentioned user becomes a RoomUser with the fixed second argument 2 and
                    // empty trailing strings.
                    atUids.add(new RoomUser(roomUser.id, 2, roomUser.nick, "", ""));
                }
                mes.messageAT.atUids = atUids;
            } else if (serverMessage.getProto() == ServerMessage.Companion.getNOTICE_PROTO_WITHDRAW()) {
                mes.senderUserId = ChatListItem.STATIC_CID_SYSTEM;
                mes.messageType = 131;
                mes.ctype = 0;
                ServerMessageWithDraw serverMessageWithDraw = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerMessageWithDraw.class);
                if (serverMessageWithDraw == null) {
                    mes.text = "提现失败, 原因未知，请联系客服";
                } else {
                    // Only state 1 produces the success text; every other state, including 0,
                    // produces the failure text. Both include money and cashBean.
                    if (serverMessageWithDraw.state == 1) {
                        mes.text = "提现到账" + serverMessageWithDraw.money + "元，消耗" + serverMessageWithDraw.cashBean + "无影豆";
                    } else {
                        mes.text = "您的提现" + serverMessageWithDraw.money + "元申请失败，" + serverMessageWithDraw.cashBean + "无影豆已归还您的账户，请重新核对后再提交";
                    }
                }
            } else if (serverMessage.getProto() == ServerMessage.Companion.getNOTICE_PROTO_VOIP()) {
                mes.senderUserId = ChatListItem.STATIC_CID_SYSTEM;
                mes.messageType = 131;
                ServerMessageVOIP serverMessageVOIP = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerMessageVOIP.class);
                mes.text = "拨打" + serverMessageVOIP.callee + "电话，消费了" + serverMessageVOIP.bean + "个无影豆";
            } else if (serverMessage.getProto() == ServerMessage.Companion.getNOTICE_PROTO_RECHARGE()) {
                mes.messageType = 131;
                mes.senderUserId = ChatListItem.STATIC_CID_SYSTEM;
                ServerMessageRecharge serverMessageRecharge = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerMessageRecharge.class);
                if (serverMessageRecharge == null) {
                    mes.text = "充值失败, 原因未知，请联系客服";
                } else if (serverMessageRecharge.status.code == 0) {
                    mes.text = "充值成功，无影豆：" + serverMessageRecharge.bean;
                } else {
                    mes.text = "充值失败：" + serverMessageRecharge.status.message;
                }
            } else if (serverMessage.getProto() == ServerMessage.Companion.getNOTICE_PROTO_PAY()) {
                mes.senderUserId = ChatListItem.STATIC_CID_SYSTEM;
                mes.messageType = 131;
                ServerMessagePAY serverMessagePAY = GsonUtils.INSTANCE.getGson().fromJson(serverMessage.getContent().getAsString(), ServerMessagePAY.class);
                mes.text = serverMessagePAY.info;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Primitive content is unwrapped to its string, and objects or arrays to their JSON.
            // The messageType already assigned by the failing branch is kept.
            mes.text = serverMessage.getContent().isJsonPrimitive() ? serverMessage.getContent().getAsString() : serverMessage.getContent().toString();
            return mes;
        }
        return mes;
    }

    /**
     * Two prepared texts, one per side of the transaction; parsing chooses between them by
     * comparing the sender with the current user.
     */
    public static class ServerMessageReward {
        public String senderOfInfo;
        public String receiverOfInfo;
    }

    public static class ServerMessageRecharge {
        public long timestamp;
        public int rechargeType;
        public int bean;
        public ServerMessageWithStatus status;
    }

    public static class ServerMessageWithStatus {
        public String message;
        public int code;
    }

    public static class ServerMessageVOIP {
        public String callee;
        public Long voipTime;
        public Long bean;

    }

    public static class ServerMessageWithDraw {
        public long timestamp;
        public int cashType;
        public long cashBean;
        public long money;
        public ServerMessageWithStatus status;
        public int state;
    }

    public static class ServerMessagePAY {
        public String info;
    }

    /**
     * Treats its argument as epoch milliseconds formatted in GMT, so a plain span prints as a date
     * in 1970. For example, 90000 ms gives "1970年1月1日 00:01". A new formatter is made on each
     * call.
     */
    public static String getDurationString(long time) {
        Date d1 = new Date(time);
        SimpleDateFormat logSdf = new SimpleDateFormat("yyyy年M月d日 HH:mm");
        logSdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return logSdf.format(d1);
    }

    @Override
    public String toString() {
        return "Message{" +
                "id='" + id + '\'' +
                ", remoteId='" + remoteId + '\'' +
                ", chatId=" + chatId +
                ", text='" + text + '\'' +
                ", image=" + image +
                ", createdAt=" + createdAt +
                ", voice=" + voice +
                ", images=" + messageImages +
                ", video=" + video +
                ", isOutgoing=" + isOutgoing +
                ", messageType=" + messageType +
                ", messageStatus=" + messageStatus +
                '}';
    }


    /**
     * Only type 131 returns its own text; emoji text (11219), @ messages and every other type not
     * listed fall back to the generic label.
     */
    public String getMessageDesc() {
        if (messageType == 131) {
            return getText();
        } else if (messageType == 135) {
            return "[图片消息]";
        } else if (messageType == 133) {
            return "[语音消息]";
        } else if (messageType == 136) {
            return "[视频消息]";
        }

        return "消息";
    }

    /**
     * Types with no branch, including 11219, 142 and 143, map to the text proto. getServerMessage,
     * by contrast, sets proto 142 for screen records.
     */
    public int getServerMessageType() {

        if (messageType == 131) {
            return ServerMessage.Companion.getMESSAGE_PROTO_TEXT();
        } else if (messageType == 135) {
            return ServerMessage.Companion.getMESSAGE_PROTO_PIC();
        } else if (messageType == 133) {
            return ServerMessage.Companion.getMESSAGE_PROTO_VOICE();
        } else if (messageType == 136) {
            return ServerMessage.Companion.getMESSAGE_PROTO_VIDEO();
        } else if (messageType == 138) {
            return ServerMessage.Companion.getMESSAGE_PROTO_CALL_END();
        } else if (messageType == 137) {
            return ServerMessage.Companion.getMESSAGE_PROTO_CALL_REQUEST();
        } else if (messageType == 141) {
            return ServerMessage.Companion.getMESSAGE_PROTO_SCREEN_SHOT();
        } else if (messageType == 144) {
            return ServerMessage.Companion.getMESSAGE_PROTO_AT();
        } else if (messageType == 145) {
            return ServerMessage.Companion.getMESSAGE_PROTO_GIFT();
        }

        return ServerMessage.Companion.getMESSAGE_PROTO_TEXT();
    }

    public static class Explore {
        public String wy_id;
        public String head;
        public String niki;
        public String sex;
        public String id;
    }

    public static class ExplperContent {
        public List<Explore> explore;
    }

    /**
     * Identity is the id alone, so a local outgoing message and its parsed server echo compare
     * equal, and hash alike, whatever their other fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message message = (Message) o;
        return Objects.equals(id, message.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

}
