package dssl.client.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/** The channel shown in one cell of a template; channelKey is ChannelId.getId(). */
@Entity(tableName = "template_channels", primaryKeys = {"templateId", "cell"})
public class TemplateChannelEntity {
    public int templateId;
    @NonNull
    public String cell = "";
    public String serverGuid;
    public String channelGuid;
    public String channelKey;
}
