// Stand-in for the platform's Instance: facts about this server instance, from System properties.
package kd.bos.instance;

public class Instance {
    public static final String CLUSTER_NAME = "clusterName";

    private Instance() {
    }

    /** The cluster this instance belongs to (System property "clusterName", default "local"). */
    public static String getClusterName() {
        return System.getProperty(CLUSTER_NAME, "local");
    }
}
