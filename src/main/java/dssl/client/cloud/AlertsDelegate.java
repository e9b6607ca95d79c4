package dssl.client.cloud;

/**
 * The window's cloud alerts (the maintenance banner). A screen flagged FORCED_TOP_LEVEL_ALERTS
 * forces them on while it is shown.
 */
public interface AlertsDelegate {
    void setCloudMaintenanceAlertsForced(boolean forced);
}
