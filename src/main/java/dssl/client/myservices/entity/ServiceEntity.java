/*
 * Holds the data of one row of the services list; every field is final and set once in the
 * constructor, and each getter returns its field as given, with no copying or checks.
 */
package dssl.client.myservices.entity;

import java.math.BigDecimal;

import dssl.client.restful.ChannelId;

/** A paid service of the account: a channel with its tariff, archive depth, prices and health. */
public class ServiceEntity {
    private final ChannelId channelId;
    private final String name;
    /**
     * The tariff's display name, or the channel's raw tariff id when MyServicesViewModel finds no
     * matching tariff.
     */
    private final String tariff;
    /**
     * Days of archive the tariff keeps, read from archive_days; 0 when the tariff is not found.
     */
    private final int archiveDepth;
    private final BigDecimal tariffPrice;
    /**
     * MyServicesViewModel passes null here, so callers of getSubscriptionPrice must accept null.
     */
    private final BigDecimal subscriptionPrice;
    private final String currencySymbol;
    private final boolean alive;

    public ServiceEntity(ChannelId channelId, String name, String tariff, int archiveDepth, BigDecimal tariffPrice,
                         BigDecimal subscriptionPrice, String currencySymbol, boolean alive) {
        this.channelId = channelId;
        this.name = name;
        this.tariff = tariff;
        this.archiveDepth = archiveDepth;
        this.tariffPrice = tariffPrice;
        this.subscriptionPrice = subscriptionPrice;
        this.currencySymbol = currencySymbol;
        this.alive = alive;
    }

    public ChannelId getChannelId() {
        return channelId;
    }

    public String getName() {
        return name;
    }

    public String getTariff() {
        return tariff;
    }

    public int getArchiveDepth() {
        return archiveDepth;
    }

    public BigDecimal getTariffPrice() {
        return tariffPrice;
    }

    public BigDecimal getSubscriptionPrice() {
        return subscriptionPrice;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public boolean isAlive() {
        return alive;
    }
}
