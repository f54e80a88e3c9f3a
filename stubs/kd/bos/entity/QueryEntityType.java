// Stand-in for the platform's QueryEntityType: the type of a query (a joined view over entities), not a main entity.
package kd.bos.entity;

public class QueryEntityType extends EntityType {
}
