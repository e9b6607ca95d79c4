/*
 * Holds the cloud's description of a server, namely guid, name, node key, hub and connection key,
 * read and set through plain accessors. A fresh model has every field empty, and the record
 * constructor turns null fields into empty strings, guid aside.
 */
package dssl.client.restful;

import dssl.client.db.entity.ServerEntity;

/** A server that the cloud account lists, as the cloud describes it. */
public class CloudTrassirModel {
    private String guid = "";
    private String name = "";
    private String nodeKey = "";
    private String hub = "";
    private String connectionKey = "";

    public CloudTrassirModel() {
    }

    /** From the stored record of a server that the cloud lists. */
    public CloudTrassirModel(ServerEntity entity) {
        // The guid is copied as it is, unlike the other fields.
        guid = entity.guid;
        name = entity.name == null ? "" : entity.name;
        nodeKey = entity.nodeKey == null ? "" : entity.nodeKey;
        hub = entity.hub == null ? "" : entity.hub;
        connectionKey = entity.connectionKey == null ? "" : entity.connectionKey;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public String getHub() {
        return hub;
    }

    public void setHub(String hub) {
        this.hub = hub;
    }

    public String getConnectionKey() {
        return connectionKey;
    }

    public void setConnectionKey(String connectionKey) {
        // Setters do no check, so a null set here is kept and returned.
        this.connectionKey = connectionKey;
    }
}
