package dssl.client.restful;

/** A server's health report; -1 marks an unknown value, 0 an error, above 0 good. */
public class Health {
    public boolean access_denied = false;
    public int cpu = -1;
    public long uptime = -1;
    public int disks = -1;
    public int database = -1;
    public int network = -1;
    public int scripts = -1;
    public int cameras_online = -1;
    public int cameras_enabled = -1;
    public double disks_stat_main_days = -1;
    public double disks_stat_priv_days = -1;
    public double disks_stat_subs_days = -1;
}
