// Stand-in for the platform's SelectedDisplayField: the display settings a mobile list keeps for its selected rows (no members are used here).
package kd.bos.entity;

public class SelectedDisplayField {
}
