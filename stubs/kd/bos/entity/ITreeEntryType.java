// Stand-in for the platform's ITreeEntryType: marks an entry type whose rows form a tree (rows linked by parent id).
package kd.bos.entity;

public interface ITreeEntryType {
}
