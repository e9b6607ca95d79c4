/*
 * A template row; localId comes from the app, and its cells are stored in template_channels.
 */
package dssl.client.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "templates")
public class TemplateEntity {
    @PrimaryKey
    public int localId;
    public String name;
    public String pattern;
}
